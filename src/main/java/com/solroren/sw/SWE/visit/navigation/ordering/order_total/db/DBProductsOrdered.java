/*
 * Keeps the visit's order lines, tare lines and staged product expiration dates in the main
 * database. It fills bracketed placeholders in SQL templates with String.replace, runs the text
 * through MainDbProvider, and then fires Notifier events so listeners know which table changed.
 * Expiration dates are staged in tblProductExpirationDate_E and reach tblProductExpirationDate
 * only on final save. Order lines in tblOutletOrderD are written, deleted and repriced from price
 * lists, base orders and discount subqueries, with discount-usage bookkeeping in
 * DbPromotionDiscounts and a log entry for each line change. When the auto-package preference is
 * on, AutoPackSupport has TareDML build a block that returns tare stock, rewrites tare lines and
 * takes stock again; it runs for mix-line changes, repricing and multiselect sessions, and the
 * last of these work against a snapshot stored under the negated order number.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Its top-level members are all static and it keeps no state between calls, so each method reads
 * and writes the database directly through MainDbProvider.
 */
public class DBProductsOrdered {

    /**
     * Lists distinct product ids allowed by type-2 UPL properties for the current visit. The visit
     * CTE takes the card with Edit = 1 and its order header whose Edit equals the Pref_Id -1000
     * value, and a UPL qualifies only when it is mapped to both that outlet and that customer. The
     * warehouse map is a LEFT JOIN, so it adds no restriction.
     * getUnenteredNecessaryDistributionQuery probes it with hasRows and inner-joins it only when
     * rows exist.
     */
    private static final String SQL_CONTRACT_LIST_FILTER = "WITH visit(Ol_id, Cust_Id, W_Id) AS ( SELECT ch.OL_Id, ch.Cust_Id, oh.W_Id FROM tblOutletCardH ch INNER JOIN tblOutletOrderH oh ON oh.OLCard_Id = ch.OLCard_Id WHERE ch.Edit = 1 AND oh.Edit = (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) ) SELECT DISTINCT uplI.Item_Id ProductId FROM tblUPLProperties upl, visit INNER JOIN tblUPLPropertiesByItem uplI ON upl.Upl_Id = uplI.Upl_Id INNER JOIN tblOutletUPLMap omap ON upl.Upl_Id = omap.Upl_Id AND visit.Ol_id = omap.Ol_id LEFT JOIN tblWarehouseUPLMap wmap ON wmap.UPL_Id = upl.UPL_Id AND visit.W_Id = wmap.W_Id INNER JOIN tblUPLPropertiesByCustomer cmap ON cmap.UPL_Id = upl.UPL_Id AND visit.Cust_Id = cmap.Cust_Id WHERE upl.Type = 2 ";

    /**
     * Returns at most one row (Edit, Filter) when editable order lines sharing an HLCode have more
     * than one distinct price-list price for their header's payform. Non-mix products count
     * directly, and the second branch expands mix lines through tblProductDetails into their
     * components. Filter is 1 when the header's Edit equals the Pref_Id -1000 value, so ORDER BY
     * Filter DESC puts such a group first.
     */
    public static final String sExistsProductsFromSameArticleSQL = "SELECT m.Edit, m.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) Filter FROM (SELECT od.Product_Id, od.HLCode, Edit FROM (SELECT (od.Product_Id)Product_Id, HLCode, IsMix, h.Payform_Id, h.Edit Edit FROM tblOutletOrderD od INNER JOIN tblProducts p ON od.Product_Id = p.Product_Id INNER JOIN  tblOutletOrderH h ON h.OrderNo = od.OrderNo WHERE od.Edit = 1 AND p.IsMix = 0 UNION ALL SELECT od.Product_Id, HLCode, IsMix, h.Payform_Id, h.Edit Edit FROM tblOutletOrderD od INNER JOIN tblProductDetails pd ON od.Product_Id = pd.Product_Id INNER JOIN tblProducts p ON pd.Component_Id = p.Product_Id INNER JOIN  tblOutletOrderH h ON h.OrderNo = od.OrderNo WHERE od.Edit = 1) od INNER JOIN tblPriceList pl ON od.Payform_Id=pl.Payform_Id AND od.Product_Id=pl.Product_Id GROUP BY od.HLCode, od.Edit HAVING COUNT(DISTINCT pl.Price) > 1) m ORDER BY Filter DESC LIMIT 1";

    /**
     * Returns at most one row (Edit, Filter) when an editable mix line has a component that is
     * also ordered as its own editable line. The component can match directly through
     * tblProductDetails or one step further through tblProductPromotion's ComponentId. Filter and
     * its ordering work as in sExistsProductsFromSameArticleSQL.
     */
    public static final String sExistsProductsMixProductsSQL = "SELECT h.Edit, h.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000 ) Filter FROM (SELECT h.Edit FROM tblOutletOrderD odmix INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id INNER JOIN tblOutletOrderD od ON pd.Component_Id=od.Product_Id INNER JOIN tblOutletOrderH h ON h.OrderNo = odmix.OrderNo WHERE odmix.Edit=1 AND od.Edit=1 UNION ALL SELECT h.Edit FROM tblOutletOrderD odmix INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id INNER JOIN tblProductPromotion pp ON pd.Component_Id=pp.Product_Id INNER JOIN tblOutletOrderD od ON pp.ComponentId=od.Product_Id INNER JOIN tblOutletOrderH h ON h.OrderNo = odmix.OrderNo WHERE odmix.Edit=1 AND od.Edit=1 ) h ORDER BY Filter DESC LIMIT 1";

    /**
     * Stages one expiration row per product for the visit. productId is pasted into IN(...), so it
     * can carry one id or a comma-separated list, and ids missing from tblProducts yield no row. A
     * null manufactureDate becomes the text null through String.valueOf and is stored as SQL NULL.
     */
    public static void saveManufactureDate(long visitId, String productId, Double manufactureDate){
        String sql = "REPLACE INTO tblProductExpirationDate_E(OlCard_id, Product_Id, ExpirationDate) " +
                " SELECT [visitId], productId, [manufactureDate] FROM (SELECT Product_Id productId FROM tblProducts WHERE Product_Id IN([productId]))";
        // Only the bracketed tokens are replaced, and the bare alias productId stays a column
        // name. Example: visitId 15, productId "3,7" and date 45000.5 give SELECT 15, productId,
        // 45000.5 FROM (... WHERE Product_Id IN(3,7)).
        sql = sql.replace("[visitId]", String.valueOf(visitId))
                .replace("[productId]", productId)
                .replace("[manufactureDate]", String.valueOf(manufactureDate));
        MainDbProvider.execSQL(sql);
        // Fired after the write so listeners on the expiration table reload the staged values.
        Notifier.tblProductExpirationDate.fireEvent();
    }

