/*
 * Hosts the outlet task list and the task details as child fragments, either side by side in
 * separate containers on a tablet in landscape or one at a time in the list container otherwise.
 * The selected task template id, outlet id and read-only flag are seeded from the activity's
 * intent extras, overridden by saved state, and then changed by onTaskSelected, which calls
 * showDetailsFragment to rebuild or refresh the details. The right-hand filtering drawer is locked
 * closed whenever details fill the screen alone and unlocked whenever the list is showing. A back
 * press first returns from single-pane details to the list, then lets the list fragment handle it,
 * and only then falls through to the base class.
 */
package com.solroren.sw.SWE.visit.navigation.task;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.presentation.DbPresentation;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

/**
 * Shows the outlet task list and task details: side by side on tablets
 * in landscape mode, one at a time otherwise.
 */
public class TaskSingleView extends BizFragment implements
        TaskFragment.OnTaskSelectedListener {

    /**
     * Both tags are looked up again after recreation; in single-pane mode the details fragment is
     * added to the list container but keeps the details tag, so lookups by tag still find it.
     */
    public static final String FM_FRG_LIST_TAG = "TaskSingleView.FM_FRG_LIST_TAG";
    public static final String FM_FRG_DETAIL_TAG = "TaskSingleView.FM_FRG_DETAIL_TAG";

    private FragmentManager mFragmentManager;
    /**
     * Null means no task is selected, which in single-pane mode decides whether the list or the
     * details is shown.
     */
    private String mTaskTemplateId;

    private long mOutletId;
    private boolean mIsOnlyReadMode;

    private final String BUNDLE_TASK_TEMPLATE = "TaskSingleView.BUNDLE_TASK_TEMPLATE";
    private final String BUNDLE_OUTLET = "TaskSingleView.BUNDLE_OUTLET";
    private final String BUNDLE_ONLY_READ_MODE = "TaskSingleView.BUNDLE_ONLY_READ_MODE";
    private boolean isStartedFromContextMenu;

    @Override
    protected String getCurrentActivityId() {
        // Only SalesWorks mode reports an activity id; in every other mode the method returns
        // null.
        ETransportActivity activity = (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) ?
                ETransportActivity.act_OutletTask : null;

        return activity != null ? activity.getName() : null;
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent extras supply the initial read-only flag and outlet; the saved-state block below
        // runs afterwards, so restored values win, and the template id comes only from saved
        // state.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            mIsOnlyReadMode = bundle.getBoolean("TaskFragment.EXTRAS_ONLY_READ_MODE_KEY");
            mOutletId = bundle.getLong("TaskFragment.EXTRAS_OL_ID_FOR_READ_MODE_KEY");
        }

        if (savedInstanceState != null) {
            mTaskTemplateId = savedInstanceState.getString(BUNDLE_TASK_TEMPLATE);
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET);
            mIsOnlyReadMode = savedInstanceState.getBoolean(BUNDLE_ONLY_READ_MODE);
        }

        initToolbar();
    }

    private void initToolbar() {
        mToolbarUseMode = 1;

        if (!(getActivity() instanceof BizActivity)) {
            mShowCommonMenuToolbar = false;
        }

        // A missing extras bundle or a missing key both give false.
        isStartedFromContextMenu = getActivity().getIntent().getExtras() != null
                && getActivity().getIntent().getExtras().getBoolean("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU");

        // When opened from a context menu, the toolbar shows a back arrow instead of the
        // navigation drawer.
        if (isStartedFromContextMenu) {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_outlet_tasks_caption);
        LayoutInflater.from(getActivity()).inflate(R.layout.frg_task_singleview, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child manager keeps both panes owned by this fragment, so they are restored with it
        // and can be found again by tag.
        mFragmentManager = getChildFragmentManager();


        // second container visible only in landscape mode
        if (isShowTwoFragments()) {
            showListFragment();
            showDetailsFragment(true);
        } else {
            // In single-pane mode a recreated screen that already had a selected template goes
            // straight back to the details instead of the list.
            if (mTaskTemplateId == null) {
                showListFragment();
            } else {
                showDetailsFragment(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The drawer lock follows the current pane: unlocked when both panes show, locked while
        // single-pane details are shown alone.
        if (isShowTwoFragments()) {
            unlockFiltering();
        } else if (mTaskTemplateId != null) {
            lockFiltering();
        }
    }

    public Toolbar getFragmentToolbar() {
        return mFragmentToolbar;
    }

    /**
     * With two panes the details are either refreshed in place through reInit when visible, or
     * rebuilt in the details container. In single-pane mode nothing happens until a template is
     * selected; then the list is detached and the details take its container.
     */
    private void showDetailsFragment(boolean removeOld) {
        TaskDetailsFragment detailsFragment = (TaskDetailsFragment) mFragmentManager.findFragmentByTag(FM_FRG_DETAIL_TAG);

        if (isShowTwoFragments()) {
            Fragment fragment = mFragmentManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
            if (fragment != null && removeOld) {
                mFragmentManager.beginTransaction().remove(fragment).commit();
            }

            if (detailsFragment != null && detailsFragment.isVisible()) {
                detailsFragment.reInit(mTaskTemplateId, mOutletId, !mIsOnlyReadMode);
            } else {
                // The previous details fragment's arguments bundle is passed on, so whatever it
                // carried is handed to the new instance rather than starting from an empty bundle.
                Bundle fragBundle = fragment != null && fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
                detailsFragment = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, mIsOnlyReadMode,
                        !mIsOnlyReadMode, fragBundle);
                mFragmentManager.beginTransaction()
                        .replace(R.id.outlet_task_details_container, detailsFragment, FM_FRG_DETAIL_TAG).commit();
            }
            // The list fragment is registered as the listener so it learns about changes made in
            // the details.
            detailsFragment.setDetailsChangedListener((TaskDetailsFragment.TaskDetailsChangedListener) mFragmentManager.findFragmentByTag(FM_FRG_LIST_TAG));
        } else {
            if (mTaskTemplateId != null) {
                lockFiltering();
                Fragment fragment = mFragmentManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
                if (fragment != null) {
                    mFragmentManager.beginTransaction().remove(fragment).commit();
                }
                Bundle fragBundle = fragment != null && fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
                final TaskDetailsFragment taskFragment = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, mIsOnlyReadMode,
                        !mIsOnlyReadMode, fragBundle);

                // Detaching rather than removing keeps the list instance and its state in the
                // manager, so showListFragment can re-attach it.
                mFragmentManager.beginTransaction().detach(mFragmentManager.findFragmentByTag(FM_FRG_LIST_TAG))
                        .add(R.id.outlet_task_list_container, taskFragment, FM_FRG_DETAIL_TAG).commit();

            }
        }
    }

    private void showListFragment() {
        Fragment fragmentByTag = mFragmentManager.findFragmentByTag(FM_FRG_LIST_TAG);

        unlockFiltering();
        // On first show the list is created with selected position -1 and the context-menu flag;
        // later calls only re-attach the instance detached by showDetailsFragment.
        if (fragmentByTag == null) {
            Bundle fragBundle = new Bundle();
            fragBundle.putInt("TaskFragment.EXTRAS_SELECTED_POS", -1);
            fragBundle.putBoolean("isStartedFromContextMenu", isStartedFromContextMenu);
            TaskFragment fragment = new TaskFragment();
            fragment.setArguments(fragBundle);
            mFragmentManager.beginTransaction()
                    .replace(R.id.outlet_task_list_container, fragment, FM_FRG_LIST_TAG)
                    .commit();

        } else {
            mFragmentManager.beginTransaction().attach(fragmentByTag).commit();
        }
    }

    @Override
    public void onTaskSelected(long outletId, String taskTemplateId,
                               boolean isOnlyRead, boolean isNeedToReload) {
        // Re-selecting the same template does nothing, while a null template always passes
        // through. For example, selecting "A" twice rebuilds the details only once.
        if (taskTemplateId == null || !taskTemplateId.equals(mTaskTemplateId)) {
            mOutletId = outletId;
            mTaskTemplateId = taskTemplateId;
            mIsOnlyReadMode = isOnlyRead;
            showDetailsFragment(false);

            // A visit to the item is recorded only for an editable selection that has a template
            // id.
            if (!mIsOnlyReadMode && taskTemplateId != null) {
                DbPresentation.saveVisitedItem(String.valueOf(getBizModel().getVisit().getOlCardId()),
                        "act_OutletTask", taskTemplateId);
            }
        }
    }

    @Override
    protected int getFormId() {
        return -1;
    }


    @Override
    public boolean onBackPress() {
        // When timings are enabled, the end time is stamped on every back press, whichever branch
        // follows.
        if (mIsTimingEnabled) {
            TimingsController.setEndDateTimeForActivity(
                    String.valueOf(getBizModel().getVisit().getOlCardId()), TimingsActivities.TASK_FOR_TT.getActivityCode());
        }

        if (!(isShowTwoFragments())) {
            Fragment fragment = mFragmentManager.findFragmentById(R.id.outlet_task_list_container);
            // In single-pane mode, details sitting in the list container mean back should return
            // to the list.
            if (fragment instanceof TaskDetailsFragment) {
                mTaskTemplateId = null;
                showListFragment();
                // The list is re-attached before the details are removed, and
                // executePendingTransactions applies both at once, so the container is not left
                // empty between them.
                mFragmentManager.beginTransaction().remove(fragment).commit();
                mFragmentManager.executePendingTransactions();
                unlockFiltering();

                Logger.log(Event.TaskDictionaryDetails, Activity.Back);
                return false;
            }
        }

        Fragment fragment = mFragmentManager.findFragmentByTag(FM_FRG_LIST_TAG);
        // The list fragment gets the back press first; if its handler returns false, false is
        // returned here too.
        if (fragment != null && fragment.isVisible() && !((TaskFragment) fragment).onBackPress()) {
            return false;

        } else {
            // The base class handles the back press only for an editable screen whose check rules
            // are not finished; otherwise the exit is logged and true is returned.
            if (!isCheckRuleFinish() && !mIsOnlyReadMode) {
                return super.onBackPress();
            } else {
                Logger.log(Event.TasksForOutlet, Activity.Back);
                return true;
            }
        }
    }

    /**
     * checking if we show two fragments: <br>
     * Tablet and landscape mode
     */
    private boolean isShowTwoFragments() {
        return isLandscape() && isTablet();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three values are read back in onCreate; a null template id is stored as null, so
        // the list is shown again after recreation.
        outState.putString(BUNDLE_TASK_TEMPLATE, mTaskTemplateId);
        outState.putLong(BUNDLE_OUTLET, mOutletId);
        outState.putBoolean(BUNDLE_ONLY_READ_MODE, mIsOnlyReadMode);

        super.onSaveInstanceState(outState);
    }

    private void unlockFiltering() {
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void lockFiltering() {
        // Closing the drawer before locking it keeps a drawer that is already open from staying
        // open while locked.
        getToolbarActivity().getDrawerLayout().closeDrawer(Gravity.RIGHT);
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
