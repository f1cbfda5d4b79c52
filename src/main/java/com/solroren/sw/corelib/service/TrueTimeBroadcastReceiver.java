/*
 * Listens for location-provider and connectivity broadcasts and, while the user's true-time
 * preference is on and no successful time has been stored yet, schedules a single run of
 * TrueTimeWorker. Both paths enqueue the same tagged one-time request under one unique work name
 * with REPLACE, so a burst of broadcasts leaves at most one pending run. The success flag comes
 * from TrueTimeWorker.isSuccessfulTrueService, which reads what the worker writes into shared
 * preferences.
 */
package com.solroren.sw.corelib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class TrueTimeBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = TrueTimeBroadcastReceiver.class.getSimpleName();

    /**
     * Registers a new instance for both actions on the given context and returns it; the caller
     * has to keep the returned receiver to unregister it from the same context later.
     */
    public static BroadcastReceiver register(Context context) {
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver broadcastReceiver = new TrueTimeBroadcastReceiver();
        context.registerReceiver(broadcastReceiver, intentFilter);
        return broadcastReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is scheduled while the preference is off; the request is built before the action
        // check so both branches share it.
        if (UserPrefs.getObj().TRUE_TIME_SERVICE.get()) {
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(TrueTimeWorker.class)
                    .addTag(TrueTimeWorker.CODE_SERVICE_FOR_TRUE_TIME_SINGLE)
                    .build();

            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                LocationManager locationManager = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
                boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // Only a provider change that leaves GPS enabled triggers work here; a change that
                // disables GPS is ignored.
                if (isGpsProviderEnabled && !TrueTimeWorker.isSuccessfulTrueService()) {
                    Log.d(TAG, "statusOfGPS, !TrueTimeWorker.isSuccessfulTrueService() = " + isGpsProviderEnabled + ", " + !TrueTimeWorker.isSuccessfulTrueService());
                    WorkManager.getInstance(context).beginUniqueWork(
                            TrueTimeWorker.UNIQUE_NAME_FOR_TRUE_TIME_SINGLE,
                            ExistingWorkPolicy.REPLACE,
                            oneTimeWorkRequest
                    ).enqueue();
                }
            } else if (intent.getAction().matches(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) CoreApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing ConnectivityManager counts as no network, and an active network in any
                // state counts as available.
                NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                boolean mIsInternetAvailable = networkInfo != null;
                if (mIsInternetAvailable && !TrueTimeWorker.isSuccessfulTrueService()) {
                    Log.d(TAG, "mIsInternetAvailable, !TrueTimeWorker.isSuccessfulTrueService() = " + mIsInternetAvailable + ", " + !TrueTimeWorker.isSuccessfulTrueService());
                    WorkManager.getInstance(context).beginUniqueWork(
                            TrueTimeWorker.UNIQUE_NAME_FOR_TRUE_TIME_SINGLE,
                            ExistingWorkPolicy.REPLACE,
                            oneTimeWorkRequest
                    ).enqueue();
                }
            }
        }
    }
}
