/*
 * State of the outlet filters shared by the supervisor outlet pickers (outlet list, event info,
 * task subjects, tasks journal, promo dictionary). It builds each toolbar filter under the fixed
 * id its callers put it at, keeps the chosen values when a filter is selected, and turns them into
 * the SQL conditions (over the tblOutlets alias "o") that DbOutlets and the general journals
 * append to their queries. The filter lists are limited to the initial outlet scope when one is
 * set, else to tmpOutletsIds when the outlets are limited.
 */
package com.solroren.sw.supervisor.outlets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.GeographyFiltersMultiLevelAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletAltClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.territory.OutletCustomFieldFilter;
import com.solroren.sw.supervisor.territory.model.CustomFieldFilterModel;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable, so the chosen values survive recreation of the screen, while the filters themselves
 * are rebuilt by the init methods. mContext is not parcelled. After a restore, refreshRouteList
 * and refreshNetworkList need a builder or onFilterSelected with a non-null context to have run
 * first.
 */
public class OutletFilters implements Parcelable {

    /**
     * Tag given to every filter built here, together with one of the ids below.
     */
    private static final String FILTER_TAG = "OutletFilters";

    /**
     * Ids given to the built filters. onFilterSelected branches on them and looks up the route and
     * network filters in the caller's SparseArray under FILTER_ID_ROUTE and FILTER_ID_NETWORK, so
     * an id must not change on one side only.
     */
    private static final int FILTER_ID_GEOGRAPHY = 0;
    private static final int FILTER_ID_CLASSIFICATION = 1;
    private static final int FILTER_ID_ALT_CLASSIFICATION = 2;
    private static final int FILTER_ID_CUSTOMER = 3;
    private static final int FILTER_ID_TERRITORIES = 4;
    private static final int FILTER_ID_RESPONSIBLE_PERSON = 5;
    private static final int FILTER_ID_ROUTE = 6;
    private static final int FILTER_ID_NETWORK_TYPE = 7;
    private static final int FILTER_ID_NETWORK = 8;
    private static final int FILTER_ID_FORMAT = 9;
    private static final int FILTER_ID_STATUS = 10;
    private static final int FILTER_ID_SEGMENTS = 11;
    private static final int FILTER_ID_EXTERNAL_FORMATS = 12;
    private static final int FILTER_ID_CUSTOM_OUTLETS_LIST = 13;
    private static final int FILTER_ID_CHOOSED = 14;
    private static final int FILTER_ID_CUSTOM_ROUTE = 15;
    /**
     * onFilterSelected has no case for this id; useMapFilter changes only through its public field
     * and clean().
     */
    private static final int FILTER_ID_MAP = 16;
    private static final int FILTER_ID_CUSTOM_FIELDS = 17;
    private static final int FILTER_ID_PROMO = 18;
    private static final int FILTER_ID_MERCH_WITH_VISITS = 19;
    private static final int FILTER_ID_LAST_SOLD = 20;
    /**
     * No builder here. onFilterSelected reads a CustomFilter under this id into
     * favoritesFilterSQL.
     */
    private static final int FILTER_ID_FAVORITES = -777;

    /**
     * Values of the chosen-outlets filter: the outlets picked so far, or the others.
     */
    private static final int CHOOSED_YES = 1;
    private static final int CHOOSED_NO = 0;

