package com.solroren.sw.SWE.visit.navigation.daily_report;

/**
 * A report row of the daily report was tapped.
 */
public interface IReportClick
{
    void onReportClick(String questionnaireId, boolean isTrax, int order);
}
