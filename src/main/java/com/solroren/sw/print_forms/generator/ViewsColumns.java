/*
 * Static catalogue of the database views a print-form generator may read and the column names each
 * view exposes. VIEWS_COLUMNS_MAP maps a view name to its column list, and VIEWS_SET is its key
 * set. The custom-field views are kept in a separate list and are not keys of the map. Every
 * column list except the vwPfCommon one includes OrderNo.
 */
package com.solroren.sw.print_forms.generator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewsColumns {

    /**
     * vwPfOutletOrderD is also written out literally as a map key below, with the same value as
     * this constant.
     */
    public static final String VIEW_OUTLET_ORDER_D = "vwPfOutletOrderD";
    public static final String VIEW_OUTLET_ORDER_H_CUSTOM_FIELD = "vwPfOutletOrderHCustomField";
    public static final String VIEW_COMMON = "vwPfCommon";

    /**
     * None of these three views has an entry in VIEWS_COLUMNS_MAP, so they are absent from
     * VIEWS_SET.
     */
    public static final List<String> CUSTOM_FIELD_VIEWS_LIST = Arrays.asList(
            VIEW_OUTLET_ORDER_H_CUSTOM_FIELD,
            "vwPfWarehousesCustomField",
            "vwPfParentCompaniesDistributorCustomField"
    );


    /**
     * Built by double-brace initialisation, an anonymous HashMap subclass filled in its instance
     * initializer. The map stays mutable, while each Arrays.asList list is fixed-size, so set
     * works but add and remove throw UnsupportedOperationException. Iteration order of the views
     * is unspecified.
     */
    public static final Map<String, List<String>> VIEWS_COLUMNS_MAP = new HashMap<String, List<String>>() {
        {
            // PayForm_Id, W_Id, PComp_id and PCDistr_id are names that also appear in the pay
            // form, warehouse, parent company and distributor views below, though letter case is
            // not always the same.
            put("vwPfOutletOrderH", Arrays.asList("OrderNo",
                    "OLCard_Id",
                    "OLOrderDate", "OrderExecutionDate", "PayForm_Id", "ResponsiblePerson", "OLOrderAmount", "Discount",
                    "ConsumerUnit", "OLDeliveryAddress", "ProxySeries", "ProxyNumber", "ProxyDate", "VatCalcMode",
                    "VAT_Sum", "TransportCost", "W_Id", "Operation_Id",
                    "Comments", "IsReturn", "TaxFactureNo", "IsLocalProducts", "HasUnboundPayments", "Signature", "PayDate",
                    "OrderingTime", "PComp_id", "CustNumber", "PayFormType", "InvestmentId", "NextVisitDate", "Postpay",
                    "PCDistr_id", "AgreementId"));

            put("vwPfWarehouses", Arrays.asList("OrderNo", "W_Id", "W_ExternalCode", "WType_Id", "W_LongName", "W_ShortName",
                    "Cust_Id", "DeliveryDelay", "Priority", "Address"));

            // Two entries carry a pf. prefix, unlike every other column name, and are stored
            // exactly as written.
            put("vwPfPayForms", Arrays.asList("PayForm_Id",
                    "PayFormName", "pf.PayFormType", "CreditDays", "PricePrecision", "pf.VatCalcMode", "ExternalCode",
                    "Notes", "OrderNo"));

            // Starts with PayForm_Id and ends with OrderNo, matching the first and last columns of
            // vwPfPayForms.
            put("vwPfPayFormCustInfo",
                    Arrays.asList("PayForm_Id",
                            "Cust_Name", "Cust_Address", "Director", "Phone", "TAX_Number", "VAT_Number", "Bank_Account",
                            "Bank_Name", "Bank_Address", "Bank_Code", "ZKPO", "MFO", "CorrespondentAccount", "PostAddress",
                            "OGRN", "OKVED", "OKATO", "KPPNumber", "OrderNo"));

            put("vwPfParentCompanies", Arrays.asList("PComp_Id", "PComp_Name", "Pcomp_Code", "PComp_addr", "Pcomp_Director",
                    "Pcomp_Telephone", "Pcomp_Email", "Pcomp_Accountant", "Pcomp_AccountantPhone", "Pcomp_MarkManager", "Pcomp_MarkManagerPhone",
                    "Cust_id", "Status", "PComp_TAX_Number", "PComp_VAT_Number", "PComp_ShortName", "PComp_PostAddress", "PComp_OGRN", "PComp_OKVED",
                    "PComp_OKATO", "PComp_KPP_Number", "PComp_Correspondent_Account", "OrderNo"));

            // OLCode and Ol_Code are both present as separate entries.
            put("vwPfOutlets", Arrays.asList("OL_Id",
                    "OLSubType_Id", "Area_Id", "OLName", "OLTradingName", "OLDirector", "OLAddress",
                    "OLDeliveryAddress", "OLTelephone", "OLFax", "OLEmail", "OLAccountant", "OLAccountantPhone",
                    "OLMarkManager", "OLMarkManagerPhone", "OLPurchManager", "OLOpenTime", "OLCloseTime", "ZKPO",
                    "IPN", "VATN", "RR", "OLCode", "Ol_Code", "BankCode", "BankName", "BankAddress", "Owner_Id",
                    "ContractNumber", "ContractDate", "ParentComp_Id", "Cust_Id", "DC_Allow", "OLDistributionCentre",
                    "LicenseUsage", "Appartments", "KLADR_ID", "ContractDateFinish", "SaleType", "DeliveryDelay", "OrgstructureId",
                    "GeographyId", "Block", "BlockLetter", "HouseLetter", "Place", "Comment", "OrderNo"));

            // Local outlet columns use unprefixed names such as Name and Address, and include
            // Ol_id next to OrderNo.
            put("vwPfLocalOutlets", Arrays.asList("Cust_id", "LocalOL_Code", "Name", "TradingName", "Director",
                    "Address", "DeliveryAddress", "Telephone", "ZKPO", "IPN", "VATN", "Appartments", "KLADR_ID", "Ol_id", "OrderNo"));

            put("vwPfPayments", Arrays.asList("PaymentID",
                    "Merch_Id", "OrgStructureID", "Ol_Id", "PaymentDate", "TotalSum", "Reason", "VatCalcMode",
                    "PaymentType", "VAT_Sum", "Pcomp_id", "ActivityType", "PaymentReceivedDate", "OrderNo"));

            put("vwPfOrganizationalStructure",
                    Arrays.asList("OrgStructureID", "OrgStructureCode", "Name", "Email", "AT_ID", "PhoneNumber",
                            "OrgStructureOldId", "TaxCode", "StaffType_id", "FullName", "OfficeID", "TreeNodeHierarchy", "OrderNo"));

            put("vwPfParentCompaniesDistributor",
                    Arrays.asList("OrderNo", "PCDistr_id", "PCDistr_FullName", "PCDistr_ShortName",
                            "PCDistr_Address", "PCDistr_PostAddress", "PCDistr_ZKPO", "PCDistr_OGRN", "PCDistr_OKVED",
                            "PCDistr_OKATO", "PCDistr_TAX_Number", "PCDistr_VAT_Number", "PCDistr_KPP_Number",
                            "PCDistr_Bank_Name", "PCDistr_Bank_MFO", "PCDistr_Bank_Account",
                            "PCDistr_Correspondent_Account", "PCDistr_Code", "PCDistr_Director", "PCDistr_Phone",
                            "PCDistr_Email", "PCDistr_Accountant", "PCDistr_AccountantPhone", "PCDistr_MarkManager",
                            "PCDistr_MarkManagerPhone", "Cust_id", "Status"));

            put("vwPfDistributors",
                    Arrays.asList("OrderNo", "Distr_id", "Distr_Name", "ZKPO", "MFO", "Account", "Tax_Number", "Reg_Number",
                            "Address", "Bank_Name", "Director", "Phone", "Comments", "GRD", "Status"));

            put("vwPfStaff", Arrays.asList("OrderNo", "Staff_id", "Staff_Code", "GeographyID", "Name", "LName", "FName",
                    "SName", "BirthDate", "Location", "Dept", "Position", "Comment", "EMail", "StaffTypeName", "Status"));

            put("vwPfCustomers", Arrays.asList("Cust_Id", "Cust_Name", "Cust_TradingName", "ZKPO", "MFO", "Bank_Account",
                    "TAX_Number", "VAT_Number", "Cust_Address",
                    "Cust_TradingAddress", "Bank_Name", "DIRECTOR", "City_Id", "Phone", "TradingPhone", "Email",
                    "Comments", "OrderNo"));

            // This key equals VIEW_OUTLET_ORDER_D. Its columns cover product identity, prices and
            // sums with and without VAT, quantities, weights, certificates and classification ids.
            put("vwPfOutletOrderD", Arrays.asList("OrderNo",
                    "Product_id", "PriceWithoutVAT", "PriceWithVAT", "VAT_Sum", "SumWithoutVAT",
                    "SumWithVAT", "Product_qty", "Product_qty3", "ProductWeight", "Discount", "VAT",
                    "UNIT_Name", "ProductCode", "ProductName", "ProductShortName", "LocalProductCode",
                    "LocalProductName", "LocalProductShortName", "LocalUnitWeight", "LocalPackageQTY",
                    "LocalIsMix", "UnitWeight", "Package_qty", "ProductVolume", "IsProductWeight",
                    "SortOrder", "IsMix", "IsTare", "Tare_Id", "IsReturnable", "IsConcurrent",
                    "TarePack_Qty", "CertificateNo", "CertificateBeginDate", "CertificateEndDate", "HLCode",
                    "IsBonuse", "Quant_Qty", "ProductCode2", "ServiceBit", "ProdSubCategory_ID", "ProductBrand_ID",
                    "EANCode", "Delisted", "LicenseType_ID", "IsPromotional", "ProductType_Id", "ProductTypeShortName",
                    "ProdTypeName", "ProdGroup_Id", "PTypeSortOrder", "ProductTypeCode"));

            // The only view without OrderNo; it holds currency, VAT and date/time values.
            put(VIEW_COMMON, Arrays.asList("CurrencyID", "CurrencyName", "CurrencyShortName", "VAT", "Date", "DateTime", "Time"));
        }

    };

    /**
     * keySet returns a live view of the map, so later changes to VIEWS_COLUMNS_MAP show up here,
     * and removing from this set removes the view from the map.
     */
    public static final Set<String> VIEWS_SET = VIEWS_COLUMNS_MAP.keySet();
}
