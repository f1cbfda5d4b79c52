/*
 * Shows one task template and outlet from the intent in a TaskDetailsFragment, always created with
 * true as its third argument. The fragment is created only when the frame layout holds none, so on
 * recreation the restored fragment is kept and the intent is not read again. The last orientation
 * is saved and restored across recreation, and a tablet turning to landscape closes this screen.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;

public class TaskDetailsActivity extends ToolbarActivity {

    private FragmentManager mFragmentManager;
    private String mTaskTemplateId;
    private long mOutletId = -1;
    /**
     * Stays 0 unless restored from the saved bundle. It is set to landscape only just before
     * finish(), so any earlier value lets the first landscape change on a tablet close the screen.
     */
    private int mPreviousOrientation;

    private static final String BUNDLE_PREVIOUS_ORIENTATION = "BUNDLE_PREVIOUS_ORIENTATION";
    public static final String TAG_TASK_DETAILS_TEMPLATE_ID = "TAG_TASK_DETAILS_TEMPLATE_ID";
    public static final String TAG_TASK_DETAILS_OUTLET_ID = "TAG_TASK_DETAILS_OUTLET_ID";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        mFragmentManager = getSupportFragmentManager();
        mActivityToolbar.setVisibility(View.GONE);
        mTollbarGroup.setVisibility(View.GONE);

        // Restoring the value here means a recreated activity still knows whether landscape was
        // already handled.
        if (savedInstanceState != null) {
            mPreviousOrientation = savedInstanceState.getInt(BUNDLE_PREVIOUS_ORIENTATION);
        }

        TaskDetailsFragment mDetailsFragment =
                (TaskDetailsFragment) mFragmentManager.findFragmentById(R.id.activity_frame_layout);

        if (mDetailsFragment == null) {
            Intent intent = getIntent();
            // With no extras both ids keep their defaults: a null template id and an outlet id of
            // -1.
            if (intent.getExtras() != null) {
                mTaskTemplateId = intent.getStringExtra(TAG_TASK_DETAILS_TEMPLATE_ID);
                // A missing outlet extra falls back to UNKNOWN_OL_ID, which is -1, the same value
                // as the field's default.
                mOutletId = intent.getLongExtra(TAG_TASK_DETAILS_OUTLET_ID, TasksDictionaryFragment.UNKNOWN_OL_ID);
            }
            TaskDetailsFragment newDetailsFragment = TaskDetailsFragment
                    .getInstance(mTaskTemplateId, mOutletId, true);
            mFragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, newDetailsFragment)
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the value is in the bundle that super then saves.
        outState.putInt(BUNDLE_PREVIOUS_ORIENTATION, mPreviousOrientation);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    // closes the details screen when a tablet turns to landscape
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Example: on a tablet going from portrait to landscape, orientation is landscape,
        // mPreviousOrientation is 0 or portrait, so the screen finishes. On a phone it never
        // finishes.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                mPreviousOrientation != Configuration.ORIENTATION_LANDSCAPE &&
                DeviceInfoHelper.isTablet()) {
            mPreviousOrientation = newConfig.orientation;
            finish();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
