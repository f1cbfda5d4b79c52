/*
 * Decides what happens before a synchronization, based on a ForceSyncMode value read from the main
 * database. Depending on that value it shows a warning dialog, jumps to the main board to start
 * synchronizing, runs the caller's own action, or does nothing. checkAndStartSynchronization
 * returns true when it has handled the request and false when the caller should carry on normally.
 * checkAndStartSynchronizationOnetime sends the same check through one static
 * SpamProtectedFunction that all callers share.
 */
package com.solroren.sw.SWE.force_synchronization;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.force_synchronization.db.ForceSynchronizationSC;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.corelib.function.Function2;
import com.solroren.sw.corelib.utils.SpamProtectedFunction;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.synchronization.model.EForceSynchrMode;

public class ForceSynchronizationHelper {

    private ForceSynchronizationHelper() {
    }

    /**
     * Built from 1000L, false and checkAndStartSynchronization. Because it is static, its state is
     * shared by every activity that calls the Onetime variant.
     */
    private static final Function2<FragmentActivity, Runnable, Boolean> sCheckAndStartSynchronizationAction = new SpamProtectedFunction<>(1000L, false, ForceSynchronizationHelper::checkAndStartSynchronization).getFunction();

    public static boolean checkAndStartSynchronizationOnetime(@NonNull final FragmentActivity activity, @NonNull Runnable syncAction) {
        return sCheckAndStartSynchronizationAction.run(activity, syncAction);
    }

    public static boolean checkAndStartSynchronization(@NonNull final FragmentActivity activity, @NonNull Runnable syncAction) {
        final EForceSynchrMode mode = getForceSyncMode();
        // eOff, and any mode without a case here, returns false so the caller continues its own
        // flow.
        switch (mode) {
            case eWarning:
                showWarninigDialog(activity);
                return true;
            case eForce:
                startSynchronization(activity);
                return true;
            case eSyncNow:
                syncAction.run();
                return true;
            default:
                return false;
        }
    }


    @NonNull
    private static EForceSynchrMode getForceSyncMode() {
        // Stays eOff when the query returns no rows, so a missing setting means no forced
        // synchronization.
        EForceSynchrMode result = EForceSynchrMode.eOff;

        final Cursor cursor = MainDbProvider.query(new ForceSynchronizationSC().getSqlCommand());
        try {
            if (cursor.moveToFirst()) {
                // Only the first row is read, and its stored integer is mapped through
                // EForceSynchrMode.fromValue.
                result = EForceSynchrMode.fromValue(cursor.getInt(cursor.getColumnIndex("ForceSyncMode")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    private static void showWarninigDialog(@NonNull FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment dialogFragment = WarningDialog.newInstance();
        Utils.showDialogFragment(fm.beginTransaction(), dialogFragment, "TAG_WARNING_DIALOG");
    }

    private static void startSynchronization(@NonNull FragmentActivity activity) {
        Intent intent = new Intent(activity, MainBoardActivity.class);
        intent.putExtra("start_synchtonization_activity", true);
        // CLEAR_TOP makes the launch reuse an existing MainBoardActivity in the task and removes
        // the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Public and static with a plain factory, so the fragment manager can recreate it without an
     * outer instance.
     */
    public static class WarningDialog extends DialogFragment {
        public static WarningDialog newInstance() {
            return new WarningDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext(), R.style._AlertDialogTheme)
                    .setTitle(R.string.c_msg_attention)
                    .setIcon(R.drawable.ic_dialog_alert)
                    .setMessage(R.string.msg_unsynchronized_visits_exists)
                    .setCancelable(false)
                    .setNegativeButton(R.string.label_no, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.label_yes, (dialog, which) -> {
                        // Yes takes the same path as eForce mode, while No only dismisses the
                        // dialog and starts nothing.
                        startSynchronization(getActivity());
                        dialog.dismiss();
                    })
                    .create();
        }
    }
}
