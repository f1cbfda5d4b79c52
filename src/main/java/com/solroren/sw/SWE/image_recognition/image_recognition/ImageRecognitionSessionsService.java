/*
 * A background service that exchanges image-recognition session data with a server, with one job
 * per action type. The overrides turn an intent's action type into an XML payload read from the
 * local database, pick the RPC call for that type, and route the result file to a handler. Each
 * handler attaches the result file as database RPC, fills placeholders such as [export_table] in
 * SQL templates, and updates sessions, response tables and states inside one transaction before
 * detaching. Some handlers then restart the service with a follow-up action: upload leads to
 * visible sections and then responses, and deactivate leads to deactivated responses.
 */
package com.solroren.sw.SWE.image_recognition.image_recognition;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.image_recognition.IRSessionsService;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.content_task.ContentTask;
import com.solroren.sw.module.content.photo_report.ImageRecognitionContentHelper;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;

import java.io.File;
import java.util.Locale;

public class ImageRecognitionSessionsService extends IRSessionsService {

    /**
     * These select which state update importResults applies after it writes the received
     * responses: the regular session-state step, the response-sections step, or the
     * deactivated-sessions step.
     */
    private static final int IMPORT_RESULTS = 0;
    private static final int IMPORT_RESULTS_VISIBLE_SECTIONS = 1;
    private static final int IMPORT_RESULTS_DEACTIVETED =2;

    /**
     * These values travel in the intent extra KEY_INTENT_ACTION_TYPE and drive getXML,
     * getRestSyncRequestParams and exportData. When the extra is absent, getActionType falls back
     * to the upload type 3.
     */
    public static final int ACTION_TYPE_UPLOAD_IC_DATA = 3;
    public static final int ACTION_TYPE_UPDATE_PROCESS_STATUS = 5;

    public static final int ACTION_TYPE_DOWNLOAD_IC_DATA = 4;
    public static final int ACTION_TYPE_DEACTIVATE_SCENES = 6;
    public static final int ACTION_TYPE_VISIBLE_SECTIONS = 7;
    public static final int ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES = 8;
    public static final int ACTION_TYPE_DEACTIVETED_GET_RESPONSES = 9;
    public static final int ACTION_TYPE_IR_REASONS_SESSION_NO_RESULT = 10;

    public static final String KEY_INTENT_ACTION_TYPE = "intent_action_type";

    private static final String TAG = "ProcessState";


    /**
     * Rewrites each session that appears in the result table and leaves all others alone because
     * of the INNER JOIN. Every column is copied from the existing row so that REPLACE keeps it. A
     * row with no Message gets the substituted [ProcessState] and [SyncStatus]; a row with a
     * Message keeps both and stores the message. Example: exportResults on a regular app
     * substitutes 3 and 0, so a session in the result with Message NULL ends with ProcessState 3,
     * SyncStatus 0 and ErrorMessage NULL.
     */
    private static final String SQL_IR_SESSIONS_UPLOAD_RESULT =
            "REPLACE INTO tblImgRecognitionSessions (SessionId, Response_Id, Section_Id, StepNumber, " +
                    "ProcessState, ErrorMessage, SyncStatus, VisitStats, IRStatus, " +
                    "CloneVisitStats, " +
                    "ResponcesReceivedVisitStats, "
                    + "CreationDate, MobileRecognitionCompleted) "
                    + "SELECT irs.SessionId, irs.Response_Id, irs.Section_Id, irs.StepNumber, "
                    + "CASE WHEN ers.Message ISNULL THEN [ProcessState] ELSE irs.ProcessState END, "
                    + "ers.Message, CASE WHEN ers.Message ISNULL THEN [SyncStatus] ELSE irs.SyncStatus END, irs.VisitStats, irs.IRStatus, irs.CloneVisitStats, irs.ResponcesReceivedVisitStats, "
                    + "irs.CreationDate, irs.MobileRecognitionCompleted "
                    + "FROM tblImgRecognitionSessions irs "
                    + "INNER JOIN [export_table] ers ON irs.SessionId = ers.SessionId";


    /**
     * The result table carries several kinds of rows. RecordType 3 rows hold the per-image Status
     * and Reason for content files, so this template is used both for response imports and for the
     * no-result reasons import.
     */
    private static final String SQL_CONTENT_FILES_IMAGES_RESULTS =
            "REPLACE INTO tblContentFileImages(ContentFileId, ImageId, Status, Reason) " +
                    "SELECT ps.ContentFileId, ps.ImageId, ps.Status, ps.Reason " +
                    "FROM [export_table] ps " +
                    "WHERE ps.RecordType = 3 ";

    /**
     * Advances the section state by one for each response the server returned without a message,
     * for example from 2 to 3. A response with a message keeps its state and records the message.
     */
    private static final String SQL_IR_UPDATE_INFO_STATE = "REPLACE INTO tblResponseSectionsInfoState ( Response_Id, ProcessState, ErrorMessage ) " +
            "SELECT rsis.Response_Id, CASE WHEN et.Message ISNULL THEN (rsis.ProcessState + 1) ELSE rsis.ProcessState END, et.Message " +
            "FROM tblResponseSectionsInfoState rsis INNER JOIN [export_table] et "+
            "ON rsis.Response_Id = et.Response_Id";

