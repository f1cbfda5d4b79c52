package com.solroren.sw.SWE.image_recognition.trax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

/**
 * Registered for CONNECTIVITY_ACTION by the main board and the visit screen while they are
 * started. When the device is connected again, Trax sessions not yet sent are uploaded by
 * TraxSessionsService (action type 0), as TraxHelper does right after a session starts.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return;
        }

        if (!TextUtils.isEmpty(DbTraxHelper.getSessionsXml())) {
            Intent uploadIntent = new Intent(context, TraxSessionsService.class);
            uploadIntent.putExtra(TraxSessionsService.KEY_INTENT_ACTION_TYPE, TraxSessionsService.ACTION_TYPE_UPLOAD_SESSIONS);
            ContextCompat.startForegroundService(context, uploadIntent);
        }
    }
}
