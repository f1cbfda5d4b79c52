/*
 * Builds the outlet filters for today's route list and turns each filter choice into fields on a
 * shared ListStateHolder. The filters live in a SparseArray that the caller supplies, keyed by the
 * FILTER_ID constants. initFiltersList fills that array, and adds the segment, territory, custom
 * and last-sold filters only when their preference, visibility flag or data allows. reinitFilters
 * later adds or removes the last-sold entry to match its preference. onFilterSelected copies a
 * chosen value into mListState and logs it, and resetFilters resets the filters and then the
 * state. The builders read mListState.mIsLimitedOutlets, so set it before initFiltersList runs.
 */
package com.solroren.sw.SWE.visit.mars_mode.todays_route;

import android.content.Context;
import android.util.SparseArray;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.territory.adapter.OutletClassFilterAdapter;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;
import com.solroren.sw.general.territory.model.OutletTerClassValueModel;

public class TodayOutletFilterHolder {

    /**
     * Each id is both the SparseArray key and the id passed to FilterBuilder, which lets
     * onFilterSelected route by filter.getFilterId().
     */
    public static final int FILTER_ID_CLASSIFICATION = 0;
    public static final int FILTER_ID_NETWORKS = 1;
    public static final int FILTER_ID_SEGMENTS = 2;
    public static final int FILTER_ID_TERRITORIES = 3;
    public static final int FILTER_ID_CUSTOM = 4;
    public static final int FILTER_ID_LAST_SOLD = 5;
    private Context mContext;
    private ListStateHolder mListState;
    /**
     * Set once in the constructor; it controls both whether the territory filter is built and
     * whether resetFilters resets it.
     */
    private boolean mIsTerritoryFilterVisible;

    private static final String FILTER_TAG = "com.solroren.sw.SWE.territory.TerritoryFilterHolder.FILTER_TAG";

    private SparseArray<Filter> mFiltersList;

    public TodayOutletFilterHolder(Context context, final ListStateHolder listState) {
        mContext = context;
        mListState = listState;
        mIsTerritoryFilterVisible = DbTerritoryFilters
                .hasMultipleTerritory(false);
    }

    /**
     * When isINeedDefaultFilter is true and a custom filter exists, the default "route" custom
     * filter is applied and its SQL is copied into mListState.mCustomFilter at once, so the list
     * starts filtered before any selection event.
     */
    public void initFiltersList(SparseArray<Filter> filtersList, boolean isINeedDefaultFilter) {
        mFiltersList = filtersList;
        mFiltersList.put(FILTER_ID_CLASSIFICATION, initClassificationFilter());
        mFiltersList.put(FILTER_ID_NETWORKS, initNetworksFilter());
        // Segments exist only in mars mode, and resetFilters touches them only under the same
        // flag.
        if (Preferences.getObj().B_MARS_MODE.get())
            mFiltersList.put(FILTER_ID_SEGMENTS, initSegmentsFilter());
        if (mIsTerritoryFilterVisible)
            mFiltersList.put(FILTER_ID_TERRITORIES, initTerritoriesFilter());
        // initCustomFilter returns null when there are no "route" custom filters, and then
        // FILTER_ID_CUSTOM is left absent.
        Filter customFilter = initCustomFilter();
        if (customFilter != null) {
            if (isINeedDefaultFilter) {
                CustomFilter cf = (CustomFilter) customFilter;
                cf.initDefaultFilter("route");
                mListState.mCustomFilter = cf.getPreparedSql();
            }
            mFiltersList.put(FILTER_ID_CUSTOM, customFilter);
        }
        // The last-sold key stays absent unless B_SELECT_GOODS_IN_ORDER is on and
        // LastSoldOutletFilter has data.
        Filter lastSoldFilter = initLastSoldFilter();
        if(lastSoldFilter != null) {
            mFiltersList.put(FILTER_ID_LAST_SOLD, lastSoldFilter);
        }

    }

    public void reinitFilters(SparseArray<Filter> filters) {
        reinitLastSoldFilter(filters);
    }

    /**
     * Keeps the FILTER_ID_LAST_SOLD entry in step with the preference. If the entry is absent and
     * the preference is on, it tries to build one, and the entry still stays absent when there is
     * no data. If the entry is present and the preference is off, it is removed. Both other
     * combinations leave the array unchanged.
     */
    private void reinitLastSoldFilter(SparseArray<Filter> filters) {
        boolean lastSoldFilterIsNull = filters.get(FILTER_ID_LAST_SOLD) == null;
        boolean tiersMobileIsOn = Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get();

        if (lastSoldFilterIsNull && tiersMobileIsOn) {
            Filter lastOrderedFilter = initLastSoldFilter();
            if(lastOrderedFilter != null) {
                filters.put(FILTER_ID_LAST_SOLD, lastOrderedFilter);
            }

        } else if (!lastSoldFilterIsNull && !tiersMobileIsOn) {
            filters.remove(FILTER_ID_LAST_SOLD);
        }
    }

    /**
     * Only swaps the array that resetFilters works on; it builds nothing and does not recompute
     * mIsTerritoryFilterVisible.
     */
    public void setFiltersList(SparseArray<Filter> filtersList) {
        mFiltersList = filtersList;
    }

