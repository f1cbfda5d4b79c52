package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class EventInfoWarehouseModel {
}
