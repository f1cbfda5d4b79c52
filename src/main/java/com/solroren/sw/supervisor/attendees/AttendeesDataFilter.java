/*
 * Builds a birthday range filter from two buttons, each of which opens a date picker for one end
 * of the range. Picked dates are kept in mRange, with index 0 for "from" and index 1 for "to". The
 * filter value is set only once both ends are filled. setFilter loads the range from a stored
 * value and resetViewFilter empties it. The button labels follow mRange through updateButtons,
 * which does nothing until the view exists.
 */
package com.solroren.sw.supervisor.attendees;

import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Birthday filter of the attendee lists: a "from" and a "to" date. The value is handed on as a
 * two-element Calendar array once both ends are chosen.
 */
public class AttendeesDataFilter extends CustomViewFilter {

    /**
     * Always holds two slots; a null slot is an end that has not been picked yet.
     */
    private Calendar[] mRange = new Calendar[2];
    private Button mFromButton;
    private Button mToButton;

    @Override
    public View onCreateView(LayoutInflater inflater) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        mFromButton = new Button(getActivity());
        mToButton = new Button(getActivity());
        mFromButton.setOnClickListener(v -> pickDate(0));
        mToButton.setOnClickListener(v -> pickDate(1));
        layout.addView(mFromButton);
        layout.addView(mToButton);
        updateButtons();
        return layout;
    }

    @Override
    public void setFilter(Filter filter) {
        super.setFilter(filter);
        Calendar[] value = mFilter.getFilterValue() != null ? mFilter.getCalendarArrayValue() : null;
        // A stored value is taken only when it has exactly two elements; any other shape starts an
        // empty range. The clone means a later pick, which replaces a slot, does not write into
        // the array held by the filter.
        mRange = value != null && value.length == 2 ? value.clone() : new Calendar[2];
    }

    private void pickDate(int index) {
        // The dialog opens on the picked date, or on today for an empty slot.
        Calendar initial = mRange[index] != null ? mRange[index] : Calendar.getInstance();
        new DatePickerDialog(getActivity(), (view, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            // clear() drops the time of day, so the picked date is local midnight.
            chosen.clear();
            chosen.set(year, month, day);
            mRange[index] = chosen;
            updateButtons();
            // A copy is handed on, so later picks do not change the value already set.
            if (mRange[0] != null && mRange[1] != null)
                setFilterValueFromCalendarArray(mRange.clone());
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void updateButtons() {
        // setFilter and resetViewFilter can run before onCreateView has created the buttons.
        if (mFromButton == null)
            return;
        mFromButton.setText(mRange[0] != null ? format(mRange[0]) : "…");
        mToButton.setText(mRange[1] != null ? format(mRange[1]) : "…");
    }

    private static String format(Calendar calendar) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(calendar.getTime());
    }

    @Override
    public String getFilterTextValue() {
        // Stays empty until both ends exist; otherwise both dates are shown in the locale's short
        // format, joined by " - ".
        if (mRange[0] == null || mRange[1] == null)
            return "";
        return format(mRange[0]) + " - " + format(mRange[1]);
    }

    @Override
    public void resetViewFilter() {
        mRange = new Calendar[2];
        updateButtons();
    }
}
