/*
 * Holds one coordinate request for an OLCard ID, as passed to VisCoordStackDao.replace and
 * returned by its reads. Latitude and longitude stay null until set. mTimeout is in milliseconds,
 * which replace divides by 1000 and readActualRequests rebuilds by multiplying by 1000.
 */
package com.solroren.dbProviders.settings.visCoordStack;

import androidx.annotation.Nullable;

public class OutletCoordinates
{
    public static final int A_TIME_STOP_FLAG = 2440588; // Julian day number for 01.01.1970

    public long mOlCardId;
    public long mTimeout;
    public double mATime;
    @Nullable
    public Double mLatitude = null;
    @Nullable
    public Double mLongitude = null;
    public boolean mOverwriteNotSyncedCoordinates = false;
    public boolean mIsFake = false;
    public boolean mIsFinish = false;

    OutletCoordinates(){}

    public OutletCoordinates(long olCardId, long timeout, double aTime, boolean overwriteNotSyncedCoordinates, boolean isFinish)
    {
        mOlCardId = olCardId;
        mTimeout = timeout;
        mATime = aTime;
        mIsFinish = isFinish;
        mOverwriteNotSyncedCoordinates = overwriteNotSyncedCoordinates;
    }
}
