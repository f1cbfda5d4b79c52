package com.solroren.sw.SWE.visit.navigation.biz;

/**
 * Fake activities which should be added in the visit navigation list
 */
public enum FakeActivity {
    /**
     * Rows the adapter adds itself. VISIT is always first, and VISIT_PHOTO and TELEGRAM come after
     * the real activities.
     */
    VISIT,
    VISIT_PHOTO,
    TELEGRAM
}
