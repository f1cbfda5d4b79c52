/*
 * Builds SQLite text for route lists, single routes and today's route, then runs it through
 * RoutesDao or MainDbProvider. Each query is made by filling [PLACEHOLDER] tokens in constant
 * templates with String.replace, which swaps every occurrence of a token. DbRouteListCmd holds the
 * built list query and rebuilds it on each update call, and getItems runs it again on every call.
 * SQL_ROUTE_LIST is the core source: real routes plus two pseudo-rows, Route_Id -1 counting all
 * outlets and -2 counting outlets with no Status 2 route link. SQL_BASE wraps it with WHERE and
 * ORDER BY clauses.
 */
package com.solroren.sw.SWE.directory.route.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteShortModel;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RoutesDao;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;

import java.util.List;

public class DbRoute {
    public static final String ROUTE_ID = "Route_Id";
    public static final String ROUTE_NAME = "Name";
    public static final String IS_ROUTE_ORDERED = "IsOrdered";

    /**
     * Outer wrapper: [TABLE] receives a parenthesised subquery, so its columns (Name, SortOrder,
     * OutletsCount, Status) are what [WHERE] and [SORT_ORDER] may name.
     */
    private static final String SQL_BASE =
            "SELECT * FROM [TABLE] WHERE [WHERE] ORDER BY [SORT_ORDER] ";
    /**
     * Picks the route whose calculated Date or NextDate equals today's local Julian day, limited
     * to rows whose OrgStructureID matches tblMobileModuleUser. [OUTLET_CONDITION] is either empty
     * or an extra join that keeps only routes containing one outlet.
     */
    public static final String SQL_TODAYS_ROUTE_ID =
            "SELECT Route_Id FROM ( " +
                    "SELECT  rcd.Route_Id Route_Id " +
                    "FROM tblRouteCalculetedDays rcd, (SELECT julianday(date('now','localtime')) CurrentDay) current " +
                    "INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = rcd.OrgStructureID " +
                    "[OUTLET_CONDITION] " +
                    "WHERE rcd.Date = current.CurrentDay OR rcd.NextDate = current.CurrentDay GROUP BY rcd.Route_Id)";
    /**
     * Three UNION ALL parts. The first covers real routes (Route_Id > -1), with SortOrder 0,
     * counting outlets linked with Status 2 and carrying visit-day data. The second is the -1 row
     * counting all outlets (SortOrder 3), kept only when [SHOW_ALL_ROUTES] is 1 or one of the
     * preference checks holds. The third is the -2 row counting outlets with no Status 2 route
     * link (SortOrder 2). [OUTLET_STATUS] and [FILTER] appear in all three counts, so filters must
     * refer to tblOutlets as o.
     */
    private static final String SQL_ROUTE_LIST =
            "( SELECT (r.Route_Id)Route_Id,r.RouteName Name,r.IsOrdered,r.Status, " +
                    "( SELECT COUNT(o.Ol_Id) FROM tblOutlets o " +
                    "INNER JOIN tblOutletRoutes tor ON o.Ol_Id = tor.OL_Id " +
                    "WHERE r.Route_Id = tor.Route_Id AND tor.Status = 2 [OUTLET_STATUS] [FILTER] " +
                    ") OutletsCount, " +
                    "0 AS SortOrder, 3 AS Priority, rcd.isCurrentDay, rcd.DateOfVisit " +
                    "FROM tblRoutes r " +
                    "LEFT JOIN ( "+getDayOfVisitQuery() +
                    ") rcd ON r.Route_Id = rcd.Route_Id " +
                    "LEFT JOIN (" +
                    "SELECT CAST (replace(strftime('%w', 'now', 'localtime'),'0','7') as integer) Day, " +
                    "(CAST((strftime('%W', 'now', 'localtime') - strftime('%W','now','localtime', 'start of month')) as integer)+1) Week, " +
                    "CAST (strftime('%W', 'now', 'localtime') AS integer) WeekOfYear, " +
                    "CAST (strftime('%W', 'now', 'localtime', '+1 year','start of year', '-1 day') as integer) YearWeekCount, " +
                    "CAST (strftime('%Y', 'now', 'localtime') AS integer) Year, " +
                    "CAST (( " +
                    "SELECT julianday('now', 'start of day')-julianday(rp.ReportPeriodDateFrom, 'start of day') " +
                    "FROM tblReportPeriods rp " +
                    "WHERE julianday('now', 'start of day') BETWEEN julianday(rp.ReportPeriodDateFrom, 'start of day') AND julianday(rp.ReportPeriodDateTo, 'start of day') " +
                    "LIMIT 1 ) AS integer) MarsCurrentDayOfPeriod, " +
                    "31 MarsDayCycleBegin, " +
                    "(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 415) IsMars ) " +
                    "CurrenData WHERE (r.Route_Id>-1)" +
                    "GROUP BY r.Route_Id " +
                    "UNION ALL " +
                    "SELECT r.Route_Id,r.RouteName,r.IsOrdered,r.Status," +
                    "(SELECT COUNT(o.Ol_Id) FROM tblOutlets o WHERE 1=1 [OUTLET_STATUS] [FILTER])OutletsCount, " +
                    "3 AS SortOrder, 1 AS Priority ,0 isCurrentDay, '' DateOfVisit FROM tblRoutes r WHERE r.Route_Id=-1 AND ([SHOW_ALL_ROUTES] OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=324 AND PrefValue=1) " +
                    "OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id = 415 AND PrefValue = 0)) "+
                    "UNION ALL " +
                    "SELECT r.Route_Id,r.RouteName,r.IsOrdered,r.Status," +
                    "(SELECT COUNT(o.Ol_Id) FROM tblOutlets o WHERE NOT EXISTS(SELECT 1 FROM tblOutletRoutes tor WHERE tor.Ol_Id=o.Ol_Id AND tor.Status=2)" +
                    "[OUTLET_STATUS] [FILTER]) OutletsCount," +
                    "2 AS SortOrder, 2 AS Priority ,0 isCurrentDay, '' DateOfVisit " +
                    "FROM tblRoutes r " +
                    "WHERE r.Route_Id=-2) ";
    /**
     * Adds today's order totals to the route list: the order count and the sum of
     * OlOrderAmount+VAT_Sum from unedited cards dated today. [ROUTE_ID] occurs several times, and
     * replace fills every occurrence. When it is -1, orders are grouped under -1 instead of per
     * route.
     */
    private static final String SQL_ROUTE_ITEM =
            "(SELECT * FROM " + SQL_ROUTE_LIST + " a LEFT JOIN (SELECT Ol_Id, CASE WHEN [ROUTE_ID]=-1 THEN -1 ELSE Route_Id END AS Route_Id," +
                    "COUNT(OrderNo) OrderCount, SUM(SumOrders) SumOrders, ([ROUTE_ID]) RealRoute FROM " +
                    "(SELECT DISTINCT ch.Ol_Id,(CASE WHEN [ROUTE_ID]=-1 OR (SELECT 1 FROM tblPreferences WHERE Pref_Id=-302 AND PrefValue=0) IS NULL THEN ch.Route_Id ELSE olr.Route_Id END) Route_Id, OrderNo, (oh.OlOrderAmount+oh.VAT_Sum) SumOrders " +
                    "FROM tblOutletOrderH oh, tblOutletCardH ch, tblOutletRoutes olr " +
                    "WHERE oh.OlCard_Id=ch.OlCard_Id AND ch.Edit=0 AND oh.Edit = 0  AND ch.Ol_Id=olr.Ol_Id AND " +
                    "((SELECT 1 FROM tblPreferences WHERE Pref_Id=110 AND PrefValue<>0) IS NULL OR " +
                    SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + ") AND " +
                    "DATE(OlCardDate)=DATE(julianday('now','localtime')))" +
                    "GROUP BY CASE WHEN (RealRoute=-1 OR (SELECT 1 FROM tblPreferences WHERE Pref_Id=-302 AND PrefValue=0) IS NULL) THEN RealRoute ELSE Route_Id END) orderInfo " +
                    "ON (CASE WHEN (RealRoute=-1 OR (SELECT 1 FROM tblPreferences WHERE Pref_Id=-302 AND PrefValue=0) IS NULL) THEN RealRoute ELSE (a.Route_Id=orderInfo.Route_Id) END))";
    /**
     * For each route, takes the minimum Date and NextDate among Status 2 rows that are still ahead
     * of [currentDay] or span it. The two minimums can come from different rows. Example: with
     * today J, Date J-3 and NextDate J+4, DateOfVisit is NextDate and isCurrentDay is 0.
     */
    private static final String SQL_DAY_OF_VISIT =
            "SELECT route.Route_Id " +
                    ", (CASE WHEN route.NextDate = route.CurrentDay OR route.Date = route.CurrentDay THEN 1 ELSE 0 END) isCurrentDay" +
                    ", (CASE WHEN route.Date >= route.CurrentDay THEN strftime('%Y-%m-%d',route.Date) ELSE strftime('%Y-%m-%d',route.NextDate) END) DateOfVisit" +
                    ", (CASE WHEN route.Date >= route.CurrentDay THEN route.Date ELSE route.NextDate END) julianDateOfVisit " +
                "FROM ( " +
                    "SELECT rcd.Route_Id Route_Id, min(rcd.Date) Date, min(rcd.NextDate) NextDate, min(current.CurrentDay) CurrentDay " +
                    "FROM tblRouteCalculetedDays rcd, (SELECT julianday([currentDay]) CurrentDay) current " +
                    "INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = rcd.OrgStructureID " +
                    "WHERE rcd.Status = 2 AND (rcd.Date >= current.CurrentDay " +
                        "OR (rcd.Date <= current.CurrentDay AND rcd.NextDate >= current.CurrentDay)) " +
                        "GROUP BY rcd.Route_Id" +
                ") route ";

