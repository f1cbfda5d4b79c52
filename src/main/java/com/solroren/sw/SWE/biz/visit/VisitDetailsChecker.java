/*
 * Builds SQL by putting values into placeholder templates and runs it through MainDbProvider. It
 * copies an earlier order, an order template, or a past visit's distribution and facing rows into
 * an order or visit that is open for editing (Edit not 0). The static checks answer yes/no
 * questions that come before such a copy: whether capture modes match, and whether the destination
 * already has edited rows. CopyOrderSC must be filled by one of its init methods, or by
 * initPricingActionProductsStockSQLBlock, before execute runs the block and fires change
 * notifications. The other command classes build their SQL in the constructor. Preference flags
 * read at build time decide which statements a block contains.
 */
package com.solroren.sw.SWE.biz.visit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static checks and nested command builders. Every statement is plain text with numeric
 * ids put into it, and only the template id, being a string, has its quotes doubled.
 */
public class VisitDetailsChecker {

    /**
     * sourceId is a visit (OlCard_Id) that must be committed (Edit=0), and destinationId is an
     * order number whose header and card must both be editable. When the destination side has no
     * row, the LEFT JOIN yields null and IFNULL turns the comparison into 0. A null result from
     * queryFor also counts as false, so true needs both rows and equal DistributionCaptureMode
     * values.
     */
    public static boolean isDistributionModeEquals(long sourceId, long destinationId){
        CheckCursorSqlCommandSource commandSource = new CheckCursorSqlCommandSource(sourceId, destinationId, eMode.eDistribution);
        String sql = commandSource.getSqlCommand();
        Integer res = MainDbProvider.queryFor(
                (cursor) -> cursor.getInt(cursor.getColumnIndex("IsModeEquals"))
                , sql);
        // queryFor may give null, for instance when the source visit matches nothing, so null is
        // checked before unboxing.
        return res != null && res != 0;
    }
    /**
     * Same check as isDistributionModeEquals, but it compares FacingCaptureMode.
     */
    public static boolean isFacingModeEquals(long sourceId, long destinationId){
        CheckCursorSqlCommandSource commandSource = new CheckCursorSqlCommandSource(sourceId, destinationId, eMode.eFacing);
        String sql = commandSource.getSqlCommand();
        Integer res = MainDbProvider.queryFor(
                (cursor) -> cursor.getInt(cursor.getColumnIndex("IsModeEquals"))
                , sql);
        return res != null && res != 0;
    }

    /**
     * True when the card that the order belongs to has at least one facing or distribution row
     * with Edit=1. LIMIT 1 keeps the result to one row at most.
     */
    public static boolean isCheckedDistributionOrFacing(long orderNo) {
        DistributionFacingCommandSource commandSource = new DistributionFacingCommandSource(orderNo);
        commandSource.setQueryCheckDF();
        return MainDbProvider.hasRows(commandSource.getSqlCommand());
    }

    /**
     * True when the order has at least one detail line with Edit other than 0, meaning a line in
     * the editable copy of the order.
     */
    public static boolean isSomethingOrdered(long orderNo) {
        DistributionFacingCommandSource commandSource = new DistributionFacingCommandSource(orderNo);
        commandSource.setQueryCheckOrder();
        return MainDbProvider.hasRows(commandSource.getSqlCommand());

    }

    /**
     * Collects statements that copy order lines into an editable destination order, then adjust
     * promos, pricing limits, stock and auto-pack. All of it runs as one block.
     */
    public static class CopyOrderSC extends SqlCmd {
        /**
         * Replaced as a whole by each init call and by initPricingActionProductsStockSQLBlock, so
         * the last call wins. Stays null until one of them runs.
         */
        private String[] mSqlCommandBlock;
        private Notifier[] mNotificationTags;
        {
            // The tag set is fixed once, when the object is built. A later change of
            // B_PRICING_ENABLED changes the SQL that init builds, but not which tables get
            // announced.
            if (Preferences.getObj().B_PRICING_ENABLED.get()) {
                mNotificationTags = new Notifier[]{
                        Notifier.tblOutletOrderD,
                        Notifier.tblProductStocks,
                        Notifier.tblPROutletContracts_E
                };
            } else {
                mNotificationTags = new Notifier[]{
                        Notifier.tblOutletOrderD,
                        Notifier.tblProductStocks
                };
            }
        }
        /**
         * When copying from a template, this replaces the source detail table. It shapes template
         * rows like detail rows, with OrderNo set to the same text that goes into [orderFrom] and
         * Edit set to 0. The main query's filter d.OrderNo=[orderFrom] AND d.Edit=0 therefore
         * keeps every template row.
         */
        private static final String sORDER_COPY_FROM_TEMPLATE = "(SELECT [orderFrom] OrderNo, Product_Id, Product_qty, IsReturnable, 0 Edit, null DiscountWithoutPromo, null BasePriceWithoutPromo, null QtyWithoutPromo FROM tblOutletOrderDTmpl WHERE Template_Id = '[Template_Id]') ";

