package com.solroren.sw.supervisor.calendar.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.VisitDao;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.attendees.db.DbAttendees;
import com.solroren.sw.supervisor.calendar.CalendarFilterState;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbHelper;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbModel;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.visit.db.ListState;
import com.solroren.sw.supervisor.visit.model.EventWithoutOutletsModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * SQL engine for tblEvents table
 */
public class DbEvent
{
    /**
     * ifnull turns a NULL name into an empty string. An unknown type returns no row at all.
     */
    private static final String GET_EVENT_TYPE_DEFAULT_NAME                = "SELECT ifnull(EventTypeDefaultName, '') EventTypeDefaultName " +
                                                                             "FROM tblEventTypes " +
                                                                             "WHERE EventTypeId='[EventTypeId]'";
    /**
     * A canceled event keeps its row. GET_EVENTS and GET_EVENTS_WITHOUT_TT skip EventStatus 9, so
     * it disappears from the lists.
     */
    private static final String CANCEL_EVENT                               = "UPDATE tblEvents SET EventStatus=9, SyncStatus=1 WHERE EventId='[EventId]'";
    private static final String REMOVE_EVENT                               = "DELETE FROM tblEvents WHERE EventId='[EventId]'";

    /** language=SQLite */
    private static final String SAVE_EVENT                                 = "REPLACE INTO tblEvents " +
            "('EventId', 'EventTypeId', 'Name', 'Description', 'DateStart', 'DateEnd', " +
            "                'CreationDate', 'EventStatus', 'OrgStructureID', 'Color', 'Location', " +
            "                'SyncStatus', 'Mode', 'StaffGroupID','PlannedDay','Recurrence_ID' ) VALUES " +
            "                (?,?,?,?,?,?,[creationDate], 0, (select OrgStructureID from tblMobileModuleUser limit 1),?,'',[SyncStatus],?,[StaffGroupID],[PlannedDay],?)";

    /**
     * The WHERE clause on ep.DateOperation discards rows where the plan join found nothing. A row
     * therefore exists only when a matching plan entry is present.
     */
    public static final String GET_EVENT_OPERATION_DATES                   =
            "SELECT e.EventId, ep.DateOperation " +
            "FROM tblEvents e " +
            "LEFT JOIN tblEventPlan ep ON ep.StaffGroupID = e.StaffGroupID AND ep.EventTypeId = e.EventTypeId " +
            "WHERE e.EventId='[EventId]' AND ep.DateOperation='[DateOperation]'";

    /**
     * query for get outlet for session activity
     */
    private static final String GET_OUTLET_PRESENCE_IN_EVENT               = "SELECT e.ItemId " +
                                                                             "FROM tblEventExecutionSessionD_E e " +
                                                                             "WHERE ItemTypeId = 0 ";

    /**
     * Pattern used to get event by conditions
     * <p/>
     * [orgstructure_id] - org structure whose created or assigned events are returned.
     * [$$filter$$] - used to substitute full filter query if it required.
     * [color] - color which will be set for events.
     */
    private static final String GET_EVENTS                                 = "SELECT e.EventId EventId, " +
            "                       e.EventTypeId EventTypeId, " +
            "                       e.Name Name, " +
            "                       e.Description Description, " +
            "                       julianday(strftime('%Y-%m-%d %H:%M:00', e.DateStart)) DateStart, " +
            "                       julianday(strftime('%Y-%m-%d %H:%M:00', e.DateEnd)) DateEnd, " +
            "                       e.CreationDate CreationDate, " +
            "                       e.EventStatus EventStatus, " +
            "                       e.OrgStructureID OrgStructureID, " +
            "                       [color] Color, " +
            "                       e.SyncStatus SyncStatus, " +
            "                       ei.ItemTypeId ItemTypeId, " +
            "                       ees.EventId IS NULL HasNoSessions, " +
            "                       e.Mode Mode," +
            "                       e.Recurrence_ID, " +
            "                       e.StaffGroupID IS NOT NULL IsScheduled," +
            "                       ep.DateOperation DateOperation," +
            "                       ep.EditDateTime EditDateTime," +
            "                       ep.EditOutlet EditOutlet," +
            "                       ep.EditStaff EditStaff, " +
            "                       min (ec.IsOptional = 0 AND ei.ItemId IS NOT NULL OR ec.IsOptional = 1) IsReadyToExecute, " +
            "                       count (DISTINCT ed.ItemId) visitedOutlets, " +
            "                       count (DISTINCT (SELECT ei.ItemId WHERE ei.ItemTypeId =0 AND ei.Status != 9)) totalOutlets," +
            "                       null RouteId," +
            "                       l.OrgStructureID LinkedToOrgStructureID, " +
            "                       e.OrgStructureID=l.OwnerOrgStructureID HasLink, " +
            "                       EXISTS (SELECT 1 FROM tblEventLinks WHERE e.EventId = LinkedToEventId AND Status != 9) ConnectedToMe, " +
            "                       l.Status = 9 WasRemoved " +
            "                FROM tblEvents e " +
            "                LEFT JOIN tblEventPlan ep ON ep.StaffGroupID = e.StaffGroupID AND ep.EventTypeId = e.EventTypeId " +
            "                LEFT JOIN tblEventExecutionSessionH ees ON ees.EventId=e.EventId " +
            "                LEFT JOIN tblEventExecutionSessionD ed ON ed.SessionId = ees.SessionId AND ed.ItemTypeId = 0 " +
            "                INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId " +
            "                INNER JOIN tblEventCategoryItems ec ON ec.EventCategoryId = et.EventCategoryId " +
            "                LEFT JOIN tblEventItems ei ON ei.EventId = e.EventId " +
            "                LEFT JOIN tblEventByOrgStructure eo ON eo.EventId = e.EventId " +
            "                LEFT JOIN tblEventLinks l ON e.EventId = l.EventId " +
            "                WHERE (e.OrgStructureID = [orgstructure_id] OR eo.OrgStructureID = [orgstructure_id]) " +

