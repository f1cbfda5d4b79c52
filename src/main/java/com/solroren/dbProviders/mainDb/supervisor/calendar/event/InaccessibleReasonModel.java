package com.solroren.dbProviders.mainDb.supervisor.calendar.event;

public class InaccessibleReasonModel {
}
