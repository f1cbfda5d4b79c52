package com.solroren.sw.supervisor.calendar.event.reminder.dialog;

/**
 * A row of the reminder list was tapped.
 */
public interface ReminderDialogListener {
    void onDialogItemClick(int item);
}
