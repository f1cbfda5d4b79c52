/*
 * Turns a saved recurrence rule into rows of tblEvents, and undoes that again, entirely through
 * SQL run by MainDbProvider. saveEventRecurrence stores the rule. generateRecurrentEvents picks
 * one of two query templates by recurrence type, fills their bracketed placeholders by text
 * replacement and binds the event's own fields, so SQLite builds a run of calendar days, keeps the
 * matching ones and writes one event per day. fillRecurrentEventsInfo then copies items, reminders
 * and org-structure rows from the given mock event to the other upcoming events, so it reaches
 * only events that already exist. The delete methods remove rows still at SyncStatus 9 and flag
 * the others with status 9, handling child tables before tblEvents.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.db;

import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.RecurrenceDao;
import com.solroren.sw.supervisor.calendar.db.EventModel;

/**
 * Holds only static members; each method is a separate call into the database and keeps no state
 * between calls.
 */
public class DbEventRecurrence
{
    private static final String TAG = "DbEventRecurrence";

    /**
     * Recurrence type codes compared with Recurrence.recurrenceType in generateRecurrentEvents;
     * the two monthly codes choose the monthly template, and the daily and weekly codes choose the
     * general one.
     */
    static public final int ABSOLUTE_MONTHLY = 2;
    static public final int RELATIVE_MONTHLY = 3;
    static public final int DAILY = 0;
    static public final int WEEKLY = 1;

    /**
     * The ten ? values bind in the order of the inner SELECT, so the argument order in
     * saveEventRecurrence must match it. Status is always written as 2. The LEFT JOIN against the
     * existing row picks SyncStatus: 9 when no row with this Recurrence_ID exists yet, and 1 when
     * REPLACE overwrites one.
     */
    static private final String SAVE_RECURRENCE =
            "REPLACE INTO tblEventRecurrences " +
            "(Recurrence_ID, NumberOfOccurences, StartDate, EndDate, RecurrenceType, Month, Interval, IndexOfWeek, DaysOfWeek, DayOfMonth, Status, SyncStatus) " +
            "SELECT i.Recurrence_ID, i.NumberOfOccurences, i.StartDate, i.EndDate, " +
            "i.RecurrenceType, i.Month, i.Interval, i.IndexOfWeek, i.DaysOfWeek, i.DayOfMonth, i.Status," +
            "CASE WHEN r.Recurrence_ID IS NULL THEN 9 ELSE 1 END " +
            "FROM (SELECT ? Recurrence_ID, ? NumberOfOccurences, ? StartDate, ? EndDate, " +
            "? RecurrenceType, ? Month, ? Interval, ? IndexOfWeek, ? DaysOfWeek, ? DayOfMonth, 2 Status) i " +
            "LEFT JOIN tblEventRecurrences r ON r.Recurrence_ID=i.Recurrence_ID";

    /**
     * dayNumber is the two-character day taken from the date text, such as "05"; adding 0 turns it
     * into the number 5 so it can equal DayOfMonth. A DayOfMonth of 31 therefore matches no day in
     * shorter months.
     */
    static private final String ABSOLUTE_MONTHLY_SELECTION_CRITERIA = "dayNumber+0 = DayOfMonth ";
    /**
     * dayOfWeek is strftime('%w,') text: a digit from 0 (Sunday) to 6, followed by a comma, such
     * as "3," for Wednesday. The LIKE keeps the day when that text occurs in the weekday list that
     * the init step builds from DayOfMonth; for example, DayOfMonth 2 gives "0,6," for weekends.
     */
    static private final String RELATIVE_MONTHLY_SELECTION_CRITERIA = "WeekdaySearchCriteria like '%'||dayOfWeek||'%' ";
    /**
     * DailySearchCriteria covers every weekday when DaysOfWeek is null, and Monday to Friday
     * otherwise. A daily rule with any DaysOfWeek value therefore skips weekends, whatever that
     * value contains.
     */
    static private final String DAILY_SELECTION_CRITERIA = "DailySearchCriteria like '%'||dayOfWeek||'%' ";
    /**
     * Matches the stored DaysOfWeek text directly, so each wanted day must appear as its %w digit
     * followed by a comma. "1,3,5," selects Monday, Wednesday and Friday, while "1,3,5" misses
     * Friday, because "5," does not occur in it.
     */
    static private final String WEEKLY_SELECTION_CRITERIA = "DaysOfWeek like '%'||dayOfWeek||'%' ";


