/*
 * Holds one event's data for the calendar. Each public field names its SQL column and its position
 * in the query through @ResultSet.Column, and the class is tagged with the table
 * tblEventEntityLinks. The column names match the ones EventDao's event queries select or alias.
 * Every field is a primitive or a String, so the field-by-field copy constructor yields an
 * instance that can be changed without affecting the original.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import com.solroren.dbAnnotations.ResultSet;

import java.io.Serializable;

@ResultSet.Table("tblEventEntityLinks")
public class EventEntity implements Serializable {

    @ResultSet.Column(value = "EventId", indexInQuery = 1)
    public String mEventId;
    @ResultSet.Column(value = "EventTypeId", indexInQuery = 2)
    public String mEventTypeId;
    @ResultSet.Column(value = "Name", indexInQuery = 3)
    public String mName;
    @ResultSet.Column(value = "Description", indexInQuery = 4)
    public String mDescription;
    @ResultSet.Column(value = "DateStart", indexInQuery = 5)
    public double mDateStart;
    @ResultSet.Column(value = "CreationDate", indexInQuery = 6)
    public double mCreationDate;
    @ResultSet.Column(value = "DateEnd", indexInQuery = 7)
    public double mDateEnd;
    @ResultSet.Column(value = "EventState", indexInQuery = 8)
    public int mEventState;
    /**
     * The Level column is stored in mOrgStructureID.
     */
    @ResultSet.Column(value = "Level", indexInQuery = 9)
    public String mOrgStructureID;
    @ResultSet.Column(value = "Color", indexInQuery = 10)
    public int mColor;
    @ResultSet.Column(value = "SyncStatus", indexInQuery = 11)
    public int mSyncStatus;
    @ResultSet.Column(value = "HasNoSessions", indexInQuery = 12)
    public boolean mHasNoSessions;
    @ResultSet.Column(value = "Mode", indexInQuery = 13)
    public int mMode;
    @ResultSet.Column(value = "IsScheduled", indexInQuery = 14)
    public boolean mIsScheduled;
    /**
     * DateOperation is held as a String, while the other dates are doubles.
     */
    @ResultSet.Column(value = "DateOperation", indexInQuery = 15)
    public String mDateOperation;
    @ResultSet.Column(value = "AllowEditDate", indexInQuery = 16)
    public boolean mAllowEditDate;
    /**
     * IsReadyToExecute, IsEditOutlet and IsEditStaff are the aliases EventDao's queries give to
     * isReadyToExecute, AllowEditOutlet and AllowEditStaff, so the names here must stay in step
     * with them.
     */
    @ResultSet.Column(value = "IsReadyToExecute", indexInQuery = 17)
    public boolean isReadyToExecute;
    @ResultSet.Column(value = "VisitedOutlets", indexInQuery = 18)
    public int mVisitedOutlets;
    @ResultSet.Column(value = "RecurrenceId", indexInQuery = 19)
    public String mRecurrenceId;
    @ResultSet.Column(value = "TotalOutlets", indexInQuery = 20)
    public int mTotalOutlets;
    @ResultSet.Column(value = "RouteId", indexInQuery = 21)
    public String mRouteId;
    @ResultSet.Column(value = "LinkedToOrgStructureID", indexInQuery = 22)
    public String mLinkedToOrgStructureID;
    @ResultSet.Column(value = "ConnectedToMe", indexInQuery = 23)
    public boolean mConnectedToMe;
    @ResultSet.Column(value = "WasRemoved", indexInQuery = 24)
    public boolean mWasRemoved;
    @ResultSet.Column(value = "HasLink", indexInQuery = 25)
    public boolean mHasLink;
    @ResultSet.Column(value = "IsEditOutlet", indexInQuery = 26)
    public boolean mIsEditOutlet;
    @ResultSet.Column(value = "IsEditStaff", indexInQuery = 27)
    public boolean mIsEditStaff;

    /**
     * Leaves every field at its Java default: null, 0 or false.
     */
    public EventEntity(){}

    /**
     * Copies all 27 fields one by one. A field added to the class must be added here too, or
     * copies keep its default. A null other throws NullPointerException.
     */
    public EventEntity(EventEntity other) {
        this.mEventId = other.mEventId;
        this.mEventTypeId = other.mEventTypeId;
        this.mName = other.mName;
        this.mDescription = other.mDescription;
        this.mDateStart = other.mDateStart;
        this.mCreationDate = other.mCreationDate;
        this.mDateEnd = other.mDateEnd;
        this.mEventState = other.mEventState;
        this.mOrgStructureID = other.mOrgStructureID;
        this.mColor = other.mColor;
        this.mSyncStatus = other.mSyncStatus;
        this.mHasNoSessions = other.mHasNoSessions;
        this.mMode = other.mMode;
        this.mIsScheduled = other.mIsScheduled;
        this.mDateOperation = other.mDateOperation;
        this.mAllowEditDate = other.mAllowEditDate;
        this.isReadyToExecute = other.isReadyToExecute;
        this.mVisitedOutlets = other.mVisitedOutlets;
        this.mRecurrenceId = other.mRecurrenceId;
        this.mTotalOutlets= other.mTotalOutlets;
        this.mRouteId = other.mRouteId;
        this.mLinkedToOrgStructureID = other.mLinkedToOrgStructureID;
        this.mConnectedToMe = other.mConnectedToMe;
        this.mWasRemoved = other.mWasRemoved;
        this.mHasLink = other.mHasLink;
        this.mIsEditOutlet = other.mIsEditOutlet;
        this.mIsEditStaff = other.mIsEditStaff;
    }
}
