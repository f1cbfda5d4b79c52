/*
 * Shows a warning about the recommended maximum outlet quantity for an event and forwards OK or
 * Cancel to an optional listener.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class RecommendedMaxOutletQtyForEventDialog extends DialogFragment {

    public interface OnButtonClickListener {
        void onPositiveButtonSelected();
        void onCancelButtonSelected();
    }

    /**
     * Not kept in arguments or saved state, so a recreated dialog has no listener and its buttons
     * only close it.
     */
    private OnButtonClickListener mListener;

    public static RecommendedMaxOutletQtyForEventDialog newInstance() {
        RecommendedMaxOutletQtyForEventDialog fragment = new RecommendedMaxOutletQtyForEventDialog();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(getResources().getString(R.string.svm_event_recommended_max_outlet_qty))
                .setPositiveButton(R.string.button_ok, (dialogInterface, which) -> {
                    if (mListener != null) mListener.onPositiveButtonSelected();
                })
                .setNegativeButton(R.string.label_cancel, (dialogInterface, which) -> {
                    if (mListener != null) mListener.onCancelButtonSelected();
                })
                .create();
        // Touching outside does not dismiss the dialog, so the warning cannot be skipped that way
        // and the user has to pick a button.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setOnButtonSelectedListener(OnButtonClickListener listener) {
        this.mListener = listener;
    }
}
