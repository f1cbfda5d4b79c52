/*
 * Runs one background send-and-import cycle per incoming intent, with subclasses supplying each
 * piece. onHandleIntent asks the subclass for an action type and, only while the main database is
 * open, for an XML payload. If a network is connected and the payload is non-empty, recurseSendRPC
 * sends it. Each attempt builds an RPC from the subclass, runs it against a database name derived
 * from the database file, and hands any returned file to exportData. Failed attempts are retried
 * after a fixed pause, and a final failure is only logged.
 */
package com.solroren.sw.SWE.image_recognition;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class IRSessionsService extends IntentService {

    protected Handler mToastHandler;

    public IRSessionsService() {
        super(IRSessionsService.class.getSimpleName());
        // Bound to the main looper, so anything posted here runs on the UI thread rather than on
        // the intent worker thread.
        mToastHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("MyTag", "onHandleIntent start");
        int actionType = getActionType(intent);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        String xml = "";
        // With the database closed, xml stays empty and the send below is skipped.
        if (MainDbProvider.isOpened()) {
            xml = getXML(intent, actionType);
        }

        if (activeNetwork != null && activeNetwork.isConnected() && !TextUtils.isEmpty(xml)) {
            try {
                ISQLiteDatabase db = MainDbProvider.getDb();
                // Each intent gets a fresh counter, so retries never carry over between intents.
                recurseSendRPC(new AtomicInteger(), db, actionType, xml);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("MyTag", "onHandleIntent stop");
    }

    /**
     * Метод, в котором получаем тип действия
     */
    protected abstract int getActionType(Intent intent);


    protected abstract String getXML(Intent intent, int actionType);

    /**
     * Метод целенаправленно вызывает повторную отправку запроса
     */

    private void recurseSendRPC(AtomicInteger retryCount, final ISQLiteDatabase db, int actionType, String xml)
            throws InterruptedException {
        try {
            String dbName = SettingsDbProvider.getDbName(new File(db.getPath()));
            sendRPC(dbName, db, xml, actionType);
        } catch (Exception e) {
            // The same counter is shared by every recursive call. The first and second failures
            // reach counts 1 and 2, and each is followed by a 10-second sleep. The third failure
            // returns quietly, so at most three sends are made.
            if (retryCount.incrementAndGet() == 3) {
                return;
            }
            Thread.sleep(10000);
            recurseSendRPC(retryCount, db, actionType, xml);
        }
    }

    private void sendRPC(String dbName, final ISQLiteDatabase db, String xml, int actionType) throws Exception {
        getRestSyncRequestParams(actionType, xml).execute(this, dbName, (r, f) -> {
            // A null file means there is nothing to import; the callback returns null either way.
            if (f != null) {
                exportData(db, actionType, r, f);
            }
            return null;
        });
    }

    protected abstract RPC getRestSyncRequestParams(int actionType, String xml) throws
            Exception;

    protected abstract void exportData(ISQLiteDatabase db, int actionType, RPC rpc, File f);

}
