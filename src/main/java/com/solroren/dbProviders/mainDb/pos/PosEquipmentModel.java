package com.solroren.dbProviders.mainDb.pos;

public class PosEquipmentModel {
}
