/*
 * Reads outlet data from the main database with raw SQL strings whose bracketed placeholders, such
 * as [outletId], are filled in by text replacement before the query is run. The static helpers
 * each return one small result: a name and address pair, the delivery address, the delivery delay
 * or the outlet status lookup list. DbOutletsGetOutletsListCmd composes the outlet list query. Its
 * update method merges the caller's filters, a status clause, an excluded outlet, the route ids
 * and optional joins into sOUTLET_LIST_QUERY. getItems, getSql and validateSql then use that
 * finished text.
 */
package com.solroren.sw.general.pos.requests.outlets.db;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.dbProviders.mainDb.pos.requests.OutletModelDao;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.module.content.ContentTypes;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DbOutlets {

    /**
     * Negative route ids that sOUTLET_LIST_QUERY tests with "id IN([routeId])": -1 selects every
     * outlet, and -2 selects outlets with no Status=2 row in tblOutletRoutes. update skips the
     * status clause for ROUTE_NOT_FOUND and keeps it as the single substituted route id.
     */
    public static final int ROUTE_ALL_OUTLETS = -1;
    public static final int ROUTE_OTHER_OUTLETS = -2;
    public static final int ROUTE_NOT_FOUND = -3;

    /**
     * getSearchProjection returns this array itself rather than a copy, so a caller writing into
     * it changes it for every later caller.
     */
    private static final String[] SEARCH_PROJECTION = {
            "OLName",
            "OLTradingName",
            "OlAddress",
            "OlDeliveryAddress",
            "o.OL_Id",
            "Ol_Code",
            "OlCode"};

    /**
     * Status 2 also appears as a literal in the SQL below, and the lookup query drops key 255.
     * OUTLET_STATUS_ALL_NOT_INACTIVE is never compared with a stored value; update turns it into
     * "Status <> 9".
     */
    public static final int OUTLET_STATUS_ACTIVE = 2;
    public static final int OUTLET_STATUS_NOT_ACTIVE = 9;
    public static final int OUTLET_STATUS_ALL = 255;
    public static final int OUTLET_STATUS_ALL_NOT_INACTIVE = -100;

    /**
     * Starts with OR, so it must be placed inside the parentheses right after a status comparison.
     * It admits any outlet whose status is not 9 when some activity is in both the outlet's
     * template (o.AT_Id) and the mobile user's template and has UseForAnyOutletStatus set. It
     * relies on the enclosing query aliasing tblOutlets as o.
     */
    public static final String FILTER_ACTIVITY_ALL_STATUSES =
            "OR (" +
                    "o.Status<>" + OUTLET_STATUS_NOT_ACTIVE + " AND EXISTS (" +
                    "SELECT 1 FROM tblActivities a INNER JOIN vwActivityTemplateDetailMM atdo ON a.Activity_ID=atdo.Activity_ID AND atdo.AT_ID=o.AT_Id " +
                    "INNER JOIN vwActivityTemplateDetailMM atdm ON a.Activity_ID=atdm.Activity_ID AND atdm.AT_ID=(SELECT AT_ID FROM tblMobileModuleUser) " +
                    "WHERE a.UseForAnyOutletStatus<>0 " +
                    "))";

    /**
     * Spliced into the rf subquery through [addedOutlets] as one more branch. It yields Ol_Number
     * 0 and isAdded 1. The ids are expected as already quoted and joined text, as
     * getAddedOutletsWhere produces.
     */
    private static final String GET_ADDED_OUTLETS = "UNION SELECT o.Ol_id, 0 , 1 isAdded FROM tblOutlets o " +
            "WHERE o.Ol_id IN ( '[addedOlIds]' ) AND (o.Status = 2 [activity_all_statuses]) " +
            "GROUP BY o.Ol_id ";

    /**
     * useRealData is the number of matching preference rows. When it is nonzero, the CASE returns
     * the trading name and delivery address; when it is 0, it returns the registered name and
     * address.
     */
    private static final String GET_OUTLET_NAME_AND_ADDRESS_QUERY = "SELECT CASE WHEN useRealData THEN OLTradingName ELSE OLName END," +
            "CASE WHEN useRealData THEN OlDeliveryAddress ELSE OlAddress END " +
            "FROM tblOutlets o, (SELECT count(*) useRealData FROM tblPreferences WHERE Pref_Id=-15 AND PrefValue='1') p " +
            "WHERE Ol_id=[outletId]";

    /**
     * Unlike the query above, the selected columns are always the registered name and address,
     * whatever the preference holds.
     */
    private static final String GET_OUTLET_REGISTRED_NAME_AND_ADDRESS_QUERY = "SELECT OLName, OlAddress " +
            "FROM tblOutlets o, (SELECT count(*) useRealData FROM tblPreferences WHERE Pref_Id=-15 AND PrefValue='1') p " +
            "WHERE Ol_id=[outletId]";

    private static final String GET_OUTLET_DELIVERY_ADDRESS_QUERY = "SELECT OlDeliveryAddress FROM tblOutlets WHERE Ol_id=[outletId]";

    private static final String GET_DELIVERY_DELAY_QUERT = "SELECT DeliveryDelay FROM tblOutlets WHERE Ol_id=[outletId]";

    /**
     * Shapes the rows for ListItemValueModel: LKey becomes the integer id, LValue the label and
     * FilterStringId is blank. The table and field names are matched case-insensitively. Key 255,
     * the OUTLET_STATUS_ALL value, is excluded.
     */
    private static final String GET_OUTLET_FILTER_STATUS = "SELECT LKey FilterIntId, LValue FilterValue, " +
            "('') FilterStringId " +
            "FROM tblGlobalLookup " +
            "WHERE lower(TableName) = 'tbloutlets' AND lower(FieldName) = 'status' " +
            "AND LKey <> 255 " +
            "ORDER BY LKey";

    public static String[] getSearchProjection() {
        return SEARCH_PROJECTION;
    }

    public static String getOutletDeliveryAddress(long outletId) {
        return MainDbProvider.queryForString(GET_OUTLET_DELIVERY_ADDRESS_QUERY.replace("[outletId]", Long.toString(outletId)));
    }

    /**
     * Returns {name, address} from the first row, or null when no outlet has that id. The choice
     * between trading and registered values follows GET_OUTLET_NAME_AND_ADDRESS_QUERY.
     */
    @Nullable
    public static String[] getOutletNameAndAddress(long outletId) {
        String[] res = null;
        // try-with-resources closes the cursor on every path, including when a getString call
        // throws.
        try (Cursor cursor = MainDbProvider.query(GET_OUTLET_NAME_AND_ADDRESS_QUERY.replace("[outletId]", Long.toString(outletId)))) {
            if (cursor.moveToFirst()) {
                res = new String[2];
                res[0] = cursor.getString(0);
                res[1] = cursor.getString(1);
            }
        }
        return res;
    }

    /**
     * Same shape as getOutletNameAndAddress: {OLName, OlAddress}, or null when the id has no row.
     */
    @Nullable
    public static String[] getOutletRegisteredNameAndAddress(long outletId) {
        String[] res = null;
        try (Cursor cursor = MainDbProvider.query(GET_OUTLET_REGISTRED_NAME_AND_ADDRESS_QUERY.replace("[outletId]", Long.toString(outletId)))) {
            if (cursor.moveToFirst()) {
                res = new String[2];
                res[0] = cursor.getString(0);
                res[1] = cursor.getString(1);
            }
        }
        return res;
    }

    /**
     * The private constructor takes lastSoldOutletTypeIds before sqlFilterSuffix, while this
     * method and update take them the other way round. The arguments are swapped here and swapped
     * back in the constructor, so keep all three lists aligned when adding or moving a parameter.
     */
    public static DbOutletsGetOutletsListCmd createOutletList(long routeId,
                                                              Integer status,
                                                              boolean startFromVisit,
                                                              long excludedOutletId,
                                                              String extraFilter,
                                                              String outletListSortOrder,
                                                              @Nullable String sqlFilter,
                                                              String sqlFilterSuffix,
                                                              String lastSoldOutletTypeIds,
                                                              boolean isVisitWithAddingOutlet,
                                                              boolean outletByAll) {
        return new DbOutletsGetOutletsListCmd(routeId,
                status,
                startFromVisit,
                excludedOutletId,
                extraFilter,
                outletListSortOrder,
                sqlFilter,
                lastSoldOutletTypeIds,
                sqlFilterSuffix,
                isVisitWithAddingOutlet,
                outletByAll);
    }

    public static short getDeliveryDelayByOutletId(long outletId) {
        return MainDbProvider.queryForShort(GET_DELIVERY_DELAY_QUERT.replace("[outletId]", Long.toString(outletId)));
    }

    /**
     * Builds a command with only the route, visit flag, user filter and outletByAll. A null status
     * adds no status clause, 0 adds no excluded outlet, and false leaves out the added outlet
     * branch. The provider then checks the SQL without reading any rows. Today's routes and
     * preferences are still read while the text is built.
     */
    public static boolean validateFilterQuery(long routeId,
                                              boolean startFromVisit,
                                              @Nullable String sqlFilter,
                                              boolean outletByAll) {
        DbOutlets.DbOutletsGetOutletsListCmd cmd = DbOutlets.createOutletList(routeId,
                null,
                startFromVisit,
                0,
                null,
                null,
                sqlFilter,
                null,
                null,
                false,
                outletByAll);
        return cmd.validateSql();
    }

    /**
     * Holds the finished outlet list SQL and its filter text. The constructor builds both by
     * calling update, and a later update call rebuilds them in place. getItems runs the SQL again
     * on every call.
     */
    public static class DbOutletsGetOutletsListCmd {
        private String mSqlCmd;
        /**
         * The same builder is still appended to after being stored, so getFilter's text also
         * contains extraFilter and the excluded outlet clause.
         */
        private StringBuilder mSqlFilterExpression;

        private DbOutletsGetOutletsListCmd(long routeId,
                                           Integer status,
                                           boolean startFromVisit,
                                           long excludedOutletId,
                                           String extraFilter,
                                           String outletListSortOrder,
                                           @Nullable String sqlFilter,
                                           String lastSoldOutletTypeIds,
                                           String sqlFilterSuffix,
                                           boolean isVisitWithAddingOutlet,
                                           boolean outletByAll) {
            update(routeId, status, startFromVisit, excludedOutletId, extraFilter, outletListSortOrder,
                    sqlFilter, lastSoldOutletTypeIds, sqlFilterSuffix, isVisitWithAddingOutlet, outletByAll);
        }

        @NonNull
        public List<OutletListModel> getItems() {
            return OutletModelDao.get().getOutletListModels(mSqlCmd);
        }

        /**
         * Every filter fragment goes into [filter], which follows "WHERE rf.Ol_id=o.Ol_id". So
         * sqlFilter, sqlFilterSuffix and extraFilter must each begin with their own connector,
         * such as "AND ...". A bare condition would break the SQL.
         */
        public void update(long routeId,
                           Integer status,
                           boolean startFromVisit,
                           long excludedOutletId,
                           String extraFilter,
                           String outletListSortOrder,
                           @Nullable String sqlFilter,
                           String sqlFilterSuffix,
                           String lastSoldOutletTypeIds,
                           boolean isVisitWithAddingOutlet,
                           boolean outletByAll) {
            StringBuilder sqlFilterExpression = new StringBuilder();
            if (!TextUtils.isEmpty(sqlFilter))
                sqlFilterExpression.append(sqlFilter);
            if (!TextUtils.isEmpty(sqlFilterSuffix))
                sqlFilterExpression.append(" ").append(sqlFilterSuffix);
            // lastSoldOutletTypeIds is placed into IN(...) unchanged, so it must be a
            // comma-separated id list. For example, "1,3" gives "lso.LastSoldOutletType_Id
            // IN(1,3)", correlated to the outer outlet through o.OL_Id.
            if (!TextUtils.isEmpty(lastSoldOutletTypeIds)) {
                String filterLastSoldOutlets =
                        " AND EXISTS(" +
                                "SELECT 1 FROM tblLastSoldOutlets lso " +
                                "WHERE lso.OL_Id=[outletId] " +
                                "AND lso.LastSoldOutletType_Id IN([lastSoldTypes])" +
                                ")";
                filterLastSoldOutlets = filterLastSoldOutlets.replace("[outletId]", "o.OL_Id").replace("[lastSoldTypes]", lastSoldOutletTypeIds);
                sqlFilterExpression.append(" ").append(filterLastSoldOutlets);
            }
            String additionalFilter = "";
            // Status 2 with startFromVisit set gives " AND (Status=2 OR (...))", which also admits
            // non-9 outlets reached through shared activities. Without startFromVisit it gives "
            // AND (Status=2 )". A null status, 255 or ROUTE_NOT_FOUND adds nothing, and -100 adds
            // " AND Status <> 9 ".
            if (status != null && status != OUTLET_STATUS_ALL && routeId != ROUTE_NOT_FOUND && status != OUTLET_STATUS_ALL_NOT_INACTIVE)
                additionalFilter = " AND (Status=[status] [activity_all_statuses])"
                        .replace("[status]", Integer.toString(status))
                        .replace("[activity_all_statuses]", startFromVisit ? FILTER_ACTIVITY_ALL_STATUSES : "");
            else if (status != null && status == OUTLET_STATUS_ALL_NOT_INACTIVE)
                additionalFilter = " AND Status <> " + OUTLET_STATUS_NOT_ACTIVE + " ";
            sqlFilterExpression.append(additionalFilter);
            mSqlFilterExpression = sqlFilterExpression;
            if (!TextUtils.isEmpty(extraFilter))
                sqlFilterExpression.append(extraFilter);
            // 0 means no outlet is excluded. Any other id is removed from the list by its o.Ol_id.
            if (excludedOutletId != 0L) {
                sqlFilterExpression.append(" AND o.Ol_id <> ").append(excludedOutletId).append(" ");
            }

            // Stays empty when outletByAll is set. Otherwise the set returned by DbTodayRoute
            // replaces it, and its size decides below whether today's routes replace routeId.
            HashSet<Long> routes = new HashSet<>();
            if (!outletByAll) {
                routes = DbTodayRoute.getAllTodayRoutesIds(routes);
            }

            // Joins (if required)
            String corePagePrefAliasLS = null;
            // For each outlet, ColorIDBits packs two bits per colour at bit offset 2*(ColorID-1).
            // The value is 1 when the linked focus list has UseColorOfCountry=0, and 2 otherwise,
            // including when there is no focus list. For example, ColorID 3 without a focus list
            // adds 2<<4 = 32. sum(DISTINCT) counts each shifted value once per outlet.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
                corePagePrefAliasLS = (" LEFT JOIN (" +
                        "SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                        "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                        "GROUP BY lso.Ol_Id" +
                        ") ls" +
                        " ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ").replace("[tblOutletsAlias]", "o");

            // [routeId] keeps the single routeId for ROUTE_NOT_FOUND, outletByAll, -1 or at most
            // one today route. Otherwise it becomes today's ids joined, for example {5,7} gives
            // "5,7", and the -1/-2 branches of rf then match nothing. The sort fragments end with
            // a comma because [external_sort_order_by_visit_time] comes before IsAdded and
            // [external_sort_order] before rf.Ol_Number. The visit-time ordering applies only when
            // no explicit sort is given and outletByAll is false. The two coordinate values are
            // ones the visit subquery treats the same as null, so GPS rows made only of them are
            // not joined.
            mSqlCmd = sOUTLET_LIST_QUERY
                    .replace("[startFromVisit]", startFromVisit ? "1" : "0")
                    .replace("[filter]", FilterHelper.setupGps(sqlFilterExpression.toString()))
                    .replace("[routeId]", routeId == ROUTE_NOT_FOUND || outletByAll || routeId == -1 || routes.size() <= 1 ? Long.toString(routeId) : TextUtils.join(",", routes))
                    .replace("[fakeLatitude]", String.valueOf(85))
                    .replace("[fakeLongitude]", String.valueOf(-15))
                    .replace("[external_sort_order_by_visit_time]", (TextUtils.isEmpty(outletListSortOrder) && !outletByAll) ?
                        "CASE WHEN WasVisitedToday AND EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='ShowVisitedPointsAtTheTopOfTodayRouteList' AND Value=1) THEN " +
                        "max(date(ch.OLCardDate)||time(ch.EndTime)) ELSE " +
                        "NULL END DESC," : "")
                    .replace("[external_sort_order]", TextUtils.isEmpty(outletListSortOrder) ? "" : outletListSortOrder + ",")
                    .replace("[lastSoldExpression]", corePagePrefAliasLS != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", corePagePrefAliasLS == null ? "" : corePagePrefAliasLS)
                    .replace("[addedOutlets]", isVisitWithAddingOutlet ? getAddedOutletsWhere(startFromVisit) : "");
        }

        /**
         * Delegates the check of the current mSqlCmd to MainDbProvider and does not read any rows.
         */
        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        public String getSql() {
            return mSqlCmd;
        }

        /**
         * Never null after construction, because the constructor always runs update, which assigns
         * the builder.
         */
        public String getFilter() {
            return mSqlFilterExpression.toString();
        }

        /**
         * Joins the ids with "','" inside the template's outer quotes, so [12, 40] becomes "IN (
         * '12','40' )". FILTER_ACTIVITY_ALL_STATUSES is added only when the list is opened from a
         * visit.
         */
        private String getAddedOutletsWhere(boolean startFromVisit) {
            return GET_ADDED_OUTLETS
                    .replace("[addedOlIds]", StringUtils.join(DbTodayRoute.getAddedOutlets(), "','")).replace("[activity_all_statuses]", startFromVisit ? FILTER_ACTIVITY_ALL_STATUSES : "");
        }
    }

    /**
     * rf collects candidate outlets: all outlets (-1), outlets off every active route (-2), active
     * rows of the given routes with their Ol_Number, and optionally added outlets. In v, expr is
     * date(10 chars)+time(8 chars)+today flag+card id. The max picks the latest card, position 19
     * holds its today flag and position 20 onward its OLCard_Id for the GPS and draft joins.
     * VisitsLocked is true on an ordered route when an earlier active outlet (lower Ol_Number, or
     * lower id when Ol_Number is 0) has no non-edit card today.
     */
    private static final String sOUTLET_LIST_QUERY =
            "SELECT o.Ol_id _id," + "CASE WHEN useRealData THEN OLTradingName ELSE OLName END Name, OLName, OLAddress, OLDeliveryAddress, " +
                    "coalesce(pc.PComp_Name, '-') ParentLegalName, coalesce(pc.PComp_Addr, '-') ParentLegalAddress, " +
                    "Status, v.hasNotSyncedVisits HasNotSyncedVisits, " +
                    "(v.Latitude is not null) HasVisitGpsData, " +
                    "(v.FinishLatitude is not null) HasVisitFinishGpsData, " +
                    "(c.Latitude is not null) HasOutletGpsData, " +
                    "v.Latitude VisitLatitude, v.Longitude VisitLongitude, " +
                    "v.FinishLatitude VisitFinishLatitude, v.FinishLongitude VisitFinishLongitude, " +
                    "c.Latitude OutletLatitude, c.Longitude OutletLongitude, " +
                    "rf.isAdded  IsAdded, " +
                    "r.IsOrdered AND EXISTS(" +
                    "SELECT 1 FROM tblOutletRoutes ur " +
                    ",tblOutlets uo " +
                    " WHERE r.IsOrdered" +
                    " AND ur.Route_id  IN([routeId])" +
                    " AND ur.STATUS = 2" +
                    " AND ( " +
                    "ur.Ol_number < rf.Ol_number OR " +
                    "( ur.Ol_number = 0 AND ur.Ol_id < rf.Ol_id ) ) " +
                    "AND ur.Ol_id = uo.Ol_id " +
                    "AND uo.STATUS = 2 " +
                    "AND ur.Ol_id not in (" +
                    "SELECT ol_id FROM tblOutletCardH WHERE DATE (OLCardDate) = DATE ('now','localtime') AND Edit=0) " +
                    ") VisitsLocked, " +
                    "(mercHiberData.HiberId IS NOT NULL) HasMerchHiberData," +
                    "v.hasTodayVisit WasVisitedToday, v.Draft Draft, " +
                    "EXISTS ( " +
                    "SELECT 1" +
                    " FROM tblOutletOrderH oh INNER JOIN tblOutletCardH ch ON ch.OLCard_Id = oh.OLCard_Id " +
                    "WHERE ch.OL_Id = o.Ol_Id AND date(ch.OLCardDate) = date('now', 'localtime')) hasOrders" +
                    ", [lastSoldExpression] LastSold" +
                    ", content.EntityId IS NOT NULL HasCDBContentRows" +
                    " FROM ( " +
                    "SELECT Ol_id, 0 Ol_Number, 0 isAdded FROM tblOutlets " +
                    "WHERE " + DbOutlets.ROUTE_ALL_OUTLETS + " IN([routeId]) " +
                    "UNION ALL " +
                    "SELECT o.Ol_id, 0," + " 0 isAdded FROM tblOutlets o " +
                    "WHERE " + DbOutlets.ROUTE_OTHER_OUTLETS + " IN([routeId]) " +
                    "AND NOT EXISTS(" +
                    "SELECT 1 FROM tblOutletRoutes WHERE Ol_Id=o.Ol_Id AND Status=2" +
                    ") " +
                    "UNION ALL " +
                    "SELECT o.Ol_id, r.Ol_Number," + " 0 isAdded FROM tblOutletRoutes r, tblOutlets o " +
                    "WHERE r.Route_id IN([routeId]) " +
                    "AND r.Status=2" +
                    " AND r.Ol_id=o.Ol_id" +
                    " [addedOutlets] " +
                    ") rf " +
                    "LEFT JOIN (SELECT sum(pref_id=84 and prefValue!='2') noGUIv2,sum(pref_id=-15 and prefValue='1') useRealData FROM tblPreferences WHERE Pref_Id IN(-15,84)) x " +
                    "LEFT JOIN (SELECT IsOrdered FROM tblRoutes WHERE Route_id IN([routeId])) r, " +
                    "tblOutlets o " +
                    "LEFT JOIN ( " +
                    "SELECT MIN(c.PComp_Name) PComp_Name, c.PComp_Addr, l.ol_id " +
                    "FROM tblParentCompanies c, tblOutletByParentCompanies l " +
                    "WHERE exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) and c.PComp_Id=l.PComp_Id GROUP BY l.OL_Id " +
                    "UNION ALL " +
                    "SELECT c.PComp_Name, c.PComp_Addr, o.ol_id " +
                    "FROM tblOutlets o, tblParentCompanies c " +
                    "WHERE not exists(select 1 from tblPreferences where pref_id=403 and prefValue=1) and c.PComp_Id=o.ParentComp_Id " +
                    ") pc " +
                    "ON pc.ol_id=o.OL_Id " +
                    "LEFT JOIN " +
                    "tblOutletCoordinates c " +
                    "ON rf.OL_Id=c.OL_Id " +
                    "LEFT JOIN ( " +
                    "SELECT h.Ol_id, h.hasNotSyncedVisits, h.hasTodayVisit, g.Latitude, g.Longitude, g.FinishLatitude, g.FinishLongitude, doh.Draft " +
                    "FROM " +
                    "(SELECT Ol_id,substr(max(date(OLCardDate)|| cast(("
                    + SyncStatusFlag.qryIsSyncedCommited("ch.SyncStatus")
                    + ")=0 as text)), 11) & max(date(OLCardDate) = date('now', 'localtime')) hasNotSyncedVisits,max(date(OLCardDate)||time(BeginTime)||CAST(date(OLCardDate)=date('now','localtime') AS text)||CAST(olCard_id AS text)) expr,max(date(OLCardDate)=date('now','localtime')) hasTodayVisit " +
                    "FROM tblOutletCardH ch " +
                    "INNER JOIN tblMobileModuleUser mmu ON mmu.OrgStructureId = ch.OrgStructureId " +
                    "WHERE Edit=0 AND QuickOrder!=1 AND (NOT " + "(" + SyncStatusFlag.qryIsSynced("ch.SyncStatus") + ")" + " OR date(OlCardDate)=date('now','localtime')) " +
                    "GROUP BY Ol_id) h " +
                    "LEFT JOIN tblOutletCardGPS g " +
                    "ON cast(substr(expr,20) as int)=g.OLCard_Id AND cast(substr(expr,19,1) as int)!=0 AND " +
                    "(ifnull(g.Latitude,[fakeLatitude])!=[fakeLatitude] OR ifnull(g.Longitude,[fakeLongitude])!=[fakeLongitude] OR " +
                    "ifnull(g.FinishLatitude,[fakeLatitude])!=[fakeLatitude] OR ifnull(g.FinishLongitude,[fakeLongitude])!=[fakeLongitude]) " +
                    "LEFT JOIN tblOutletCardH doh ON cast(substr(expr,20) as int)=doh.OLCard_Id " +
                    ") v " +
                    "ON rf.Ol_Id=v.Ol_Id " +
                    "LEFT JOIN tblOutletCardH ch ON ch.OL_Id = rf.OL_Id AND v.hasTodayVisit " +
                    "LEFT JOIN " +
                    "(" +
                    "SELECT HiberId FROM hMSCommonResult " +
                    "UNION " +
                    "SELECT HiberId FROM hMSObjectResult " +
                    "UNION " +
                    "SELECT HiberId FROM hMSPhotos " +
                    ") AS mercHiberData " +
                    "ON [startFromVisit] AND mercHiberData.HiberId = o.Ol_Id " +
                    "[lastSoldQuery] " +
                    "LEFT JOIN ( " +
                        "SELECT DISTINCT ce.EntityId EntityId " +
                        "FROM tblContentByEntity ce " +
                        "INNER JOIN tblContent c ON c.ContentID = ce.ContentID " +
                        "WHERE ce.EntityTypeId IN(" + ContentTypes.OutletImages.getValue() + ") AND ce.Status!=9 " +
                    ") content " +
                    "ON content.EntityId=o.Ol_id " +
                    "WHERE rf.Ol_id=o.Ol_id " +
                    "[filter] " +
                    "GROUP BY _id " +
                    "ORDER BY [external_sort_order_by_visit_time] IsAdded, [external_sort_order] " +
                    "rf.Ol_Number, " +
                    "Name COLLATE LOCALIZED";

    /**
     * Returns the outlet status values from GET_OUTLET_FILTER_STATUS as filter list items, ordered
     * by key.
     */
    @NonNull
    public static List<ListItemValueModel> getFilterStatus() {
        return FiltersDao.get().getListItemValueModels(GET_OUTLET_FILTER_STATUS).asList(ListItemValueModel::new);
    }
}
