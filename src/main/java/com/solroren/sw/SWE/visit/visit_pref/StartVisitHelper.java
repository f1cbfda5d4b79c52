package com.solroren.sw.SWE.visit.visit_pref;

/**
 * Host of a VisitPrefs run. VisitPrefs calls startVisitActivity once every step before the visit
 * is done, and cleanVisitPrefs when the visit start is dismissed.
 */
public interface StartVisitHelper {
    void startVisitActivity();

    void cleanVisitPrefs();
}
