/*
 * Serializable category item settings, held as int flags.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import java.io.Serializable;

public class EventCategoryItem implements Serializable {
    public String mCategoryId;
    public int mIsMultiSelect;
    public int mIsMultiSelectOnExec;
    public boolean mIsOptional;
    public int mIsOrdered;
    public int mItemTypeId;
    public int mStatus;

    /**
     * Any non-zero value counts as multi-select: 1 or 2 give true, and 0 gives false.
     */
    public boolean isMultiSelect() {
        return mIsMultiSelect != 0;
    }
}
