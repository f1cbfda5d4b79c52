/*
 * Creates, edits, views or recovers an outlet task through a tabbed pager whose pages are located
 * by tag when saving. onCreate takes the mode from the launching intent, or from the saved bundle
 * after recreation, and prepares the database helpers for that mode. It then decides whether the
 * subjects page is shown, whether changes go straight to the main table, and which outlet is
 * preselected as a subject. Saving checks the requisite page and then, if shown, the subjects
 * page, before each helper commits with the main-table flag. Cancelling rolls the helpers back and
 * restores the content files working set. Both paths finish the activity.
 */
package com.solroren.sw.general.outlets_task.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.LockableViewPager;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.ui.toolbar.UIUtils;
import com.solroren.sw.general.outlets_task.activity_types.db.DbOutletTaskActivityTypes;
import com.solroren.sw.general.outlets_task.details.DbTask;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;
import com.solroren.sw.general.outlets_task.edit.requisite.RequisiteFragment;
import com.solroren.sw.general.outlets_task.edit.requisite.db.DbOutletTaskRequisite;
import com.solroren.sw.general.outlets_task.edit.subjects.DbSubjects;
import com.solroren.sw.general.outlets_task.edit.subjects.SubjectsTypesFragment;
import com.solroren.sw.general.outlets_task.edit.user_types.db.DbOutletTaskUserTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.ArrayList;

/**
 * this is a core fragment of feature 'outlet task'
 * we can create, edit, view tasks
 */
public class OutletTaskFragment extends SWFragment implements ViewPager.OnPageChangeListener {

    /**
     * Tag for the debug log line in onCreate.
     */
    public static final String TAG = "OutletTaskFragment";

    /**
     * Keys for instance state; every field written in onSaveInstanceState is read back in
     * onCreate.
     */
    private static final String BUNDLE_KEY_TASK_TEMPLATE_ID = "BUNDLE_KEY_TASK_TEMPLATE_ID";
    private static final String BUNDLE_KEY_TASK_TITLE = "BUNDLE_KEY_TASK_TITLE";
    private static final String BUNDLE_KEY_TASK_TITLE_ID = "BUNDLE_KEY_TASK_TITLE_ID";
    private static final String BUNDLE_MODE = "BUNDLE_MODE";
    private static final String BUNDLE_CANCEL_DIALOG = "BUNDLE_CANCEL_DIALOG";
    private static final String BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE = "BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE";
    private static final String BUNDLE_EDIT_ONLY_END_DATE = "BUNDLE_EDIT_ONLY_END_DATE";

    private OutletTaskPagerAdapter mPagerAdapter;
    private TabLayout mTabLayout;
    private LockableViewPager mViewPager;
    /**
     * One of the OutletTaskActivity mode constants, or -1 when the intent carries no mode; it
     * selects the title, the database setup, the logging event and whether the save action
     * appears.
     */
    private int mCurrentMode;
    /**
     * True while the discard dialog is open; saved so a recreated fragment opens the dialog again.
     */
    private boolean mCancelIsShowing;
    /**
     * When true, save commits the helpers with true and saves the content files; when false the
     * content files are backed up at start and restored on cancel.
     */
    private boolean mSaveToMainTable;
    private String mTaskTitle;
    private int mTaskTitleId;
    private String mOutletTaskTemplateId;
    /**
     * Set only for supervisors; when true, save skips the subjects check and the pager adapter
     * receives the flag.
     */
    private boolean mEditOnlyEndDate = false;
    /**
     * Item id of the save action, matched in onOptionsItemSelected.
     */
    private static final int AB_SAVE_BUTTON = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        boolean isSupervisor = (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor);

