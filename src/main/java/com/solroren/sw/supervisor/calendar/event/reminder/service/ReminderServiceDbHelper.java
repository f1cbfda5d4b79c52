/*
 * Queries the reminders due next and wraps each row in a ReminderIdTimeModel, which the service
 * uses to set alarms. The model holds both the reminder time and the event start as julian day
 * numbers. getLongStartDate converts the reminder time to epoch milliseconds for AlarmManager, and
 * getStartDateString formats the event start for the notification text.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.service;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.corelib.db.collection.Column;

import java.text.SimpleDateFormat;
import java.util.List;

public class ReminderServiceDbHelper {

    /**
     * A reminder time is the event start in Unix seconds minus Minutes*60, turned back into a
     * julian day. The subquery picks the earliest such time later than local now, and the outer
     * query returns every reminder whose time matches it, so reminders that coincide fire
     * together. For example, an event at 10:00 with 15 minutes and one at 10:30 with 45 minutes
     * both give 9:45 and are returned together.
     */
    private static final String SQL_GET_NEXT_REMINDERS = "SELECT tr.EventId, e.Name, julianday(strftime('%s', e.DateStart) - tr.Minutes * 60 , 'unixepoch') Date_Show, e.DateStart "
                                                         + "FROM tblEventReminders tr "
                                                         + "INNER JOIN tblEvents e ON tr.EventId = e.EventId "
                                                         + "WHERE julianday(strftime('%s', e.DateStart) - tr.Minutes * 60 , 'unixepoch') LIKE (SELECT julianday(strftime('%s', et.DateStart) - er.Minutes * 60 , 'unixepoch') "
                                                         + "FROM tblEventReminders er "
                                                         + " INNER JOIN tblEvents et ON et.EventId = er.EventId "
                                                         + " WHERE julianday(strftime('%s', et.DateStart) - er.Minutes * 60 , 'unixepoch') > julianday('now', 'localtime') "
                                                         + "ORDER BY julianday(strftime('%s', et.DateStart) - er.Minutes * 60 , 'unixepoch') ASC "
                                                         + "LIMIT 1)";

    public List<ReminderIdTimeModel> getListTimeForEvent() {
        // Columns are read by position in this order: event id, name, reminder time and event
        // start.
        return MainDbProvider.queryForList(c -> new ReminderIdTimeModel(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3)), SQL_GET_NEXT_REMINDERS);
    }

    public class ReminderIdTimeModel {

        private final SimpleDateFormat SIMPLE_DATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        @Column(name = "EventId", id = true)
        private String mEventId;

        @Column(name = "Date_Show")
        public double mDateStartReminder;

        @Column(name = "Name")
        public String mEventName;

        @Column(name = "DateStart")
        public double mStartDate;

        private Long mDateStartMillis = null;

        public ReminderIdTimeModel(String eventId, String eventName, double dateStartReminder, double startDate) {
            this.mEventId = eventId;
            this.mEventName = eventName;
            this.mDateStartReminder = dateStartReminder;
            this.mStartDate = startDate;
        }

        public ReminderIdTimeModel(ReminderIdTimeModel model) {
            this.mEventId = model.getEventId();
            this.mDateStartReminder = model.getDateStartReminder();
            this.mEventName = model.getEventName();
            this.mStartDate = model.getStartDate();
        }

        public ReminderIdTimeModel() {
        }

        public String getEventId() {
            return mEventId;
        }

        public double getDateStartReminder() {
            return mDateStartReminder;
        }

        public String getEventName() {
            return mEventName;
        }

        public double getStartDate() {
            return mStartDate;
        }

        public long getLongStartDate() {
            // The conversion runs once and is cached. The copy constructor does not copy the
            // cache, so a copy converts again on first use.
            if (mDateStartMillis == null)
                mDateStartMillis = JulianDay.julianDayToDate(mDateStartReminder).getTime();
            return mDateStartMillis;
        }

        public String getStartDateString() {
            // Formats the event start, not the reminder time, as dd.MM.yyyy HH:mm:ss.
            return SIMPLE_DATE_FORMATTER.format(JulianDay.julianDayToDate(mStartDate));
        }

    }
}
