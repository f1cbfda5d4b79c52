/*
 * Shows a yes/no question before a task is deleted and passes the answer to the listener given to
 * setListener. Yes calls saveTaskDelete, No calls cancelTaskDelete, and every dismissal afterwards
 * calls onDismissTaskDelete. getInstance stores the template id and outlet id in the fragment's
 * arguments.
 */
package com.solroren.sw.general.outlets_task.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

/**
 * Asks before a task is deleted; the listener deletes it.
 */
public class TaskDeleteDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String ARG_TASK_TEMPLATE_ID = "TaskDeleteDialog.ARG_TASK_TEMPLATE_ID";
    private static final String ARG_OUTLET_ID = "TaskDeleteDialog.ARG_OUTLET_ID";

    public interface DialogTaskDeleteListener {
        void saveTaskDelete();

        void cancelTaskDelete();

        void onDismissTaskDelete();
    }

    /**
     * Kept only in this field and not in the arguments, so a re-created dialog has no listener
     * until setListener is called again. Until then every callback is skipped.
     */
    private DialogTaskDeleteListener mListener;

    public static TaskDeleteDialog getInstance(String taskTemplateId, long outletId) {
        TaskDeleteDialog dialog = new TaskDeleteDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TASK_TEMPLATE_ID, taskTemplateId);
        args.putLong(ARG_OUTLET_ID, outletId);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DialogTaskDeleteListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.label_outlet_task_delete_question)
                .setPositiveButton(R.string.label_yes, this)
                .setNegativeButton(R.string.label_no, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mListener == null)
            return;
        // Any other button, which here can only be No, counts as a cancel. Back or a touch outside
        // never reaches onClick, so it leads only to onDismissTaskDelete.
        if (which == DialogInterface.BUTTON_POSITIVE)
            mListener.saveTaskDelete();
        else
            mListener.cancelTaskDelete();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // A button click also dismisses the dialog, so after Yes the listener gets saveTaskDelete
        // first and onDismissTaskDelete next.
        super.onDismiss(dialog);
        if (mListener != null)
            mListener.onDismissTaskDelete();
    }
}
