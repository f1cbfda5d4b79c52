/*
 * Shows a confirmation dialog for installing the gamification module and reports which button was
 * pressed to a listener. The message comes from the arguments bundle set by newInstance and falls
 * back to a string resource when it is missing or empty. onCreate resolves the message before
 * onCreateDialog builds the AlertDialog, with this fragment handling clicks on both buttons.
 */
package com.solroren.sw.SWE.gamification;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class InstallGamificationDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String BUNDLE_MESSAGE = "BUNDLE_MESSAGE";

    private String mMessage;
    /**
     * Kept only in this field, not in the arguments; after the fragment is recreated it is null
     * until setListener is called again, and clicks then do nothing.
     */
    private InstallGamificationDialogListener mListener;

    /**
     * An empty arguments bundle is still set, so onCreate reads a non-null bundle and falls back
     * to the default message.
     */
    public static InstallGamificationDialog newInstance() {
        InstallGamificationDialog gamificationDialog = new InstallGamificationDialog();
        // Back presses and taps outside do not dismiss it; only the two buttons close it.
        gamificationDialog.setCancelable(false);
        Bundle args = new Bundle();
        gamificationDialog.setArguments(args);
        return gamificationDialog;
    }

    public static InstallGamificationDialog newInstance(String message) {
        InstallGamificationDialog gamificationDialog = new InstallGamificationDialog();
        gamificationDialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(BUNDLE_MESSAGE, message);
        gamificationDialog.setArguments(args);
        return gamificationDialog;
    }

    public void setListener(InstallGamificationDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null or empty message falls back to the install-module string.
        mMessage = getArguments().getString(BUNDLE_MESSAGE, null);
        if (TextUtils.isEmpty(mMessage)) {
            mMessage = getString(R.string.msg_install_gamification_module);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(mMessage)
                .setPositiveButton(R.string.label_continue, this)
                .setNegativeButton(R.string.label_cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button code, such as neutral, is ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mListener != null) {
                    mListener.onInstallDialogPositive();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (mListener != null) {
                    mListener.onInstallDialogNegative();
                }
                break;
        }
    }

    public interface InstallGamificationDialogListener {
        void onInstallDialogPositive();
        void onInstallDialogNegative();
    }
}
