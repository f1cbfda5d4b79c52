package com.solroren.dbProviders.mainDb.filters.customFilters;

public class CustomFilterModel {
}
