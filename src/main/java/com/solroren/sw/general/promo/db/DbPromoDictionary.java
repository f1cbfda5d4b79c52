/*
 * Builds and runs the SQLite queries behind a promo journal: lists of active promos, lists of
 * outlets that have active promos, each side seen from the other, filter option lists and a
 * promo's detail card. Every list query reads tmpPromoJournalOutletMap, a promo-to-outlet table
 * that initPromoOutletMapCache rebuilds once per sync date. getPromoActivitiesList,
 * getPromoOutletsList, getPromoDetails and getOutletListForFilter refresh it first, while the
 * other entry points expect it already filled. Each command class fills bracketed placeholders in
 * a SQL template by string replacement and stores the finished statement in mSqlCmd, which
 * getItems hands to PromoDao. A promo counts as active when today falls between its DateTo and its
 * DateFrom moved earlier by the day count held in preference 517.
 */
package com.solroren.sw.general.promo.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.promo.PromoActivityModel;
import com.solroren.dbProviders.mainDb.promo.PromoDao;
import com.solroren.dbProviders.mainDb.promo.PromoOutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.promo.PromoFilter;
import com.solroren.sw.general.promo.model.PromoDetailsModel;
import com.solroren.sw.general.promo.model.SimpleModelNameComment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members. The nested command classes have private constructors, so the static
 * factory methods below are how callers get them.
 */
public class DbPromoDictionary {

    /**
     * Refreshes the promo-outlet map before building the command. The constructor assembles the
     * SQL at once and, when a search text is set, already queries the map for its pre-check, so
     * the map must be current before construction.
     */
    public static DbPromoActivitiesListCmd getPromoActivitiesList(PromoFilter promoFilter, OutletFilters outletFilters) {
        initPromoOutletMapCache();
        return new DbPromoActivitiesListCmd(promoFilter, outletFilters);
    }

    /**
     * Refreshes the map first for the same reason as getPromoActivitiesList, because the outlets
     * command may query the map inside its constructor.
     */
    public static DbPromoOutletsListCmd getPromoOutletsList(PromoFilter promoFilter, OutletFilters outletFilters) {
        initPromoOutletMapCache();
        return new DbPromoOutletsListCmd(promoFilter, outletFilters);
    }

    /**
     * Does not refresh the map. It reads tmpPromoJournalOutletMap as an earlier refreshing call
     * left it.
     */
    public static DbPromoActivitiesForOutletListCmd getPromoActivitiesForOutlet(String olId, PromoFilter filter, OutletFilters outletFilters) {
        return new DbPromoActivitiesForOutletListCmd(olId, filter, outletFilters);
    }

    /**
     * Like getPromoActivitiesForOutlet, this reads the map without refreshing it, so a refreshing
     * entry point must have run earlier.
     */
    public static DbPromoOutletsForPromoActivities getOutletsForPromoActivities(String promoId, PromoFilter filter, OutletFilters outletFilters) {
        return new DbPromoOutletsForPromoActivities(promoId, filter, outletFilters);
    }

    /**
     * Search pre-check that yields 1 when at least one mapped outlet of a known promo matches the
     * outlet-name search and the outlet filter, and 0 otherwise. The LEFT JOINs keep outlets that
     * have no network or format row while still exposing the n and fo aliases. WHERE 1 lets each
     * inserted fragment start with AND.
     */
    private static final String EXISTS_OUTLETS_FOR_PROMO_ACTIVITIES = "SELECT EXISTS (" +
            "SELECT 1 FROM tblOutlets o " +
            "INNER JOIN tmpPromoJournalOutletMap pa ON pa.Ol_id = o.OL_Id " +
            "INNER JOIN tblPromoActivities a ON a.PromoActivities_ID = pa.PromoActivities_ID " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "WHERE 1 [outlet_search] [outlet_filter] " +
            ") ";

    /**
     * Returns every distinct outlet id mapped to an active promo as one comma-separated string,
     * for example 12,45,78. group_concat yields NULL when no row matches.
     */
    private static final String SQL_GET_OUTLET_IDS_FOR_FILTER = "SELECT group_concat(DISTINCT m.Ol_id) "
            + "FROM tmpPromoJournalOutletMap m, tblPromoActivities a "
            + "WHERE m.PromoActivities_ID=a.PromoActivities_ID "
            + "AND julianday('now','localtime','start of day') BETWEEN (a.DateFrom-ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) AND a.DateTo ";

    /**
     * Builds filter option rows with the FilterIntId, FilterStringId, FilterValue and sortOrder
     * aliases. GROUP BY lists each client once even when it runs several active promos, and EXISTS
     * limits the list to promos present in the map.
     */
    private static final String GET_PROMO_CLIENT_FOR_FILTER =
            "SELECT -1 FilterIntId, pc.PromoClient_ID FilterStringId, pc.Name FilterValue, 0 sortOrder " +
                    "FROM tblPromoActivities pa " +
                    "INNER JOIN tblPromoClients pc ON pa.PromoClient_ID = pc.PromoClient_ID " +
                    "WHERE julianday('now','localtime','start of day') BETWEEN (pa.DateFrom-ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),0)) AND pa.DateTo " +
                    " AND EXISTS(SELECT 1 FROM tmpPromoJournalOutletMap pam WHERE pam.PromoActivities_ID=pa.PromoActivities_ID) " +
                    "GROUP BY pc.PromoClient_ID";

    /**
     * Has the same shape and rules as the client option query, but is keyed by promo brand.
     */
    private static final String GET_PROMO_BRAND_FOR_FILTER =
            "SELECT -1 FilterIntId, pc.PromoBrand_ID FilterStringId, pc.Name FilterValue, 0 sortOrder " +
                    "FROM tblPromoActivities pa " +
                    "INNER JOIN tblPromoBrands pc ON pa.PromoBrand_ID = pc.PromoBrand_ID " +
                    "WHERE julianday('now','localtime','start of day') BETWEEN (pa.DateFrom-ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),0)) AND pa.DateTo " +
                    " AND EXISTS(SELECT 1 FROM tmpPromoJournalOutletMap pam WHERE pam.PromoActivities_ID=pa.PromoActivities_ID) " +
                    "GROUP BY pc.PromoBrand_ID";

