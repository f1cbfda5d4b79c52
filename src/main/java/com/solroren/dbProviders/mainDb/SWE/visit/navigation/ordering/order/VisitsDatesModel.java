/*
 * Row type of VisitsDatesDao.getVisitsDatesList: two values kept as unparsed strings.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

public class VisitsDatesModel {
    public String cardDate;
    public String timeStamp;
}
