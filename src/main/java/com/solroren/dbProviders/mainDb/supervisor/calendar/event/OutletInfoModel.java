/*
 * A data holder that extends the outlet list item with calendar-event flags: route membership,
 * visit and check state, outlet and session coordinates, and session details. The copy constructor
 * gives an independent instance whose fields match the source.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event;

import com.solroren.dbProviders.mainDb.outlets.OutletListItem;

public class OutletInfoModel extends OutletListItem  {
    public boolean mIsInRoute;
    public boolean mWasVisited;
    public boolean mWasChecked;
    public String mOrgStructureId;
    public boolean mHasVisitCoord;
    public boolean mHasOutltCoord;
    public double mOutletLongitude;
    public double mOutletLatitude;
    public double mSessionLongitude;
    public double mSessionLatitude;
    public boolean mHasSession;
    public String mLastSession;
    public boolean mCanEditSession;

    public OutletInfoModel() {
    }

    /**
     * Lets the superclass copy its own fields first, then copies every field declared here; the
     * string fields are copied by reference.
     */
    public OutletInfoModel(OutletInfoModel src) {
        super(src);

        mOrgStructureId = src.mOrgStructureId;
        mIsInRoute = src.mIsInRoute;
        mWasVisited = src.mWasVisited;
        mWasChecked = src.mWasChecked;
        mHasVisitCoord = src.mHasVisitCoord;
        mHasOutltCoord = src.mHasOutltCoord;
        mOutletLongitude = src.mOutletLongitude;
        mOutletLatitude = src.mOutletLatitude;
        mSessionLongitude = src.mSessionLongitude;
        mSessionLatitude = src.mSessionLatitude;
        mHasSession = src.mHasSession;
        mLastSession = src.mLastSession;
        mCanEditSession = src.mCanEditSession;
    }
}
