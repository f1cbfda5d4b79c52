/*
 * Shows a delete confirmation for the scanned codes of one activity and hands the user's choice
 * back to the screen that opened it. getInstance puts the activity ID into the fragment arguments,
 * and onCreateDialog reads it back. Tapping the positive button fires an action on a ViewModel
 * scoped to the host activity, carrying that ID, and the screen receives it after subscribing
 * through onDeleteAction. The dialog deletes nothing itself.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.module.ActionLiveData;

public class DeleteScannedCodesConfirmationDialog extends DialogFragment {

    /**
     * Tag, using to display fragment and find fragment by tag
     */
    public static final String DELETE_SCANNED_CODES_CONFIRMATION_DIALOG_TAG = "DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG";

    /**
     * Key that getInstance uses to write the activity ID into the arguments and that
     * onCreateDialog uses to read it.
     */
    private static final String BUNDLE_ACTIVITY_ID = "BUNDLE_ACTIVITY_ID";

    /**
     * Replaced from the arguments in onCreateDialog, before any button can be tapped.
     */
    private String mActivityId = "";

    /**
     * Taken from the host activity's ViewModelProvider, so it is the same instance the screen
     * observes, and that shared instance is how the click reaches the screen.
     */
    private DeleteScannedCodesDialogCallBackViewModel mActionCallback;

    /**
     * Dialog instance
     *
     * @param activityId - current activity ID
     */
    public static DeleteScannedCodesConfirmationDialog getInstance(String activityId) {
        // The ID goes into the arguments rather than a field because Fragment arguments are
        // restored when the system recreates the fragment.
        final DeleteScannedCodesConfirmationDialog dlg = new DeleteScannedCodesConfirmationDialog();
        final Bundle args = new Bundle();
        args.putString(BUNDLE_ACTIVITY_ID, activityId);
        dlg.setArguments(args);
        return dlg;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // getArguments() returns null for an instance not built through getInstance, and this line
        // would then throw.
        mActivityId = getArguments().getString(BUNDLE_ACTIVITY_ID);

        mActionCallback = new ViewModelProvider(getActivity()).get(DeleteScannedCodesDialogCallBackViewModel.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.biz_activities_delete_scanned_codes_confirmation_text)
                .setPositiveButton(R.string.label_delete, (dialog, which) -> {
                    // Passes the ID to whatever observes the action. AlertDialog dismisses itself
                    // after a button click, so no explicit dismiss is needed here.
                    mActionCallback.mOnDeleteCodes.doAction(mActivityId);
                })
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    dismiss();
                });

        return builder.create();
    }

    public static class DeleteScannedCodesDialogCallBackViewModel extends ViewModel {

        private ActionLiveData<String> mOnDeleteCodes = new ActionLiveData<>();

        /**
         * Screens call this with their lifecycle owner to receive the activity ID of a confirmed
         * delete. It forwards both to observeAndRemoveObserver.
         */
        public void onDeleteAction(LifecycleOwner lifecycleOwner, Observer<String> observer) {
            mOnDeleteCodes.observeAndRemoveObserver(lifecycleOwner, observer);
        }
    }
}