            // Make events intersection searching
            "                AND ( " +
            "                ( e.DateStart >= [DateStart] AND e.DateEnd <= [DateEnd] ) " +
            "                OR " +
            "                ( e.DateStart <= [DateStart] AND e.DateEnd >= [DateEnd] ) " +
            "                OR " +
            "                ( e.DateStart <= [DateStart] AND e.DateEnd BETWEEN [DateStart] AND [DateEnd] ) " +
            "                OR " +
            "                ( e.DateStart BETWEEN [DateStart] AND [DateEnd] AND e.DateEnd >= [DateEnd] ) ) " +

            "                [$$filter$$] " +

            "                AND NOT e.EventStatus=9 " +
            "                GROUP BY e.EventId " +
            "                ORDER BY e.DateStart ASC, e.DateEnd DESC, e.Name ASC";

    /**
     * Events filtrated by specified attendees id
     */
    private static final String ATTENDEES_FILTER_CONDITION                 = "AND e.EventId IN ( " +
            "   SELECT ev.EventId " +
            "   FROM tblEvents ev " +
            "       INNER JOIN tblEventItems ei ON ev.EventId = ei.EventId " +
            "   WHERE ei.ItemTypeId = 1" +
            "   AND ei.ItemId = '[AttendeesId]'" +
            "   AND ei.Status <> 9 )";

    /**
     * Events filtrated by specified outlets id
     */
    private static final String OUTLETS_FILTER_CONDITION                   = "AND e.EventId IN ( " +
            "   SELECT ev.EventId " +
            "   FROM tblEvents ev " +
            "       INNER JOIN tblEventItems ei ON ev.EventId = ei.EventId " +
            "   WHERE ei.ItemTypeId = 0" +
            "   AND ei.ItemId = [OutletsId] " +
            "   AND ei.Status <> 9 )";

    /**
     * Events filtered by specified category id
     */
    private static final String CATEGORY_FILTER_CONDITION                  = "AND e.EventId IN ( " +
            "   SELECT ev.EventId " +
            "   FROM tblEventCategories ec " +
            "       LEFT JOIN tblEventTypes et ON ec.EventCategoryId = et.EventCategoryId " +
            "       LEFT JOIN tblEvents ev ON ev.EventTypeId = et.EventTypeId " +
            "   WHERE ec.EventCategoryId = '[EventCategoryId]' )";

    /**
     * Query for a single event.
     * [EventId] - event id
     * [DateStart], [DateEnd] - dates used when the event is not found
     */
    private static final String GET_EVENT                                  = "SELECT e.EventId, e.EventTypeId, e.Name, " +
                                                                             "-1 ItemTypeId, e.Description, e.DateStart, e.DateEnd, e.CreationDate, " +
                                                                             "e.EventStatus, e.OrgStructureID, e.Color, e.SyncStatus, e.Recurrence_ID, ees.EventId IS NULL HasNoSessions, " +
                                                                             "e.Mode Mode, " +
                                                                             "e.StaffGroupID IS NOT NULL IsScheduled, " +
                                                                             "ep.DateOperation, " +
                                                                             "ep.EditDateTime EditDateTime, " +
                                                                             "ifnull (ep.EditOutlet, 1) EditOutlet, " +
                                                                             "ifnull (ep.EditStaff, 1) EditStaff, " +
                                                                             "0 IsReadyToExecute, " +
                                                                             "0 visitedOutlets, " +
                                                                             "0 totalOutlets," +
                                                                             "null RouteId," +
                                                                             "l.OrgStructureID LinkedToOrgStructureID, " +
                                                                             "e.OrgStructureID=l.OwnerOrgStructureID HasLink, " +
                                                                             "EXISTS (SELECT 1 FROM tblEventLinks WHERE e.EventId = LinkedToEventId AND Status != 9) ConnectedToMe, " +
                                                                             "l.Status = 9 WasRemoved " +
                                                                             "FROM tblEvents e " +
                                                                             "LEFT JOIN tblEventPlan ep ON ep.StaffGroupID = e.StaffGroupID AND ep.EventTypeId = e.EventTypeId " +
                                                                             "LEFT JOIN tblEventExecutionSessionH ees ON ees.EventId=e.EventId " +
                                                                             "LEFT JOIN tblEventLinks l ON e.EventId = l.EventId " +
                                                                             "WHERE e.EventId='[EventId]' " +
                                                                             "AND ( " +
                                                                             "ep.DateOperation IS NULL OR " +
                                                                             "ep.DateOperation LIKE strftime('%Y-%m', [DateStart]) " +
                                                                             ") " +
            // If the event with the given EventId was found, its data is returned.
            // Otherwise the row with default data is returned.
                                                                             "UNION " +
                                                                             "ALL " +
                                                                             "SELECT " +
                                                                             "'[EventId]', " + // eventId
                                                                             "'', " + // eventTypeId
                                                                             "'', " + // name
                                                                             "-1, " + // ItemTypeId
                                                                             "'', " + // eventEventDescription
                                                                             "[DateStart], " + // eventDateStart
                                                                             "[DateEnd], " + // eventDateEnd
                                                                             "'', " + // eventEventCreationDate
                                                                             "0, " + // EventEventStatus
                                                                             "(select OrgStructureID from tblMobileModuleUser limit 1), " + // OrgStructureID
                                                                             "-30107, " + // color
                                                                             "0, " + // SyncStatus
                                                                             "null, " + // RecurrenceId
                                                                             "(SELECT count(EventId) = 0 FROM tblEventExecutionSessionH WHERE EventId = '[EventId]'), " + // HasNoSessions
                                                                             "0, " + // Mode
                                                                             "0, " + // IsScheduled
                                                                             "NULL, " + // DateOperation
                                                                             "0, " + // EditDateTime
                                                                             "0, " + // editOutlet
                                                                             "0, " + // editStaff
                                                                             "0, " +
                                                                             "0, " +
                                                                             "0," +
                                                                             "null RouteId," +
                                                                             "'' LinkedToOrgStructureID, " +
                                                                             "0 HasLink, " +
                                                                             "0 ConnectedToMe, " +
                                                                             "0 WasRemoved " +
                                                                             "LIMIT 1";

