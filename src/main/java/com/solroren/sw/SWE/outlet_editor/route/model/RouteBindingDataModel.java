/*
 * The state of one route row in the outlet's route binding. The active flag follows the row's
 * check box, and the visiting time can be replaced. The name, id and ordered flag are fixed when
 * the object is built.
 */
package com.solroren.sw.SWE.outlet_editor.route.model;

import java.util.Calendar;
import java.util.Locale;

/**
 * A route the outlet may belong to: whether it does, and the time of the visit on it.
 */
public class RouteBindingDataModel {
    private boolean mIsActive;
    private final String mRouteName;
    private final long mRouteId;
    private final boolean mIsOrdered;
    /**
     * setVisitingTime can replace this, and getVisitingTimeStr reads it without a null check, so a
     * time must be set before formatting.
     */
    private Calendar mVisitingTime;

    public RouteBindingDataModel(boolean isActive, String routeName, long routeId, boolean isOrdered, Calendar visitingTime) {
        mIsActive = isActive;
        mRouteName = routeName;
        mRouteId = routeId;
        mIsOrdered = isOrdered;
        mVisitingTime = visitingTime;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean isActive) {
        mIsActive = isActive;
    }

    public String getRouteName() {
        return mRouteName;
    }

    public long getRouteId() {
        return mRouteId;
    }

    public boolean isOrdered() {
        return mIsOrdered;
    }

    public Calendar getVisitingTime() {
        return mVisitingTime;
    }

    public void setVisitingTime(Calendar visitingTime) {
        mVisitingTime = visitingTime;
    }

    /**
     * The visiting time as HH:MM.
     */
    public String getVisitingTimeStr() {
        // Locale.ENGLISH keeps ASCII digits whatever the device locale. HOUR_OF_DAY is the 24-hour
        // field, so 9:05 PM gives 21:05.
        return String.format(Locale.ENGLISH, "%02d:%02d",
                mVisitingTime.get(Calendar.HOUR_OF_DAY), mVisitingTime.get(Calendar.MINUTE));
    }
}
