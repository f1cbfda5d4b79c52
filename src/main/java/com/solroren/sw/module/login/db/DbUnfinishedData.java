/*
 * Works out which kind of unsaved work is still left in the main database and turns it into text
 * for crash and data-recovery messages. getActivityResId runs a fixed chain of existence checks
 * and returns the label resource of the first one that finds a row, or 0 if none do. Each check
 * selects a constant 1, so only whether a row exists matters. getCrashMassage opens one connection
 * and parks it in a static weak reference, so every check in the chain reuses it; outside that
 * call, each check goes through MainDbProvider.hasRows instead.
 */
package com.solroren.sw.module.login.db;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.module.login.R;

import java.lang.ref.WeakReference;

public class DbUnfinishedData {

    private static final String SQL_GET_UNFINISHED_COORDINATES = "SELECT 1 FROM tblOutletCoordinates_E LIMIT 1";
    private static final String SQL_GET_UNFINISHED_CUSTOM_FIELDS = "SELECT 1 FROM tblOutletsCustomField_E LIMIT 1";
    private static final String SQL_GET_UNFINISHED_DAILY_PLAN = "SELECT 1 FROM tblDailyPlanForMerchandiser_E LIMIT 1";
    /**
     * Joins pending responses to questionnaires by Document_Id and keeps only rows with Type = 1
     * and Destination = 0; those two columns are unqualified, so SQLite resolves each one to
     * whichever joined table has it.
     */
    private static final String SQL_GET_UNFINISHED_MERCH_QUEST = "SELECT 1 FROM tmpResponsesH rh " +
            "INNER JOIN tblQuestionnaireOnVisit qr " +
            "ON rh.Document_Id = qr.Document_Id " +
            "WHERE Type = 1" +
            " AND Destination = 0" +
            " LIMIT 1";
    private static final String SQL_GET_UNFINISHED_OUTLET = "SELECT 1 FROM tblOutlets_E LIMIT 1";
    private static final String SQL_GET_UNFINISHED_OUTLET_POS = "SELECT 1 FROM tblOutletPOS_E LIMIT 1";
    /**
     * In SQLite a LIMIT after a UNION ALL chain applies to the whole compound result, so the query
     * returns a row if any one of the three request tables is non-empty.
     */
    private static final String SQL_GET_UNFINISHED_OUTLET_REQUEST = "SELECT 1 FROM tblOutletCreateRequest_E " +
            "UNION ALL SELECT 1 FROM tblOutletEditRequest_E " +
            "UNION ALL SELECT 1 FROM tblOutletDeleteRequest_E LIMIT 1";
    /**
     * tblPOSRepairs_E is also checked on its own, and that check runs earlier in getActivityResId,
     * so a repair row yields the repairment label before this query is reached.
     */
    private static final String SQL_GET_UNFINISHED_POS_RELOCATION = "SELECT 1 FROM tblPOSRepairs_E " +
            "UNION ALL SELECT 1 FROM tblPOSRequestForInstall_E " +
            "UNION ALL SELECT 1 FROM tblPOSRequestForMovement_E LIMIT 1";
    private static final String SQL_GET_UNFINISHED_POS_REPAIRS = "SELECT 1 FROM tblPOSRepairs_E LIMIT 1";
    private static final String SQL_GET_UNFINISHED_SESSION = "SELECT 1 FROM tblEventExecutionSessionH_E LIMIT 1";
    private static final String SQL_GET_UNFINISHED_TASK = "SELECT 1 FROM tblOutletTaskTemplates_EE LIMIT 1";
    private static final String SQL_GET_UNFINISHED_VAN_WAREHOUSE = "SELECT 1 FROM tblWarehouseOrderRequestH_E LIMIT 1";
    private static final String SQL_GET_UNFINISHED_VISIT = "SELECT 1 FROM tblOutletCardH WHERE Edit = 1";

