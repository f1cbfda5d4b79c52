/*
 * Hosts the task journal's list fragment and the task details fragment, using a two-pane layout on
 * landscape tablets and a single container elsewhere. In two-pane mode each fragment has its own
 * container. In single-pane mode, opening a task detaches the list and adds details in its place,
 * and back reverses that. The selected task template id, outlet id, edit flag and a return-to-list
 * flag are shared state: they are set by onTaskSelection and back handling, saved on recreation,
 * and read by onCreateActivity to rebuild the view. The drawer is unlocked while the list is
 * reachable and locked closed while details fill the screen.
 */
package com.solroren.sw.general.outlets_task.journal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets_task.details.TaskDetailsFragment;

public class TasksJournalActivity extends ToolbarActivity implements TasksJournalFragment.OnTaskSelectionListener
{
    /**
     * Set when the user backs out of the details to the list, so a recreated activity shows the
     * list instead of reopening the saved task.
     */
    private static final String BUNDLE_SHOW_LIST_FRAGMENT = "TasksJournalActivity.BUNDLE_SHOW_LIST_FRAGMENT";

    public static final String BUNDLE_TASK_TEMPLATE_ID_TAG  = "TasksJournalActivity.BUNDLE_TASK_TEMPLATE_TAG";
    public static final String BUNDLE_OUTLET_ID_TAG         = "TasksJournalActivity.BUNDLE_OUTLET_ID_TAG";
    public static final String BUNDLE_IS_EDIT_ENABLED       = "TasksJournalActivity.BUNDLE_IS_EDIT_ENABLED";

    public static final String FM_FRG_LIST_TAG              = "TasksJournalActivity.FM_FRG_LIST_TAG";
    public static final String FM_FRG_DETAIL_TAG            = "TasksJournalActivity.FM_FRG_DETAIL_TAG";
    public static final String EXTRAS_FRAGMENT_LIST_TAG = "TasksJournalActivity.EXTRAS_FRAGMENT_LIST_TAG";
    /**
     * Outlet id meaning no outlet; TaskDetailsFragment.getInstance receives true as its third
     * argument when the id equals this.
     */
    public static final long UNKNOWN_OL_ID = -1l;

    private FragmentManager mFrgManager;

    private String  mTaskTemplateId;
    private long mOutletId = UNKNOWN_OL_ID;
    private boolean mEditEnabled;
    private boolean isLandscape;
    private boolean isTablet;
    public boolean mShowListFragment = false;

