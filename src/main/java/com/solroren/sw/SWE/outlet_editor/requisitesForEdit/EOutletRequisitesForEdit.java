/*
 * Lists the editable outlet detail groups. Each group has an attribute id, a group name used for
 * string lookup, a header string resource and an array of fields. Each Field links a detail name
 * to a view id and a label string resource, and may carry a predicate that decides whether it is
 * shown. Callers reach a group's fields directly, through a matching group name, or by field id;
 * the last relies on each id being equal to the field's position in its array.
 */
package com.solroren.sw.SWE.outlet_editor.requisitesForEdit;

import com.solroren.sw.SWE.R;

public enum EOutletRequisitesForEdit {
    /**
     * Field ids here run from 0 to 12 in array order, which getField depends on. The constructor
     * arguments are id, detail name, view id and then label. No field in any group passes a
     * display predicate, so showField returns true for all of them.
     */
    GENERAL(0, "General", R.string.outlet_info_general, new Field[]{
            new Field(0, "SynchronizationPoint", R.id.act_outlet_general_customer_spinner, R.string.outlet_info_general_cover_point),
            new Field(1, "OLCode", R.id.act_outlet_general_classification_code, R.string.outlet_info_general_code_go),
            new Field(2, "ExternalCode", R.id.act_outlet_general_classification_foreign_code, R.string.outlet_info_general_external_code),
            new Field(3, "Subtype", R.id.act_outlet_general_classification_subtype, R.string.label_outlet_general_classification_subtype),
            new Field(4, "Name", R.id.act_outlet_general_ol_name_legal, R.string.outlet_info_general_legal_name),
            new Field(5, "Address", R.id.act_outlet_general_ol_address_legal, R.string.outlet_info_general_legal_address),
            new Field(6, "TradingName", R.id.act_outlet_general_ol_name_actual, R.string.outlet_info_general_real_name),
            new Field(7, "DeliveryAddress", R.id.act_outlet_general_ol_address_actual, R.string.outlet_info_general_real_address),
            new Field(8, "Template", R.id.act_outlet_general_template, R.string.label_outlet_general_name_template),
            new Field(9, "Coordinates", R.id.act_outlet_general_coordinates, R.string.label_outlet_general_coordinates),
            new Field(10, "Status", R.id.act_outlet_general_status_spinner, R.string.label_outlet_general_other_status),
            new Field(11, "LegalEntity", 0, R.string.outlet_info_general_legal_face),
            new Field(12, "ResponsiblePerson", 0, R.string.outlet_info_general_responsible_person),
    }),
    /**
     * Group name "Contacts"; field ids 0 to 8 in order.
     */
    CONTACTS(1, "Contacts", R.string.outlet_info_contacts, new Field[]{
            new Field(0, "DirectorName", R.id.ew_outlet_contracts_director_name, R.string.outlet_info_contacts_director),
            new Field(1, "DirectorPhone", R.id.ew_outlet_contracts_director_phone, R.string.outlet_info_contacts_phone),
            new Field(2, "Fax", R.id.ew_outlet_contracts_director_fax, R.string.outlet_info_contacts_fax),
            new Field(3, "Email", R.id.ew_outlet_contracts_director_email, R.string.outlet_info_contacts_email),
            new Field(4, "ManagerName", R.id.ew_outlet_contracts_manager_name, R.string.outlet_info_contacts_manager),
            new Field(5, "GoodsManagerName", R.id.ew_outlet_contracts_manager_expert, R.string.outlet_info_contacts_expert),
            new Field(6, "PhoneGoodsManager", R.id.ew_outlet_contracts_manager_phone, R.string.outlet_info_contacts_expert_phone),
            new Field(7, "AccountantName", R.id.ew_outlet_contracts_accountant_name, R.string.outlet_info_contacts_accountant),
            new Field(8, "PhoneAccountant", R.id.ew_outlet_contracts_accountant_phone, R.string.outlet_info_contacts_accountant_phone),
    }),
    /**
     * The group name here is "Mode", not the constant's name, so getFieldsInGroup must be given
     * "Mode" to return these fields.
     */
    WORKING_HOURS(2, "Mode", R.string.outlet_info_working_hours, new Field[]{
            new Field(0, "WorkingBeginTime", R.id.tw_working_time_from, R.string.outlet_info_working_hours_from),
            new Field(1, "WorkingEndTime", R.id.tw_working_time_to, R.string.outlet_info_working_hours_to),
            new Field(2, "NotWorkingTimeBegin", R.id.tw_break_from, R.string.outlet_info_brake_from),
            new Field(3, "NotWorkingTimeEnd", R.id.tw_break_to, R.string.outlet_info_brake_to),
    }),
    /**
     * Here too the group name differs from the constant: it is "Specifications".
     */
    CHARACTERISTICS(3, "Specifications", R.string.outlet_info_characteristics, new Field[]{
            new Field(0, "VisitFrequencyDays", R.id.pa_outlet_characteristics_visit_frequency, R.string.label_outlet_characteristics_visit_frequency),
            new Field(1, "TradingArea", R.id.pa_outlet_characteristics_trading_area, R.string.outlet_info_characteristics_trading_area),
            new Field(2, "Warehouse", R.id.pa_outlet_characteristics_warehouse, R.string.outlet_info_characteristics_warehouse),
            new Field(3, "StockLimit", R.id.pa_outlet_characteristics_trading_stocks, R.string.outlet_info_characteristics_trading_stocks),
            new Field(4, "DelayDays", R.id.pa_outlet_characteristics_delivery_delay, R.string.label_outlet_characteristics_delivery_delay),
            new Field(5, "NumberOfCustomers", R.id.outlet_characteristics_customers_per_day, R.string.outlet_info_characteristics_customers_per_day),
            new Field(6, "CashFlow", R.id.outlet_characteristics_cash_flow, R.string.outlet_info_characteristics_cash_flow),
            new Field(7, "Placement", R.id.outlet_characteristics_location, R.string.label_outlet_characteristics_location),
            new Field(8, "ProximityFactor", R.id.pa_outlet_characteristics_proximity_factor, R.string.label_outlet_characteristics_proximity_factor),
    }),
    /**
     * Field ids 0 to 3, each linked to a spinner view.
     */
    ROUTES(4, "Routes", R.string.label_outlet_info_dialog_routeName, new Field[]{
            new Field(0, "Geography", R.id.act_outlet_routes_geography_spinner, R.string.label_outlet_routes_geography),
            new Field(1, "NetworkType", R.id.act_outlet_routes_network_type_spinner, R.string.label_outlet_routes_network_type),
            new Field(2, "Network", R.id.act_outlet_routes_network_spinner, R.string.label_outlet_routes_network),
            new Field(3, "LegalEntityName", R.id.act_outlet_routes_parents_companies_spinner, R.string.label_outlet_routes_judical_person),
    }),
    /**
     * Field ids 0 to 6, so getField accepts only ids below 7 on this constant.
     */
    REQUISITES(5, "Requisites", R.string.outlet_info_requisites, new Field[]{
            new Field(0, "CheckingAccount", R.id.ew_outlet_requisites_rr, R.string.outlet_info_requisites_account),
            new Field(1, "BankCode", R.id.ew_outlet_requisites_bank_code, R.string.outlet_info_requisites_bank_code),
            new Field(2, "BankName", R.id.ew_outlet_requisites_bank_name, R.string.outlet_info_requisites_bank_name),
            new Field(3, "BankAddress", R.id.ew_outlet_requisites_bank_address, R.string.outlet_info_requisites_bank_address),
            new Field(4, "OKPOCode", R.id.ew_outlet_requisites_erdpou, R.string.outlet_info_requisites_erdpou),
            new Field(5, "TaxCode", R.id.ew_outlet_requisites_ppdv, R.string.outlet_info_requisites_ppdv),
            new Field(6, "IPN", R.id.ew_outlet_requisites_ipn, R.string.outlet_info_requisites_ipn),
    }),
    /**
     * DateFromContract has view id 0 in place of a layout resource id, as do LegalEntity and
     * ResponsiblePerson in GENERAL.
     */
    CONTRACT(6, "Contract", R.string.outlet_info_contract, new Field[]{
            new Field(0, "ContractNumber", R.id.ew_outlet_contracts_contract, R.string.outlet_info_contract_number),
            new Field(1, "DateFromContract", 0, R.string.outlet_info_contract_start_date),
            new Field(2, "DateToContract", R.id.dt_outlet_contracts_date, R.string.outlet_info_contract_end_date),
    });

