/*
 * Maps each upper-case constant to the element name written in the earlier sales-order XML. Column
 * aliases in the Db*Old queries, such as ORDERS_COUNT or MATERIAL, equal the constant names, so a
 * column resolves to its element.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import java.util.Locale;

/**
 * Element names of the sales-order interface XML (the earlier format). The queries of the Db*Old
 * providers name their columns after these constants.
 */
public enum UnloadXmlNamesOld {
    INTERFACE_DATA("InterfaceData"),
    HEADER("Header"),
    DATA("Data"),
    SO_DATA("SOData"),
    SO_HEADER("SOHeader"),
    SO("SO"),
    DELIVERY("Delivery"),
    COMMENTS("Comments"),
    SO_ITEM("SOItem"),
    ITEM_N("ItemN"),
    SENDER_ID("SenderID"),
    SENDER_NAME("SenderName"),
    CREATION_DATE("CreationDate"),
    ORDERS_COUNT("OrdersCount"),
    DATE_FROM("DateFrom"),
    DATE_TO("DateTo"),
    ORDER_NO("OrderNo"),
    CUSTOMER_CODE("CustomerCode"),
    CUSTOMER_NAME("CustomerName"),
    ORDER_DATE("OrderDate"),
    AMOUNT("Amount"),
    DELIVERY_ADDRESS("DeliveryAddress"),
    DELIVERY_DATE("DeliveryDate"),
    COMMENT("Comment"),
    MATERIAL("Material"),
    QUANTITY("Quantity"),
    PRICE("Price");

    private final String mXmlName;

    UnloadXmlNamesOld(String xmlName) {
        mXmlName = xmlName;
    }

    public String getXmlName() {
        return mXmlName;
    }

    /**
     * Upper-cases with the US locale so the result doesn't depend on the device language, where a
     * Turkish locale would turn i into a dotted İ. A name that matches no constant makes valueOf
     * throw IllegalArgumentException.
     */
    public static UnloadXmlNamesOld valueOfIgnoreCase(String name) {
        return valueOf(name.toUpperCase(Locale.US));
    }
}
