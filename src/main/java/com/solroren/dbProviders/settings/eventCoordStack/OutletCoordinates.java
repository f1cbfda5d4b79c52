/*
 * Holds one eventCoordStack row in public fields. mTimeout is in milliseconds when given to
 * replace or read from getActualRequests, and in seconds when read from getReadyCoordinates.
 */
package com.solroren.dbProviders.settings.eventCoordStack;

public class OutletCoordinates {
    public String mSessionId;
    public boolean mOverwriteNotSyncedCoordinates;
    public Double mLatitude;
    public Double mLongitude;
    public boolean mIsFake;
    public boolean mIsFinish;
    public long mTimeout;
    public double mATime;

    /**
     * Latitude and longitude are left null and mIsFake false, so replace stores a row without
     * coordinates.
     */
    public OutletCoordinates(String sessionId, long timeout, double aTime, boolean overwriteNotSyncedCoordinates, boolean isFinish) {
        mSessionId = sessionId;
        mTimeout = timeout;
        mATime = aTime;
        mIsFinish = isFinish;
        mOverwriteNotSyncedCoordinates = overwriteNotSyncedCoordinates;
    }

    /**
     * Used by both DAOs, which create an empty item and fill its fields from the cursor.
     */
    OutletCoordinates(){}
}