        /**
         * Copies committed source lines into the editable destination header, priced from the
         * destination payform's price list. Lines without a positive price are dropped by the
         * inner join. Qty is first raised to uplMinQty when positive, then capped by stock (unless
         * there is no stock accounting or negative stock is allowed) and by pricing_maxQty.
         * Example: ordered 3, uplMinQty 6, stock 4, stock checked, no pricing limit gives
         * max(3,6)=6, then min(6,4,999999999.999)=4. Discount survives only if discounts are
         * allowed and the product has no pricing filter row. The final WHERE keeps lines with
         * quantity or a returnable flag.
         */
        private static final String sCOPY_ORDER_QUERY = "REPLACE INTO tblOutletOrderD " +
                "(OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, PromotionPeriodId, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, Edit) " +
                "SELECT [orderTo]," +
                " Product_id, Price, Discount, Price, IsReturnable, Qty, VAT, PromotionPeriodId, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, Edit " +
                "FROM (" +
                    "SELECT od.Product_id,pl.Price," +
                        "ifnull(x.allowDiscounts*(pricing.Product_id IS NULL)*od.Discount, 0.0) Discount," +
                        "min(max(od.Product_qty,ifnull(od.uplMinQty,0)*(od.Product_qty>0)),max(x.dontCheckStocks*999999999.999,ifnull(s.Stock, 0.0)),ifnull(pricing_maxQty, 999999999.999)) Qty," +
                        "od.IsReturnable,od.PromotionPeriodId,od.VAT,od.DiscountWithoutPromo, od.BasePriceWithoutPromo, od.QtyWithoutPromo," +
                        "x.Edit " +
                    "FROM (" +
                        "SELECT o.PayForm_id,o.OlCard_id,o.W_id,min(o.Edit, 1) Edit," +
                            " (NOT StockAccounting OR StockNegative) dontCheckStocks," +
                            "EXISTS(SELECT 1 FROM tblPayForms pf WHERE pf.PayForm_id=o.PayForm_id AND (pf.AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0))) allowDiscounts," +
                            "NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=19 AND prefValue='1') noTareSupport," +
                            "(SELECT Ol_id FROM tblOutletCardH WHERE OlCard_id=o.OlCard_id AND Edit=1) Ol_id " +
                        "FROM tblOutletOrderH o, tblWarehouses w WHERE o.OrderNo=[orderTo] AND o.Edit!=0 AND o.W_id=w.W_id" +
                    ") x, (" +
                        "SELECT d.Product_id,d.Product_qty,d.IsReturnable,d.DiscountWithoutPromo,d.BasePriceWithoutPromo,d.QtyWithoutPromo,p.VAT,psd.Discount,psd.PromotionPeriodId,mq.uplMinQty " +
                        "FROM [tblOutletOrderD] d,tblProducts p," +
                            "(SELECT count(*)=0 noTareSupport FROM tblPreferences WHERE pref_id=19 AND prefValue='1') t," +
                            "(SELECT OlCard_id FROM tblOutletOrderH WHERE OrderNo=[orderTo] AND Edit!=0) v " +
                        "LEFT JOIN ([discountSubquery]) psd ON d.Product_id=psd.Product_id " +
                        "LEFT JOIN ([minQtySubquery]) mq ON d.Product_id=mq.Product_id " +
                        "[distributionNecessaryQuery]" +
                        "WHERE d.OrderNo=[orderFrom] AND d.Edit=0 AND (d.Product_qty+d.IsReturnable*t.noTareSupport)>0 AND NOT EXISTS(SELECT 1 FROM tblOutletBonuses WHERE BonuseId=d.product_id) AND d.Product_id=p.Product_id" +
                            " AND (p.IsTare=0 OR t.noTareSupport) AND (NOT [distributionNecessaryCondition] OR EXISTS(SELECT 1 FROM tblOutletDistribution di WHERE di.OLCard_Id=v.OLCard_Id AND di.Product_id=p.Product_id AND di.Edit=1))) od" +
                    " INNER JOIN tblPriceList pl ON pl.PayForm_id=x.PayForm_id AND pl.Product_id=od.Product_id AND pl.Price>0 LEFT JOIN tblProductStocks s ON x.W_id=s.W_id AND s.Product_Id=od.Product_Id" +
                    " LEFT JOIN ([pricingStockFilterQuery]) pricing ON pricing.Product_id=od.Product_id" +
                " ) p WHERE Qty>0 OR IsReturnable > 0 ";

        /**
         * Lists editable lines of the order whose product has a positive pricing_maxQty, as
         * product id and quantity. initPricingActionProductsStockSQLBlock uses this list.
         */
        private static final String sGET_PRICING_ACTION_PRODUCTS_STOCK_CHANGE_LIST_QUERY = "SELECT d.Product_id, d.Product_qty " +
                "FROM tblOutletOrderD d, ([pricingStockFilterQuery]) pr " +
                "WHERE d.OrderNo=[orderNo] AND d.Edit!=0 AND d.Product_id=pr.Product_id AND pricing_maxQty>0";

