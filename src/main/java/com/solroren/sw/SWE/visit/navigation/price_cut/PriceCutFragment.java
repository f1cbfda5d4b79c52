/*
 * Shows the outlet's products during a visit and lets the user record an input price, an output
 * price and a sales-out quantity per row, plus a price type and a comment. Every query parameter
 * (sort, search, filter expressions, price-out toggle, type-required flag) lives in mFilterState.
 * updatePriceCutList hands that state to mPriceCutItemsCmd and reloads mAdapter. Edits go through
 * a single NumPad: three lock flags, set and cleared by lifecycle callbacks, tell which column's
 * pad is open, so a pending value is saved before the pad moves to another cell. saveData clamps
 * each value and writes it through DbPriceCut. mPriceCutItemsCmd and mAdapter only exist after
 * onActivityCreated.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut.PriceCutModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.distribution.ProductDetailActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.Ordering;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Price-cut screen built on the Ordering base. It receives row actions from PriceCutListAdapter
 * and the comment-finished signal from CommentDialog.
 */
public class PriceCutFragment extends Ordering implements PriceCutListAdapter.OnItemActionListener, OnCommentDoneListener {

    /**
     * Bundle key for the parcelled mFilterState, so search, sort and filter choices survive
     * recreation.
     */
    private static final String BUNDLE_FILTER_STATE_KEY = "PriceCutFragment.BUNDLE_FILTER_STATE_KEY";
    private static final String BUNDLE_EQUIPMENT_ADAPTER_POSITION = "BUNDLE_EQUIPMENT_ADAPTER_POSITION_PRICE_CUT";
    private static final String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN = "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";
    /**
     * Query state shared by every DbPriceCut call in this class: created or restored in onCreate,
     * changed by the filter, sort and search handlers, and saved in onSaveInstanceState.
     */
    private PriceCutFilterState mFilterState;
    private static final String BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST = "BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST_PRICE_CUT";

    /**
     * Receives one TextView per entry that initTooltipContainer loads.
     */
    private LinearLayout mUplListContainer;

    /**
     * Form identifier returned by getFormUIID.
     */
    private static final String FORM_UUID = "{48341CD7-DE3A-4F35-B4B3-C16B1443D2BE}";
    /**
     * Ids for the filters this class builds. They are keys both into mFiltersList and into the
     * saved JSON map from getLastFilteringState.
     */
    private static final int FILTER_ID_CLASSIFICATION = 0;
    private static final int FILTER_ID_SUBCATEGORY = 1;
    private static final int FILTER_ID_TYPE_REQUIRED = 2;
    private static final int FILTER_ID_CUSTOM = 3;
    private static final int FILTER_RULES_ID = 4;
    /**
     * Tag passed to every Filter built in getFiltersList.
     */
    static private final String FILTER_TAG = "PriceCutFragment.FILTER_TAG";
    /**
     * True when the visit mode is VISIT_MODE_NEW; passed to every DbPriceCut query.
     */
    private boolean mIsNewVisit;

    /**
     * Column preference value that hides a column's header in initHeader and initPriceOutColumn;
     * allowEdit also receives these preference values.
     */
    public static final int DENY_EDIT_ALL = 3;
    /**
     * Static, so one field is shared by every instance; onCreate sets it to the host activity's
     * support FragmentManager.
     */
    public static FragmentManager fragment;
    private View mUplTooltipContainer;
    private boolean mIsUPLProducts;

    /**
     * Upper limits that saveData clamps prices and sales-out quantity to; there is no lower clamp.
     */
    private static final double MAX_PRICE_VALUE = 9999999.99;
    private static final double MAX_SALOUT_VALUE = 999999999.999;

    /**
     * Static because the static saveData, which CommentDialog also calls, needs the outlet id
     * without an instance.
     */
    private static long mOutletId;

    /**
     * Filter list returned by getFiltersList; onCreateToolbarMenu reads its size.
     */
    private SparseArray<Filter> mFiltersList;

    /**
     * The one pad in use. Tapping another row in the same column re-points this instance instead
     * of building a new one.
     */
    private NumPad mNumPad;
    /**
     * Set by updateEmptySet: true when at least one loaded row still has no value (-1) in an
     * editable, obligated column of that kind.
     */
    private boolean mIsInput = false;
    private boolean mIsOutput = false;
    private boolean mIsSalQty = false;

    /**
     * Adapter over the rows from mPriceCutItemsCmd; created in onActivityCreated.
     */
    private PriceCutListAdapter mAdapter;

    /**
     * Column header row; it also serves as the parent for NumPad.showInParent.
     */
    private View mHeader;
    private TextView mPriceOutColumnHeader;
    private ImageView mPriceOutColumnHeaderIcon;
    /**
     * Row of the last handled tap. With the lock flags, it lets a repeated tap on the same open
     * cell be ignored.
     */
    private int mSelectedPosition;

    private boolean mIsUplTooltipContainerEmpty;
    private boolean mIsUplTooltipContainerOpen;
    /**
     * Query command that holds the current rows. update re-runs it with the filter state and
     * getItems returns the result.
     */
    private DbPriceCut.DbPriceCutItemsListCmd mPriceCutItemsCmd;
    private ImageView mImageSort;
    private ListView mListView;
    /**
     * Item ids passed to the query when the type-required filter is on; rebuilt by
     * updatePriceTypeIdsSet.
     */
    private HashSet<String> mPriceTypeIdsSet = new HashSet<>();
    /**
     * Created on first use in showPriceCutInfo, then reused.
     */
    private InfoDialog mInfoDialog;

