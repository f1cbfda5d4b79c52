package com.solroren.dbProviders.mainDb.filters.local_pos;

public class LocalPosFiltersMLValueEntity {
}
