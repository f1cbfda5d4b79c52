package com.solroren.dbProviders.mainDb.supervisor.visit;

public class EventModel {
}