    /**
     * On first creation, seeds ProductCache with the visit's outlet, card and customer ids. On
     * recreation, restores the filter state and the tooltip flag instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the activity's manager in the static field.
        fragment = getActivity().getSupportFragmentManager();
        if (savedInstanceState == null) {
            // ProductCache takes the ids as strings, so each numeric id is converted before init
            // runs.
            ProductCache.setVisitInfo(Long.toString(getBizActivity().getBizModel().getVisit().getOutletId()),
                    Long.toString(getBizActivity().getBizModel().getVisit().getOlCardId()),
                    Integer.toString(getBizActivity().getBizModel().getVisit().getCustId())
            );
            ProductCache.init(-1, false);
        } else {
            // Null when the saved bundle has no parcel, which the check below covers.
            mFilterState = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_KEY);
            mIsUplTooltipContainerOpen = savedInstanceState.getBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN);
        }
        // Falls back to an empty state on a fresh start, so mFilterState is never null after
        // onCreate.
        if (mFilterState == null) {
            mFilterState = new PriceCutFilterState();
        }

        setSortInTableHeader();
        Logger.log(Event.PriceCut, Activity.Create);
    }

    @Override
    public void onPause() {
        // Hides any open pad and redraws the rows before the base pause handling.
        closeCalc();
        super.onPause();
    }

    /**
     * Back with the pad open only closes it and reloads the list, returning false. Otherwise the
     * result is true unless the activity id is "act_PriceMonitoring", in which case the base class
     * decides.
     */
    @Override
    public boolean onBackPress() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            updatePriceCutList();
            return false;
        }
        // Logs the back event only when the check-rule condition reports finished.
        if (isCheckRuleFinish()) {
            Logger.log(Event.PriceCut, Activity.Back);
        }
        return !getActivityId().equals("act_PriceMonitoring") || super.onBackPress();
    }

    @Override
    protected String getCurrentActivityId() {
        // Activity id taken from the transport enum rather than from the hosting activity.
        return ETransportActivity.act_PriceMonitoring.getName();
    }

    /**
     * Builds the header into mScrollContainer and adds the ListView. The adapter is attached
     * later, in onActivityCreated.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root, Bundle savedInstanceState) {
        View header = inflater.inflate(R.layout.frg_price_cut_list_header, mScrollContainer, true);

        mUplTooltipContainer = header.findViewById(R.id.frg_price_cut_header_upl_tooltip_container);
        // Uses the tooltip flag restored in onCreate, so an open tooltip stays open after
        // recreation.
        mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);

        mImageSort = header.findViewById(R.id.frg_price_cut_header_sort);
        // mutate gives this view its own drawable state, so the blue tint does not spread to other
        // uses of the same image.
        Drawable imageSort = mImageSort.getDrawable().mutate();
        imageSort.setColorFilter(getContext().getResources().getColor(R.color._color_blue), PorterDuff.Mode.MULTIPLY);
        mImageSort.setOnClickListener(v -> sortItems());

        View headerUplListPriorityList = header.findViewById(R.id.frg_price_cut_header_priority_list);
        // Flips both the view's visibility and the saved flag, keeping the two in step for
        // onSaveInstanceState.
        headerUplListPriorityList.setOnClickListener(v -> {
            mUplTooltipContainer.setVisibility(mUplTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
            setupAutoHide(getView());
        });
        mUplListContainer = header.findViewById(R.id.frg_price_cut_header_upl_list);
        // Must run before the check below, because it sets mIsUplTooltipContainerEmpty.
        initTooltipContainer();
        // INVISIBLE rather than GONE, so the toggle keeps its space in the header.
        if (mIsUplTooltipContainerEmpty)
            headerUplListPriorityList.setVisibility(View.INVISIBLE);
        mHeader = mScrollContainer.findViewById(R.id.frg_price_cut_list_header_columns);
        // Also calls initPriceOutColumn, which sets the header fields that updateColumnStockTitle
        // uses at the end of this method.
        initHeader(mHeader);

        // measure(0, 0) passes unspecified specs, so the header reports its natural height. The
        // base class stores that height as the fixed, non-scrolling part.
        mHeader.measure(0, 0);
        int height = mHeader.getMeasuredHeight();
        mUnScrollableHeight = height;
        mListView = new ListView(getActivity());
        root.addView(mListView);
        mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_price_cut_title, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        // Sets the price-out icon and typeface from the restored filter state.
        updateColumnStockTitle();
    }

    /**
     * Loads the entries for the visit's outlet and adds one tinted label per entry to
     * mUplListContainer.
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        List<UplLastSoldDetails.UPLDescription> uplDescriptionList = UplLastSoldDetails.getUplDescriptionList(-1,
                getBizModel().getVisit().getOutletId(), -1, false, true, false);

        // A priority name is appended only when an entry has more than one priority. With a count
        // of 2, a label reads "Name (PriorityName)"; with a count of 1, it is just "Name".
        for (int i = 0; i < uplDescriptionList.size(); i++) {
            UplLastSoldDetails.UPLDescription uplDescription = uplDescriptionList.get(i);
            mUplListContainer.addView(uplLastSoldDetailsTextView(linearLayoutParams,
                    uplDescription.uplName + (uplDescription.uplPriorityCount > 1 ? " (" + uplDescription.uplPriorityName + ")" : ""),
                    R.drawable.icon_priority_lists,
                    uplDescription.uplHighlightColor
            ));
        }

        // An empty list hides the header toggle in onCreateView.
        mIsUplTooltipContainerEmpty = uplDescriptionList.size() == 0;
    }

    @Override
    public View getSortView() {
        return mImageSort;
    }

    /**
     * Builds one label with a left icon tinted to the entry's highlight colour. The drawable is
     * mutated first, so the tint stays on this label.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams linearLayoutParams, String text, int resDrawableId, int iconColor) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(linearLayoutParams);
        textView.setText(text);
        Drawable icon = getResources().getDrawable(resDrawableId);
        // The tint is skipped when the resource lookup returns no drawable; the label then shows
        // no icon.
        if (icon != null)
            icon.mutate().setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);

        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        return textView;
    }

    /**
     * Creates the query command and the adapter, decides whether the filters are product-based,
     * applies a check rule passed in the arguments, and restores the adapter's selection.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOutletId = getBizModel().getVisit().getOutletId();
        // visit mode 1 is a new visit
        mIsNewVisit = getVisitMode() == BizVisit.VISIT_MODE_NEW;
        // The first query runs with the filter state from onCreate, so restored filters already
        // limit the initial rows.
        mPriceCutItemsCmd = DbPriceCut.createPriceCutItemsList(mOutletId, mIsNewVisit, mFilterState);
        mAdapter = new PriceCutListAdapter(getActivity(), mOutletId, mPriceCutItemsCmd.getItems(), this);

        // Only the first entry's object type is read. With a null or empty list, mIsUPLProducts
        // stays false, and getFiltersList then skips the classification and subcategory filters.
        List<DbPriceCut.UPLInfoModel> UPLList = DbPriceCut.getUPLInfo(mOutletId);
        if (UPLList != null && UPLList.size() > 0) {
            EUplObjectType uplObjectType = EUplObjectType.fromInt(UPLList.get(0).objectType);
            mIsUPLProducts = uplObjectType == EUplObjectType.eUplObjectTypeProducts;
        }

        mListView.setAdapter(mAdapter);

        // The arguments may carry a row position ("pos") and a check rule ("rul") to apply on
        // open.
        if (getArguments() != null) {
            int position = getArguments().getInt("pos");
            DbActivityCheckRule.CheckRuleModel checkRuleModel = (DbActivityCheckRule.CheckRuleModel) getArguments().getSerializable("rul");
            // Clears the rule in the arguments, which the fragment keeps across recreation, so the
            // rule is not applied a second time.
            getArguments().putSerializable("rul", null);
            if (checkRuleModel != null) {
                onCheckRuleSelected(position, checkRuleModel);
            }
        }


        // Runs after the adapter exists; restores the changed-row list and the selection saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mAdapter.setChangedItemIndexList(savedInstanceState.getStringArrayList(BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST));
            mAdapter.setSelection(savedInstanceState.getString(BUNDLE_EQUIPMENT_ADAPTER_POSITION));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PriceCut, Activity.Open);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The info action is always added. The report action is added only when DbReport has a
        // report for the price-monitoring activity value.
        final MenuItem itemInfo = menu.add(Menu.NONE, R.id.price_cut_menu_action_bar_info, 0, R.string.label_price_cut_information)
                .setIcon(R.drawable.ic_information_2);
        MenuItemCompat.setShowAsAction(itemInfo, 0);
        String actValue = EReportActivity.act_PriceMonitoring.getActValue();
        if (DbReport.hasReportForActivity(actValue)) {
            menu.add(Menu.NONE, R.id.price_cut_menu_action_bar_report, 0, R.string.label_reports)
                    .setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(itemInfo, 0);
        }

        // Reads mFiltersList, so getFiltersList must already have filled it. With no filters, the
        // toolbar's filter icon is removed.
        if (mFiltersList.size() == 0) {
            mFragmentToolbar.getMenu().removeItem(R.id.menu_filter);
        }
        super.onCreateToolbarMenu(menu, inflater);
    }

    /**
     * Info opens the dialog. Report starts ReportActivity with the activity value and a parcelable
     * map built from the visit's outlet and route ids. Any other id goes to the base class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.price_cut_menu_action_bar_info: {
                showPriceCutInfo();
                return true;
            }
            case R.id.price_cut_menu_action_bar_report: {
                Intent reportIntent = new Intent(getActivity(), ReportActivity.class);
                reportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_PriceMonitoring.getValue());
                HashMapParcelable hashMap = TargetActivity.initDataForReportActivity(getBizModel().getVisit().getOutletId(), getBizModel().getVisit().getRouteId());
                reportIntent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_PriceMonitoring.getActValue());
                reportIntent.putExtra("ReportActivity.REPORT_VALUES", (Parcelable) hashMap);

                getActivity().startActivity(reportIntent);
                return true;
            }
            default:
                return super.onMenuItemClick(menuItem);
        }
    }

    /**
     * Closes the pad first, so the reload does not change the rows under an open editor. Then
     * stores the sort string and re-queries.
     */
    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        closeCalc();
        mFilterState.setSortOrder(sort.mSortStr);
        updatePriceCutList();
    }

    /**
     * A null previous search counts as "". The new text is stored only when it differs ignoring
     * case: "Milk" followed by "milk" keeps "Milk". The list reloads either way.
     */
    @Override
    public void onSearchChanged(String search) {
        closeCalc();
        String previousSearchString = mFilterState.getSearchString();
        previousSearchString = previousSearchString == null ? "" : previousSearchString;
        if (!previousSearchString.equalsIgnoreCase(search)) {
            mFilterState.setSearchString(search);
        }
        updatePriceCutList();
    }

    /**
     * Extends the base filter list with this screen's filters and restores each one from the saved
     * JSON map, copying its value into mFilterState. All of this runs when no filters exist yet,
     * or when they exist but the rules filter is missing.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        boolean fillValue = false;
        mFiltersList = super.getFiltersList();
        SparseArray<JSONObject> lastFilteringState = getLastFilteringState();
        if (!hasFilters() || hasFilters() && mFiltersList.get(FILTER_RULES_ID) == null) {
            // The rules filter is built only when there are check rules to choose from.
            if (!mCheckRuleFilterList.isEmpty()) {
                JSONObject customFilterRules = lastFilteringState.get(FILTER_RULES_ID);
                Filter filteredFilterRules = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();
                if (customFilterRules != null) {
                    filteredFilterRules.setFilterValue(new IntegerHashSetValueModel().parseModel(customFilterRules));
                    HashSet<Integer> selectedRules = ((CustomFilter) filteredFilterRules).getIntegerSetValue();
                    // Builds the rules SQL by joining each selected rule's filterExpression with
                    // spaces. Selected indices {0, 2} give " expr0 expr2 ", in HashSet iteration
                    // order.
                    StringBuilder sql = new StringBuilder(" ");
                    if (selectedRules != null)
                        for (Integer item : selectedRules) {
                            sql.append(mCheckRuleFilterList.get(item).filterExpression);
                            sql.append(" ");
                        }

                    mFilterState.setRulesFilterExpression(sql.toString());
                }
                // The rules filter replaces an existing entry only when a saved value was
                // restored; otherwise it fills the slot only if the slot is empty.
                if (customFilterRules != null || mFiltersList.get(FILTER_RULES_ID) == null) {
                    mFiltersList.put(FILTER_RULES_ID, filteredFilterRules);
                }
            }
            // The remaining filters are built only on the first pass, when the base reported none.
            if (!hasFilters()) {
                // -777 is the favorites filter id
                Filter filterFavorites = mFiltersList.get(-777);
                if (filterFavorites != null) {
                    JSONObject favoritesConditions = lastFilteringState.get(-777);
                    if (favoritesConditions != null) {
                        filterFavorites.setFilterValue(new SqlExpressionValueModel().parseModel(favoritesConditions));
                        String value = ((CustomFilter) filterFavorites).getExpressionValue();
                        mFilterState.setFavoritesFilter(value);
                    }
                    mFiltersList.put(-777, filterFavorites);
                }
                // The classification tree and subcategory list are offered only when the first
                // entry from DbPriceCut.getUPLInfo has the products object type.
                if (mIsUPLProducts) {
                    ProductFiltersTreeAdapter treeAdapter = new ProductFiltersTreeAdapter(getToolbarActivity(), true);
                    Filter productClassificationFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_CLASSIFICATION, FILTER_TAG)
                            .setFilterName(R.string.label_general_production)
                            .build();
                    ((TreeListFilter) productClassificationFilter).setFilterExtraData(treeAdapter);
                    JSONObject productClassification = lastFilteringState.get(FILTER_ID_CLASSIFICATION);
                    if (productClassification != null) {
                        ProductFiltersTreeAdapter.ProductInfoModel infoModel = new ProductFiltersTreeAdapter.ProductInfoModel();
                        productClassificationFilter.setFilterValue(infoModel.parseModel(productClassification));
                        mFilterState.setFilterProductInfo((ProductFiltersTreeAdapter.ProductInfoModel) productClassificationFilter.getFilterValue());
                    } else {
                        // With nothing saved, an empty model is set, so the filter value is never
                        // null.
                        productClassificationFilter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
                    }
                    mFiltersList.put(FILTER_ID_CLASSIFICATION, productClassificationFilter);

                    ListAdapter adapter = new ListAdapter<>(getActivity(), DbPriceCut.getSubCategoryList());
                    Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SUBCATEGORY, FILTER_TAG)
                            .setFilterExtraData(adapter)
                            .setFilterName(getString(R.string.label_general_subcategory))
                            .build();
                    JSONObject listFilter = lastFilteringState.get(FILTER_ID_SUBCATEGORY);
                    if (listFilter != null) {
                        filter.setFilterValue(new ListItemValueModel().parseModel(listFilter));
                        int categoryId = ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                        // A stored id of -1 becomes Integer.MAX_VALUE, the same mapping
                        // onFilterSelected applies.
                        mFilterState.setSubCategoryId(categoryId == -1 ? Integer.MAX_VALUE : categoryId);
                    }
                    mFiltersList.put(FILTER_ID_SUBCATEGORY, filter);
                }

                // The checkbox appears only when the user preference is on and price types exist.
                // A saved entry exists only for a checked box, so its presence alone decides the
                // selection.
                if (UserPrefs.getObj().IS_PRICE_TYPE_REQUIRED.get() && DbPriceCut.hasPriceTypes()) {
                    Filter filter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, PriceCutFragment.FILTER_ID_TYPE_REQUIRED, PriceCutFragment.FILTER_TAG)
                            .setFilterName(getString(R.string.label_price_cut_price_type_required))
                            .build();

                    JSONObject checkBoxFilter = lastFilteringState.get(PriceCutFragment.FILTER_ID_TYPE_REQUIRED);

                    filter.setSelected(checkBoxFilter != null);
                    mFilterState.setTypeRequired(checkBoxFilter != null);
                    mFiltersList.put(FILTER_ID_TYPE_REQUIRED, filter);
                }

                // Custom filters are added only when any are defined for "priceCut"; a saved
                // expression is copied back into the state.
                if (DbCustomFilters.haveCustomFilters("priceCut")) {
                    JSONObject customFilterValue = lastFilteringState.get(PriceCutFragment.FILTER_ID_CUSTOM);

                    Filter customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, PriceCutFragment.FILTER_ID_CUSTOM, PriceCutFragment.FILTER_TAG)
                            .setFilterName(getString(R.string.label_outlet_custom_filter))
                            .setFilterExtraData(CustomFilters.getInstance("priceCut"))
                            .build();

                    if (customFilterValue != null) {
                        customFilter.setFilterValue(new SqlExpressionValueModel().parseModel(customFilterValue));
                        String value = ((CustomFilter) customFilter).getExpressionValue();
                        mFilterState.setCustomFilter(value);
                    }
                    // When nothing at all was saved, a default custom filter may apply. Its
                    // prepared SQL goes into the state and the filter is marked as not coming from
                    // a previous state.
                    if (lastFilteringState.size() == 0) {
                        fillValue = CustomFilter.hasDefaultFilter("priceCut", this, getToolbarActivity(), true);
                        if (fillValue) {
                            ((CustomFilter) customFilter).initDefaultFilter("priceCut");
                            String value = ((CustomFilter) customFilter).getPreparedSql();
                            mFilterState.setCustomFilter(value);
                            customFilter.setFromPreviousState(false);
                        }
                    }
                    mFiltersList.put(PriceCutFragment.FILTER_ID_CUSTOM, customFilter);
                }
            }
            // Re-queries and refreshes the toolbar list only when more than one saved filter entry
            // exists, the sort is not the default, or a default custom filter was applied. With
            // one saved entry and the default sort, no reload happens here.
            if (lastFilteringState.size() > 1 || getSelectedSortId() != SortHelper.SORT_DEFAULT || fillValue) {
                mFilterState.setSortOrder(getSort().mSortStr);
                updatePriceCutList();
                refreshFiltersList();
            }
        }
        return mFiltersList;
    }

    /**
     * Closes the pad, lets the base clear its filters, clears every filter value in mFilterState
     * and the selected rule position, then reloads the list.
     */
    @Override
    public void onFiltersReset() {
        closeCalc();
        super.onFiltersReset();
        mFilterState.resetFilters();
        mSelectedRulePosition.set(-1);
        updatePriceCutList();
    }

    /**
     * Copies the chosen filter's value into mFilterState according to its id, then reloads. The
     * reload also runs for ids not listed below.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        closeCalc();
        super.onFilterSelected(filter);

        switch (filter.getFilterId()) {
            case FILTER_ID_CLASSIFICATION:
                // A cleared classification becomes an empty model rather than null.
                ProductFiltersTreeAdapter.ProductInfoModel model = filter.getFilterValue() == null
                        ? new ProductFiltersTreeAdapter.ProductInfoModel()
                        : (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue();
                mFilterState.setFilterProductInfo(model);
                break;
            case FILTER_ID_SUBCATEGORY:
                // A cleared subcategory becomes 0. An id of -1 becomes Integer.MAX_VALUE, so
                // filterIntId -1 ends up as 2147483647.
                int categoryId = filter.getFilterValue() == null ? 0 : ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                categoryId = categoryId == -1 ? Integer.MAX_VALUE : categoryId;
                mFilterState.setSubCategoryId(categoryId);
                break;
            case FILTER_ID_TYPE_REQUIRED: {
                mFilterState.setTypeRequired(filter.isSelected());
                break;
            }
            case FILTER_ID_CUSTOM: {
                String customFilterValue = ((CustomFilter) filter).getPreparedSql();
                mFilterState.setCustomFilter(customFilterValue);
                break;
            }
            case CustomFilter.FILTER_FAVORITE_ID: {
                String value = ((CustomFilter) filter).getPreparedSql();
                mFilterState.setFavoritesFilter(value);
                break;
            }
            case FILTER_RULES_ID:
                // Same SQL building as getFiltersList. An empty or null selection also resets
                // mSelectedRulePosition and leaves the expression as " ".
                HashSet<Integer> selectedRules = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder sql = new StringBuilder(" ");
                if (selectedRules != null)
                    for (Integer item : selectedRules) {
                        sql.append(mCheckRuleFilterList.get(item).filterExpression);
                        sql.append(" ");
                    }
                if (selectedRules == null || selectedRules.isEmpty())
                    mSelectedRulePosition.set(-1);
                mFilterState.setRulesFilterExpression(sql.toString());
                break;
        }
        updatePriceCutList();
    }

    /**
     * Checks a candidate custom WHERE string by running the validation query with it. The string
     * is swapped into mFilterState for that one call and then the previous value is put back, so
     * the state is unchanged whatever the result. Null or unchanged input returns true without a
     * query.
     */
    @Override
    public boolean filterValidate(String whereString) {
        String customString = mFilterState.getCustomFilter();
        if (whereString != null && !TextUtils.equals(whereString, customString)) {
            mFilterState.setCustomFilter(whereString);
            boolean res = DbPriceCut.validatePriceCutQuery(mOutletId, mIsNewVisit, mFilterState);
            mFilterState.setCustomFilter(customString);
            return res;
        }
        return true;
    }

    /**
     * Same swap-and-restore check for the rules expression, done only when filterId is 1, which is
     * what onCheckRuleSelected passes. Any other id returns true.
     */
    @Override
    public boolean filterValidate(String whereString, int filterId) {
        if (filterId == 1) {
            String customString = mFilterState.getRulesFilterExpression();

            if (whereString != null && !TextUtils.equals(whereString, customString)) {
                mFilterState.setRulesFilterExpression(whereString);
                boolean res = DbPriceCut.validatePriceCutQuery(mOutletId, mIsNewVisit, mFilterState);
                mFilterState.setRulesFilterExpression(customString);
                return res;
            }
        }
        return true;
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns the command's filter SQL as text.
        return FilterSqlCommand.getSqlFilterSafe(mPriceCutItemsCmd).toString();
    }

    /**
     * Handles a tap on one of a row's three editable cells. Each branch checks the column
     * permission, ignores a repeat tap on a cell already open, saves a pending value from another
     * column, then points the pad at this row with an initial value and a done listener.
     */
    @Override
    public void onItemSelected(final View view, final int position) {

        final PriceCutModel item = mAdapter.getItem(position);

        double priceInit;
        double salOutQty;
        String priceCutTitle = item.itemName;

        switch (view.getId()) {
            case R.id.item_price_cut_row_price_init_layout:
                // allowEdit combines the column preference with the row's isConcurent flag; when
                // it refuses, nothing opens.
                if (!mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get(), item.isConcurent)) {
                    break;
                }
                // When this column's pad is open on this same row, the tap is ignored so the typed
                // text is kept.
                if (mNumPadInitPriceLocked && mSelectedPosition == position) {
                    break;
                }
                // Must run before the lock check below: when a pad from another column is
                // committed, it is dismissed and its callback clears that lock.
                checkCalcLocked(item, mNumPadInitPriceCallback);
                // -1 marks a missing value and is shown as 0 in the pad.
                priceInit = item.priceInit == -1 ? 0 : item.priceInit;

                if (!mNumPadInitPriceLocked) {
                    // The callback sets mNumPadInitPriceLocked once the pad is created.
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .title(priceCutTitle)
                            .lifeCycleCallback(mNumPadInitPriceCallback)
                            .build();
                } else {
                    // save the value of the previously edited row before switching the pad to this one
                    String oldValue = mNumPad.getInput();
                    PriceCutModel model = (PriceCutModel) mNumPad.getModel();
                    // Keeps two decimals by truncation: "12.345" becomes 1234.5, (long) gives
                    // 1234, and dividing by 100. gives 12.34.
                    double modPriceInit = TextUtils.isEmpty(oldValue) ? 0 : Double.parseDouble(oldValue) * 100;
                    double modPriceOut = (long) modPriceInit / 100.;

                    double priceCutPriceOut;
                    priceCutPriceOut = (long) model.priceOut == -1 ? -1 : Double.parseDouble(String.valueOf(model.priceOut));

                    // A range is enforced only when a bound is set, the value is not 0 and
                    // maxPrice is not 0. With min 5 and max 10, 12.34 shows the alert and returns
                    // without saving, leaving the pad on the previous row.
                    if (model.maxPrice != 0 || model.minPrice != 0) {
                        if (modPriceOut != 0 && model.maxPrice != 0 && (modPriceOut < model.minPrice || modPriceOut > model.maxPrice)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone), getString(R.string.label_price_cut_price_init), modPriceOut, model.minPrice, model.maxPrice));
                            builder.create().show();
                            return;
                        }
                    }

                    // saveData parses the pad text itself, while the adapter receives the
                    // two-decimal value.
                    saveData(model, oldValue, null, null);
                    mAdapter.priceInitVerifyChanges(modPriceOut);
                    updatePriceCutList();
                    // The pad stays open and is re-titled and cleared before being pointed at the
                    // tapped row.
                    mNumPad.setTitle(priceCutTitle);
                    mNumPad.clearInput();
                }

                // Fixes the row for the listener below, so the done action saves to the row the
                // pad was opened for.
                final PriceCutModel initModel = item;
                mNumPad.setModel(item);
                mNumPad.setInput(Double.toString(priceInit));
                // On done, applies the same truncation and range check as above before saving,
                // marking the change in the adapter and reloading.
                mNumPad.setOnDoneListener(value -> {
                    double modPriceInit = TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value) * 100;
                    double modPriceOut = (long) modPriceInit / 100.;

                    double priceOut = (long) initModel.priceOut == -1 ? -1 : Double.parseDouble(String.valueOf(initModel.priceOut));

                    if (initModel.maxPrice != 0 || initModel.minPrice != 0) {
                        if (modPriceOut != 0 && initModel.maxPrice != 0 && (modPriceOut < initModel.minPrice || modPriceOut > initModel.maxPrice)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone), getString(R.string.label_price_cut_price_init), modPriceOut, initModel.minPrice, initModel.maxPrice));
                            builder.create().show();
                            return;
                        }
                    }
                    saveData(initModel, value, null, null);
                    mAdapter.priceInitVerifyChanges(modPriceOut);
                    updatePriceCutList();
                });
                // Input is filtered by InputFilter.Regx10dot2Filter.
                mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
                // Shown relative to the header and the tapped cell.
                mNumPad.showInParent(mHeader, view);
                break;

            // Output price: same flow as the input price, except the range check has no outer "any
            // bound set" guard.
            case R.id.item_price_cut_row_price_out_layout:
                if (!mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get(), item.isConcurent)) {
                    break;
                }
                // Repeat tap on the open output cell of the same row is ignored.
                if (mNumPadOutPriceLocked && position == mSelectedPosition) {
                    break;
                }
                checkCalcLocked(item, mNumPadOutPriceCallback);

                if (!mNumPadOutPriceLocked) {
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .title(priceCutTitle)
                            .lifeCycleCallback(mNumPadOutPriceCallback)
                            .build();
                } else {
                    PriceCutModel model = (PriceCutModel) mNumPad.getModel();
                    String oldPriceOut = mNumPad.getInput();
                    // Same two-decimal truncation: "7.999" becomes 7.99.
                    double modPriceOut = TextUtils.isEmpty(oldPriceOut) ? 0 : Double.parseDouble(oldPriceOut) * 100;
                    modPriceOut = (long) modPriceOut / 100.;

                    if (modPriceOut != 0 && model.maxPrice != 0 && (modPriceOut < model.minPrice || modPriceOut > model.maxPrice)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone), getString(R.string.label_price_cut_price_out), modPriceOut, model.minPrice, model.maxPrice));
                        builder.create().show();
                        return;
                    }
                    saveData(model, null, oldPriceOut, null);
                    mAdapter.priceOutVerifyChanges(modPriceOut);
                    updatePriceCutList();
                    mNumPad.setTitle(priceCutTitle);
                    mNumPad.clearInput();
                }
                mNumPad.setModel(item);
                // A missing output price (-1) is shown as 0.
                mNumPad.setInput(Double.toString(item.priceOut == -1 ? 0 : item.priceOut));
                mNumPad.setOnDoneListener(value -> {
                    double modPriceOut = TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value) * 100;
                    modPriceOut = (long) modPriceOut / 100.;

                    // Out of range: the alert shows and the value is not saved.
                    if (modPriceOut != 0 && item.maxPrice != 0 && (modPriceOut < item.minPrice || modPriceOut > item.maxPrice)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone), getString(R.string.label_price_cut_price_out), modPriceOut, item.minPrice, item.maxPrice));
                        builder.create().show();
                        return;
                    }
                    saveData(item, null, value, null);
                    mAdapter.priceOutVerifyChanges(modPriceOut);
                    updatePriceCutList();
                });
                mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
                mNumPad.showInParent(mHeader, view);
                break;

            // Sales-out quantity: no range check and no truncation here. saveData later drops the
            // fraction for products that are not sold by weight.
            case R.id.item_price_cut_row_salout_qty_layout:
                if (!mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get(), item.isConcurent)) {
                    break;
                }
                if (mNumPadSalOutLocked && mSelectedPosition == position) {
                    break;
                }
                checkCalcLocked(item, mNumPadSalOutCallback);

                if (!mNumPadSalOutLocked) {
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .title(priceCutTitle)
                            .lifeCycleCallback(mNumPadSalOutCallback)
                            .build();
                } else {
                    // Commits the previous row's quantity before the pad switches to the tapped
                    // row; empty input is passed to the adapter as 0.
                    saveData((PriceCutModel) mNumPad.getModel(), null, null, mNumPad.getInput());
                    mAdapter.salOutVerifyChanges(TextUtils.isEmpty(mNumPad.getInput()) ? 0 : Double.valueOf(mNumPad.getInput()));
                    updatePriceCutList();
                    mNumPad.setTitle(priceCutTitle);
                    mNumPad.clearInput();
                }
                mNumPad.setModel(item);
                // -1 (no quantity) is shown as 0.
                salOutQty = item.salOutQty == -1 ? 0 : item.salOutQty;
                mNumPad.setInput(Double.toString(salOutQty));
                mNumPad.setOnDoneListener((val) -> {
                    saveData(item, null, null, val);
                    mAdapter.salOutVerifyChanges(TextUtils.isEmpty(val) ? 0 : Double.valueOf(val));
                    updatePriceCutList();
                });
                mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
                mNumPad.showInParent(mHeader, view);
                break;

        }
        // Updated after every branch, including a refused edit; an early return on a range alert
        // skips it.
        mSelectedPosition = position;
    }

    /**
     * When the open pad belongs to a column other than the requested one, commits that pending
     * value: range check for prices, save, adapter update, reload, then dismiss. A range failure
     * shows the alert and returns without saving or dismissing.
     */
    private void checkCalcLocked(PriceCutModel item, NumPad.LifeCycleCallback callback) {
        if (mNumPad != null && mNumPad.isShowing()) {
            PriceCutModel model = (PriceCutModel) mNumPad.getModel();
            String oldValue = mNumPad.getInput();
            boolean isUpdateAdapter = false;
            // Input-price pad open while another column was tapped.
            if (callback != mNumPadInitPriceCallback && mNumPadInitPriceLocked) {
                double modPriceInit = TextUtils.isEmpty(oldValue) ? 0 : Double.parseDouble(oldValue) * 100;
                double modPriceOut = (long) modPriceInit / 100.;

                double priceOut = (long) model.priceOut == -1 ? -1 : Double.parseDouble(String.valueOf(model.priceOut));

                if (model.maxPrice != 0 || model.minPrice != 0) {
                    if (modPriceOut != 0 && model.maxPrice != 0 && (modPriceOut < model.minPrice || modPriceOut > model.maxPrice)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone), getString(R.string.label_price_cut_price_init), modPriceOut, model.minPrice, model.maxPrice));
                        builder.create().show();
                        return;
                    }
                }
                // The value is saved against the model the pad was showing, which can be a
                // different row from item.
                saveData(model, oldValue, null, null);
                mAdapter.priceInitVerifyChanges(TextUtils.isEmpty(oldValue) ? 0 : Double.valueOf(oldValue));
                // When both refer to the same product, the tapped item gets the new value, so the
                // pad it opens next shows it. Empty input keeps the model's existing value.
                if (model.itemId.equals(item.itemId)) {
                    item.priceInit = TextUtils.isEmpty(oldValue) ? model.priceInit : Double.valueOf(oldValue);
                }
                updatePriceCutList();
                isUpdateAdapter = true;
            }
            // Output-price pad open while another column was tapped; same handling with the
            // price-out message.
            if (callback != mNumPadOutPriceCallback && mNumPadOutPriceLocked) {
                double modPriceOut = TextUtils.isEmpty(oldValue) ? 0 : Double.parseDouble(oldValue) * 100;
                modPriceOut = (long) modPriceOut / 100.;

                if (modPriceOut != 0 && model.maxPrice != 0 && (modPriceOut < model.minPrice || modPriceOut > model.maxPrice)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone), getString(R.string.label_price_cut_price_out), modPriceOut, model.minPrice, model.maxPrice));
                    builder.create().show();
                    return;
                }

                saveData(model, null, oldValue, null);
                mAdapter.priceOutVerifyChanges(TextUtils.isEmpty(oldValue) ? 0 : Double.valueOf(oldValue));
                if (model.itemId.equals(item.itemId)) {
                    item.priceOut = TextUtils.isEmpty(oldValue) ? model.priceOut : Double.valueOf(oldValue);
                }
                updatePriceCutList();
                isUpdateAdapter = true;
            }
            // Sales-out pad open while another column was tapped; saved without any range check.
            if (callback != mNumPadSalOutCallback && mNumPadSalOutLocked) {
                saveData(model, null, null, oldValue);
                mAdapter.salOutVerifyChanges(TextUtils.isEmpty(oldValue) ? 0 : Double.valueOf(oldValue));
                if (model.itemId.equals(item.itemId)) {
                    item.salOutQty = TextUtils.isEmpty(oldValue) ? model.salOutQty : Double.valueOf(oldValue);
                }
                updatePriceCutList();
                isUpdateAdapter = true;
            }
            // The pad is dismissed only when something was committed; the dismiss callback clears
            // the lock so the caller builds a fresh pad.
            if (isUpdateAdapter) {
                mNumPad.dismiss();
            }
        }
    }

    /**
     * Applies one check rule as the only active filter. The rule's expression is validated first,
     * then every filter is reset, the rules filter is set to this rule's index, and
     * onFilterSelected builds the SQL and reloads. A rejected expression shows the filter error
     * instead.
     */
    @Override
    public void onCheckRuleSelected(int position, DbActivityCheckRule.CheckRuleModel filterRuleModel) {
        if (filterValidate(filterRuleModel.filterExpression, 1)) {
            onFiltersReset();
            final Filter activityCheckRuleFilter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> integers = new HashSet<>();
            // Index in mCheckRuleList, or -1 when the rule id is not found.
            int relativeFilterPosition = getRelativeFilterPosition(filterRuleModel);
            integers.add(relativeFilterPosition);
            ((ActivityCheckRuleFilter) activityCheckRuleFilter.getFilterExtraData()).resetValue(integers);
            ((CustomFilter) activityCheckRuleFilter).setFilterValueFromIntegerSet(integers);
            // Puts the filter back through getFiltersList, which may rebuild missing filters and
            // restore saved values first.
            getFiltersList().put(FILTER_RULES_ID, activityCheckRuleFilter);
            refreshFiltersList();
            onFilterSelected(activityCheckRuleFilter);
        } else {
            showFilterError();
        }
    }

    /**
     * Linear search by ruleId equality; returns the first match, or -1 when absent.
     */
    private int getRelativeFilterPosition(DbActivityCheckRule.CheckRuleModel filterRuleModel) {
        for (int i = 0; i < mCheckRuleList.size(); i++) {
            if (mCheckRuleList.get(i).ruleId.equals(filterRuleModel.ruleId))
                return i;
        }
        return -1;
    }

    /**
     * Saves the filter state and tooltip flag, restored in onCreate, and the adapter's selection
     * and changed rows, restored in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_FILTER_STATE_KEY, mFilterState);
        outState.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
        outState.putString(BUNDLE_EQUIPMENT_ADAPTER_POSITION, mAdapter.getSelection());
        outState.putStringArrayList(BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST, mAdapter.getChangedItemIndexList());
    }

    /**
     * Opens the comment editor for the row. The target fragment lets the dialog call onCommentDone
     * after saving.
     */
    @Override
    public void onChangedComment(int position) {
        CommentDialog dlgComment = CommentDialog.newInstance(mAdapter.getItem(position));
        dlgComment.setTargetFragment(this, 0);
        dlgComment.show(getFragmentManager(), "priceCut_comment");
    }

    /**
     * Stores the chosen price type on the row. The null strings tell saveData to keep the row's
     * values. The adapter is refreshed from the command's current items without a new query.
     */
    @Override
    public void onPriceCutTypeSelected(String itemKey, Integer position) {
        PriceCutModel item = mAdapter.getItem(position);
        item.priceTypeId = itemKey;
        saveData(item, null, null, null);
        mAdapter.setItems(mPriceCutItemsCmd.getItems());
    }

    @Override
    public void onDetailsClick(int position) {
        Intent intent = new Intent(getBizActivity(), ProductDetailActivity.class);
        // itemId is parsed with Integer.valueOf, which throws NumberFormatException for
        // non-numeric text.
        intent.putExtra("ARG_PRODUCT_ID", Integer.valueOf(mAdapter.getItem(position).itemId));
        intent.putExtra("ARG_VISIT_ID", getBizModel().getVisit().getOlCardId());
        intent.putExtra("ARG_OUTLET_ID", getBizModel().getVisit().getOutletId());
        intent.putExtra("ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION", false);
        startActivity(intent);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_price_cut_title;
    }

    /**
     * Creates the dialog for the outlet once and reuses it on later taps.
     */
    private void showPriceCutInfo() {
        if (mInfoDialog == null) {
            mInfoDialog = InfoDialog.getInstance(mOutletId);
        }

        mInfoDialog.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Sets customised column titles. A column is hidden when its preference equals DENY_EDIT_ALL.
     * rootIncl is mHeader here, which the two helper methods also read.
     */
    private void initHeader(View rootIncl) {
        TextView textViewInit = rootIncl.findViewById(R.id.frg_price_cut_list_header_init);
        textViewInit.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_price_cut_price_init, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        textViewInit.setVisibility(Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get() != DENY_EDIT_ALL ? View.VISIBLE : View.GONE);

        initPriceOutColumn();

        initPriceCutHeaderSalout();
        TextView textView = rootIncl.findViewById(R.id.frg_price_cut_list_header_salout);
        textView.setVisibility(Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get() != DENY_EDIT_ALL ? View.VISIBLE : View.GONE);

        // The price-type header may be absent from the layout, hence the null check.
        TextView typeColumnHeader = rootIncl.findViewById(R.id.frg_price_cut_list_header_price_type);
        if (typeColumnHeader != null) {
            typeColumnHeader.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_price_cut_price_type, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        }
    }

    private void initPriceCutHeaderSalout() {
        TextView tvSalout = mHeader.findViewById(R.id.frg_price_cut_list_header_salout);
        tvSalout.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_price_cut_salout, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
    }

    /**
     * Sets the price-out title. Tapping its container flips the price-out filter in mFilterState,
     * refreshes the header icon and re-queries.
     */
    private void initPriceOutColumn() {
        mPriceOutColumnHeader = mHeader.findViewById(R.id.frg_price_cut_list_header_out);
        mPriceOutColumnHeader.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_price_cut_price_out, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        mPriceOutColumnHeaderIcon = mHeader.findViewById(R.id.frg_price_cut_list_header_out_image);
        View filterContainer = mHeader.findViewById(R.id.frg_price_cut_list_header_out_container);
        filterContainer.setOnClickListener(v -> {
            closeCalc();
            mFilterState.setPriceOutFilterEnabled(!mFilterState.isPriceOutFilterEnabled());
            updateColumnStockTitle();
            updatePriceCutList();
        });

        filterContainer.setVisibility(Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get() != DENY_EDIT_ALL ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the "on" icon and bold text while the price-out filter is enabled; style 0 is the
     * normal typeface.
     */
    private void updateColumnStockTitle() {
        Drawable drawable = getContext().getResources().getDrawable(mFilterState.isPriceOutFilterEnabled() ? R.drawable.c__ic_ab_filter_on_blue : R.drawable.c__ic_ab_filter_blue);
        mPriceOutColumnHeaderIcon.setImageDrawable(drawable);
        mPriceOutColumnHeader.setTypeface(null, mFilterState.isPriceOutFilterEnabled() ? Typeface.BOLD : 0);
    }

    /**
     * Recomputes the three flags from the currently loaded rows. Each flag becomes true when some
     * row has an editable, obligated column of that kind still at -1. The loop stops once all
     * three are true.
     */
    private void updateEmptySet() {
        mIsInput = false;
        mIsOutput = false;
        mIsSalQty = false;
        for (int i = 0, count = mAdapter.getCount(); i < count; ++i) {
            final PriceCutModel item = mAdapter.getItem(i);

            if (!mIsInput)
                mIsInput = mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get(), item.isConcurent)
                        && item.priceInit == -1
                        && mAdapter.isPriceCutObligated(Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get(), item.isConcurent);

            if (!mIsOutput)
                mIsOutput = mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get(), item.isConcurent)
                        && item.priceOut == -1
                        && mAdapter.isPriceCutObligated(Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get(), item.isConcurent);

            if (!mIsSalQty)
                mIsSalQty = mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get(), item.isConcurent)
                        && item.salOutQty == -1
                        && mAdapter.isPriceCutObligated(Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get(), item.isConcurent);

            if (mIsInput && mIsOutput && mIsSalQty)
                break;
        }
    }

    /**
     * With the type-required filter on, the flags and the id set are rebuilt from the rows loaded
     * before this query, and the set is passed in; otherwise null is passed. The adapter then
     * receives the new rows.
     */
    private void updatePriceCutList() {
        if (mFilterState.isTypeRequired()) {
            updateEmptySet();
            updatePriceTypeIdsSet();
        }
        HashSet<String> priceTypeIdsSet = mFilterState.isTypeRequired() ? mPriceTypeIdsSet : null;
        mPriceCutItemsCmd.update(mOutletId, mIsNewVisit, mFilterState, priceTypeIdsSet);
        mAdapter.setItems(mPriceCutItemsCmd.getItems());
    }

    /**
     * Collects ids of rows that have no price type name and a value (>= 0) in an editable column
     * whose flag is false. When mIsInput is true, the input-price column is ignored for every row.
     */
    private void updatePriceTypeIdsSet() {
        mPriceTypeIdsSet.clear();
        for (int i = 0, count = mAdapter.getCount(); i < count; ++i) {
            PriceCutModel newModel = mAdapter.getItem(i);
            boolean isInputParam = mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get(), newModel.isConcurent) && newModel.priceInit >= 0 && !mIsInput;
            boolean isOutputParam = mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get(), newModel.isConcurent) && newModel.priceOut >= 0 && !mIsOutput;
            boolean isSalQty = mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get(), newModel.isConcurent) && newModel.salOutQty >= 0 && !mIsSalQty;
            if (isInputParam || isOutputParam || isSalQty) {
                if (TextUtils.isEmpty(newModel.priceTypeName)) {
                    mPriceTypeIdsSet.add(mAdapter.getItem(i).itemId);
                }
            }
        }
    }

    /**
     * Returns whether a pad was open; it dismisses the pad and redraws the rows. The callers
     * ignore the result.
     */
    private boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Writes a row through DbPriceCut. An empty or null string keeps the model's value, and
     * non-numeric text makes Double.parseDouble throw. Values are clamped from above only, so -1
     * stays -1, and 12345678 becomes 9999999.99.
     */
    private static void saveData(PriceCutModel model, String initValue, String outValue, String salOutValue) {
        double initPrice;
        double outPrice;
        double salOutQty;
        initPrice = TextUtils.isEmpty(initValue) ? model.priceInit : Double.parseDouble(initValue);
        outPrice = TextUtils.isEmpty(outValue) ? model.priceOut : Double.parseDouble(outValue);
        salOutQty = TextUtils.isEmpty(salOutValue) ? model.salOutQty : Double.parseDouble(salOutValue);
        initPrice = initPrice > MAX_PRICE_VALUE ? MAX_PRICE_VALUE : initPrice;
        outPrice = outPrice > MAX_PRICE_VALUE ? MAX_PRICE_VALUE : outPrice;
        salOutQty = salOutQty > MAX_SALOUT_VALUE ? MAX_SALOUT_VALUE : salOutQty;
        // Quantities of products not sold by weight are truncated to whole units: "3.7" is saved
        // as 3.
        if (!model.isProductWeight) {
            salOutQty = (long) salOutQty;
        }

        // The model's current price type and comment are always written along with the numbers.
        DbPriceCut.priceCutItemChanged(mOutletId, model.itemId, initPrice, outPrice, salOutQty, model.priceTypeId, model.comment);
    }

    /**
     * Each lock is true from its pad's onCreate until onDismiss. onItemSelected and
     * checkCalcLocked compare callback identity to tell which column the open pad belongs to.
     */
    private boolean mNumPadInitPriceLocked = false;
    private boolean mNumPadOutPriceLocked = false;
    private boolean mNumPadSalOutLocked = false;

    /**
     * Lifecycle callback for pads opened on the input-price column.
     */
    private NumPad.LifeCycleCallback mNumPadInitPriceCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadInitPriceLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadInitPriceLocked = false;
        }
    };

    /**
     * Lifecycle callback for pads opened on the output-price column.
     */
    private NumPad.LifeCycleCallback mNumPadOutPriceCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadOutPriceLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadOutPriceLocked = false;
        }
    };

    /**
     * Lifecycle callback for pads opened on the sales-out column.
     */
    private NumPad.LifeCycleCallback mNumPadSalOutCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadSalOutLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadSalOutLocked = false;
        }
    };

    @Override
    protected int getFormId() {
        // Price monitoring uses no filter form (-1); any other activity uses the
        // FilterForms.PriseCut id.
        return getActivityId().equals("act_PriceMonitoring") ? -1 : FilterForms.PriseCut.mFormId;
    }

    @Override
    public boolean canSave() {
        // Saving is never blocked by this screen, so onCantSaveAction below is never needed here.
        return true;
    }

    @Override
    public void onCantSaveAction() {

    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    @Override
    public void setOrderNo(long orderNo) {

    }

    /**
     * Refreshes the adapter from the command's current items after a comment is saved.
     */
    @Override
    public void onCommentDone() {
        mAdapter.setItems(mPriceCutItemsCmd.getItems());
    }


    /**
     * Dialog that edits one row's comment and saves it through PriceCutFragment.saveData.
     */
    public static final class CommentDialog extends DialogFragment {
        private static final String PRICE_CUT_MODEL_STATE = "PRICE_CUT_MODEL_STATE";
        private PriceCutModel mItem;
        private EditText mInput;

        /**
         * Keeps the row both in a field and in the arguments. The field alone does not survive
         * recreation, but onSaveInstanceState and onCreateDialog cover that.
         */
        public static CommentDialog newInstance(PriceCutModel item) {
            CommentDialog f = new CommentDialog();
            f.mItem = item;
            Bundle args = new Bundle();

            args.putSerializable(PRICE_CUT_MODEL_STATE, item);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // After recreation, the row comes from the saved bundle and the text from
            // "STORED_COMMENT", so unsaved typing survives a rotation.
            if (savedInstanceState != null) {
                mItem = (PriceCutModel) savedInstanceState.getSerializable(PRICE_CUT_MODEL_STATE);
            }
            PriceCutModel restoredItem = savedInstanceState == null ? mItem : (PriceCutModel) savedInstanceState.getSerializable(PRICE_CUT_MODEL_STATE);
            String comment = savedInstanceState == null ? mItem.comment : savedInstanceState.getString("STORED_COMMENT");
            mInput = new EditText(getActivity());
            mInput.setText(comment);
            // Places the cursor after the existing text.
            mInput.setSelection(mInput.getText().length());
            AlertDialog dlg = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_price_cut_commet)
                    .setView(mInput)
                    .setPositiveButton(R.string.button_ok, (dialogInterface, whichButton) -> {
                        String newComment = mInput.getText().toString();
                        // Saves only when the text changed, then notifies the target fragment to
                        // refresh its rows.
                        if (restoredItem != null && !restoredItem.comment.equals(newComment)) {
                            restoredItem.comment = newComment;
                            PriceCutFragment.saveData(restoredItem, null, null, null);
                            ((OnCommentDoneListener) getTargetFragment()).onCommentDone();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, (dialogInterface, which) -> dialogInterface.dismiss())
                    .create();
            // Only the buttons close the dialog; a touch outside does not.
            dlg.setCanceledOnTouchOutside(false);
            return dlg;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Stores the current typed text and the row for onCreateDialog to restore.
            outState.putString("STORED_COMMENT", mInput.getText().toString());
            outState.putSerializable(PRICE_CUT_MODEL_STATE, mItem);
        }
    }
}
