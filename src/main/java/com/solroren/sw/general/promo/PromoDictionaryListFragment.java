/*
 * Shows the promo dictionary as an expandable list in one of two modes: grouped by promo activity,
 * or grouped by outlet. A toolbar item switches between them. initList runs a DbPromoDictionary
 * query command with the current PromoFilter (search, sort, client, brand) and OutletFilters, and
 * wraps the result in the adapter for the active mode. showList then attaches that adapter to the
 * single ExpandableListView. Filter, search and sort changes run updateList, which queries again
 * into the existing adapter. Selected positions, the expanded group ids, the mode and both filter
 * objects are saved in the bundle. A chosen promo id goes to the parent fragment when it
 * implements OnPromoSelectionListener.
 */
package com.solroren.sw.general.promo;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.promo.PromoActivityModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.EmptyViewUtil;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.promo.db.DbPromoDictionary;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.util.ArrayList;

public class PromoDictionaryListFragment extends ToolbarFragment implements
        GroupIndicatorClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupClickListener {


    /**
     * Marks "no selection" for a group position and a child position alike.
     */
    public static final int UNSELECTED_POSITION = -1;

    private static final String FILTER_TAG = "PromoDictionaryFragment.FILTER_TAG";
    /**
     * These negative ids keep the two promo filters apart from the outlet filter keys 0 to 12 used
     * in getFiltersList; onFilterSelected passes every other id to OutletFilters.
     */
    private static final int FILTER_ID_PROMO_CLIENT = -1;
    private static final int FILTER_ID_PROMO_BRAND = -2;

    /**
     * Ids of the four sort options; getSelectedSortId always reports date ascending as the initial
     * choice.
     */
    private static final int SORT_DATE_ASC_ID = 1005;
    private static final int SORT_DATE_DESC_ID = 1006;
    private static final int SORT_NAME_ASC_ID = 1007;
    private static final int SORT_NAME_DESC_ID = 1008;

    private static final String BUNDLE_EXPANDED_GROUPS_KEY = "BUNDLE_EXPANDED_GROUPS_KEY";
    private static final String BUNDLE_GROUP_POSITION_KEY = "BUNDLE_GROUP_POSITION_KEY";
    private static final String BUNDLE_CHILD_POSITION_KEY = "BUNDLE_CHILD_POSITION_KEY";
    private static final String TAG_ADAPTER_TYPE = "TAG_ADAPTER_TYPE";
    private static final String TAG_PROMO_ACTIVITY = "TAG_PROMO_ACTIVITY";
    private static final String TAG_PROMO_OUTLET = "TAG_PROMO_OUTLET";
    private static final String BUNDLE_FILTER_STATE = "BUNDLE_FILTER_STATE";
    private static final String BUNDLE_OUTLETS_FILTER_STATE = "BUNDLE_OUTLETS_FILTER_STATE";

    /**
     * Holds the string form of the adapter group ids, not positions, so an expanded group can be
     * found again after the list is rebuilt; it is an ArrayList so it fits putStringArrayList.
     */
    private ArrayList<String> mExpandedGroups = new ArrayList<>();
    private int mGroupPosition = UNSELECTED_POSITION;
    private int mChildPosition = UNSELECTED_POSITION;
    /**
     * Each mode check compares against TAG_PROMO_ACTIVITY only, so any other value is handled as
     * outlet mode.
     */
    private String mAdapterType = TAG_PROMO_ACTIVITY;
    private PromoFilter mFilterState;
    private OutletFilters mOutletFilters;
    /**
     * Only the command for the active mode is created by initList; the other one stays null or
     * keeps an older result.
     */
    private DbPromoDictionary.DbPromoActivitiesListCmd dbPromoActivitiesListCmd;
    private DbPromoDictionary.DbPromoOutletsListCmd dbPromoOutletsListCmd;

    private ExpandableListView mList;
    /**
     * initList sets the other mode's adapter to null, so only the active mode's adapter is ever
     * used.
     */
    private PromoActivitiesDictionaryListAdapter mAdapterPromoActivity;
    private PromoOutletsDictionaryListAdapter mAdapterPromoOutlet;

    public static PromoDictionaryListFragment getInstance() {
        return new PromoDictionaryListFragment();
    }

    @Override
    public Integer getFragmentNameId() {
        return (R.string.promo_dictionary_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inside MainBoardActivity the toolbar shows the navigation drawer; any other host gets a
        // back arrow.
        if (requireActivity() instanceof MainBoardActivity) {
            mUseNavigationDrawer = true;
        } else {
            mShowNavigationBack = true;
        }

        mToolbarUseMode = 2;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container,
                             Bundle savedInstanceState) {
        // The restored mode, positions and filters must be in place before initList below, because
        // the query and adapter are built from them.
        if (savedInstanceState != null) {
            mAdapterType = savedInstanceState.getString(TAG_ADAPTER_TYPE);
            mGroupPosition = savedInstanceState.getInt(BUNDLE_GROUP_POSITION_KEY);
            mChildPosition = savedInstanceState.getInt(BUNDLE_CHILD_POSITION_KEY);
            mExpandedGroups = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY);
            mFilterState = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE);
            mOutletFilters = savedInstanceState.getParcelable(BUNDLE_OUTLETS_FILTER_STATE);
        }

        if (mFilterState == null) {
            mFilterState = new PromoFilter();
        }

        // Only a new OutletFilters loads its initial outlet scope from the database; a restored
        // one keeps its parcelled scope.
        if (mOutletFilters == null) {
            mOutletFilters = new OutletFilters();
            mOutletFilters.mInitialOutletsScope = DbPromoDictionary.getOutletListForFilter();
        }

        // initList has to run before the emptiness check below, because that check reads the items
        // of the command it creates.
        initList();


        getToolbarActivity().setTitle(Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                ? R.string.promo_dictionary_title : R.string.promo_dictionary_title_mk);

        mList = new ExpandableListView(getActivity());
        // With no built-in indicator, expanding and collapsing go through onIndicatorClick; the
        // fragment passes itself to both adapters.
        mList.setGroupIndicator(null);
        mList.setId(R.id.promo_dictionary_list);

        // Despite its name, this is true when the active mode's query, of either kind, returned at
        // least one group; otherwise an empty view is shown in place of the list.
        boolean outletsListNotEmpty = ((mAdapterType.equals(TAG_PROMO_ACTIVITY)
                ? (dbPromoActivitiesListCmd.getItems().isEmpty())
                : (dbPromoOutletsListCmd.getItems().isEmpty()))) ? false : true;

        showList();
        container.addView(mList);
        if (!outletsListNotEmpty) {
            View emptyView = EmptyViewUtil.addEmptyView(getContext(), null);
            container.addView(emptyView);
            mList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are set here rather than in onCreateView; mList always exists by now, even
        // when the empty view was shown instead.
        mList.setOnGroupClickListener(this);
        mList.setOnGroupCollapseListener(this);
        mList.setOnGroupExpandListener(this);
        mList.setOnChildClickListener(this);

        // Without saved expanded groups, no groups need restoring.
        if (mExpandedGroups.size() == 0)
            return;

        // Saved ids are matched to current positions. Example: saved "42" and group 3 has id 42,
        // so expandGroup(3) runs; onGroupExpand then finds "42" already stored and does not add it
        // twice.
        if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            for (int i = 0, length = mAdapterPromoActivity.getGroupCount(); i < length; i++) {
                long groupId = mAdapterPromoActivity.getGroupId(i);
                if (mExpandedGroups.contains(String.valueOf(groupId))) {
                    mList.expandGroup(i);
                }
            }
        } else {
            for (int i = 0, length = mAdapterPromoOutlet.getGroupCount(); i < length; i++) {
                long groupId = mAdapterPromoOutlet.getGroupId(i);
                if (mExpandedGroups.contains(String.valueOf(groupId))) {
                    mList.expandGroup(i);
                }
            }
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.add(Menu.NONE, R.id.ab_promo_dictionary_switch_mode, Menu.NONE, R.string.label_promo_dictionary_mode).
                setIcon(R.drawable._ic_ab_change)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.ab_promo_dictionary_switch_mode) {
            // Positions and expanded ids from one mode mean nothing in the other, so they are
            // reset before initList builds the new query and adapter and showList swaps it into
            // the same list view.
            mAdapterType = mAdapterType.equals(TAG_PROMO_ACTIVITY)
                    ? TAG_PROMO_OUTLET
                    : TAG_PROMO_ACTIVITY;

            mGroupPosition = UNSELECTED_POSITION;
            mChildPosition = UNSELECTED_POSITION;
            mExpandedGroups.clear();
            initList();
            showList();
            mExpandedGroups.clear();
        } else {
            return super.onMenuItemClick(item);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(TAG_ADAPTER_TYPE, mAdapterType);
        outState.putInt(BUNDLE_GROUP_POSITION_KEY, mGroupPosition);
        outState.putInt(BUNDLE_CHILD_POSITION_KEY, mChildPosition);
        outState.putStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY, mExpandedGroups);
        outState.putParcelable(BUNDLE_FILTER_STATE, mFilterState);
        outState.putParcelable(BUNDLE_OUTLETS_FILTER_STATE, mOutletFilters);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getSelectedSortId() {
        // Always date ascending, which is also the order the first entry of getSortList builds.
        return SORT_DATE_ASC_ID;
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> lItems = new ArrayList<>();
        // Each sort string is an SQL ORDER BY fragment; julianday with 'localtime' and 'start of
        // day' compares DateFrom by local calendar day only, and COLLATE LOCALIZED orders names by
        // the device locale.
        lItems.add(new SortHelper.SortModel(SORT_DATE_ASC_ID, getString(R.string.label_promo_sort_date_asc),
                " julianday(DateFrom, 'localtime', 'start of day') ASC "));
        lItems.add(new SortHelper.SortModel(SORT_DATE_DESC_ID, getString(R.string.label_promo_sort_date_desc),
                " julianday(DateFrom, 'localtime', 'start of day') DESC "));
        lItems.add(new SortHelper.SortModel(SORT_NAME_ASC_ID, getString(R.string.label_promo_sort_name_asc),
                " Name COLLATE LOCALIZED ASC "));
        lItems.add(new SortHelper.SortModel(SORT_NAME_DESC_ID, getString(R.string.label_promo_sort_name_desc),
                " Name COLLATE LOCALIZED DESC "));
        return lItems;
    }

    @Override
    public void onSearchChanged(String value) {
        // Search and sort values are stored in the PromoFilter and used by the next query;
        // updateList keeps the same adapter.
        mFilterState.setSearchFilter(value);
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        mFilterState.setSortOrder(sortModel.mSortStr);
        updateList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> lFilters = super.getFiltersList();

        // The filter set is built only while hasFilters() is false; after that the existing one is
        // returned, including when onFilterSelected calls this again.
        if (!hasFilters()) {
            lFilters.put(FILTER_ID_PROMO_CLIENT, initPromoClientFilter());
            lFilters.put(FILTER_ID_PROMO_BRAND, initPromoBrandFilter());

            // Geography group
            Filter geoMultiLevelFilter = mOutletFilters.initGeographyMultiLevelFilter(getActivity());
            // Geography opens a new group of outlet filters after the two promo filters.
            geoMultiLevelFilter.setIsStartOfNewGroup(true);
            lFilters.put(0, geoMultiLevelFilter);

            // Classification
            lFilters.put(1, mOutletFilters.initClassificationFilter(getActivity()));
            lFilters.put(2, mOutletFilters.initAltClassificationFilter(getActivity()));

            // The responsible person and route filters exist only in Supervisor mode; the route
            // filter depends on the responsible person filter, just as the network filter depends
            // on the network type filter.
            if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
                // Responsible person
                Filter responsiblePersonFilter = mOutletFilters.initResponsiblePersonFilter(getActivity(), true);
                lFilters.put(5, responsiblePersonFilter);
                lFilters.put(6, mOutletFilters.initRouteFilter(getActivity(), responsiblePersonFilter));
            }
            // Network type
            Filter networkTypeFilter = mOutletFilters.initNetworkTypeFilter(getActivity());
            lFilters.put(7, networkTypeFilter);
            lFilters.put(8, mOutletFilters.initNetworkFilter(getActivity(), networkTypeFilter));

            // Format
            lFilters.put(9, mOutletFilters.initFormatFilter(getActivity()));

            // Status
            lFilters.put(10, mOutletFilters.initStatusFilter(getActivity()));
            lFilters.put(12, mOutletFilters.initNetworkExtFormatsFilter(getActivity()));
        }

        return lFilters;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // For client and brand, the chosen item's filterStringId is stored, or an empty string
        // when the value was cleared to null.
        switch (filter.getFilterId()) {
            case FILTER_ID_PROMO_CLIENT:
                mFilterState.setPromoClient(filter.getFilterValue() != null
                        ? ((ListItemValueModel) filter.getFilterValue()).filterStringId : "");
                break;
            case FILTER_ID_PROMO_BRAND:
                mFilterState.setPromoBrand(filter.getFilterValue() != null
                        ? ((ListItemValueModel) filter.getFilterValue()).filterStringId : "");
                break;
            default:
                mOutletFilters.onFilterSelected(filter, getFiltersList(), getContext());
        }

        // The old selection's positions may not exist in the new result, so the highlight moves to
        // group 0, child 0 before the query runs again.
        setSelectedPosition(0, 0);
        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilterState.clearFilters();
        mOutletFilters.clean();
        setSelectedPosition(0, 0);
        updateList();
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns the activities command's SQL filter whenever that command exists, even in outlet
        // mode; it is null only when no activities query has been built.
        return this.dbPromoActivitiesListCmd != null
                ? dbPromoActivitiesListCmd.getSqlFilter().toString()
                : null;
    }

    @Override
    public void onIndicatorClick(int groupPosition) {
        // The choice to expand or collapse comes from mExpandedGroups, not from the view, and the
        // expand and collapse callbacks keep that list in step.
        if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            if (mExpandedGroups.contains(String.valueOf(mAdapterPromoActivity.getGroupId(groupPosition)))) {
                mList.collapseGroup(groupPosition);
            } else {
                mList.expandGroup(groupPosition);
            }
        } else {
            if (mExpandedGroups.contains(String.valueOf(mAdapterPromoOutlet.getGroupId(groupPosition)))) {
                mList.collapseGroup(groupPosition);
            } else {
                mList.expandGroup(groupPosition);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // In activity mode the group's promo id is reported, and the child position only sets the
        // highlight; in outlet mode the child is the PromoActivityModel whose id is reported.
        if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            mAdapterPromoActivity.getChild(groupPosition, childPosition);
            mAdapterPromoActivity.setSelectedPosition(groupPosition, childPosition);
            performSelection(mAdapterPromoActivity.getGroup(groupPosition).mId);

        } else {
            PromoActivityModel selectedActivity = mAdapterPromoOutlet.getChild(groupPosition, childPosition);
            mAdapterPromoOutlet.setSelectedPosition(groupPosition, childPosition);
            performSelection(selectedActivity.mId);
        }


        // These positions are saved to the bundle and applied again by initList and showList.
        mGroupPosition = groupPosition;
        mChildPosition = childPosition;
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // The listener is removed for 1000 ms and then set again, so repeated taps in that window
        // are ignored.
        mList.setOnGroupClickListener(null);
        mList.postDelayed(() -> mList.setOnGroupClickListener(PromoDictionaryListFragment.this), 1000);

        // Only activity mode reports a selection on a group tap; outlet mode just records the
        // position.
        if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            performSelection(mAdapterPromoActivity.getGroup(groupPosition).mId);
            mAdapterPromoActivity.setSelectedPosition(groupPosition, UNSELECTED_POSITION);
        } else {
            mAdapterPromoOutlet.getGroup(groupPosition);
        }
        mGroupPosition = groupPosition;
        mChildPosition = UNSELECTED_POSITION;
        // Returning true consumes the tap, so tapping a group never expands it; only the indicator
        // does.
        return true;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            // The group's id string is removed; a group that was never stored leaves the list
            // unchanged.
            mExpandedGroups.remove(String.valueOf(mAdapterPromoActivity.getGroupId(groupPosition)));
        } else {
            mExpandedGroups.remove(String.valueOf(mAdapterPromoOutlet.getGroupId(groupPosition)));
        }

    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            String groupKey = String.valueOf(mAdapterPromoActivity.getGroupId(groupPosition));
            // The contains check stops duplicates, for example when onActivityCreated expands a
            // group whose id is already stored.
            if (!mExpandedGroups.contains(groupKey))
                mExpandedGroups.add(groupKey);
        } else {
            String groupKey = String.valueOf(mAdapterPromoOutlet.getGroupId(groupPosition));
            if (!mExpandedGroups.contains(groupKey))
                mExpandedGroups.add(groupKey);
        }
    }

    /**
     * Sets the highlight on whichever adapter is active; the stored mGroupPosition and
     * mChildPosition are not changed.
     */
    private void setSelectedPosition(int groupPosition, int childPosition) {
        if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            mAdapterPromoActivity.setSelectedPosition(groupPosition, childPosition);
        } else {
            mAdapterPromoOutlet.setSelectedPosition(groupPosition, childPosition);
        }
    }

    private Filter initPromoClientFilter() {
        // The list items come from DbPromoDictionary, and both promo filters share FILTER_TAG.
        ListAdapter adapter = new ListAdapter<>(getActivity(), DbPromoDictionary.getClientFilter(getActivity()));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_CLIENT, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(getString(R.string.label_promo_client_filter))
                .build();
    }

    private Filter initPromoBrandFilter() {
        ListAdapter adapter = new ListAdapter<>(getActivity(), DbPromoDictionary.getBrandFilter(getActivity()));

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_BRAND, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(getString(R.string.label_promo_brand_filter))
                .build();
    }

    /**
     * Builds a new query with the current filters and a new adapter for the active mode, and sets
     * the other mode's adapter to null. The adapter gets the stored selection even when a position
     * is UNSELECTED_POSITION.
     */
    private void initList() {
        if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            mAdapterPromoOutlet = null;
            dbPromoActivitiesListCmd = DbPromoDictionary.getPromoActivitiesList(mFilterState, mOutletFilters);
            mAdapterPromoActivity = new PromoActivitiesDictionaryListAdapter(getActivity(),
                    dbPromoActivitiesListCmd.getItems(), this);
            mAdapterPromoActivity.setSelectedPosition(mGroupPosition, mChildPosition);
            mAdapterPromoActivity.setFilters(mFilterState, mOutletFilters);

        } else {
            mAdapterPromoActivity = null;
            dbPromoOutletsListCmd = DbPromoDictionary.getPromoOutletsList(mFilterState, mOutletFilters);
            mAdapterPromoOutlet = new PromoOutletsDictionaryListAdapter(getActivity(),
                    dbPromoOutletsListCmd.getItems(), this);
            mAdapterPromoOutlet.setSelectedPosition(mGroupPosition, mChildPosition);
            mAdapterPromoOutlet.setFilters(mFilterState, mOutletFilters);

        }
    }

    private void showList() {
        if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            //Promo Activities List
            mList.setAdapter(mAdapterPromoActivity);

            // The selection is applied again only when both positions are set; a group-only
            // selection keeps what initList already gave the adapter.
            if (mGroupPosition != UNSELECTED_POSITION && mChildPosition != UNSELECTED_POSITION) {
                mAdapterPromoActivity.setSelectedPosition(mGroupPosition, mChildPosition);
            }
        } else {
            //Promo Outlets List
            mList.setAdapter(mAdapterPromoOutlet);

            if (mGroupPosition != UNSELECTED_POSITION && mChildPosition != UNSELECTED_POSITION) {
                mAdapterPromoOutlet.setSelectedPosition(mGroupPosition, mChildPosition);
            }
        }
    }

    /**
     * Runs the existing command again and gives its items to the existing adapter, so the adapter
     * instance and mExpandedGroups remain.
     */
    private void updateList() {

        if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            dbPromoActivitiesListCmd.update(mFilterState, mOutletFilters);

            mAdapterPromoActivity.setGroups(dbPromoActivitiesListCmd.getItems());
            mAdapterPromoActivity.setFilters(mFilterState, mOutletFilters);
            mAdapterPromoActivity.notifyDataSetChanged();
        } else {
            dbPromoOutletsListCmd.update(mFilterState, mOutletFilters);

            mAdapterPromoOutlet.setGroups(dbPromoOutletsListCmd.getItems());
            mAdapterPromoOutlet.setFilters(mFilterState, mOutletFilters);
            mAdapterPromoOutlet.notifyDataSetChanged();
        }

    }

    private void performSelection(long id) {
        // The id goes out only as a String and only to a parent fragment that implements the
        // listener; otherwise the selection goes nowhere.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PromoDetailsActivity.OnPromoSelectionListener)
            ((PromoDetailsActivity.OnPromoSelectionListener) parentFragment).onPromoSelection(String.valueOf(id));
    }
}