        boolean savedDialog = false;
        // On recreation the database setup below is not repeated; it already ran at first
        // creation.
        if (savedInstanceState != null) {
            mTaskTitle = savedInstanceState.getString(BUNDLE_KEY_TASK_TITLE);
            mTaskTitleId = savedInstanceState.getInt(BUNDLE_KEY_TASK_TITLE_ID);
            mCurrentMode = savedInstanceState.getInt(BUNDLE_MODE);
            mSaveToMainTable = savedInstanceState.getBoolean(BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE);
            savedDialog = savedInstanceState.getBoolean(BUNDLE_CANCEL_DIALOG);
            mOutletTaskTemplateId = savedInstanceState.getString(BUNDLE_KEY_TASK_TEMPLATE_ID);
            mEditOnlyEndDate = savedInstanceState.getBoolean(BUNDLE_EDIT_ONLY_END_DATE);
        } else {
            // First creation: mode and main-table flag come from the activity intent.
            Intent intent = getActivity().getIntent();
            mCurrentMode = intent.getIntExtra(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_MODE, -1);
            mSaveToMainTable = intent.getBooleanExtra(OutletTaskActivity.TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE, false);

            switch (mCurrentMode) {
                case OutletTaskActivity.MODE_ADD:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_create);
                    mTaskTitleId = R.string.label_outlet_task_create;
                    mOutletTaskTemplateId = intent.getStringExtra(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_ID);
                    // Add mode prepares activity-type links for the given template id and calls
                    // DbSubjects.addOrgstucture before any page loads.
                    DbOutletTaskActivityTypes.initActTypeLinks(mOutletTaskTemplateId);
                    DbSubjects.addOrgstucture();
                    break;
                case OutletTaskActivity.MODE_EDIT:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_edit);
                    mTaskTitleId = R.string.label_outlet_task_edit;
                    // Reads the id through getExtras(), so edit mode needs extras to be present;
                    // the three startEdit calls prepare editable copies for the template.
                    mOutletTaskTemplateId = intent.getExtras().getString(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_ID);
                    DbOutletTaskTemplate.startEdit(mOutletTaskTemplateId);
                    DbOutletTaskUserTypes.startEdit(mOutletTaskTemplateId);
                    DbSubjects.startEdit(mOutletTaskTemplateId);
                    break;
                // View mode sets only the title; the template id stays null.
                case OutletTaskActivity.MODE_VIEW:
                    mTaskTitle = getActivity().getResources().getString(R.string.label_outlet_task_view);
                    mTaskTitleId = R.string.label_outlet_task_view;
                    break;
                // Recovery picks its title from whether the template was already saved: a saved
                // task gets the edit label, otherwise the create label.
                case OutletTaskActivity.MODE_RECOVERY:
                    mOutletTaskTemplateId = intent.getStringExtra(OutletTaskActivity.TAG_OUTLET_TASK_TEMPLATE_ID);
                    mSaveToMainTable = intent.getBooleanExtra(OutletTaskActivity.TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE, false);
                    boolean isSaved = DbOutletTaskTemplate.isSavedTask(mOutletTaskTemplateId);
                    mTaskTitle = isSaved ? getString(R.string.label_outlet_task_edit) : getString(R.string.label_outlet_task_create);
                    mTaskTitleId = isSaved ? R.string.label_outlet_task_edit : R.string.label_outlet_task_create;
                    break;

            }
            if (isSupervisor) {
                // The second argument is passed as -1.
                mEditOnlyEndDate = DbTaskDetail.canEitOnlyEndDate(mOutletTaskTemplateId, -1);
            }

            // save to main table only when requested and the task is not being edited in an event
            mSaveToMainTable = mSaveToMainTable && !DbTask.checkTaskEditingInEvent(mOutletTaskTemplateId);
            // Main-table mode starts a new content files working set; otherwise the current one is
            // backed up so cancel can restore it.
            if (mSaveToMainTable) {
                DbContentFiles.initWorkingSet();
            } else {
                DbContentFiles.backupWorkingSet();
            }
        }

        // Runs on both paths, so the title restored from the bundle is applied again after
        // recreation.
        getActivity().setTitle(mTaskTitle);
        boolean isUnfinishedSession = DbUnfinishedData.hasUnfinishedSession();

        // getCallingActivity is non-null only when this activity was started for a result, so a
        // plain start never counts as a call from the event screen.
        boolean isCalledFromEvent = (getActivity().getCallingActivity() != null) && getActivity().getCallingActivity().getClassName().equals(EventExecuteActivity.class.getCanonicalName());
        // Example: a supervisor who arrives from the event screen gets no subjects page unless the
        // tasks journal extra is true.
        boolean showSubjects = getActivity().getIntent().getBooleanExtra("IS_FROM_TASKS_JOURNAL", false) || (isSupervisor && !isCalledFromEvent && !isUnfinishedSession);
        Bundle extras = getActivity().getIntent().getExtras();
        // The preference must be exactly "1"; an empty value or a non-supervisor mode gives false.
        boolean isFromTerritory = Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.get().equals("1") && Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;

        Log.d(TAG, "mEditOnlyEndDate " + mEditOnlyEndDate);
        // Created here, before onCreateView, because onCreateView attaches this adapter to the
        // pager.
        mPagerAdapter = new OutletTaskPagerAdapter(getActivity(), getFragmentManager(), showSubjects, mEditOnlyEndDate);

        // 6 is the outlet subject
        if ((mCurrentMode == OutletTaskActivity.MODE_ADD) && !showSubjects) {
            // Runs on recreation too; e.g. outlet id 42 becomes the list ["42"]; a missing extra
            // reads as 0.
            ArrayList<String> outlets = new ArrayList<>();
            outlets.add(Long.toString(extras.getLong(OutletTaskActivity.TAG_OUTLET_TASK_OUTLET_ID)));
            DbSubjects.updateSubject(6, outlets);
            DbSubjects.refreshTaskOutletsMap();
        } else if ((mCurrentMode == OutletTaskActivity.MODE_ADD) && showSubjects && isFromTerritory && (savedInstanceState == null)) {
            ArrayList<String> selectedOutlets = new ArrayList<>();
            String selectedOutletId = Long.toString(extras.getLong(OutletTaskActivity.TAG_OUTLET_TASK_OUTLET_ID));

            // A missing outlet id reads as 0, so "0" means take the preselected list; that list
            // may be null, which the check below skips.
            if (selectedOutletId.equals("0"))
                selectedOutlets = extras.getStringArrayList(OutletTaskActivity.BUNDLE_KEY_PRESELECTED_OUTLETS);
            else
                selectedOutlets.add(selectedOutletId);

            if (selectedOutlets != null) {
                DbSubjects.updateSubject(6, selectedOutlets);
                DbSubjects.refreshTaskOutletsMap();
            }
        }
        // Reopens the discard dialog that was showing before recreation.
        if (savedDialog) {
            showCancelMessage();
        }

        logActivity(Activity.Create);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle mSavedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.svm_outlet_task_create, container, false);

        mTabLayout = (TabLayout) view.findViewById(R.id.svm_outlet_task_tab_layout);
        mViewPager = (LockableViewPager) view.findViewById(R.id.svm_outlet_task_create_pager);
        mViewPager.setAdapter(mPagerAdapter);
        // Tabs take their titles and count from the adapter through the pager.
        mTabLayout.setupWithViewPager(mViewPager);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        logActivity(Activity.Open);
    }

    /**
     * Maps the mode to its logging event; mode -1 logs nothing.
     */
    private void logActivity(Activity activity) {
        switch (mCurrentMode) {
            case OutletTaskActivity.MODE_ADD:
                Logger.log(Event.OutletTaskCreate, activity);
                break;
            case OutletTaskActivity.MODE_EDIT:
                Logger.log(Event.OutletTaskEdit, activity);
                break;
            case OutletTaskActivity.MODE_VIEW:
                Logger.log(Event.OutletTaskView, activity);
                break;
            case OutletTaskActivity.MODE_RECOVERY:
                Logger.log(Event.OutletTaskRecovery, activity);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_KEY_TASK_TITLE, mTaskTitle);
        outState.putInt(BUNDLE_KEY_TASK_TITLE_ID, mTaskTitleId);
        outState.putInt(BUNDLE_MODE, mCurrentMode);
        outState.putBoolean(BUNDLE_OUTLET_SAVE_TO_MAIN_TABLE, mSaveToMainTable);
        outState.putBoolean(BUNDLE_CANCEL_DIALOG, mCancelIsShowing);
        outState.putString(BUNDLE_KEY_TASK_TEMPLATE_ID, mOutletTaskTemplateId);
        outState.putBoolean(BUNDLE_EDIT_ONLY_END_DATE, mEditOnlyEndDate);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // View mode gets no save action.
        if (mCurrentMode != OutletTaskActivity.MODE_VIEW) {
            MenuItemCompat.setShowAsAction(
                    menu.add(0, AB_SAVE_BUTTON, 0, R.string.svm_done_label)
                            .setIcon(R.drawable._ic_ab_done),
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case AB_SAVE_BUTTON:
                // Enabled again below when save fails, so the user can retry.
                item.setEnabled(false);//to prevent double clicking
                res = save();
                if (res) {
                    logActivity(Activity.Save);
                    // The caller receives the template id under TASK_TEMPLATE_ID.
                    getActivity().setResult(android.app.Activity.RESULT_OK, new Intent().putExtra(OutletTaskActivity.TASK_TEMPLATE_ID, mOutletTaskTemplateId));
                    getActivity().finish();
                } else {
                    item.setEnabled(true);
                }
                return true;
            case android.R.id.home:
                // Only view mode handles up here; otherwise the item is consumed with no action.
                if (mCurrentMode == OutletTaskActivity.MODE_VIEW) {

                    cancel();
                    logActivity(Activity.Back);
                    getActivity().finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Not cancelable, so only the two buttons close it: OK discards and finishes, Cancel just
     * clears the flag. The flag is set after show() so saved state records the open dialog.
     */
    public void showCancelMessage() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.label_outlet_task_save_warning)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    cancel();
                    logActivity(Activity.Back);
                    getActivity().finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    dialog.dismiss();
                    mCancelIsShowing = false;
                })
                .setCancelable(false)
                .create()
                .show();

        mCancelIsShowing = true;
    }

    /**
     * Rolls back pending changes in the requisite, subject and user-type helpers and clears the
     * territory preference; in main-table mode the working set is cancelled with true when there
     * is no current session id (null or empty), otherwise the backup made in onCreate is restored.
     */
    private void cancel() {
        UIUtils.hideKeyboard(getActivity());
        Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.set("");
        DbOutletTaskRequisite.cancel();
        DbSubjects.cancel();
        DbOutletTaskUserTypes.cancel();
        if (mSaveToMainTable) {
            DbContentFiles.cancelWorkingSet(TextUtils.isEmpty(DbSession.getCurrentSessionId()));
        } else {
            DbContentFiles.restoreWorkingSet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page listener is registered only while resumed and removed in onPause.
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewPager.removeOnPageChangeListener(this);
    }

    @Override
    public Integer getFragmentName() {
        // Resource id of the current title; 0 when the mode matched no case.
        return mTaskTitleId;
    }

    private boolean save() {
        // Pages are found by their tags; a page that has not been created yet counts as a failed
        // check.
        RequisiteFragment requisiteFragment = (RequisiteFragment) getFragmentManager().findFragmentByTag("PAGE_TAG_REQUISITE");
        UIUtils.hideKeyboard(getActivity());
        if ((requisiteFragment != null) && (requisiteFragment.canSave())) {
            // Subjects are checked only when that page is shown and more than the end date may be
            // edited; on failure the pager moves to page 1 and the subjects page shows its alert.
            if (mPagerAdapter.showSubjects() && !mEditOnlyEndDate) {
                SubjectsTypesFragment subjectsFragment = (SubjectsTypesFragment) getFragmentManager().findFragmentByTag("PAGE_TAG_SUBJECTS");
                if ((subjectsFragment == null) || (!subjectsFragment.canSave())) {
                    mViewPager.setCurrentItem(1);
                    if (subjectsFragment != null) {
                        subjectsFragment.showAlertDialog();
                    }
                    return false;
                }
            }
            // The main-table path also saves the content files; the other path leaves them
            // untouched and clears the territory preference.
            if (mSaveToMainTable) {
                DbOutletTaskUserTypes.save(true);
                DbSubjects.save(true);
                DbContentFiles.saveWorkingSet(null);
                DbOutletTaskRequisite.save(true);
            } else {
                DbSubjects.save(false);
                DbOutletTaskUserTypes.save(false);
                DbOutletTaskRequisite.save(false);
                Preferences.getObj().S_SVM_STARTED_FROM_TERRITORY.set("");
            }
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

            return true;
        } else {
            // A requisite failure moves to page 0 and marks the error there.
            mViewPager.setCurrentItem(0);
            if (requisiteFragment != null) {
                requisiteFragment.setError();
            }
            return false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Hides the soft keyboard whenever another page is selected.
        hideKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void hideKeyboard() {
        UIUtils.hideKeyboard(getActivity());
    }
}
