package com.solroren.sw.SWE.visit.visit_pref;

import com.solroren.sw.SWE.visit.navigation.biz.BizModel;

/**
 * The part of VisitPrefs that its dialogs call back: the visit-type dialog sets the type on the
 * visit of getBizModel and goes on with performVisit, and a cancel ends in onDismissClick.
 */
public interface VisitPrefsHelper {
    void setVisibleDialog(int visibleDialog);

    BizModel getBizModel();

    void performVisit();

    void onDismissClick();
}
