/*
 * Hosts the supervisor's calendar screen: an action-bar spinner switches between day, week and
 * month child fragments, and a right-hand drawer holds the event filters. mGlobalTime is the date
 * all views share. showView detaches the previous child fragment, then attaches or creates the one
 * for the chosen view and moves it to that date. Filter changes go into mFilterState, which the
 * child fragments read back through getFilterState before they reload their events. When linked
 * events are allowed and a subordinate has been picked, a second pane shows that subordinate's
 * calendar. The scroll callbacks then copy each scroll from one pane to the other, so both panes
 * stay on the same rows.
 */
package com.solroren.sw.supervisor.calendar;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterValidateCallback;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.module.login.DatabaseConsistencyChecker;
import com.solroren.sw.supervisor.attendees.db.DbAttendees;
import com.solroren.sw.supervisor.calendar.day.DayFragment;
import com.solroren.sw.supervisor.calendar.day.TodayDrawable;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.calendar.event.info.EventInfoActivity;
import com.solroren.sw.supervisor.calendar.month.MonthFragment;
import com.solroren.sw.supervisor.calendar.month.MonthSyncScrollListener;
import com.solroren.sw.supervisor.calendar.subordinates.DaySyncScrollListener;
import com.solroren.sw.supervisor.calendar.subordinates.OrgstructureActivity;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.visit.EditVisitActivity;

