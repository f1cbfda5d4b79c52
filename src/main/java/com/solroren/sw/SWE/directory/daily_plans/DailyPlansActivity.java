/*
 * Hosts DailyPlansFragment for the plan type passed in the launch intent, with the action bar
 * hidden. Before adding the fragment it checks whether any data exists for that type. If none
 * does, it locks the right drawer closed and tells the fragment to show its empty view. Back first
 * lets a NumPad.Calculatable fragment close its calculator, then asks for confirmation if
 * DbUnfinishedData reports an unfinished daily plan; confirming calls DbDailyPlans.cancel and
 * finishes. Whether the dialog was showing is saved in the instance state and reshown in onResume,
 * so the dialog survives recreation.
 */
package com.solroren.sw.SWE.directory.daily_plans;

import android.os.Bundle;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.daily_plans.db.DbDailyPlans;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.login.db.DbUnfinishedData;

public class DailyPlansActivity extends ToolbarActivity {
    private static final String DAILY_PLANS_ACTIVITY_FRAGMENT_TAG = "DAILY_PLANS_ACTIVITY_FRAGMENT_TAG";
    private static final String BUNDLE_DIALOG_VISIBLE_TAG = "DailyPlansActivity.BUNDLE_DIALOG_VISIBLE_TAG";

    public static final String EXTRAS_DAILY_PLAN_TYPE_TAG = "DailyPlansActivity.EXTRAS_DAILY_PLAN_TYPE_TAG";

    private boolean mIsEmptyViewMust;
    private boolean mDialogIsVisible;
    private int mPlanType;
    private AlertDialog mExitDialog;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // getExtras must not be null. If the type key is missing, getInt returns 0, which takes
        // the UPL branch below.
        mPlanType = getIntent().getExtras().getInt(EXTRAS_DAILY_PLAN_TYPE_TAG);

        if (savedInstanceState != null)
            mDialogIsVisible = savedInstanceState.getBoolean(BUNDLE_DIALOG_VISIBLE_TAG);

        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // Plan type 1 is the outlets plan, any other type is the UPL plan
        mIsEmptyViewMust = (mPlanType == 1
                ? !DbDailyPlans.isExistsRoutForFilter()
                : !DbDailyPlans.isExistsUPLForFilter());

        if (mIsEmptyViewMust)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        // Adds the fragment only when the frame is empty, so after recreation the restored
        // fragment is kept and not replaced.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            DailyPlansFragment dailyPlansFragment = DailyPlansFragment.getInstance(mPlanType, mIsEmptyViewMust);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, dailyPlansFragment, DAILY_PLANS_ACTIVITY_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mDialogIsVisible && (mExitDialog == null || !mExitDialog.isShowing()))
            showExitDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BUNDLE_DIALOG_VISIBLE_TAG, mDialogIsVisible);
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    public boolean onBackPress() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(DAILY_PLANS_ACTIVITY_FRAGMENT_TAG);
        // If the fragment's calculator consumes the back press, returning false keeps the activity
        // open.
        if (currentFragment instanceof NumPad.Calculatable) {
            if (((NumPad.Calculatable) currentFragment).onCalcClose())
                return false;
        }

        // With an unfinished plan, only the dialog can end the activity. The method returns true
        // only in the branch where nothing is unfinished.
        if (DbUnfinishedData.hasUnfinishedDailyPlan()) {
            showExitDialog();
        } else {
            Logger.log(mPlanType == 1 ?
                    Event.DailyPlansTypesOutlets :
                    Event.DailyPlansTypesUPL, Activity.Back);
            return true;
        }

        return false;
    }

    private void showExitDialog() {
        AlertDialog saveDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.label_outlet_task_save_warning)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Logger.log(mPlanType == 1 ?
                            Event.DailyPlansTypesOutlets :
                            Event.DailyPlansTypesUPL, Activity.Back);
                    DbDailyPlans.cancel();
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .create();

        // The dismiss listener clears the flag on OK, on cancel and on an outside touch. The flag
        // is set before show, so a state save taken while the dialog is up records it as visible.
        saveDialog.setOnDismissListener(dialog -> mDialogIsVisible = false);
        saveDialog.setCanceledOnTouchOutside(true);
        mDialogIsVisible = true;
        mExitDialog = saveDialog;
        saveDialog.show();
    }

    @Override
    protected void onDestroy() {
        if (mExitDialog != null && mExitDialog.isShowing())
            mExitDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // Always returns drawer state 2 and ignores the saved state.
        return 2;
    }
}
