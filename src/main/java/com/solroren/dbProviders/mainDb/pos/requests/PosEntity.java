/*
 * Public-field holder for one POS item as returned by PosRequestsDao.getPosEntitys.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class PosEntity {
    public int posId;
    public String serialNo;
    public String brand;
    public String project;
    public String reservationDate;
    public String posName;
    public String comment;
}
