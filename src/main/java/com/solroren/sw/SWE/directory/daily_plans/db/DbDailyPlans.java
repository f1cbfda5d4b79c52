/*
 * Builds the SQL behind the daily plan screens by substituting bracketed placeholders into fixed
 * templates. create*List makes a DailyPlansCmd, update*List refills it when the route, UPL, date,
 * search or sort changes, and getItems runs it. Each listed outlet or combine is joined to its
 * plan for one day, and the working-set value is taken before the saved one. The route and UPL
 * filter lists feed ids back into those templates, where -1 means no restriction.
 */
package com.solroren.sw.SWE.directory.daily_plans.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlanDao;
import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlanModel;
import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlansTypesDao;
import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlansTypesModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Daily sales-volume plans of the merchandiser (tblDailyPlanForMerchandiser). Screen type 1 plans
 * outlets (PlanType 0, Object_Id = outlet id), type 2 plans the articles of a UPL (PlanType 1,
 * Object_Id = HLCode). Edits go to the _E working set; save moves them into the table for export,
 * cancel drops them.
 */
public class DbDailyPlans {

    /**
     * Screen type keys shown in the types list; getPlanType maps them to the stored PlanType.
     */
    public static final int TYPE_OUTLETS = 1;
    public static final int TYPE_UPL = 2;

    /**
     * Route filter ids kept as strings: -1 lists every outlet with Status 2, and -2 lists those
     * with no Status 2 route link.
     */
    private static final String ROUTE_ALL = "-1";
    private static final String ROUTE_NONE = "-2";

    /**
     * Two constant rows, one per screen type; their names are filled in as quoted literals.
     */
    private static final String SQL_TYPES =
            "SELECT " + TYPE_OUTLETS + " TypeKey, [outlets] TypeName UNION ALL SELECT " + TYPE_UPL + ", [upl]";

    /**
     * Values of a plan: the working set first, then the saved plan, else nothing planned.
     */
    private static final String SQL_PLAN_COLUMNS =
            "ifnull(e.SalesVolume, ifnull(d.SalesVolume, 0)) SalesVolume, [planType] PlanType, [planDate] PlanDate, " +
            "ifnull(e.Status, ifnull(d.Status, 0)) Status ";

    /**
     * [objectId] is replaced in each template here, and [planType] and [planDate] later, so both
     * joins and the columns match on the same plan key.
     */
    private static final String SQL_PLAN_JOINS =
            "LEFT JOIN tblDailyPlanForMerchandiser_E e ON e.PlanType=[planType] AND e.Object_Id=[objectId] AND e.PlanDate=[planDate] " +
            "LEFT JOIN tblDailyPlanForMerchandiser d ON d.PlanType=[planType] AND d.Object_Id=[objectId] AND d.PlanDate=[planDate] ";

    /**
     * The inner select builds the columns, so the outer WHERE 1 [search] can filter on the Name
     * and OLTradingName aliases. A real route id keeps only outlets linked to it by a Status 2
     * row; -1 skips the route test, and -2 keeps outlets with no Status 2 route link at all.
     */
    private static final String SQL_OUTLETS =
            "SELECT * FROM (SELECT o.OLName Name, o.OLTradingName OLTradingName, CAST(o.OL_Id AS TEXT) Object_Id, " +
            SQL_PLAN_COLUMNS +
            "FROM tblOutlets o " +
            SQL_PLAN_JOINS.replace("[objectId]", "CAST(o.OL_Id AS TEXT)") +
            "WHERE o.Status=2 AND ([routeId]=" + ROUTE_ALL +
            " OR EXISTS(SELECT 1 FROM tblOutletRoutes r WHERE r.OL_Id=o.OL_Id AND r.Route_Id=[routeId] AND r.Status=2)" +
            " OR ([routeId]=" + ROUTE_NONE + " AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes r WHERE r.OL_Id=o.OL_Id AND r.Status=2)))" +
            ") WHERE 1 [search] ORDER BY [sort] Name";

    /**
     * A uplId of -1 lists all Status 2 combines; any other id keeps only those whose HLCode is an
     * item of that UPL.
     */
    private static final String SQL_COMBINES =
            "SELECT * FROM (SELECT c.ProductCombineShortName Name, c.ProductCombineName OLTradingName, c.HLCode Object_Id, " +
            SQL_PLAN_COLUMNS +
            "FROM tblProductCombine c " +
            SQL_PLAN_JOINS.replace("[objectId]", "c.HLCode") +
            "WHERE c.Status=2 AND ([uplId]=-1 OR EXISTS(SELECT 1 FROM tblUPLPropertiesByItem i WHERE i.UPL_Id=[uplId] AND i.Item_Id=c.HLCode))" +
            ") WHERE 1 [search] ORDER BY [sort] Name";

