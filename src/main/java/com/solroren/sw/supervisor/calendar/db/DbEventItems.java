/*
 * Builds SQLite text for a supervisor's calendar events by filling the bracketed placeholders in
 * fixed query templates, then runs it through MainDbProvider or EventDao. The read helpers turn
 * cursor rows into id-to-name maps of decision makers, outlets and warehouses. DbEventItemsCmd and
 * DbEventWarehouses keep a built query string that update() rebuilds and getItems() runs.
 * saveWarehouses rewrites an event's warehouse rows in tblEventItems. Event, attendee and
 * warehouse ids and group names are put into quoted literals through escapeLiteral.
 */
package com.solroren.sw.supervisor.calendar.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.WarehouseListStateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DbEventItems {
    /**
     * Four UNION ALL blocks in order: an outlet group row (type 2) only if a listed outlet exists,
     * the outlet rows (type 0), an attendee group row (type 2) only if a selected attendee is
     * linked to none of the listed outlets, then those unlinked attendees (type 1). Each ordered
     * block is wrapped in SELECT * FROM (...) because SQLite allows ORDER BY only at the end of a
     * compound select. AttendeesMap joins "id/name/position" entries with the two-character
     * separator, using '_' when the position is missing; eventExecuted is 1 when a Status 2
     * session of this event for the user's OrgStructureID has a detail row for the outlet.
     */
    public static final String s_GET_EVENT_ITEMS = "SELECT 0 OL_Id, '' DecisionMakerId, '[outletsGroupName]' Name, '' Address, 2 EventItemType, '' AttendeesMap, 0 eventExecuted, 0 LastSold "
            + "WHERE EXISTS (SELECT 1 FROM tblOutlets ol WHERE ol.Ol_Id IN ([ol_ids])) "
            + "UNION ALL "
            + "SELECT * FROM (SELECT ol.OL_Id OL_Id, '' DecisionMakerId, CASE WHEN useRealName THEN ol.OLTradingName ELSE ol.OLName END Name,"
            + " CASE WHEN useRealAddress THEN ol.OLDeliveryAddress ELSE ol.OlAddress END Address,"
            + " 0 EventItemType, (SELECT group_concat(ss.DecisionMakerId || '/' || ss.Name || '/' || ss.PosName,'\u2205\u2207') FROM ( SELECT dm.DecisionMakerId DecisionMakerId, dm.Name Name, ifnull(dmp.Name,'_') PosName, dmo.Ol_Id FROM tblDecisionMakers dm INNER JOIN tblDecisionMakerByOutlet dmo ON dmo.Ol_Id = ol.OL_Id AND dmo.DecisionMakerId = dm.DecisionMakerId LEFT JOIN tblDMPositions dmp ON dmp.PositionId = dmo.PositionId WHERE dm.DecisionMakerId IN ([attendeesIds]) ORDER BY dm.Name ) ss GROUP BY ss.Ol_Id) AttendeesMap,"
            + " CASE WHEN (ifnull(sl.Ol_Id, 0)=0) THEN 0 ELSE 1 END eventExecuted, [lastSoldExpression] LastSold"
            + " FROM tblOutlets ol"
            + " LEFT JOIN (SELECT max(h.SessionId) SessionId,o.OL_Id OL_Id "
            + " FROM tblEventExecutionSessionH h"
            + " LEFT JOIN tblEventExecutionSessionD d ON d.SessionId = h.SessionId"
            + " LEFT JOIN tblOutlets o ON o.OL_Id = d.ItemId AND d.ItemTypeId = 0"
            + " WHERE h.EventId = '[event_id]' AND h.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) AND h.Status = 2 GROUP BY o.OL_Id"
            + " ) sl ON ol.OL_Id=sl.Ol_Id [lastSoldQuery]" +
            " LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x "
            + " WHERE ol.OL_Id IN ([ol_ids]) ORDER BY Name) "
            + "UNION ALL SELECT 0, '', '[attendeesGroupName]', '' Address, 2, '' AttendeesMap, 0 eventExecuted, 0 LastSold "
            + "WHERE EXISTS ("
            + " SELECT 1 "
            + "FROM tblDecisionMakers dm "
            + "WHERE "
            + "NOT EXISTS (SELECT dmo.DecisionMakerId "
            + "FROM tblDecisionMakerByOutlet dmo "
            + "WHERE dmo.DecisionMakerId = dm.DecisionMakerId "
            + "AND dmo.Ol_Id IN ([ol_ids])) "
            + "AND dm.DecisionMakerId IN ([attendeesIds])) "
            + "UNION ALL SELECT * FROM (SELECT 0 OL_Id, dm.DecisionMakerId DecisionMakerId, dm.Name Name, '' Address, 1 EventItemType, '' AttendeesMap, 0 eventExecuted, 0 LastSold "
            + "FROM tblDecisionMakers dm "
            + "WHERE "
            + "NOT EXISTS (SELECT dmo.DecisionMakerId "
            + "FROM tblDecisionMakerByOutlet dmo "
            + "WHERE dmo.DecisionMakerId = dm.DecisionMakerId "
            + "AND dmo.Ol_Id IN ([ol_ids])) "
            + "AND dm.DecisionMakerId IN ([attendeesIds]) ORDER BY Name)";
    /**
     * Decision makers stored as type 1 items of the event who are also linked to the given outlet.
     */
    public static final String s_GET_ATTENDEES_BY_OUTLET = "SELECT dm.DecisionMakerId, dm.Name"
            + " FROM tblEventItems ei"
            + " INNER JOIN tblDecisionMakers dm ON dm.DecisionMakerId=ei.ItemId AND ei.ItemTypeId=1"
            + " INNER JOIN tblDecisionMakerByOutlet dmo ON dmo.DecisionMakerId = dm.DecisionMakerId AND dmo.Ol_Id=[outletId]"
            + " WHERE ei.EventId = '[eventId]'";
    /**
     * All decision makers linked to one outlet, whatever the event.
     */
    public static final String s_GET_ATTENDEES_BY_OUTLETS = "SELECT dmbo.DecisionMakerId, dm.Name "
            + "FROM tblDecisionMakerByOutlet dmbo "
            + "INNER JOIN tblDecisionMakers dm ON dm.DecisionMakerId=dmbo.DecisionMakerId "
            + "WHERE dmbo.Ol_Id=[outletId]";
    /**
     * Same as the single-outlet query, but [outletId] takes a comma-separated id list inside
     * IN(...).
     */
    public static final String s_GET_ATTENDEES_BY_OUTLETS_SET = "SELECT dmbo.DecisionMakerId, dm.Name "
            + "FROM tblDecisionMakerByOutlet dmbo "
            + "INNER JOIN tblDecisionMakers dm ON dm.DecisionMakerId=dmbo.DecisionMakerId "
            + "WHERE dmbo.Ol_Id IN([outletId])";
    /**
     * The one-row x subquery adds the useRealName flag to every row; it is non-zero when
     * preference -15 has the value '1', and OLTradingName is then shown instead of OLName.
     */
    public static final String s_GET_OUTLETS_BY_ATTENDEE = "SELECT o.Ol_Id, CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END OLName"
            + " FROM tblDecisionMakerByOutlet dmbo"
            + " INNER JOIN tblOutlets o ON o.Ol_Id=dmbo.Ol_Id"
            + " LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x "
            + " WHERE dmbo.DecisionMakerId='[attendeeId]'";
    /**
     * Type 1 items of the event whose decision maker has no link to any outlet that is itself a
     * type 0 item of the same event.
     */
    public static final String s_GET_ATTENDEES_WITHOUT_OUTLET = "SELECT dm.DecisionMakerId, dm.Name"
            + " FROM tblDecisionMakers dm"
            + " INNER JOIN tblEventItems ei ON dm.DecisionMakerId=ei.ItemId AND ei.ItemTypeId=1"
            + " WHERE ei.EventId = '[eventId]' AND NOT EXISTS ( SELECT 1"
            + " FROM tblDecisionMakerByOutlet dmo"
            + " WHERE dm.DecisionMakerId=dmo.DecisionMakerId AND dmo.Ol_id IN ( SELECT ei2.ItemId"
            + " FROM tblEventItems ei2"
            + " WHERE ei2.EventId ='[eventId]' AND ei2.ItemTypeId=0))";
    /**
     * hasExecution is 1 when any session detail row of the event has ItemId equal to the warehouse
     * id; the detail's item type is not checked. Only warehouses assigned to the user's
     * OrgStructureId are listed, and the trailing placeholders take filter, search and sort text.
     */
    public static final String s_GET_WAREHOUSES_EVENT_ITEMS = "with sessions as ( "
            + "SELECT d.ItemId id "
            + "FROM tblEventExecutionSessionD d, tblEventExecutionSessionH h "
            + "WHERE d.SessionId = h.SessionId "
            + "AND h.EventId = '[event_id]' ) "
            + "SELECT w.POSW_ID POSW_ID, w.Name Name, w.Address Address, "
            + "CASE WHEN (SELECT count(*) from sessions where w.POSW_ID = id) > 0 THEN 1 ELSE 0 END hasExecution "
            + "FROM tblPOSWarehouses w, tblMobileModuleUser u, tblPOSWarehousesByOrganizationalStructure s "
            + "WHERE s.OrgStructureId = u.OrgStructureID "
            + "AND w.POSW_ID = s.POSW_ID [FILTER] [SEARCH] [ORDER]";
    /**
     * [itemIds] must be a select yielding a POSW_ID column; each id becomes a row with ItemTypeId
     * 4 and Status 2, and INSERT OR REPLACE replaces rows that clash on the table's unique
     * constraints.
     */
    private static final String sSAVE_WAREHOUSES = "INSERT OR REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status)" +
            " SELECT '[EventId]', 4, POSW_ID, 2 FROM ( [itemIds] )";
    /**
     * The trailing "[FILTER] [SEARCH] [ORDER]" text must stay exactly like this, because
     * getSelectedWarehouses removes it as one string.
     */
    private static final String sGET_SELECTED_WAREHOUSES = "SELECT i.ItemId POSW_ID, w.Name Name"
            + " FROM tblEventItems i, tblPOSWarehouses w"
            + " WHERE i.ItemId = w.POSW_ID AND i.ItemTypeId = 4 AND i.EventId = '[EventId]' AND i.Status = 2 [FILTER] [SEARCH] [ORDER]";
    private static final String sWAREHOUSE_ITEM_SELECTION = " SELECT '[WI_ID]' POSW_ID ";
    private static final String DELETE_ALL_WAREHOUSES = "DELETE FROM tblEventItems "
            + " WHERE EventId='[EventId]' AND Status=2 AND ItemTypeId=4";
    private static final String CANCEL_ALL_WAREHOUSES = "UPDATE tblEventItems SET Status=9 "
            + "WHERE EventId='[EventId]' AND Status=2 AND ItemTypeId=4";

    /**
     * Doubles single quotes so the value can sit inside a '...' literal, e.g. it's becomes it''s;
     * a null value throws NullPointerException.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    public static DbEventItemsCmd createEventItems(String eventId, HashMap<Long, String> outlets, HashMap<String, String> attendees) {
        return new DbEventItemsCmd(eventId, outlets, attendees);
    }

    /**
     * Keys are decision-maker ids and values their names; an id returned twice keeps the last name
     * read.
     */
    public static HashMap<String, String> getAttendeesIdListByOutlet(long outletId) {
        String nameOfSql = s_GET_ATTENDEES_BY_OUTLETS;
        // The long id is written as digits, so no quoting is needed.
        final String _sql = nameOfSql.replace("[outletId]", Long.toString(outletId));

        HashMap<String, String> attendeeMap = new HashMap<>();
        try (Cursor cursor = MainDbProvider.query(_sql)) {
            while (cursor.moveToNext()) {
                attendeeMap.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return attendeeMap;
    }

    public static HashMap<String, String> getAttendeesIdListByOutlet(String outletId) {
        HashMap<String, String> attendeeMap = new HashMap<>();
        // A null or empty list skips the query and returns an empty map.
        if (!TextUtils.isEmpty(outletId)) {
            String nameOfSql = s_GET_ATTENDEES_BY_OUTLETS_SET;
            // The text is placed inside IN(...) as given, so the caller supplies ids already
            // separated by commas.
            final String _sql = nameOfSql.replace("[outletId]", outletId);
            try (Cursor cursor = MainDbProvider.query(_sql)) {
                while (cursor.moveToNext()) {
                    attendeeMap.put(cursor.getString(0), cursor.getString(1));
                }
            }
        }

        return attendeeMap;
    }

    public static HashMap<Long, String> getOutletsListByAttendee(String attendeeId) {
        String nameOfSql = s_GET_OUTLETS_BY_ATTENDEE;
        final String _sql = nameOfSql.replace("[attendeeId]", escapeLiteral(attendeeId));

        HashMap<Long, String> outletsMap = new HashMap<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = MainDbProvider.query(_sql)) {
            while (cursor.moveToNext()) {
                outletsMap.put(cursor.getLong(0), cursor.getString(1));
            }
        }

        return outletsMap;
    }

    /**
     * The returned command is built without search or sort text.
     */
    public static DbEventWarehouses getWarehouses(String eventId) {
        return new DbEventWarehouses(eventId);
    }

    /**
     * Builds the query for the combined list of outlets and attendees of an event
     */
    public static class DbEventItemsCmd {
        private String mSqlCmd;

        /**
         * update() runs at construction, so getItems() has a query ready at once.
         */
        private DbEventItemsCmd(String eventId, HashMap<Long, String> outlets, HashMap<String, String> attendees) {
            update(eventId, outlets, attendees);
        }

        public void update(String eventId, HashMap<Long, String> outlets, HashMap<String, String> attendees) {
            // Outlet ids are numeric and joined bare, e.g. {12, 40} gives "12,40".
            String outletIdList = StringUtils.join(outlets.keySet(), ",");
            List<String> attendeeIds = new ArrayList<>();
            for (String attendeeId : attendees.keySet()) {
                attendeeIds.add(escapeLiteral(attendeeId));
            }
            // Each attendee id is escaped and quoted, e.g. {"A", "B'C"} gives 'A','B''C'.
            String attendeeIdList = "'" + StringUtils.join(attendeeIds, "','") + "'";

            Context app = SalesWorksApplication.getContext();
            String lastSoldQuery = null;
            // Only when this preference is on does each outlet row get a LastSold bit mask;
            // otherwise LastSold is the constant 0 and no join is added.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                // Joins the last-sold colour bits of each outlet
                lastSoldQuery = (" LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits"
                        + " FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot"
                        + " LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id"
                        + " WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ")
                        .replace("[tblOutletsAlias]", "ol");
            }
            // Placeholders are replaced everywhere they occur, and [ol_ids] and [attendeesIds]
            // each appear in several blocks. The expression and the join are chosen together,
            // because ls.ColorIDBits exists only when the join text is inserted. Each colour takes
            // two bits at (ColorID-1)*2: ColorID 3 with UseColorOfCountry 0 adds 1<<4 = 16, and
            // with UseColorOfCountry null or non-zero it adds 2<<4 = 32.
            mSqlCmd = s_GET_EVENT_ITEMS.
                    replace("[event_id]", escapeLiteral(eventId)).
                    replace("[ol_ids]", outletIdList).replace("[attendeesIds]", attendeeIdList).
                    replace("[outletsGroupName]", escapeLiteral(app.getString(R.string.svm_event_info_outlets))).
                    replace("[attendeesGroupName]", escapeLiteral(app.getString(R.string.svm_event_info_attendees))).
                    replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0").
                    replace("[lastSoldQuery]", lastSoldQuery == null ? "" : lastSoldQuery);
        }

        /**
         * Runs the query built by the latest update() call; the rows come back in the block order
         * the SQL sets.
         */
        public List<EventItemModel> getItems() {
            EventDao eventDao = EventDao.get();
            return eventDao.getEventItemModels(mSqlCmd);
        }
    }

    public static class DbEventWarehouses {
        private String mSqlCmd;

        private DbEventWarehouses(String eventId) {
            update(null, eventId);
        }

        private DbEventWarehouses(WarehouseListStateHelper warehouseListStateHelper, String eventId) {
            update(warehouseListStateHelper, eventId);
        }

        /**
         * A null helper leaves search and sort empty. The sort text follows ORDER BY as given, and
         * the search clause comes from Utils.genSearchStr over the Name and Address columns.
         */
        public void update(WarehouseListStateHelper warehouseListStateHelper, String eventId) {
            String sSearch = "";
            String sOrder = "";

            if (warehouseListStateHelper != null) {
                sOrder = !TextUtils.isEmpty(warehouseListStateHelper.mSortString) ? (" ORDER BY " + warehouseListStateHelper.mSortString) : sOrder;
                sSearch = !TextUtils.isEmpty(warehouseListStateHelper.mSearchQuery) ? Utils.genSearchStr(new String[]{
                        "Name", "Address"}, warehouseListStateHelper.mSearchQuery) : sSearch;
            }
            mSqlCmd = s_GET_WAREHOUSES_EVENT_ITEMS.
                    replace("[ORDER]", sOrder).replace("[event_id]", escapeLiteral(eventId)).
                    replace("[FILTER]", "").replace("[SEARCH]", sSearch);
        }

        public List<EventWarehouseModel> getItems() {
            EventDao eventDao = EventDao.get();
            // Each row read by EventDao is mapped to an EventWarehouseModel through its
            // constructor.
            return eventDao.getEventWarehouseEntitys(mSqlCmd).asList(EventWarehouseModel::new);
        }
    }

    public static void saveWarehouses(EventModel eventModel) {
        String[] warehousesIds = new String[eventModel.getWarehouses().size()];
        warehousesIds = eventModel.getWarehouses().keySet().toArray(warehousesIds);

        // When SyncStatusFlag.isNew accepts the event's status, the event's current Status 2
        // warehouse rows are deleted; otherwise they are kept and set to Status 9.
        boolean isEventSent = SyncStatusFlag.isNew(eventModel.mSyncStatus);
        String cmd = isEventSent ? DELETE_ALL_WAREHOUSES : CANCEL_ALL_WAREHOUSES;
        String eventWarehouseDelete = cmd.replace("[EventId]", escapeLiteral(eventModel.mEventId));

        // Clearing or cancelling runs before the insert, so the saved set replaces the event's
        // earlier active warehouses rather than adding to them.
        MainDbProvider.execSQL(eventWarehouseDelete);

        StringBuilder whInnerQuery = new StringBuilder();
        // With no warehouses, only the clear or cancel step runs and nothing is inserted.
        if (warehousesIds.length > 0) {
            int count = warehousesIds.length;
            for (int i = 0; i < count; i++) {
                // The ids are chained into one inline select, e.g. "7" and "9" give SELECT '7'
                // POSW_ID UNION ALL SELECT '9' POSW_ID, which is then inserted as two rows.
                whInnerQuery.append(sWAREHOUSE_ITEM_SELECTION.replace("[WI_ID]", escapeLiteral(warehousesIds[i])));
                if (i != count - 1)
                    whInnerQuery.append(" UNION ALL ");
            }


            String eventWarehousesSave = sSAVE_WAREHOUSES.
                    replace("[EventId]", escapeLiteral(eventModel.mEventId)).
                    replace("[itemIds]", whInnerQuery);

            MainDbProvider.execSQL(eventWarehousesSave);
        }
    }

    /**
     * Runs s_GET_ATTENDEES_BY_OUTLET: only attendees who are items of this event and are also
     * linked to the outlet.
     */
    public static HashMap<String, String> getAttendeesByOutletId(String eventId, long outletId) {
        HashMap<String, String> attendeeMap = new HashMap<>();

        try (Cursor cursor = MainDbProvider.query(s_GET_ATTENDEES_BY_OUTLET.replace("[outletId]", Long.toString(outletId))
                .replace("[eventId]", escapeLiteral(eventId)))) {
            while (cursor.moveToNext()) {
                attendeeMap.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return attendeeMap;
    }

    /**
     * The map holds decision-maker ids to names, even though the variable is named for outlets.
     */
    public static HashMap<String, String> getAttendeesWithoutOutlet(String eventId) {
        HashMap<String, String> outletMap = new HashMap<>();

        try (Cursor cursor = MainDbProvider.query(s_GET_ATTENDEES_WITHOUT_OUTLET.replace("[eventId]", escapeLiteral(eventId)))) {
            while (cursor.moveToNext()) {
                outletMap.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return outletMap;
    }

    /**
     * Lists every outlet with at least one decision-maker link, with the name chosen by the same
     * preference flag as in the other outlet queries.
     */
    public static HashMap<Long, String> getOutletsWithAttendees() {
        HashMap<Long, String> outletMap = new HashMap<>();

        try (Cursor cursor = MainDbProvider.query("SELECT Ol_Id, CASE WHEN useRealName THEN OLTradingName ELSE OLName END OLName"
                + " FROM tblOutlets"
                + " LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x "
                + " WHERE OL_Id IN (SELECT Ol_Id FROM tblDecisionMakerByOutlet)")) {
            while (cursor.moveToNext()) {
                outletMap.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return outletMap;
    }

    public static HashMap<String, String> getSelectedWarehouses(String mEventId) {
        HashMap<String, String> warehouseMap = new HashMap<>();

        // Filter, search and sort are removed in one replace, so the query lists all active
        // warehouse rows of the event without sorting.
        String sql = sGET_SELECTED_WAREHOUSES.
                replace("[EventId]", escapeLiteral(mEventId)).replace("[FILTER] [SEARCH] [ORDER]", "");

        try (Cursor cursor = MainDbProvider.query(sql)) {
            while (cursor.moveToNext()) {
                warehouseMap.put(cursor.getString(0), cursor.getString(1));
            }
        }

        return warehouseMap;
    }
}