    /**
     * Pattern used to request events without tt
     */
    /** language=SQLite */
    private static final String GET_EVENTS_WITHOUT_TT                      =
            "WITH me (OrgStructureID) AS (SELECT OrgStructureID FROM tblMobileModuleUser)" +
            "SELECT " +
            "e.EventId EventId," +
            "e.EventTypeId EventTypeId," +
            "e.Name Name," +
            "julianday(strftime('%Y-%m-%d %H:%M:00', e.DateStart)) DateStart," +
            "julianday(strftime('%Y-%m-%d %H:%M:00', e.DateEnd)) DateEnd," +
            "e.Mode Mode," +
            "e.StaffGroupID IS NOT NULL IsScheduled," +
            "ei.ItemTypeId ItemTypeId, " +
            "ep.DateOperation DateOperation," +
            "ep.EditDateTime EditDateTime," +
            "ep.EditOutlet EditOutlet," +
            "ep.EditStaff EditStaff," +
            "(SELECT COUNT(ei.ItemId) FROM tblEventItems ei WHERE (ei.ItemTypeId = 0 OR ei.ItemTypeId = 4) AND e.EventId = ei.EventId AND ei.Status != 9) NumberOfOutlets, " +
            "ifnull((select 1 from tblEventExecutionSessionH eesh where eesh.EventId = e.EventId),0) WasVisited, " +
            "datetime(max(BeginDate)) LastSessionTime, " +
            "max(ees.BeginDate) >= (julianday('now', 'localtime', 'start of day') - ifnull((SELECT value FROM tblMobileModuleUserOptions WHERE Option_Id = 69), 0)) CanEdit," +
            "min ( eci.IsOptional = 0 AND ei.ItemId IS NOT NULL OR eci.IsOptional = 1 ) IsReadyToExecute " +
            "FROM tblEvents e, me " +
            "LEFT JOIN tblEventPlan ep ON ep.StaffGroupID = e.StaffGroupID AND ep.EventTypeId = e.EventTypeId " +
            "LEFT JOIN tblEventExecutionSessionH ees ON ees.EventId=e.EventId " +
            "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId " +
            "INNER JOIN tblEventCategoryItems eci ON et.EventCategoryId = eci.EventCategoryId " +
            "LEFT JOIN tblEventItems ei ON ei.EventId = e.EventId " +
            "LEFT JOIN tblEventByOrgStructure eo ON eo.EventId = e.EventId " +
            "WHERE (e.OrgStructureID = me.OrgStructureID OR eo.OrgStructureID = me.OrgStructureID) " +
            "AND julianday('now', 'localtime') BETWEEN julianday(e.DateStart, 'start of day') AND julianday(e.DateEnd, 'start of day', '+1 day') " +
            "[$$filter$$] " +
            "AND NOT e.EventStatus=9" +
            " AND et.EventTypeId NOT IN( " +
            "SELECT EventTypeId FROM tblEventTypes WHERE EventCategoryId IN( " +
            "SELECT eci.EventCategoryId FROM tblEventCategoryItems eci WHERE eci.ItemTypeId = 0 AND eci.IsOptional = 0 " +
            "OR EXISTS(" +
            "SELECT eci_1.EventCategoryId FROM tblEventCategoryItems eci_1 WHERE" +
            "( ItemTypeId = 2 OR ItemTypeId = 3) " +
            "AND eci_1.EventCategoryId = eci.EventCategoryId)))" +
            "GROUP BY e.EventId [ORDER]";

    /**
     * Is event ready for execution
     */
    private static final String IS_READY_TO_EXECUTE                        = "Select " +
            "min (CASE WHEN ec.IsOptional = 0 AND ei.ItemId IS NOT NULL " +
            "OR ec.IsOptional = 1 THEN 1 ELSE 0 END) " +
            "FROM tblEvents e " +
            "INNER JOIN tblEventTypes et ON et.EventTypeId = e.EventTypeId " +
            "INNER JOIN tblEventCategoryItems ec ON et.EventCategoryId = ec.EventCategoryId " +
            "LEFT JOIN tblEventItems ei ON ei.EventId = e.EventId " +
            "WHERE e.EventId = '[EventId]'";

    /**
     * Query clear tblEventItems
     */
    private static final String SQL_CLEAN_DATA_EVENT_ITEMS                 = "DELETE FROM tblEventItems WHERE EventId = '[EventId]'";

    /**
     * Query set event as "Updated"
     */
    /** language=SQLite */
    private static final String SQL_SET_EVENT_AS_UPDATED                   = "UPDATE tblEvents SET SyncStatus = 1 WHERE EventId = '[EventId]'";

    /**
     * Query check is user creator of event
     */
    /** language=SQLite */
    private static final String SQL_CHECK_EVENT_OWNER_IS_CURRENT_USER      = "SELECT count(*) " +
                                                                             "FROM tblMobileModuleUser o  " +
                                                                             "WHERE o.OrgStructureId = '[eventOrgStructureId]' ";

    /**
     * Query check the linked event for the current user.
     */
    /** language=SQLite */
    private static final String SQL_CHECK_IF_USER_IS_ALREADY_CONNECTED    = "SELECT count(l.EventId) " +
                                                                             "FROM tblEventLinks l, tblMobileModuleUser o " +
                                                                             "WHERE l.OwnerOrgStructureID = o.OrgStructureID " +
                                                                             "AND l.Status = 2 " +
                                                                             "AND l.LinkedToEventId = '[eventId]' ";


    /**
     * Check the linked event for the current user by creation date and org structure
     * instead of event id.
     */
    /** language=SQLite */
    private static final String SQL_CHECK_IF_USER_IS_ALREADY_CONNECTED_MM = "SELECT count(l.EventId) " +
            "FROM tblMobileModuleUser o, tblEventLinks l " +
                                                                             "WHERE o.OrgStructureID = l.OwnerOrgStructureID " +
                                                                             "AND l.Status = 2 " +
                                                                             "AND l.Date = [CreationDate] " +
                                                                             "AND l.OrgStructureID = '[OrgStructureId]' ";

