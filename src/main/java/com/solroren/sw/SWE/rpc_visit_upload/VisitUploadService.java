/*
 * Sends a pending visit request to the server as an RPC and imports the reply into the mobile
 * report tables. onHandleIntent fetches a request from DbVisitUpload only when the main database
 * is open and a network is connected, then hands it to sendRPC. In sendRPC's callback the returned
 * file is attached under the alias rpc_ti, and its result table replaces report rows and marks the
 * request as sent, all inside one transaction. Any error text from the callback or from an
 * exception comes back to onHandleIntent, which stores it and increments the request's try count.
 */
package com.solroren.sw.SWE.rpc_visit_upload;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.content.content_task.ContentTask;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;

import java.io.File;

public class VisitUploadService extends IntentService {

    /**
     * Before running, [exportTable] becomes rpc_ti plus the result table name; in that table
     * RecordType 0 holds the error message, 1 holds header rows and 2 holds detail rows.
     */
    private static final String SQL_CLEAR_MOBILE_REPORTS_H = "DELETE FROM tblMobileReportsH WHERE Report_Id IN(SELECT Report_Id FROM [exportTable] WHERE RecordType=1)";
    /**
     * Details are deleted by the Report_Id values of the returned header rows (RecordType=1), not
     * the detail rows, so every returned report loses all its old details.
     */
    private static final String SQL_CLEAR_MOBILE_REPORTS_D = "DELETE FROM tblMobileReportsD WHERE Report_Id IN(SELECT Report_Id FROM [exportTable] WHERE RecordType=1)";
    private static final String SQL_LOAD_MOBILE_REPORTS_H = "INSERT INTO tblMobileReportsH (OrgStructureID, Report_Id, Merch_Id, Status) SELECT OrgStructureID, Report_Id, Merch_Id, Status FROM [exportTable] WHERE RecordType=1";
    private static final String SQL_LOAD_MOBILE_REPORTS_D = "INSERT INTO tblMobileReportsD (OrgStructureID, Report_Id, Merch_Id, Row_No, Bigint1, Bigint2, Bigint3, Bigint4, Bigint5, Date1, Date2, Date3, Date4, Date5, Num1, Num2, Num3, Num4, Num5, Char1, Char2, Char3, Char4, Char5) SELECT OrgStructureID, Report_Id, Merch_Id, Row_No, Bigint1, Bigint2, Bigint3, Bigint4, Bigint5, Date1, Date2, Date3, Date4, Date5, Num1, Num2, Num3, Num4, Num5, Char1, Char2, Char3, Char4, Char5 FROM [exportTable] WHERE RecordType=2";
    /**
     * [requestId] is replaced by the request's rowid as a decimal long, and sent is stored as a
     * Julian day number in local time.
     */
    private static final String SQL_MARK_REQUEST_AS_SENT = "UPDATE visitSync SET status=1,errorMessage=(SELECT ErrorMessage FROM [exportTable] WHERE RecordType=0),sent=julianday('now','localtime') WHERE rowid=[requestId]";
    /**
     * The bound parameters are the error text and then the request rowid, in the order
     * onHandleIntent passes them.
     */
    private static final String SQL_INCREASE_REQUEST_TRY_COUNT = "UPDATE visitSync SET errorMessage=?,sendTryCount=sendTryCount+1,lastSendTry=julianday('now','localtime') WHERE rowid=?";
    /**
     * This only works while the response file is attached as rpc_ti, since it reads that schema's
     * sqlite_master.
     */
    private static final String SQL_HAS_RPC_RESULT_TABLE = "SELECT 1 FROM rpc_ti.sqlite_master WHERE type='table' AND name='[resultTableName]'";

    /**
     * The handler is bound to the main looper so toasts posted from the IntentService worker
     * thread are shown on the UI thread.
     */
    private final Handler mToastHandler;