    /**
     * Marks rows rather than deleting them. Each row that vwProductExpirationDate shows for this
     * visit and these products is written back to staging with Edit 9. The final save copies it
     * into tblProductExpirationDate and then deletes every Edit 9 row there. Products with no row
     * in the view stay as they are, and productId follows the same list rule as in
     * saveManufactureDate.
     */
    public static void removeManufactureDate(long visitId, String productId){
        String sql = "REPLACE INTO tblProductExpirationDate_E(OLCard_id, Product_Id, ExpirationDate, Edit) " +
                "SELECT OLCard_id, Product_Id, ExpirationDate, 9" +
                "	FROM vwProductExpirationDate" +
                "	WHERE OlCard_id = [visitId] AND Product_Id IN([productId])";
        sql = sql.replace("[visitId]", String.valueOf(visitId))
                .replace("[productId]", productId);
        MainDbProvider.execSQL(sql);
        Notifier.tblProductExpirationDate.fireEvent();
    }

    /**
     * Returns the final-save statements without running them, in the order
     * finalSaveManufactureDates uses, so a caller can run them inside a larger block. The copy
     * must precede the Edit 9 delete so that removals reach the main table, and the staging clear
     * comes last.
     */
    public static ArrayList<String> finalSaveManufactureDatesQueries() {
        ArrayList<String> queries = new ArrayList<>();
        String sql = "REPLACE INTO tblProductExpirationDate(OlCard_id, Product_Id, ExpirationDate, Edit) " +
                "SELECT OlCard_id, Product_Id, ExpirationDate, Edit FROM tblProductExpirationDate_E";
        queries.add(sql);
        queries.add("DELETE FROM tblProductExpirationDate WHERE Edit=9");
        // The staging clear is appended last; once it runs, the staged edits can no longer be
        // copied.
        queries.addAll(clearTempManufactureDatesQueries());
        return queries;
    }

    public static void finalSaveManufactureDates() {
        // The copy and the Edit 9 delete go in one execBlock call, and the staging table is
        // cleared afterwards by a separate statement.
        MainDbProvider.execBlock(new String[]{
            "REPLACE INTO tblProductExpirationDate(OlCard_id, Product_Id, ExpirationDate, Edit) " +
                    "SELECT OlCard_id, Product_Id, ExpirationDate, Edit FROM tblProductExpirationDate_E",
            "DELETE FROM tblProductExpirationDate WHERE Edit=9"
        });
        clearTempManufactureDates();
    }

    /**
     * Returns the single DELETE of all staged expiration rows for a caller's batch;
     * clearTempManufactureDates runs the same statement at once.
     */
    public static ArrayList<String> clearTempManufactureDatesQueries() {
        ArrayList<String> queries = new ArrayList<>();
        String sql = "DELETE FROM tblProductExpirationDate_E";
        queries.add(sql);
        return queries;
    }

    /**
     * Discards every staged row for all visits, Edit 9 markers included, and leaves
     * tblProductExpirationDate untouched.
     */
    public static void clearTempManufactureDates() {
        String sql = "DELETE FROM tblProductExpirationDate_E";
        MainDbProvider.execSQL(sql);
    }

