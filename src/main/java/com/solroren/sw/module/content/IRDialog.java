/*
 * Builds a two-button AlertDialog from four string resource ids. The ids are stored in the
 * fragment arguments, so the texts survive a recreation. onCreateDialog reads them with
 * requireArguments, so the dialog must be made through newInstance.
 */
package com.solroren.sw.module.content;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Confirmation for image-recognition actions on scenes: a title, a message and an ok and a cancel
 * button. The ok listener is not kept across a recreation, so the owner sets it again.
 */
public class IRDialog extends DialogFragment {

    private static final String ARG_TITLE = "IRDialog.ARG_TITLE";
    private static final String ARG_MESSAGE = "IRDialog.ARG_MESSAGE";
    private static final String ARG_OK = "IRDialog.ARG_OK";
    private static final String ARG_CANCEL = "IRDialog.ARG_CANCEL";

    private DialogInterface.OnClickListener mOnOkListener;

    /**
     * Each id must name a string resource. AlertDialog.Builder resolves the ids only when the
     * dialog is created.
     */
    public static IRDialog newInstance(int titleId, int messageId, int okId, int cancelId) {
        IRDialog dialog = new IRDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleId);
        args.putInt(ARG_MESSAGE, messageId);
        args.putInt(ARG_OK, okId);
        args.putInt(ARG_CANCEL, cancelId);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnOkListener(DialogInterface.OnClickListener onOkListener) {
        mOnOkListener = onOkListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getInt(ARG_TITLE))
                .setMessage(args.getInt(ARG_MESSAGE))
                .setPositiveButton(args.getInt(ARG_OK), (dialog, which) -> {
                    // A dialog restored by the system has no listener until the owner sets one
                    // again. Until then, ok only closes the dialog.
                    if (mOnOkListener != null) {
                        mOnOkListener.onClick(dialog, which);
                    }
                })
                .setNegativeButton(args.getInt(ARG_CANCEL), null)
                .create();
    }
}
