package com.solroren.dbProviders.mainDb.filters.requests;

public class KladrValueEntity {
}