public class CalendarFragment extends SWFragment
        implements ActionBar.OnNavigationListener, IFilterListener, IFilterValidateCallback, View.OnClickListener, DaySyncScrollListener, MonthSyncScrollListener {

    /**
     * Tag shared by every filter built in this fragment, passed to each FilterBuilder.
     */
    private static final String FILTER_TAG = "CalendarFragment.FILTER_TAG";
    /**
     * Form key passed to FilterHelper when it builds and sets up the filter list for this screen.
     */
    private static final String FORM_UUID = "{AEFA2BA7-6951-471B-87B9-9BB8616AF070}";
    private static final String FRG_MONTH_TAG = "FRG_MONTH_TAG";
    private static final String FRG_DAY_TAG = "FRG_DAY_TAG";
    private static final String FRG_WEEK_TAG = "FRG_WEEK_TAG";
    private static final String FRG_SUB_MONTH_TAG = "FRG_SUB_MONTH_TAG";
    private static final String FRG_SUB_DAY_TAG = "FRG_SUB_DAY_TAG";
    private static final String FRG_SUB_WEEK_TAG = "FRG_SUB_WEEK_TAG";

    /**
     * Indexed by VIEW_TYPE_DAY, VIEW_TYPE_WEEK and VIEW_TYPE_MONTH, so mCurrentView can be used
     * directly to find the fragment in the main container.
     */
    private static final String FRG_TAG_ARRAY[] = {
            FRG_DAY_TAG, FRG_WEEK_TAG, FRG_MONTH_TAG, "FRG_CALENDAR_TAG"
    };

    /**
     * Same indexing as FRG_TAG_ARRAY, but for the fragments placed in the subordinate container,
     * so the two panes never share a tag.
     */
    private static final String FRG_SUBORDINATE_TAG_ARRAY[] = {
            FRG_SUB_DAY_TAG, FRG_SUB_WEEK_TAG, FRG_SUB_MONTH_TAG
    };

    /**
     * Preference key under which onDetach stores the last view type; a fresh onCreate reads it
     * back, with the week view as the default.
     */
    private static final String SHARED_PREF_CURRENT_VIEW_TAG = "calendar_view";

    /**
     * Request code for the subordinate picker; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int REQUEST_CODE_SUBORDINATE = 326;

    /**
     * Keys of mFiltersList and the ids that onFilterSelected switches on to decide which field of
     * mFilterState to update.
     */
    private static final int FILTER_OUTLETS_ID = 0x0000;
    private static final int FILTER_ATTENDEES_ID = 0x0001;
    private static final int FILTER_CATEGORY_ID = 0x0002;
    private static final int FILTER_CUSTOM_FILTER_ID = 0x0003;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, so each key must stay
     * the same in both places.
     */
    private static final String BUNDLE_KEY_CURRENT_VIEW = "BUNDLE_KEY_CURRENT_VIEW";
    private static final String BUNDLE_KEY_FILTER_DRAWER_OPENED = "BUNDLE_KEY_FILTER_DRAWER_OPENED";
    private static final String BUNDLE_KEY_FILTER_STATE = "BUNDLE_KEY_FILTER_STATE";
    private static final String BUNDLE_KEY_GLOBAL_TIME = "BUNDLE_KEY_GLOBAL_TIME";
    private static final String BUNDLE_KEY_EVENT_COPY_MODE = "BUNDLE_KEY_EVENT_COPY_MODE";
    private static final String BUNDLE_KEY_SUBORDINATE_ID = "BUNDLE_KEY_SUBORDINATE_ID";
    private static final String BUNDLE_KEY_SUBORDINATE_NAME = "BUNDLE_KEY_SUBORDINATE_NAME";

    /**
     * Spinner adapter for the action-bar list navigation; refreshTitle pushes mGlobalTime into it
     * so the spinner shows the current date.
     */
    private CalendarViewAdapter mActionBarMenuSpinnerAdapter;
    /**
     * Kept from onCreateOptionsMenu so refreshView can switch the filter icon; refreshView needs
     * the menu to have been created first.
     */
    private Menu mActionBarMenu;

    /**
     * Date in epoch milliseconds that every view is positioned to; the today action, the child
     * fragments through setGlobalTime and a state restore all change it.
     */
    private long mGlobalTime;

    /**
     * When true, startCreateEvent returns at once, so neither the FAB nor a tap on the grid starts
     * a new event.
     */
    private boolean mEventCopyMode;
    public static final int VIEW_TYPE_DAY = 0;
    public static final int VIEW_TYPE_WEEK = 1;
    public static final int VIEW_TYPE_MONTH = 2;
    /**
     * Index of the view being shown, used both as the spinner position and as the index into the
     * two tag arrays.
     */
    private int mCurrentView;

    private FilterHelper mFilterHelper;
    /**
     * Filter values shared with the child fragments; onFilterSelected writes them and the
     * fragments read them through getFilterState.
     */
    public CalendarFilterState mFilterState;
    /**
     * Filters keyed by the FILTER_* ids; initDrawer fills it, and onFilterSelected, onFiltersReset
     * and isFilterSelected walk it.
     */
    private SparseArray<Filter> mFiltersList;

    private DrawerLayout mDrawerLayout;
    private View mFABView;
    private RelativeLayout mCalendarHeaderContainer;
    /**
     * Id of the chosen subordinate, or null when none is chosen; a non-null value, with linking
     * allowed, turns on the second pane.
     */
    private String mSubordinateId;
    private String mSubrordinateName;
    private ImageView mCalendarHeaderCancel;
    private TextView mCalendarHeaderName;
    private TextView mCalendarHeaderDate;
    /**
     * Read once in onCreate from the user preference; it decides whether the subordinate menu
     * item, pane and synced scrolling exist.
     */
    private boolean isEventLinkingAllowed;
    private View mDivider;
    private final Handler mTodayHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference is read before the menu or views are built, because both
        // onCreateOptionsMenu and onCreateView depend on it.
        isEventLinkingAllowed = UserPrefs.getObj().ALLOW_LINKED_EVENTS.get();
        this.setHasOptionsMenu(true);
        // On a first start the screen opens on the current time with empty filters; otherwise
        // every value comes back from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mGlobalTime = System.currentTimeMillis();
            mCurrentView = SharedPrefsHlpr.getInt(SHARED_PREF_CURRENT_VIEW_TAG, VIEW_TYPE_WEEK);
            mFilterState = new CalendarFilterState();
            mEventCopyMode = false;
        } else {
            mGlobalTime = savedInstanceState.getLong(BUNDLE_KEY_GLOBAL_TIME);
            mCurrentView = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_VIEW);
            mFilterState = (CalendarFilterState) savedInstanceState.getSerializable(BUNDLE_KEY_FILTER_STATE);
            mEventCopyMode = savedInstanceState.getBoolean(BUNDLE_KEY_EVENT_COPY_MODE);
            mSubordinateId = savedInstanceState.getString(BUNDLE_KEY_SUBORDINATE_ID);
            mSubrordinateName = savedInstanceState.getString(BUNDLE_KEY_SUBORDINATE_NAME);
        }
        // The helper is built from the same bundle so it can give back its saved filters;
        // initDrawer then reuses those filters instead of creating new ones.
        mFilterHelper = new FilterHelper(savedInstanceState);
        Logger.log(Event.Calendar, Activity.Create);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set up before the layout is inflated; refreshTitle in there skips the
        // header date because that view does not exist yet.
        initActionBar(mCurrentView);
        mDrawerLayout = (DrawerLayout) inflater.inflate(R.layout.svm_calendar_frg, container, false);
        mFABView = mDrawerLayout.findViewById(R.id.svm_calendar_frg_add_event);

        mFABView.setOnClickListener(this);
        mDivider = mDrawerLayout.findViewById(R.id.calendar_divider);
        mCalendarHeaderContainer = mDrawerLayout.findViewById(R.id.calendar_header);
        mCalendarHeaderCancel = mDrawerLayout.findViewById(R.id.calendar_header_cancel);
        mCalendarHeaderCancel.setOnClickListener(this);
        mCalendarHeaderDate = mDrawerLayout.findViewById(R.id.calendar_header_date);
        mCalendarHeaderName = mDrawerLayout.findViewById(R.id.calendar_header_name);
        // After a restore the header has to show the saved subordinate name again and the date for
        // the current view.
        if (mSubrordinateName != null) {
            mCalendarHeaderContainer.setVisibility(View.VISIBLE);
            mCalendarHeaderName.setText(mSubrordinateName);
            mCalendarHeaderDate.setText(formatTimeForCalendarHeader());
        }
        // The subordinate pane is shown only when linking is allowed and a subordinate id exists,
        // the same test showView uses.
        mDrawerLayout.findViewById(R.id.calendar_subordinate_container).setVisibility(isEventLinkingAllowed && mSubordinateId != null ? View.VISIBLE : View.GONE);
        // This must come before the helper's initHelper call and before onCreateOptionsMenu, which
        // both use mFiltersList.
        initDrawer();
        mFilterHelper.initHelper((FrameLayout) mDrawerLayout
                .findViewById(R.id.svm_calendar_frg_drawer_filters_container));
        return mDrawerLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items are added by hand, so the menu is cleared first; refreshTodayIcon invalidates the
        // menu every day and would otherwise add them twice.
        menu.clear();
        if (isEventLinkingAllowed) {
            MenuItem choiceOfSubordinate = menu.add(Menu.NONE, R.id.choice_of_subordinate, Menu.NONE, R.string.svm_event_links_choise_of_subordinate);
            choiceOfSubordinate.setIcon(R.drawable.ic_add_people);
            MenuItemCompat.setShowAsAction(choiceOfSubordinate, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        final MenuItem todayMenuItem = menu.add(Menu.NONE, R.id.calendar_menu_action_bar_today, Menu.NONE, R.string.svm_goto_today);
        // The today icon is rebuilt on every menu creation, so it shows the current day of the
        // month.
        todayMenuItem.setIcon(getTodayIcon());
        MenuItemCompat.setShowAsAction(todayMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        final MenuItem filterMenuItem = menu.add(Menu.NONE, R.id.calendar_menu_action_bar_filters, Menu.NONE, R.string.svm_action_bar_filter);
        MenuItemCompat.setShowAsAction(filterMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The filled filter icon means at least one filter in mFiltersList is selected.
        filterMenuItem.setIcon(isFilterSelected() ? R.drawable.c__ic_ab_filter_on : R.drawable.c__ic_ab_filter);
        this.mActionBarMenu = menu;
        mFilterHelper.initHelperValues(this, this, mFiltersList, FORM_UUID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Opens the filter drawer again if it was open when the state was saved.
        if ((savedInstanceState != null) && (savedInstanceState.getBoolean(BUNDLE_KEY_FILTER_DRAWER_OPENED))) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Calendar, Activity.Open);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.svm_navigation_calendar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Current local time, used only by the today action.
        Time time = new Time();
        time.setToNow();

        switch (item.getItemId()) {
            case R.id.calendar_menu_action_bar_filters:
                if (isFilterOpen()) {
                    closeFilter();
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
                return true;
            case R.id.calendar_menu_action_bar_today:
                Fragment frg = getFragmentManager().findFragmentById(R.id.calendar_main_container);
                // normalize(true) returns the time in milliseconds, so the shared date becomes
                // now.
                mGlobalTime = time.normalize(true);
                // The main container is expected to hold either a DayFragment, which serves both
                // the day and week views, or a MonthFragment; anything else would fail the cast
                // below.
                if (frg instanceof DayFragment) {
                    DayFragment todayFragment = (DayFragment) frg;
                    todayFragment.goTo(time.toMillis(false), false, true);
                } else {
                    MonthFragment monthFragment = (MonthFragment) frg;
                    monthFragment.goToday(time);
                }
                // When the subordinate pane is shown it jumps to today as well, so both panes show
                // the same dates.
                if (isEventLinkingAllowed && mSubordinateId != null) {
                    frg = getFragmentManager().findFragmentById(R.id.calendar_subordinate_container);
                    if (frg instanceof DayFragment) {
                        DayFragment todayFragment = (DayFragment) frg;
                        todayFragment.goTo(time.toMillis(false), false, true);
                    } else if (frg instanceof MonthFragment) {
                        MonthFragment monthFragment = (MonthFragment) frg;
                        monthFragment.goToday(time);
                    }
                }
                // Updates the spinner and header to show the new mGlobalTime.
                refreshTitle();
                break;
            case R.id.choice_of_subordinate:
                // The picker's answer comes back through onActivityResult under
                // REQUEST_CODE_SUBORDINATE.
                Intent intent = new Intent(getContext(), OrgstructureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SUBORDINATE);
                break;
        }

        // The today and subordinate actions fall through to the superclass result; only the filter
        // action returns true directly.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The adapter is told the spinner position before the view changes, and showView runs only
        // when the view type really changes.
        mActionBarMenuSpinnerAdapter.setMainView(itemPosition);
        if (mCurrentView != itemPosition) {
            showView(itemPosition);
        }
        // The divider is shown only for the month view.
        if (itemPosition == VIEW_TYPE_MONTH) {
            mDivider.setVisibility(View.VISIBLE);
        } else {
            mDivider.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every value here is read back under the same key in onCreate, and the drawer flag in
        // onActivityCreated.
        outState.putInt(BUNDLE_KEY_CURRENT_VIEW, mCurrentView);
        outState.putSerializable(BUNDLE_KEY_FILTER_STATE, mFilterState);
        outState.putBoolean(BUNDLE_KEY_FILTER_DRAWER_OPENED, isFilterOpen());
        outState.putLong(BUNDLE_KEY_GLOBAL_TIME, mGlobalTime);
        outState.putBoolean(BUNDLE_KEY_EVENT_COPY_MODE, mEventCopyMode);
        outState.putString(BUNDLE_KEY_SUBORDINATE_ID, mSubordinateId);
        outState.putString(BUNDLE_KEY_SUBORDINATE_NAME, mSubrordinateName);
        mFilterHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String name = "";
        // The picker returns the chosen id under EXTRAS_SELECTED_ITEMS and its display name under
        // EXTRAS_SELECTED_ITEM_NAME.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == REQUEST_CODE_SUBORDINATE) {
            mSubordinateId = data.getStringExtra("EXTRAS_SELECTED_ITEMS");
            if (data.hasExtra("EXTRAS_SELECTED_ITEMS")) {
                name = data.getStringExtra("EXTRAS_SELECTED_ITEM_NAME");
            }
            // An empty name clears the subordinate and hides the header. The pane itself is
            // updated by showView from onResume, which runs after this callback.
            if (name.isEmpty()) {
                mCalendarHeaderContainer.setVisibility(View.GONE);
                mSubordinateId = null;
                mSubrordinateName = null;
            } else {
                if (!mCalendarHeaderContainer.isShown()) {
                    mCalendarHeaderContainer.setVisibility(View.VISIBLE);
                }
                mCalendarHeaderName.setText(name);
                mSubrordinateName = name;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(mCurrentView);
        // Attaches the view for mCurrentView again and moves it to mGlobalTime. When the requested
        // view is already current, that fragment is detached and then attached in two separate
        // transactions.
        showView(mCurrentView);
        if (mActionBarMenuSpinnerAdapter != null) {
            mActionBarMenuSpinnerAdapter.refresh();
        }
        // Runs the day updater at once. It refreshes the title and icon and schedules its next run
        // for the coming local midnight.
        mTodayUpdater.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        mFilterHelper.onPause();
        mTodayHandler.removeCallbacks(mTodayUpdater);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Saved so the next fresh onCreate opens on the same view type.
        SharedPrefsHlpr.putInt(SHARED_PREF_CURRENT_VIEW_TAG, mCurrentView);
    }

    public boolean isFilterOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    public void closeFilter() {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public long getGlobalTime() {
        return mGlobalTime;
    }

    public void setGlobalTime(long time) {
        this.mGlobalTime = time;
    }

    /**
     * endTime is passed in but not read here. In supervisor mode 0 a start before today's local
     * midnight shows the can't-create dialog. Any other mode opens ChooserDialog to pick the visit
     * type. For example, a start at 9:00 yesterday is refused, while 9:00 today goes on to the
     * event editor.
     */
    public void startCreateEvent(long startTime, long endTime) {
        if (mEventCopyMode)
            return;
        Preferences mPref = Preferences.getObj();
        int supervisorMode = mPref.I_SUPERVISOR_MODE.get();
        if (supervisorMode == 0) {
            Time time = new Time();
            time.setToNow();
            // Clearing hour, minute and second gives local midnight of today, the earliest start
            // allowed.
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
            long today = time.toMillis(true);
            if (today > startTime)
                ((SupervisorActivity) getActivity()).showCantCreateDialog();
            else {
                final Intent intent = EditEventActivity.createNewEventIntent(getActivity(), startTime, true, false);
                startActivity(intent);
            }
        } else {
            ChooserDialog chooserDialog = ChooserDialog.newInstance(startTime);
            chooserDialog.show(getFragmentManager(), "chooser");
        }
        Logger.log(Event.Calendar, Activity.Click);
    }

    /**
     * Opens the event details screen. REORDER_TO_FRONT with SINGLE_TOP brings an existing instance
     * forward instead of stacking a new one.
     */
    public void startViewEvent(String id, long start, long end) {
        final Intent intent = new Intent(getActivity(), EventInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_EVENT_ID", id);
        intent.putExtra("EXTRA_START_MILLIS", start);
        intent.putExtra("EXTRA_END_MILLIS", end);
        startActivity(intent);
    }

    public void startEditVisit(EventModel event, long start, long end) {
        // All-day events are passed with mode 1; any other event passes its own mMode.
        startActivity(EditVisitActivity.createEditVisitMerchAuditIntent(getContext(), event.mEventId, start, end, event.drawAsAllday() ? 1 : event.mMode, true));
    }

    public void startViewSubordinateVisit(EventModel event, long start, long end) {
        startActivity(EditVisitActivity.createViewSubordinateEventIntent(getContext(), event.mEventId, start, end, event.drawAsAllday() ? 1 : event.mMode, event));
    }

    /**
     * Dialog offering three visit types for the start time it gets in its arguments.
     */
    public static class ChooserDialog extends DialogFragment {

        private static final String KEY_DATE_START = "key_date_start";

        /**
         * The start time is kept in the arguments bundle, so it is still there when the dialog is
         * rebuilt after a configuration change.
         */
        public static ChooserDialog newInstance(long startDate) {
            ChooserDialog dialog = new ChooserDialog();
            Bundle args = new Bundle();
            args.putLong(KEY_DATE_START, startDate);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String data[] = {
                    getString(R.string.svm_title_merch_audit_visit),
                    getString(R.string.svm_title_territory_audit_visit),
                    getString(R.string.svm_title_visit_another),
            };
            long startDate = getArguments().getLong(KEY_DATE_START);
            // The empty click listener does nothing; the ListView keeps the checked row, which the
            // positive button reads, starting from row 0.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setSingleChoiceItems(data, 0, (dialogInterface, i) -> {
                    })
                    .setPositiveButton(getString(R.string.svm_title_create_visit), (dialogInterface, i) -> {
                        ListView lw = ((AlertDialog) dialogInterface).getListView();
                        int checkedItem = lw.getCheckedItemPosition();
                        // Rows 0 and 2 are refused before today's local midnight, like
                        // startCreateEvent. They pass today as the fourth argument, with type code
                        // 3 for row 2 and 2 for row 0.
                        if (checkedItem == 0 || checkedItem == 2) {
                            Time time = new Time();
                            time.setToNow();
                            time.hour = 0;
                            time.minute = 0;
                            time.second = 0;
                            long today = time.toMillis(true);
                            if (today > startDate)
                                ((SupervisorActivity) getActivity()).showCantCreateDialog();
                            else {
                                final Intent intent = EditVisitActivity.createNewEventIntent(
                                        getActivity(),
                                        startDate,
                                        today,
                                        checkedItem == 2 ? 3 : 2,
                                        true);
                                startActivity(intent);
                            }
                        } else {
                            // Row 1 has no date check and passes the start date twice, with type
                            // code 1.
                            final Intent intent = EditVisitActivity.createNewEventIntent(
                                    getActivity(),
                                    startDate,
                                    startDate,
                                    1,
                                    true);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.label_cancel), (dialogInterface, i) -> dialogInterface.dismiss()
                    )
                    .create();
            // A touch outside does not close the dialog; it closes only through its buttons.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    /*******************************************************************************************/
    /****************************************** FILTERS ****************************************/
    /*******************************************************************************************/

    /*******************************************************************************************/
    /********************************** FILTERS: Listeners *************************************/
    /*******************************************************************************************/

    @Override
    public void onFilterSelected(Filter filter) {
        // The changed filter is written back into its slot, so the list keeps the selection the
        // drawer reports.
        mFiltersList.setValueAt(mFiltersList.indexOfValue(filter), filter);
        switch (filter.getFilterId()) {
            case FILTER_OUTLETS_ID:
                // For list filters a cleared choice (null value) stores null, which removes that
                // condition from mFilterState.
                mFilterState.mOutletsId = filter.getFilterValue() == null
                        ? null : ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                break;
            case FILTER_ATTENDEES_ID:
                mFilterState.mAttendeesId = filter.getFilterValue() == null
                        ? null : ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                break;
            case FILTER_CATEGORY_ID:
                mFilterState.mCategoryId = filter.getFilterValue() == null
                        ? null : ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                break;
            case FILTER_CUSTOM_FILTER_ID:
                // Custom filters add their prepared SQL to the state instead of a list id.
                mFilterState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            // Filter id -777 goes to mFavoritesFilter, taken from its prepared SQL like the custom
            // filter.
            case CustomFilter.FILTER_FAVORITE_ID:
                mFilterState.mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                break;
        }
        // Reloads the events in the visible view and switches the filter icon.
        refreshView();
    }

    @Override
    public void onFiltersReset() {
        // Every filter is unselected and the state cleared before the reload, so the icon goes
        // back to its plain form.
        for (int i = 0; i < mFiltersList.size(); i++) {
            mFiltersList.valueAt(i).setSelected(false);
        }
        mFilterState.reset();
        refreshView();
    }

    @Override
    public void onFilteringDone() {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    public boolean filterValidate(String customFilter, int filterId) {
        return filterValidate(customFilter);
    }

    @Override
    public boolean filterValidate(String customFilter) {
        // A null filter, or one equal to the stored one, is accepted with no database check.
        boolean res = true;
        final String saveCustomFilter = mFilterState.mCustomFilter;

        if (customFilter != null && !TextUtils.equals(customFilter, saveCustomFilter)) {
            // The candidate SQL is put into the shared state only for the length of the test
            // query. It is then set back, so a rejected filter never stays in mFilterState.
            mFilterState.mCustomFilter = customFilter;
            res = DbEvent.validateEventsQuery(mFilterState);
            mFilterState.mCustomFilter = saveCustomFilter;
        }

        return res;
    }


    @Override
    public String getFilterSqlExpression() {
        // Only the fragment in the main container is asked; the subordinate pane's filter is not
        // included.
        Fragment currentFragment = getFragmentManager()
                .findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);
        String res = null;
        if (currentFragment instanceof MonthFragment) {
            res = ((MonthFragment) currentFragment).getFilter();
        } else if (currentFragment instanceof DayFragment) {
            res = ((DayFragment) currentFragment).getFilter();
        }
        return res;
    }

    @Override
    public void onClick(View view) {
        Time time = new Time();
        time.setToNow();

        // Both buttons do nothing unless the database check passes.
        if (DatabaseConsistencyChecker.isDbConsistent(getActivity()))
            switch (view.getId()) {
                case R.id.calendar_header_cancel:
                    // Cancelling the subordinate hides the header and pane and clears the id and
                    // name. Later showView calls then leave the pane hidden and pass no scroll
                    // listeners.
                    mCalendarHeaderContainer.setVisibility(View.GONE);
                    mDrawerLayout.findViewById(R.id.calendar_subordinate_container).setVisibility(View.GONE);
                    mSubordinateId = null;
                    mSubrordinateName = null;
                    break;
                case R.id.svm_calendar_frg_add_event:
                    // Rounds the FAB start up to the next half hour; seconds stay as they are. For
                    // example, 10:45 becomes 11:00, 10:10 becomes 10:30, and 10:00 or 10:30 stay
                    // unchanged.
                    if (time.minute > 30) {
                        time.hour++;
                        time.minute = 0;
                    } else if (time.minute > 0 && time.minute < 30) {
                        time.minute = 30;
                    }
                    long startTime = time.toMillis(true);
                    startCreateEvent(startTime, 0);
                    break;
            }
    }


    private void initDrawer() {
        // After a restore the helper already holds the saved filters, and building them again
        // would lose their selections.
        if (mFilterHelper.getFilters() == null) {
            mFiltersList = mFilterHelper.initList(FORM_UUID);
            mFiltersList.put(FILTER_OUTLETS_ID, initOutletsFilter());
            mFiltersList.put(FILTER_ATTENDEES_ID, initAttendeesFilter());
            mFiltersList.put(FILTER_CATEGORY_ID, initCategoryFilter());

            // The custom filter entry exists only when custom filters are defined for the
            // svmCalendar key.
            if (DbCustomFilters.haveCustomFilters("svmCalendar")) {
                final SWFragment parentFragment = this;

                Filter customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTER_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("svmCalendar"))
                        .build();

                // When a default custom filter exists, its SQL goes into mFilterState at once, so
                // the first load is already filtered.
                if (CustomFilter.hasDefaultFilter("svmCalendar", CalendarFragment.this, getActivity(), R.id.svm_act_supervisor_fragment_placeholder, true)) {
                    ((CustomFilter) customFilter).initDefaultFilter("svmCalendar");
                    mFilterState.mCustomFilter = ((CustomFilter) customFilter).getPreparedSql();
                }

                mFiltersList.put(FILTER_CUSTOM_FILTER_ID, customFilter);
            }
        } else {
            mFiltersList = mFilterHelper.getFilters();
        }
    }


    /**
     * List filter whose choices are the attendees loaded from the database when the drawer is
     * built.
     */
    private Filter initAttendeesFilter() {
        ListAdapter attendeesAdapter = new ListAdapter<>(getActivity(), DbAttendees.getAttendeesForFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ATTENDEES_ID, FILTER_TAG)
                .setFilterExtraData(attendeesAdapter)
                .setFilterName(getString(R.string.svm_calendar_filter_attendee))
                .build();
    }

    /**
     * List filter whose choices are the outlets loaded from the database.
     */
    private Filter initOutletsFilter() {
        ListAdapter outletsAdapter = new ListAdapter<>(getActivity(), DbOutlets.getOutletsForFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_OUTLETS_ID, FILTER_TAG)
                .setFilterExtraData(outletsAdapter)
                .setFilterName(getString(R.string.svm_attendee_filter_outlets))
                .build();
    }

    /**
     * List filter whose choices are the event categories loaded from the database.
     */
    private Filter initCategoryFilter() {
        ListAdapter categoryAdapter = new ListAdapter<>(getActivity(), DbEventCategoryType.getCategoryForFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_CATEGORY_ID, FILTER_TAG)
                .setFilterExtraData(categoryAdapter)
                .setFilterName(getString(R.string.svm_calendar_filter_category))
                .build();
    }

    /**
     * refresh view after filter was changes
     */
    public void refreshView() {
        // Only the fragment registered under the current view's tag is reloaded; the subordinate
        // pane is not refreshed here.
        Fragment currentFragment = getFragmentManager().findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);
        if (currentFragment instanceof MonthFragment) {
            ((MonthFragment) currentFragment).refreshEventsView();
        }
        if (currentFragment instanceof DayFragment) {
            ((DayFragment) currentFragment).refreshEventsView();
        }
        final boolean isFilterSelected = isFilterSelected();
        // Needs mActionBarMenu, so it must not run before onCreateOptionsMenu.
        final MenuItem filterMenuItem = mActionBarMenu.findItem(R.id.calendar_menu_action_bar_filters);
        filterMenuItem.setIcon(isFilterSelected ? R.drawable.c__ic_ab_filter_on : R.drawable.c__ic_ab_filter);
    }

    public void refreshTitle() {
        // Both checks are needed: this runs from initActionBar before the header views exist and
        // from the timer after the views are built.
        if (mActionBarMenuSpinnerAdapter != null)
            mActionBarMenuSpinnerAdapter.setTime(mGlobalTime);
        if (mCalendarHeaderDate != null)
            mCalendarHeaderDate.setText(formatTimeForCalendarHeader());
    }

    public void refreshTodayIcon() {
        // Rebuilds the options menu so getTodayIcon draws the new day number; it does nothing once
        // the fragment is detached from its activity.
        if (getActivity() != null)
            ActivityCompat.invalidateOptionsMenu(getActivity());
    }

    private Drawable getTodayIcon() {
        // A new drawable is made from the shared constant state and then mutated, so replacing its
        // day layer does not change other uses of the same resource.
        LayerDrawable icon = (LayerDrawable) getResources().getDrawable(
                R.drawable.svm_today_icon).getConstantState().newDrawable();
        TodayDrawable today = new TodayDrawable(getActivity());
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        time.normalize(false);
        // Puts the current local day of the month into the drawable that replaces the icon's day
        // layer.
        today.setDayOfMonth(time.monthDay);

        icon.mutate();
        icon.setDrawableByLayerId(R.id.today_icon_day, today);

        return icon;
    }

    private boolean isFilterSelected() {
        boolean isFilterSelected = false;
        // True if any filter is selected; the loop does not stop at the first match.
        for (int i = 0; i < mFiltersList.size(); i++) {
            if (mFiltersList.valueAt(i).isSelected())
                isFilterSelected = true;
        }
        return isFilterSelected;
    }

    public CalendarFilterState getFilterState() {
        return mFilterState;
    }

    /**
     * The parameter is a view-type index, not only the week. The previous fragment is found
     * through mCurrentView before that field changes. A missing target is created at mGlobalTime
     * and added under its tag; an existing one is moved to mGlobalTime and attached again.
     */
    public void showView(int weekSelectedPos) {
        final FragmentManager fm = getFragmentManager();
        Fragment currentFragment = fm
                .findFragmentByTag(FRG_TAG_ARRAY[weekSelectedPos]);
        Fragment lastFragment = fm.findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);
        if (lastFragment != null) {
            fm.beginTransaction().detach(lastFragment).commit();
        }
        if (currentFragment == null) {
            switch (weekSelectedPos) {
                case VIEW_TYPE_DAY:
                    // The true flag picks the day layout; false, in the week case, picks the week
                    // layout.
                    currentFragment = DayFragment.getInstance(mGlobalTime, true);
                    ((DayFragment) currentFragment).setScrollListener(isEventLinkingAllowed && !TextUtils.isEmpty(mSubordinateId) ? this : null);
                    break;
                case VIEW_TYPE_WEEK:
                    currentFragment = DayFragment.getInstance(mGlobalTime, false);
                    ((DayFragment) currentFragment).setScrollListener(isEventLinkingAllowed && !TextUtils.isEmpty(mSubordinateId) ? this : null);
                    break;
                case VIEW_TYPE_MONTH:
                    currentFragment = MonthFragment.getInstance(mGlobalTime);
                    ((MonthFragment) currentFragment).setMultipleViewsSyncedScroll(isEventLinkingAllowed && !TextUtils.isEmpty(mSubordinateId) ? this : null);
                    break;
            }
            fm.beginTransaction().add(R.id.calendar_main_container, currentFragment, FRG_TAG_ARRAY[weekSelectedPos]).commit();
        } else {
            if (currentFragment instanceof DayFragment) {
                DayFragment dayFragment = ((DayFragment) currentFragment);
                dayFragment.goTo(mGlobalTime, false, false);
                dayFragment.setScrollListener(isEventLinkingAllowed && !TextUtils.isEmpty(mSubordinateId) ? this : null);
            } else {
                Time time = new Time();
                time.set(mGlobalTime);
                MonthFragment monthFragment = ((MonthFragment) currentFragment);
                monthFragment.setMonthDisplayed(time, true);
                monthFragment.setMultipleViewsSyncedScroll(isEventLinkingAllowed && !TextUtils.isEmpty(mSubordinateId) ? this : null);
            }
            fm.beginTransaction().attach(currentFragment).commit();
        }
        // The pane test checks only for null here, while the scroll listeners above also treat an
        // empty id as no subordinate.
        if (isEventLinkingAllowed && mSubordinateId != null) {
            mDrawerLayout.findViewById(R.id.calendar_subordinate_container).setVisibility(View.VISIBLE);
            // This must run before mCurrentView is updated, because showSubordinateView finds the
            // previous subordinate fragment through mCurrentView.
            showSubordinateView(weekSelectedPos);
        } else {
            mDrawerLayout.findViewById(R.id.calendar_subordinate_container).setVisibility(View.GONE);
        }
        // The spinner is updated to match, so the shown view and the spinner position stay the
        // same.
        mCurrentView = weekSelectedPos;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(mCurrentView);
    }

    /**
     * Works like showView for the subordinate container, with its own tags. A reused fragment gets
     * resetSubordinateId first, because the subordinate may have changed since it was last shown.
     */
    private void showSubordinateView(int id) {
        final FragmentManager fm = getFragmentManager();
        Fragment currentFragment = fm.findFragmentByTag(FRG_SUBORDINATE_TAG_ARRAY[id]);
        Fragment lastFragment = fm.findFragmentByTag(FRG_SUBORDINATE_TAG_ARRAY[mCurrentView]);
        if (lastFragment != null) {
            fm.beginTransaction().detach(lastFragment).commit();
        }
        if (currentFragment == null) {
            switch (id) {
                case VIEW_TYPE_DAY:
                    // Subordinate fragments always get this fragment as their scroll listener,
                    // since this pane exists only when syncing is on.
                    currentFragment = DayFragment.getInstance(mGlobalTime, true, mSubordinateId);
                    ((DayFragment) currentFragment).setScrollListener(this);
                    break;
                case VIEW_TYPE_WEEK:
                    currentFragment = DayFragment.getInstance(mGlobalTime, false, mSubordinateId);
                    ((DayFragment) currentFragment).setScrollListener(this);
                    break;
                case VIEW_TYPE_MONTH:
                    currentFragment = MonthFragment.getInstance(mGlobalTime, mSubordinateId);
                    ((MonthFragment) currentFragment).setMultipleViewsSyncedScroll(this);
                    break;
            }
            fm.beginTransaction().add(R.id.calendar_subordinate_container, currentFragment, FRG_SUBORDINATE_TAG_ARRAY[id]).commit();
        } else {
            if (currentFragment instanceof DayFragment) {
                DayFragment dayFragment = ((DayFragment) currentFragment);
                dayFragment.resetSubordinateId(mSubordinateId);
                dayFragment.goTo(mGlobalTime, false, false);
                dayFragment.setScrollListener(this);
            } else {
                Time time = new Time();
                time.set(mGlobalTime);
                MonthFragment monthFragment = ((MonthFragment) currentFragment);
                monthFragment.resetSubordinateId(mSubordinateId);
                monthFragment.setMonthDisplayed(time, true);
                monthFragment.setMultipleViewsSyncedScroll(this);
            }
            fm.beginTransaction().attach(currentFragment).commit();
        }
    }

    private void initActionBar(int currentView) {
        // The spinner adapter is created again on each view creation, starting at the given
        // position.
        mActionBarMenuSpinnerAdapter = new CalendarViewAdapter(getActivity(),
                currentView);
        mActionBarMenuSpinnerAdapter.setMainView(currentView);
        refreshTitle();
        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        bar.setTitle(R.string.svm_navigation_calendar);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Registers this fragment as the list navigation callback, so spinner choices reach
        // onNavigationItemSelected.
        bar.setListNavigationCallbacks(mActionBarMenuSpinnerAdapter, this);
        bar.setSelectedNavigationItem(currentView);
    }

    /**
     * Formats mGlobalTime for the subordinate header according to the current view: the full date
     * for the day view, Monday to Sunday for the week view, and month with year for the month
     * view.
     */
    private String formatTimeForCalendarHeader() {
        final String title;
        switch (mCurrentView) {
            case CalendarFragment.VIEW_TYPE_DAY:
                title = DateUtils.formatDateTime(getActivity(), getGlobalTime(), DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
                break;
            case CalendarFragment.VIEW_TYPE_WEEK:
                // Moves back to the Monday of the week that contains the shared date.
                Time day = new Time(Time.getCurrentTimezone());
                day.set(getGlobalTime());

                // weeks start on Monday
                final int SUNDAY = Time.SUNDAY - Time.SUNDAY;
                // Time.SUNDAY is 0 and Time.MONDAY is 1, so the SUNDAY constant above is 0 and
                // Monday gives 0 here. For example, Wednesday gives 2 and moves back 2 days;
                // Sunday gives -1, which becomes 6 and moves back to the Monday before.
                int dayOfWeek = day.weekDay - Time.MONDAY;
                if (dayOfWeek != SUNDAY) {
                    if (dayOfWeek < SUNDAY) {
                        dayOfWeek += 7;
                    }
                    day.monthDay -= dayOfWeek;
                    // normalize fixes a negative monthDay by moving into the previous month.
                    day.normalize(true);
                }

                // 604,800,000 ms, which still fits in an int before it is widened to long.
                final long weekTimeIntervalMillis = 1000 * 60 * 60 * 24 * 7; //week in millis
                final long dayIntervalMillis = 1000 * 60 * 60 * 24; //day in millis
                final long startTime = day.toMillis(true);
                // Start plus six days, so the range runs from Monday to Sunday and not to the next
                // Monday.
                final long endTime = startTime + weekTimeIntervalMillis - dayIntervalMillis;

                title = DateUtils.formatDateRange(getActivity(), startTime, endTime,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                break;
            case CalendarFragment.VIEW_TYPE_MONTH:
                title = DateUtils.formatDateTime(getActivity(), getGlobalTime(), DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_NO_MONTH_DAY);
                break;
            default:
                title = "";
        }
        return title;
    }

    @Override
    public void onViewSyncTouch(MotionEvent event, int id) {
        Fragment currentFragment = null;
        // The subordinate tag equals the day or week tag only when mCurrentView is 0 or 1, so this
        // test is the same as not being in month view.
        if (id == R.id.calendar_main_container && (FRG_SUBORDINATE_TAG_ARRAY[mCurrentView].equals(FRG_SUB_DAY_TAG) || FRG_SUBORDINATE_TAG_ARRAY[mCurrentView].equals(FRG_SUB_WEEK_TAG))) {
            currentFragment = getFragmentManager()
                    .findFragmentByTag(FRG_SUBORDINATE_TAG_ARRAY[mCurrentView]);
        } else if (id == R.id.calendar_subordinate_container && (FRG_TAG_ARRAY[mCurrentView].equals(FRG_DAY_TAG) || FRG_TAG_ARRAY[mCurrentView].equals(FRG_WEEK_TAG))) {
            currentFragment = getFragmentManager()
                    .findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);
        }
        if (currentFragment != null) {
            ((DayFragment) currentFragment).syncScroll(event);
        }
    }

    @Override
    public void onMonthScroll(int listViewFirstVisibleItem, int listViewFirstItemY, int id) {
        Fragment currentFragment = null;
        if (id == R.id.calendar_main_container && FRG_SUBORDINATE_TAG_ARRAY[mCurrentView].equals(FRG_SUB_MONTH_TAG)) {
            currentFragment = getFragmentManager()
                    .findFragmentByTag(FRG_SUBORDINATE_TAG_ARRAY[mCurrentView]);
        } else if (id == R.id.calendar_subordinate_container && FRG_TAG_ARRAY[mCurrentView].equals(FRG_MONTH_TAG)) {
            currentFragment = getFragmentManager()
                    .findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);
        }
        if (currentFragment != null) {
            ((MonthFragment) currentFragment).syncScroll(
                    listViewFirstVisibleItem, listViewFirstItemY);
        }
    }

    @Override
    public void onMonthScrollStateChanged(int scrollState, int id) {
        Fragment currentFragment = null;
        if (id == R.id.calendar_main_container && FRG_SUBORDINATE_TAG_ARRAY[mCurrentView].equals(FRG_SUB_MONTH_TAG)) {
            currentFragment = getFragmentManager()
                    .findFragmentByTag(FRG_SUBORDINATE_TAG_ARRAY[mCurrentView]);
        } else if (id == R.id.calendar_subordinate_container && FRG_TAG_ARRAY[mCurrentView].equals(FRG_MONTH_TAG)) {
            currentFragment = getFragmentManager()
                    .findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);
        }
        if (currentFragment != null) {
            ((MonthFragment) currentFragment).syncScrollChanged(scrollState);
        }
    }

    /**
     * Refreshes the title and today icon, then schedules itself for the next local midnight.
     */
    protected Runnable mTodayUpdater = new Runnable() {
        @Override
        public void run() {
            Time time = new Time();
            time.setToNow();
            // The current time is read before the fields are cleared, because the same Time object
            // is then changed into tomorrow's midnight.
            long now = time.toMillis(true);
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
            // normalize moves past month and year ends, so for example day 31 of January plus one
            // becomes February 1.
            time.monthDay += 1;
            final long tomorrow = time.normalize(true);
            // Delay until midnight. For example, at 22:15:00 it is 1 h 45 min, or 6,300,000 ms.
            final long millis = tomorrow - now;
            // Posts again on the shared handler each time, so the updater keeps running one day at
            // a time.
            mTodayHandler.postDelayed(this, millis);
            refreshTitle();
            refreshTodayIcon();
        }
    };
}
