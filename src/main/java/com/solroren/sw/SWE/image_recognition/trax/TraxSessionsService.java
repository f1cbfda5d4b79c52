/*
 * Runs Trax image-recognition sync jobs as an Android service, with one integer action type from
 * the intent choosing among three jobs: uploading sessions, downloading results for processed
 * sessions, or sending the Firebase token. The same action value picks the XML payload in getXML,
 * the RPC request in getRestSyncRequestParams and the import routine in exportData. Each import
 * routine attaches the sync result file as the SQLite database aliased RPC, copies or reads its
 * table inside a transaction, then always detaches it. The S_FIREBASE_TOKEN_SYNCED preference is
 * shared state: exportMessage and exportToken write it, and getXML reads it to decide whether the
 * token rides along with an upload.
 */
package com.solroren.sw.SWE.image_recognition.trax;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.image_recognition.IRSessionsService;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class TraxSessionsService extends IRSessionsService {
    /**
     * Intent extra holding a JSON array of session ids, read only for
     * ACTION_TYPE_DOWNLOAD_SESSIONS_RESULTS.
     */
    public static final String KEY_PROCESSED_SESSIONS = "trax_processed_sessions";
    /**
     * Intent extra holding one of the ACTION_TYPE_ values; when it is absent, getActionType falls
     * back to uploading.
     */
    public static final String KEY_INTENT_ACTION_TYPE = "intent_action_type";

    public static final int ACTION_TYPE_UPLOAD_SESSIONS = 0;
    public static final int ACTION_TYPE_DOWNLOAD_SESSIONS_RESULTS = 1;
    public static final int ACTION_TYPE_SEND_TOKEN = 2;

    /**
     * Read once in the constructor; when true, exportResults writes facing data and session states
     * but skips the three questionnaire response tables.
     */
    private boolean isTestMode;
    /**
     * Schema alias for the attached result file; every export query names its table as RPC.<rpc id
     * name>.
     */
    private static final String RPC_DB_ALIAS = "RPC";

    public TraxSessionsService() {
        // The test-mode value is fixed for the lifetime of this service instance, so changing the
        // preference affects only the next instance.
        isTestMode = UserPrefs.getObj().USE_TRAX_TEST_MODE.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and above the service is moved to the foreground with notification id 3, and
        // the shared services summary notification is posted as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(3, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_trax_service_is_running)));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        // Stops the service when the app's task is removed, instead of letting it keep running.
        stopSelf();
    }

    @Override
    protected int getActionType(Intent intent) {
        return intent.getIntExtra(KEY_INTENT_ACTION_TYPE, ACTION_TYPE_UPLOAD_SESSIONS);
    }

    @Override
    protected String getXML(Intent intent, int actionType) {
        switch (actionType) {
            case ACTION_TYPE_UPLOAD_SESSIONS:
                String xml = DbTraxHelper.getSessionsXml();

                // The token is appended only when the flag is explicitly stored as false; a
                // missing flag defaults to true, so no token is sent.
                if (!SharedPrefsHlpr.getBoolean("S_FIREBASE_TOKEN_SYNCED", true)) {
                    String firebaseToken = SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", null);
                    // An empty or missing token adds nothing, so the payload stays the plain
                    // sessions XML.
                    xml += TextUtils.isEmpty(firebaseToken) ? "" : String.format(Locale.UK, "<firebaseToken>%s</firebaseToken>", firebaseToken);
                }

                return xml;
            case ACTION_TYPE_DOWNLOAD_SESSIONS_RESULTS:
                String xmlSessions = null;
                JSONArray array = null;
                try {
                    // A malformed extra throws JSONException, which is caught below, so null is
                    // returned and no sessions are marked.
                    array = new JSONArray(intent.getStringExtra(KEY_PROCESSED_SESSIONS));
                    String jsSessionsList, xmlSessionsList;
                    jsSessionsList = "'{";
                    xmlSessionsList = "<sessions>";
                    for (int i = 0; i < array.length(); i++) {
                        // The XML keeps each id exactly as received, while the list for the
                        // database query is uppercased and has single quotes doubled for use as
                        // SQL literals.
                        xmlSessionsList += "<session>" + array.optString(i) + "</session>";
                        // Each pass appends "ID}', '{", so ["ab","cd"] builds "'{AB}', '{CD}',
                        // '{"; cutting the last four characters leaves "'{AB}', '{CD}'".
                        jsSessionsList += String.format("%s}', '{", array.optString(i).toUpperCase().replace("'", "''"));
                    }
                    xmlSessionsList += "</sessions>";
                    xmlSessions = xmlSessionsList;
                    // With an empty array the substring cut would leave the bare "'{" fragment, so
                    // marking is skipped and only "<sessions></sessions>" is sent.
                    if (array.length() > 0)
                        DbTraxHelper.markSessionsPushReceived(jsSessionsList.substring(0, jsSessionsList.length() - 4));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return xmlSessions;
            case ACTION_TYPE_SEND_TOKEN:
                return String.format(Locale.UK, "<firebaseToken>%s</firebaseToken>",
                        SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", null));
        }

        // Any action value outside the three constants yields no payload.
        return null;
    }

    @Override
    protected void exportData(ISQLiteDatabase db, int actionType, RPC rpcQuery, File fSync) {
        // Results and token replies get their own import, while the upload action and any other
        // value go through exportMessage.
        if (actionType == ACTION_TYPE_DOWNLOAD_SESSIONS_RESULTS) {
            exportResults(fSync, db, rpcQuery.id.name());
        } else if (actionType == ACTION_TYPE_SEND_TOKEN) {
            exportToken(fSync, db, rpcQuery.id.name());
        } else {
            exportMessage(fSync, db, rpcQuery.id.name());
        }
    }

    @Override
    protected RPC getRestSyncRequestParams(int action, String xmlData) throws Exception {
        // Unknown action values map to the upload request, matching the fallback in getActionType
        // and exportData.
        switch (action) {
            case ACTION_TYPE_DOWNLOAD_SESSIONS_RESULTS:
                return RPC.dnloadTraxResults(xmlData);
            case ACTION_TYPE_SEND_TOKEN:
                return RPC.setupFirebaseToken(xmlData);
            default:
                return RPC.uploadTraxSession(xmlData);
        }
    }

    private void exportMessage(File fSync, ISQLiteDatabase db, String query) {
        // Attaches the result file so the upload reply table can be joined directly with
        // tblTraxSessions in one SQL statement.
        db.execSQL("ATTACH DATABASE '" + fSync.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "'  KEY '' ");
        db.beginTransaction();
        try {
            db.execSQL(SQL_TRAX_SESSIONS_UPLOAD_RESULT.replace("[export_table]", String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, query)));

            // Starts from the stored flag (false if absent); it becomes true when at least one
            // returned row has a null Message, otherwise the current value is written back
            // unchanged.
            boolean hasFirebaseSyncError = SharedPrefsHlpr.getBoolean("S_FIREBASE_TOKEN_SYNCED", false);
            Cursor hasError = db.query(String.format(Locale.UK, "SELECT 1 FROM  %s.%s WHERE Message ISNULL", RPC_DB_ALIAS, query));
            if (hasError != null && hasError.moveToFirst()) {
                hasFirebaseSyncError = hasError.getInt(0) != 0;
            }
            if (hasError != null)
                hasError.close();
            SharedPrefsHlpr.putBoolean("S_FIREBASE_TOKEN_SYNCED", hasFirebaseSyncError);

            // Reached only if every statement succeeded; on an exception the transaction ends
            // without being marked successful, so its writes roll back, while the preference may
            // already have been saved.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            // Detaching sits in finally so the alias is free for the next attach even after a
            // failure.
            db.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
    }

    private void exportResults(File fSync, ISQLiteDatabase db, String query) {
        db.execSQL("ATTACH DATABASE '" + fSync.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        db.beginTransaction();
        try {
            String exportTableName = String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, query);
            // Steps run in order: facing rows, then response rows unless in test mode, then
            // marking sessions with ProcessedState 2, and finally the check for unsynced visits.
            db.execSQL(SQL_OUTLET_FACING_RESULTS.replace("[export_table]", exportTableName));

            if (!isTestMode) {
                db.execSQL(SQL_RESPONSES_H_RESULTS.replace("[export_table]", exportTableName));
                db.execSQL(SQL_QUEST_RESPONSES_RESULTS.replace("[export_table]", exportTableName));
                db.execSQL(SQL_RESPONSES_SINGLE_D_RESULTS.replace("[export_table]", exportTableName));
            }

            db.execSQL(SQL_MARK_SESSIONS_DATA_RECEIVED.replace("[export_table]", exportTableName).replace("[state]", String.valueOf(2)));

            //has processed not sync/not closed visits?
            boolean hasNotSyncVisits = db.queryForLong(SQL_HAS_NOT_SYNCED_VISITS.replace("[export_table]", exportTableName)) > 0;
            if (hasNotSyncVisits)
                mToastHandler.post(() -> Toast.makeText(getApplicationContext(), R.string.label_daily_report_data_received, Toast.LENGTH_LONG).show());

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
    }

    private void exportToken(File fSync, ISQLiteDatabase db, String query) {
        db.execSQL("ATTACH DATABASE '" + fSync.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "'  KEY '' ");
        db.beginTransaction();
        try {
            String fromClause = String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, query);
            // The reply's result column is read as a number, and any nonzero value stores true in
            // S_FIREBASE_TOKEN_SYNCED.
            boolean hasErrorFirebaseToken = db.queryForLong(String.format(Locale.UK, "SELECT result FROM  %s", fromClause)) != 0;
            SharedPrefsHlpr.putBoolean("S_FIREBASE_TOKEN_SYNCED", hasErrorFirebaseToken);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
    }

    /**
     * Inserts the upload result into tblTraxSessions: copies the returned "Message" of each session
     * and sets "SyncStatus" to 8 when the session has neither a message nor a failure,
     * otherwise keeps the current "SyncStatus".
     */
    private static final String SQL_TRAX_SESSIONS_UPLOAD_RESULT =
            "REPLACE INTO tblTraxSessions(" +
                    "                       SessionId  " +
                    "                       , OlCard_id  " +
                    "                       , Document_ID  " +
                    "                       , Timestamp  " +
                    "                       , Message  " +
                    "                       , ProcessedState  " +
                    "                       , Failed  " +
                    "                       , SyncStatus  " +
                    "                       , TraxType) " +
                    "SELECT ts.SessionId, " +
                    "       ts.OlCard_id, " +
                    "       ts.Document_ID, " +
                    "       ts.Timestamp, " +
                    "       ps.Message, " +
                    "       ts.ProcessedState, " +
                    "       ts.Failed, " +
                    "       CASE WHEN (ps.Message ISNULL AND ts.Failed ISNULL) THEN 8 ELSE ts.SyncStatus END, " +//prevent sync already sent and received sessions
                    "       ts.TraxType " +
                    " FROM tblTraxSessions ts " +
                    "       INNER JOIN [export_table] ps ON ps.SessionId = ts.SessionId ";

    /**
     * Takes only rows with RecortType 0 from the result file, stamps each with the newest Edit
     * from tblOutletCardH for the session's card, and writes IsSetup as 0; REPLACE overwrites any
     * row that clashes on a unique key.
     */
    private static final String SQL_OUTLET_FACING_RESULTS =
            "REPLACE INTO tblOutletFacing(" +
                    "   OlCard_id, " +
                    "   Product_id, " +
                    "   Edit, " +
                    "   Price, " +
                    "   IsSetup, " +
                    "   IsPresent) " +
                    "SELECT ts.OlCard_id, " +
                    "   ps.Product_id, " +
                    "   (SELECT oh.Edit FROM tblOutletCardH oh WHERE oh.OLCard_Id = ts.OlCard_id ORDER BY oh.Edit DESC LIMIT 1), " +//get last edit timestamp from tblOutletCardH
                    "   ps.Price, " +
                    "   0 , " +
                    "   ps.IsPresent " +
                    "FROM [export_table] ps " +
                    "   INNER JOIN tblTraxSessions ts ON ps.SessionId = ts.SessionId " +
                    "   LEFT JOIN tblOutletCardH och ON och.OLCard_Id = ts.OlCard_id " +
                    "WHERE ps.RecortType = 0";

    /**
     * Builds one response header for each distinct Response_ID/Document_ID pair among RecortType 1
     * rows, using the session Timestamp as Dlm and Status 2.
     */
    private static final String SQL_RESPONSES_H_RESULTS =
            "REPLACE INTO tblResponsesH(" +
                    "   Response_ID, " +
                    "   Document_ID, " +
                    "   Dlm, " +
                    "   Status)" +
                    "SELECT DISTINCT" +
                    "   ps.Response_ID, " +
                    "   ps.Document_ID, " +
                    "   ts.Timestamp, " +
                    "   2" +
                    " FROM tblTraxSessions ts " +
                    "   INNER JOIN [export_table] ps ON ps.SessionId = ts.SessionId " +
                    "      AND ps.RecortType = 1";

    /**
     * Stores the session's OlCard_id as Visit_Id; the inner join with tblOutletCardH drops
     * sessions whose card has no header row.
     */
    private static final String SQL_QUEST_RESPONSES_RESULTS =
            "REPLACE INTO tblQuestionnaireResponse(" +
                    "    Response_Id, " +
                    "    Visit_Id, " +
                    "    Ol_id, " +
                    "    Dlm, " +
                    "    SyncStatus)" +
                    "SELECT DISTINCT" +
                    "    ps.Response_ID, " +
                    "    ts.OlCard_id, " +
                    "    och.OL_Id, " +
                    "    ts.Timestamp, " +
                    "    0" +
                    " FROM tblTraxSessions ts " +
                    "    INNER JOIN [export_table] ps ON ps.SessionId = ts.SessionId " +
                    "      AND ps.RecortType = 1 " +
                    "    INNER JOIN tblOutletCardH och ON och.OLCard_Id = ts.OlCard_id";

    /**
     * Copies the answer details for RecortType 1 rows, limited to sessions known locally in
     * tblTraxSessions.
     */
    private static final String SQL_RESPONSES_SINGLE_D_RESULTS =
            "REPLACE INTO tblResponsesSingleD(" +
                    "   Response_ID, " +
                    "   Item_ID, " +
                    "   ResponseValue, " +
                    "   ExternalCode, " +
                    "   ResponseValueId) " +
                    "SELECT ps.Response_ID, " +
                    "   ps.Item_ID, " +
                    "   ps.ResponseValue, " +
                    "   ps.ExternalCode, " +
                    "   ps.ResponseValueId " +
                    "FROM [export_table] ps " +
                    "WHERE ps.RecortType = 1 " +
                    "   AND ps.SessionId IN (SELECT SessionId FROM tblTraxSessions)";

    /**
     * Marks every session that appears in the result table, whatever its RecortType; exportResults
     * fills [state] with 2.
     */
    private static final String SQL_MARK_SESSIONS_DATA_RECEIVED =
            "UPDATE tblTraxSessions " +
                    "SET ProcessedState = [state] " +
                    "WHERE SessionId IN (SELECT DISTINCT SessionId FROM [export_table])";

    /**
     * Returns 1 if any received session belongs to a visit that is not synced yet
     */
    private static final String SQL_HAS_NOT_SYNCED_VISITS =
            "SELECT 1 WHERE EXISTS (" +
                    " SELECT och.OlCard_id" +
                    " FROM tblTraxSessions ts" +
                    " INNER JOIN [export_table] ps ON ps.SessionId = ts.SessionId" +
                    " INNER JOIN tblOutletCardH och ON och.OLCard_Id = ts.OlCard_id" +
                    " AND (och.SyncStatus != 0 OR och.SyncSessNo IS NULL)" +
                    ")";
}
