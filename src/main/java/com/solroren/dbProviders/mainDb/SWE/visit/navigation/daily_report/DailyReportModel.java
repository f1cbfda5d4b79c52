/*
 * Plain row type that DailyReportDao.getDailyReportItems returns in a list; public fields only, no
 * logic.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

public class DailyReportModel {
    public boolean isAnswered;
    public boolean isDraft;
    public short isObligatory;
    public String mLastFillinDate;
    public String mName;
    public String mQuestionnaireId;
}
