/*
 * One session row with begin time, item, attendees, sync status and coordinates. The boxed GPS
 * flags, the edit flag, mInaccessible and the coordinates may be null, unlike itemType and
 * mSyncStatus.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute;

public class Session {
    public Boolean hasEventGpsData;
    public Boolean hasOutletGpsData;
    public int itemType;
    public String mAttendeesNames;
    public String mBeginDateTime;
    public Boolean mCanEditSession;
    public Integer mInaccessible;
    public String mItemId;
    public String mItemName;
    public String mSessionId;
    public Double mSessionLatitude;
    public Double mSessionLongitude;
    public int mSyncStatus;
}