    // Checks whether any visit of the received sessions is not synced yet
    private static final String SQL_HAS_NOT_SYNCED_VISITS =
            "SELECT 1 " +
                    "WHERE EXISTS ( SELECT och.OlCard_id " +
                    "FROM tblImgRecognitionSessions irs " +
                    "INNER JOIN [export_table] ps ON ps.SessionId = irs.SessionId " +
                    "INNER JOIN ( " +
                    "SELECT tbl.Visit_Id, tbl.Response_Id " +
                    "FROM tblQuestionnaireResponse tbl " +
                    "UNION ALL " +
                    "SELECT tmp.Visit_Id, tmp.Response_Id " +
                    "FROM tmpQuestionnaireResponse tmp " +
                    ") qr " +
                    "ON qr.Response_Id = irs.Response_Id " +
                    "INNER JOIN tblOutletCardH och ON och.OLCard_Id = qr.Visit_Id AND (och.SyncStatus != 0" +
                    " OR och.SyncSessNo IS NULL))";

    /**
     * Resets SyncStatus to 0 on each content record whose ContentID matches a session that now has
     * SyncStatus 0. The upload result sets that value on sessions the server accepted.
     */
    private static final String SQL_UPDATE_CONTENT_SYNC_STATUS =
            "REPLACE INTO tblContent ( ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus ) "+
                    "SELECT c.ContentID, c.ContentName, c.Description, c.Status, c.ReadyToUse, 0 " +
                    "FROM tblContent c " + "INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = c.ContentID "+
                    "WHERE irs.SyncStatus = 0";

    /**
     * This is a template: the three state placeholders and the commented-out syncStatus slot are
     * filled by each caller. When the slot is left as it is, it stays an SQL comment. When a
     * caller replaces it with ", SyncStatus = 0 ", that becomes an extra assignment.
     * ResponcesReceivedVisitStats is always set from CloneVisitStats for every session listed in
     * the result.
     */
    private static final String SQL_MARK_SESSIONS_DATA_RECEIVED =
            "UPDATE tblImgRecognitionSessions " +
                    "SET ProcessState = (CASE WHEN ProcessState IN ([state5], [state6]) THEN [state7] ELSE ProcessState END), " +
                    "ResponcesReceivedVisitStats = CloneVisitStats /*[syncStatus]*/ " +
                    "WHERE SessionId IN (SELECT DISTINCT SessionId FROM [export_table])";


    private static final String SQL_NOT_RECEIVED_RESPONSES_YET = "SELECT ifnull( group_concat('''' || SessionId || '''', ', '), '' ) " +
            "FROM tblImgRecognitionSessions " +
            "WHERE SessionId IN ([where] ) " +
            "AND SessionId NOT IN ( " +
            "SELECT SessionId " +
            "FROM [export_table])";


    /**
     * Deletes the stored single responses of read-only document items that belong to the responses
     * of the received sessions. [ResponsesTable] is filled with each single-response table in
     * turn. Rows are matched on the concatenated key text, e.g. Response_Id R, Item_Id 5 and
     * StepNumber 1 compare as R51.
     */
    private static final String SQL_DELETE_RESPONSES_SINGLE_D =
            "DELETE FROM [ResponsesTable] WHERE Response_Id || Item_Id || StepNumber IN ( " +
                    "SELECT DISTINCT rsd.Response_Id || rsd.Item_Id || rsd.StepNumber " +
                    "FROM [export_table] et " +
                    "INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = et.SessionId " +
                    "INNER JOIN [ResponsesTable] rsd ON irs.Response_Id = rsd.Response_Id "+
                    "INNER JOIN tblDocumentItems di ON di.Item_Id = rsd.Item_Id AND di.IsReadOnly )";


    /**
     * This is the table-response counterpart of the single-response delete. Reference_Id is part
     * of the concatenated key, so each referenced row of a read-only item is removed separately.
     */
    private static final String SQL_DELETE_RESPONSES_TABLE_D =
            "DELETE FROM [ResponsesTable] WHERE Response_Id || Item_Id || Reference_Id || StepNumber IN ( " +
                    "SELECT DISTINCT rtd.Response_Id || rtd.Item_Id || rtd.Reference_Id || rtd.StepNumber " +
                    "FROM [export_table] et " +
                    "INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = et.SessionId " +
                    "INNER JOIN [ResponsesTable] rtd ON irs.Response_Id = rtd.Response_Id "+
                    "INNER JOIN tblDocumentItems di ON di.Item_Id = rtd.Item_Id AND di.IsReadOnly )";

    /**
     * Rows with RecordType 1 are single responses and rows with RecordType 2 are table responses.
     * Each one is written into the matching permanent table.
     */
    private static final String SQL_RESPONSES_SINGLE_D_RESULTS =
            "REPLACE INTO tblResponsesSingleD(Response_ID, Item_ID, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
                    "SELECT ps.Response_ID, ps.Item_ID, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId " +
                    "FROM [export_table] ps " +
                    "WHERE ps.RecordType = 1";

    private static final String SQL_RESPONSES_TABLE_D_RESULTS =
            "REPLACE INTO tblResponsesTableD(Response_ID, Item_ID, Reference_Id, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
                    "SELECT ps.Response_ID, ps.Item_ID, ps.Reference_Id, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId " +
                    "FROM [export_table] ps " +
                    "WHERE ps.RecordType = 2";


