/*
 * Shows a task's execution comment and actual amount next to its planned amount. The form can be
 * edited only when the user may execute the task and the start tab is not the view tab.
 * getInstance packs the completion's values, the planned amount, the right and the start tab into
 * arguments, and onCreateDialog builds the form from them and keeps the two text fields. In the
 * editable form OK sends both texts to saveTaskExecution and Cancel calls cancelTaskExecution.
 * Every dismissal afterwards reports the current texts through onDismissTaskExecution.
 */
package com.solroren.sw.general.outlets_task.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionModel;
import com.solroren.sw.SWE.R;

/**
 * The executor's comment and the actual amount of a task in an outlet. Tab 0 puts the cursor in
 * the comment, tab 1 in the amount; tab 2, or a task the user may not execute, only shows them.
 */
public class TaskExecutionDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Values for startTab in getInstance: they choose which field gets focus and whether the form
     * can be edited.
     */
    public static final int TAB_COMMENT = 0;
    public static final int TAB_ACTUAL_AMOUNT = 1;
    public static final int TAB_VIEW = 2;

    private static final String ARG_COMMENT = "TaskExecutionDialog.ARG_COMMENT";
    private static final String ARG_ACTUAL_AMOUNT = "TaskExecutionDialog.ARG_ACTUAL_AMOUNT";
    private static final String ARG_PLANNED_AMOUNT = "TaskExecutionDialog.ARG_PLANNED_AMOUNT";
    private static final String ARG_CAN_EXECUTE = "TaskExecutionDialog.ARG_CAN_EXECUTE";
    private static final String ARG_START_TAB = "TaskExecutionDialog.ARG_START_TAB";

    public interface DialogTaskExecutionListener {
        void saveTaskExecution(String comment, String actualAmount);

        void onDismissTaskExecution(String comment, String actualAmount);

        void cancelTaskExecution();
    }

    private DialogTaskExecutionListener mListener;
    private EditText mComment;
    private EditText mActualAmount;

    public static TaskExecutionDialog getInstance(TaskCompletionModel taskCompletion, double plannedAmount,
                                                  boolean canExecute, int startTab) {
        TaskExecutionDialog dialog = new TaskExecutionDialog();
        Bundle args = new Bundle();
        // With no completion yet, the comment starts null and the amount starts empty.
        args.putString(ARG_COMMENT, taskCompletion == null ? null : taskCompletion.executionComment);
        args.putString(ARG_ACTUAL_AMOUNT, taskCompletion == null ? "" : taskCompletion.getActualAmount());
        args.putDouble(ARG_PLANNED_AMOUNT, plannedAmount);
        args.putBoolean(ARG_CAN_EXECUTE, canExecute);
        args.putInt(ARG_START_TAB, startTab);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(DialogTaskExecutionListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // For example, canExecute true with tab 1 is editable, while tab 2, or canExecute false
        // with any tab, is read-only.
        boolean editable = args.getBoolean(ARG_CAN_EXECUTE) && args.getInt(ARG_START_TAB) != TAB_VIEW;

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_task_execution, null);
        mComment = view.findViewById(R.id.dlg_task_execution_comment);
        mActualAmount = view.findViewById(R.id.dlg_task_execution_actual_amount);
        TextView planned = view.findViewById(R.id.dlg_task_execution_planned_amount);
        // On re-creation the dialog's saved view state brings back what was typed, and the
        // arguments would overwrite it, so they are applied only on first creation.
        if (savedInstanceState == null) {
            mComment.setText(args.getString(ARG_COMMENT));
            mActualAmount.setText(args.getString(ARG_ACTUAL_AMOUNT));
        }
        // Shown as the double's text, so a planned amount of 5 reads 5.0.
        planned.setText(String.valueOf(args.getDouble(ARG_PLANNED_AMOUNT)));
        // Allows digits with a decimal point; no minus sign can be typed.
        mActualAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mComment.setEnabled(editable);
        // Disabled fields still show their text. The start tab then decides focus: tab 1 focuses
        // the amount, any other tab the comment.
        mActualAmount.setEnabled(editable);
        (args.getInt(ARG_START_TAB) == TAB_ACTUAL_AMOUNT ? mActualAmount : mComment).requestFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_outlet_task_execution_comment)
                .setView(view);
        // Only the editable form routes its buttons to onClick.
        if (editable) {
            builder.setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this);
        } else {
            // A null listener lets OK just close the dialog, so no save or cancel is sent, but the
            // dismissal still reports the texts.
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mListener == null)
            return;
        // Both texts are passed raw: the amount can be empty or only a point, and nothing is
        // parsed here.
        if (which == DialogInterface.BUTTON_POSITIVE)
            mListener.saveTaskExecution(mComment.getText().toString(), mActualAmount.getText().toString());
        else
            mListener.cancelTaskExecution();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // mComment is set only in onCreateDialog; without it there are no fields to read.
        if (mListener != null && mComment != null)
            mListener.onDismissTaskExecution(mComment.getText().toString(), mActualAmount.getText().toString());
    }
}
