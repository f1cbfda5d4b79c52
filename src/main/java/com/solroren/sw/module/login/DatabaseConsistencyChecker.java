package com.solroren.sw.module.login;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;

public class DatabaseConsistencyChecker
{
    /**
     * @param activity which should show warning about DB inconsistency
     * @return true - DB is consistent, false - DB is inconsistent, user was notified and should sync it
     */
    public static boolean isDbConsistent(FragmentActivity activity)
    {
        // A negative flag means consistent. Zero or any positive value counts as inconsistent and
        // shows the warning.
        boolean isConsistent = Preferences.getObj().I_DB_CONSISTENCY_FLAG.get() < 0;

        if (!isConsistent)
            WarningDialogFragment.getInstance().show(activity.getSupportFragmentManager(),
                    WarningDialogFragment.class.getSimpleName());

        return isConsistent;
    }

    /**
     * @param activity which should show warning about DB inconsistency
     * @param checkAlways if false, the DB is treated as consistent without checking
     * @return true - DB is consistent, false - DB is inconsistent, user was notified and should sync it
     */
    public static boolean isDbConsistent(final FragmentActivity activity, boolean checkAlways)
    {
        // With checkAlways false, the flag is not read and no dialog is shown.
        return checkAlways ? isDbConsistent(activity) : true;
    }

    public static final class WarningDialogFragment extends DialogFragment
    {
        /**
         * Creates a new WarningDialogFragment and calls <c>setCancelable(true)</c> method.
         *
         * @return A new instance of WarningDialogFragment
         */
        public static WarningDialogFragment getInstance()
        {
            WarningDialogFragment warningDialogFragment = new WarningDialogFragment();
            // The warning can be closed with back without starting a sync.
            warningDialogFragment.setCancelable(true);
            return warningDialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return new AlertDialog.Builder(getActivity())
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // OK leaves the current screen's flow and opens the sync activity for the
                        // user.
                        getActivity().startActivity(SyncActivity.getSyncActivityIntent(getActivity()));
                    })
                    .setCancelable(true)
                    .setMessage(R.string.label_inconsistent_db_warning_dialog_message)
                    .setTitle(R.string.label_inconsistent_db_warning_dialog_title)
                    .create();
        }
    }
}
