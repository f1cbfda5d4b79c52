/*
 * Records payments against sales invoices and reads invoice figures from tblSalOutH.
 * setInvoicePayment first asks DbPayments whether the invoice has unbound payments, then links the
 * payment, recomputes the invoice Status, stores the unbound flag, and copies per-product
 * quantities into tblInvoicePaymentsDetails only when that check returned false. Those quantities
 * come from tmpPartialPaymentDetails, which the SQL returned by getFillTableQuery fills with each
 * product's still-unpaid quantity. The single-value getters return 0, "" or -1 and log an error
 * when no tblSalOutH row matches. Every statement is built by replacing bracketed placeholders,
 * with string values quote-doubled by escapeSqlLiteral.
 */
package com.solroren.sw.SWE.payment.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.payment.PaymentType;
import com.solroren.sw.corelib.db.binders.Preferences;

import org.apache.log4j.Logger;

public class DbInvoicePayments implements IDbBasePayment {

    private static final Logger LOG = Logger.getLogger(DbInvoicePayments.class);

    /**
     * Join condition used by getFillTableQuery when local product coding is off (preference value
     * 0), pairing tblSalOutD rows with products by id.
     */
    private static final String SQL_INJECT_PRODUCT_MATCHING = " p.Product_Id = s.Product_Id ";

    /**
     * Join condition used for every other preference value, pairing tblSalOutLocalD rows with
     * products by local product code.
     */
    private static final String SQL_INJECT_LOCAL_PRODUCT_CODE_MATCHING = " p.LocalProductCode = s.LocalProductCode ";

    private static final String SQL_TOTAL_SUM_WITH_VAT = "" +
            "SELECT (TotalSum + VAT_Sum) AS TotalSumWithVat " +
            "FROM tblSalOutH " +
            "WHERE Invoice_Id = '[INVOICE_ID]'";

    /**
     * Sums the TotalSum of every payment linked to the invoice, rounded to 2 places; with no
     * linked payments the SQL SUM is NULL.
     */
    private static final String SQL_PAID_SUM = "" +
            "SELECT ROUND(SUM(p.TotalSum), 2) AS Paid " +
            "FROM tblInvoicePayments ip " +
            "LEFT JOIN tblPayments p ON p.PaymentID = ip.PaymentID " +
            "WHERE ip.Invoice_Id  = '[INVOICE_ID]'";

    private static final String SQL_SET_UNBOUND_STATE = "" +
            "UPDATE tblSalOutH " +
            "SET HasUnboundPayments = [UNBOUND] " +
            "WHERE Invoice_Id = '[INVOICE_ID]' ";

    /**
     * Sets Status to 3 while the invoice TotalSum minus the rounded paid sum is above 0, otherwise
     * 4; e.g. total 100 and paid 60 leaves 40, giving 3, while paid 100 leaves 0, giving 4. Every
     * [id] occurrence must be replaced.
     */
    private static final String SQL_UPDATE_STATUS = "" +
            "UPDATE tblSalOutH " +
            "SET Status = " +
            "   (SELECT " +
            "       CASE WHEN ((SELECT TotalSum FROM tblSalOutH WHERE Invoice_Id = '[id]')  " +
            "       - (SELECT ROUND(sum(p.TotalSum),2) FROM tblInvoicePayments ip LEFT JOIN tblPayments p ON p.PaymentID = ip.PaymentID  WHERE ip.Invoice_Id = '[id]') ) > 0 " +
            "       THEN 3 else 4 " +
            "       END " +
            "   )  " +
            "WHERE Invoice_Id = '[id]' ";

    private static final String SQL_INVOICE_PAYMENT = "" +
            "INSERT INTO tblInvoicePayments " +
            "(PaymentId, Invoice_Id) " +
            "VALUES ('[PAYMENT_ID]', '[INVOICE_ID]') ";

    /**
     * [QTY_TO_SAVE] is a column name of the buffer, Ordered or Product_qty, not a value; rows
     * whose chosen quantity is 0 are skipped.
     */
    private static final String SQL_INVOICE_PAYMENT_DETAILS = ""
            + "INSERT INTO tblInvoicePaymentsDetails(PaymentId, Product_Id, Product_qty, Price, VAT) "
                +"SELECT "
                    +"'[PAYMENT_ID]' AS PaymentID, "
                    +"Product_Id AS Product_Id, "
                    +"tmpod.[QTY_TO_SAVE] AS Product_qty, "
                    +"tmpod.BasePrice AS Price, "
                    +"tmpod.VAT AS VAT "
                +"FROM tmpPartialPaymentDetails tmpod "
                +"WHERE tmpod.[QTY_TO_SAVE] <> 0 ";

    private DbInvoicePayments() {
    }