    /**
     * Selects the active promos mapped to one outlet. Outlet_Count counts over the whole map for
     * each promo, so no outlet filter narrows it. The outlet id sits inside quotes, so callers
     * escape it before inserting it.
     */
    private static final String SQL_GET_PROMO_ACTIVITIES_FOR_OUTLET = "SELECT tpa.PromoActivities_ID, " +
            "tpa.Name Name, " +
            "tpa.DateFrom, " +
            "tpa.DateTo, " +
            "tpa.Comment, " +
            "tpa.PromoFocus_ID, " +
            "tpa.PromoMechanic_ID, " +
            "pm.Name PromoMechanic_Name, " +
            "tpa.PromoClient_ID, " +
            "tpa.PromoBrand_ID, " +
            "tpa.PromoPriority, " +
            "(SELECT count(DISTINCT cpam.Ol_id) FROM tmpPromoJournalOutletMap cpam WHERE cpam.PromoActivities_ID=tpa.PromoActivities_ID ) Outlet_Count " +
            "FROM tblPromoActivities tpa " +
            "INNER JOIN tblPromoMechanics pm ON pm.PromoMechanic_ID = tpa.PromoMechanic_ID " +
            "WHERE tpa.PromoActivities_ID IN (" +
            "SELECT pam.PromoActivities_ID FROM tmpPromoJournalOutletMap pam WHERE pam.Ol_id='[outlet_id]' ) " +
            "AND julianday('now', 'localtime', 'start of day') BETWEEN (tpa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) AND tpa.DateTo [search] " +
            "[filter] " +
            "ORDER BY [sort] ";

    /**
     * Selects active promos that have at least one outlet passing the outlet filter. The opa
     * subquery counts distinct filtered outlets per promo, and its INNER JOIN drops any promo with
     * no such outlet. DISTINCT collapses the one row per mapped outlet that the join with pam and
     * o produces. [routes_subquery] comes before WHERE because it is a JOIN clause.
     */
    private static final String SQL_GET_PROMO_ACTIVITIES_MAP = "SELECT DISTINCT pa.PromoActivities_ID, " +
            "pa.Name Name, " +
            "pa.DateFrom, " +
            "pa.DateTo, " +
            "pa.Comment, " +
            "pa.PromoFocus_ID, " +
            "pa.PromoMechanic_ID, " +
            "pm.Name PromoMechanic_Name, " +
            "pa.PromoClient_ID, " +
            "pa.PromoBrand_ID, " +
            "pa.PromoPriority, " +
            "opa.OL_Count Outlet_Count " +
            "FROM tmpPromoJournalOutletMap pam " +
            "INNER JOIN tblPromoActivities pa ON pam.PromoActivities_ID = pa.PromoActivities_ID " +
            "INNER JOIN tblPromoMechanics pm ON pm.PromoMechanic_ID = pa.PromoMechanic_ID " +
            "INNER JOIN tblOutlets o ON pam.Ol_Id = o.Ol_Id " +
            "INNER JOIN ( " +
            "SELECT count(DISTINCT o.Ol_id) OL_Count, pam.PromoActivities_ID " +
            "FROM tblOutlets o " +
            "INNER JOIN tmpPromoJournalOutletMap pam ON pam.Ol_id = o.OL_Id " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "[routes_subquery] " +
            "WHERE 1 [outlet_filter] " +
            "GROUP BY pam.PromoActivities_ID " +
            ") opa ON opa.PromoActivities_ID = pa.PromoActivities_ID " +
            "WHERE julianday('now', 'localtime', 'start of day') BETWEEN (pa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) AND pa.DateTo [search] " +
            "[filter] " +
            "ORDER BY [sort] ";

    /**
     * Selects outlets that have at least one active promo. promo_count counts, per outlet, the
     * active promos that pass the promo search and promo filter. ifnull turns outlets missing from
     * it into 0, and WHERE Promo_Count > 0 then drops them. The x row gives non-zero sums when
     * preference rows -15 or -16 hold '1', which switches Name to the trading name and OlAddress
     * to the delivery address. With no such rows the sums are NULL and the ELSE columns are used.
     */
    private static final String SQL_GET_OULETS_MAP =
            "SELECT DISTINCT pam.Ol_id, " +
                    "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
                    "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, " +
                    "ifnull(promo_count.PromoCount, 0) Promo_Count " +
                    "FROM tmpPromoJournalOutletMap pam " +
                    "INNER JOIN tblPromoActivities tpa ON pam.PromoActivities_ID = tpa.PromoActivities_ID " +
                    "INNER JOIN tblOutlets o ON o.OL_Id = pam.Ol_id " +
                    "LEFT JOIN ( " +
                    "SELECT tbo.OL_Id, count(DISTINCT tpa.PromoActivities_ID) PromoCount " +
                    "FROM tblPromoActivities tpa " +
                    "INNER JOIN tmpPromoJournalOutletMap tpaom ON tpa.PromoActivities_ID = tpaom.PromoActivities_ID " +
                    "INNER JOIN tblOutlets tbo ON tbo.OL_Id = tpaom.Ol_id " +
                    "INNER JOIN tblPromoMechanics pm ON pm.PromoMechanic_ID = tpa.PromoMechanic_ID " +
                    "WHERE julianday('now','localtime','start of day') BETWEEN (tpa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) AND tpa.DateTo [search] [promo_filter] " +
                    "GROUP BY tbo.OL_Id " +
                    ") promo_count ON promo_count.OL_Id = o.OL_Id " +
                    "[routes_subquery] " +
                    "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
                    "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  " +
                    "WHERE Promo_Count > 0 [outlet_search] " +
                    "[filter] " +
                    "ORDER BY [sort] ";

