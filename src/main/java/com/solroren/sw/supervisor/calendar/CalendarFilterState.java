package com.solroren.sw.supervisor.calendar;

import java.io.Serializable;

/**
 * State of the calendar's filters and search, read by DbEvent to build the events query.
 */
public class CalendarFilterState implements Serializable {

    public String mSearch;
    public String mOutletsId;
    public String mAttendeesId;
    public String mCategoryId;
    public String mCustomFilter;
    public String mFavoritesFilter;

    /** Clears every filter; the search string stays. */
    public void reset() {
        mOutletsId = null;
        mAttendeesId = null;
        mCategoryId = null;
        mCustomFilter = null;
        mFavoritesFilter = null;
    }
}
