package com.solroren.dbProviders.mainDb.filters;

public class GeographyValueEntity {
}
