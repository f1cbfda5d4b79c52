package com.solroren.sw.SWE.territory;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.solroren.sw.general.outlets.OutletInfoActivity;
import com.solroren.sw.general.outlets.OutletInfoPagerFragment;

/**
 * The card of an outlet picked on the territory (TerritoryOutletActivity.EXTRAS_OUTLET_ID): the
 * outlet's info pager, outside any route or visit. Capturing the outlet's coordinates from the
 * card runs through the GPS dialog here.
 */
public class TerritoryOutletActivity extends OutletInfoActivity {

    public static final String EXTRAS_OUTLET_ID = "TerritoryOutletActivity.EXTRAS_OUTLET_ID";

    @Override
    protected long outletIdOf(Intent intent) {
        return intent.getLongExtra(EXTRAS_OUTLET_ID, 0);
    }

    @Override
    protected Fragment createFragment() {
        return OutletInfoPagerFragment.getInstance(mOutletId, OutletInfoPagerFragment.EMPTY_ROUTE, false, false, true);
    }

    /** The territory card logs no back of the order form's outlet info. */
    @Override
    protected void logBack() {
    }
}
