/*
 * Keeps the per-warehouse product stock table in step with order edits. Each method fills the
 * bracketed placeholders of a SQL template by string replacement and runs it through
 * MainDbProvider.execSQL, except updateStockCancellingOrderQueries, which returns the statement
 * instead. Every template but the single-row insert touches only warehouses whose stock accounting
 * flag is nonzero. All writes use REPLACE, so a new row supplants any row clashing on a unique
 * key, and columns the statement leaves out take their defaults rather than keeping old values.
 * Order and detail rows are picked by their Edit flags, so each call must come while those flags
 * are in the state its query expects.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;

public class DbProductStocks {


    /**
     * Rebuilds stock for edited orders, for every one when [orderNo] is -1, otherwise for that
     * order. The first branch yields each existing stock row once through DISTINCT, and the second
     * adds one row per detail line: minus its quantity when the line's Edit is 0, plus it
     * otherwise. Grouping sums these, and MAX keeps the existing Required, Inistock and
     * StartingStock because the added rows hold nulls. Example: stock 10 with a line of quantity 3
     * becomes 7 if that line's Edit is 0, or 13 if not.
     */
    private static final String sCANCEL_EDIT_ORDER_RECALCULATE_STOCKS_QUERY = "REPLACE into tblProductStocks(W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus) " +
            "SELECT " +
            "    w_id, " +
            "    product_id, " +
            "    sum(stock), " +
            "    max(Required), " +
            "    max(Inistock), " +
            "    max(StartingStock), " +
            "    1 " +
            "FROM ( " +
            "    SELECT distinct " +
            "        s.w_id, " +
            "        s.product_id, " +
            "        s.stock, " +
            "        s.Required, " +
            "        s.Inistock, " +
            "        s.StartingStock  " +
            "    FROM tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d, tblProductStocks s " +
            "    WHERE ([orderNo]=-1 OR h.orderNo=[orderNo]) AND h.edit<>0 AND h.w_id=w.w_id AND w.stockAccounting!=0 AND h.orderNo=d.orderNo AND h.w_id=s.w_id AND d.product_id=s.product_id " +
            "    UNION ALL " +
            "    SELECT " +
            "        h.w_id, " +
            "        d.product_id, " +
            "        CASE WHEN d.edit=0 THEN -(d.product_qty) ELSE (d.product_qty) END, " +
            "        null, " +
            "        null, " +
            "        null " +
            "    FROM tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d " +
            "    WHERE ([orderNo]=-1 OR h.orderNo=[orderNo]) AND h.edit<>0 AND h.w_id=w.w_id AND w.stockAccounting!=0 AND h.orderNo=d.orderNo " +
            " ) x " +
            "GROUP BY w_id, product_id";
    /**
     * Writes one stock row directly, without checking the warehouse's stock accounting flag.
     * Because only three columns are given, a replaced row loses its other values to defaults.
     */
    public static void insertProductStock(double stock, int prodId, String wId ){
        final String sINSERT_PRODUCTSTOCK_ITEM_QUERY =
                "REPLACE INTO tblProductStocks " +
                        "(W_Id, Product_Id, Stock) " +
                        "VALUES('[warehouseId]', [productId], [stock])";
        // the warehouse id is placed inside a quoted literal, so its quotes are doubled
        String query = sINSERT_PRODUCTSTOCK_ITEM_QUERY
                .replace("[warehouseId]", wId.replace("'", "''"))
                .replace("[productId]", String.valueOf(prodId))
                .replace("[stock]", String.valueOf(stock));
        MainDbProvider.execSQL(query);
    }

    /**
     * Builds the same statement that updateStockCancellingOrder runs, but returns it unexecuted in
     * a one-element list.
     */
    public static ArrayList<String> updateStockCancellingOrderQueries(long orderNo) {
        ArrayList<String> queries = new ArrayList<>();
        queries.add(sCANCEL_EDIT_ORDER_RECALCULATE_STOCKS_QUERY.replace("[orderNo]", String.valueOf(orderNo)));
        return queries;
    }

    public static void updateStockCancellingOrder(long orderNo) {
        MainDbProvider.execSQL(sCANCEL_EDIT_ORDER_RECALCULATE_STOCKS_QUERY.replace("[orderNo]", String.valueOf(orderNo)));
    }

    /**
     * For an order and detail lines with Edit 1, adds each line's quantity back to stock, but only
     * for products lacking a nonzero price under the given payform. SyncStatus is not listed, so
     * it falls back to its default.
     */
    private static final String sUPDATE_REDUCED_PRODUCT_LIST_QUERY =
            "REPLACE INTO tblProductStocks " +
                    "(W_Id, Product_Id, Required, Inistock, StartingStock, Stock) " +
            "SELECT s.W_Id, s.Product_Id, s.Required, s.Inistock, s.StartingStock, s.Stock+od.Product_Qty " +
            "FROM tblOutletOrderH oh, tblOutletOrderD od, tblProductStocks s " +
            "WHERE oh.OrderNo=[orderNo] AND oh.Edit=1 AND od.OrderNo=oh.OrderNo AND od.Edit=1 AND s.W_Id=oh.W_Id AND s.Product_Id=od.Product_Id " +
            "AND oh.W_Id IN (SELECT W_Id FROM tblWarehouses WHERE StockAccounting<>0) " +
            "AND od.Product_Id NOT IN " +
            "(SELECT Product_Id FROM tblPriceList WHERE Payform_Id=[payformId] AND Price<>0)";

    public static void updateReducedProductList(long orderNo, int payformId) {
        MainDbProvider.execSQL(sUPDATE_REDUCED_PRODUCT_LIST_QUERY
                .replace("[orderNo]", String.valueOf(orderNo))
                .replace("[payformId]", String.valueOf(payformId)));
    }

    /**
     * For an order whose header and detail lines all have Edit 0, adds each line's quantity back
     * to its warehouse stock and sets SyncStatus to 1.
     */
    private static final String sDELETE_STOCK_EXISTING_ORDER_QUERY =
            "REPLACE INTO tblProductStocks (W_Id,Product_Id,Required,Inistock,StartingStock,Stock,SyncStatus)" +
                    "     SELECT s.W_Id,s.Product_Id, s.Required,s.Inistock,s.StartingStock,(s.Stock+od.Product_Qty)Stock,1" +
                    "     FROM tblOutletOrderH oh,tblOutletOrderD od,tblProductStocks s" +
                    "     WHERE oh.OrderNo = [orderNo] " +
                    "     AND od.Edit = 0 " +
                    "     AND oh.Edit = 0 " +
                    "     AND od.OrderNo=oh.OrderNo " +
                    "     AND s.Product_Id=od.Product_Id " +
                    "     AND s.W_Id=oh.W_Id " +
                    "     AND oh.W_Id IN (SELECT W_Id FROM tblWarehouses WHERE StockAccounting<>0)";

    public static void updateStockDeleteExistingOrder(long orderNo) {
        MainDbProvider.execSQL(sDELETE_STOCK_EXISTING_ORDER_QUERY.replace("[orderNo]", String.valueOf(orderNo)));
    }

    /**
     * Computes new stock for one product in the order's warehouse as old stock, plus prevQty
     * (minus it for a return order), minus enteredQty. Example: stock 10, prev 2, entered 5 gives
     * 7, or 3 for a return. The LEFT JOIN lets a missing stock row count as 0 and creates it, with
     * Required and Inistock set to 0.
     */
    private static final String sUPDATE_IF_NEEDED_QUERY =
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Required, Inistock, StartingStock, Stock) " +
                    "SELECT w.W_Id, [productId], ifnull(s.Required,0), ifnull(s.Inistock,0), s.StartingStock," +
                    "ifnull(s.Stock, 0.0) + CASE WHEN oh.IsReturn THEN -([prevQty]) ELSE ([prevQty]) END - ([enteredQty]) " +
                    "FROM tblOutletOrderH oh, tblWarehouses w " +
                    "LEFT JOIN tblProductStocks s ON w.W_Id=s.W_Id AND s.Product_Id=[productId] " +
                    "WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 " +
                    "AND oh.W_id=w.W_id AND w.StockAccounting<>0";

    public static void updateIfNeeded(long orderId, int productId, double prevQty, double enteredQty) {
        MainDbProvider.execSQL(sUPDATE_IF_NEEDED_QUERY.replace("[productId]", Integer.toString(productId))
                .replace("[prevQty]", Double.toString(prevQty))
                .replace("[enteredQty]", Double.toString(enteredQty))
                .replace("[orderNo]", Long.toString(orderId)));
    }

}
