/*
 * Holds one task with its destination, start and end dates as nullable Doubles, period and
 * completion state, plus a comparison helper that ignores identity and permission fields.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import android.text.TextUtils;

import java.util.Calendar;

public class TaskModel {
    public long mId = Calendar.getInstance().getTimeInMillis();

    public String mDestinationID;
    public String mDestinationName;
    public int mDestinationType;
    public String mTaskID;
    public Double mStartDate;
    public Double mEndDate;
    public Integer mPeriod;
    public String mTaskName;
    public String mComment;
    public Boolean mCompletion;
    public boolean mCanEdit;
    public boolean mCanCompletion;
    /**
     * Compares destination id and type, name, comment, dates and period. A nullable date matches
     * only when both sides are null, or both hold values that Double.compare finds equal, so 1.0
     * against null is unequal. mId, mTaskID, mDestinationName, mCompletion and both Can flags are
     * not compared. task must not be null.
     */
    public boolean equalsTask(TaskModel task) {
        return TextUtils.equals(task.mDestinationID, mDestinationID) &&
                task.mDestinationType == mDestinationType &&
                TextUtils.equals(task.mTaskName, mTaskName) &&
                TextUtils.equals(task.mComment, mComment) &&
                (task.mStartDate == null &&  mStartDate == null ||
                        (task.mStartDate != null && mStartDate != null && Double.compare(task.mStartDate, mStartDate) == 0)) &&
                (task.mEndDate == null &&  mEndDate == null ||
                        (task.mEndDate != null && mEndDate != null && Double.compare(task.mEndDate, mEndDate) == 0)) &&
                (task.mPeriod == null ? mPeriod == null : task.mPeriod.equals(mPeriod));
    }
}
