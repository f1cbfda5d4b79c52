package com.solroren.sw.SWE.visit.navigation.merchendising;

import android.os.Bundle;

import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

/**
 * Hosts StandardFragment (the pages of one merchandising standard of a facing place) within the
 * visit; the side panel holds the page filters only.
 */
public class MerchStandardActivity extends BizActivity {

    @Override
    protected int getDrawerState(Bundle state) {
        return DRAWER_STATE_FILTER;
    }
}
