/*
 * Requests tax numbers for synced orders whose order type is marked IsSaleTAX and that have no tax
 * number yet. It imports the numbers returned by the server and keeps an ongoing notification up
 * to date. TAXNumberLoader first uploads visit tax data through sendTaxNumbersInfo, and only if
 * that succeeds does it start a background thread that sends the pending orders to
 * getTaxNumbersForOrders every minute. A second thread works through a list of databases the same
 * way. Static fields shared by all instances hold the thread references and the sent and loaded
 * flags, so only one loop of each kind runs per process.
 */
package com.solroren.sw.SWE.tax_monitor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;
import com.solroren.swe.sync.ie.ClientDbParams;

import java.io.File;
import java.util.ArrayList;

public class TAXNumbersMonitor {
    /**
     * Templates whose bracketed markers are filled in with String.replace rather than bound
     * parameters, so the inserted text must already be valid SQL at that spot.
     */
    private static final String SQL_HAS_RPC_RESULT_TABLE =
            "SELECT 1 FROM rpc_tax.sqlite_master " +
                    "WHERE type='table' AND name='[resultTableName]'";
    private static final String SQL_GET_OLCARD_ID_IN_RECEIVE_TABLE =
            "SELECT OlCard_id FROM [receivedTable] WHERE ErrorMessage ISNULL ";
    private static final String SQL_MARK_UPLOAD_CARD_H_AS_SYNC =
            "UPDATE tblOutletCardH " +
                    "SET SyncStatus = 0 WHERE OlCard_Id= [OLCard_Id] ";

    /**
     * Pause between retry passes in both loader threads.
     */
    private final static int TIME_TO_WAIT = 60 * 1000;// 1 min

    private static final String QUERY_SYNCED_TAX_ORDERS_FMT = "select %s from tblOutletCardH c "
            + "inner join tblOutletOrderH oh on oh.OLCard_Id=c.OLCard_Id "
            + "inner join tblPayForms pf on pf.PayForm_Id=oh.PayForm_Id "
            + "inner join tblOrderTypes ot on ot.OrderType=pf.OrderType %s"
            + " where "
            + SyncStatusFlag.qryIsSyncedCommited("c.SyncStatus")
            + " and ot.IsSaleTAX=1";
    private static final String QUERY_SYNCED_TAX_ORDERS = String.format(
            QUERY_SYNCED_TAX_ORDERS_FMT,
            "1",
            ""
    );
    private static final String QUERY_FOR_WHICH_ORDERS_TAX_NUMBER_NEED = "SELECT '<orders>'||group_concat('<orderNo>'||oh.OrderNo||'</orderNo>','')||'</orders>' "
            + "FROM tblOutletCardH c, tblOutletOrderH oh, tblPayForms pf, tblOrderTypes ot "
            + "LEFT JOIN tblOutletOrderTAXNumber n ON n.OrderNo = oh.OrderNo "
            + "WHERE "
            + SyncStatusFlag.qryIsSyncedCommited("c.SyncStatus")
            + " AND oh.OLCard_Id=c.OLCard_Id AND pf.PayForm_Id=oh.PayForm_Id AND ot.OrderType=pf.OrderType AND ot.IsSaleTAX=1"
            + " AND n.TAXNumber IS NULL";
    /**
     * The first format keeps two placeholders open, a select list and a trailing join clause, for
     * the next format. It then adds two limits: only the newest row per OrderNo (max rowid) and
     * only rows with Status up to 9.
     */
    private static final String QUERY_IF_WE_HAVE_A_NEW_NUMBERS_FMT = String.format(
            QUERY_SYNCED_TAX_ORDERS_FMT,
            "%s",
            "inner join tblOutletOrderTAXNumber tn on tn.OrderNo=oh.OrderNo %s"
    )
            + " and tn.Status<=9 and tn.rowid in(select max(rowid) from tblOutletOrderTAXNumber group by OrderNo)";
    /**
     * Fills the select list with two counts over those newest rows: column 0 counts rows not in
     * the new-synced state, and column 1 counts rows that are. The extra join placeholder is
     * filled with an empty string.
     */
    private static final String QUERY_IF_WE_HAVE_A_NEW_NUMBERS = String.format(
            QUERY_IF_WE_HAVE_A_NEW_NUMBERS_FMT,
            "sum(case when not("
                    + SyncStatusFlag.qryIsNewSynced("tn.SyncStatus")
                    + ") then 1 else 0 end),"
                    + "sum(case when "
                    + SyncStatusFlag.qryIsNewSynced("tn.SyncStatus")
                    + " then 1 else 0 end)",
            ""
    );
    /**
     * Rows whose Status is above 9 and which are still new-synced get SyncStatus 0, which takes
     * them out of the new-synced count.
     */
    private static final String UPDATE_SYNCSTATUS_FOR_PROCESSED_RECORDS =
            "update tblOutletOrderTAXNumber set SyncStatus=0 where Status>9 and "
                    + SyncStatusFlag.qryIsNewSynced("SyncStatus");

