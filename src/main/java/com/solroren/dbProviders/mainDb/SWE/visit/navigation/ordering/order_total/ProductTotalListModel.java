package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total;

public class ProductTotalListModel {
}
