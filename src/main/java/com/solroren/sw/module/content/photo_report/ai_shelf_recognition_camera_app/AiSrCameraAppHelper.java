/*
 * Launches an external camera app with the current user's identifiers, then records the
 * recognition result that app sends back as a JSON string extra. Results arrive either as an
 * activity result through processResultFromCameraApp or through processBroadcast, and both pass to
 * processData. processData parses the JSON into RecognitionResult, updates the session row in
 * tblImgRecognitionSessions when the main database is open, sends a refresh broadcast and writes
 * the raw JSON to a file. getIrCameraStatusesText reads stored visit stats JSON back to build a
 * status label.
 */
package com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.commons.lang3.StringUtils;

public class AiSrCameraAppHelper {
    private static final String TAG = "AiSrCameraAppHelper";

    /**
     * Two forms of the store link for the camera app package. installApplication tries the market
     * scheme first and falls back to the web form when no activity handles it.
     */
    private static final String BROWSER_MARKET_LINK = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_APP_LINK = "market://details?id=";

    public static final String CAMERA_APP_PACKAGE_NAME = "com.solroren.sw.ircamera";
    public static final String CAMERA_APP_ACTIVITY_NAME = "com.solroren.sw.ircamera.presentation.activity.IRActivity";
    public static final String IR_ACTION_VISIT = "com.solroren.sw.ircamera.IRActivity.Start";
    public static final String IR_CAMERA_BROADCAST_ACTION = "com.solroren.sw.ircamera.BROADCAST_SESSION_COMPLETED";
    public static final String IR_CAMERA_EXTRA = "IRCameraResult";

    public static final int REQUEST_CODE_OPEN_AI_SR_CAMERA_APP = 4;

    /**
     * Keys of the extras that getAiSrCameraIntent puts on the launch intent.
     */
    private static final String AI_CAMERA_SESSION_ID = "AI_CAMERA_SESSION_ID";
    private static final String AI_CAMERA_USER_ID = "AI_CAMERA_USER_ID";
    private static final String AI_CAMERA_ORGSTRUCTURE_ID = "AI_CAMERA_ORGSTRUCTURE_ID";
    private static final String AI_CAMERA_VISIT_ID = "AI_CAMERA_VISIT_ID";
    private static final String AI_CAMERA_OUTLET_ID = "AI_CAMERA_OUTLET_ID";
    private static final String AI_CAMERA_SHELF_TYPE_ID = "AI_CAMERA_SHELF_TYPE_ID";
    private static final String AI_CAMERA_SESSION_TITLE = "AI_CAMERA_SESSION_TITLE";
    private static final String AI_CAMERA_SESSION_SUBTITLE = "AI_CAMERA_SESSION_SUBTITLE";
    private static final String AI_CAMERA_PIN_CODE = "AI_CAMERA_PIN_CODE";
    private static final String AI_CAMERA_USER_HASH = "AI_CAMERA_USER_HASH";

    /**
     * UserModel reads the result by column name, so these selected names must match the ones its
     * constructor looks up.
     */
    private static final String userIdQuery = "SELECT OrgStructureID, Merch_id FROM tblMobileModuleUser";

    /**
     * Status strings compared with RecognitionResult.getStatus(). ERROR and RESULT_UNCONFIRMED
     * have no branch of their own, so they get the defaults: ProcessState 1 and the no-photo text.
     */
    static final String ERROR = "ERROR";
    static final String RESULT_EMPTY = "RESULT_EMPTY";
    static final String RESULT_INPROGRESS = "RESULT_INPROGRESS";
    static final String RESULT_OK = "RESULT_OK";
    static final String RESULT_UNCONFIRMED = "RESULT_UNCONFIRMED";

    /**
     * The bracketed placeholders are filled by plain string replacement in
     * updateImgSessionsParams. SyncStatus is set to 1 on every update.
     */
    private static final String UPDATE_SESSION_PARAMS = "UPDATE tblImgRecognitionSessions SET VisitStats = '[VisitStats]', ProcessState = [ProcessState], SyncStatus = 1 WHERE SessionId = '[SessionId]'";

