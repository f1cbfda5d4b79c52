/*
 * Base toolbar fragment for supervisor visit outlet lists: it builds the toolbar filters and sort
 * options, keeps the user's choices in a ListState, and asks the subclass to reload through
 * refreshList whenever a filter, the search text or a reset changes that state. Filter sources are
 * database-backed adapters queried with the initial scopes held in the same ListState, and
 * reInitFilterSource rebuilds them after those scopes change. The search string also lives in the
 * fragment arguments so that it survives tab switches and recreation. Sorting by distance first
 * checks that GPS is enabled, and onCancellClick from the GPS prompt clears that sort.
 */
package com.solroren.sw.supervisor.visit;

import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.GeographyMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletAltClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.supervisor.gps.dialogs.GpsInfoDialog;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;
import com.solroren.sw.supervisor.visit.db.ListState;

import java.util.ArrayList;

public abstract class BaseSupervisorVisit extends ToolbarFragment implements GpsInfoDialog.OnCancellClickListener
{
    /**
     * Ids of the two extra sort entries added in getSortList, next to the distance sort, which
     * uses a resource id instead.
     */
    public static final int DEF_SORT_VISITED = 1003;
    public static final int DEF_SORT_NOT_VISITED = 1004;
    /**
     * Holds every current filter selection, the search text and the initial scopes used to query
     * filter sources; it is parcelled on save and restored in onCreate.
     */
    protected ListState mListState;
    /**
     * When set, onResume reapplies mSortByDistanceModel; it is saved across recreation and cleared
     * when the GPS prompt is cancelled.
     */
    protected boolean mSortByDistance;
    private SortHelper.SortModel mSortByDistanceModel;
    private GpsInfoDialog mGpsDialog;
    /**
     * Last value passed to setUserVisibleHint; onSaveInstanceState reads it to decide whether the
     * search text must be taken from the arguments.
     */
    boolean isVisibleToUser;

    //Filter tag
    private final String FILTER_TAG = "FILTER_TAG";

    //Filter IDs
    private final int FILTER_ID_GEOGRAPHY = 1;
    /**
     * Each id is the SparseArray key, the id given to the builder and the case label in both
     * onFilterSelected and reInitFilterSource, so a new filter needs an entry in all three places.
     */
    private final int FILTER_ID_MAIN_CLASSIFICATION = 2;
    private final int FILTER_ID_ALT_CLASSIFICATION = 3;
    private final int FILTER_ID_SYNC_POINT = 4;
    private final int FILTER_ID_RESPONCE_PERSON = 5;
    private final int FILTER_ID_NETWORK_TYPE = 6;
    private final int FILTER_ID_NETWORK = 7;
    private final int FILTER_ID_FORMAT = 8;
    private final int FILTER_ID_STATUS = 9;
    private final int FILTER_ID_EXTERNAL_FORMAT = 10;
    private final int FILTER_ID_SCHEDULED = 11;
    private final int FILTER_ID_VISITED_OUTLETS = 12;
    private final int FILTER_ID_MERCH_WITH_VISITS = 13;
    /**
     * This filter is put into the list only when initLastSoldFilter returns non-null.
     */
    private final int FILTER_ID_LAST_SOLD = 14;

    //keys for bundle
    private String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";
    /**
     * Keys for the saved instance state written in onSaveInstanceState and read back in onCreate.
     */
    private String BUNDLE_KEY_SORT_BY_DISTANCE = "BUNDLE_KEY_SORT_BY_DISTANCE";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A first start gets an empty ListState; a recreation restores the parcelled one together
        // with the distance-sort flag.
        if (savedInstanceState == null)
        {
            mListState = new ListState();
        } else
        {
            mListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
            if (mListState != null)
            {
                // The restored search text is copied into the arguments, where getLastSearchQuery
                // reads it to refill the search field.
                Bundle arg = getArguments();
                arg.putString("BUNDLE_KEY_SEARCH_STRING", mListState.mSearchString);
            }
            mSortByDistance = savedInstanceState.getBoolean(BUNDLE_KEY_SORT_BY_DISTANCE);
        }