    /**
     * Paired with the GROUP BY at the end of RELATIVE_MONTHLY_ADDITIONAL_FILTER_CONDITION, this
     * yields one row per month: the earliest date that passed the position test.
     */
    static private final String RELATIVE_MONTHLY_FILTER_SELECTION = "o.yearAndMonth weekNr, min(o.dt) dt";
    /**
     * Default columns of selectedNfilteredDays; dt is the column that the later steps read.
     */
    static private final String FILTER_SELECTION = "o.weekOfYear, o.dt dt";
    /**
     * Keeps the day whose count of earlier matching days in the same month equals IndexOfWeek, so
     * 0 is the first match, 1 the second, and so on. IndexOfWeek 4 instead compares with the
     * month's match count minus one, which is the last match. For Mondays, 4 picks the fifth
     * Monday in a month that has five and the fourth in a month that has four. With DayOfMonth 1
     * (Monday to Friday) and IndexOfWeek 0, the first workday of each month is chosen.
     */
    static private final String RELATIVE_MONTHLY_ADDITIONAL_FILTER_CONDITION =
            "AND ( SELECT count(*) FROM selectedDays i WHERE o.yearAndMonth = i.yearAndMonth AND i.dt<o.dt ) = case WHEN r.IndexOfWeek=4 THEN (SELECT count(*)-1 FROM selectedDays i where o.yearAndMonth=i.yearAndMonth) ELSE r.IndexOfWeek END GROUP BY o.yearAndMonth ";

