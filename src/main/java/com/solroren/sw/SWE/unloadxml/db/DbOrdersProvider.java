/*
 * Builds the orders-unload SQL from text templates. SQL_ORDERS_FROM holds the visit-to-order join
 * with [status] and [dates] slots, and each query fills these before it runs. getOrdersQuery
 * yields the text of one customer's orders, and getCustomFieldsCursor nests that text as a
 * subquery, so the custom fields cover exactly those orders. The two getMax methods and
 * updateOrders act only on visits not yet synced; updateOrders marks the unloaded visits as sent.
 */
package com.solroren.sw.SWE.unloadxml.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;

import java.util.Locale;

/**
 * Orders of finished visits for the orders XML, one customer at a time, narrowed by the sync
 * condition and the creation and execution dates. Columns are named after UnloadXmlNames.
 */
public class DbOrdersProvider {

    /**
     * Only saved rows (Edit = 0) of both tables are used. [status] sits in parentheses so that an
     * OR inside it stays within the AND.
     */
    static final String SQL_ORDERS_FROM = " FROM tblOutletCardH ch" +
            " INNER JOIN tblOutletOrderH oh ON oh.OLCard_Id = ch.OLCard_Id AND oh.Edit = 0" +
            " WHERE ch.Edit = 0 AND ([status])[dates]";

    /**
     * The column aliases are the UnloadXmlNames constant names. The outlet join is put in front of
     * WHERE by text replacement; being a left join, it keeps orders whose outlet is missing, with
     * an empty OLCode.
     */
    private static final String SQL_ORDERS = "SELECT oh.OrderNo ORDER_NO, ch.OL_Id OL_ID, ifnull(o.OLCode, '') OL_CODE," +
            " ch.Merch_Id MERCH_ID, datetime(oh.OLOrderDate) ORDER_DATE, date(oh.OrderExecutionDate) EXECUTION_DATE," +
            " oh.PayForm_Id PAYFORM_ID, ifnull(oh.W_Id, '') W_ID, round(oh.OLOrderAmount, 2) ORDER_AMOUNT," +
            " round(oh.VAT_Sum, 2) VAT_SUM, ifnull(oh.Discount, 0) DISCOUNT, ifnull(oh.OLDeliveryAddress, '') DELIVERY_ADDRESS," +
            " ifnull(oh.ResponsiblePerson, '') RESPONSIBLE_PERSON, ifnull(oh.Comments, '') COMMENTS, ifnull(oh.IsReturn, 0) IS_RETURN" +
            SQL_ORDERS_FROM.replace(" WHERE", " LEFT JOIN tblOutlets o ON o.OL_Id = ch.OL_Id WHERE") +
            " AND ifnull(ch.Cust_Id, 0) = [custId] ORDER BY oh.OrderNo";

    /**
     * Each order's custom fields packed as "name\u2205\u2207value" pairs joined by commas.
     */
    private static final String SQL_CUSTOM_FIELDS = "SELECT cf.CustomKey, group_concat(cf.FName || '\u2205\u2207' || ifnull(cf.FValue, ''), ',')" +
            " FROM tblOutletOrderHCustomField cf WHERE ifnull(cf.Edit, 0) = 0 AND cf.CustomKey IN (SELECT ORDER_NO FROM ([orders]))" +
            " GROUP BY cf.CustomKey ORDER BY cf.CustomKey";

    /**
     * Not narrowed by date or customer.
     */
    private static final String SQL_MAX_VISIT_ID = "SELECT max(OLCard_Id) FROM tblOutletCardH WHERE Edit = 0 AND "
            + SyncStatusFlag.qryIsNotSynced("SyncStatus");
    /**
     * Same join and filter as the unload, with the status fixed to not synced and no date limit.
     */
    private static final String SQL_MAX_ORDER_ID = "SELECT max(oh.OrderNo)" +
            SQL_ORDERS_FROM.replace("[status]", SyncStatusFlag.qryIsNotSynced("ch.SyncStatus")).replace("[dates]", "");

    /**
     * Unloaded visits count as sent: an unload of the unsent orders won't take them again.
     */
    private static final String SQL_UPDATE_ORDERS = "UPDATE tblOutletCardH SET SyncStatus = 0 WHERE OLCard_Id IN (SELECT ch.OLCard_Id" +
            SQL_ORDERS_FROM.replace("[status]", SyncStatusFlag.qryIsNotSynced("ch.SyncStatus")) + ")";

    /**
     * custId 0 selects the orders of visits without a customer, since the template compares
     * ifnull(ch.Cust_Id, 0).
     */
    public static String getOrdersQuery(int custId, String status, Double creatingFrom, Double creatingTo,
                                        Double executingFrom, Double executingTo) {
        return SQL_ORDERS.replace("[status]", status)
                .replace("[dates]", getOrderConditionByDate(creatingFrom, creatingTo, executingFrom, executingTo))
                .replace("[custId]", String.valueOf(custId));
    }

    public static Cursor getOrdersCursor(int custId, String status, Double creatingFrom, Double creatingTo,
                                         Double executingFrom, Double executingTo) {
        return MainDbProvider.query(getOrdersQuery(custId, status, creatingFrom, creatingTo, executingFrom, executingTo));
    }

    /**
     * ordersQuery must select a column named ORDER_NO, as getOrdersQuery's text does. The result
     * has one row per order that has saved custom fields.
     */
    public static Cursor getCustomFieldsCursor(String ordersQuery) {
        return MainDbProvider.query(SQL_CUSTOM_FIELDS.replace("[orders]", ordersQuery));
    }

    /**
     * " AND …" over the order's creation (OLOrderDate) and execution dates, whole days from the
     * first to the last; a null pair doesn't narrow. Uses the order alias oh.
     */
    public static String getOrderConditionByDate(Double creatingFrom, Double creatingTo, Double executingFrom, Double executingTo) {
        return getRange("oh.OLOrderDate", creatingFrom, creatingTo) + getRange("oh.OrderExecutionDate", executingFrom, executingTo);
    }

    public static String getMaxNotSyncVisitId() {
        return MainDbProvider.queryForString(SQL_MAX_VISIT_ID);
    }

    public static String getMaxNotSyncOrderId() {
        return MainDbProvider.queryForString(SQL_MAX_ORDER_ID);
    }

    public static void updateOrders(Double creatingFrom, Double creatingTo, Double executingFrom, Double executingTo) {
        // The status is already fixed to not synced, so only [dates] is filled. Every matching
        // visit gets SyncStatus 0, whatever its customer.
        MainDbProvider.execSQL(SQL_UPDATE_ORDERS.replace("[dates]",
                getOrderConditionByDate(creatingFrom, creatingTo, executingFrom, executingTo)));
    }

    private static String getRange(String column, Double from, Double to) {
        // A null at either end drops the whole condition for that column.
        if (from == null || to == null)
            return "";
        // The values are Julian day numbers, whose days start at .5 (midnight). floor(x-0.5)+0.5
        // is the midnight that starts x's day, and +1.5 gives the midnight after the last day:
        // from 2460000.7 gives 2460000.5, to 2460003.2 gives 2460003.5. Locale.US keeps the
        // decimal point a dot in the SQL.
        return String.format(Locale.US, " AND %s >= %f AND %s < %f", column, Math.floor(from - 0.5) + 0.5,
                column, Math.floor(to - 0.5) + 1.5);
    }
}
