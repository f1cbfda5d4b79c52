package com.solroren.dbProviders.mainDb.filters.bautechnic;

public class ProductFiltersMLValueEntity {
}
