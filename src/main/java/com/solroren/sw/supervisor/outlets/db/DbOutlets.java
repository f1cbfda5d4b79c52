/*
 * Outlet queries of the supervisor: the filtered outlet lists of the outlet pickers and the event
 * info screen (built from OutletFilters), the outlet scope kept in tmpOutletsIds, the route lists
 * of an org structure, the outlets of an event (saved as tblEventItems rows of item type 0) and the
 * cursors the event map draws its planned and visited routes from.
 */
package com.solroren.sw.supervisor.outlets.db;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.OutletInfoModel;
import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel;
import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletsDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.outlets.OutletFilters;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.outlets.OutletOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members and the two command classes; every query text is built here, with
 * string values put between single quotes through escape and id lists through joinOutletIds.
 */
public class DbOutlets {

    /**
     * Item type of an outlet in tblEventItems; active rows have status 2, cancelled ones 9.
     */
    private static final int ITEM_TYPE_OUTLET = 0;

    /**
     * Session states offered by the event info screen's session filter.
     */
    private static final int SESSION_STATUS_NOT_VISITED = 0;
    /**
     * These ids become the filterIntId of the session filter values built by getSessionStatusId
     * and are read back in DbOutletsListCmd.update.
     */
    private static final int SESSION_STATUS_VISITED = 1;
    private static final int SESSION_STATUS_INACCESSIBLE = 2;

    /**
     * Every column carries the alias o, so the projection fits only queries that name tblOutlets
     * as o. The getter hands out this same array instance.
     */
    private static final String[] FILTER_PROJECTION = {"o.OLName", "o.OLTradingName", "o.OLDeliveryAddress", "o.OLAddress", "o.OL_Id", "o.OLCode"};

    /**
     * Recursive CTE: it starts from the given org structure and keeps adding each row whose
     * ParentID is an id already collected, so it yields that node and all nodes below it. update
     * adds it only when an org structure is set and B_USE_TERRITORY is off.
     */
    private static final String SQL_ORGSTRUCTURE_WITH =
            "WITH orgStructWithOutlets(OrgStructureID, ParentID) AS (" +
                    " SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os WHERE os.OrgStructureID = '[org_structure_id]'" +
                    " UNION ALL" +
                    " SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os" +
                    " INNER JOIN orgStructWithOutlets oso ON oso.OrgStructureID = os.ParentID) ";

    /**
     * Produces one row per outlet and route pair, so an outlet on several routes is repeated. The
     * GROUP BY of the full command and the DISTINCT of the short one collapse the repeats. update
     * adds this join only when the route filter has a selection.
     */
    private static final String SQL_ROUTES_JOIN =
            "LEFT JOIN (SELECT ior.OL_Id OL_Id, ir.Route_Id Route_Id FROM tblRoutesSvm ir " +
                    "INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id) routes ON routes.OL_Id = o.OL_Id ";

    /**
     * The OutletModel columns. Name is the owner (the outlet's org structure with its staff).
     */
    private static final String SQL_OUTLET_SELECTION =
            "o.OL_Id OL_Id, " +
                    "o.OLName OLName, " +
                    "o.OLDeliveryAddress OLDeliveryAddress, " +
                    "pc.PComp_Name OLLegalName, " +
                    "pc.PComp_Addr OLLegalAddress, " +
                    "n.Network_Name Network_Name, " +
                    "st.OLSubTypeName OLSubTypeName, " +
                    "c.Cust_Name Cust_Name, " +
                    "os.Name Name, " +
                    "[last_visit] LastVisit, " +
                    "os.Name OutletOwner, " +
                    "0 LastSold, " +
                    "o.OrgstructureId OrgstructureId, " +
                    "EXISTS (SELECT 1 FROM tblOutletRoutesSvm ors WHERE ors.OL_Id = o.OL_Id) IsInRoute, " +
                    "EXISTS (SELECT 1 FROM tblOutletCardH och WHERE och.OL_Id = o.OL_Id) WasVisited, " +
                    "EXISTS (SELECT 1 FROM tblEventItems ei WHERE ei.EventId = '[event_id]' AND ei.ItemTypeId = 0 AND ei.ItemId = o.OL_Id AND ei.Status <> 9) WasChecked ";

