package com.solroren.dbProviders.mainDb.supervisor.calendar;

import java.io.Serializable;

public class EventType implements Serializable {
    // Item types of sessions and promo scenarios, after the ones of DbEventCategoryType (0 to 4).
    public static final int SESSION_EVENT_TYPE_ITEM_TYPE_ID = 5;
    public static final int PROMO_SCENARIO_ITEM_TYPE_ID = 6;

    public int mActivityId;
    public String mCategoryId;
    public String mName;
    public int mStatus;
    public String mTypeId;

    /** The name, as the category-and-type tree shows a type. */
    @Override
    public String toString() {
        return mName;
    }
}
