/*
 * Runs the order-promotion engine on the local SQLite database by building SQL from string
 * templates and filling bracketed placeholders such as [order_no] and [promo_id]. initEngine
 * prepares shared state for a visit: it validates pending promo mechanic scripts, then rebuilds
 * the tmpPromoProductByItem and tmpProductPromoDiscounts tables that later queries read. Applying
 * or removing a promo first edits the AppliedPromoInfo list on the order header, then reapplies
 * the order. Reapplying undoes earlier promo effects on stock, discounts, prices and quantities,
 * runs each selected mechanic script, logs its output to tblOutletOrderDPromo_E and writes it back
 * to the order. Preferences decide whether any of this runs, and they cache the customer, outlet
 * and warehouse that the temporary tables were last built for.
 */
package com.solroren.sw.general.order_promo.db;

import android.database.Cursor;
import android.database.SQLException;

import androidx.collection.ArrayMap;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, and the private constructor prevents instances. Every public entry
 * point works through MainDbProvider and the SQL constants at the bottom of the class.
 */
public class DbOrderPromo {

    /**
     * Check is Promo Module enabled for this order
     * @param order - order
     * @return {@code true} if yes, {@code false} otherwise
     */
    public static boolean isPromoModeEnabled(final Order order) {
        // A return order never gets promos, whatever the preferences say. Any other order gets the
        // combined preference check in isPromoEnabled.
        return !order.getIsReturn() && isPromoEnabled();
    }

    /**
     * Check is Promo Module set to "Automatic" mode
     * @return {@code true} if yes, {@code false} otherwise
     */
    public static boolean isPromoModeAuto() {
        // Only the value 1 counts as automatic. Any other non-zero mode still lets promos run, but
        // then reapplyPromo and reapplyPromoOnVisitSave pass false for useMainReturn, so no names
        // of newly applied promos are collected.
        return Preferences.getObj().I_ORDER_PROMO_MODE.get() == 1;
    }

    /**
     * Init Promo engine.
     * @param visitSeqNumber - current Visit Seq Number
     */
    public static void initEngine(long visitSeqNumber) {
        // The order of these steps matters. Processing marks mechanics with
        // ScriptProcessingResult=1, which the product-by-item refresh filters on. The discount
        // refresh then reads tmpPromoProductByItem, so it has to run after that table is rebuilt.
        processPromoScripts();
        refreshPromoProductByItem(visitSeqNumber);
        refreshPromoDiscounts(visitSeqNumber);
    }

    /**
     * Apply Promo to given order.
     * @param orderNo - order number
     * @param promoId - promo id
     */
    public static void applyPromo(final long orderNo, final long promoId) {
        // Both steps share one transaction, so the AppliedPromoInfo edit and the recomputed order
        // economics are committed together. The names of newly applied promos are not collected
        // here because useMainReturn is false.
        MainDbProvider.runInTransaction(() -> {
            markPromoForApply(orderNo, promoId);
            reapplyPromoInternal(orderNo, false);
        });
    }

    /**
     * Unapply Promo from given order.
     * @param orderNo - order number
     * @param promoId - promo id
     */
    public static void unapplyPromo(final long orderNo, final long promoId) {
        // Removing the entry from AppliedPromoInfo only matters when that list restricts the
        // selection (manual mode). The reapply that follows then skips the promo, because its
        // earlier effects were already undone.
        MainDbProvider.runInTransaction(() -> {
            markPromoForUnapply(orderNo, promoId);
            reapplyPromoInternal(orderNo, false);
        });
    }

    /**
     * Reapply Promo for given order.
     * @param orderNo - order number
     * @return String containing readable names of newly applied promos, or null if promo mode is not automatic
     */
    public static String reapplyPromo(final long orderNo) {
        return MainDbProvider.runInTransaction(() -> {
            // In automatic mode, the ids of promos already applied are read before the undo step.
            // This lets the returned text name only the promos that this pass added.
            return reapplyPromoInternal(orderNo, isPromoModeAuto());
        });
    }

    /**
     * Reapply Promo for all current visit orders.
     * Must be called at Visit Save.
     */
    public static void reapplyPromoOnVisitSave() {
        if (isPromoEnabled()) {
            // The order numbers are read before the transaction opens. The query covers every
            // edited non-return order of the edited outlet card, sorted by warehouse id, so orders
            // sharing a warehouse are reapplied one after another.
            List<Long> sGET_ORDERS_TO_REAPPLY = MainDbProvider.queryForList(
                    c -> c.getLong(0),
                    DbOrderPromo.sGET_ORDERS_TO_REAPPLY);
            MainDbProvider.runInTransaction(() -> {
                for (Long iOrderNo : sGET_ORDERS_TO_REAPPLY) {
                    // The names string returned for each order is discarded here. Stock taken by
                    // one order's promo products is already written when the next order in the
                    // list is processed.
                    reapplyPromoInternal(iOrderNo, isPromoModeAuto());
                }
            });
        }
    }

