/*
 * Asks the user whether to save changes, then runs the save or cancel listener if one is set and
 * finishes the host activity in both cases. The listeners are plain fields and are not restored
 * when the fragment is recreated, so the host has to set them again after recreation. Touching
 * outside the dialog does not dismiss it.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class ConfirmationDialogFragment extends DialogFragment {

    private OnSaveStatusListener mSaveListener;
    private OnCancelStatusListener mCancelListener;

    public interface OnSaveStatusListener {
        void saveChanges();
    }

    public interface OnCancelStatusListener {
        void cancelChanges();
    }

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay.
     */
    public ConfirmationDialogFragment() {
    }

    public static ConfirmationDialogFragment newInstance() {
        return new ConfirmationDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_request_to_repair_save_changes)
                .setNegativeButton(R.string.label_no, (dialogInterface, which) -> {
                    if (mCancelListener != null) {
                        mCancelListener.cancelChanges();
                    }
                    // The activity finishes after the listener runs, so anything the listener does
                    // must complete synchronously here.
                    getActivity().finish();
                })
                .setPositiveButton(R.string.label_yes, (dialogInterface, which) -> {
                    if (mSaveListener != null) {
                        mSaveListener.saveChanges();
                    }
                    getActivity().finish();
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setOnSaveListener(OnSaveStatusListener listener) {
        mSaveListener = listener;
    }

    public void setOnCancelStatusListener(OnCancelStatusListener listener) {
        mCancelListener = listener;
    }
}
