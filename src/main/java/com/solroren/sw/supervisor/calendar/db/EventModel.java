/*
 * Adds linked data to an EventEntity: outlets, owners, attendees, warehouses, org structures,
 * audit data, recurrence and reminder. These are loaded separately and set through chained setters
 * that return this. Times are stored as Julian-day doubles and converted through JulianDay into
 * milliseconds for display and for the all-day test; cleanTiming rounds them down to the minute.
 * getEmployees and getRepresantatives look up the keys of mOrgStructureMap through
 * DbEventByOrgStructure on every call.
 */
package com.solroren.sw.supervisor.calendar.db;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventEntity;
import com.solroren.dbProviders.mainDb.supervisor.calendar.OrgStructureName;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Event row of tblEvents (EventEntity) with the data hung on it: outlets, owners, attendees,
 * warehouses, org structures, audit, recurrence and reminder.
 */
public class EventModel extends EventEntity {

    public boolean mIsCopy;

    private String mCategoryId;
    private String mLinkedToEventId;
    private boolean mIsTimeNotSame;
    /**
     * Values are sorted as names by getSortedOutlets.
     */
    private HashMap<Long, String> mOutlets;
    private HashMap<Long, String> mOwners;
    private HashMap<String, String> mAttendees;
    private HashMap<String, String> mWarehouses;
    private HashMap<String, Integer> mOrgStructureMap;
    /**
     * The element type is left open here.
     */
    private ArrayList<?> mAuditOutlets;
    private String mAuditMerch;
    private Double mAuditDate;
    private Recurrence mRecurrence;
    /**
     * normalizeReminders binds this to mEventId.
     */
    private ReminderDbModel mReminders;

    public EventModel() {
    }

    public EventModel(EventEntity entity) {
        super(entity);
    }

    public static EventModel from(EventEntity entity) {
        // A null entity gives null, not an empty model.
        return entity == null ? null : new EventModel(entity);
    }

    /** Start of the event in milliseconds. */
    public long getDateStart() {
        // Converts on every call; mDateStart holds a fractional Julian day.
        return JulianDay.julianDayToDate(mDateStart).getTime();
    }

    /** End of the event in milliseconds. */
    public long getDateEnd() {
        return JulianDay.julianDayToDate(mDateEnd).getTime();
    }

    /** Start of the event as a Julian day. */
    public double getStartDate() {
        return mDateStart;
    }

    /** Creation date of the event as a Julian day. */
    public double getCreationDate() {
        return mCreationDate;
    }

    /**
     * Territory audit events (mode 1) and events that span a whole day or more are drawn in the
     * all-day row.
     */
    public boolean drawAsAllday() {
        // Mode 1 events count as all-day whatever their times.
        if (mMode == 1)
            return true;
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(getDateStart());
        // The start must be exactly local midnight and the event must last at least 23h59m. For
        // example, 00:00 to 23:59 qualifies, while 00:00 to 23:58 does not.
        return start.get(Calendar.HOUR_OF_DAY) == 0 && start.get(Calendar.MINUTE) == 0
                && getDateEnd() - getDateStart() >= DateUtils.DAY_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS;
    }

    /** Drops seconds and their fractions from the start and end. */
    public void cleanTiming() {
        mDateStart = cleanSeconds(mDateStart);
        mDateEnd = cleanSeconds(mDateEnd);
    }

    private static double cleanSeconds(double julian) {
        // Works through a Calendar in the default zone, so the cut is made in wall-clock terms;
        // for example, 10:15:42.300 becomes 10:15:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(JulianDay.julianDayToDate(julian));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return JulianDay.dateToJulianDay(calendar.getTime());
    }

    /** Binds the reminder to the event's current id. */
    public void normalizeReminders() {
        // Needed after mEventId changes, because setEventId gives the reminder its own copy of the
        // id.
        if (mReminders != null)
            mReminders.setEventId(mEventId);
    }

