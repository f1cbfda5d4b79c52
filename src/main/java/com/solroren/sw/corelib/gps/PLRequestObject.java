package com.solroren.sw.corelib.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.solroren.sw.corelib.CoreApplication;

/**
 * A request for a location fix: how long to wait for it and which providers may give it. The
 * subclasses handle the fix, or the timeout when none came in time.
 */
public abstract class PLRequestObject {
    /** Any provider (GPS or network). */
    public static final int PROVIDERS_ALL = 0;
    /** Satellites only: assisted (network) fixes are ignored. */
    public static final int PROVIDERS_GPS = 1;

    private long mTimeFrame;
    private int mProviders = PROVIDERS_ALL;

    public PLRequestObject(long timeFrame) {
        mTimeFrame = timeFrame;
    }

    public void setTimeFrame(long timeFrame) {
        mTimeFrame = timeFrame;
    }

    /** {@link #PROVIDERS_ALL} or {@link #PROVIDERS_GPS}. */
    public void setProviders(int providers) {
        mProviders = providers;
    }

    /** The number of satellites of the latest satellite fix, 0 when there is none. */
    public int getSatQty() {
        try {
            LocationManager manager = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location location = manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Bundle extras = location == null ? null : location.getExtras();
            return extras == null ? 0 : extras.getInt("satellites", 0);
        } catch (SecurityException e) {
            return 0;
        }
    }

    public abstract void onLocationObtained(Location location);

    public abstract void onTimeoutExpired();
}