    /**
     * Keeps a row when the number of earlier rows in selectedNfilteredDays is a multiple of
     * Interval. With Interval 3 and rows numbered 0 to 6 by date, rows 0, 3 and 6 remain. For
     * daily rules this steps over the selected days. For monthly rules each row is one month's
     * date, so Interval 2 keeps every second month that has a match.
     */
    static private final String DEFAULT_INTERVAL_CONDITION = " Interval=1 OR ((SELECT count(*) from selectedNfilteredDays i WHERE i.dt<o.dt)%Interval)=0 ";
    /**
     * Counts distinct earlier weeks rather than days, so every selected day of a kept week
     * survives. Example with Interval 2 and rows in weeks 10, 10, 11, 12: both week-10 days stay
     * (0 earlier weeks), week 11 is dropped (1), and week 12 stays (2). Weeks start on Monday and
     * are keyed by the date of that Monday, so the count runs on across years.
     */
    static private final String WEEKLY_INTERVAL_CONDITION = " Interval=1 OR ((SELECT count(distinct date(i.dt,'-6 days','weekday 1')) from selectedNfilteredDays i WHERE i.dt<date(o.dt,'-6 days','weekday 1'))%Interval)=0 ";
    /**
     * Used for both monthly rules. Days start at the first of the start month so relative
     * positions count the whole month. Days before StartDate are removed only in the final SELECT.
     * Interval is applied through DEFAULT_INTERVAL_CONDITION, which is fixed in this text. DateEnd
     * adds EventDuration to DateStart.
     */
    static private final String GENERATE_RECURRENT_EVENTS_MONTHLY =
            "WITH " +
            "init AS ( " +
                    "SELECT " +
                    "time([StartTime]) TimeStart, " +
                    "julianday([EndTime]) - julianday([StartTime]) EventDuration, " +
                    "date(StartDate) StartDate, " +
                    "date(EndDate) EndDate, " +
                    "date(StartDate,'start of month') RangeStart, " +
                    "ifnull(date(EndDate), date(StartDate,'start of year','+1 year','-1 days')) RangeEnd, " +
                    "NumberOfOccurences, " +
                    "IndexOfWeek, " +
                    "Interval, " +
                    "DaysOfWeek, " +
                    "DayOfMonth, " +
                    "Recurrence_ID, " +
                    "'%'||case DayOfMonth when 0 then '0,1,2,3,4,5,6,' when 1 then '1,2,3,4,5,' when 2 then '0,6,' when 3 then '1,' when 4 then '2,' " +
                    "when 5 then '3,' when 6 then '4,' when 7 then '5,' when 8 then '6,' when 9 then '0,' else '' end||'%' WeekdaySearchCriteria, " +
                    "'%'||case when DaysOfWeek is null then '0,1,2,3,4,5,6,' else '1,2,3,4,5,' end||'%' DailySearchCriteria " +
                "FROM  tblEventRecurrences " +
                "WHERE Recurrence_ID='[Recurrence_Id]' " +
            "), " +
            "events AS ( " +
                    "SELECT " +
                    "e.EventId, " +
                    "e.DateStart, " +
                    "e.EventStatus IN(9,255) Deleted " +
                "FROM tblEvents e, init i " +
                "WHERE e.Recurrence_ID = i.Recurrence_ID " +
            "), " +
            "allDays AS ( " +
                    "SELECT RangeStart dt " +
                "FROM init " +
                    "UNION ALL " +
                    "SELECT date(dt,'+1 day') " +
                "FROM allDays, init " +
                    "WHERE dt < date(RangeEnd) " +
            "), " +
            "selectedDays AS ( " +
                    "SELECT " +
                    "dt, " +
                    "substr(dt,1,7) yearAndMonth, " +
                    "strftime('%W',dt) weekOfYear, " +
                    "strftime('%w,',dt) dayOfWeek, " +
                    "substr(dt,9) dayNumber " +
                "FROM allDays, init WHERE [SelectionCriteria] " +
            "), " +
            "selectedNfilteredDays AS ( " +
                    "SELECT [SelectFilterCondition] " +
                "FROM selectedDays o, init r " +
                    "WHERE o.dt between r.RangeStart and r.RangeEnd " +
                    "[AdditionalFilterCondition] " +
            "), " +
            "selectedAndIntervalDays AS ( " +
                    "SELECT o.dt " +
                "FROM selectedNfilteredDays o, init " +
                    "WHERE" + DEFAULT_INTERVAL_CONDITION +
            ") " +
                    "REPLACE INTO tblEvents ( " +
                        "EventId, " +
                        "EventTypeId, " +
                        "Name, " +
                        "Description, " +
                        "DateStart, " +
                        "DateEnd, " +
                        "CreationDate, " +
                        "EventStatus, " +
                        "OrgStructureID, " +
                        "Color, " +
                        "Location, " +
                        "SyncStatus, " +
                        "Mode, " +
                        "Recurrence_Id " +
                    ") " +
                "SELECT " +
                        "ifnull(e.EventId, uuid()) EventId, " +
                        "? EventTypeId, " +
                        "? Name, " +
                        "? Description, " +
                        "julianday(o.dt||' '||TimeStart) DateStart, " +
                        "julianday(o.dt||' '||TimeStart) + julianday(EventDuration) DateEnd, " +
                        "(SELECT julianday('now','localtime')) CreationDate, " +
                        "0 EventStatus, " +
                        "(select OrgStructureID from tblMobileModuleUser limit 1) OrgStructureID, " +
                        "? Color, " +
                        "'' Location, " +
                        "CASE WHEN e.EventId IS NULL THEN 9 ELSE 1 END SyncStatus, " +
                        "? Mode, " +
                        "Recurrence_ID Recurrence_Id " +
                    "FROM selectedAndIntervalDays o, init " +
                "LEFT JOIN events e on o.dt = date(e.DateStart, 'start of day') " +
                    "WHERE o.dt >= StartDate " +
                    "AND (e.DateStart IS NULL OR e.Deleted) " +
                "ORDER BY o.dt " +
                    "LIMIT ifnull((select NumberOfOccurences from init),400) ";