        /**
         * Runs after the main copy, when pricing is on. The first statement shares each HLCode's
         * limit among lines in product id order: a line may keep at most the limit minus the
         * quantities of lines with a smaller Product_id in that HLCode, and never less than 0.
         * Example: limit 10, product 5 with 6 and product 7 with 8 gives product 7 min(8,
         * max(10-6,0))=4. Product 5 has no smaller partner, so it yields no row and keeps 6. The
         * second statement then deletes lines left with neither quantity nor returnable flag.
         */
        private static final String[] sORDER_COPY_PRICING_CORRECTOR_QUERIES = {
                "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, PromotionPeriodId, Edit)" +
                        " SELECT [orderTo], d.Product_Id, max(d.Price), max(d.Discount), max(d.BasePrice), max(d.IsReturnable), min(d.Product_qty, max(d.pricing_maxQty-sum(s.Product_qty), 0.0))," +
                        "max(d.VAT), max(d.PromotionPeriodId), max(d.Edit) FROM" +
                        " (SELECT o.*, p.HLCode, pr.pricing_maxQty FROM tblOutletOrderD o, tblProducts p, ([pricingStockFilterQuery]) pr WHERE o.OrderNo=[orderTo] AND o.Edit!=0 AND o.Product_id=p.Product_id AND o.Product_id=pr.Product_id AND pr.pricing_maxQty>0) d," +
                        " (SELECT o.Product_id, o.Product_qty, p.HLCode FROM tblOutletOrderD o, tblProducts p, ([pricingStockFilterQuery]) pr WHERE o.OrderNo=[orderTo] AND o.Edit!=0 AND o.Product_id=p.Product_id AND o.Product_id=pr.Product_id AND pr.pricing_maxQty>0) s " +
                        "WHERE d.HLCode=s.HLCode AND d.Product_id>s.Product_id GROUP BY d.Product_Id",
                "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderTo] AND Edit!=0 AND NOT (Product_qty+IsReturnable)>0"
        };


        /**
         * Gives each product a limit from the pricing contracts of the outlet on the card with
         * Edit=1. The contract set is the stored contracts that have no tblPROutletContracts_E
         * row, plus the tblPROutletContracts_E rows that have State 1 or a stored counterpart. Per
         * HLCode, Stock sums contracts with Violation<2 that are in State 0, or in State 1 outside
         * the template's date range. Stock is zeroed if any tblPROutletContracts_E row differs in
         * Status or Violation from its stored row. Bonus products get Stock unless the HLCode is
         * purely active, non-bonus products get 0.0 when it is, and all others get null, which
         * means no limit.
         */
        private static final String sPRICING_STOCK_FILTER_REAL_QUERY =
                "SELECT pp.Product_id," +
                        "CASE WHEN pp.IsBonuse AND NOT pr.isPureActive THEN pr.Stock" +
                        " WHEN NOT pp.IsBonuse AND pr.isPureActive THEN 0.0" +
                        " ELSE null END pricing_maxQty " +
                "FROM (" +
                    "SELECT HLCode,sum(Stock*(Violation<2 AND (State=0 OR (State=1 AND NOT isActual))))*(NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E ce," +
                        " tblPRContractTemplate t LEFT JOIN tblPROutletContracts co ON co.OlContractId=ce.OlContractId WHERE ce.PrctId=t.PrctId AND ce.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND t.HLCode=pt.HLCode" +
                        " AND (ce.Status!=ifnull(co.Status,-1) OR (ce.Violation!=ifnull(co.Violation,-1))))) Stock,ifnull(max(isActual AND State=1 AND Violation=0),0) isPureActive " +
                    "FROM (" +
                        "SELECT prctId, HLCode,(julianday('now','localtime','start of day') BETWEEN julianday(DateStart,'start of day') AND julianday(DateEnd,'start of day')) isActual" +
                        " FROM tblPRContractTemplate t WHERE ifnull(BonusId,0)=0) pt " +
                    "LEFT JOIN (" +
                        "SELECT prctId, Stock, State, Violation FROM tblPROutletContracts WHERE NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E WHERE OlContractId=tblPROutletContracts.OlContractId) AND Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                        "UNION ALL " +
                        "SELECT prctId, Stock, State, Violation FROM tblPROutletContracts_E WHERE Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND (State=1 OR EXISTS(SELECT 1 FROM tblPROutletContracts WHERE OlContractId=tblPROutletContracts_E.OlContractId))) pc" +
                    " ON pc.PrctId=pt.PrctId GROUP BY HLCode) pr, tblProducts pp " +
                "WHERE pr.HLCode=pp.HLCode";

        /**
         * Returns no rows, so the LEFT JOIN leaves the pricing columns null. The main copy then
         * applies no quantity cap and suppresses no discount.
         */
        private static final String sPRICING_STOCK_FILTER_FAKE_QUERY = "SELECT null Product_id, null pricing_maxQty WHERE 0";

