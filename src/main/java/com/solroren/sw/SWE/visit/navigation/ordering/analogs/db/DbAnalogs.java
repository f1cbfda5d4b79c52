/*
 * Reads and writes product analogs (substitute products) for the order being edited. Every entry
 * point is gated by the B_USE_ANALOGS preference and does nothing, or returns zero or empty, when
 * it is off. SQL is kept in constants with bracketed placeholders, filled by String.replace and
 * run through MainDbProvider. getAnalogsList returns analog rows for one product, while
 * saveProductAnalog and getProductAnalogOrderedQty write and sum analog link quantities.
 * splitAnalogs moves ordered quantity that exceeds warehouse stock onto full-replacement analogs:
 * two queries load over-stock lines and available analogs, getSplitAnalogsQuery plans REPLACE
 * statements, and splitAnalogs runs them as one block.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.analogs.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.AnalogsProductDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.AnalogsProductModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OverheadProductDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OverheadProductModel;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.visit.navigation.ordering.analogs.AnalogsHolder;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static members and constants, with no instance state, so each call builds its SQL afresh
 * from the templates below.
 */
public class DbAnalogs {

    /**
     * Template for one analog link row, filled by getInsertToAnalogDbQuery. REPLACE makes a save
     * that conflicts with an existing row overwrite it instead of failing.
     */
    private static final String SAVE_PRODUCT_ANALOG_E = "REPLACE INTO tblOutletOrderDAnalog_E " +
            "(OrderNo,Product_Id,AnalogProduct_Id,Product_Qty,Stock) " +
            "VALUES ([order_no], [product_id], [product_analog_id], [product_qty], [stock])";