    /**
     * Used for daily and weekly rules. Unlike the monthly template, the join with existing events
     * happens inside selectedNfilteredDays, as does the StartDate cut. Days that already hold a
     * live event, or fall before StartDate, are therefore gone before [IntervalCondition] counts
     * earlier rows. A day whose only event is deleted (EventStatus 9 or 255) keeps that event's
     * EventId, so REPLACE overwrites that row with EventStatus 0 and SyncStatus 1. A free day gets
     * a new uuid() and SyncStatus 9. Without an EndDate, days run to the last day of StartDate's
     * year. LIMIT caps the rows written at NumberOfOccurences, or at 400 when that is null.
     */
    static private final String GENERATE_RECURRENT_EVENTS =
            "WITH " +
            "init AS ( " +
                "SELECT " +
                "time([StartTime]) TimeStart, " +
                "julianday([EndTime]) - julianday([StartTime]) EventDuration, " +
                    "date(StartDate) StartDate, " +
                    "date(EndDate) EndDate, " +
                    "date(StartDate,'start of month') RangeStart, " +
                    "ifnull(date(EndDate), date(StartDate,'start of year','+1 year','-1 days')) RangeEnd, " +
                    "NumberOfOccurences, " +
                    "IndexOfWeek, " +
                    "Interval, " +
                    "DaysOfWeek, " +
                    "DayOfMonth, " +
                    "Recurrence_ID, " +
                    "'%'||CASE DayOfMonth WHEN 0 THEN '0,1,2,3,4,5,6,' WHEN 1 THEN '1,2,3,4,5,' WHEN 2 THEN '0,6,' " +
                        "WHEN 3 THEN '1,' WHEN 4 THEN '2,' WHEN 5 THEN '3,' WHEN 6 THEN '4,' WHEN 7 THEN '5,' WHEN 8 THEN '6,' " +
                        "WHEN 9 THEN '0,' ELSE '' END||'%' WeekdaySearchCriteria, " +
                    "'%'||CASE WHEN DaysOfWeek IS NULL THEN '0,1,2,3,4,5,6,' ELSE '1,2,3,4,5,' END||'%' DailySearchCriteria " +
                "FROM  tblEventRecurrences " +
                "WHERE Recurrence_ID='[Recurrence_Id]' " +
            "), " +
            "events AS ( " +
                "SELECT " +
                    "e.EventId, " +
                    "e.DateStart, " +
                    "e.EventStatus IN(9,255) Deleted " +
                "FROM tblEvents e, init i " +
                "WHERE e.Recurrence_ID = i.Recurrence_ID " +
            "), " +
            "allDays AS ( " +
                "SELECT RangeStart dt " +
                "FROM init " +
                    "UNION ALL " +
                "SELECT date(dt,'+1 day') " +
                "FROM allDays, init " +
                    "WHERE dt < date(RangeEnd) " +
            "), " +
            "selectedDays AS ( " +
                "SELECT " +
                    "dt, " +
                    "substr(dt,1,7) yearAndMonth, " +
                    "strftime('%W',dt) weekOfYear, " +
                    "strftime('%w,',dt) dayOfWeek, " +
                    "substr(dt,9) dayNumber " +
                "FROM allDays, init WHERE [SelectionCriteria] " +
            "), " +
            "selectedNfilteredDays AS ( " +
                "SELECT e.EventId, [SelectFilterCondition] " +
                "FROM selectedDays o, init r " +
                "LEFT JOIN events e on o.dt = date(e.DateStart, 'start of day') " +
                    "WHERE o.dt between r.StartDate and r.RangeEnd " +
                    "AND (e.DateStart IS NULL OR e.Deleted) " +
                    "AND o.dt >= r.StartDate " +
                    "[AdditionalFilterCondition] " +
            ") " +
                    "REPLACE INTO tblEvents ( " +
                        "EventId, " +
                        "EventTypeId, " +
                        "Name, " +
                        "Description, " +
                        "DateStart, " +
                        "DateEnd, " +
                        "CreationDate, " +
                        "EventStatus, " +
                        "OrgStructureID, " +
                        "Color, " +
                        "Location, " +
                        "SyncStatus, " +
                        "Mode, " +
                        "Recurrence_Id " +
                    ") " +
                "SELECT " +
                    "ifnull(o.EventId, uuid()) EventId, " +
                    "? EventTypeId, " +
                    "? Name, " +
                    "? Description, " +
                    "julianday(o.dt||' '||TimeStart) DateStart, " +
                    "julianday(o.dt||' '||TimeStart) + julianday(EventDuration) DateEnd, " +
                    "(SELECT julianday('now','localtime')) CreationDate, " +
                    "0 EventStatus, " +
                    "(select OrgStructureID from tblMobileModuleUser limit 1) OrgStructureID, " +
                    "? Color, " +
                    "'' Location, " +
                    "CASE WHEN o.EventId IS NULL THEN 9 ELSE 1 END SyncStatus, " +
                    "? Mode, " +
                    "Recurrence_ID Recurrence_Id " +
                "FROM selectedNfilteredDays o, init " +
                    "WHERE [IntervalCondition] " +
                "ORDER BY o.dt " +
                    "LIMIT ifnull((select NumberOfOccurences from init),400) ";

