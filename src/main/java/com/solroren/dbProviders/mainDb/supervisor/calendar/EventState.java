package com.solroren.dbProviders.mainDb.supervisor.calendar;

/**
 * Event states as stored in tblEvents.EventStatus and in the operation log. Both count as removed
 * (see DbEventRecurrence, EventStatus IN(9,255)).
 */
public final class EventState {
    public static final int DELETED = 9;
    public static final int CANCELED = 255;

    private EventState() {
    }
}
