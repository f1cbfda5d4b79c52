/*
 * Builds the toolbar filters for the outlet territory list and turns each user selection back into
 * fields on the shared ListState that drives the list query. initFiltersList puts each filter into
 * a SparseArray under its FILTER_ID key. Which filters it creates depends on the module mode, the
 * B_MARS_MODE and B_SELECT_GOODS_IN_ORDER preferences, and the constructor flags. It also keeps
 * the array so later handlers can look filters up by id. onFilterSelected switches on the filter
 * id, writes the chosen value into ListState and logs an event; choosing subordinate territories
 * also rebuilds the dependent routes filter. Either initFiltersList or setFiltersList must run
 * before onFilterSelected, resetFilters or updateSubordinatesRoutesFilter, because those read
 * mFiltersList and dbRouteListCmd.
 */
package com.solroren.sw.general.territory;

import android.content.Context;
import android.util.SparseArray;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.territory.adapter.OutletClassFilterAdapter;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.GeographyFiltersMultiLevelAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;
import com.solroren.sw.general.territory.model.OutletTerClassValueModel;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.outlets.OrganizationStructureAdapter;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.territory.OutletCustomFieldFilter;
import com.solroren.sw.supervisor.territory.model.CustomFieldFilterModel;

public class TerritoryFilterHolder {
    private Context mContext;
    /**
     * Shared query state: every selection handler writes into it, and resetFilters clears it with
     * filterStateReset at the end.
     */
    private ListState mListState;
    private SparseArray<Filter> mFiltersList;
    /**
     * Set once in the constructor from a database query; it decides both whether the territories
     * filter is created and whether resetFilters touches it.
     */
    private boolean mIsTerritoryFilterVisible;

    /**
     * Defaults to true, so the two-argument constructor always adds the map filter; only the
     * four-argument constructor can turn it off.
     */
    private boolean mIsMapFilerVisible = true;
    private boolean mIsOlCustFieldVisible;
    /**
     * Route list command shared by the subordinate routes filter: it is created in
     * initSubordinatesRoutesFilter or setFiltersList and later updated in place by
     * updateSubordinatesRoutesFilter.
     */
    private DbOutlets.DbRouteListCmd dbRouteListCmd;

    /**
     * These ids are the SparseArray keys and the values switched on in onFilterSelected, so each
     * filter must be built with the same id it is stored under.
     */
    public static final int FILTER_ID_GEOGRAPHY = 0;
    public static final int FILTER_ID_CLASSIFICATION = 1;
    public static final int FILTER_ID_TERRITORIES = 2;
    public static final int FILTER_ID_SUBORDINATES_TERRITORIES = 3;
    public static final int FILTER_ID_SUBORDINATES_ROUTES = 4;
    public static final int FILTER_ID_NETWORK_TYPES = 5;
    public static final int FILTER_ID_NETWORKS = 6;
    public static final int FILTER_ID_SEGMENTS = 7;
    public static final int FILTER_ID_FORMATS = 8;
    public static final int FILTER_ID_STATUS = 9;
    public static final int FILTER_ID_EXTERNAL_FORMATS = 10;
    public static final int FILTER_ID_CUSTOM = 11;
    public static final int FILTER_ID_MAP = 12;
    public static final int FILTER_ID_CUSTOM_FILTERS = 13;
    public static final int FILTER_ID_PROMO = 14;
    public static final int FILTER_ID_MERCH_WITH_VISITS = 15;
    public static final int FILTER_ID_LAST_SOLD = 16;

    /**
     * Every filter built by this holder carries this same tag.
     */
    private static final String FILTER_TAG = "com.solroren.sw.SWE.territory.TerritoryFilterHolder.FILTER_TAG";


    /**
     * Delegates first, so mContext, mListState and the territory flag are set before the two
     * visibility flags override their defaults.
     */
    public TerritoryFilterHolder(Context context, ListState state, boolean isMapFilerVisible, boolean isOlCustFieldVisible) {
        this(context, state);
        mIsMapFilerVisible = isMapFilerVisible;
        mIsOlCustFieldVisible = isOlCustFieldVisible;
    }

    public TerritoryFilterHolder(Context context, ListState state) {
        mContext = context;
        mListState = state;
        // This runs a database query during construction, so the state's isLimitedOutlets must
        // already hold its final value.
        mIsTerritoryFilterVisible = DbTerritoryFilters.hasMultipleTerritory(mListState.isLimitedOutlets);
    }

