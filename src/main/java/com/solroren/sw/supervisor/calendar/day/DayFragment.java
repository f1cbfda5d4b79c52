/*
 * Shows a day, or a Monday-to-Sunday week, of events as a list under a header with previous and
 * next buttons, all built by PeriodView. The shown period comes from mTime, which is kept in saved
 * state. Each refresh turns mTime into a Julian-day range and reads the filter state of the
 * CalendarFragment found by findCalendarFragment. It then loads events through DbEvent and keeps
 * that query's filter text. Moving the period pushes the new time back to the host. Touches on the
 * list can be mirrored to another pane through DaySyncScrollListener, and mSyncing stops a
 * replayed touch from echoing back.
 */
package com.solroren.sw.supervisor.calendar.day;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.calendar.CalendarFilterState;
import com.solroren.sw.supervisor.calendar.CalendarFragment;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.subordinates.DaySyncScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Day view (one day) or week view (Monday to Sunday) of the calendar: the period's events as a
 * list, loaded with the host CalendarFragment's filter state; with a subordinate id, that
 * subordinate's events. A tap opens the event (or the visit in supervisor mode 1).
 */
public class DayFragment extends Fragment {

    /**
     * ARG_TIME is used both as an argument key and as the saved-state key.
     */
    private static final String ARG_TIME = "ARG_TIME";
    private static final String ARG_IS_DAY = "ARG_IS_DAY";
    private static final String ARG_SUBORDINATE_ID = "ARG_SUBORDINATE_ID";

    private long mTime;
    private boolean mIsDay;
    private String mSubordinateId;
    /**
     * Null until the first refresh.
     */
    private String mFilter;

    private DaySyncScrollListener mScrollListener;
    /** True while a touch copied from the other pane is replayed, so it is not sent back. */
    private boolean mSyncing;

    private TextView mTitle;
    private ListView mListView;
    private EventsAdapter mAdapter;

    /**
     * With no subordinate id, the events are loaded without one.
     */
    public static DayFragment getInstance(long time, boolean isDay) {
        return getInstance(time, isDay, null);
    }

    public static DayFragment getInstance(long time, boolean isDay, String subordinateId) {
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_TIME, time);
        args.putBoolean(ARG_IS_DAY, isDay);
        args.putString(ARG_SUBORDINATE_ID, subordinateId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects the arguments bundle that getInstance sets.
        mTime = args.getLong(ARG_TIME);
        mIsDay = args.getBoolean(ARG_IS_DAY);
        mSubordinateId = args.getString(ARG_SUBORDINATE_ID);
        // A saved time wins over the argument, because the user may have moved to another period
        // since the fragment was created.
        if (savedInstanceState != null)
            mTime = savedInstanceState.getLong(ARG_TIME, mTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new adapter comes with each view; it stays empty until onResume refreshes it.
        mAdapter = new EventsAdapter(getActivity());
        PeriodView periodView = new PeriodView(getActivity(), mAdapter, this::movePeriod);
        mTitle = periodView.mTitle;
        mListView = periodView.mListView;
        mListView.setOnItemClickListener((parent, view, position, id) -> openEvent(mAdapter.getItem(position)));
        // The listener gets a copy, which is recycled right after the call, so it must not keep
        // the event.
        mListView.setOnTouchListener((v, event) -> {
            if (!mSyncing && mScrollListener != null) {
                MotionEvent copy = MotionEvent.obtain(event);
                // getId() tells the listener which pane sent the touch.
                mScrollListener.onViewSyncTouch(copy, getId());
                copy.recycle();
            }
            // Returning false lets the list handle the touch, so it still scrolls and clicks
            // normally.
            return false;
        });
        return periodView.mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so events changed on other screens show up.
        refreshEventsView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARG_TIME, mTime);
    }

