/*
 * Foreground service that, on Android O and later, puts up the services notification and the
 * shared summary notification. It cancels them when the user removes the app's task and removes
 * the summary when the service is destroyed.
 */
package com.solroren.sw.corelib.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;

public class CancelNotificationService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // On O and later, a started service must enter the foreground promptly. Id 2 keeps its
        // notification apart from other services' notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2,
                    CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_coordinates_service_is_running)));
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Swiping the task away clears the services notifications and stops this service, but only
     * while the application object exists.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (CoreApplication.getApplication() != null) {
            CoreApplication.getApplication().cancelServicesNotifications();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the summary notification posted in onStartCommand.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID);
        super.onDestroy();
    }
}