    /**
     * Fills the caller's array in place and keeps a reference to it. When defaultFavorite is true
     * and a custom filter exists, the "SMTerritories" default is applied and its SQL is copied
     * into mListState at once, so the first query is already filtered.
     */
    public void initFiltersList(SparseArray<Filter> filtersList, boolean defaultFavorite) {

        mFiltersList = filtersList;

        filtersList.put(FILTER_ID_CLASSIFICATION, initClassificationFilter());
        filtersList.put(FILTER_ID_NETWORKS, initNetworksFilter());

        // B_MARS_MODE adds the segments filter. Outside supervisor mode it also suppresses the
        // status filter, so a non-supervisor in that mode gets segments but no status.
        if (Preferences.getObj().B_MARS_MODE.get())
            filtersList.put(FILTER_ID_SEGMENTS, initSegmentsFilter());

        if (mIsTerritoryFilterVisible) {
            filtersList.put(FILTER_ID_TERRITORIES, initTerritoriesFilter());
        }

        // Supervisor mode adds the subordinate, geography, promo and merch filters and always
        // includes status; these are the filters resetFilters checks for null before resetting.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
            filtersList.put(FILTER_ID_SUBORDINATES_TERRITORIES, initSubordinatesTerritoriesFilter());
            // initSubordinatesRoutesFilter also assigns dbRouteListCmd, which
            // updateSubordinatesRoutesFilter later relies on, and it returns the filter disabled.
            filtersList.put(FILTER_ID_SUBORDINATES_ROUTES, initSubordinatesRoutesFilter());
            filtersList.put(FILTER_ID_NETWORK_TYPES, initNetworkTypes());
            filtersList.put(FILTER_ID_FORMATS, initFormats());
            filtersList.put(FILTER_ID_STATUS, initStatus());
            filtersList.put(FILTER_ID_EXTERNAL_FORMATS, initExternalFormats());
            filtersList.put(FILTER_ID_GEOGRAPHY, initGeography());
            filtersList.put(FILTER_ID_PROMO, initPromoFilter(mContext));
            filtersList.put(FILTER_ID_MERCH_WITH_VISITS, initFilterMerchWithVisits());

            // Returns null when no custom filters are stored for "SMTerritories"; then id
            // FILTER_ID_CUSTOM stays absent and resetFilters skips it.
            Filter filter = initSVMCustomFilter();
            if (filter != null) {
                if (defaultFavorite) {
                    // Relies on initSVMCustomFilter having produced a CustomFilter.
                    CustomFilter customFilter = (CustomFilter) filter;
                    customFilter.initDefaultFilter("SMTerritories");
                    mListState.mCustomFilter = customFilter.getPreparedSql();
                }
                filtersList.put(FILTER_ID_CUSTOM, filter);
            }
        } else if (!Preferences.getObj().B_MARS_MODE.get()) {
            filtersList.put(FILTER_ID_STATUS, initStatus());
        }

        // Both optional filters follow the constructor flags, which the two-argument constructor
        // leaves at true and false respectively.
        if (mIsMapFilerVisible)
            filtersList.put(FILTER_ID_MAP, initMapFilter());
        if (mIsOlCustFieldVisible)
            filtersList.put(FILTER_ID_CUSTOM_FILTERS, initOutletCustFieldsFilter());

