/*
 * An event of the "events without outlets" page of the visits board: its name, dates, mode, how
 * many outlets or warehouses it holds (item type 0 or 4), its last session and whether it can be
 * edited or executed now.
 */
package com.solroren.sw.supervisor.visit.model;

import com.solroren.dbProviders.mainDb.supervisor.visit.EventWithoutOutletsEntity;

public class EventWithoutOutletsModel {
    public boolean mCanEdit;
    public double mDateEnd;
    public double mDateStart;
    public String mEventId;
    public String mEventTypeId;
    public boolean mIsEventExecuted;
    public boolean mIsReadyToExecute;
    public int mItemTypeId;
    public String mLastSession;
    public int mMode;
    public String mName;
    public int mNumberOfOutlets;

    public EventWithoutOutletsModel(EventWithoutOutletsEntity entity) {
        mCanEdit = entity.mCanEdit;
        mDateEnd = entity.mDateEnd;
        mDateStart = entity.mDateStart;
        mEventId = entity.mEventId;
        mEventTypeId = entity.mEventTypeId;
        mIsEventExecuted = entity.mIsEventExecuted;
        mIsReadyToExecute = entity.mIsReadyToExecute;
        mItemTypeId = entity.mItemTypeId;
        mLastSession = entity.mLastSession;
        mMode = entity.mMode;
        mName = entity.mName;
        mNumberOfOutlets = entity.mNumberOfOutlets;
    }
}
