package com.solroren.dbProviders.mainDb.filters.pos;

public class EquipmentFilterValueEntity {
}
