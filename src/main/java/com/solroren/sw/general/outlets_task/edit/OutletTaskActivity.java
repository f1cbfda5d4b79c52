/*
 * Hosts one fragment in a simple frame and picks it from the intent extras: a read-only task
 * details fragment in view mode, or the editable task fragment in every other case, including when
 * there are no extras. Before that it records in a shared preference whether the flow was started
 * from territory, writing it only when it is still empty. Back and the up button go through
 * onBackPressed, so the editing fragment can ask for confirmation before anything is discarded,
 * while any other fragment just logs the back action and leaves.
 */
package com.solroren.sw.general.outlets_task.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;

public class OutletTaskActivity extends SWAppCompatActivity {

    /**
     * Values read from the TAG_OUTLET_TASK_TEMPLATE_MODE extra here and in OutletTaskFragment; a
     * missing extra reads as -1, which matches none of them.
     */
    public static final int MODE_ADD = 0;
    public static final int MODE_EDIT = 1;
    public static final int MODE_VIEW = 3;
    public static final int MODE_RECOVERY = 4;
    public static final String TAG_OUTLET_TASK_TEMPLATE_ID = "TAG_OUTLET_TASK_TEMPLATE_ID";
    public static final String TAG_OUTLET_TASK_TEMPLATE_MODE = "TAG_OUTLET_TASK_TEMPLATE_MODE";
    public static final String TAG_OUTLET_TASK_OUTLET_ID = "TAG_OUTLET_TASK_OUTLET_ID";
    public static final String TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE = "TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE";
    /**
     * Key under which the fragment returns the template id in the result intent after a successful
     * save.
     */
    public static final String TASK_TEMPLATE_ID = "TASK_TEMPLATE_ID";

    /**
     * Boolean extra that marks a start from territory; the preselected outlets list is read by the
     * fragment only when the outlet id extra is 0.
     */
    public static final String BUNDLE_KEY_FROM_TERRITORY = "BUNDLE_KEY_FROM_TERRITORY";
    public static final String BUNDLE_KEY_PRESELECTED_OUTLETS = "BUNDLE_KEY_PRESELECTED_OUTLETS";

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.svm_simple_frame_layout);

        // Written only while empty, so a value set earlier in the same flow is kept; it is stored
        // as "1" or "", the fragment compares it with "1", and the fragment's cancel and
        // non-main-table save reset it to "".
        if (TextUtils.isEmpty(Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.get())) {
            String fromTerritory = (getIntent().getBooleanExtra(BUNDLE_KEY_FROM_TERRITORY, false)) ? "1" : "";
            Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.set(fromTerritory);
        }

        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);

            // Only view mode overrides the title here; in the other modes the fragment sets the
            // activity title itself.
            if (getIntent().getExtras() != null) {
                if (getIntent().getIntExtra(TAG_OUTLET_TASK_TEMPLATE_MODE, -1) == MODE_VIEW)
                    bar.setTitle(getResources().getString(R.string.label_outlet_task_view));
            }
        }
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // created and committed only on first launch.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment == null) {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                if (intent.getIntExtra(TAG_OUTLET_TASK_TEMPLATE_MODE, -1) == MODE_VIEW) {
                    String id = intent.getStringExtra(TAG_OUTLET_TASK_TEMPLATE_ID);
                    // A missing outlet id is passed on as -1.
                    long outletId = intent.getLongExtra(TAG_OUTLET_TASK_OUTLET_ID, -1);
                    fragment = TaskDetailsFragment.getInstance(id, outletId);
                } else
                    fragment = new OutletTaskFragment();
            } else {
                fragment = new OutletTaskFragment();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_frame, fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);

        // The editing fragment does not close at once; its dialog's OK button cancels the pending
        // changes and finishes the activity.
        if (fragment != null && fragment instanceof OutletTaskFragment) {
            OutletTaskFragment taskFragment = (OutletTaskFragment) fragment;
            taskFragment.showCancelMessage();
        } else {
            Logger.log(Event.TaskDictionaryDetails, Activity.Back);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up follows the same path as the system back button.
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
