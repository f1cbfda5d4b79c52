/*
 * Declares three host callbacks: reinitialising the summary, a summary menu click with a resize
 * listener, and outlet selection.
 */
package com.solroren.sw.SWE.routes.listener;

import com.solroren.sw.SWE.visit.summary.SummaryFragment;

public interface OnChildFragmentInteractionListener {

    void reinitSummaryFragment();
    void onSummaryMenuClick(SummaryFragment.IOnResizeListener listener);
    void onOutletSelected(long visitId, long subrouteId, String subrouteName);
}