    //region GET PRODUCT ANALOG MODEL
    private final static String GET_PRODUCT_ANALOGS = "SELECT\n" +
        "p.AnalogProduct_Id,\n" +
        "p.ProductName,\n" +
        "p.IsProductWeight,\n" +
        "ifnull(p.ProductQty * settings.returnSign,0) OrderedQty, \n" +
        "ifnull(p.AnalogQtyFromProduct * settings.returnSign,0) AnalogQtyFromProduct,\n" +
        "p.BasicUnitQtyCurr,\n" +
        "p.ConsumerUnitShortName,\n" +
        "p.Stock,\n" +
        "p.Price,\n" +
        "(SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) FROM (SELECT '000'||CAST(CASE\n" +
        "  WHEN p.BasicUnitQtyCurr=1 AND settings.VatCalcMode THEN round(p.Price*(1+p.VAT/100), settings.PricePrecision)\n" +
        "  WHEN p.BasicUnitQtyCurr=1 AND NOT settings.VatCalcMode THEN round(round(p.Price, settings.PricePrecision)*(1+p.VAT/100), settings.PricePrecision)\n" +
        "  WHEN p.BasicUnitQtyCurr<>1 AND settings.VatCalcMode THEN round(round(p.Price*(1+p.VAT/100), settings.PricePrecision)*p.BasicUnitQtyCurr, settings.PricePrecision)\n" +
        "  WHEN p.BasicUnitQtyCurr<>1 AND NOT settings.VatCalcMode THEN round(round(round(p.Price, settings.PricePrecision)*p.BasicUnitQtyCurr, settings.PricePrecision)*(1+p.VAT/100), settings.PricePrecision)\n" +
        "  ELSE 0\n" +
        "  END * 100+0.5 AS int ) pPrice )\n" +
        ") PricePackages,\n" +
        "(SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) FROM (SELECT '000'||CAST( \n" +
        "round(round(round(p.Price*(1+p.VAT/100),settings.PricePrecision) *(100-p.Discount)*(100-(NOT p.IsPricingProduct OR p.Discount!=0)*settings.Discount)/10000,settings.PricePrecision) \n" +
        "*((p.BasicUnitQtyCurr=1)+((p.BasicUnitQtyCurr<>1)*p.BasicUnitQtyCurr)), settings.PricePrecision)*100+0.5 AS int\n" +
        ") pPrice )\n" +
        ")  PriceDiscountPackages,\n" +
        "p.ConsumerUnitId \n" +
        "FROM (SELECT pa.AnalogProduct_Id,\n" +
        "(CASE WHEN (SELECT PrefValue Use FROM tblPreferences WHERE Pref_Id = 350) THEN (CASE WHEN (SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) THEN p.LocalProductName ELSE p.ProductName END) ELSE (CASE WHEN (SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) THEN p.LocalProductShortName ELSE p.ProductShortName END) END) ProductName,\n" +
        "p.IsProductWeight IsProductWeight,\n" +
        "ifnull(vwoda.Product_Qty + od.IsReturnable, 0.0) ProductQty,\n" +
        "ifnull(od.Product_Qty + od.IsReturnable, 0.0) AnalogQtyFromProduct,\n" +
        "coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1) BasicUnitQtyCurr,\n" +
        "coalesce((SELECT LValue ConsumerUnitShortName FROM tblGlobalLookup WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=0 AND LKey=(SELECT coalesce(od.ConsumerUnitId, pcuH.ConsumerUnitId, 0) ConsumerUnitId)),\n" +
        "(SELECT ConsumerUnitShortName FROM tblConsumerUnits cu, tblProductsByAltConsumerUnits pcu WHERE cu.ConsumerUnitId=pcu.ConsumerUnitId AND cu.ConsumerUnitId=(SELECT coalesce(od.ConsumerUnitId, pcuH.ConsumerUnitId, 0) ConsumerUnitId) AND pcu.Product_Id=pa.Product_Id),\n" +
        "(SELECT LValue ConsumerUnitShortName FROM tblGlobalLookup WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=0)\n" +
        ") ConsumerUnitShortName,\n" +
        "ps.Stock,\n" +
        "pr.Price,\n" +
        "coalesce(od.ConsumerUnitId, pcuH.ConsumerUnitId, 0) ConsumerUnitId,\n" +
        "p.VAT,coalesce(od.Discount, dsq.Discount, 0.0) Discount,\n" +
        "0 IsPricingProduct,\n" +
        "pa.SortOrder \n" +
        "FROM (SELECT p.Product_Id Product_Id FROM tblProducts p, tblPriceList l, (SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) pf WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0) tps INNER JOIN tblProductAnalogs pa ON tps.Product_Id=pa.Product_Id \n" +
        "INNER JOIN tblProducts p ON pa.AnalogProduct_Id=p.Product_Id \n" +
        "LEFT JOIN tblOutletOrderD od ON pa.AnalogProduct_Id=od.Product_Id AND od.Edit=1\n" +
        "INNER JOIN tblOutletOrderH oh ON [order_no]=oh.OrderNo AND oh.Edit = (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000)\n" +
        "LEFT JOIN vwOutletOrderDAnalog vwoda ON vwoda.OrderNo=[order_no] AND vwoda.Product_Id=[product_id] AND vwoda.AnalogProduct_Id=pa.AnalogProduct_Id\n" +
        "LEFT JOIN tblProductStocks ps ON pa.AnalogProduct_Id=ps.Product_Id AND oh.W_Id=ps.W_Id\n" +
        "LEFT JOIN tblProductsByAltConsumerUnits pcuD ON pa.AnalogProduct_Id=pcuD.Product_Id AND od.ConsumerUnitId=pcuD.ConsumerUnitId\n" +
        "LEFT JOIN tblProductsByAltConsumerUnits pcuH ON pa.AnalogProduct_Id=pcuH.Product_Id AND oh.ConsumerUnit=pcuH.ConsumerUnitId\n" +
        "INNER JOIN tblPriceList pr ON pa.AnalogProduct_Id=pr.Product_id  AND oh.PayForm_Id=pr.PayForm_Id\n" +
        "LEFT JOIN (SELECT Product_id, Discount, null PromotionPeriodId, 0 AS phantom FROM tblOutletDiscountsByProducts odbp LEFT JOIN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=402) pref WHERE odbp.Ol_Id = [outlet_id] AND (pref.PrefValue = phantom OR pref.PrefValue IS NULL) UNION ALL SELECT Product_Id, Discount, null PromotionPeriodId, 1 AS phantom FROM (SELECT odbp.Product_id,(ifnull((SELECT Discount AS Discount FROM tblOutletDiscountsByProducts WHERE PComp_id = ooh.PComp_id AND Product_Id=odbp.Product_Id AND Ol_Id=odbp.Ol_Id  LIMIT 1), \n" +
        "(SELECT Discount AS Discount FROM tblOutletDiscountsByProducts WHERE PComp_id ='{00000000-0000-0000-0000-000000000000}' AND Product_Id=odbp.Product_Id AND Ol_Id=odbp.Ol_Id LIMIT 1)) ) AS Discount,NULL,odbp.Ol_Id\n" +
        "FROM tblOutletDiscountsByProducts odbp \n" +
        "LEFT JOIN tblOutletCardH och ON och.Edit<>0 AND odbp.Ol_Id = och.OL_Id\n" +
        "LEFT JOIN tblOutletOrderH ooh ON ooh.Edit <> 0 GROUP BY odbp.Product_id ) INNER JOIN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=402) pref ON pref.PrefValue=phantom \n" +
        "WHERE Ol_Id=[outlet_id] GROUP BY Product_Id)\n" +
        "dsq ON pa.AnalogProduct_Id=dsq.Product_id\n" +
        "WHERE tps.Product_Id=[product_id] AND pa.IsFullReplacement=[is_full_replacement] \n" +
        "AND (ps.Stock <> 0.0 OR (ps.Stock = 0.0 AND ifnull(od.Product_qty, 0.0) <> 0.0))\n" +
        ") p, (SELECT slName.PrefValue UseLongNames,\n" +
        "localNames.useLocalNames useLocalNames,\n" +
        "c.returnSign returnSign,\n" +
        "c.PricePrecision PricePrecision,\n" +
        "c.ConsumerUnit ConsumerUnit,\n" +
        "c.VatCalcMode VatCalcMode,\n" +
        "c.Discount Discount,\n" +
        "c.StockAccounting StockAccounting,\n" +
        "c.StockNegative StockNegative,\n" +
        "ch.DistributionMode DistributionMode,\n" +
        "ch.VisitId VisitId,\n" +
        "ch.FacingMode FacingMode\n" +
        "FROM (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 350) slName,\n" +
        "(SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) localNames,\n" +
        "(\n" +
        "SELECT 1-2*(oh.IsReturn!=0) returnSign,\n" +
        "pf.PricePrecision PricePrecision,\n" +
        "oh.ConsumerUnit ConsumerUnit,\n" +
        "oh.VatCalcMode VatCalcMode,\n" +
        "oh.Discount Discount,\n" +
        "w.StockAccounting StockAccounting,\n" +
        "w.StockNegative StockNegative\n" +
        "FROM tblOutletOrderH oh\n" +
        "INNER JOIN tblPayForms pf ON oh.PayForm_Id=pf.PayForm_Id\n" +
        "INNER JOIN tblWarehouses w ON oh.W_Id=w.W_Id\n" +
        "WHERE oh.Edit!=0 AND oh.OrderNo= [order_no]\n" +
        ") c,\n" +
        "(\n" +
        "SELECT DistributionCaptureMode DistributionMode,\n" +
        "OlCard_id VisitId,\n" +
        "FacingCaptureMode FacingMode \n" +
        "FROM tblOutletCardH \n" +
        "WHERE Edit <> 0) ch\n" +
        "LIMIT 1\n" +
        ") settings ORDER BY p.SortOrder";

