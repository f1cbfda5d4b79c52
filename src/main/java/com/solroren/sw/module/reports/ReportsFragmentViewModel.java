package com.solroren.sw.module.reports;

import androidx.lifecycle.ViewModel;

/**
 * Keeps the report activity id of the reports list across recreation; -1 until it is set.
 */
public class ReportsFragmentViewModel extends ViewModel {
    private int mActId = -1;

    public int getActId() {
        return mActId;
    }

    public void setActId(int actId) {
        mActId = actId;
    }
}