    public String eventId;
    /**
     * search and sortOrder survive clean() and are not read by getComplexFilter.
     */
    public String search;
    public String sortOrder;
    /**
     * SQL fragments taken from CustomFilter.getPreparedSql and appended to getComplexFilter as
     * they are, after a space, so each must carry its own leading AND.
     */
    public String customFilterSQL;
    public String favoritesFilterSQL;
    /**
     * Appended inside a subquery after "WHERE 1 " over tblOutletRoutesSvm ro joined with
     * tblRoutesSvm r. It must start with AND and may use those two aliases.
     */
    public String customRouteFilterSQL;
    public boolean useMapFilter;
    /**
     * Numeric ids are kept as text and put into the SQL unquoted: status, segmentId, networkType,
     * network and custId.
     */
    public String status;
    /**
     * Parcelled and cleared by clean(), but not read by getComplexFilter.
     */
    public MultiSelectValue sessionStatus;
    public String segmentId;
    public String networkType;
    public String network;
    public String merchWithVisits;
    /**
     * Text ids are put into the SQL quoted, with single quotes doubled by escape: geographyGuid,
     * format, externalFormat, territory, orgStructureId and merchWithVisits.
     */
    public String geographyGuid;
    public String format;
    public String externalFormat;
    public String custId;
    public String territory;
    /**
     * Set only while the tree filter reports a selection. getComplexFilter also skips it when no
     * items are picked.
     */
    public TreeListValueModel classification;
    public TreeListValueModel altClassification;
    /**
     * Kept only with at least one value picked; an empty choice is stored as null.
     */
    public MultiSelectValue choosed;
    public MultiSelectValue promo;
    public MultiSelectValue route;
    /**
     * The chosen responsible person, also the key the route list is loaded by.
     */
    public String orgStructureId;
    /**
     * Its getSQL() is appended after a space, so that SQL carries its own AND.
     */
    public CustomFieldFilterModel customFields;
    /**
     * Comma-separated last-sold type ids put inside IN(...). initLastSoldFilter seeds it from the
     * filter's current value.
     */
    public String lastSold;
    /**
     * True when tmpOutletsIds holds the outlets the lists are limited to (DbOutlets.initOutletIdsScope).
     */
    public boolean isLimitedOutlets;
    /**
     * Comma-separated outlet ids (or a subquery) the filter lists are limited to; empty for none.
     */
    public String mInitialOutletsScope;
    /**
     * The picked outlet ids as a set's text, e.g. "[12, 45]", read by the chosen-outlets filter.
     */
    public String mSelectedOutlets;
    /**
     * The screen's context, kept by the builders for the lists rebuilt later; not parcelled.
     */
    private transient Context mContext;

