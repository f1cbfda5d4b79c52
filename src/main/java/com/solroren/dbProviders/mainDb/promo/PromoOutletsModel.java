package com.solroren.dbProviders.mainDb.promo;

public class PromoOutletsModel {
}