    /**
     * Moves sessions with IRStatus 1 and ProcessState 3 to state 4 and clears IRStatus. VisitStats
     * is snapshotted into CloneVisitStats, which a later import copies into
     * ResponcesReceivedVisitStats.
     */
    private static final String SQL_UPDATE_STATUS =
            "UPDATE tblImgRecognitionSessions SET ProcessState = 4, IRStatus = 0, CloneVisitStats = VisitStats " +
                    "WHERE IRStatus = 1 AND ProcessState = 3";

    /**
     * Only responses still at section state 2 move to 3. A response that SQL_IR_UPDATE_INFO_STATE
     * already advanced, or one at any other state, is not touched.
     */
    private static final String SQL_UPDATE_RESPONSE_SECTIONS_PROCESS_STATUS =
            "UPDATE tblResponseSectionsInfoState SET ProcessState = 3 WHERE ProcessState = 2 AND Response_ID IN ( " +
                    "SELECT Response_ID FROM [export_table])";

    /**
     * This is the schema name under which each handler attaches the result file. Every
     * [export_table] is expanded to RPC.<result table>, so the file must stay attached until the
     * last query that uses it has run.
     */
    private static final String RPC_DB_ALIAS = "RPC";

    /**
     * Copies table responses of the result into the working tmp table, but only for responses
     * whose visit card has Edit = 1. Those are the questionnaires currently open for editing.
     */
    private static final String SQL_COPY_RESPONSES_TO_TABLE_TMP =
            "REPLACE INTO tmpResponsesTableD(Response_ID, Item_ID, Reference_Id, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
                    "SELECT ps.Response_ID, ps.Item_ID, ps.Reference_Id, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId " +
                    "FROM [export_table] ps " +
                    "WHERE ps.RecordType = 2 AND ps.Response_Id IN " +
                    "(SELECT qr.Response_Id " +
                    "FROM tmpQuestionnaireResponse qr " +
                    "INNER JOIN tblOutletCardH och ON och.OLCard_Id = qr.Visit_Id " +
                    "AND och.Edit = 1 )";

    /**
     * Copies into the _E table only for edited visits that have no rows yet in either tmp response
     * table. The LEFT JOIN ... IS NULL test is what filters them. copyResponsesToTmp runs this
     * before the tmp copies, because after those copies every such response would already have tmp
     * rows and would be skipped.
     */
    private static final String SQL_COPY_RESPONSES_TO_TABLE_E =
            "REPLACE INTO tblResponsesTableD_E(Response_ID, Item_ID, Reference_Id, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
                    "SELECT ps.Response_ID, ps.Item_ID, ps.Reference_Id, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId " +
                    "FROM [export_table] ps " +
                    "WHERE ps.RecordType = 2 AND ps.Response_Id IN " +
                    "(SELECT qr.Response_Id " +
                    "FROM tmpQuestionnaireResponse qr " +
                    "INNER JOIN tblOutletCardH och ON och.OLCard_Id = qr.Visit_Id " +
                    "AND och.Edit = 1 " +
                    "LEFT JOIN tmpResponsesSingleD rsd ON rsd.Response_Id = qr.Response_Id " +
                    "LEFT JOIN tmpResponsesTableD rtd ON rtd.Response_Id = qr.Response_Id " +
                    "WHERE rsd.Response_Id IS NULL AND rtd.Response_Id IS NULL)";

    private static final String SQL_COPY_RESPONSES_TO_SINGLE_TMP = "REPLACE INTO tmpResponsesSingleD(Response_ID, Item_ID, StepNumber, ResponseValue, ExternalCode, ResponseValueId, Selected) " +
            "SELECT ps.Response_ID, ps.Item_ID, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId, 1 " +
            "FROM [export_table] ps " +
            "WHERE ps.RecordType = 1 AND ps.Response_Id IN " +
            "(SELECT qr.Response_Id " +
            "FROM tmpQuestionnaireResponse qr " +
            "INNER JOIN tblOutletCardH och ON och.OLCard_Id = qr.Visit_Id " +
            "AND och.Edit = 1 )";

    /**
     * This is the single-response counterpart of the _E copy. It uses the same edited-visit and
     * empty-tmp conditions, so it too has to run before the tmp copies.
     */
    private static final String SQL_COPY_RESPONSES_TO_SINGLE_E = "REPLACE INTO tblResponsesSingleD_E(Response_ID, Item_ID, StepNumber, ResponseValue, ExternalCode, ResponseValueId) " +
            "SELECT ps.Response_ID, ps.Item_ID, ps.StepNumber, ps.ResponseValue, ps.ExternalCode, ps.ResponseValueId " +
            "FROM [export_table] ps " +
            "WHERE ps.RecordType = 1 AND ps.Response_Id IN " +
            "(SELECT qr.Response_Id " +
            "FROM tmpQuestionnaireResponse qr " +
            "INNER JOIN tblOutletCardH och ON och.OLCard_Id = qr.Visit_Id " +
            "AND och.Edit = 1 " +
            "LEFT JOIN tmpResponsesSingleD rsd ON rsd.Response_Id = qr.Response_Id " +
            "LEFT JOIN tmpResponsesTableD rtd ON rtd.Response_Id = qr.Response_Id " +
            "WHERE rsd.Response_Id IS NULL AND rtd.Response_Id IS NULL)";