    /**
     * Non-null only while getCrashMassage runs; it is weak, so it does not keep the connection
     * alive after the try block closes it.
     */
    private static WeakReference<MainDbProvider.IConnection> mConnection;
    /**
     * Return full app's crash message with data recovery suggest to the user
     *
     * @param context - context
     * @return crash message ready to be shown
     */
    public static String getCrashMassage(Context context) {
        // The database path comes from the active entry in the settings database list;
        // try-with-resources closes this connection before the method returns.
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(SettingsDbProvider.getDbFullPath(SettingsDb.getDbList()
                                                                                                 .getActive().name)
                                                                                                 .getAbsolutePath())) {
            //this field is used by all hasUnfinished...() methods for SQL queries optimizing
            mConnection = new WeakReference<>(connection);
            int resId = getActivityResId();
            // 0 means nothing unfinished was found, so the plain crash text is used; otherwise the
            // activity label is formatted into the info template.
            return resId == 0 ? context.getString(R.string.label_crash_message) :
                    String.format(context.getString(R.string.label_crash_message_info),
                            context.getString(resId));
        } finally {
            // Cleared so that later checks made outside this method use hasRows and never a
            // connection that has already been closed.
            mConnection = null;
        }
    }

    /**
     * Return data recovery suggest message
     *
     * @param context - context
     * @return The message ready to be shown
     */
    public static String getRecoverMessage(Context context) {
        // No shared connection is set here, so each check in the chain goes through hasRows; when
        // none match, an empty string fills the template's slot.
        int resId = getActivityResId();
        return String.format(context.getString(R.string.label_data_recovery_message),
                resId == 0 ? "" : context.getString(resId));
    }

    /**
     * Return the first unfinished activity which must be shown in the crash message
     *
     * @return resource id for string representation of the activity name
     */
    public static int getActivityResId() {
        // The order sets the priority, and each if returns at once, so later queries are not run:
        // with both a session row and a task row present, the result is the session label.
        if (hasUnfinishedVisit()) {
            return R.string.label_crash_act_visit;
        }
        if (hasUnfinishedSession()) {
            return R.string.label_crash_act_session;
        }
        if (hasUnfinishedTask()) {
            return R.string.label_crash_act_tasks;
        }
        // Three tables map to the same outlet-creation label; || stops at the first table that has
        // a row.
        if (hasUnfinishedOutlet() || hasUnfinishedCoordinates() || hasUnfinishedCustomFields()) {
            return R.string.label_crash_act_outlet_creation;
        }
        if (hasUnfinishedOutletPos()) {
            return R.string.label_crash_act_outlet_pos;
        }
        if (hasUnfinishedPosRepairs()) {
            return R.string.label_crash_act_pos_repairment;
        }
        if (hasUnfinishedPosRelocation()) {
            return R.string.label_crash_act_pos_relocation;
        }
        if (hasUnfinishedOutletRequest()) {
            return R.string.label_crash_act_outlet_requests;
        }
        if (hasUnfinishedDailyPlan()) {
            return R.string.label_crash_act_daily_plans;
        }
        if (hasUnfinishedMerchQuest()) {
            return R.string.label_crash_act_merch_quest;
        }
        if (hasUnfinishedVanWarehouse()) {
            return R.string.label_crash_act_van_warehouses;
        }
        return 0;
    }

    /**
     * Execute small SQL query to check for rows existence for a given SQL query
     *
     * @param sql - generated from a predefined list of SQL queries for every activity
     * @return true if there are unfinished records, false if there aren't
     */
    private static boolean hasUnfinishedData(String sql) {
        // Falls back when no shared connection was set or the referent has already been collected.
        if (DbUnfinishedData.mConnection == null || DbUnfinishedData.mConnection.get() == null) {
            return MainDbProvider.hasRows(sql);
        }
        try (Cursor cursor = DbUnfinishedData.mConnection.get().getDb().query(sql)) {
            // moveToFirst is true only if the query returned at least one row.
            return cursor.moveToFirst();
        }
    }

    public static boolean hasUnfinishedVisit() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_VISIT);
    }

    public static boolean hasUnfinishedSession() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_SESSION);
    }

    public static boolean hasUnfinishedTask() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_TASK);
    }

    public static boolean hasUnfinishedOutlet() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_OUTLET);
    }

    public static boolean hasUnfinishedCoordinates() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_COORDINATES);
    }

    public static boolean hasUnfinishedCustomFields() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_CUSTOM_FIELDS);
    }

    public static boolean hasUnfinishedOutletPos() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_OUTLET_POS);
    }

    public static boolean hasUnfinishedPosRepairs() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_POS_REPAIRS);
    }

    public static boolean hasUnfinishedPosRelocation() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_POS_RELOCATION);
    }

    public static boolean hasUnfinishedOutletRequest() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_OUTLET_REQUEST);
    }

    public static boolean hasUnfinishedDailyPlan() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_DAILY_PLAN);
    }

    public static boolean hasUnfinishedMerchQuest() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_MERCH_QUEST);
    }

    public static boolean hasUnfinishedVanWarehouse() {
        return hasUnfinishedData(SQL_GET_UNFINISHED_VAN_WAREHOUSE);
    }
}
