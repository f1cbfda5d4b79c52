/*
 * One row of van_selling RequestDao.getRequestList. status, syncStatus and type are stored as
 * shorts.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

public class RequestListModel {
    public double createdDate;
    public boolean hasDocument;
    public String requestId;
    public String requestNumber;
    public short status;
    public short syncStatus;
    public short type;
}