    //endregion

    public static double getProductAnalogOrderedQty(long orderNo, int productId) {
        // The placeholders sit only in the second literal, and because replace binds tighter than
        // +, the substitution runs on that literal alone, which is enough. The sum covers every
        // main product this analog stood in for within the order.
        if (Preferences.getObj().B_USE_ANALOGS.get())
            return MainDbProvider.queryForDouble("SELECT sum(Product_qty) FROM vwOutletOrderDAnalog " +
                    "WHERE OrderNo=[orderNo] AND AnalogProduct_Id=[product_id]"
                    .replace("[orderNo]", String.valueOf(orderNo)).replace("[product_id]", String.valueOf(productId)));
        // With analogs turned off, this returns 0.0 without touching the database.
        return 0.0;
    }

    /**
     * productQty is spliced into the SQL unquoted, so it must already be a valid numeric literal
     * such as "3.0".
     */
    public static void saveProductAnalog(long orderNo, int productId, int productAnalogId, String productQty, double stock) {
        if (Preferences.getObj().B_USE_ANALOGS.get()) {
            MainDbProvider.execSQL(getInsertToAnalogDbQuery(orderNo, productId, productAnalogId, productQty, stock));
        }
    }

    /**
     * GET_PRODUCT_ANALOGS returns the analogs of productId that have a nonzero price for the
     * edited order's payment form and whose IsFullReplacement equals the given flag. An analog is
     * kept only if its stock is nonzero or it is already on the order with a nonzero quantity, and
     * rows are sorted by SortOrder. Quantities are multiplied by returnSign, which is
     * 1-2*(IsReturn!=0), so they come out negative on return orders.
     */
    public static ArrayList<OrderProductModel.AnalogModel> getAnalogsList(long orderNo, int productId, long outletId, int isFullReplacement) {
        ArrayList<OrderProductModel.AnalogModel> analogModels = new ArrayList<>();
        // A new list is created on every call, so the caller gets an empty list when analogs are
        // off or no rows match.
        if (Preferences.getObj().B_USE_ANALOGS.get())
            try (Cursor cursor = MainDbProvider.query(GET_PRODUCT_ANALOGS.replace("[order_no]", String.valueOf(orderNo)).
                    replace("[product_id]", String.valueOf(productId)).replace("[outlet_id]", String.valueOf(outletId))
                    .replace("[is_full_replacement]", String.valueOf(isFullReplacement)))) {
                // The null check covers a query that returns no cursor. try-with-resources closes
                // the cursor even if mapping a row throws.
                while (cursor != null && cursor.moveToNext()) {
                    int analogProductId = cursor.getInt(0);
                    String productName = cursor.getString(1);
                    // Any stored value other than 1 maps to false.
                    boolean isProductWeight = cursor.getInt(2) == 1 ? true : false;
                    double productQty = cursor.getDouble(3);
                    double analogProductQty = cursor.getDouble(4);
                    int basicUnitQtyCurr = cursor.getInt(5);
                    String consumerUnitName = cursor.getString(6);
                    double stock = cursor.getDouble(7);
                    double price = cursor.getDouble(8);
                    // PricePackages is built in SQL as text: the VAT-inclusive price, rounded to
                    // PricePrecision and multiplied by BasicUnitQtyCurr for non-basic units, is
                    // turned into cents and split. For example, 12.345 gives
                    // CAST(1234.5+0.5)=1235, then '0001235', then 12||'.'||'35' = "12.35". The
                    // '000' prefix lets small values split too: 0.05 gives '0005', which becomes
                    // "0.05". getDouble reads that text back as a number.
                    double pricePackages = cursor.getDouble(9);
                    int consumerUnitId = cursor.getInt(11);
                    analogModels.add(new OrderProductModel.AnalogModel(analogProductId, productName, isProductWeight, productQty, analogProductQty,
                            basicUnitQtyCurr, consumerUnitName, stock, price, consumerUnitId, pricePackages));

                }
            }
        return analogModels;
    }