    /**
     * Rebuilds the map in order: create the table if missing, empty it, then refill it. Pairs come
     * from tblPromoActivityOutletMap: all of them when preference 480's value is not '1',
     * otherwise only pairs with a tblOutletOwners row for the same org structure and outlet. If
     * preference 480 has no row, the subquery gives NULL and only owner-matched pairs stay.
     * DISTINCT and the composite primary key keep each promo-outlet pair once.
     */
    public static final String[] sSQL_INIT_PROMO_OUTLET_MAP_CACHE = {
            "CREATE TABLE IF NOT EXISTS tmpPromoJournalOutletMap (Ol_id INTEGER NOT NULL, PromoActivities_ID INTEGER NOT NULL, PRIMARY KEY(PromoActivities_ID, Ol_id))",
            "DELETE FROM tmpPromoJournalOutletMap",
            "INSERT INTO tmpPromoJournalOutletMap (PromoActivities_ID, Ol_id) " +
                    "SELECT DISTINCT m.PromoActivities_ID, m.Ol_id from tblPromoActivityOutletMap m " +
                    "LEFT JOIN tblOutletOwners oo ON oo.OrgStructureId=m.OrgStructureId AND oo.Ol_id=m.Ol_id " +
                    "WHERE (SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id"
    };

    /**
     * Selects the header of one promo. It returns no row once the promo is outside its active
     * window, and then this query sets none of the model's fields.
     */
    private static final String SQL_GET_PROMO_DETAILS = "SELECT pa.PromoActivities_ID, " +
            "pa.Name Promo_Name, " +
            "pa.DateFrom, " +
            "pa.DateTo, " +
            "pm.Name Mechanic_Name, " +
            "pm.Comment Mechanic_Comment, " +
            "pa.Comment Comment " +
            "FROM tblPromoActivities pa " +
            "INNER JOIN tblPromoMechanics pm ON pm.PromoMechanic_ID = pa.PromoMechanic_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]' AND " +
            "julianday('now', 'localtime', 'start of day') BETWEEN (pa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) AND pa.DateTo ";

