/*
 * Shows a confirmation dialog for deleting scanned codes and reports the user's choice through a
 * view model scoped to the hosting activity. The dialog fetches that shared view model when it
 * builds itself. A positive tap fires the view model's action live data with true, while cancel
 * only dismisses. Other code subscribes through onDeleteAction on the same activity-scoped view
 * model.
 */
package com.solroren.sw.module.questionnaire;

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

import com.solroren.sw.corelib.module.ActionLiveData;

public class DeleteScannedCodesQuestConfirmationDialog extends DialogFragment {
    public static final String DELETE_SCANNED_CODES_QUEST_CONFIRMATION_DIALOG_TAG = "DELETE_SCANNED_CODES_QUEST_CONFIRMATION_DIALOG.TAG";
    private DeleteScannedCodesDialogCallBackViewModel mActionCallback;

    public static DeleteScannedCodesQuestConfirmationDialog getInstance() {
        return new DeleteScannedCodesQuestConfirmationDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Scoping to getActivity() returns the same instance the host obtains, which is how the
        // button press reaches the host's observer; it is fetched again whenever the dialog is
        // rebuilt.
        mActionCallback = new ViewModelProvider(getActivity()).get(DeleteScannedCodesDialogCallBackViewModel.class);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.label_questionnaire_delete_scanned_codes_confirmation_text)
                .setPositiveButton(R.string.label_delete, (dialog, which) -> mActionCallback.mOnDeleteCodes.doAction(true))
                .setNegativeButton(R.string.button_cancel, (dialog, which) -> dismiss())
                .create();
    }

    public static class DeleteScannedCodesDialogCallBackViewModel extends ViewModel {
        /**
         * The field is private, so the enclosing dialog can post to it but outside code can only
         * subscribe through onDeleteAction.
         */
        private ActionLiveData<Boolean> mOnDeleteCodes = new ActionLiveData<>();

        public void onDeleteAction(LifecycleOwner owner, Observer<Boolean> observer) {
            mOnDeleteCodes.observe(owner, observer);
        }
    }
}
