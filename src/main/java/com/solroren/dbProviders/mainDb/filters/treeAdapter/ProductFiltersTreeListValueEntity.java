package com.solroren.dbProviders.mainDb.filters.treeAdapter;

public class ProductFiltersTreeListValueEntity {
}
