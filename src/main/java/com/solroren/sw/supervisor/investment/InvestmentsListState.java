package com.solroren.sw.supervisor.investment;

/**
 * Filter state of the event's investment list, shared by the fragment's filters and the header
 * toggles and read by DbInvestment's list command: classification, units, custom, favourite and
 * check-rule filters (SQL conditions with their leading AND), the price and quantity toggles,
 * the session in review mode and the selected row. Null means no filter.
 */
public class InvestmentsListState {
    public String mCurrentClassificationGuid;
    public Integer mUnitsId;
    public String mCustomFilter;
    public String mFavoritesFilter;
    public String mRulesFilterExpression;
    public int mSelectedItemPosition = -1;
    private String mSessionId;
    private boolean mPriceFilterEnabled;
    private boolean mQuantityFilterEnabled;

    /**
     * Clears the toolbar filters; the header toggles, session and selection stay.
     */
    public void reset() {
        mCurrentClassificationGuid = null;
        mUnitsId = null;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mRulesFilterExpression = null;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public boolean isPriceFilterEnabled() {
        return mPriceFilterEnabled;
    }

    public void setPriceFilterEnabled(boolean enabled) {
        mPriceFilterEnabled = enabled;
    }

    public boolean isQuantityFilterEnabled() {
        return mQuantityFilterEnabled;
    }

    public void setQuantityFilterEnabled(boolean enabled) {
        mQuantityFilterEnabled = enabled;
    }
}
