package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

/**
 * Told when the required evaluations or photos of a merchandising visit were loaded again; the
 * argument is the tree that changed.
 */
public interface OnEnforcementChangeListener {
    void onEnforcementChange(Object o);
}
