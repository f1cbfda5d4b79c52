package com.solroren.dbProviders.mainDb.supervisor.attendees;

import java.util.List;

/**
 * Queries of this DAO; AttendeeDao_Impl carries them out.
 */
public abstract class AttendeeDao {
    public abstract AttendeeModel getAttendeeModel(String sqlQuery);

    public abstract List<AttendeeModel> getAttendeeModels(String sqlQuery);

    public static AttendeeDao get() {
        return new AttendeeDao_Impl();
    }
}
