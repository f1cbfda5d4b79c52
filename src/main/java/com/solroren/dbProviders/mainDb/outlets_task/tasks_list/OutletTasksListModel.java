/*
 * Public-field holder for one outlet task list row, filled by getOutletTasksList. Nothing
 * validates the values it holds.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

public class OutletTasksListModel {
    public String mTaskTemplateId;
    public String mName;
    public String mDescription;
    public String mCreationDate;
    public boolean isExpired;
    public int isExecuted;
    public int isConfirmed;
    public String mExecutionComment;
    public String mConfirmationComment;
    public boolean mHasContent;
    public boolean mCanBeExecuted;
    public boolean mCanBeConfirmed;
    public int mSyncStatus;
    public int mExecutedSynced;
    public int mStatus;
    /**
     * Boxed so that an SQL NULL survives as null instead of becoming 0; check for null before
     * unboxing.
     */
    public Integer mExecutionObligation;
    public float mActualAmount;
    public float mPlannedAmount;
    public boolean isNew;
    public boolean mStatusChanged;
    public boolean mIncompleteByReason;
}