    /**
     * Copies every tblEventItems row of the mock event onto each other event of the recurrence
     * that meets three conditions: it is active (EventStatus 0), it ends today or later in local
     * time, and it has no row in tblEventExecutionSessionH. Past events and events with an
     * execution session keep their own items.
     */
    static private final String FILL_ALL_EVENT_ITEMS =
            "REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) " +
                "SELECT e.EventId, i.ItemTypeId, i.ItemId, i.Status " +
                "FROM tblEventItems i, tblEvents e " +
                "WHERE e.Recurrence_ID='[recurrence_id]' AND i.EventId='[mock_event_id]' AND e.EventStatus=0 " +
                "AND date(e.DateEnd)>=date('now','localtime') AND e.EventId!=i.EventId " +
                "AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId)";

    /**
     * Creates one reminder per matching event, with a fresh uuid() id. The minutes and status
     * values are inserted as bare text. The event filter is the same as in FILL_ALL_EVENT_ITEMS,
     * and the mock event is excluded by its id.
     */
    static private final String FILL_REMINDERS =
            "REPLACE INTO tblEventReminders (ReminderId, EventId, Minutes, ReminderStatus, Status) " +
                "SELECT uuid() ReminderId, e.EventId, [minutes] Minutes, [reminder_status] ReminderStatus, [status] Status " +
                "FROM tblEvents e " +
                "WHERE e.Recurrence_ID='[recurrence_id]' AND e.EventStatus=0 " +
                "AND date(e.DateEnd)>=date('now','localtime') AND e.EventId!='[mock_event_id]' " +
                "AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId)";

    /**
     * Has no column list, so the four selected columns must match the column order of
     * tblEventByOrgStructure. Rows are copied from the mock event using the same event filter as
     * FILL_ALL_EVENT_ITEMS.
     */
    static private final String FILL_ORGSTRUCTURE =
            "REPLACE INTO tblEventByOrgStructure  " +
                "SELECT e.EventId, i.OrgStructureID, i.State, i.Status " +
                "FROM tblEventByOrgStructure i, tblEvents e " +
                "WHERE e.Recurrence_ID='[recurrence_id]' AND i.EventId='[mock_event_id]' AND e.EventStatus=0 " +
                "AND date(e.DateEnd)>=date('now','localtime') AND e.EventId!=i.EventId " +
                "AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId)";