    /**
     * Set from the constructor's headerPriority. The values 0 to 6 follow declaration order and so
     * equal ordinal().
     */
    private int mAttributeIdd;
    private String mGroupName;
    private int mHeaderId;
    private Field[] mFields;

    /**
     * Parameters map by position: headerPriority becomes the attribute id, detailName the group
     * name and headerName the header string resource.
     */
    EOutletRequisitesForEdit(int headerPriority, String detailName, int headerName, Field[] fields) {
        mAttributeIdd = headerPriority;
        mGroupName = detailName;
        mHeaderId = headerName;
        mFields = fields;
    }

    /**
     * Boxes the stored int into an Integer.
     */
    public Integer getAttributeId() {
        return mAttributeIdd;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public int getHeaderId() {
        return mHeaderId;
    }

    /**
     * Returns the constant's own array without copying it, so a caller that writes to it changes
     * the fields that every later caller sees.
     */
    public Field[] getFields() {
        return mFields;
    }

    /**
     * Returns null when the name doesn't match, including for a null argument. Each constant
     * checks only its own name, so "Mode" yields fields only on WORKING_HOURS.
     */
    public Field[] getFieldsInGroup(String group) {
        return mGroupName.equals(group) ? mFields : null;
    }

    /**
     * Indexes by array position, so an id outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Field getField(int id){
        return mFields[id];
    }

    /**
     * One editable detail: id is its position in the group, detailName the key string, viewId a
     * layout view id or 0, and fieldLabel a string resource.
     */
    public static class Field {
        public int id;
        public String detailName;
        public int fieldLabel;
        public int viewId;
        private FieldDisplayRequires fieldDisplayRequires;

        /**
         * Builds a field with no display predicate, which showField treats as always visible.
         */
        public Field(int id, String detailName, int viewId, int fieldLabel) {
            this(id, detailName, viewId, fieldLabel, null);
        }

        /**
         * viewId comes before fieldLabel in the argument list. Both are ints, so swapping them
         * still compiles.
         */
        public Field(int id, String detailName, int viewId, int fieldLabel, FieldDisplayRequires fieldDisplayRequires) {
            this.id = id;
            this.detailName = detailName;
            this.fieldLabel = fieldLabel;
            this.fieldDisplayRequires = fieldDisplayRequires;
            this.viewId = viewId;
        }

        /**
         * True when no predicate is set; otherwise the predicate's answer at the moment of the
         * call.
         */
        public boolean showField() {
            return fieldDisplayRequires != null ? fieldDisplayRequires.showThisField() : true;
        }

        /**
         * A nested interface with no modifier has package access, so only code in this package can
         * supply predicates.
         */
        interface FieldDisplayRequires {
            boolean showThisField();
        }
    }
}
