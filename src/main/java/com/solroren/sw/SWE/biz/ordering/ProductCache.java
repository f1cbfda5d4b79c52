/*
 * Builds and caches the SQL fragments used by the ordering screens for one order: discounts,
 * minimum quantities, last-sold colour bits and sort orders, and UPL-based sort keys. init reads
 * the order's outlet, visit, pay form, discount mode, order date and customer from the database,
 * fills the placeholders in the static templates, and stores the results in static fields that the
 * getters return unchanged. It also refreshes per-customer product data and the tmpProductQuants
 * table when the outlet or customer differs from the last visit, then records the new ones in
 * preferences. All state is static and shared, so init must run before the getters return anything
 * but their defaults.
 */
package com.solroren.sw.SWE.biz.ordering;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

/**
 * Static-only holder with a private constructor; every value lives in the static fields below and
 * is replaced as a whole by init.
 */
public class ProductCache {

    /**
     * Correlated scalar subquery giving a colour bit mask per outlet: each ColorID owns a 2-bit
     * slot at position (ColorID-1)*2, holding 1 when the focus list has UseColorOfCountry = 0 and
     * 2 otherwise, including when there is no focus list. For example, ColorID 3 with
     * UseColorOfCountry 0 adds 1<<4 = 16. The [tblOutletsAlias] token is not replaced within this
     * class.
     */
    public static final String sLAST_SOLD_OUTLET_SELECT_SUBQUERY =
            "( SELECT sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) "
                    + "FROM tblLastSoldOutlets lso LEFT JOIN tblLastSoldOutletTypes lsot ON lsot.LastSoldOutletType_Id = lso.LastSoldOutletType_Id "
                    + "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
                    + "WHERE [tblOutletsAlias].OL_Id = lso.Ol_Id ) ";

    /**
     * Join form of the same colour mask, grouped by outlet so each outlet gets one ColorIDBits
     * row; sum(DISTINCT ...) adds each distinct shifted value once.
     */
    public static final String sLAST_SOLD_OUTLET_SUBQUERY =
            " LEFT JOIN (SELECT lso.Ol_Id, sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lsot.ColorID-1)*2))) ColorIDBits "
                    + "FROM tblLastSoldOutlets lso, tblLastSoldOutletTypes lsot "
                    + "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lsot.Focus_Id "
                    + "WHERE lso.LastSoldOutletType_Id=lsot.LastSoldOutletType_Id "
                    + "GROUP BY lso.Ol_Id) ls ON ls.Ol_Id=[tblOutletsAlias].Ol_Id ";

    /**
     * Per-product colour mask for one outlet, using the same 2-bit slots as the outlet fragments;
     * init substitutes [outletId] only when goods selection in the order is enabled.
     */
    public static final String sLAST_SOLD_PRODUCT_SUBQUERY =
            " LEFT JOIN (SELECT lsp.Product_Id,"
                    + "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lspt.ColorID-1)*2))) ColorIDBits "
                    + "FROM tblLastSoldProducts lsp, tblLastSoldProductTypes lspt "
                    + "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lspt.Focus_Id "
                    + "WHERE lsp.Ol_Id=[outletId] AND lsp.LastSoldProductType_Id=lspt.LastSoldProductType_Id /*AND lsp.Product_Id=[productId]*/ GROUP BY lsp.Product_Id) ls ON ls.Product_id=p.Product_id ";

    /**
     * Picks, per product, the quantity of the winning UPL: priority is left-padded to 3 characters
     * and upl_id to 10, then the quantity is appended, so min() orders by priority, then upl id,
     * and substr(...,14) keeps the quantity. Example: priority 5, upl 42, qty 12 gives
     * '005'+'0000000042'+'12', and substr from 14 yields 12.
     */
    private static final String sMIN_PRODUCT_QTY_SUBQUERY =
            "SELECT CAST(i.item_id AS int) Product_id,CAST(substr(min(substr('000'||i.priority,-3,3)"
                    + "||substr('0000000000'||u.upl_id,-10,10)||ifnull(i.Qty,0)),14) as int) uplMinQty "
                    + "FROM tblOutletUPLMap m, tblUPLProperties u, tblUplPropertiesByItem i, tblUPLPropertiesByCustomer upc "
                    + "WHERE m.Ol_id=[outletId] AND m.UPL_id=u.UPL_id AND u.OrderObligatoryQty AND u.type IN(0,2,3,7) AND u.ObjectType=1 AND date('now', 'localtime') BETWEEN date(u.Begin_time) AND date(u.End_time) AND i.upl_id=u.upl_id "
                    + "AND u.UPL_Id=upc.UPL_Id AND upc.Cust_id=[custId] " + "GROUP BY i.item_id";

