/*
 * One event row without outlets. Its start and end dates are doubles, not text, and its mode, item
 * type and outlet count are ints.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

public class EventWithoutOutletsEntity {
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
}
