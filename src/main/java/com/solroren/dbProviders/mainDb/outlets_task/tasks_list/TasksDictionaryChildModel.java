/*
 * Public-field holder for one child row, filled by TasksDictionaryChildDao_Impl. Its fields keep
 * Java defaults until that mapper assigns them.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

public class TasksDictionaryChildModel {

    public String mTaskTemplateId;
    public long mOlId;
    public String mName;
    public String mOwnerOrAddress;
    public int isExecuted;
    public int isConfirmed;
    public String mExecutionComment;
    public String mConfirmationComment;
    public boolean mHasContent;
    public int mExecutionObligation;
    public boolean isOwner;
    public boolean isNew;
    public int mSource;
    /**
     * Dates are stored as the query's text, and are null when the column is NULL.
     */
    public String mStartDate;
    public String mEndDate;
    public int mLastSold;
}
