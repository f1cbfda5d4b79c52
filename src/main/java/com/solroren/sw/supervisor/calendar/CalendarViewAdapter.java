package com.solroren.sw.supervisor.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

/**
 * Action-bar spinner of the calendar's views (day, week, month). The closed spinner shows the
 * current view with the date it shows.
 */
public class CalendarViewAdapter extends ArrayAdapter<String> {

    private int mMainView;
    private long mTime;

    public CalendarViewAdapter(Context context, int mainView) {
        super(context, android.R.layout.simple_spinner_item,
                context.getResources().getStringArray(R.array.svm_calendar_views));
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMainView = mainView;
    }

    public void setMainView(int mainView) {
        mMainView = mainView;
        notifyDataSetChanged();
    }

    public void setTime(long time) {
        mTime = time;
        notifyDataSetChanged();
    }

    /** Redraws the closed spinner, e.g. after the locale or the date changed while paused. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        int flags = mMainView == CalendarFragment.VIEW_TYPE_MONTH
                ? DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        view.setText(getItem(mMainView) + ": " + DateUtils.formatDateTime(getContext(), mTime, flags));
        // white on the dark action bar
        view.setTextColor(Color.WHITE);
        return view;
    }
}