        /**
         * Lowers warehouse stock by each destination line's quantity and sets SyncStatus to 1.
         * This applies only to an editable header whose warehouse has stock accounting. It is
         * added after the copy and the pricing correction, so it subtracts the final quantities.
         */
        private static final String sSTOCK_CHANGE_QUERY = "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus) SELECT DISTINCT s.w_id, s.product_id," +
                " s.stock-d.product_qty, s.Required, s.Inistock, s.StartingStock, 1 FROM " +
                "tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d, tblProductStocks s WHERE h.orderno=[orderNo] AND h.edit!=0 AND h.w_id=w.w_id AND w.stockAccounting!=0 AND h.orderNo=d.orderNo AND d.edit!=0 AND h.w_id=s.w_id AND d.product_id=s.product_id";

        /**
         * Has no WHERE clause, so it empties all of tblOutletOrderDPromo_E before the copy.
         */
        private static final String sDELETE_PROMO_QUERY = "DELETE FROM tblOutletOrderDPromo_E ";
        /**
         * Copies the source order's line promos, and its header promos as rows with Product_Id -1.
         * It also adds a protected ActionType 0 row with Discount 0.0 for each source line whose
         * product is in tmpProductPromoDiscounts but has no protected ActionType 0 promo yet. That
         * row's ActivationOrder is one above the line's highest existing one, or 1 when there is
         * none.
         */
        private static final String sCOPY_PROMO_QUERY = "REPLACE INTO tblOutletOrderDPromo_E (OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, Edit) " +
                "SELECT [orderTo], ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, 1 " +
                "FROM tblOutletOrderDPromo WHERE OrderNo = [orderFrom] " +
                "UNION ALL " +
                "SELECT [orderTo], ActivationOrder, -1, ActionType, PromoActivities_ID, ContractTerm_ID, null, Discount, null, Protected, 1 " +
                "FROM tblOutletOrderHPromo WHERE OrderNo = [orderFrom] " +
                "UNION ALL " +
                "SELECT [orderTo],ifnull((SELECT max(ActivationOrder) FROM tblOutletOrderDPromo p WHERE od.OrderNo=p.OrderNo AND od.Product_Id=p.Product_Id), 0)+1," +
                    "od.Product_Id,0,-1,NULL,NULL,0.0,NULL,1,1 " +
                "FROM tblOutletOrderD od, tmpProductPromoDiscounts ppd " +
                "LEFT JOIN tblOutletOrderDPromo oodp ON od.OrderNo=oodp.OrderNo AND od.Product_Id=oodp.Product_Id AND oodp.ActionType=0 AND oodp.Protected=1 " +
                "WHERE od.OrderNo  = [orderFrom] AND od.Product_Id=ppd.Product_Id AND oodp.OrderNo IS NULL";

        /**
         * Listeners are notified only after the whole block has run.
         */
        public void execute() {
            MainDbProvider.execBlock(mSqlCommandBlock);
            Notifier.fireEvents(mNotificationTags);
        }
        /**
         * With pricing on, builds one statement from DbPricingJoinStatic.UPDATE for each
         * pricing-limited destination line, passing product id and quantity. Otherwise the block
         * is empty. The array is both stored and returned, and it replaces any block that an init
         * call built.
         */
        public String[] initPricingActionProductsStockSQLBlock(long orderNo) {
            if (Preferences.getObj().B_PRICING_ENABLED.get()) {
                List<String> sqlCommandBlock = new ArrayList<>();
                // try-with-resources closes the cursor even if building a statement throws.
                try (Cursor cursor = MainDbProvider.query(sGET_PRICING_ACTION_PRODUCTS_STOCK_CHANGE_LIST_QUERY
                        .replace("[pricingStockFilterQuery]", sPRICING_STOCK_FILTER_REAL_QUERY)
                        .replace("[orderNo]", Long.toString(orderNo)))) {
                    while (cursor.moveToNext()) {
                        // Column 0 is Product_id and column 1 is Product_qty, in the query's
                        // select order.
                        sqlCommandBlock.add(DbPricingJoinStatic.UPDATE.getReplaceSql(
                                cursor.getInt(0),
                                cursor.getDouble(1)));
                    }
                }
                return mSqlCommandBlock = sqlCommandBlock.toArray(new String[0]);
            }
            return mSqlCommandBlock = new String[0];
        }

        /**
         * Copies committed lines of orderFrom into editable order orderTo. The order of steps
         * matters: line copy, optional promo reset and copy, optional pricing correction, stock
         * decrease, then auto-pack. Each later step reads the quantities written by the steps
         * before it.
         */
        public void init(long orderFrom, long orderTo) {
            List<String> sqlCommandBlock = new ArrayList<>();
            // Stays empty unless selective distribution adds its join, so the placeholder simply
            // disappears.
            String queryDistributionNecessary = "";
            String conditionDistributionNecessary;
            // The condition is used as NOT condition OR an Edit=1 distribution row exists on the
            // destination card. With "0" every product passes. With "1" every product needs such a
            // row. With the selective form, only products whose distributionNecessary is nonzero
            // need one, and a missing dc row counts as 0.
            if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
                if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                    queryDistributionNecessary = "LEFT JOIN (" +OrderRecommendedParamHolder.getSelectiveDistributionQuery()+") dc ON d.Product_id=dc.Productid ";
                    conditionDistributionNecessary = "ifnull(distributionNecessary!=0,0)";
                } else {
                    conditionDistributionNecessary = "1";
                }
            } else {
                conditionDistributionNecessary = "0";
            }
            // Here [tblOutletOrderD] becomes the real table name, so source lines are read
            // straight from the stored order.
            sqlCommandBlock.add(sCOPY_ORDER_QUERY
                    .replace("[pricingStockFilterQuery]", Preferences.getObj().B_PRICING_ENABLED.get() ? sPRICING_STOCK_FILTER_REAL_QUERY : sPRICING_STOCK_FILTER_FAKE_QUERY)
                    .replace("[tblOutletOrderD]", "tblOutletOrderD")
                    .replace("[orderFrom]", Long.toString(orderFrom))
                    .replace("[orderTo]", Long.toString(orderTo))
                    .replace("[minQtySubquery]", ProductCache.getMinProductQtySubquery())
                    .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                    .replace("[distributionNecessaryQuery]", queryDistributionNecessary)
                    .replace("[distributionNecessaryCondition]", conditionDistributionNecessary));

