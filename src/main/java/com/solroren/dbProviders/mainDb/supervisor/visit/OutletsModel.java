/*
 * One outlet row with both a String mOL_Id and a long mOL_IdL, plus planned, visit and
 * cloned-event flags.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class OutletsModel {
    public boolean isOnlyInClonedEvents;
    public boolean mHasVisit;
    public boolean mIsPlanned;
    public int mLastSold;
    public String mName;
    public String mOLAddress;
    public String mOL_Id;
    public long mOL_IdL;
}
