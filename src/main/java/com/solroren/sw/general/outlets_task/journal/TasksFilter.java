/*
 * Holds the journal's filter choices and turns them into SQL condition fragments for a task query
 * that uses the aliases tt and tc. Each fragment starts with " AND ". Integer codes are the source
 * state: the setters turn a task type or status code into a fragment, and getComplexFilter joins
 * the type, status, execution, custom and favorites parts. Only the three codes and the custom,
 * favorites and rules strings are parceled, and the fragments are rebuilt from the codes on
 * restore. Integer.MIN_VALUE marks a code as unset.
 */
package com.solroren.sw.general.outlets_task.journal;

import android.os.Parcel;
import android.os.Parcelable;

public class TasksFilter implements Parcelable
{
    /**
     * Clears both the task status and the execution status, while EXECUTION_FILTER_ALL (0) clears
     * only the execution status.
     */
    public static final int TASK_STATUS_FILTER_ALL           = -1;
    public static final int TASK_STATUS_EXECUTION_FILTER_ALL = 0;
    /**
     * Codes 1, 6 and 7 set a condition on tt.Status. Codes 2 to 5 set an execution condition on tc
     * that also requires tt.Status = 2. One of each kind can be active at the same time.
     */
    public static final int TASK_STATUS_FILTER_DRAFT         = 1;
    public static final int TASK_STATUS_FILTER_NOT_EXECUTED  = 2;
    public static final int TASK_STATUS_FILTER_EXECUTED      = 3;
    public static final int TASK_STATUS_FILTER_NOT_CONFIRMED = 4;
    public static final int TASK_STATUS_FILTER_CONFIRMED     = 5;
    public static final int TASK_STATUS_FILTER_ACTIVE        = 6;
    public static final int TASK_STATUS_FILTER_INACTIVE      = 7;

    /**
     * Integer.MIN_VALUE means no type filter, and -1 filters for tasks whose type is null.
     */
    private int    mTaskTypeInt;
    private int    mTaskStatusInt;
    private int    mExecutionStatusInt;
    private String mTaskType;
    private String mCustomFilter;
    private String mFavoritesFilter;
    private String mRulesFilter;

    /**
     * Built fragments for the two status kinds; null and empty both add nothing to
     * getComplexFilter.
     */
    private String mTaskStatus;
    private String mExecutionStatus;

    public TasksFilter()
    {
        resetFilters();
    }

    public boolean isEmpty()
    {
        // mRulesFilter is not checked, so a filter holding only a rules filter counts as empty.
        return (mTaskStatusInt == Integer.MIN_VALUE
                && mExecutionStatusInt == Integer.MIN_VALUE
                && mTaskTypeInt == Integer.MIN_VALUE
                && mCustomFilter == null
                && mFavoritesFilter == null);
    }

    public void resetFilters()
    {
        mTaskTypeInt = Integer.MIN_VALUE;
        mTaskStatusInt = Integer.MIN_VALUE;
        mExecutionStatusInt = Integer.MIN_VALUE;
        // With all codes at Integer.MIN_VALUE, setTaskType yields an empty fragment and
        // setTaskStatus falls to its default branch, which empties both status fragments without
        // changing the codes.
        setTaskType(mTaskTypeInt);
        setTaskStatus(mTaskStatusInt);
        setTaskStatus(mExecutionStatusInt);
        mCustomFilter = mFavoritesFilter = mRulesFilter = null;
    }

    public void resetStatusForEvent()
    {
        // Clears only the status codes and fragments; the type, custom, favorites and rules
        // filters stay.
        mExecutionStatusInt = Integer.MIN_VALUE;
        mExecutionStatus = null;
        mTaskStatusInt = Integer.MIN_VALUE;
        mTaskStatus = null;
    }

    public String getCustomFilter()
    {
        return mCustomFilter;
    }

    public String getComplexFilter()
    {
        // Type, task status and execution fragments carry their own leading space, while custom
        // and favorites strings get one added here. For example, type 5 with status DRAFT gives "
        // AND tt.TaskType_ID = 5 AND tt.Status = 1".
        return ((mTaskType == null ? "" : mTaskType) +
                (mTaskStatus == null ? "" : mTaskStatus) +
                (mExecutionStatus == null ? "" : mExecutionStatus) +
                (mCustomFilter == null ? "" : " " + mCustomFilter) +
                (mFavoritesFilter == null ? "" : " " + mFavoritesFilter));
    }

    /**
     * Kept apart from getComplexFilter and returned as it was set.
     */
    public String getRulesFilter()
    {
        return mRulesFilter;
    }

