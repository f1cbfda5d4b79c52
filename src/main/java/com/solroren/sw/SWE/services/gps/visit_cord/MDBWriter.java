/*
 * A sticky service that moves ready visit coordinates from the settings DB stack into the main DB
 * and keeps a receiver registered for three coordinate broadcasts. onCreate runs as a foreground
 * service on API 26+, registers MDBWriterReceiver, loads the outlet-card id range from
 * tblMobileModuleUser, drains the stack once and prunes old and irrelevant requests. A
 * RuntimeException in those steps stops the service. checkSettingsDB is static, so the receiver
 * calls it directly, and it filters by the range that onCreate stored.
 */
package com.solroren.sw.SWE.services.gps.visit_cord;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;


import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.services.gps.merch_tracking.db.MerchTrackDbHelper;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.util.List;

public class MDBWriter extends Service {
    public static final String HANDLE_COORDINATE = "com.solroren.sw.visit.HANDLE_COORDINATE";
    public static final String CLEAR_FAKE_COORD = "com.solroren.sw.visit.CLEAR_FAKE_COORD";
    public static final String WRITE_DISMISS_COORD =
            "com.solroren.sw.visit.WRITE_DISMISS_COORD";
    public static final String OLCARD_ID = "OLCARD_ID";
    private BroadcastReceiver mdbWriterReceiver = new MDBWriterReceiver();
    /**
     * The range is shared with the static checkSettingsDB. It stays 0 until initOlCardIdRange
     * finds a row, and it keeps its previous values when no row is found.
     */
    private static long minOLCardId;
    private static long maxOLCardId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i("MDBWriter", "onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the service runs in the foreground under notification id 2 and also
            // refreshes the services summary notification.
            startForeground(2, CoreApplication.getApplication()
                    .getServiceNotification(getString(R.string.label_notification_coordinates_service_is_running)));
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());

        }
        // Registered before the DB work because onDestroy unregisters unconditionally, and the try
        // block below may stop the service.
        initBCastReceiver();
        try {
            // The range must be loaded first because checkSettingsDB reads only coordinates within
            // it.
            initOlCardIdRange();
            checkSettingsDB();
            SettingsDb.getVisCoordStack().cleanUpOldRequests();
            SettingsDb.getVisCoordStack().cleanUpIrrelevantRequests();
        } catch (RuntimeException e) {
            this.stopSelf();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        this.stopSelf();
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
        // On API 33+ the receiver is not exported, so only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(mdbWriterReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(mdbWriterReceiver, filter);
    }

    /**
     * Reads only the first row of tblMobileModuleUser.
     */
    private boolean initOlCardIdRange() {
        String sql = "SELECT OLCardMinValue, OLCardMaxValue FROM tblMobileModuleUser";
        try (Cursor c = MainDbProvider.query(sql)) {
            if ((c != null) && c.moveToFirst()) {
                minOLCardId = c.getLong(0);
                maxOLCardId = c.getLong(1);
                return true;
            } else {
                return false;
            }
        }
    }

        /**
         * Each ready coordinate is written as an outlet-card record only when both latitude and
         * longitude are present, yet it is removed from the stack in every case, so a coordinate
         * without a fix is discarded. When TRACK_MOVEMENT is on, only the latitude must be present
         * to add a track point.
         */
        public static void checkSettingsDB() {
            final List<OutletCoordinates> olToWrite = SettingsDb.getVisCoordStack().readReadyCoordinates(minOLCardId, maxOLCardId);
            Log.i("MDBWriter", "checkSettingsDB begin");
            for (OutletCoordinates coord : olToWrite) {
                if (coord.mLatitude != null && coord.mLongitude != null) {
                    OutletCardGPSDBUnit.addRecord(coord);
                }
                // The delete comes after the write, so if addRecord throws, the coordinate stays
                // on the stack for the next pass.
                SettingsDb.getVisCoordStack().deleteReadyCoordinate(coord.mOlCardId, coord.mIsFinish);
                if (UserPrefs.getObj().TRACK_MOVEMENT.get() && coord.mLatitude != null) {
                    MerchTrackDbHelper.addTrackRecord(coord);
                }
                Log.i("MDBWriter", "checkSettingsDB " + coord.mLatitude + " id " + coord.mOlCardId);
            }
        }
    }
