/*
 * Shows a list of attendees loaded through DbAttendees and lets the user pick one attendee, or
 * several in multi-select mode. When the done action is tapped, it returns the picked
 * id-to-short-name map as the activity result. The selection, the mode flag, the outlet id, the
 * birthday range, the custom and favorites SQL, the search text and the sort are read from the
 * launching intent on first creation, or from saved state afterwards. onSaveInstanceState writes
 * them back. Every search, sort, filter change or reset goes through updateAttendeesList, which
 * re-runs the query command with all current criteria and gives the new rows to the adapter.
 */
package com.solroren.sw.supervisor.attendees;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.attendees.db.DbAttendees;

import java.util.Calendar;
import java.util.HashMap;

/**
 * This is Attendees list fragment
 */
public class AttendeesListFragment extends ToolbarFragment {

    /**
     * Key for the caller's pre-selected map of attendee id to short name; the final selection is
     * returned to the caller under the same key.
     */
    public static final String EXTRAS_SELECTED_ATTENDEES = "AttendeesListFragment.EXTRAS_SELECTED_ATTENDEES";
    //use it if selected outlet from another activity
    public static final String EXTRAS_SELECTED_OUTLET = "AttendeesListFragment.EXTRAS_SELECTED_OUTLET";

    /**
     * Keys for saved instance state; each one pairs with a field that onCreate restores.
     */
    public static final String BUNDLE_KEY_SELECTED_ATTENDEES = "AttendeesListFragment.BUNDLE_KEY_SELECTED_ATTENDEES";
    public static final String BUNDLE_KEY_MULTI_SELECT = "AttendeesListFragment.BUNDLE_KEY_MULTI_SELECT";
    public static final String BUNDLE_SELECTED_OUTLET = "AttendeesListFragment.BUNDLE_SELECTED_OUTLET";
    public static final String BUNDLE_SELECTED_DATE = "AttendeesListFragment.BUNDLE_SELECTED_DATE";
    public static final String BUNDLE_CUSTOM_FILTER = "AttendeesListFragment.BUNDLE_CUSTOM_FILTER";
    public static final String BUNDLE_FAVORITES_FILTER = "AttendeesListFragment.BUNDLE_FAVORITES_FILTER";
    public static final String BUNDLE_SEARCH_KEY = "AttendeesListFragment.BUNDLE_SEARCH_KEY";
    public static final String BUNDLE_SORT_KEY = "AttendeesListFragment.BUNDLE_SORT_KEY";
    private static final String BUNDLE_DEFAULT_OUTLET = "AttendeesListFragment.BUNDLE_DEFAULT_OUTLET";
    public static final String EXTRAS_MULTI_SELECT = "AttendeesListFragment.EXTRAS_MULTI_SELECT";
    private static final String FILTER_TAG = "AttendeesListFragment.FILTER_TAG";
    /**
     * Filter ids used as keys in the filter SparseArray and matched again in onFilterSelected.
     */
    private static final int FILTER_DATE_ID = 0;
    private static final int FILTER_OUTLET_ID = 1;
    private static final int FILTER_CUSTOM_FILTER_ID = 2;
    private static final String FORM_UUID = "{ABF717F4-94A0-4558-87B3-B76232C5D262}";

    /**
     * Maps attendee id to short name; the adapter reads it through getSelectedAttendees and
     * onMenuItemClick returns this same map.
     */
    private HashMap<String, String> mSelectedAttendees;
    public boolean mIsMultiSelect;
    private AttendeesListAdapter mAdapter;
    private DbAttendees.AttendeesCmd attendeesCmd;
    private String mSearchString, mSortString;
    /**
     * -1 means the list is not limited to one outlet; this value is passed to DbAttendees as it
     * is.
     */
    private long mFilterOutletId = -1;
    private String mCustomFilter;
    private String mFavoritesFilter;

