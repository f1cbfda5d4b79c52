/*
 * Holds one reminder row as a plain mutable value that can be carried through Java serialization.
 * The constructor sets all five fields, and afterwards every field except the reminder id can be
 * changed through a setter, so the id stays fixed for the object's whole life while the event
 * link, minutes and both status values may be rewritten.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.db;

import java.io.Serializable;

/**
 * Row of tblEventReminders: the reminder of an event, Minutes before its start.
 */
public class ReminderDbModel implements Serializable {

    private String mReminderId;
    private String mEventId;
    /**
     * A long, like ReminderDTO's time, so a chosen choice's minutes can be stored without a
     * narrowing cast.
     */
    private long mMinutes;
    private int mReminderStatus;
    private int mStatus;

    public ReminderDbModel(String reminderId, String eventId, long minutes, int reminderStatus, int status) {
        mReminderId = reminderId;
        mEventId = eventId;
        mMinutes = minutes;
        mReminderStatus = reminderStatus;
        mStatus = status;
    }

    public String getReminderid() {
        return mReminderId;
    }

    public String getEventId() {
        return mEventId;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public long getMinutes() {
        return mMinutes;
    }

    public void setMinutes(long minutes) {
        mMinutes = minutes;
    }

    public int getReminderStatus() {
        return mReminderStatus;
    }

    public void setReminderStatus(int reminderStatus) {
        mReminderStatus = reminderStatus;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