    /*===============================
     *  UPDATING tblOutletOrderD
     *===============================*/
    private static final String sIS_ORDER_EMPTY_QUERY 						= "SELECT 1 FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Edit!=0 LIMIT 1",
                                sIS_PRODUCT_ORDERED_QUERY 					= "SELECT 1 FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Product_id=[productId] AND Edit=1 AND (IsReturnable+Product_qty)!=0",
                                sGET_ORDER_PRODUCTS_REDUCTION_SET_QUERY 	= "SELECT CASE WHEN NOT longNames AND useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) WHEN NOT longNames AND NOT useLocalNames THEN p.ProductShortName WHEN longNames AND useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END Name FROM tblOutletOrderD d, tblProducts p, (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames FROM tblPreferences WHERE Pref_id IN(52,53,350)) x WHERE d.OrderNo=[orderNo] AND d.Edit=1 AND d.Product_id=p.Product_id AND NOT EXISTS(SELECT 1 FROM tblPriceList l WHERE l.Payform_Id=[payformId] AND d.Product_id=l.Product_id AND l.Price!=0)",
                                sREMOVE_ORDERED_POSITIONS_WITHOUT_PRICE_QUERY = "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Edit=1 AND NOT EXISTS(SELECT 1 FROM tblPriceList WHERE Payform_Id=[payformId] AND tblOutletOrderD.Product_id=Product_id AND Price!=0)",
                                sNOT_PRICING_PRODUCT_EXPRESSION = Preferences.getObj().B_PRICING_ENABLED.get() ?
                                                                        "NOT EXISTS(SELECT 1 FROM tblProducts pp WHERE pp.Product_id=od.Product_id AND (pp.IsBonuse=0 OR EXISTS(SELECT 1 FROM tblOutletCardH c, tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE c.OlCard_id=oh.OlCard_id AND c.Ol_id=l.Ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=pp.HLCode))) " :
                                                                        "1 ",
                                sUPDATE_ORDER_PRODUCTS_PRICE_AND_DISCOUNT = "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId,PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, ReturnReasonId, ConsumerUnitId, Edit) SELECT od.OrderNo, od.Product_Id, ifnull(bo.Price, pl.Price)," +
                                        "coalesce(bo.Discount!=bo.Discount, odp.Discount, od.Discount*(se.discountMode=-2))," +
                                        "ifnull(bo.BasePrice, pl.Price), od.IsReturnable, od.Product_qty," +
                                        "ifnull(bo.VAT, od.VAT), od.Recommend_qty, odp.PromotionPeriodId, od.PromoActivities_ID," +
                                        "od.DiscountWithoutPromo, od.BasePriceWithoutPromo, od.QtyWithoutPromo, od.ReturnReasonId, od.ConsumerUnitId, od.Edit FROM tblPriceList pl, tblOutletOrderD od, tblOutletOrderH oh, tblPayForms pf," +
                                        "(SELECT cast(prefValue AS int) discountMode FROM tblPreferences WHERE pref_id=-21) se LEFT JOIN ([discountSubquery]) odp ON oh.IsReturn=0 AND (pf.AllowPredefinedDiscounts OR se.discountMode>0) AND odp.Product_Id=od.Product_Id AND "+sNOT_PRICING_PRODUCT_EXPRESSION+"" +
                                        "LEFT JOIN tblOutletOrderD bo ON bo.OrderNo=oh.BaseOrderNo AND bo.Product_id=od.Product_id " +
                                        "WHERE pf.PayForm_Id=[payformId] AND oh.OrderNo=[orderNo] AND oh.Edit!=0 AND od.OrderNo=[orderNo] AND od.Edit=1 AND pl.Payform_Id=[payformId] AND pl.Product_Id=od.Product_Id",
                                sEXISTS_UNENTERED_NECESSARY_DISTRIBUTION_SQL = "SELECT o.Edit, o.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) Filter " +
                                    "FROM (SELECT l.PayForm_id,l.Product_id,[distributionNecessaryExpression] distributionNecessary " +
                                    "FROM (SELECT pl.PayForm_id, p.Product_id FROM tblPriceList pl " +
                                        "INNER JOIN tblProducts p ON p.Product_id=pl.Product_id [uplContractListFilter] " +
                                        "WHERE pl.PayForm_id IN(SELECT PayForm_id FROM tblOutletOrderH WHERE Edit!=0 AND IsReturn=0) " +
                                        "AND Price>0 " +
                                        "AND (EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id = 52 AND PrefValue!=1) OR p.localProductCode IS NOT NULL) " +
                                        "ORDER BY pl.PayForm_id=(SELECT PayForm_id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000)) DESC) l " +
                                    "[distributionNecessaryQuery]" +
                                    "WHERE distributionNecessary) s, " +
                                    "(SELECT PayForm_id, OLCard_Id, Edit FROM tblOutletOrderH WHERE IsReturn=0 AND Edit!=0) o " +
                                    "LEFT JOIN " +
                                    "(SELECT pp.Product_id," +
                                    "CASE WHEN pp.IsBonuse AND pr.HLCode IS NULL THEN 0.0 " +
                                    "WHEN pp.IsBonuse AND NOT pr.isPureActive THEN pr.Stock " +
                                    "WHEN NOT pp.IsBonuse AND pr.isPureActive THEN 0.0 " +
                                    "ELSE null END pricing_maxQty " +
                                    "FROM tblProducts pp " +
                                    "LEFT JOIN " +
                                    "(SELECT HLCode," +
                                    "sum(Stock*(Violation<2 AND (State=0 OR (State=1 AND NOT isActual))))" +
                                    "*(NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E ce, tblPRContractTemplate t LEFT JOIN tblPROutletContracts co ON co.OlContractId=ce.OlContractId WHERE ce.PrctId=t.PrctId AND ce.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND t.HLCode=pt.HLCode AND (ce.Status!=ifnull(co.Status,-1) OR (ce.Violation!=ifnull(co.Violation,-1))))) Stock," +
                                    "ifnull(max(isActual AND State=1 AND Violation=0),0) isPureActive FROM (SELECT prctId, HLCode,(julianday('now','localtime','start of day') BETWEEN julianday(DateStart,'start of day') AND julianday(DateEnd,'start of day')) isActual FROM tblPRContractTemplate t WHERE ifnull(BonusId,0)=0) pt " +
                                    "LEFT JOIN " +
                                    "(SELECT prctId, Stock, State, Violation " +
                                    "FROM tblPROutletContracts WHERE NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E WHERE OlContractId=tblPROutletContracts.OlContractId) " +
                                    "AND Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                                    "UNION ALL SELECT prctId, Stock, State, Violation FROM tblPROutletContracts_E WHERE Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                                    "AND (State=1 OR EXISTS(SELECT 1 FROM tblPROutletContracts WHERE OlContractId=tblPROutletContracts_E.OlContractId))) pc ON pc.PrctId=pt.PrctId " +
                                    "GROUP BY HLCode) " +
                                    "pr ON pr.HLCode=pp.HLCode " +
                                    "WHERE pp.IsBonuse!=0 OR pr.HLCode IS NOT NULL) prc ON s.Product_id=prc.Product_id " +
                                    "WHERE s.PayForm_id=o.PayForm_id AND NOT EXISTS" +
                                    "(SELECT 1 FROM tblOutletDistribution d WHERE d.OLCard_Id=o.OLCard_Id AND d.Product_id=s.Product_id AND d.Edit=1) " +
                                    "AND ifnull(prc.pricing_maxQty,1.0)>0 " +
                                    "[WITHOUT_ORDERS] ORDER BY Filter DESC, o.Edit ASC LIMIT 1",
                                sWithoutOrdersInject = "UNION SELECT 1, 1 FROM( SELECT count(OLCard_Id) count FROM tblOutletOrderH WHERE OLCard_Id IN (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1) ) WHERE count = 0 ",
                                sHAS_EDITABLE_ORDER	= "SELECT EXISTS (SELECT 1 FROM tblOutletOrderH WHERE Edit <> 0)",
                                sUPDATE_PRODUCT_ORDERING_SQL = "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, ConsumerUnitId, Recommend_qty, Edit,"
                                        + "LocalProductCode, PromotionPeriodId, PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, ReturnReasonId, ConsumerUnitId) "
                                        + "SELECT i.OrderNo,i.Product_id,"
                                            + "coalesce(bo.Price, ?, od.price),"
                                            + "coalesce(bo.Discount*0, oodpE.Discount, ?, od.Discount, dsq.Discount, 0.0),"
                                            + "coalesce(bo.Price, ?, od.BasePrice),"
                                            + "coalesce(?, od.IsReturnable, 0),"
                                            + "coalesce(?, od.Product_qty, 0.0),"
                                            + "coalesce(bo.VAT, ?, od.VAT, 0.0),"
                                            + "coalesce(bo.ConsumerUnitId, ?, od.ConsumerUnitId, 0),"
                                            + "coalesce(ord.Recommend_qty, od.Recommend_qty, 0),1,i.LocalProductCode,"
                                            + "ifnull(od.PromotionPeriodId, dsq.PromotionPeriodId), od.PromoActivities_ID,"
                                            + "coalesce(bo.Discount*0, oodpE.Discount, ?, od.DiscountWithoutPromo),"
                                            + "coalesce(bo.Price, ?, od.BasePriceWithoutPromo),"
                                            + "coalesce(?, od.QtyWithoutPromo),"
                                            + "od.ReturnReasonId, od.ConsumerUnitId "
                                        + "FROM (SELECT oh.OrderNo,oh.IsReturn,ch.Ol_id,p.Product_id,p.IsBonuse,p.HLCode,p.LocalProductCode,pf.AllowPredefinedDiscounts,oh.BaseOrderNo "
                                            + "FROM tblOutletOrderH oh, tblPayForms pf, tblOutletCardH ch, tblProducts p "
                                            + "WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 AND ch.OlCard_id=oh.OlCard_id AND ch.Edit=1 AND pf.PayForm_id=oh.PayForm_id AND p.Product_id=[productId]) i, "
                                        + "(SELECT max(cast(prefValue AS int)*(pref_id=-21)) discountMode,max(pref_id=113 AND prefValue!=0) pricingEnabled, "
                                        + "max(pref_id=568 AND prefValue!=0) useInbevPromo FROM tblPreferences WHERE pref_id IN(-21,113, 568) ) se "
                                        + "LEFT JOIN ([discountSubquery]) dsq "
                                        + "ON dsq.Product_id=i.Product_id AND NOT i.IsReturn AND (i.AllowPredefinedDiscounts OR se.discountMode>0) "
                                            + "AND (NOT se.pricingEnabled OR "
                                                + "(NOT i.IsBonuse AND NOT EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t "
                                                    + "WHERE l.Ol_id=i.Ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=i.HLCode))) "
                                        + "LEFT JOIN tblOutletOrderD od ON od.OrderNo=i.OrderNo AND od.Product_id=i.Product_id AND od.Edit=1 "
                                        + "LEFT JOIN tblOutletRecommendData_E ord ON ord.OrderNo=i.OrderNo AND ord.Product_id=i.Product_id "
                                        + "LEFT JOIN tblOutletOrderD bo ON bo.OrderNo=i.BaseOrderNo AND bo.Product_id=i.Product_id "
                                        + "LEFT JOIN ( "
                                        + "SELECT base.OrderNo OrderNo, "
                                        + "base.Product_Id Product_Id, "
                                        + "100 - ifnull((1 - contract.Discount/100.0), 1)*ifnull((1 - promo.Discount/100.0), 1)*100 Discount "
                                        + "FROM (SELECT [orderNo] OrderNo, [productId]  Product_Id) base "
                                        + "LEFT JOIN tblOutletOrderDPromo_E contract ON contract.Protected=1 AND contract.Edit=1 AND contract.ContractTerm_Id IS NOT NULL AND contract.OrderNo=base.OrderNo AND contract.Product_Id=base.Product_Id "
                                        + "LEFT JOIN tblOutletOrderDPromo_E promo ON promo.Protected=1 AND promo.Edit=1 AND promo.PromoActivities_ID IS NOT NULL AND promo.OrderNo=base.OrderNo AND promo.Product_Id=base.Product_Id "
                                        + "WHERE contract.Product_Id IS NOT NULL OR promo.Product_Id IS NOT NULL "
                                        + ") oodpE ON se.useInbevPromo AND oodpE.OrderNo=i.OrderNo AND oodpE.Product_Id=i.Product_Id ",
                                sDELETE_PRODUCT_ORDERING_SQL = "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Product_id=[productId] AND Edit=1",
                                sDELETE_ALL_TARE_QUERY = "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Edit=1 AND EXISTS(SELECT 1 FROM tblProducts WHERE Product_id=tblOutletOrderD.Product_id AND IsTare)";

