/*
 * One session row with coordinate flags; the outlet and session coordinates are boxed Longs and
 * may be null.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class EditVisitOutletSession {
    public String date;
    public boolean mHasOutletCoord;
    public boolean mHasVisitCoord;
    public Long mOutletLatitude;
    public Long mOutletLongitude;
    public Long mSessionLatitude;
    public Long mSessionLongitude;
    public String sessionId;
}
