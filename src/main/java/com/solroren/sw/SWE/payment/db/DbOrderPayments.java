/*
 * Records payments against outlet orders, keyed by the numeric OrderNo. setOrderPayment checks
 * DbPayments for unbound payments, links the payment to the order, stores that flag in
 * tblOutletOrderH, and copies quantities from tmpPartialPaymentDetails into
 * tblOrderPaymentsDetails only when the check returned false. getFillTableQuery builds the SQL
 * that fills that buffer with each order line's remaining quantity, choosing the
 * remaining-quantity formula from two tare preferences.
 */
package com.solroren.sw.SWE.payment.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.payment.PaymentType;
import com.solroren.sw.corelib.db.binders.Preferences;

import org.apache.log4j.Logger;

public class DbOrderPayments implements IDbBasePayment {

    private static final Logger LOG = Logger.getLogger(DbOrderPayments.class);

    /**
     * Price adds VAT to BasePrice, rounds it to the pay form's PricePrecision, applies the line
     * and header discounts together, then rounds again. [calculate] must end with a comma, as both
     * fragments below do, because o.VAT follows it. Paid details are matched on product only, not
     * on price.
     */
    private static final String SQL_SELECTION = ""
            + "SELECT o.Product_id AS Product_Id, "
            + "(CASE WHEN loc_n.useLocalNames THEN lp.LocalProductName ELSE p.ProductName END) ProductName, "
            + "(CASE WHEN loc_n.useLocalNames THEN lp.LocalProductShortName ELSE p.ProductShortName END) ProductShortName, "
            + "o.BasePrice BasePrice, "
            + "round(round(o.BasePrice * (1 + p.VAT / 100),pf.PricePrecision) * (1.0 - (1 - (100 - o.Discount) * (100 - oh.Discount) / 10000)),pf.PricePrecision) Price, "
            + "[calculate] "
            + "o.VAT AS VAT, "
            + "oh.Discount "
            + "FROM tblOutletOrderD o "
            + "INNER JOIN tblOutletOrderH oh ON oh.OrderNo = o.OrderNo "
            + "INNER JOIN tblPayForms pf  ON pf.PayForm_Id = oh.PayForm_Id "
            + "INNER JOIN tblProducts p ON p.Product_id = o.Product_id "
            + "LEFT JOIN tblOrderPayments op ON o.OrderNo = op.OrderNo "
            + "LEFT JOIN tblOrderPaymentsDetails d ON op.PaymentID = d.PaymentID AND d.Product_id = o.Product_id "
            + "LEFT JOIN (SELECT SUM(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) loc_n "
            + "LEFT JOIN tblOutletCardH ch ON ch.OLCard_Id = oh.OLCard_Id "
            + "LEFT JOIN tblLocalProducts lp ON lp.Product_Id = p.Product_Id AND lp.Cust_Id = ch.Cust_Id "
            + "WHERE o.OrderNo = [ORDER_NO] "
            + "GROUP BY p.SortOrder, p.ProductShortName, o.Product_id, o.BasePrice, o.Product_qty, o.Discount , p.IsTare, o.IsReturnable , o.VAT "
            + "ORDER BY p.SortOrder ";

    /**
     * Product_qty starts at 0, and lines with Ordered 0 are dropped. [ORDER_NO] and [calculate]
     * are still unfilled after this constant is built.
     */
    private static final String SQL_CREATE_PRODUCT_LIST_SQL = ("" +
            "INSERT INTO tmpPartialPaymentDetails (Product_Id, ProductName, BasePrice, Price, Product_qty, Ordered, VAT, Discount ) " +
            "SELECT " +
                "Product_Id, " +
                "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN ProductName ELSE ProductShortName END) ProductName, " +
                "BasePrice, " +
                "Price, " +
                "0, " +
                "Ordered, " +
                "VAT, " +
                "Discount " +
            "FROM ( " +
                "[select_clause]" +
            ") " +
            "WHERE Ordered <> 0 ")
            .replace("[select_clause]", SQL_SELECTION);

    /**
     * Remaining quantity equals the order quantity minus the summed paid detail quantity, with
     * NULL counted as 0; e.g. 10 ordered with 4 paid gives 6.
     */
    private static final String SQL_DEFAULT_CALCULATE = " o.Product_qty - CASE WHEN SUM(d.Product_qty) IS NULL THEN 0 ELSE SUM(d.Product_qty) END AS Ordered, ";

