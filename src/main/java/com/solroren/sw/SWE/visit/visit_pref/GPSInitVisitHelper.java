package com.solroren.sw.SWE.visit.visit_pref;

/**
 * Called by GPSDisabledAlert when the user goes on without enabling GPS.
 */
public interface GPSInitVisitHelper {
    void initVisit();
}