    /**
     * Executor of event
     */
    /** language=SQLite */
    private static final String SQL_GET_EXECUTOR                           = "SELECT l.Status !=9,  org.Name || ', ' || gl.LValue EventExecutor " +
            "FROM tblEventLinks l, tblOrganizationalStructure org, tblGlobalLookup gl " +
            "WHERE gl.TableName LIKE '%tblOrganizationalStructure%' " +
            "AND gl.FieldName = 'Level' " +
            "AND gl.LKey = org.Level " +
            "AND org.OrgStructureID = l.OrgStructureID " +
            "AND l.EventId = '[eventId]'";

    /** language=SQLite */
    private static final String SQL_GET_SUPERVISORS                        = "SELECT org.Name||', '||gl.LValue EventSupervisor " +
            "FROM tblOrganizationalStructure org, tblEventLinks l " +
            "LEFT JOIN tblGlobalLookup gl " +
            "ON gl.TableName LIKE '%tblOrganizationalStructure%' " +
            "AND gl.FieldName = 'Level' " +
            "AND LKey = org.Level " +
            "WHERE l.OwnerOrgStructureID = org.OrgStructureID " +
            "AND l.LinkedToEventId = '[eventId]' " +
            "AND l.Status !=9";

    /**
     * Query for finding execution mode of event
     */
    /** language=SQLite */
    private static final String SQL_EVENT_MODE = "WITH categoryItems (ItemTypeId, IsOptional) AS ( " +
            "SELECT eci.ItemTypeId, eci.IsOptional " +
            "FROM tblEvents e " +
            "INNER JOIN tblEventTypes et ON e.EventTypeId = et.EventTypeId " +
            "INNER JOIN tblEventCategoryItems eci ON et.EventCategoryId = eci.EventCategoryId " +
            "WHERE e.EventId = '[eventId]') " +
            "SELECT CASE " +
                "WHEN EXISTS (SELECT 1 FROM categoryItems WHERE ItemTypeId = 2) " +
                "   AND (SELECT 1 FROM categoryItems WHERE ItemTypeId = 3) " +
                "THEN 2 " +
                "WHEN EXISTS (SELECT 1 FROM categoryItems WHERE ItemTypeId = 0 AND IsOptional = 0) " +
                "THEN 1 " +
                "ELSE 3 " +
            "END";

