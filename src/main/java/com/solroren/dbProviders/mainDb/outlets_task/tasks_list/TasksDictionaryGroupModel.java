/*
 * Holds one task group row as public mutable fields with no logic. The boxed mChildCount,
 * mExecutionObligation and mOlId may be null, unlike the int counters, which default to 0.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

public class TasksDictionaryGroupModel {
    public boolean isNew;
    public boolean isOwner;
    public Integer mChildCount;
    public String mEndDate;
    public int mExecutedCount;
    public Integer mExecutionObligation;
    public boolean mHasContent;
    public int mLastSold;
    public String mName;
    public int mNotExecutedCount;
    public Long mOlId;
    public String mOwnerOrAddress;
    public int mSource;
    public String mStartDate;
    public String mTaskTemplateId;
    public String mTaskType;
}