        // Added in every mode, but only when goods selection is enabled and the shared last-sold
        // data is non-empty; otherwise id FILTER_ID_LAST_SOLD stays absent.
        Filter lastSoldFilter = initOutletLastSoldFilter();
        if (lastSoldFilter != null)
            filtersList.put(FILTER_ID_LAST_SOLD, lastSoldFilter);
    }

    /**
     * Used in place of initFiltersList when the array already holds filters. It re-runs the route
     * query with the current subordinate ids and swaps a fresh adapter into the routes filter if
     * one exists, so dbRouteListCmd is non-null for later updates.
     */
    public void setFiltersList(SparseArray<Filter> filtersList){
        mFiltersList = filtersList;

        dbRouteListCmd = DbOutlets.getRouteList(mListState.mSubordinateIds, mListState.isLimitedOutlets);
        Filter subordinatesRoutesFilter = mFiltersList.get(FILTER_ID_SUBORDINATES_ROUTES);
        if (subordinatesRoutesFilter != null)
            subordinatesRoutesFilter.resetFilterExtraData(new ListAdapter<>(mContext, dbRouteListCmd.getColoredList()));
    }

    //region Filter Init Functions

    public void reinitFilters(SparseArray<Filter> filters) {
        // Only the last-sold filter is brought in line with the current preference; every other
        // filter in the array is left untouched.
        reinitOutletLastSoldFilter(filters);
    }

    /**
     * Adds the filter when it is missing but enabled, and removes it when it is present but
     * disabled; the two other combinations change nothing.
     */
    private void reinitOutletLastSoldFilter(SparseArray<Filter> filters) {
        boolean isNull = filters.get(FILTER_ID_LAST_SOLD) == null;
        boolean isEnable = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();

        if (isNull && isEnable) {
            // Even with the preference on, this returns null when there is no last-sold data,
            // leaving the slot empty.
            Filter lastSoldFilter = initOutletLastSoldFilter();
            if (lastSoldFilter != null)
                filters.put(FILTER_ID_LAST_SOLD, lastSoldFilter);
        } else if (!isNull && !isEnable) {
            filters.remove(FILTER_ID_LAST_SOLD);
        }
    }


    private Filter initTerritoriesFilter() {
        // Territory rows come from getTerritories called with true as its second argument, and
        // this filter opens a new toolbar group.
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TERRITORIES, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_territories))
                .setIsStartOfNewGroup(true)
                .setFilterExtraData(new ListAdapter(mContext,
                        DbTerritoryFilters.getTerritories(mListState.isLimitedOutlets, true)))
                .build();
    }

    private Filter initSegmentsFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SEGMENTS, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_segments))
                .setIsStartOfNewGroup(true)
                .setFilterExtraData(new ListAdapter(mContext,
                        DbTerritoryFilters.getSegments(mListState.isLimitedOutlets)))
                .build();
    }


    private Filter initNetworksFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORKS, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_networks))
                .setFilterExtraData(new ListAdapter(mContext, DbTerritoryFilters.getNetworks(mListState.isLimitedOutlets)))
                .build();
    }

    private Filter initClassificationFilter() {
        return new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_CLASSIFICATION, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_classification))
                .setFilterExtraData(new OutletClassFilterAdapter(mContext, mListState.isLimitedOutlets))
                .build();
    }

    /**
     * Returns null instead of an empty filter, so callers must null-check before storing it.
     */
    private Filter initSVMCustomFilter() {
        return DbCustomFilters.haveCustomFilters("SMTerritories")
                ? new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_outlet_custom_filter))
                .setFilterExtraData(CustomFilters.getInstance("SMTerritories"))
                .build()
                : null;
    }

    /**
     * The label depends on B_MARS_MODE. The default label is the adapter's zero-node name, read
     * once when the filter is built.
     */
    private Filter initSubordinatesTerritoriesFilter() {
        OrganizationStructureAdapter adapter = new OrganizationStructureAdapter(mContext, mListState.isLimitedOutlets);

        return new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_SUBORDINATES_TERRITORIES, FILTER_TAG)
                .setFilterName(Preferences.getObj().B_MARS_MODE.get()
                        ? mContext.getString(R.string.label_territory_by_responsible)
                        : mContext.getString(R.string.label_filter_name_subordinates_territories))
                .setFilterExtraData(adapter)
                .setFilterDefaultLabel(adapter.getZeroNode().getName())
                .setIsStartOfNewGroup(!mIsTerritoryFilterVisible)
                .build();
    }

    /**
     * Runs after the subordinate territory selection changes or is reset. If the ids equal the
     * last ones, the routes filter is re-enabled; otherwise the new ids are remembered. In
     * supervisor mode, the enabled state set below then overrides that early setEnabled.
     */
    private void updateSubordinatesRoutesFilter() {
        if (mListState.mSubordinateIds != null) {
            if (mListState.mSubordinateIds.equals(mListState.mLastSubordinateId)) {
                mFiltersList.get(FILTER_ID_SUBORDINATES_ROUTES).setEnabled(true);

            } else {
                mListState.mLastSubordinateId = mListState.mSubordinateIds;

            }
        }

        // The route id is cleared before the list is rebuilt, so the state never keeps a route
        // taken from the previous territory.
        mListState.mSubordinateRouteId = null;

        if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
            Filter terrFilter = mFiltersList.get(FILTER_ID_SUBORDINATES_TERRITORIES);
            Filter routesFilter = mFiltersList.get(FILTER_ID_SUBORDINATES_ROUTES);

            // Re-runs the route query for the new subordinate ids and replaces the adapter, so the
            // routes list always matches the current territory choice.
            dbRouteListCmd.update(mListState.mSubordinateIds, mListState.isLimitedOutlets);
            routesFilter.resetFilterExtraData(new ListAdapter<>(mContext, dbRouteListCmd.getColoredList()));

            // Enabled only when the new route list is non-empty and the territory filter is
            // selected; for example, a territory with zero routes leaves the filter disabled.
            routesFilter.setEnabled(!((ListAdapter)routesFilter.getFilterExtraData()).isEmpty() &&
                    terrFilter.isSelected());
            // Clears any route selection after the list has been replaced.
            routesFilter.resetFilter(false);
        }

    }

    private Filter initSubordinatesRoutesFilter() {

        // The first route list uses whatever mSubordinateIds holds at build time, which may be
        // null.
        dbRouteListCmd = DbOutlets.getRouteList(mListState.mSubordinateIds, mListState.isLimitedOutlets);

        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SUBORDINATES_ROUTES, FILTER_TAG)
                .setFilterName(Preferences.getObj().B_MARS_MODE.get() ? mContext.getString(R.string.label_route_title) :
                        mContext.getString(R.string.label_filter_name_subordinates_routes))
                .setFilterExtraData(new ListAdapter(mContext, dbRouteListCmd.getColoredList()))
                .build();

        // Starts disabled whatever the list holds, until a subordinate territory is chosen.
        filter.setEnabled(false);
        return filter;
    }

    private Filter initFormats() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_FORMATS, FILTER_TAG)
                .setFilterName(R.string.label_svm_filter_format)
                .setFilterExtraData(new ListAdapter(mContext, DbTerritoryFilters.getFormats(mListState.isLimitedOutlets)))
                .build();
    }

    private Filter initNetworkTypes() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORK_TYPES, FILTER_TAG)
                .setFilterName(R.string.label_svm_filter_network_type)
                .setIsStartOfNewGroup(true)
                .setFilterExtraData(new ListAdapter(mContext, DbTerritoryFilters.getNetworkTypes(mListState.isLimitedOutlets)))
                .build();
    }

    /**
     * Public, and its Context parameter shadows the field; initFiltersList passes mContext.
     */
    public Filter initPromoFilter(Context mContext) {

        MultiSelectListAdapter multiSelectListAdapter = new MultiSelectListAdapter(mContext,
                DbTerritoryFilters.getPromoList(mListState.isLimitedOutlets));

        Filter filter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_ID_PROMO, FILTER_TAG)
                .setFilterExtraData(multiSelectListAdapter)
                .setFilterName(R.string.label_outlet_routes_promotions)
                .setIsStartOfNewGroup(true)
                .build();

        // Disabled when there are no promotions to choose from.
        filter.setEnabled(!multiSelectListAdapter.isEmpty());
        return filter;
    }

    private Filter initStatus() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG)
                .setFilterName(R.string.label_svm_filter_status)
                .setFilterExtraData(new ListAdapter(mContext, DbTerritoryFilters.getStatus(mListState.isLimitedOutlets)))
                .build();
    }

    private Filter initExternalFormats() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_EXTERNAL_FORMATS, FILTER_TAG)
                .setFilterName(R.string.label_svm_filter_external_formats)
                .setFilterExtraData(new ListAdapter(mContext, DbTerritoryFilters.getExternalFormats(mListState.isLimitedOutlets)))
                .build();
    }

    private Filter initGeography() {
        GeographyFiltersMultiLevelAdapter adapter = new GeographyFiltersMultiLevelAdapter(mContext,
                mListState.isLimitedOutlets);
        return new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_GEOGRAPHY, FILTER_TAG)
                .setFilterName(R.string.label_svm_filter_geography)
                .setFilterExtraData(adapter)
                .setFilterDefaultLabel(adapter.getZeroNode().getName())
                .build();
    }

    private Filter initMapFilter() {
        // Has no extra data. Its summary text and selected state are driven from outside through
        // updateMapFilterTextValue.
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW_EMPTY, FILTER_ID_MAP, FILTER_TAG)
                .setFilterName(R.string.label_svm_territory_map_filter_name)
                .setFilterDefaultLabel(mContext.getString(R.string.label_svm_territory_map_filter_summary))
                .build();
    }

    private Filter initOutletCustFieldsFilter() {
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM_FILTERS, FILTER_TAG)
                .setFilterName(R.string.label_outlet_menu_outlet_cust_fields)
                .setFilterExtraData(new OutletCustomFieldFilter())
                .build();
    }

    /**
     * Returns null when goods selection is disabled or the shared instance has no data. When it
     * builds the filter, it copies the filter's current string value into
     * mListState.mLastSoldFilter, so the state matches before any user selection.
     */
    private Filter initOutletLastSoldFilter() {
        boolean isEnableColoring = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();
        if (isEnableColoring) {
            LastSoldOutletFilter lastSoldOutletFilter = LastSoldOutletFilter.getInstance();
            if (lastSoldOutletFilter.hasData()) {
                Filter lastSoldFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_LAST_SOLD, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet)
                        .setFilterExtraData(lastSoldOutletFilter)
                        .build();
                mListState.mLastSoldFilter = ((CustomFilter)lastSoldFilter).getStringValue();
                return lastSoldFilter;
            }
        }
        return null;
    }

    private Filter initFilterMerchWithVisits() {
        ListAdapter listAdapter = new ListAdapter<>(mContext, DbTerritoryFilters.getMerchWithVisits(mListState.isLimitedOutlets));
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_MERCH_WITH_VISITS, FILTER_TAG)
                .setFilterName(R.string.svm_visit_filter_label_merch_visits)
                .setFilterExtraData(listAdapter)
                .build();
    }
    //endregion

    //region Filter Selected Handler
    public void onFilterSelected(Filter filter) {
        // Each case maps the filter's value to one ListState field. A null value means nothing is
        // chosen and becomes 0 for int ids or null for string ids; for example, a network item
        // with filterIntId 5 sets mNetworkId to 5, and clearing it sets 0.
        switch (filter.getFilterId()) {
            case FILTER_ID_CLASSIFICATION:
                // Type and subtype are always cleared or set together from one value model.
                if (filter.getFilterValue() == null) {
                    mListState.mTypeId = 0;
                    mListState.mSubTypeId = 0;
                } else {
                    OutletTerClassValueModel valueModel = (OutletTerClassValueModel) filter.getFilterValue();
                    mListState.mTypeId = valueModel.mTypeId;
                    mListState.mSubTypeId = valueModel.mSubTypeId;
                }
                Logger.log(Event.TerritoryClassificationFilters, Activity.Set);
                break;
            case FILTER_ID_GEOGRAPHY:
                mListState.mGeography = filter.getFilterValue() != null
                        ? ((GeographyFiltersMultiLevelAdapter.GeographyValueModel) filter.getFilterValue()).getId() : null;
                Logger.log(Event.TerritoryGeographyFilters, Activity.Set);
                break;
            case FILTER_ID_NETWORKS:
                mListState.mNetworkId = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0;
                Logger.log(Event.TerritoryNetworksFilters, Activity.Set);
                break;
            case FILTER_ID_STATUS:
                // The int id is stored as text, so an item with filterIntId 3 becomes "3", and no
                // selection gives null.
                mListState.mStatus = filter.getFilterValue() != null ? String.valueOf(((ListItemValueModel) filter.getFilterValue()).filterIntId) : null;
                Logger.log(Event.TerritoryStatusFilters, Activity.Set);
                break;
            case FILTER_ID_SEGMENTS:
                mListState.mSegmentId = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0;
                Logger.log(Event.TerritorySegmentsFilters, Activity.Set);
                break;
            case FILTER_ID_NETWORK_TYPES:
                mListState.mNetworkType = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterStringId : null;
                Logger.log(Event.TerritoryNetworkTypesFilters, Activity.Set);
                break;
            case FILTER_ID_TERRITORIES:
                mListState.mTerritoryId = filter.getFilterValue() != null ? ((ListItemValueModelColored) filter.getFilterValue()).filterStringId : null;
                Logger.log(Event.TerritoryTerritoriesFilters, Activity.Set);
                break;
            case FILTER_ID_SUBORDINATES_TERRITORIES:
                // Uses isSelected rather than a null value check. The routes filter must then be
                // refreshed, because its list depends on these ids.
                mListState.mSubordinateIds = filter.isSelected() ? filter.getFilterValue().getFilterTextValue() : null;
                Logger.log(Event.TerritorySubordinatesTerritoriesFilters, Activity.Set);
                updateSubordinatesRoutesFilter();
                break;
            case FILTER_ID_SUBORDINATES_ROUTES:
                mListState.mSubordinateRouteId = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterStringId : null;
                Logger.log(Event.TerritorySubordinatesRoutesFilters, Activity.Set);
                break;
            case FILTER_ID_CUSTOM:
                // The prepared SQL is stored as returned; no value check is made for this case.
                mListState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.TerritoryCustomFilters, Activity.Set);
                break;
            // No filter with this id is created in this holder; it is still handled as a
            // CustomFilter.
            case CustomFilter.FILTER_FAVORITE_ID: // favorites filter
                mListState.mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.TerritoryFavoriteFilters, Activity.Set);
                break;
            case FILTER_ID_EXTERNAL_FORMATS:
                mListState.mExternalFormats = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterStringId : null;
                Logger.log(Event.TerritoryExternalFormatsFilters, Activity.Set);
                break;
            case FILTER_ID_FORMATS:
                mListState.mFormats = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterStringId : null;
                Logger.log(Event.TerritoryFormatsFilters, Activity.Set);
                break;
            case FILTER_ID_CUSTOM_FILTERS:
                mListState.mCustomFiledModel = filter.getFilterValue() != null
                        ? (CustomFieldFilterModel) filter.getFilterValue() : null;
                Logger.log(Event.TerritoryCustomFieldFilters, Activity.Set);
                break;
            case FILTER_ID_PROMO:
                // Stored only when at least one entry is selected; an empty selection becomes
                // null. Unlike most cases, promo, merch-with-visits and last-sold selections log
                // no event.
                mListState.promo = ((MultiSelectValue) filter.getFilterValue()).getSelectedSize() != 0
                        ? (MultiSelectValue) filter.getFilterValue() : null;
                break;
            case FILTER_ID_MERCH_WITH_VISITS:
                mListState.mMerchWithVisitsId = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterStringId : null;
                break;
            case FILTER_ID_LAST_SOLD:
                // The last-sold value is read as a string from the CustomFilter rather than
                // through getFilterValue.
                CustomFilter lastSoldFilter = (CustomFilter) filter;
                mListState.mLastSoldFilter = lastSoldFilter.getStringValue();
                break;
        }
    }
    //endregion

    public void resetFilters() {
        // Optional filters are null-checked, while networks and classification are fetched
        // directly because initFiltersList always creates them. Map, status, geography, formats
        // and similar filters are not reset here; only their state fields are cleared by
        // filterStateReset.
        Filter segmentsFilter = mFiltersList.get(FILTER_ID_SEGMENTS);

        if (segmentsFilter != null) {
            segmentsFilter.resetFilter(false);
        }

        mFiltersList.get(FILTER_ID_NETWORKS).resetFilter(false);
        mFiltersList.get(FILTER_ID_CLASSIFICATION).resetFilter(false);
        if (mIsTerritoryFilterVisible) {
            mFiltersList.get(FILTER_ID_TERRITORIES).resetFilter(false);
        }

        Filter svmCustomFilter = mFiltersList.get(FILTER_ID_CUSTOM);
        if (svmCustomFilter != null)
            svmCustomFilter.resetFilter(false);

        Filter subordinatesTerritoriesFilter = mFiltersList.get(FILTER_ID_SUBORDINATES_TERRITORIES);
        if (subordinatesTerritoriesFilter != null) {
            subordinatesTerritoriesFilter.resetFilter(false);
        }

        Filter promoFilter = mFiltersList.get(FILTER_ID_PROMO);
        if (promoFilter != null) {
            promoFilter.resetFilter(false);
        }

        // Runs after the subordinate territories filter is reset, so the routes filter is rebuilt
        // against that cleared filter.
        updateSubordinatesRoutesFilter();

        // Looked up without a null check, because this flag also decides whether initFiltersList
        // created the filter.
        if (mIsOlCustFieldVisible)
            mFiltersList.get(FILTER_ID_CUSTOM_FILTERS).resetFilter(false);

        // Clears ListState last, after every filter reset above, so the state and the visible
        // filters end up cleared together.
        mListState.filterStateReset();
    }

    /**
     * A count of zero or less gives the default summary and marks the map filter unselected. Any
     * positive count, such as 3, gives the selected summary and marks it selected. This does
     * nothing until a filters array is set, and it expects the map filter to be present.
     */
    public void updateMapFilterTextValue(int count) {
        String summaryText;
        if (count <= 0)
            summaryText = mContext.getString(R.string.label_svm_territory_map_filter_summary);
        else
            summaryText = mContext.getString(R.string.label_svm_territory_map_filter_summary_selected);

        if (mFiltersList != null) {
            Filter filter = mFiltersList.get(TerritoryFilterHolder.FILTER_ID_MAP);
            filter.setTextValue(summaryText);
            filter.setSelected(count > 0);
        }
    }
}