    /**
     * Smallest last-sold SortOrder per product for the [outletId] outlet, restricted to products
     * that exist in tblProducts.
     */
    private static final String sLAST_SOLD_PRODUCT_SORT_ORDER_SUBQUERY = "SELECT ls.Product_Id Product_Id, min(ls.SortOrder) LastSoldSortOrder "
            + "FROM tblLastSoldProducts ls INNER JOIN tblLastSoldProductTypes lspt "
            + "ON ls.LastSoldProductType_Id = lspt.LastSoldProductType_Id INNER JOIN tblProducts p "
            + "ON p.Product_Id = ls.Product_Id AND ls.Ol_Id = [outletId] GROUP BY ls.Product_Id ";

    /**
     * Smallest last-sold SortOrder per outlet, with no placeholders to fill.
     */
    private static final String sLAST_SOLD_PRODUCT_SORT_OUTLET_SUBQUERY = "SELECT min(ls.SortOrder) LastSoldSortOrder "
            + "FROM tblLastSoldOutlets ls INNER JOIN tblLastSoldOutletTypes lsot "
            + "ON ls.LastSoldOutletType_Id = lsot.LastSoldOutletType_Id INNER JOIN tblOutlets p " + "ON p.Ol_Id = ls.Ol_Id "
            + "GROUP BY ls.Ol_Id ";

    /**
     * Indexed by the discount usage mode plus 2, so modes -2, -1, 0, 1 and 2 select entries 0 to
     * 4. Entries 0 and 1 yield a single all-null row, so no product gets a discount from them.
     */
    private static final String[] sDISCOUNT_SUBQUERY_TEMPLATES = {
            "SELECT null Product_id, null Discount, null PromotionPeriodId",
            "SELECT null Product_id, null Discount, null PromotionPeriodId",
            "SELECT d.Product_id, cast(substr(max(d.PComp_id||d.Discount),39) as real) Discount, null PromotionPeriodId "
                    + "FROM tblOutletDiscountsByProducts d, "
                    + "(SELECT o.PComp_id "
                    + "FROM tblOutletCardH c, tblOutletOrderH o, tblPayForms pf, "
                    + "(SELECT cast(prefValue AS int) discountMode FROM tblPreferences WHERE pref_id=-21) se "
                    + "WHERE c.Edit=1 AND c.OlCard_id=o.OlCard_id "
                    + "AND o.Edit=ifnull((SELECT cast(PrefValue as int) FROM tblPreferences WHERE Pref_id=-1000),1) "
                    + "AND o.PayForm_Id=pf.PayForm_Id "
                    + "AND (pf.AllowPredefinedDiscounts OR se.discountMode>0)) "
                    + "p WHERE d.Ol_id=[outletId] AND /*Product_id=[productId] AND*/ (d.PComp_id='{00000000-0000-0000-0000-000000000000}' OR d.PComp_id=p.PComp_id) "
                    + "GROUP BY d.Product_Id",
            "SELECT Product_id, CAST(substr(min(substr('000'||priority,-3,3)"
                    + "||substr('0000000000'||upl_id,-10,10)||Discount),14) as real) Discount, null PromotionPeriodId "
                    + "FROM "
                    + "(WITH upl AS "
                    + "(SELECT u.Upl_id, u.ObjectType "
                    + "FROM tblUPLProperties u, tblOutletUPLMap um, tblUPLPropertiesByCustomer upc, tblPayFormUPLMap pm "
                    + "WHERE u.Type=4 AND '[orderDate]' BETWEEN date(u.Begin_time) AND date(u.End_time) AND um.Ol_id=[outletId] "
                    + "AND um.Upl_id=pm.UPL_id AND u.UPL_Id=upc.UPL_Id AND upc.Cust_id=[custId] AND pm.PayForm_id=[payFormId] AND u.Upl_id=pm.Upl_id) "
                    + "SELECT p.Product_Id, i.priority, u.upl_id, i.Discount "
                    + "FROM upl u, tblUplPropertiesByItem i, tblProducts p "
                    + "WHERE /*Product_id=[productId] AND*/ u.ObjectType=0 AND u.upl_id=i.upl_id AND p.ProductType_id=i.item_id "
                    + "UNION ALL SELECT p.Product_Id, i.priority, u.upl_id, i.Discount "
                    + "FROM upl u, tblUplPropertiesByItem i, tblProducts p "
                    + "WHERE /*Product_id=[productId] AND*/ u.ObjectType=1 AND u.upl_id=i.upl_id AND p.Product_Id=i.item_id "
                    + "UNION ALL SELECT p.Product_Id, i.priority, u.upl_id, i.Discount "
                    + "FROM upl u, tblUplPropertiesByItem i, tblProducts p "
                    + "WHERE /*Product_id=[productId] AND*/ u.ObjectType=3 AND u.upl_id=i.upl_id AND p.HLCode=i.item_id "
                    + "UNION ALL SELECT p.Product_Id, i.priority, u.upl_id, i.Discount "
                    + "FROM upl u, tblUplPropertiesByItem i, tblProducts p "
                    + "WHERE /*Product_id=[productId] AND*/ u.ObjectType=5 AND u.upl_id=i.upl_id AND p.ProdCategory_id=i.item_id "
                    + "UNION ALL SELECT p.Product_Id, i.priority, u.upl_id, i.Discount "
                    + "FROM upl u, tblUplPropertiesByItem i, tblProducts p "
                    + "WHERE /*Product_id=[productId] AND*/ u.ObjectType=4 AND u.upl_id=i.upl_id AND p.ProdGroup_id=i.item_id "
                    + ")" + "GROUP BY Product_Id",
            "SELECT u.Product_id, pd.DiscountValue Discount, pd.PromotionPeriodId "
                    + "FROM tblPromotionPeriodsData pd, "
                    + "(SELECT CAST(Item_id as int) Product_id,min(upl_id) Upl_id "
                    + "FROM tblUplPropertiesByItem i "
                    + "WHERE upl_id IN(SELECT upl_id "
                    + "FROM tblPromotionPeriodsData ppd "
                    + "LEFT JOIN (SELECT o.PromotionPeriodId,SUM(round(round(o.BasePrice*o.Discount/100,pf.PricePrecision)*o.Product_qty,2)) UsedInCurrentVisit "
                    + "FROM (SELECT d.PromotionPeriodId,d.BasePrice,d.Discount,d.Product_qty,h.PayForm_id "
                    + "FROM tblOutletOrderH h, tblOutletOrderD d "
                    + "WHERE h.OlCard_id=[visitId] AND h.Edit!=0 AND h.OrderNo=d.OrderNo AND d.Edit=1 AND d.PromotionPeriodId IS NOT NULL "
                    + "UNION ALL SELECT d.PromotionPeriodId,d.BasePrice,d.Discount,d.Product_qty,h.PayForm_id "
                    + "FROM tblOutletOrderH h, tblOutletOrderD d "
                    + "WHERE h.OlCard_id=[visitId] AND h.Edit=0 AND h.OrderNo=d.OrderNo AND d.Edit=0 AND d.PromotionPeriodId IS NOT NULL "
                    + "AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE h.OrderNo=ih.OrderNo AND ih.Edit!=0)) o, tblPayForms pf "
                    + "WHERE o.PayForm_id=pf.PayForm_id GROUP BY o.PromotionPeriodId) oo "
                    + "ON ppd.PromotionPeriodId=oo.PromotionPeriodId "
                    + "WHERE ol_id=[outletId] AND '[orderDate]' BETWEEN date(DateFrom) AND date(DateTo) "
                    + "AND DiscountLimit>(UsedBySalout+UsedByOrders+UsedByMobile-ifnull(UsedInCurrentVisit,0))"
                    + ") " + "GROUP BY Item_id) u " + "WHERE pd.ol_id=[outletId] AND pd.upl_id=u.upl_id "
                    + "AND '[orderDate]' BETWEEN date(pd.DateFrom) AND date(pd.DateTo)"};