    /**
     * Run in array order by deleteRecurrentEventImpl. Each table gets a pair: rows tied to events
     * with SyncStatus 9 are deleted, and rows of other events get Status 9. Child tables come
     * before tblEvents because their subqueries find events through tblEvents rows, which the
     * events DELETE removes. Only events that end today or later and have no execution session are
     * touched. The recurrence row is deleted only when its SyncStatus is 9 and no tblEvents row,
     * past ones included, still refers to it; otherwise the next statement sets its Status to 9.
     */
    static private final String[] SQL_DELETE_OR_DEACTIVATE_RECURRENT_EVENTS = {
            "DELETE FROM tblEventItems WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            "UPDATE tblEventItems SET Status=9 WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus!=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            "DELETE FROM tblEventReminders WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            "UPDATE tblEventReminders SET Status=9 WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus!=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            "DELETE FROM tblEventByOrgStructure WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            "UPDATE tblEventByOrgStructure SET Status=9 WHERE EventId IN (SELECT EventId FROM tblEvents e WHERE SyncStatus!=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=e.EventId))",
            "DELETE FROM tblEvents WHERE SyncStatus=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=tblEvents.EventId)",
            "UPDATE tblEvents SET EventStatus=9, SyncStatus=SyncStatus|1 WHERE SyncStatus!=9 AND Recurrence_ID='[recurrenceId]' AND date(DateEnd)>=date('now','localtime') AND ([deleteMockEvent] OR EventId!='[eventId]') AND NOT EXISTS(SELECT 1 FROM tblEventExecutionSessionH h WHERE h.EventId=tblEvents.EventId)",
            "DELETE FROM tblEventRecurrences WHERE Recurrence_ID='[recurrenceId]' AND SyncStatus=9 AND Recurrence_ID NOT IN(SELECT DISTINCT Recurrence_ID FROM tblEvents)",
            "UPDATE tblEventRecurrences SET Status=9, SyncStatus=SyncStatus|1 WHERE Recurrence_ID='[recurrenceId]'",
            "UPDATE tblEvents SET EventStatus=255 WHERE EventId='[eventId]' AND NOT [deleteMockEvent]" //hack to mark mock event as 'deleted' to omit it from the future search
    };

    /**
     * Clears the event that deleteRecurrentEventForEdit flagged with EventStatus 255, using the
     * same split: delete at SyncStatus 9, otherwise flag with status 9. Every statement requires
     * EventStatus 255, so nothing happens for an event not in that state. The final UPDATE turns
     * the status into 9, after which a second run finds nothing. The child statements come first
     * because they locate the event by that status.
     */
    static private final String[] SQL_DELETE_OR_DEACTIVATE_MOCK_EVENT = {
            "DELETE FROM tblEventItems WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255 AND SyncStatus=9)",
            "UPDATE tblEventItems SET Status=9 WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255)",
            "DELETE FROM tblEventReminders WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255 AND SyncStatus=9)",
            "UPDATE tblEventReminders SET Status=9 WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255)",
            "DELETE FROM tblEventByOrgStructure WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255 AND SyncStatus=9)",
            "UPDATE tblEventByOrgStructure SET Status=9 WHERE EventId=(SELECT EventId FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255)",
            "DELETE FROM tblEvents WHERE EventId='[mockEventId]' AND EventStatus=255 AND SyncStatus=9",
            "UPDATE tblEvents SET EventStatus=9, SyncStatus=SyncStatus|1 WHERE EventId='[mockEventId]' AND EventStatus=255"
    };



    // Absolute (по числу)
    // Relative (по дню недели с сортировкой по дате)

    public static Recurrence getEventRecurrence(String eventId)
    {
        // Delegates to RecurrenceDao; the lookup takes an event id, not a recurrence id.
        Recurrence recurrence = RecurrenceDao.get().getEventRecurrence(eventId);
        return recurrence;
    }

    /**
     * Values are bound in the column order of SAVE_RECURRENCE. daysOfWeekStr is the text the
     * weekly selection matches with LIKE, so its format decides which weekdays a weekly rule
     * produces.
     */
    public static void saveEventRecurrence(Recurrence recurrence)
    {
        MainDbProvider.execSQL(SAVE_RECURRENCE, recurrence.id, recurrence.numberOfOccurences, recurrence.startDate,
                recurrence.endDate, recurrence.recurrenceType, recurrence.month, recurrence.interval, recurrence.indexOfWeek,
                recurrence.daysOfWeekStr, recurrence.dayOfMonth);
    }

    /**
     * Writes the occurrences of the event's recurrence rule into tblEvents in one statement. The
     * rule is read only through the Recurrence_ID placeholder, so its row must already be in
     * tblEventRecurrences. With no such row, init is empty and nothing is written. A null event or
     * a null recurrence is logged and skipped.
     */
    public static void generateRecurrentEvents(EventModel event)
    {
        if (event == null)
        {
            Log.e(TAG, "generateRecurrentEvents: event model == null");
            return;
        }
        if (event.getRecurrence() == null)
        {
            Log.e(TAG, "generateRecurrentEvents: event recurrence == null");
            return;
        }

        // The type decides the template and the text pieces spliced into it.
        int reminderType = event.getRecurrence().recurrenceType;

        String sql, selectionCriteria, filterSelection, additionalFilterCondition, intervalCondition;

        // Daily and weekly share the general template; only the day selection and the interval
        // rule differ.
        if (reminderType == DAILY || reminderType == WEEKLY)
        {
            sql = GENERATE_RECURRENT_EVENTS;

            if (reminderType == DAILY)
            {
                selectionCriteria = DAILY_SELECTION_CRITERIA;
            }
            else
            {
                selectionCriteria = WEEKLY_SELECTION_CRITERIA;
            }
            filterSelection = FILTER_SELECTION;
            additionalFilterCondition = "";
            // Weekly intervals count whole weeks, while daily intervals count selected days.
            intervalCondition = reminderType == DAILY ? DEFAULT_INTERVAL_CONDITION : WEEKLY_INTERVAL_CONDITION;
        }
        else if (reminderType == ABSOLUTE_MONTHLY)
        {
            // The monthly template has the default interval rule built in and no
            // [IntervalCondition] placeholder, so the empty intervalCondition set here is never
            // used. Its interval counts rows from the first of the start month, and it drops days
            // before StartDate only at the end. For day 15 every 2 months starting on the 20th,
            // that month's 15th is row 0 and passes the interval rule, then is removed as too
            // early. The first event therefore falls two months later.
            sql = GENERATE_RECURRENT_EVENTS_MONTHLY;

            selectionCriteria = ABSOLUTE_MONTHLY_SELECTION_CRITERIA;
            filterSelection = FILTER_SELECTION;
            additionalFilterCondition = "";
            intervalCondition = "";
        }
        else if (reminderType == RELATIVE_MONTHLY)
        {
            // Picks weekdays from DayOfMonth and the position within the month from IndexOfWeek,
            // then groups the result to one date per month.
            sql = GENERATE_RECURRENT_EVENTS_MONTHLY;

            selectionCriteria = RELATIVE_MONTHLY_SELECTION_CRITERIA;
            filterSelection = RELATIVE_MONTHLY_FILTER_SELECTION;
            additionalFilterCondition = RELATIVE_MONTHLY_ADDITIONAL_FILTER_CONDITION;
            intervalCondition = "";
        }
        else
        {
            // Any other type value uses the general template with no day-selection text and the
            // default interval rule.
            sql = GENERATE_RECURRENT_EVENTS;

            selectionCriteria = "";
            filterSelection = FILTER_SELECTION;
            additionalFilterCondition = "";
            intervalCondition = DEFAULT_INTERVAL_CONDITION;
        }

        // Placeholders are filled by text replacement, not binding. The times go in unquoted, as
        // String.valueOf of the event's start and end, and the init step turns them into a time of
        // day and a duration in days. For example, 09:00 to 10:30 gives an EventDuration of
        // 0.0625, which is added to each generated day's start to get DateEnd.
        sql = sql.replace("[Recurrence_Id]", event.getRecurrence().id).
                replace("[StartTime]", String.valueOf(event.mDateStart)).
                replace("[EndTime]", String.valueOf(event.mDateEnd)).
                replace("[SelectionCriteria]", selectionCriteria).
                replace("[SelectFilterCondition]", filterSelection).
                replace("[AdditionalFilterCondition]", additionalFilterCondition).
                replace("[IntervalCondition]", intervalCondition);

        // These bind to the template's five ? in order: EventTypeId, Name, Description, Color,
        // Mode. A null or empty description is stored as an empty string.
        MainDbProvider.execSQL(sql, event.mEventTypeId, event.mName, !TextUtils.isEmpty(event.mDescription) ? event.mDescription : "",
                event.mColor, event.mMode);
    }

    /**
     * Copies the event's items, reminder and org-structure rows to the other upcoming events of
     * its recurrence, in three separate statements. It works only on events already in tblEvents,
     * so new occurrences receive copies only when generateRecurrentEvents has run first. The event
     * and its recurrence must be non-null.
     */
    static public void fillRecurrentEventsInfo(EventModel event)
    {
        String sql = FILL_ALL_EVENT_ITEMS.replace("[recurrence_id]", event.getRecurrence().id).replace("[mock_event_id]", event.mEventId);

        MainDbProvider.execSQL(sql);

        // Without a reminder object no reminders are created, but items and org-structure rows are
        // still copied.
        if (event.getReminders() != null)
        {
            sql = FILL_REMINDERS.replace("[minutes]", String.valueOf(event.getReminders().getMinutes())).
                    replace("[mock_event_id]", event.mEventId).
                    replace("[reminder_status]", String.valueOf(event.getReminders().getReminderStatus())).
                    replace("[status]", String.valueOf(event.getReminders().getStatus())).
                    replace("[recurrence_id]", event.getRecurrence().id);

            MainDbProvider.execSQL(sql);
        }
        sql = FILL_ORGSTRUCTURE.replace("[recurrence_id]", event.getRecurrence().id).replace("[mock_event_id]", event.mEventId);

        MainDbProvider.execSQL(sql);
    }

    /**
     * Deletes or deactivates the upcoming occurrences, the given event included, and then the
     * recurrence itself.
     */
    public static void deleteRecurrentEvent(EventModel eventModel)
    {
        deleteRecurrentEventImpl(eventModel, false);
    }

    /**
     * Works like deleteRecurrentEvent but spares the given event and marks it with EventStatus 255
     * instead, the state that deleteMockEvent later acts on.
     */
    public static void deleteRecurrentEventForEdit(EventModel eventModel)
    {
        deleteRecurrentEventImpl(eventModel, true);
    }

    /**
     * [deleteMockEvent] becomes the SQL literal 1 or 0. "1 OR EventId!=..." matches every event,
     * while "0 OR ..." matches every event but the given one. The final statement negates it, so
     * only the edit path flags the given event with 255.
     */
    private static void deleteRecurrentEventImpl(EventModel eventModel, boolean isForEdit)
    {
        // Filled statements go into a new array; writing them back into the static array would
        // lose the placeholders for the next call.
        String[] sqls = new String[SQL_DELETE_OR_DEACTIVATE_RECURRENT_EVENTS.length];

        String recurrenceId = eventModel.getRecurrence().id;
        String eventId = eventModel.mEventId;
        String deleteMockEvent = isForEdit ? "0" : "1";

        for (int i = 0; i < SQL_DELETE_OR_DEACTIVATE_RECURRENT_EVENTS.length; i++)
        {
            sqls[i] = SQL_DELETE_OR_DEACTIVATE_RECURRENT_EVENTS[i].replace("[recurrenceId]", recurrenceId).
                    replace("[eventId]", eventId).replace("[deleteMockEvent]", deleteMockEvent);
        }
        // All eleven filled statements are passed to execBlock together, in array order.
        MainDbProvider.execBlock(sqls);
    }

    /**
     * Finishes removing an event left at EventStatus 255 by deleteRecurrentEventForEdit. Its rows
     * still at SyncStatus 9 are deleted, and the others are flagged with status 9.
     */
    public static void deleteMockEvent(String eventId)
    {
        String[] sqls = new String[SQL_DELETE_OR_DEACTIVATE_MOCK_EVENT.length];

        for (int i = 0; i < SQL_DELETE_OR_DEACTIVATE_MOCK_EVENT.length; i++)
        {
            sqls[i] = SQL_DELETE_OR_DEACTIVATE_MOCK_EVENT[i].replace("[mockEventId]", eventId);
        }
        MainDbProvider.execBlock(sqls);
    }

    /**
     * Counts every tblEvents row of the recurrence regardless of EventStatus, so deactivated
     * events and events flagged 255 are included. The count is logged at debug level and narrowed
     * from long to int.
     */
    public static int getCreatedEventsNumber(String recurrenceId)
    {
        String SQL_COUNT_REC_EVENTS = "SELECT count(*) FROM tblEvents WHERE Recurrence_ID = '[id]' ";
        String sql = SQL_COUNT_REC_EVENTS.replace("[id]", recurrenceId);

        int numberOfEvents = (int) MainDbProvider.queryForLong(sql);

        Log.d(TAG, "created " + numberOfEvents + " events for recurrence with id = " + recurrenceId);

        return numberOfEvents;
    }
}
