/*
 * Builds SQLite query text for an event's info screens by replacing bracketed placeholders in
 * constant templates, then runs it through EventDao or MainDbProvider. The two command classes
 * store the finished SQL in a field that update() rebuilds and getItems() executes. Their private
 * constructors call update() first, so a command from the factory methods is always ready to run.
 * Text values go inside quotes through escapeLiteral, while numeric values are inserted unquoted
 * with String.valueOf. Static helpers also write a session's category mode and count category
 * warehouses, and EquipmentCategories maps category rows.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventAttendeesAndSessionsModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventInfoWarehouseModel;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class DbEventInfoItems
{

    /**
     * Joins two branches with UNION. The first branch lists the event's sessions for this user's
     * org structure, with GPS flags; the inner query keeps item types 0 and 4 and the outer filter
     * keeps only type 0 rows for the outlet. The second branch lists the event's decision makers
     * linked to the outlet. NULL columns pad each branch to the same shape. For canEditSession,
     * the option '0' becomes NULL through nullif, so the date is NULL and ifnull gives 0; with
     * option 3 and a session begun 2 days ago, begin plus 3 days is tomorrow, which is at least
     * today, so the result is 1.
     */
    private static final String GET_EVENT_INFO_ATTENDEES_BY_OUTLET =
                    "SELECT NULL DecisionMakerId, " +
                            "NULL Name, " +
                            "NULL Birthday, " +
                            "mn.Id Item_Id, " +
                            "mn.SessionId SessionId, " +
                            "mn.Comment Comment, " +
                            "mn.BeginDateTime BeginDateTime, " +
                            "mn.ItemName ItemName, " +
                            "mn.ItemTypeId ItemTypeId, " +
                            "mn.Inaccessible Inaccessible, " +
                            "mn.AttendeesNames AttendeesNames, " +
                            "mn.SyncStatus, " +
                            "(esg.Latitude IS NOT NULL) HasEventGpsData, " +
                            "(oc.Latitude IS NOT NULL) HasOutletGpsData, " +
                            "esg.Latitude SessionLatitude, " +
                            "esg.Longitude SessionLongitude, " +
                            "mn.SyncStatus=1 OR ifnull(date(mn.BeginDateTime, '+'||nullif((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='NumberDaysEditingSessions'),'0')||' days') >= date('now','localtime'),0) canEditSession " +
                            "FROM (SELECT h.SessionId SessionId, " +
                                        "h.Comment Comment, " +
                                        "datetime(h.BeginDate) BeginDateTime, " +
                                        "ifnull(o.OL_Id, w.posw_id) Id, " +
                                        "ifnull(o.OLName, w.Name) ItemName, " +
                                        "d.ItemTypeId ItemTypeId, " +
                                        "h.Inaccessible, " +
                                        "'' AttendeesNames, " +
                                        "h.SyncStatus " +
                                            "FROM tblEventExecutionSessionH h " +
                                            "LEFT JOIN tblEventExecutionSessionD d " +
                                                "ON d.SessionId = h.SessionId " +
                                            "LEFT JOIN tblOutlets o " +
                                                "ON o.OL_Id = d.ItemId AND d.ItemTypeId = 0 " +
                                            "LEFT JOIN tblPOSWarehouses w " +
                                                "ON w.POSW_Id = d.ItemId AND d.ItemTypeId = 4 " +
                                    "WHERE h.EventId = '[eventId]' " +
                                        "AND h.OrgStructureID = ( SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) " +
                                        "AND h.Status = 2 " +
                                        "AND ( d.ItemTypeId = 0 OR d.ItemTypeId = 4) " +
                                        "ORDER BY BeginDateTime DESC " +
                                ") mn " +
                            "LEFT JOIN tblEventSessionGPS esg ON esg.SessionId = mn.SessionId " +
                            "LEFT JOIN tblOutletCoordinates oc ON oc.Ol_Id = mn.Id " +
                            "WHERE mn.ID = [outletId] AND mn.ItemTypeId = 0 " +
                            "UNION " +
                            "SELECT dm.DecisionMakerId, " +
                                "dm.Name, " +
                                "strftime('%d.%m.%Y', dm.Birthday) Birthday, " +
                                "dmo.Ol_Id Ol_Id, " +
                                "NULL SessionId, " +
                                "NULL Comment, " +
                                "NULL BeginDateTime, " +
                                "NULL ItemName, " +
                                "NULL ItemTypeId, " +
                                "NULL Inaccessible, " +
                                "NULL AttendeesNames, " +
                                "NULL SyncStatus, " +
                                "NULL HasEventGpsData, " +
                                "NULL HasOutletGpsData, " +
                                "NULL SessionLatitude, " +
                                "NULL SessionLongitude, " +
                                "NULL canEditSession " +
                                "FROM tblEventItems ei " +
                                "INNER JOIN tblDecisionMakers dm ON dm.DecisionMakerId = ei.ItemId AND ei.ItemTypeId = 1 AND ei.Status <> 9 " +
                                "INNER JOIN tblDecisionMakerByOutlet dmo ON dmo.DecisionMakerId = dm.DecisionMakerId " +
                                "WHERE ei.EventId = '[eventId]' " +
                                "AND  dmo.Ol_id = [outletId] " +
                                "ORDER BY mn.BeginDateTime";



    /**
     * Doubles each single quote so a value placed between quotes stays one SQL string literal, for
     * example O'Neil becomes O''Neil. A null value throws NullPointerException here.
     */
    private static String escapeLiteral(String value)
    {
        return value.replace("'", "''");
    }

    /**
     * Holds the attendees-and-sessions query for one event and outlet, so the same object can be
     * re-pointed with update() and re-run with getItems().
     */
    public static class EventAttendeesAndSessionsByOutlet
    {
        private String mSqlCmd;

        private EventAttendeesAndSessionsByOutlet(String eventId, long outletId)
        {
            update(eventId, outletId);
        }

        /**
         * Runs the stored SQL on every call, so each result reflects the current database
         * contents.
         */
        public List<EventAttendeesAndSessionsModel> getItems()
        {
            return EventDao.get().getEventAttendeesAndSessionsModels(mSqlCmd);
        }

        /**
         * String.replace swaps every occurrence, which covers both [eventId] slots. The outlet id
         * is a long, so it needs no quoting.
         */
        public void update(String eventId, long outletId)
        {
            mSqlCmd = GET_EVENT_INFO_ATTENDEES_BY_OUTLET
                    .replace("[outletId]", String.valueOf(outletId))
                    .replace("[eventId]", escapeLiteral(eventId));
        }
    }

    public static EventAttendeesAndSessionsByOutlet createEventAttendeesAndSessionsByOutletList(String eventId, long outletId)
    {
        return new EventAttendeesAndSessionsByOutlet(eventId, outletId);
    }

    /**
     * Correlated subquery that depends on the outer alias w. It yields 1 when any session of the
     * event has a detail row for that warehouse, and 0 otherwise.
     */
    private static final String SQL_WAREHOUSE_WAS_CHECKED_SELECTION =
            "ifnull((SELECT 1 FROM tblEventExecutionSessionH sh WHERE sh.EventId = '[EventId]' AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD sd WHERE sd.SessionId = sh.SessionId AND sd.ItemId = w.POSW_ID)), 0)";

    /**
     * Returns the begin time of the latest matching session as datetime text, or an empty string
     * when there is none.
     */
    private static final String SQL_WAREHOUSE_LAST_SESSION_SELECTION =
            "ifnull((SELECT datetime(sh.BeginDate) FROM tblEventExecutionSessionH sh WHERE sh.EventId = '[EventId]' AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD sd WHERE sd.SessionId = sh.SessionId AND sd.ItemId = w.POSW_ID) ORDER BY sh.BeginDate DESC LIMIT 1), '')";

    /**
     * Lists the event's warehouses of item type 4 and status 2. SessionId is a scalar subquery, so
     * when several sessions match, SQLite uses the first row it returns. canEditSession compares
     * whole days since the last session with the CountDaysSession option, or 0 if that is absent;
     * last session 3 days ago with option 5 gives 3 <= 5, which is 1. With no session, date('') is
     * NULL, the comparison is NULL, and the CASE falls to 0. The [SEARCH] text lands right after
     * the fixed WHERE conditions, so it must read as a continuation of them.
     */
    private static final String sGET_SELECTED_WAREHOUSES =
            "SELECT " +
                "i.ItemId POSW_ID, " +
                "w.Name Name, " +
                SQL_WAREHOUSE_WAS_CHECKED_SELECTION + " WasChecked, "
                + SQL_WAREHOUSE_LAST_SESSION_SELECTION + "LastSession, " +
                "(SELECT sd.SessionId " +
                    "FROM tblEventExecutionSessionD sd " +
                    "LEFT JOIN tblEventExecutionSessionH sh ON sh.SessionId = sd.SessionId " +
                    "WHERE sd.ItemId = w.POSW_ID " +
                        "AND sh.EventId = '[EventId]' " +
                ") SessionId, " +
                "CASE WHEN ( " +
                    "SELECT CAST (d1 - d2 AS int) days_diff " +
                    "FROM (SELECT julianday('now') d1," +
                    "julianday(date(ifnull((SELECT datetime(sh.BeginDate) " +
                    "FROM tblEventExecutionSessionH sh " +
                    "WHERE sh.EventId = '[EventId]' AND EXISTS(SELECT 1 " +
                    "FROM tblEventExecutionSessionD sd " +
                    "WHERE sd.SessionId = sh.SessionId " +
                    "AND sd.ItemId = w.POSW_ID) " +
                    "ORDER BY sh.BeginDate DESC LIMIT 1), ''))) d2)" +
                ") <= ifnull ( " +
                    "(SELECT value FROM tblMobileModuleUserOptions WHERE code = 'CountDaysSession'), " +
                    "0) " +
                "THEN 1 " +
                "ELSE 0 " +
                "END canEditSession " +
            "FROM tblEventItems i, tblPOSWarehouses w " +
            "WHERE i.ItemId = w.POSW_ID " +
                "AND i.ItemTypeId = 4 " +
                "AND i.EventId = '[EventId]' " +
                "AND i.Status = 2 " +
                "[FILTER] " +
                "[SEARCH] " +
                "[ORDER]";



    public static class EventWarehousesCmd
    {
        private String mSqlCmd;

        private EventWarehousesCmd(String eventId, String selection, String orderBy)
        {
            update(eventId, selection, orderBy);
        }

        public List<EventInfoWarehouseModel> getItems()
        {
            return EventDao.get().getEventInfoWarehouseModels(mSqlCmd);
        }

        /**
         * orderBy is inserted as raw SQL, so it must name result columns: "Name" becomes " ORDER
         * BY Name". A null or empty selection or orderBy leaves its placeholder blank, and
         * [FILTER] is always cleared.
         */
        public void update(String eventId, String selection, String orderBy)
        {
            if (eventId == null)
                throw new IllegalArgumentException("event id can`t be null");
            String orderSql = "";
            if (!TextUtils.isEmpty(orderBy))
                orderSql = " ORDER BY " + orderBy;
            String searchSql = "";
            if (!TextUtils.isEmpty(selection))
                searchSql += Utils.genSearchStr(
                    new String[]{"Name"},
                    selection);


            mSqlCmd = sGET_SELECTED_WAREHOUSES
                        .replace("[EventId]", escapeLiteral(eventId))
                        .replace("[ORDER]", orderSql)
                        .replace("[FILTER]", "")
                        .replace("[additional_params]", "")
                        .replace("[SEARCH]", searchSql);

        }

        /**
         * Does not use the stored command. It runs the category query for the given warehouse id
         * and builds each row through the EquipmentCategories(Cursor) constructor.
         */
        public List<EquipmentCategories> getWarehouseEquipmentCategories(String warehouse)
        {
            return MainDbProvider.queryForList(EquipmentCategories::new, GET_WAREHOUSE_EQUIPMENT_CATEGORIES_SQL.replace("[WAREHOUSE]", escapeLiteral(warehouse)));
        }
    }

    public static EventWarehousesCmd getSelectedWarehousesCmd(String eventId, String selection, String orderBy)
    {
        return new EventWarehousesCmd(eventId, selection, orderBy);
    }

    /**
     * inventoryPeriod picks the destination 1 period for the warehouse that covers today's local
     * date, taking the highest dlm. categoriesScope counts the distinct categories 1 and 2 among
     * that period's groups and keeps the smallest id. If only category 2 is present, cnt is 1 and
     * the min is 2, so only category 2 is available and neither category 1 nor row 100 is. With no
     * period, the aggregate still returns one row with cnt 0, so all three rows are available.
     */
    private static final String GET_WAREHOUSE_EQUIPMENT_CATEGORIES_SQL =
            "WITH inventoryPeriod AS ( " +
                "SELECT ip.InvPeriodId " +
                "FROM tblPOSInventoryPeriodByWarehouse iw, tblPOSInventoryPeriods ip " +
                "WHERE iw.POSW_ID = '[WAREHOUSE]' " +
                    "AND iw.InvPeriodId = ip.InvPeriodId " +
                    "AND ip.Destination = 1 " +
                    "AND date('now', 'localtime') BETWEEN date(ip.StartInventPeriod) AND date(ip.EndInventPeriod) " +
                "ORDER BY ip.dlm DESC " +
                "LIMIT 1 " +
            "), " +
            "categoriesScope AS ( " +
                "SELECT " +
                    " min(g.POSCategory_ID) POSCategory_ID, " +
                    " count(distinct g.POSCategory_ID) cnt " +
                "FROM inventoryPeriod p, tblPOSInventoryPeriodByGroup ig, tblPOSGroups g " +
                "WHERE p.InvPeriodId = ig.InvPeriodId " +
                    "AND ig.POSGroup_Id = g.POSGroup_Id " +
                    "AND g.POSCategory_ID IN (1,2) " +
            ") " +
            "SELECT " +
                "cat.POSCategory_ID, " +
                "cat.POSCategory_name, " +
                "(cs.cnt!=1 OR cat.POSCategory_ID = cs.POSCategory_ID) isAvailable " +
            "FROM tblPOSCategories cat, categoriesScope cs " +
            "WHERE cat.POSCategory_ID in (1, 2) " +
            "UNION ALL " +
            "SELECT 100 POSCategory_ID, 'ХШ & ДО' POSCategory_name, cnt!=1 isAvailable " +
            "FROM categoriesScope";

    private static final String SET_WAREHOUSE_EQUIPMENT_CATEGORY_SQL =
            "UPDATE tblEventExecutionSessionH_E SET POSCategoryMode = [POSCategoryMode] WHERE SessionId = '[sessionId]'";

    /**
     * The mode is inserted unquoted as an integer, and the session id is escaped. If no row has
     * that SessionId, nothing changes.
     */
    public static void setWarehouseEquipmentCategory(int posCategoryMode, String sessionId)
    {
        MainDbProvider.execSQL(
                SET_WAREHOUSE_EQUIPMENT_CATEGORY_SQL
                        .replace("[POSCategoryMode]", String.valueOf(posCategoryMode))
                        .replace("[sessionId]", escapeLiteral(sessionId)));
    }

    private static final String GET_NO_WAREHOUSES_ADDED_FOR_EVENT_CATEGORY_WAREHOUSE =
            "SELECT count(eci.ItemTypeId) " +
            "FROM tblEventCategoryItems eci " +
            "WHERE eci.EventCategoryId = '[categoryId]' " +
                "AND eci.ItemTypeId = 4";

    /**
     * Counts the category's items of type 4 and returns the single integer from the query.
     */
    public static int getNoWarehousesAddedForEventCategoryWarehouse(String eventCategoryId)
    {
        return MainDbProvider
                .queryForInt(GET_NO_WAREHOUSES_ADDED_FOR_EVENT_CATEGORY_WAREHOUSE.replace("[categoryId]", escapeLiteral(eventCategoryId)));
    }

    public static class EquipmentCategories implements Serializable
    {
        @Column(name = "POSCategory_ID")
        public int mCategoryId;

        @Column(name = "POSCategory_name")
        public String mCategoryName;

        @Column(name = "isAvailable")
        public boolean mIsAvailable;

        public EquipmentCategories()
        {

        }

        public EquipmentCategories(Cursor c)
        {
            mCategoryId = c.getInt(c.getColumnIndex("POSCategory_ID"));
            mCategoryName = c.getString(c.getColumnIndex("POSCategory_name"));
            // The SQL boolean expression comes back as 1 or 0. A NULL column reads as 0 through
            // getInt, which gives false.
            mIsAvailable = c.getInt(c.getColumnIndex("isAvailable")) == 1;
        }
    }
}
