/*
 * Shows a searchable, sortable and filterable list of outlets from which the user picks one or
 * many, then hands the picked set back to the calling activity. Starting state comes from the
 * launching intent's extras, or from the saved bundle after recreation. The selection map is
 * shared with OutletsListAdapter through the IOutletListHelper callbacks, which read and change it
 * as rows are checked. Search, sort, filter and map-filter changes all write into mFiltersParams
 * and then call refreshOutletsList, which reruns the database command through a delayed action and
 * updates the adapter. Done puts the selection into the result intent and finishes the activity.
 */
package com.solroren.sw.supervisor.outlets;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.outlets.OutletListItem;
import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchStopperThread;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.DelayedAction;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.IOutletListHelper;
import com.solroren.sw.general.outlets.OutletsListAdapter;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.gps.dialogs.GpsInfoDialog;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.territory.TerritoryMapFilterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OutletsListFragment extends ToolbarFragment implements IOutletListHelper, GpsInfoDialog.OnCancellClickListener,
        ISearchStopperListener
{
    /**
     * Keys the caller uses to fill the launching intent; EXTRAS_SELECTED_OUTLETS is also the key
     * under which the Done action returns the selection.
     */
    public static final String EXTRAS_EVENT_ID = "OutletsListFragment.EXTRAS_EVENT_ID";
    public static final String EXTRAS_MULTI_SELECT = "OutletsListFragment.EXTRAS_MULTI_SELECT";
    public static final String EXTRAS_SELECTED_OUTLETS = "OutletsListFragment.EXTRAS_SELECTED_OUTLETS";
    public static final String EXTRAS_HIGHLIGHT_ITEM_LIST = "OutletsListFragment.EXTAS_HIGHLIGHT_ITEM_LIST";
    public static final String EXTRAS_ATTENDEE_FOR_FILTER = "OutletsListFragment.EXTRAS_ATTENDEE_FOR_FILTER";
    public static final String EXTRAS_EVENT_EXECUTED_OUTLETS = "OutletsListFragment.EXTRAS_EVENT_EXECUTED_OUTLETS";
    public static final String EXTRAS_OUTLETS_FOR_FILTER = "OutletsListFragment.EXTRAS_OUTLETS_FOR_FILTER";
    public static final String EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT = "OutletsListFragment.EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT";
    public static final String EXTRAS_IS_CLONE = "OutletsListFragment.EXTRAS_IS_CLONE";

    private static final int LOADER_ID = 8;
    private static final String BUNDLE_KEY_SELECTED_OUTLETS = "OutletsListFragment.BUNDLE_KEY_SELECTED_OUTLETS";
    /**
     * Holds the same string as EXTRAS_MULTI_SELECT, but one is read from the saved-state bundle
     * and the other from intent extras, so the two never meet in one bundle.
     */
    private static final String BUNDLE_KEY_MULTI_SELECT = "OutletsListFragment.EXTRAS_MULTI_SELECT";
    private static final String BUNDLE_ATTENDEE_FOR_FILTER = "OutletsListFragment.BUNDLE_ATTENDEE_FOR_FILTER";
    private static final String BUNDLE_KEY_EVENT_EXECUTED_OUTLETS = "OutletsListFragment.BUNDLE_KEY_EVENT_EXECUTED_OUTLETS";
    private static final String BUNDLE_FILTERS_VALUE = "OutletsListFragment.BUNDLE_FILTERS_VALUE";

    /**
     * Keys for the map filter state; onSaveInstanceState writes them only while a map filter is
     * set.
     */
    private static final String BUNDLE_FILTER_TYPE = "OutletsListFragment.FILTER_TYPE";
    private static final String BUNDLE_FILTER_DATA = "OutletsListFragment.FILTER_DATA";
    private static final String BUNDLE_FILTER_PARCELABLE_DATA = "OutletsListFragment.FILTER_EXTRA_DATA";

    /**
     * Request codes that let onActivityResult tell the map filter screen apart from the new-outlet
     * editor.
     */
    private static final int REQUEST_CODE_MAP_FILTER = 101;
    private static final int REQUEST_CODE_NEW_OUTLET = 102;
    private static final String BUNDLE_KEY_SELECTED_POSITION = "OutletsListFragment.BUNDLE_KEY_SELECTED_POSITION";

    private static final String BUNDLE_KEY_COLLAPSED_STATE = "OutletsListFragment.BUNDLE_KEY_COLLAPSED_STATE";

    /**
     * Upper bound on the selection. isAllowedMultiSelect refuses new picks once the map holds 500
     * entries, and select-all refuses when the visible count plus the current size exceeds it.
     */
    private static final int MAX_MULTI_SELECT_COUNT = 500;
    /**
     * Fixed identifier handed to the toolbar base class through getFormUIID.
     */
    private static final String FORM_UUID = "{4436EF35-3490-460B-A873-1A73A8324E76}";

    /**
     * Outlet id mapped to name for every picked outlet. The adapter reads and edits it through
     * getSelectedItems, and Done returns it. It comes from the intent or saved state and must not
     * be null, since the title code calls size() on it.
     */
    private HashMap<Long, String> mSelectedOutlets;
    /**
     * Outlets supplied at start. In clone mode clearSelectedItems copies them back into the
     * selection. The empty map is replaced by whatever the bundle holds.
     */
    private HashMap<Long, String> mInitialOutletsForEvent = new HashMap<>();
    /**
     * Handed to the adapter. Unselect-all keeps a selected outlet when this map contains its id.
     */
    private HashMap<Long, String> mSessionExecutedOutletList;
    /**
     * Passed unchanged to the scope setup and to every DbOutlets query built here.
     */
    private ArrayList<String> mOutletsFilter;
    /**
     * Outlet ids as strings. Unselect-all keeps a selected outlet when its id string is in this
     * list.
     */
    private ArrayList<String> mHighlightItems;

    private boolean mIsMultiSelect;
    private String mAttendeesId = null;
    private OutletsListAdapter mAdapter;
    /**
     * Computed in onCreateView. It decides whether filter 4 is built, and its negation is passed
     * to the responsible-person filter.
     */
    private boolean mIsTerritoryFilterVisible;
    /**
     * Set when distance sort was picked while GPS was off; onResume then retries the sort, and
     * onCancellClick drops the request.
     */
    private boolean mSortByDistance;
    /**
     * Kept so onPause can dismiss the dialog.
     */
    private GpsInfoDialog mGpsDialog;
    /**
     * Restored from saved state and given to the adapter; -1 when nothing was restored.
     */
    private int mSelectedPosition = -1;
    /**
     * True while last-visit info is expanded on every row. It picks the icon and title of the
     * toggle item.
     */
    private boolean mCollapsedButtonState;
    /**
     * Map filter state, where type -1 means none. It is sent to TerritoryMapFilterActivity so that
     * screen reopens with the previous choice, and it is replaced by what the screen returns.
     */
    private double[] mMapFilterData;
    private Parcelable mMapFilterParcelableData;
    private int mMapFilterType;
    /**
     * Delays search: it is created on the first change, and performSearch sets it to null so the
     * next change builds a new one.
     */
    private SearchStopperThread mThread;
    /**
     * Filters keyed by fixed ids (5 and 6 route, 8 network, 14 chosen outlets, 16 map). The reset,
     * selection and summary code looks them up by the same ids.
     */
    private SparseArray<Filter> mFiltersList;
    /**
     * Live filter state read by every query. It is saved and restored as a Parcelable, and on a
     * fresh start it carries the event id from the intent.
     */
    private OutletFilters mFiltersParams;

    /**
     * Backup of the filter fields taken when filter 14 is switched on and copied back when it is
     * switched off. It is not saved in the bundle.
     */
    private OutletFilters newFilterParams;

    /**
     * Query command built once in initOutletList. The adapter reads its rows, and doUpdateList
     * reruns it with the current parameters.
     */
    private DbOutlets.DbOutletsListCmd dbOutletsListCmd;

    /**
     * Passed to the adapter; it also makes clearSelectedItems restore the initial outlets.
     */
    private boolean mIsClone;

    /**
     * Every list reload goes through this action rather than querying directly; DelayedAction
     * decides when doUpdateList actually runs.
     */
    private final Action0 mUpdateListAction;

    public OutletsListFragment()
    {
        // Built in the constructor so the field can be final; the method reference is bound to
        // this instance.
        mUpdateListAction = new DelayedAction<>((Action0) this::doUpdateList).getAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        newFilterParams = new OutletFilters();

        // The launching intent must carry extras, because the bundle is used without a null check.
        // The highlight and outlet-filter lists are always read from it, since they are not part
        // of the saved state.
        Bundle bundle = getActivity().getIntent().getExtras();
        mHighlightItems = bundle.getStringArrayList(EXTRAS_HIGHLIGHT_ITEM_LIST);
        mOutletsFilter = bundle.getStringArrayList(EXTRAS_OUTLETS_FOR_FILTER);

        if (savedInstanceState != null)
        {
            mSelectedOutlets = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_SELECTED_OUTLETS);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_KEY_MULTI_SELECT);
            mAttendeesId = savedInstanceState.getString(BUNDLE_ATTENDEE_FOR_FILTER);
            mFiltersParams = savedInstanceState.getParcelable(BUNDLE_FILTERS_VALUE);
            mCollapsedButtonState = savedInstanceState.getBoolean(BUNDLE_KEY_COLLAPSED_STATE);
            // -1 is the default because the map keys are absent from the bundle whenever no map
            // filter was set.
            mMapFilterType = savedInstanceState.getInt(BUNDLE_FILTER_TYPE, -1);
            mMapFilterData = savedInstanceState.getDoubleArray(BUNDLE_FILTER_DATA);
            mMapFilterParcelableData = savedInstanceState.getParcelable(BUNDLE_FILTER_PARCELABLE_DATA);

            mSessionExecutedOutletList = (HashMap<Long, String>) savedInstanceState.getSerializable(BUNDLE_KEY_EVENT_EXECUTED_OUTLETS);
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_POSITION);

            mIsClone = savedInstanceState.getBoolean(EXTRAS_IS_CLONE);
            mInitialOutletsForEvent = (HashMap<Long, String>) savedInstanceState.getSerializable(EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT);
        } else
        {
            mSelectedOutlets = (HashMap<Long, String>) bundle.getSerializable(EXTRAS_SELECTED_OUTLETS);
            mIsMultiSelect = bundle.getBoolean(EXTRAS_MULTI_SELECT);
            mAttendeesId = bundle.containsKey(EXTRAS_ATTENDEE_FOR_FILTER) ? bundle.getString(EXTRAS_ATTENDEE_FOR_FILTER) : null;
            mSessionExecutedOutletList = (HashMap<Long, String>) bundle.getSerializable(EXTRAS_EVENT_EXECUTED_OUTLETS);
            mFiltersParams = new OutletFilters();
            // The event id lives inside mFiltersParams, so after recreation it returns with the
            // parcelled filters rather than from the intent.
            mFiltersParams.eventId = bundle.getString(EXTRAS_EVENT_ID);

            mIsClone = bundle.getBoolean(EXTRAS_IS_CLONE, false);
            mInitialOutletsForEvent = (HashMap<Long, String>) bundle.getSerializable(EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT);
            mMapFilterType = -1;
            // Runs only on a fresh start. It prepares the outlet scope from the attendee id, the
            // new filter params and the outlet-filter list.
            DbOutlets.initOutletIdsScope(mAttendeesId, mFiltersParams, mOutletsFilter);
        }
        Logger.log(Event.EditEventItemsOutletsList, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        initOutletList(listView);
        // Read only later, when getFiltersList builds the filters, so computing it after the
        // adapter is built is harmless.
        mIsTerritoryFilterVisible = DbTerritoryFilters.hasMultipleTerritory(mFiltersParams.isLimitedOutlets);

        container.addView(listView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Shows the count in parentheses when anything is picked; for example, 3 selected outlets
        // give the label followed by " (3)".
        mFragmentToolbar.setTitle(getResources().getString(R.string.svm_select_outlets) + (mSelectedOutlets.size() > 0 ? " (" + String.valueOf(mSelectedOutlets.size()) + ")" : ""));
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.EditEventItemsOutletsList, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        // The title and icon compare the selection size with the row count. Selected outlets that
        // are hidden by the current filters therefore also count toward "all".
        if (mIsMultiSelect)
            menu.add(Menu.NONE, R.id.ab_menu_multiselect, 0, mSelectedOutlets.size() == mAdapter.getCount()
                    ? R.string.ab_label_unselect_all : R.string.ab_label_select_all).
                    setIcon(mSelectedOutlets.size() == mAdapter.getCount() ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all).
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Offered only when the user may create outlets and MARS mode is off.
        if (UserPrefs.getObj().OUTLET_CREATION.get() && !Preferences.getObj().B_MARS_MODE.get())
            menu.add(Menu.NONE, R.id.outletlist_menu_action_bar_new, 0, R.string.label_outlet_menu_outlet_new).
                    setIcon(R.drawable.ic_menu_actbar_outlet_new).
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(0, R.id.outlets_list_fragment_action_bar_expand_last_visit, 0, mCollapsedButtonState ? R.string.label_hide_last_visit_info : R.string.label_show_last_visit_info).
             setIcon(mCollapsedButtonState ? R.drawable.ic_add_list : R.drawable.ic_add_full).
             setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(Menu.NONE, R.id.outlets_list_fragment_action_bar_done, 0, R.string.svm_done_label).
                setIcon(R.drawable._ic_ab_done).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable(BUNDLE_KEY_SELECTED_OUTLETS, mSelectedOutlets);
        outState.putBoolean(BUNDLE_KEY_MULTI_SELECT, mIsMultiSelect);
        outState.putString(BUNDLE_ATTENDEE_FOR_FILTER, mAttendeesId);
        outState.putParcelable(BUNDLE_FILTERS_VALUE, mFiltersParams);
        outState.putBoolean(BUNDLE_KEY_COLLAPSED_STATE, mCollapsedButtonState);
        outState.putSerializable(BUNDLE_KEY_EVENT_EXECUTED_OUTLETS, mSessionExecutedOutletList);
        // Taken from the adapter rather than mSelectedPosition, so the row chosen since creation
        // survives recreation.
        outState.putInt(BUNDLE_KEY_SELECTED_POSITION, mAdapter.getSelectedPosition());

        // Written only while a map filter is set; otherwise onCreate's -1 default restores "no map
        // filter".
        if (mMapFilterType != -1)
        {
            outState.putInt(BUNDLE_FILTER_TYPE, mMapFilterType);
            outState.putDoubleArray(BUNDLE_FILTER_DATA, mMapFilterData);
            outState.putParcelable(BUNDLE_FILTER_PARCELABLE_DATA, mMapFilterParcelableData);

        }
        outState.putBoolean(EXTRAS_IS_CLONE, mIsClone);
        outState.putSerializable(EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT, mInitialOutletsForEvent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.ab_menu_multiselect:
                // This case updates the selection, refreshes the title count and redraws the rows.
                // Its break then lets the base class see the click, unlike the other cases, which
                // return true.
                changeAllItemsState(item);
                mFragmentToolbar.setTitle(getResources().getString(R.string.svm_select_outlets) +
                        (mSelectedOutlets.size() > 0 ? " (" + String.valueOf(mSelectedOutlets.size()) + ")" : ""));
                mAdapter.notifyDataSetChanged();

                break;
            case R.id.outletlist_menu_action_bar_new:
                // When the editor returns, onActivityResult reloads the list so a newly created
                // outlet can appear.
                startActivityForResult(OutletPagerActivity.createIntent(getActivity(), -1, false,
                        true), REQUEST_CODE_NEW_OUTLET);
                return true;
            case R.id.outlets_list_fragment_action_bar_done:
                Logger.log(Event.EditEventItemsOutletsList, Activity.Set);
                Intent result = new Intent();
                // The whole id-to-name map goes back with RESULT_OK; there is no cancel path in
                // this handler.
                result.putExtra(EXTRAS_SELECTED_OUTLETS, mSelectedOutlets);
                getActivity().setResult(android.app.Activity.RESULT_OK, result);
                getActivity().finish();
                return true;

            case R.id.outlets_list_fragment_action_bar_expand_last_visit:
                mCollapsedButtonState = !mCollapsedButtonState;
                item.setIcon(mCollapsedButtonState ? R.drawable.ic_add_list : R.drawable.ic_add_full);
                item.setTitle(mCollapsedButtonState ? R.string.label_hide_last_visit_info : R.string.label_show_last_visit_info);
                // The adapter applies the expanded or collapsed state to every row at once.
                mAdapter.setLastVisitAllExpanded(mCollapsedButtonState);
                return true;
        }

        return super.onMenuItemClick(item);
    }

    /**
     * Toggles between selecting every visible row and unselecting them. Selecting adds the current
     * rows to the map and flips the item to "unselect all". Unselecting removes visible rows but
     * keeps outlets that are protected by the executed or highlight lists.
     */
    private void changeAllItemsState(MenuItem item)
    {
        if (!isAllItemsSelected())
        {
            // The full visible count is added to the current size, even when some visible rows are
            // already picked. For example, 300 rows plus 250 selected makes 550, which is over
            // 500, so the warning appears and nothing is added.
            if (mAdapter.getCount() + mSelectedOutlets.size() <= MAX_MULTI_SELECT_COUNT)
            {
                for (int i = 0; i < mAdapter.getCount(); ++i)
                {
                    OutletListItem outletListItem = mAdapter.getItem(i);
                    // put replaces an existing entry, so rows that are already selected are not
                    // duplicated.
                    mSelectedOutlets.put(outletListItem.getOutletId(), outletListItem.getOutletName());
                }
                item.setTitle(R.string.ab_label_unselect_all);
                item.setIcon(R.drawable._ic_ab_unselect);
            } else
            {
                showWarning();
            }
        } else
        {
            // Only rows in the current list are considered; outlets selected under other filters
            // stay selected.
            for (int i = 0; i < mAdapter.getCount(); ++i)
            {
                long id = mAdapter.getItem(i).getOutletId();
                // A row is dropped only when it is selected and neither of the two lists contains
                // it. For example, with executed ids {5} and no highlight list,
                // outlet 7 is removed while 5 stays. In clone mode the initial outlets stay too.
                if (mSelectedOutlets.containsKey(id) &&
                        (mSessionExecutedOutletList == null || !mSessionExecutedOutletList.containsKey(id)) &&
                        (mHighlightItems == null || !mHighlightItems.contains(String.valueOf(id))) &&
                        !(mIsClone && mInitialOutletsForEvent != null && mInitialOutletsForEvent.containsKey(id)))
                {
                    mSelectedOutlets.remove(id);
                }
            }
            item.setTitle(R.string.ab_label_select_all);
            item.setIcon(R.drawable._ic_ab_select_all);
        }
    }

    @Override
    public void onSearchChanged(String filter)
    {
        // Stores the search as an SQL condition built over DbOutlets' filter projection. The query
        // itself runs later, from performSearch.
        mFiltersParams.search = Utils.genSearchStr(
                DbOutlets.getFilterProjection(), filter);
        // One thread serves a burst of typing, with 1000 as its delay argument; performSearch
        // clears the field once the search has run.
        if (mThread == null)
            mThread = new SearchStopperThread(this, 1000);
        mThread.start();
    }

    @Override
    public void performSearch()
    {
        // The callback may arrive off the main thread, so the reload is posted to the view. It is
        // skipped once the view is gone.
        if (getView() != null)
            getView().post(() ->
            {
                refreshOutletsList();
                mThread = null;
            });
    }

    /**
     * Distance sort needs GPS turned on and a known position. If GPS is off, a dialog opens and
     * the sort is postponed. If there is no position, a toast explains why and the choice is
     * undone. Every other sort stores its ORDER BY text and reloads the list.
     */
    @Override
    public void onSortChanged(SortHelper.SortModel sort)
    {
        if (sort.mId == R.id.outletlist_sort_by_distance)
        {
            if (!checkGpsConection())
            {
                // Remembered so onResume can retry the sort once the user comes back with GPS
                // enabled.
                mSortByDistance = true;
                return;
            }
            mSortByDistance = false;

            if (!hasGpsCoordinates())
            {
                Toast.makeText(getContext(),
                        getString(R.string.label_dialog_visgps_warning_body),
                        Toast.LENGTH_LONG)
                        .show();

                cancelSortSelection();
                return;
            }
        }
        mFiltersParams.sortOrder = sort.mSortStr;
        refreshOutletsList();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList()
    {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        // A null sort string leaves the query in its default order.
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(1001, R.string.svm_sort_asc, " OLName COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(1002, R.string.svm_sort_desc, " OLName COLLATE LOCALIZED DESC "));
        // Rows with neither coordinate get 1 from the ISNULL test, and the ascending order puts
        // them after located outlets, which are then ordered by distance.
        sortList.add(new SortHelper.SortModel(R.id.outletlist_sort_by_distance, R.string.label_outlet_sort_by_distance,
                " Latitude ISNULL AND Longitude ISNULL ASC, distance(#GPS_LATITUDE, #GPS_LONGITUDE, Latitude, Longitude) ASC "));

        return sortList;
    }

    @Override
    protected SparseArray<Filter> getFiltersList()
    {
        // Built once: when the base class already holds filters, the same array is returned
        // unchanged.
        mFiltersList = super.getFiltersList();
        boolean refreshList = false;
        if (!hasFilters())
        {
            // The ids here must match the lookups elsewhere (5, 6, 8, 14, 16). The route filter 6
            // is built from the responsible filter 5, and the network filter 8 from the
            // network-type filter 7.
            mFiltersList.put(0, mFiltersParams.initGeographyMultiLevelFilter(getActivity()));
            mFiltersList.put(1, mFiltersParams.initClassificationFilter(getActivity()));
            mFiltersList.put(2, mFiltersParams.initAltClassificationFilter(getActivity()));
            mFiltersList.put(3, mFiltersParams.initCustFilter(getActivity()));
            if (mIsTerritoryFilterVisible)
            {
                mFiltersList.put(4, mFiltersParams.initTerritoriesFilter(getActivity()));
            }
            boolean isNotTerritoryUsed = !mIsTerritoryFilterVisible;
            Filter responsibleFilter =
                    mFiltersParams.initResponsiblePersonFilter(getActivity(), isNotTerritoryUsed);
            mFiltersList.put(5, responsibleFilter);
            mFiltersList.put(6, mFiltersParams.initRouteFilter(getActivity(), responsibleFilter));
            Filter networkTypeFilter = mFiltersParams.initNetworkTypeFilter(getActivity());
            mFiltersList.put(7, networkTypeFilter);
            mFiltersList.put(8, mFiltersParams.initNetworkFilter(getActivity(), networkTypeFilter));
            mFiltersList.put(9, mFiltersParams.initFormatFilter(getActivity()));
            mFiltersList.put(10, mFiltersParams.initStatusFilter(getActivity()));
            mFiltersList.put(14, mFiltersParams.initChoosedTTFilter(getActivity()));
            // Segments appear only in MARS mode. The map filter 16 and custom fields 17 appear
            // only in Supervisor mode, so in other modes mFiltersList.get(16) returns nothing.
            if (Preferences.getObj().B_MARS_MODE.get())
                mFiltersList.put(11, mFiltersParams.initSegmentsFilter(getActivity()));

            if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor)
            {
                mFiltersList.put(16, mFiltersParams.initMapFilter(getActivity()));
                mFiltersList.put(17, mFiltersParams.initOutletCustFieldsFilter());
            }
            mFiltersList.put(12, mFiltersParams.initNetworkExtFormatsFilter(getActivity()));

            if (DbCustomFilters.haveCustomFilters("svmOutletsList"))
            {
                Filter customFilterOutletsList = mFiltersParams.initCustomFilterOutletsList();
                // When a default custom filter exists, its SQL is applied at once, and the list is
                // reloaded after all filters are built.
                if (CustomFilter.hasDefaultFilter("svmOutletsList", this, getToolbarActivity(), true))
                {
                    refreshList = true;
                    ((CustomFilter) customFilterOutletsList).initDefaultFilter("svmOutletsList");
                    mFiltersParams.customFilterSQL = ((CustomFilter) customFilterOutletsList).getPreparedSql();
                }
                mFiltersList.put(13, customFilterOutletsList);
            }
            mFiltersList.put(18, mFiltersParams.initPromoFilter(getActivity()));
            mFiltersList.put(19, mFiltersParams.initFilterMerchWithVisits(getActivity()));

            Filter lastSoldFilter = mFiltersParams.initLastSoldFilter(getActivity());
            // Filter 20 is added only when its initializer returns one.
            if (lastSoldFilter != null)
                mFiltersList.put(20, lastSoldFilter);

            if (refreshList)
                refreshOutletsList();
        }
        return mFiltersList;
    }

    @Override
    public void onFilterSelected(Filter filter)
    {
        super.onFilterSelected(filter);

        int id = filter.getFilterId();
        // Filter 14 limits the list to picked outlets. Switching it on records the picked ids and
        // backs up the other fields into newFilterParams; switching it off clears the choice and
        // restores that backup.
        if (id == 14)
        {
            if (filter.isSelected())
            {
                mFiltersParams.choosed = (MultiSelectValue) filter.getFilterValue();
                // The key set's text form, for example "[12, 40]", is what the filter params
                // carry.
                mFiltersParams.mSelectedOutlets = mSelectedOutlets.keySet().toString();
                copyParams(mFiltersParams, newFilterParams);
            } else
            {
                mFiltersParams.choosed = null;
                copyParams(newFilterParams, mFiltersParams);
            }
        } else if (id == 16)
        {
            onFilteringDone();
            // Filter 16 opens the map screen instead of changing parameters; its result is applied
            // in onActivityResult.
            showMapFilter();
        } else
            mFiltersParams.onFilterSelected(filter, mFiltersList, getContext());

        // Every selection reloads the list, including the map case before its result arrives.
        refreshOutletsList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // On OK the map screen's choice is stored, and the map filter is active only when it
        // reported at least one outlet. On cancel the stored map selection is deleted and the
        // fields are reset. Either way the summary, list, filters and menu icon are refreshed.
        if (requestCode == REQUEST_CODE_MAP_FILTER)
        {
            int selectedOutletsCount = 0;
            if (resultCode == android.app.Activity.RESULT_OK)
            {
                mMapFilterType = data.getIntExtra("FILTER_TYPE", -1);
                mMapFilterData = data.getDoubleArrayExtra("FILTER_DATA");
                mMapFilterParcelableData = data.getParcelableExtra("FILTER_EXTRA_DATA");
                selectedOutletsCount = data.getIntExtra("SELECTED_OUTLETS_COUNT", selectedOutletsCount);
                // For example, an OK result with a count of 0 keeps the returned type and data,
                // but leaves the map filter off.
                mFiltersParams.useMapFilter = selectedOutletsCount > 0;
            } else
            {
                clearMapFilter();
            }
            updateMapFilterTextValue(selectedOutletsCount);
            refreshOutletsList();
            refreshFiltersList();
            updateMenuItemIcon();
        }
        else if (requestCode == REQUEST_CODE_NEW_OUTLET)
        {
            refreshOutletsList();
        }
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_outlets_title;
    }

    @Override
    protected String getFormUIID()
    {
        return FORM_UUID;
    }

    private void clearMapFilter()
    {
        // Deletes the stored map-filtered outlets before resetting the in-memory map state.
        DbTerritory.deleteMapFilteredOutlets();
        clearMapFilterData();
    }

    /**
     * Sends the map screen every outlet that matches the other filters. The map flag is switched
     * off for this one query and then restored, so the current map choice does not hide
     * candidates. The previous type and data go along so the screen can reopen with them.
     */
    private void showMapFilter()
    {
        boolean useFilterTemp = mFiltersParams.useMapFilter;
        mFiltersParams.useMapFilter = false;
        List<OutletModel> outletListModel = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, mOutletsFilter).getList();
        mFiltersParams.useMapFilter = useFilterTemp;
        HashMap<Long, String> outletsList = new HashMap<>();
        for (OutletModel model : outletListModel)
        {
            outletsList.put(model.mId, model.mOutletName);
        }

        Intent intent = new Intent(getActivity(), TerritoryMapFilterActivity.class);
        intent.putExtra("OUTLET_LIST", outletsList);
        intent.putExtra("FILTER_TYPE", mMapFilterType);
        intent.putExtra("FILTER_DATA", mMapFilterData);
        intent.putExtra("FILTER_EXTRA_DATA", mMapFilterParcelableData);

        startActivityForResult(intent, REQUEST_CODE_MAP_FILTER);
    }

    public void updateMapFilterTextValue(int selectedOutletsCount)
    {
        // A count of 0 or less shows the plain summary, and a positive count shows the selected
        // summary and marks the filter active. Nothing happens before the filters are built.
        String mapFilterValue = selectedOutletsCount <= 0?
                getContext().getString(R.string.label_svm_territory_map_filter_summary):
                getContext().getString(R.string.label_svm_territory_map_filter_summary_selected);

        if (mFiltersList != null)
        {
            Filter updateMapFilter = mFiltersList.get(16);
            updateMapFilter.setTextValue(mapFilterValue);
            updateMapFilter.setSelected(selectedOutletsCount > 0);
        }
    }

    private void clearMapFilterData()
    {
        mMapFilterType = -1;
        mMapFilterParcelableData = null;
        mMapFilterData = null;
        mFiltersParams.useMapFilter = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Retries a distance sort that was postponed because GPS was off.
        if (mSortByDistance)
        {
            onSortChanged(getSort());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Closes the GPS dialog when the fragment pauses.
        if (mGpsDialog != null)
            mGpsDialog.dismiss();
    }

    @Override
    public void onCancellClick()
    {
        // The user declined to enable GPS, so the distance sort choice is undone and no retry
        // happens on resume.
        cancelSortSelection();
        mSortByDistance = false;
    }

    private boolean checkGpsConection()
    {
        // GPS counts as enabled when the allowed-providers setting contains "gps". Otherwise a
        // dialog opens, and its cancel button calls onCancellClick.
        String provider = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (provider == null || !provider.contains("gps"))
        {
            mGpsDialog = GpsInfoDialog.newInstance();
            mGpsDialog.setOnCancellClickListener(this);
            mGpsDialog.show(getActivity().getSupportFragmentManager(), "gpsInfo");

            return false;
        }
        return true;
    }

    /**
     * Copies only the listed fields. Event id, search, sort order, chosen outlets, the map flag
     * and the selected-id text are left as they are in the target.
     */
    private void copyParams(OutletFilters fromParam, OutletFilters toParam)
    {
        toParam.status = fromParam.status;
        toParam.geographyGuid = fromParam.geographyGuid;
        toParam.orgStructureId = fromParam.orgStructureId;
        toParam.networkType = fromParam.networkType;
        toParam.network = fromParam.network;
        toParam.format = fromParam.format;
        toParam.classification = fromParam.classification;
        toParam.altClassification = fromParam.altClassification;
        toParam.custId = fromParam.custId;
        toParam.segmentId = fromParam.segmentId;
        toParam.externalFormat = fromParam.externalFormat;
        toParam.customFilterSQL = fromParam.customFilterSQL;
        toParam.favoritesFilterSQL = fromParam.favoritesFilterSQL;
        toParam.route = fromParam.route;
        toParam.sessionStatus = fromParam.sessionStatus;
        toParam.promo = fromParam.promo;
        toParam.merchWithVisits = fromParam.merchWithVisits;
    }

    @Override
    public void onFiltersReset()
    {
        super.onFiltersReset();
        // After clean, the route and network lists are reloaded so they again match their
        // now-empty parent filters 5 and 7.
        mFiltersParams.clean();
        mFiltersParams.refreshRouteList(mFiltersList.get(5), mFiltersList.get(6));
        mFiltersParams.refreshNetworkList(mFiltersList.get(8));
        refreshOutletsList();
        clearMapFilter();
    }

    private void initOutletList(ListViewEmpty listView)
    {
        // The first call builds the query command and an adapter that reads from it. When the
        // command already exists, only a reload is requested.
        if (dbOutletsListCmd == null)
        {
            dbOutletsListCmd = DbOutlets.getOutletsWithExtendedLastVisitInfo(mAttendeesId, mFiltersParams, mOutletsFilter);

            mAdapter = new OutletsListAdapter(this, listView, this)
            {
                @Override
                protected List<OutletModel> queryForItems()
                {
                    return dbOutletsListCmd.getList();
                }
            };
            // The executed map, clone flag and restored position must be set before the adapter is
            // attached to the list.
            mAdapter.setSessionExecutedOutlet(mSessionExecutedOutletList);
            mAdapter.setIsClone(mIsClone);
            if (mIsMultiSelect)
                mAdapter.setOnCountChangeListener(checkedCount ->
                    mFragmentToolbar.setTitle(getResources().getString(R.string.svm_select_outlets) +
                            (checkedCount > 0 ? " (" + String.valueOf(checkedCount) + ")" : "")));
            mAdapter.onSelectedPositionChanged(mSelectedPosition);

            listView.setAdapter(mAdapter);
        } else
        {
            refreshOutletsList();
        }
    }

    private boolean isAllItemsSelected()
    {
        // Returns true only if every row's id is a selection key; an empty list counts as all
        // selected.
        for (int i = 0; i < mAdapter.getCount(); ++i)
        {
            if (!mSelectedOutlets.keySet().contains(mAdapter.getItemId(i)))
            {
                return false;
            }
        }
        return true;
    }

    private void refreshOutletsList()
    {
        mUpdateListAction.run();
    }

    private void doUpdateList()
    {
        // Does nothing before initOutletList has built the command. The command is rerun with the
        // current attendee and filters, and then the adapter reloads from it.
        if (dbOutletsListCmd != null)
        {
            dbOutletsListCmd.updateOutletsWithExtendedVisitInfo(mAttendeesId, mFiltersParams);
            mAdapter.update();
        }
    }

    private void showWarning()
    {
        // The message is formatted with the 500 limit, and its text is drawn in the brand color.
        Snackbar snack = Snackbar.make(getView(), String.format(getString(R.string.label_distribution_select_error), MAX_MULTI_SELECT_COUNT), Snackbar.LENGTH_LONG);

        View view = snack.getView();
        TextView texthView = view.findViewById(R.id.snackbar_text);
        texthView.setTextColor(getResources().getColor(R.color._color_brand));

        snack.show();
    }

    @Override
    public boolean filterValidate(String customSql)
    {
        // A null candidate, or one equal to the current SQL, counts as valid without a query.
        // Otherwise the candidate is swapped into the params, checked on a fresh query built
        // without the outlet-filter list, and the previous SQL is put back.
        boolean isValid = true;

        String actual = mFiltersParams.customFilterSQL;
        if (customSql != null && !TextUtils.equals(customSql, actual))
        {
            mFiltersParams.customFilterSQL = customSql;
            isValid = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, null).validateSql();
            mFiltersParams.customFilterSQL = actual;
        }

        return isValid;
    }
    @Override
    public String getFilterSqlExpression()
    {
        // Needs the command built in initOutletList.
        return dbOutletsListCmd.getFilter();
    }

    @Override
    public HashMap<Long, String> getSelectedItems()
    {
        // Returns the live map, so the adapter's changes go straight into the selection that Done
        // returns.
        return mSelectedOutlets;
    }

    @Override
    public ArrayList<String> getHighlightedItems()
    {
        return mHighlightItems;
    }

    @Override
    public boolean isMultiSelect()
    {
        return mIsMultiSelect;
    }

    @Override
    public HashMap<Long, String> getInitialOutletsForEvent()
    {
        return mInitialOutletsForEvent;
    }

    @Override
    public String getEventId()
    {
        return mFiltersParams.eventId;
    }

    @Override
    public void clearSelectedItems()
    {
        // In clone mode, clearing leaves the initial outlets selected rather than emptying the
        // map.
        mSelectedOutlets.clear();
        if (mIsClone)
        {
            mSelectedOutlets.putAll(mInitialOutletsForEvent);
        }
    }

    @Override
    public void updateMenu()
    {
        // The item exists only in multi-select mode; in other modes findItem finds nothing and the
        // method does nothing.
        MenuItem menuItem = mFragmentToolbar.getMenu().findItem(R.id.ab_menu_multiselect);
        if (menuItem != null)
        {
            boolean isAllItemsSelected = isAllItemsSelected();
            menuItem.setTitle(isAllItemsSelected ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
            menuItem.setIcon(isAllItemsSelected ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        }
    }

    @Override
    public boolean isAllowedMultiSelect()
    {
        // Allows a new pick while fewer than 500 are selected; for example, at 499 the pick is
        // allowed and brings the count to 500, and at 500 the warning is shown and false is
        // returned.
        boolean result = mSelectedOutlets.size() < MAX_MULTI_SELECT_COUNT;
        if (!result)
            showWarning();

        return result;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