    /**
     * Runs every planned statement together in one block, and does nothing when no statements were
     * planned because analogs are off or no line is over stock.
     */
    public static void splitAnalogs() {
        List<String> list = getSplitAnalogsQuery();
        if (list != null && list.size() > 0)
            MainDbProvider.execBlock(list.toArray(new String[]{}));
    }

    /**
     * One row per full-replacement analog that can stand in for at least one over-stock line of
     * the edited order. RealStock is the analog's warehouse stock minus any quantity of it already
     * on the order, and only positive values are kept. ToProducts lists the comma-joined ids of
     * the main products it can replace. The rows seed the AnalogsHolder that getSplitAnalogsQuery
     * draws stock from.
     */
    public static final String SQL_GET_ANALOGS = "SELECT pa.AnalogProduct_Id AnalogProductId, group_concat(pa.Product_Id,',') ToProducts, " +
            "group_concat(pa.SortOrder,',') ToProductsSortOrder, (ps.Stock - ifnull(od.Product_qty, 0)) RealStock FROM tblProductAnalogs pa " +
            "INNER JOIN (SELECT od.Product_Id ProductId, od.Product_qty ToOrder, (od.Product_qty - ps.Stock) OverHead, " +
            "(w.StockNegative or not w.StockAccounting ) UseNegativeStock FROM tblOutletOrderD od " +
            "INNER JOIN tblOutletOrderH oh ON oh.OrderNo = od.OrderNo AND oh.Edit = 1 " +
            "INNER JOIN tblWarehouses w ON w.W_id = oh.W_id " +
            "INNER JOIN tblProductStocks ps ON ps.Product_Id = od.Product_Id AND w.W_id = ps.W_id " +
            "WHERE od.Edit = 1 AND OverHead > 0 ) p ON p.ProductId = pa.Product_Id INNER JOIN tblProductStocks ps ON ps.Product_Id = pa.AnalogProduct_Id " +
            "AND ps.W_Id = (SELECT W_Id FROM tblOutletOrderH WHERE Edit = 1) LEFT JOIN tblOutletOrderD od ON od.Product_Id = pa.AnalogProduct_Id AND od.Edit <> 0 " +
            "WHERE pa.IsFullReplacement <> 0 AND RealStock > 0 GROUP BY pa.AnalogProduct_Id ORDER BY SortOrder ";

