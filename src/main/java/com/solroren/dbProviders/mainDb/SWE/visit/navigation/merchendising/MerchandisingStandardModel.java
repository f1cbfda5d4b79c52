/*
 * Holds one merchandising standard row plus an optional list of child standards, and formats its
 * Julian-day begin and end times as readable dates.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising;

import com.solroren.dbProviders.mainDb.converters.JulianDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MerchandisingStandardModel {
    public String mFpStdId;

    public String mHeaderName;

    public String mFpStdName;

    public int mFpStdHasContent;

    public double mStdBeginTime;

    public double mStdEndTime;

    public String mFpTypeId;

    public String mFpTypeName;

    public int mStdIsRequired;

    public int mAllCount;

    public int mResolvedCount;

    public String mDescription;

    public int mLevel;

    /**
     * Stays null until addSubItem is first called; MerchDao_Impl never fills it.
     */
    private List<MerchandisingStandardModel> mSubItems;

    public String getStartTimeStr() {
        return getSimpleDateFormat().format(JulianDay.julianDayToDate(mStdBeginTime));
    }

    public String getEndTimeStr() {
        return getSimpleDateFormat().format(JulianDay.julianDayToDate(mStdEndTime));
    }

    /**
     * A new formatter on each call, because SimpleDateFormat keeps mutable state and is not safe
     * to share between threads; month names follow the device's default locale.
     */
    private SimpleDateFormat getSimpleDateFormat() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    }

    public void addSubItem(MerchandisingStandardModel item) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(item);
    }

    /**
     * Returns null before any addSubItem call, otherwise the live list itself, so changes made
     * through it affect this model.
     */
    public List<MerchandisingStandardModel> getSubItems() {
        return mSubItems;
    }
}