    /**
     * A line counts unless its Edit is 0, so the order is empty when no row with this OrderNo has
     * a nonzero Edit; LIMIT 1 stops at the first match.
     */
    public static boolean isOrderEmpty(long orderNo) {
        return !MainDbProvider.hasRows(sIS_ORDER_EMPTY_QUERY.replace("[orderNo]", Long.toString(orderNo)));
    }

    /**
     * EXISTS yields 0 or 1, so this is true when any order header, for any visit, has a nonzero
     * Edit.
     */
    public static boolean hasEditableOrder() {
        return MainDbProvider.queryForLong(sHAS_EDITABLE_ORDER) > 0;
    }

    /**
     * Returns display names of the order's Edit = 1 lines that have no nonzero price under
     * payformId. These are exactly the lines removeOrderedPositionsWithoutPrice deletes, since
     * both use the same condition. Pref_Id 350 set to '1' picks the long name. Pref_Ids 52 and 53
     * both set to '1' pick the local name, falling back to the regular one when it is null.
     */
    public static ArrayList<String> getOrderProductsReductionSet(long orderNo, int payformId) {
        List<String> res = MainDbProvider.queryForList((Cursor c) -> c.getString(0), sGET_ORDER_PRODUCTS_REDUCTION_SET_QUERY
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[payformId]", Integer.toString(payformId)));
        return new ArrayList<>(res);
    }

    /**
     * Builds, but does not run, a query returning one row (Edit, Filter) when a required
     * distribution entry is missing. Candidates are products with a positive price in the payform
     * of any non-return editable header; unless Pref_Id 52 differs from 1, they must also have a
     * local code. A candidate is missing when its header's card has no Edit = 1 row for it in
     * tblOutletDistribution. Products whose contract pricing gives a maximum quantity of 0 are
     * dropped, and a null maximum counts as 1.
     */
    public static String getUnenteredNecessaryDistributionQuery() {
        // The defaults erase the optional placeholders, and sDNQ of 1 makes every candidate
        // product count as necessary.
        String sWITHOUT_ORDERS = "",
                sDN = "",
                sDNQ = "1",
                sUPLQuery = "";
        // When an editable order exists and selective distribution is active, necessity comes per
        // product from the joined selective query, and a product it lacks gets 0. Otherwise every
        // candidate counts. In that case the sWithoutOrdersInject union also adds a row (1, 1)
        // when the editable visit card has no order header at all, so the check fires even before
        // an order exists.
        if(hasEditableOrder() && OrderRecommendedParamHolder.selectiveDistributionActive()) {
            sDN = "LEFT JOIN ("+OrderRecommendedParamHolder.getSelectiveDistributionQuery()+") dn ON l.Product_id=dn.Productid ";
            sDNQ = "ifnull(dn.distributionNecessary!=0,0)";
        } else
            sWITHOUT_ORDERS = sWithoutOrdersInject;

        // The contract filter is inner-joined only when the preference is on and the filter has
        // rows, because joining an empty result would drop every candidate product.
        if(Preferences.getObj().B_ENFORCE_CONTRACT_MATRIX_FILTERING.get() && MainDbProvider.hasRows(SQL_CONTRACT_LIST_FILTER))
            sUPLQuery = "INNER JOIN ("+SQL_CONTRACT_LIST_FILTER+") contractListFilter ON contractListFilter.ProductId = p.Product_id ";

        // The returned text reflects the preferences and order state at the moment of this call;
        // the caller runs it.
        return sEXISTS_UNENTERED_NECESSARY_DISTRIBUTION_SQL
                .replace("[distributionNecessaryQuery]", sDN)
                .replace("[distributionNecessaryExpression]", sDNQ)
                .replace("[WITHOUT_ORDERS]", sWITHOUT_ORDERS)
                .replace("[uplContractListFilter]", sUPLQuery);
    }

    /**
     * Deletes the order's Edit = 1 lines with no nonzero price under payformId, whether the price
     * row is missing or zero. Listeners on tblOutletOrderD are then notified.
     */
    public static void removeOrderedPositionsWithoutPrice(long orderNo, int payformId) {
        MainDbProvider.execSQL(sREMOVE_ORDERED_POSITIONS_WITHOUT_PRICE_QUERY
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[payformId]", Integer.toString(payformId))
        );
        Notifier.tblOutletOrderD.fireEvent();
    }

    /**
     * Reprices each Edit = 1 line of an editable order that has a price-list row for payformId;
     * lines without one are left unchanged. Price, BasePrice and VAT come from the same product's
     * line in the header's BaseOrderNo order when one exists, and otherwise from the price list or
     * the line. The discount subquery is joined only for non-return orders whose payform allows
     * predefined discounts or whose Pref_Id -21 mode is positive. It also requires
     * sNOT_PRICING_PRODUCT_EXPRESSION, which is fixed once when the class loads.
     */
    public static void updatePricesNDiscounts(final long orderNo, final int payformId) {

        // The rewrite, tare recalculation and discount-usage refresh are passed to
        // runInTransaction as one unit, and the last two come after the rewrite so they read the
        // new prices.
        MainDbProvider.runInTransaction(() -> {
            // Discount is the first non-null of these values, in order. First comes 0 when a base
            // line carries a discount, because bo.Discount!=bo.Discount is 0 then. Next comes the
            // subquery discount, and last the current discount times (mode = -2). Example: no base
            // line, no subquery row, mode 1 and current discount 5 give 5*0 = 0, so the current
            // discount survives only in mode -2.
            MainDbProvider.execSQL(sUPDATE_ORDER_PRODUCTS_PRICE_AND_DISCOUNT
                    .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                    .replace("[orderNo]", Long.toString(orderNo))
                    .replace("[payformId]", Integer.toString(payformId))
            );
            Notifier.tblOutletOrderD.fireEvent();
            // Rebuilds all tare of the order from the current lines; nothing happens unless the
            // auto-package preference is on.
            AutoPackSupport.doAutoPackSupport(orderNo);
            DbPromotionDiscounts.refreshDiscountUsage();
        });
    }

    /**
     * An editable line whose IsReturnable plus Product_qty is 0 counts as not ordered, so a row
     * with both values 0 gives false.
     */
    public static boolean isProductOrdered(long orderNo, int productId) {
        return MainDbProvider.hasRows(sIS_PRODUCT_ORDERED_QUERY
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[productId]", Integer.toString(productId))
        );
    }

    /**
     * Writes one order line through sUPDATE_PRODUCT_ORDERING_SQL. For a mix product, tare is
     * recalculated first so the regular seed still reads the old quantity as toCnt and
     * isReturnable + productQty as tCnt. That sum unboxes both wrappers, so neither may be null
     * when isMix is true. Nothing is written unless the header is editable, the visit card has
     * Edit = 1 and the product exists. The ten arguments follow the ? order: price, discount,
     * basePrice, isReturnable, productQty, vat and consumerUnitId, then discount, basePrice and
     * productQty for the WithoutPromo columns.
     */
    public static void createProductOrdering(long orderNo, int productId, Double price, Double discount,
                                             Double basePrice, Integer isReturnable, Double productQty, Double vat, int consumerUnitId, boolean isMix) {
        if (isMix)
            AutoPackSupport.doAutoPackSupport(orderNo, productId, isReturnable+productQty);

        // A null argument falls through coalesce to the stored line's value, so passing null keeps
        // the current field. A matching base-order line overrides Price, BasePrice, VAT and
        // ConsumerUnitId and zeroes Discount. Otherwise a protected promotion discount (with
        // Pref_Id 568 set) beats the caller's discount, which beats the stored one and then the
        // subquery's. Contract and promotion discounts combine multiplicatively: 10 and 20 give
        // 100 - 0.9*0.8*100 = 28.
        MainDbProvider.execSQL(sUPDATE_PRODUCT_ORDERING_SQL
                        .replace("[discountSubquery]", ProductCache.getDiscountSubquery(productId))
                        .replace("[orderNo]", Long.toString(orderNo))
                        .replace("[productId]", Integer.toString(productId)),
                price,
                discount,
                basePrice, // replace old tblOutletOrderD.BasePrice
                isReturnable,
                productQty, // replace old tblOutletOrderD.Product_qty
                vat,
                consumerUnitId,
                discount,
                basePrice, // replace old tblOutletOrderD.BasePriceWithoutPromo
                productQty // replace old tblOutletOrderD.QtyWithoutPromo
        );
        Notifier.tblOutletOrderD.fireEvent();

        // Discount usage is initialised only after the line exists, unlike updateProductOrdering,
        // which sets usage before writing.
        DbPromotionDiscounts.initProductDiscountUsage(orderNo, productId);
        DbOrdering.logPromoEvent(Event.PromoOrdering, "createProductOrdering(productQty="+productQty+", basePrice="+(basePrice == null ? "null" : basePrice)+", price="+(price==null?"null":price)+", discount="+(discount == null ? "null" : discount)+")", orderNo, productId);
    }

    /**
     * Runs the same write as createProductOrdering, with the same argument order and null rules.
     * Discount usage is set to productQty before the write, and no initialisation follows. For a
     * mix product, tare runs first with productQty + isReturnable as the new count, so both must
     * be non-null then.
     */
    public static void updateProductOrdering(long orderNo, int productId, Double price,
                                             Double discount, Double basePrice, Integer isReturnable,
                                             Double productQty, Double vat, int consumerUnitId, boolean isMix){
        if (isMix)
            AutoPackSupport.doAutoPackSupport(orderNo, productId, productQty+isReturnable);

        DbPromotionDiscounts.setProductDiscountUsage(orderNo, productId, productQty);

        MainDbProvider.execSQL(sUPDATE_PRODUCT_ORDERING_SQL
                        .replace("[discountSubquery]", ProductCache.getDiscountSubquery(productId))
                        .replace("[orderNo]", Long.toString(orderNo))
                        .replace("[productId]", Integer.toString(productId)),
                price,
                discount,
                basePrice, // replace old tblOutletOrderD.BasePrice
                isReturnable,
                productQty, // replace old tblOutletOrderD.Product_qty
                vat,
                consumerUnitId,
                discount,
                basePrice, // replace old tblOutletOrderD.BasePriceWithoutPromo
                productQty // replace old tblOutletOrderD.QtyWithoutPromo
        );
        Notifier.tblOutletOrderD.fireEvent();

        DbOrdering.logPromoEvent(Event.PromoOrdering, "updateProductOrdering(productQty="+productQty+", basePrice="+(basePrice == null ? "null" : basePrice)+", price="+(price==null?"null":price)+", discount="+(discount == null ? "null" : discount)+")", orderNo, productId);
    }

    /**
     * Tare is recalculated with a new count of 0 before the delete, so the regular seed still
     * finds the line's quantity as toCnt. Example: 12 units, TarePack_Qty 6 and no other lines on
     * that tare give 0 - 2 = -2 packs. Discount usage for the product is set to 0 afterwards.
     */
    public static void deleteProductOrdering(long orderNo, int productId, boolean isMix){
        if (isMix)
            AutoPackSupport.doAutoPackSupport(orderNo, productId, 0.0);
        MainDbProvider.execSQL(sDELETE_PRODUCT_ORDERING_SQL
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[productId]", Integer.toString(productId))
        );
        Notifier.tblOutletOrderD.fireEvent();
        DbPromotionDiscounts.setProductDiscountUsage(orderNo, productId, 0.0);
        DbOrdering.logPromoEvent(Event.PromoOrdering, "deleteProductOrdering()", orderNo, productId);
    }

    /**
     * Makes automatic tare calculations for tblOutletOrderD
     * Accepts the order number and either product id or multiselect mode activation flag
     * Returns array of SQL commands to revert previous tare values in tblProductStock,
     * to set tblOutletOrderD tare quantities
     * and to apply new tare values in tblProductStock
     */
    private static class TareDML {
        /**
         * These are positions in mCommands and also the order the block runs in: stock revert,
         * tare-line rewrite, stock apply.
         */
        private static final int REVERT_TARE_STOCKS = 0,
                                    CALCULATE_TARE = 1,
                                    CALCULATE_TARE_STOCKS = 2,
                                    TARE_SQL_COMMAND_COUNT = 3,
                                    SKIP_CLAUSE = -1;
        /**
         * The level query is unioned five times, so tare of tare is followed up to five steps from
         * the ordered product.
         */
        private static final int sTareSupportedLevelsCount = 5;
        /**
         * Decided once at class initialisation from B_PRICING_ENABLED. In sTareReplacer a tare
         * line gets no subquery discount when the order is a return or this expression is true for
         * the tare product. With pricing off the expression is 0, leaving only the return check.
         */
        private static final String sIS_PRICING_PRODUCT_EXPRESSION = Preferences.getObj().B_PRICING_ENABLED.get() ?
                                                                       "p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=ch.Ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode)" :
                                                                       "0";
        /**
         * Each seed gives level-0 rows of (tId, tCnt as new count, toCnt as old count). The
         * multiselect seed compares current Edit = 1 lines with the snapshot under the negated
         * order number, adds snapshot-only products with tCnt 0, and keeps changed non-tare
         * products that have a tare. The recommended seed takes every current non-tare line with a
         * tare as new, with toCnt 0. The regular seed takes one product, with [newProductQty] as
         * new and its stored IsReturnable + Product_qty, or 0, as old.
         */
        private static final String sMultiselectSeed = "SELECT p.Product_Id tId, dx.tCnt, dx.toCnt " +
                                                       "FROM (SELECT dd.Product_Id, dd.Product_qty tCnt, ifnull(ds.Product_qty, 0) toCnt " +
                                                             "FROM tblOutletOrderD dd LEFT JOIN tblOutletOrderD ds " +
                                                             "ON dd.OrderNo=(-ds.OrderNo) AND dd.Product_Id=ds.Product_Id AND dd.Edit=ds.Edit " +
                                                             "WHERE dd.OrderNo=[order_No] AND dd.Edit=1 " +
                                                             "UNION ALL SELECT ds.Product_Id, 0, ds.Product_qty FROM tblOutletOrderD ds LEFT JOIN tblOutletOrderD dd " +
                                                             "ON dd.OrderNo=(-ds.OrderNo) AND dd.Product_Id=ds.Product_Id AND dd.Edit=ds.Edit " +
                                                             "WHERE ds.OrderNo=-[order_No] AND ds.Edit=1 AND dd.Product_id IS NULL) dx, tblProducts p " +
                                                       "WHERE p.Product_Id=dx.Product_Id AND p.IsTare=0 AND p.tare_Id IS NOT NULL AND dx.tCnt!=dx.toCnt",
                                    sRecommendedSeed = "SELECT p.Product_Id tId, dx.Product_qty tCnt, 0 toCnt " +
                                                                "FROM tblOutletOrderD dx, tblProducts p " +
                                                                "WHERE dx.OrderNo = [order_No] AND dx.Edit != 0 AND p.Product_Id = dx.Product_Id AND p.IsTare = 0 AND p.tare_Id IS NOT NULL",
                                    sRegularSeed = "SELECT p.Product_Id tId, [newProductQty] tCnt, ifnull(dx.IsReturnable + dx.Product_qty, 0) toCnt " +
                                                          "FROM tblProducts p LEFT JOIN tblOutletOrderD dx ON p.product_Id = dx.product_Id AND dx.OrderNo = [order_No] AND dx.Edit != 0 " +
                                                          "WHERE p.Product_Id = [product_id] AND p.tare_Id IS NOT NULL",
                                    sTareCalcLevelPattern = "SELECT tl2.tare_Id tId, " +
                                                                "CAST(ifnull(Ordered,0)-SUM(tl1.toCnt)+SUM(tl1.tCnt) AS INT)/CAST(tl2.TarePack_Qty AS INT) + ((CAST(ifnull(Ordered,0)-SUM(tl1.toCnt)+SUM(tl1.tCnt) AS INT) % CAST(tl2.TarePack_Qty AS INT)) != 0)*returnSign tCnt," +
                                                                "CAST(ifnull(Ordered,0) AS INT)/CAST(tl2.TarePack_Qty AS INT) + ((CAST(ifnull(Ordered,0) AS INT) % CAST(tl2.TarePack_Qty AS INT)) != 0)*returnSign toCnt " +
                                                            "FROM (SELECT 1-2*(isReturn!=0) returnSign FROM tblOutletOrderH WHERE OrderNo=[order_No] AND Edit <> 0 LIMIT 1) os,tblProducts tl2," +
                                                            "([PreviousLevelResultQuery]) tl1 LEFT JOIN (SELECT p.Tare_id, SUM(o.IsReturnable + o.Product_qty) Ordered FROM tblOutletOrderD o, tblProducts p WHERE (-1!=[product_id] OR [multiselect])AND o.orderNo=[order_No] AND o.Edit=1 AND o.Product_id=p.Product_id AND p.Tare_id IS NOT NULL GROUP BY p.Tare_id) ao ON tl2.tare_Id=ao.Tare_id " +
                                                            "WHERE tl2.Product_Id = tl1.tId " +
                                                            "AND tl2.tare_Id IS NOT NULL AND EXISTS(SELECT 1 FROM tblPriceList ipl, tblOutletOrderH ioh WHERE ioh.OrderNo=[order_No] AND ioh.Edit <> 0 AND ioh.Payform_Id = ipl.PayForm_Id AND ipl.Product_id=tl2.Product_Id AND ipl.Price>0) " +
                                                            "GROUP BY tl2.tare_Id",
                                    sTareCalcAggregator = "SELECT fq.tId, SUM(fq.tCnt-fq.toCnt) Delta " +
                                                          "FROM ( [MultilevelTareQuery] ) fq " +
                                                          "GROUP BY fq.tId",
                                    sTareStockSeed = "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus)" +
                                                     "SELECT DISTINCT h.w_id, d.product_id, ifnull(s.stock,0) [operation_sign] d.product_qty, ifnull(s.Required,0), ifnull(s.Inistock,0), s.StartingStock, 1 " +
                                                     "FROM tblOutletOrderH h,tblWarehouses w,tblOutletOrderD d,tblProducts p " +
                                                         "LEFT JOIN tblProductStocks s ON h.w_id = s.w_id AND d.product_id = s.product_id " +
                                                     "WHERE h.orderno = [order_No] AND h.edit <> 0 " +
                                                         "AND d.Edit = h.Edit AND h.w_id = w.w_id " +
                                                         "AND w.stockAccounting != 0 " +
                                                         "AND h.orderNo = d.orderNo AND d.Product_Id = p.Product_Id AND p.IsTare != 0",
                                    sTareReplacer = "REPLACE INTO tblOutletOrderD(OrderNo,Product_Id,Price,Discount,BasePrice,IsReturnable,Product_qty,VAT,Recommend_qty,PromotionPeriodId,Edit)" +
                                        "SELECT  [order_No] OrderNo,x.tId Product_Id,ifnull(dx.Price,pl.Price) Price," +
                                        "ifnull((NOT (oh.IsReturn OR "+sIS_PRICING_PRODUCT_EXPRESSION+"))*odp.Discount,0) Discount," +
                                        "ifnull(dx.BasePrice,pl.Price) BasePrice,"+
                                        "CAST(ifnull(CASE WHEN ifnull(p.IsReturnable, 0) != 0 THEN CASE WHEN oh.IsReturn THEN MIN(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) ELSE MAX(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) END ELSE 0 END,0)AS INT) IsReturnable," +
                                        "ifnull(CASE WHEN ifnull(p.IsReturnable, 0)  = 0 THEN CASE WHEN oh.IsReturn THEN MIN(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) ELSE MAX(0,ifnull(dx.IsReturnable+dx.Product_qty,0)+x.delta) END ELSE 0 END,0) Product_qty," +
                                        "p.VAT,null,odp.promotionPeriodId,(1) Edit "+
                                        "FROM ([tare_aggregator]) x,tblProducts p,tblPriceList pl,tblOutletOrderH oh,tblOutletCardH ch,tblPayForms pf LEFT JOIN ([discountSubquery]) odp ON "+
                                                                                                        "(pf.AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0)) AND "+
                                                                                                        "odp.Product_Id = p.Product_Id LEFT JOIN tblOutletOrderD dx ON dx.OrderNo=[order_No] AND x.tid=dx.Product_Id AND dx.Edit!=0 " +
                                        "WHERE x.tId = p.Product_Id AND pf.PayForm_Id = oh.PayForm_Id AND ch.OlCard_Id = oh.OlCard_Id AND pl.Payform_Id = oh.PayForm_Id AND p.Product_Id = pl.Product_Id AND pl.Price>0 AND oh.OrderNo = [order_No]",
                                    sSeed = sTareReplacer.replace("[tare_aggregator]", sTareCalcAggregator.replace("[MultilevelTareQuery]", getMultilevelTareCetragated()));
        /**
         * An mProductId of -1 means no single product, and recalculate then picks the recommended
         * seed when multiselect is off. It is also written into [product_id], where -1 with
         * multiselect 0 empties the level query's ordered-total join.
         */
        private long mOrderNo = -1,
                     mProductId = -1;
        private double mProductQTY = 0;
        private boolean mMultiselectMode = false;
        /**
         * Filled by recalculate. getSqlCommandBlock hands out this same array, so a later init on
         * the same instance overwrites what a caller holds.
         */
        private String[] mCommands = new String[TARE_SQL_COMMAND_COUNT];
        /**
         * Names of the two tables the command block writes.
         */
        private final String[] mNotificationTags = new String[]{
                                                        "tblOutletOrderD",
                                                        "tblProductStocks"};

        /**
         * Builds the union of all tare levels; each level is calculated from the previous one,
         * the first level from the [seed] placeholder
         */
        private static String getMultilevelTareCetragated() {
            // Each level groups the previous rows by tare. Ordered is the current total of all
            // order lines on that tare. New packs are (Ordered - old + new) divided by
            // TarePack_Qty with SQLite's truncating integer division, plus returnSign when a
            // remainder remains. Example: Ordered 10, old 4, new 9, pack 6 gives 15/6 = 2 plus 1 =
            // 3 packs, while old 10/6 = 1 plus 1 = 2, so delta is 1. A return's returnSign of -1
            // turns -15 into -3. Source products need a positive price in the order's payform.
            String massive = sTareCalcLevelPattern.replace("[PreviousLevelResultQuery]", "[seed]");
            String finale = massive;
            // Each pass wraps the previous level as its source, so pass k nests k+1 copies of the
            // pattern. The five levels are joined with UNION ALL, and the aggregator sums tCnt -
            // toCnt per tare across them.
            for(int i = 1; i < sTareSupportedLevelsCount; i++) {
                massive = sTareCalcLevelPattern.replace("[PreviousLevelResultQuery]", massive);
                finale += " UNION ALL " + massive;
            }
            return finale;
        }

        /**
         * Resets the product id to -1 and the quantity to 0 so a reused instance cannot carry an
         * earlier single product into the query.
         */
        public TareDML init(final long orderNo, boolean multiselectMode) {
            mMultiselectMode = multiselectMode;
            mProductId = -1;
            mProductQTY = 0;
            mOrderNo = orderNo;
            recalculate();
            return this;
        }

        /**
         * qty becomes the new count in the regular seed. Clearing multiselect lets productId alone
         * choose between the regular and recommended seeds.
         */
        public TareDML init(final long orderNo, long productId, double qty) {
            mMultiselectMode = false;
            mProductId = productId;
            mOrderNo = orderNo;
            mProductQTY = qty;
            recalculate();
            return this;
        }

        public String[] getSqlCommandBlock() {
            return mCommands;
        }

        public String[] getNotificationTags() {
            return mNotificationTags;
        }

        /**
         * The seed and [newProductQty] go in first because the seeds themselves contain [order_No]
         * and [product_id], which the final replace then fills everywhere. Each branch fills
         * [discountSubquery] with the order-wide subquery and [multiselect] with 1 or 0.
         */
        private void recalculate() {
            String prototype = sTareStockSeed.replace("[order_No]", String.valueOf(mOrderNo));
            // One prototype serves both stock commands. + adds the tare lines' Product_qty back to
            // stock before the rewrite, and - takes the rewritten quantities off after it.
            // Example: stock 50 with a tare line going from 3 to 5 gives 50 + 3 = 53, then 53 - 5
            // = 48. Only warehouses with nonzero stockAccounting are touched.
            mCommands[REVERT_TARE_STOCKS] = prototype.replace("[operation_sign]", "+");
            mCommands[CALCULATE_TARE_STOCKS] = prototype.replace("[operation_sign]", "-");
            String tailoredQuery = mMultiselectMode ? sSeed.replace("[seed]", sMultiselectSeed)
                                                           .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                                                           .replace("[multiselect]", "1")
                                                    :
                                                   -1 == mProductId ? sSeed.replace("[seed]", sRecommendedSeed)
                                                                                  .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                                                                                  .replace("[multiselect]", "0")
                                                                          : sSeed.replace("[seed]", sRegularSeed)
                                                                                  .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                                                                                  .replace("[multiselect]", "0")
                                                                                  .replace("[newProductQty]", String.valueOf(mProductQTY));
            mCommands[CALCULATE_TARE] = tailoredQuery.replace("[order_No]", String.valueOf(mOrderNo))
                                                     .replace("[product_id]", String.valueOf(mProductId));
        }

        public String getSqlCommand() {
            return "";
        }
    }

    /**
     * Auto EP solution - detect outlet minimal package and appends packaged results to the order
     */
    public static class AutoPackSupport {
        /**
         * The snapshot copies each Edit = 1 line under the negated OrderNo, so order 42 becomes
         * -42, and the multiselect seed reads it as the old quantities. The delete query removes
         * that snapshot.
         */
        private static final String sDELETE_TEMP_DATA_QUERY 	= "DELETE FROM tblOutletOrderD WHERE orderNo=-[orderNo] AND Edit=1",
                sPREPARE_TEMP_DATA_QUERY        = "INSERT INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, Edit, LocalProductCode, PromotionPeriodId, PromoActivities_ID) " +
                                                          "SELECT -OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, Edit, LocalProductCode, PromotionPeriodId, PromoActivities_ID FROM tblOutletOrderD WHERE orderNo=[orderNo] AND Edit=1";

        /**
         * Creates Tare value recalculation commands for selected order and
         * adds delete tare products query to remove usual tare calculated
         * result
         * @param orderNo Long
         * @return String[]
         */
        public static String[] getAutoPackSupportQueries(long orderNo) {
            // Returns null when the auto-package preference is off, so callers check for null
            // before running anything.
            if(! Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get())
                return null;

            // The product id stays -1 and multiselect is off, so the recommended seed is used.
            final String[] commands = new TareDML().init(orderNo, false).getSqlCommandBlock();

            // The stock revert runs first, then all tare lines of the order are deleted, and the
            // remaining TareDML commands follow in their index order. With the recommended seed,
            // whose toCnt is 0, tare is built again from the current lines.
            String[] rawArray = new String[commands.length+1];
            rawArray[0] = commands[TareDML.REVERT_TARE_STOCKS];
            rawArray[1] = sDELETE_ALL_TARE_QUERY.replace("[orderNo]", Long.toString(orderNo));
            // Slots 0 and 1 are already taken, so the loop copies commands 1 and 2 into slots 2
            // and 3 of the four-entry array.
            int i = 2;
            for(int j = TareDML.REVERT_TARE_STOCKS + 1; j < commands.length; j++)
                    rawArray[i++] = commands[j];

            return rawArray;
        }

        /**
         * recalculates tare positions for the order
         * @param orderNo Long
         */
        public static void doAutoPackSupport(long orderNo) {
            // Runs the four statements in one execBlock call; with the preference off nothing
            // runs.
            final String[] commands = getAutoPackSupportQueries(orderNo);
            if (commands != null)
                MainDbProvider.execBlock(commands);
        }

        /**
         * MULTISELECT mode API.
         * Prepares temporary tables for multiselect mode
         * 	(copies regular data to temp record with negative id)
         */
        public static void prepareMultiselectAutoPack(long orderNo) {
            // Deletes any earlier snapshot before copying so the INSERT starts from an empty
            // negative order. This must run before multiselect edits begin, since
            // performMultiselectAutoPack treats this copy as the old state.
            if(! Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get()) // Preference check
                return;

            String[] requestBlock = new String[2];
            requestBlock[0] = sDELETE_TEMP_DATA_QUERY.replace("[orderNo]", Long.toString(orderNo));
            requestBlock[1] = sPREPARE_TEMP_DATA_QUERY.replace("[orderNo]", Long.toString(orderNo));
            MainDbProvider.execBlock(requestBlock);
        }

        /**
         * MULTISELECT mode API.
         * Executes Auto EP advice and clears temp records of original products
         */
        public static void performMultiselectAutoPack(long orderNo) {
            // Applies the tare change between the snapshot and the current lines, then deletes the
            // snapshot. A later call without a new prepareMultiselectAutoPack therefore compares
            // against an empty snapshot.
            if(! Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get()) // Preference check
                return;

            TareDML adapter = new TareDML();
            String[] commands = adapter.init(orderNo, true).getSqlCommandBlock();
            if(commands != null) {
                MainDbProvider.execBlock(commands);
                MainDbProvider.execSQL(sDELETE_TEMP_DATA_QUERY.replace("[orderNo]", Long.toString(orderNo)));
            }
        }

        /**
         * Runs tare calculation procedure
         *
         * @param orderNo Long
         * @param productId Int
         * @param qty Double
         * @see TareDML
         */
        private static void doAutoPackSupport(long orderNo, int productId, double qty) {
            // Per-product variant used when mix lines are created, updated or deleted; qty is the
            // line's new total count.
            if(! Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get())
                return;
            TareDML adapter = new TareDML();
            String[] commands = adapter.init(orderNo, productId, qty).getSqlCommandBlock();
            if(commands != null)
                MainDbProvider.execBlock(commands);
        }

        /**
         * The private constructor leaves the class usable only through its static methods.
         */
        private AutoPackSupport() {

        }
    }
}
