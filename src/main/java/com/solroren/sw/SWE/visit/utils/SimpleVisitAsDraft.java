package com.solroren.sw.SWE.visit.utils;

import com.solroren.sw.corelib.db.binders.UserPrefs;

/**
 * Whether a visit may be saved as a draft: the visit menu and the visit drawer offer
 * "save as draft" only when the user option AllowSaveVisitAsDraft is on.
 */
public class SimpleVisitAsDraft {

    public boolean saveAsDraftEnabled() {
        return UserPrefs.getObj().ENABLE_SAVING_VISIT_AS_DRAFT.get();
    }
}
