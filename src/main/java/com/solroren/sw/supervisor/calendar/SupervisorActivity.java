/*
 * Puts a CalendarFragment into the activity frame on first creation and reports no activity name
 * id and drawer state 2. It can also show a message, with an OK button only, that an event cannot
 * start in the past.
 */
package com.solroren.sw.supervisor.calendar;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The supervisor's home: the calendar (CalendarFragment) of events.
 */
public class SupervisorActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The check stops a restored activity from adding a second CalendarFragment on top of the
        // one the fragment manager brings back.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, new CalendarFragment()).commit();
    }

    /** An event can't be created in the past. */
    public void showCantCreateDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.svm_msg_event_start_cant_be_in_past)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
