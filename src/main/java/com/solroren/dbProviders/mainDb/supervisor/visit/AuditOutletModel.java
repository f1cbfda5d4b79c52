/*
 * One audited outlet row; the Boolean flags mHasSession, mInRoute and mWasVisited may be null,
 * unlike mLastSold.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class AuditOutletModel {
    public String mChildId;
    public String mEventId;
    public Boolean mHasSession;
    public String mId;
    public Boolean mInRoute;
    public int mLastSold;
    public String mName;
    public String mOLAddress;
    public Boolean mWasVisited;
}