    public void setScrollListener(DaySyncScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * Moves the view to the period holding the given time. animate is not used by this list
     * view; forceReload reloads the events even when the period is the same.
     */
    public void goTo(long timeMillis, boolean animate, boolean forceReload) {
        // Periods are compared by Julian day even in week view, so moving to another day of the
        // same week still reloads.
        boolean changed = getJulianDay(timeMillis) != getJulianDay(mTime);
        mTime = timeMillis;
        if (changed || forceReload)
            refreshEventsView();
    }

    public void resetSubordinateId(String subordinateId) {
        mSubordinateId = subordinateId;
        // The new id is also written into the arguments, so a recreated fragment keeps it.
        getArguments().putString(ARG_SUBORDINATE_ID, subordinateId);
    }

    /** Replays a touch of the other pane on this list, so both scroll together. */
    public void syncScroll(MotionEvent event) {
        if (mListView == null)
            return;
        // While the copied touch is dispatched, the list's own touch listener sees mSyncing and
        // does not forward it. finally clears the flag even if dispatch throws.
        mSyncing = true;
        try {
            mListView.dispatchTouchEvent(event);
        } finally {
            mSyncing = false;
        }
    }

    /** The filter part of the last events query. */
    public String getFilter() {
        return mFilter;
    }

    public void refreshEventsView() {
        // Does nothing before the view exists or once detached.
        if (mListView == null || getActivity() == null)
            return;
        int startDay = getPeriodStartDay();
        // endDay is inclusive; for example, a week starting on Julian day 2460000 runs to 2460006.
        int endDay = mIsDay ? startDay : startDay + 6;
        CalendarFragment host = findCalendarFragment(this);
        // Without a host, a new CalendarFilterState with every filter field null is used.
        CalendarFilterState filterState = host != null ? host.getFilterState() : new CalendarFilterState();
        DbEvent.DbEventCmd cmd = DbEvent.createEvents(filterState, mSubordinateId, startDay, endDay);
        mFilter = cmd.getFilter();
        mAdapter.setItems(cmd.getItems());
        mTitle.setText(formatPeriod());
    }

    private void movePeriod(int direction) {
        Time time = new Time();
        time.set(mTime);
        // Normalizing carries overflow into the month; for example, the 29th plus 7 days in a
        // 30-day month becomes the 6th of the next month.
        time.monthDay += direction * (mIsDay ? 1 : 7);
        mTime = time.normalize(true);
        CalendarFragment host = findCalendarFragment(this);
        if (host != null) {
            // The host gets the new time and redraws its title, so its own views follow the move.
            host.setGlobalTime(mTime);
            host.refreshTitle();
        }
        refreshEventsView();
    }

    /** Julian day of the shown day, or of the Monday of the shown week. */
    private int getPeriodStartDay() {
        int day = getJulianDay(mTime);
        if (!mIsDay) {
            Time time = new Time();
            time.set(mTime);
            // weeks start on Monday
            int dayOfWeek = time.weekDay - Time.MONDAY;
            if (dayOfWeek < 0)
                dayOfWeek += 7;
            day -= dayOfWeek;
        }
        return day;
    }

    private String formatPeriod() {
        if (mIsDay)
            return DateUtils.formatDateTime(getActivity(), mTime, DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
        // offset is zero or negative, so start lands on the Monday at mTime's time of day, and the
        // range ends six days later.
        int offset = getPeriodStartDay() - getJulianDay(mTime);
        long start = mTime + offset * DateUtils.DAY_IN_MILLIS;
        return DateUtils.formatDateRange(getActivity(), start, start + 6 * DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    private void openEvent(EventModel event) {
        CalendarFragment host = findCalendarFragment(this);
        // With no host or no row item, nothing opens.
        if (host == null || event == null)
            return;
        openEvent(host, event, mSubordinateId);
    }

    /**
     * Opens an event of a calendar view: in supervisor mode 1 events are visits (the subordinate's
     * opened for viewing), otherwise the event info screen.
     */
    public static void openEvent(CalendarFragment host, EventModel event, String subordinateId) {
        long start = event.getDateStart();
        long end = event.getDateEnd();
        // In supervisor mode 1, events are opened as visits. Otherwise the info screen gets only
        // the event id and times.
        if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
            if (subordinateId != null)
                host.startViewSubordinateVisit(event, start, end);
            else
                host.startEditVisit(event, start, end);
        } else {
            host.startViewEvent(event.mEventId, start, end);
        }
    }

    /** The CalendarFragment these views are shown for (they are added to its fragment manager). */
    public static CalendarFragment findCalendarFragment(Fragment fragment) {
        // A parent CalendarFragment is checked first, then the fragments in the same manager; the
        // first match found is returned.
        if (fragment.getParentFragment() instanceof CalendarFragment)
            return (CalendarFragment) fragment.getParentFragment();
        // getParentFragmentManager throws when the fragment is not added, so a detached fragment
        // gets null instead.
        if (!fragment.isAdded())
            return null;
        for (Fragment f : fragment.getParentFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment)
                return (CalendarFragment) f;
        }
        return null;
    }

    public static int getJulianDay(long millis) {
        Time time = new Time();
        time.set(millis);
        // The local zone's offset at that instant is used, so the day changes at local midnight.
        return Time.getJulianDay(millis, time.gmtoff);
    }

    /**
     * The view of a calendar period: previous and next buttons around its title, then the events
     * list, with a text when it is empty. The buttons call move with -1 and 1.
     */
    public static class PeriodView {
        public final LinearLayout mRoot;
        public final TextView mTitle;
        public final ListView mListView;

        public PeriodView(Context context, EventsAdapter adapter, IntConsumer move) {
            mRoot = new LinearLayout(context);
            mRoot.setOrientation(LinearLayout.VERTICAL);

            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            Button previous = new Button(context);
            previous.setText(R.string.svm_calendar_previous);
            previous.setOnClickListener(v -> move.accept(-1));
            mTitle = new TextView(context);
            mTitle.setGravity(android.view.Gravity.CENTER);
            Button next = new Button(context);
            next.setText(R.string.svm_calendar_next);
            next.setOnClickListener(v -> move.accept(1));
            header.addView(previous);
            header.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            header.addView(next);
            mRoot.addView(header);

            mListView = new ListView(context);
            TextView empty = new TextView(context);
            empty.setText(R.string.svm_calendar_no_events);
            empty.setGravity(android.view.Gravity.CENTER);
            // The list and the empty text each have weight 1. setEmptyView shows one of them at a
            // time, so the visible one fills the space below the header.
            mRoot.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            mRoot.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            mListView.setEmptyView(empty);
            mListView.setAdapter(adapter);
        }
    }

    /** Rows of events: name, then date and time. */
    public static class EventsAdapter extends ArrayAdapter<EventModel> {

        public EventsAdapter(Context context) {
            // text1 is set by the base class from toString and then overwritten in getView.
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<>());
        }

        public void setItems(List<EventModel> items) {
            // Notifications are off so that clear and addAll do not each redraw. The single
            // notifyDataSetChanged at the end also turns change notification back on.
            setNotifyOnChange(false);
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            EventModel event = getItem(position);
            TextView name = view.findViewById(android.R.id.text1);
            TextView time = view.findViewById(android.R.id.text2);
            name.setText(event.mName);
            time.setText(event.getDisplayedDatetime(getContext()));
            return view;
        }
    }
}
