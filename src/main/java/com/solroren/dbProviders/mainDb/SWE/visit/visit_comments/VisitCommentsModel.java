/*
 * Plain mutable holder for one visit comment row, filled field by field by the DAO.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.visit_comments;

public class VisitCommentsModel {
    public long olCard_Id;
    public String olCardDate;
    public String comments;
    public Boolean isSynced;
}
