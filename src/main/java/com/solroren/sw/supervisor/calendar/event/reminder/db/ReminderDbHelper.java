/*
 * Reads and writes rows of tblEventReminders by event id. It can fetch one event's reminder as a
 * ReminderDbModel, insert or replace a row, delete an event's rows, or mark its active reminders
 * inactive. Every call goes straight to MainDbProvider, and no state is kept between calls.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class ReminderDbHelper {

    public static final int NOT_ACTIVE_REMINDER_STATUS = 9;
    public static final int ACTIVE_REMINDER_STATUS = 0;

    public static ReminderDbModel getReminderFoEvent(String eventId) {
        String QUERY_GET_REMINDER_FSS = "SELECT tr.ReminderId, tr.EventId, tr.Minutes, tr.ReminderStatus, tr.Status FROM tblEventReminders tr WHERE tr.EventId = ?";
        try (Cursor c = MainDbProvider.query(QUERY_GET_REMINDER_FSS, eventId)) {
            // Only the first matching row is used. Null comes back when nothing matches or the
            // cursor is null, and try-with-resources closes the cursor in every case.
            return c != null && c.moveToFirst() ? new ReminderDbModel(c.getString(0), c.getString(1), c.getLong(2), c.getInt(3), c.getInt(4)) : null;
        }
    }

    public static void saveReminserForEvent(String reminderId, String eventId, long minutes, int status, int reminderStatus) {
        String REPLACE_INTO_REMINDER = "REPLACE INTO tblEventReminders VALUES(?, ?, ?, ?, ?)";

        MainDbProvider.execSQL(REPLACE_INTO_REMINDER, reminderId, eventId, minutes, status, reminderStatus);
    }

    public static void removeReminderByEvent(String eventId) {
        String DELETE_REMINDER = "DELETE FROM tblEventReminders WHERE EventId=?";
        MainDbProvider.execSQL(DELETE_REMINDER, eventId);
    }

    public static void removeReminderStatus(String eventId) {
        // Only rows whose status is 0 (ACTIVE_REMINDER_STATUS) move to 9
        // (NOT_ACTIVE_REMINDER_STATUS); rows with any other status are left as they are.
        String UPDATE_REMINDER_STATUS = "UPDATE tblEventReminders SET ReminderStatus = 9 WHERE EventId=? AND ReminderStatus=0";
        MainDbProvider.execSQL(UPDATE_REMINDER_STATUS, eventId);
    }
}
