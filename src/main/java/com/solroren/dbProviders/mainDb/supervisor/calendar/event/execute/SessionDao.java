/*
 * Declares two void calls named for starting a session and two reads that return Session and
 * Activity lists. get() makes a new SessionDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute;

import java.util.List;

/**
 * Queries of this DAO; SessionDao_Impl carries them out.
 */
public abstract class SessionDao {
    /**
     * reasonId is a boxed Integer and may be null, while olId is a primitive long.
     */
    public abstract void startNewSessionHEdit(String sessionId, String eventId, String comment, boolean isInAccessible, Integer reasonId, long olId);

    public abstract void startNewSessionDEdit(String sessionId, int itemTypeId, String itemId);

    public abstract List<Session> getOutletsSessionList(String dateOptionCode, String orId, int olCategory, int posWarehouseCategory);

    public abstract List<Activity> getActivitiesForCurrentSession(int olCategory);

    public static SessionDao get() {
        return new SessionDao_Impl();
    }
}
