/*
 * Row type returned in a list by DailyReportTypeDao.getDailyReportTypeList; public fields only, no
 * behaviour.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

public class DailyReportTypeModel {
    public boolean isAvailable;
    public boolean isTrax;
    public int mQuestCount;
    public String mQuestIds;
    public int mTraxType;
    public String mTypeName;
}
