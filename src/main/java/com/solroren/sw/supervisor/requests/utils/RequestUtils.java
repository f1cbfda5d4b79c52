/*
 * Posts status-bar notifications counting unconfirmed repair or relocation requests and checks
 * whether such a notification is still pending. Each notification gets a delete PendingIntent
 * aimed at NotificationBroadcast, keyed by an action and a request code; clearing the notification
 * sends that broadcast, which cancels the PendingIntent. The exists methods then ask for the same
 * PendingIntent with FLAG_NO_CREATE, so a non-null result means it has not been cancelled yet.
 */
package com.solroren.sw.supervisor.requests.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;

public class RequestUtils {
    /**
     * Notification ids passed to notify; posting again with the same id replaces the shown
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_REPAIR_ID = 199;
    private static final int NOTIFICATION_RELOCATION_ID = 200;

    public static void showNotification(String notificationText, int notificationId,
            int pendingIntentRequestCode, String action, int notificationIconResId) {
        Context context = SalesWorksApplication.getContext();

        Intent notificationIntent = new Intent(SalesWorksApplication.getContext(), NotificationBroadcast.class);
        notificationIntent.setAction(action);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and
        // action before creating this one.
        PendingIntent pendingRepairIntent = PendingIntent.getBroadcast(context, pendingIntentRequestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification n = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(notificationIconResId)
                .setAutoCancel(true)
                .setDeleteIntent(pendingRepairIntent)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notificationText)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, n);
    }

    public static void showRepairRequestNotification() {
        // Nothing is posted when repair accounting is off in user prefs or the count of
        // unconfirmed repairs is zero.
        if (UserPrefs.getObj().ACCOUNTING_FOR_REPAIRS.get()) {
            int unconfirmedRequestCount = DbRepairsList.getCountOfUnconfirmedRepairs(true);
            if (unconfirmedRequestCount > 0) {
                // The string resource is lowercased before formatting, so a count of 3 fills its
                // placeholder in the lowercased text.
                String notificationMessage = String.format(SalesWorksApplication.getContext().
                        getString(R.string.notification_content_request_repairs).toLowerCase(), unconfirmedRequestCount);
                showNotification(notificationMessage, NOTIFICATION_REPAIR_ID, NotificationBroadcast.REPAIR_REQUEST_CODE,
                        NotificationBroadcast.REQUEST_CANCEL, R.drawable._ic_btn_request_repair_gray);
            }
        }
    }

    public static void showRelocationRequestNotification() {
        if (UserPrefs.getObj().ACCOUNTING_FOR_RELOCATION.get()) {
            int unconfirmedRequestCount = DbRequestRelocation.getCountOfUnconfirmedRequests();
            if (unconfirmedRequestCount > 0) {
                String notificationMessage = String.format(SalesWorksApplication.getContext().
                        getString(R.string.label_relocation_request_notification_content).toLowerCase(), unconfirmedRequestCount);
                showNotification(notificationMessage, NOTIFICATION_RELOCATION_ID,
                        NotificationBroadcast.RELOCATION_REQUEST_CODE, NotificationBroadcast.RELOCATION_CANCEL,
                        R.drawable.ic_equipment);
            }
        }
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so the check has no side
     * effect; action and request code must equal those given to showNotification to match.
     */
    public static boolean existsNotification(String action, int requestCode) {
        Intent notificationIntent = new Intent(SalesWorksApplication.getContext(), NotificationBroadcast.class);
        notificationIntent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SalesWorksApplication.getContext(), requestCode, notificationIntent, PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }

    public static boolean existsRepairNotification() {
        return existsNotification(NotificationBroadcast.REQUEST_CANCEL, NotificationBroadcast.REPAIR_REQUEST_CODE);
    }

    public static boolean existsRelocationNotification() {
        return existsNotification(NotificationBroadcast.RELOCATION_CANCEL, NotificationBroadcast.RELOCATION_REQUEST_CODE);
    }
}
