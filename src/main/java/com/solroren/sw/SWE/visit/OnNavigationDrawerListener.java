package com.solroren.sw.SWE.visit;

/**
 * Implemented by the visit screens that host the visit drawer (TargetActivity, BizActivity).
 * DrawerUtil casts the host to it to close the drawer before it shows a dialog or saves.
 */
public interface OnNavigationDrawerListener {
    void onCloseNavigationPanel();
}
