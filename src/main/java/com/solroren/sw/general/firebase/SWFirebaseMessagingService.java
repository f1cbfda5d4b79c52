/*
 * Handles Firebase Cloud Messaging callbacks: it stores each refreshed push token and passes it to
 * TraxSessionsService, and it dispatches incoming data messages. A data message can trigger one of
 * four actions: a wipe of app data through LoginActivity, a download of Trax session results, an
 * update of image recognition sessions, or marking image recognition sessions that returned no
 * results. When the main database is open, session ids go straight to the database helpers. When
 * it is closed, they are appended to SharedPrefsHlpr entries under fixed keys for later use.
 */
package com.solroren.sw.general.firebase;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.image_recognition.image_recognition.DbImageRecognitionHelper;
import com.solroren.sw.SWE.image_recognition.image_recognition.ImageRecognitionHelper;
import com.solroren.sw.SWE.image_recognition.image_recognition.ImageRecognitionSessionsService;
import com.solroren.sw.SWE.image_recognition.trax.TraxSessionsService;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.login.LoginActivity;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SWFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Preference key holding the last token passed to onNewToken.
     */
    public static final String S_FIREBASE_TOKEN = "S_FIREBASE_TOKEN";
    /**
     * Preference flag that onNewToken resets to false each time the token changes.
     */
    public static final String S_FIREBASE_TOKEN_SYNCED = "S_FIREBASE_TOKEN_SYNCED";
    private static final String TAG = SWFirebaseMessagingService.class.getSimpleName();

    private static final String IMAGE_RECOGNITION_NOTIFICATION = "IMAGE_RECOGNITION_NOTIFICATION";
    private static final String IMAGE_RECOGNITION_NOTIFICATION_NOT_FOUND_PRODUCTS = "IMAGE_RECOGNITION_NOTIFICATION_NOT_FOUND_PRODUCTS";
    private static final String TRAX_SESSIONS_RESULTS = "TRAX_PROCESSED_SESSIONS";
    /**
     * A data message whose KEY entry equals VALUE, and which has no notification part, requests
     * the app-data wipe.
     */
    private static final String KEY = "SECURITY_CLEAN_APP_DATA";
    private static final String VALUE = "ALL";

    /**
     * Bound to the main looper so the toast in processIrSessionsWithNoResult is shown on the UI
     * thread, whichever thread delivers the message.
     */
    private Handler mToastHandler = new Handler(Looper.getMainLooper());

    /**
     * Saves the token and marks it unsynced before any sending is tried, so the flag stays false
     * when the database is closed or the token is empty and the service is not started.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        Log.d(TAG, "Refreshed token");
        SharedPrefsHlpr.putString(S_FIREBASE_TOKEN, s);
        SharedPrefsHlpr.putBoolean(S_FIREBASE_TOKEN_SYNCED, false);
        if (MainDbProvider.isOpened() && !TextUtils.isEmpty(s)) {
            Intent intent = new Intent(getApplicationContext(), TraxSessionsService.class);
            intent.putExtra("intent_action_type", TraxSessionsService.ACTION_TYPE_SEND_TOKEN);
            intent.putExtra(S_FIREBASE_TOKEN, s);
            ContextCompat.startForegroundService(getApplicationContext(), intent);
        }
    }

    /**
     * Only messages with at least one data entry are handled. The branches are tested in order and
     * only the first match runs, so a wipe request takes precedence over Trax ids, and Trax ids
     * over either image recognition key.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "Message Received ");
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Log.d(TAG, "Message to: " + remoteMessage.getTo());
            boolean hasNotification = remoteMessage.getNotification() != null;
            Log.d(TAG, "has Notification: " + hasNotification);

            String traxSessionsIds = remoteMessage.getData().get(TRAX_SESSIONS_RESULTS);
            String irSessionsIdsWithNoResult = remoteMessage.getData().get(IMAGE_RECOGNITION_NOTIFICATION_NOT_FOUND_PRODUCTS);

            // Requires the notification part to be absent. The same data sent with a notification
            // block falls through to the other branches.
            if (!hasNotification && remoteMessage.getData().containsKey(KEY)
                    && remoteMessage.getData().get(KEY).equals(VALUE)) {

                SharedPrefsHlpr.putBoolean("EXTRA_NEED_TO_DELETE", true);
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CoreApplication.getContext().startActivity(intent);

            } else if (!TextUtils.isEmpty(traxSessionsIds)) {
                Intent intent = new Intent(this, TraxSessionsService.class);
                intent.putExtra("intent_action_type", TraxSessionsService.ACTION_TYPE_DOWNLOAD_SESSIONS_RESULTS);
                intent.putExtra("trax_processed_sessions", traxSessionsIds);
                ContextCompat.startForegroundService(this, intent);

            } else if (remoteMessage.getData().containsKey(IMAGE_RECOGNITION_NOTIFICATION)) {
                processIrPush(remoteMessage.getData().get(IMAGE_RECOGNITION_NOTIFICATION));

            } else if (!TextUtils.isEmpty(irSessionsIdsWithNoResult)) {
                processIrSessionsWithNoResult(irSessionsIdsWithNoResult);
            }
        }
    }

    /**
     * Ids are converted and stored only when the payload is longer than two characters, which
     * rules out an empty array such as "[]". The download service is started in every case,
     * including when no ids were stored.
     */
    private void processIrPush(String irSessionsIds) {
        if (!TextUtils.isEmpty(irSessionsIds) && irSessionsIds.length() > 2) {
            Logger.log(Event.ImageRecognitionPushReceived, Activity.Info, irSessionsIds);
            String convertedIds = convertSessions(irSessionsIds);
            if (MainDbProvider.isOpened()) {
                DbImageRecognitionHelper.updateProcessStateAfterPush(convertedIds);
            } else {
                saveToPrefs(convertedIds, "IR_SESSIONS_FROM_PUSH");
            }
        }

        Intent intent = new Intent(this, ImageRecognitionSessionsService.class);
        intent.putExtra("intent_action_type", ImageRecognitionSessionsService.ACTION_TYPE_DOWNLOAD_IC_DATA);
        ContextCompat.startForegroundService(this, intent);
    }

    //Converts "[\"38A3BB65-B7AC-4D36-A2B6-6F3EFD47ADA0\", \"38A3BB65-B7AC-4D36-A2B7-6F3EFD47ADA0\"]"
    //into "'38A3BB65-B7AC-4D36-A2B6-6F3EFD47ADA0', '38A3BB65-B7AC-4D36-A2B7-6F3EFD47ADA0'"
    private String convertSessions(String irSessionsIds) {
        // Each array element is upper-cased, has its single quotes doubled, is wrapped in single
        // quotes and is followed by ", ". The final substring removes the trailing separator. For
        // example, ["ab","c'd"] becomes 'AB', 'C''D'. A payload that fails to parse as JSON yields
        // an empty string.
        StringBuilder ids = new StringBuilder();
        try {
            JSONArray idsArray = new JSONArray(irSessionsIds);
            for (int i = 0; i < idsArray.length(); i++) {
                ids.append("'")
                        .append(idsArray.optString(i).toUpperCase().replace("'", "''"))
                        .append("', ");
            }
            return ids.substring(0, ids.length() - 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The toast is shown on every call. If ContentFragment.useIRIntrtl() is true and the payload
     * is two characters or fewer, convertedIds stays empty and that empty value is what gets
     * saved. With an open database, the ids are stored as SESSION_STATE_WITH_NO_RESULTS, broadcast
     * under "UPDATE_IR_RESPONSES" and passed on to fetch reasons. Otherwise they are queued in
     * preferences.
     */
    private void processIrSessionsWithNoResult(String irSessionsIdsWithNoResult) {
        String convertedIds = "";
        if (ContentFragment.useIRIntrtl()) {
            if (!TextUtils.isEmpty(irSessionsIdsWithNoResult) && irSessionsIdsWithNoResult.length() > 2) {
                Logger.log(Event.ImageRecognitionPushReceived, Activity.Failed, irSessionsIdsWithNoResult);
                convertedIds = convertSessions(irSessionsIdsWithNoResult);
            }
        } else {
            //Because of wrong json
            convertedIds = fixId(irSessionsIdsWithNoResult);
        }
        String finalConvertedIds = convertedIds;
        mToastHandler.post(() -> Toast.makeText(this, R.string.ir_recognition_error_message, Toast.LENGTH_LONG).show());
        if (MainDbProvider.isOpened()) {
            DbPhotoReportContentHelper.saveProcessState(finalConvertedIds, DbPhotoReportContentHelper.SESSION_STATE_WITH_NO_RESULTS);
            Intent intent = new Intent("UPDATE_IR_RESPONSES");
            intent.putExtra("CONTENT_IDS_TO_UPDATE", finalConvertedIds);
            sendBroadcast(intent);
            new ImageRecognitionHelper().getReasonsForSessionsWithNoResult();
        } else {
            saveToPrefs(finalConvertedIds, "IR_SESSIONS_WITH_NO_RESULTS");
        }
    }

    /**
     * Builds a single quoted literal from the raw payload by text replacement instead of JSON
     * parsing. For example, ["a","b"] loses its quotes and brackets to become a,b, is upper-cased
     * in the US locale, and is wrapped to give '{A,B}'.
     */
    private String fixId(String irSessionsIdsWithNoResult) {
        return "'" + "{" + irSessionsIdsWithNoResult
                .replace("\"", "")
                .replace("[", "")
                .replace("]", "")
                .replace("'", "''")
                .toUpperCase(Locale.US) + "}" + "'";
    }

    /**
     * Appends to the existing value with a comma rather than overwriting it, so several pushes
     * received while the database is closed accumulate. For example, an existing 'A' plus 'B', 'C'
     * gives 'A','B', 'C'.
     */
    private void saveToPrefs(String convertedIds, String key) {
        String existedVal = SharedPrefsHlpr.getString(key, "");
        String newVal = convertedIds;
        if (!TextUtils.isEmpty(existedVal)) {
            newVal = existedVal + "," + convertedIds;
        }
        SharedPrefsHlpr.putString(key, newVal);
    }
}
