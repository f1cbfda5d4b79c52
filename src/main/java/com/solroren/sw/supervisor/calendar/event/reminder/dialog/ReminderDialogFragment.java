/*
 * Shows the reminder choices in a modal AlertDialog that wraps a RecyclerView and a
 * ReminderDialogAdapter, and reports the chosen index to a ReminderDialogFinishListener when OK is
 * pressed. The model and the starting index travel in the fragment arguments. The current index is
 * copied into mSelectedPositon in onPause and written to saved state, so after rotation
 * onCreateDialog rebuilds the adapter at the last choice rather than the initial one.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.reminder.model.ReminderModel;

public class ReminderDialogFragment extends DialogFragment {

    public static final String TAG_REMINDER_MODEL = "TAG_REMINDER_MODEL";
    public static final String TAG_SELECTED_POSITION = "SELECTED_POSITION";
    // Edit reminder position when dialog closed and opened again
    private int mSelectedPositon;

    private RecyclerView mRecyclerView;
    private ReminderDialogAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private ReminderDialogFinishListener mListener;

    /**
     * The model is stored as a Parcelable in the arguments, so it is still there when the system
     * recreates the fragment.
     */
    public static ReminderDialogFragment newInstance(ReminderModel reminderModel, int selectedPosition) {
        ReminderDialogFragment fragment = new ReminderDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable(TAG_REMINDER_MODEL, reminderModel);
        args.putInt(TAG_SELECTED_POSITION, selectedPosition);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.svm_event_edit_reminder_dialog, null);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.edit_event_redinder_dialog_recyclerview);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A saved index takes priority over the argument, because it reflects clicks made before
        // the dialog was recreated.
        if (savedInstanceState != null) {
            mSelectedPositon = savedInstanceState.getInt(TAG_SELECTED_POSITION);
        } else {
            mSelectedPositon = getArguments().getInt(TAG_SELECTED_POSITION);
        }

        mAdapter = new ReminderDialogAdapter((ReminderModel) getArguments().getParcelable(TAG_REMINDER_MODEL), mSelectedPositon);
        mRecyclerView.setAdapter(mAdapter);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setView(view)
                .setPositiveButton(R.string.button_ok, (dialogInterface, which) -> {
                    // mListener must have been set through setOnFinishListener, including after
                    // the fragment is recreated, because nothing else assigns it.
                    mSelectedPositon = mAdapter.getSelectedPosition();
                    mListener.onFinishReminderDialog(mSelectedPositon);
                })
                .setNegativeButton(R.string.button_cancel, (dialogInterface, which) -> {
                    if(dialogInterface != null) {
                        dismiss();
                    }
                })
                .create();
        // The title feature is requested here, before the dialog is shown, because window features
        // cannot be requested once its content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onPause() {
        // DIRTY HACK for correct working screen rotation
        // always save selected position in mSelectedPosition
        if(mAdapter != null) {
            // onPause runs before the state is saved, so this copy is the value
            // onSaveInstanceState stores.
            mSelectedPositon = mAdapter.getSelectedPosition();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAG_SELECTED_POSITION, mSelectedPositon);
    }

    public void setOnFinishListener(ReminderDialogFinishListener listener) {
        this.mListener = listener;
    }
}
