/*
 * Fills an order with recommended quantities and computes per-product recommendations, all through
 * SQL run on MainDbProvider. The constant templates carry bracketed placeholders that are filled
 * by plain string replacement with the order number, the compiled formula from
 * OrderRecommendedParamHolder and other subqueries. Some are then passed through the holder's
 * macro substitution for the @i_ parameters. doGlobalRecommendation is the main path: an optional
 * distribution pre-fill, guard checks, then one runInTransaction block that inserts
 * recommendations, caps quantities, records history, adjusts stock and refreshes discount usage.
 * The other static methods reuse the same formula for single-product quantities, hint joins, the
 * formula name and a validity check.
 */
package com.solroren.sw.SWE.biz.ordering;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.analogs.db.DbAnalogs;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class OrderRecommendedEngine {

    /**
     * Matched as a substring of the active type's MobileFormula through LIKE in
     * sIS_AVG_SALES_FORMULA.
     */
    public static final String MARS_AVG_SALES_FORMULA_GUID = "{AC04EF8F-0CDC-497F-9DE1-1E7CB1B5AD58}";
    /**
     * Joins the type id stored in preference 135 to its type row; if several rows match, LIMIT 1
     * with localized collation keeps the alphabetically first name.
     */
    private static final String sFORMULA_NAME_QUERY = "SELECT OrderRecommendTypeName FROM tblPreferences p, tblOrderRecommendTD r WHERE p.pref_id=135 AND cast(p.prefValue as int)=r.OrderRecommendType_Id ORDER BY OrderRecommendTypeName COLLATE LOCALIZED LIMIT 1";

    /**
     * Writes one order line per product that the compiled formula r returns. Values map by
     * position, so RealRecommend_qty receives r.recFormula and both Product_qty and Recommend_qty
     * receive r.Qty. x is a single row built from the editable order header, and newOrder is false
     * once a committed (Edit=0) header exists, so committed orders get nothing. The discount is
     * d.Discount times a 0/1 flag that drops to 0 for bonus or contract-zone products when
     * pricingEnabled is nonzero. ifnull gives 0.0 when the LEFT JOIN finds no discount row.
     * REPLACE overwrites existing lines with the same key.
     */
    private static final String sRECOMMEND_ALL_PRODUCTS_QUERY = "REPLACE INTO tblOutletOrderD "
            + "(OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, RealRecommend_qty, PromotionPeriodId, Edit) "
            + "SELECT [orderNo],"
            + "r.Product_id,"
            + "p.Price,"
            + "ifnull((NOT (x.pricingEnabled"
            + " AND (pp.IsBonuse"
            + " OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t"
            + " WHERE l.Ol_id=@i_ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=pp.HLCode)))"
            + ")*d.Discount, 0.0),"
            + "p.Price,"
            + "0,"
            + "r.Qty,"
            + "r.VAT,"
            + "r.Qty,"
            + "r.recFormula,"
            + "d.PromotionPeriodId,"
            + "1 "
            + "FROM (" // Компилированный запрос
            + "[compiledMainQuery]"
            + ") r, tblPriceList p, tblProducts pp, "
            + "(SELECT PayForm_id, OlCard_id, "
            + "NOT EXISTS(SELECT 1 FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit=0) newOrder,"
            + "EXISTS(SELECT 1 FROM tblOrderRecommendTD WHERE OrderRecommendType_Id=@i_ortid AND DistributionMode=@i_dm AND FacingMode=@i_fm AND MobileDistributionCheckFormula IS NULL) noDistrCheckFormula,"
            + "(SELECT sum(PrefValue)=2 FROM tblPreferences WHERE Pref_id IN(136,-23)) globalRecommend,"
            + "(SELECT count(*)*(@i_dm=1) FROM tblPreferences WHERE Pref_id=120 AND PrefValue=1) globalDistr,"
            + "EXISTS(SELECT 1 FROM tblOutletCardH WHERE OlCard_id=o.OlCard_id AND Edit=1 AND DistributionCaptureMode=@i_dm AND FacingCaptureMode=@i_fm) distrValid,"
            + "EXISTS(SELECT 1 FROM tblPayForms pf WHERE pf.PayForm_id=o.PayForm_id AND (AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0))) allowDiscounts,"
            + "(SELECT count(*) FROM tblPreferences WHERE pref_id=113 AND prefValue='1') pricingEnabled "
            + "FROM tblOutletOrderH o WHERE OrderNo=[orderNo] AND Edit!=0 ) x "
            + "LEFT JOIN ([discountSubquery]) d ON allowDiscounts!=0 AND d.Product_id=r.Product_id "
            + "WHERE "
            + "x.newOrder AND p.PayForm_id=x.PayForm_id AND r.Product_id=pp.Product_id AND r.Product_id=p.Product_id"
            + " AND p.Price>0"
            + " AND ("
            + "(x.globalRecommend"
            + " AND (x.noDistrCheckFormula"
            + " OR (x.distrValid"
            + " AND (r.noDistrNeeded"
            + " OR EXISTS(SELECT 1 FROM tblOutletDistribution WHERE OlCard_id=x.OlCard_id AND Product_id=r.Product_id AND Edit=1)))))"
            + " OR (x.globalDistr AND x.noDistrCheckFormula AND x.distrValid AND EXISTS(SELECT 1 FROM tblOutletDistribution WHERE OlCard_id=x.OlCard_id AND Product_id=r.Product_id AND Edit=1))"
            + ") [additionalCondition] ";

    /**
     * Produces a LEFT JOIN aliased rec, so the caller's query must name its product table p.
     */
    private static final String sGET_OPTIONAL_RECOMMENDED_HINT_QUERY = "LEFT JOIN ([q])rec ON p.Product_Id = rec.Product_id ";

    /**
     * Formats r.Qty as text. Plain units: 5.0 gives '5'. Weight: 2.345 gives 2, and 2345.5
     * truncates to 2345, so substr of '00002345' keeps '345' and the result is '2.345'. Packages
     * of 12 with Qty 25 give 25/12 as 2 and a remainder of 1, so '2.1'. Weight in packages with a
     * real Qty of 30 gives 2.5 and '2.500'. LocalPackageQty overrides Package_qty when it is not
     * null.
     */
    private static final String sRECOMMENDED_QTY_QUERY = "SELECT CASE "
            + "WHEN NOT [usePackages] AND p.isProductWeight=0 THEN ''||CAST(q.Qty AS int) "
            + "WHEN NOT [usePackages] AND p.isProductWeight!=0 THEN CAST(q.Qty AS int)||'.'||substr('0000'||CAST(q.Qty*1000+0.5 AS int),-3,3) "
            + "WHEN [usePackages] AND p.isProductWeight=0 THEN CAST(q.Qty/ifnull(p.LocalPackageQty, p.Package_qty) AS int)||'.'||CAST(round(q.Qty)%ifnull(p.LocalPackageQty, p.Package_qty) AS int) "
            + "ELSE CAST(q.Qty/ifnull(p.LocalPackageQty, p.Package_qty) AS int)||'.'||substr('0000'||CAST(q.Qty/ifnull(p.LocalPackageQty, p.Package_qty)*1000+0.5 AS int),-3,3) END Qty "
            + "FROM ([q]) q, tblProducts p "
            + "WHERE q.Product_id=p.Product_id";

    /**
     * Order matters: the history row is copied before the delete, so zero recommendations are
     * still recorded. NOT Product_qty>0 also removes rows whose quantity is NULL.
     */
    private static final String sFILL_RECOMMENDED_QTY_HISTORY_QUERIES[] = new String[]{
            "REPLACE INTO tblOutletRecommendData_E(OlCard_id, OrderNo, Product_id, Recommend_qty, Dlm) SELECT h.OlCard_id, d.OrderNo, d.Product_id, d.Product_qty, julianday('now','localtime') FROM tblOutletOrderH h, tblOutletOrderD d WHERE h.OrderNo=[orderNo] AND h.Edit!=0 AND h.OrderNo=d.OrderNo AND d.Edit!=0",
            "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Edit!=0 AND NOT Product_qty>0"
    };

    /**
     * Any editable line makes this true when the counted preference row exists. Otherwise lines
     * whose product is a bonus are ignored.
     */
    private static final String sHAS_COPIED_ORDERING_QUERY = "SELECT 1 FROM tblOutletOrderD d, (SELECT COUNT(*) noPricingEnabled FROM tblPreferences WHERE Pref_id=113 AND PrefValue='1') "
            + "WHERE d.OrderNo=[orderNo] AND d.Edit!=0 AND (noPricingEnabled OR NOT EXISTS(SELECT 1 FROM tblOutletBonuses WHERE BonuseId=d.product_id))"
            + "LIMIT 1";

    /**
     * Lists the ordered quantity of each line whose product the pricing filter limits with a
     * positive pricing_maxQty.
     */
    private static final String sGET_PRICING_ACTION_PRODUCTS_STOCK_CHANGE_LIST_QUERY = "SELECT d.Product_id, d.Product_qty"
            + " FROM tblOutletOrderD d, ([pricingStockFilterQuery]) pr"
            + " WHERE d.OrderNo=[orderNo] AND d.Edit!=0 AND d.Product_id=pr.Product_id AND pricing_maxQty>0";

    /**
     * Pairs each limited line d with every lower-id line s of the same HLCode and caps d at
     * pricing_maxQty minus their summed quantity, floored at 0. Example: maxQty 10, product 1 at 6
     * and product 2 at 7 gives product 2 min(7, 4) = 4. The lowest id in a group has no partner
     * rows, so it is left unchanged.
     */
    private static final String sPRICING_ACTION_PRODUCTS_CORRECTOR_QUERY =
            "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, RealRecommend_qty, PromotionPeriodId, Edit)"
                    + " SELECT [orderNo], d.Product_Id, max(d.Price), max(d.Discount), max(d.BasePrice), 0.0,"
                    + " min(d.Product_qty, max(d.pricing_maxQty-sum(s.Product_qty), 0.0)),"
                    + "max(d.VAT),"
                    + "max(d.Recommend_qty), max(d.RealRecommend_qty),"
                    + "d.PromotionPeriodId,"
                    + "1"
                    +
                    " FROM (SELECT o.*, p.HLCode, pr.pricing_maxQty FROM tblOutletOrderD o, tblProducts p, ([pricingStockFilterQuery]) pr WHERE o.OrderNo=[orderNo] AND o.Edit!=0 AND o.Product_id=p.Product_id AND o.Product_id=pr.Product_id AND pr.pricing_maxQty>0) d,"
                    +
                    " (SELECT o.Product_id, o.Product_qty, p.HLCode FROM tblOutletOrderD o, tblProducts p, ([pricingStockFilterQuery]) pr WHERE o.OrderNo=[orderNo] AND o.Edit!=0 AND o.Product_id=p.Product_id AND o.Product_id=pr.Product_id AND pr.pricing_maxQty>0) s"
                    + " WHERE d.HLCode=s.HLCode AND d.Product_id>s.Product_id"
                    + " GROUP BY d.Product_Id";

    /**
     * Subtracts each ordered quantity from the order warehouse's stock, starting from 0.0 when no
     * stock row exists. It runs only for new orders, only for warehouses with stockAccounting, and
     * never for bonus products.
     */
    private static final String sSTOCK_CHANGE_QUERY
            = "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus)"
            + " SELECT DISTINCT h.w_id, d.product_id,"
            + " ifnull(s.stock,0.0)-d.product_qty,"
            + " ifnull(s.Required, 0),"
            + " ifnull(s.Inistock,0.0),"
            + " s.StartingStock,"
            + " 1"
            + " FROM tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d,"
            + " (SELECT NOT EXISTS(SELECT 1 FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit=0) newOrder) x"
            + " LEFT JOIN tblProductStocks s ON h.w_id=s.w_id AND d.product_id=s.product_id"
            + " WHERE x.newOrder AND h.orderno=[orderNo] AND h.edit <> 0 AND h.w_id=w.w_id AND w.stockAccounting <> 0 AND h.orderNo=d.orderNo AND NOT EXISTS(SELECT 1 FROM tblOutletBonuses WHERE BonuseId=d.product_id)";

    /**
     * For every open visit card, adds placeholder distribution rows for products the subquery
     * marks as needing distribution. A row is added only when the product's HLCode matches one
     * already distributed on an open card and the product is not yet present.
     */
    private static final String sGENERATE_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY = "REPLACE INTO tblOutletDistribution (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent)"
            + " SELECT c.visitId, p.Product_id, 1, 0, 0.0, 0"
            + " FROM tblProducts p, ([distributionNecessarySubquery]) s,"
            + " (SELECT DISTINCT ap.HLCode FROM tblOutletDistribution ad, tblProducts ap,"
            + " (SELECT OlCard_id visitId FROM tblOutletCardH WHERE Edit=1) ci"
            + " WHERE ad.OLCard_Id=ci.visitId AND ad.Edit=1 AND ad.Product_id=ap.Product_id AND length(ap.HLCode)>0) a,"
            + " (SELECT OlCard_id visitId FROM tblOutletCardH WHERE Edit=1) c"
            + " WHERE p.Product_id=s.Productid AND s.distributionNecessary AND p.HLCode=a.HLCode"
            + " AND NOT EXISTS(SELECT 1 FROM tblOutletDistribution WHERE OLCard_Id=c.visitId AND Product_id=p.Product_id AND Edit=1)";

    /**
     * Fetches the type's MobileInitSQLCommand for the current type, distribution mode and facing
     * mode.
     */
    private static final String sGET_ECOBALT_INIT_RECOMMENDATION_FORMULA = "SELECT MobileInitSQLCommand FROM tblOrderRecommendTD WHERE OrderRecommendType_Id=@i_ortid AND DistributionMode=@i_dm AND FacingMode=@i_fm";

    /**
     * Uses each product's stored value1 for this outlet and type as IsPresent. Rows whose value1
     * is NULL or -1 are skipped by ifnull(...,-1) <> -1.
     */
    private static final String sSET_DISTRIBUTION_ECOBALT_AUTO_RECOMENDATION = "REPLACE INTO tblOutletDistribution (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent)"
            + " SELECT @i_olcard_id, yy.product_id, 1, 0, null, ord.value1"
            + " FROM ( [initRecFormula] ) yy, tblorderrecommenddata ord"
            + " WHERE ord.OL_Id = @i_Ol_Id AND ord.OrderRecommendType_Id = @i_ORTID AND ord.product_id = yy.product_id AND ifnull(ord.value1,-1) <> -1"; // Ecobalt

    /**
     * Returns a row when the type selected in preference 135 has a MobileFormula containing the
     * GUID.
     */
    private static final String sIS_AVG_SALES_FORMULA = "SELECT 1 FROM tblOrderRecommendTD td, tblPreferences p WHERE p.Pref_Id=135 AND td.OrderRecommendType_Id = cast(p.prefValue as int) AND td.MobileFormula LIKE '%" + MARS_AVG_SALES_FORMULA_GUID + "%'";

    /**
     * Keeps one product per HLCode: the one with the highest stock at the order's warehouse, with
     * the lowest id on ties. Products without an HLCode are all kept. Products with no stock row
     * at that warehouse are excluded.
     */
    private static final String sCONDITION_FOR_AVG_SALES_FORMULA = " AND pp.Product_id IN ("
            + "with prStock as ("
            + "select p.Product_Id, ps.Stock, p.HLCode "
            + "from tblProducts p, tblProductStocks ps, tblOutletOrderH ch "
            + "where p.Product_Id=ps.Product_Id "
            + "AND ch.W_Id=ps.W_Id "
            + "AND ch.OrderNo=[orderNo] "
            + ")"
            + "select min(Product_Id) Product_Id from ("
            + " select ps.Product_Id, ps.HLCode"
            + " from ("
            + " select HLCode, max(Stock) maxStock from prStock where HLCode NOTNULL group by HLCode"
            + " ) ss inner join prStock ps on ps.HLCode=ss.HLCode and ps.Stock=ss.maxStock"
            + " ) group by HLCode"
            + " union all"
            + " select Product_Id from prStock where HLCode ISNULL"
            + " )";

    /**
     * Only static members; instances are not needed.
     */
    private OrderRecommendedEngine() {
    }

    /**
     * Does nothing unless selective distribution is active, in which case the holder supplies the
     * subquery that flags the products needing distribution.
     */
    public static void makeFakeDistribution() {
        if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
            MainDbProvider.execSQL(sGENERATE_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY
                    .replace(
                            "[distributionNecessarySubquery]", OrderRecommendedParamHolder.getSelectiveDistributionQuery()
                    )
            );
            // Notifies listeners of tblOutletDistribution so views showing the new rows reload.
            Notifier.tblOutletDistribution.fireEvent();
        }
    }

    /**
     * The pre-fill step runs before the guards, so it still happens when the later steps return
     * early. Any SQLException from either part is logged and reported in a dialog instead of being
     * thrown.
     */
    public static void doGlobalRecommendation(Context context) {
        try {
            final String orderNumber = OrderRecommendedParamHolder.getOrderNumber();
            final String mainRecommendationQuery = OrderRecommendedParamHolder.getMainRecommendationQuery();

            // The cast assumes context is a BizActivity whenever the formula flag and the
            // recommend preference are both set.
            if (OrderRecommendedParamHolder.isEcobaltFormula() &&
                    Preferences.getObj().B_NEED_RECOMMEND_ORDER.get() &&
                    ((BizActivity) context).getBizModel().getVisit().getDistributionMode() == 1) {
                // The template is lower-cased before substitution, so its placeholder can only be
                // matched in the lower-case form used below.
                final String sql = MainDbProvider.queryForString(OrderRecommendedParamHolder.doMacroSubstitution(
                        sGET_ECOBALT_INIT_RECOMMENDATION_FORMULA.toLowerCase()
                ));
                // With no init command, an empty string is substituted into the insert's FROM
                // clause.
                final String initRecFormula = sql != null ? sql.toLowerCase() : "";

                MainDbProvider.execSQL(OrderRecommendedParamHolder.doMacroSubstitution(
                        sSET_DISTRIBUTION_ECOBALT_AUTO_RECOMENDATION.toLowerCase()
                        )
                        .replace("[initrecformula]", initRecFormula)
                );
            }

            // Skips the recommendation when no formula is compiled, when the order already holds
            // lines, or when it is a return order.
            if (mainRecommendationQuery == null || hasCopiedOrdering(orderNumber) || Preferences.getObj().B_IS_ORDER_RETURN.get()) {
                return;
            }
            if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get() || (Preferences.getObj().B_ORDER_RECOMMENDED_FOR_ALL_PRODUCTS.get() && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get())) {
                // The additional condition is substituted first so that its [orderNo] gets replaced too
                final String recommendQuery = OrderRecommendedParamHolder.doMacroSubstitution(sRECOMMEND_ALL_PRODUCTS_QUERY
                        .replace("[additionalCondition]", Preferences.getObj().B_MARS_MODE.get() && OrderRecommendedEngine.isAvgSalesFormula() ?
                                sCONDITION_FOR_AVG_SALES_FORMULA : "")
                        .replace("[compiledMainQuery]", mainRecommendationQuery
                                .replace("[additionalFilter]", "")
                                .replace("[manualMode]", "0")
                                .replace("[distrValue]", "null")
                                .replace("[facingValue]", "null")
                        )
                        .replace("[orderNo]", orderNumber)
                        .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                );

                // Built outside the transaction because it needs only the order number.
                final String stockChangeQuery = sSTOCK_CHANGE_QUERY.replace("[orderNo]", orderNumber);

                // Read once so the capping and the pricing stock updates below both depend on the
                // same value.
                final boolean fireNoticeProduct = Preferences.getObj().B_PRICING_ENABLED.get();

                // The steps below run in this order because each reads what the previous one
                // wrote: stock is reduced by the quantities left after capping, analog splitting
                // and zero deletion.
                MainDbProvider.runInTransaction(() -> {
                    MainDbProvider.execSQL(recommendQuery);

                    final String pricingStockFilterQuery = OrderRecommendedParamHolder.getPricingStockFilterQuery();

                    // Runs right after the insert so later steps see capped quantities.
                    if (fireNoticeProduct) {

                        final String pricingCorrectorQuery = sPRICING_ACTION_PRODUCTS_CORRECTOR_QUERY
                                .replace("[pricingStockFilterQuery]", pricingStockFilterQuery)
                                .replace("[orderNo]", orderNumber);
                        MainDbProvider.execSQL(pricingCorrectorQuery);
                    }
                    if (Preferences.getObj().B_USE_ANALOGS.get()) {
                        DbAnalogs.splitAnalogs();
                    }

                    for (String query : sFILL_RECOMMENDED_QTY_HISTORY_QUERIES) {
                        query = query.replace("[orderNo]", orderNumber);
                        MainDbProvider.execSQL(query);
                    }

                    MainDbProvider.execSQL(stockChangeQuery);

                    // Long.valueOf requires orderNumber to be numeric; a null result means there
                    // is no package step to run.
                    final String[] pckSql = DBProductsOrdered.AutoPackSupport.getAutoPackSupportQueries(Long.valueOf(orderNumber));
                    if (null != pckSql) {
                        MainDbProvider.execBlock(pckSql);
                    }

                    // The filter subquery gets its own [orderNo] replaced before insertion, then
                    // the outer template's placeholder is replaced.
                    if (fireNoticeProduct) {
                        ArrayList<String> sstr = new ArrayList<>();
                        try (Cursor cursor = MainDbProvider.query(sGET_PRICING_ACTION_PRODUCTS_STOCK_CHANGE_LIST_QUERY
                                .replace("[pricingStockFilterQuery]", pricingStockFilterQuery.replace("[orderNo]", orderNumber))
                                .replace("[orderNo]", orderNumber)
                        )) {
                            while (cursor.moveToNext()) {
                                sstr.add(
                                        DbPricingJoinStatic.UPDATE.getReplaceSql(
                                                cursor.getInt(0),
                                                cursor.getDouble(1)
                                        )
                                );
                            }
                            // Each row becomes one replace statement from
                            // DbPricingJoinStatic.UPDATE, and they are executed together after the
                            // cursor is read.
                            MainDbProvider.execBlock(sstr.toArray(new String[sstr.size()]));
                        }
                    }

                    // Last, so discount usage reflects the final order lines.
                    DbPromotionDiscounts.refreshDiscountUsage();

                });

            }
        } catch (SQLException ex) {

            Logger.getLogger(OrderRecommendedEngine.class).error(ex.getMessage());
            showBadFormulaDialog(context);
        }

    }


    /**
     * Returns null without querying unless one of the two recommendation preferences is on.
     */
    public static String autoRecommendedQty(int product_id, String distribution, String facing, boolean packageSupport, Context ctx) {
        if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()
                || Preferences.getObj().B_ORDER_RECOMMENDED_FOR_ALL_PRODUCTS.get())
            return recommendQty(product_id, false, distribution, facing, packageSupport, ctx);
        return null;
    }

    /**
     * Always computes, with the formula's [manualMode] set to 1.
     */
    public static String manualRecommendedQty(int product_id, String distribution, String facing, boolean packageSupport, Context ctx) {
        return recommendQty(product_id, true, distribution, facing, packageSupport, ctx);
    }

    /**
     * Returns an empty string instead of null when no name is found.
     */
    public static String getFormulaName() {
        final String name = MainDbProvider.queryForString(sFORMULA_NAME_QUERY);
        return name == null ? "" : name;
    }

    /**
     * True when the preference forces it or when the user does not use recommended requests.
     */
    public static boolean getForcedDocumentWizardType() {
        return Preferences.getObj().B_FORCED_DOCUMENT_WIZARD_TYPE.get()
                || !UserPrefs.getObj().USE_RECOMMENDED_REQUEST.get();
    }

    /**
     * Returns 0 whenever the user does not use recommended requests; otherwise the configured
     * mode.
     */
    public static int getOrderMode() {
        return UserPrefs.getObj().USE_RECOMMENDED_REQUEST.get() ? Preferences.getObj().I_ORDER_MODE.get() : 0;
    }

    /**
     * Returns an empty string when the hint preference is off or no formula is compiled, so
     * callers can append the result unconditionally.
     */
    public static String getOptionalRecommendationForProduct() {
        final String formula = OrderRecommendedParamHolder.getMainRecommendationQuery();
        return Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get() && !TextUtils.isEmpty(formula) ?
                sGET_OPTIONAL_RECOMMENDED_HINT_QUERY.replace("[q]", formula
                        .replace("[additionalFilter]", "")
                        .replace("[manualMode]", "1")
                        .replace("[distrValue]", "null")
                        .replace("[facingValue]", "null")

                ) : "";
    }

    /**
     * False when the query returns no row or any value other than 1.
     */
    public static boolean isAvgSalesFormula() {
        return MainDbProvider.queryForInt(sIS_AVG_SALES_FORMULA) == 1;
    }

    /**
     * Returns null when no formula is compiled or the query yields no value.
     */
    private static String recommendQty(int product_id, boolean manualMode, String distribution, String facing, boolean packageSupport, Context ctx) {
        String out = null;
        final String formula = OrderRecommendedParamHolder.getMainRecommendationQuery();
        if (!TextUtils.isEmpty(formula)) {
            final String distrValue = toSqlNumber(distribution);
            final String facingValue = toSqlNumber(facing);
            // Under the formula flag, in distribution mode 1 and outside manual mode, the text
            // value1 in the formula is replaced by the given distribution, for example "3" in
            // place of value1. Otherwise the formula is used as is.
            final String recFormulaContent = (
                    OrderRecommendedParamHolder.isEcobaltFormula()
                            && ctx instanceof BizActivity
                            && ((BizActivity) ctx).getBizModel().getVisit().getDistributionMode() == 1
            ) ? ((distribution != null && !manualMode) ? formula.replace("value1", distrValue) : formula) : formula;

            // [additionalFilter] becomes a condition on the formula's _c_ alias ending in AND, so
            // the formula must follow the placeholder with another condition. [usePackages]
            // selects the package rows of the formatting CASE.
            final String inner = sRECOMMENDED_QTY_QUERY
                    .replace("[q]", recFormulaContent
                            .replace("[additionalFilter]", "_c_.Product_id=" + product_id +
                                    " AND ")
                            .replace("[manualMode]", manualMode ? "1" : "0")
                            .replace("[distrValue]", distrValue)
                            .replace("[facingValue]", facingValue)
                    )
                    .replace("[usePackages]", !packageSupport ? "0" : "1");
            out = MainDbProvider.queryForString(inner);
        }
        return out;
    }

    /**
     * Turns user text into an SQL numeric literal, or the literal null for empty or unparseable
     * input. Examples: " 12 " gives "12", "1.50" gives "1.5", and "abc" or "NaN" give "null".
     */
    private static String toSqlNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return "null";
        }
        final String trimmed = value.trim();
        // Integers are tried first so that whole numbers keep no ".0" suffix.
        try {
            return Long.toString(Long.parseLong(trimmed));
        } catch (NumberFormatException ignored) {
            // not an integer, try a decimal value
        }
        try {
            // NaN and infinity are rejected because their text is not a numeric SQL literal.
            final double d = Double.parseDouble(trimmed);
            return Double.isNaN(d) || Double.isInfinite(d) ? "null" : Double.toString(d);
        } catch (NumberFormatException e) {
            return "null";
        }
    }

    /**
     * An empty formula counts as valid. Every placeholder is replaced with 0, and value1 as well
     * under the formula flag, so the text is complete SQL before validateSql checks it.
     */
    public static boolean isRecommendationFormulaValid() {
        final String formula = OrderRecommendedParamHolder.getMainRecommendationQuery();
        return TextUtils.isEmpty(formula) ? true : MainDbProvider.validateSql(
                (OrderRecommendedParamHolder.isEcobaltFormula() ? formula.replace("value1", "0") : formula)
                        .replace("[additionalFilter]", "")
                        .replace("[manualMode]", "0")
                        .replace("[distrValue]", "0")
                        .replace("[facingValue]", "0")
                        .replace("[usePackages]", "0")
        );
    }

    /**
     * Fills the copied-ordering query with the order number and reports whether it returns any
     * row.
     */
    private static boolean hasCopiedOrdering(String orderNo) {
        return MainDbProvider.hasRows(sHAS_COPIED_ORDERING_QUERY
                .replace("[orderNo]", orderNo)
        );
    }

    /**
     * Shows nothing when no context is available, which is the only case the null check covers.
     */
    private static void showBadFormulaDialog(Context ctx) {
        if (ctx != null) {
            new AlertDialog.Builder(ctx)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_incorrect_recommended_qty_formula)
                    .create().show();
        }
    }
}