    /**
     * The outlet id is concatenated straight after the trailing "= ", so an id of 42 yields
     * "our.OL_Id = 42".
     */
    private static final String SQL_OUTLET_CONDITION = "INNER JOIN tblOutletRoutes our ON our.Route_Id = rcd.Route_Id AND our.OL_Id = ";

    private DbRoute() {}

    /**
     * @param forDocument if true: then mean load routes for document: don't load routes with all outlets in SVM
     * @return DbRouteListCmd
     */
    public static DbRouteListCmd createRouteList(boolean forDocument) {
        // Starts with no sort, suffix, filter, search or last-sold types. Callers such as
        // RouteListFragment later call update to apply a sort.
        return new DbRouteListCmd(forDocument, null,null,null,null, null);
    }

    public static DbRouteListCmd createRouteList(boolean forDocument, String sortStr, String sqlSuffix,
                                                 String sqlFilterExpression, String sqlSearchFilterExpression, String soTypes) {
        return new DbRouteListCmd(forDocument, sortStr, sqlSuffix, sqlFilterExpression, sqlSearchFilterExpression, soTypes);
    }

    /**
     * Holds only built SQL text and the filter builder. The constructor and update share one code
     * path, so an instance is never without a command.
     */
    public static class DbRouteListCmd {
        private String mSqlCmd;
        /**
         * This is the same builder object that update keeps appending to, so getFilter also
         * returns any sqlSuffix added after it is stored.
         */
        private StringBuilder mSqlFilterExpression;

