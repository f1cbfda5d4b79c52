package com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation;

public class PresentationListModel {
}
