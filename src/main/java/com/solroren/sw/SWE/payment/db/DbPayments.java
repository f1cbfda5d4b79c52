/*
 * Runs the SQL behind the payment screen: deciding whether a check is printed for an order or an
 * invoice, detecting unbound payments, finding detail rows whose product is missing from
 * tblProducts, reading an order's PComp_id, inserting a payment row and listing activity types.
 * Every method is static and builds its SQL by substituting bracketed placeholders in constant
 * templates before passing the text to MainDbProvider. Order lookups take a numeric OrderNo that
 * is inserted unquoted, while invoice lookups take an Invoice_Id that the templates wrap in
 * quotes.
 */
package com.solroren.sw.SWE.payment.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.payment.PaymentFragment;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbPayments {

    /**
     * Return codes of both isPrintCheck overloads.
     */
    public static final int PRINT_DISABLED = -1;
    public static final int PRINT_CHECK = 0;
    public static final int PRINT_CHECK_ONLY = 1;

    /**
     * coalesce tries three sources in turn: 1 when any header row for the order has
     * HasUnboundPayments=1; otherwise the lowest flag among headers joined to payment rows, which
     * is NULL when no payment row exists; otherwise whether preference 71 equals 0, which gives 1
     * or 0.
     */
    private static final String SQL_OUTLET_ORDER_UNBOUND_PAYMENT =
           "SELECT coalesce(" +
                "(SELECT min(HasUnboundPayments) " +
                    "FROM tblOutletOrderH " +
                    "WHERE OrderNo = [ORDER_NO] " +
                        "AND HasUnboundPayments=1), " +
                "min(oh.HasUnboundPayments), "
                + "(SELECT prefValue " +
                "FROM tblPreferences " +
                "WHERE pref_Id=71)=0) " +
            "FROM tblOutletOrderH oh " +
                "INNER JOIN tblOrderPayments op " +
                    "ON op.OrderNo = oh.OrderNo " +
            "WHERE oh.OrderNo = [ORDER_NO] ";

    private static final String SQL_SAL_OUT_UNBOUND_PAYMENT =
            "SELECT coalesce(" +
                    "(SELECT min(HasUnboundPayments) " +
                    "FROM tblSalOutH " +
                    "WHERE Invoice_Id = '[INVOICE_ID]' " +
                        "AND HasUnboundPayments=1), " +
                    "min(oh.HasUnboundPayments), "
                    + "(SELECT prefValue " +
                    "FROM tblPreferences " +
                    "WHERE pref_Id=71)=0) " +
                    "FROM tblSalOutH oh " +
                    "INNER JOIN tblInvoicePayments ip " +
                        "ON ip.Invoice_Id = oh.Invoice_Id " +
                    "WHERE oh.Invoice_Id = '[INVOICE_ID]' ";

    /**
     * count(*) counts every detail row, while count(p.Product_Id) counts only the rows with a
     * matching product; for 5 rows with 4 matches, 5 - 4 = 1 > 0 yields 1, meaning at least one
     * product is missing.
     */
    private static final String SQL_OUTLET_ORDER_D_PRODUCT_NOY_IN_PRODUCTS =
            "SELECT (count(*) - count(p.Product_Id)) > 0 " +
            "FROM tblOutletOrderD ood LEFT JOIN tblProducts p " +
                "ON ood.Product_Id = p.Product_Id " +
            "WHERE ood.OrderNo = [ORDER_NO]";

    private static final String SQL_SAL_OUT_D_PRODUCT_NOY_IN_PRODUCTS =
            "SELECT (count(*) - count(p.Product_Id)) > 0 " +
            "FROM tblSalOutD sod LEFT JOIN tblProducts p " +
                "ON sod.Product_Id = p.Product_Id " +
            "WHERE sod.Invoice_Id = '[INVOICE_ID]'";

    private static final String SQL_GET_PCOMP_ID_FROM_ORDER = "SELECT PComp_id "
            + "FROM tblOutletOrderH WHERE OrderNo = [ORDER_NO]";

    private static final String SQL_IS_PRINT_CHECK_ALLOW =
            "SELECT pf.PrintCheck, pf.PrintCheckOnly FROM tblPayForms pf "
            + "INNER JOIN tblOutletOrderH o ON o.PayForm_Id = pf.PayForm_Id "
            + "WHERE o.OrderNo = [ORDER_NO] ";

    /**
     * PaymentID and the debt id are quoted by the template, so callers pass them bare. Merch_Id
     * and OrgStructureID come from the first row of tblMobileModuleUser. DLM is the current local
     * time and PaymentReceivedDate is the start of the local day, both as Julian day numbers.
     * nullif turns a PComp id of '-' into NULL.
     */
    private static final String SQL_PAYMENT =
            "INSERT INTO tblPayments (PaymentID, Merch_Id, OrgStructureID, Ol_Id, PaymentDate, TotalSum, " +
                    "Reason, VatCalcMode, PaymentType, VAT_Sum, Pcomp_id, ActivityType, Debt_id, DLM, SyncStatus, PaymentReceivedDate)" +
                    " VALUES " +
                    "('[PAYMENT_ID]', (SELECT Merch_Id FROM tblMobileModuleUser LIMIT 1), (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), [OL_ID], [PAYMENT_DATE], " +
                    "[TOTAL_SUM], [REASON], [VAT_CALC_MODE], [PAYMENT_TYPE], [VAT_SUM], " +
                    "nullif([PCOMP_ID],'-'), [ACTIVITY_TYPE], '[DEBT_TYPE_ID]', julianday('now','localtime'), [SYNC_STATUS], julianday('now','localtime','start of day'))";

    /**
     * The first row carries a null ID and the localized not-selected label, and UNION ALL attaches
     * it to the types without deduplication; the inner ORDER BY sorts the types by name with
     * Android's LOCALIZED collation.
     */
    private static final String SQL_GET_ACTIVITY_TYPES =
            "SELECT null ID, '[noSelectedLabel]' Name UNION ALL " +
            "SELECT ID, Name FROM (" +
            "SELECT ActivityType ID, " +
            "ActivityTypeName Name " +
            "FROM tblActivityTypes " +
            "ORDER BY ActivityTypeName COLLATE LOCALIZED )";

    private DbPayments() {
    }

    /**
     * The order's pay form decides printing, and PrintCheckOnly is checked before PrintCheck, so a
     * pay form with both flags set to 1 yields PRINT_CHECK_ONLY; no matching order or pay form, or
     * both flags 0, yields PRINT_DISABLED.
     */
    public static int isPrintCheck(long orderNo) {
        String sql = SQL_IS_PRINT_CHECK_ALLOW.replace("[ORDER_NO]", String.valueOf(orderNo));

        try (Cursor cursor = MainDbProvider.query(sql)) {
            if (cursor.moveToFirst()) {
                int printCheckOnly = cursor.getInt(1);
                if (printCheckOnly == 1) {
                    return PRINT_CHECK_ONLY;
                }

                int printCheck = cursor.getInt(0);
                if (printCheck == 1) {
                    return PRINT_CHECK;
                }
            }

            return PRINT_DISABLED;
        }
    }

    /**
     * Uses the same precedence as the order overload, but reads the flags directly from the
     * invoice header in tblSalOutH instead of going through a pay form.
     */
    public static int isPrintCheck(String invoiceId) {
        String sql = String.format("SELECT PrintCheck, PrintCheckOnly FROM tblSalOutH " +
                "WHERE Invoice_Id = '%s'", invoiceId);

        try (Cursor cursor = MainDbProvider.query(sql)) {
            if (cursor.moveToFirst()) {
                int printCheckOnly = cursor.getInt(1);
                if (printCheckOnly == 1) {
                    return PRINT_CHECK_ONLY;
                }

                int printCheck = cursor.getInt(0);
                if (printCheck == 1) {
                    return PRINT_CHECK;
                }
            }

            return PRINT_DISABLED;
        }
    }

    /**
     * True only when the coalesced result is exactly 1, so a 0 from any of the fallbacks gives
     * false.
     */
    public static boolean hasUnboundOrderPayment(long orderNo) {
        return MainDbProvider.queryForInt(SQL_OUTLET_ORDER_UNBOUND_PAYMENT
                .replace("[ORDER_NO]", String.valueOf(orderNo))) ==  1;
    }

    /**
     * A missing order or a NULL PComp_id comes back as an empty string, which setPayment in turn
     * writes as SQL null.
     */
    public static String getPCompIdFromOrder(long orderNo) {
        String result = MainDbProvider.queryForString(SQL_GET_PCOMP_ID_FROM_ORDER
                .replace("[ORDER_NO]", String.valueOf(orderNo)));
        return result == null ? "" : result;
    }

    public static boolean hasUnboundSalOutPayment(String invoiceId) {
        return MainDbProvider.queryForInt(SQL_SAL_OUT_UNBOUND_PAYMENT
                .replace("[INVOICE_ID]", invoiceId)) ==  1;
    }

    public static boolean hasOutletOrderDProductNotInProducts(long orderNo) {
        return MainDbProvider.queryForInt(SQL_OUTLET_ORDER_D_PRODUCT_NOY_IN_PRODUCTS
                .replace("[ORDER_NO]", String.valueOf(orderNo))) ==  1;
    }

    public static boolean hasSalOutDProductNotInProducts(String invoiceId) {
        return MainDbProvider.queryForInt(SQL_SAL_OUT_D_PRODUCT_NOY_IN_PRODUCTS
                .replace("[INVOICE_ID]", invoiceId)) ==  1;
    }

    /**
     * Each argument fills one placeholder in SQL_PAYMENT. An empty reason, PComp id or activity
     * type becomes SQL null, and the activity type is otherwise inserted without quotes. A null
     * debt id becomes an empty string inside the template's quotes rather than NULL.
     */
    public static void setPayment(String paymentID, long olID, double totalSum, double paymentDate,
                                  String reason, int vatCalcMode,
                                  int paymentType, double vatSum, String pcompId,
                                  String activityType, String debtId, boolean hasUnbound) {

        MainDbProvider.execSQL(SQL_PAYMENT
                .replace("[PAYMENT_ID]", paymentID)
                .replace("[OL_ID]", String.valueOf(olID))
                .replace("[PAYMENT_DATE]", String.valueOf(paymentDate))
                .replace("[TOTAL_SUM]", String.valueOf(totalSum))
                .replace("[REASON]", TextUtils.isEmpty(reason) ? "NULL" : String.format("'%s'", Utils.fixField(reason)))
                .replace("[VAT_CALC_MODE]", String.valueOf(vatCalcMode))
                .replace("[PAYMENT_TYPE]", String.valueOf(paymentType))
                .replace("[VAT_SUM]", String.valueOf(vatSum))
                .replace("[PCOMP_ID]", TextUtils.isEmpty(pcompId) ? "null" : String.format("'%s'", pcompId))
                .replace("[ACTIVITY_TYPE]", !TextUtils.isEmpty(activityType) ?  activityType : "null")
                .replace("[DEBT_TYPE_ID]", (debtId == null) ? "" : debtId)
                // sync status: 3 when the payment has unbound parts, 1 otherwise
                .replace("[SYNC_STATUS]", String.valueOf(hasUnbound ? 3 : 1))
        );
    }

    /**
     * The label comes from the app's string resources, so the placeholder entry follows the device
     * language, and each result row is mapped through the ActivityTypeModel constructor.
     */
    public static List<PaymentFragment.ActivityTypeModel> getActivityTypes() {
        String sql = SQL_GET_ACTIVITY_TYPES
                .replace("[noSelectedLabel]", SalesWorksApplication.getContext().getString(R.string.svm_label_not_selected));

        return MainDbProvider.queryForList(PaymentFragment.ActivityTypeModel::new, sql);
    }
}
