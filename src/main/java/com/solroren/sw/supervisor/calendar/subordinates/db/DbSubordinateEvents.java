/*
 * Builds and runs SQLite queries for a subordinate's calendar. One query turns the route days of
 * an org-structure unit into synthetic calendar events; the other reads that unit's mobile module
 * mode. The event query is a template with bracketed placeholders. DbRouteEventsCmd.update fills
 * them and stores the finished text in the inherited mSqlCmd, which DbEvent.DbEventCmd then runs.
 * Routes that fall on the same date are merged, so the result has one event row per date rather
 * than one per route.
 */
package com.solroren.sw.supervisor.calendar.subordinates.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.db.DbEvent;

public class DbSubordinateEvents {

    /**
     * Most event columns are constants; only type, name, description, times, status, unit, counts
     * and route ids come from data. When the pref value is 1, DateStart and DateEnd are both the
     * route's own time cut to the minute; otherwise they are 09:00 and 18:00 of the route date.
     * The event type is the first by default name among categories that have item type 0 but none
     * of item types 1 to 4 and no IsMultiSelect = 0 row. With no such type, the LEFT JOIN leaves
     * EventTypeId null and Name empty. pref is comma-joined, so no rows come back unless that
     * preference row exists.
     */
    private static final String SQL_EVENTS_FROM_ROUTES = "SELECT " +
            "uuid() EventId, t.EventTypeId EventTypeId, ifnull(t.EventTypeDefaultName, '') Name, " +
            "group_concat(routes.RouteName, ', ') Description, " +
            "CASE WHEN pref.isNewMode = 1 " +
            "THEN julianday(strftime('%Y-%m-%d %H:%M:00', routes.Date)) " +
            "ELSE julianday(strftime('%Y-%m-%d 09:00:00', routes.Date)) END DateStart, " +
            "CASE WHEN pref.isNewMode = 1 " +
            "THEN julianday(strftime('%Y-%m-%d %H:%M:00', routes.Date)) " +
            "ELSE julianday(strftime('%Y-%m-%d 18:00:00', routes.Date)) END DateEnd, " +
            "routes.Date CreationDate, routes.Status EventStatus, " +
            "routes.OrgStructureID OrgStructureID, " +
            "-10921639 Color, "+
            "0 SyncStatus, " +
            "1 HasNoSessions, " +
            "1 Mode, " +
            "null Recurrence_ID, " +
            "0 IsScheduled, " +
            "null DateOperation, " +
            "0 EditDateTime, " +
            "0 IsReadyToExecute, " +
            "0 EditOutlet, " +
            "0 EditStaff, " +
            "sum(routes.VisitedOutlets) visitedOutlets, " +
            "sum(routes.TotalOutlets) totalOutlets," +
            "group_concat(routes.Route_Id) RouteId," +
            "'' LinkedToOrgStructureID, 0 HasLink, 0 ConnectedToMe, 0 WasRemoved " +
            "FROM " +

                "(SELECT " +
                    "r.Route_Id Route_Id, r.RouteName RouteName, r.OrgStructureID, rcd.Date Date, r.Status, " +
                    "[VisitedOutlets] VisitedOutlets, " +
                    "[TotalOutlets] TotalOutlets FROM tblRoutesSvm r " +
                    "INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id " +
                    "[OutletsSelection] " +
                    "WHERE r.Status != 9 " +
                    "AND r.OrgStructureID = '[orgstructure_id]' " +
                    "AND (rcd.Date >= [date_start] AND rcd.Date < [date_end]) " +
                    "[GroupRouteId]" +
                ")routes " +

            "LEFT JOIN" +
                "(SELECT DISTINCT et.EventTypeId, et.EventTypeDefaultName " +
                "FROM tblEventTypes et " +
                "INNER JOIN tblEventCategoryItems ei " +
                "ON et.EventCategoryId = ei.EventCategoryId " +
                "AND ei.ItemTypeId = 0 " +
                "WHERE et.EventCategoryId " +
                "NOT IN (SELECT EventCategoryId FROM tblEventCategoryItems " +
                "WHERE ItemTypeId = 3 OR ItemTypeId = 2 OR ItemTypeId = 1 OR ItemTypeId = 4 OR IsMultiSelect = 0) " +
                "ORDER BY et.EventTypeDefaultName LIMIT 1) t," +
            "(SELECT cast(PrefValue as int) isNewMode " +
            "FROM tblPreferences " +
            "WHERE Pref_Id = 484) pref " +
            "GROUP BY routes.Date";


