/*
 * Keeps one status-bar notification in step with the count of information messages while a service
 * is alive. onCreate stores the service as a static context, takes the notification manager,
 * checks the count once and registers a receiver for INF_SERVICE_BCAST_FILTER broadcasts, each of
 * which repeats the check. onDataChanged posts or updates the notification when the count changes
 * and cancels it when the count is zero. onDestroy cancels it, unregisters the receiver and clears
 * the context, so it must follow onCreate.
 */
package com.solroren.sw.SWE.binders;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.information.InformationListActivity;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.corelib.db.binders.XBinder;

public class InformationNotifications extends XBinder {

    /**
     * Broadcasts with this action make the binder recount messages.
     */
    public static final String INF_SERVICE_BCAST_FILTER = InformationNotifications.class.getCanonicalName();

    private int lastNewMessCount;
    /**
     * Class hash code used as a fixed id, so each notify replaces the earlier notification instead
     * of adding another.
     */
    private static final int INFORMATION_NOTIFICATION_ID = InformationNotifications.class.hashCode();
    private NotificationManager mNotificationManager;

    private static Context sActivityContext = null;

    @Override
    public void onCreate(Service activityContext)
    {
        sActivityContext = activityContext;
        mNotificationManager = (NotificationManager) sActivityContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Must run after mNotificationManager is set, since onDataChanged may cancel or notify
        // through it.
        onDataChanged();
        initBCastReceiver();
    }

    @Override
    public void onDestroy() {
        mNotificationManager.cancel(INFORMATION_NOTIFICATION_ID);
        sActivityContext.unregisterReceiver(broadcastReceiver);
        sActivityContext = null;
    }

    private void initBCastReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INF_SERVICE_BCAST_FILTER);
        sActivityContext.registerReceiver(broadcastReceiver, filter);
    }

    private  BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            onDataChanged();
        }
    };

    private void showNotificationMessage(int newMessCount)
    {
        Resources res = sActivityContext.getResources();
        lastNewMessCount = newMessCount;
        // The count fills the format argument of the label string.
        String message = String.format(res.getString(R.string.notification_new_information_label), lastNewMessCount);

        Intent notificationIntent = new Intent(sActivityContext, InformationListActivity.class);

        // Tapping opens the information list; an explicit mutability flag such as FLAG_IMMUTABLE
        // is required for pending intents on recent Android versions.
        PendingIntent contentIntent = PendingIntent.getActivity(sActivityContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(sActivityContext, "OTHER_NOTIFICATIONS_CHANNEL_ID")
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable._ic_notification_info)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentTitle(sActivityContext.getResources().getString(R.string.app_name))
                .setContentText(message).setDefaults(Notification.DEFAULT_ALL).build();
        mNotificationManager.notify(INFORMATION_NOTIFICATION_ID, notification);
    }

    private void onDataChanged() {
        int messCount = DbInformation.getMessageCount();
        if(messCount > 0) {
            // lastNewMessCount starts at 0, so the first positive count is always shown; an
            // unchanged count skips re-notifying, which would replay the DEFAULT_ALL sound and
            // vibration.
            if(messCount != lastNewMessCount) { // something is changed
                showNotificationMessage(messCount);
            }
        } else {
            mNotificationManager.cancel(INFORMATION_NOTIFICATION_ID);
            lastNewMessCount = 0;
        }
    }
}
