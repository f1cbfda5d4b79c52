/*
 * Runs the XService database service for the InformationNotifications binder type and, on Android
 * 8.0 and later, keeps it in the foreground while it handles start commands.
 */
package com.solroren.sw.SWE.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.InformationNotifications;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.XService;

public class InformationNotificationsService extends XService<InformationNotifications> {

    public InformationNotificationsService() {
        super(InformationNotifications.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android 8.0 and later the service shows an ongoing notification through
        // startForeground and reposts the shared services summary notification before the base
        // class handles the command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // ReportsService uses the same id 8 and the same label.
            int mId = 8;
            startForeground(mId, CoreApplication.getApplication().getServiceNotification(
                    getString(R.string.label_notification_db_service_is_running)));
            final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