    /**
     * Get list of applicable promos for the order.
     * @param orderNo - order number
     * @return Map: PromoActivities_ID -> isApplied
     */
    public static Map<Long, Boolean> getApplicablePromos(long orderNo) {
        // Each key is a promo id and each value says whether that promo is already logged for the
        // order. Promos that merely could apply map to false.
        Map<Long, Boolean> promoList = new ArrayMap<>();
        String sOrderNo = String.valueOf(orderNo);
        // the joined mechanic scripts may contain [order_no] too, so it is substituted last
        Cursor cursor = MainDbProvider.query(SQL_GET_APPLICABLE_PROMO_LIST
                .replace("[joined_promo_mechanics_script]", MainDbProvider.queryForString(
                        SQL_MAKE_JOINED_PROMO_MECHANIC_SCRIPT.replace("[order_no]", sOrderNo)))
                .replace("[order_no]", sOrderNo));
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Column 1 is non-zero when the promo already has rows in
                    // tblOutletOrderDPromo_E for this order. Because of the UNION in the query,
                    // promos present only in that log are listed too, and they map to true.
                    promoList.put(cursor.getLong(0), cursor.getInt(1) != 0);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed in finally, so an exception while reading rows does not leave
            // it open.
            cursor.close();
        }
        return promoList;
    }

    /**
     * Get list of promos for the given product.
     * @param orderNo - order number
     * @param productId - product id
     * @return list of promo descriptions
     */
    public static List<PromoInfoModel> getPromoListForProduct(long orderNo, int productId) {
        // When B_USE_INBEV_PROMO is on, the extra filter keeps promos of PromoType 0 or 1 only if
        // tmpProductPromoDiscounts chose them for this product. With the preference off, the
        // placeholder becomes an empty string and the SQL continues straight into ORDER BY.
        return MainDbProvider.queryForList(PromoInfoModel::new, SQL_GET_PROMO_LIST_BY_PRODUCT
                .replace("[inbev_promo_filter]"
                        , Preferences.getObj().B_USE_INBEV_PROMO.get() ? SQL_GET_PROMO_LIST_BY_PRODUCT_INBEV_FILTER : "")
                .replace("[productId]", Integer.toString(productId))
                .replace("[orderNo]", Long.toString(orderNo)));
    }

    private DbOrderPromo() {
    }

    // Promo is enabled only in case if:
    // a) the preference PROMO (I_ORDER_PROMO_MODE) is non-zero
    // b) the preference PRICE (B_PRICING_ENABLED) is turned Off
    // c) the discount usage mode (I_DISCOUNT_USAGE_MODE) is neither -1 nor 2
    private static boolean isPromoEnabled() {
        return (Preferences.getObj().I_ORDER_PROMO_MODE.get() != 0
                && !Preferences.getObj().B_PRICING_ENABLED.get()
                && Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() != -1
                && Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() != 2);
    }

    private static void processPromoScripts() {
        // Mode 0 means promo is off, and the early return leaves every ScriptProcessingResult=0
        // row untouched until a later init with promo switched on.
        if (Preferences.getObj().I_ORDER_PROMO_MODE.get() == 0) // don't waste time on script processing
            return;

        // The value "0" fills the order, outlet and promo placeholders when a script is test-run.
        // The test CTE makes every source table empty, so the test only checks whether the script
        // compiles and which columns it returns.
        final String fake_order = "0";

        // get list of unprocessed Promo Mechanic scripts
        Map<Integer, String> promoMechanicScriptMap = new ArrayMap<>();
        // The query reads only mechanics with ScriptProcessingResult=0. A null script is read as
        // the text EMPTY_SCRIPT, so the replace calls below never run on null.
        Cursor cursor = MainDbProvider.query(SQL_GET_UNPROCESSED_PROMO_MECHANIC_SCRIPTS);
        int cursorCount;
        try {
            // The count is kept only to size the list of update statements, which ends up with
            // exactly one statement per unprocessed mechanic.
            cursorCount = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    promoMechanicScriptMap.put(cursor.getInt(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        // process each Promo Mechanic script by executing it on a fake order
        List<String> sqlBlockForUnprocessedPromoMechanicScripts = new ArrayList<>(cursorCount);
        for (Map.Entry<Integer, String> entry: promoMechanicScriptMap.entrySet()) {
            String promoMechanicId = entry.getKey().toString();
            String oldPromoMechanicScript = entry.getValue();
            // SQL_PROMO_MECHANIC_FAKE_CTE defines empty versions of tmpPromoProductByItem,
            // tmpProductPromoDiscounts, orderParams and orderDetails. A script that refers to them
            // can therefore be compiled and run here even before those tables exist.
            String testPromoMechanicScript = SQL_PROMO_MECHANIC_FAKE_CTE
                    .replace("[$script_body$]", oldPromoMechanicScript
                            .replace("[outlet_id]", fake_order)
                            .replace("[order_no]", fake_order)
                            .replace("[promo_id]", fake_order));
            boolean isValidScript = false, isLegacyScript = false;
            // Any SQLException thrown while the test query is compiled or stepped leaves
            // isValidScript false. The mechanic is then marked erroneous instead of the whole pass
            // being aborted.
            try {
                cursor = MainDbProvider.query(testPromoMechanicScript);
                cursor.moveToFirst();
                String[] expectedFieldNames = OLD_PROMO_MECHANIC_SCRIPT_FIELDS;
                // The format is chosen by column count alone. A result with exactly eight columns
                // is checked against the legacy names, and any other width is checked against the
                // four new names. For example, five columns that include Product_Id, Price,
                // Discount and OrderedQty still pass, since only the presence of each name is
                // tested.
                isLegacyScript = cursor.getColumnCount() == expectedFieldNames.length;
                if (!isLegacyScript) {
                    expectedFieldNames = NEW_PROMO_MECHANIC_SCRIPT_FIELDS;
                }
                isValidScript = true;
                for (String name: expectedFieldNames) {
                    // getColumnIndex returns -1 for a name that is not present. One missing
                    // expected column is enough to mark the script erroneous.
                    if (cursor.getColumnIndex(name) == -1) {
                        isValidScript = false;
                        break;
                    }
                }
            } catch (final SQLException ignored) {
            } finally {
                if (cursor != null) cursor.close();
            }
            if (isValidScript && isLegacyScript) { // legacy (old) script -> transform to simplified (new) one
                // A legacy script is nested inside SQL_LEGACY_PROMO_MECHANIC_IMPLEMENTATION, which
                // outputs the new four columns. From then on, every processed mechanic stored with
                // result 1 can be fed straight into SQL_PROMO_APPLY.
                sqlBlockForUnprocessedPromoMechanicScripts.add(
                        SQL_MARK_PROMO_MECHANIC_AS_PROCESSED_WITH_SCRIPT
                                .replace("[promo_script]", SQL_LEGACY_PROMO_MECHANIC_IMPLEMENTATION
                                        .replace("[old_promo_script]", oldPromoMechanicScript)
                                        .replace("'", "''")) // SQL-escape if necessary
                                .replace("[promoMechanicId]", promoMechanicId));
            } else if (isValidScript) { // mark valid simplified script as processed
                // A script already in the new format is kept exactly as written. Only its status
                // changes to processed.
                sqlBlockForUnprocessedPromoMechanicScripts.add(
                        SQL_MARK_PROMO_MECHANIC_AS_PROCESSED
                                .replace("[promoMechanicId]", promoMechanicId));
            } else { // mark script as erroneous
                // Result 2 keeps the mechanic out of every later query, since those filter on
                // ScriptProcessingResult=1. It is also never retried, because only rows with
                // result 0 are read.
                sqlBlockForUnprocessedPromoMechanicScripts.add(
                        SQL_MARK_PROMO_MECHANIC_AS_ERRONEOUS
                                .replace("[promoMechanicId]", promoMechanicId));
            }
        }
        // store results
        final String[] sqlBlock = sqlBlockForUnprocessedPromoMechanicScripts.toArray(new String[0]);
        // All status updates are written in one transaction, so a failure leaves every mechanic
        // still unprocessed, and the next init test-runs them again.
        MainDbProvider.runInTransaction(() -> MainDbProvider.execBlock(sqlBlock));
    }

    private static void refreshPromoProductByItem(long visitSeqNumber) {
        // Customer and outlet come from the stored last-visit preferences. The table itself is
        // built from the outlet card whose Edit is 1.
        String custId = Preferences.getObj().I_LAST_VISIT_CUSTOMER.get().toString();
        String outletId = Preferences.getObj().I_LAST_VISIT_OUTLET.get().toString();
        // Cache key. The refresh is skipped while customer and outlet match the stored
        // value.
        String params = custId + "|" + outletId;
        // Example: customer 42 at outlet 7 gives the key "42|7". A second init for the same pair
        // skips the rebuild and only logs "skipped".
        if (!params.equals(Preferences.getObj().S_PROMO_PRODUCT_BY_ITEM_PARAMS.get())) {
            // If the caller already holds a transaction, the statements join it. Otherwise a new
            // one wraps the delete-and-refill, so the table is not left half built.
            if (MainDbProvider.inTransaction())
                MainDbProvider.execBlock(SQL_REFRESH_PRODUCT_BY_ITEM);
            else
                MainDbProvider.runInTransaction(() ->
                        MainDbProvider.execBlock(SQL_REFRESH_PRODUCT_BY_ITEM));
            // The key is stored only after the block has run without throwing. A failed refresh is
            // therefore attempted again on the next init.
            Preferences.getObj().S_PROMO_PRODUCT_BY_ITEM_PARAMS.set(params);

            DbOrdering.logPromoEvent(Event.PromoOrdering,
                    "refreshPromoProductByItem(custId=" + custId + ", outletId=" + outletId
                            + ") done", visitSeqNumber);
        } else {
            DbOrdering.logPromoEvent(Event.PromoOrdering,
                    "refreshPromoProductByItem(custId=" + custId + ", outletId=" + outletId
                            + ") skipped", visitSeqNumber);
        }
    }

    private static void refreshPromoDiscounts(long visitSeqNumber) {
        if (Preferences.getObj().B_USE_INBEV_PROMO.get()) {
            // The array holds outlet id, customer id and warehouse id, in that order. A null
            // result or a result of the wrong length skips the refresh, and the skip is logged.
            String[] orderInfo = getOrderInfo();
            if (orderInfo != null && orderInfo.length == 3) {
                // Example: outlet 7, customer 42 and warehouse 3 give the key "7|42|3". Changing
                // any of the three forces tmpProductPromoDiscounts to be rebuilt.
                String params = orderInfo[0] + "|" + orderInfo[1] + "|" + orderInfo[2];
                if (!params.equals(Preferences.getObj().S_INBEV_PROMO_PARAMS.get())) {
                    if (MainDbProvider.inTransaction())
                        MainDbProvider.execBlock(SQL_REFRESH_PRODUCT_PROMO_DISCOUNTS);
                    else
                        MainDbProvider.runInTransaction(() ->
                                MainDbProvider.execBlock(SQL_REFRESH_PRODUCT_PROMO_DISCOUNTS));

                    Preferences.getObj().S_INBEV_PROMO_PARAMS.set(params);
                    // The log text names index 1 as custId and index 0 as outletId, which matches
                    // the column order of sGET_ORDER_KEY_INFO.
                    DbOrdering.logPromoEvent(Event.PromoEasyPricing,
                            "refreshPromoDiscounts(custId=" + orderInfo[1]
                                    + ", outletId=" + orderInfo[0] + ", w_id=" + orderInfo[2]
                                    + ") done", visitSeqNumber);
                } else {
                    DbOrdering.logPromoEvent(Event.PromoEasyPricing,
                            "refreshPromoDiscounts(custId=" + orderInfo[1]
                                    + ", outletId=" + orderInfo[0] + ", w_id=" + orderInfo[2]
                                    + ") skipped", visitSeqNumber);
                }
            } else {
                DbOrdering.logPromoEvent(Event.PromoEasyPricing,
                        "refreshPromoDiscounts(orderInfo=null) skipped", visitSeqNumber);
            }
        } else {
            DbOrdering.logPromoEvent(Event.PromoEasyPricing,
                    "refreshPromoDiscounts(pref_568=0) skipped", visitSeqNumber);
        }
    }

    private static String[] getOrderInfo() {
        // Each returned element is a string: outlet and customer ids are cast to text in SQL, and
        // W_Id is read through getString.
        return MainDbProvider.queryFor(c -> new String[] {
                c.getString(0), c.getString(1), c.getString(2)
        }, sGET_ORDER_KEY_INFO);
    }

    private static void markPromoForApply(long orderNo, long promoId) {
        // Appends "<promo>#<activation order>," to AppliedPromoInfo. The activation order is one
        // past the highest ActivationOrder logged for the order, or 1 if nothing is logged.
        // Example: with the list "12#1," and log orders up to 1, applying promo 15 gives
        // "12#1,15#2,". A null list starts from ",", which gives ",15#1,".
        MainDbProvider.execSQL(SQL_MARK_PROMO_FOR_APPLY
                .replace("[order_no]", String.valueOf(orderNo))
                .replace("[promo_id]", String.valueOf(promoId)));
    }

    private static void markPromoForUnapply(long orderNo, long promoId) {
        // The recursive CTE splits AppliedPromoInfo on '#' and ','. The list is then rebuilt from
        // every entry except the given promo, and an empty result is stored as NULL.
        MainDbProvider.execSQL(SQL_MARK_PROMO_FOR_UNAPPLY
                .replace("[order_no]", String.valueOf(orderNo))
                .replace("[promo_id]", String.valueOf(promoId)));
    }

    /**
     * The method builds a single statement block: undo the earlier effects, then apply each
     * selected promo in turn, then clean up. When useMainReturn is true, it returns the names of
     * promos that were not logged before this call. Otherwise it returns null.
     */
    private static String reapplyPromoInternal(long orderNo, boolean useMainReturn) {
        String sOrderNo = String.valueOf(orderNo);
        String mainReturnPromos = null;
        List<String> sqlBlock = new ArrayList<>();

        // get previously applied promo ids (exclude from mainReturn list)
        if (useMainReturn) {
            // This runs before SQL_BEFORE_PROMO_APPLY deletes the unprotected log rows, so it
            // captures what was applied before this pass. If nothing was applied, the result is
            // "-1", which keeps the IN list in the names query from being empty.
            mainReturnPromos = MainDbProvider.queryForString(SQL_GET_APPLIED_PROMO_IDS
                    .replace("[order_no]", sOrderNo));
        }

        // undo economics introduced by previously applied or partly applied promo
        for (String s: SQL_BEFORE_PROMO_APPLY) {
            // The undo statements come first and run in this order. Stock is restored using the
            // current Product_qty before the details update overwrites Product_qty with
            // QtyWithoutPromo, and the unprotected log rows are deleted last.
            s = s.replace("[order_no]", sOrderNo);
            sqlBlock.add(s);
        }

        // test & apply each promo model (if applicable)
        short proxyPromoModelIndex = 0;
        // The list is read before the block executes, so it reflects AppliedPromoInfo and the
        // Protected log rows as they stand now. In manual mode, only promos listed in
        // AppliedPromoInfo are returned, sorted by their stored activation order. Otherwise, every
        // applicable promo is returned, sorted by priority and then id.
        for (PromoToApplyModel promoToApply: MainDbProvider.queryForList(
                PromoToApplyModel::new, SQL_GET_PROMO_TO_APPLY_LIST.replace("[order_no]", sOrderNo))) {
            // Each promo gets its own activation order, counting up from the value after the
            // highest protected entry. Example: with NextActivationOrder 3 and three promos, they
            // get 3, 4 and 5. The cast to short wraps any sum above 32767.
            String activationOrder = String.valueOf((short)
                    (promoToApply.nextActivationOrder + proxyPromoModelIndex));
            // Each promo's four statements are filtered by its own activation order. Because later
            // promos run after earlier ones have written their changes, they see the updated order
            // details and log rows.
            for (String s: SQL_PROMO_APPLY) {
                s = s
                        .replace("[promo_mechanic_script]", promoToApply.promoScript)
                        .replace("[promo_id]", String.valueOf(promoToApply.promoId))
                        .replace("[activation_order]", activationOrder)
                        .replace("[order_no]", sOrderNo);
                sqlBlock.add(s);
            }
            // The counter advances once per promo. It is added to the same NextActivationOrder
            // value, since that value is computed identically for every row of the list.
            ++proxyPromoModelIndex;
        }

        // clean references to zero quantities of non-returnable products
        sqlBlock.add(SQL_AFTER_PROMO_APPLY.replace("[order_no]", sOrderNo));

        // apply changes to DB
        MainDbProvider.execBlock(sqlBlock.toArray(new String[0]));

        // return list of names of newly applied promos
        return useMainReturn ?
                MainDbProvider.queryForString(SQL_GET_NEW_APPLIED_PROMO_NAMES
                        .replace("[order_no]", sOrderNo)
                        .replace("[already_applied_promos]", mainReturnPromos)) :
                null;
    }

    /**
     * One row of SQL_GET_PROMO_TO_APPLY_LIST, giving the promo id, the processed mechanic script
     * text and the shared starting activation order.
     */
    private static class PromoToApplyModel {
        long promoId;
        String promoScript;
        short nextActivationOrder;

        PromoToApplyModel(Cursor cursor) {
            // Columns are looked up by name, so these aliases have to stay in step with the SELECT
            // list of SQL_GET_PROMO_TO_APPLY_LIST.
            promoId = cursor.getLong(cursor.getColumnIndex("PromoActivities_ID"));
            promoScript = cursor.getString(cursor.getColumnIndex("ScriptMM"));
            nextActivationOrder = cursor.getShort(cursor.getColumnIndex("NextActivationOrder"));
        }
    }

    /**
     * Display data for one promo that covers a product. The dates are already formatted as
     * dd.mm.yyyy text, and a missing type name or comment comes back as an empty string.
     */
    public static class PromoInfoModel {
        /**
         * promoId is filled from the cursor but has no public access in this class, unlike the
         * public display fields.
         */
        private long promoId;
        public String promoName;
        public String promoTypeName;
        public String dateFrom;
        public String dateTo;
        public String comment;

        /**
         * The constructor reads the current cursor row by alias name. Each name must match an
         * alias in SQL_GET_PROMO_LIST_BY_PRODUCT.
         */
        PromoInfoModel(Cursor cursor) {
            promoId = cursor.getLong(cursor.getColumnIndex("PromoActivities_ID"));
            promoName = cursor.getString(cursor.getColumnIndex("PromoName"));
            promoTypeName = cursor.getString(cursor.getColumnIndex("PromoTypeName"));
            dateFrom = cursor.getString(cursor.getColumnIndex("DateFrom"));
            dateTo = cursor.getString(cursor.getColumnIndex("DateTo"));
            comment = cursor.getString(cursor.getColumnIndex("Comment"));
        }
    }

    /**
     * These are the eight columns of the legacy script format. A legacy result must have exactly
     * eight columns and include all of these names.
     */
    private static final String[] OLD_PROMO_MECHANIC_SCRIPT_FIELDS = new String[] {
            "Product", "OrderDiscount", "Sum", "BonusPrice",
            "IsOrderDiscountActive", "IsProductDiscountActive",
            "IsBonusActive", "IsPromoActive"
    };
    /**
     * These are the four columns of the new script format, and also the columns that
     * SQL_PROMO_APPLY and the joined applicability script read from every mechanic.
     */
    private static final String[] NEW_PROMO_MECHANIC_SCRIPT_FIELDS = new String[] {
        "Product_Id", "Price", "Discount", "OrderedQty"
    };

    /**
     * ScriptMM is cast to text and a null value is replaced with a placeholder string. The Java
     * side always receives a non-null script for each ScriptProcessingResult=0 row.
     */
    private static final String SQL_GET_UNPROCESSED_PROMO_MECHANIC_SCRIPTS =
            "SELECT PromoMechanic_ID, ifnull(cast(ScriptMM AS text), 'EMPTY_SCRIPT') ScriptMM"
                    + " FROM tblPromoMechanics"
                    + " WHERE ScriptProcessingResult=0";

    /**
     * Produces one SQL string that runs, with UNION ALL, every processed mechanic applicable to
     * the order, prefixing each with its promo id. If no promo qualifies, it falls back to a
     * SELECT with WHERE 0, so the outer query stays valid and returns nothing.
     */
    private static final String SQL_MAKE_JOINED_PROMO_MECHANIC_SCRIPT =
            "SELECT"
                    + " ifnull(group_concat('SELECT '||pa.PromoActivities_ID||' PromoActivities_ID, Product_Id, Price, Discount, OrderedQty FROM ('||replace(cast(pm.ScriptMM AS text),'[promo_id]', pa.PromoActivities_ID)||')',' UNION ALL '),'SELECT 0 PromoActivities_ID, 0 Product_Id, 0 Price, 0 Discount, 0 OrderedQty WHERE 0') JoinedPromoMechanicScript"
                    + " FROM tblPromoActivities pa, tblPromoMechanics pm"
                    + " CROSS JOIN (SELECT count(*) inbevPromoMode FROM tblPreferences WHERE pref_id=568 AND prefValue=1) se"
                    + " WHERE pa.PromoActivities_ID IN ("
                    + "SELECT om.PromoActivities_ID"
                    + " FROM tblOutletOrderH oh, tblOutletCardH v, tblPromoActivityOutletMap om, tblPromoActivities a"
                    + " LEFT JOIN tblWarehousePromoMap wm ON wm.PromoActivities_ID=om.PromoActivities_ID AND wm.W_id=oh.W_id"
                    + " LEFT JOIN tblOutletOwners oo ON oo.Ol_id=om.Ol_id AND oo.OrgStructureId=om.OrgStructureId"
                    + " WHERE oh.OrderNo=[order_no] AND oh.Edit!=0 AND oh.OlCard_id=v.OlCard_id"
                    + " AND v.Edit=1 AND v.Ol_id=om.Ol_id AND om.PromoActivities_ID=a.PromoActivities_ID"
                    + " AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id)"
                    + " AND (a.WarehouseBinding=0 OR wm.PromoActivities_ID IS NOT NULL)"
                    + ") AND (se.inbevPromoMode=0 OR ifnull(pa.PromoType,-1) NOT IN (0,1))"
                    + " AND date('now','localtime') BETWEEN date(pa.DateFrom, '-'||ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),'0')||' days') AND date(pa.DateTo)"
                    + " AND pa.PromoMechanic_ID=pm.PromoMechanic_ID AND pm.ScriptProcessingResult=1";

    /**
     * The rewritten legacy script is stored in place of the original, together with result 1. The
     * caller doubles single quotes, so the script survives as a string literal.
     */
    private static final String SQL_MARK_PROMO_MECHANIC_AS_PROCESSED_WITH_SCRIPT =
            "UPDATE tblPromoMechanics"
                    + " SET ScriptProcessingResult=1, ScriptMM='[promo_script]'"
                    + " WHERE PromoMechanic_ID=[promoMechanicId]";

    /**
     * Status 1 marks a script as usable. It is the only value that the apply, applicability and
     * refresh queries accept.
     */
    private static final String SQL_MARK_PROMO_MECHANIC_AS_PROCESSED =
            "UPDATE tblPromoMechanics"
                    + " SET ScriptProcessingResult=1"
                    + " WHERE PromoMechanic_ID=[promoMechanicId]";

    /**
     * Status 2 marks a script that failed the test run or lacked the expected columns.
     */
    private static final String SQL_MARK_PROMO_MECHANIC_AS_ERRONEOUS =
            "UPDATE tblPromoMechanics"
                    + " SET ScriptProcessingResult=2"
                    + " WHERE PromoMechanic_ID=[promoMechanicId]";

    /**
     * The test wrapper. Each CTE has the column names that scripts read, but WHERE 0 makes every
     * one of them empty, so running it costs almost nothing while still compiling the script body.
     */
    private static final String SQL_PROMO_MECHANIC_FAKE_CTE =
            "WITH tmpPromoProductByItem AS ("
                    + "SELECT 0 PromoActivities_ID, 0 Item_id, 0 Product_Id, 0 Qty, 0 Sale"
                    + " WHERE 0), tmpProductPromoDiscounts AS (SELECT 0 Product_Id, 0 PromoID_Type1"
                    + ", 0 PromoID_Type2, 0 Discount_PromoType1, 0 Discount_PromoType2"
                    + ", 0 ContractTerm_Id, 0 ContractTerm_Discount"
                    + " WHERE 0),"
                    + "orderParams AS ("
                    + "SELECT oh.*, v.Ol_id, v.Cust_Id, v.OrgStructureID, w.StockAccounting"
                    + ", w.StockNegative, f.PricePrecision"
                    + " FROM tblOutletOrderH oh, tblOutletCardH v, tblWarehouses w, tblPayForms f"
                    + " WHERE 0 ), orderDetails AS ("
                    + "SELECT * FROM tblOutletOrderD"
                    + " WHERE 0) SELECT * FROM ([$script_body$])";

    /**
     * The wrapper around a legacy script. config takes the first active row and maps its flags to
     * a FormulaNr from 1 to 7, or -1 if no combination matches. Then each UNION ALL branch emits
     * new-format rows for one formula only. Products already used by earlier logged promos are
     * excluded through alreadyUsedProducts.
     */
    private static final String SQL_LEGACY_PROMO_MECHANIC_IMPLEMENTATION =
            "WITH config AS ("
                    + " SELECT OrderDiscount, Sum, BonusPrice, IsBonusActive"
                    + ", CASE"
                    // Order amount-based discount: [Product=0, BonusActive=0, ProductDiscountActive=0, OrderDiscountActive=1]
                    + " WHEN Product=0 AND ifnull(OrderDiscount,0)!=0 AND s.Sum>0"
                    + " AND IsOrderDiscountActive AND ifnull(IsProductDiscountActive,0)=0 AND ifnull(IsBonusActive,0)=0 THEN 1"
                    // Order amount-based bonus: [Product=0, BonusActive=1, ProductDiscountActive=0, OrderDiscountActive=0]
                    + " WHEN Product=0 AND s.Sum>0 AND ifnull(IsOrderDiscountActive,0)=0 AND ifnull(IsProductDiscountActive,0)=0"
                    + " AND IsBonusActive THEN 2"
                    // Single product bonus: [Product!=0, BonusActive=1, ProductDiscountActive=0, OrderDiscountActive=0]
                    + " WHEN Product AND s.Sum IS NULL AND ifnull(IsOrderDiscountActive,0)=0 AND ifnull(IsProductDiscountActive,0)=0"
                    + " AND IsBonusActive THEN 3"
                    // Quantity-based discount: [Product=1, BonusActive=0, ProductDiscountActive=0, OrderDiscountActive=1]
                    + " WHEN Product AND ifnull(OrderDiscount,0)!=0 AND IsOrderDiscountActive AND ifnull(IsProductDiscountActive,0)=0"
                    + " AND ifnull(IsBonusActive,0)=0 THEN 4"
                    // Quantity-based product discount: [Product=1, BonusActive=0, ProductDiscountActive=1, OrderDiscountActive=0]
                    + " WHEN Product AND ifnull(IsOrderDiscountActive,0)=0 AND IsProductDiscountActive"
                    + " AND ifnull(IsBonusActive,0)=0 THEN 5"
                    // Global order discount: [Product=0, BonusActive=0, ProductDiscountActive=0, OrderDiscountActive=1]
                    + " WHEN Product=0 AND ifnull(OrderDiscount,0)!=0 AND s.Sum IS NULL AND IsOrderDiscountActive"
                    + " AND ifnull(IsProductDiscountActive,0)=0 AND ifnull(IsBonusActive,0)=0 THEN 6"
                    // Order amount-based product discount: [Product=0, BonusActive=0, ProductDiscountActive=1, OrderDiscountActive=0]
                    + " WHEN Product=0 AND s.Sum>0 AND ifnull(IsOrderDiscountActive,0)=0 AND IsProductDiscountActive"
                    + " AND ifnull(IsBonusActive,0)=0 THEN 7"
                    + " ELSE -1 END FormulaNr"
                    + " FROM ([old_promo_script]) s"
                    + " WHERE IsPromoActive LIMIT 1"
                    + " )"
                    + ", promoProducts AS ("
                    + "SELECT Product_Id, Qty, Sale, Item_id"
                    + " FROM tmpPromoProductByItem WHERE PromoActivities_ID=[promo_id]"
                    + "), alreadyUsedProducts AS ("
                    + "SELECT Product_Id FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no]"
                    + " UNION ALL SELECT DISTINCT Product_Id FROM tmpPromoProductByItem"
                    + " WHERE PromoActivities_ID IN (SELECT DISTINCT PromoActivities_ID FROM tblOutletOrderDPromo_E"
                    + " WHERE OrderNo=[order_no]))"

                    // Order amount-based discount: [Product=0, BonusActive=0, ProductDiscountActive=0, OrderDiscountActive=1]
                    + " SELECT -1 Product_Id, null Price, c.OrderDiscount Discount, null OrderedQty"
                    + " FROM config c"
                    + " WHERE c.FormulaNr=1 AND NOT EXISTS(SELECT 1 FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] AND Product_Id=-1)"
                    + " AND ( SELECT sum(d.Product_qty * (SELECT (p/100)||'.'||substr(p%100+100,-2) FROM"
                    + " (SELECT cast(round(d.BasePrice*(1+d.VAT/100), o.PricePrecision)*100+0.5 AS int) p))) "
                    + " FROM orderParams o, promoProducts p, orderDetails d WHERE p.Product_Id=d.Product_Id"
                    + " AND d.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts)"
                    + " ) >= c.Sum"

                    // Order amount-based bonus: [Product=0, BonusActive=1, ProductDiscountActive=0, OrderDiscountActive=0]
                    + " UNION ALL SELECT pb.Product_Id, ifnull(c.BonusPrice, 0.01) Price, null Discount, pb.Quantity OrderedQty"
                    + " FROM config c, tblPromoActivities pa, tblPromoActivitiesBonusProductLink pb, tblProducts p"
                    + " WHERE c.FormulaNr=2 AND pa.PromoActivities_ID=[promo_id] AND pa.BonusProduct"
                    + " AND pb.PromoActivities_ID=pa.PromoActivities_ID AND pb.Product_Id=p.Product_Id AND p.IsBonuse"
                    + " AND ( SELECT sum(d.Product_qty * (SELECT (p/100)||'.'||substr(p%100+100,-2) FROM"
                    + " (SELECT cast(round(d.BasePrice*(1+d.VAT/100), o.PricePrecision)*100+0.5 AS int) p))) "
                    + " FROM orderParams o, promoProducts p, orderDetails d WHERE p.Product_Id=d.Product_Id"
                    + " AND d.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts)"
                    + " ) >= c.Sum AND pb.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts)"

                    // Single product bonus: [Product!=0, BonusActive=1, ProductDiscountActive=0, OrderDiscountActive=0]
                    + " UNION ALL SELECT pb.Product_Id, ifnull(c.BonusPrice, 0.01) Price, null Discount"
                    + ", pb.Quantity*CASE WHEN c.IsBonusActive=2 THEN q.Multiplier ELSE 1 END OrderedQty"
                    + " FROM config c, tblPromoActivities pa, tblPromoActivitiesBonusProductLink pb, tblProducts p"
                    + " CROSS JOIN ("
                    + " SELECT min(Cnt) Multiplier FROM ("
                    + " SELECT cast(sum(ifnull(d.Product_qty,0))/min(p.Qty) as integer) Cnt"
                    + " FROM promoProducts p LEFT JOIN ("
                    + " SELECT Product_Id, Product_qty FROM orderDetails WHERE Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts)"
                    + " ) d ON p.Product_Id=d.Product_Id"
                    + " WHERE p.Qty>0"
                    + " GROUP BY p.Item_id )"
                    + " ) q"
                    + " WHERE c.FormulaNr=3 AND pa.PromoActivities_ID=[promo_id] AND pa.BonusProduct"
                    + " AND pb.PromoActivities_ID=pa.PromoActivities_ID AND pb.Product_Id=p.Product_Id AND p.IsBonuse"
                    + " AND q.Multiplier>0 AND pb.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts)"

                    // Quantity-based discount: [Product=1, BonusActive=0, ProductDiscountActive=0, OrderDiscountActive=1]
                    + " UNION ALL SELECT -1 Product_Id, null Price, c.OrderDiscount Discount, null OrderedQty"
                    + " FROM config c WHERE c.FormulaNr=4 AND NOT EXISTS(SELECT 1 FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] AND Product_Id=-1)"
                    + " AND ("
                    + " SELECT min(Cnt) FROM ("
                    + " SELECT cast(sum(ifnull(d.Product_qty,0))/min(p.Qty) as integer) Cnt"
                    + " FROM promoProducts p LEFT JOIN ("
                    + " SELECT Product_Id, Product_qty FROM orderDetails WHERE Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts)"
                    + " ) d ON p.Product_Id=d.Product_Id"
                    + " WHERE p.Qty>0"
                    + " GROUP BY p.Item_id )"
                    + " ) > 0"

                    // Quantity-based product discount: [Product=1, BonusActive=0, ProductDiscountActive=1, OrderDiscountActive=0]
                    + " UNION ALL SELECT d.Product_Id, null Price, pp.Sale Discount, null OrderedQty"
                    + " FROM config c, orderDetails d, promoProducts pp WHERE c.FormulaNr=5"
                    + " AND pp.Product_Id=d.Product_Id"
                    + " AND NOT EXISTS ("
                    + " SELECT cast(sum(ifnull(d.Product_qty,0))/min(p.Qty) as integer) Cnt"
                    + " FROM promoProducts p LEFT JOIN ("
                    + " SELECT Product_Id, Product_qty FROM orderDetails WHERE Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts)"
                    + " ) d ON p.Product_Id=d.Product_Id"
                    + " WHERE p.Qty>0"
                    + " GROUP BY p.Item_id HAVING Cnt=0"
                    + " )"

                    // Global order discount: [Product=0, BonusActive=0, ProductDiscountActive=0, OrderDiscountActive=1]
                    + "UNION ALL SELECT -1 Product_Id, null Price, c.OrderDiscount Discount, null OrderedQty"
                    + " FROM config c WHERE c.FormulaNr=6 AND EXISTS(SELECT 1 FROM orderDetails) AND NOT EXISTS(SELECT 1 FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] AND Product_Id=-1)"

                    // Order amount-based product discount: [Product=0, BonusActive=0, ProductDiscountActive=1, OrderDiscountActive=0]
                    + " UNION ALL SELECT pp.Product_Id, null Price, pp.Sale Discount, null OrderedQty"
                    + " FROM config c, orderDetails d, promoProducts pp WHERE c.FormulaNr=7"
                    + " AND d.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts) AND pp.Product_Id=d.Product_Id"
                    + " AND ( SELECT sum(d.Product_qty * (SELECT (p/100)||'.'||substr(p%100+100,-2) FROM"
                    + " (SELECT cast(round(d.BasePrice*(1+d.VAT/100), o.PricePrecision)*100+0.5 AS int) p))) "
                    + " FROM orderParams o, promoProducts p, orderDetails d WHERE p.Product_Id=d.Product_Id"
                    + " AND d.Product_Id NOT IN (SELECT Product_Id FROM alreadyUsedProducts)"
                    + " ) >= c.Sum ";

    /**
     * The text is appended after the existing list and keeps the trailing comma, so
     * SQL_MARK_PROMO_FOR_UNAPPLY and SQL_GET_PROMO_TO_APPLY_LIST can split it on '#' and ','.
     */
    private static final String SQL_MARK_PROMO_FOR_APPLY =
            "UPDATE tblOutletOrderH SET AppliedPromoInfo"
                    + " = ifnull(AppliedPromoInfo,',')||'[promo_id]#'||ifnull((SELECT max(ActivationOrder)+1 FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no]),1)||','"
                    + " WHERE OrderNo=[order_no] AND Edit!=0";

    /**
     * Split example for "12#1,15#2,". The anchor row yields promo 12, order 1 and the tail
     * "15#2,". The recursive step yields promo 15, order 2 and an empty tail, and recursion stops
     * once the tail has no comma. Removing promo 15 then rebuilds the list as "12#1,".
     */
    private static final String SQL_MARK_PROMO_FOR_UNAPPLY =
            "WITH appliedPromos AS ("
                    + "SELECT cast(substr(AppliedPromoInfo, 1, instr(AppliedPromoInfo,'#')-1) AS int) PromoActivities_ID"
                    + ",cast(substr(AppliedPromoInfo, instr(AppliedPromoInfo,'#')+1, instr(AppliedPromoInfo,',')-instr(AppliedPromoInfo,'#')-1) AS int) ActivationOrder"
                    + ",substr(AppliedPromoInfo, instr(AppliedPromoInfo,',')+1) tokens"
                    + " FROM tblOutletOrderH WHERE OrderNo=[order_no] AND Edit!=0"
                    + " UNION ALL"
                    + " SELECT cast(substr(tokens, 1, instr(tokens,'#')-1) AS int)"
                    + ",cast(substr(tokens, instr(tokens,'#')+1, instr(tokens,',')-instr(tokens,'#')-1) AS int)"
                    + ",substr(tokens, instr(tokens,',')+1)"
                    + " FROM appliedPromos WHERE instr(tokens,',')) "
                    + "UPDATE tblOutletOrderH"
                    + " SET AppliedPromoInfo"
                    + " = nullif((SELECT group_concat(PromoActivities_ID||'#'||ActivationOrder)||',' FROM appliedPromos WHERE PromoActivities_ID!=[promo_id]),'')"
                    + " WHERE OrderNo=[order_no] AND Edit!=0";

    /**
     * The ORDER BY first sorts by activation order in manual mode; otherwise that key is
     * multiplied by zero. It then sorts by PromoPriority padded to ten digits. Example: priority 5
     * becomes "0000000005", while a null or zero priority becomes "2147483648" and sorts last.
     * Ties are broken by the padded promo id.
     */
    private static final String SQL_GET_PROMO_TO_APPLY_LIST =
            "WITH appliedPromos AS ("
                    + "SELECT cast(substr(AppliedPromoInfo, 1, instr(AppliedPromoInfo,'#')-1) AS int) PromoActivities_ID"
                    + ",cast(substr(AppliedPromoInfo, instr(AppliedPromoInfo,'#')+1, instr(AppliedPromoInfo,',')-instr(AppliedPromoInfo,'#')-1) AS int) ActivationOrder"
                    + ",substr(AppliedPromoInfo, instr(AppliedPromoInfo,',')+1) tokens"
                    + " FROM tblOutletOrderH WHERE OrderNo=[order_no] AND Edit!=0"
                    + " UNION ALL"
                    + " SELECT cast(substr(tokens, 1, instr(tokens,'#')-1) AS int)"
                    + ",cast(substr(tokens, instr(tokens,'#')+1, instr(tokens,',')-instr(tokens,'#')-1) AS int)"
                    + ",substr(tokens, instr(tokens,',')+1)"
                    + " FROM appliedPromos WHERE instr(tokens,',') )"
                    + " SELECT pa.PromoActivities_ID PromoActivities_ID,cast(pm.ScriptMM AS text) ScriptMM"
                    + ",ifnull((SELECT max(ActivationOrder)+1 FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] AND Protected),1) NextActivationOrder"
                    + " FROM tblPromoActivities pa, tblPromoMechanics pm"
                    + " CROSS JOIN (SELECT sum(pref_id=534 AND prefValue=2) manualPromoMode,sum(pref_id=568 AND prefValue=1) inbevPromoMode FROM tblPreferences WHERE pref_id IN(534,568)) se"
                    + " LEFT JOIN appliedPromos ap ON ap.PromoActivities_ID=pa.PromoActivities_ID"
                    + " WHERE pa.PromoActivities_ID IN ("
                    + "SELECT om.PromoActivities_ID"
                    + " FROM tblOutletOrderH oh, tblOutletCardH v, tblPromoActivityOutletMap om, tblPromoActivities a"
                    + " LEFT JOIN tblWarehousePromoMap wm ON wm.PromoActivities_ID=om.PromoActivities_ID AND wm.W_id=oh.W_id"
                    + " LEFT JOIN tblOutletOwners oo ON oo.Ol_id=om.Ol_id AND oo.OrgStructureId=om.OrgStructureId"
                    + " WHERE oh.OrderNo=[order_no] AND oh.Edit!=0 AND oh.OlCard_id=v.OlCard_id"
                    + " AND v.Edit=1 AND v.Ol_id=om.Ol_id AND om.PromoActivities_ID=a.PromoActivities_ID"
                    + " AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id)"
                    + " AND (a.WarehouseBinding=0 OR wm.PromoActivities_ID IS NOT NULL)"
                    + ")"
                    + " AND (se.inbevPromoMode=0 OR ifnull(pa.PromoType,-1) NOT IN (0,1))"
                    + " AND date('now','localtime') BETWEEN date(pa.DateFrom, '-'||ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),'0')||' days') AND date(pa.DateTo)"
                    + " AND pa.PromoMechanic_ID=pm.PromoMechanic_ID AND pm.ScriptProcessingResult=1"
                    + " AND (ap.ActivationOrder IS NOT NULL OR se.manualPromoMode=0)"
                    + " ORDER BY ifnull(ap.ActivationOrder,0)*se.manualPromoMode, substr(10000000000 + ifnull(nullif(pa.PromoPriority, 0), 2147483648), 2)||substr(10000000000 + pa.PromoActivities_ID, 2)";

    /**
     * These statements undo the previous promo pass. They must run in the order listed, because
     * the stock restore reads Product_qty and QtyWithoutPromo before the details update resets
     * Product_qty. The *WithoutPromo columns snapshot the pre-promo values the first time a pass
     * runs.
     */
    private static final String SQL_BEFORE_PROMO_APPLY[] = new String[] {
            // undo economics introduced by previously applied promo
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, Status, SyncStatus, SyncSessNo)"
                    + " SELECT s.W_Id, s.Product_Id, s.Stock + od.Product_qty - od.QtyWithoutPromo, s.Required, s.Inistock, s.StartingStock, s.Status, "
                    + SyncStatusFlag.qrySetNotSynced("s.SyncStatus")
                    + ", s.SyncSessNo"
                    + " FROM tblOutletOrderH oh, tblWarehouses w, tblOutletOrderD od, tblProductStocks s"
                    + " WHERE oh.OrderNo=[order_no] AND oh.Edit!=0 AND oh.W_id=w.W_id AND w.StockAccounting AND od.OrderNo=oh.OrderNo"
                    + " AND od.Product_Id=s.Product_Id AND s.W_Id=oh.W_id AND od.Edit=1 AND od.Product_qty!=ifnull(od.QtyWithoutPromo, od.Product_qty)",
            "UPDATE tblOutletOrderH"
                    + " SET Discount = ifnull(DiscountWithoutPromo,Discount), DiscountWithoutPromo = ifnull(DiscountWithoutPromo,Discount)"
                    + " WHERE OrderNo=[order_no] AND Edit!=0",
            "UPDATE tblOutletOrderD"
                    + " SET DiscountWithoutPromo = ifnull(DiscountWithoutPromo, Discount), Discount = ifnull(DiscountWithoutPromo, Discount)"
                    + ",BasePriceWithoutPromo = ifnull(BasePriceWithoutPromo, BasePrice), BasePrice = ifnull(BasePriceWithoutPromo, BasePrice)"
                    + ",QtyWithoutPromo = ifnull(QtyWithoutPromo, Product_qty), Product_qty = ifnull(QtyWithoutPromo, Product_qty)"
                    + " WHERE OrderNo=[order_no] AND Edit!=0",

            // clean promo logs
            "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] AND Protected=0"
    };

    /**
     * These four statements apply one promo. The script output is validated: one row per product,
     * order-level rows with Product_Id -1 and |Discount| up to 99.99, and product rows carrying
     * just a discount, just a price, or just a positive quantity. The result is logged and then
     * copied into the header, stock and detail tables. The added quantity is capped by stock when
     * the warehouse tracks stock, forbids negatives and the product is not a bonus item.
     */
    private static final String SQL_PROMO_APPLY[] = new String[] {
            // log order detail transformations introduced by the current promo
            "WITH orderParams AS ("
                    + "SELECT oh.*, v.Ol_id, v.Cust_Id, v.OrgStructureID, w.StockAccounting, w.StockNegative, f.PricePrecision"
                    + " FROM tblOutletOrderH oh, tblOutletCardH v, tblWarehouses w, tblPayForms f"
                    + " WHERE oh.OrderNo=[order_no] AND oh.Edit!=0 AND oh.OlCard_id=v.OlCard_id"
                    + " AND v.Edit=1 AND oh.W_Id=w.W_Id AND oh.PayForm_Id=f.PayForm_Id"
                    + "),orderDetails AS ("
                    + "SELECT * FROM tblOutletOrderD"
                    + " WHERE OrderNo=[order_no] AND Edit=1"
                    + ")"
                    + " INSERT INTO tblOutletOrderDPromo_E"
                    + " (OrderNo, ActivationOrder, ActionType, PromoActivities_ID, ContractTerm_ID"
                    + ", Protected, Product_Id, Price, Discount, OrderedQty)"
                    + " SELECT op.OrderNo, [activation_order], 0, [promo_id], null"
                    + ", 0, s.Product_Id, s.Price, s.Discount, min(s.OrderedQty, ifnull(st.Stock, 9999999999.999))"
                    + " FROM orderParams op CROSS JOIN ("
                    + "SELECT ifnull(s.Product_Id, -1) Product_Id, s.Price, s.Discount, s.OrderedQty"
                    + " FROM (SELECT Product_Id, max(Price) Price, max(Discount) Discount, max(OrderedQty) OrderedQty"
                    + " FROM ([promo_mechanic_script])"
                    + " GROUP BY Product_Id HAVING count(*)=1) s"
                    + " WHERE (ifnull(s.Product_Id, -1) = -1 AND abs(s.Discount) <= 99.99 AND s.Price IS NULL AND s.OrderedQty IS NULL)"
                    + " OR (ifnull(s.Product_Id, -1) != -1 AND ((abs(s.Discount) <= 99.99 AND s.Price IS NULL)"
                    + " OR (s.Discount IS NULL AND s.Price BETWEEN 0.01 AND 9999999.99999)"
                    + " OR (ifnull(s.Discount, s.Price) IS NULL AND s.OrderedQty > 0)))"
                    + ") s"
                    + " LEFT JOIN tblProducts p ON p.Product_Id=s.Product_Id"
                    + " LEFT JOIN tblPriceList pl ON pl.PayForm_Id=op.PayForm_Id AND pl.Product_Id=s.Product_Id"
                    + " LEFT JOIN tblOutletOrderD od ON od.OrderNo=op.OrderNo AND od.Edit=1 AND od.Product_Id=s.Product_Id"
                    + " LEFT JOIN tblProductStocks st ON st.W_id=op.W_id AND st.Product_Id=s.Product_Id AND op.StockAccounting AND op.StockNegative=0 AND p.IsBonuse=0"
                    + " WHERE s.Product_Id=-1"
                    + " OR (coalesce(s.Price, od.BasePrice, pl.Price, 0) >= 0.01"
                    + " AND (min(ifnull(s.OrderedQty, 0), ifnull(st.Stock*nullif(p.IsBonuse, 1), 9999999999.999)) + ifnull(od.Product_qty, 0)) > 0)",

            // update global order economics introduced by the current promo
            "UPDATE tblOutletOrderH"
                    + " SET Discount = ifnull((SELECT min(ifnull(Discount,0))"
                    + " FROM tblOutletOrderDPromo_E pd LEFT JOIN tblProducts p ON p.Product_Id=pd.Product_Id"
                    + " WHERE pd.OrderNo=[order_no] AND pd.ActivationOrder=[activation_order] AND pd.Protected=0"
                    + " AND (pd.Product_Id=-1 OR (pd.Price IS NOT NULL AND p.IsBonuse=0))),Discount),"
                    + "AppliedPromoInfo"
                    + " = nullif((SELECT group_concat(PromoActivities_ID||'#'||ActivationOrder)||',' FROM (SELECT DISTINCT PromoActivities_ID, ActivationOrder FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] AND Protected=0)),'')"
                    + " WHERE OrderNo=[order_no] AND Edit!=0",

            // update order stock changes introduced by the current promo
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, Status, SyncStatus, SyncSessNo)"
                    + " SELECT s.W_Id, s.Product_Id, s.Stock - pd.OrderedQty, s.Required, s.Inistock, s.StartingStock, s.Status, "
                    + SyncStatusFlag.qrySetNotSynced("s.SyncStatus")
                    + ", s.SyncSessNo"
                    + " FROM tblOutletOrderH oh, tblWarehouses w, tblOutletOrderDPromo_E pd, tblProductStocks s"
                    + " WHERE oh.OrderNo=[order_no] AND oh.Edit!=0 AND oh.W_id=w.W_id AND w.StockAccounting AND pd.OrderNo=oh.OrderNo AND pd.ActivationOrder=[activation_order]"
                    + " AND pd.Product_Id!=-1 AND pd.Product_Id=s.Product_Id AND s.W_Id=oh.W_id AND pd.OrderedQty!=0",

            // update order details economics introduced by the current promo
            "REPLACE INTO tblOutletOrderD"
                    + " (OrderNo, Product_Id, Edit, IsReturnable, VAT, Recommend_qty, LocalProductCode, PromotionPeriodId"
                    + ", ConsumerUnitId,PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo"
                    + ", RealRecommend_qty, Discount, BasePrice, Price, Product_qty)"
                    + " SELECT pd.OrderNo,pd.Product_Id,1 Edit,ifnull(d.IsReturnable, 0),p.VAT,d.Recommend_qty,p.LocalProductCode,d.PromotionPeriodId"
                    + ",coalesce(d.ConsumerUnitId, pcuH.ConsumerUnitId, 0),null PromoActivities_ID,d.DiscountWithoutPromo,d.BasePriceWithoutPromo,ifnull(d.QtyWithoutPromo, 0)"
                    + ",d.RealRecommend_qty,coalesce(pd.Discount, d.Discount, 0)*(pd.Price IS NULL),coalesce(pd.Price, d.BasePrice, pl.Price),coalesce(pd.Price, d.Price, pl.Price),ifnull(pd.OrderedQty, 0) + ifnull(d.Product_qty, 0)"
                    + " FROM tblOutletOrderDPromo_E pd, tblProducts p, tblOutletOrderH h"
                    + " LEFT JOIN tblOutletOrderD d ON d.OrderNo=pd.OrderNo AND d.Edit=1 AND d.Product_Id=pd.Product_Id"
                    + " LEFT JOIN tblPriceList pl ON pl.PayForm_Id=h.PayForm_Id AND pl.Product_Id=pd.Product_Id"
                    + " LEFT JOIN tblProductsByAltConsumerUnits pcuH ON p.Product_Id=pcuH.Product_Id AND h.ConsumerUnit=pcuH.ConsumerUnitId"
                    + " WHERE pd.OrderNo=[order_no] AND pd.ActivationOrder=[activation_order] AND pd.Product_Id=p.Product_Id AND pd.Protected=0 AND h.OrderNo=pd.OrderNo AND h.Edit!=0"
    };

    /**
     * A line is deleted when Product_qty plus IsReturnable is zero or NULL. Example: a bonus
     * product added by a promo has QtyWithoutPromo 0, so after the undo step resets it to 0 it is
     * removed, unless it is flagged as returnable.
     */
    private static final String SQL_AFTER_PROMO_APPLY =
            "DELETE FROM tblOutletOrderD WHERE OrderNo=[order_no] AND Edit=1 AND NOT abs(Product_qty+IsReturnable)>0";

    /**
     * Builds the promo-to-product map. Each promo item is matched by product id, HLCode,
     * ProductType_Id, ProdGroup_Id or ProductBrand_ID, according to ObjectType 0 to 4. Promos set
     * to UseProductsByCustomerLinks take their products from per-customer links instead. The table
     * is emptied and refilled on every refresh.
     */
    private static final String SQL_REFRESH_PRODUCT_BY_ITEM[] = new String[] {
            // (re)create table
            "CREATE TABLE IF NOT EXISTS tmpPromoProductByItem ("
                    + "PromoActivities_ID bigint not null"
                    + ", Item_id text not null"
                    + ", Product_Id int not null"
                    + ", Qty int null"
                    + ", Sale real null"
                    + ")",

            // (re)create indexes on table
            "CREATE INDEX IF NOT EXISTS IX_tmpPromoProductByItem_Product_Id on tmpPromoProductByItem(PromoActivities_ID, Product_Id)",
            "CREATE INDEX IF NOT EXISTS IX_tmpPromoProductByItem_Item_id on tmpPromoProductByItem(PromoActivities_ID, Item_id)",

            // clean table
            "DELETE FROM tmpPromoProductByItem",

            // calculate & insert
            "WITH promos AS ("
                    + "SELECT DISTINCT pa.PromoActivities_ID, pa.ObjectType, pa.UseProductsByCustomerLinks, v.Cust_id"
                    + " FROM tblOutletCardH v, tblPromoActivityOutletMap om, tblPromoActivities pa, tblPromoMechanics pm"
                    + " LEFT JOIN tblOutletOwners oo ON oo.Ol_id=om.Ol_id AND oo.OrgStructureId=om.OrgStructureId"
                    + " WHERE v.Edit=1 AND om.Ol_id=v.Ol_id"
                    + " AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id)"
                    + " AND om.PromoActivities_ID=pa.PromoActivities_ID"
                    + " AND date('now','localtime') BETWEEN date(pa.DateFrom, '-'||ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),'0')||' days') AND date(pa.DateTo)"
                    + " AND pa.PromoMechanic_ID=pm.PromoMechanic_ID"
                    + " AND (pm.ScriptProcessingResult=1"
                    + " OR ((SELECT prefValue=1 FROM tblPreferences WHERE Pref_Id=568) AND pa.PromoType IN(0,1)))"
                    + ")"
                    + "INSERT INTO tmpPromoProductByItem(PromoActivities_ID, Product_Id, Qty, Sale, Item_id)"

                    // promo by product
                    + " SELECT i.PromoActivities_ID, cast(i.Item_id AS integer) Product_Id, i.Qty, i.Sale, i.Item_id"
                    + " FROM promos a, tblPromoActivitiesByItem i"
                    + " WHERE a.ObjectType=0 AND a.UseProductsByCustomerLinks=0"
                    + " AND i.PromoActivities_ID=a.PromoActivities_ID"

                    + " UNION ALL SELECT i.PromoActivities_ID, p.Product_Id, i.Qty, i.Sale, i.Item_id"
                    + " FROM promos a, tblPromoActivitiesByItem i, tblProducts p"
                    + " WHERE a.ObjectType=1 AND a.UseProductsByCustomerLinks=0"
                    + " AND i.PromoActivities_ID=a.PromoActivities_ID AND i.Item_id=p.HLCode"

                    + " UNION ALL SELECT i.PromoActivities_ID, p.Product_Id, i.Qty, i.Sale, i.Item_id"
                    + " FROM promos a, tblPromoActivitiesByItem i, tblProducts p"
                    + " WHERE a.ObjectType=2 AND a.UseProductsByCustomerLinks=0"
                    + " AND i.PromoActivities_ID=a.PromoActivities_ID AND i.Item_id=cast(p.ProductType_Id AS text)"

                    + " UNION ALL SELECT i.PromoActivities_ID, p.Product_Id, i.Qty, i.Sale, i.Item_id"
                    + " FROM promos a, tblPromoActivitiesByItem i, tblProducts p"
                    + " WHERE a.ObjectType=3 AND a.UseProductsByCustomerLinks=0"
                    + " AND i.PromoActivities_ID=a.PromoActivities_ID AND i.Item_id=cast(p.ProdGroup_Id AS text)"

                    + " UNION ALL SELECT i.PromoActivities_ID, p.Product_Id, i.Qty, i.Sale, i.Item_id"
                    + " FROM promos a, tblPromoActivitiesByItem i, tblProducts p"
                    + " WHERE a.ObjectType=4 AND a.UseProductsByCustomerLinks=0"
                    + " AND i.PromoActivities_ID=a.PromoActivities_ID AND i.Item_id=cast(p.ProductBrand_ID AS text)"

                    // promo by product customer links
                    + " UNION ALL SELECT i.PromoActivities_ID, i.Product_Id, i.Qty, i.Sale, i.Product_Id"
                    + " FROM promos a, tblPromoActivitiesByProductCustomerLink i"
                    + " WHERE a.ObjectType=0 AND a.UseProductsByCustomerLinks"
                    + " AND a.PromoActivities_ID=i.PromoActivities_ID AND a.Cust_id=i.Cust_id"
    };

    /**
     * Keeps at most one type-0 promo, one type-1 promo and one contract term per product. Promo
     * choice packs priority, inverted Sale and id into one string and takes the minimum. Example:
     * priority 5, Sale 15 and id 77 give "0000000005", then "08500", then "0000000077". Reading
     * back, (10000-8500)/100 gives a discount of 15.0, and the characters from position 16 give id
     * 77.
     */
    private static final String SQL_REFRESH_PRODUCT_PROMO_DISCOUNTS[] = new String[] {
            // (re)create table
            "CREATE TABLE IF NOT EXISTS tmpProductPromoDiscounts ("
                    + "Product_Id int not null primary key"
                    + ", PromoID_Type1 bigint null"
                    + ", PromoID_Type2 bigint null"
                    + ", Discount_PromoType1 float null"
                    + ", Discount_PromoType2 float null"
                    + ",ContractTerm_Id bigint null"
                    + ", ContractTerm_Discount float null"
                    + ")",

            // clean table
            "DELETE FROM tmpProductPromoDiscounts",

            // calculate & insert
            "WITH promo AS ("
                    + "SELECT DISTINCT a.PromoActivities_ID,a.PromoType,a.ObjectType"
                    + ",substr(10000000000 + ifnull(nullif(a.PromoPriority, 0), 2147483648), 2) Priority"
                    + ",a.UseProductsByCustomerLinks,v.Cust_id,v.Ol_id"
                    + " FROM tblPromoActivities a, tblPromoActivityOutletMap m, tblOutletCardH v, tblOutletOrderH o"
                    + " LEFT JOIN tblWarehousePromoMap wm ON wm.PromoActivities_ID=m.PromoActivities_ID AND wm.W_id=o.W_id"
                    + " LEFT JOIN tblOutletOwners oo ON oo.Ol_id=m.Ol_id AND oo.OrgStructureId=m.OrgStructureId"
                    + " WHERE PromoType IN(0,1)"
                    + " AND date('now','localtime') BETWEEN date(a.DateFrom) AND date(a.DateTo, '+'||ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),'0')||' days')"
                    + " AND a.PromoActivities_ID=m.PromoActivities_ID AND m.Ol_id=v.Ol_id AND v.Edit=1"
                    + " AND o.OlCard_id=v.OlCard_id AND o.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)"
                    + " AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id)"
                    + " AND (a.WarehouseBinding=0 OR wm.PromoActivities_ID IS NOT NULL)"
                    + ")"
                    + ",cterms AS ("
                    + "SELECT t.Id ContractTerm_Id, t.ObjectType"
                    + " FROM tblOutletCardH v, tblContractTerms t"
                    + " WHERE v.Edit=1 AND v.Ol_id=t.Ol_id"
                    + " AND date('now','localtime') BETWEEN date(t.DateFrom) AND date(t.DateTo)"
                    + ")"

                    + " INSERT INTO tmpProductPromoDiscounts(Product_Id, PromoID_Type1, PromoID_Type2"
                    + ", Discount_PromoType1, Discount_PromoType2, ContractTerm_ID, ContractTerm_Discount)"
                    + " SELECT p.Product_Id, pt1.PromoActivities_ID, pt2.PromoActivities_ID"
                    + ", pt1.Discount, pt2.Discount, ct.ContractTerm_ID, ct.Discount"
                    + " FROM tblProducts p"
                    + " LEFT JOIN ("
                    + "SELECT"
                    + " Product_Id,cast(substr(expr, 16) AS int) PromoActivities_ID"
                    + ",(10000 - substr(expr, 11, 5))/100.0 Discount"
                    + " FROM (SELECT"
                    + " i.Product_Id"
                    + ", min(a.Priority||substr(cast(100000 + (10000 - i.Sale*100) AS int), 2)||substr(10000000000 + i.PromoActivities_ID, 2)) expr"
                    + " FROM promo a, tmpPromoProductByItem i"
                    + " WHERE a.PromoType=0 AND a.PromoActivities_ID=i.PromoActivities_ID"
                    + " GROUP BY Product_Id)) pt1 ON p.Product_Id=pt1.Product_Id"

                    + " LEFT JOIN ("
                    + "SELECT"
                    + " Product_Id,cast(substr(expr, 16) AS int) PromoActivities_ID"
                    + ",(10000 - substr(expr, 11, 5))/100.0 Discount"
                    + " FROM (SELECT"
                    + " i.Product_Id"
                    + ", min(a.Priority||substr(cast(100000 + (10000 - i.Sale*100) AS int), 2)||substr(10000000000 + i.PromoActivities_ID, 2)) expr"
                    + " FROM promo a, tmpPromoProductByItem i"
                    + " WHERE a.PromoType=1 AND a.PromoActivities_ID=i.PromoActivities_ID"
                    + " GROUP BY Product_Id)) pt2 ON p.Product_Id=pt2.Product_Id"

                    + " LEFT JOIN ("
                    + "SELECT Product_id, min(ContractTerm_Id) ContractTerm_Id, max(Discount) Discount"
                    + " FROM ("
                    // by product codes
                    + "SELECT t.ContractTerm_Id, p.Product_id, i.Discount FROM cterms t, tblProducts p"
                    + " INNER JOIN tblContractTermByItem i ON i.ContractTerm_Id=t.ContractTerm_Id AND i.Item_id=cast(p.Product_id AS text)"
                    + " LEFT JOIN tblContractTermByExcludedItem e ON e.ContractTerm_Id=t.ContractTerm_Id AND e.Item_id=cast(p.Product_id AS text)"
                    + " WHERE t.ObjectType=0"
                    + " AND e.ContractTerm_Id IS NULL"
                    + " AND i.Discount>0.0 AND i.Discount<=99.90"

                    // by HL code
                    + " UNION ALL SELECT t.ContractTerm_Id, p.Product_id, i.Discount FROM cterms t, tblProducts p"
                    + " INNER JOIN tblContractTermByItem i ON i.ContractTerm_Id=t.ContractTerm_Id AND i.Item_id=p.HLCode"
                    + " LEFT JOIN tblContractTermByExcludedItem e ON e.ContractTerm_Id=t.ContractTerm_Id AND e.Item_id=p.HLCode"
                    + " WHERE t.ObjectType=1"
                    + " AND e.ContractTerm_Id IS NULL"
                    + " AND i.Discount>0.0 AND i.Discount<=99.90"

                    // by product types
                    + " UNION ALL SELECT t.ContractTerm_Id, p.Product_id, i.Discount FROM cterms t, tblProducts p"
                    + " INNER JOIN tblContractTermByItem i ON i.ContractTerm_Id=t.ContractTerm_Id AND i.Item_id=cast(p.ProductType_Id AS text)"
                    + " LEFT JOIN tblContractTermByExcludedItem e ON e.ContractTerm_Id=t.ContractTerm_Id AND e.Item_id=cast(p.ProductType_Id AS text)"
                    + " WHERE t.ObjectType=2"
                    + " AND e.ContractTerm_Id IS NULL"
                    + " AND i.Discount>0.0 AND i.Discount<=99.90"

                    // by product groups
                    + " UNION ALL SELECT t.ContractTerm_Id, p.Product_id, i.Discount FROM cterms t, tblProducts p"
                    + " INNER JOIN tblContractTermByItem i ON i.ContractTerm_Id=t.ContractTerm_Id AND i.Item_id=cast(p.ProdGroup_Id AS text)"
                    + " LEFT JOIN tblContractTermByExcludedItem e ON e.ContractTerm_Id=t.ContractTerm_Id AND e.Item_id=cast(p.ProdGroup_Id AS text)"
                    + " WHERE t.ObjectType=3"
                    + " AND e.ContractTerm_Id IS NULL"
                    + " AND i.Discount>0.0 AND i.Discount<=99.90"

                    + ")"
                    + "GROUP BY Product_id HAVING count(*)=1"
                    + ") ct ON p.Product_Id=ct.Product_Id"

                    + " WHERE coalesce(pt1.PromoActivities_ID, pt2.PromoActivities_ID, ct.ContractTerm_ID) IS NOT NULL"
    };

    /**
     * Lists the promos mapped to the product in tmpPromoProductByItem that are allowed for the
     * order's warehouse. The promo type label comes from tblGlobalLookup, and rows are sorted by
     * name with LOCALIZED collation.
     */
    private static final String SQL_GET_PROMO_LIST_BY_PRODUCT =
            "SELECT a.PromoActivities_ID PromoActivities_ID"
                    + ",a.Name PromoName"
                    + ",ifnull(l.LValue, '') PromoTypeName"
                    + ",strftime('%d.%m.%Y', a.DateFrom) DateFrom"
                    + ",strftime('%d.%m.%Y', a.DateTo) DateTo"
                    + ",ifnull(a.Comment, '') Comment"
                    + " FROM tmpPromoProductByItem i, tblPromoActivities a, tblOutletOrderH oh"
                    + " LEFT JOIN tblWarehousePromoMap wm ON wm.PromoActivities_ID=a.PromoActivities_ID AND wm.W_id=oh.W_id"
                    + " LEFT JOIN tblGlobalLookup l ON l.TableName='promo.tblActivities' AND l.FieldName='PromoType' AND l.Lkey=a.PromoType"
                    + " WHERE i.Product_Id=[productId] AND a.PromoActivities_ID=i.PromoActivities_ID"
                    + " AND oh.OrderNo=[orderNo] AND oh.Edit!=0 AND (a.WarehouseBinding=0 OR wm.PromoActivities_ID IS NOT NULL)"
                    + " [inbev_promo_filter]"
                    + "ORDER BY a.Name COLLATE LOCALIZED";

    /**
     * The filter keeps promos whose type is outside 0 and 1. A promo of type 0 or 1 is kept only
     * if it is the one chosen for the product in tmpProductPromoDiscounts. The trailing space
     * separates the filter from the ORDER BY that follows.
     */
    private static final String SQL_GET_PROMO_LIST_BY_PRODUCT_INBEV_FILTER =
            "AND (ifnull(a.PromoType, -1) NOT IN (0,1)"
                    + " OR a.PromoActivities_ID IN ("
                    + "SELECT PromoID_Type1 FROM tmpProductPromoDiscounts d WHERE d.Product_Id=i.Product_Id"
                    + " UNION ALL SELECT PromoID_Type2 FROM tmpProductPromoDiscounts d WHERE d.Product_Id=i.Product_Id)) ";

    /**
     * Only unprotected log rows count. If there are none, the query returns the literal -1, so the
     * IN list built from the result always has an element.
     */
    private static final String SQL_GET_APPLIED_PROMO_IDS =
            "SELECT ifnull(group_concat(cast(PromoActivities_ID AS integer)),'-1') FROM"
                    + " (SELECT DISTINCT PromoActivities_ID FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] AND Protected=0)";

    /**
     * Each name is prefixed with char(10) and joined without a separator. Two new promos A and B
     * therefore come back as a line break, then A, a line break, then B.
     */
    private static final String SQL_GET_NEW_APPLIED_PROMO_NAMES =
            "SELECT group_concat(char(10)||a.Name, '') FROM"
                    + " (SELECT DISTINCT PromoActivities_ID FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] AND Protected=0"
                    + " AND PromoActivities_ID NOT IN ([already_applied_promos])) l, tblPromoActivities a"
                    + " WHERE l.PromoActivities_ID=a.PromoActivities_ID"
                    + " ORDER BY a.Name";

    /**
     * Runs the same validation rules as SQL_PROMO_APPLY, but over every applicable promo at once,
     * grouping by promo and product. It then adds every promo already present in the log.
     * isApplied is true exactly for promos found in alreadyApplied, protected or not.
     */
    private static final String SQL_GET_APPLICABLE_PROMO_LIST =
            "WITH orderParams AS ("
                    + "SELECT oh.*, v.Ol_id, v.Cust_Id, v.OrgStructureID, w.StockAccounting, w.StockNegative, f.PricePrecision"
                    + " FROM tblOutletOrderH oh, tblOutletCardH v, tblWarehouses w, tblPayForms f"
                    + " WHERE oh.OrderNo=[order_no] AND oh.Edit!=0 AND oh.OlCard_id=v.OlCard_id AND"
                    + " v.Edit=1 AND oh.W_Id=w.W_Id AND oh.PayForm_Id=f.PayForm_Id),"
                    + "orderDetails AS ("
                    + "SELECT * FROM tblOutletOrderD"
                    + " WHERE OrderNo=[order_no] AND Edit=1),"
                    + "alreadyApplied AS ("
                    + "SELECT DISTINCT PromoActivities_ID FROM tblOutletOrderDPromo_E"
                    + " WHERE OrderNo=[order_no])"
                    + "SELECT ap.PromoActivities_ID PromoActivities_ID"
                    + ",pd.PromoActivities_ID IS NOT NULL isApplied"
                    + " FROM ("
                    + "SELECT s.PromoActivities_ID"
                    + " FROM orderParams op CROSS JOIN ("
                    + "SELECT s.PromoActivities_ID, ifnull(s.Product_Id, -1) Product_Id, s.Price, s.Discount, s.OrderedQty"
                    + " FROM ("
                    + "SELECT PromoActivities_ID, Product_Id, max(Price) Price, max(Discount) Discount, max(OrderedQty) OrderedQty"
                    + " FROM ([joined_promo_mechanics_script])"
                    + " GROUP BY PromoActivities_ID, Product_Id HAVING count(*)=1) s"
                    + " WHERE (ifnull(s.Product_Id, -1) = -1 AND abs(s.Discount) <= 99.99 AND s.Price IS NULL AND s.OrderedQty IS NULL)"
                    + " OR (ifnull(s.Product_Id, -1) != -1 AND ((abs(s.Discount) <= 99.99 AND s.Price IS NULL)"
                    + " OR (s.Discount IS NULL AND s.Price BETWEEN 0.01 AND 9999999.99999)"
                    + " OR (ifnull(s.Discount, s.Price) IS NULL AND s.OrderedQty > 0)))"
                    + ") s"
                    + " LEFT JOIN tblProducts p ON p.Product_Id=s.Product_Id"
                    + " LEFT JOIN tblPriceList pl ON pl.PayForm_Id=op.PayForm_Id AND pl.Product_Id=s.Product_Id"
                    + " LEFT JOIN tblOutletOrderD od ON od.OrderNo=op.OrderNo AND od.Edit=1 AND od.Product_Id=s.Product_Id"
                    + " LEFT JOIN tblProductStocks st ON st.W_id=op.W_id AND st.Product_Id=s.Product_Id AND op.StockAccounting AND op.StockNegative=0"
                    + " WHERE s.Product_Id=-1"
                    + " OR (coalesce(s.Price, od.BasePrice, pl.Price, 0) >= 0.01"
                    + " AND (min(ifnull(s.OrderedQty, 0), ifnull(st.Stock*nullif(p.IsBonuse, 1), 9999999999.999)) + ifnull(od.Product_qty, 0)) > 0)"
                    + " UNION SELECT PromoActivities_ID FROM alreadyApplied) ap"
                    + " LEFT JOIN alreadyApplied pd ON pd.PromoActivities_ID=ap.PromoActivities_ID";

    /**
     * Edit is tested for truth (any non-zero value), not for equality with 1, on both the outlet
     * card and the order. IsReturn=0 keeps return orders out, which matches isPromoModeEnabled.
     */
    private static final String sGET_ORDERS_TO_REAPPLY =
            "SELECT o.OrderNo FROM tblOutletCardH v, tblOutletOrderH o"
                    + " WHERE v.Edit AND v.OlCard_id=o.OlCard_id AND o.Edit AND o.IsReturn=0"
                    + " ORDER BY o.W_id";

    /**
     * The order is picked through its Edit value, which must equal the PrefValue stored under
     * Pref_Id -1000. The outlet card must have Edit 1. The three columns supply the cache key for
     * the discount refresh.
     */
    private static final String sGET_ORDER_KEY_INFO =
            "SELECT cast(v.Ol_id as text),cast(v.Cust_id as text),o.W_Id FROM tblOutletCardH v, tblOutletOrderH o"
                    + " WHERE v.Edit=1 AND v.OlCard_id=o.OlCard_id AND o.Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)";

}