    /**
     * Set on every init from initUPLSortBySortOrder; it also suppresses the priority-based sort
     * options.
     */
    private static boolean sHasUPLSortBySortOrder;
    /**
     * Starts as the all-null discount row, so getDiscountSubquery returns a harmless query before
     * any init with check set.
     */
    private static String sDiscountSubquery = sDISCOUNT_SUBQUERY_TEMPLATES[0];
    /**
     * These subqueries stay null until init fills them, and init sets each to null again when its
     * feature is off.
     */
    private static String sMinProductQtySubquery;
    private static String sLastSoldSubquery;
    private static String sUPLSortBySortorderSubquery = null;
    private static String sUPLSortByPrioritySubquery = null;
    private static String sLastSoldSortOrderSubquery;
    private static String[] mRecentVisitIds = {"-1", "-1", "-1", "-1"};
    /**
     * Kept as strings so they can be spliced into SQL; "-1" until init with check or setVisitInfo
     * replaces them.
     */
    private static String mOutletId = "-1";
    private static String mVisitId = "-1";
    private static String mCustId = "-1";

    private ProductCache() {
    }

    public static long getCurrentOrderNo() {
        // Returns the OrderNo of the order header whose Edit matches the PrefValue of preference
        // -1000.
        return MainDbProvider.queryForLong(-2, sPRODUCT_STATIC_TABLE_QUERY);
    }

