package com.solroren.dbProviders.mainDb.supervisor.inventorization;

public class Warehouse {
}
