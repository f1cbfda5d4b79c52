/*
 * Asks the user to confirm leaving a visit. The wording depends on the visit mode: mode 2 asks
 * about cancelling edits, and any other mode asks about deleting the visit. Only the positive
 * button reaches the registered listener; the negative button just closes the dialog.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class DismissVisitDialog extends DialogFragment
{
    private static final String KEY_VISIT_MODE = "key_visit_mode";
    private OnDismissClickListener mOnDismissClickListener;

    /**
     * The mode is kept in the arguments so the same wording is shown after recreation.
     */
    public static DismissVisitDialog newInstance(int visitMode)
    {
        DismissVisitDialog fragment = new DismissVisitDialog();

        Bundle args = new Bundle();
        args.putInt(KEY_VISIT_MODE, visitMode);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        int visitMode = getArguments().getInt(KEY_VISIT_MODE);

        // visit mode 2 - visit is being edited
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(visitMode == 2 ? R.string.target_activity_visit_cancel_edit_message : R.string.target_activity_visit_cancel_message)
                .setPositiveButton(visitMode == 2 ? R.string.label_yes : R.string.label_delete_visit, (dialogInterface, which) -> {
                    if (mOnDismissClickListener != null)
                        mOnDismissClickListener.dismiss();
                })
                .setNegativeButton(visitMode == 2 ? R.string.label_no : R.string.label_no_delete_visit, (dialogInterface, which) -> {
                    dismiss();
                })
                .create();
        // Only the buttons can close the dialog; touches outside are ignored.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The listener is not saved with the fragment and must be set again after recreation.
     */
    public void setDismissClickListener(OnDismissClickListener listener)
    {
        this.mOnDismissClickListener = listener;
    }
}