    /**
     * With check true, loads the order's parameters and rebuilds the order-specific subqueries;
     * with check false, it keeps the earlier subqueries and uses whatever ids setVisitInfo or a
     * previous init left. The sort-order fragments and the product and quant refreshes run in both
     * cases.
     */
    public static void init(long orderNo, boolean check) {
        System.currentTimeMillis();
        String strOrderNo = Long.toString(orderNo);

        LastSoldDrawable.loadColours();

        String orderDate = null;
        if (check) {
            // A missing order row throws IllegalArgumentException after the cursor is closed by
            // try-with-resources, leaving earlier fields from the previous order in place.
            try (Cursor cursor = MainDbProvider.query(sGET_INIT_PARAMS_QUERY.replace("[orderNo]", strOrderNo))) {
                if (cursor.moveToFirst()) {
                    mOutletId = cursor.getString(0);
                    mVisitId = cursor.getString(1);
                    String payFormId = cursor.getString(2);
                    // Column 3 comes from the COALESCE in the init query and is one of -2, 2, -1,
                    // 1 or 0.
                    int discountUsageMode = cursor.getInt(3);
                    orderDate = cursor.getString(4);
                    mCustId = cursor.getString(5);

                    (Preferences.getObj().I_DISCOUNT_USAGE_MODE).set(discountUsageMode);
                    sMinProductQtySubquery = sMIN_PRODUCT_QTY_SUBQUERY
                            .replace("[outletId]", mOutletId)
                            .replace("[orderDate]", orderDate)
                            .replace("[custId]", mCustId);
                    // The mode maps onto the template array by adding 2, so mode 2 picks the
                    // promotion-period template at index 4 and mode -2 picks the null row at index
                    // 0. Placeholders a template lacks are simply not found by replace.
                    sDiscountSubquery = sDISCOUNT_SUBQUERY_TEMPLATES[discountUsageMode + 2].replace("[outletId]", mOutletId)
                            .replace("[orderDate]", orderDate)
                            .replace("[payFormId]", payFormId)
                            .replace("[visitId]", mVisitId)
                            .replace("[custId]", mCustId);
                    sLastSoldSubquery = (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get() ? sLAST_SOLD_PRODUCT_SUBQUERY.replace("[outletId]", mOutletId)
                            : null);
                } else {
                    throw new IllegalArgumentException();
                }
            }

        }

        // The type-6 list check takes precedence: when such a list exists, the priority fragment
        // is dropped and the sort-order fragment is always built.
        sHasUPLSortBySortOrder = initUPLSortBySortOrder();
        if (!sHasUPLSortBySortOrder && Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get().booleanValue()) {
            sUPLSortByPrioritySubquery = sUPL_SORT_BY_PRIORITY_SUBQUERY.replace("[outletId]", mOutletId);
        } else
            sUPLSortByPrioritySubquery = null;
        if (sHasUPLSortBySortOrder
                || Preferences.getObj().B_UPL_SORT_BY_ORDER.get()
                || Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get()) {
            sUPLSortBySortorderSubquery = sUPL_SORT_BY_SORTORDER_SUBQUERY.replace("[outletId]", mOutletId);
        } else
            sUPLSortBySortorderSubquery = null;
        // Needs both the goods-selection preference and the user's focused-products sorting
        // option; otherwise null.
        sLastSoldSortOrderSubquery =
                (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get() && UserPrefs.getObj().SORTING_ON_FOCUSED_PRODUCTS.get()
                        ? sLAST_SOLD_PRODUCT_SORT_ORDER_SUBQUERY.replace("[outletId]", mOutletId)
                        : null);

        // Throws NumberFormatException if the stored ids are not numeric; with the default "-1" it
        // parses to -1.
        int custId = Integer.parseInt(mCustId);
        boolean hasMultipleCustomers = MainDbProvider.queryForInt(sGET_CUSTOMER_COUNT_QUERY) > 1;
        // The comparison uses the customer recorded by the previous init, so the per-customer
        // coding and name preferences are reloaded only when the customer changes or after
        // resetLocalCodesPreferences sets it to -1.
        if (Preferences.getObj().I_LAST_VISIT_CUSTOMER.get() != custId) {
            try (Cursor cursor = MainDbProvider.query(sGET_PREFERENCES_QUERY.replace("[custId]", mCustId))) {
                if (cursor.moveToFirst()) {
                    int localProdCoding = cursor.getInt(0);
                    boolean useLocalNames = cursor.getInt(1) != 0;
                    boolean insbevPromo = cursor.getInt(2) != 0;
                    Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.set(localProdCoding);
                    Preferences.getObj().B_LOCAL_PRODUCT_NAMES.set(useLocalNames);
                    (Preferences.getObj().B_USE_INBEV_PROMO).set(insbevPromo && Preferences.getObj().B_INBEV_PROMO_ACTIVATED.get());

                }
            }
        }
        // Java binds && tighter than ||, so this is (several customers and local coding on) or
        // mixed coding mode.
        boolean useLocalData = hasMultipleCustomers && Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0
                || Preferences.getObj().B_MIXED_PRODUCT_CODING_MODE.get();        // A strange check to force local data even if only one customer

        // Rewrites every tblProducts row with the customer's local code, names, weight, package
        // quantity and mix flag, falling back to the base values through ifnull, then notifies
        // listeners of tblProducts so views reload.
        if (useLocalData && Preferences.getObj().I_LAST_VISIT_CUSTOMER.get() != custId) {
            String sql = sREFRESH_PRODUCTS_QUERY.replace("[custId]", mCustId);
            MainDbProvider.execSQL(sql);
            Notifier.tblProducts.fireEvent();
        }

        long outletId = Long.parseLong(mOutletId);
        // The quant table is rebuilt in one transaction when either the outlet or the customer
        // changed; its statements read the card with Edit=1 rather than mOutletId.
        if (Preferences.getObj().I_LAST_VISIT_OUTLET.get() != outletId || Preferences.getObj().I_LAST_VISIT_CUSTOMER.get() != custId) {
            MainDbProvider.runInTransaction(() -> {
                MainDbProvider.execBlock(sREFRESH_QUANTS_SQL);
            });
        }
        // These must be written last, because the checks above compare against the previous
        // values.
        Preferences.getObj().I_LAST_VISIT_CUSTOMER.set(custId);
        Preferences.getObj().I_LAST_VISIT_OUTLET.set(outletId);

    }

