package com.solroren.dbProviders.mainDb.filters.investment;

public class ClassificationValueEntity {
}