    @Override
    public void onTaskSelection(String taskTemplateId, long outletId, boolean editEnabled)
    {
        // Landscape keeps the drawer usable. In portrait, opening a task closes the end drawer and
        // locks it shut while the details cover the list.
        if (isLandscape)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        else if (taskTemplateId != null)
        {
            mDrawerLayout.closeDrawer(GravityCompat.END);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        mTaskTemplateId = taskTemplateId;
        mOutletId = outletId;
        mEditEnabled = editEnabled;
        mShowListFragment = false;
        // Passing false keeps an existing two-pane details fragment in place, so a visible one is
        // reInit'd with the new task rather than replaced.
        showDetailsFragment(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState)
    {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstance)
    {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        FrameLayout activityRoot = findViewById(R.id.activity_frame_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        activityRoot.addView(inflater.inflate(R.layout.outlet_task_container_frg, null));
        // The layout is two-pane only when the orientation is landscape and the config_has_600dp
        // resource is true.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        isTablet = getResources().getBoolean(R.bool.config_has_600dp);

        // Restores what onSaveInstanceState stored, so the same task can be reopened after
        // recreation.
        if (savedInstance != null)
        {
            mTaskTemplateId = savedInstance.getString(BUNDLE_TASK_TEMPLATE_ID_TAG);
            mOutletId = savedInstance.getLong(BUNDLE_OUTLET_ID_TAG);
            mEditEnabled = savedInstance.getBoolean(BUNDLE_IS_EDIT_ENABLED);
            mShowListFragment = savedInstance.getBoolean(BUNDLE_SHOW_LIST_FRAGMENT);
        }

        mFrgManager = getSupportFragmentManager();

        // Three cases: two-pane shows both fragments. Single-pane with a saved task and no pending
        // return to the list shows only details. Otherwise any leftover details fragment is
        // removed and the list is shown.
        if (isLandscape && isTablet)
        {
            showListFragment();
            showDetailsFragment(true);
        }
        else if (mTaskTemplateId != null && !mShowListFragment)
            showDetailsFragment(true);
        else
        {
            removeDetailFragment();
            showListFragment();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstance)
    {
        return 2;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The list counts as showing only while it is added. Because showDetailsFragment detaches
        // it in single-pane, the drawer gets locked while details fill the screen.
        Fragment frgListFragment = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        if (
            isLandscape ||
            (frgListFragment != null && frgListFragment.isAdded())
           )
        {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        else
        {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on by hand to the details fragment, found by its tag, when one
        // exists.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FM_FRG_DETAIL_TAG);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPress()
    {
        Fragment fragment = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        // Back returns to the list instead of leaving only in single-pane with details visible;
        // two-pane always takes the second path.
        if(!((isLandscape && isTablet)) && fragment != null && fragment.isVisible())
        {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Recorded so a recreated activity lands on the list rather than the saved task.
            mShowListFragment = true;
            mFrgManager.beginTransaction().remove(fragment)
                    .attach(mFrgManager.findFragmentByTag(TasksJournalActivity.FM_FRG_LIST_TAG))
                    .commit();
            Logger.log(Event.TaskDictionaryDetails, Activity.Back);
            // Returns false after switching back to the list, and true when back is not handled
            // here.
            return false;
        }
        Logger.log(Event.TaskJournal, Activity.Back);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // These four values are the ones onCreateActivity reads back.
        outState.putString(BUNDLE_TASK_TEMPLATE_ID_TAG, mTaskTemplateId);
        outState.putLong(BUNDLE_OUTLET_ID_TAG, mOutletId);
        outState.putBoolean(BUNDLE_IS_EDIT_ENABLED, mEditEnabled);
        outState.putBoolean(BUNDLE_SHOW_LIST_FRAGMENT, mShowListFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getActivityNameId()
    {
        return null;
    }

    private void showListFragment()
    {
        Fragment listFragment = mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG);
        // The first call creates the fragment; later calls reattach the one that
        // showDetailsFragment detached.
        if (listFragment == null)
        {
            TasksJournalFragment fragment = new TasksJournalFragment();
            mFrgManager.beginTransaction()
                    .replace(R.id.outlet_task_list_container, fragment, FM_FRG_LIST_TAG)
                    .commit();
        }
        else
            mFrgManager.beginTransaction().attach(listFragment).commit();
    }

    private void showDetailsFragment(boolean attach)
    {
        TaskDetailsFragment detailsFragment = (TaskDetailsFragment) mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        // In two-pane mode, attach true first queues removal of any existing details fragment. A
        // details fragment found earlier and still visible is reInit'd; otherwise a new one
        // replaces the details container.
        if (isLandscape && isTablet)
        {
            Fragment oldDetailsFragment = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
            if (oldDetailsFragment != null && attach)
                mFrgManager.beginTransaction().remove(oldDetailsFragment).commit();

            if (detailsFragment != null && detailsFragment.isVisible())
                detailsFragment.reInit(mTaskTemplateId, mOutletId, mEditEnabled);
            else
            {
                detailsFragment = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, mOutletId != UNKNOWN_OL_ID ? false : true, mEditEnabled);
                mFrgManager.beginTransaction()
                        .replace(R.id.outlet_task_details_container, detailsFragment, FM_FRG_DETAIL_TAG)
                        .commit();
            }
            // The list fragment is cast to the details listener so it hears of changes, so it must
            // implement TaskDetailsChangedListener.
            detailsFragment.setDetailsChangedListener((TaskDetailsFragment.TaskDetailsChangedListener)
                    mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG));
        }
        else if (mTaskTemplateId != null)
        {
            // Single-pane runs only with a selected task. The old details fragment is removed, and
            // a new one takes the list container. The list is detached rather than removed, so
            // back can reattach it.
            Fragment oldDetailsFragment = mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
            if (oldDetailsFragment != null)
                mFrgManager.beginTransaction().remove(oldDetailsFragment).commit();

            detailsFragment = TaskDetailsFragment.getInstance(mTaskTemplateId, mOutletId, mOutletId != UNKNOWN_OL_ID ? false : true, mEditEnabled);
            detailsFragment.setDetailsChangedListener((TaskDetailsFragment.TaskDetailsChangedListener)
                    mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG));

            mFrgManager.beginTransaction()
                    .detach(mFrgManager.findFragmentByTag(FM_FRG_LIST_TAG))
                    .add(R.id.outlet_task_list_container, detailsFragment, FM_FRG_DETAIL_TAG).commit();
            // Applies the commits at once, so the details fragment is added before the method
            // returns and later tag lookups find it.
            mFrgManager.executePendingTransactions();
        }
    }

    public void removeDetailFragment()
    {
        // Clears the return-to-list flag as well as removing any details fragment.
        mShowListFragment = false;
        TaskDetailsFragment oldDetailsFragment = (TaskDetailsFragment) mFrgManager.findFragmentByTag(FM_FRG_DETAIL_TAG);
        if (oldDetailsFragment != null)
            mFrgManager.beginTransaction().remove(oldDetailsFragment).commit();
    }
}
