/*
 * Shows one text message with an OK button that only closes the dialog. setMessage puts the
 * message into the fragment's arguments, so it is read back from there when the dialog is rebuilt.
 */
package com.solroren.sw.supervisor.inventorization.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

/**
 * Plain message dialog with an OK button; the message survives recreation in the arguments.
 */
public class NotificationDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "NotificationDialogFragment.ARG_MESSAGE";

    public static NotificationDialogFragment newInstance(Context context) {
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Needs the Bundle made in newInstance. Call it before the dialog is shown, because
     * onCreateDialog reads the message only then. Returns this for chaining.
     */
    public NotificationDialogFragment setMessage(String message) {
        getArguments().putString(ARG_MESSAGE, message);
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }
}
