/*
 * Nine groups of outlet details. Each group holds an attribute id, the group name matched against
 * stored data, a header string resource and a fixed array of fields. Callers find a group by its
 * stored name with fromGroupName, then a field by position with getField. In every group each
 * field's id equals its index in the array, so getField(id) returns the field whose id is id.
 */
package com.solroren.sw.general.outlets;

import com.solroren.sw.SWE.R;

/**
 * The groups of outlet details the outlet card can show, in the order it shows them. A group's
 * name and its fields' detail names are the GroupName and DetailName values of
 * tblMobileModuleUserOutletDetails (the details the user may see, and which of them are picked);
 * the attribute id of each group equals its ordinal.
 */
public enum EOutletAttributes {
    /**
     * 19 fields, ids 0 to 18.
     */
    GENERAL(0, "General", R.string.outlet_info_general, new Field[]{
            new Field(0, "SynchronizationPoint", R.string.outlet_info_general_cover_point),
            new Field(1, "OLCode", R.string.outlet_info_general_code_go),
            new Field(2, "InternalCode", R.string.outlet_info_general_internal_code),
            new Field(3, "ExternalCode", R.string.outlet_info_general_external_code),
            new Field(4, "GeographyObject", R.string.outlet_info_general_geography_object),
            new Field(5, "TradingName", R.string.outlet_info_general_real_name),
            new Field(6, "Name", R.string.outlet_info_general_legal_name),
            new Field(7, "ResponsiblePerson", R.string.outlet_info_general_responsible_person),
            new Field(8, "LegalEntity", R.string.outlet_info_general_legal_face),
            new Field(9, "DeliveryAddress", R.string.outlet_info_general_real_address),
            new Field(10, "Address", R.string.outlet_info_general_legal_address),
            new Field(11, "NextVisitDate", R.string.outlet_info_general_next_visit_date),
            new Field(12, "Network", R.string.outlet_info_general_network),
            new Field(13, "LocalOutlet", R.string.outlet_info_general_local_outlet),
            new Field(14, "Subtype", R.string.outlet_info_general_type),
            new Field(15, "ExternalFormat", R.string.outlet_info_general_external_format),
            new Field(16, "LastVisitDate", R.string.outlet_info_general_last_visit_date),
            new Field(17, "Coordinates", R.string.label_outlet_general_coordinates),
            new Field(18, "PSSReports", R.string.outlet_info_pss_reports_indicator),
    }),
    /**
     * 9 fields, ids 0 to 8.
     */
    CONTACTS(1, "Contacts", R.string.outlet_info_contacts, new Field[]{
            new Field(0, "DirectorName", R.string.outlet_info_contacts_director),
            new Field(1, "DirectorPhone", R.string.outlet_info_contacts_phone),
            new Field(2, "Fax", R.string.outlet_info_contacts_fax),
            new Field(3, "Email", R.string.outlet_info_contacts_email),
            new Field(4, "ManagerName", R.string.outlet_info_contacts_manager),
            new Field(5, "GoodsManagerName", R.string.outlet_info_contacts_expert),
            new Field(6, "PhoneGoodsManager", R.string.outlet_info_contacts_expert_phone),
            new Field(7, "AccountantName", R.string.outlet_info_contacts_accountant),
            new Field(8, "PhoneAccountant", R.string.outlet_info_contacts_accountant_phone),
    }),
    /**
     * The stored group name is "Receivables", not "Debts", so fromGroupName("Debts") returns null.
     * "LicensesControl" appears here as id 9 and again in CHARACTERISTICS as id 10, with the same
     * label. A detail name alone therefore does not identify a field without its group.
     */
    DEBTS(2, "Receivables", R.string.outlet_info_receivables, new Field[]{
            new Field(0, "Debt", R.string.outlet_info_debts),
            new Field(1, "DebtOverdue", R.string.outlet_info_debts_debt_overdue),
            new Field(2, "DebtLimit", R.string.outlet_info_debts_limit),
            new Field(3, "DebtLimitDelay", R.string.outlet_info_debts_limit_delay),
            new Field(4, "AverageAmount", R.string.outlet_info_debts_average_amount),
            new Field(5, "LastPayment", R.string.outlet_info_debts_last_payment),
            new Field(6, "Shipment", R.string.outlet_info_debts_shipment),
            new Field(7, "Kegs", R.string.outlet_info_debts_kegs),
            new Field(8, "License", R.string.outlet_info_debts_license),
            new Field(9, "LicensesControl", R.string.outlet_info_debts_licenses_control),
    }),
    /**
     * 3 fields, ids 0 to 2.
     */
    CONTRACT(3, "Contract", R.string.outlet_info_contract, new Field[]{
            new Field(0, "ContractNumber", R.string.outlet_info_contract_number),
            new Field(1, "DateFromContract", R.string.outlet_info_contract_start_date),
            new Field(2, "DateToContract", R.string.outlet_info_contract_end_date),
    }),
    /**
     * The stored group name is "Mode".
     */
    WORKING_HOURS(4, "Mode", R.string.outlet_info_working_hours, new Field[]{
            new Field(0, "WorkingBeginTime", R.string.outlet_info_working_hours_from),
            new Field(1, "WorkingEndTime", R.string.outlet_info_working_hours_to),
            new Field(2, "NotWorkingTimeBegin", R.string.outlet_info_brake_from),
            new Field(3, "NotWorkingTimeEnd", R.string.outlet_info_brake_to),
    }),
    /**
     * The stored group name is "Specifications". Its last field reuses the receivables group's
     * LicensesControl detail name and label.
     */
    CHARACTERISTICS(5, "Specifications", R.string.outlet_info_characteristics, new Field[]{
            new Field(0, "VisitFrequencyDays", R.string.outlet_info_characteristics_visit_frequency),
            new Field(1, "TradingArea", R.string.outlet_info_characteristics_trading_area),
            new Field(2, "Warehouse", R.string.outlet_info_characteristics_warehouse),
            new Field(3, "StockLimit", R.string.outlet_info_characteristics_trading_stocks),
            new Field(4, "NumberOfCustomers", R.string.outlet_info_characteristics_customers_per_day),
            new Field(5, "CashFlow", R.string.outlet_info_characteristics_cash_flow),
            new Field(6, "Placement", R.string.outlet_info_characteristics_location),
            new Field(7, "ProximityFactor", R.string.outlet_info_characteristics_location_factor),
            new Field(8, "PlannedVisitingTime", R.string.outlet_info_planned_visiting_time),
            new Field(9, "PlannedCompletionVisitTime", R.string.outlet_info_planned_completion_visit_time),
            new Field(10, "LicensesControl", R.string.outlet_info_debts_licenses_control),
    }),
    /**
     * 7 fields, ids 0 to 6.
     */
    REQUISITES(6, "Requisites", R.string.outlet_info_requisites, new Field[]{
            new Field(0, "CheckingAccount", R.string.outlet_info_requisites_account),
            new Field(1, "BankCode", R.string.outlet_info_requisites_bank_code),
            new Field(2, "BankName", R.string.outlet_info_requisites_bank_name),
            new Field(3, "BankAddress", R.string.outlet_info_requisites_bank_address),
            new Field(4, "OKPOCode", R.string.outlet_info_requisites_erdpou),
            new Field(5, "TaxCode", R.string.outlet_info_requisites_ppdv),
            new Field(6, "IPN", R.string.outlet_info_requisites_ipn),
    }),
    /**
     * 7 fields, ids 0 to 6; the group name matches the constant's spelling.
     */
    QUALIFIER_ADDRESSES(7, "QualifierAddresses", R.string.outlet_info_qualifier_addresses, new Field[]{
            new Field(0, "Object", R.string.outlet_info_qualifier_addresses_object),
            new Field(1, "Place", R.string.outlet_info_qualifier_addresses_place),
            new Field(2, "HouseNumber", R.string.outlet_info_qualifier_addresses_house_number),
            new Field(3, "HouseLetter", R.string.outlet_info_qualifier_addresses_house_letter),
            new Field(4, "BlockNumber", R.string.outlet_info_qualifier_addresses_block_number),
            new Field(5, "BlockLetter", R.string.outlet_info_qualifier_addresses_block_letter),
            new Field(6, "Apartment", R.string.outlet_info_qualifier_addresses_apartment),
    }),
    /**
     * A single field, so getField accepts only 0 here.
     */
    COMMENTS(8, "Comments", R.string.outlet_info_comments, new Field[]{
            new Field(0, "Comment", R.string.outlet_info_comment),
    });

