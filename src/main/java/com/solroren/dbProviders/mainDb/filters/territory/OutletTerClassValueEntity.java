package com.solroren.dbProviders.mainDb.filters.territory;

public class OutletTerClassValueEntity {
}