            // Promo rows are reset and copied only when this preference is on, and always after
            // the lines exist.
            if(Preferences.getObj().B_USE_INBEV_PROMO.get()) {
                sqlCommandBlock.add(sDELETE_PROMO_QUERY);
                sqlCommandBlock.add(sCOPY_PROMO_QUERY
                                        .replace("[orderTo]", Long.toString(orderTo))
                                        .replace("[orderFrom]", Long.toString(orderFrom)));
            }

            // The pricing correction reads the orderTo lines that the first statement has just
            // written, so it must come after it.
            if (Preferences.getObj().B_PRICING_ENABLED.get()) {
                for (String query: sORDER_COPY_PRICING_CORRECTOR_QUERIES) {
                    sqlCommandBlock.add(query
                            .replace("[pricingStockFilterQuery]", sPRICING_STOCK_FILTER_REAL_QUERY)
                            .replace("[orderTo]", Long.toString(orderTo)));
                }
            }

            // Uses orderTo, so stock is lowered only for the copied destination lines.
            sqlCommandBlock.add(sSTOCK_CHANGE_QUERY
                    .replace("[orderNo]", Long.toString(orderTo)));

            // Auto-pack statements, if any, are appended last, once quantities are final. A null
            // array just adds nothing.
            String[] autoPackQueries = DBProductsOrdered.AutoPackSupport.getAutoPackSupportQueries(orderTo);
            if (autoPackQueries != null) {
                for (String query: autoPackQueries) {
                    sqlCommandBlock.add(query);
                }
            }
            // Overwrites any earlier block; execute is expected to follow.
            mSqlCommandBlock = sqlCommandBlock.toArray(new String[0]);
        }

        /**
         * Same steps as init(long, long), but the source lines are the template rows for
         * templateIdStr. The literal "-1001" goes into both the template subselect's OrderNo and
         * the [orderFrom] filter, and the two must match for rows to pass.
         */
        public void init(String templateIdStr, long orderTo) {
            List<String> sqlCommandBlock = new ArrayList<>();
            // Distribution settings are picked exactly as in init(long, long).
            String queryDistributionNecessary = "";
            String conditionDistributionNecessary;
            if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
                if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                    queryDistributionNecessary = "LEFT JOIN (" +OrderRecommendedParamHolder.getSelectiveDistributionQuery()+") dc ON d.Product_id=dc.Productid ";
                    conditionDistributionNecessary = "ifnull(distributionNecessary!=0,0)";
                } else {
                    conditionDistributionNecessary = "1";
                }
            } else {
                conditionDistributionNecessary = "0";
            }
            // template id goes into a quoted SQL literal, so quotes are doubled
            sqlCommandBlock.add(sCOPY_ORDER_QUERY
                    .replace("[pricingStockFilterQuery]", Preferences.getObj().B_PRICING_ENABLED.get() ? sPRICING_STOCK_FILTER_REAL_QUERY : sPRICING_STOCK_FILTER_FAKE_QUERY)
                    .replace("[tblOutletOrderD]", sORDER_COPY_FROM_TEMPLATE.replace("[Template_Id]", templateIdStr.replace("'", "''")))
                    .replace("[orderFrom]", "-1001")
                    .replace("[orderTo]", Long.toString(orderTo))
                    .replace("[minQtySubquery]", ProductCache.getMinProductQtySubquery())
                    .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                    .replace("[distributionNecessaryQuery]", queryDistributionNecessary)
                    .replace("[distributionNecessaryCondition]", conditionDistributionNecessary));

            // The promo copy gets the same "-1001" as [orderFrom], so it reads promo rows stored
            // under that order number.
            if(Preferences.getObj().B_USE_INBEV_PROMO.get()) {
                sqlCommandBlock.add(sDELETE_PROMO_QUERY);
                sqlCommandBlock.add(sCOPY_PROMO_QUERY
                        .replace("[orderTo]", Long.toString(orderTo))
                        .replace("[orderFrom]", "-1001"));
            }

            // The pricing correction works only on orderTo lines, so it behaves the same for
            // template copies.
            if (Preferences.getObj().B_PRICING_ENABLED.get()) {
                for (String query: sORDER_COPY_PRICING_CORRECTOR_QUERIES) {
                    sqlCommandBlock.add(query
                            .replace("[pricingStockFilterQuery]", sPRICING_STOCK_FILTER_REAL_QUERY)
                            .replace("[orderTo]", Long.toString(orderTo)));
                }
            }

            // The stock decrease follows the copy and correction, as in init(long, long).
            sqlCommandBlock.add(sSTOCK_CHANGE_QUERY
                    .replace("[orderNo]", Long.toString(orderTo)));

            // Auto-pack statements are appended last, for the same reason as in init(long, long).
            String[] autoPackQueries = DBProductsOrdered.AutoPackSupport.getAutoPackSupportQueries(orderTo);
            if (autoPackQueries != null) {
                for (String query: autoPackQueries) {
                    sqlCommandBlock.add(query);
                }
            }
            // Replaces any block built before.
            mSqlCommandBlock = sqlCommandBlock.toArray(new String[0]);
        }
    }

    /**
     * @see DistributionFacingCommandSource#QueryDFCheckTemplate
     * will be getted one (or zero) row if at least one record in one of the tables is opened for editing
     **/
    private static class DistributionFacingCommandSource {
        /**
         * The order number put into whichever template was chosen.
         */
        private final long orderNo;
        /**
         * Null until setQueryCheckDF or setQueryCheckOrder runs; one of them must be called before
         * getSqlCommand.
         */
        private String mQuery;

        /**
         * Both branches find the card through the order header, so an unknown order number matches
         * nothing and yields no row.
         */
        private static final String QueryDFCheckTemplate = "SELECT 1 FROM " +
                "(SELECT 1 FROM tblOutletFacing WHERE Edit=1 AND OlCard_Id=(SELECT OlCard_Id FROM tblOutletOrderH WHERE OrderNo=[order_no]) " +
                "UNION ALL " +
                "SELECT 1 FROM tblOutletDistribution WHERE Edit=1 AND OlCard_Id=(SELECT OlCard_Id FROM tblOutletOrderH WHERE OrderNo=[order_no]) ) " +
                "LIMIT 1";
        /**
         * Looks only at editable lines (Edit not 0).
         */
        private static final String QueryOrderCheckTemplate = "SELECT 1 " +
                "FROM tblOutletOrderD " +
                "WHERE Edit!=0 AND OrderNo=[order_no] " +
                "LIMIT 1";

        public DistributionFacingCommandSource(long orderNo) {
            this.orderNo = orderNo;
        }

        public void setQueryCheckDF() {
            mQuery = QueryDFCheckTemplate;
        }

        public void setQueryCheckOrder() {
            mQuery = QueryOrderCheckTemplate;
        }

        /**
         * Works on the stored template each time, so repeated calls return the same text.
         */
        public String getSqlCommand() {
            return mQuery.replace("[order_no]", String.valueOf(orderNo));
        }
    }

    /**
     * @see CopyDistributionOrFacingSqlCommandSource#sqlCommandMainTemplate
     * will be copied records to Edit=1 in:
     * first table: same table
     * second table: prices copied into the other table, or in eBoth mode the other table copied the same way
     **/
    public static class CopyDistributionOrFacingSqlCommandSource {
        /**
         * sourceVisId is the OlCard_Id of the visit copied from. destinationOrdNo picks the order
         * header that supplies the target OlCard_Id and payform.
         */
        private final long sourceVisId;
        private final long destinationOrdNo;

        private String sqlCommandReplaceFirst;
        private String sqlCommandReplaceSecond;

        /**
         * Copies committed rows (Edit=0) of the source visit into the same table as Edit=1 rows on
         * the destination order's card, keeping Price, IsSetup and IsPresent. Only products with a
         * nonzero price in the destination payform's price list are copied, and the destination
         * header must be editable. REPLACE overwrites edit rows that clash on the table's unique
         * key.
         */
        private static final String sqlCommandMainTemplate = "REPLACE INTO [TABLENAME](" +
                "OlCard_Id,Product_Id,Edit,Price,IsSetup,IsPresent) " +
                "SELECT " +
                "oh.OlCard_Id,tbl.Product_Id,1,tbl.Price,tbl.IsSetup,tbl.IsPresent " +
                "FROM [TABLENAME] tbl, tblPriceList pl, tblOutletOrderH oh " +
                "ON tbl.OlCard_Id=[VISIT_SOURCE] AND tbl.Edit=0 AND oh.OrderNo=[DESTINATION_ORDER_NO] AND oh.Edit <> 0 AND oh.Payform_Id=pl.Payform_Id AND tbl.Product_Id=pl.Product_Id AND pl.Price<>0";

        /**
         * Copies each source row with a nonzero Price into the other table as Edit=1 with IsSetup
         * 0 and IsPresent 0. Unlike the main template, it does not filter by price list.
         */
        private static final String sqlCommandCopyPriceToAnotherTableTemplate = "REPLACE INTO [ANOTHER_TABLENAME] (OlCard_Id,Product_Id,Price,IsSetup,Edit,IsPresent) " +
                "SELECT oh.OlCard_Id,tbl.Product_Id,tbl.Price,(0)IsSetup,(1)Edit,(.0)IsPresent FROM [TABLENAME] tbl, tblOutletOrderH oh ON oh.OrderNo=[DESTINATION_ORDER_NO] AND oh.Edit <> 0 " +
                "WHERE tbl.Price <> .0 AND tbl.OlCard_Id=[VISIT_SOURCE] AND tbl.Edit=0";

        /**
         * eElse matches no branch and leaves both commands null.
         */
        public CopyDistributionOrFacingSqlCommandSource(long visIdSource, long orderNoDestination, eMode mode) {
            sourceVisId = visIdSource;
            destinationOrdNo = orderNoDestination;

            if (mode == eMode.eDistribution) {
                setReplaceDistributionCommand();
            } else if (mode == eMode.eFacing) {
                setReplaceFacingCommand();
            } else if (mode == eMode.eBoth) {
                setReplaceBothCommand();
            }
        }

        /**
         * Distribution rows are copied, and their prices are then carried into facing rows.
         */
        private void setReplaceDistributionCommand() {
            sqlCommandReplaceFirst = sqlCommandMainTemplate
                    .replace("[TABLENAME]", "tblOutletDistribution");
            sqlCommandReplaceFirst = sqlCommandReplaceFirst
                    .replace("[VISIT_SOURCE]", String.valueOf(sourceVisId));
            sqlCommandReplaceFirst = sqlCommandReplaceFirst
                    .replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationOrdNo));

            sqlCommandReplaceSecond = sqlCommandCopyPriceToAnotherTableTemplate;
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[mode_column_another]", "FacingCaptureMode"); // NOT USED HERE
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[TABLENAME]", "tblOutletDistribution");
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[ANOTHER_TABLENAME]", "tblOutletFacing");
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[VISIT_SOURCE]", String.valueOf(sourceVisId));
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationOrdNo));
        }

        /**
         * Mirror of setReplaceDistributionCommand: facing rows are copied, and their prices go
         * into distribution rows.
         */
        private void setReplaceFacingCommand() {
            sqlCommandReplaceFirst = sqlCommandMainTemplate
                    .replace("[TABLENAME]", "tblOutletFacing");
            sqlCommandReplaceFirst = sqlCommandReplaceFirst
                    .replace("[VISIT_SOURCE]", String.valueOf(sourceVisId));
            sqlCommandReplaceFirst = sqlCommandReplaceFirst
                    .replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationOrdNo));

            sqlCommandReplaceSecond = sqlCommandCopyPriceToAnotherTableTemplate;
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[mode_column_another]", "DistributionCaptureMode"); // NOT USED HERE
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[TABLENAME]", "tblOutletFacing");
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[ANOTHER_TABLENAME]", "tblOutletDistribution");
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[VISIT_SOURCE]", String.valueOf(sourceVisId));
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationOrdNo));
        }

        /**
         * Both tables are copied with the main template, and no prices are moved between them.
         */
        private void setReplaceBothCommand() {
            sqlCommandReplaceFirst = sqlCommandMainTemplate
                    .replace("[TABLENAME]", "tblOutletDistribution");
            sqlCommandReplaceFirst = sqlCommandReplaceFirst
                    .replace("[VISIT_SOURCE]", String.valueOf(sourceVisId));
            sqlCommandReplaceFirst = sqlCommandReplaceFirst
                    .replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationOrdNo));

            sqlCommandReplaceSecond = sqlCommandMainTemplate
                    .replace("[TABLENAME]", "tblOutletFacing");
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[VISIT_SOURCE]", String.valueOf(sourceVisId));
            sqlCommandReplaceSecond = sqlCommandReplaceSecond
                    .replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationOrdNo));
        }

        /**
         * The first statement runs before the second. In single-table modes, the price copy into
         * the other table follows the main copy.
         */
        String[] getSqlCommandBlock() {
            return new String[]{sqlCommandReplaceFirst, sqlCommandReplaceSecond};
        }

        /**
         * Also fires tblOutletCardH, although only the two detail tables are written here.
         */
        public void execute() {
            MainDbProvider.execBlock(getSqlCommandBlock());
            Notifier.tblOutletDistribution.fireEvent();
            Notifier.tblOutletFacing.fireEvent();
            Notifier.tblOutletCardH.fireEvent();
        }
    }

    /**
     * @see CleanCopiedOutOfPayformSqlCommandSource#sqlCommandCleanTemplate
     * removes records in edit mode whose products are not in the price list of the destination order's payform
     **/
    public static class CleanCopiedOutOfPayformSqlCommandSource {
        /**
         * Order number whose header supplies both the card and the payform for the cleanup.
         */
        private final long destinationOrdNo;

        private String distributedCleanSql;
        private String facedCleanSql;

        /**
         * Deletes Edit=1 rows on the destination card whose product has no nonzero price in the
         * payform of the destination order. The price list subquery also requires that header to
         * be editable.
         */
        private static final String sqlCommandCleanTemplate = "DELETE FROM [TABLENAME] WHERE Edit=1 AND OlCard_Id=(" +
                "SELECT OlCard_Id FROM tblOutletOrderH WHERE OrderNo=[DESTINATION_ORDER_NO]" +
                ") AND Product_Id NOT IN (" +
                "SELECT pl.Product_Id FROM tblOutletOrderH oh, tblPriceList pl ON oh.OrderNo=[DESTINATION_ORDER_NO] AND oh.Edit <> 0 AND oh.Payform_Id=pl.Payform_Id AND pl.Price<>0" +
                ")";

        /**
         * Both statements are built once here and never change, so execute can be called
         * repeatedly.
         */
        public CleanCopiedOutOfPayformSqlCommandSource(long destinationOrdNo) {
            this.destinationOrdNo = destinationOrdNo;

            facedCleanSql = sqlCommandCleanTemplate;
            facedCleanSql = facedCleanSql
                    .replace("[TABLENAME]", "tblOutletFacing");
            facedCleanSql = facedCleanSql
                    .replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationOrdNo));

            distributedCleanSql = sqlCommandCleanTemplate;
            distributedCleanSql = distributedCleanSql
                    .replace("[TABLENAME]", "tblOutletDistribution");
            distributedCleanSql = distributedCleanSql
                    .replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationOrdNo));
        }

        /**
         * Distribution cleanup runs before facing cleanup; each touches only its own table.
         */
        String[] getSqlCommandBlock() {
            return new String[]{distributedCleanSql, facedCleanSql};
        }

        public void execute() {
            MainDbProvider.execBlock(getSqlCommandBlock());
            Notifier.tblOutletDistribution.fireEvent();
            Notifier.tblOutletFacing.fireEvent();
        }
    }

    /**
     * returns IsModeEquals: whether the capture mode of the source visit equals the one of the destination order's visit
     **/
    public static class CheckCursorSqlCommandSource {
        /**
         * Visit id (OlCard_Id) of the committed source card.
         */
        private final long sourceId;
        /**
         * Order number whose editable header leads to the destination card.
         */
        private final long destinationId;

        private String sqlCmd;

        /**
         * Any mode other than eDistribution, including eBoth and eElse, builds the facing query.
         */
        public CheckCursorSqlCommandSource(long sourceVisId, long destinationOrdNo, eMode mode) {
            sourceId = sourceVisId;
            destinationId = destinationOrdNo;
            if(mode == eMode.eDistribution) {
                updateDistributionCmd();
            } else {
                updateFacingCmd();
            }
        }

        /**
         * The source subselect needs a committed card (Edit=0), and the destination needs an
         * editable order and card. LEFT JOIN with no condition pairs the one source row with the
         * destination row. A missing destination gives null, which IFNULL turns into 0.
         */
        public void updateDistributionCmd() {
            sqlCmd = "SELECT IFNULL(destination.mode=source.mode,0) AS IsModeEquals " +
                    "FROM (SELECT source.OlCard_Id, source.DistributionCaptureMode AS mode FROM tblOutletCardH source " +
                    "WHERE  source.OlCard_Id=[SOURCE_VISIT_ID] AND source.Edit=0 ) source " +
                    "LEFT JOIN " +
                    "(SELECT ch.OlCard_Id, ch.DistributionCaptureMode AS mode FROM tblOutletCardH ch, tblOutletOrderH oh ON ch.OlCard_Id=oh.OlCard_Id " +
                    "WHERE oh.Edit <> 0 AND ch.Edit <> 0 AND oh.OrderNo=[DESTINATION_ORDER_NO]) destination";
        }

        /**
         * Same shape as updateDistributionCmd, but over FacingCaptureMode.
         */
        public void updateFacingCmd() {
            sqlCmd = "SELECT IFNULL(destination.mode=source.mode,0) AS IsModeEquals " +
                    "FROM (SELECT source.OlCard_Id, source.FacingCaptureMode AS mode FROM tblOutletCardH source " +
                    "WHERE  source.OlCard_Id=[SOURCE_VISIT_ID] AND source.Edit=0 ) source " +
                    "LEFT JOIN " +
                    "(SELECT ch.OlCard_Id, ch.FacingCaptureMode AS mode FROM tblOutletCardH ch, tblOutletOrderH oh ON ch.OlCard_Id=oh.OlCard_Id " +
                    "WHERE oh.Edit <> 0 AND ch.Edit <> 0 AND oh.OrderNo=[DESTINATION_ORDER_NO]) destination";
        }

        /**
         * Replaces the placeholders in the stored text, so a second call returns the same SQL.
         * Calling an update method again restores the placeholders.
         */
        public String getSqlCommand() {
            sqlCmd = sqlCmd.replace("[SOURCE_VISIT_ID]", String.valueOf(sourceId));
            sqlCmd = sqlCmd.replace("[DESTINATION_ORDER_NO]", String.valueOf(destinationId));
            return sqlCmd;
        }
    }

    /**
     * eBoth matters only to CopyDistributionOrFacingSqlCommandSource. eElse makes that class build
     * no command, and CheckCursorSqlCommandSource treats it as facing.
     */
    public enum eMode {
        eDistribution,
        eFacing,
        eBoth,
        eElse
    }
}
