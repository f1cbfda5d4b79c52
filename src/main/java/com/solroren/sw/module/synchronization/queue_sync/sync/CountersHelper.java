/*
 * Sends a locally kept count of canceled visits to the server by RPC and reconciles it with the
 * server's reply. Separately, it pulls the user's min, current and max values for the OLCard,
 * OrderNo, Outlet and WOrderRequest counters into the main database. Both flows go through RPC
 * execute with a callback that gets the RPC and a reply database file. That file is attached to
 * the main database under an alias, the reply table named after the RPC id is read, results are
 * written inside a transaction, and then the transaction is ended and the file detached. All
 * exceptions are printed and swallowed, so callers never see a failure.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;
import com.solroren.swe.sync.ie.ClientDbParams;

import java.io.File;
import java.util.Locale;

public class CountersHelper {

    /**
     * [export_table] is replaced with "alias.id" before use, and exportResults reads the columns
     * by index 0 to 11, so their order here fixes the order of the UPDATE values.
     */
    private static final String SQL_RPC_COUNTERS = "SELECT "
            + "OLCardMinValue, OLCardCurrentValue, OLCardMaxValue, "
            + "OrderNoMinValue, OrderNoCurrentValue, OrderNoMaxValue, "
            + "OutletMinValue, OutletCurrentValue, OutletMaxValue, "
            + "WOrderRequestMinValue, WOrderRequestCurrentValue, WOrderRequestMaxValue "
            + "FROM [export_table] ";

    private static final String SQL_GET_SHARD_ID    = "SELECT ShardId FROM tblMobileModuleUser";

    /**
     * Its placeholder is spelled [exportTable], unlike SQL_RPC_COUNTERS, and each is replaced by
     * its own literal.
     */
    private static final String SQL_CURRENT_COUNTER = "SELECT OLCardCurrentValue FROM [exportTable]";

    private static final String TAG = "CountersHelper";
    /**
     * Used only by exportResults; the canceled-visit path attaches its reply under the separate
     * alias RPC_COUNTERS.
     */
    private static final String RPC_DB_ALIAS = "RPC";

    /**
     * Returns silently unless the main database is open and a network is connected or connecting;
     * only a positive pending count starts an RPC, and the database name is derived from the
     * folder of the open database's path.
     */
    public void sendCanceledVisitCounter(Context context) {
        if (!MainDbProvider.isOpened() || !isNetworkConnected(context))
            return;

        long counterToSend = Preferences.getObj().L_COUNTER_OF_CANCELED_VISIT_TO_SEND.get();

        if (counterToSend > 0) {
            try {
                ISQLiteDatabase db = MainDbProvider.getDb();
                File mDbFolder = new File(db.getPath());
                String mDbName = SettingsDbProvider.getDbName(mDbFolder);
                sendCounterRPC(context, mDbName, db, counterToSend);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void sendCounterRPC(Context context, String mDbName, ISQLiteDatabase db, long counterToSend) throws Exception {
        // When importDb is null nothing is changed, so the pending count in preferences stays as
        // it was for a later call.
        RPC.sendCanceledVisitCounterRpc(counterToSend).execute(context, mDbName, (rpc1, importDb) -> {

            if (importDb != null) {

                db.execSQL("ATTACH DATABASE '" + importDb.getAbsolutePath() + "' as '" +
                        "RPC_COUNTERS" + "' KEY '' ");

                boolean sendNext = false;
                db.beginTransaction();
                try {
                    Preferences preferences = Preferences.getObj();
                    // For an RPC id named Foo this becomes "SELECT OLCardCurrentValue FROM
                    // RPC_COUNTERS.Foo".
                    String sql = SQL_CURRENT_COUNTER.replace("[exportTable]", "RPC_COUNTERS"
                            + ".".concat(rpc1.id.name()));

                    final long counterInMbd = preferences.L_COUNTER_OF_CANCELED_VISIT.get();
                    final long counterFromCDB = db.queryForLong(sql);

                    Log.d(TAG, "counterInMbd = " + counterInMbd + ", \n" +
                            " counterFromCDB = " + counterFromCDB);

                    // Example: local 5, server 5 clears the pending count; local 5, server 7
                    // stores 7 and clears it; local 5, server 3 calls sendCanceledVisitCounter
                    // again, which runs after this transaction ends and RPC_COUNTERS is detached.
                    if (counterInMbd == counterFromCDB) {
                        // Local value matches the server, nothing left to send
                        preferences.L_COUNTER_OF_CANCELED_VISIT_TO_SEND.set(0L);
                    } else if (counterFromCDB > counterInMbd) {
                        // If something went wrong then counterFromCDB > counterInMbd
                        // Save the larger value
                        preferences.L_COUNTER_OF_CANCELED_VISIT.set(counterFromCDB);
                        preferences.L_COUNTER_OF_CANCELED_VISIT_TO_SEND.set(0L);
                    } else {
                        // Send next
                        sendNext = true;
                    }
                    // Skipped when an exception is thrown, so endTransaction then rolls back the
                    // database changes made here.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    // Detach comes after endTransaction because SQLite refuses to detach a
                    // database inside an open transaction.
                    db.execSQL("DETACH DATABASE '" + "RPC_COUNTERS" + "'");
                }
                if (sendNext) {
                    sendCanceledVisitCounter(context);
                }
            }
            return null;
        });
    }

    /**
     * Returns false when there is no active network, so a missing connection never reaches
     * getActiveNetworkInfo's result methods.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }


    /**
     * Opens the main database at the path from ClientDbParams and closes it when the try block
     * exits; a shard id of 0 or less, including the 0 returned when no row exists, skips the RPC.
     */
    void updateCounters(Context context, String dbName) {
        final ClientDbParams mParams = new ClientDbParams(context, dbName);
        try (final MainDbProvider.IConnection conn = MainDbProvider.openMainDb(mParams.getMainDb().getAbsolutePath())) {

            final ISQLiteDatabase db = conn.getDb();
            int userShardId = getShardId(db);
            if (userShardId > 0) {
                sendGetUserCountersRPC(context, dbName, db, userShardId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first row's ShardId and returns 0 when the cursor is null or empty.
     */
    private int getShardId(final ISQLiteDatabase db) {
        int isShardId = 0;
        try (final Cursor c = db.query(SQL_GET_SHARD_ID)) {
            if (c != null && c.moveToFirst()) {
                isShardId = c.getInt(0);
            }
        }
        return isShardId;
    }

    private void sendGetUserCountersRPC(Context context, String dbName, ISQLiteDatabase db, int userShardId) throws Exception {
        RPC.getUserCounters(userShardId).execute(
                context, dbName, (rpc, importDb) -> {
                    if (importDb != null) {
                        exportResults(importDb, db, rpc.id.name());
                    }
                    return null;
                }
        );
    }

    /**
     * Attaches the reply file as RPC and reads the last row of RPC.<id>, with Locale.UK so the
     * name format does not depend on the device locale. It writes the row's twelve values into
     * tblMobileModuleUser and then tmpMobileModuleUser. An empty reply updates nothing, but the
     * transaction is still marked successful.
     */
    private void exportResults(File dbFile, ISQLiteDatabase db, String id) {

        db.execSQL("ATTACH DATABASE '" + dbFile.getAbsolutePath() + "' as '"
                + RPC_DB_ALIAS + "' KEY '' ");

        db.beginTransaction();
        try {

            String queryCounters = SQL_RPC_COUNTERS.replace("[export_table]",
                    String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, id));
            try (final Cursor countersIterator = db.query(queryCounters)) {
                if (countersIterator != null && countersIterator.moveToLast()) {
                    // The UPDATE has no WHERE clause, so every row of the table receives the
                    // values; getLong indexes must follow the column order of SQL_RPC_COUNTERS.
                    String queryUpdateUserCounters =
                            "UPDATE " + "tblMobileModuleUser"
                                    + " SET "
                                    + "OLCardMinValue" + " = " + countersIterator.getLong(0) + ", "
                                    + "OLCardCurrentValue" + " = " + countersIterator.getLong(1) + ", "
                                    + "OLCardMaxValue" + " = " + countersIterator.getLong(2) + ", "
                                    + "OrderNoMinValue" + " = " + countersIterator.getLong(3) + ", "
                                    + "OrderNoCurrentValue" + " = " + countersIterator.getLong(4) + ", "
                                    + "OrderNoMaxValue" + " = " + countersIterator.getLong(5) + ", "
                                    + "OutletMinValue" + " = " + countersIterator.getLong(6) + ", "
                                    + "OutletCurrentValue" + " = " + countersIterator.getLong(7) + ", "
                                    + "OutletMaxValue" + " = " + countersIterator.getLong(8) + ", "
                                    + "WOrderRequestMinValue" + " = " + countersIterator.getLong(9) + ", "
                                    + "WOrderRequestCurrentValue" + " = " + countersIterator.getLong(10) + ", "
                                    + "WOrderRequestMaxValue" + " = " + countersIterator.getLong(11);


                    db.execSQL(queryUpdateUserCounters);
                    // The same statement is reused by swapping the table name, so both tables
                    // always receive identical values.
                    db.execSQL(queryUpdateUserCounters.replace("tblMobileModuleUser", "tmpMobileModuleUser"));


                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            db.endTransaction();

            db.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
    }
}
