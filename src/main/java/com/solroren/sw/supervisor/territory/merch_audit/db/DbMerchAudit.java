/*
 * Builds SQLite query text for a merchandiser audit screen and runs it through the app's DAOs.
 * Shared templates carry bracketed placeholders that are filled with String.replace. DbOutletsCmd
 * fills the outlet template in one of two ways: from list filter state, yielding one comma-joined
 * string of outlet IDs, or from such an ID string plus a merchandiser and an audit date, yielding
 * per-outlet route and visit flags. The ID string from getOutletIds is the input that getOutlets
 * expects. The other queries list merchandisers, their visit dates, and the first and last visit
 * times of one day.
 */
package com.solroren.sw.supervisor.territory.merch_audit.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.territory.TerritoryDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.territory.ListState;

import java.util.List;

public class DbMerchAudit {
    /**
     * The command is built with no merchandiser and audit date 0, so its rows keep only outlets in
     * ids that are also in a route of that day or were visited that day by merchandiser "-1".
     */
    public static DbOutletsCmd getOutlets(String outletIds){
        return new DbOutletsCmd(outletIds);
    }

    /**
     * The filter-state query aggregates every matching outlet into one group_concat row. When
     * nothing matches, group_concat gives NULL, which is turned into "" here.
     */
    public static String getOutletIds(ListState listState){
        DbOutletsCmd outlets = new DbOutletsCmd(listState);
        String olIds = outlets.getOlIds();
        return olIds == null  ? "" : olIds;
    }

    /**
     * Each organizational-structure node is grouped to one row; Delegated becomes the colour flag.
     * The coalesce falls back from "LName FName SName" to Name and then to the [staffName]
     * literal. Any NULL staff part makes each concatenation NULL, so the literal is used only when
     * no staff row is joined.
     */
    private static final String MERCH_LIST_FOR_OUTLETS_SQL =
            "SELECT os.OrgStructureID FilterStringId, os.Name " +
                    "|| coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('||st.Name||')', '[staffName]') " +
                    " FilterValue, -1 FilterIntId, os.Delegated FilterIsColored " +
            "FROM tblOutletCardH oh " +
            "INNER JOIN tblOrganizationalStructure os ON oh.OrgStructureID = os.OrgStructureID " +
            "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID " +
            "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id " +
            "WHERE oh.Ol_Id IN ([outlet_ids_list]) " +
            "GROUP BY FilterStringId " +
            "ORDER BY FilterValue COLLATE LOCALIZED ";



