package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

public class DailyReportTypeModel {
}
