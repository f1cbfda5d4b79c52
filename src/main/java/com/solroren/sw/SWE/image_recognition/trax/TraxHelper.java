/*
 * Opens an external retail-execution app by deep link, either without context or for a store
 * visit, and falls back to its store listing when the link cannot be opened. For a visit, it
 * reuses the session id recorded for the current visit and type, or creates a new one. It then
 * builds a link carrying the session id, store number, a visit-type uid and this app's package as
 * the callback, and starts it. A newly created session is saved, and a foreground upload service
 * started, only after the launch succeeds.
 */
package com.solroren.sw.SWE.image_recognition.trax;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.UUID;

public class TraxHelper {

    static final String TRAX_PACKAGE_NAME = "com.trax.retailexecution";
    private static final String TRAX_DEEP_LINK_URI = "com.traxretail.traxretail://startSession?clientSessionID=%s&storeNumber=%d";
    private static final String TRAX_DEEP_LINK_URI_REDIRECT =
            "com.traxretail.traxretail://startSession?clientSessionID=%s&storeNumber=%d&visitType=%s&callbackUrl=%s";
    private static final String MARKET_APP_LINK = "market://details?id=";
    private static final String BROWSER_MARKET_LINK = "https://play.google.com/store/apps/details?id=";

    private static final String TRAX_STANDART_TYPE_UID = "c0bd901c-cec5-4021-939b-ecbddbd585ef";
    private static final String TRAX_LIVE_TYPE_UID = "2ca7857d-e796-43b1-a41e-90147b511847";

    private static final String TAG = TraxHelper.class.getSimpleName();

    public void launchTraxFromMainBoard(Context activity) {
        try {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            // Formats an empty session id and store number 0, giving
            // ...clientSessionID=&storeNumber=0.
            viewIntent.setData(Uri.parse(
                    String.format(Locale.ENGLISH,
                            TRAX_DEEP_LINK_URI,
                            "",
                            0)));
            activity.startActivity(viewIntent);
        } catch (Exception e) {
            // Any exception here, including ActivityNotFoundException when nothing handles the
            // scheme, leads to the install page.
            installApplication(activity);
        }
    }

    public void launchTraxFromVisit(Context activity, long storeId, String reportId, int traxType) {
        boolean launched = false;
        try {
            Log.d(TAG, "launchTraxFromVisit, reportId " + reportId + ", traxType " + traxType);
            String sessionId = DbTraxHelper.getSessionIdForCurrentVisit(traxType);
            boolean isNewSession = TextUtils.isEmpty(sessionId);
            if (isNewSession) {
                // New ids are random UUIDs upper-cased with Locale.US, so the case mapping does
                // not depend on the device locale.
                sessionId = UUID.randomUUID().toString().toUpperCase(Locale.US);
            }
            Log.d(TAG, "launchTraxFromVisit, " + (isNewSession ? "isNewSession, " : "") + " sessionId = " + sessionId);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(
                    String.format(Locale.ENGLISH,
                            TRAX_DEEP_LINK_URI_REDIRECT,
                            sessionId,
                            storeId,
                            traxType == 0 ? TRAX_STANDART_TYPE_UID : TRAX_LIVE_TYPE_UID,
                            activity.getPackageName())));
            activity.startActivity(viewIntent);
            // Set right after a successful start, so errors in the later save or upload steps do
            // not open the install page.
            launched = true;
            if (isNewSession) {
                DbTraxHelper.writeTraxSessionInfo(sessionId, reportId, traxType);
                uploadTraxSessions(activity);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (!launched) {
                installApplication(activity);
            }
        }

    }

    private void uploadTraxSessions(Context context) {
        Intent uploadIntent = new Intent(context, TraxSessionsService.class);
        // Uses the same intent_action_type extra key as the image-recognition helper, here with
        // action type 0.
        uploadIntent.putExtra("intent_action_type", 0);
        ContextCompat.startForegroundService(context, uploadIntent);
    }

    private void installApplication(Context activity) {
        try {
            // Tries the market: scheme first; when no activity handles it, falls back to the web
            // store page for the same package id.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_APP_LINK + TRAX_PACKAGE_NAME)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BROWSER_MARKET_LINK + TRAX_PACKAGE_NAME)));
        }
    }
}