    /**
     * One row per edited order line whose quantity exceeds warehouse stock, with OverHead =
     * Product_qty - Stock, so 10 ordered against 6 in stock gives 4. UseNegativeStock is true when
     * the warehouse allows negative stock or does not track stock. AnalogProducts comma-joins the
     * ids of full-replacement analogs with positive remaining stock, and it is empty when the LEFT
     * JOIN finds none.
     */
    private static final String SQL_GET_OVERHEAD_PRODUCT = "SELECT od.Product_Id ProductId, od.Product_qty ToOrder, (od.Product_qty - ps.Stock) OverHead, " +
            "(w.StockNegative or not w.StockAccounting ) UseNegativeStock, group_concat(pa.AnalogProduct_Id, ',') AnalogProducts, ps.Stock Stock, od.OrderNo OrderNo " +
            "FROM tblOutletOrderD od INNER JOIN tblOutletOrderH oh ON oh.OrderNo = od.OrderNo AND oh.Edit = 1 " +
            "INNER JOIN tblWarehouses w ON w.W_id = oh.W_id " +
            "INNER JOIN tblProductStocks ps ON ps.Product_Id = od.Product_Id AND w.W_id = ps.W_id " +
            "LEFT JOIN ( SELECT pa.Product_Id, pa.AnalogProduct_Id AnalogProduct_Id, (ps.Stock - ifnull(od.Product_qty, 0)) RealStock " +
            "FROM tblProductAnalogs pa INNER JOIN tblProductStocks ps ON ps.Product_Id = pa.AnalogProduct_Id AND ps.W_Id = (SELECT W_Id FROM tblOutletOrderH WHERE Edit = 1) " +
            "LEFT JOIN tblOutletOrderD od ON od.Product_Id = pa.AnalogProduct_Id AND od.Edit <> 0 WHERE pa.IsFullReplacement <> 0 AND RealStock > 0 ORDER BY pa.SortOrder ) pa ON pa.Product_Id = od.Product_Id " +
            "WHERE od.Edit = 1 AND OverHead > 0 GROUP BY od.Product_Id ORDER BY od.Product_Id";