    public static List<ListItemValueModelColored> getMerchListForOutlets(String ids){
        // [staffName] sits inside a quoted SQL literal, so the label's apostrophes are doubled to
        // keep that literal closed. Outside B_MARS_MODE it becomes an empty string and only the
        // node name is shown.
        String sql = MERCH_LIST_FOR_OUTLETS_SQL
                .replace("[outlet_ids_list]", ids)
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ? " (" + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "");
        return FiltersDao.get().getListItemValueModelColoreds(sql).asList(ListItemValueModelColored::new);
    }

    public static DbVisitDatesCmd getVisitDatesForMerch(String merchId){
        return new DbVisitDatesCmd(merchId);
    }

    /**
     * FilterStringId keeps the raw card date, while FilterValue shows it as dd-mm-yyyy. Grouping
     * by the shown value merges several cards of one day into one entry, newest first.
     */
    private static final String MERCH_VISIT_DATES_SQL =
            "SELECT CAST(oh.OLCardDate AS TEXT) FilterStringId, strftime('%d-%m-%Y', oh.OLCardDate) FilterValue, -1 FilterIntId " +
            "FROM tblOutletCardH oh " +
            "WHERE oh.OrgStructureID = '[merch_id]' " +
            "GROUP BY FilterValue " +
            "ORDER BY oh.OLCardDate DESC ";

    /**
     * The double is written into date(...) as a plain number, which SQLite date() reads as a
     * Julian day number. A null merchId becomes an empty literal that no OrgStructureID of the
     * form '...' is expected to match.
     */
    public static String getWorkingTimeSql(String merchId, double visitDate){
        return MERCH_WORKING_DAY_SQL.replace("[visit_date]", String.valueOf(visitDate)).replace("[merch_id]", merchId == null ? "" : merchId);
    }

    /**
     * Returns one row with the earliest BeginTime and the latest EndTime as HH:MM. With no
     * matching cards, both columns are NULL.
     */
    private static final String MERCH_WORKING_DAY_SQL =
            "SELECT strftime('%H:%M', min(oh.BeginTime)), strftime('%H:%M', max(oh.EndTime)) " +
            "FROM tblOutletCardH oh " +
            "WHERE date(oh.OLCardDate) = date([visit_date]) " +
            "AND oh.OrgStructureID = '[merch_id]' ";



    /**
     * Holds one finished SQL string. Calling update rebuilds it, and getItems or getOlIds runs
     * whatever was built last.
     */
    public static class DbOutletsCmd{
        private String mSqlCmd;
        /**
         * Keeps the joined AND-fragments from the filter-state path. Only that path sets it.
         */
        private StringBuilder mSqlFilterExpression;

        private DbOutletsCmd(ListState listState){
            update(listState);
        }

        private DbOutletsCmd(String ids){
            update(null, 0, ids);
        }

        /**
         * Every optional filter is either "" or a fragment starting with AND, so it can follow the
         * template's "WHERE 1" in any combination.
         */
        public void update(ListState listState){
            String network = listState.mNetworkId == 0 ? "" : " AND o.Network_Id = " + listState.mNetworkId;
            String segment = "";
            if(listState.mSegmentId != 0)
                segment = " AND EXISTS " + SEGMENT_FILTER_INNER_SQL
                        .replace("[segmentId]", Integer.toString(listState.mSegmentId));
            String subtype = "";
            if(listState.mSubTypeId != 0)
                subtype = " AND EXISTS " + SUBTYPE_FILTER_INNER_SQL
                        .replace("[subTypeId]", Integer.toString(listState.mSubTypeId));
            String type = "";
            // The type filter is added only when no subtype is chosen, so a set subtype takes
            // precedence. For example, typeId 4 with subTypeId 9 filters by subtype 9 alone.
            if(listState.mSubTypeId == 0 && listState.mTypeId != 0) {
                type = " AND EXISTS " + TYPE_FILTER_INNER_SQL
                        .replace("[typeId]", Integer.toString(listState.mTypeId));
            }
            // The t alias used here and the PComp_Name search column come from
            // SEGMENT_FILTERS_DATA_SQL, which only this path inserts as [filters_data].
            String territory = TextUtils.isEmpty(listState.mTerritoryId)
                    ? ""
                    : " AND t.OrgStructureID = '" + listState.mTerritoryId + "' ";
            String route = TextUtils.isEmpty(listState.mSubordinateRouteId)
                    ? ""
                    : " AND o.OL_ID IN (SELECT OL_Id FROM tblOutletRoutesSvm " +
                    "WHERE Route_Id = '" + listState.mSubordinateRouteId + "') ";
            String custom = TextUtils.isEmpty(listState.mCustomFilter)
                    ? ""
                    : " " + listState.mCustomFilter ;
            String favorites = TextUtils.isEmpty(listState.mFavoritesFilter)
                    ? ""
                    : " " + listState.mFavoritesFilter;
            // mLastSoldFilter is placed verbatim inside IN(...), so it must already be a
            // comma-separated list of type IDs.
            String lastSold = TextUtils.isEmpty(listState.mLastSoldFilter) ? "" : (
                        " AND EXISTS(SELECT 1 " +
                        "FROM tblLastSoldOutlets lso " +
                        "WHERE lso.OL_Id=[outletId] " +
                        "AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))")
                                .replace("[outletId]", "o.OL_Id")
                                .replace("[lastSoldTypes]", listState.mLastSoldFilter);

            mSqlFilterExpression = new StringBuilder(String.format("%s%s%s%s%s%s%s%s%s", territory, network, segment, subtype, type, route, custom, favorites, lastSold));
            String lastSoldQuery = null;
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                // Each last-sold colour gets its own two bits: the value 1 or 2 is shifted left by
                // (ColorID-1)*2. For example, ColorID 3 with UseColorOfCountry 0 gives 1<<4 = 16,
                // and with UseColorOfCountry NULL or nonzero it gives 2<<4 = 32. sum(DISTINCT ...)
                // then ORs the different colours of one outlet together.
                lastSoldQuery = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                        "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                        "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
                lastSoldQuery = lastSoldQuery.replace("[tblOutletsAlias]", "o");
            }

            // Without the joined ls subquery the column is the constant 0, so LastSold still
            // exists for readers of either query.
            String lastSoldExpression =  lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0";

            String searchString = listState.getSearchString();
            String search = "";
            if(!TextUtils.isEmpty(searchString))
                search = Utils.genSearchStr(SEARCH_PROJECTION, searchString);

            // With no GROUP BY, group_concat folds all filtered outlets into a single row. The
            // Name and LastSold columns then take values from one of those rows.
            mSqlCmd = OUTLETS_LIST_SQL
                    .replace("[select_columns]", ("group_concat(o.Ol_Id, ','), " +
                            "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
                            "[lastSoldExpression] LastSold ").replace("[lastSoldExpression]", lastSoldExpression))
                    .replace("[route_data]", "")
                    .replace("[filters_data]", SEGMENT_FILTERS_DATA_SQL)
                    .replace("[group_by]", "")
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[selection]", search)
                    .replace("[sortOrder]", "")
                    .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery:"");
        }

        /**
         * The placeholders in SEGMENT_ROUTE_DATA_SQL are filled only by the later [audit_date] and
         * [merch_id] replacements. Those replacements must therefore stay after [route_data] in
         * the chain.
         */
        public void update(String merchId, double auditDate, String olIds){
            // An empty or null merchandiser becomes "-1", so the quoted comparisons below always
            // get a non-empty literal.
            if(TextUtils.isEmpty(merchId))
                merchId = "-1";

            String lastSoldQuery = null;
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {

                lastSoldQuery = " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id " +
                        "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id " +
                        "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";
                lastSoldQuery = lastSoldQuery.replace("[tblOutletsAlias]", "o");
            }

            String lastSoldExpression =  lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0";

            mSqlCmd = OUTLETS_LIST_SQL
                    .replace("[select_columns]", SEGMENT_OUTLET_MODEL_SELECT_SQL.replace("[lastSoldExpression]", lastSoldExpression))
                    .replace("[route_data]", SEGMENT_ROUTE_DATA_SQL)
                    .replace("[filters_data]", "")
                    .replace("[group_by]", "GROUP BY o.OL_Id")
                    .replace("[$$filter$$]", " AND (IsInRoute OR " +
                            "visited.OrgStructureID = '" + merchId + "' OR " +
                            "route.OrgStructureID = '" + merchId + "') ")
                    .replace("[selection]", " AND o.OL_Id IN (" + olIds + ") ")
                    .replace("[sortOrder]", "ORDER BY IsInRoute DESC, route.OL_Number, Name COLLATE LOCALIZED ")
                    .replace("[audit_date]", String.valueOf(auditDate))
                    .replace("[merch_id]", TextUtils.isEmpty(merchId) ? "-1" : merchId)
                    .replace("[lastSoldQuery]", lastSoldQuery != null ? lastSoldQuery:"");
        }

        public List<MerchAuditOutletsModel> getItems(){
            return TerritoryDao.get().getMerchAuditOutletsModels(mSqlCmd);
        }

        /**
         * Expects the query to yield a single string, which the filter-state variant gives as its
         * group_concat column.
         */
        public String getOlIds(){
            return MainDbProvider.queryForString((mSqlCmd));
        }
    }

    public static class DbVisitDatesCmd{
        private String mSqlCmd;

        private DbVisitDatesCmd(String merchId){
            update(merchId);
        }

        public void update(String merchId){
            mSqlCmd = MERCH_VISIT_DATES_SQL
                    .replace("[merch_id]", merchId == null ? "" : merchId);
        }

        public List<ListItemValueModel> getList(){
            return FiltersDao.get().getListItemValueModels(mSqlCmd).asList(ListItemValueModel::new);
        }
    }

    /**
     * The x subquery always yields exactly one row, so the join without ON never drops outlets.
     * Its sums are nonzero when preference -15 or -16 is '1', and that acts as true in the CASE
     * expressions. "WHERE 1" lets every inserted fragment begin with AND.
     */
    private static final String OUTLETS_LIST_SQL =
            "SELECT [select_columns] FROM tblOutlets o " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 AND prefValue='1') useRealAddress, sum(pref_id=-15 AND prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
                    "[filters_data] " +
                    "[route_data] " +
                    "[lastSoldQuery] " +
                    "WHERE 1 [selection] [$$filter$$] [group_by] [sortOrder]";

    /**
     * WasVisited is 1 only when the visited join found a card for the outlet. IsInRoute is true
     * only when a route row matched on the audit date.
     */
    private static final String SEGMENT_OUTLET_MODEL_SELECT_SQL =
            "o.OL_Id OL_Id, o.Ol_Code Ol_Code, " +
            "CASE WHEN useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
            "o.OLDeliveryAddress OlDeliveryAddress, o.OlAddress OlAddress, " +
            "ifnull(o.OL_Id = visited.OL_Id, 0) WasVisited, route.Route_Id IS NOT NULL IsInRoute, [lastSoldExpression] LastSold ";

    /**
     * The two UNION ALL branches are gated by opposite checks on preference 403, so only one
     * supplies parent-company names. In t, the max of IsMain concatenated with OrgStructureID
     * picks one owner node per outlet. Its first character is split back out as isMain, so a link
     * with IsMain 1 sorts above 0.
     */
    private static final String SEGMENT_FILTERS_DATA_SQL =
            "LEFT JOIN ( " +
                    "SELECT min(c.PComp_Name) PComp_Name, l.ol_id FROM tblParentCompanies c, tblOutletByParentCompanies l WHERE exists(SELECT 1 FROM tblPreferences WHERE pref_id=403 AND prefValue=1) AND c.PComp_Id=l.PComp_Id GROUP BY l.OL_Id union all " +
                    "SELECT c.PComp_Name, o.ol_id FROM tblOutlets o, tblParentCompanies c WHERE not exists(SELECT 1 FROM tblPreferences WHERE pref_id=403 AND prefValue=1) AND c.PComp_Id=o.ParentComp_Id ) pc " +
            "ON pc.ol_id=o.OL_Id " +
            "LEFT JOIN ( " +
            "SELECT ol_id, cast(substr(xx,1,1) as int) isMain, substr(xx,2) OrgStructureID FROM ( " +
            "SELECT oo.ol_id, max(s.IsMain||s.OrgStructureID) xx FROM tblMobileModuleUser u, " +
            "tblStaffOrganizationalStructureLinks ul, " +
            "tblStaffOrganizationalStructureLinks s, tblOutletOwners oo " +
            "WHERE u.OrgStructureID=ul.OrgStructureID AND ul.isMain AND ul.Staff_id=s.Staff_id AND " +
            "date('now','localtime') between date(s.StartDate) AND ifnull(date(s.EndDate),date('now','localtime')) AND " +
            "s.OrgStructureID=oo.OrgStructureID GROUP BY oo.OL_Id ) ) t " +
            "ON o.ol_id=t.ol_id " +
            "LEFT JOIN ( " +
            "SELECT " +
            " sl.Ol_Id, group_concat(s.OLSubTypeName || '/' || " +
            "a.ActivityTypeName,';') TypeByBU " +
            "FROM tblOutletSubTypeLinks sl INNER JOIN tblOutletSubTypes s ON " +
            "sl.OLSubType_Id = s.OLSubType_Id INNER JOIN tblOutletTypes t ON s.OlType_Id = " +
            "t.OlType_Id INNER JOIN tblOutletGroupByActivityType g ON g.OLGroup_Id = " +
            "t.OLGroup_Id INNER JOIN tblActivityTypes a ON a.ActivityType=g.ActivityType " +
            "GROUP BY sl.Ol_Id ) type ON type.ol_id=o.OL_Id " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblNetworkExternalFormats nef ON nef.ExternalFormat_ID = o.ExternalFormat_ID " ;

    private static final String SEGMENT_FILTER_INNER_SQL =
            "(SELECT 1 FROM tblOutletSegmentLinks osl INNER JOIN tblOutletSegments os ON " +
            "os.SegmentId=osl.SegmentId WHERE osl.OL_Id=o.OL_Id " +
            "AND osl.SegmentId = [segmentId])";

    private static final String SUBTYPE_FILTER_INNER_SQL =
            "(SELECT 1 FROM tblOutletSubTypeLinks l " +
                    "WHERE o.OL_Id=l.OL_Id AND l.OLSubType_Id= [subTypeId])";

    private static final String TYPE_FILTER_INNER_SQL =
            "(SELECT 1 FROM tblOutletSubTypeLinks l " +
                    "INNER JOIN tblOutletSubTypes ost ON l.OLSubType_Id = ost.OLSubType_Id " +
                    "WHERE o.OL_Id=l.OL_Id AND ost.OlType_Id=[typeId])";

    /**
     * The route join needs a route of the merchandiser with a calculated day equal to the audit
     * date. The visited join takes that merchandiser's outlet cards on the same date.
     */
    private static final String SEGMENT_ROUTE_DATA_SQL =
            "LEFT JOIN( " +
                    "SELECT orsvm.OL_Id OL_Id, orsvm.OL_Number OL_Number, r.Route_Id Route_Id," +
                    "r.OrgStructureID FROM tblOutletRoutesSvm orsvm " +
                    "INNER JOIN tblRoutesSvm r ON r.OrgStructureID = '[merch_id]' " +
                    "AND r.Route_Id = orsvm.Route_Id " +
                    "INNER JOIN tblRouteCalculetedDays rcd ON rcd.Route_Id = r.Route_Id " +
                    "AND date(Date)= date([audit_date]))route ON route.OL_Id = o.OL_Id " +
            "LEFT JOIN (SELECT ch.Ol_Id OL_Id, ch.OrgStructureID OrgStructureID " +
            "FROM tblOutletCardH ch WHERE date(ch.OlCardDate)= date([audit_date]) " +
            "AND ch.OrgStructureID = '[merch_id]')visited ON visited.OL_Id = o.OL_Id ";

    /**
     * Columns handed to Utils.genSearchStr. Name and PComp_Name exist only as aliases of the
     * filter-state query, so this list is used only there.
     */
    private static final String[] SEARCH_PROJECTION = new String[] { "Name", "PComp_Name", "OlDeliveryAddress", "OlAddress", "o.OL_Id", "Ol_Code" };
}
