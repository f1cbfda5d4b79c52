/*
 * Runs as a sticky service, in the foreground on Android O and later, that keeps MDBWriterReceiver
 * registered for three coordinate actions while it lives. On creation it moves finished
 * coordinates from the settings database's event coordinate stack into OutletCardGPSDBUnit,
 * limited to sessions found by AVAILABLE_SESSION_IDS, then deletes old and irrelevant stack
 * requests. If that work throws a RuntimeException, the service stops itself.
 */
package com.solroren.sw.supervisor.services.gps.event;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.services.gps.visit_cord.MDBWriterReceiver;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;

import java.util.List;

public class MDBWriter extends Service {

    public static final String SESSION_ID = "com.solroren.sw.supervisor.services.gps.event.SESSION_ID";
    public static final String CLEAR_FAKE_COORD = "com.solroren.sw.supervisor.services.gps.event.CLEAR_FAKE_COORD";
    public static final String HANDLE_COORDINATE = "com.solroren.sw.supervisor.services.gps.event.HANDLE_COORDINATE";
    public static final String WRITE_DISMISS_COORD = "com.solroren.sw.supervisor.services.gps.event.WRITE_DISMISS_COORD";

    /**
     * Session ids with ItemTypeId 0 from the _E table, plus those from tblEventExecutionSessionD
     * with no ItemTypeId 0 row in the _E table, so an id present in both tables is returned once.
     */
    private static final String AVAILABLE_SESSION_IDS =
            "SELECT SessionId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0 "
                    + "UNION ALL SELECT SessionId FROM tblEventExecutionSessionD d "
                    + "WHERE ItemTypeId = 0 "
                    + "AND NOT EXISTS (SELECT 1 FROM tblEventExecutionSessionD_E de "
                    + "WHERE de.SessionId = d.SessionId AND ItemTypeId = 0)";


    private static final String TAG = "MDBWriter";
    /**
     * The same instance has to reach unregisterReceiver in onDestroy, so it is created once per
     * service.
     */
    private BroadcastReceiver mdbWriterReceiver = new MDBWriterReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_coordinates_service_is_running)));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID,CoreApplication.getApplication().getSummaryNotificationInstance());

        }
        // Registering before the database work means onDestroy can unregister the receiver even
        // when the catch below calls stopSelf.
        initBCastReceiver();
        try {
            checkSettingsDB();
            SettingsDb.getEventCoordStack().deleteOldRequests();
            SettingsDb.getEventCoordStack().deleteIrrelevantRequests();
        } catch (RuntimeException e) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and the coordinate transfer again.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mdbWriterReceiver);
    }

    private void initBCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(HANDLE_COORDINATE);
        filter.addAction(CLEAR_FAKE_COORD);
        filter.addAction(WRITE_DISMISS_COORD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from the receiver on
            // Android 13 and later.
            registerReceiver(mdbWriterReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mdbWriterReceiver, filter);
        }
    }

    // Builds a comma-separated list of quoted session ids
    private static String initAvailableSessionsId() {
        StringBuilder sb = new StringBuilder();
        try (Cursor cursor = MainDbProvider.query(AVAILABLE_SESSION_IDS)) {
            while (cursor.moveToNext()) {
                sb.append("'");
                sb.append(cursor.getString(0));
                sb.append("'");
            }
        }
        // Ids are appended quoted with no separator, then each adjacent pair of quotes gets a
        // comma: ids A and B give 'A''B', which becomes 'A','B'; with no rows the result is empty.
        return sb.toString().replace("''", "','");
    }

    public static void checkSettingsDB() {
        List<OutletCoordinates> readyCoordinates = SettingsDb.getEventCoordStack()
                .getReadyCoordinates(initAvailableSessionsId().split(","));
        Log.i(TAG, "checkSettingsDB begin");
        for (OutletCoordinates coord : readyCoordinates) {
            if (coord.mLatitude != null && coord.mLongitude != null) {
                OutletCardGPSDBUnit.addRecord(coord);
            }
            // Every ready coordinate leaves the stack by session id, including those skipped for a
            // missing latitude or longitude, so none is read again.
            SettingsDb.getEventCoordStack().deleteReadyCoordinate(coord.mSessionId);
        }
    }

}