    /**
     * Selects the name and comment of every support linked to the promo. It has no date check, so
     * it returns rows for an inactive promo too.
     */
    public static final String SQL_GET_SUPPORTS_FOR_PROMO_ACTIVITY = "SELECT ps.Name, ps.Comment FROM tblPromoSupports ps " +
            "INNER JOIN tblPromoActivitiesSupport pas ON pas.PromoSupport_ID = ps.PromoSupport_ID " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pas.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]'";

    /**
     * The five item queries share a pattern. Each joins tblPromoActivitiesByItem to a different
     * catalogue table and requires a different pa.ObjectType value (0 here, then 1, 3, 2 and 4
     * below), so a promo row matches at most one of them.
     */
    private static final String SQL_GET_PRODUCTS_FOR_PROMO_ACTIVITY = "SELECT p.ProductName " +
            "FROM tblProducts p " +
            "INNER JOIN tblPromoActivitiesByItem pabi ON p.Product_Id = pabi.Item_id " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 0";

    private static final String SQL_GET_PRODUCT_COMBINE_FOR_PROMO_ACTIVITY = "SELECT pc.ProductCombineName " +
            "FROM tblProductCombine pc " +
            "INNER JOIN tblPromoActivitiesByItem pabi ON pc.HLCode = pabi.Item_id " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 1";

    private static final String SQL_GET_PRODUCT_GROUP = "SELECT pd.ProdGroupName " +
            "FROM tblProductGroups pd " +
            "INNER JOIN tblPromoActivitiesByItem pabi ON pd.ProdGroup_Id = pabi.Item_id " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 3";

    private static final String SQL_GET_PRODUCT_TYPES = "SELECT pt.ProdTypeName " +
            "FROM tblProductTypes pt " +
            "INNER JOIN tblPromoActivitiesByItem pabi ON pt.ProductType_Id = pabi.Item_id " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 2";

    private static final String SQL_GET_PRODUCT_BRAND = "SELECT pb.ProductBrand_Name " +
            "FROM tblProductBrands pb " +
            "INNER JOIN tblPromoActivitiesByItem pabi ON pb.ProductBrand_ID = pabi.Item_id " +
            "INNER JOIN tblPromoActivities pa ON pa.PromoActivities_ID = pabi.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID = '[promo_id]' AND pa.ObjectType = 4 ";

    /**
     * Selects the outlets mapped to one promo. Promo_Count counts every promo in the map for that
     * outlet with no date check, so inactive mapped promos are counted too.
     */
    private static final String SQL_GET_OUTLETS_FOR_PROMO_ACTIVITIES = "SELECT o.OL_Id, " +
            "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
            "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, " +
            "(SELECT count(DISTINCT cpam.PromoActivities_ID) FROM tmpPromoJournalOutletMap cpam WHERE cpam.Ol_id=o.OL_Id ) Promo_Count " +
            "FROM tblOutlets o " +
            "[routes_subquery] " +
            "LEFT JOIN tblNetworks n ON n.Network_Id = o.Network_Id " +
            "LEFT JOIN tblOutletFormats fo ON fo.OL_id = o.OL_Id " +
            "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  " +
            "WHERE o.OL_Id IN (SELECT m.Ol_id FROM tmpPromoJournalOutletMap m WHERE m.PromoActivities_ID='[promo_id]' ) " +
            "[search] " +
            "[filter] " +
            "ORDER BY [sort] ";

    /**
     * Previews up to three mapped outlets by name. Other code removes the exact text ASC LIMIT 3
     * to get the full list, so that tail must stay written exactly as it is.
     */
    public static final String SQL_GET_OUTLETS_FOR_PROMO_ACTIVITIES_DETAILS = "SELECT o.OL_Id, " +
            "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END Name, " +
            "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress " +
            "FROM tblOutlets o " +
            "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  " +
            "WHERE o.OL_Id IN (SELECT pam.Ol_id FROM tmpPromoJournalOutletMap pam WHERE pam.PromoActivities_ID='[promo_id]' ) " +
            "ORDER BY Name ASC LIMIT 3";

    /**
     * Yields 1 when any active promo in the map matches the promo-name search and promo filter. It
     * serves as a pre-check, so a search text that hits no promo name is not applied on the promo
     * side.
     */
    private static final String SQL_GET_PROMO_ACTIVITIES_FOR_OUTLETS = "SELECT EXISTS (" +
            "SELECT 1 FROM tblPromoActivities tpa " +
            "INNER JOIN tmpPromoJournalOutletMap tpaom ON tpa.PromoActivities_ID = tpaom.PromoActivities_ID " +
            "INNER JOIN tblOutlets tbo ON tbo.OL_Id = tpaom.Ol_id " +
            "INNER JOIN tblPromoMechanics pm ON pm.PromoMechanic_ID = tpa.PromoMechanic_ID " +
            "WHERE " +
            "julianday('now','localtime','start of day') BETWEEN (tpa.DateFrom - ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 517), 0)) AND tpa.DateTo [search] " +
            "[promo_filter] " +
            ")";

    /**
     * This recursive CTE starts at the selected org structure node and keeps adding each row whose
     * ParentID is already in the set. orgStructWithOutlets therefore holds that node and all its
     * descendants. It is prepended to a SELECT, so it must open the statement.
     */
    public static final String SQL_WITH_ORGSTRUCTURE_SELECTION = "with orgStructWithOutlets(OrgStructureID, ParentID) AS( " +
            "SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os WHERE os.OrgStructureID = '[org_structure_id]' " +
            "UNION ALL " +
            "SELECT os.OrgStructureID, os.ParentID FROM tblOrganizationalStructure os " +
            "INNER JOIN orgStructWithOutlets oso ON oso.OrgStructureID = os.ParentID " +
            ") ";

    /**
     * Reads ReadyToUse from the content linked to the promo under the PromoContent entity type.
     * The caller compares the first returned value with 1.
     */
    private static final String GET_IS_READY_CONTENT_FOR_PROMO = "SELECT c.ReadyToUse " +
            " FROM tblPromoActivities pa" +
            " INNER JOIN tblContentByEntity cbe ON cbe.EntityId = pa.PromoActivities_ID" +
            " INNER JOIN tblContent c ON c.ContentID = cbe.ContentID" +
            " WHERE pa.PromoActivities_ID = '[promo_id]' AND cbe.EntityTypeId = " + ContentTypes.PromoContent.getValue();

    /**
     * Yields 1 when any content row is linked to the promo. The quoted id is cast to INTEGER so it
     * can equal the numeric EntityId, for example '42' becomes 42.
     */
    private static final String GET_HAS_CONTENT_PROMO = "SELECT EXISTS(SELECT 1 FROM tblContent c, tblContentByEntity ce" +
            " WHERE c.ContentID=ce.ContentID AND ce.EntityTypeId=" + ContentTypes.PromoContent.getValue() + " AND ce.EntityId=CAST('[promo_id]' AS INTEGER))";


    /**
     * Command for the promo list. The SQL is built in the constructor, and calling update again
     * with new filters rebuilds it.
     */
    public static class DbPromoActivitiesListCmd extends FilterSqlCommand {
        private DbPromoActivitiesListCmd(PromoFilter promoFilter, OutletFilters outletFilters) {
            update(promoFilter, outletFilters);
        }

        @Override
        public List<PromoActivityModel> getItems() {
            return PromoDao.get().getPromoActivityModels(mSqlCmd);
        }

        /**
         * Assembles the SQL in this order: optional CTE prefix, template with route join, sort,
         * search, filter, then outlet filter. Each token occurs once in the template, so one
         * indexOf-and-replace per token fills it.
         */
        public void update(PromoFilter promoFilter, OutletFilters outletFilters) {
            boolean hasPromoActivitiesForOutletList = true;

            // With a search text set, this first asks whether any mapped outlet name matches it.
            if (!TextUtils.isEmpty(promoFilter.getSearchFilter())) {
                StringBuilder sql = new StringBuilder(EXISTS_OUTLETS_FOR_PROMO_ACTIVITIES);
                int idx = sql.indexOf("[outlet_search]");
                // The text is escaped by formatSearchString and wrapped in % for substring
                // matching. ESCAPE '^' makes ^% and ^_ literal, so the search 5% becomes LIKE
                // '%5^%%'.
                sql.replace(idx, idx + "[outlet_search]".length(), " AND (ifnull(o.OLName, '') LIKE '%" + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' " + "ESCAPE '^'" + " ) ");
                int idxOutletFilter = sql.indexOf("[outlet_filter]");
                sql.replace(idxOutletFilter, idxOutletFilter + "[outlet_filter]".length(), getOutletsFilterStr(outletFilters));
                String sqlStr = sql.toString();
                hasPromoActivitiesForOutletList = MainDbProvider.queryForLong(sqlStr) > 0;
            }

            StringBuilder sql = new StringBuilder();
            // This prefix is empty unless an org structure is selected. When present, the CTE
            // precedes the SELECT.
            sql.append(orgStructureId(outletFilters));

            sql.append(SQL_GET_PROMO_ACTIVITIES_MAP.replace("[routes_subquery]", routesSubqueryForCount(outletFilters)));

            {
                int idx = sql.indexOf("[sort]");
                // The caller's sort text goes in unchanged, so it must be a valid ORDER BY list
                // over the selected columns.
                sql.replace(idx, idx + "[sort]".length(), promoFilter.getSortOrder());
            }

            if(TextUtils.isEmpty(promoFilter.getSearchFilter())) {
                int idx = sql.indexOf("[search]");
                sql.replace(idx, idx + "[search]".length(), "");
            } else {
                int idx = sql.indexOf("[search]");
                // Promo name and outlet name are joined before matching, so text found in either
                // one matches. So can text spanning both: "ab" matches promo "xa" with outlet "bc"
                // through "xabc".
                sql.replace(idx, idx + "[search]".length(),
                        " AND (ifnull(pa.Name, '')||ifnull(o.OLName, '') LIKE '%"
                                + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' "
                                + "ESCAPE '^'"
                                + ") ");
            }

            int idx = sql.indexOf("[outlet_search]");
            if (idx > -1) {
                if (TextUtils.isEmpty(promoFilter.getSearchFilter())) {
                    sql.replace(idx, idx + "[outlet_search]".length(), "");
                } else {
                    sql.replace(idx, idx + "[outlet_search]".length(),
                            hasPromoActivitiesForOutletList ? (" AND (ifnull(o.OLName, '') LIKE '%"
                                    + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' "
                                    + ") ") : "");
                }
            }

            {
                int i = sql.indexOf("[filter]");
                // Client and brand ids are appended as bare values, for example AND
                // pa.PromoClient_ID = 7, and they filter the outer promo rows.
                sql.replace(i, i + "[filter]".length(), getFilterStr(promoFilter));
            }

            // String.replace swaps every [outlet_filter]. Here the only one sits inside the opa
            // count subquery, so the outlet filter narrows the counted outlets and, through the
            // INNER JOIN, the listed promos.
            mSqlCmd = sql.toString().replace("[outlet_filter]", getOutletsFilterStr(outletFilters));
        }

        /**
         * A null or empty client or brand adds nothing. When both are set, the result holds two
         * ANDed conditions.
         */
        private String getFilterStr(PromoFilter promoFilter) {
            String filter = "";
            if (promoFilter.getPromoClient() != null && !promoFilter.getPromoClient().isEmpty()) {
                filter = " AND pa.PromoClient_ID = " + promoFilter.getPromoClient() + " ";
            }
            if (promoFilter.getPromoBrand() != null && !promoFilter.getPromoBrand().isEmpty()) {
                filter += " AND pa.PromoBrand_ID = " + promoFilter.getPromoBrand() + " ";
            }
            return filter;
        }

        /**
         * Passes the complex outlet filter text through FilterHelper.setupGps, keeps the result in
         * the inherited mSqlFilterExpression and returns it. A null OutletFilters gives an empty
         * string and an empty expression.
         */
        private String getOutletsFilterStr(OutletFilters outletFilters) {
            String outletFilterStr = "";
            if (outletFilters != null) {
                outletFilterStr = FilterHelper.setupGps(outletFilters.getComplexFilter().toString());
            }
            mSqlFilterExpression = !outletFilterStr.equals("")
                    ? new StringBuilder(outletFilterStr) : new StringBuilder();
            return !mSqlFilterExpression.toString().isEmpty() ? mSqlFilterExpression.toString() : "";
        }

    }

    /**
     * Command for the outlet side of the journal. It lists outlets with their count of active
     * promos and, like the promo list, is rebuilt by calling update again.
     */
    public static class DbPromoOutletsListCmd extends FilterSqlCommand {
        private DbPromoOutletsListCmd(PromoFilter promoFilter, OutletFilters outletFilters) {
            update(promoFilter, outletFilters);
        }

        @Override
        public List<PromoOutletsModel> getItems() {
            return PromoDao.get().getPromoOutletsModels(mSqlCmd);
        }

        /**
         * A search narrows both sides here. promo_count counts only promos whose name matches, and
         * the outer query keeps outlets whose own name or a mapped promo's name matches.
         */
        public void update(PromoFilter promoFilter, OutletFilters outletFilters) {
            boolean hasPromoActivitiesForOutletList = true;

            // Pre-check on promo names. When no active promo name matches, [search] below stays
            // empty, so promo_count still counts all active promos instead of none.
            if (!TextUtils.isEmpty(promoFilter.getSearchFilter())) {

                StringBuilder sql = new StringBuilder(SQL_GET_PROMO_ACTIVITIES_FOR_OUTLETS);
                int idx = sql.indexOf("[search]");
                sql.replace(idx, idx + "[search]".length(), " AND (ifnull(tpa.Name, '') LIKE '%"
                                + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' "
                                + "ESCAPE '^'"
                                + " ) ");

                int idxPromoFilter = sql.indexOf("[promo_filter]");
                sql.replace(idxPromoFilter, idxPromoFilter + "[promo_filter]".length(), getPromoFilterStr(promoFilter));

                String sqlStr = sql.toString();
                hasPromoActivitiesForOutletList = MainDbProvider.queryForLong(1, sqlStr) == 1;
            }

            StringBuilder sql = new StringBuilder();
            sql.append(orgStructureId(outletFilters));

            sql.append(SQL_GET_OULETS_MAP.replace("[routes_subquery]", routesSubqueryForCount(outletFilters)));

            // Only the two name orders are accepted for this outlet query. Any other sort text
            // falls back to ascending name.
            String order = (promoFilter.getSortOrder().equals(" Name COLLATE LOCALIZED ASC ")
                    || promoFilter.getSortOrder().equals(" Name COLLATE LOCALIZED DESC "))
                    ? promoFilter.getSortOrder() : " Name COLLATE LOCALIZED ASC ";
            {
                int idx = sql.indexOf("[sort]");
                sql.replace(idx, idx + "[sort]".length(), order);
            }

            {
                int idx = sql.indexOf("[outlet_search]");
                // With an empty search this becomes LIKE '%%', which matches every row because
                // ifnull turns NULL into ''. tpa here is the outer join's promo row, which has no
                // date check, so any mapped promo's name can keep an outlet.
                sql.replace(idx, idx + "[outlet_search]".length(), " AND (ifnull(o.OLName, '') LIKE '%"
                        + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' "
                        + "ESCAPE '^'"
                        + " OR ifnull(tpa.Name, '') LIKE '%"
                        + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' "
                        + "ESCAPE '^'"
                        + " ) ");
            }

            {
                int idx = sql.indexOf("[search]");
                // The value starts true, so with an empty search this adds the same all-matching
                // '%%' pattern. It is blank only when a search text matched no active promo name.
                sql.replace(idx, idx + "[search]".length(),
                        hasPromoActivitiesForOutletList ? (" AND (ifnull(tpa.Name, '') LIKE '%"
                                + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' "
                                + "ESCAPE '^'"
                                + " ) ") : "");
            }

            {
                int idxPromoFilter = sql.indexOf("[promo_filter]");
                // Client and brand limits apply only inside promo_count. They change which outlets
                // keep Promo_Count > 0 and the count each one shows.
                sql.replace(idxPromoFilter, idxPromoFilter + "[promo_filter]".length(), getPromoFilterStr(promoFilter));
            }

            {
                int i = sql.indexOf("[filter]");
                // The outlet filter lands in the outer WHERE, after the Promo_Count and name
                // conditions.
                sql.replace(i, i + "[filter]".length(), getFilterStr(outletFilters));
            }

            mSqlCmd = sql.toString();
        }

        /**
         * Works the same way as getOutletsFilterStr of the promo list: the setupGps result is
         * stored in mSqlFilterExpression and returned, or empty when the filters are null.
         */
        private String getFilterStr(OutletFilters outletFilters) {
            String outletFilterStr = "";
            if (outletFilters != null) {
                outletFilterStr = FilterHelper.setupGps(outletFilters.getComplexFilter().toString());
            }
            mSqlFilterExpression = !outletFilterStr.equals("")
                    ? new StringBuilder(outletFilterStr) : new StringBuilder();
            return !mSqlFilterExpression.toString().isEmpty() ? mSqlFilterExpression.toString() : "";
        }

        /**
         * Uses the tpa alias because it fills [promo_filter], and the queries containing that slot
         * alias promos as tpa.
         */
        private String getPromoFilterStr(PromoFilter promoFilter) {
            String filter = "";
            if (promoFilter.getPromoClient() != null && !promoFilter.getPromoClient().isEmpty()) {
                filter = " AND tpa.PromoClient_ID = " + promoFilter.getPromoClient() + " ";
            }
            if (promoFilter.getPromoBrand() != null && !promoFilter.getPromoBrand().isEmpty()) {
                filter += " AND tpa.PromoBrand_ID = " + promoFilter.getPromoBrand() + " ";
            }
            return filter;
        }
    }

    /**
     * Command for the promos of one outlet. It extends SqlCmd and supplies its own getItems over
     * PromoDao.
     */
    public static class DbPromoActivitiesForOutletListCmd extends SqlCmd {
        private DbPromoActivitiesForOutletListCmd(String outletId, PromoFilter promoFilter, OutletFilters outletFilters) {
            update(outletId, promoFilter, outletFilters);
        }

        public List<PromoActivityModel> getItems() {
            return PromoDao.get().getPromoActivityModels(mSqlCmd);
        }

        public void update(final String outletId, PromoFilter promoFilter, OutletFilters outletFilters) {
            boolean hasPromoActivitiesForOutletList = true;

            if (!TextUtils.isEmpty(promoFilter.getSearchFilter())) {
                StringBuilder query = new StringBuilder(SQL_GET_PROMO_ACTIVITIES_FOR_OUTLETS);
                int idx = query.indexOf("[search]");
                query.replace(idx, idx + "[search]".length(), " AND (ifnull(tpa.Name, '') LIKE '%"
                        + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' "
                        + "ESCAPE '^'"
                        + " ) ");

                int idxPromoFilter = query.indexOf("[promo_filter]");
                // The same client and brand conditions go into the pre-check, so the pre-check
                // answers for the filtered promo set.
                query.replace(idxPromoFilter, idxPromoFilter + "[promo_filter]".length(), getFilterStr(promoFilter));

                String sql = query.toString();
                // Only this boolean is kept. It decides below whether the search clause is added.
                hasPromoActivitiesForOutletList = MainDbProvider.queryForLong(sql) > 0;
            }

            StringBuilder sql = new StringBuilder();
            // The outlet id is quote-escaped before it goes inside the quoted literal, so a'b
            // becomes a''b.
            sql.append(SQL_GET_PROMO_ACTIVITIES_FOR_OUTLET.replace("[outlet_id]", escapeSqlLiteral(outletId)));

            int idx = sql.indexOf("[sort]");
            sql.replace(idx, idx + "[sort]".length(), promoFilter.getSortOrder());

            int searchIdx = sql.indexOf("[search]");
            // Utils.genSearchStr builds the clause over tpa.Name. When no active promo name
            // matches the text, the clause is dropped and the outlet's whole active promo list is
            // shown.
            sql.replace(searchIdx, searchIdx + "[search]".length(), hasPromoActivitiesForOutletList
                    ? Utils.genSearchStr(new String[]{"tpa.Name "}, promoFilter.getSearchFilter()) : "");

            int filterIdx = sql.indexOf("[filter]");
            // The client and brand conditions use the tpa alias of this template.
            sql.replace(filterIdx, filterIdx + "[filter]".length(), getFilterStr(promoFilter));

            mSqlCmd = sql.toString();
        }

        private String getFilterStr(PromoFilter promoFilter) {
            String filter = "";
            if (promoFilter.getPromoClient() != null && !promoFilter.getPromoClient().isEmpty()) {
                filter = " AND tpa.PromoClient_ID = " + promoFilter.getPromoClient() + " ";
            }
            if (promoFilter.getPromoBrand() != null && !promoFilter.getPromoBrand().isEmpty()) {
                filter += " AND tpa.PromoBrand_ID = " + promoFilter.getPromoBrand() + " ";
            }
            return filter;
        }
    }

    /**
     * Command for the outlets of one promo. It extends FilterSqlCommand and reads rows as
     * PromoOutletsModel.
     */
    public static class DbPromoOutletsForPromoActivities extends FilterSqlCommand {
        private DbPromoOutletsForPromoActivities(String promoId, PromoFilter filter, OutletFilters outletFilters) {
            update(promoId, filter, outletFilters);
        }

        public void update(String promoId, PromoFilter promoFilter, OutletFilters outletFilters) {
            boolean hasPromoActivitiesForOutletList = true;

            // Pre-check across all mapped outlets for a name matching the search under the current
            // outlet filter.
            if (!TextUtils.isEmpty(promoFilter.getSearchFilter())) {
                StringBuilder sql = new StringBuilder(EXISTS_OUTLETS_FOR_PROMO_ACTIVITIES);
                int idx = sql.indexOf("[outlet_search]");
                sql.replace(idx, idx + "[outlet_search]".length(), " AND (ifnull(o.OLName, '') LIKE '%" + (TextUtils.isEmpty(formatSearchString(promoFilter.getSearchFilter())) ? "" : formatSearchString(promoFilter.getSearchFilter())) + "%' " + "ESCAPE '^'" + " ) ");
                int idxOutletFilter = sql.indexOf("[outlet_filter]");
                sql.replace(idxOutletFilter, idxOutletFilter + "[outlet_filter]".length(), getFilterStr(outletFilters));
                String sqlStr = sql.toString();
                hasPromoActivitiesForOutletList = MainDbProvider.queryForLong(1, sqlStr) == 1;
            }

            StringBuilder sql = new StringBuilder();
            sql.append(orgStructureId(outletFilters));

            // The promo id is escaped before insertion. The route join fills its slot ahead of
            // WHERE, next to the other LEFT JOINs.
            sql.append(SQL_GET_OUTLETS_FOR_PROMO_ACTIVITIES.replace("[promo_id]", escapeSqlLiteral(promoId)).replace("[routes_subquery]", routesSubqueryForCount(outletFilters)));

            String order = (promoFilter.getSortOrder().equals(" Name COLLATE LOCALIZED ASC ")
                    || promoFilter.getSortOrder().equals(" Name COLLATE LOCALIZED DESC "))
                    ? promoFilter.getSortOrder() : " Name COLLATE LOCALIZED ASC ";
            {
                int idx = sql.indexOf("[sort]");
                sql.replace(idx, idx + "[sort]".length(), order);
            }

            {
                int idx = sql.indexOf("[search]");
                // When the pre-check found no matching outlet name, the search clause is left out
                // and the promo's outlets are listed without it.
                sql.replace(idx, idx + "[search]".length(), hasPromoActivitiesForOutletList
                        ? Utils.genSearchStr(new String[]{"o.OLName"}, promoFilter.getSearchFilter()) : "");
            }

            int i = sql.indexOf("[filter]");
            // The outlet filter follows the search in the WHERE, so it also starts with AND or is
            // empty.
            sql.replace(i, i + "[filter]".length(), getFilterStr(outletFilters));

            mSqlCmd = sql.toString();
        }


        /**
         * Works the same way as the other outlet-filter helpers: it also stores the result in the
         * inherited mSqlFilterExpression.
         */
        private String getFilterStr(OutletFilters outletFilters) {
            String outletFilterStr = "";
            if (outletFilters != null) {
                outletFilterStr = FilterHelper.setupGps(outletFilters.getComplexFilter().toString());
            }
            mSqlFilterExpression = !outletFilterStr.equals("")
                    ? new StringBuilder(outletFilterStr) : new StringBuilder();
            return !mSqlFilterExpression.toString().isEmpty() ? mSqlFilterExpression.toString() : "";
        }

        @Override
        public List<PromoOutletsModel> getItems() {
            return PromoDao.get().getPromoOutletsModels(mSqlCmd);
        }

    }

    /**
     * Returns each client that has an active mapped promo. It reads the map without refreshing it.
     */
    public static List<ListItemValueModel> getClientFilter(Context context) {
        return FiltersDao.get().getListItemValueModels(GET_PROMO_CLIENT_FOR_FILTER).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getBrandFilter(Context context) {
        return FiltersDao.get().getListItemValueModels(GET_PROMO_BRAND_FOR_FILTER).asList(ListItemValueModel::new);
    }

    /**
     * Refreshes the map, fills the header, then the item lists, supports and all mapped outlet
     * names, issuing one query for each part.
     */
    public static PromoDetailsModel getPromoDetails(String promoId) {
        initPromoOutletMapCache();
        PromoDetailsModel promoDetailsModel = new PromoDetailsModel();

        try (Cursor c = MainDbProvider.query(SQL_GET_PROMO_DETAILS.replace("[promo_id]", escapeSqlLiteral(promoId)))) {
            // Only the first row is read. With no row, this query sets none of the header fields.
            if (c.moveToFirst()) {
                promoDetailsModel.setPromoId(c.getLong(0));
                promoDetailsModel.setPromoName(c.getString(1));
                // Dates are read as doubles, the julianday numbers that the activity window check
                // compares against.
                promoDetailsModel.setDateFrom(c.getDouble(2));
                promoDetailsModel.setDateTo(c.getDouble(3));
                promoDetailsModel.setMechanicName(c.getString(4));
                promoDetailsModel.setMechanicComment(c.getString(5));
                promoDetailsModel.setPromoDescription(c.getString(6));
            }
        }

        // Each item query runs keyed by its label resource id. Only non-empty results are attached
        // to the model.
        SparseArray<String> promoObjectsArray = sqlProductObjects();
        for(int i = 0;i < promoObjectsArray.size();i++){
            initPromoObject(
                    promoId,
                    promoObjectsArray.valueAt(i),
                    promoObjectsArray.keyAt(i),
                    promoDetailsModel
            );
        }

        ArrayList<SimpleModelNameComment> supportsList = new ArrayList<>();
        // Runs with no date check, so an inactive promo still gets its supports listed.
        try (Cursor c = MainDbProvider.query(SQL_GET_SUPPORTS_FOR_PROMO_ACTIVITY.replace("[promo_id]", escapeSqlLiteral(promoId)))) {
            while (c.moveToNext()) {
                supportsList.add(new SimpleModelNameComment(c.getString(0), c.getString(1)));
            }
        }
        promoDetailsModel.setSupportsList(supportsList);


        // all outlets of the promo, without the preview limit
        String query = SQL_GET_OUTLETS_FOR_PROMO_ACTIVITIES_DETAILS.replace("ASC LIMIT 3", "");
        // Column 1 is Name, so the list holds outlet names. After the replace the query ends in
        // ORDER BY Name, which SQLite sorts ascending by default.
        ArrayList<String> outletsList = getPromoObject(promoId, query, 1);
        promoDetailsModel.setOutletsList(outletsList);

        return promoDetailsModel;
    }

    /**
     * SparseArray keeps its keys sorted, so the caller's loop visits the queries in ascending
     * resource id order, not insertion order.
     */
    private static SparseArray<String> sqlProductObjects(){
        SparseArray<String> sqlArray = new SparseArray<>();
        sqlArray.put(R.string.label_promo_products, SQL_GET_PRODUCTS_FOR_PROMO_ACTIVITY);
        sqlArray.put(R.string.label_promo_articles, SQL_GET_PRODUCT_COMBINE_FOR_PROMO_ACTIVITY);
        sqlArray.put(R.string.label_promo_product_groups, SQL_GET_PRODUCT_GROUP);
        sqlArray.put(R.string.label_promo_product_types, SQL_GET_PRODUCT_TYPES);
        sqlArray.put(R.string.label_promo_product_brands, SQL_GET_PRODUCT_BRAND);
        return sqlArray;
    }

    /**
     * Attaches the list under the given title id only when it has at least one entry, so empty
     * object kinds never reach the model.
     */
    private static void initPromoObject(
            String promoId, String query, int titleId, PromoDetailsModel model) {
        ArrayList<String> objectsList = getPromoObject(promoId, query, 0);

        if (objectsList.size() > 0) {
            model.setPromoItemsList(objectsList, titleId);
        }
    }

    /**
     * Reads one text column, chosen by index, from every row after inserting the escaped promo id.
     * An empty result gives an empty list.
     */
    private static ArrayList<String> getPromoObject(String promoId, String query, int index) {
        ArrayList<String> promoObjectsList = new ArrayList<>();
        try (Cursor c = MainDbProvider.query(
                query.replace("[promo_id]", escapeSqlLiteral(promoId)))) {
            while (c.moveToNext()) {
                promoObjectsList.add(c.getString(index));
            }
        }
        return promoObjectsList;
    }

    /**
     * Returns the full outlet list of a promo as id, name and address models. It does not refresh
     * the map.
     */
    public static ArrayList<PromoOutletsModel> getOutletsForPromoActivities(String promoId) {

        ArrayList<PromoOutletsModel> list = new ArrayList<>();

        // all outlets of the promo, without the preview limit
        String query = SQL_GET_OUTLETS_FOR_PROMO_ACTIVITIES_DETAILS.replace("ASC LIMIT 3", "");
        query = query.replace("[promo_id]", escapeSqlLiteral(promoId));

        // The query has no date check, so outlets are returned even when the promo is inactive.
        try (Cursor c = MainDbProvider.query(query)) {
            while (c.moveToNext()) {
                PromoOutletsModel promoOutletsModel = new PromoOutletsModel();
                promoOutletsModel.setId(c.getLong(0));
                promoOutletsModel.setName(c.getString(1));
                promoOutletsModel.setAddress(c.getString(2));
                list.add(promoOutletsModel);
            }
        }
        return list;
    }

    /**
     * Refreshes the map, then returns the comma-joined ids, or an empty string when no active
     * promo has mapped outlets.
     */
    public static String getOutletListForFilter() {
        initPromoOutletMapCache();
        String str = MainDbProvider.queryForString(SQL_GET_OUTLET_IDS_FOR_FILTER);
        return str == null ? "" : str;
    }

    public static boolean isContentReadyToUse(String id) {
        String query = GET_IS_READY_CONTENT_FOR_PROMO.replace("[promo_id]", escapeSqlLiteral(id));
        // Returns true only when the first returned value equals 1.
        return MainDbProvider.queryForLong(query) == 1;
    }

    public static boolean hasContent(String id) {
        String query = GET_HAS_CONTENT_PROMO.replace("[promo_id]", escapeSqlLiteral(id));
        // The EXISTS query always returns one row, so this is true exactly when some content is
        // linked.
        return MainDbProvider.queryForLong(query) == 1;
    }

    /**
     * ^ is doubled first so that the escapes added afterwards are not doubled again. For example
     * 50%_a'b becomes 50^%^_a''b: %, _ and ^ turn literal under ESCAPE '^', and the quote is
     * doubled for the SQL literal.
     */
    private static String formatSearchString(String str) {
        return TextUtils.isEmpty(str) ?
                "" :
                str.replace("^", "^^")
                        .replace("_", "^_")
                        .replace("%", "^%")
                        .replace("'", "''");
    }

    private static String escapeSqlLiteral(String value) {
        // Doubles single quotes for use inside a quoted SQL literal. Null passes through as null,
        // and String.replace then throws NullPointerException, so ids must be non-null.
        return value == null ? null : value.replace("'", "''");
    }

    // org structure CTE prefix, only when an org structure is selected
    private static String orgStructureId(OutletFilters outletFilters) {
        // Reads outletFilters.orgStructureId directly, so outletFilters must be non-null here. The
        // id is escaped for its quoted literal.
        return TextUtils.isEmpty(outletFilters.orgStructureId) ? ""
                : SQL_WITH_ORGSTRUCTURE_SELECTION.replace("[org_structure_id]", escapeSqlLiteral(outletFilters.orgStructureId));
    }

    // routes join, only when a route filter is selected
    private static String routesSubqueryForCount(OutletFilters outletFilters) {
        // Requires non-null filters, a route filter and at least one selected route. The join
        // exposes routes.Route_Id and routes.OrgStructureID per outlet.
        return outletFilters != null && outletFilters.route != null && outletFilters.route.getSelectedSize() != 0
                ? "LEFT JOIN ( SELECT ior.OL_Id OL_Id, ir.Route_Id Route_Id, ir.OrgStructureID OrgStructureID FROM tblRoutesSvm ir INNER JOIN tblOutletRoutesSvm ior ON ir.Route_Id = ior.Route_Id INNER JOIN tblOrganizationalStructure ios ON ir.OrgStructureID = ios.OrgStructureID ) routes ON routes.ol_Id = o.OL_Id "
                : "";
    }

    private static void initPromoOutletMapCache() {
        // The map is rebuilt only when the stored init marker differs from the last sync date, so
        // repeated calls between syncs cost one preference comparison.
        if (!Preferences.getObj().S_PROMO_JOURNAL_LAST_INIT_INFO.get().equals(
                Preferences.getObj().S_LAST_SYNC_DATE.get())) {
            // Joins a running transaction instead of opening a nested one. Otherwise it wraps the
            // three statements in one transaction so the delete and the refill commit together.
            if (MainDbProvider.getDb().inTransaction()) {
                MainDbProvider.execBlock(sSQL_INIT_PROMO_OUTLET_MAP_CACHE);
            } else {
                MainDbProvider.runInTransaction(() -> MainDbProvider.execBlock(sSQL_INIT_PROMO_OUTLET_MAP_CACHE));
            }
            // The marker is stored only after the rebuild statements have run, so the next call
            // with the same sync date skips them.
            Preferences.getObj().S_PROMO_JOURNAL_LAST_INIT_INFO.set(Preferences.getObj().S_LAST_SYNC_DATE.get());
        }
    }
}