        private DbRouteListCmd(boolean forDocument, String sortStr, String sqlSuffix, String sqlFilterExpression,
                               String sqlSearchFilterExpression, String soTypes) {
            update(forDocument, sortStr, sqlSuffix, sqlFilterExpression, sqlSearchFilterExpression, soTypes);
        }

        /**
         * Runs the stored SQL on every call, so results reflect the database at call time rather
         * than at build time.
         */
        public List<RouteListModel> getItems() {
            return RoutesDao.get().getRouteListModels(mSqlCmd);
        }

        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        public String getSql() {
            return mSqlCmd;
        }

        public String getFilter() {
            return mSqlFilterExpression.toString();
        }

        public void update(boolean forDocument, String sortStr, String sqlSuffix, String sqlFilterExpression,
                           String sqlSearchFilterExpression, String soTypes) {
            // Filter and search are joined with a single space. For example, "AND o.A=1" and "AND
            // o.B=2" become "AND o.A=1 AND o.B=2". Each part therefore needs its own leading AND.
            StringBuilder sbFilterExpression = new StringBuilder();
            if (!TextUtils.isEmpty(sqlFilterExpression)) {
                sbFilterExpression.append(sqlFilterExpression);
            }
            if (!TextUtils.isEmpty(sqlSearchFilterExpression)) {
                sbFilterExpression.append(" ");
                sbFilterExpression.append(sqlSearchFilterExpression);
            }

            // soTypes is inserted as raw text inside IN(...). For example, "1,2" gives "...
            // lso.OL_Id=o.OL_Id AND lso.LastSoldOutletType_Id IN(1,2))", so it must be a
            // comma-separated SQL list.
            if (!TextUtils.isEmpty(soTypes)) {
                String expression = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))";
                expression = expression.replace("[outletId]", "o.OL_Id");
                expression = expression.replace("[lastSoldTypes]", soTypes);
                sbFilterExpression.append(" ");
                sbFilterExpression.append(expression);
            }
            // The builder reference is stored before the suffix step, but the object is shared, so
            // later appends still show through getFilter.
            mSqlFilterExpression = sbFilterExpression;

            if (!TextUtils.isEmpty(sqlSuffix))
                sbFilterExpression.append(sqlSuffix);

            // Rows whose filtered outlet count is zero are dropped, and this applies to the -1 and
            // -2 pseudo-rows too.
            String where = " OutletsCount<>0 AND Status=2 ";
            // The caller's sort goes first and is then tie-broken. For example, "Name DESC"
            // becomes " Name DESC, SortOrder, Name ". With no sort, real routes (0) come before -2
            // (2) and -1 (3).
            String sort = TextUtils.isEmpty(sortStr) ? " SortOrder, Name ": String.format(" %s, SortOrder, Name ", sortStr);


