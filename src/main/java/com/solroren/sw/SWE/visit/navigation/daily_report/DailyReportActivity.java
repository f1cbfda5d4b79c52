/*
 * Handles an incoming link whose URI carries status and clientSessionID query parameters. When
 * status is "completed", the session ID is wrapped in braces, its trax type is looked up, and the
 * ID is saved in the matching preference. It then opens the splash screen if the main database is
 * not open, and finishes in every case, so it never shows a screen of its own.
 */
package com.solroren.sw.SWE.visit.navigation.daily_report;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.image_recognition.trax.DbTraxHelper;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.login.activities.SplashScreenActivity;

public class DailyReportActivity extends Activity
{
    private static final String TAG = "DailyReportActivity";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getData() != null)
        {
            Uri data = getIntent().getData();
            String status = data.getQueryParameter("status");
            String sessionID = data.getQueryParameter("clientSessionID");
            Log.d(TAG, "data " + data);
            Log.d(TAG, "status " + status);
            Log.d(TAG, "sessionId " + sessionID);
            if ("completed".equals(status))
            {
                // The braced form is both the lookup key and the stored value; for example, "abc"
                // becomes "{abc}".
                sessionID = "{" + sessionID + "}";
                int type = DbTraxHelper.getTraxType(sessionID);
                Preferences preferences = Preferences.getObj();
                // type 0 is a standard trax session, anything else a live one
                if (type == 0)
                    preferences.S_FINISHED_TRAX_SESSION_ID.set(sessionID);
                else
                    preferences.S_FINISHED_TRAX_LIVE_SESSION_ID.set(sessionID);
            }
        }
        // start from the splash screen when the main database is not open
        if (!MainDbProvider.isOpened())
        {
            startActivity(new Intent(this, SplashScreenActivity.class));
        }
        // Reached on every path, including when the intent or its URI is missing.
        finish();
    }
}