    /**
     * The last visit: its date and the org structure that made it.
     */
    private static final String SQL_EXTENDED_LAST_VISIT =
            "(SELECT strftime('%d.%m.%Y', h.OLCardDate) || ifnull(' ' || vos.Name, '') FROM tblOutletCardH h " +
                    "LEFT JOIN tblOrganizationalStructure vos ON vos.OrgStructureID = h.OrgStructureID " +
                    "WHERE h.OL_Id = o.OL_Id ORDER BY h.OLCardDate DESC LIMIT 1)";

    /**
     * The event info columns: the outlet's coordinates and its last session in the event (an outlet with
     * no session yet may be started; a session may be edited on its day by its author).
     */
    private static final String SQL_EVENT_INFO_SELECTION =
            ", ls.SessionId LastSession, " +
                    "ls.SessionId IS NOT NULL hasSession, " +
                    "ifnull(date(ls.BeginDate) = date('now', 'localtime') AND ls.OrgStructureID = (SELECT OrgStructureID FROM tblMobileModuleUser), ls.SessionId IS NULL) canEditSession, " +
                    "gps.Latitude IS NOT NULL hasVisitCoord, " +
                    "gps.Latitude SessionLatitude, " +
                    "gps.Longitude SessionLongitude, " +
                    "oc.Latitude IS NOT NULL hasOutletCoord, " +
                    "oc.Latitude Latitude, " +
                    "oc.Longitude Longitude ";

    /**
     * For each outlet, ls keeps the event's non-cancelled session with the latest BeginDate. Two
     * sessions sharing that BeginDate, or several GPS rows for one session, give more rows per
     * outlet, which the GROUP BY of the full command collapses. This string also joins
     * tblOutletCoordinates as oc, so update leaves out the separate coordinates join in event info
     * mode to keep the alias oc single.
     */
    private static final String SQL_EVENT_INFO_JOINS =
            "LEFT JOIN (SELECT d.ItemId OL_Id, h.SessionId SessionId, h.BeginDate BeginDate, h.OrgStructureID OrgStructureID, h.Inaccessible Inaccessible " +
                    "FROM tblEventExecutionSessionH h INNER JOIN tblEventExecutionSessionD d ON d.SessionId = h.SessionId AND d.ItemTypeId = 0 " +
                    "WHERE h.EventId = '[event_id]' AND h.Status <> 9 " +
                    "AND h.BeginDate = (SELECT max(h2.BeginDate) FROM tblEventExecutionSessionH h2 INNER JOIN tblEventExecutionSessionD d2 ON d2.SessionId = h2.SessionId AND d2.ItemTypeId = 0 " +
                    "WHERE h2.EventId = h.EventId AND d2.ItemId = d.ItemId AND h2.Status <> 9)) ls ON ls.OL_Id = o.OL_Id " +
                    "LEFT JOIN tblEventSessionGPS gps ON gps.SessionId = ls.SessionId " +
                    "LEFT JOIN tblOutletCoordinates oc ON oc.OL_Id = o.OL_Id ";

    /**
     * The bracketed placeholders are filled by DbOutletsListCmd.update with String.replace. WHERE
     * 1 lets every filter condition begin with AND. getOutletsCollection and getOutletsInRoute
     * edit the built text by searching for "WHERE 1 " and "FROM tblOutlets o ", so those fragments
     * must keep their exact spelling.
     */
    private static final String SQL_OUTLETS_LIST =
            "[with] " +
                    "SELECT [selection] " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN tblParentCompanies pc ON pc.PComp_Id = o.ParentComp_Id " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletSubTypes st ON st.OLSubType_Id = o.OLSubType_Id " +
                    "LEFT JOIN tblCustomers c ON c.Cust_Id = o.Cust_Id " +
                    "LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = o.OrgstructureId " +
                    "[routes_join] " +
                    "[event_info_joins] " +
                    "[coordinates_join] " +
                    "WHERE 1 [filter] " +
                    "[group_by] " +
                    "[sort_order]";

