package com.solroren.sw.SWE.biz;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.directory.daily_plans.DailyPlansTypesActivity;
import com.solroren.sw.SWE.directory.daily_plans.db.DbDailyPlans;
import com.solroren.sw.module.login.db.DbUnfinishedData;

/**
 * Static helper with no instances. The constructor stays private so it cannot be constructed.
 */
public class DailyPlansRecoverer
{
    private DailyPlansRecoverer()
    {

    }

    /**
     * Checks for unfinished daily plan
     * Shows {@link AlertDialog} and asks user for switching to {@link com.solroren.sw.SWE.directory.daily_plans.DailyPlansTypesActivity}
     *
     * @param activity to show {@link AlertDialog}
     *
     * @return <code>true</code> if such unfinished data exists
     * <code>false</code> otherwise
     */
    public static boolean actionIfUnfinishedExisting(FragmentActivity activity)
    {
        // The dialog opens only when an unfinished plan exists. The result lets the caller skip
        // its own flow while the dialog is up.
        boolean isPresent = DbUnfinishedData.hasUnfinishedDailyPlan();
        if (isPresent)
            DailyPlansRecoverer.showUnfinishedDailyPlansDialog(activity);

        return isPresent;
    }

    private static void showUnfinishedDailyPlansDialog(FragmentActivity activity)
    {
        // The dialog is not cancelable, so the user must choose: OK opens DailyPlansTypesActivity,
        // Cancel calls DbDailyPlans.cancel().
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(DbUnfinishedData.getRecoverMessage(activity))
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    activity.startActivity(new Intent(activity, DailyPlansTypesActivity.class));
                })
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> DbDailyPlans.cancel())
                .setCancelable(false)
                .create().show();
    }
}