    /*
        Resets the local codes availability preferences to the maximum values over all customers
        and forgets the last visited customer, so that they are updated on the next init
     */
    public static void resetLocalCodesPreferences() {
        try (Cursor cursor = MainDbProvider.query(sGET_DEFAULT_PRODUCT_CODES_PREFERENCES)) {
            if (cursor.moveToFirst()) {
                int localProdCoding = cursor.getInt(0);
                boolean useLocalNames = cursor.getInt(1) != 0;
                Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.set(localProdCoding);
                Preferences.getObj().B_LOCAL_PRODUCT_NAMES.set(useLocalNames);
                // To force updates of tblProducts on the next loading of the ordering
                Preferences.getObj().I_LAST_VISIT_CUSTOMER.set(-1);
            }
        }
    }

    /**
     * Only replaces the ids; the subqueries built by the last init are not regenerated.
     */
    public static void setVisitInfo(String outletId, String visitId, String custId) {
        mOutletId = outletId;
        mVisitId = visitId;
        mCustId = custId;
    }

    /**
     * Reads the estimate of the outlet's latest earlier visit, skipping inaccessible ones, as the
     * recent visits of the order detail do. The method returns "0" when no estimate row exists.
     */
    public static String getRecentEstimate(int productId) {
        // Both values are bound as parameters; earlier visits are found by comparing concatenated
        // date and time strings of the same outlet's cards.
        String qty = MainDbProvider.queryForString(
                "SELECT ifnull(Estimate_qty, 0) Estimate_qty FROM tblOutletEstimateOrder WHERE Product_id=? AND OlCard_id="
                        + "(SELECT c.OlCard_id FROM tblOutletCardH c, tblOutletCardH x WHERE x.OlCard_id=? AND c.Ol_id=x.Ol_id"
                        + " AND c.Inaccessible=0 AND date(c.OLCardDate)||time(c.BeginTime)<date(x.OLCardDate)||time(x.BeginTime)"
                        + " ORDER BY date(c.OLCardDate) DESC, time(c.BeginTime) DESC LIMIT 1)", productId, mVisitId);
        return qty == null ? "0" : qty;
    }

    /**
     * Runs the query on each call; init stores the result in sHasUPLSortBySortOrder for
     * hasUPLSortBySortOrder.
     */
    public static boolean initUPLSortBySortOrder() {
        return MainDbProvider.queryForLong(sHAS_UPL_SORT_BY_SORTORDER) > 0;
    }

    public static boolean hasUPLSortBySortOrder() {
        return sHasUPLSortBySortOrder;
    }

    /**
     * True only when no type-6 UPL applies and the sort-by-order preference is on.
     */
    public static boolean useUPLSortBySortOrder() {
        return !sHasUPLSortBySortOrder && Preferences.getObj().B_UPL_SORT_BY_ORDER.get();
    }

    /**
     * Same rule as useUPLSortBySortOrder but for the priority preference, matching the condition
     * init uses to build the priority fragment.
     */
    public static boolean useUPLSortByPriority() {
        return !sHasUPLSortBySortOrder && Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get();
    }

    /**
     * Turns the commented product filter into a real one, replacing every occurrence; for
     * productId 7 it inserts "Product_id=7 AND". Templates without that comment are returned
     * unchanged, as is the stored query when productId is null.
     */
    public static String getDiscountSubquery(Integer productId) {
        return (productId != null
                ? sDiscountSubquery.replace(
                "/*Product_id=[productId] AND*/", "Product_id=" + productId + " AND")
                : sDiscountSubquery);
    }

    public static String getMinProductQtySubquery() {
        return sMinProductQtySubquery;
    }

    public static String getUPLSortBySortorderSubquery() {
        return sUPLSortBySortorderSubquery;
    }

    public static String getUPLSortByPrioritySubquery() {
        return sUPLSortByPrioritySubquery;
    }

    public static String getLastSoldSubquery() {
        return sLastSoldSubquery;
    }

    public static String getLastSoldSortOrderSubquery() {
        return sLastSoldSortOrderSubquery;
    }