    public String getDisplayedDatetime(Context context) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME;
        // Formats the range in the local zone with date, year and time for both ends.
        return DateUtils.formatDateRange(context, getDateStart(), getDateEnd(), flags);
    }

    /** Names of the assigned org structures, joined by commas. */
    public String getEmployees() {
        List<String> names = new ArrayList<>();
        // A null map gives an empty string; otherwise each call queries the database.
        if (mOrgStructureMap != null)
            for (OrgStructureName name : DbEventByOrgStructure.getOrgStructureName(mOrgStructureMap))
                names.add(name.mName);
        return TextUtils.join(", ", names);
    }

    /** Level (staff type) names of the assigned org structures. */
    public ArrayList<String> getRepresantatives() {
        // Holds one entry per name returned, so levels can repeat.
        ArrayList<String> levels = new ArrayList<>();
        if (mOrgStructureMap != null)
            for (OrgStructureName name : DbEventByOrgStructure.getOrgStructureName(mOrgStructureMap))
                levels.add(name.mLvlName);
        return levels;
    }

    /** Outlets ordered by name. */
    public LinkedHashMap<Long, String> getSortedOutlets() {
        LinkedHashMap<Long, String> sorted = new LinkedHashMap<>();
        if (mOutlets == null)
            return sorted;
        List<Map.Entry<Long, String>> entries = new ArrayList<>(mOutlets.entrySet());
        // A null name compares as the text "null", and case is ignored. Ties keep the HashMap's
        // iteration order, because List.sort is stable.
        entries.sort((a, b) -> String.valueOf(a.getValue()).compareToIgnoreCase(String.valueOf(b.getValue())));
        for (Map.Entry<Long, String> entry : entries)
            sorted.put(entry.getKey(), entry.getValue());
        return sorted;
    }

    public HashMap<Long, String> getOutlets() {
        return mOutlets;
    }

    /**
     * These setters store the given map itself, and the getters return that same object.
     */
    public EventModel setOutlets(HashMap<Long, String> outlets) {
        mOutlets = outlets;
        return this;
    }

    public HashMap<Long, String> getOwners() {
        return mOwners;
    }

    public EventModel setOwners(HashMap<Long, String> owners) {
        mOwners = owners;
        return this;
    }

    public HashMap<String, String> getAttendees() {
        return mAttendees;
    }

    public EventModel setAttendees(HashMap<String, String> attendees) {
        mAttendees = attendees;
        return this;
    }

    public HashMap<String, String> getWarehouses() {
        return mWarehouses;
    }

    public EventModel setWarehouses(HashMap<String, String> warehouses) {
        mWarehouses = warehouses;
        return this;
    }

    public HashMap<String, Integer> getOrgStructureMap() {
        return mOrgStructureMap;
    }

    public EventModel setOrgStructureMap(HashMap<String, Integer> orgStructureMap) {
        mOrgStructureMap = orgStructureMap;
        return this;
    }

    public ArrayList<?> getAuditOutlets() {
        return mAuditOutlets;
    }

    public EventModel setAuditOutlets(ArrayList<?> auditOutlets) {
        mAuditOutlets = auditOutlets;
        return this;
    }

    public String getAuditMerch() {
        return mAuditMerch;
    }

    public EventModel setAuditMerch(String auditMerch) {
        mAuditMerch = auditMerch;
        return this;
    }

    public Double getAuditDate() {
        return mAuditDate;
    }

    public EventModel setAuditDate(Double auditDate) {
        mAuditDate = auditDate;
        return this;
    }

    public Recurrence getRecurrence() {
        return mRecurrence;
    }

    public EventModel setRecurrence(Recurrence recurrence) {
        mRecurrence = recurrence;
        return this;
    }

    public ReminderDbModel getReminders() {
        return mReminders;
    }

    public EventModel setReminders(ReminderDbModel reminders) {
        mReminders = reminders;
        return this;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public EventModel setCategoryId(String categoryId) {
        mCategoryId = categoryId;
        return this;
    }

    /**
     * mEventTypeId is declared in EventEntity; this setter only gives it the chained form.
     */
    public EventModel setEventTypeId(String eventTypeId) {
        mEventTypeId = eventTypeId;
        return this;
    }

    public String getLinkedToEventId() {
        return mLinkedToEventId;
    }

    public EventModel setLinkedToEventId(String linkedToEventId) {
        mLinkedToEventId = linkedToEventId;
        return this;
    }

    public boolean isTimeNotSame() {
        return mIsTimeNotSame;
    }

    /**
     * Unlike the other setters, this one returns void, so it cannot be chained.
     */
    public void setIsTimeNotSame(boolean isTimeNotSame) {
        mIsTimeNotSame = isTimeNotSame;
    }
}