            // For documents, "0" means the -1 all-outlets row appears only when the preference
            // checks in the template pass. Otherwise "1" always keeps it eligible.
            String sqlOutlets = SQL_ROUTE_LIST.replace("[SHOW_ALL_ROUTES]", forDocument ? "0" : "1");
            // For documents, the outlet statuses counted depend on whether any activity whose name
            // does not start with svm has UseForAnyOutletStatus set. If one does, every outlet
            // except status 9 is counted. If none does, only status 2 is counted.
            sqlOutlets = sqlOutlets.replace("[OUTLET_STATUS]",
                    forDocument ? " AND (((SELECT sum(UseForAnyOutletStatus)>0 FROM tblActivities" +
                            " WHERE Name NOT LIKE 'svm%') AND o.Status <>9) OR ((SELECT sum(UseForAnyOutletStatus)==0 " +
                            "FROM tblActivities WHERE Name NOT LIKE 'svm%') AND o.Status == 2)) " : " ");
            // An empty builder becomes a blank so the placeholder never survives into the SQL.
            // TextUtils.isEmpty accepts the builder as a CharSequence.
            sqlOutlets = sqlOutlets.replace("[FILTER]", TextUtils.isEmpty(sbFilterExpression) ? " " : sbFilterExpression);
            String cmdRoute = SQL_BASE.replace("[TABLE]", sqlOutlets)
                    .replace("[WHERE]", where)
                    .replace("[SORT_ORDER]", sort);
            mSqlCmd = cmdRoute;
        }
    }

    /**
     * @param routeId - Route_Id
     * @param forDocument if true: then mean load routes for document: don't load routes with all outlets in SVM
     * @return RouteShortModel with routeId
     */
    public static RouteShortModel getRoute(long routeId, boolean forDocument) {
        // The id is formatted with %d, so a routeId of 5 gives " Route_Id = 5 ".
        final String where = " Route_Id = %d ";
        final String sort = " Name ASC ";
        // Filter and outlet-status tokens are blanked, so the counts here ignore the document
        // status rule that update applies.
        String cmdRoute = SQL_BASE
                .replace("[TABLE]", SQL_ROUTE_ITEM
                        .replace("[ROUTE_ID]", String.valueOf(routeId))
                        .replace("[SHOW_ALL_ROUTES]", forDocument ? "0" : "1")
                        .replace("[OUTLET_STATUS]", " ")
                        .replace("[FILTER]", " ")
                )
                .replace("[WHERE]", String.format(where, routeId))
                .replace("[SORT_ORDER]", sort);
        return RoutesDao.get().getRouteShortModel(cmdRoute);
    }

    public static long getTodayRouteId() {
        // The [OUTLET_CONDITION] token is removed, so any route due today for the user's org
        // structure can match. -3L is passed as the first argument to queryForLong.
        return MainDbProvider.queryForLong(-3L,
                SQL_TODAYS_ROUTE_ID.replace("[OUTLET_CONDITION]", ""));
    }

    public static long getTodayRouteIdForOutlet(long outletId) {
        // Adds an inner join to tblOutletRoutes for the given outlet, so only routes containing
        // that outlet can be returned.
        return MainDbProvider.queryForLong(-3L,
                SQL_TODAYS_ROUTE_ID.replace("[OUTLET_CONDITION]", SQL_OUTLET_CONDITION + outletId));
    }

    public static boolean validateFilterQuery(boolean forDocument, String filter) {
        // Builds the full list query with the given filter in [FILTER], exactly as a real list
        // would use it, then asks MainDbProvider to validate the resulting SQL.
        DbRouteListCmd cmd = new DbRouteListCmd(forDocument,
                null,
                null,
                filter,
                null, null);
        return cmd.validateSql();
    }

    public static String getDayOfVisitQuery() {
        // Passing 0 selects the SQLite expression date('now','localtime'). The text is fixed when
        // SQL_ROUTE_LIST is built, but SQLite evaluates 'now' each time the query runs.
        return getDayOfVisitQuery(0D);
    }

    public static String getDayOfVisitQuery(double currentDay) {
        // A nonzero value is written in as a Julian day inside date(...). For example, 2460000.5
        // becomes "date(2460000.5)". A value of exactly 0 always means "today".
        return SQL_DAY_OF_VISIT.replace("[currentDay]", currentDay == 0D ? "date('now', 'localtime')" : "date("+Double.toString(currentDay)+")");
    }
}
