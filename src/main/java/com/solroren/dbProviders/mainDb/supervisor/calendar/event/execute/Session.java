package com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute;

public class Session {
}
