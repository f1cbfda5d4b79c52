package com.solroren.sw.supervisor.calendar.event.reminder.dialog;

/**
 * The reminder dialog was closed with OK on this choice.
 */
public interface ReminderDialogFinishListener {
    void onFinishReminderDialog(int selectedPosition);
}
