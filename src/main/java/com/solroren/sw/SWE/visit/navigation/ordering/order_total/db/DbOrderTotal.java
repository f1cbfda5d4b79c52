/*
 * Builds and runs the SQLite query behind the order-total product list, plus a few small
 * order-line operations. The list query is one template whose bracketed placeholders
 * DbProductOrderTotalListCmd.update fills from the filter, user options and ProductCache. getItems
 * then hands the finished text to ProductTotalDao. The editSign flag chooses between the edited
 * copy of an order (Edit!=0) and its saved rows (Edit=0). The other static methods check
 * price-edit permission, overwrite edited-line prices with the outlet's last sale-out price, and
 * validate the list SQL without reading rows.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total.ProductTotalDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total.ProductTotalListModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListFilters;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.content.ContentTypes;

import java.util.List;

public class DbOrderTotal {
    /**
     * Every [name] token must be replaced by update before this text is valid SQL. Price is text
     * with priceDisplayDigitsVal decimals: with two digits, 12.345 becomes int(1234.5+0.5)=1235,
     * then '0001235', which splits into int('00012')=12 and '35' to give '12.35'. The '000' prefix
     * lets 0.05 render as '0.05'. sum_ multiplies the unit price, plus any tare term, by abs(qty)
     * and rounds to cents. It is negated when Product_qty+IsReturnable is negative. Return orders
     * negate qty and IsReturnable. Stock prefers the base-order figure bs over warehouse stock.
     * ORDER BY ends in SortOrder, so every inserted sort key must end with a comma.
     */
    private final static String SQL_TOTAL_LIST_VIEW_QUERY = "" +
            "SELECT" +
            " d.Product_id Product_id," +
            " CASE WHEN useLocalNames THEN p.LocalProductShortName ELSE p.ProductShortName END ShortName," +
            " CASE WHEN useLocalNames THEN p.LocalProductName ELSE p.ProductName END FullName," +
            " (SELECT CAST(substr(pPrice,1,length(pPrice)-priceDisplayDigitsVal) AS int)||'.'||substr(pPrice,-priceDisplayDigitsVal) " +
                " FROM (SELECT '000'||CAST(round(round(round(d.BasePrice*(1+d.VAT/100),d.PricePrecision)*(100-d.Discount)*(100-(d.Discount!=0 OR d.notPricingProduct)*d.OrderDiscount)/10000,d.PricePrecision)*((d.ConsumerUnitId=0)+((d.ConsumerUnitId!=0)*BasicUnitQtyCurr)), d.pricePrecision)*CAST(substr('10000000000', 1, priceDisplayDigitsVal+1) AS int)+0.5 AS int) pPrice)) Price," +
            " CASE WHEN d.IsReturn THEN -d.IsReturnable ELSE d.IsReturnable END IsReturnable," +
            " p.IsProductWeight IsProductWeight," +
            " ifnull(bs.Stock, s.Stock) Stock, " +
            " CASE WHEN d.IsReturn THEN -d.Product_qty ELSE d.Product_qty END Product_qty," +
            " d.Discount Discount," +
            " CAST (CAST (round(round(round(d.BasePrice*(1+d.VAT/100),d.PricePrecision)*(100-d.Discount)*(100-(d.Discount!=0 OR d.notPricingProduct)*d.OrderDiscount)/10000 [tare_calculate],d.PricePrecision)*abs(d.Product_QTY),d.PricePrecision)* 100 + 0.5 AS integer) AS float) / 100 * (1-2*((d.Product_qty+d.IsReturnable)<0)) sum_," +
            " md.ExpirationDate ExpirationDate," +
            " p.EANCode EANCode," +
            " (EXISTS ( " +
            "   SELECT 1 FROM " +
            "       tblContentByEntity " +
            "   WHERE " +
            "       (CAST (EntityId AS integer)) = p.Product_Id AND " +
            "       EntityTypeId = " + ContentTypes.Products.getValue() +
            " )) HasContent," +
            " p.IsTare IsTare," +
            " p.VAT VAT," +
            " p.IsBonuse IsBonuse," +
            " ifnull(d.PromoActivities_ID, -1) PromoActivities_ID," +
            " ifnull(promoStocks.HasNoActiveContractByHLCode AND p.IsBonuse,0) PricingPromoStockBounded," +
            " ifnull(ob.BonusOrderedQty,0) BonusOrderedQty," +
            " d.ConsumerUnitId ConsumerUnitId," +
            " d.BasicUnitQtyCurr BasicUnitQtyCurr," +
            " coalesce(" +
            " (SELECT LValue ConsumerUnitShortName FROM tblGlobalLookup WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=0 AND LKey=d.ConsumerUnitId)," +
            " (SELECT ConsumerUnitShortName FROM tblConsumerUnits cu, tblProductsByAltConsumerUnits pcu WHERE cu.ConsumerUnitId=pcu.ConsumerUnitId AND cu.ConsumerUnitId=d.ConsumerUnitId AND pcu.Product_Id=p.Product_Id)," +
            " (SELECT LValue ConsumerUnitShortName FROM tblGlobalLookup WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=0)" +
            " ) ConsumerUnitShortName," +
            " ifnull(ob.BonusOrderedQty,0) BonusOrderedQty," +
            " [lastSoldExpression] LastSold," +
            " p.Quant_Qty QuantQty, " +
            " wh.StockNegative StockNegative," +
            " wh.StockAccounting StockAccounting," +
            " [elfa_selections] " +
            " d.ReturnReasonId " +
            "FROM " +
            // для полей useLocalNames
            " (SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) ulm, " +
            // priceDisplayDigitsVal
            " (SELECT ifnull((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='NumberOfDigitsAfterCommaInPrices'),0)+2 priceDisplayDigitsVal) pddv, " +
            // выбор позиций заказа
            " (SELECT" +
            " od.Product_id," +
            " od.Discount," +
            " od.VAT," +
            " od.Product_qty," +
            " od.IsReturnable," +
            " od.BasePrice," +
            " od.PromotionPeriodId," +
            " oh.OlCard_id," +
            " oh.IsReturn," +
            " oh.ConsumerUnit," +
            " oh.W_id," +
            " oh.Payform_Id," +
            " oh.Discount OrderDiscount," +
            " ifnull(bpf.PricePrecision, pf.PricePrecision) PricePrecision," +
            " ifnull(od.ConsumerUnitId, 0) ConsumerUnitId," +
            " coalesce(pcuD.BasicUnitQty, 1) BasicUnitQtyCurr," +
            " od.PromoActivities_ID PromoActivities_ID," +
            " [notPricingProduct] notPricingProduct," +
            " oh.BaseOrderNo," +
            " od.ReturnReasonId " +
                "FROM tblOutletOrderH oh " +
                "INNER JOIN tblOutletOrderD od ON oh.OrderNo=od.OrderNo " +
                "INNER JOIN tblPayForms pf ON oh.Payform_Id=pf.Payform_Id " +
                "LEFT JOIN tblOutletOrderH bh ON bh.OrderNo=oh.BaseOrderNo " +
                "LEFT JOIN tblPayForms bpf ON bh.Payform_Id=bpf.Payform_Id " +
                "LEFT JOIN tblProductsByAltConsumerUnits pcuD ON od.Product_Id=pcuD.Product_Id AND od.ConsumerUnitId=pcuD.ConsumerUnitId " +
                "WHERE oh.OrderNo=[orderNo] AND oh.Edit[editSign]=0 AND od.Edit[editSign]=0) d, " +
            // tblProducts
            " tblProducts p " +
            " LEFT JOIN tblProductStocks s ON s.W_Id=d.W_Id AND s.Product_Id=d.Product_id " +
            " LEFT JOIN tblWarehouses wh ON wh.W_Id=s.W_Id " +
            " LEFT JOIN" +
                " (SELECT bo.Product_Id,bo.Product_QTY+bo.IsReturnable+ifnull(ro.Qty,0) Stock" +
                " FROM tblOutletOrderD bo" +
                " LEFT JOIN (SELECT d.Product_Id,sum(d.Product_QTY+d.IsReturnable) Qty" +
                            " FROM (SELECT OrderNo, max(Edit!=0) Edit FROM tblOutletOrderH WHERE BaseOrderNo=(SELECT max(BaseOrderNo) FROM tblOutletOrderH WHERE OrderNo=[orderNo]) GROUP BY OrderNo) h, " +
                            " tblOutletOrderD d" +
                            " WHERE h.OrderNo=d.OrderNo AND h.Edit=d.Edit" +
                            " GROUP BY d.Product_Id" +
                " ) ro ON bo.Product_Id=ro.Product_Id" +
                " WHERE bo.OrderNo=(SELECT max(BaseOrderNo) FROM tblOutletOrderH WHERE OrderNo=[orderNo])" +
                " ) bs ON bs.Product_id=d.Product_id " +
            " LEFT JOIN tblOutletOrderD bo ON bo.OrderNo=d.BaseOrderNo AND bo.Product_id=d.Product_id AND bo.Edit=0 " +
            " [uplSortByOrderQuery]" +
            " [uplSortByPriorityQuery]" +
            " LEFT JOIN vwProductExpirationDate md ON md.OlCard_id=d.OlCard_id AND md.Product_Id=d.Product_Id "+
            // выбор бонусов
            " LEFT JOIN (SELECT ob.BonuseId,ifnull(obe.OrderedQty,ob.OrderedQty) BonusOrderedQty,ob.Qty BonusStock FROM  tblOutletBonuses ob LEFT JOIN tblOutletBonuses_E obe ON ob.OL_Id=obe.OL_Id AND ob.BonuseId=obe.BonuseId WHERE ob.OL_Id=(SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.Edit=1)) ob ON p.Product_id=ob.BonuseId " +
            // разрешенные акции на клиенте
            DbPricingJoinStatic.QUERY.getJoinPricing("p") +
            " [elfa_subquery]" +
            " [lastSoldQuery] " +
            " WHERE d.Product_id=p.Product_id [searchExpression] [promotionDiscountFilter] [autoPackageIsTareFilter]" +
            "ORDER BY [sortOrder]SortOrder";

    /**
     * A static initializer evaluates this once when the class loads, so a later change to the
     * pricing preference only takes effect in a new process. The result fills notPricingProduct.
     * With pricing on, a line is flagged unless its product is a non-bonus item or a contract
     * template for the order's outlet matches its HLCode. With pricing off, every line gets 1. A
     * flagged line, or one with a nonzero Discount, also gets OrderDiscount: BasePrice 100, VAT
     * 20, Discount 10 and OrderDiscount 5 give 120*90*95/10000 = 102.6 before unit scaling.
     */
    private final static String SQL_NOT_PRICING_PRODUCT_EXPRESSION =
                Preferences.getObj().B_PRICING_ENABLED.get()
                ? "NOT EXISTS(SELECT 1 FROM tblProducts pp WHERE pp.Product_id=od.Product_id AND (pp.IsBonuse=0 OR EXISTS(SELECT 1 FROM tblOutletCardH c, tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE c.OlCard_id=oh.OlCard_id AND c.Ol_id=l.Ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=pp.HLCode))) "
            : "1 ";

    /**
     * These columns are passed to Utils.genSearchStr with the search text. Nullable local fields
     * are wrapped in ifnull so they compare as empty text instead of null.
     */
    private final static String[] SQL_SEARCH_EXPRESSION = {
        "p.ProductCode",
        "p.ProductName",
        "p.ProductShortName",
        "ifnull(p.LocalProductCode,'')",
        "ifnull(p.LocalProductName,'')",
        "ifnull(p.LocalProductShortName,'')",
        "ifnull(p.EANCode,'')"
    };

    /**
     * The constructor already runs update, so the returned command holds complete SQL and getItems
     * can be called straight away.
     */
    public static DbProductOrderTotalListCmd getProductList(long OrderNo, boolean EditCondition, OrderListFilters filters)
    {
        return new DbProductOrderTotalListCmd(OrderNo, EditCondition, filters);
    }

    /**
     * Builds the same SQL as getProductList but only asks MainDbProvider to check it, so an
     * invalid filter or rules expression is detected without loading rows.
     */
    public static boolean validateTotalProductListQuery(long orderNo, boolean editSign, OrderListFilters filters) {
        DbOrderTotal.DbProductOrderTotalListCmd cmd = new DbOrderTotal.DbProductOrderTotalListCmd(orderNo, editSign, filters);
        return MainDbProvider.validateSql(cmd.getSqlCommand());
    }

    private final static String SQL_PRICE_EDIT_ENABLED_QUERY = "SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='[Code]' AND Value!=0 AND NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id IN(113,568) AND prefValue='1')";
    /**
     * Returns true only when the option for this order kind (refund price or order price) has a
     * nonzero value and neither of the two listed preferences holds '1'.
     */
    public static boolean priceEditEnabled(boolean isOrderReturn)
    {
        return MainDbProvider.hasRows(SQL_PRICE_EDIT_ENABLED_QUERY
                .replace("[Code]", isOrderReturn ? "AllowEditRefundPrice" : "AllowEditOrderPrice") );
    }
    /**
     * Rewrites each edited line (Edit=1) of the order that has a row in tblLastSalOutPrice for the
     * outlet. Every other column is copied unchanged and Price comes from that table. SQLite's
     * REPLACE deletes a row that conflicts on a unique key before inserting. Lines with no last
     * price are left as they were.
     */
    private final static String SQL_RECALCULATE_USING_LAST_PRICE_QUERY = "" +
            "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, Edit, LocalProductCode,PromotionPeriodId, ConsumerUnitId, PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, ReturnReasonId) " +
            "SELECT d.OrderNo, d.Product_Id, p.Price, d.Discount, d.BasePrice, d.IsReturnable, d.Product_qty, d.VAT, d.Recommend_qty, d.Edit, d.LocalProductCode,d.PromotionPeriodId, d.ConsumerUnitId, d.PromoActivities_ID, d.DiscountWithoutPromo, d.BasePriceWithoutPromo, d.QtyWithoutPromo, d.ReturnReasonId " +
            "FROM tblOutletOrderD d, tblLastSalOutPrice p " +
            "WHERE d.OrderNo=[orderNo] " +
            "AND d.Edit=1 " +
            "AND p.Ol_id=[outletId] " +
            "AND d.Product_id=p.Product_id";

    /**
     * Both placeholders are filled from long values, so only digits appear in those positions of
     * the statement.
     */
    public static void recalculateUsingLastSaloutPrice(long orderNo, long outletId)
    {
        String sqlCmd = SQL_RECALCULATE_USING_LAST_PRICE_QUERY.replace("[orderNo]", Long.toString(orderNo));
        sqlCmd = sqlCmd.replace("[outletId]", Long.toString(outletId));

        MainDbProvider.execSQL(sqlCmd);
    }

    /**
     * Appended to the WHERE clause to keep only lines whose promotion period, for the outlet of
     * the card being edited, has UsedBySalout+UsedByOrders+UsedByMobile above DiscountLimit by
     * more than the preference threshold (0.0 when absent). For example, limit 10 with uses 4+5+3
     * gives 2 > 0, so the line stays.
     */
    private static final String SQL_DISCOUNT_OVERUSED_FILTER =
            " AND d.PromotionPeriodId IN(" +
                    "SELECT PromotionPeriodId FROM tblPromotionPeriodsData WHERE ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1)" +
                    " AND (UsedBySalout+UsedByOrders+UsedByMobile-DiscountLimit) > ifnull((SELECT CAST(prefValue AS real) FROM tblPreferences WHERE pref_id=384), 0.0)" +
                    ") ";

    /**
     * Keeps the finished SQL in the inherited mSqlCmd. update can be called again to rebuild it
     * for another order or filter before the next getItems.
     */
    public static class DbProductOrderTotalListCmd extends SqlCmd
    {
        public DbProductOrderTotalListCmd(long orderNo, boolean editSign, OrderListFilters filter) {
            update(orderNo, editSign, filter);
        }

        /**
         * Runs whatever mSqlCmd the most recent update produced.
         */
        public List<ProductTotalListModel> getItems()
        {
            return ProductTotalDao.get().getProductTotalList(mSqlCmd);
        }

        /**
         * Each fragment below defaults to empty text so its placeholder disappears when the
         * feature is off. All fragments are substituted at the end through a chain of replace
         * calls.
         */
        public void update(long Order_no, boolean editSign, OrderListFilters filter)
        {
            boolean bUseTarePriceInOrderSummary = Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get();

            // A null subquery means no last-sold join is added, and LastSold becomes the constant
            // 0.
            String lastSold = ProductCache.getLastSoldSubquery();

            String searchExpression = "";
            String sortByProduct = "";
            String sortByUPL = "";
            String sortBy = "";
            String promoStockFilter = "";
            // This text sits directly before ORDER BY in the template, so any value put here must
            // be blank or end in a space.
            String autoPackageTareFilter = " ";

            if (filter != null) {
                // Adds ShortName with the direction the sort type supplies. The trailing comma
                // chains it to the next key.
                if (! filter.getProductSortType().equals(eSortType.eOff)) {
                    sortByProduct = "ShortName " + filter.getProductSortType().getSqlOperator() + ",";
                }
                // UPL order sorting applies when either the cache requires it or the filter turns
                // it on. Products without a UPL match get -1 and Integer.MAX_VALUE, so they sort
                // after matched ones.
                if (ProductCache.hasUPLSortBySortOrder() || ! filter.getUplSortType().equals(eSortType.eOff)) {
                    // Initialises the cache for this order when the subquery hasn't been built
                    // yet, so the subquery exists before it is spliced into the join.
                    if(ProductCache.getUPLSortBySortorderSubquery() == null) {
                        ProductCache.init(Order_no, true);
                    }
                    sortByProduct += " ifnull(uso.PriorityByType, -1) DESC, ifnull(uso.uplSortOrder, " + Integer.MAX_VALUE + "),";

                    sortByUPL = "LEFT JOIN (" + ProductCache.getUPLSortBySortorderSubquery()  +") uso " +
                                "ON uso.Product_id=d.Product_id ";
                }

                // Without a filter, sortBy stays empty and only the priority keys and the trailing
                // SortOrder decide the order.
                sortBy = sortByProduct;

                // TextUtils.isEmpty treats null as empty, so null search text adds no condition.
                if (!TextUtils.isEmpty(filter.getSearchText()))
                    searchExpression = Utils.genSearchStr(SQL_SEARCH_EXPRESSION, filter.getSearchText());

                String rulesCondition = filter.getRulesFilterExpression();

                // The rules expression is appended straight after the search text inside the WHERE
                // clause, so it must bring its own leading connective such as AND.
                if (!TextUtils.isEmpty(rulesCondition)) {
                    searchExpression += rulesCondition;
                }

                if (filter.getDiscountOverused()) {
                    promoStockFilter = SQL_DISCOUNT_OVERUSED_FILTER;
                }
            }

            String sortByPriority = "";

            // Priority sorting does not depend on the filter and applies even when filter is null.
            // Its keys follow any name or UPL keys, and missing values default to 0 and 255.
            if (ProductCache.useUPLSortByPriority()) {
                if (ProductCache.getUPLSortByPrioritySubquery() == null)
                    ProductCache.init(Order_no, true);

                sortBy += "ifnull(usp.PriorityByType,0) DESC, ifnull(usp.uplPriority, 255),";

                sortByPriority = "LEFT JOIN (" + ProductCache.getUPLSortByPrioritySubquery() + ") usp " +
                        "ON usp.Product_id=d.Product_id ";
            }
            // Both extra columns are always selected, as empty strings by default, so the result
            // has the same columns whether or not custom fields are shown.
            String elfa_selections = "'' placementInOutlet, '' specialPrice,";
            String elfa_subquery = "";

            if (UserPrefs.getObj().DISPLAY_PRODUCT_СUSTOM_FIELDS.get()) {
                elfa_selections = "pcft.FValue placementInOutlet, pcf.FValue specialPrice,";
                elfa_subquery = "LEFT JOIN tblProductsCustomField pcft ON pcft.CustomKey = p.Product_Id AND pcft.FName = 'FS1' AND EXISTS (SELECT 1 FROM tblOutletUPLMap oum INNER JOIN tblUplProperties up ON oum.UPL_Id=up.UPL_Id WHERE oum.OL_Id = (SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.OLCard_Id=(SELECT OLCard_Id FROM tblOutletOrderH WHERE OrderNo=[orderNo])) AND up.UplName LIKE 'Расстановка в ТТ%' AND date(up.begin_time)=date(julianday('now', 'localtime', 'start of month'))) " +
                                    "LEFT JOIN tblProductsCustomField pcf ON pcf.CustomKey = p.Product_Id AND pcf.FName = 'FS2' AND EXISTS (SELECT 1 FROM tblOutletUPLMap oum INNER JOIN tblUplProperties up ON oum.UPL_Id=up.UPL_Id WHERE oum.OL_Id = (SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.OLCard_Id=(SELECT OLCard_Id FROM tblOutletOrderH WHERE OrderNo=[orderNo])) AND up.UplName LIKE 'Спец-расценка%%' AND date(up.begin_time)=date(julianday('now', 'localtime', 'start of month'))) ";
                // This subquery has its own [orderNo] and is spliced in after the template's
                // [orderNo] has already been replaced, so it must be filled here.
                elfa_subquery = elfa_subquery.replace("[orderNo]", Long.toString(Order_no));
            }

            String TareCalculate = " ";

            // With both options on, each line's sum_ adds the list price of its exchange-bottle
            // tare for the order's pay form, grossed up by the line's VAT (0 when there is none).
            // Tare products themselves are then excluded from the list.
            if (bUseTarePriceInOrderSummary && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get()) {
                TareCalculate = " + ifnull((SELECT tpl.Price FROM tblProducts tp, tblPriceList tpl WHERE tp.Product_Id=p.Tare_Id AND tp.IsExchangeBottle AND tpl.PayForm_Id=d.PayForm_Id AND tpl.Product_Id=tp.Product_Id) * (1 + d.VAT / 100), 0) ";
                autoPackageTareFilter = " AND p.isTare = 0 ";
            }

            // setup query
            mSqlCmd = SQL_TOTAL_LIST_VIEW_QUERY.replace("[lastSoldExpression]", lastSold != null ? "ifnull(ls.ColorIDBits, 0)" : "0");
            // Order matters. Any [orderNo] inside the last-sold or tare text is filled by the
            // later replace, while fragments spliced after that replace (the UPL joins and the
            // elfa subquery) must already be complete.
            mSqlCmd = mSqlCmd.replace("[lastSoldQuery]", lastSold != null ? lastSold : "");
            mSqlCmd = mSqlCmd.replace("[tare_calculate]", TareCalculate);
            mSqlCmd = mSqlCmd.replace("[orderNo]", Long.toString(Order_no));
            // editSign true turns 'Edit[editSign]=0' into 'Edit!=0', selecting the edited copy;
            // false gives 'Edit=0', selecting saved rows. The same sign is applied to both header
            // and lines.
            mSqlCmd = mSqlCmd.replace("[editSign]", editSign ? "!" : "");
            // For example, name sort plus priority gives 'ORDER BY ShortName
            // <direction>,ifnull(usp.PriorityByType,0) DESC, ifnull(usp.uplPriority,
            // 255),SortOrder'.
            mSqlCmd = mSqlCmd.replace("[sortOrder]", sortBy);
            mSqlCmd = mSqlCmd.replace("[searchExpression]", searchExpression);
            mSqlCmd = mSqlCmd.replace("[notPricingProduct]", SQL_NOT_PRICING_PRODUCT_EXPRESSION);
            mSqlCmd = mSqlCmd.replace("[uplSortByOrderQuery]", sortByUPL);
            mSqlCmd = mSqlCmd.replace("[uplSortByPriorityQuery]", sortByPriority);
            mSqlCmd = mSqlCmd.replace("[promotionDiscountFilter]", promoStockFilter);
            mSqlCmd = mSqlCmd.replace("[elfa_selections]", elfa_selections);
            mSqlCmd = mSqlCmd.replace("[elfa_subquery]", elfa_subquery);
            mSqlCmd = mSqlCmd.replace("[autoPackageIsTareFilter]", autoPackageTareFilter);
        }
    }

}