    /**
     * Writes an order line with the given quantity into the order whose Edit is 1, taking Price
     * and BasePrice from the price list of that order's payment form and setting Recommend_qty to
     * the same quantity. A discount from [discountSubquery] applies only if the payment form
     * allows predefined discounts or preference -21 is positive. It is forced to 0 when preference
     * 113 is on and the product is a bonus or its HLCode matches a contract template linked to the
     * outlet; a missing discount becomes 0.0.
     */
    private static final String SQL_TEMP_SAVE_PRODUCT = "REPLACE INTO tblOutletOrderD " +
            "(OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit) " +
            "SELECT oh.OrderNo OrderNo, " +
            "p.Product_Id Product_Id, " +
            "ps.Price Price, " +
            "ifnull((NOT (x.pricingEnabled AND (p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=@i_ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode))))*d.Discount, 0.0) Discount," +
            "ps.Price BasePrice, " +
            "0.0 IsReturnable, " +
            "[Product_qty] Product_qty, " +
            "p.VAT VAT, " +
            "[Product_qty] Recommend_qty, " +
            "d.PromotionPeriodId PromotionPeriodId, " +
            "1 Edit FROM tblProducts p, " +
            "( SELECT oh.OrderNo, oh.PayForm_Id, EXISTS( SELECT 1 FROM tblPayForms pf  " +
            "WHERE pf.PayForm_id=oh.PayForm_Id AND (AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0)) ) allowDiscounts " +
            "FROM tblOutletOrderH oh WHERE Edit = 1) oh, (SELECT count(*) pricingEnabled FROM tblPreferences WHERE pref_id=113 AND prefValue='1') x " +
            "INNER JOIN tblPriceList ps ON ps.Product_Id = p.Product_Id AND oh.PayForm_Id = ps.PayForm_Id LEFT JOIN ([discountSubquery]) d ON oh.allowDiscounts!=0 AND d.Product_id=p.Product_id WHERE p.Product_Id = [Product_Id]";