    /**
     * Through SortKey and then SortName, the "all" entry comes first, the routes follow by name
     * and the "without route" entry comes last.
     */
    private static final String SQL_ROUTE_FILTER =
            "SELECT '" + ROUTE_ALL + "' FilterStringId, 0 FilterIntId, [all] FilterValue, 0 SortKey, '' SortName " +
            "UNION ALL SELECT CAST(Route_Id AS TEXT), 0, RouteName, 1, RouteName FROM tblRoutes WHERE Status=2 " +
            "UNION ALL SELECT '" + ROUTE_NONE + "', 0, [none], 2, '' " +
            "ORDER BY SortKey, SortName";

    /**
     * Offers only UPLs of ObjectType 3 whose Begin_time to End_time range covers today; the -1
     * entry matches the no-restriction test in SQL_COMBINES.
     */
    private static final String SQL_UPL_FILTER =
            "SELECT -1 FilterIntId, '' FilterStringId, [all] FilterValue, 0 SortKey, '' SortName " +
            "UNION ALL SELECT UPL_Id, '', UPLShortName, 1, UPLShortName FROM tblUPLProperties " +
            "WHERE ObjectType=3 AND date('now','localtime') BETWEEN date(Begin_time) AND date(End_time) " +
            "ORDER BY SortKey, SortName";

    /**
     * Checks for any outlet with Status 2, the same rows the outlet list can show.
     */
    private static final String SQL_ROUTES_EXIST = "SELECT EXISTS(SELECT 1 FROM tblOutlets WHERE Status=2)";
    private static final String SQL_UPL_EXIST = "SELECT EXISTS(SELECT 1 FROM tblUPLProperties " +
            "WHERE ObjectType=3 AND date('now','localtime') BETWEEN date(Begin_time) AND date(End_time))";

    /**
     * Merch_Id falls back to 0 when no mobile module user row exists, and the row is written with
     * SyncStatus 1.
     */
    private static final String SQL_REGISTER =
            "REPLACE INTO tblDailyPlanForMerchandiser_E(Merch_Id, PlanType, Object_Id, PlanDate, SalesVolume, OrgStructureID, Status, SyncStatus) " +
            "SELECT ifnull((SELECT Merch_id FROM tblMobileModuleUser LIMIT 1), 0), ?, ?, ?, ?, " +
            "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), ?, 1";

    /**
     * Copies the whole working set into the table with SyncStatus 1; save clears the working set
     * right after.
     */
    private static final String SQL_SAVE =
            "REPLACE INTO tblDailyPlanForMerchandiser(Merch_Id, PlanType, Object_Id, PlanDate, SalesVolume, OrgStructureID, Status, SyncStatus) " +
            "SELECT Merch_Id, PlanType, Object_Id, PlanDate, SalesVolume, OrgStructureID, Status, 1 FROM tblDailyPlanForMerchandiser_E";
    private static final String SQL_CANCEL = "DELETE FROM tblDailyPlanForMerchandiser_E";

    /**
     * Columns the list's search may filter on; they match the aliases of the outer selects.
     */
    private static final String[] SEARCH_PROJECTION = {"Name", "OLTradingName"};

    public static List<DailyPlansTypesModel> getDailyPlansTypes() {
        return DailyPlansTypesDao.get().getDailyPlansTypesList(SQL_TYPES
                .replace("[outlets]", quote(SalesWorksApplication.getContext().getString(R.string.label_dailyplans_type_outlets)))
                .replace("[upl]", quote(SalesWorksApplication.getContext().getString(R.string.label_dailyplans_type_upl))));
    }

    public static String getTypeNameByKey(int key) {
        return SalesWorksApplication.getContext().getString(key == TYPE_OUTLETS
                ? R.string.label_dailyplans_type_outlets : R.string.label_dailyplans_type_upl);
    }

    /**
     * Today at midnight: plans are kept per day.
     */
    public static Calendar getCurrentCalendarOnlyDate() {
        return Utils.getInstanceDateOnly();
    }

    public static String[] getSearchProjection() {
        return SEARCH_PROJECTION;
    }

    /**
     * The command is built empty and then filled by the update method, so both paths share one
     * substitution.
     */
    public static SqlCmd createOutletList(String routeId, double planDate, String search, String sort) {
        SqlCmd cmd = new DailyPlansCmd();
        updateOutletList(cmd, routeId, planDate, search, sort);
        return cmd;
    }

