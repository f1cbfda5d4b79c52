/*
 * Shows a two-item single-choice list titled from the resource given to newInstance. On OK it
 * passes the selected index, 0 for the series or 1 for this event only, to the listener. Cancel
 * reports nothing.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.function.java.Consumer;

/**
 * Asks whether an action on a recurrent event applies to the whole series (0) or only to this
 * event (1).
 */
public class RecurrenceModeChooserDialog extends DialogFragment {

    private static final String ARG_TITLE = "RecurrenceModeChooserDialog.ARG_TITLE";

    private Consumer<Integer> mListener;
    /**
     * Starts at 0, so the series option is preselected, and it tracks the last tapped item until
     * OK.
     */
    private int mChoice;

    public static RecurrenceModeChooserDialog newInstance(int titleRes) {
        RecurrenceModeChooserDialog dialog = new RecurrenceModeChooserDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnSelectionCompletedListener(Consumer<Integer> listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.svm_recurrence_mode_series), getString(R.string.svm_recurrence_mode_single)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setSingleChoiceItems(items, mChoice, (dialog, which) -> mChoice = which)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    if (mListener != null)
                        mListener.accept(mChoice);
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }
}