    public VisitUploadService()
    {
        super(VisitUploadService.class.getSimpleName());
        mToastHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android 8.0 and later the service calls startForeground with an application-provided
        // notification and also posts the services summary notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = CoreApplication.getApplication()
                    .getServiceNotification(getString(R.string.label_notification_trax_service_is_running));
            startForeground(3, notification);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("VisitUpload", "onHandleIntent() called with: intent = [" + intent + "]");

        // If the main database is closed, request stays null and nothing is sent or recorded.
        DbVisitUpload.Request request = null;
        if (MainDbProvider.isOpened()) {
            request = DbVisitUpload.getRecentUnsentRequest();
        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, hence the null check.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected && request != null) {
            String errorText = null;
            try {
                ISQLiteDatabase db = MainDbProvider.getDb();
                String accessKey = SettingsDbProvider.getDbName(new File(db.getPath()));
                errorText = sendRPC(accessKey, db, request);
            } catch (Exception ex) {
                ex.printStackTrace();
                errorText = ex.getMessage();
            }

            // A null errorText means success; any other text is saved and sendTryCount is
            // incremented, the status stays unchanged, and a failure of this update is only
            // logged.
            if (errorText != null) {
                try {
                    MainDbProvider.execSQL(SQL_INCREASE_REQUEST_TRY_COUNT, errorText, request.getRequestId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        Log.d("VisitUpload", "onHandleIntent() finish");
    }

    /**
     * The callback returns null on success or an error message, and sendRPC returns whatever
     * execute returns, which the caller treats as error text.
     */
    private String sendRPC(String dbAccessKey, ISQLiteDatabase db, DbVisitUpload.Request request) throws Exception {
        return RPC.tikkurilaRefreshData(request.getRequestBody())
                .execute(this, dbAccessKey, (rpc, file) -> {
                    String errorText = null;
                    if (file != null) {
                        db.execSQL("ATTACH DATABASE '" + file.getAbsolutePath() + "' as 'rpc_ti' KEY '' ");
                        db.beginTransaction();

                        try {
                            String exportTable = "rpc_ti." + rpc.id.name();
                            boolean resultExists = false;
                            // For example, if rpc.id.name() is "X", this checks
                            // rpc_ti.sqlite_master for table X, and exportTable is "rpc_ti.X".
                            try (Cursor cursor = db.query(SQL_HAS_RPC_RESULT_TABLE.replace("[resultTableName]", rpc.id.name()))) {
                                resultExists = cursor.moveToFirst();
                            }

                            // The deletes run before the inserts so that reports already stored
                            // are replaced rather than duplicated.
                            if (resultExists) {
                                db.execSQL(SQL_CLEAR_MOBILE_REPORTS_H.replace("[exportTable]", exportTable));
                                db.execSQL(SQL_CLEAR_MOBILE_REPORTS_D.replace("[exportTable]", exportTable));
                                db.execSQL(SQL_LOAD_MOBILE_REPORTS_H.replace("[exportTable]", exportTable));
                                db.execSQL(SQL_LOAD_MOBILE_REPORTS_D.replace("[exportTable]", exportTable));
                                db.execSQL(SQL_MARK_REQUEST_AS_SENT
                                        .replace("[exportTable]", exportTable)
                                        .replace("[requestId]", Long.toString(request.getRequestId())));
                            } else {
                                errorText = "RPC result database absent";
                            }
                            // The transaction is committed even when the result table is missing,
                            // since nothing was written, and the error text still makes the caller
                            // count a failed try.
                            db.setTransactionSuccessful();
                            // Only after a successful import are pending contents marked as
                            // synced, the content task started and the confirmation toast shown.
                            if (errorText == null)
                            {
                                Context context = getApplicationContext();
                                if (DbVisitUpload.hasContentToSync())
                                {
                                    DbVisitUpload.markContentAsSynced();
                                    ContentTask.startTask(context);
                                }
                                mToastHandler.post(() -> Toast.makeText(context, R.string.target_activity_vs_data_sent, Toast.LENGTH_LONG).show());
                            }
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                            // If an exception is thrown before setTransactionSuccessful, the
                            // finally block rolls back every change.
                            errorText = ex.getMessage();
                        }
                        finally {
                            // Ending the transaction and detaching on every path after ATTACH
                            // leaves the alias rpc_ti free for the next run.
                            db.endTransaction();
                            db.execSQL("DETACH DATABASE 'rpc_ti'");
                        }
                    } else {
                        // A null response file is reported as an error, so the request stays
                        // unsent and its try count rises.
                        errorText = "RPC server response file absent";
                    }
                    return errorText;
                });
    }
}
