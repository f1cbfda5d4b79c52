package com.solroren.dbProviders.mainDb.filters.outlets;

public class OrgStrValueEntity {
}