    /**
     * Only commands made by createOutletList or createCombineList may be passed, because the
     * command is cast to DailyPlansCmd.
     */
    public static void updateOutletList(SqlCmd cmd, String routeId, double planDate, String search, String sort) {
        ((DailyPlansCmd) cmd).set(SQL_OUTLETS
                .replace("[routeId]", String.valueOf(parseRouteId(routeId)))
                .replace("[planType]", String.valueOf(getPlanType(TYPE_OUTLETS))), planDate, search, sort);
    }

    public static SqlCmd createCombineList(int uplId, double planDate, String search, String sort) {
        SqlCmd cmd = new DailyPlansCmd();
        updateCombineList(cmd, uplId, planDate, search, sort);
        return cmd;
    }

    public static void updateCombineList(SqlCmd cmd, int uplId, double planDate, String search, String sort) {
        ((DailyPlansCmd) cmd).set(SQL_COMBINES
                .replace("[uplId]", String.valueOf(uplId))
                .replace("[planType]", String.valueOf(getPlanType(TYPE_UPL))), planDate, search, sort);
    }

    public static List<DailyPlanModel> getItems(SqlCmd cmd) {
        return DailyPlanDao.get().getDailyPlansList(cmd.getSqlCommand());
    }

    public static List<ListItemValueModel> getRouteFilter() {
        return FiltersDao.get().getListItemValueModels(SQL_ROUTE_FILTER
                .replace("[all]", quote(SalesWorksApplication.getContext().getString(R.string.label_dailyplans_all_outlets)))
                .replace("[none]", quote(SalesWorksApplication.getContext().getString(R.string.label_dailyplans_outlets_without_route))))
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getUPLFilter() {
        return FiltersDao.get().getListItemValueModels(SQL_UPL_FILTER
                .replace("[all]", quote(SalesWorksApplication.getContext().getString(R.string.label_dailyplans_all_articles))))
                .asList(ListItemValueModel::new);
    }

    public static boolean isExistsRoutForFilter() {
        return MainDbProvider.queryForInt(0, SQL_ROUTES_EXIST) != 0;
    }

    public static boolean isExistsUPLForFilter() {
        return MainDbProvider.queryForInt(0, SQL_UPL_EXIST) != 0;
    }

    /**
     * Keeps the plan's new sales volume in the working set.
     */
    public static void registerDailyPlan(DailyPlanModel model) {
        MainDbProvider.execSQL(SQL_REGISTER, model.planType, model.Object_Id, model.planDate,
                model.salesVolume, (int) model.status);
    }

    public static void save() {
        // The working set is copied before it is deleted; the other order would lose the edits.
        MainDbProvider.execBlock(SQL_SAVE, SQL_CANCEL);
    }

    public static void cancel() {
        MainDbProvider.execSQL(SQL_CANCEL);
    }

    /**
     * Any key other than TYPE_OUTLETS maps to PlanType 1.
     */
    private static int getPlanType(int typeKey) {
        return typeKey == TYPE_OUTLETS ? 0 : 1;
    }

    /**
     * A null or non-numeric id falls back to -2, so such input lists the outlets without a route
     * rather than all of them; for example, "abc" gives -2.
     */
    private static long parseRouteId(String routeId) {
        try {
            return Long.parseLong(routeId);
        } catch (NumberFormatException | NullPointerException e) {
            return Long.parseLong(ROUTE_NONE);
        }
    }

    /**
     * Turns text into an SQL string literal: the text goes through Utils.fixField and is wrapped
     * in single quotes.
     */
    private static String quote(String text) {
        return "'" + Utils.fixField(text) + "'";
    }

    private static class DailyPlansCmd extends SqlCmd {
        void set(String sql, double planDate, String search, String sort) {
            // plans are kept per day: the Julian day of that day's midnight
            double day = Math.floor(planDate - 0.5) + 0.5;
            // Locale.US keeps the decimal point a dot whatever the device locale is. [search]
            // follows WHERE 1, so it must be empty or start with a connective such as AND. A
            // non-blank sort gets ", " appended so Name stays the last key; for example, "Status
            // DESC" gives ORDER BY Status DESC, Name.
            mSqlCmd = sql.replace("[planDate]", String.format(Locale.US, "%.1f", day))
                    .replace("[search]", search == null ? "" : search)
                    .replace("[sort]", sort == null || sort.trim().isEmpty() ? "" : sort + ", ");
        }
    }
}
