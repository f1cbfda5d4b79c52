/*
 * Shows a multi-select list of outlets for one subject type, lets the user narrow it with search,
 * toolbar filters and a map filter, and on Done writes the chosen outlet ids back through
 * DbSubjects. The selection map mSelectedOutlets is shared with OutletsListAdapter through the
 * IOutletListHelper methods, so the adapter and the Done handler see the same map. Every filter,
 * search or map change edits mFiltersParams and then calls refreshSubjectsList, which re-runs the
 * cached query command and reloads the adapter. mFiltersParams must exist before onCreateView
 * builds that command, and mIsTerritoryFilterVisible is set in onCreateView before getFiltersList
 * reads it.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.supervisor.outlets.OutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.IOutletListHelper;
import com.solroren.sw.general.outlets.OutletsListAdapter;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.outlets.OutletFilters;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.territory.TerritoryMapFilterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OutletsFragment extends ToolbarFragment implements IOutletListHelper
{
    private static final int LOADER_ID = 7;
    private static final int REQUEST_CODE_MAP_FILTER = 102;
    /**
     * Bundle keys for the filter state saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String BUNDLE_FILTERS_VALUE = "SubjectsFragmentNew.BUNDLE_FILTERS_VALUE";
    private OutletsListAdapter mAdapter;
    /**
     * Outlet id to name; null until initOutletList fills it, either from DbSubjects or from the
     * saved state.
     */
    private HashMap<Long, String> mSelectedOutlets = null;
    private boolean mCollapsedButtonState;
    private static final String KEY_SELECTED_OUTLETS = "KEY_SELECTED_OUTLETS";
    private static final String KEY_SELECTED_POSITION = "KEY_SELECTED_POSITION";
    private static final String KEY_COLLAPSED_STATE = "KEY_COLLAPSED_STATE";
    private static final String BUNDLE_FILTER_TYPE = "SubjectsFragmentNew.FILTER_TYPE";
    private static final String BUNDLE_FILTER_DATA = "SubjectsFragmentNew.FILTER_DATA";
    private static final String BUNDLE_FILTER_PARCELABLE_DATA = "SubjectsFragmentNew.FILTER_EXTRA_DATA";
    /**
     * -1 means no selected row; passed to the adapter in initOutletList.
     */
    private int mSelectedPosition = -1;
    private OutletFilters mFiltersParams;
    /**
     * -1 means no map filter is active; the map filter fields are saved only when this differs
     * from -1.
     */
    private int mMapFilterType;
    private double[] mMapFilterData;
    private Parcelable mMapFilterParcelableData;
    private SparseArray<Filter> mFiltersList;
    private int mSubjectTypeId;
    private String mAttendeesId = null;
    /**
     * Cached query, built once in initOutletList; later changes re-run it rather than replacing
     * it.
     */
    private DbOutlets.DbOutletsListCmd dbOutletsListCmd;
    private boolean mIsTerritoryFilterVisible;
    /**
     * Snapshot of the filter fields taken when the chosen-outlets filter (id 14) is turned on,
     * copied back when it is turned off.
     */
    private OutletFilters newFilterParams;
    private ArrayList<String> mOutletsFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;
        // No attendee id and no outlet id filter are set here, so both are passed as null to the
        // DbOutlets queries below.
        newFilterParams = new OutletFilters();
        mOutletsFilter = null;

        Bundle bundle = getActivity().getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is missing, so a missing subject type becomes 0.
        mSubjectTypeId = bundle.getInt("BUNDLE_KEY_SUBJECT_TYPE");

        if (savedInstanceState != null) {
            mFiltersParams = savedInstanceState.getParcelable(BUNDLE_FILTERS_VALUE);
            // Default -1 matches onSaveInstanceState, which leaves these keys out when no map
            // filter was active.
            mMapFilterType = savedInstanceState.getInt(BUNDLE_FILTER_TYPE, -1);
            mMapFilterData = savedInstanceState.getDoubleArray(BUNDLE_FILTER_DATA);
            mMapFilterParcelableData = savedInstanceState.getParcelable(BUNDLE_FILTER_PARCELABLE_DATA);
        } else {
            mFiltersParams = new OutletFilters();
            mMapFilterType = -1;
            // Runs only on a fresh start; restored filter params skip this scope setup.
            DbOutlets.initOutletIdsScope(mAttendeesId, mFiltersParams, mOutletsFilter);
        }

        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        // Builds "<label> (n)" when outlets are selected, e.g. 3 selected gives "<label> (3)", and
        // just the label otherwise; the adapter's count listener rewrites the title later.
        String title = String.format(Locale.getDefault(), "%s%s",
                getString(DbSubjects.getSubjectLabelId(mSubjectTypeId)),
                (mSelectedOutlets != null && mSelectedOutlets.size() > 0)
                        ? " (" + String.valueOf(mSelectedOutlets.size()) + ")"
                        : "");
        mFragmentToolbar.setTitle(title);

        ListViewEmpty mSubjectsList = new ListViewEmpty(getActivity());
        initOutletList(mSubjectsList, savedInstanceState);
        mSubjectsList.setAdapter(mAdapter);
        // Read later by getFiltersList to decide whether the territory filter (key 4) is added.
        mIsTerritoryFilterVisible = DbTerritoryFilters.hasMultipleTerritory(mFiltersParams.isLimitedOutlets);

        content.addView(mSubjectsList);
    }

    /**
     * Creates the query command and adapter only on the first call; later calls reuse them and
     * just refresh the rows.
     */
    private void initOutletList(ListViewEmpty view, Bundle savedInstanceState) {
        if (dbOutletsListCmd == null) {
            dbOutletsListCmd = DbOutlets.getOutletsWithExtendedLastVisitInfo(mAttendeesId, mFiltersParams, mOutletsFilter);
            // The adapter loads its rows by re-reading the cached command, so refreshing the
            // command and calling update is enough to change the list.
            mAdapter = new OutletsListAdapter(this, view, this) {
                @Override
                protected List<OutletModel> queryForItems() {
                    return dbOutletsListCmd.getList();
                }
            };
            // Keeps the title count in step with the adapter, using the same format as
            // onCreateView; a count of 0 drops the suffix.
            mAdapter.setOnCountChangeListener((count) -> {
                String title = String.format(Locale.getDefault(), "%s%s",
                        getString(DbSubjects.getSubjectLabelId(mSubjectTypeId)),
                        count > 0 ? " (" + String.valueOf(count) + ")" : "");
                mFragmentToolbar.setTitle(title);
            });
            // A fresh start loads the stored selection from DbSubjects; a restore takes selection,
            // row position and expand state from the saved bundle.
            if (savedInstanceState == null) {
                mSelectedOutlets = DbSubjects.getSelectedOutlets();
            } else {
                mSelectedPosition = savedInstanceState.getInt(KEY_SELECTED_POSITION);
                mCollapsedButtonState = savedInstanceState.getBoolean(KEY_COLLAPSED_STATE);
                mSelectedOutlets = (HashMap<Long, String>) savedInstanceState.getSerializable(KEY_SELECTED_OUTLETS);
            }
            // The position and the selection must be set before update so the first load shows
            // them.
            mAdapter.onSelectedPositionChanged(mSelectedPosition);
            mAdapter.update();
        } else {
            refreshSubjectsList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(KEY_SELECTED_OUTLETS, mSelectedOutlets);
        outState.putInt(KEY_SELECTED_POSITION, mSelectedPosition);
        outState.putBoolean(KEY_COLLAPSED_STATE, mCollapsedButtonState);
        outState.putParcelable(BUNDLE_FILTERS_VALUE, mFiltersParams);
        // Map filter fields are written only while a map filter is set; onCreate falls back to -1
        // when they are absent.
        if (mMapFilterType != -1) {
            outState.putInt(BUNDLE_FILTER_TYPE, mMapFilterType);
            outState.putDoubleArray(BUNDLE_FILTER_DATA, mMapFilterData);
            outState.putParcelable(BUNDLE_FILTER_PARCELABLE_DATA, mMapFilterParcelableData);
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // Keeps the filter action, drops sort, then adds the last-visit toggle and the Done
        // action.
        menu.findItem(R.id.menu_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.removeItem(R.id.menu_sort);

        // Title and icon follow mCollapsedButtonState, so a recreated menu matches the saved
        // toggle state.
        menu.add(Menu.NONE, R.id.outlets_list_fragment_action_bar_expand_last_visit, Menu.NONE,
                mCollapsedButtonState ? R.string.label_hide_last_visit_info : R.string.label_show_last_visit_info)
                .setIcon(mCollapsedButtonState ? R.drawable.ic_add_list : R.drawable.ic_add_full)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.id.outlet_task_subjects_menu_action_bar_done, Menu.NONE, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Only logs; the break leads to super.onMenuItemClick, which handles the filter
            // action.
            case R.id.menu_filter:
                Logger.log(Event.MainboardOutletListFormFilters, Activity.Open);
                break;
            case R.id.outlet_task_subjects_menu_action_bar_done:
                Logger.log(Event.TaskCreateEditViewPageSubjectsTypesSubjects, Activity.Save);
                // Outlet ids are passed to updateSubject as strings, e.g. keys 12 and 34 become
                // "12" and "34".
                ArrayList<String> intId = new ArrayList<>();
                for (Long key : mSelectedOutlets.keySet())
                    intId.add(Long.toString(key));
                // An empty selection calls addOrgstucture; any selection calls clearOrgstucture
                // before the subject is saved.
                if (mSelectedOutlets.size() == 0) {
                    DbSubjects.addOrgstucture();
                } else {
                    DbSubjects.clearOrgstucture();
                }
                DbSubjects.updateSubject(mSubjectTypeId, intId);
                getActivity().finish();
                return true;
            case R.id.outlets_list_fragment_action_bar_expand_last_visit:
                // Flips the toggle, relabels the item and tells the adapter to expand or collapse
                // every row; returns true so super is not called.
                mCollapsedButtonState = !mCollapsedButtonState;
                item.setIcon(mCollapsedButtonState ? R.drawable.ic_add_list : R.drawable.ic_add_full);
                item.setTitle(mCollapsedButtonState ? R.string.label_hide_last_visit_info : R.string.label_show_last_visit_info);
                mAdapter.setLastVisitAllExpanded(mCollapsedButtonState);
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the map screen started by showMapFilter.
        if (requestCode == REQUEST_CODE_MAP_FILTER) {
            int selectedCount = 0;
            // On OK the map state is stored and the map filter is used only if at least one outlet
            // was picked; otherwise the stored map outlets and fields are cleared.
            if (resultCode == android.app.Activity.RESULT_OK) {
                mMapFilterType = data.getIntExtra("FILTER_TYPE", -1);
                mMapFilterData = data.getDoubleArrayExtra("FILTER_DATA");
                mMapFilterParcelableData = data.getParcelableExtra("FILTER_EXTRA_DATA");
                selectedCount = data.getIntExtra("SELECTED_OUTLETS_COUNT", 0);
                mFiltersParams.useMapFilter = selectedCount > 0;
            } else {
                clearMapFilter();
            }

            // On cancel selectedCount stays 0, so the summary text resets and filter 16 is shown
            // as unselected.
            updateMapFilterTextValue(selectedCount);
            refreshSubjectsList();
            refreshFiltersList();
            updateMenuItemIcon();
        }
    }

    @Override
    public void updateMenu() {

    }
    @Override
    public HashMap<Long, String> getSelectedItems() {
        return mSelectedOutlets;
    }

    @Override
    public HashMap<Long, String> getInitialOutletsForEvent() {
        return new HashMap<>();
    }

    @Override
    public void clearSelectedItems() {
        // Clears the shared map in place, so the adapter and the Done handler both see the empty
        // selection.
        mSelectedOutlets.clear();
    }

    @Override
    public ArrayList<String> getHighlightedItems() {
        return null;
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onSearchChanged(String newText) {
        super.onSearchChanged(newText);
        // Turns the typed text into a search expression over the outlet filter projection, stored
        // on the params and applied by the refresh.
        mFiltersParams.search = Utils.genSearchStr(DbOutlets.getFilterProjection(), newText);
        refreshSubjectsList();
    }

    /**
     * Removes the stored map-filtered outlets and resets the in-memory map filter state.
     */
    private void clearMapFilter() {
        DbTerritory.deleteMapFilteredOutlets();
        clearMapFilterData();
    }

    /*************************************************************************************************
     * Filter
     *************************************************************************************************/

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // The filters are created only while the base list is empty, so later calls return the
        // same instances with their selections.
        mFiltersList = super.getFiltersList();
        if (!hasFilters()) {
            // Keys are the filter ids that onFilterSelected switches on: 14 is the chosen-outlets
            // filter and 16 the map filter.
            mFiltersList.put(0, mFiltersParams.initGeographyMultiLevelFilter(getActivity()));
            mFiltersList.put(1, mFiltersParams.initClassificationFilter(getActivity()));
            mFiltersList.put(2, mFiltersParams.initAltClassificationFilter(getActivity()));
            mFiltersList.put(3, mFiltersParams.initCustFilter(getActivity()));
            if (mIsTerritoryFilterVisible) {
                mFiltersList.put(4, mFiltersParams.initTerritoriesFilter(getActivity()));
            }
            // The route filter (6) is built with the person filter (5), and the network filter (8)
            // with the network type filter (7); onFiltersReset reads these keys.
            Filter personFilter = mFiltersParams.initResponsiblePersonFilter(getActivity(), !mIsTerritoryFilterVisible);
            mFiltersList.put(5, personFilter);
            mFiltersList.put(6, mFiltersParams.initRouteFilter(getActivity(), personFilter));
            Filter filter = mFiltersParams.initNetworkTypeFilter(getActivity());
            mFiltersList.put(7, filter);
            mFiltersList.put(8, mFiltersParams.initNetworkFilter(getActivity(), filter));
            mFiltersList.put(9, mFiltersParams.initFormatFilter(getActivity()));
            mFiltersList.put(10, mFiltersParams.initStatusFilter(getActivity()));
            mFiltersList.put(14, mFiltersParams.initChoosedTTFilter(getActivity()));
            if (Preferences.getObj().B_MARS_MODE.get())
                mFiltersList.put(11, mFiltersParams.initSegmentsFilter(getActivity()));
            // Keys 15, 16 and 17 are added only in Supervisor mode, key 15 only when route custom
            // filters exist.
            if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
                if (DbCustomFilters.haveCustomFilters("route"))
                    mFiltersList.put(15, mFiltersParams.initCustomFilterRoute());
                mFiltersList.put(16, mFiltersParams.initMapFilter(getActivity()));
                mFiltersList.put(17, mFiltersParams.initOutletCustFieldsFilter());
            }
            mFiltersList.put(12, mFiltersParams.initNetworkExtFormatsFilter(getActivity()));
            boolean defaultFilterWasSet = false;
            // When a default custom filter exists, its SQL is put into the params now and the list
            // is refreshed at the end so the default applies at once.
            if (DbCustomFilters.haveCustomFilters("svmOutletsList")) {
                Filter customFilter = mFiltersParams.initCustomFilterOutletsList();
                defaultFilterWasSet = CustomFilter.hasDefaultFilter("svmOutletsList", this, getToolbarActivity(), true);
                if (defaultFilterWasSet) {
                    ((CustomFilter) customFilter).initDefaultFilter("svmOutletsList");
                    mFiltersParams.customFilterSQL = ((CustomFilter) customFilter).getPreparedSql();
                }
                mFiltersList.put(13, customFilter);
            }
            mFiltersList.put(18, mFiltersParams.initPromoFilter(getActivity()));
            mFiltersList.put(19, mFiltersParams.initFilterMerchWithVisits(getActivity()));
            Filter lastVisitFilter = mFiltersParams.initLastSoldFilter(getActivity());
            // Key 20 is left out when no last-sold filter is returned.
            if (lastVisitFilter != null){
                mFiltersList.put(20, lastVisitFilter);
            }
            if (defaultFilterWasSet)
                refreshSubjectsList();
        }
        return mFiltersList;
    }

    @Override
    public boolean filterValidate(final String sqlExpression) {
        // Tests a new expression by swapping it into the params, building an outlets query and
        // restoring the old SQL; e.g. current "A" and new "B" sets "B", checks it, then puts "A"
        // back.
        final String currentFilter = mFiltersParams.customFilterSQL;

        // A null expression or one equal to the current SQL passes without running any check.
        if (sqlExpression != null && !TextUtils.equals(sqlExpression, currentFilter)) {
            mFiltersParams.customFilterSQL = sqlExpression;
            final boolean val = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, null).validateSql();
            mFiltersParams.customFilterSQL = currentFilter;

            return val;
        }

        return true;
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns the filter text from the cached command, which reflects the params as of the
        // last refresh.
        return dbOutletsListCmd.getFilter();
    }

    @Override
    public void onFilterSelected(final Filter filter) {
        super.onFilterSelected(filter);

        switch (filter.getFilterId()) {
            // The map filter opens the map screen; its result arrives in onActivityResult.
            case 16:
                onFilteringDone();
                showMapFilter();
                break;
            case 14:
                // Turning on the chosen-outlets filter stores its value and the selected ids as
                // text (e.g. "[12, 34]"), then snapshots the params into newFilterParams; turning
                // it off copies that snapshot back.
                if (filter.isSelected()){
                    mFiltersParams.choosed = (MultiSelectValue) filter.getFilterValue();
                    mFiltersParams.mSelectedOutlets = mSelectedOutlets.keySet().toString();
                    copyParams(mFiltersParams, newFilterParams);
                }else {
                    mFiltersParams.choosed = null;
                    copyParams(newFilterParams, mFiltersParams);
                }
                break;
            default: {
                // Every other filter is applied by OutletFilters, which gets the full list so
                // dependent filters can be updated.
                mFiltersParams.onFilterSelected(filter, mFiltersList, getContext());
                break;
            }

        }

        // Runs after every filter change so the list matches the params.
        refreshSubjectsList();
    }

    /**
     * Copies only the listed filter fields; search, useMapFilter, choosed, mSelectedOutlets and
     * any other unlisted field keep their values on the target.
     */
    private void copyParams(OutletFilters from, OutletFilters to){
        to.status = from.status;
        to.geographyGuid = from.geographyGuid;
        to.orgStructureId = from.orgStructureId;
        to.networkType = from.networkType;
        to.network = from.network;
        to.format = from.format;
        to.classification = from.classification;
        to.altClassification = from.altClassification;
        to.custId = from.custId;
        to.segmentId = from.segmentId;
        to.externalFormat = from.externalFormat;
        to.customFilterSQL = from.customFilterSQL;
        to.favoritesFilterSQL = from.favoritesFilterSQL;
        to.route = from.route;
        to.sessionStatus = from.sessionStatus;
        to.promo = from.promo;
        to.merchWithVisits = from.merchWithVisits;
    }

    private void showMapFilter() {
        // the map gets the outlets without the map filter itself applied
        boolean mapWasUsed = mFiltersParams.useMapFilter;
        mFiltersParams.useMapFilter = false;
        List<OutletModel> outlets = DbOutlets.getOutlets(mAttendeesId, mFiltersParams, mOutletsFilter).getList();
        mFiltersParams.useMapFilter = mapWasUsed;
        // Outlet id to name for every outlet passing the other filters, sent to the map screen
        // with the current map filter state.
        HashMap<Long, String> mapData = new HashMap<>();
        for (OutletModel model : outlets)
            mapData.put(model.mId, model.mOutletName);

        Intent mapIntent = new Intent(getActivity(), TerritoryMapFilterActivity.class);
        mapIntent.putExtra("OUTLET_LIST", mapData);
        mapIntent.putExtra("FILTER_TYPE", mMapFilterType);
        mapIntent.putExtra("FILTER_DATA", mMapFilterData);
        mapIntent.putExtra("FILTER_EXTRA_DATA", mMapFilterParcelableData);
        startActivityForResult(mapIntent, REQUEST_CODE_MAP_FILTER);
    }

    public void updateMapFilterTextValue(int selectedCount) {
        String textValue;
        // A count of 0 or below shows the default summary; a positive count shows the selected
        // summary and marks filter 16 selected.
        if (selectedCount <= 0)
            textValue = getContext().getString(R.string.label_svm_territory_map_filter_summary);
        else
            textValue = getContext().getString(R.string.label_svm_territory_map_filter_summary_selected);
        // Skipped when the filters have not been built yet.
        if (mFiltersList != null) {
            Filter customFilter = mFiltersList.get(16);
            customFilter.setTextValue(textValue);
            customFilter.setSelected(selectedCount > 0);
        }
    }

    /**
     * Returns the map filter to its "not set" state, with type -1 as the marker used by save and
     * restore.
     */
    private void clearMapFilterData() {
        mMapFilterType = -1;
        mMapFilterParcelableData = null;
        mMapFilterData = null;
        mFiltersParams.useMapFilter = false;
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFiltersParams.clean();
        // After cleaning the params, the route and network filters are reloaded from their filter
        // objects (5, 6 and 8).
        mFiltersParams.refreshRouteList(mFiltersList.get(5), mFiltersList.get(6));
        mFiltersParams.refreshNetworkList(mFiltersList.get(8));
        refreshSubjectsList();
        clearMapFilter();
    }

    private void refreshSubjectsList() {
        // Re-runs the cached command with the current params; the outlet id filter given at
        // creation is not passed again.
        dbOutletsListCmd.updateOutletsWithExtendedVisitInfo(mAttendeesId, mFiltersParams);
        mAdapter.update();
    }

    @Override
    public boolean isMultiSelect() {
        return true;
    }

    @Override
    public boolean isAllowedMultiSelect() {
        return true;
    }

    @Override
    public String getEventId() {
        return null;
    }
}