    /**
     * A null value gives 0 for the classification, network and segment ids, and null for the
     * territory id. Ids not matched here change nothing.
     */
    public void onFilterSelected(Filter filter) {
        switch (filter.getFilterId()) {
            // favorites filter
            case CustomFilter.FILTER_FAVORITE_ID:
                mListState.mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.TodaysRouteFavoriteFilters, Activity.Set);
                break;
            case FILTER_ID_CLASSIFICATION:
                if (filter.getFilterValue() == null) {
                    mListState.mTypeId = 0;
                    mListState.mSubTypeId = 0;
                } else {
                    // The classification filter is MULTILEVEL, so its value carries both the type
                    // and the subtype ids.
                    OutletTerClassValueModel model = (OutletTerClassValueModel) filter.getFilterValue();
                    mListState.mTypeId = model.mTypeId;
                    mListState.mSubTypeId = model.mSubTypeId;
                }
                Logger.log(Event.TodaysRouteClassificationFilters, Activity.Set);
                break;
            case FILTER_ID_NETWORKS:
                mListState.mNetworkId = filter.getFilterValue() != null
                        ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0;
                Logger.log(Event.TodaysRouteNetworksFilters, Activity.Set);
                break;
            case FILTER_ID_SEGMENTS:
                mListState.mSegmentId = filter.getFilterValue() != null
                        ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0;
                Logger.log(Event.TodaysRouteSegmentsFilters, Activity.Set);
                break;
            case FILTER_ID_TERRITORIES:
                mListState.mTerritoryId = filter.getFilterValue() == null ? null
                        : ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                Logger.log(Event.TodaysRouteTerritoriesFilters, Activity.Set);
                break;

            case FILTER_ID_CUSTOM:
                mListState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.TodaysRouteCustomFilters, Activity.Set);
                break;

            case FILTER_ID_LAST_SOLD:
                // Unlike FILTER_ID_CUSTOM, this stores the string value rather than prepared SQL,
                // but it logs under the same custom-filter event.
                mListState.mLastSold = ((CustomFilter) filter).getStringValue();
                Logger.log(Event.TodaysRouteCustomFilters, Activity.Set);
                break;
        }
    }

    /**
     * The segments filter is reset only in mars mode, where it exists. In every case
     * mListState.resetFilter() runs last.
     */
    public void resetFilters() {
        // These lookups have no null check, so the array must already hold the network and
        // classification entries (and the segment entry under mars mode), as initFiltersList puts
        // them.
        if (Preferences.getObj().B_MARS_MODE.get())
            mFiltersList.get(FILTER_ID_SEGMENTS).resetFilter(false);
        mFiltersList.get(FILTER_ID_NETWORKS).resetFilter(false);
        mFiltersList.get(FILTER_ID_CLASSIFICATION).resetFilter(false);
        if (mIsTerritoryFilterVisible)
            mFiltersList.get(FILTER_ID_TERRITORIES).resetFilter(false);
        Filter filter = mFiltersList.get(FILTER_ID_CUSTOM);
        if (filter != null) {
            filter.resetFilter(false);
        }
        // The last-sold entry may be absent or removed by reinitLastSoldFilter, hence the null
        // check.
        Filter lastOrderedFilter = mFiltersList.get(FILTER_ID_LAST_SOLD);
        if(lastOrderedFilter != null) {
            lastOrderedFilter.resetFilter(false);
        }

        mListState.resetFilter();
    }

    /**
     * Built only when mIsTerritoryFilterVisible is true. The list comes from getTerritories using
     * mIsLimitedOutlets and true.
     */
    private Filter initTerritoriesFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TERRITORIES, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_territories))
                .setFilterExtraData(new ListAdapter(mContext,
                        DbTerritoryFilters.getTerritories(
                                mListState.mIsLimitedOutlets, true))).build();
    }

    private Filter initSegmentsFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SEGMENTS, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_segments))
                .setFilterExtraData(new ListAdapter(mContext,
                        DbTerritoryFilters.getSegments(mListState.mIsLimitedOutlets))).build();
    }

    private Filter initNetworksFilter() {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORKS, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_networks))
                .setFilterExtraData(new ListAdapter(mContext,
                        DbTerritoryFilters.getNetworks(mListState.mIsLimitedOutlets))).build();
    }

    /**
     * This adapter depends on mIsLimitedOutlets, like the list filters, so changing that flag
     * later does not rebuild it.
     */
    private Filter initClassificationFilter() {
        return new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_CLASSIFICATION, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_filter_name_classification))
                .setFilterExtraData(new OutletClassFilterAdapter(mContext, mListState.mIsLimitedOutlets))
                .build();
    }

    /**
     * The same "route" key is used for the existence check, for CustomFilters.getInstance and for
     * initDefaultFilter in initFiltersList.
     */
    private Filter initCustomFilter() {
        return DbCustomFilters.haveCustomFilters("route")
                ? new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
                .setFilterName(mContext.getString(R.string.label_outlet_custom_filter))
                .setFilterExtraData(CustomFilters
                        .getInstance("route"))
                .build()
                : null;
    }

    /**
     * Returns null when the preference is off or LastSoldOutletFilter has no data, and both
     * callers check for that. The name is given as a resource id, unlike the other builders, which
     * resolve a string through mContext.
     */
    private Filter initLastSoldFilter() {
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            LastSoldOutletFilter filterData = LastSoldOutletFilter.getInstance();
            if (filterData.hasData()) {
                return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_LAST_SOLD, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet)
                        .setFilterExtraData(filterData)
                        .build();
            }
        }
        return null;
    }
}
