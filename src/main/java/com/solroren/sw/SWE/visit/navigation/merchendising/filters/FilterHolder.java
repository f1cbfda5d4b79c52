/*
 * Builds the five toolbar filters of the merchandising list (equipment, product tree, UPL,
 * evaluation entries and check rules), applies their saved values, and copies user choices into
 * the shared ListStateHolder. initFiltersList must run first: it creates every filter disabled,
 * applies the saved JSON values, then calls restoreFilterStates to set enabled flags and
 * state-holder fields from them. Afterwards onFilterSelected copies one filter's value into its
 * state-holder field, while setTargetType and resetFilters decide which filters are enabled for
 * the current target type and clear any filter they disable. The SparseArray keyed by the
 * FILTER_ID constants is the state every method reads.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.filters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.UplFilter;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.EquipmentFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.EquipmentFilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.ValuesListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class FilterHolder {

    /**
     * Base tag; each builder appends the current target type, so filters built for different
     * target types get different tags.
     */
    private static final String FILTER_TAG = "navigation.merchendising.FilterHolder.FILTER_TAG";

    /**
     * These ids serve three roles: keys of mFiltersList, keys of the saved JSON passed to
     * initFiltersList, and the values onFilterSelected switches on via getFilterId.
     */
    private static final int FILTER_ID_POS = 0;
    private static final int FILTER_ID_PRODUCT = 1;
    private static final int FILTER_ID_UPL = 2;
    private static final int FILTER_ID_EU = 3;
    private static final int FILTER_ID_RULES = 4;

    private ListStateHolder mStateHolder;
    private SparseArray<Filter> mFiltersList = new SparseArray<>();
    private Context mContext;

    private long mOutletId;
    /**
     * Set by restoreFilterStates from the UPL filter's selected flag; read through
     * hasDefaultFilter.
     */
    private boolean mHasDefaultFilter;
    /**
     * Set by initFiltersList when a saved product value was given.
     */
    private boolean mHasSavedProductFilter;
    /**
     * The rules filter stores positions into this list, not rule ids, so its order must stay the
     * same between saving a value and restoring it.
     */
    private List<DbActivityCheckRule.CheckRuleModel> mCheckRuleFilterList;

    public FilterHolder(Context context, long outletId, ListStateHolder stateHolder,
                        List<DbActivityCheckRule.CheckRuleModel> checkRuleFilterList) {
        mContext = context;
        mOutletId = outletId;
        mStateHolder = stateHolder;
        mCheckRuleFilterList = checkRuleFilterList;
    }

    /**
     * Replaces the whole map without running restoreFilterStates, so the given filters are used
     * exactly as they are.
     */
    public void setFiltersList(SparseArray<Filter> list) {
        mFiltersList = list;
    }

    /**
     * Each saved JSON entry is parsed into the model type that matches its filter; a missing entry
     * leaves the value null. The product filter is the exception: it gets an empty
     * ProductInfoModel instead. Returns the same array that is kept in mFiltersList.
     */
    public SparseArray<Filter> initFiltersList(SparseArray<JSONObject> filters, String fpId) {
        JSONObject savedFilter;
        FilterValueModel filterValueModel;

        // A fresh array on every call, so filters from an earlier call are dropped.
        mFiltersList = new SparseArray<>();

        savedFilter = filters.get(FILTER_ID_POS);
        Filter posFilterView = initPOSFilter();
        filterValueModel = savedFilter == null ? null : new EquipmentFilterValueModel().parseModel(savedFilter);
        posFilterView.setFilterValue(filterValueModel);
        mFiltersList.put(FILTER_ID_POS, posFilterView);

        savedFilter = filters.get(FILTER_ID_PRODUCT);
        mHasSavedProductFilter = savedFilter != null;
        Filter filterView = initProductFilter(fpId);
        if (savedFilter != null) {
            filterView.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel().parseModel(savedFilter));
        } else {
            // Unlike the other four filters, the product filter never gets a null value here.
            filterView.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
        }
        mFiltersList.put(FILTER_ID_PRODUCT, filterView);

        savedFilter = filters.get(FILTER_ID_UPL);
        filterView = initUPLFilter();
        ((CustomFilter) filterView).setAnimateFilter(false);
        filterValueModel = savedFilter == null ? null : new StringValueModel().parseModel(savedFilter);
        filterView.setFilterValue(filterValueModel);
        mFiltersList.put(FILTER_ID_UPL, filterView);

        savedFilter = filters.get(FILTER_ID_EU);
        filterView = initEUFilter();
        ((CustomFilter) filterView).setAnimateFilter(false);
        filterValueModel = savedFilter == null ? null : new ValuesListValueModel().parseModel(savedFilter);
        filterView.setFilterValue(filterValueModel);
        mFiltersList.put(FILTER_ID_EU, filterView);

        savedFilter = filters.get(FILTER_ID_RULES);
        filterView = initCheckRuleFilter(mCheckRuleFilterList);
        ((CustomFilter) filterView).setAnimateFilter(false);
        filterValueModel = savedFilter == null ? null : new IntegerHashSetValueModel().parseModel(savedFilter);
        filterView.setFilterValue(filterValueModel);

        mFiltersList.put(FILTER_ID_RULES, filterView);

        // Must run after all five filters are in the array, because restoreFilterStates reads each
        // of them by id without null checks.
        restoreFilterStates();

        return mFiltersList;
    }

    /**
     * Copies the changed filter's value into its state-holder field; a null value clears that
     * field. Ids not listed in the switch are ignored.
     */
    public void onFilterSelected(Filter filterView) {
        switch (filterView.getFilterId()) {
            case FILTER_ID_POS: {
                onChangePos(filterView.getFilterValue() == null ?
                    null : (EquipmentFilterValueModel) filterView.getFilterValue());
                break;
            }
            case FILTER_ID_PRODUCT: {
                onChangeProduct((ProductFiltersTreeAdapter.ProductInfoModel) filterView.getFilterValue());
                break;
            }
            case FILTER_ID_UPL: {
                // The UPL value is the string form of the chosen ids; refreshUPLFilter, for
                // example, builds it as "4,9".
                mStateHolder.mUPLIds = filterView.getFilterValue() == null ?
                    null : ((CustomFilter) filterView).getStringValue();
                break;
            }
            case FILTER_ID_EU: {
                mStateHolder.mEUFilterEntries = filterView.getFilterValue() == null ?
                        null : (List<EUObjectEvaluationsListEntry>) ((CustomFilter) filterView).getFilterValueModelListValue();
                break;
            }
            case FILTER_ID_RULES: {
                // The set holds positions into mCheckRuleFilterList. The filter expressions of the
                // chosen rules are joined with no separator: positions {0, 2} give expression0
                // followed by expression2. A HashSet has no fixed iteration order, so neither does
                // the joined text. A null or empty set gives an empty string, not null.
                HashSet<Integer> checkRuleFilterPositions = ((CustomFilter) filterView).getIntegerSetValue();
                StringBuilder filterExpressionStringBuilder = new StringBuilder();
                if (checkRuleFilterPositions != null) {
                    for (Integer position : checkRuleFilterPositions) {
                        filterExpressionStringBuilder.append(mCheckRuleFilterList.get(position).filterExpression);
                    }
                }
                mStateHolder.mRulesFilterExpression = filterExpressionStringBuilder.toString();
            }
        }
    }

    /**
     * Replaces any earlier rule selection with this single rule. It updates both the filter's
     * extra data and its value, then goes through onFilterSelected so that mRulesFilterExpression
     * is rebuilt. Does nothing if no rules filter is in the map.
     */
    public void onCheckRuleSelected(DbActivityCheckRule.CheckRuleModel checkRule) {
        Filter checkRuleFilter = mFiltersList.get(FILTER_ID_RULES);
        if (checkRuleFilter != null) {
            HashSet<Integer> checkRuleFilterValue = new HashSet<>();

            // A rule that is not in the list resolves to position 0, so the first rule is
            // selected.
            checkRuleFilterValue.add(findRulePosition(checkRule));
            ActivityCheckRuleFilter filterExtra = (ActivityCheckRuleFilter) checkRuleFilter.getFilterExtraData();
            filterExtra.resetValue(checkRuleFilterValue);

            ((CustomFilter) checkRuleFilter).setFilterValueFromIntegerSet(checkRuleFilterValue);
            mFiltersList.put(FILTER_ID_RULES, checkRuleFilter);

            onFilterSelected(checkRuleFilter);
        }
    }

    /**
     * Linear search that matches on ruleId with equals and returns the first hit. It returns 0
     * when nothing matches or the list is empty. Every list entry needs a non-null ruleId, because
     * equals is called on it.
     */
    private int findRulePosition(DbActivityCheckRule.CheckRuleModel checkRule) {
        int position = 0;
        for (int i = 0; i < mCheckRuleFilterList.size(); i++) {
            if (mCheckRuleFilterList.get(i).ruleId.equals(checkRule.ruleId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Resets all list state except the target type. The type is read before mStateHolder.reset()
     * and written back afterwards, and setTargetType then reapplies the enabled flags for it.
     */
    public void resetFilters() {
        TargetType targetType = mStateHolder.mTargetType;

        mStateHolder.reset();
        mStateHolder.mTargetType = targetType;
        setTargetType(targetType);
        // Only Pos and Products need extra work; for General, setTargetType has already disabled
        // the UPL and EU filters.
        switch (targetType) {
            case Pos:
            case Products: {
                resetUplFilter();
                // when contract matrix filtering enabled - refresh UPL filter from the database
                if (Preferences.getObj().B_ENFORCE_CONTRACT_MATRIX_FILTERING.get())
                    refreshUPLFilter();

                // reset EU filter
                Filter euFilter = mFiltersList.get(FILTER_ID_EU);
                if (euFilter != null) {
                    EUFilter euFilterExtra = ((EUFilter) euFilter.getFilterExtraData());
                    // Rebuilds the EU filter's data for the current target type, FP id and
                    // standard.
                    euFilterExtra.reInit(mStateHolder.mTargetType, mStateHolder.mFPId, mStateHolder.mFPStandard, true);
                }

                break;
            }
        }
    }

    /**
     * Enables the UPL filter only when the database returns options for this outlet and object
     * type. If the filter ends up enabled, its value is cleared; if it was disabled,
     * setFilterEnabled has already cleared it.
     */
    private void resetUplFilter() {
        List<UplFilterModel> filterIdList = UplFilterDao.get()
                .getUplFilter(mOutletId, false, mStateHolder.getObjectType().getUPLFilterObjectType(), 0);

        setFilterEnabled(FILTER_ID_UPL, filterIdList.size() != 0);

        Filter uplFilterView = mFiltersList.get(FILTER_ID_UPL);
        if (uplFilterView != null && uplFilterView.isEnabled()) {
            uplFilterView.resetFilter(false);
        }
    }

    /**
     * Every target type other than Pos and Products falls back to the general label.
     */
    public int getHeaderResId() {
        switch (mStateHolder.mTargetType) {
            case Pos:
                return R.string.label_merchandising_equipment;
            case Products:
                return R.string.label_merchandising_product;
            default:
                return R.string.label_merchandising_general;
        }
    }

    /**
     * Returns -1 for object types without a label, so callers must check for it before resolving a
     * string.
     */
    public int getHeaderAdditionalResId() {
        int value;

        switch (mStateHolder.getObjectType()) {
            case AllProducts:
            case Products: {
                value = R.string.label_merchandising_object_type_products;
                break;
            }
            case AllPos:
            case Pos: {
                value = R.string.label_merchandising_object_type_pos;
                break;
            }
            case ProductGroups: {
                value = R.string.label_merchandising_object_type_groups;
                break;
            }
            case ProductTypes: {
                value = R.string.label_merchandising_object_type_types;
                break;
            }
            case ProductArticuls: {
                value = R.string.label_merchandising_object_type_articuls;
                break;
            }
            case PosTypes: {
                value = R.string.label_merchandising_object_type_pos_types;
                break;
            }
            case ProductBrands: {
                value = R.string.label_merchandising_object_type_product_brands;
                break;
            }
            default: {
                value = -1;
            }
        }

        return value;
    }

    /**
     * Like the other init methods, this builds the filter disabled; restoreFilterStates and
     * setTargetType later decide whether it is enabled.
     */
    private Filter initCheckRuleFilter(List<DbActivityCheckRule.CheckRuleModel> checkRuleList) {
        Filter checkRuleFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_RULES,
                FILTER_TAG + mStateHolder.mTargetType)
                .setFilterExtraData(ActivityCheckRuleFilter.getInstance(checkRuleList))
                .setFilterName(R.string.activity_check_rule_filter_name)
                .build();
        checkRuleFilter.setEnabled(false);
        return checkRuleFilter;
    }

    /**
     * The EU extra data is built from the target type, FP id and standard as they are in the state
     * holder when initFiltersList runs.
     */
    private Filter initEUFilter() {
        Filter euFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_EU, FILTER_TAG + mStateHolder.mTargetType)
                .setFilterName(mContext.getString(R.string.label_merch_oe_filter_title))
                .setFilterExtraData(EUFilter.newInstance(mStateHolder.mTargetType, mStateHolder.mFPId, mStateHolder.mFPStandard))
                .setFilterDefaultLabel(mContext.getString(R.string.label_merchandising_not_selected))
                .build();
        euFilter.setEnabled(false);
        return euFilter;
    }

    /**
     * The UPL options are loaded from the database when the filter is built; restoreFilterStates,
     * resetUplFilter and refreshUPLFilter repeat the same query.
     */
    private Filter initUPLFilter() {
        List<UplFilterModel> uplFilterList = UplFilterDao.get()
                .getUplFilter(mOutletId, false, mStateHolder.getObjectType().getUPLFilterObjectType(), 0);

        Filter uplFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_UPL, FILTER_TAG + mStateHolder.mTargetType)
                .setFilterName(mContext.getString(R.string.label_upl_menu_button))
                .setFilterExtraData(UplFilter.getInstance(uplFilterList))
                .setFilterDefaultLabel(mContext.getString(R.string.label_merchandising_not_selected))
                .build();
        uplFilter.setEnabled(false);
        return uplFilter;
    }

    private Filter initProductFilter(String fpId) {
        // For the General target the adapter receives null instead of fpId.
        String id = mStateHolder.mTargetType == TargetType.General ? null : fpId;
        ProductFiltersTreeAdapter productFiltersAdapter = new ProductFiltersTreeAdapter(mContext, true, 5, id);
        Filter productFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_PRODUCT, FILTER_TAG + mStateHolder.mTargetType)
                .setFilterName(R.string.label_general_production)
                .build();
        ((TreeListFilter) productFilter).setFilterExtraData(productFiltersAdapter);
        productFilter.setEnabled(false);
        return productFilter;
    }

    private Filter initPOSFilter() {
        EquipmentFilterAdapter posFiltersAdapter = new EquipmentFilterAdapter(mContext);

        Filter posFilter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_ID_POS, FILTER_TAG + mStateHolder.mTargetType)
                .setFilterName(mContext.getString(R.string.label_pos_filter_type))
                .setFilterExtraData(posFiltersAdapter)
                .build();
        posFilter.setEnabled(false);
        return posFilter;
    }

    /**
     * Call this after changing mStateHolder.mTargetType so the filters' enabled flags follow the
     * new type.
     */
    public void onTargetChanged() {
        setTargetType(mStateHolder.mTargetType);
    }

    /**
     * Turns filters on or off for the given target type; setFilterEnabled clears any filter it
     * disables. EU entries are always cleared. The rules filter is enabled whenever at least one
     * rule exists, whatever the target type. The UPL filter is changed only for General.
     */
    private void setTargetType(TargetType targetType) {
        mStateHolder.mTargetType = targetType;

        switch (targetType) {
            case Pos: {
                setFilterEnabled(FILTER_ID_PRODUCT, false);
                // Enabled only for the object type Pos itself; for example, AllPos or PosTypes
                // leave the equipment filter disabled.
                setFilterEnabled(FILTER_ID_POS, mStateHolder.getObjectType().equals(ObjectType.Pos));
                // reset saved Product state
                mStateHolder.mProductInfo.reset();

                setFilterEnabled(FILTER_ID_EU, true);
                mStateHolder.mEUFilterEntries = null;
                setFilterEnabled(FILTER_ID_RULES, mCheckRuleFilterList.size() > 0);

                break;
            }
            case Products: {
                // Likewise, only the object type Products enables the product tree.
                setFilterEnabled(FILTER_ID_PRODUCT, mStateHolder.getObjectType().equals(ObjectType.Products));
                setFilterEnabled(FILTER_ID_POS, false);
                // reset saved Pos state
                mStateHolder.mPOSInfo.reset();

                setFilterEnabled(FILTER_ID_EU, true);
                mStateHolder.mEUFilterEntries = null;
                setFilterEnabled(FILTER_ID_RULES, mCheckRuleFilterList.size() > 0);

                break;
            }
            case General: {
                setFilterEnabled(FILTER_ID_PRODUCT, false);
                mStateHolder.mProductInfo.reset();

                setFilterEnabled(FILTER_ID_POS, false);
                mStateHolder.mPOSInfo.reset();

                setFilterEnabled(FILTER_ID_UPL, false);

                mStateHolder.mEUFilterEntries = null;
                setFilterEnabled(FILTER_ID_EU, false);
                setFilterEnabled(FILTER_ID_RULES, mCheckRuleFilterList.size() > 0);

                break;
            }
        }
    }

    /**
     * The reset runs first, so a null model leaves the POS state cleared rather than keeping old
     * ids.
     */
    private void onChangePos(EquipmentFilterValueModel filterValueModel) {
        mStateHolder.mPOSInfo.reset();
        if (filterValueModel != null) {
            mStateHolder.mPOSInfo.mCategoryId = filterValueModel.mCategory;
            mStateHolder.mPOSInfo.mGroupId = filterValueModel.mGroup;
            mStateHolder.mPOSInfo.mTypeId = filterValueModel.mType;
        }
    }

    /**
     * Same pattern as onChangePos: clear first, then copy categories, groups and types if a model
     * is given.
     */
    private void onChangeProduct(ProductFiltersTreeAdapter.ProductInfoModel productInfo) {
        mStateHolder.mProductInfo.reset();
        if (productInfo != null) {
            mStateHolder.mProductInfo.mCategories = productInfo.categories;
            mStateHolder.mProductInfo.mGroups = productInfo.groups;
            mStateHolder.mProductInfo.mTypes = productInfo.types;
        }
    }

    /**
     * A value is cleared only on the change from enabled to disabled, so a filter that is already
     * disabled is not reset again. Ids that are missing from the map are ignored.
     */
    private void setFilterEnabled(int filterId, boolean isEnabled) {
        Filter filter = mFiltersList.get(filterId);
        if (filter != null) {
            if (!isEnabled && filter.isEnabled()) {
                filter.resetFilter(false);
            }
            filter.setEnabled(isEnabled);
        }
    }

    /**
     * Reloads the UPL options and preselects those that are marked checked. Their ids are joined
     * with commas and their names with newlines: checked ids 4 and 9 named A and B give the value
     * "4,9" and the label "A\nB". It then goes through onFilterSelected so that mUPLIds receives
     * the value. If nothing is checked, the filter keeps its reset state.
     */
    private void refreshUPLFilter() {
        List<UplFilterModel> uplModelList = UplFilterDao.get()
                .getUplFilter(mOutletId, false, mStateHolder.getObjectType().getUPLFilterObjectType(), 0);
        setFilterEnabled(FILTER_ID_UPL, uplModelList.size() != 0);

        Filter uplFilter = mFiltersList.get(FILTER_ID_UPL);
        if (uplFilter != null) {
            ((UplFilter) uplFilter.getFilterExtraData()).resetUplValue(uplModelList);
            StringBuilder filterLabel = new StringBuilder();
            String filterValue = "";
            for (int i = 0; i < uplModelList.size(); i++) {
                UplFilterModel model = uplModelList.get(i);
                if (model.mChecked) {
                    filterValue += TextUtils.isEmpty(filterValue) ? Integer.toString(model.mFilterId) : "," + Integer.toString(model.mFilterId);
                    filterLabel.append(filterLabel.length() == 0 ? model.mFilterName : "\n" + model.mFilterName);
                }
            }

            if (!TextUtils.isEmpty(filterValue)) {
                uplFilter.setSelected(true);
                uplFilter.setTextValue(filterLabel.toString());
                ((CustomFilter) uplFilter).setFilterValueFromString(filterValue);
                onFilterSelected(uplFilter);
            }
        }
    }

    /**
     * Runs at the end of initFiltersList. It enables the UPL filter only when options exist,
     * reinitialises the EU data, and enables the filters for the target type. Then each filter
     * that has a restored value pushes that value into the state holder.
     */
    private void restoreFilterStates() {
        // UPL filter
        List<UplFilterModel> uplModelList = UplFilterDao.get()
                .getUplFilter(mOutletId, false, mStateHolder.getObjectType().getUPLFilterObjectType(), 0);

        Filter uplFilterView = mFiltersList.get(FILTER_ID_UPL);
        uplFilterView.setEnabled(uplModelList.size() != 0);
        ((UplFilter) uplFilterView.getFilterExtraData()).resetUplValue(uplModelList);

        Filter euFilterView = mFiltersList.get(FILTER_ID_EU);
        EUFilter evaluationFilter = ((EUFilter) euFilterView.getFilterExtraData());
        evaluationFilter.reInit(mStateHolder.mTargetType, mStateHolder.mFPId, mStateHolder.mFPStandard, true);

        // Taken right after the UPL options are reloaded, before the restored values below are
        // handled.
        mHasDefaultFilter = uplFilterView.isSelected();

        switch (mStateHolder.mTargetType) {
            case Pos: {
                mFiltersList.get(FILTER_ID_POS)
                        .setEnabled(mStateHolder.getObjectType().equals(ObjectType.Pos));
                euFilterView.setEnabled(true);
                break;
            }
            case Products: {
                mFiltersList.get(FILTER_ID_PRODUCT)
                        .setEnabled(mStateHolder.getObjectType().equals(ObjectType.Products));
                euFilterView.setEnabled(true);
                break;
            }
        }

        // POS Filter
        Filter posFilterView = mFiltersList.get(FILTER_ID_POS);
        // A restored value enables the filter even when the target type alone would leave it
        // disabled.
        if (posFilterView.getFilterValue() != null) {
            onChangePos((EquipmentFilterValueModel) posFilterView.getFilterValue());
            posFilterView.setEnabled(true);
        }

        // Product Filter
        Filter productFilterView = mFiltersList.get(FILTER_ID_PRODUCT);
        if (productFilterView.getFilterValue() != null) {
            onChangeProduct((ProductFiltersTreeAdapter.ProductInfoModel) productFilterView.getFilterValue());
            if (mHasSavedProductFilter) {
                productFilterView.setEnabled(true);
            }
        }

        // UPL Filter
        uplFilterView = mFiltersList.get(FILTER_ID_UPL);
        if (uplFilterView.getFilterValue() != null) {
            mStateHolder.mUPLIds = ((CustomFilter) uplFilterView).getStringValue();
            // Stays enabled when restored ids are present, even if the database returned no UPL
            // options.
            uplFilterView.setEnabled(!TextUtils.isEmpty(mStateHolder.mUPLIds) || uplFilterView.isEnabled());
        }

        // Evaluation entries filter
        euFilterView = mFiltersList.get(FILTER_ID_EU);
        if (euFilterView.getFilterValue() != null) {
            mStateHolder.mEUFilterEntries = (List<EUObjectEvaluationsListEntry>) ((CustomFilter) euFilterView).getFilterValueModelListValue();
        }

        Filter checkRuleFilter = mFiltersList.get(FILTER_ID_RULES);
        // Same joining as onFilterSelected; the saved positions must still be valid indexes into
        // mCheckRuleFilterList.
        if (checkRuleFilter.getFilterValue() != null) {
            HashSet<Integer> checkRuleFilterPositions = ((CustomFilter) checkRuleFilter).getIntegerSetValue();
            StringBuilder filterExpression = new StringBuilder();

            if (checkRuleFilterPositions != null) {
                for (Integer position : checkRuleFilterPositions) {
                    filterExpression.append(mCheckRuleFilterList.get(position).filterExpression);
                }
            }

            mStateHolder.mRulesFilterExpression = filterExpression.toString();

            checkRuleFilter.setEnabled(!mCheckRuleFilterList.isEmpty());
        }
    }

    /**
     * True when the UPL filter was selected at the last restore done by initFiltersList.
     */
    public boolean hasDefaultFilter() {
        return mHasDefaultFilter;
    }
}