    /**
     * Route_Id is cast to text for FilterStringId. FilterIntId and FilterIsColored are the
     * constant 0. LOCALIZED is the Android SQLite collation that sorts by the device locale.
     */
    private static final String SQL_ROUTE_LIST =
            "SELECT CAST(r.Route_Id AS TEXT) FilterStringId, r.RouteName FilterValue, 0 FilterIntId, 0 FilterIsColored " +
                    "FROM tblRoutesSvm r WHERE 1 [org_structure] [limited] ORDER BY r.RouteName COLLATE LOCALIZED";

    /**
     * DISTINCT is needed because the scope join yields one row per matching outlet, so a format
     * would otherwise repeat once for each outlet. A null Status counts as active (2); only 9 is
     * excluded.
     */
    private static final String SQL_NETWORK_EXT_FORMATS =
            "SELECT DISTINCT CAST(nef.ExternalFormat_ID AS TEXT) FilterStringId, nef.ExternalFormatName FilterValue, nef.ExternalFormat_ID FilterIntId " +
                    "FROM tblNetworkExternalFormats nef [scope] WHERE ifnull(nef.Status, 2) <> 9 ORDER BY nef.ExternalFormatName COLLATE LOCALIZED";

    /**
     * All outlets with no scope or filter, sorted by name.
     */
    private static final String SQL_OUTLETS_FOR_FILTER =
            "SELECT CAST(OL_Id AS TEXT) FilterStringId, OLName FilterValue, 0 FilterIntId FROM tblOutlets ORDER BY OLName COLLATE LOCALIZED";

    /**
     * An outlet with no active owner row falls back to its own OrgstructureId. An outlet with
     * several active owner rows is returned once per owner.
     */
    private static final String SQL_OUTLET_OWNERS =
            "SELECT o.OL_Id, ifnull(oo.OrgStructureID, o.OrgstructureId) OwnerId, os.Name FROM tblOutlets o " +
                    "LEFT JOIN tblOutletOwners oo ON oo.OL_Id = o.OL_Id AND ifnull(oo.Status, 2) <> 9 " +
                    "LEFT JOIN tblOrganizationalStructure os ON os.OrgStructureID = ifnull(oo.OrgStructureID, o.OrgstructureId)";

    /**
     * OR REPLACE lets a row that conflicts with the table's constraints be replaced instead of
     * failing. Status is always written as 2.
     */
    private static final String SQL_SAVE_OUTLET =
            "INSERT OR REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) VALUES (?, 0, ?, 2)";
    /**
     * Both this statement and the next touch only rows with status 2, so rows that are already
     * cancelled stay as they are.
     */
    private static final String SQL_DELETE_ALL_OUTLETS =
            "DELETE FROM tblEventItems WHERE EventId = ? AND ItemTypeId = 0 AND Status = 2";
    private static final String SQL_CANCEL_ALL_OUTLETS =
            "UPDATE tblEventItems SET Status = 9 WHERE EventId = ? AND ItemTypeId = 0 AND Status = 2";

    public static String[] getFilterProjection() {
        return FILTER_PROJECTION;
    }

    /**
     * Plain list mode: LastVisit comes back as NULL and no session columns are added.
     */
    public static DbOutletsListCmd getOutlets(String attendeesId, OutletFilters filters, List<String> outletsFilter) {
        return new DbOutletsListCmd(attendeesId, filters, outletsFilter, false, false);
    }

    /**
     * The event info form: only the given outlets of the event, with their last sessions.
     */
    public static DbOutletsListCmd getOutlets(String attendeesId, OutletFilters filters, List<String> eventOutlets, boolean isEventInfo) {
        return new DbOutletsListCmd(attendeesId, filters, eventOutlets, false, isEventInfo);
    }

    /**
     * LastVisit holds the date of the outlet's latest tblOutletCardH row as dd.mm.yyyy, followed
     * by a space and the org structure name when that name exists.
     */
    public static DbOutletsListCmd getOutletsWithExtendedLastVisitInfo(String attendeesId, OutletFilters filters, List<String> outletsFilter) {
        return new DbOutletsListCmd(attendeesId, filters, outletsFilter, true, false);
    }

