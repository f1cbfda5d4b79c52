package com.solroren.dbProviders.mainDb.filters.price_cut;

public class PCTValueEntity {
}