    /**
     * The external camera app is used only when both the user preference and the content-module
     * switch are on.
     */
    public static boolean useIrCameraApp() {
        return UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && ContentFragment.useAiShelfRecognitionApp();
    }

    /**
     * NEW_TASK is needed because the application context starts the activity, not an activity. If
     * the market scheme has no handler, the same intent is retried with the web link, and a
     * failure of that second start is not caught.
     */
    public static void installApplication() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse(MARKET_APP_LINK + CAMERA_APP_PACKAGE_NAME));
            CoreApplication.getApplication().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            intent.setData(Uri.parse(BROWSER_MARKET_LINK + CAMERA_APP_PACKAGE_NAME));
            CoreApplication.getApplication().startActivity(intent);
        }
    }

    /**
     * Builds an explicit intent for the camera activity but does not start it. The visit and
     * outlet ids are sent as strings, so visitId 125 becomes "125".
     */
    public static Intent getAiSrCameraIntent(String sessionId, long visitId, long outletId, String title, String subtitle) {
        UserModel userModel = MainDbProvider.queryFor(UserModel::new, userIdQuery);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(CAMERA_APP_PACKAGE_NAME, CAMERA_APP_ACTIVITY_NAME));
        intent.setAction(IR_ACTION_VISIT);
        intent.putExtra(AI_CAMERA_SESSION_ID, sessionId);
        intent.putExtra(AI_CAMERA_USER_ID, userModel.mUserId);
        intent.putExtra(AI_CAMERA_ORGSTRUCTURE_ID, userModel.mOrgStructureID);
        intent.putExtra(AI_CAMERA_VISIT_ID, String.valueOf(visitId));
        intent.putExtra(AI_CAMERA_OUTLET_ID, String.valueOf(outletId));
        intent.putExtra(AI_CAMERA_SHELF_TYPE_ID, "");
        intent.putExtra(AI_CAMERA_SESSION_TITLE, title);
        intent.putExtra(AI_CAMERA_SESSION_SUBTITLE, subtitle);
        intent.putExtra(AI_CAMERA_SESSION_SUBTITLE, subtitle);
        intent.putExtra(AI_CAMERA_PIN_CODE, UserPrefs.getObj().PIN_CODE.get());
        intent.putExtra(AI_CAMERA_USER_HASH, UserPrefs.getObj().USER_HASH.get());

        return intent;
    }

    /**
     * resultCode is only logged. Any non-null data is processed whatever the code, so a cancelled
     * result that carries data is handled like a successful one.
     */
    public static void processResultFromCameraApp(Context context, int resultCode, Intent data) {
        Log.d(TAG, "resultCode " + resultCode);
        if (data != null) {
            processData(context, data);
        }
    }

    public static void processBroadcast(Context context, Intent intent) {
        Log.d(TAG, "broadcast received");
        processData(context, intent);
    }

    /**
     * Shared handling for both entry points. A missing or empty extra, or JSON that parses to
     * null, only logs. If the database is closed, the row update is skipped, but the broadcast and
     * the file write still happen.
     */
    private static void processData(Context context, Intent data) {
        String result = data.getStringExtra(IR_CAMERA_EXTRA);
        if (StringUtils.isNotEmpty(result)) {
            Log.d(TAG, "full result" + result);
            Gson gson = new Gson();
            RecognitionResult recognitionResult = gson.fromJson(result, RecognitionResult.class);
            if (recognitionResult != null) {
                Log.d(TAG, "short result" + recognitionResult.toString());

                if (MainDbProvider.isOpened()) {
                    updateImgSessionsParams(recognitionResult);
                }
                //broadcast receiving action
                Intent broadcastIntent = new Intent("UPDATE_IR_SUMMARY_REPORT_DATA");
                // Sent even when the database update was skipped, so listeners may reload data
                // that has not changed.
                context.sendBroadcast(broadcastIntent);

                writeResultToFile(context, result);
            } else
                Log.d(TAG, "empty result");
        } else
            Log.d(TAG, "empty result");
    }

    /**
     * Starts with the no-photo text and changes it only for two statuses. RESULT_INPROGRESS fills
     * the waiting format with the photo count, so a count of 3 is placed into the string's
     * argument. RESULT_OK gives the received text, and any other status keeps the default.
     */
    public static String getIrCameraStatusesText(Context context, String visitId, int imgRecRecord, String shelfPlacementId) {
        String text = context.getString(R.string.ir_status_no_photo);
        Gson gson = new GsonBuilder().create();
        String visitStats = DbPhotoReportContentHelper.getVisitStats(true, visitId, imgRecRecord, shelfPlacementId);
        if (!TextUtils.isEmpty(visitStats)) {
            RecognitionResult recognitionResult = gson.fromJson(visitStats, RecognitionResult.class);
            if (RESULT_INPROGRESS.equals(recognitionResult.getStatus())) {
                text = String.format(context.getString(R.string.ir_status_waiting_for_ir_results), recognitionResult.getPhotoCount());
            } else if (RESULT_OK.equals(recognitionResult.getStatus())) {
                text = context.getString(R.string.ir_status_received_recognition_r);
            }
        }
        return text;
    }

    /**
     * Every result overwrites the same file in the app-specific external files directory, so only
     * the latest raw JSON is kept. Write errors are printed and otherwise ignored.
     */
    private static void writeResultToFile(Context context, String result) {
        File contextDir = context.getExternalFilesDir(null);
        String fileName = "AiCameraData.txt";
        File outputFile = new File(contextDir, fileName);
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(outputFile))) {
            writer.write(result);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * VisitStats gets the parsed result serialized again by Gson, not the raw string received.
     * Fields the camera app sends that RecognitionResult does not declare are therefore not
     * stored.
     */
    private static void updateImgSessionsParams(RecognitionResult recognitionResult) {
        int processState = getProcessState(recognitionResult);
        Gson gson = new Gson();
        String fullInfo = gson.toJson(recognitionResult);
        String query = UPDATE_SESSION_PARAMS;
        // values go into quoted SQL literals, so single quotes are doubled
        query = query
                .replace("[SessionId]", recognitionResult.getSessionId().replace("'", "''"))
                .replace("[VisitStats]", fullInfo.replace("'", "''"))
                .replace("[ProcessState]", String.valueOf(processState));
        MainDbProvider.execSQL(query);
    }

    // maps the camera app status to the ProcessState value stored for the session
    private static int getProcessState(RecognitionResult recognitionResult) {
        // The default of 1 covers any status not matched below. RESULT_EMPTY with
        // deletedPhotoCount 2 gives 2, the same as RESULT_INPROGRESS, while RESULT_EMPTY with 0
        // deleted stays 1. RESULT_OK gives 40.
        int processState = 1;
        if (RESULT_INPROGRESS.equals(recognitionResult.getStatus())) {
            processState = 2;
        } else if (RESULT_OK.equals(recognitionResult.getStatus())) {
            processState = 40;
        } else if (RESULT_EMPTY.equals(recognitionResult.getStatus()) && recognitionResult.getDeletedPhotoCount() > 0) {
            processState = 2;
        }
        return processState;
    }

    /**
     * Holds the single row read by userIdQuery. The Cursor constructor looks columns up by name,
     * so their order in the query does not matter.
     */
    public static class UserModel {
        @Column(name = "OrgStructureID")
        public String mOrgStructureID;

        @Column(name = "Merch_id")
        public String mUserId;

        public UserModel(Cursor cursor) {
            int indOrgStr = cursor.getColumnIndex("OrgStructureID");
            this.mOrgStructureID = cursor.getString(indOrgStr);
            int indMerch = cursor.getColumnIndex("Merch_id");
            this.mUserId = cursor.getString(indMerch);
        }
    }
}
