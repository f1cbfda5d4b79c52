/*
 * Shows one task in full screen: a TaskDetailsFragment for the task template id, outlet id and
 * read-only flag taken from the launching intent's extras. When the frame layout has no fragment
 * yet, a new one is added with those values. When one is already there, as after the activity is
 * recreated, that fragment is re-initialised instead, so no second copy is stacked on top. A back
 * press is logged first and then handled as usual.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;

public class OutletTaskDetailsActivity extends ToolbarActivity {

    public static final String EXTRAS_TASK_TEMPLATE_ID_TAG = "OutletTaskDetailsActivity.EXTRAS_TASK_TEMPLATE_TAG";
    public static final String EXTRAS_OUTLET_ID_TAG = "OutletTaskDetailsActivity.EXTRAS_OUTLET_ID_TAG";
    public static final String EXTRAS_ONLY_READ_MODE_TAG = "OutletTaskDetailsActivity.EXTRAS_ONLY_READ_MODE_TAG";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();

        hideInetAvailabilityView();
        Bundle extras = getIntent().getExtras();

        String taskTemplateId = null;
        // Without any extras the outlet id stays -1 and read-only is false. If extras exist but
        // lack a key, Bundle.getLong returns 0 and getBoolean returns false.
        long outletId = -1;
        boolean onlyReadMode = false;
        if (extras != null) {
            taskTemplateId = extras.getString(EXTRAS_TASK_TEMPLATE_ID_TAG);
            outletId = extras.getLong(EXTRAS_OUTLET_ID_TAG);
            onlyReadMode = extras.getBoolean(EXTRAS_ONLY_READ_MODE_TAG);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        TaskDetailsFragment frg = (TaskDetailsFragment) fragmentManager.findFragmentById(R.id.activity_frame_layout);
        if (frg == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.activity_frame_layout, TaskDetailsFragment.getInstance(taskTemplateId, outletId, onlyReadMode))
                    .commit();
        } else {
            frg.reInit(taskTemplateId, outletId, !onlyReadMode);
        }
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.TaskDictionaryDetails, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
