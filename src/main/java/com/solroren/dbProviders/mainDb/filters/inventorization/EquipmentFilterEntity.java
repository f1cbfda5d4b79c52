package com.solroren.dbProviders.mainDb.filters.inventorization;

public class EquipmentFilterEntity {
}
