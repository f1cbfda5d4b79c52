/*
 * Dialog fragment that shows one string resource with a single OK button. newInstance stores the
 * resource id in the fragment arguments so it survives recreation, and onCreateDialog reads it
 * back to build an AlertDialog. The OK listener is a plain field, so it must be set before the
 * dialog is created and is lost when the fragment is recreated.
 */
package com.solroren.sw.corelib.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MessageDialog extends DialogFragment {
    private DialogInterface.OnClickListener mOnOkListener;

    public static MessageDialog newInstance(int messageResId) {
        // The one-argument form makes the dialog cancelable.
        return newInstance(messageResId, true);
    }

    public static MessageDialog newInstance(int messageResId, boolean cancelable) {
        Bundle bundle = new Bundle();
        bundle.putInt("message", messageResId);

        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(bundle);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public void setOnOkListener(DialogInterface.OnClickListener onOkListener) {
        mOnOkListener = onOkListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        int message = arguments.getInt("message");

        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, mOnOkListener)
                .create();
    }
}