    /**
     * Doubling each single quote keeps the value inside its '...' literal, so O'Neil becomes
     * O''Neil. A null passes through, and String.replace then throws NullPointerException when it
     * gets null as the replacement.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The unbound check must run before the insert, so it reflects the invoice's state before this
     * payment. The status update comes after the link row so the new payment is already counted in
     * the paid sum. Detail rows are written only when the check returned false.
     */
    public static void setInvoicePayment(String paymentID, String selectedInvoiceId, PaymentType type) {
        final boolean isOrderPaymentBounded = DbPayments.hasUnboundSalOutPayment(selectedInvoiceId);
        LOG.debug("Order payment is " + (isOrderPaymentBounded ? "unbounded" : "bounded"));
        MainDbProvider.execSQL(SQL_INVOICE_PAYMENT.replace(
                "[PAYMENT_ID]", escapeSqlLiteral(paymentID)).replace(
                "[INVOICE_ID]", escapeSqlLiteral(selectedInvoiceId)));
        MainDbProvider.execSQL(String.format(SQL_UPDATE_STATUS.replace("[id]", escapeSqlLiteral(selectedInvoiceId))));
        setUnboundState(selectedInvoiceId, isOrderPaymentBounded);
        if (!isOrderPaymentBounded) {
            setInvoicePaymentsDetails(paymentID, type);
        }
    }

    private static void setInvoicePaymentsDetails(String paymentID, PaymentType type) {
        // FULL saves each row's whole remaining Ordered quantity. Other types save Product_qty,
        // which the fill query starts at 0, so only buffer rows given a non-zero quantity are
        // saved.
        String qtyToSave = type == PaymentType.FULL ? "Ordered" : "Product_qty";
        MainDbProvider.execSQL(SQL_INVOICE_PAYMENT_DETAILS
                .replace("[PAYMENT_ID]", escapeSqlLiteral(paymentID))
                .replace("[QTY_TO_SAVE]", qtyToSave)
        );
    }

    private static void setUnboundState(String selectedInvoiceId, boolean state) {
        // String.valueOf turns a null id into the text null rather than failing here.
        MainDbProvider.execSQL(SQL_SET_UNBOUND_STATE
                .replace("[INVOICE_ID]", escapeSqlLiteral(String.valueOf(selectedInvoiceId)))
                .replace("[UNBOUND]", state ? "1" : "0"));
    }

    /**
     * Lists each product on the invoice with its remaining quantity: the sale line's Product_qty
     * minus the sum of detail quantities already paid for the same product and price, with a NULL
     * sum counted as 0. For example, 5 sold and 2 already paid gives Ordered 3. Price adds VAT to
     * the base price and rounds it to 2 places. Local names are used when the two preference rows
     * 52 and 53 sum to 2. [TBL_SALOUT], [INJECT_MATCHING] and [INVOICE_ID] are left for
     * getFillTableQuery to fill.
     */
    private static final String SQL_SELECTION = ""
            +"SELECT "
                +"p.Product_id Product_id, "
                +"(CASE WHEN globalCodes.useLocalNames THEN lp.LocalProductName ELSE p.ProductName END) ProductName, "
                +"(CASE WHEN globalCodes.useLocalNames THEN lp.LocalProductShortName ELSE p.ProductShortName END) ProductShortName, "
                +"s.Price BasePrice, "
                +" ROUND(s.Price * (1 + s.VAT / 100), 2) AS Price, "
                +"s.Product_qty - CASE WHEN SUM(id.Product_qty) IS NULL THEN 0 ELSE SUM(id.Product_qty) END AS Ordered, "
                +"s.VAT AS VAT, "
                +"0.0 Discount "
            +" FROM [TBL_SALOUT] s  "
            +"INNER JOIN tblProducts p ON [INJECT_MATCHING] "
            +"LEFT JOIN tblInvoicePayments ip ON s.Invoice_id = ip.Invoice_id "
            +"LEFT JOIN tblInvoicePaymentsDetails id ON ip.PaymentID = id.PaymentID AND id.Product_id = p.Product_id AND id.Price = s.Price "
            +"LEFT JOIN (SELECT SUM(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) globalCodes " +
            "LEFT JOIN tblSalOutH sh ON sh.Invoice_Id = s.Invoice_id "+
            "LEFT JOIN tblLocalProducts lp ON lp.Product_Id = p.Product_Id AND lp.Cust_Id = sh.Cust_Id "+
            "WHERE s.Invoice_id = '[INVOICE_ID]' "
            +"GROUP BY p.SortOrder, p.ProductShortName, p.Product_id, s.Price, s.Product_qty, s.VAT ORDER BY p.SortOrder ";