    /**
     * Birthday range taken from the date filter; null when no date filter applies.
     */
    private Calendar[] mBirthdayFilter;
    /**
     * Set from the intent on first creation and kept in saved state; true when the intent carries
     * an outlet; while true, no outlet filter is offered and a reset keeps the outlet.
     */
    private boolean mIsDefaultFilterByOutlet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // Saved state takes priority over the intent extras, so choices made on this screen
        // survive recreation.
        if (savedInstanceState != null) {
            mSelectedAttendees = (HashMap<String, String>) savedInstanceState.getSerializable(BUNDLE_KEY_SELECTED_ATTENDEES);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_KEY_MULTI_SELECT);
            mFilterOutletId = savedInstanceState.getLong(BUNDLE_SELECTED_OUTLET);
            mBirthdayFilter = (Calendar[]) savedInstanceState.getSerializable(BUNDLE_SELECTED_DATE);
            mCustomFilter = savedInstanceState.getString(BUNDLE_CUSTOM_FILTER);
            mFavoritesFilter = savedInstanceState.getString(BUNDLE_FAVORITES_FILTER);
            mSearchString = savedInstanceState.getString(BUNDLE_SEARCH_KEY);
            mSortString = savedInstanceState.getString(BUNDLE_SORT_KEY);
            mIsDefaultFilterByOutlet = savedInstanceState.getBoolean(BUNDLE_DEFAULT_OUTLET);
        } else {
            Bundle bundle = getActivity().getIntent().getExtras();
            mSelectedAttendees = (HashMap<String, String>) bundle.getSerializable(EXTRAS_SELECTED_ATTENDEES);
            mIsMultiSelect = bundle.getBoolean(EXTRAS_MULTI_SELECT);
            // Only the presence of the key decides the preset, so an outlet id of 0 still counts
            // as a preset outlet.
            mIsDefaultFilterByOutlet = bundle.containsKey(EXTRAS_SELECTED_OUTLET);

            if (mIsDefaultFilterByOutlet) {
                mFilterOutletId = bundle.getLong(EXTRAS_SELECTED_OUTLET);
            } else {
                mFilterOutletId = -1;
            }
        }

        Logger.log(Event.EditEventItemsAttendeesList, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootView, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.svm_select_attendee);
        ListView lv = new ListView(getActivity());
        lv.setId(R.id.add_attendees_list_view);

        // The first query uses search, sort, outlet and birthday; the update call then applies
        // the custom and favorites SQL as well.
        attendeesCmd = DbAttendees.getAttendeesList(mSearchString, mSortString, mFilterOutletId, mBirthdayFilter);
        attendeesCmd.update(mSearchString, mSortString, mFilterOutletId,
                mBirthdayFilter, mCustomFilter, mFavoritesFilter);
        mAdapter = new AttendeesListAdapter(this, attendeesCmd.getItems());
        // In multi-select mode, tapping a selected attendee removes it and tapping another adds
        // it. In single-select mode the map is cleared first, so it holds at most one entry, and
        // tapping the current choice keeps it. notifyDataSetChanged then redraws the rows.
        mAdapter.setOnItemClick((view, position) -> {
            AttendeeModel model = mAdapter.getItem(position);

            if (getSelectedAttendees().containsKey(model.mId) && mIsMultiSelect) {
                getSelectedAttendees().remove(model.mId);
            } else {
                if (!mIsMultiSelect) {
                    clearSelectedAttendees();
                }
                getSelectedAttendees().put(model.mId, model.mShortName);
            }
            mAdapter.notifyDataSetChanged();
        });

        // Opens AttendeesActivity for the tapped attendee, passing its id under "ATTENDEES_ID"; no
        // result is read back.
        mAdapter.setOnMoreItemClick((view, position) -> {
            Intent intent = new Intent(getActivity(), AttendeesActivity.class);
            AttendeeModel model = mAdapter.getItem(position);
            intent.putExtra("ATTENDEES_ID", model.mId);
            getActivity().startActivity(intent);
        });

        lv.setAdapter(mAdapter);
        rootView.addView(lv);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.EditEventItemsAttendeesList, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        MenuItem doneItem = menu.add(0, R.id.attendees_menu_action_bar_done,
                0, R.string.svm_done_label).setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(doneItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The done action hands the selection back with RESULT_OK and closes the activity; any
        // other item goes to the base class.
        if (item.getItemId() == R.id.attendees_menu_action_bar_done) {
            Logger.log(Event.EditEventItemsAttendeesList, Activity.Set);
            Intent returnIntent = new Intent();
            returnIntent.putExtra(EXTRAS_SELECTED_ATTENDEES, mSelectedAttendees);
            getActivity().setResult(android.app.Activity.RESULT_OK, returnIntent);
            getActivity().finish();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();

        // The filters are built only while hasFilters reports none, so the defaults below are set
        // up once and not rebuilt on later calls.
        if (!hasFilters()) {
            boolean isDefFilterSaved = false;

            Filter dataFilter = initDataFilter();
            filters.put(FILTER_DATE_ID, dataFilter);

            // The outlet filter appears only when the caller did not fix the outlet;
            // initOutletFilter also resets mFilterOutletId to -1.
            if (!mIsDefaultFilterByOutlet) {
                Filter outletFilter = initOutletFilter();
                filters.put(FILTER_OUTLET_ID, outletFilter);
            }
            if (DbCustomFilters.haveCustomFilters("svmAttendeesLst")) {
                Filter customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTER_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("svmAttendeesLst"))
                        .build();

                // When a default custom filter is saved for "svmAttendeesLst", it is loaded and
                // its SQL is copied into mCustomFilter, so the list is reloaded with it just
                // below.
                isDefFilterSaved = CustomFilter.hasDefaultFilter("svmAttendeesLst", this, getToolbarActivity(), true);
                if (isDefFilterSaved) {
                    CustomFilter cf = (CustomFilter) customFilter;
                    cf.initDefaultFilter("svmAttendeesLst");
                    mCustomFilter = cf.getPreparedSql();
                }
                filters.put(FILTER_CUSTOM_FILTER_ID, customFilter);
            }

            // Reloads only when a default filter changed the criteria; otherwise the list from
            // onCreateView stays.
            if (isDefFilterSaved) {
                updateAttendeesList();
            }
        }
        return filters;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_KEY_SELECTED_ATTENDEES, mSelectedAttendees);
        outState.putBoolean(BUNDLE_KEY_MULTI_SELECT, mIsMultiSelect);
        outState.putLong(BUNDLE_SELECTED_OUTLET, mFilterOutletId);
        outState.putSerializable(BUNDLE_SELECTED_DATE, mBirthdayFilter);
        outState.putString(BUNDLE_CUSTOM_FILTER, mCustomFilter);
        outState.putString(BUNDLE_FAVORITES_FILTER, mFavoritesFilter);
        outState.putString(BUNDLE_SEARCH_KEY, mSearchString);
        outState.putString(BUNDLE_SORT_KEY, mSortString);
        outState.putBoolean(BUNDLE_DEFAULT_OUTLET, mIsDefaultFilterByOutlet);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_DATE_ID:
                // A null filter value clears the birthday range.
                mBirthdayFilter = filter.getFilterValue() != null ? ((CustomFilter) filter).getCalendarArrayValue() : null;
                break;
            case FILTER_OUTLET_ID:
                // The selected list item's string id is parsed as the outlet id, so a non-numeric
                // id would throw here; deselecting goes back to -1.
                mFilterOutletId = filter.isSelected() ? Long.parseLong(((ListItemValueModel) filter.getFilterValue()).filterStringId) : -1;
                break;
            case FILTER_CUSTOM_FILTER_ID:
                mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            // favorites filter
            case CustomFilter.FILTER_FAVORITE_ID:
                // The favorites SQL is kept apart from the custom filter SQL so both apply
                // together; onFiltersReset does not clear it.
                mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                break;
        }
        // Any filter id, including one not matched above, triggers a reload with the current
        // criteria.
        updateAttendeesList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // A reset keeps a caller-preset outlet, and it also leaves favorites, search and sort
        // unchanged.
        if (!mIsDefaultFilterByOutlet) mFilterOutletId = -1;
        mBirthdayFilter = null;
        mCustomFilter = null;
        updateAttendeesList();
    }

    @Override
    public boolean filterValidate(String filterSql) {
        boolean isValidQuery = true;
        // Only SQL that differs from the current custom filter is checked by DbAttendees; null or
        // unchanged SQL is accepted without a query.
        if (filterSql != null && !TextUtils.equals(filterSql, mCustomFilter)) {
            isValidQuery = DbAttendees.validateProductListQuery(filterSql);
        }
        return isValidQuery;
    }

    @Override
    public String getFilterSqlExpression() {
        // Null until onCreateView has built the command.
        return attendeesCmd != null ? attendeesCmd.getFilter() : null;
    }

    @Override
    public void onSearchChanged(String newText) {
        // Turns the typed text into a search expression over the columns of the DbAttendees search
        // projection.
        mSearchString = Utils.genSearchStr(DbAttendees.getSearchProjection(), newText);
        updateAttendeesList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        // Only the sort string is kept, and it is also what gets saved in instance state.
        mSortString = sort.mSortStr;
        updateAttendeesList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_select_attendee;
    }

    public HashMap<String, String> getSelectedAttendees() {
        return mSelectedAttendees;
    }

    /**
     * Clears the map in place, so the adapter keeps reading the same map instance.
     */
    public void clearSelectedAttendees() {
        mSelectedAttendees.clear();
    }

    /**
     * Needs onCreateView to have run first, because it uses attendeesCmd and mAdapter. All six
     * criteria are passed together so that one change never drops the others.
     */
    private void updateAttendeesList() {
        attendeesCmd.update(mSearchString, mSortString, mFilterOutletId,
                mBirthdayFilter, mCustomFilter, mFavoritesFilter);
        mAdapter.setItems(attendeesCmd.getItems());
    }

    private Filter initOutletFilter() {
        // The outlet choices come from DbAttendees.getFilterOutletList and are shown through a
        // ListAdapter.
        ListAdapter adapter = new ListAdapter(getActivity(), DbAttendees.getFilterOutletList());
        mFilterOutletId = -1;
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_OUTLET_ID, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(getResources().getString(R.string.svm_attendee_filter_outlets))
                .build();
    }


    private Filter initDataFilter() {
        // A custom-view filter backed by AttendeesDataFilter; onFilterSelected reads its value
        // back as a Calendar array.
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_DATE_ID, FILTER_TAG)
                .setFilterExtraData(new AttendeesDataFilter())
                .setFilterName(getResources().getString(R.string.svm_attendee_filter_date_name))
                .build();
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }
}
