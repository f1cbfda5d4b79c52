/*
 * One equipment request list row: text fields plus a canEdit flag; requestId is a String, not a
 * number.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class PosRequestListModel {
    public boolean canEdit;
    public String comment;
    public String euqipmentName;
    public String expectedDate;
    public String olCodeTo;
    public String outletName;
    public String posTypeName;
    public String reason;
    public String requestId;
    public String warehouseName;
}