    /**
     * Rows with IsReturnable 0 use the default remaining quantity. For any other row, Ordered
     * takes the IsReturnable value itself, with NULL becoming 0.
     */
    private static final String SQL_USE_TARE_CALCULATE = "CASE WHEN o.IsReturnable = 0 THEN (o.Product_qty - CASE WHEN SUM(d.Product_qty) IS NULL THEN 0 ELSE SUM(d.Product_qty) END ) ELSE ( CASE WHEN o.IsReturnable IS NULL THEN 0 ELSE o.IsReturnable END ) END AS Ordered, ";

    /**
     * OrderNo is written unquoted because it comes from a long.
     */
    private static final String SQL_ORDER_PAYMENT = ""
            + "INSERT INTO tblOrderPayments (PaymentId, OrderNo) "
            + "VALUES ('[PAYMENT_ID]', [ORDER_NO])";

    private static final String SQL_SET_UNBOUND_STATE = ""
            + "UPDATE tblOutletOrderH "
            + "SET HasUnboundPayments = [UNBOUND] "
            + "WHERE OrderNo = [ORDER_NO] ";

    private static final String SQL_ORDER_PAYMENT_DETAILS = ""
        +"INSERT INTO tblOrderPaymentsDetails(PaymentId, Product_Id, Product_qty, Price, VAT) "
            +"SELECT "
                +"'[PAYMENT_ID]' AS PaymentId, "
                +"tmpod.Product_Id AS Product_Id, "
                +"tmpod.[QTY_TO_SAVE] AS Product_qty, "
                +"tmpod.BasePrice AS Price, "
                +"tmpod.VAT AS VAT "
            +"FROM tmpPartialPaymentDetails tmpod "
            +"WHERE tmpod.[QTY_TO_SAVE] <> 0 ";

    private DbOrderPayments() {
    }

    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The tare formula is used only when B_USE_TARE_PRICE_IN_SUMMARY_VALUE and
     * B_AUTO_PACKAGE_SUPPORT are both true. Like the invoice variant, this only returns the SQL
     * and does not run it.
     */
    public static String getFillTableQuery(long orderID) {
        boolean useTarePrice = Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get() && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get();
        String paymentBufferFillSql = SQL_CREATE_PRODUCT_LIST_SQL
                .replace("[ORDER_NO]", String.valueOf(orderID))
                .replace("[calculate]", useTarePrice ? SQL_USE_TARE_CALCULATE : SQL_DEFAULT_CALCULATE);
        return paymentBufferFillSql;
    }


    /**
     * The unbound check runs before the link row is inserted, and detail rows are copied only when
     * it returned false. No order status is updated here.
     */
    public static void setOrderPayment(String paymentID, long orderNo, PaymentType type) {
        final boolean isOrderPaymentBounded = DbPayments.hasUnboundOrderPayment(orderNo);
        LOG.debug("Order payment is " + (isOrderPaymentBounded ? "unbounded" : "bounded"));
        MainDbProvider.execSQL(SQL_ORDER_PAYMENT.replace(
                "[PAYMENT_ID]", escapeSqlLiteral(paymentID)).replace(
                "[ORDER_NO]", String.valueOf(orderNo)));
        setUnboundState(orderNo, isOrderPaymentBounded);
        if (!isOrderPaymentBounded) {
            setOrderPaymentsDetails(paymentID, type);
        }
    }

    private static void setOrderPaymentsDetails(String paymentID, PaymentType type) {
        // FULL saves the whole remaining Ordered quantity per row. Other types save the
        // Product_qty entered in the buffer, and rows with 0 are skipped.
        String qtyToSave = type == PaymentType.FULL ? "Ordered" : "Product_qty";
        MainDbProvider.execSQL(SQL_ORDER_PAYMENT_DETAILS
                .replace("[PAYMENT_ID]", escapeSqlLiteral(paymentID))
                .replace("[QTY_TO_SAVE]", qtyToSave)
        );
    }

    private static void setUnboundState(long orderNo, boolean state) {
        MainDbProvider.execSQL(SQL_SET_UNBOUND_STATE
                .replace("[ORDER_NO]", String.valueOf(orderNo))
                .replace("[UNBOUND]", state ? "1" : "0"));
    }
}