    /**
     * Doubles single quotes so the value can be placed inside an SQL string literal.
     *
     * @param value text value
     * @return value with doubled single quotes
     */
    private static String escapeLiteral(String value)
    {
        // Returns null for null input. Every caller passes the result to String.replace, which
        // throws a NullPointerException on a null replacement, so ids given to these methods must
        // not be null.
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * Writes the event row first and then its child data. Passing false for useCaseSync keeps the
     * stored SyncStatus on a non-creator save. The method always returns true.
     */
    public static boolean saveEventFull(EventModel event, boolean isCreator)
    {
        saveEvent(event, isCreator, false);

        if (event.getOutlets() != null)
            DbOutlets.saveOutlets(event);

        if (event.getWarehouses() != null)
            DbEventItems.saveWarehouses(event);

        // Attendees are saved only for events without audit merch, which matches getFullEventModel
        // loading them only in that case.
        if (event.getAuditMerch() == null && event.getAttendees() != null)
            DbAttendees.saveAttendees(event);

        ReminderDbModel reminders = event.getReminders();
        if(reminders != null)
            ReminderDbHelper.saveReminserForEvent(reminders.getReminderid(), reminders.getEventId(),
                                                  reminders.getMinutes(), reminders.getReminderStatus(), reminders.getStatus());

        DbEventByOrgStructure.saveOrgStructure(event);

        DbAudit.saveAuditData(event);

        // Save links only when the event is linked to an org structure
        if (!TextUtils.isEmpty(event.mLinkedToOrgStructureID))
            DbEventLinks.saveEventLinks(event);

        return true;
    }

    /**
     * Get event model for period
     *
     * @param eventId   event unique identifier
     * @param dateStart start of period in milliseconds
     * @param dateEnd   end of period in milliseconds
     * @return event
     */
    public static EventModel getEventModel(String eventId, long dateStart, long dateEnd)
    {
        // If start is after end, end is set to one hour after start
        long to = dateStart > dateEnd ? dateStart + 3600000L : dateEnd;

        // Get session dates
        double timeStart = JulianDay.dateToJulianDay(new Date(dateStart));
        double timeEnd = JulianDay.dateToJulianDay(new Date(to));
        // GET_EVENT always returns one row. If the id is not found, the UNION ALL branch supplies
        // an event with this id, the requested Julian dates and default fields. The plan join only
        // matches DateOperation for the year and month of dateStart.
        String sqlCmd = GET_EVENT
                .replace("[EventId]", escapeLiteral(eventId))
                .replace("[DateStart]", Double.toString(timeStart))
                .replace("[DateEnd]", Double.toString(timeEnd));

        return EventModel.from(EventDao.get().getEventEntity(sqlCmd));
    }

    /**
     * This function get selected event and for each audit outlets, get outlets and warehouses
     *
     * @param eventId   Event id
     * @param dateStart start of period in milliseconds
     * @param dateEnd   end of period in milliseconds
     * @return EventModel if it fined
     */
    public static EventModel getFullEventModel(String eventId, long dateStart, long dateEnd)
    {
        // With no org structure map passed, the SyncStatus update step in the full overload never
        // runs.
        return getFullEventModel(eventId, dateStart, dateEnd, null, null);

    }

    /**
     * This function get event and for each audit outlets, get outlets and warehouses
     *
     * @param eventId    Event id
     * @param dateStart  start of period in milliseconds
     * @param dateEnd    end of period in milliseconds
     * @param event      Event model
     * @param orgStructs Organization structure map
     * @return EventModel if it fined
     */
    public static EventModel getFullEventModel(String eventId,
                                               long dateStart,
                                               long dateEnd,
                                               EventModel event,
                                               HashMap<String, Integer> orgStructs)
    {
        // Setup orgstruct map
        HashMap<String, Integer> orgStructMap = (orgStructs != null) ? orgStructs : null;

        // Get the event if it is not passed as a parameter
        EventModel eventModel = (event == null) ? getEventModel(eventId, dateStart, dateEnd) : event;

        // Get audit data
        eventModel.setAuditMerch(DbAudit.getAuditMerch(eventId));
        eventModel.setAuditDate(DbAudit.getAuditDate(eventId));

        // Init outlets collection
        HashMap<Long, String> outletsCollection = new HashMap<>();
        // Maps each outlet id to the org structure that owns the outlet.
        HashMap<Long, String> ownersCollection = new HashMap<>();

        ArrayList<DbMapOutlets.AuditOutletModel> outletAuditCollection = new ArrayList<>();

        List<OutletModel> outletsList;
        // if we are for this event setup routeId, we should take outlet from there.
        if (!TextUtils.isEmpty(eventModel.mRouteId))
            outletsList = DbOutlets.getOutletsInRoute(eventModel.mRouteId);
        else
            outletsList = DbOutlets.getOutletsCollection(eventId);

        OutletModel outlet;
        DbMapOutlets.AuditOutletModel outletAudit;

        // outletsList must not be null, because its size is read directly.
        final int outletCount = outletsList.size();
        for (int index = 0; index < outletCount; index++)
        {
            outlet = new OutletModel(outletsList.get(index));
            outletsCollection.put(outlet.mId, outlet.mOutletName);
            ownersCollection.put(outlet.mId, outlet.mOrgStructureId);
            outletAudit =
                    new DbMapOutlets.AuditOutletModel(outlet.mId,
                                         outlet.mOutletName,
                                         outlet.mIsInRoute,
                                         outlet.mWasVisited,
                                         outlet.mWasChecked,
                                         eventModel.getAuditMerch(),
                                         (eventModel.getAuditDate() == null) ? 0 : (double) eventModel.getAuditDate());
            outletAuditCollection.add(outletAudit);
        }
        // Set outlets
        eventModel.setOutlets(outletsCollection);
        eventModel.setOwners(ownersCollection);
        eventModel.setAuditOutlets(outletAuditCollection);

        // Get event items (warehouses)
        eventModel.setWarehouses((!TextUtils.isEmpty(eventModel.mRouteId))
                ? new HashMap<>() : DbEventItems.getSelectedWarehouses(eventId));

        // Stays empty for audit or route events, so setAttendees always receives a map.
        HashMap<String, String> attendeesCollection = new HashMap<>();

        // Get attendees. Stuff in case of stock check may be empty
        if (eventModel.getAuditMerch() == null && TextUtils.isEmpty(eventModel.mRouteId))
        {
            List<AttendeeModel> attendees = DbAttendees.getAttendeesCollection(eventId);

            AttendeeModel attendee;
            final int attendeesCount = attendees.size();
            for (int index = 0; index < attendeesCount; index++)
            {
                attendee = attendees.get(index).clone();
                attendeesCollection.put(attendee.mId, attendee.mShortName);
            }
        }
        // Set attendees
        eventModel.setAttendees(attendeesCollection);

        // Setup org struct map
        HashMap<String, Integer> orgStructureMap = new HashMap<>();
        // Route events get an empty org structure map.
        if (TextUtils.isEmpty(eventModel.mRouteId))
        {
            List<String> orgStructureIds = DbEventByOrgStructure.getAssignedOrgStructure(eventId);
            for (String OrgStId : orgStructureIds)
                orgStructureMap.put(OrgStId, 0);
        }
        eventModel.setOrgStructureMap(orgStructureMap);

        // Mark a synchronized event as updated depending on the passed org structure map
        if (orgStructMap != null && eventModel.mSyncStatus == 0 &&
                (orgStructMap.size() != eventModel.getOrgStructureMap().size() || !orgStructMap.keySet().containsAll(eventModel.getOrgStructureMap().keySet())))
        {
            String sqlCmd = "UPDATE tblEvents "
                    + "SET 'SyncStatus'=1 "
                    + "WHERE EventId='[EventId]'";

            sqlCmd = sqlCmd.replace("[EventId]", escapeLiteral(eventModel.mEventId));

            MainDbProvider.execSQL(sqlCmd);
        }

        // Get reminders
        eventModel.setReminders(ReminderDbHelper.getReminderFoEvent(eventId));

        //Set categoryID for event
        eventModel.setCategoryId(DbEventCategoryType.getCategoryByType(eventModel.mEventTypeId));

        boolean isReadyToExecute = false;

        if (!TextUtils.isEmpty(eventModel.mRouteId))
        {
            // 1) Planned event always ready to execution if they have outlets (items)
            isReadyToExecute = outletsList.size() > 0;
        } else
        {
            // 2) General case
            isReadyToExecute = isReadyForExcecution(eventModel.mEventId);
        }

        eventModel.isReadyToExecute = isReadyToExecute;

        // Recurrence is loaded only for events without a route. Route events get null.
        eventModel.setRecurrence((TextUtils.isEmpty(eventModel.mRouteId) ?
                DbEventRecurrence.getEventRecurrence(eventId) : null));

        return eventModel;
    }

    /**
     * Is event ready to execute
     *
     * @param eventId event identifier
     * @return true or false
     */
    private static boolean isReadyForExcecution(String eventId)
    {
        String select = IS_READY_TO_EXECUTE.replace("[EventId]", escapeLiteral(eventId));
        // IS_READY_TO_EXECUTE takes the minimum over the category item rows. The result is 1 only
        // when every row is optional or the event has at least one item. An unknown event or a
        // category without rows yields NULL, which counts as not ready.
        Long isReady = MainDbProvider.queryForLong(select);

        // A null result means no rows matched and counts as not ready.
        return isReady != null && isReady == 1;
    }

    /**
     * Check whether the event has a plan entry with the given DateOperation
     *
     * @param eventId       event identifier
     * @param dateOperation date from DateOperation field
     * @return true if such entry exists
     */
    public static boolean isInDateOperationPeriod(String eventId, String dateOperation)
    {
        String select = GET_EVENT_OPERATION_DATES
                .replace("[EventId]", escapeLiteral(eventId))
                .replace("[DateOperation]", escapeLiteral(dateOperation));
        // True only when a plan row for the event's staff group and event type carries exactly
        // this DateOperation text.
        return MainDbProvider.hasRows(select);
    }

    /**
     * Remove event from local db or mark it as canceled
     *
     * @param event event model
     */
    public static void deleteEvent(EventModel event, boolean isEventExists)
    {
        // Physical removal needs all four conditions: SyncStatus is not 0, the event has no
        // executed session, a SyncStatus 9 row has no recurrence, and a SyncStatus 1 row is not
        // flagged by isEventExists. Otherwise the row stays and is canceled with EventStatus 9 and
        // SyncStatus 1. Rows with SyncStatus 0 are therefore never deleted here.
        String sqlCmd = (event.mSyncStatus != 0 &&
                !DbSession.isEventExecuted(event.mEventId) &&
                (event.mSyncStatus != 9 || event.getRecurrence() == null) &&
                (event.mSyncStatus != 1 || !isEventExists)) ?
                REMOVE_EVENT
                :
                CANCEL_EVENT;
        sqlCmd = sqlCmd.replace("[EventId]", escapeLiteral(event.mEventId));
        MainDbProvider.execSQL(sqlCmd);
    }

    /**
     * This method execute flow to completely delete an event
     * Deleted: attendees, outlets, reminder and the event itself.
     *
     * @param event Event
     */
    public static void deleteEventFull(EventModel event)
    {
        // Set attendees to be deleted
        DbAttendees.cancelAllAttendees(event);

        // Set outlets to be deleted
        DbOutlets.cancelAllOutlets(event);

        // Remove event reminder
        ReminderDbHelper.removeReminderByEvent(event.mEventId);

        // Delete event
        deleteEvent(event, false);

        // Remove orgStruct binding
        DbEventByOrgStructure.delete(event.mEventId, SyncStatusFlag.isSynced(event.mSyncStatus));

        // Remove linked Data from tblEventLinks
        DbEventLinks.deleteEventLinks(event);
    }

    /**
     * Save event
     *
     * @param event       event
     * @param isCreator   is current user creator of event
     * @param useCaseSync use 'CASE ... WHEN' in query
     */
    public static void saveEvent(EventModel event, boolean isCreator, boolean useCaseSync)
    {
        // The escaped id is only for the SQL text built below. The raw id goes through a bound
        // parameter instead.
        String eventIdLiteral = escapeLiteral(event.mEventId);

        // Get event creation date
        String creationDate = isCreator
                ? "(SELECT julianday('now','localtime'))"
                : ("(SELECT CreationDate FROM tblEvents WHERE EventId = '" + eventIdLiteral + "')");

        // Insert StaffGroupdID if sheduledEvent
        String groupId = "null";
        // StaffGroupID is copied from the stored row only when a non-creator saves a scheduled
        // event. In every other case it is written as NULL.
        if (!isCreator && event.mIsScheduled)
            groupId = "(SELECT StaffGroupID FROM tblEvents WHERE EventId = '" + eventIdLiteral + "')";

        // Mark event as "Created" or "Updated"
        String syncStatus;
        if (isCreator)
        {
            // A creator's save always writes SyncStatus 9. For anyone else the existing status is
            // reused, or 9 when no row exists yet.
            syncStatus = String.valueOf(9);
        } else
        {
            if (useCaseSync)
            {
                // With the CASE, an existing row with SyncStatus 0 becomes 1, any other existing
                // status is kept, and a missing row gets 9. For a missing row the comparison is
                // NULL = 0, which is not true, so it falls to the ifnull.
                final String SQL_CREATED = "CASE WHEN (SELECT SyncStatus FROM tblEvents WHERE EventId = '" + eventIdLiteral + "') = 0" +
                        " THEN 1" +
                        " ELSE ";
                syncStatus = SQL_CREATED + "ifnull((SELECT SyncStatus FROM tblEvents WHERE EventId = '" + eventIdLiteral + "'), 9) END";
            } else
            {
                syncStatus = "ifnull((SELECT SyncStatus FROM tblEvents WHERE EventId = '" + eventIdLiteral + "'), 9) ";
            }
        }
        // Get Planned day value for previous event if exist
        String isPlannedDay = (!isCreator) ? ("(SELECT PlannedDay FROM tblEvents WHERE EventId = '" + eventIdLiteral + "')") : "null";
        // SAVE_EVENT is a REPLACE, which writes a whole new row. These inlined subqueries carry
        // CreationDate, StaffGroupID, PlannedDay and SyncStatus over from the row being replaced;
        // any column not listed would come back with its default. EventStatus is always written as
        // 0 and Location as an empty string.
        String query = SAVE_EVENT
                .replace("[creationDate]", creationDate)
                .replace("[SyncStatus]", syncStatus)
                .replace("[StaffGroupID]", groupId)
                .replace("[PlannedDay]", isPlannedDay);

        // Bound values must follow the order of the ? marks in SAVE_EVENT: EventId, EventTypeId,
        // Name, Description, DateStart, DateEnd, Color, Mode, Recurrence_ID. A null or empty
        // description is stored as an empty string.
        MainDbProvider.execSQL(query, event.mEventId, event.mEventTypeId, event.mName,
                               TextUtils.isEmpty(event.mDescription) ? "" : event.mDescription,
                               event.mDateStart, event.mDateEnd, event.mColor, event.mMode, event.mRecurrenceId);
    }

    /**
     * Query for getting outlet for session activity
     *
     * @return outletId
     */
    public static long getOutletForActivity()
    {
        // The query has no event or session condition. The result is the ItemId of whichever type
        // 0 row SQLite returns first.
        return MainDbProvider.queryForLong(GET_OUTLET_PRESENCE_IN_EVENT);
    }
    /**
     * Create events collection DB command
     *
     * @param filterState - events filter state
     * @return db command
     */
    public static DbEventCmd createEvents(CalendarFilterState filterState, Integer dateStart, Integer dateEnd)
    {
        return createEvents(filterState, null, dateStart, dateEnd);
    }

    /**
     * Create events collection DB command
     *
     * @param filterState       - events filter state
     * @param orgStructureIdAlt - Organization structure Id
     * @return db command
     */
    public static DbEventCmd createEvents(CalendarFilterState filterState, String orgStructureIdAlt, Integer dateStart, Integer dateEnd)
    {
        return new DbEventCmd(filterState, orgStructureIdAlt, dateStart, dateEnd, true);
    }

    /**
     * Create events collection DB command without tt
     *
     * @param listState - state information for generating sql query for loading list of visits
     * @return db command
     */
    public static DbEventCmd getEventsWithoutTT(ListState listState)
    {
        return new DbEventCmd(listState);
    }

    /**
     * Validate SQL query of events collection
     *
     * @param filterState - filter state information for generating sql query for loading list of visits
     * @return true if success
     */
    public static boolean validateEventsQuery(CalendarFilterState filterState)
    {
        // The 0 and 0 dates only make the statement complete for the syntax check. The range
        // becomes -0.5 to 0.5.
        return new DbEventCmd(filterState,  null, 0 , 0, true).validateSql();
    }

    /**
     * Get event type default name
     *
     * @param eventTypeId - event type id
     * @return default name
     */
    public static String getEventTypeDefaultName(String eventTypeId)
    {
        String defaultName = null;
        if(!TextUtils.isEmpty(eventTypeId))
        {
            defaultName = MainDbProvider.queryForString(GET_EVENT_TYPE_DEFAULT_NAME.replace("[EventTypeId]", escapeLiteral(eventTypeId)));
        }
        // An empty type id and an unknown type both give an empty string, never null.
        return (defaultName == null) ? "" : defaultName;
    }

    /**
     * Clear event items table for selected event
     *
     * @param eventId event identifier
     */
    public static void cleanEventItems(String eventId)
    {
        String query = SQL_CLEAN_DATA_EVENT_ITEMS.replace("[EventId]", escapeLiteral(eventId));
        MainDbProvider.execSQL(query);
    }

    /**
     * Mark Event as it was Updated
     *
     * @param eventId - event identifier
     */
    public static void setEventAsUpdated(String eventId)
    {
        String query = SQL_SET_EVENT_AS_UPDATED.replace("[EventId]", escapeLiteral(eventId));
        MainDbProvider.execSQL(query);
    }

    /**
     * Is current user owner (creator) of event
     *
     * @param eventOrgstructureId - orgStructureId from event get make report
     * @return true if current user ownewr
     */
    public static boolean isEventOurs(String eventOrgstructureId)
    {
        String query = SQL_CHECK_EVENT_OWNER_IS_CURRENT_USER
                .replace("[eventOrgStructureId]", escapeLiteral(eventOrgstructureId));
        long eventOwner = MainDbProvider.queryForLong(query);

        // Counts current module user rows that have this org structure id, so any match means the
        // event belongs to the user.
        return (eventOwner > 0);
    }

    /**
     * Check at exist already user link to current event
     *
     * @param eventModel - event for check
     * @return true if current user already connected to event
     */
    public static boolean isUserAlreadyConnectedToEvent(EventModel eventModel)
    {
        // Route events are matched on the link's Date against the event's CreationDate plus its
        // OrgStructureID. Other events are matched on LinkedToEventId. Both forms count only
        // Status 2 links owned by the current user.
        String searchQuery = !TextUtils.isEmpty(eventModel.mRouteId) ?
                SQL_CHECK_IF_USER_IS_ALREADY_CONNECTED_MM
                        .replace("[CreationDate]", String.valueOf(eventModel.mCreationDate))
                        .replace("[OrgStructureId]", escapeLiteral(eventModel.mOrgStructureID))
                : SQL_CHECK_IF_USER_IS_ALREADY_CONNECTED
                .replace("[eventId]", escapeLiteral(eventModel.mEventId));
        // The value is a count of matching links, not a date.
        long creationDate = MainDbProvider.queryForLong(searchQuery);

        return creationDate > 0;
    }

    /**
     * get executer information (name, status of link) of event
     *
     * @param eventId - event id
     * @return link status flag (1 if the link is not removed, 0 otherwise) followed by executor info,
     * or null if no link found
     */
    public static String getEventExecutor(String eventId)
    {
        // Indexes follow the column order of SQL_GET_EXECUTOR.
        final int COL_IS_EXECUTOR = 0;
        final int COL_EXECUTOR_INFO = 1;
        String query = SQL_GET_EXECUTOR.replace("[eventId]", escapeLiteral(eventId));
        String executor = null;
        try (Cursor cursor = MainDbProvider.query(query))
        {
            // If founded link
            if (cursor.moveToFirst())
            {
                // The int flag and the text are joined as strings. A live link gives "1" followed
                // by the name and level, for example "1Name, Level", and a removed link starts
                // with "0". Only the first link row is read.
                executor = cursor.getInt(COL_IS_EXECUTOR) + cursor.getString(COL_EXECUTOR_INFO);
            }
        }
        return executor;
    }

    /**
     * get list of supervisors names with level
     *
     * @param eventId - event id
     * @return list ["Manager, Team Lead", "Supervisor, Supervisor"...]
     */
    public static List<String> getEventSupervisors(String eventId)
    {
        // The lookup table is LEFT JOINed. When no level entry matches, the || concatenation with
        // NULL makes that list entry null.
        return MainDbProvider.queryForList(cursor -> {
            final int COL_INFORMATION = 0;
            return cursor.getString(COL_INFORMATION);
        }, SQL_GET_SUPERVISORS.replace("[eventId]", escapeLiteral(eventId)));
    }

    public static int getEventMode(final String eventId)
    {
        // Returns 2 when the category has item types 2 and 3, 1 when it requires item type 0, and
        // 3 otherwise, including for an unknown event. The scalar subquery without EXISTS yields
        // NULL when no type 3 row exists, and CASE treats that as not matched.
        return MainDbProvider.queryForInt(SQL_EVENT_MODE.replace("[eventId]", escapeLiteral(eventId)));
    }

    /**
     * Represent the query to DB content provider which retrieve data
     * for main activity list. Information provide using object property getters.
     * Property setters provide ability of changing of set of returning data.
     */
    public static class DbEventCmd
    {
        protected String mSqlCmd;
        protected StringBuilder mSqlFilterExpression;

        /**
         * Leaves mSqlCmd and mSqlFilterExpression null. update must run before getItems,
         * getItemsWithoutTT or validateSql.
         */
        protected DbEventCmd()
        {

        }

        /**
         * DB command for loading info for event list
         *
         * @param filterState - state of events filter
         */
        public DbEventCmd(CalendarFilterState filterState,
                          String orgStructureIdAlt,
                          Integer dateStart,
                          Integer dateEnd,
                          boolean withFilter)
        {
            update(filterState, orgStructureIdAlt, dateStart, dateEnd, withFilter);
        }

        public DbEventCmd(ListState listState)
        {
            update(listState);
        }

        /**
         * Runs the query again on every call.
         */
        public List<EventModel> getItems()
        {
            return EventDao.get()
                    .getEventEntitys(mSqlCmd)
                    .asList(EventModel::new);
        }

        public List<EventWithoutOutletsModel> getItemsWithoutTT()
        {
            return VisitDao.get()
                    .getEventWithoutOutletsEntitys(mSqlCmd)
                    .asList(EventWithoutOutletsModel::new);
        }

        /**
         * Returns the raw fragments, before FilterHelper.setupGps is applied.
         */
        public String getFilter()
        {
            return (mSqlFilterExpression != null) ? mSqlFilterExpression.toString() : null;
        }

        public boolean validateSql()
        {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        /**
         * Make query for loading info for main activity list
         *
         * @param filterState - state of events filter
         */
        public void update(CalendarFilterState filterState,
                           String orgStructureIdAlt,
                           Integer dateStart,
                           Integer dateEnd,
                           boolean isFull)
        {
            // The filter is rebuilt on every update, so earlier conditions never carry over.
            // Search goes first, then the other fragments.
            mSqlFilterExpression = new StringBuilder();

            // Make filter
            // Search string not empty
            if (!TextUtils.isEmpty(filterState.mSearch))
            {
                // Both the column and the search text are lower-cased, so matching ignores case.
                final String searchField = "LOWER(e.Name)";
                String searchString = filterState.mSearch.toLowerCase();
                mSqlFilterExpression.append(Utils.genSearchStr(new String[]{searchField}, searchString));
            }

            // When false, only the search filter is used, and neither the org structure nor the
            // date range is applied.
            if (isFull)
            {
                // Attendees id not empty
                String filterAgenda = (filterState.mAttendeesId != null) ? ATTENDEES_FILTER_CONDITION
                        .replace("[AttendeesId]", escapeLiteral(filterState.mAttendeesId)) : "";

                // Outlet id not empty
                String filterOutlets = (filterState.mOutletsId != null) ? OUTLETS_FILTER_CONDITION
                        .replace("[OutletsId]", Long.toString(Long.parseLong(filterState.mOutletsId.trim()))) : "";

                // Category not empty
                String filterCategory = (filterState.mCategoryId != null) ? CATEGORY_FILTER_CONDITION
                        .replace("[EventCategoryId]", escapeLiteral(filterState.mCategoryId)) : "";

                // User custom filter string not empty
                String filterCustomFilter = (!TextUtils.isEmpty(filterState.mCustomFilter))
                        ? filterState.mCustomFilter
                        : "";

                // Favorites filter string not empty
                String filterFavouriteFilter = (!TextUtils.isEmpty(filterState.mFavoritesFilter))
                        ? filterState.mFavoritesFilter
                        : "";

                // Setup bottom event dates
                double dateStartDouble = dateStart - 0.5;

                //Setup upper event dates
                double dateEndDouble = dateEnd + 0.5;

                // Setup org struct. If alternative org structure is given, use it,
                // otherwise use current org structure
                boolean goToEvent = !TextUtils.isEmpty(orgStructureIdAlt);
                // An alternate org structure is quoted as a literal. Otherwise the current user's
                // org structure is read by a subquery.
                String orgStructureId = (goToEvent) ?
                        "'" + escapeLiteral(orgStructureIdAlt) + "'" : "(SELECT OrgStructureID FROM tblMobileModuleUser)";

                // Setup color
                String colorStr = "CASE WHEN e.Color=0 THEN -30107" +
                        " ELSE e.Color END";
                // Events shown for an alternate org structure all get one fixed color instead of
                // their own.
                if (orgStructureIdAlt != null && !orgStructureIdAlt.equals(""))
                    colorStr = "-10921639";

                // The built text replaces [$$filter$$]. That placeholder sits between the date
                // condition and "AND NOT e.EventStatus=9", so every fragment, including the custom
                // and favorites strings inserted verbatim, must be empty or begin with AND.
                mSqlFilterExpression.append(filterAgenda)
                        .append(" ")
                        .append(filterOutlets)
                        .append(" ")
                        .append(filterCategory)
                        .append(" ")
                        .append(filterCustomFilter)
                        .append(" ")
                        .append(filterFavouriteFilter);

                // String.replace substitutes every occurrence, and [DateStart] and [DateEnd] each
                // appear several times in the overlap test. Taken together, the four OR branches
                // keep every event whose span touches the widened range.
                mSqlCmd = GET_EVENTS.replace("[orgstructure_id]", orgStructureId)
                        .replace("[DateStart]", Double.toString(dateStartDouble))
                        .replace("[DateEnd]", Double.toString(dateEndDouble))
                        .replace("[color]", colorStr)
                        .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()));
            } else //loading list without time table
            {
                mSqlCmd = GET_EVENTS_WITHOUT_TT.replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()));
            }
        }

        public void update(ListState listState)
        {
            mSqlFilterExpression = new StringBuilder();

            // Make filter
            // Search string not empty
            if (!TextUtils.isEmpty(listState.mSearchString))
            {
                final String searchField = "LOWER(e.Name)";
                String searchString = listState.mSearchString.toLowerCase();
                mSqlFilterExpression.append(Utils.genSearchStr(new String[]{searchField}, searchString));
            }

            //loading list without time table
            mSqlCmd = GET_EVENTS_WITHOUT_TT
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[ORDER]", (listState != null && !TextUtils.isEmpty(listState.mOrderSql)) ? "ORDER BY " + listState.mOrderSql : "ORDER BY CreationDate COLLATE LOCALIZED ASC");
        }
    }
}