    /**
     * COALESCE returns the first non-null mode in the order -2, 2, -1, 1, then 0 as the default,
     * and the whole value is cast to text. The card must be unedited when the order is unedited
     * and edited otherwise, and ORDER BY o.Edit DESC with LIMIT 1 prefers the highest Edit value
     * when several headers share the order number.
     */
    private static final String sGET_INIT_PARAMS_QUERY =
            "SELECT CAST(c.Ol_id AS text), CAST(o.OlCard_id AS text), CAST(o.PayForm_id AS text), "
                    + "CAST(COALESCE(" // начало блока COALESCE
                    + "(SELECT -2 "    // режим промо-скидки
                    + "FROM tblCustomers cu, tblPreferences se "
                    + "WHERE cu.Cust_id=c.Cust_id AND pref_568='1' AND se.Pref_id=565 AND PrefValue='1' "
                    + "LIMIT 1),"
                    + "(SELECT 2 "     // режим РКЗ
                    + "FROM tblPromotionPeriodsData pd "
                    + "WHERE pd.ol_id=c.ol_id "
                    + "AND date(o.OlOrderDate) BETWEEN date(DateFrom) AND date(DateTo)"
                    + "AND NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=113 AND prefValue='1') "
                    + "AND NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=415 AND prefValue='1') "
                    + "LIMIT 1),"
                    + "(SELECT -1 "    // цены из UPL по умолчанию
                    + "WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=113 AND prefValue='1' "
                    + "UNION ALL SELECT 1 FROM tblCustomers cu WHERE cu.Cust_id=c.Cust_id AND pref_568='1')"
                    + "AND EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='AllowEditOrderPrice' AND Value!=0)"
                    + "),"
                    + "(SELECT 1"      // режим скидки для UPL
                    + " FROM tblPayFormUPLMap up, tblUPLProperties u, tblOutletUPLMap uo, tblUPLPropertiesByCustomer upc"
                    + " WHERE up.PayForm_id=o.PayForm_id AND up.Upl_id=u.Upl_id AND u.Type=4 "
                    + "AND date(o.OlOrderDate) BETWEEN date(u.Begin_time) AND date(u.End_time) AND uo.Ol_id=c.Ol_id AND uo.Upl_id=up.Upl_id "
                    + "AND u.UPL_Id=upc.UPL_Id AND upc.Cust_id=c.Cust_id"
                    + " LIMIT 1),"
                    + "0"   // режим скидки по умолчанию
                    + ") AS text) uplDiscountsMode," // конец блока COALESCE
                    + "date(o.OlOrderDate) orderDate, CAST(c.Cust_id AS text) Cust_id "
                    + "FROM tblOutletOrderH o, tblOutletCardH c "
                    + "WHERE o.orderNo=[orderNo] AND c.Edit=(CASE WHEN o.Edit = 0 THEN 0 ELSE 1 END) AND o.OlCard_id=c.OlCard_id ORDER BY o.Edit DESC LIMIT 1";

    /**
     * Executed as one block: the table is created if needed and emptied before refilling. Each
     * source prefixes its quantity with its mode digit, max() keeps the highest digit present and
     * substr(...,2) strips it. Example: quantMode 2 with an org-structure quant 6 and a product
     * quant 12 compares '26' with '112', keeps '26' and stores 6. When preference 310 is absent,
     * quantMode is -1, no branch qualifies and the table stays empty.
     */
    private static final String[] sREFRESH_QUANTS_SQL = {
            "CREATE TABLE IF NOT EXISTS tmpProductQuants(Product_Id int not null primary key, Quant_Qty int)",
            "DELETE FROM tmpProductQuants",
            "WITH visit AS "
                    + "(SELECT cust_id,ol_id,ifnull(DelegatedOrgStructureID, OrgStructureID) OrgStructureId,"
                    + "ifnull((SELECT cast(PrefValue as int) FROM tblPreferences WHERE Pref_Id=310),-1) quantMode "
                    + "FROM tblOutletCardH WHERE Edit=1 LIMIT 1) "
                    + "INSERT INTO tmpProductQuants(Product_Id, Quant_Qty) "
                    + "SELECT Product_Id, cast(substr(max(expr),2) as int) Quant_Qty FROM (" // mode 3
                    + "SELECT q.Product_Id, '3'||q.Qty expr FROM tblQuantOutletProduct q, visit v WHERE v.quantMode>=3 AND q.Cust_id=v.Cust_id AND q.Ol_id=v.Ol_id "
                    + "UNION ALL " // mode 2
                    + "SELECT q.Product_Id, '2'||q.Quant_Qty FROM tblOrgStructureQuant q, visit v WHERE v.quantMode>=2 AND q.OrgStructureId=v.OrgStructureId AND (q.Cust_id=-5 OR q.Cust_id=v.Cust_id) "
                    + "UNION ALL " // mode 1
                    + "SELECT q.Product_Id, '1'||q.Quant_Qty FROM tblProductQuant q, visit v WHERE v.quantMode>=1 AND q.Cust_id=v.Cust_id "
                    + "UNION ALL " // mode 0
                    + "SELECT q.Product_Id, '0'||q.Quant_Qty FROM tblProducts q, visit v WHERE v.quantMode>=0" + ") q "
                    + "GROUP BY Product_Id"};

    private static final String sGET_CUSTOMER_COUNT_QUERY =
            "SELECT count(*) FROM tblCustomers";

