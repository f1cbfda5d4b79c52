package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

public class DebtsModel {
}
