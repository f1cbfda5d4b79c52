/*
 * Hosts the task dictionary fragment in the toolbar activity's frame, hides the action bar and the
 * internet indicator, and logs each back press.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The sales rep's task dictionary (main-board "Tasks"): hosts TasksDictionaryFragment, which shows
 * the list and a task's details.
 */
public class TasksDictionaryActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Adds the fragment only on first creation; a re-created activity already has the restored
        // one.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, TasksDictionaryFragment.getInstance())
                    .commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected boolean onBackPress() {
        // Logged before the base class handles the press; its result is returned unchanged.
        Logger.log(Event.TaskDictionary, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