    /**
     * Builds a comma-separated list of page keys, each being Response_Id, Section_Id and
     * StepNumber joined without a separator. A key is listed for each read-only item of an edited
     * visit that now has tmp responses. The query returns NULL when nothing matches, which the
     * caller treats as empty.
     */
    private static final String SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS =
            "SELECT group_concat( DISTINCT irs.Response_Id || di.Section_Id || irs.StepNumber ) " +
                    "FROM [export_table] et " +
                    "INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = et.SessionId " +
                    "INNER JOIN ( " +
                    "SELECT Response_Id, Item_Id FROM tmpResponsesSingleD " +
                    "UNION ALL " +
                    "SELECT Response_Id, Item_Id FROM tmpResponsesTableD " +
                    ") rsd ON irs.Response_Id = rsd.Response_Id " +
                    "INNER JOIN tblDocumentItems di ON di.Item_Id = rsd.Item_Id AND di.IsReadOnly " +
                    "WHERE irs.Response_Id IN ( " +
                    "SELECT qr.Response_Id " +
                    "FROM tmpQuestionnaireResponse qr " +
                    "INNER JOIN tblOutletCardH och ON och.OLCard_Id = qr.Visit_Id AND och.Edit = 1 )";

    @Override
    public void onCreate() {
        super.onCreate();
        // startIRService starts this service with startForegroundService, and on Android O and
        // later such a service has to call startForeground soon after it starts. It then posts the
        // shared summary notification that groups the service notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //starts summary notification immediate
            startForeground(10, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_ir_service_is_running)));

            NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // to no run service continueally when user kills app on background
        stopSelf();
    }

    /**
     * A missing extra selects the upload job. The intent is therefore expected to be non-null.
     */
    @Override
    protected int getActionType(Intent intent) {
        return intent.getIntExtra(KEY_INTENT_ACTION_TYPE, ACTION_TYPE_UPLOAD_IC_DATA);
    }

    /**
     * Returns the payload for the action, or null for an unknown type. The result may also be
     * empty when the helper finds nothing to send.
     */
    @Override
    protected String getXML(Intent intent, int actionType) {
        String xml = null;
        switch (actionType) {
            case ACTION_TYPE_UPLOAD_IC_DATA:
                xml = DbImageRecognitionHelper.getSessionsXml();
                // The token is appended only while the stored flag says it has not been synced.
                // The default here is true, so a device that never stored the flag sends no token.
                // When the token is empty, nothing is appended.
                if (!SharedPrefsHlpr.getBoolean("S_FIREBASE_TOKEN_SYNCED", true)) {
                    String token = SharedPrefsHlpr.getString("S_FIREBASE_TOKEN", null);

                    xml += TextUtils.isEmpty(token) ? "" : String.format(Locale.UK, "<firebaseToken>%s</firebaseToken>", token);
                }
                // The start event is logged only when there is something to send and the internal
                // IR flow is on.
                if (!TextUtils.isEmpty(xml) && ContentFragment.useIRIntrtl()) {
                    Logger.log(Event.ImageRecognitionSessionsServiceSendData, Activity.Start);
                }
                break;

            case ACTION_TYPE_DOWNLOAD_IC_DATA:
                xml = DbImageRecognitionHelper.getXmlIRSessionsToGetResponses();
                if (!TextUtils.isEmpty(xml) && ContentFragment.useIRIntrtl()) {
                    Logger.log(Event.ImageRecognitionSessionsServiceGetResponse, Activity.Start);
                }
                break;

            case ACTION_TYPE_UPDATE_PROCESS_STATUS:
                xml = DbImageRecognitionHelper.getXmlIRSessionsToUpdateProcessStatus();
                break;

            // Sends sessions that the helper selects for state 9 under a not-synced SyncStatus
            // condition. resultsUpdateStatus moves the accepted ones to state 10.
            case ACTION_TYPE_DEACTIVATE_SCENES:
                xml = DbImageRecognitionHelper
                        .getXmlIRSessionsForState(9,
                                SyncStatusFlag.qryIsNotSynced("SyncStatus"));
                break;

            case ACTION_TYPE_VISIBLE_SECTIONS:
                xml = DbImageRecognitionHelper.getXmlVisibleSections();
                Log.d("CycleChange","ACTION_TYPE_VISIBLE_SECTIONS xml " + xml);
                break;

            case ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES:
                xml = DbImageRecognitionHelper.getXmlIRSessionsForChangedCycle();
                Log.d("CycleChange","ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES xml " + xml);
                break;

            // Requests responses for sessions in state 10 that are still not synced, which is
            // exactly the state and flag resultsUpdateStatus leaves after deactivation.
            case ACTION_TYPE_DEACTIVETED_GET_RESPONSES:
                xml = DbImageRecognitionHelper.getXmlIRSessionsForState(10,
                        SyncStatusFlag.qryIsNotSynced("SyncStatus"));
                Log.d(TAG,"ACTION_TYPE_DEACTIVETED_GET_RESPONSES xml " + xml);
                break;

            // Unlike the other state queries, this one uses the synced condition with state 8. The
            // reasons import later moves such sessions from 8 to 12.
            case ACTION_TYPE_IR_REASONS_SESSION_NO_RESULT:
                xml = DbImageRecognitionHelper.getXmlIRSessionsForState(8,
                        SyncStatusFlag.qryIsSynced("SyncStatus"));
                Log.d(TAG,"ACTION_TYPE_IR_REASONS_SESSION_NO_RESULT xml " + xml);
                break;
        }
        return xml;
    }

    /**
     * Routes the downloaded result file to its handler. The RPC's id name is the table inside that
     * file which holds the result rows. An action type not listed here leaves the database
     * unchanged.
     */
    @Override
    protected void exportData(ISQLiteDatabase db, int actionType, RPC result, File resultFile) {
        if (actionType == ACTION_TYPE_UPLOAD_IC_DATA) {
            exportResults(resultFile, db, result.id.name());
        } else if (actionType == ACTION_TYPE_DOWNLOAD_IC_DATA) {
            importResults(resultFile, db, result.id.name(), IMPORT_RESULTS);
        } else if (actionType == ACTION_TYPE_UPDATE_PROCESS_STATUS) {
            resultsUpdateStatus(resultFile, db, result.id.name(), false);
        } else if (actionType == ACTION_TYPE_VISIBLE_SECTIONS) {
            updateResponseSectionsInfoState(resultFile, db, result.id.name());
        } else if (actionType == ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES) {
            importResults(resultFile, db, result.id.name(), IMPORT_RESULTS_VISIBLE_SECTIONS);
        } else if (actionType == ACTION_TYPE_DEACTIVATE_SCENES) {
            resultsUpdateStatus(resultFile, db, result.id.name(), true);
        } else if (actionType == ACTION_TYPE_DEACTIVETED_GET_RESPONSES) {
            importResults(resultFile, db, result.id.name(), IMPORT_RESULTS_DEACTIVETED);
        } else if (actionType == ACTION_TYPE_IR_REASONS_SESSION_NO_RESULT) {
            resultsReasonsNoResult(resultFile, db, result.id.name());
        }
    }

    /**
     * Both download follow-ups share the download call, and only exportData tells them apart.
     * Upload and any unlisted type fall through to the upload call.
     */
    @Override
    protected RPC getRestSyncRequestParams(int actionType, String xml) throws Exception {
        switch (actionType) {
            case ACTION_TYPE_DOWNLOAD_IC_DATA:
            case ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES:
            case ACTION_TYPE_DEACTIVETED_GET_RESPONSES:
                return RPC.downloadImageRecognitionResults(xml);
            case ACTION_TYPE_UPDATE_PROCESS_STATUS:
                return RPC.setImageRecognitionStatus(xml);
            case ACTION_TYPE_DEACTIVATE_SCENES:
                return RPC.deactivateImageRecognitionResults(xml);

            case ACTION_TYPE_VISIBLE_SECTIONS:
                return RPC.uploadVisibleSections(xml);

            case ACTION_TYPE_IR_REASONS_SESSION_NO_RESULT:
                return RPC.getImageRecognitionReasons(xml);
        }

        return RPC.uploadImageRecognitionData(xml);
    }

    // from RPC to MobiDb

    private void exportResults(File resultFile, ISQLiteDatabase dbSource, String table) {
        // Both flags are read once, so the whole upload handling and its follow-up steps use the
        // same mode even if the settings change meanwhile.
        boolean isIntrtlFlow = ContentFragment.useIRIntrtl();
        boolean isIntrtlAppType = ContentFragment.useIRIntrtlApp();

        dbSource.execSQL("ATTACH DATABASE '" + resultFile.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        dbSource.beginTransaction();
        boolean success = true;
        try {
            // On the internal app type, accepted sessions keep their current ProcessState;
            // otherwise they become 3. In both cases SyncStatus is set to 0, which
            // SQL_UPDATE_CONTENT_SYNC_STATUS below relies on.
            dbSource.execSQL(SQL_IR_SESSIONS_UPLOAD_RESULT
                    .replace("[export_table]", String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, table))
                    .replace("[ProcessState]", isIntrtlAppType ? "irs.ProcessState" : String.valueOf(3))
                    .replace("[SyncStatus]", "0"));

            Log.d(TAG,"for sessions " + "WHERE ers.Message ISNULL AND ProcessState = 2 changed ProcessState to 3");
            if (isIntrtlFlow) {
                Logger.log(Event.ImgSessionUpdateProcessState, Activity.Refresh,
                        "for sessions " + "WHERE ers.Message ISNULL AND ProcessState = 2 changed ProcessState to 3");
            }

            // The default here is false, unlike the read in getXML. The token counts as synced
            // when at least one result row came back without a message. If every row has a
            // message, or the table is empty, false is stored and the token is sent again next
            // time.
            boolean isFirebaseTokenSynced = SharedPrefsHlpr.getBoolean("S_FIREBASE_TOKEN_SYNCED", false);
            if (!isFirebaseTokenSynced) {
                Cursor c = dbSource.query(String.format(Locale.UK, "SELECT 1 FROM  %s.%s WHERE Message ISNULL", RPC_DB_ALIAS, table));
                if (c != null) {
                    if (c.moveToFirst()) {
                        isFirebaseTokenSynced = c.getInt(0) != 0;
                    }
                    c.close();
                }
                SharedPrefsHlpr.putBoolean("S_FIREBASE_TOKEN_SYNCED", isFirebaseTokenSynced);
            }
            // This runs after the session REPLACE so that it sees the new SyncStatus 0 values in
            // the same transaction.
            dbSource.execSQL(SQL_UPDATE_CONTENT_SYNC_STATUS);

            // An error message on any row only triggers a toast and a log entry. It does not clear
            // success, so the follow-up steps below still run.
            boolean hasErrors = MainDbProvider.queryForLong(String.format(Locale.UK, "SELECT 1 FROM  %s.%s WHERE Message IS NOT NULL", RPC_DB_ALIAS, table)) > 0;
            Log.d(TAG, "exportResults hasErrors "+ hasErrors);
            // The commit is marked before the toast and the ContentTask start, so a failure in
            // them would still keep the session updates.
            dbSource.setTransactionSuccessful();
            final Context context = getApplicationContext();
            if (hasErrors) {
                mToastHandler.post(() -> Toast.makeText(context, R.string.ir_recognition_error_message, Toast.LENGTH_LONG).show());
                if (isIntrtlFlow) {
                    Logger.log(Event.ImageRecognitionSessionsServiceSendData, Activity.Failed);
                }
            }

            if (!isIntrtlFlow && !isIntrtlAppType) {
                ContentTask.startTask(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            // The transaction has to end before DETACH, because the attached file cannot be
            // detached while a transaction is open.
            dbSource.endTransaction();
            dbSource.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
        if (isIntrtlFlow) {
            Logger.log(Event.ImageRecognitionSessionsServiceSendData, Activity.Stop);
        }

        // The follow-ups run only when no exception occurred. The non-app types start the
        // visible-sections upload. The internal flow advances sessions to state 4. When neither
        // mode is on, the content helper is run after all uploads.
        if (success && !isIntrtlAppType) {
            startIRService(ACTION_TYPE_VISIBLE_SECTIONS);
        }

        if (success && isIntrtlFlow) {
            updateStatusSendRequest();
        }

        if (success && !isIntrtlFlow && !isIntrtlAppType) {
            ImageRecognitionContentHelper.updateAndSendSessionsAllContentUploaded();
        }
    }

    /**
     * This runs outside the upload transaction through MainDbProvider, after the result file has
     * already been detached.
     */
    private void updateStatusSendRequest() {
        Log.d(TAG,"for sessions " + "WHERE IRStatus = 1 AND "
                + "ProcessState = 3 changed ProcessState to 4");

        if (ContentFragment.useIRIntrtl()) {
            Logger.log(Event.ImgSessionUpdateProcessState, Activity.Refresh,
                    "for sessions " + "WHERE IRStatus = 1"
                            + " AND " + "ProcessState = 3 changed ProcessState to 4");
        }

        MainDbProvider.execSQL(SQL_UPDATE_STATUS);
        ImageRecognitionContentHelper.getSessionsProcessPackage();
    }

    /**
     * Update sessions ProcessState and SyncStatus for deactivated sessions and not deactivated
     *
     * @param resultFile - RPC result file
     * @param dbSource   - db to update
     * @param table      - table name
     * @param isDeactivateScene - mark updated results
     */
    private void resultsUpdateStatus(File resultFile, ISQLiteDatabase dbSource, String table, boolean isDeactivateScene) {
        dbSource.execSQL("ATTACH DATABASE '" + resultFile.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        dbSource.beginTransaction();
        boolean hasErrors = false;
        try {
            // The status update moves accepted sessions to 5 with SyncStatus 0. Deactivation moves
            // them to 10 with SyncStatus 1, which keeps them in the not-synced set that
            // ACTION_TYPE_DEACTIVETED_GET_RESPONSES requests next.
            dbSource.execSQL(SQL_IR_SESSIONS_UPLOAD_RESULT
                    .replace("[export_table]", String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, table))
                    .replace("[ProcessState]", String.valueOf(isDeactivateScene ? 10 : 5))
                    .replace("[SyncStatus]", isDeactivateScene ? "1" : "0"));

            if (isDeactivateScene) {
                Log.d(TAG,"for Deactivate sessions get RPC RESULT - " + "WHERE ers.Message ISNULL AND ProcessState = 9 changed ProcessState to 10");
            } else {
                Log.d(TAG,"for sessions " + "WHERE ers.Message ISNULL AND ProcessState = 4 changed ProcessState to 5");
            }

            hasErrors = MainDbProvider.queryForLong(String.format(Locale.UK, "SELECT 1 FROM  %s.%s WHERE Message IS NOT NULL", RPC_DB_ALIAS, table)) > 0;
            dbSource.setTransactionSuccessful();
            final boolean finalHasErrors = hasErrors;
            if(finalHasErrors){
                mToastHandler.post(() -> Toast.makeText(getApplicationContext(), R.string.ir_recognition_error_message, Toast.LENGTH_LONG).show());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbSource.endTransaction();
            dbSource.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
        // The follow-up request starts even if the update above failed, because there is no
        // success flag here.
        if (isDeactivateScene) {
            startIRService(ACTION_TYPE_DEACTIVETED_GET_RESPONSES);
        }
    }

    /**
     * Update Sessions and Responses are received
     *
     * @param importType - which flow the results belong to: regular, visible sections or deactivated sessions
     */
    private void importResults(File resultFile, ISQLiteDatabase dbSource, String table, int importType) {
        boolean isIntrtlFlow = ContentFragment.useIRIntrtl();
        dbSource.execSQL("ATTACH DATABASE '" + resultFile.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        dbSource.beginTransaction();
        try {
            String exportTable = String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, table);

            // Old values of read-only items are removed from the permanent, _E and tmp tables
            // before the result is inserted. Without this, a read-only item that the server no
            // longer returns would keep its old answer. Responses of editable items are not
            // deleted.
            dbSource.execSQL(SQL_DELETE_RESPONSES_SINGLE_D.replace("[export_table]", exportTable).replace("[ResponsesTable]", "tblResponsesSingleD"));
            dbSource.execSQL(SQL_DELETE_RESPONSES_SINGLE_D.replace("[export_table]", exportTable).replace("[ResponsesTable]", "tblResponsesSingleD_E"));
            dbSource.execSQL(SQL_DELETE_RESPONSES_SINGLE_D.replace("[export_table]", exportTable).replace("[ResponsesTable]", "tmpResponsesSingleD"));

            dbSource.execSQL(SQL_DELETE_RESPONSES_TABLE_D.replace("[export_table]", exportTable).replace("[ResponsesTable]", "tblResponsesTableD"));
            dbSource.execSQL(SQL_DELETE_RESPONSES_TABLE_D.replace("[export_table]", exportTable).replace("[ResponsesTable]", "tblResponsesTableD_E"));
            dbSource.execSQL(SQL_DELETE_RESPONSES_TABLE_D.replace("[export_table]", exportTable).replace("[ResponsesTable]", "tmpResponsesTableD"));

            // Received responses always go into the permanent tables. Only edited visits also get
            // the tmp and _E copies, in copyResponsesToTmp.
            dbSource.execSQL(SQL_RESPONSES_SINGLE_D_RESULTS.replace("[export_table]", exportTable));
            dbSource.execSQL(SQL_RESPONSES_TABLE_D_RESULTS.replace("[export_table]", exportTable));

            // Regular import: sessions in 5 or 6 become 7. A session in any other state keeps its
            // state but still gets ResponcesReceivedVisitStats refreshed.
            if (importType == IMPORT_RESULTS) {
                dbSource.execSQL(SQL_MARK_SESSIONS_DATA_RECEIVED
                        .replace("[state5]", String.valueOf(5))
                        .replace("[state6]", String.valueOf(6))
                        .replace("[state7]", String.valueOf(7))
                        .replace("[export_table]", exportTable));

                Log.d(TAG,"for sessions " + "WHERE ProcessState = 5 or 6 changed ProcessState to 7");
                if (isIntrtlFlow) {
                    Logger.log(Event.ImgSessionUpdateProcessState, Activity.Refresh, "for sessions " + "WHERE ProcessState = 5"
                            + " or 6 changed ProcessState to 7");
                }
            } else  if (importType == IMPORT_RESULTS_VISIBLE_SECTIONS) {
                Log.d("CycleChange", "SQL_UPDATE_RESPONSE_SECTIONS_PROCESS_STATUS ");
                dbSource.execSQL(SQL_UPDATE_RESPONSE_SECTIONS_PROCESS_STATUS.replace("[export_table]", exportTable));
            } else {
                Log.d(TAG, "importResults for deactivated ");
                // Deactivated import: sessions in state 10 become 11, and SyncStatus goes back to
                // 0. That takes them out of the not-synced selection used for the deactivated
                // request.
                dbSource.execSQL(SQL_MARK_SESSIONS_DATA_RECEIVED
                        .replace("[state5]", String.valueOf(10))
                        .replace("[state6]", String.valueOf(10))
                        .replace("[state7]", String.valueOf(11))
                        .replace("[export_table]", exportTable)
                        .replace("/*[syncStatus]*/", ", SyncStatus = 0 "));
            }

            dbSource.execSQL(SQL_CONTENT_FILES_IMAGES_RESULTS.replace("[export_table]", exportTable));
            // Everything before and after this line commits together at endTransaction. From here
            // on, an exception skips the remaining steps but no longer rolls back the import.
            dbSource.setTransactionSuccessful();

            // The toast is shown when any received session belongs to a visit whose card is not
            // synced yet. The visit can come from the saved or the tmp questionnaire tables.
            long hasUnsyncedVisits = dbSource.queryForLong(SQL_HAS_NOT_SYNCED_VISITS.replace("[export_table]", exportTable));
            if (hasUnsyncedVisits > 0) {
                mToastHandler.post(() -> Toast.makeText(getApplicationContext(), R.string.label_received_ir_responses, Toast.LENGTH_LONG).show());
            }

            // This runs inside the open transaction while RPC is still attached, because its
            // queries read the attached result table. It catches its own exceptions.
            copyResponsesToTmp(dbSource, exportTable);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbSource.endTransaction();
            dbSource.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");

        }
        if (isIntrtlFlow) {
            Logger.log(Event.ImageRecognitionSessionsServiceGetResponse, Activity.Stop);
        }
    }

    // update sessions about received reasons from server for session without result
    private void resultsReasonsNoResult(File resultFile, ISQLiteDatabase dbSource, String table) {
        // The no-result reasons import writes per-image reasons and moves sessions from 8 to 12
        // with SyncStatus 0. The broadcast is sent only after a commit without errors.
        dbSource.execSQL("ATTACH DATABASE '" + resultFile.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        dbSource.beginTransaction();
        boolean success = false;
        try {
            String exportTable = String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, table);
            dbSource.execSQL(SQL_CONTENT_FILES_IMAGES_RESULTS.replace("[export_table]", exportTable));
            dbSource.execSQL(SQL_MARK_SESSIONS_DATA_RECEIVED
                    .replace("[state5]", String.valueOf(8))
                    .replace("[state6]", String.valueOf(8))
                    .replace("[state7]", String.valueOf(12))
                    .replace("[export_table]", exportTable)
                    .replace("/*[syncStatus]*/", ", SyncStatus = 0 "));

            Log.d(TAG,"for sessions WITH NO RESULTS - REASONS RECEIVED");

            dbSource.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbSource.endTransaction();
            dbSource.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");
        }
        if (success) {
            sendBroadcast(new Intent("UPDATE_IR_REASONS_SESSION_NO_RESULT"));
        }
    }

    /**
     * The order matters: the _E copies look for edited responses with no tmp rows, so they must
     * run before the tmp copies add those rows. The page query last reads the tmp tables just
     * filled.
     */
    private void copyResponsesToTmp(ISQLiteDatabase dbSource, String exportTable) {
        try {
            dbSource.execSQL(SQL_COPY_RESPONSES_TO_SINGLE_E.replace("[export_table]", exportTable));
            dbSource.execSQL(SQL_COPY_RESPONSES_TO_TABLE_E.replace("[export_table]", exportTable));
            dbSource.execSQL(SQL_COPY_RESPONSES_TO_SINGLE_TMP.replace("[export_table]", exportTable));
            dbSource.execSQL(SQL_COPY_RESPONSES_TO_TABLE_TMP.replace("[export_table]", exportTable));
            Log.d(TAG,"SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS " + SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS
                    .replace("[export_table]", exportTable));
            // queryForString may return null when no page matches. TextUtils.isEmpty covers both
            // null and empty, so no broadcast is sent then.
            String qPagesToUpdate = dbSource.queryForString(SQL_GET_PAGES_FOR_CURRENT_QUESTIONNAIRE_WITH_READ_ONLY_ITEMS
                    .replace("[export_table]", exportTable));
            if (!TextUtils.isEmpty(qPagesToUpdate)) {
                Log.d(TAG,"qPagesToUpdate "  + qPagesToUpdate);
                updateQuestionnaireViews(qPagesToUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pages are broadcast to open questionnaire views. They are also added to a comma-joined
     * preference list, so a view that is not listening can find them later. Example: the list "A"
     * plus new pages "B,C" is stored as "A,B,C", and duplicates are kept.
     */
    private void updateQuestionnaireViews(String qPagesToUpdate) {
        Intent intent = new Intent("UPDATE_IR_RESPONSES");
        intent.putExtra("PAGES_TO_UPDATE", qPagesToUpdate);
        String alreadyUpdated = SharedPrefsHlpr.getString("QUEST_PAGES_WITH_UPDATED_RESPONSES", "");
        SharedPrefsHlpr.putString("QUEST_PAGES_WITH_UPDATED_RESPONSES",
                TextUtils.isEmpty(alreadyUpdated) ? qPagesToUpdate : alreadyUpdated + "," + qPagesToUpdate);
        sendBroadcast(intent);
    }

    private void updateResponseSectionsInfoState(File resultFile, ISQLiteDatabase dbSource, String table) {
        Log.d("CycleChange", "updateResponseSectionsInfoState ");
        // needRecalculate is read before endTransaction and DETACH, because the query uses the
        // attached result table. The follow-up request starts only after the file is detached.
        boolean needRecalculate = false;
        dbSource.execSQL("ATTACH DATABASE '" + resultFile.getAbsolutePath() + "' as '" + RPC_DB_ALIAS + "' KEY '' ");
        dbSource.beginTransaction();
        try {
            String exportTable = String.format(Locale.UK, "%s.%s", RPC_DB_ALIAS, table);
            dbSource.execSQL(SQL_IR_UPDATE_INFO_STATE.replace("[export_table]", exportTable));
            dbSource.setTransactionSuccessful();
            // A row counts as flagged when its needRecalculate column is truthy. A single flagged
            // response is enough to request responses for the changed cycle.
            needRecalculate =  MainDbProvider.hasRows(
                    "SELECT Response_Id FROM [export_table] WHERE needRecalculate".replace("[export_table]", exportTable)
            );
            Log.d("CycleChange", "updateResponseSectionsInfoState needRecalculate " + needRecalculate);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbSource.endTransaction();
            dbSource.execSQL("DETACH DATABASE '" + RPC_DB_ALIAS + "'");

        }
        if (needRecalculate) {
            startIRService(ACTION_TYPE_VISIBLE_SECTIONS_GET_RESPONSES);
        }
    }

    /**
     * Each follow-up action restarts this same service with a new intent. It is started as a
     * foreground service, which onCreate satisfies on Android O and later.
     */
    private void startIRService(int action) {
        Intent i = new Intent(this, ImageRecognitionSessionsService.class);
        i.putExtra(ImageRecognitionSessionsService.KEY_INTENT_ACTION_TYPE, action);
        ContextCompat.startForegroundService(this, i);
    }
}