    /**
     * Stored as int, and widened to long by getAttributeId.
     */
    private final int mAttributeId;
    private final String mGroupName;
    private final int mHeaderId;
    private final Field[] mFields;

    /**
     * The field array is kept as passed, not copied, and getFields returns that same array. A
     * write into it changes the group for every user of the enum.
     */
    EOutletAttributes(int attributeId, String groupName, int headerId, Field[] fields) {
        mAttributeId = attributeId;
        mGroupName = groupName;
        mHeaderId = headerId;
        mFields = fields;
    }

    public long getAttributeId() {
        return mAttributeId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public int getHeaderId() {
        return mHeaderId;
    }

    public Field[] getFields() {
        return mFields;
    }

    /**
     * id is used directly as an array index, so it must lie in 0 to length-1. For example,
     * CONTRACT.getField(3) throws ArrayIndexOutOfBoundsException.
     */
    public Field getField(int id) {
        return mFields[id];
    }

    /**
     * The group with the name, or null.
     */
    public static EOutletAttributes fromGroupName(String groupName) {
        // Scans all nine groups in declaration order with a case-sensitive match, so "receivables"
        // gives null. The call is made on the constant's name, so a null groupName also gives null
        // instead of throwing.
        for (EOutletAttributes attribute : values()) {
            if (attribute.mGroupName.equals(groupName))
                return attribute;
        }
        return null;
    }

    /**
     * One detail of a group: its position, its DetailName and the string resource of its label.
     */
    public static class Field {
        /**
         * Equals the field's index in its group's array.
         */
        public final int id;
        public final String detailName;
        /**
         * A string resource id, resolved by whoever shows the label.
         */
        public final int fieldLabel;

        public Field(int id, String detailName, int fieldLabel) {
            this.id = id;
            this.detailName = detailName;
            this.fieldLabel = fieldLabel;
        }

        /**
         * Every field of the list may be shown; the user's choice decides.
         */
        public boolean showField() {
            // No field is hidden by the enum itself.
            return true;
        }
    }
}
