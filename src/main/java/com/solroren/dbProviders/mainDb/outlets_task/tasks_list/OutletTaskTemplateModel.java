/*
 * Public-field holder for a task template row. Dates are doubles while mPlannedAmount is a string,
 * unlike TaskTemplateModel, where the planned amount is a nullable Double.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

public class OutletTaskTemplateModel {
    public String mAuthor;
    public boolean mDayIndicator;
    public String mDescription;
    public double mEndDate;
    public int mExecutionObligation;
    public String mOrgStrLvl;
    public String mPlannedAmount;
    public double mStartDate;
    public int mStatus;
    public double mTaskDate;
    public String mTaskSource;
    public String mTaskTemplateId;
    public int mTaskType;
    public String mTitle;
}