    /**
     * Takes the maximum of each coding preference over all customers, used when resetting to
     * defaults.
     */
    private static final String sGET_DEFAULT_PRODUCT_CODES_PREFERENCES =
            "SELECT max(pref_52), max(pref_53) FROM tblCustomers";

    /**
     * Columns map in init to the local coding mode, local-names flag and the promotion flag, which
     * is also gated by an activation preference.
     */
    private static final String sGET_PREFERENCES_QUERY =
            "SELECT cast(pref_52 as int), cast(pref_53 as int), cast(pref_568 as int) FROM tblCustomers WHERE Cust_id=[custId]";

    private static final String sREFRESH_PRODUCTS_QUERY =
            "REPLACE INTO tblProducts(Product_Id,ProductType_Id,Unit_Id,UnitWeight,Status,IsMix,IsTare,Tare_Id,"
                    + "IsReturnable,IsConcurrent,IsBonuse,IsProductWeight,HLCode,ProductVolume,Package_qty,Quant_Qty,TarePack_Qty,"
                    + "CertificateNo,CertificateBeginDate,CertificateEndDate,ProductCode,ProductCode2,ProductShortName,ServiceBit,"
                    + "ProductName,VAT,EANCode,LocalProductCode,LocalProductName,LocalProductShortName,LocalUnitWeight,"
                    + "LocalPackageQTY,LocalIsMix,PP_SortOrder,P_Price,ProdGroup_Id,ProdCategory_Id,"
                    + "SortOrder,ProdSubCategory_ID,ProductBrand_ID,LicenseType_ID,Delisted,IsPromotional,IsExchangeBottle) "
                    + "SELECT p.Product_Id,ProductType_Id,Unit_Id,UnitWeight,p.Status,IsMix,IsTare,Tare_Id,"
                    + "IsReturnable,IsConcurrent,IsBonuse,IsProductWeight,HLCode,ProductVolume,Package_qty,Quant_Qty,TarePack_Qty,"
                    + "CertificateNo,CertificateBeginDate,CertificateEndDate,p.ProductCode,ProductCode2,ProductShortName,ServiceBit,"
                    + "ProductName,VAT,EANCode,l.LocalProductCode,ifnull(l.LocalProductName,ProductName),"
                    + "ifnull(l.LocalProductShortName,ProductShortName),ifnull(l.LocalUnitWeight,UnitWeight),"
                    + "ifnull(l.LocalPackageQTY,Package_qty),ifnull(l.LocalIsMix,IsMix),PP_SortOrder,P_Price,ProdGroup_Id,ProdCategory_Id,"
                    + "SortOrder,ProdSubCategory_ID,ProductBrand_ID,LicenseType_ID,Delisted,IsPromotional,IsExchangeBottle "
                    + "FROM tblProducts p LEFT JOIN tblLocalProducts l ON l.Product_id=p.Product_id AND l.Cust_id=[custId]";

    /**
     * Used by getCurrentOrderNo.
     */
    private static final String sPRODUCT_STATIC_TABLE_QUERY =
            "SELECT OrderNo FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)";

    /**
     * Per product, keeps only the UPLs with the highest type rank (type 11 ranks 2, type 6 ranks
     * 1, others 0), then reads the SortOrder of the row with the smallest UPL id in that rank,
     * relying on SQLite taking bare columns from the MIN() row. The second branch contributes only
     * when no type-6 list with ObjectType 1 or 3 applies to the outlet and customer, and
     * ObjectType 3 items are mapped to products through HLCode.
     */
    private static final String sUPL_SORT_BY_SORTORDER_SUBQUERY =
            "WITH upls AS ( "
                    + "SELECT  s.Product_Id ProductId, s.Type Type, s.UPL_Id Upl_Id, s.uplSortOrder SortOrder, (CASE WHEN s.Type = 11 THEN 2 WHEN s.Type = 6 THEN 1 ELSE 0 END) PriorityByType "
                    + "FROM ( "
                    + "SELECT CAST(ifnull(p.Product_Id, upi.Item_Id) AS int) Product_id, up.UPL_Id UPL_Id, up.Type Type, upi.SortOrder uplSortOrder "
                    + "FROM tblUPLPropertiesByItem upi, "
                    + "(SELECT up.UPL_Id, up.Type, up.ObjectType "
                    + "FROM tblUPLProperties up "
                    + "INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id "
                    + "INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id "
                    + "WHERE up.Type=6 AND up.ObjectType IN(1,3) AND oum.OL_Id=[outletId] AND upc.Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) "
                    + ") up " + "LEFT JOIN tblProducts p ON up.ObjectType=3 AND upi.Item_Id=p.HLCode "
                    + "WHERE upi.UPL_Id=up.UPL_Id " + "UNION ALL "
                    + "SELECT CAST(i.item_id AS int) Product_id, f.UPL_Id UPL_Id, f.Type Type, i.SortOrder uplSortOrder "
                    + "FROM tblUPLPropertiesByItem i, "
                    + "(SELECT pbi.Item_id Item_id, pbi.Upl_id UPL_id, p.Type "
                    + "FROM tblOutletUPLMap m, tblUPLProperties p, tblUPLPropertiesByItem pbi, tblUPLPropertiesByCustomer upc "
                    + "WHERE NOT EXISTS(SELECT 1 FROM tblUPLProperties up INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id "
                    + "WHERE up.Type=6 AND up.ObjectType IN(1,3) AND oum.OL_Id=[outletId] AND upc.Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)) "
                    + "AND m.OL_id=[outletId] AND m.UPL_id=p.UPL_id AND p.ObjectType=1 AND p.Type IN(0,2,3,7,11) AND date('now', 'localtime') BETWEEN date(p.Begin_time) AND date(p.End_time) "
                    + "AND pbi.upl_id=p.upl_id AND p.UPL_Id=upc.UPL_Id AND upc.Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) "
                    + "AND (p.ObjectType<>1 OR p.WarehouseBinding=0 OR EXISTS(SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=m.upl_id AND wup.W_Id=(SELECT h.W_id FROM tblOutletOrderH h WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) ))) f "
                    + "WHERE i.UPL_id=f.UPL_id AND i.Item_id=f.Item_id) s ) "
                    + "SELECT main.ProductId Product_Id, main.PriorityByType PriorityByType, minUpl.SortOrder uplSortOrder "
                    + "FROM ( SELECT s.ProductId, MAX(s.PriorityByType) PriorityByType FROM upls s GROUP BY s.ProductId ) main "
                    + "INNER JOIN ( SELECT s.ProductId, s.PriorityByType PriorityByType, MIN(s.UPL_id) min_Upl_Id, s.SortOrder FROM upls s GROUP BY s.ProductId, s.PriorityByType ) "
                    + "minUpl ON  minUpl.ProductId = main.ProductId AND minUpl.PriorityByType = main.PriorityByType ";

