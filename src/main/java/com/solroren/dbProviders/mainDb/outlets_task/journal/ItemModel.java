/*
 * Public-field holder for one item row, filled by ItemListDao_Impl. Its fields keep Java defaults
 * until that mapper assigns them.
 */
package com.solroren.dbProviders.mainDb.outlets_task.journal;

public class ItemModel {

    public String mTaskTemplateId;
    public String mName;
    public long mOLId;
    public String mOLAddress;
    /**
     * Raw column integers, not booleans, unlike the flag fields below.
     */
    public int isExecuted;
    public int isConfirmed;
    public String mExecutionComment;
    public String mConfirmationComment;
    public boolean hasExecutionContent;
    public boolean isExecutor;
    public boolean isConfirmator;
    public int mExecutionObligation;
    public boolean isOwner;
    public int mStatus;
    public boolean isExpired;
    public int mStatusChanged;
    public int mLastSold;
}
