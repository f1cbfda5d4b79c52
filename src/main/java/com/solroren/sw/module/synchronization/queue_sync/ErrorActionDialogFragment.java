/*
 * Shows a non-cancelable message dialog and, when the user presses OK, publishes the error tag it
 * was created with. getInstace stores the message and the tag in the arguments, and onCreate
 * restores them from the arguments or the saved state. onCreateDialog then wires OK to the
 * ErrorActionDialogCallBackViewModel shared in the activity under TAG.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.module.ActionLiveData;

public class ErrorActionDialogFragment extends DialogFragment {

    public final static String TAG = "queue_sync.ErrorActionDialogFragment";
    private final static String ARGS_ERROR_MSG = "ARGS_ERROR_MSG";
    private final static String ARGS_ERROR_TAG = "ARGS_ERROR_TAG";
    private String mErrorMsg;
    private String mErrorTag;

    /**
     * Carries the tag of the error the user confirmed; callers subscribe with
     * onPositiveAnswerAction.
     */
    public static class ErrorActionDialogCallBackViewModel extends ViewModel {
        private ActionLiveData<String> mPositiveAnswer = new ActionLiveData<>();
        public void onPositiveAnswerAction(LifecycleOwner owner, Observer<String> observer) {
            mPositiveAnswer.observe(owner, observer);
        }
    }

    public static ErrorActionDialogFragment getInstace(String errorMsg, String errorTag) {
        ErrorActionDialogFragment fr = new ErrorActionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_ERROR_MSG, errorMsg);
        bundle.putString(ARGS_ERROR_TAG, errorTag);
        fr.setArguments(bundle);
        return fr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values come from the arguments on first creation and from the keys onSaveInstanceState
        // wrote after recreation; onCreate runs before onCreateDialog, so the fields are set when
        // the dialog is built.
        if (savedInstanceState == null) {
            mErrorMsg = getArguments().getString(ARGS_ERROR_MSG);
            mErrorTag = getArguments().getString(ARGS_ERROR_TAG);
        } else {
            mErrorMsg = savedInstanceState.getString(ARGS_ERROR_MSG);
            mErrorTag = savedInstanceState.getString(ARGS_ERROR_TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Every instance uses the fixed TAG as its key, so all these dialogs in one activity
        // report to the same view model and observers tell them apart by the tag string.
        ErrorActionDialogCallBackViewModel model = ViewModelProviders.of(getActivity()).get(ErrorActionDialogFragment.TAG,
                ErrorActionDialogCallBackViewModel.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(mErrorMsg);
        builder.setPositiveButton(android.R.string.ok, (d, w) -> {
            model.mPositiveAnswer.doAction(mErrorTag);
        });
        // Cancel only closes the dialog and publishes nothing.
        builder.setNegativeButton(android.R.string.cancel, (d, w) -> {
            d.dismiss();
        });
        // Back presses and outside touches do not close it; only the buttons do.
        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(ARGS_ERROR_MSG, mErrorMsg);
        outState.putString(ARGS_ERROR_TAG, mErrorTag);
        super.onSaveInstanceState(outState);
    }
}