    /**
     * Plans, but does not run, the statements that split over-stock quantity onto analogs. It
     * returns an empty list when analogs are off or no line is over stock.
     */
    public static ArrayList<String> getSplitAnalogsQuery() {
        ArrayList<String> updateList = new ArrayList<>();
        if (Preferences.getObj().B_USE_ANALOGS.get()) {
            List<AnalogsProductModel> analogsProductModelList = AnalogsProductDao.get().getAnalogsProductList(SQL_GET_ANALOGS);
            List<OverheadProductModel> overheadProductModelList = OverheadProductDao.get().getOverheadProductList(SQL_GET_OVERHEAD_PRODUCT);
            if (overheadProductModelList.size() > 0) {
                // One holder is shared by all over-stock lines, and the quantity each line takes
                // is reported back through corectStorck before the next analog lookup.
                AnalogsHolder holder = new AnalogsHolder(analogsProductModelList);
                for (int i = 0; i < overheadProductModelList.size(); i++) {
                    OverheadProductModel overheadProduct = overheadProductModelList.get(i);
                    // ToOrder - OverHead equals the main product's warehouse stock, for example 10
                    // - 4 = 6, which is the most the main line keeps on its own.
                    double realStock = overheadProduct.mToOrder - overheadProduct.mOverHead;
                    if (!TextUtils.isEmpty(overheadProduct.mAnalogs)) {
                        String[] analogs = overheadProduct.mAnalogs.split(",");
                        for (String a : analogs) {
                            // Stops as soon as the excess is covered, leaving the remaining
                            // analogs untouched.
                            if (overheadProduct.mOverHead <= 0) {
                                break;
                            }
                            int analogId = Integer.parseInt(a);
                            double analogStock = holder.getAnalogStock(analogId);
                            if (analogStock <= 0) {
                                continue;
                            }
                            // Takes the smaller of the analog's available stock and the remaining
                            // excess. For example, with an excess of 4, analog 7 with stock 3
                            // gives 3 and leaves 1, then analog 9 with stock 5 is capped at 1 and
                            // leaves 0, so the loop ends before a third analog.
                            if (analogStock >= overheadProduct.mOverHead) {
                                analogStock = overheadProduct.mOverHead;
                            }
                            overheadProduct.mOverHead -= analogStock;
                            holder.corectStorck(analogId, analogStock);
                            // Each portion taken adds two statements in order: the analog's order
                            // line with that quantity, then the link row tying it to the main
                            // product together with the main product's stock.
                            updateList.add(getAddToOrderDQuery(analogId, analogStock));
                            updateList.add(getInsertToAnalogDbQuery(overheadProduct.mOrderNo, overheadProduct.mProduct_Id, analogId, String.valueOf(analogStock), overheadProduct.mStock));
                        }
                    }
                    // Handles excess no analog could cover. With an excess of 4 and only 3 found,
                    // the leftover 1 is added back when negative stock is allowed, giving a main
                    // line of 7. Otherwise the main line stays at 6 and that unit leaves the
                    // order.
                    if (overheadProduct.mOverHead > 0 && overheadProduct.mUseNegativeStock) {
                        //невыделенный остаток пушим на основной продукт
                        realStock += overheadProduct.mOverHead;
                    }
                    // The main product's line is written last, replacing its original quantity
                    // with the amount it keeps.
                    updateList.add(getInsertToOrderDQuery(overheadProduct.mProduct_Id, realStock));
                }
            }
        }
        return updateList;
    }

    /**
     * Public, so the same template fill serves both saveProductAnalog and the split plan.
     * productQty goes in verbatim while the numbers go through String.valueOf.
     */
    public static String getInsertToAnalogDbQuery(long orderNo, int productId, int productAnalogId, String productQty, double stock) {
        return SAVE_PRODUCT_ANALOG_E
                .replace("[order_no]", String.valueOf(orderNo)).replace("[product_id]", String.valueOf(productId)).replace("[product_analog_id]", String.valueOf(productAnalogId))
                .replace("[product_qty]", productQty).replace("[stock]", String.valueOf(stock));
    }

    private static String getAddToOrderDQuery(int productId, double productQty) {
        String qty = "(" + String.valueOf(productQty) + " + ifnull((SELECT Product_qty FROM tblOutletOrderD WHERE OrderNo = oh.OrderNo "
                + "AND Product_Id = p.Product_Id AND Edit = 1), 0))";
        return SQL_TEMP_SAVE_PRODUCT.replace("[Product_qty]", qty).
                replace("[Product_Id]", String.valueOf(productId)).replace("[discountSubquery]", ProductCache.getDiscountSubquery(productId));
    }

    private static String getInsertToOrderDQuery(int productId, double productQty) {
        // The product's discount subquery is inserted after the other two replacements, so its own
        // text is never altered by them.
        return SQL_TEMP_SAVE_PRODUCT.replace("[Product_qty]", String.valueOf(productQty)).
                replace("[Product_Id]", String.valueOf(productId)).replace("[discountSubquery]", ProductCache.getDiscountSubquery(productId));
    }
}
