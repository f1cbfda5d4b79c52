/*
 * One row of an attendees-and-sessions list. It has an int itemType, attendee fields, session
 * fields like those of Session, an isChecked flag and an olId. Boxed fields such as mInaccessible
 * or mSessionLatitude may be null.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class EventAttendeesAndSessionsModel {
    public boolean isChecked;
    public String attendeeId;
    public String attendeeName;
    public String birthday;
    public Boolean hasEventGpsData;
    public Boolean hasOutletGpsData;
    public int itemType;
    public String mAttendeesNames;
    public String mBeginDateTime;
    public Boolean mCanEditSession;
    public Integer mInaccessible;
    public String mItemName;
    public String mSessionId;
    public Double mSessionLatitude;
    public Double mSessionLongitude;
    public int mSyncStatus;
    public long olId;
}
