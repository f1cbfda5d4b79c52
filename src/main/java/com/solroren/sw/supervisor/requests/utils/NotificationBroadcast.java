/*
 * Cancels the PendingIntent behind a repair or relocation notification when that notification's
 * delete broadcast arrives, so RequestUtils, which probes for it with FLAG_NO_CREATE, no longer
 * finds it.
 */
package com.solroren.sw.supervisor.requests.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("WeakerAccess") public class NotificationBroadcast extends BroadcastReceiver {
    public static final int RELOCATION_REQUEST_CODE = 142;
    public static final int REPAIR_REQUEST_CODE = 42;
    public static final String REQUEST_CANCEL = "REQUEST_CANCEL";
    public static final String RELOCATION_CANCEL = "RELOCATION_CANCEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        PendingIntent pendingIntent = null;
        switch (intent.getAction()) {
            case REQUEST_CANCEL:
                // The received intent has the component and action RequestUtils used, so with the
                // matching request code this resolves to that same PendingIntent; any other action
                // leaves it null and nothing is cancelled.
                pendingIntent = PendingIntent.getBroadcast(context, REPAIR_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case RELOCATION_CANCEL:
                pendingIntent = PendingIntent.getBroadcast(context, RELOCATION_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
        }
        if (pendingIntent != null) {
            pendingIntent.cancel();
        }
    }
}
