/*
 * Stand-in for the fused location client of Google Play services (see LocationServices): it
 * listens to the platform's GPS provider (for high accuracy) and network provider, whichever are
 * on, and hands each fix to the callback on the given looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String TAG = FusedLocationProviderClient.class.getSimpleName();

    private final LocationManager mLocationManager;
    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Unlike the Play services client, this returns no Task and does not use the fused provider:
     * it registers the listener directly with the platform's GPS and network providers. It
     * registers both whatever the priority, and the priority only sets their order.
     */
    public synchronized void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(callback, listener);
        String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : providers) {
            try {
                if (mLocationManager.getAllProviders().contains(provider)) {
                    // The request's fastest interval becomes the platform's minimum time between
                    // fixes, and its interval is ignored. The Play services client instead aims at
                    // the interval and uses the fastest interval only as a cap.
                    mLocationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener,
                            looper != null ? looper : Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // Without the location permission no fix comes, as with the real client.
                Log.w(TAG, "No location permission for " + provider, e);
            }
        }
    }

    /**
     * Returns no Task, unlike the Play services client.
     */
    public synchronized void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = mListeners.remove(callback);
        if (listener != null) {
            mLocationManager.removeUpdates(listener);
        }
    }
}
