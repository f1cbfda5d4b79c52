/*
 * Manages a scratch table, tmpPartialPaymentDetails, that holds one row per product with its
 * price, its ordered count and the quantity being paid now. init rebuilds the table and fills it
 * from a caller-supplied script, update changes one row's paid quantity, and the read methods
 * return single rows, full lists, counts and rounded totals. init and update fire the table's
 * Notifier event so listeners can reload. The read methods assume init has already created the
 * table.
 */
package com.solroren.sw.SWE.payment.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.payment.PartialPaymentsDao;
import com.solroren.dbProviders.mainDb.SWE.payment.PartialPaymentsModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.payment.PaymentType;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DbPartialPayment {

    /**
     * Product_Id is the primary key, so a fill script that inserts the same product twice violates
     * the key; ProductName is declared without a type.
     */
    private static final String SQL_CREATE_TEMP_TABLE = "CREATE TABLE IF NOT EXISTS tmpPartialPaymentDetails "
            + "(Product_Id int CONSTRAINT PK_tmpPartialPaymentDetails PRIMARY KEY NOT NULL, "
            + ""
            + "ProductName, "
            + "BasePrice real, "
            + "Price real, "
            + "Product_qty real, "
            + "Ordered int, "
            + "VAT real, "
            + "Discount real);";

    private static final String SQL_UDPATE_QUERY =  "UPDATE tmpPartialPaymentDetails SET "
            + "Product_qty = [PRODUCT_QTY] WHERE Product_Id = [PRODUCT_ID]";

    private static final String SQL_DROP_TEMP_TABLE = "DROP TABLE IF EXISTS tmpPartialPaymentDetails";

    private static final String SQL_SELECT_QUERY = "SELECT Product_Id, ProductName, Price, Product_qty, Ordered FROM tmpPartialPaymentDetails [search_clouse]";
    /**
     * [COUNT] is replaced by a column name, and the sum is rounded half up to two decimals: a sum
     * of 12.345 becomes 1234.5, plus 0.5 gives 1235.0, the integer cast gives 1235, and dividing
     * by 100 gives 12.35.
     */
    private static final String SQL_GET_AMOUNT =  "SELECT CAST (CAST(SUM(Price  * [COUNT] )* 100 + 0.5 AS integer) AS float) / 100 FROM tmpPartialPaymentDetails ";

    private DbPartialPayment() {
    }

    public static void init(String script) {
        // Dropping first discards rows left from an earlier payment, and the transaction keeps the
        // drop, the create and the fill script together as one change.
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execBlock(
                    SQL_DROP_TEMP_TABLE,
                    SQL_CREATE_TEMP_TABLE,
                    script
            );

            Notifier.tmpPartialPaymentDetails.fireEvent();
        });
    }

    public static SQlCmd createProductList() {
        return new SQlCmd();
    }

    /**
     * The cursor starts before the first row, so move(pos + 1) lands on zero-based row pos; when
     * pos is past the end the move fails and a model with default field values is returned.
     */
    public static PartialPaymentsModel get(int pos) {
        try (Cursor cursor = MainDbProvider.query("SELECT Product_Id, Price, Product_qty, Ordered FROM tmpPartialPaymentDetails")) {
            PartialPaymentsModel partialPaymentsModel = new PartialPaymentsModel();
            if (cursor.move(pos + 1)) {
                partialPaymentsModel.productId = cursor.getInt(0);
                partialPaymentsModel.price = cursor.getDouble(1);
                partialPaymentsModel.quantity = cursor.getInt(2);
                partialPaymentsModel.ordered = cursor.getInt(3);

            }
            return partialPaymentsModel;
        }
    }

    public static int count() {
        return MainDbProvider.queryForInt("SELECT count(*) FROM tmpPartialPaymentDetails");
    }

    public static double getPartialAmount() {
        return MainDbProvider.queryForDouble(SQL_GET_AMOUNT
                .replace("[COUNT]" , "Product_qty"));
    }

    public static double getOrderedAmount() {
        return MainDbProvider.queryForDouble(SQL_GET_AMOUNT
                .replace("[COUNT]" , "Ordered"));
    }

    /**
     * FULL totals the Ordered counts and PARTIAL totals the Product_qty values; any other type,
     * including null, throws.
     */
    public static double getAmount(PaymentType type) {
        if (type == PaymentType.FULL) {
            return getOrderedAmount();
        }

        if (type == PaymentType.PARTIAL) {
            return getPartialAmount();
        }

        throw new IllegalArgumentException("Wrong payment type");
    }

    /**
     * sqlEscapeString wraps the quantity text in quotes and doubles any embedded quotes, so it is
     * written as a literal; the event fires after the write so listeners read the new quantity.
     */
    public static void update(int productId, String quantity) {
        MainDbProvider.execSQL(SQL_UDPATE_QUERY
                .replace("[PRODUCT_ID]", String.valueOf(productId))
                .replace("[PRODUCT_QTY]", DatabaseUtils.sqlEscapeString(quantity)));

        Notifier.tmpPartialPaymentDetails.fireEvent();
    }

    /**
     * Builds one model per row in cursor order; an empty table yields an empty list rather than
     * null.
     */
    public static ArrayList<PartialPaymentsModel> getPaymentsList() {
        try (Cursor cursor = MainDbProvider.query(SQL_SELECT_QUERY)) {
            ArrayList<PartialPaymentsModel> activityList = new ArrayList<>();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PartialPaymentsModel activity = new PartialPaymentsModel();

                    activity.productId = cursor.getInt(0);
                    activity.productName = cursor.getString(1);
                    activity.price = cursor.getDouble(2);
                    activity.quantity = cursor.getInt(3);
                    activity.ordered = cursor.getInt(4);
                    activityList.add(activity);
                } while (cursor.moveToNext());
            }

            return activityList;
        }
    }

    /**
     * Wrapper for PartialPaymentsDao to query tmpPartialPaymentDetails by couple methods
     */
    public static class SQlCmd extends SqlCmd {

        public SQlCmd() {
            mSqlCmd = SQL_SELECT_QUERY;
        }

        public List<PartialPaymentsModel> getItems() {
            return PartialPaymentsDao.get().getPartialPaymentsList(mSqlCmd);
        }

        /**
         * Each call rebuilds the query from the base text, so a new search replaces the previous
         * filter instead of adding to it, and WHERE 1=1 gives the generated search text a clause
         * to attach to.
         */
        public void update(String searchText) {
            mSqlCmd = SQL_SELECT_QUERY.replace(
                    "[search_clouse]",
                    "WHERE 1=1 " + Utils.genSearchStr(new String[] {"ProductName"}, searchText));
        }
    }
}
