/*
 * getInstance puts the comment and the read-only flag into the arguments. The listener is set
 * separately and is not part of them; while it is null, clicks and dismissal report nothing. In
 * edit mode, OK passes the text to saveTaskConfirmation and Cancel calls cancelTaskConfirmation.
 * Every dismissal, including the one after a button, also passes the current text to
 * onDismissTaskConfirmation.
 */
package com.solroren.sw.general.outlets_task.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

/**
 * The confirmator's comment on a task in an outlet; read-only for who may not confirm.
 */
public class TaskConfirmationDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String ARG_COMMENT = "TaskConfirmationDialog.ARG_COMMENT";
    private static final String ARG_READ_ONLY = "TaskConfirmationDialog.ARG_READ_ONLY";

    public interface DialogTaskConfirmationListener {
        void saveTaskConfirmation(String comment);

        void onDismissTaskConfirmation(String comment);

        void cancelTaskConfirmation();
    }

    private DialogTaskConfirmationListener mListener;
    private EditText mComment;

    /**
     * Arguments survive the fragment being recreated; the listener does not.
     */
    public static TaskConfirmationDialog getInstance(String comment, boolean readOnly) {
        TaskConfirmationDialog dialog = new TaskConfirmationDialog();
        Bundle args = new Bundle();
        args.putString(ARG_COMMENT, comment);
        args.putBoolean(ARG_READ_ONLY, readOnly);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DialogTaskConfirmationListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean readOnly = getArguments().getBoolean(ARG_READ_ONLY);
        mComment = new EditText(getActivity());
        // The argument comment is copied into the field only on first creation, not when state is
        // being restored.
        if (savedInstanceState == null)
            mComment.setText(getArguments().getString(ARG_COMMENT));
        // A disabled field still shows the comment but cannot be edited.
        mComment.setEnabled(!readOnly);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_outlet_task_confirmation_comment)
                .setView(mComment);
        if (readOnly) {
            // With a null listener, OK only closes the dialog and onClick is not called.
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a listener the click is ignored, but the dialog still closes.
        if (mListener == null)
            return;
        // Any button other than OK, which here can only be Cancel, counts as cancel.
        if (which == DialogInterface.BUTTON_POSITIVE)
            mListener.saveTaskConfirmation(mComment.getText().toString());
        else
            mListener.cancelTaskConfirmation();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // mComment is null if the dialog is dismissed before onCreateDialog has run.
        if (mListener != null && mComment != null)
            mListener.onDismissTaskConfirmation(mComment.getText().toString());
    }
}