    public OutletFilters() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must go at
     * the same place in both. mContext stays null after this.
     */
    private OutletFilters(Parcel in) {
        eventId = in.readString();
        search = in.readString();
        sortOrder = in.readString();
        customFilterSQL = in.readString();
        favoritesFilterSQL = in.readString();
        customRouteFilterSQL = in.readString();
        useMapFilter = in.readByte() != 0;
        status = in.readString();
        // A Parcelable written as null comes back null, which later code reads as no filter.
        sessionStatus = in.readParcelable(MultiSelectValue.class.getClassLoader());
        segmentId = in.readString();
        networkType = in.readString();
        network = in.readString();
        merchWithVisits = in.readString();
        geographyGuid = in.readString();
        format = in.readString();
        externalFormat = in.readString();
        custId = in.readString();
        territory = in.readString();
        classification = in.readParcelable(TreeListValueModel.class.getClassLoader());
        altClassification = in.readParcelable(TreeListValueModel.class.getClassLoader());
        choosed = in.readParcelable(MultiSelectValue.class.getClassLoader());
        promo = in.readParcelable(MultiSelectValue.class.getClassLoader());
        route = in.readParcelable(MultiSelectValue.class.getClassLoader());
        orgStructureId = in.readString();
        customFields = in.readParcelable(CustomFieldFilterModel.class.getClassLoader());
        lastSold = in.readString();
        isLimitedOutlets = in.readByte() != 0;
        mInitialOutletsScope = in.readString();
        mSelectedOutlets = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeString(search);
        dest.writeString(sortOrder);
        dest.writeString(customFilterSQL);
        dest.writeString(favoritesFilterSQL);
        dest.writeString(customRouteFilterSQL);
        dest.writeByte((byte) (useMapFilter ? 1 : 0));
        dest.writeString(status);
        dest.writeParcelable(sessionStatus, flags);
        dest.writeString(segmentId);
        dest.writeString(networkType);
        dest.writeString(network);
        dest.writeString(merchWithVisits);
        dest.writeString(geographyGuid);
        dest.writeString(format);
        dest.writeString(externalFormat);
        dest.writeString(custId);
        dest.writeString(territory);
        dest.writeParcelable(classification, flags);
        dest.writeParcelable(altClassification, flags);
        dest.writeParcelable(choosed, flags);
        dest.writeParcelable(promo, flags);
        dest.writeParcelable(route, flags);
        dest.writeString(orgStructureId);
        dest.writeParcelable(customFields, flags);
        dest.writeString(lastSold);
        dest.writeByte((byte) (isLimitedOutlets ? 1 : 0));
        dest.writeString(mInitialOutletsScope);
        dest.writeString(mSelectedOutlets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OutletFilters> CREATOR = new Creator<OutletFilters>() {
        @Override
        public OutletFilters createFromParcel(Parcel in) {
            return new OutletFilters(in);
        }

        @Override
        public OutletFilters[] newArray(int size) {
            return new OutletFilters[size];
        }
    };

    /**
     * Clears every filter value; the event, scope, search and sort stay.
     */
    public void clean() {
        // The scope fields isLimitedOutlets, mInitialOutletsScope and mSelectedOutlets are not
        // touched, and neither is the cached context.
        customFilterSQL = null;
        favoritesFilterSQL = null;
        customRouteFilterSQL = null;
        useMapFilter = false;
        status = null;
        sessionStatus = null;
        segmentId = null;
        networkType = null;
        network = null;
        merchWithVisits = null;
        geographyGuid = null;
        format = null;
        externalFormat = null;
        custId = null;
        territory = null;
        classification = null;
        altClassification = null;
        choosed = null;
        promo = null;
        route = null;
        orgStructureId = null;
        customFields = null;
        lastSold = null;
    }

    /**
     * Outlets the filter lists are drawn from, for use inside IN(...).
     */
    private String getOutletsScope() {
        // An explicit scope wins, so "12,45" gives IN(12,45). Otherwise the scope is tmpOutletsIds
        // when outlets are limited, else all outlets.
        if (!TextUtils.isEmpty(mInitialOutletsScope))
            return mInitialOutletsScope;
        return isLimitedOutlets ? "SELECT OL_Id FROM tmpOutletsIds" : "SELECT OL_Id FROM tblOutlets";
    }

    private static String escape(String value) {
        // Doubles single quotes for SQL text literals, so a'b becomes a''b. A null value throws,
        // so callers check for empty first.
        return value.replace("'", "''");
    }

    //region Filter builders

    public Filter initGeographyMultiLevelFilter(Context context) {
        // The geography adapter is told only whether outlets are limited, not the explicit scope.
        // The default label is the zero node's name.
        GeographyFiltersMultiLevelAdapter adapter = new GeographyFiltersMultiLevelAdapter(context, isLimitedOutlets);
        return new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_GEOGRAPHY, FILTER_TAG)
                .setFilterName(R.string.label_svm_filter_geography)
                .setFilterExtraData(adapter)
                .setFilterDefaultLabel(adapter.getZeroNode().getName())
                .build();
    }

    public Filter initClassificationFilter(Context context) {
        // Empty choices are allowed, and the classification list is limited to the outlets scope.
        Filter filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_CLASSIFICATION, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(context.getString(R.string.svm_visit_filter_label_classification))
                .build();
        ((TreeListFilter) filter).setFilterExtraData(new OutletClassificationMLMSFilterAdapter(context, false, getOutletsScope()));
        // Starts with an empty tree value. onFilterSelected stores the value only while the filter
        // reports itself selected.
        filter.setFilterValue(new TreeListValueModel());
        return filter;
    }

    public Filter initAltClassificationFilter(Context context) {
        Filter filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_ALT_CLASSIFICATION, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(context.getString(R.string.svm_visit_filter_label_alt_classification))
                .build();
        ((TreeListFilter) filter).setFilterExtraData(new OutletAltClassificationMLMSFilterAdapter(context, false, getOutletsScope()));
        filter.setFilterValue(new TreeListValueModel());
        return filter;
    }

    public Filter initCustFilter(Context context) {
        // Lists the customers of the scope's outlets; the choice is stored by its int id.
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_CUSTOMER, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(context.getString(R.string.svm_visit_filter_label_customer))
                .setFilterExtraData(new ListAdapter<>(context, DbCustomers.getCustomerList(getOutletsScope())))
                .build();
    }

    /**
     * Territories are limited by isLimitedOutlets only, not by an explicit scope.
     */
    public Filter initTerritoriesFilter(Context context) {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_TERRITORIES, FILTER_TAG)
                .setFilterName(context.getString(R.string.label_filter_name_territories))
                .setIsStartOfNewGroup(true)
                .setFilterExtraData(new ListAdapter<>(context, DbTerritoryFilters.getTerritories(isLimitedOutlets, true)))
                .build();
    }

