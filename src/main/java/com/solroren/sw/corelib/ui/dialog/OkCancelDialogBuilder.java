/*
 * Collects the message and button texts of an OkCancelDialog and its two click listeners; build()
 * then creates the dialog, puts the texts into its arguments and attaches the listeners.
 * Auto-dismiss is applied inside build() by wrapping each listener, so it must be set before
 * build() is called.
 */
package com.solroren.sw.corelib.ui.dialog;

import android.view.View;

import androidx.annotation.StringRes;

/**
 * Builds an OkCancelDialog: its message and button texts, what the buttons do, and whether a
 * button press also closes the dialog.
 */
public class OkCancelDialogBuilder {
    /**
     * String resource ids, handed to the dialog unresolved.
     */
    private final int mMessage;
    private final int mOkButtonMessage;
    private final int mCancelButtonMessage;
    private boolean mAutoDismiss;
    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;

    private OkCancelDialogBuilder(int message, int okButtonMessage, int cancelButtonMessage) {
        mMessage = message;
        mOkButtonMessage = okButtonMessage;
        mCancelButtonMessage = cancelButtonMessage;
    }

    public static OkCancelDialogBuilder builder(@StringRes int message, @StringRes int okButtonMessage,
                                                @StringRes int cancelButtonMessage) {
        return new OkCancelDialogBuilder(message, okButtonMessage, cancelButtonMessage);
    }

    public OkCancelDialogBuilder setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
        return this;
    }

    public OkCancelDialogBuilder setOkButtonListener(View.OnClickListener listener) {
        mOkListener = listener;
        return this;
    }

    public OkCancelDialogBuilder setCancelButtonListener(View.OnClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    public OkCancelDialog build() {
        final OkCancelDialog dialog = new OkCancelDialog();
        // The texts travel as fragment arguments, while the listeners are set directly on this
        // dialog instance.
        dialog.setArguments(OkCancelDialog.createArguments(mMessage, mOkButtonMessage, mCancelButtonMessage));
        dialog.setOnOkListener(wrap(dialog, mOkListener));
        dialog.setOnCancelListener(wrap(dialog, mCancelListener));
        return dialog;
    }

    /**
     * With auto-dismiss off, the listener is returned as it is, null included. With it on, a click
     * first dismisses the dialog, allowing state loss so this also works after the state was
     * saved, and then calls the listener if there is one. A null listener therefore still closes
     * the dialog.
     */
    private View.OnClickListener wrap(OkCancelDialog dialog, View.OnClickListener listener) {
        if (!mAutoDismiss) {
            return listener;
        }
        return view -> {
            dialog.dismissAllowingStateLoss();
            if (listener != null) {
                listener.onClick(view);
            }
        };
    }
}