    /**
     * A null MMMode column comes back as 2 from the query itself, before any Java default applies.
     */
    private static final String SQL_GET_MMMODE =
            "SELECT ifnull(MMMode, 2) FROM tblOrganizationalStructure WHERE OrgStructureID = '[orgstructure_id]'" ;

    /**
     * The returned command already holds finished SQL, because the constructor calls update.
     */
    public static DbRouteEventsCmd getRouteEvents(String orgStructureID, Integer startDate, Integer finishDate, boolean isReviewMode) {
        return new DbRouteEventsCmd(orgStructureID, startDate, finishDate, isReviewMode);
    }

    /**
     * Non-review variant, which joins the outlet tables to count total and visited outlets per
     * route.
     */
    public static DbRouteEventsCmd getRouteEvents(String orgStructureID, Integer startDate, Integer finishDate) {
        return getRouteEvents(orgStructureID, startDate, finishDate, false);
    }

    public static class DbRouteEventsCmd extends DbEvent.DbEventCmd {
        DbRouteEventsCmd(String orgStructureID, Integer startDate, Integer finishDate, boolean isReviewMode) {
            update(orgStructureID, startDate, finishDate, isReviewMode);
        }

        /**
         * Rebuilds mSqlCmd from the template on every call, so the same command can be reused with
         * new arguments. startDate and finishDate are unboxed in arithmetic, so a null for either
         * throws NullPointerException.
         */
        public void update(String orgStructureID, Integer startDate, Integer finishDate, boolean isReviewMode) {
            mSqlCmd = SQL_EVENTS_FROM_ROUTES;
            // Single quotes are doubled so the id stays inside its SQL string literal; a null or
            // empty id is written as nothing.
            mSqlCmd = mSqlCmd.replace("[orgstructure_id]",
                    TextUtils.isEmpty(orgStructureID) ? "" : orgStructureID.replace("'", "''"));
            // The window is widened by half a unit on each side and is half-open. For example,
            // startDate 10 and finishDate 12 keep route days with Date >= 9.5 and < 12.5.
            mSqlCmd = mSqlCmd.replace("[date_start]", Double.toString(startDate - 0.5));
            mSqlCmd = mSqlCmd.replace("[date_end]", Double.toString(finishDate + 0.5));
            // Review mode skips the outlet joins entirely. Both counts become 0 and routes are not
            // grouped per Route_Id, so the outer query groups raw route-day rows by date.
            mSqlCmd = mSqlCmd.replace("[VisitedOutlets]", isReviewMode ? "0" : "count(ch.OL_Id)");
            mSqlCmd = mSqlCmd.replace("[TotalOutlets]", isReviewMode ? "0" : "count(ors.OL_Id)");
            mSqlCmd = mSqlCmd.replace("[GroupRouteId]", isReviewMode ? "" : "GROUP BY r.Route_Id, rcd.Date");
            // A visit is an outlet card for the same outlet, on the same calendar date as the
            // route day, and for the same unit. The LEFT JOINs keep routes that have no outlets or
            // no visits, and these give counts of 0.
            mSqlCmd = mSqlCmd.replace("[OutletsSelection]", isReviewMode ?
                    "" :
                    "LEFT JOIN tblOutletRoutesSvm ors " +
                    "ON ors.Route_Id = r.Route_Id " +

                    "LEFT JOIN(" +
                    " SELECT " +
                    " OL_Id, OlCardDate, OrgStructureID " +
                    "FROM tblOutletCardH " +
                    ") ch " +
                    "ON ch.OL_Id = ors.OL_Id " +
                    "AND date(ch.OlCardDate)= date(rcd.Date) " +
                    "AND ch.OrgStructureID = r.OrgStructureID ");


        }
    }

    /**
     * Returns the Supervisor ordinal without querying when the id is null or empty. Otherwise it
     * returns the stored mode, with the Supervisor ordinal passed to queryForInt as its first
     * argument.
     */
    public static int getSubordinateMode(String orgStructureID) {


        int result = MobileModuleMode.Supervisor.ordinal();
        if (!TextUtils.isEmpty(orgStructureID)) {
            String cmd = SQL_GET_MMMODE
                    .replace("[orgstructure_id]", orgStructureID.replace("'", "''"));
            result = MainDbProvider.queryForInt(MobileModuleMode.Supervisor.ordinal(), cmd);
        }
        return result;
    }
}