        // Rows where both Latitude and Longitude are null make the first term 1 and all other rows
        // 0, so ascending order puts outlets without coordinates last and sorts the rest by
        // distance; the #GPS tokens stay unresolved in this string.
        String orderByDistance = " Latitude ISNULL AND Longitude ISNULL ASC, "
                + "distance(#GPS_LATITUDE, #GPS_LONGITUDE, Latitude, Longitude) ASC ";
        // Built once per onCreate and reused by getSortList and onResume, so both refer to the
        // same model instance.
        mSortByDistanceModel = new SortHelper.SortModel(R.id.outletlist_sort_by_distance,
                                        R.string.label_outlet_sort_by_distance, orderByDistance);
    }

    @Override
    protected SparseArray<Filter> getFiltersList()
    {
        // The list from super is filled only while hasFilters() is false; later calls return it
        // unchanged, which lets reInitFilterSource walk the existing filters.
        SparseArray<Filter> filterSources = super.getFiltersList();
        if (!hasFilters())
        {
            filterSources.put(FILTER_ID_GEOGRAPHY, initGeography());
            filterSources.put(FILTER_ID_SYNC_POINT, initFilterSyncPoint());
            filterSources.put(FILTER_ID_MAIN_CLASSIFICATION, initFilterGenClass());
            filterSources.put(FILTER_ID_ALT_CLASSIFICATION, initFilterAltClass());
            filterSources.put(FILTER_ID_RESPONCE_PERSON, initFilterRespPerson());
            filterSources.put(FILTER_ID_MERCH_WITH_VISITS, initFilterMerchWithVisits());
            filterSources.put(FILTER_ID_NETWORK_TYPE, initFilterNetworkType());
            filterSources.put(FILTER_ID_NETWORK, initFilterNetwork());
            filterSources.put(FILTER_ID_FORMAT, initFilterFormat());
            filterSources.put(FILTER_ID_STATUS, initFilterStatus());
            filterSources.put(FILTER_ID_EXTERNAL_FORMAT, initFilterExternalFormat());
            filterSources.put(FILTER_ID_SCHEDULED, initFilterPlanned());
            filterSources.put(FILTER_ID_VISITED_OUTLETS, initVisitedFilter());

            // This filter is optional: a null result leaves key FILTER_ID_LAST_SOLD absent instead
            // of storing a null entry.
            Filter customFilter = initLastSoldFilter();
            if (customFilter != null)
            {
                filterSources.put(FILTER_ID_LAST_SOLD, customFilter);
            }
        }
        return filterSources;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Dismisses a GPS prompt left open by checkGpsConection so it does not stay up while the
        // fragment is paused; the reference is kept afterwards.
        if (mGpsDialog != null)
        {
            mGpsDialog.dismiss();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplies the distance sort on every resume while the flag is set, including after
        // restoration from saved state.
        if (mSortByDistance)
        {
            onSortChanged(mSortByDistanceModel);
        }
    }

    /**
     * Called after any filter, search or reset change so that the subclass reloads its list from
     * mListState.
     */
    protected abstract void refreshList();

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateToolbarMenu(menu, inflater);
        ToolbarActivity activity = (ToolbarActivity) getActivity();
        //Lock the navigation drawer on the another events tab, unlock it elsewhere
        activity.setDrawerLocked(this instanceof SupervisorAnotherEventsFragment);
    }

    /**
     * Tree filter over geography, scoped by mListState.mInitialGeographyOls; it starts with an
     * empty TreeListValueModel, so nothing is selected.
     */
    protected Filter initGeography()
    {
        GeographyMLMSFilterAdapter source = new GeographyMLMSFilterAdapter(getActivity(), mListState.mInitialGeographyOls);

        Filter filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_GEOGRAPHY, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.label_outlet_routes_geography))
                .build();

        ((TreeListFilter) filter).setFilterExtraData(source);
        // An empty value model marks the filter as holding no selection until the user picks
        // nodes.
        filter.setFilterValue(new TreeListValueModel());
        return filter;
    }


    protected Filter initFilterAltClass()
    {
        // Passed to the adapter as false, so classification nodes are built without the empty
        // ones.
        boolean showEmptyNodes = false;
        OutletAltClassificationMLMSFilterAdapter altClassFilterSource = new OutletAltClassificationMLMSFilterAdapter(getActivity(), showEmptyNodes, mListState.mInitialGeographyOls);

        Filter filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_ALT_CLASSIFICATION, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_alt_classification))
                .build();

        ((TreeListFilter) filter).setFilterExtraData(altClassFilterSource);
        filter.setFilterValue(new TreeListValueModel());
        return filter;
    }

    protected Filter initFilterGenClass()
    {
        // Same setup as initFilterAltClass but for the main classification tree, with the same
        // geography scope.
        boolean showEmptyNodes = false;
        OutletClassificationMLMSFilterAdapter genClassFilterSource = new OutletClassificationMLMSFilterAdapter(getActivity(), showEmptyNodes, mListState.mInitialGeographyOls);

        Filter filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_MAIN_CLASSIFICATION, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_classification))
                .build();

        ((TreeListFilter) filter).setFilterExtraData(genClassFilterSource);
        filter.setFilterValue(new TreeListValueModel());

        return filter;
    }

    /**
     * Sync point list is built from DbCustomers for the initial outlet scope; the choice is read
     * later as filterIntId.
     */
    protected Filter initFilterSyncPoint()
    {
        ListAdapter customerFilter = new ListAdapter<>(getActivity(), DbCustomers.getCustomerList(mListState.mInitialOutletsScope));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SYNC_POINT, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_customer))
                .setFilterExtraData(customerFilter)
                .build();
    }

    /**
     * Response-person list is limited both by the initial person set and by the outlet scope; the
     * choice is read later as filterStringId.
     */
    protected Filter initFilterRespPerson()
    {
        ListAdapter respPersonFilter = new ListAdapter<>(getActivity(), DbSvmVisit.getResponsePerson(mListState.mInitialRespPersons, mListState.mInitialOutletsScope));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_RESPONCE_PERSON, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_response_person))
                .setFilterExtraData(respPersonFilter)
                .build();
    }

    /**
     * Merchandisers-with-visits list for the initial outlet scope; the choice is stored as
     * filterStringId.
     */
    protected Filter initFilterMerchWithVisits()
    {
        ListAdapter merchWithVisitsFilter = new ListAdapter<>(getActivity(), DbSvmVisit.getMerchWithVisits(mListState.mInitialOutletsScope));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_MERCH_WITH_VISITS, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_merch_visits))
                .setFilterExtraData(merchWithVisitsFilter)
                .build();
    }

    /**
     * Network types for the initial outlet scope; the selection is stored as the string form of
     * filterIntId.
     */
    protected Filter initFilterNetworkType()
    {
        ListAdapter networkTypeFilter = new ListAdapter<>(getActivity(), DbSvmVisit.getNetworkTypes(mListState.mInitialOutletsScope));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORK_TYPE, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_network_type))
                .setFilterExtraData(networkTypeFilter)
                .build();
    }

    /**
     * Networks for the initial outlet scope; the selection is stored as the string form of
     * filterIntId.
     */
    protected Filter initFilterNetwork()
    {
        ListAdapter networkFilter = new ListAdapter<>(getActivity(), DbSvmVisit.getNetworks(mListState.mInitialOutletsScope));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORK, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_network))
                .setFilterExtraData(networkFilter)
                .build();
    }

    /**
     * Formats for the initial outlet scope; unlike most lists, the selection is read as
     * filterStringId.
     */
    protected Filter initFilterFormat()
    {
        ListAdapter formatFilterSource = new ListAdapter<>(getActivity(), DbSvmVisit.getFormats(mListState.mInitialOutletsScope));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_FORMAT, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_format))
                .setFilterExtraData(formatFilterSource)
                .build();
    }

    /**
     * Status list for the initial outlet scope; the selection is stored as the string form of
     * filterIntId.
     */
    protected Filter initFilterStatus()
    {
        ListAdapter statusFilterSource = new ListAdapter<>(getActivity(), DbSvmVisit.getStatus(mListState.mInitialOutletsScope));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_status))
                .setFilterExtraData(statusFilterSource)
                .build();
    }

    protected Filter initFilterExternalFormat()
    {
        // The boolean argument is true only when mInitialOutletsScope is non-empty, and the
        // geography scope goes in as the second argument.
        ListAdapter externalFormatFilterSource = new ListAdapter<>(getActivity(), DbOutlets.getNetworkExtFormatsList(!TextUtils.isEmpty(mListState.mInitialOutletsScope), mListState.mInitialGeographyOls));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_EXTERNAL_FORMAT, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterExtraData(externalFormatFilterSource)
                .setFilterName(getString(R.string.svm_visit_filter_label_external_format))
                .build();
    }

    protected Filter initFilterPlanned()
    {
        // Uses mPlannedInitScope rather than the outlet scope to build the planned-outlet options.
        ListAdapter plannedFilterSource = new ListAdapter<>(getActivity(), DbSvmVisit.getPlanned(mListState.mPlannedInitScope));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SCHEDULED, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_planned_outlet))
                .setFilterExtraData(plannedFilterSource)
                .build();
    }

    protected Filter initVisitedFilter()
    {
        // Options come from mVisitedInitScope; onFilterSelected stores the chosen filterIntId as
        // an int, with -1 meaning no choice.
        ListAdapter visitedFilterSource = new ListAdapter<>(getActivity(),
                DbSvmVisit.getVisitedFilter(mListState.mVisitedInitScope));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_VISITED_OUTLETS, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(getString(R.string.svm_visit_filter_label_visited_outlets))
                .setFilterExtraData(visitedFilterSource)
                .build();
    }

    /**
     * Returns null unless the B_SELECT_GOODS_IN_ORDER preference is on and the shared
     * LastSoldOutletFilter instance has data; in either case getFiltersList leaves this filter
     * out.
     */
    protected Filter initLastSoldFilter()
    {
        Filter filter = null;
        boolean isShowingFilterInOrder = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();

        if (isShowingFilterInOrder)
        {
            // A singleton instance is used, so its state is shared with every other user of
            // getInstance.
            LastSoldOutletFilter lastSoldOutletFilter = LastSoldOutletFilter.getInstance();

            if (lastSoldOutletFilter.hasData()) {
                filter =
                        new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_LAST_SOLD, FILTER_TAG)
                                .setFilterName(R.string.label_order_filter_focus_outlet)
                                .setFilterExtraData(lastSoldOutletFilter)
                                .build();
            }
        }

        return filter;
    }

    /**
     * Replaces the data source of each existing filter with a fresh query over the current
     * ListState scopes while keeping the Filter objects; it does nothing before the filters have
     * been created.
     */
    protected void reInitFilterSource()
    {
        if (hasFilters()) {
            // Because hasFilters() is true here, getFiltersList returns the existing array without
            // building new filters.
            SparseArray<Filter> filters = getFiltersList();
            ListAdapter listAdapter;

            int filtersCount = filters.size();
            for (int i = 0; i < filtersCount; i++)
            {
                // The iteration goes by index and reads each key, because SparseArray keys are
                // sparse and are not indexes.
                int filterID = filters.keyAt(i);
                Filter filter = filters.get(filterID);

                switch (filterID)
                {
                    case FILTER_ID_GEOGRAPHY:
                        filter.resetFilterExtraData(
                                new GeographyMLMSFilterAdapter(getActivity(), mListState.mInitialGeographyOls));
                        break;
                    case FILTER_ID_MAIN_CLASSIFICATION:
                        filter.resetFilterExtraData(
                                new OutletClassificationMLMSFilterAdapter(getActivity(), false, mListState.mInitialGeographyOls));
                        break;
                    case FILTER_ID_ALT_CLASSIFICATION:
                        filter.resetFilterExtraData(
                                new OutletAltClassificationMLMSFilterAdapter(getActivity(), false, mListState.mInitialGeographyOls));
                        break;
                    case FILTER_ID_SYNC_POINT:
                        listAdapter = new ListAdapter<>(getActivity(),
                                DbCustomers.getCustomerList(mListState.mInitialOutletsScope));
                        filter.resetFilterExtraData(listAdapter);
                        break;
                    case FILTER_ID_RESPONCE_PERSON:
                        listAdapter = new ListAdapter<>(getActivity(),
                                DbSvmVisit.getResponsePerson(mListState.mInitialRespPersons, mListState.mInitialOutletsScope));
                        filter.resetFilterExtraData(listAdapter);
                        break;
                    case FILTER_ID_NETWORK_TYPE:
                        listAdapter = new ListAdapter<>(getActivity(),
                                DbSvmVisit.getNetworkTypes(mListState.mInitialOutletsScope));
                        filter.resetFilterExtraData(listAdapter);
                        break;
                    case FILTER_ID_NETWORK:
                        listAdapter = new ListAdapter<>(getActivity(),
                                DbSvmVisit.getNetworks(mListState.mInitialOutletsScope));
                        filter.resetFilterExtraData(listAdapter);
                        break;
                    case FILTER_ID_FORMAT:
                        listAdapter = new ListAdapter<>(getActivity(),
                                DbSvmVisit.getFormats(mListState.mInitialOutletsScope));
                        filter.resetFilterExtraData(listAdapter);
                        break;
                    case FILTER_ID_STATUS:
                        listAdapter = new ListAdapter<>(getActivity(), DbSvmVisit.getStatus(mListState.mInitialOutletsScope));
                        filter.resetFilterExtraData(listAdapter);
                        break;
                    case FILTER_ID_EXTERNAL_FORMAT:
                        listAdapter = new ListAdapter<>(getActivity(),
                                DbOutlets.getNetworkExtFormatsList(!TextUtils.isEmpty(mListState.mInitialOutletsScope),
                                        mListState.mInitialGeographyOls));
                        filter.resetFilterExtraData(listAdapter);
                        break;
                    case FILTER_ID_SCHEDULED:
                        filter.resetFilterExtraData(
                                new ListAdapter<>(getActivity(), DbSvmVisit.getPlanned(mListState.mPlannedInitScope)));
                        break;
                    case FILTER_ID_VISITED_OUTLETS:
                        filter.resetFilterExtraData(new ListAdapter<>(getActivity(),
                                        DbSvmVisit.getVisitedFilter(mListState.mVisitedInitScope)));
                        break;
                    case FILTER_ID_MERCH_WITH_VISITS:
                        filter.resetFilterExtraData(
                                new ListAdapter<>(getActivity(), DbSvmVisit.getMerchWithVisits(mListState.mInitialOutletsScope)));
                        break;
                    case FILTER_ID_LAST_SOLD:
                        // The last-sold source is reset only while the preference is still on;
                        // otherwise the filter keeps its old extra data.
                        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                            filter.resetFilterExtraData(LastSoldOutletFilter.getInstance());
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onFilterSelected(Filter filter)
    {
        // super runs first, then the filter's current value is copied into the matching ListState
        // field, and the list always refreshes at the end, even for an id no case handles.
        super.onFilterSelected(filter);
        switch (filter.getFilterId())
        {
            case FILTER_ID_GEOGRAPHY:
                // Geography checks for a non-null value instead of isSelected, so an empty
                // TreeListValueModel is still stored rather than cleared.
                mListState.mGeographyGuide = filter.getFilterValue() != null
                        ? ((TreeListValueModel) filter.getFilterValue())
                        : null;
                break;
            case FILTER_ID_MAIN_CLASSIFICATION:
                mListState.mClassification = filter.isSelected()
                        ? (TreeListValueModel) filter.getFilterValue()
                        : null;
                break;
            case FILTER_ID_ALT_CLASSIFICATION:
                mListState.mAltClassification = filter.isSelected()
                        ? (TreeListValueModel) filter.getFilterValue()
                        : null;
                break;
            case FILTER_ID_SYNC_POINT:
                // Integer ids are stored as strings, for example filterIntId 42 becomes "42"; a
                // deselected filter stores null.
                mListState.mFilterSyncPoint = filter.isSelected()
                        ? String.valueOf(((ListItemValueModel) filter.getFilterValue()).filterIntId)
                        : null;
                break;
            case FILTER_ID_RESPONCE_PERSON:
                mListState.mRespPerson = filter.isSelected()
                        ? ((ListItemValueModel) filter.getFilterValue()).filterStringId
                        : null;
                break;
            case FILTER_ID_NETWORK_TYPE:
                mListState.mNetworkTypes = filter.isSelected()
                        ? String.valueOf(((ListItemValueModel) filter.getFilterValue()).filterIntId)
                        : null;
                break;
            case FILTER_ID_NETWORK:
                mListState.mNetwork = filter.isSelected()
                        ? String.valueOf(((ListItemValueModel) filter.getFilterValue()).filterIntId)
                        : null;
                break;
            case FILTER_ID_FORMAT:
                mListState.mFormat = filter.isSelected()
                        ? ((ListItemValueModel) filter.getFilterValue()).filterStringId
                        : null;
                break;
            case FILTER_ID_STATUS:
                mListState.mStatus = filter.isSelected()
                        ? String.valueOf(((ListItemValueModel) filter.getFilterValue()).filterIntId)
                        : null;
                break;
            case FILTER_ID_EXTERNAL_FORMAT:
                mListState.mExternalFormat = filter.isSelected()
                        ? String.valueOf(((ListItemValueModel) filter.getFilterValue()).filterIntId)
                        : null;
                break;
            case FILTER_ID_SCHEDULED:
                mListState.mPlanned = filter.isSelected()
                        ? String.valueOf(((ListItemValueModel) filter.getFilterValue()).filterIntId)
                        : null;
                break;
            case FILTER_ID_VISITED_OUTLETS:
                // This field is an int, so "no choice" is -1 instead of null.
                mListState.mVisitState = filter.isSelected()
                        ? ((ListItemValueModel) filter.getFilterValue()).filterIntId
                        : -1;
                break;
            case FILTER_ID_MERCH_WITH_VISITS:
                mListState.mMerchWithVisits = filter.isSelected()
                        ? ((ListItemValueModel) filter.getFilterValue()).filterStringId
                        : null;
                break;
            case FILTER_ID_LAST_SOLD:
                // The custom filter gives its own string value and has no isSelected check, so
                // whatever it returns, including null, replaces the previous value.
                mListState.mLastSold = ((CustomFilter) filter).getStringValue();
                break;
        }
        refreshList();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList()
    {
        // Two visited-based orderings are added after the inherited entries: WasVisited descending
        // with names ascending, and WasVisited ascending with names descending.
        ArrayList<SortHelper.SortModel> sortList = super.getSortList();
        sortList.add(new SortHelper.SortModel(DEF_SORT_VISITED,
                R.string.svm_visit_sort_label_value_visited_outlets, " WasVisited DESC, Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(DEF_SORT_NOT_VISITED,
                R.string.svm_visit_sort_label_value_not_unvisited_outlets, " WasVisited ASC, Name COLLATE LOCALIZED DESC "));
        // The shared model from onCreate is added so that onResume and this list use the same
        // object.
        sortList.add(mSortByDistanceModel);
        return sortList;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored before the check so that onSaveInstanceState sees the latest
        // visibility.
        this.isVisibleToUser = isVisibleToUser;

        // When the tab is hidden, the current search text is written to the arguments so it can be
        // restored when the fragment is shown or recreated.
        if (mListState != null && !isVisibleToUser)
        {
            Bundle arg = getArguments();
            arg.putString("BUNDLE_KEY_SEARCH_STRING", mListState.mSearchString);
        }
    }

    @Override
    public void onSearchChanged(String searchText)
    {
        // A null or unchanged text is ignored, so repeated calls with the same string reload
        // nothing; for example "abc" against a stored "abc" does not refresh.
        if (searchText != null && !searchText.equals(mListState.mSearchString))
        {
            mListState.mSearchString = searchText;
            refreshList();
        }
    }

    @Override
    protected String getLastSearchQuery()
    {
        Bundle args = getArguments();
        // Routing the stored argument through onSearchChanged syncs ListState with it and
        // refreshes only if it differs; the method then returns the ListState value, which stays
        // unchanged when the argument is null.
        String searchQuery = args.getString("BUNDLE_KEY_SEARCH_STRING");
        onSearchChanged(searchQuery);
        return mListState.mSearchString;
    }

    @Override
    public void onCancellClick()
    {
        // Called when the GPS prompt is cancelled: it drops the distance sort selection and clears
        // the flag so onResume does not reapply it.
        cancelSortSelection();
        mSortByDistance = false;
    }

    @Override
    public void onFiltersReset()
    {
        super.onFiltersReset();
        // Clears the stored selections in ListState after super resets the toolbar filters, then
        // reloads the list.
        mListState.resetFilters();
        refreshList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // A hidden tab may hold the latest search text only in the arguments, so it is pushed into
        // mSearchHelper before the state is saved.
        if (!isVisibleToUser)
        {
            Bundle args = getArguments();
            String searchQuery = args.getString("BUNDLE_KEY_SEARCH_STRING");
            mSearchHelper.onSearchChanged(searchQuery);
        }
        // ListState and the sort flag are written before super runs, under the keys read back in
        // onCreate.
        outState.putParcelable(BUNDLE_LIST_STATE, mListState);
        outState.putBoolean(BUNDLE_KEY_SORT_BY_DISTANCE, mSortByDistance);
        super.onSaveInstanceState(outState);
    }

    protected boolean checkGpsConection()
    {
        // GPS counts as enabled only when the allowed-providers setting string contains "gps";
        // otherwise (an unset setting too) the prompt is shown and false is returned so the caller
        // does not go on.
        String provider = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (provider == null || !provider.contains("gps"))
        {  //if gps is disabled
            // The dialog is kept in mGpsDialog so onPause can dismiss it, and this fragment is
            // registered to receive the cancel click.
            mGpsDialog = GpsInfoDialog.newInstance();
            mGpsDialog.setOnCancellClickListener(this);
            mGpsDialog.show(getActivity().getSupportFragmentManager(), "gpsInfo");
            return false;
        }
        return true;
    }

}
