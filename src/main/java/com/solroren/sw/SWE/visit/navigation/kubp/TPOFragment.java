/*
 * Changes only the page number, the title and the activity id of POSInventoryFragment; all other
 * handling of the external app is inherited unchanged.
 */
package com.solroren.sw.SWE.visit.navigation.kubp;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.gamification.ETransportActivity;

/**
 * Opens the same external app as POSInventoryFragment, on its TPO page.
 */
public class TPOFragment extends POSInventoryFragment {

    /**
     * Value that getPage returns to select the external app's TPO page.
     */
    private static final int TPO_PAGE = 1;

    @Override
    protected int getPage() {
        return TPO_PAGE;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_tpo;
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_TPO.getName();
    }
}