    /**
     * Fills tmpOutletsIds with the outlets the picker may show (those of the attendee and of the
     * outlet list given) and marks the filters as limited to them when there are any.
     */
    public static void initOutletIdsScope(String attendeesId, OutletFilters filters, List<String> outletsFilter) {
        // A fresh OutletFilters carries over only eventId, so the user's current filter choices
        // never narrow the scope; only the attendee and the outlet list do.
        OutletFilters scopeFilters = new OutletFilters();
        scopeFilters.eventId = filters.eventId;
        // The short command selects DISTINCT o.OL_Id, so each outlet id is inserted once.
        String query = new DbOutletsListCmd(attendeesId, scopeFilters, outletsFilter, false, false).getShortSqlCmd();
        // The old scope is cleared first, so ids from an earlier picker cannot linger.
        MainDbProvider.execSQL("DELETE FROM tmpOutletsIds");
        MainDbProvider.execSQL("INSERT INTO tmpOutletsIds " + query);
        // An empty scope leaves the flag false, so route lists (DbRouteListCmd with
        // isLimitedOutlets) are not narrowed to tmpOutletsIds.
        filters.isLimitedOutlets = MainDbProvider.queryForLong("SELECT count(OL_Id) FROM tmpOutletsIds") > 0;
    }

    private static String escape(String value) {
        // Doubles each single quote for use inside a '...' literal: O'Hara becomes O''Hara. A null
        // value throws, so callers check for null or empty first.
        return value.replace("'", "''");
    }