    /**
     * Checks for type-6 lists using the outlet and customer of the card with Edit=1, not the ids
     * held in mOutletId and mCustId.
     */
    private static final String sHAS_UPL_SORT_BY_SORTORDER =
            "SELECT EXISTS(SELECT 1 FROM tblUPLProperties up INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id "
                    + "INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id "
                    + "WHERE up.Type = 6 AND up.ObjectType IN(1,3) AND oum.OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND upc.Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)) ";


    /**
     * Collects product-level and product-group UPL entries valid today for the outlet and
     * customer, ranks type 11 above the rest, and for the top rank of each product keeps the
     * minimum priority. Product-level lists with warehouse binding count only when mapped to the
     * warehouse of the current order.
     */
    private static final String sUPL_SORT_BY_PRIORITY_SUBQUERY =
            "WITH priority AS ( "
                    + "SELECT i.item_id Product_id, i.priority uplPriority, (CASE WHEN i.Type = 11 THEN 2 ELSE 0 END) PriorityByType "
                    + "FROM tblOutletUPLMap m, tblUPLPropertiesByCustomer upc "
                    + "INNER JOIN ( "
                    + "SELECT p.upl_id, CAST(p.item_id AS int) item_id, p.priority, u.type, u.Begin_time, u.End_time "
                    + "FROM tblUplPropertiesByItem p INNER JOIN tblUPLProperties u ON p.upl_id=u.upl_id "
                    + "WHERE u.ObjectType=1 AND (u.WarehouseBinding=0 OR EXISTS(SELECT wup.upl_id FROM tblWarehouseUPLMap wup WHERE wup.upl_id=u.upl_id AND wup.W_Id=(SELECT h.W_id FROM tblOutletOrderH h WHERE h.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) ))"
                    + "UNION ALL "
                    + "SELECT g.upl_id, p.Product_Id item_id, g.priority, u.type, u.Begin_time, u.End_time "
                    + "FROM tblUplPropertiesByItem g INNER JOIN tblUPLProperties u ON g.upl_id=u.upl_id INNER JOIN tblProducts p ON p.ProdGroup_Id = CAST(g.item_id AS int) "
                    + "WHERE u.ObjectType=4 ) i "
                    + "ON m.UPL_id=i.UPL_id "
                    + "WHERE m.Ol_id=[outletId] AND i.type IN(0,2,3,7,11) AND date('now', 'localtime') BETWEEN date(i.Begin_time) AND date(i.End_time) AND m.UPL_Id=upc.UPL_Id AND upc.Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) "
                    + ") "
                    + "SELECT main.Product_Id, main.PriorityByType, minUpl.uplPriority "
                    + "FROM ( SELECT s.Product_Id, MAX(s.PriorityByType) PriorityByType FROM priority s GROUP BY s.Product_Id ) main "
                    + "INNER JOIN ( SELECT s.Product_Id, s.PriorityByType PriorityByType, min(s.uplPriority) uplPriority FROM priority s GROUP BY s.Product_Id, s.PriorityByType ) "
                    + "minUpl ON  minUpl.Product_Id = main.Product_Id AND minUpl.PriorityByType = main.PriorityByType";

}
