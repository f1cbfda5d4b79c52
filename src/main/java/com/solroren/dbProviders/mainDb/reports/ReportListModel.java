package com.solroren.dbProviders.mainDb.reports;

public class ReportListModel {
}
