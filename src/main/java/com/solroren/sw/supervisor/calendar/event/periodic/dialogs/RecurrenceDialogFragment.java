/*
 * Builds the editor view in code: a type spinner, an interval field, a weekday picker and a range
 * view, filled from the event's recurrence passed in the arguments. The spinner position maps
 * through TYPES to a recurrence type, and changing it shows or hides the related controls. On OK,
 * buildRecurrence turns the controls into a new Recurrence, or null for "does not repeat", and
 * hands it to the listener. The range view's state is saved and restored with the fragment.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;
import com.solroren.sw.supervisor.calendar.event.periodic.view.RecurrenceRangeCompoundView;
import com.solroren.sw.supervisor.calendar.event.periodic.view.WeekDaysCompoundView;

import java.util.Calendar;

/**
 * Recurrence editor of an event: none, daily, weekly on chosen days or monthly on the start's day,
 * every N periods, with its range (no end, until a date, a number of events).
 */
public class RecurrenceDialogFragment extends DialogFragment {

    private static final String ARG_RECURRENCE = "RecurrenceDialogFragment.ARG_RECURRENCE";
    /**
     * The start date is a Julian day stored as a double and converted with JulianDay where a
     * calendar date is needed.
     */
    private static final String ARG_START_DATE = "RecurrenceDialogFragment.ARG_START_DATE";
    private static final String ARG_RECURRENCE_ID = "RecurrenceDialogFragment.ARG_RECURRENCE_ID";

    /** Positions of the type spinner; 0 is "does not repeat". */
    private static final int[] TYPES = {-1, DbEventRecurrence.DAILY, DbEventRecurrence.WEEKLY, DbEventRecurrence.ABSOLUTE_MONTHLY};

    public interface OnRecurrenceSetListener {
        void onRecurrenceSet(Recurrence recurrence);
    }

    private OnRecurrenceSetListener mListener;
    private Spinner mTypeSpinner;
    private EditText mInterval;
    private WeekDaysCompoundView mWeekDays;
    private LinearLayout mWeekDaysContainer;
    private RecurrenceRangeCompoundView mRange;

    public static RecurrenceDialogFragment newInstance(EventModel event) {
        RecurrenceDialogFragment fragment = new RecurrenceDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RECURRENCE, event.getRecurrence());
        args.putDouble(ARG_START_DATE, event.mDateStart);
        args.putString(ARG_RECURRENCE_ID, event.mRecurrenceId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnRecurrenceSetListener(OnRecurrenceSetListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Recurrence recurrence = args.getParcelable(ARG_RECURRENCE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels: a density of 2.0 gives 32 px on left, top and right, with no
        // bottom padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, 0);

        mTypeSpinner = new Spinner(getActivity());
        mTypeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.svm_recurrence_types)));
        root.addView(mTypeSpinner);

        mInterval = new EditText(getActivity());
        mInterval.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInterval.setHint(R.string.svm_recurrence_interval_hint);
        root.addView(mInterval);

        mWeekDaysContainer = new LinearLayout(getActivity());
        root.addView(mWeekDaysContainer);
        // The weekday view is inflated into its own container so updateViews can hide that
        // container as a whole.
        mWeekDays = new WeekDaysCompoundView(mWeekDaysContainer).init(inflater);

        LinearLayout rangeContainer = new LinearLayout(getActivity());
        root.addView(rangeContainer);
        // End date and count are null for an event without a recurrence, and the range view is
        // built from those and the event start.
        mRange = new RecurrenceRangeCompoundView.Builder(rangeContainer, inflater)
                .setStartDate(args.getDouble(ARG_START_DATE))
                .setEndDate(recurrence == null ? null : recurrence.endDate)
                .setNumberOfOccurences(recurrence == null ? null : recurrence.numberOfOccurences)
                .setFragmentManager(getFragmentManager())
                .create();
        // Restored after the builder's values are set, so the user's edits from before recreation
        // win over the arguments.
        if (savedInstanceState != null)
            mRange.onRestoreInstanceState(savedInstanceState);

        // Starts at 1 to skip the -1 entry. A type not in TYPES, such as relative monthly, leaves
        // position 0, shown as "does not repeat".
        int position = 0;
        if (recurrence != null && recurrence.recurrenceType != null)
            for (int i = 1; i < TYPES.length; i++)
                if (TYPES[i] == recurrence.recurrenceType)
                    position = i;
        mTypeSpinner.setSelection(position);
        // A null recurrence or interval shows 1 in the field.
        mInterval.setText(String.valueOf(recurrence == null || recurrence.interval == null ? 1 : recurrence.interval));
        if (recurrence != null)
            mWeekDays.setData(recurrence.daysOfWeekStr);
        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateViews(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Called directly so the controls match the initial selection right away, instead of
        // waiting for the spinner's listener callback.
        updateViews(position);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.svm_edit_event_recurrence_text)
                .setView(root)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    if (mListener != null)
                        mListener.onRecurrenceSet(buildRecurrence());
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }

    private void updateViews(int position) {
        // Position 2 (weekly) shows the interval and weekdays and enables the range. Position 0
        // hides both and disables the range.
        boolean repeats = position > 0;
        mInterval.setVisibility(repeats ? View.VISIBLE : View.GONE);
        mWeekDaysContainer.setVisibility(TYPES[position] == DbEventRecurrence.WEEKLY ? View.VISIBLE : View.GONE);
        mRange.setEnabled(repeats);
    }

    private Recurrence buildRecurrence() {
        // The spinner index is used directly on TYPES, so the svm_recurrence_types array must list
        // its entries in the same order as TYPES.
        int type = TYPES[mTypeSpinner.getSelectedItemPosition()];
        if (type < 0)
            return null;
        Bundle args = getArguments();
        Recurrence recurrence = new Recurrence();
        String recurrenceId = args.getString(ARG_RECURRENCE_ID);
        // Reuses the event's recurrence id when there is one, so an edit targets the same
        // recurrence; otherwise a new GUID is made.
        recurrence.id = TextUtils.isEmpty(recurrenceId) ? Commons.makeNewGuidForDB() : recurrenceId;
        recurrence.startDate = args.getDouble(ARG_START_DATE);
        recurrence.recurrenceType = type;
        String interval = mInterval.getText().toString();
        int parsedInterval;
        try {
            // Empty text, text too long to fit an int, and values below 1 all become 1: "" gives
            // 1, "0" gives 1, "3" gives 3.
            parsedInterval = TextUtils.isEmpty(interval) ? 1 : Integer.parseInt(interval);
        } catch (NumberFormatException e) {
            parsedInterval = 1;
        }
        recurrence.interval = parsedInterval < 1 ? 1 : parsedInterval;
        // Days are taken only for weekly. For daily, daysOfWeekStr stays null, so the string
        // helper adds no weekdays-only note.
        if (type == DbEventRecurrence.WEEKLY)
            recurrence.daysOfWeekStr = mWeekDays.getData();
        if (type == DbEventRecurrence.ABSOLUTE_MONTHLY) {
            // The day of month comes from the start date: a start on the 31st gives dayOfMonth 31.
            Calendar start = Calendar.getInstance();
            start.setTime(JulianDay.julianDayToDate(recurrence.startDate));
            recurrence.dayOfMonth = start.get(Calendar.DAY_OF_MONTH);
        }
        // The range view writes the end date or the number of events into the recurrence.
        mRange.fillRecurrenceFields(recurrence);
        return recurrence;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mRange is null when state is saved before onCreateDialog has run.
        if (mRange != null)
            mRange.onSaveInstanceState(outState);
    }
}
