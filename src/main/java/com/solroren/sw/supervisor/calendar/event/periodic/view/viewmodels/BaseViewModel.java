package com.solroren.sw.supervisor.calendar.event.periodic.view.viewmodels;

/**
 * Common parts of the recurrence dialog's editors.
 */
public abstract class BaseViewModel {

    /**
     * The editor's selection changed; true when nothing (or nothing valid) is selected, so the
     * dialog can disable its OK button.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(boolean isNothingSelected);
    }
}