    /**
     * Joins outlet ids for IN(...), keeping only digits so that nothing else reaches the SQL.
     */
    private static String joinOutletIds(List<String> ids) {
        // Example: ["12", " 7 ", "x", null, "-3"] gives "12,7,-3". An empty result makes update
        // write IN (), which SQLite accepts and which matches no outlet.
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            String digits = id == null ? "" : id.trim();
            // String.matches must match the whole trimmed text, so "1 2" and "12;" are dropped.
            if (!digits.matches("-?\\d+"))
                continue;
            if (sb.length() > 0)
                sb.append(',');
            sb.append(digits);
        }
        return sb.toString();
    }

    /**
     * Keeps the SQL built by update. getList and getInfoList run it again on each call, and update
     * rebuilds it when the filters change.
     */
    public static class DbOutletsListCmd {

        /**
         * Fixed at construction and reused by each update. Null means no id restriction; an empty
         * list means no outlet matches.
         */
        private final List<String> mOutletsFilter;
        private final boolean mIsExtendedVisitInfo;
        /**
         * Remembered so that updateOutletsWithExtendedVisitInfo rebuilds in the same mode.
         */
        private boolean mIsEventInfo;
        private String mSqlCmd;
        /**
         * Same joins and filters as mSqlCmd, but selects only distinct ids with no grouping or
         * ordering; initOutletIdsScope inserts its result into tmpOutletsIds.
         */
        private String mShortSqlCmd;
        private String mFilter;

        private DbOutletsListCmd(String attendeesId, OutletFilters filters, List<String> outletsFilter,
                                 boolean isExtendedVisitInfo, boolean isEventInfo) {
            mOutletsFilter = outletsFilter;
            mIsExtendedVisitInfo = isExtendedVisitInfo;
            // Builds the SQL right away, so getters never return null.
            update(attendeesId, filters, isEventInfo);
        }

        /**
         * The extended visit flag is final, so only the filters and attendee change here; event
         * info mode is kept from the last update.
         */
        public void updateOutletsWithExtendedVisitInfo(String attendeesId, OutletFilters filters) {
            update(attendeesId, filters, mIsEventInfo);
        }

        public void update(String attendeesId, OutletFilters filters, boolean isEventInfo) {
            mIsEventInfo = isEventInfo;
            // A null event id becomes an empty string because String.replace throws on a null
            // replacement.
            String eventId = filters.eventId == null ? "" : escape(filters.eventId);

            StringBuilder filter = filters.getComplexFilter();
            // Limits the list to outlets whose own org structure is the attendee or that
            // tblOutletOwners links to the attendee.
            if (!TextUtils.isEmpty(attendeesId)) {
                String id = escape(attendeesId);
                filter.append(" AND (o.OrgstructureId = '").append(id)
                        .append("' OR o.OL_Id IN (SELECT OL_Id FROM tblOutletOwners WHERE OrgStructureID = '").append(id).append("'))");
            }
            if (mOutletsFilter != null)
                filter.append(" AND o.OL_Id IN (").append(joinOutletIds(mOutletsFilter)).append(")");
            // Applied only in event info mode, because the alias ls exists only when
            // SQL_EVENT_INFO_JOINS is added. The selected states are joined with OR: choosing
            // visited and inaccessible gives "(ls.SessionId IS NOT NULL AND
            // ifnull(ls.Inaccessible, 0) = 0) OR (ls.SessionId IS NOT NULL AND ls.Inaccessible =
            // 1)".
            if (isEventInfo && filters.sessionStatus != null && filters.sessionStatus.getSelectedSize() != 0) {
                StringBuilder states = new StringBuilder();
                for (ListItemValueModel value : filters.sessionStatus.getSelected()) {
                    states.append(states.length() == 0 ? "" : " OR ");
                    switch (value.filterIntId) {
                        case SESSION_STATUS_VISITED:
                            // A null Inaccessible counts as a normal visit.
                            states.append("(ls.SessionId IS NOT NULL AND ifnull(ls.Inaccessible, 0) = 0)");
                            break;
                        case SESSION_STATUS_INACCESSIBLE:
                            states.append("(ls.SessionId IS NOT NULL AND ls.Inaccessible = 1)");
                            break;
                        // SESSION_STATUS_NOT_VISITED ends up here, as does any other id.
                        default:
                            states.append("ls.SessionId IS NULL");
                            break;
                    }
                }
                filter.append(" AND (").append(states).append(")");
            }
            // Taken before the search is appended, so getFilter returns the filter conditions
            // without the search text. The search text is added as it stands.
            mFilter = filter.toString();
            if (!TextUtils.isEmpty(filters.search))
                filter.append(' ').append(filters.search);

            // The WITH clause is added only when an org structure is chosen and B_USE_TERRITORY is
            // off.
            String with = TextUtils.isEmpty(filters.orgStructureId) || Preferences.getObj().B_USE_TERRITORY.get()
                    ? "" : SQL_ORGSTRUCTURE_WITH.replace("[org_structure_id]", escape(filters.orgStructureId));
            // Sorting by distance needs the oc coordinates. In list mode they are added as two
            // columns plus a join; in event info mode SQL_EVENT_INFO_SELECTION and its joins
            // already supply them.
            boolean byDistance = filters.sortOrder != null && filters.sortOrder.contains("distance(");
            String selection = SQL_OUTLET_SELECTION
                    .replace("[last_visit]", mIsExtendedVisitInfo ? SQL_EXTENDED_LAST_VISIT : "NULL")
                    .replace("[event_id]", eventId)
                    + (isEventInfo ? SQL_EVENT_INFO_SELECTION
                    : byDistance ? ", oc.Latitude Latitude, oc.Longitude Longitude " : "");

            // Selection, grouping and order are left as placeholders here, so the full and short
            // commands share the same joins and WHERE clause.
            String query = SQL_OUTLETS_LIST
                    .replace("[with]", with)
                    .replace("[routes_join]", filters.route != null && filters.route.getSelectedSize() != 0 ? SQL_ROUTES_JOIN : "")
                    .replace("[event_info_joins]", isEventInfo ? SQL_EVENT_INFO_JOINS.replace("[event_id]", eventId) : "")
                    .replace("[coordinates_join]", !isEventInfo && byDistance ? "LEFT JOIN tblOutletCoordinates oc ON oc.OL_Id = o.OL_Id " : "")
                    .replace("[filter]", FilterHelper.setupGps(filter.toString()));
            // GROUP BY o.OL_Id collapses the repeats from the route and session joins. With no
            // sort order set, rows are sorted by name in locale order.
            mSqlCmd = query
                    .replace("[selection]", selection)
                    .replace("[group_by]", "GROUP BY o.OL_Id")
                    .replace("[sort_order]", "ORDER BY " + (TextUtils.isEmpty(filters.sortOrder)
                            ? "o.OLName COLLATE LOCALIZED" : FilterHelper.setupGps(filters.sortOrder)));
            // DISTINCT replaces the grouping, and the sort is dropped because this text is used
            // only as a subquery for INSERT.
            mShortSqlCmd = query
                    .replace("[selection]", "DISTINCT o.OL_Id")
                    .replace("[group_by]", "")
                    .replace("[sort_order]", "");
        }

        public List<OutletModel> getList() {
            return OutletsDao.get().getOutletModels(mSqlCmd);
        }

        /**
         * The event info columns exist only when the command was built with isEventInfo set.
         */
        public List<OutletInfoModel> getInfoList() {
            return EventDao.get().getOutletInfoModels(mSqlCmd);
        }

        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        /**
         * The filter conditions alone, without the search.
         */
        public String getFilter() {
            // Unlike mSqlCmd, this string has no placeholders filled and no search text; it is the
            // WHERE conditions alone.
            return mFilter;
        }

        public String getSqlCmd() {
            return mSqlCmd;
        }

        String getShortSqlCmd() {
            return mShortSqlCmd;
        }
    }

    public static DbRouteListCmd getRouteList(String orgStructureId, boolean isLimitedOutlets) {
        return new DbRouteListCmd(orgStructureId, isLimitedOutlets);
    }

    /**
     * Routes of an org structure and of those below it (all routes without one), limited to the
     * routes that visit tmpOutletsIds when the outlets are limited.
     */
    public static class DbRouteListCmd {

        private String mSqlCmd;

        private DbRouteListCmd(String orgStructureId, boolean isLimitedOutlets) {
            update(orgStructureId, isLimitedOutlets);
        }

        public void update(String orgStructureId, boolean isLimitedOutlets) {
            // A route matches when its org structure's TreeNodeHierarchy starts with the hierarchy
            // of the given one, so the given node and every node below it match. The limited
            // clause keeps routes with at least one outlet in tmpOutletsIds, so initOutletIdsScope
            // must have filled that table for the current scope first.
            mSqlCmd = SQL_ROUTE_LIST
                    .replace("[org_structure]", TextUtils.isEmpty(orgStructureId) ? ""
                            : "AND r.OrgStructureID IN (SELECT os.OrgStructureID FROM tblOrganizationalStructure os, tblOrganizationalStructure osp " +
                            "WHERE osp.OrgStructureID = '" + escape(orgStructureId) + "' AND os.TreeNodeHierarchy LIKE osp.TreeNodeHierarchy || '%') ")
                    .replace("[limited]", !isLimitedOutlets ? ""
                            : "AND r.Route_Id IN (SELECT ro.Route_Id FROM tblOutletRoutesSvm ro WHERE ro.OL_Id IN (SELECT OL_Id FROM tmpOutletsIds)) ");
        }

        public List<ListItemValueModelColored> getColoredList() {
            return FiltersDao.get().getListItemValueModelColoreds(mSqlCmd).asList(ListItemValueModelColored::new);
        }
    }

    /**
     * External formats of the networks, only those of the scope's outlets when limited.
     */
    public static List<ListItemValueModel> getNetworkExtFormatsList(boolean isLimited, String outletsScope) {
        // outletsScope is inserted into IN (...) as it stands, so it must already be valid list
        // text. When the list is not limited or the scope is empty, every active format is
        // returned.
        String sql = SQL_NETWORK_EXT_FORMATS.replace("[scope]", !isLimited || TextUtils.isEmpty(outletsScope) ? ""
                : "INNER JOIN tblOutlets o ON o.ExternalFormat_ID = nef.ExternalFormat_ID AND o.OL_Id IN (" + outletsScope + ")");
        return FiltersDao.get().getListItemValueModels(sql).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getOutletsForFilter() {
        return FiltersDao.get().getListItemValueModels(SQL_OUTLETS_FOR_FILTER).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getSessionStatusId() {
        // The list order (visited, not visited, inaccessible) is the display order. The ids are
        // the ones update's switch reads.
        List<ListItemValueModel> list = new ArrayList<>();
        list.add(newValue(SESSION_STATUS_VISITED, R.string.svm_session_status_visited));
        list.add(newValue(SESSION_STATUS_NOT_VISITED, R.string.svm_session_status_not_visited));
        list.add(newValue(SESSION_STATUS_INACCESSIBLE, R.string.svm_session_status_inaccessible));
        return list;
    }

    /**
     * The id is stored both as an int and as its decimal string. The label is read from resources
     * through the application context.
     */
    private static ListItemValueModel newValue(int id, int nameRes) {
        ListItemValueModel value = new ListItemValueModel();
        value.filterIntId = id;
        value.filterStringId = String.valueOf(id);
        value.filterValue = SalesWorksApplication.getContext().getString(nameRes);
        return value;
    }

    /**
     * The owner of each outlet: its owner link, else its own org structure.
     */
    public static LongSparseArray<OutletOwner> getOutletOwnersList() {
        // Keyed by outlet id. put replaces an earlier entry, so for an outlet with several owner
        // rows the last row read wins. The cursor is closed by try-with-resources.
        LongSparseArray<OutletOwner> owners = new LongSparseArray<>();
        try (Cursor c = MainDbProvider.query(SQL_OUTLET_OWNERS)) {
            while (c.moveToNext()) {
                owners.put(c.getLong(0), new OutletOwner(c.getString(1), c.getString(2)));
            }
        }
        return owners;
    }

    /**
     * A query for the outlet's latitude and longitude.
     */
    public static String getOutletCoordinates(long outletId) {
        // Returns query text, not results. outletId is a long, so only digits and an optional
        // minus sign reach the SQL.
        return "SELECT Latitude, Longitude FROM tblOutletCoordinates WHERE OL_Id = " + outletId;
    }

    /**
     * Adds the outlets (ids separated by commas) to the event.
     */
    public static void addOutletsToEvent(String outletsIds, String eventId) {
        // All the inserts share one transaction. Empty pieces are skipped: "5,,7, " adds 5 and 7.
        // The ids are passed as bound arguments.
        MainDbProvider.runInTransaction(() -> {
            for (String id : outletsIds.split(",")) {
                String outletId = id.trim();
                if (!outletId.isEmpty())
                    MainDbProvider.execSQL(SQL_SAVE_OUTLET, eventId, outletId);
            }
        });
    }

    /**
     * Replaces the event's outlets with those of the model: a new event's rows are deleted, a sent
     * event's are cancelled (status 9) so that the server learns of them.
     */
    public static void saveOutlets(EventModel event) {
        // Clearing and re-adding run in one transaction, so the event never keeps a partial set.
        // getRoutesEvent orders by rowid, so the planned order follows the order in which this
        // loop walks the map's entries.
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execSQL(SyncStatusFlag.isNew(event.mSyncStatus) ? SQL_DELETE_ALL_OUTLETS : SQL_CANCEL_ALL_OUTLETS, event.mEventId);
            for (Map.Entry<Long, String> outlet : event.getOutlets().entrySet()) {
                MainDbProvider.execSQL(SQL_SAVE_OUTLET, event.mEventId, String.valueOf(outlet.getKey()));
            }
        });
    }

    public static void cancelAllOutlets(EventModel event) {
        // Same choice between delete and cancel as saveOutlets, as a single statement without
        // re-adding.
        MainDbProvider.execSQL(SyncStatusFlag.isNew(event.mSyncStatus) ? SQL_DELETE_ALL_OUTLETS : SQL_CANCEL_ALL_OUTLETS, event.mEventId);
    }

    public static List<OutletModel> getOutletsCollection(String eventId) {
        OutletFilters filters = new OutletFilters();
        filters.eventId = eventId;
        DbOutletsListCmd cmd = getOutlets(null, filters, null);
        // Swaps the template's "WHERE 1 " for a restriction to the event's non-cancelled outlet
        // items; the default filter conditions stay after it. eventId is also set in the filters
        // so that WasChecked refers to the same event.
        cmd.mSqlCmd = cmd.mSqlCmd.replace("WHERE 1 ", "WHERE o.OL_Id IN (SELECT ItemId FROM tblEventItems WHERE EventId = '"
                + escape(eventId) + "' AND ItemTypeId = 0 AND Status <> 9) ");
        return cmd.getList();
    }

    public static List<OutletModel> getOutletsInRoute(String routeId) {
        OutletFilters filters = new OutletFilters();
        DbOutletsListCmd cmd = getOutlets(null, filters, null);
        // The inner join keeps only outlets on the route whose link is not cancelled; a null link
        // status counts as active. GROUP BY o.OL_Id still shows an outlet once.
        String sql = cmd.mSqlCmd.replace("FROM tblOutlets o ", "FROM tblOutlets o INNER JOIN tblOutletRoutesSvm rt ON rt.OL_Id = o.OL_Id AND rt.Route_Id = '"
                + escape(routeId) + "' AND ifnull(rt.Status, 2) <> 9 ");
        // lastIndexOf finds the trailing sort clause even when an earlier part, such as filter
        // text, also contains ORDER BY. rt.OL_Number then sets the route order.
        sql = sql.substring(0, sql.lastIndexOf("ORDER BY")) + "ORDER BY rt.OL_Number";
        return OutletsDao.get().getOutletModels(sql);
    }

    /**
     * The event's outlets in their planned order.
     */
    public static Cursor getRoutesEvent(String eventId) {
        // rowid follows insertion order, which is the planned order written by saveOutlets or
        // addOutletsToEvent. ItemId is cast so that OL_Id comes back as an integer.
        return MainDbProvider.query("SELECT CAST(ItemId AS INTEGER) OL_Id FROM tblEventItems " +
                "WHERE EventId = ? AND ItemTypeId = 0 AND Status <> 9 ORDER BY rowid", eventId);
    }

    /**
     * The event's outlets in the order their sessions began.
     */
    public static Cursor getVisitedOutlets(String eventId) {
        // An outlet with several non-cancelled sessions in the event appears once per session.
        // Cancelled sessions are skipped.
        return MainDbProvider.query("SELECT CAST(d.ItemId AS INTEGER) OL_Id FROM tblEventExecutionSessionH h " +
                "INNER JOIN tblEventExecutionSessionD d ON d.SessionId = h.SessionId AND d.ItemTypeId = 0 " +
                "WHERE h.EventId = ? AND h.Status <> 9 ORDER BY h.BeginDate", eventId);
    }

    /**
     * The outlets the merchandiser visited on the day, in visit order.
     */
    public static Cursor getVisitedOutlets(String merchId, double visitDate) {
        // Only the date part of OLCardDate is compared with the date of visitDate; visits on that
        // day are ordered by BeginTime.
        return MainDbProvider.query("SELECT OL_Id FROM tblOutletCardH " +
                "WHERE OrgStructureID = ? AND date(OLCardDate) = date(?) ORDER BY BeginTime", merchId, visitDate);
    }

    /**
     * The audited outlets in the order given.
     */
    public static Cursor getRoutesEventTA(List<DbMapOutlets.AuditOutletModel> models) {
        // The models' order is kept, duplicates included.
        List<String> ids = new ArrayList<>();
        for (DbMapOutlets.AuditOutletModel model : models)
            ids.add(String.valueOf(model.mOl_Id));
        return getOutletsInOrder(ids);
    }

    /**
     * The outlets (ids separated by commas) in the order given.
     */
    public static Cursor getTerritoryAuditRoutes(String outletsIds) {
        List<String> ids = new ArrayList<>();
        // Trimmed pieces that are empty or not numeric are dropped later by joinOutletIds.
        for (String id : outletsIds.split(","))
            ids.add(id.trim());
        return getOutletsInOrder(ids);
    }

    /**
     * Returns null when no id is numeric, so callers must handle a null cursor.
     */
    private static Cursor getOutletsInOrder(List<String> ids) {
        String joined = joinOutletIds(ids);
        if (joined.isEmpty())
            return null;
        StringBuilder sql = new StringBuilder();
        // UNION ALL of literal selects keeps the given order and duplicates, which IN (...) would
        // not. ["7", "3", "7"] gives "SELECT 7 OL_Id UNION ALL SELECT 3 OL_Id UNION ALL SELECT 7
        // OL_Id".
        for (String id : joined.split(",")) {
            sql.append(sql.length() == 0 ? "SELECT " : " UNION ALL SELECT ").append(id).append(" OL_Id");
        }
        return MainDbProvider.query(sql.toString());
    }
}
