/*
 * Builds an alert that back presses and outside touches cannot dismiss: its positive button opens
 * the system location settings, and its negative button runs the same onCancel path, which informs
 * the optional listener.
 */
package com.solroren.sw.supervisor.gps.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

/**
 * Shown when GPS is off while a screen needs the position (distance sort, visit start): offers
 * the location settings; Cancel tells the screen, which then drops what it was about to do.
 */
public class GpsInfoDialog extends DialogFragment {

    /**
     * The listener is held only in a field and not saved, so after recreation the dialog has none
     * until the screen sets it again.
     */
    public interface OnCancellClickListener {
        void onCancellClick();
    }

    private OnCancellClickListener mOnCancellClickListener;

    public static GpsInfoDialog newInstance() {
        return new GpsInfoDialog();
    }

    public void setOnCancellClickListener(OnCancellClickListener listener) {
        mOnCancellClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.c_svm_msg_map_gps_setting)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(R.string.c_svm_location_setting_go_button,
                        (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancel(dialog))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancellClickListener != null) {
            mOnCancellClickListener.onCancellClick();
        }
    }
}
