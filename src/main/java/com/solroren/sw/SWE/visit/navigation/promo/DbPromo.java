/*
 * Builds the SQLite text for the outlet's promo activity list and for the client and brand filter
 * options by filling bracketed placeholders in fixed templates with String.replace.
 * DbPromoActivitiesListCmd keeps the list SQL, rebuilds it from a PromoFilterStateHolder on
 * update, and hands it to PromoDao when items are read. The filter option lists go through
 * FiltersDao and map to ListItemValueModel.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbPromo {

    /**
     * An activity is listed when it is mapped to the outlet and today lies between DateFrom minus
     * the day count in preference 517 (0 if that row is absent) and DateTo; a value of 3 shows it
     * three days early. When preference 480 is '1' or absent, a tblOutletOwners row for the outlet
     * and org structure is also needed. An [orderNo] of -1 turns the warehouse check off;
     * otherwise a warehouse-bound activity needs a map row for the warehouse of that order while
     * it is being edited.
     */
    private static final String CREATE_PROMO_LIST_SQL =
            "SELECT " +
                    "pa.PromoActivities_ID PromoActivities_ID, " +
                    "pa.Name PromoName, " +
                    "strftime('%d.%m.%Y', pa.DateFrom) DateFrom, " +
                    "strftime('%d.%m.%Y', pa.DateTo) DateTo, " +
                    "pa.Comment PromoComment, " +
                    "pm.Name PromoMechanic, " +
                    "cast(pm.ScriptMM AS text) ScriptMM " +
            "FROM tblPromoActivities pa " +
            "INNER JOIN tblPromoMechanics pm ON pa.PromoMechanic_ID = pm.PromoMechanic_ID " +
            "LEFT JOIN (" +
                "SELECT w.PromoActivities_ID FROM tblOutletOrderH o, tblWarehousePromoMap w " +
                "WHERE o.OrderNo=[orderNo] AND o.Edit!=0 AND o.W_id=w.W_id" +
            ") wm ON wm.PromoActivities_ID=pa.PromoActivities_ID " +
            "WHERE pa.PromoActivities_ID IN (" +
                "SELECT m.PromoActivities_ID FROM tblPromoActivityOutletMap m " +
                "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=m.Ol_id AND oo.OrgStructureId=m.OrgStructureId " +
                "WHERE date('now','localtime') BETWEEN date(pa.DateFrom, '-'||ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),'0')||' days') AND date(pa.DateTo) " +
                "AND m.Ol_id=[outletId] AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id)" +
            ") AND ([orderNo]=-1 OR pa.WarehouseBinding=0 OR wm.PromoActivities_ID IS NOT NULL) " +
            "[filter] [search] [sortQuery]";

    /**
     * Columns are shaped as FilterIntId, an empty FilterStringId and FilterValue for FiltersDao;
     * [outletId] occurs twice and replace fills both, and only the preference 480 ownership rule
     * is shared with the list query, with no date or warehouse condition.
     */
    private static final String GET_PROMO_CLIENT_FOR_FILTER =
            "SELECT DISTINCT pc.PromoClient_ID FilterIntId, '' FilterStringId, pc.Name FilterValue " +
            "FROM tblPromoActivities pa " +
            "INNER JOIN tblPromoActivityOutletMap m ON m.Ol_id=[outletId] AND m.PromoActivities_ID=pa.PromoActivities_ID " +
            "INNER JOIN tblPromoClients pc ON pc.PromoClient_ID=pa.PromoClient_ID " +
            "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId " +
            "WHERE (SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id";

    /**
     * Same shape and conditions as the client query, over tblPromoBrands.
     */
    private static final String GET_PROMO_BRAND_FOR_FILTER =
            "SELECT DISTINCT pb.PromoBrand_ID FilterIntId, '' FilterStringId, pb.Name FilterValue " +
            "FROM tblPromoActivities pa " +
            "INNER JOIN tblPromoActivityOutletMap m ON m.Ol_id=[outletId] AND m.PromoActivities_ID=pa.PromoActivities_ID " +
            "INNER JOIN tblPromoBrands pb ON pb.PromoBrand_ID=pa.PromoBrand_ID " +
            "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId " +
            "WHERE (SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id";

    /**
     * Asks whether any activity would be listed for the first outlet card with Edit = 1, chosen
     * inside the SQL, with no filter, search or order and the warehouse check off.
     */
    public static boolean hasDataForActivity() {
        return MainDbProvider.hasRows(CREATE_PROMO_LIST_SQL
                .replace("[filter]", "")
                .replace("[search]", "")
                .replace("[sortQuery]", "")
                .replace("[orderNo]", "-1")
                .replace("[outletId]", "(SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1)"));
    }

    public static DbPromoActivitiesListCmd createPromoList(long outletId, PromoFilterStateHolder promoFilterStateHolder, Long orderNo) {
        return new DbPromoActivitiesListCmd(outletId, promoFilterStateHolder, orderNo);
    }

    public static List<ListItemValueModel> getClientFilter(long outletId) {
        return FiltersDao.get()
                .getListItemValueModels(GET_PROMO_CLIENT_FOR_FILTER
                        .replace("[outletId]", String.valueOf(outletId)))
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getBrandFilter(long outletId) {
        return FiltersDao.get()
                .getListItemValueModels(GET_PROMO_BRAND_FOR_FILTER
                        .replace("[outletId]", String.valueOf(outletId)))
                .asList(ListItemValueModel::new);
    }

    /**
     * Outlet and order stay fixed; only the filter part changes, and the SQL lives in mSqlCmd from
     * FilterSqlCommand.
     */
    public static class DbPromoActivitiesListCmd extends FilterSqlCommand {
        private final long mOlId;
        private final Long mOrderNo;

        public DbPromoActivitiesListCmd(long outletId, PromoFilterStateHolder promoFilterStateHolder, Long orderNo) {
            mOlId = outletId;
            mOrderNo = orderNo;
            update(promoFilterStateHolder);
        }

        public List<PromoModel> getItems() {
            // Runs the SQL from the last update, so holder changes made after it are not seen
            // until update is called again.
            return PromoDao.get().getPromoList(mSqlCmd);
        }

        public void update(PromoFilterStateHolder promoFilterStateHolder) {
            String sortQuery = "ORDER BY " + promoFilterStateHolder.getSortOrder();
            String searchFilter = Utils.genSearchStr(new String[]{"pa.Name"}, promoFilterStateHolder.getSearchFilter());

            StringBuilder filter = new StringBuilder();
            // Zero means no client or brand chosen, as resetDefaultFiltering sets; each chosen id
            // appends one AND condition, so choosing both narrows to activities matching both.
            if (promoFilterStateHolder.getPromoClient() != 0) {
                filter.append(" AND pa.PromoClient_ID = ");
                filter.append(promoFilterStateHolder.getPromoClient());
            }
            if (promoFilterStateHolder.getPromoBrand() != 0) {
                filter.append(" AND pa.PromoBrand_ID = ");
                filter.append(promoFilterStateHolder.getPromoBrand());
            }
            if (promoFilterStateHolder.hideAssortmentPromos()) {
                // Takes effect only when preference 568 has value 1; then PromoType 0 and 1 are
                // dropped, while a null PromoType counts as -1 and stays.
                filter.append(" AND ((SELECT count(*) FROM tblPreferences WHERE Pref_Id=568 AND prefValue=1)=0 OR ifnull(pa.PromoType,-1) NOT IN (0,1)) ");
            }

            // [filter] goes in first; its text holds no placeholders, so later replacements touch
            // only the template's markers.
            mSqlCmd = CREATE_PROMO_LIST_SQL
                    .replace("[filter]", filter)
                    .replace("[search]", searchFilter)
                    .replace("[sortQuery]", sortQuery)
                    .replace("[orderNo]", mOrderNo == null ? "-1" : String.valueOf(mOrderNo))
                    .replace("[outletId]", String.valueOf(mOlId));
        }
    }
}
