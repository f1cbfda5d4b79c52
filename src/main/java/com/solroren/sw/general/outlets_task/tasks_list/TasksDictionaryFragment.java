/*
 * Runs the tasks dictionary screen, switching between a list of task templates and the details of
 * the chosen one inside the hosting activity's fragment manager. The chosen template id and outlet
 * id are the shared state: onTaskSelection sets them, showDetailsFragment reads them, and
 * onSaveInstanceState carries them across recreation together with the list's own state and an
 * alert flag. On a tablet in landscape the two fragments sit in separate containers. Otherwise the
 * details fragment replaces the list in the list container and onBackPressed swaps it back. Drawer
 * lock mode follows the same split, so the drawer stays closed while single-pane details are
 * shown.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainMenuController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;

// in landscape mode on tablets this fragment shows both
// TasksDictionaryListFragment and TaskDetailsFragment
// otherwise shows only first, except cases of restoring
// the details mode
public class TasksDictionaryFragment extends ToolbarFragment
        implements TasksDictionaryListFragment.OnTaskSelectionListener,
        MainMenuController.Detachable {

    public static final String BUNDLE_TASK_TEMPLATE_ID_TAG = "AllTasksActivity.BUNDLE_TASK_TEMPLATE_TAG";
    public static final String BUNDLE_OUTLET_ID_TAG = "AllTasksActivity.BUNDLE_OUTLET_ID_TAG";
    /**
     * Means no outlet was chosen. TaskDetailsActivity also uses it as the fallback when its intent
     * lacks an outlet id.
     */
    public static final long UNKNOWN_OL_ID = -1;
    /**
     * The tags let each step find the list and details fragments again after recreation, because
     * both live in the activity's fragment manager, not in a child manager.
     */
    public static final String FM_FRG_LIST_TAG = "AllTasksActivity.FM_FRG_LIST_TAG";
    public static final String FM_FRG_DETAIL_TAG = "AllTasksActivity.FM_FRG_DETAIL_TAG";
    private final String BUNDLE_IS_ALERT_SHOW = "AllTasksActivity.BUNDLE_IS_ALERT_SHOW";

    private String mTaskTemplateId;
    private long mOutletId = UNKNOWN_OL_ID;
    private FragmentManager mFrgManager;
    /**
     * True while the unexecuted-tasks dialog is on screen. It is saved so the dialog is shown
     * again after recreation.
     */
    private boolean mIsAlertShown;
    protected DrawerLayout mDrawerLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are settings for the ToolbarFragment base: use the navigation drawer and show no
        // back arrow.
        mUseNavigationDrawer = true;
        mShowNavigationBack = false;
        mToolbarUseMode = 2;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layoutForContent,
                                Bundle savedInstanceState) {
        super.onCreateView(inflater, layoutForContent, savedInstanceState);
        // Inflated with no parent and added to layoutForContent only at the end, after the child
        // fragments are arranged.
        final View root = inflater.inflate(R.layout.outlet_task_container_frg, null);

        mFragmentToolbar.setTitle(R.string.label_tasks_dictionary_title);
        mDrawerLayout = getToolbarActivity().getDrawerLayout();
        // The ids are restored before panes are chosen, because the single-pane branch below
        // depends on mTaskTemplateId.
        if (savedInstanceState != null) {
            mTaskTemplateId = savedInstanceState.getString(BUNDLE_TASK_TEMPLATE_ID_TAG);
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID_TAG);
            if (savedInstanceState.getBoolean(BUNDLE_IS_ALERT_SHOW)) {
                showUnexecutedDialog();
            }
        }
        mFrgManager = getSupportFragmentManager();
        // Example: a tablet in landscape gets both panes. A phone rotated while details were open
        // has a saved id, so it gets details only. A fresh start gets the list only.
        if (isShowTwoFragments()) {
            showListFragment(savedInstanceState);
            showDetailsFragment(true);
        } else if (mTaskTemplateId != null && savedInstanceState != null) {
            //it works on orientation change if details mode enabled
            showDetailsFragment(true);
        } else {
            showListFragment(savedInstanceState);
        }
        layoutForContent.addView(root);
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment listFrg = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        Fragment taskFrg = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        // The drawer is locked closed only when the device is not in landscape, the list is gone
        // and a details fragment exists, for example a phone in portrait showing a task. Every
        // other case unlocks it, which undoes a lock left by onTaskSelection.
        if (!isLandscape() && (listFrg == null || !listFrg.isAdded())
                && taskFrg != null){
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_TASK_TEMPLATE_ID_TAG, mTaskTemplateId);
        outState.putLong(BUNDLE_OUTLET_ID_TAG, mOutletId);
        outState.putBoolean(BUNDLE_IS_ALERT_SHOW, mIsAlertShown);
        // stores ListFragment state as well
        Fragment frg = getSupportFragmentManager().findFragmentByTag(FM_FRG_LIST_TAG);
        // The list fragment writes into the same bundle, so on restore showListFragment can hand
        // that bundle to TasksDictionaryListFragment.getInstance.
        if (frg != null) {
            frg.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTaskSelection(String tmId, long olId) {
        // to show details mode we turn OFF locking state of the drawer
        // in LANDSCAPE and ON in portrait mode
        mTaskTemplateId = tmId;
        mOutletId = olId;

        if (isLandscape()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            // If the id is null outside two-pane mode, the drawer is left alone, and
            // showDetailsFragment below does nothing.
            if (tmId != null) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
        // Passing false keeps a details fragment that is already visible in two-pane mode and
        // re-initialises it with the new ids instead of replacing it.
        showDetailsFragment(false);
    }

    private FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    /**
     * Returns false when it handled the press by dropping single-pane details and bringing back
     * the list. Returns true when the caller should handle it, which is always the case in
     * two-pane mode. The id is cleared first so a later save and restore does not reopen the
     * details.
     */
    public boolean onBackPressed() {
        if (!isShowTwoFragments()) {
            mFrgManager = getSupportFragmentManager();
            mTaskTemplateId = null;
            Fragment df = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
            if (df instanceof TaskDetailsFragment) {
                DrawerLayout mDrawerLayout = getToolbarActivity().getDrawerLayout();
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mFrgManager.beginTransaction().remove(df).commit();
                showListFragment(null);
                return false;
            }
        }
        return true;
    }

    private boolean isShowTwoFragments() {
        // Two panes need both landscape and a tablet, so a phone in landscape stays single-pane.
        return isLandscape() && isTablet();
    }

    private void showListFragment(Bundle savedInstanceState) {
        // Every path replaces the list container with a new list fragment built from
        // savedInstanceState, which is null when not restoring. An existing tagged fragment is not
        // reused.
        Fragment frg = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        if (frg != null && savedInstanceState == null) {
            if (savedInstanceState == null) {
                TasksDictionaryListFragment fragment = TasksDictionaryListFragment.getInstance(savedInstanceState);
                mFrgManager.beginTransaction().replace(R.id.outlet_task_list_container,
                        fragment,
                        FM_FRG_LIST_TAG).commit();
            } else {
                mFrgManager.beginTransaction().attach(frg).commit();
            }
        } else {
            TasksDictionaryListFragment fragment = TasksDictionaryListFragment.getInstance(savedInstanceState);
            mFrgManager.beginTransaction().replace(R.id.outlet_task_list_container,
                    fragment,
                    FM_FRG_LIST_TAG).commit();
        }
    }

    //remove = true if need remove details from orientation change

    private void showDetailsFragment(boolean remove) {
        // Looked up by tag before anything changes, so frg is the instance from before recreation
        // or before this selection.
        TaskDetailsFragment frg = (TaskDetailsFragment) mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        if (isShowTwoFragments()) {
            // When remove is true, the old fragment is removed but frg is still non-null, so the
            // else branch below always puts in a new instance.
            if (frg != null && remove) {
                //it needs while orientation changes and remove after-creating details fragment
                mFrgManager.beginTransaction().remove(frg).commit();
            }
            if (frg != null && !remove && frg.isVisible()) {
                // bundle args are not updated on orientation changes, so reinit the visible fragment
                frg.reInit(mTaskTemplateId, mOutletId, false);
            } else {
                // Also reached when no details fragment exists yet or it is not visible.
                // mTaskTemplateId may be null here, for example right after a fresh two-pane
                // start.
                TaskDetailsFragment taskFragment = TaskDetailsFragment
                        .getInstance(mTaskTemplateId, mOutletId, true);
                mFrgManager.beginTransaction().replace(R.id.outlet_task_details_container,
                        taskFragment,
                        FM_FRG_DETAIL_TAG).commit();
            }

        } else if (mTaskTemplateId != null) {
            // In single pane the details take the place of the list in the list container, so the
            // list is replaced, not kept beside them.
            Fragment detailsFragment = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
            if (detailsFragment != null) {
                mFrgManager.beginTransaction().remove(detailsFragment).commit();
            }
            Bundle args;
            // Reusing the old fragment's arguments bundle carries whatever it stored there into
            // the new instance. An empty bundle is used when there is no old fragment or it has no
            // arguments.
            if (detailsFragment != null && detailsFragment.getArguments() != null) {
                args = detailsFragment.getArguments();
            } else {
                args = new Bundle();
            }
            TaskDetailsFragment taskFragment = TaskDetailsFragment
                    .getInstance(mTaskTemplateId, mOutletId, true, false, args);
            mFrgManager.beginTransaction().replace(R.id.outlet_task_list_container,
                    taskFragment,
                    FM_FRG_DETAIL_TAG).commit();
        }
    }

    private void showUnexecutedDialog() {
        // Each cursor row adds one line to the message. The cursor is closed on both the empty and
        // the non-empty path.
        Cursor cursor = DbAllTasks.getNotExecTasks();
        if (cursor.moveToFirst()) {
            StringBuilder message = new StringBuilder();
            do {
                int itCount = cursor.getInt(cursor.getColumnIndex("totalOutlets"));
                int taskCount = cursor.getInt(cursor.getColumnIndex("totalTasks"));
                int isRequired = cursor.getInt(cursor.getColumnIndex("ExecutionObligation"));
                message.append(buildMessage(taskCount, itCount, isRequired)).append("\n");
            } while (cursor.moveToNext());
            cursor.close();
            // Set before the dialog shows, so a recreation while it is up shows it again. The
            // dialog cannot be cancelled, so only Yes, which finishes the activity, or Cancel,
            // which clears the flag, closes it.
            mIsAlertShown = true;
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_warning_title)
                    .setMessage(message.toString())
                    .setCancelable(false)
                    .setPositiveButton(R.string.label_yes, (dialog, which) -> getActivity().finish())
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> mIsAlertShown = false)
                    .create()
                    .show();

        } else {
            cursor.close();
        }

    }

    private String buildMessage(int taskN, int itN, int isRequired) {
        boolean isManyIt = itN > 1;
        boolean isManyTask = taskN > 1;
        // True when the last digit is 1 to 4 and the tens digit is not 1. Example: 22 gives 2,
        // below 5, tens 2, so true. 12 has tens 1 and 25 has last digit 5, so both are false. 21
        // gives true.
        boolean is4Task = taskN % 10 != 0 && taskN % 10 < 5 && taskN % 100 / 10 != 1;
        String obligation;
        // 1 picks the required wording and 2 the recommended wording, each in single or plural
        // form. Any other value leaves the obligation part empty.
        switch (isRequired) {
            case 1:
                obligation = getString(isManyTask ?
                        R.string.label_execution_obligation_required_many_case :
                        R.string.label_execution_obligation_required_single_case);
                break;
            case 2:
                obligation = getString(isManyTask ?
                        R.string.label_execution_obligation_recomended_many_case :
                        R.string.label_execution_obligation_recomended_single_case);
                break;
            default:
                obligation = "";
        }

        String iAm = getString(isManyTask ?
                R.string.label_not_executed_many_case :
                R.string.label_not_executed_single_case);
        String pl = getString(isManyTask ?
                (is4Task ?
                        R.string.label_task_case_many_to_4 :
                        R.string.label_task_case_many_after4)
                : R.string.label_task_case_single);
        String it = getString(isManyIt ? R.string.label_outlet_case_many : R.string.label_outlet_case_single);
        // Passes six format arguments in this order: task count, not-executed word, obligation,
        // task word, outlet count, outlet word.
        return getString(R.string.label_found_not_executed_tasks, taskN, iAm, obligation, pl, itN, it);
    }

    public static TasksDictionaryFragment getInstance() {
        return new TasksDictionaryFragment();
    }

    @Override
    public void detach() {
        // Detaches rather than removes, so both fragments stay in the manager under their tags.
        // Each one is committed in its own transaction and skipped if absent.
        Fragment listFrg = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        if (listFrg != null) {
            mFrgManager.beginTransaction().detach(listFrg).commit();
        }
        Fragment taskFrg = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        if (taskFrg != null) {
            mFrgManager.beginTransaction().detach(taskFrg).commit();
        }
     }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }
}