    public void setRulesFilter(String filter)
    {
        mRulesFilter = filter;
    }

    public void setTaskType(int type)
    {
        mTaskTypeInt = type;
        String sign = " AND tt.TaskType_ID = ";
        if (type == Integer.MIN_VALUE)
            sign = "";
        else if (type == -1)
            sign = " AND tt.TaskType_ID ISNULL ";

        // Examples: type 5 gives " AND tt.TaskType_ID = 5", -1 gives " AND tt.TaskType_ID ISNULL
        // ", and Integer.MIN_VALUE gives an empty string.
        mTaskType = sign + (type == -1 || type == Integer.MIN_VALUE ? "" : mTaskTypeInt);
    }

    public void setCustomFilter(String filter)
    {
        mCustomFilter = filter;
    }

    public void setFavoritesFilter(String filter)
    {
        mFavoritesFilter = filter;
    }

    public void setTaskStatus(int status)
    {
        // Only the matching kind of fragment and code changes, so a task status and an execution
        // status set one after another are both kept.
        switch (status)
        {
            case TASK_STATUS_FILTER_DRAFT: // draft
                mTaskStatus = " AND tt.Status = 1";
                mTaskStatusInt = status;
                break;
            case TASK_STATUS_FILTER_ACTIVE:
                mTaskStatus = " AND tt.Status = 2";
                mTaskStatusInt = status;
                break;
            case TASK_STATUS_FILTER_INACTIVE:
                mTaskStatus = " AND tt.Status = 9";
                mTaskStatusInt = status;
                break;
            case TASK_STATUS_FILTER_NOT_EXECUTED:
                mExecutionStatus = " AND tt.Status = 2 AND (tc.Executed != 2 OR tc.Executed ISNULL)";
                mExecutionStatusInt = status;
                break;
            case TASK_STATUS_FILTER_EXECUTED:
                mExecutionStatus = " AND tt.Status = 2 AND tc.Executed = 2 AND tc.Confirmed = 0";
                mExecutionStatusInt = status;
                break;
            case TASK_STATUS_FILTER_NOT_CONFIRMED:
                mExecutionStatus = " AND tt.Status = 2 AND tc.Executed = 2 AND tc.Confirmed = 2";
                mExecutionStatusInt = status;
                break;
            case TASK_STATUS_FILTER_CONFIRMED:
                mExecutionStatus = " AND tt.Status = 2 AND tc.Executed = 2 AND tc.Confirmed = 1";
                mExecutionStatusInt = status;
                break;
            // The ALL and EXECUTION_FILTER_ALL branches clear the clause strings and their int
            // codes, so a restored filter does not rebuild them. The default branch only clears
            // clause strings.
            case TASK_STATUS_FILTER_ALL:
                mTaskStatus = "";
                mExecutionStatus = "";
                mTaskStatusInt = mExecutionStatusInt = Integer.MIN_VALUE;
                break;
            case TASK_STATUS_EXECUTION_FILTER_ALL:
                mExecutionStatus = "";
                mExecutionStatusInt = Integer.MIN_VALUE;
                break;
            // Any other value lands here, including Integer.MIN_VALUE, and the int codes keep
            // their previous values.
            default:
                mTaskStatus = "";
                mExecutionStatus = "";
                break;
        }
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public TasksFilter createFromParcel(Parcel in)
        {
            return new TasksFilter(in);
        }

        @Override
        public TasksFilter[] newArray(int size)
        {
            return new TasksFilter[size];
        }
    };

    public TasksFilter(Parcel in)
    {
        // The read order must match writeToParcel: one int array of exactly 3, then three strings.
        // The SQL fragments are rebuilt from the restored int codes through the setters.
        int[] tmpData = new int[3];
        in.readIntArray(tmpData);
        mTaskTypeInt = tmpData[0];
        mTaskStatusInt = tmpData[1];
        mExecutionStatusInt = tmpData[2];
        setTaskType(mTaskTypeInt);
        if (mTaskStatusInt != Integer.MIN_VALUE)
            setTaskStatus(mTaskStatusInt);
        if (mExecutionStatusInt != Integer.MIN_VALUE)
            setTaskStatus(mExecutionStatusInt);
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mRulesFilter = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The codes are written rather than the SQL fragments, in the order the Parcel constructor
        // reads them.
        dest.writeIntArray(new int[] { mTaskTypeInt, mTaskStatusInt, mExecutionStatusInt });
        dest.writeString(mCustomFilter);
        dest.writeString(mFavoritesFilter);
        dest.writeString(mRulesFilter);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

}
