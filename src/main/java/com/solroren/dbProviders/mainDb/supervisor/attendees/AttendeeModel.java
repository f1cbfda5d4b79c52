package com.solroren.dbProviders.mainDb.supervisor.attendees;

public class AttendeeModel {
}
