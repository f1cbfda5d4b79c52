package com.solroren.sw.supervisor.calendar.db;

import com.solroren.dbProviders.MainDbProvider;

/**
 * SQL engine for tblEventLinks: the link of a supervisor's copy of an event to the event of the
 * org structure it was joined to. Status 2 is a live link, 9 a removed one.
 */
public class DbEventLinks {

    private static final String SQL_SAVE_EVENT_LINK = "REPLACE INTO tblEventLinks " +
            "(EventId, OwnerOrgStructureID, LinkedToEventId, OrgStructureID, Date, Status) VALUES (?, ?, ?, ?, ?, 2)";

    private static final String SQL_REMOVE_EVENT_LINK = "UPDATE tblEventLinks SET Status = 9 WHERE EventId = ?";

    public static void saveEventLinks(EventModel event) {
        MainDbProvider.execSQL(SQL_SAVE_EVENT_LINK, event.mEventId, event.mOrgStructureID,
                               event.getLinkedToEventId(), event.mLinkedToOrgStructureID, event.mCreationDate);
    }

    public static void deleteEventLinks(EventModel event) {
        MainDbProvider.execSQL(SQL_REMOVE_EVENT_LINK, event.mEventId);
    }
}
