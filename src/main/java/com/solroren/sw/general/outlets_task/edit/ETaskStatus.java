package com.solroren.sw.general.outlets_task.edit;

/**
 * Status of an outlet task template (tblOutletTaskTemplates.Status): a draft is not yet given to
 * the executors, an active task is.
 */
public enum ETaskStatus {
    Draft(1),
    Active(2);

    private final int mValue;

    ETaskStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