    /**
     * Wraps SQL_SELECTION to fill the buffer. Product_qty starts at 0 and rows with Ordered 0,
     * such as fully paid products, are left out. The name column depends on whether preference 350
     * equals 1.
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
     * Only builds the SQL and does not run it. The result reads from tblSalOutD matched on
     * Product_Id when I_USE_LOCAL_PRODUCT_CODING is 0, and from tblSalOutLocalD matched on
     * LocalProductCode for any other value.
     */
    public static String getFillTableQuery(String invoiceId) {
        String paymentBufferFillSql = SQL_CREATE_PRODUCT_LIST_SQL
                .replace("[INVOICE_ID]", escapeSqlLiteral(invoiceId));
        boolean isLocalNameExist =
                Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() == 0;
        LOG.debug("Using global codes: " + isLocalNameExist);
        if (Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() == 0) {
            paymentBufferFillSql = paymentBufferFillSql
                    .replace("[TBL_SALOUT]", "tblSalOutD")
                    .replace("[INJECT_MATCHING]", SQL_INJECT_PRODUCT_MATCHING);
        } else {
            paymentBufferFillSql = paymentBufferFillSql
                    .replace("[TBL_SALOUT]", "tblSalOutLocalD")
                    .replace("[INJECT_MATCHING]", SQL_INJECT_LOCAL_PRODUCT_CODE_MATCHING);
        }
        return paymentBufferFillSql;
    }

    /**
     * Returns the first column of the first row, or "" with an error log when the invoice is not
     * found.
     */
    public static String getInvoiceNo(String invoiceId) {
        final String SQL_INVOICE_NO = "SELECT Invoice_No FROM tblSalOutH WHERE Invoice_Id = '%s'";
        String invoiceNo = "";
        try (Cursor c = MainDbProvider.query(String.format(SQL_INVOICE_NO, escapeSqlLiteral(invoiceId)))) {
            if (c.moveToFirst()) {
                invoiceNo = c.getString(0);
            } else {
                LOG.error("Can not extract invoiceNo for invoiceId = '" + invoiceId + "'");
            }

        }
        return invoiceNo;
    }

    /**
     * Returns 0 with an error log when no invoice row matches.
     */
    public static double getTotalSumWithVat(String invoiceId) {
        double totalSumWithVat = 0;
        try (Cursor c = MainDbProvider.query(
                SQL_TOTAL_SUM_WITH_VAT.replace("[INVOICE_ID]", escapeSqlLiteral(invoiceId)))) {
            if (c.moveToFirst()) {
                totalSumWithVat = c.getDouble(0);
            } else {
                LOG.error("Can not extract total sum with vat for invoiceId = '" + invoiceId + "'");
            }

        }
        return totalSumWithVat;
    }

    /**
     * Returns 0 with an error log when the query returns no row.
     */
    public static double getPaidSum(String invoiceId) {
        double getPaidSum = 0;
        try (Cursor c = MainDbProvider.query(
                SQL_PAID_SUM.replace("[INVOICE_ID]", escapeSqlLiteral(invoiceId)))) {
            if (c.moveToFirst()) {
                getPaidSum = c.getDouble(0);
            } else {
                LOG.error("Can not extract paid sum with vat for invoiceId = '" + invoiceId + "'");
            }

        }
        return getPaidSum;
    }

    /**
     * Returns -1 with an error log when no invoice row matches.
     */
    public static int getVatCalcMode(String invoiceId) {
        final String SQL_VAT_CALC_MODE = "SELECT VatCalcMode FROM tblSalOutH WHERE Invoice_Id = '%s'";
        int vatCalcMode = -1;
        try (Cursor c = MainDbProvider.query(String.format(SQL_VAT_CALC_MODE, escapeSqlLiteral(invoiceId)))) {
            if (c.moveToFirst()) {
                vatCalcMode = c.getInt(0);
            } else {
                LOG.error("Can not extract vatCalcMode for invoiceId = '" + invoiceId + "'");
            }

        }
        return vatCalcMode;
    }

    /**
     * Reads PricePrecision and returns -1 with an error log when the invoice is missing.
     */
    public static int getPricePrecision(String invoiceId) {
        final String SQL_PRICE_PRECISION = "SELECT PricePrecision FROM tblSalOutH WHERE Invoice_Id = '%s'";
        int vatCalcMode = -1;
        try (Cursor c = MainDbProvider.query(String.format(SQL_PRICE_PRECISION, escapeSqlLiteral(invoiceId)))) {
            if (c.moveToFirst()) {
                vatCalcMode = c.getInt(0);
            } else {
                LOG.error("Can not extract pricePrecision for invoiceId = '" + invoiceId + "'");
            }

        }
        return vatCalcMode;
    }
}
