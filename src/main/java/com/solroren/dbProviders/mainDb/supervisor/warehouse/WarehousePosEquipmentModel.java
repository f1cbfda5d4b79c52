package com.solroren.dbProviders.mainDb.supervisor.warehouse;

public class WarehousePosEquipmentModel {
}
