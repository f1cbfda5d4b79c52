package com.solroren.sw.general.outlets;

import android.os.Bundle;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * Base of the outlet card's tabs. A tab gets the card's bundle as its arguments
 * (OutletInfoPagerFragment.getOutletInfoFragmentBundle); the outlet id and the visit flag are
 * read from them, or from the saved state after recreation.
 */
public abstract class BaseOutletInfoFragment extends ToolbarFragment {

    protected long mOutletId = -1;
    protected boolean mIsStartedFromVisit;
    protected String mSubstituteStaffId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mOutletId = args.getLong(OutletInfoPagerFragment.BUNDLE_OUTLET_ID, mOutletId);
            mIsStartedFromVisit = args.getBoolean(OutletInfoPagerFragment.BUNDLE_START_FROM_VISIT);
            mSubstituteStaffId = args.getString(OutletInfoPagerFragment.BUNDLE_SUBSTITUTE_STAFF_ID);
        }
        if (savedInstanceState != null) {
            mOutletId = savedInstanceState.getLong(OutletInfoPagerFragment.BUNDLE_OUTLET_ID, mOutletId);
            mIsStartedFromVisit = savedInstanceState.getBoolean(OutletInfoPagerFragment.BUNDLE_START_FROM_VISIT, mIsStartedFromVisit);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(OutletInfoPagerFragment.BUNDLE_START_FROM_VISIT, mIsStartedFromVisit);
    }
}
