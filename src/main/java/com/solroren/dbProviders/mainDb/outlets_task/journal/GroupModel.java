/*
 * Public-field holder for one group row, filled by GroupListDao_Impl. Its fields stay at Java
 * defaults until that mapper assigns them.
 */
package com.solroren.dbProviders.mainDb.outlets_task.journal;

public class GroupModel {

    public String mTaskTemplateId;
    public long mOLId;
    public String mName;
    public String mOLAddress;
    public boolean isOwner;
    public boolean hasContent;
    public int mChildCount;
    public int mExecutedCount;
    public int mNotExecutedCount;
    public int mExecutionObligation;
    public int mStatusChanged;
    public int mLastSold;
}
