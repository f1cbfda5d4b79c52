/*
 * Keeps the shown month in mTime, saved across recreation, and reloads on resume and on
 * navigation. Each refresh turns that month into a Julian day range from its first to its last
 * day, asks DbEvent for events under the host's filter state and the optional subordinate id, and
 * fills a DayFragment adapter and a month-and-year title. Scroll sync runs both ways: local
 * scrolls go out only while the other pane is idle, and incoming positions are applied with
 * mSyncing set so they are not echoed back.
 */
package com.solroren.sw.supervisor.calendar.month;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.sw.supervisor.calendar.CalendarFilterState;
import com.solroren.sw.supervisor.calendar.CalendarFragment;
import com.solroren.sw.supervisor.calendar.day.DayFragment;
import com.solroren.sw.supervisor.calendar.db.DbEvent;

/**
 * Month view of the calendar: the shown month's events as a list, loaded with the host
 * CalendarFragment's filter state; with a subordinate id, that subordinate's events. With a
 * MonthSyncScrollListener set, its scrolls are passed on so the other pane follows.
 */
public class MonthFragment extends Fragment implements AbsListView.OnScrollListener {

    private static final String ARG_TIME = "ARG_TIME";
    private static final String ARG_SUBORDINATE_ID = "ARG_SUBORDINATE_ID";

    /** Any day of the shown month, in milliseconds. */
    private long mTime;
    private String mSubordinateId;
    private String mFilter;

    private MonthSyncScrollListener mSyncScrollListener;
    /** True while a scroll copied from the other pane is applied, so it is not sent back. */
    private boolean mSyncing;
    /** Scroll state of the other pane; while it scrolls, this pane only follows. */
    private int mOtherScrollState = SCROLL_STATE_IDLE;

    private TextView mTitle;
    private ListView mListView;
    private DayFragment.EventsAdapter mAdapter;

    public static MonthFragment getInstance(long time) {
        return getInstance(time, null);
    }

    public static MonthFragment getInstance(long time, String subordinateId) {
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_TIME, time);
        args.putString(ARG_SUBORDINATE_ID, subordinateId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments give the starting month; a saved time, when present, replaces it so the month
        // the user moved to survives recreation.
        mTime = getArguments().getLong(ARG_TIME);
        mSubordinateId = getArguments().getString(ARG_SUBORDINATE_ID);
        if (savedInstanceState != null)
            mTime = savedInstanceState.getLong(ARG_TIME, mTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and adapter are made again for each view creation; the list is filled later, in
        // onResume, not here.
        mAdapter = new DayFragment.EventsAdapter(getActivity());
        DayFragment.PeriodView periodView = new DayFragment.PeriodView(getActivity(), mAdapter, this::moveMonth);
        mTitle = periodView.mTitle;
        mListView = periodView.mListView;
        mListView.setOnScrollListener(this);
        // Opening an event needs the host CalendarFragment; when none is found the tap does
        // nothing.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            CalendarFragment host = DayFragment.findCalendarFragment(this);
            if (host != null)
                DayFragment.openEvent(host, mAdapter.getItem(position), mSubordinateId);
        });
        return periodView.mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshEventsView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ARG_TIME, mTime);
    }

    public void goToday(Time today) {
        setMonthDisplayed(today, true);
    }

    /** Shows the month holding the given time; reload loads its events at once. */
    public void setMonthDisplayed(Time time, boolean reload) {
        // Only the month of this instant matters, since refreshEventsView moves to day 1; without
        // reload the list keeps showing the old month until the next refresh.
        mTime = time.toMillis(true);
        if (reload)
            refreshEventsView();
    }

    public void setMultipleViewsSyncedScroll(MonthSyncScrollListener listener) {
        mSyncScrollListener = listener;
    }

    public void resetSubordinateId(String subordinateId) {
        mSubordinateId = subordinateId;
        // Also written into the arguments, so a recreated fragment reads the new subordinate in
        // onCreate.
        getArguments().putString(ARG_SUBORDINATE_ID, subordinateId);
    }

    /** Scrolls this list to the other pane's first visible row and its offset. */
    public void syncScroll(int listViewFirstVisibleItem, int listViewFirstItemY) {
        if (mListView == null)
            return;
        // onScroll checks this flag, so a scroll callback that arrives while setSelectionFromTop
        // runs is not sent back; finally clears it even if the call throws.
        mSyncing = true;
        try {
            mListView.setSelectionFromTop(listViewFirstVisibleItem, listViewFirstItemY);
        } finally {
            mSyncing = false;
        }
    }

    public void syncScrollChanged(int scrollState) {
        // While this is not SCROLL_STATE_IDLE, onScroll and onScrollStateChanged send nothing, so
        // only the pane being touched leads.
        mOtherScrollState = scrollState;
    }

    /** The filter part of the last events query. */
    public String getFilter() {
        return mFilter;
    }

    public void refreshEventsView() {
        // Before onCreateView or after detachment there is no list or activity to fill, so the
        // call is dropped.
        if (mListView == null || getActivity() == null)
            return;
        Time time = new Time();
        time.set(mTime);
        // With mTime on 15 March, first becomes 1 March at the same clock time, getActualMaximum
        // gives 31, and endDay is startDay + 30.
        time.monthDay = 1;
        long first = time.normalize(true);
        int startDay = DayFragment.getJulianDay(first);
        int endDay = startDay + time.getActualMaximum(Time.MONTH_DAY) - 1;
        CalendarFragment host = DayFragment.findCalendarFragment(this);
        // Without a host a default filter state is used, so the month still loads.
        CalendarFilterState filterState = host != null ? host.getFilterState() : new CalendarFilterState();
        DbEvent.DbEventCmd cmd = DbEvent.createEvents(filterState, mSubordinateId, startDay, endDay);
        // Kept so getFilter reports what the current list was loaded with.
        mFilter = cmd.getFilter();
        mAdapter.setItems(cmd.getItems());
        mTitle.setText(DateUtils.formatDateTime(getActivity(), first,
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY));
    }

    private void moveMonth(int direction) {
        Time time = new Time();
        time.set(mTime);
        time.monthDay = 1;
        // Day 1 is set before adding, so 31 January moves to 1 February instead of a 31 February
        // that normalize would roll into March; month 11 + 1 rolls into January of the next year.
        time.month += direction;
        mTime = time.normalize(true);
        CalendarFragment host = DayFragment.findCalendarFragment(this);
        if (host != null) {
            // The host's time and title are updated before the reload so the host shows the same
            // month as this pane.
            host.setGlobalTime(mTime);
            host.refreshTitle();
        }
        refreshEventsView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getId is the container id the listener uses to tell which pane changed.
        if (mSyncScrollListener != null && mOtherScrollState == SCROLL_STATE_IDLE)
            mSyncScrollListener.onMonthScrollStateChanged(scrollState, getId());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first child's top is needed as the pixel offset, so an empty list sends nothing.
        if (mSyncing || mSyncScrollListener == null || mOtherScrollState != SCROLL_STATE_IDLE
                || view.getChildCount() == 0)
            return;
        mSyncScrollListener.onMonthScroll(firstVisibleItem, view.getChildAt(0).getTop(), getId());
    }
}
