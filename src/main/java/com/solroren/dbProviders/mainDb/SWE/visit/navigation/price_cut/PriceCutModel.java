package com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut;

public class PriceCutModel {
}
