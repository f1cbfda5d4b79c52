package com.solroren.sw.SWE.unloadxml;

import java.util.Locale;

/**
 * Element and attribute names of the orders XML. The orders and order lines queries name their
 * columns after these constants, so a column maps back to its attribute by name.
 */
public enum UnloadXmlNames {
    ROOT("Root"),
    TBL_OUTLET_ORDERS("OutletOrders"),
    OUTLET_ORDER("OutletOrder"),
    OUTLET_ORDER_DETAILS("OutletOrderDetails"),
    OUTLET_ORDER_DETAIL("OutletOrderDetail"),
    OUTLET_ORDER_H_CUSTOM_FIELDS("OutletOrderHCustomFields"),
    OUTLET_ORDER_H_CUSTOM_FIELD("OutletOrderHCustomField"),
    CUSTOM_KEY("CustomKey"),
    CUST_ID("Cust_Id"),
    ORDER_NO("OrderNo"),
    OL_ID("OL_Id"),
    OL_CODE("OLCode"),
    MERCH_ID("Merch_Id"),
    ORDER_DATE("OLOrderDate"),
    EXECUTION_DATE("OrderExecutionDate"),
    PAYFORM_ID("PayForm_Id"),
    W_ID("W_Id"),
    ORDER_AMOUNT("OLOrderAmount"),
    VAT_SUM("VAT_Sum"),
    DISCOUNT("Discount"),
    DELIVERY_ADDRESS("OLDeliveryAddress"),
    RESPONSIBLE_PERSON("ResponsiblePerson"),
    COMMENTS("Comments"),
    IS_RETURN("IsReturn"),
    PRODUCT_ID("Product_Id"),
    PRODUCT_CODE("ProductCode"),
    PRODUCT_QTY("Product_qty"),
    PRICE("Price"),
    BASE_PRICE("BasePrice"),
    VAT("VAT");

    private final String mXmlName;

    UnloadXmlNames(String xmlName) {
        mXmlName = xmlName;
    }

    public String getXmlName() {
        return mXmlName;
    }

    public static UnloadXmlNames valueOfIgnoreCase(String name) {
        return valueOf(name.toUpperCase(Locale.US));
    }
}