    /**
     * Builds one XML string from the order numbers, for example orders A1 and B2 give
     * "<orders><orderNo>A1</orderNo><orderNo>B2</orderNo></orders>". With no matching orders,
     * group_concat yields NULL, the SQL concatenation stays NULL, and callers get null, which
     * TextUtils.isEmpty treats as nothing to request.
     */
    public static String getOrdersForWhichNeedTaxNumber(ISQLiteDatabase db){
        try (Cursor c =  db.query(QUERY_FOR_WHICH_ORDERS_TAX_NUMBER_NEED)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
    /**
     * Runs only when the acquire-tax-numbers preference is on, and otherwise returns false without
     * touching the notification. It resets processed rows first, so the counts read afterwards
     * never include them as new.
     */
    public static boolean checkForNewNumbers(Context ctx) {
        if (Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.get()) {
            MainDbProvider.execSQL(UPDATE_SYNCSTATUS_FOR_PROCESSED_RECORDS);
            try (Cursor c = MainDbProvider.query(QUERY_IF_WE_HAVE_A_NEW_NUMBERS)) {
                if (c.moveToFirst()) {
                    final int processedNumbersCount = c.getInt(0);
                    final int newNumbersCount = c.getInt(1);
                    final boolean result = processedNumbersCount + newNumbersCount > 0;
                    // New numbers take precedence over processed ones. For example, counts (2, 0)
                    // show the ready notification and return true, while (0, 0) hide it and return
                    // false.
                    if (newNumbersCount > 0) {
                        Notification.ShowNewReady(ctx);
                    } else if (processedNumbersCount > 0) {
                        Notification.ShowReady(ctx);
                    } else {
                        Notification.hide(ctx);
                    }
                    return result;
                } else {
                    Notification.hide(ctx);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Holds a per-instance list of database names, while its thread references and flags are
     * static and shared across instances.
     */
    public static class TAXNumberLoader {
        private static final String TAG =
                TAXNumbersMonitor.class.getCanonicalName() + "." + TAXNumberLoader.class.getSimpleName();
        /**
         * Guarded by this instance's monitor through the synchronized accessors below, because the
         * loader thread removes entries while callers add them.
         */
        private final ArrayList<String> mDbList = new ArrayList<>();
        private static Thread mThread, mTaxThread;
        private Context mContext;
        private final static String RPC_DB_ALIAS = "RPC";
        /**
         * Set only by the sendTaxRPC callback after a successful upload; while it stays true,
         * uploadVisitTaxData does not upload again.
         */
        private static boolean mIsTAXRPCSent = false;
        /**
         * Cleared when the tax thread starts and set by the sendRPC callback once numbers are
         * imported, which ends the tax thread's loop.
         */
        private static boolean isNewTaxNumberLoaded = false;

        public TAXNumberLoader() {
        }

        /**
         * Stores the context for the later RPC calls. It needs both the acquire-tax-numbers and
         * fast-sync preferences on.
         */
        public void uploadVisitTaxData(Context ctx, boolean isManualUpdate) {
            mContext = ctx;
            if (Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.get() &&
                    Preferences.getObj().B_ENABLE_FAST_SYNC.get()) {
                // A manual update clears the sent flag, so it always uploads again, while
                // automatic calls skip the upload once one has succeeded.
                if (mIsTAXRPCSent && isManualUpdate) {
                    mIsTAXRPCSent = !isManualUpdate;
                }
                // When the main database is closed the payload is empty, and
                // sendTaxRPCStartTaxThread then does nothing.
                String xmlSendDataForGetTaxNumber = MainDbProvider.isOpened() ?
                        DbTaxNumberHelper.getXmlForSendDataForGetTaxNumber() :
                        ""
                ;
                if (!mIsTAXRPCSent && isNetworkAvailable(ctx)) {
                    sendTaxRPCStartTaxThread(xmlSendDataForGetTaxNumber);
                }
            }
        }

        /**
         * The database name passed to the RPC is derived from the main database file. The tax
         * thread is started only if the upload callback reports success. Any failure is shown as
         * an error notification carrying the exception message.
         */
        private void sendTaxRPCStartTaxThread(String xmlSendDataForGetTaxNumber) {
            if (!TextUtils.isEmpty(xmlSendDataForGetTaxNumber)) {
                try {
                    ISQLiteDatabase db = MainDbProvider.getDb();
                    final String dbVerId = SettingsDbProvider.getDbName(new File(db.getPath()));
                    if (!TextUtils.isEmpty(xmlSendDataForGetTaxNumber) && sendTaxRPC(mContext, dbVerId, db, xmlSendDataForGetTaxNumber)) {
                        android.util.Log.d(TAG, "sendTaxRPC is success, call method for check new TAXNumber");
                        startTaxTread(mContext, dbVerId);
                    }
                } catch (Exception ex) {
                    Notification.show(mContext, R.drawable._ic_notification_error, ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }

        public synchronized void addToDbList(String db) {
            if (!mDbList.contains(db))
                mDbList.add(db);
        }

        private synchronized void removeFromDb(String db) {
            mDbList.remove(db);
        }

        private synchronized int getDbListSize() {
            return mDbList.size();
        }

        /**
         * Returns a copy, so star can remove entries while the loader loop walks its snapshot.
         */
        private synchronized ArrayList<String> getDbList() {
            return new ArrayList<>(mDbList);
        }

        /**
         * Starts only when neither loader thread is running. Each pass tries every listed database
         * once. star removes a database when it is finished, so the loop sleeps a minute and
         * repeats until the list is empty, then clears the thread reference so a later call can
         * start a new one.
         */
        public void startTread(Context context) {
            if (mThread == null && mTaxThread == null) {
                mThread = new Thread(() -> {
                    boolean run;
                    do {
                        run = false;
                        ArrayList<String> dbs = new ArrayList<>(getDbListSize());
                        dbs.addAll(getDbList());
                        for (String db: dbs) {
                            star(context, db);
                        }
                        if (getDbListSize() > 0) {
                            run = true;
                            waitTimeout(TIME_TO_WAIT);
                        }
                    } while (run);
                    mThread = null;
                });
                mThread.start();
            }
        }

        /**
         * Processes only the given database. Unlike startTread, it does not check or wait for the
         * other thread.
         */
        private void startTaxTread(Context context, String dbVerId) {
            if (mTaxThread == null) {
                mTaxThread = new Thread(() -> {
                    boolean run;
                    isNewTaxNumberLoaded = false;
                    do {
                        run = false;
                        android.util.Log.d(TAG, "startTread: star(context, db)");
                        star(context, dbVerId);
                        // This flag is set by sendRPC's callback and cleared when the tax thread
                        // starts. The loop also ends when the database needs no more numbers.
                        if (!isNewTaxNumberLoaded && hasOrdersNeedingTaxNumber(context, dbVerId)) {
                            run = true;
                            waitTimeout(TIME_TO_WAIT);
                        }
                    } while (run);
                    mTaxThread = null;
                });
                mTaxThread.start();
            }
        }

        /**
         * Returns true when the database cannot be opened or queried. The tax thread then keeps
         * retrying instead of stopping on an error.
         */
        private boolean hasOrdersNeedingTaxNumber(Context context, String db) {
            ClientDbParams clientDbParams = new ClientDbParams(context, db);
            try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(
                    clientDbParams.getMainDb().getAbsolutePath())) {
                final ISQLiteDatabase dbLocal = connection.getDb();
                return enableAcquireTaxNumbers(dbLocal)
                        && !TextUtils.isEmpty(getOrdersForWhichNeedTaxNumber(dbLocal));
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }

        private void waitTimeout(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets hide in three cases: the preference is off in that database, no orders need
         * numbers, or the RPC succeeded and nothing is left pending. Only then is the database
         * removed from the list. On an exception hide stays false, so the database stays listed
         * for the next pass and an error notification is shown.
         */
        private void star(Context context, String db) {
            boolean hide = false;

            ClientDbParams clientDbParams = new ClientDbParams(context, db);
            try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(
                    clientDbParams.getMainDb().getAbsolutePath())) {
                android.util.Log.d(TAG, "getWritableDatabase: createFirstSyncTask: dbPath: " + clientDbParams.getMainDb());
                final ISQLiteDatabase dbLocal = connection.getDb();
                if (enableAcquireTaxNumbers(dbLocal)) {
                    final String orders = getOrdersForWhichNeedTaxNumber(dbLocal);
                    if (!TextUtils.isEmpty(orders)) {
                        if (sendRPC(context, db, dbLocal, orders)
                                && TextUtils.isEmpty(getOrdersForWhichNeedTaxNumber(dbLocal))) {
                            hide = true;
                        }
                    } else {
                        hide = true;
                    }
                } else {
                    hide = true;
                }
            }  catch (Exception e) {
                Notification.show(context,R.drawable._ic_notification_error, e.getMessage());
                e.printStackTrace();
            } finally {
                if (hide) {
                    removeFromDb(db);
                }
            }
        }

        /**
         * Reads the preference from the given database's own tblPreferences row, not the global
         * Preferences value, and uses the preference's default when the row is missing.
         */
        private boolean enableAcquireTaxNumbers(ISQLiteDatabase db) {
            boolean res = Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.mDefaultValue;
            try (Cursor cursor = db.query("SELECT PrefValue FROM tblPreferences WHERE Pref_id="
                    + Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.Id)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        res = (cursor.getInt(0) != 0);
                    }
                }
            }
            return res;
        }

        /**
         * The callback imports the server's result file; after a successful import it posts the
         * ready notification and sets the flag that stops the tax thread.
         */
        private boolean sendRPC(Context context, String dbVerId, ISQLiteDatabase db, String orders) throws Exception {
            return RPC.getTaxNumbersForOrders(getShardId(db), orders).execute(context, dbVerId, (rpc, result) -> {
                if (result != null) {
                    if (doExp(result, db, rpc.id.name())) {
                        Notification.ShowNewReady(context);
                        isNewTaxNumberLoaded = true;
                        return true;
                    }
                }
                return false;
            });
        }

        private boolean sendTaxRPC(Context context, String dbVerId, ISQLiteDatabase db, String xmlData) throws Exception {
            return RPC.sendTaxNumbersInfo(xmlData).execute(context, dbVerId, (rpc, result) -> {
                if (result != null) {
                   if (isVisitDataUpload(result, db, rpc.id.name())) {
                       mIsTAXRPCSent = true;
                       return true;
                   }
                }
                return false;
            });
        }

        /**
         * Falls back to shard 0 when tblMobileModuleUser has no row.
         */
        private int getShardId(ISQLiteDatabase db) {
            int shardId = 0;

            try (Cursor cur = db.query("select shardId from tblMobileModuleUser")) {
                if (cur.moveToFirst())
                    shardId = cur.getInt(0);
            }

            return shardId;
        }

        /**
         * The server's file is attached as a second database. The result table is named after the
         * RPC id, and when it is present its rows are copied with SyncStatus 8 and a null
         * SyncSessNo. REPLACE INTO overwrites existing rows that clash on a unique key. The file
         * is detached afterwards and the method returns true only if rows were copied.
         */
        private boolean doExp(File RPCFile, ISQLiteDatabase db, String tableName) {
            boolean res = false;
            db.execSQL("ATTACH DATABASE '" + RPCFile.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY ''" + " ");
            try (Cursor c = db.query("SELECT count(*) FROM " + RPC_DB_ALIAS + ".sqlite_master WHERE name='" + tableName + "'")) {
                if (c.moveToFirst()){
                    if (c.getInt(0) > 0) {
                        db.execSQL("REPLACE INTO tblOutletOrderTAXNumber (OrderNo, TAXNumber, TAXDate, Status, SyncStatus, SyncSessNo) "
                                + "SELECT OrderNo, TAXNumber, TAXDate, Status, 8, null FROM " + RPC_DB_ALIAS + "." + tableName);
                        res = true;
                    }
                }
            }
            db.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
            return res;
        }

        /**
         * Runs inside a transaction on the attached response file. When the result table exists,
         * one OlCard_id is read from rows with a null ErrorMessage and that card header gets
         * SyncStatus 0. The transaction is marked successful even when the table is absent,
         * because nothing was changed in that case. Detaching happens in finally, after the
         * transaction has ended.
         */
        private boolean isVisitDataUpload(File RPCFile, ISQLiteDatabase db, String tableName) {
            boolean result = false;
            String errorMessage = "RPC server response file absent";
            if (RPCFile != null) {
                db.execSQL("ATTACH DATABASE '" + RPCFile.getAbsolutePath() + "' as 'rpc_tax' KEY ''" + " ");
                db.beginTransaction();
                try {
                    final String resultDbTable;
                    final boolean hasResultTable;
                    resultDbTable = "rpc_tax." + tableName;
                    try (Cursor cursor = db.query(SQL_HAS_RPC_RESULT_TABLE.replace("[resultTableName]", tableName))) {
                        hasResultTable = cursor.moveToFirst();
                    }
                    if (hasResultTable) {
                        final String orderId = db.queryForString(
                                SQL_GET_OLCARD_ID_IN_RECEIVE_TABLE.replace("[receivedTable]", resultDbTable)
                        );
                        // The id is quoted with sqlEscapeString, because the template inserts it
                        // as literal SQL.
                        db.execSQL(SQL_MARK_UPLOAD_CARD_H_AS_SYNC.replace("[OLCard_Id]", DatabaseUtils.sqlEscapeString(orderId)));
                        android.util.Log.d(TAG, "isVisitDataUpload: is success");
                        result = true;
                        errorMessage = null;
                    } else {
                        errorMessage = "RPC result database absent";
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                } finally {
                    db.endTransaction();
                    db.execSQL("DETACH DATABASE 'rpc_tax'");
                }
            }
            // errorMessage is null after a successful upload; otherwise it holds the reason for
            // the failure.
            android.util.Log.d(TAG, "isVisitTAXDataRPCUpload error message: " + errorMessage);
            return result;
        }

        /**
         * On API 23 and later, the active network counts as available only if it uses Wi-Fi,
         * cellular, Bluetooth or Ethernet transport. Older versions rely on
         * NetworkInfo.isConnected.
         */
        private boolean isNetworkAvailable(Context context) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connManager.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(network);
                return networkCapabilities != null &&
                        (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            } else {
                NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }
        }

    }

    /**
     * Every message uses one fixed id, so each show replaces the previous notification.
     */
    private static class Notification {
        private static final int NOTIFICATION_ID = TAXNumbersMonitor.class.hashCode();
        /**
         * Cached on the first show, so hide does nothing until a notification has been posted.
         */
        private static NotificationManager mManager = null;

        public static void ShowReady(Context context) {
            show(context, R.drawable.ic_salesworks_notification, context.getString(R.string.msg_tax_numbers_ready));
        }

        public static void ShowNewReady(Context context) {
            show(context, R.drawable.ic_salesworks_notification, context.getString(R.string.msg_tax_numbers_ready));
        }

        public static void hide(Context context) {
            if (mManager!=null)
                mManager.cancel(NOTIFICATION_ID);
        }

        /**
         * Cancels the current notification, then posts an ongoing one that the user cannot clear.
         * Tapping it opens TaxNumbersNotificationActivity in a fresh task, because the flags clear
         * any existing task.
         */
        private static void show(Context context, int icon, String msg) {
            hide(context);
            final Intent openMainIntent = new Intent(context, TaxNumbersNotificationActivity.class);
            openMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            final PendingIntent pending = PendingIntent.getActivity(context,0,openMainIntent, 0);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context
                    , "OTHER_NOTIFICATIONS_CHANNEL_ID")
                    .setSmallIcon(icon)
                    .setTicker(msg)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pending)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(msg);
            final android.app.Notification ntf = builder.build();
            ntf.flags = android.app.Notification.FLAG_ONGOING_EVENT | android.app.Notification.FLAG_NO_CLEAR;
            if (mManager==null)
                mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mManager.notify(NOTIFICATION_ID, ntf);
        }
    }
}
