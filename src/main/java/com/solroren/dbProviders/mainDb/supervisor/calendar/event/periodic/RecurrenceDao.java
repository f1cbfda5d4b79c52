package com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic;

/**
 * Queries of this DAO; RecurrenceDao_Impl carries them out.
 */
public abstract class RecurrenceDao {
    public abstract Recurrence getEventRecurrence(String eventId);

    public static RecurrenceDao get() {
        return new RecurrenceDao_Impl();
    }
}
