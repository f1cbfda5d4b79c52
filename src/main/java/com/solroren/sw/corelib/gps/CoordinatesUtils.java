/*
 * Shows and handles a persistent notification that tells the user location is disabled, and
 * answers whether the system location providers are on. showGPSDisabledNotification posts the
 * notification with two action buttons. Each button sends a broadcast to the nested Click
 * receiver, with the action string telling the buttons apart. Click either opens the location
 * settings screen or runs a one-shot refuse callback. In both cases it removes the notification
 * under the same id that cancelGPSDisableNotification uses.
 */
package com.solroren.sw.corelib.gps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;

@SuppressWarnings("ALL")
public class CoordinatesUtils {

    private static final String BROADCAST_ACTION_POSITIVE = "Positive";
    private static final String BROADCAST_ACTION_NEGATIVE = "Negative";

    public static void showGPSDisabledNotification(Context context) {
        Intent intentPositive = new Intent(context, CoordinatesUtils.Click.class)
                .setAction(BROADCAST_ACTION_POSITIVE);
        // Distinct request codes for the two buttons keep their PendingIntents separate.
        // FLAG_CANCEL_CURRENT replaces any earlier intent with the same code.
        PendingIntent pendingIntentPositive = PendingIntent.getBroadcast(
                context,
                R.id.gps_disable_notification_positive,
                intentPositive,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        Intent intentNegative = new Intent(context, CoordinatesUtils.Click.class)
                .setAction(BROADCAST_ACTION_NEGATIVE);
        PendingIntent pendingIntentNegative = PendingIntent.getBroadcast(
                context,
                R.id.gps_disable_notification_negative,
                intentNegative,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        // An intent with no component or action, wrapped as an immutable PendingIntent and set as
        // the content intent, so tapping the notification body starts no screen of this library.
        Intent dummyIntent = new Intent();
        PendingIntent emptyPendingIntent = PendingIntent.getActivity(context,
                0,
                dummyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        String notificationText = context.getString(R.string.label_location_service_disabled_message);
        Notification n = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_warning_anim)
                .setContentTitle(context.getString(R.string.label_location_service_disabled_title))
                .setContentText(notificationText)
                .setTicker(notificationText)
                .addAction(R.drawable._btn_remove_normal, context.getText(R.string.label_cancel), pendingIntentNegative)
                .addAction(R.drawable._ic_ab_done, context.getText(R.string.label_yes), pendingIntentPositive)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(emptyPendingIntent)
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.id.gps_disable_notification, n);
    }

    public static void cancelGPSDisableNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.id.gps_disable_notification);
    }

    public static boolean isProviderEnabled() {
        LocationManager locationManager = (LocationManager) CoreApplication.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // True if either GPS or network location is on; false when no LocationManager is returned.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Unlike isProviderEnabled, this ignores the network provider.
     */
    public static boolean isGPSProviderEnabled() {
        LocationManager locationManager = (LocationManager) CoreApplication.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        return (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    public static class Click extends BroadcastReceiver {

        /**
         * One-shot hook. It runs at most once, on the first Cancel tap, and is then cleared, so it
         * must be set again before each notification that should report a refusal.
         */
        public static CoordinatesService.OnGpsOnRefuseCallback sRefuseCallback = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_ACTION_POSITIVE.equals(action)) {
                Intent intentOpenLocationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK is required because the settings activity is started from
                // a receiver's context rather than an activity.
                intentOpenLocationSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentOpenLocationSettings);
            } else if (BROADCAST_ACTION_NEGATIVE.equals(action)) {
                if (sRefuseCallback != null) {
                    sRefuseCallback.onGpsOnRefuse();
                    sRefuseCallback = null;
                }
            }

            // Runs for any action, including unknown ones, so every button tap removes the
            // notification.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(R.id.gps_disable_notification);
        }
    }

}