    /**
     * The responsible person (an org structure node); without territories it opens a new group.
     */
    public Filter initResponsiblePersonFilter(Context context, boolean isStartOfNewGroup) {
        // Choosing a person here rebuilds the route list through onFilterSelected.
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_RESPONSIBLE_PERSON, FILTER_TAG)
                .setEnableEmpty(true)
                .setIsStartOfNewGroup(isStartOfNewGroup)
                .setFilterName(context.getString(R.string.svm_visit_filter_label_response_person))
                .setFilterExtraData(new ListAdapter<>(context, DbSvmVisit.getResponsePerson(null, getOutletsScope())))
                .build();
    }

    /**
     * Routes of the responsible person chosen in parentFilter; disabled until one is chosen.
     */
    public Filter initRouteFilter(Context context, Filter parentFilter) {
        // Kept for refreshRouteList, which rebuilds the list without a context argument.
        mContext = context;
        // Loads the routes of the person chosen so far; orgStructureId may still be null.
        MultiSelectListAdapter adapter = new MultiSelectListAdapter(context,
                DbOutlets.getRouteList(orgStructureId, isLimitedOutlets).getColoredList());
        Filter filter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_ID_ROUTE, FILTER_TAG)
                .setFilterName(context.getString(R.string.label_filter_name_subordinates_routes))
                .setFilterExtraData(adapter)
                .build();
        // Enabled only when the parent is selected and there are routes to show; refreshRouteList
        // applies the same rule.
        filter.setEnabled(parentFilter != null && parentFilter.isSelected() && !adapter.isEmpty());
        return filter;
    }

    public Filter initNetworkTypeFilter(Context context) {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORK_TYPE, FILTER_TAG)
                .setEnableEmpty(true)
                .setIsStartOfNewGroup(true)
                .setFilterName(context.getString(R.string.svm_visit_filter_label_network_type))
                .setFilterExtraData(new ListAdapter<>(context, DbSvmVisit.getNetworkTypes(getOutletsScope())))
                .build();
    }

    /**
     * Networks of the network type chosen in parentFilter, or all networks of the scope.
     */
    public Filter initNetworkFilter(Context context, Filter parentFilter) {
        // Kept for refreshNetworkList.
        mContext = context;
        // The list follows the network type already chosen; see getNetworks.
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_NETWORK, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(context.getString(R.string.svm_visit_filter_label_network))
                .setFilterExtraData(new ListAdapter<>(context, getNetworks()))
                .build();
    }

    public Filter initFormatFilter(Context context) {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_FORMAT, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(context.getString(R.string.svm_visit_filter_label_format))
                .setFilterExtraData(new ListAdapter<>(context, DbSvmVisit.getFormats(getOutletsScope())))
                .build();
    }

    public Filter initStatusFilter(Context context) {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(context.getString(R.string.svm_visit_filter_label_status))
                .setFilterExtraData(new ListAdapter<>(context, DbSvmVisit.getStatus(getOutletsScope())))
                .build();
    }

    public Filter initSegmentsFilter(Context context) {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SEGMENTS, FILTER_TAG)
                .setFilterName(context.getString(R.string.label_filter_name_segments))
                .setFilterExtraData(new ListAdapter<>(context, DbTerritoryFilters.getSegments(isLimitedOutlets)))
                .build();
    }

    public Filter initNetworkExtFormatsFilter(Context context) {
        // The list is told it is limited when either an explicit scope or tmpOutletsIds applies.
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_EXTERNAL_FORMATS, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(context.getString(R.string.svm_visit_filter_label_external_format))
                .setFilterExtraData(new ListAdapter<>(context,
                        DbOutlets.getNetworkExtFormatsList(!TextUtils.isEmpty(mInitialOutletsScope) || isLimitedOutlets, getOutletsScope())))
                .build();
    }

    /**
     * The picked outlets or the others, chosen together or apart.
     */
    public Filter initChoosedTTFilter(Context context) {
        // Two fixed values. Picking both or neither puts no condition into getComplexFilter.
        List<ListItemValueModel> values = new ArrayList<>();
        values.add(newValue(CHOOSED_YES, context.getString(R.string.svm_filter_value_choosed_outlets)));
        values.add(newValue(CHOOSED_NO, context.getString(R.string.svm_filter_value_not_choosed_outlets)));
        return new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_ID_CHOOSED, FILTER_TAG)
                .setFilterName(context.getString(R.string.svm_filter_name_choosed_outlets))
                .setIsStartOfNewGroup(true)
                .setFilterExtraData(new MultiSelectListAdapter(context, values))
                .build();
    }

    private static ListItemValueModel newValue(int id, String name) {
        ListItemValueModel value = new ListItemValueModel();
        // Both ids are set: the int one for the SQL test and the string one for the list, e.g. 1
        // and "1".
        value.filterIntId = id;
        value.filterStringId = String.valueOf(id);
        value.filterValue = name;
        return value;
    }

    public Filter initCustomFilterOutletsList() {
        // The custom filter set is looked up by its key. On selection, its SQL reaches
        // customFilterSQL.
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM_OUTLETS_LIST, FILTER_TAG)
                .setFilterName(R.string.label_outlet_custom_filter)
                .setFilterExtraData(CustomFilters.getInstance("svmOutletsList"))
                .build();
    }

    public Filter initCustomFilterRoute() {
        // Route conditions go to customRouteFilterSQL on selection and run inside the route
        // subquery of getComplexFilter.
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM_ROUTE, FILTER_TAG)
                .setFilterName(R.string.label_route_title)
                .setFilterExtraData(CustomFilters.getInstance("route"))
                .build();
    }

    public Filter initMapFilter(Context context) {
        // No extra data: the filter only shows a fixed summary label.
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW_EMPTY, FILTER_ID_MAP, FILTER_TAG)
                .setFilterName(R.string.label_svm_territory_map_filter_name)
                .setFilterDefaultLabel(context.getString(R.string.label_svm_territory_map_filter_summary))
                .build();
    }

    public Filter initOutletCustFieldsFilter() {
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM_FIELDS, FILTER_TAG)
                .setFilterName(R.string.label_outlet_menu_outlet_cust_fields)
                .setFilterExtraData(new OutletCustomFieldFilter())
                .build();
    }

    public Filter initPromoFilter(Context context) {
        MultiSelectListAdapter adapter = new MultiSelectListAdapter(context, DbTerritoryFilters.getPromoList(isLimitedOutlets));
        Filter filter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_ID_PROMO, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(R.string.label_outlet_routes_promotions)
                .setIsStartOfNewGroup(true)
                .build();
        // Disabled when the promo list is empty.
        filter.setEnabled(!adapter.isEmpty());
        return filter;
    }

    public Filter initFilterMerchWithVisits(Context context) {
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_MERCH_WITH_VISITS, FILTER_TAG)
                .setEnableEmpty(true)
                .setFilterName(R.string.svm_visit_filter_label_merch_visits)
                .setFilterExtraData(new ListAdapter<>(context, DbSvmVisit.getMerchWithVisits(getOutletsScope())))
                .build();
    }

    /**
     * Null unless goods selection is on and there are last-sold data.
     */
    public Filter initLastSoldFilter(Context context) {
        // Returns no filter at all when goods selection in orders is off, so callers must accept
        // null.
        if (!Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
            return null;
        LastSoldOutletFilter lastSoldOutletFilter = LastSoldOutletFilter.getInstance();
        // Also returns null when there are no last-sold data.
        if (!lastSoldOutletFilter.hasData())
            return null;
        Filter filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_LAST_SOLD, FILTER_TAG)
                .setFilterName(R.string.label_order_filter_focus_outlet)
                .setFilterExtraData(lastSoldOutletFilter)
                .build();
        // Seeds lastSold from the filter's present value, so the condition applies before the user
        // touches the filter.
        lastSold = ((CustomFilter) filter).getStringValue();
        return filter;
    }
    //endregion

    private List<ListItemValueModel> getNetworks() {
        // With no network type chosen, all networks of the scope are listed.
        if (TextUtils.isEmpty(networkType))
            return DbSvmVisit.getNetworks(getOutletsScope());
        // With B_MARS_MODE on, networks link to types through tblNetworkByNetworkTypes; otherwise
        // tblNetworks carries NetworkType_ID.
        String networksOfType = Preferences.getObj().B_MARS_MODE.get()
                ? "SELECT Network_Id FROM tblNetworkByNetworkTypes WHERE NetworkType_ID = " + networkType
                : "SELECT Network_Id FROM tblNetworks WHERE NetworkType_ID = " + networkType;
        // Narrows the scope to outlets of those networks. For networkType 3 with no scope and no
        // limit, this gives outlets IN (SELECT OL_Id FROM tblOutlets) AND Network_Id IN (...
        // NetworkType_ID = 3).
        return DbSvmVisit.getNetworks("SELECT OL_Id FROM tblOutlets WHERE OL_Id IN (" + getOutletsScope()
                + ") AND Network_Id IN (" + networksOfType + ")");
    }

    /**
     * Rebuilds the route list for the responsible person now chosen and clears the route choice.
     */
    public void refreshRouteList(Filter responsibleFilter, Filter routeFilter) {
        // Without a route filter nothing happens, and route keeps its value.
        if (routeFilter == null)
            return;
        // Routes picked for the previous person no longer apply.
        route = null;
        // Uses the cached context, so a builder or onFilterSelected with a context must have run
        // before.
        MultiSelectListAdapter adapter = new MultiSelectListAdapter(
                mContext,
                DbOutlets.getRouteList(orgStructureId, isLimitedOutlets).getColoredList());
        routeFilter.resetFilterExtraData(adapter);
        routeFilter.resetFilter(false);
        routeFilter.setEnabled(responsibleFilter != null && responsibleFilter.isSelected() && !adapter.isEmpty());
    }

    /**
     * Rebuilds the network list for the network type now chosen and clears the network choice.
     */
    public void refreshNetworkList(Filter networkFilter) {
        if (networkFilter == null)
            return;
        // A network of the previous type may not belong to the new one, so the choice is dropped.
        network = null;
        networkFilter.resetFilterExtraData(new ListAdapter<>(mContext, getNetworks()));
        networkFilter.resetFilter(false);
    }

    /**
     * Copies the selected filter's value into its field; route and network lists follow their
     * parent filters.
     */
    public void onFilterSelected(Filter filter, SparseArray<Filter> filtersList, Context context) {
        // The value is null when the filter was cleared, and most cases then store null.
        Object value = filter.getFilterValue();
        // A null context keeps the cached one.
        if (context != null)
            mContext = context;
        switch (filter.getFilterId()) {
            case FILTER_ID_GEOGRAPHY:
                geographyGuid = value != null ? ((GeographyFiltersMultiLevelAdapter.GeographyValueModel) value).getId() : null;
                break;
            case FILTER_ID_CLASSIFICATION:
                classification = filter.isSelected() ? (TreeListValueModel) value : null;
                break;
            case FILTER_ID_ALT_CLASSIFICATION:
                altClassification = filter.isSelected() ? (TreeListValueModel) value : null;
                break;
            case FILTER_ID_CUSTOMER:
                // The int id is kept as text, so 42 becomes "42", and is later put into the SQL
                // unquoted.
                custId = value != null ? String.valueOf(((ListItemValueModel) value).filterIntId) : null;
                break;
            case FILTER_ID_TERRITORIES:
                territory = value != null ? ((ListItemValueModel) value).filterStringId : null;
                break;
            case FILTER_ID_RESPONSIBLE_PERSON:
                orgStructureId = value != null ? ((ListItemValueModel) value).filterStringId : null;
                // Refreshes the route filter found under FILTER_ID_ROUTE. If the caller's list
                // lacks it, the refresh is skipped and the old route stays.
                refreshRouteList(filter, filtersList.get(FILTER_ID_ROUTE));
                break;
            case FILTER_ID_ROUTE:
                route = value != null && ((MultiSelectValue) value).getSelectedSize() != 0 ? (MultiSelectValue) value : null;
                break;
            case FILTER_ID_NETWORK_TYPE:
                networkType = value != null ? String.valueOf(((ListItemValueModel) value).filterIntId) : null;
                // The network filter under FILTER_ID_NETWORK follows the type the same way.
                refreshNetworkList(filtersList.get(FILTER_ID_NETWORK));
                break;
            case FILTER_ID_NETWORK:
                network = value != null ? String.valueOf(((ListItemValueModel) value).filterIntId) : null;
                break;
            case FILTER_ID_FORMAT:
                format = value != null ? ((ListItemValueModel) value).filterStringId : null;
                break;
            case FILTER_ID_STATUS:
                status = value != null ? String.valueOf(((ListItemValueModel) value).filterIntId) : null;
                break;
            case FILTER_ID_SEGMENTS:
                segmentId = value != null ? String.valueOf(((ListItemValueModel) value).filterIntId) : null;
                break;
            case FILTER_ID_EXTERNAL_FORMATS:
                externalFormat = value != null ? ((ListItemValueModel) value).filterStringId : null;
                break;
            case FILTER_ID_CUSTOM_OUTLETS_LIST:
                // Custom filters give their SQL through the filter object, not through the value.
                customFilterSQL = ((CustomFilter) filter).getPreparedSql();
                break;
            case FILTER_ID_CHOOSED:
                choosed = value != null && ((MultiSelectValue) value).getSelectedSize() != 0 ? (MultiSelectValue) value : null;
                break;
            case FILTER_ID_CUSTOM_ROUTE:
                customRouteFilterSQL = ((CustomFilter) filter).getPreparedSql();
                break;
            case FILTER_ID_CUSTOM_FIELDS:
                customFields = value != null ? (CustomFieldFilterModel) value : null;
                break;
            case FILTER_ID_PROMO:
                promo = value != null && ((MultiSelectValue) value).getSelectedSize() != 0 ? (MultiSelectValue) value : null;
                break;
            case FILTER_ID_MERCH_WITH_VISITS:
                merchWithVisits = value != null ? ((ListItemValueModel) value).filterStringId : null;
                break;
            case FILTER_ID_LAST_SOLD:
                lastSold = ((CustomFilter) filter).getStringValue();
                break;
            case FILTER_ID_FAVORITES:
                favoritesFilterSQL = ((CustomFilter) filter).getPreparedSql();
                break;
        }
    }

    /**
     * The filter conditions, each starting with AND, over tblOutlets aliased "o". A chosen route
     * needs the "routes" join of the caller's query, and a responsible person without territories
     * the orgStructWithOutlets CTE (DbOutlets adds both).
     */
    public StringBuilder getComplexFilter() {
        // Read once here, for the network-type condition.
        boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
        StringBuilder sql = new StringBuilder();

        // With geography territories on, matches outlets linked in tblGeographyTerritories to the
        // chosen node or any node whose TreeNodeHierarchy begins with the chosen node's.
        // Otherwise, matches outlets whose own GeographyId is among those nodes.
        if (!TextUtils.isEmpty(geographyGuid)) {
            sql.append(Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get()
                    ? " AND o.OL_Id IN (SELECT DISTINCT t.OL_Id FROM tblGeography g, tblGeography gs, tblGeographyTerritories t WHERE g.GeographyId = '" + escape(geographyGuid) + "' AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy || '%' AND gs.GeographyId = t.GeographyId)"
                    : " AND o.GeographyId IN (SELECT gs.GeographyId FROM tblGeography g, tblGeography gs WHERE g.GeographyId = '" + escape(geographyGuid) + "' AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy || '%')");
        }
        // Both classification conditions come ready-made from DbSvmVisit, each built from the
        // picked tree items.
        if (classification != null && !classification.getSelectedItems().isEmpty())
            sql.append(DbSvmVisit.makeClassificationFilter(classification.getSelectedItems()));
        if (altClassification != null && !altClassification.getSelectedItems().isEmpty())
            sql.append(DbSvmVisit.getAltClassGroup(altClassification.getSelectedItems()));
        if (!TextUtils.isEmpty(custId))
            sql.append(" AND o.Cust_Id = ").append(custId);
        // An outlet matches a territory by its own org structure node or by an owner row in
        // tblOutletOwners.
        if (!TextUtils.isEmpty(territory)) {
            String id = escape(territory);
            sql.append(" AND (o.OrgStructureID = '").append(id)
                    .append("' OR o.OL_Id IN (SELECT OL_Id FROM tblOutletOwners WHERE OrgStructureID = '").append(id).append("'))");
        }
        if (!TextUtils.isEmpty(orgStructureId)) {
            // With B_USE_TERRITORY on, the person is matched the same way as a territory.
            // Otherwise the match runs through orgStructWithOutlets, which the caller's query must
            // define.
            if (Preferences.getObj().B_USE_TERRITORY.get()) {
                String id = escape(orgStructureId);
                sql.append(" AND (o.OrgStructureID = '").append(id)
                        .append("' OR o.OL_Id IN (SELECT OL_Id FROM tblOutletOwners WHERE OrgStructureID = '").append(id).append("'))");
            } else {
                sql.append(" AND (o.OrgStructureID IN (SELECT OrgStructureID FROM orgStructWithOutlets)" +
                        " OR o.OL_Id IN (SELECT OL_Id FROM tblOutletOwners WHERE OrgStructureID IN (SELECT OrgStructureID FROM orgStructWithOutlets)))");
            }
        }
        // Route ids are quoted text, so picks r1 and r2 give AND routes.Route_Id IN ('r1','r2').
        // routes must be an alias in the caller's query.
        if (route != null && route.getSelectedSize() != 0)
            sql.append(" AND routes.Route_Id IN (").append(joinIds(route, false)).append(")");
        if (!TextUtils.isEmpty(networkType)) {
            sql.append(isMarsMode
                    ? " AND o.Network_Id IN (SELECT Network_Id FROM tblNetworkByNetworkTypes WHERE NetworkType_ID = " + networkType + ")"
                    : " AND o.Network_Id IN (SELECT Network_Id FROM tblNetworks WHERE NetworkType_ID = " + networkType + ")");
        }
        // A network can be chosen alone; when a type is also chosen, both conditions must hold.
        if (!TextUtils.isEmpty(network))
            sql.append(" AND o.Network_Id = ").append(network);
        if (!TextUtils.isEmpty(format))
            sql.append(" AND o.OL_Id IN (SELECT OL_id FROM tblOutletFormats WHERE Format_id = '").append(escape(format)).append("')");
        if (!TextUtils.isEmpty(status))
            sql.append(" AND o.Status = ").append(status);
        if (!TextUtils.isEmpty(segmentId))
            sql.append(" AND EXISTS (SELECT 1 FROM tblOutletSegmentLinks osl WHERE osl.OL_Id = o.OL_Id AND osl.SegmentId = ").append(segmentId).append(")");
        if (!TextUtils.isEmpty(externalFormat))
            sql.append(" AND o.ExternalFormat_ID = '").append(escape(externalFormat)).append("'");
        if (!TextUtils.isEmpty(merchWithVisits))
            sql.append(" AND o.OL_Id IN (SELECT OL_Id FROM tblOutletCardH WHERE OrgStructureID = '").append(escape(merchWithVisits)).append("')");
        // Promo ids are ints, so they are joined unquoted.
        if (promo != null && promo.getSelectedSize() != 0)
            sql.append(" AND o.OL_Id IN (SELECT OL_Id FROM tblPromoActivityOutletMap WHERE PromoActivities_ID IN (").append(joinIds(promo, true)).append("))");
        // A condition is made only when exactly one of the two values is picked; both picked means
        // every outlet.
        if (choosed != null && choosed.getSelectedSize() == 1 && mSelectedOutlets != null) {
            // Strips the brackets from the set's text, so "[12, 45]" becomes "12, 45".
            String ids = mSelectedOutlets.replace("[", "").replace("]", "");
            // The single picked value decides the operator: IN for the chosen outlets, NOT IN for
            // the others.
            boolean chosenOnes = choosed.getSelected().get(0).filterIntId == CHOOSED_YES;
            sql.append(" AND o.OL_Id ").append(chosenOnes ? "IN (" : "NOT IN (").append(ids).append(")");
        }
        if (customFields != null)
            sql.append(' ').append(customFields.getSQL());
        // lastSold goes in as a ready-made id list.
        if (!TextUtils.isEmpty(lastSold))
            sql.append(" AND EXISTS (SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id = o.OL_Id AND lso.LastSoldOutletType_Id IN (").append(lastSold).append("))");
        if (!TextUtils.isEmpty(customRouteFilterSQL))
            sql.append(" AND o.OL_Id IN (SELECT ro.OL_Id FROM tblOutletRoutesSvm ro INNER JOIN tblRoutesSvm r ON r.Route_Id = ro.Route_Id WHERE 1 ")
                    .append(customRouteFilterSQL).append(")");
        // The map filter keeps only the outlets listed in tmpTerritoryFilterOutlets.
        if (useMapFilter)
            sql.append(" AND o.OL_Id IN (SELECT OL_Id FROM tmpTerritoryFilterOutlets)");
        // The custom and favourites fragments go last, verbatim.
        if (!TextUtils.isEmpty(customFilterSQL))
            sql.append(' ').append(customFilterSQL);
        if (!TextUtils.isEmpty(favoritesFilterSQL))
            sql.append(' ').append(favoritesFilterSQL);
        // Empty when nothing is set. Each piece starts with AND, so the result can follow any
        // WHERE clause.
        return sql;
    }

    /**
     * The selected values' ids joined for IN(...): the int ids, or the string ids quoted.
     */
    static String joinIds(MultiSelectValue value, boolean intIds) {
        // Int ids 4 and 9 give "4,9", and string ids a and b'c give "'a','b''c'". No selection
        // gives an empty string.
        StringBuilder ids = new StringBuilder();
        for (ListItemValueModel item : value.getSelected()) {
            if (ids.length() > 0)
                ids.append(',');
            if (intIds)
                ids.append(item.filterIntId);
            else
                ids.append('\'').append(escape(item.filterStringId)).append('\'');
        }
        return ids.toString();
    }
}
