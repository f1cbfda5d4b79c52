package com.solroren.dbProviders.mainDb.SWE.visit;

public class RouteSummaryModel {
}
