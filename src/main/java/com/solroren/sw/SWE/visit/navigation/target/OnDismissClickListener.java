package com.solroren.sw.SWE.visit.navigation.target;

/**
 * Told by DismissVisitDialog that the user confirmed dropping the visit (or its edit).
 */
public interface OnDismissClickListener {
    void dismiss();
}
