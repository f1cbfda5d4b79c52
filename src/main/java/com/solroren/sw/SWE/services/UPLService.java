/*
 * Runs the XService service for the UPL type and, on Android 8.0 and later, keeps it in the
 * foreground while it handles start commands.
 */
package com.solroren.sw.SWE.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.XService;
import com.solroren.sw.corelib.upl.UPL;

public class UPLService extends XService<UPL> {

    public UPLService() {
        super(UPL.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android 8.0 and later the service shows its own ongoing notification and reposts the
        // shared services summary notification before the base class handles the command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Id 4 and the UPL label keep this notification apart from the database services,
            // which use id 8.
            int mId = 4;
            startForeground(mId, CoreApplication.getApplication().getServiceNotification(
                    getString(R.string.label_notification_upl_service_is_running)));
            final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
