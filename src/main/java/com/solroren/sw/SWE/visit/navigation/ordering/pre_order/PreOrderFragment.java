/*
 * Shows the pre-order product list for the current visit's outlet and lets the user enter
 * quantities for it. onCreate restores or builds a PreOrderFilters state and prepares pre-order
 * data. onCreateView builds the header, the list and its query command, then initFilters turns
 * saved toolbar filter state into both Filter objects and PreOrderFilters fields. Every filter,
 * sort, search or reset event writes into the shared mFilters and calls refreshList, which re-runs
 * the query command and reloads the adapter. Tapping a quantity opens a NumPad whose Done, Plus
 * and Recommended callbacks write quantities through DbPreOrder, and closeCalc dismisses the pad
 * before the list is reloaded.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.collection.LongSparseArray;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterModel;
import com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order.PreOrder;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.visit.document_pref.OrderReductionFragmentDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.UplFilter;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchStopperThread;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * This is the preorder fragment screen.
 */

public class PreOrderFragment extends OrderingFragment implements PreOrderAdapter.OnQuantityClickListener,
        PayFormDialog.OnPayFormSelectListener,
        OrderReductionFragmentDialog.OnDeleteListener, ISearchStopperListener {

    /**
     * Used only for debug output of the pre-order id and the read-only flag.
     */
    private static final Logger LOG = Logger.getLogger(PreOrderFragment.class);

    // Tag for filtering List
    private static final String FILTER_TAG = "PreOrderFragment.FILTER_TAG";
    /**
     * Filter ids double as keys in mFiltersList and in the saved filtering state read by
     * initFilters. They are not in display order: the ordered-only checkbox is 3 and the UPL
     * filter is 4.
     */
    private static final int FILTER_CLASSIFICATION_ID = 0;
    private static final int FILTER_SUBCATEGORY_ID = 1;
    private static final int FILTER_UNIT_ID = 2;
    private static final int FILTER_UPL_ID = 4;
    private static final int FILTER_ORDERED_LIST = 3;
    private static final int FILTER_CUSTOM_FILTERS_ID = 5;

    // Type of sorting in the activity
    private static final int SORT_OFF = 0; // sort is turned off
    /**
     * Sort ids offered by getSortList and turned into an SQL ordering fragment by setSortOrder;
     * SORT_OFF and any unknown id give an empty sort string.
     */
    private static final int SORT_NAME_ASC = 1; // Sorting by product name ascending
    private static final int SORT_NAME_DESC = 2; // Sorting by product name descending
    private static final int SORT_RECOMMENDED_ORDER_DESC = 3; //sorting by recommended qty

    /**
     * Fragment-manager tags for the comment, pay form and reduction dialogs opened from this
     * screen.
     */
    private static final String TAG_DIALOG_COMMENT = "tag_dialog_comment";
    private static final String TAG_DIALOG_PAYFORM = "tag_dialog_payform";
    private static final String TAG_DIALOG_REDUCTION = "tag_dialog_reduction";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate and onActivityCreated.
     */
    private static final String KEY_FILTER_STATE = "key_filter_state";
    private static final String KEY_SHOW_RECOMMENDED_ORDER = "key_show_recommended_order";
    public static final String KEY_LISTVIEW_POSITION = "key_listview_position";
    /**
     * Returned unchanged by getFormUIID.
     */
    private static final String FORM_UUID = "{51568863-9CA1-48C4-A587-D718C076A3A1}";


    /**
     * Debounce thread for search input; created on demand in onSearchChanged and set back to null
     * by performSearch once the reload has been posted.
     */
    private SearchStopperThread mThread;
    private PreOrderAdapter mAdapter;

    /**
     * Current filter, sort and search state shared by every handler; it is passed into the query
     * command on each refreshList and saved in the instance state bundle.
     */
    private PreOrderFilters mFilters;
    /**
     * Read from DbPreOrder in onCreateView; when true, quantity taps and pay form selection do
     * nothing and the adapter is put in read-only mode.
     */
    private boolean mReadOnly;
    /**
     * Query command for the list. It is created in onCreateView before the adapter and before
     * initFilters, because the adapter reads rows from it and the classification filter reads its
     * SQL.
     */
    private DbPreOrder.PreOrderListCmd preOrderListCmd;
    private ListViewEmpty mListView;
    /**
     * Set by initFilters when the saved state holds more than one entry or a default custom filter
     * was applied; getFiltersList then copies search and sort into mFilters and reloads.
     */
    private boolean mHasSelectedFilters;

    /**
     * Parent view in which the NumPad is shown, anchored to the tapped quantity view.
     */
    private LinearLayout mRootContainer;
    private NumPad mNumPad;
    /**
     * Row whose quantity the NumPad is editing; it is set at the very end of onQuantityClick, so
     * during that call it still holds the previous row.
     */
    private int mSelectedPosition;
    /**
     * Controls both the recommended-order column and the recommended sort option; taken from the
     * preference on a first start and from the bundle after recreation.
     */
    private boolean mShowRecommendedOrder = false;
    private TextView mRecommendedOrderColumnHeader;
    private ImageView mRecommendedOrderColumnHeaderIcon;
    public static final String KEY_IS_TOOLTIP_CONTAINER_OPEN = "key_is_tooltip_container_open";
    private View mTooltipContainer;
    private LinearLayout mUplListContainer;
    /**
     * Open flag for the priority list tooltip, flipped together with its visibility and saved so
     * the container reopens after recreation.
     */
    private boolean mIsTooltipContainerOpen;
    /**
     * True when initTooltipContainer found no UPL descriptions; onCreateView then hides the
     * priority list toggle.
     */
    private boolean mIsTooltipContainerEmpty;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_PreOrder.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the filter state and both flags come back from the bundle; on a first
        // start the filters begin empty and the recommended-order column follows the stored
        // preference.
        if (savedInstanceState != null) {
            mFilters = savedInstanceState.getParcelable(KEY_FILTER_STATE);
            mShowRecommendedOrder = savedInstanceState.getBoolean(KEY_SHOW_RECOMMENDED_ORDER);
            mIsTooltipContainerOpen = savedInstanceState.getBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN);
        } else {
            mFilters = new PreOrderFilters();
            mShowRecommendedOrder = Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get();
        }
        // Runs on every creation, including recreation, before onCreateView builds the list query;
        // the returned id is only logged.
        String preorderId = DbPreOrder.initPreOrderData();
        LOG.debug("preorder Id: " + preorderId);
        com.solroren.sw.corelib.logging.Logger.log(Event.PreOrder, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.label_pre_order_title);

        // The header is inflated into the inherited scroll container; all header views below are
        // looked up inside it.
        View headerView = inflater.inflate(R.layout.frg_pre_order_header, mScrollContainer);
        // The recommended-order column is hidden when mShowRecommendedOrder is false, the same
        // flag that decides whether the recommended sort option is offered.
        int visibility = mShowRecommendedOrder ? View.VISIBLE : View.GONE;
        headerView.findViewById(R.id.frg_pre_order_header_column_recommended_order_container).setVisibility(visibility);
        mRecommendedOrderColumnHeader = headerView.findViewById(R.id.frg_pre_order_header_recommended_order);
        mRecommendedOrderColumnHeaderIcon = headerView.findViewById(R.id.frg_pre_order_header_column_recommended_order_icon);
        updateRecommendedOrderCountTitle();
        // Clicking the column header toggles the recommended-products filter: the pad is closed
        // first, the header icon and bold weight follow the new value, then the filter list and
        // the product list are rebuilt.
        mRecommendedOrderColumnHeader.setOnClickListener(v -> {
            closeCalc();
            mFilters.setShowRecommendedProducts(!mFilters.getShowRecommendedProducts());
            updateRecommendedOrderCountTitle();
            refreshFiltersList();
            refreshList();
        });

        mRootContainer = headerView.findViewById(R.id.frg_preorder_header_root_container);
        mTooltipContainer = headerView.findViewById(R.id.frg_preorder_header_tooltip_container);
        // Restores the tooltip visibility from the flag, so flag and visibility start in step and
        // stay in step when toggled below.
        mTooltipContainer.setVisibility(mIsTooltipContainerOpen ? View.VISIBLE : View.GONE);

        View priorityListView = headerView.findViewById(R.id.frg_preorder_header_priority_list);
        // Toggles the tooltip and its saved flag together, then hands the fragment's root view to
        // the inherited setupAutoHide.
        priorityListView.setOnClickListener(v -> {
            mTooltipContainer.setVisibility(mTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsTooltipContainerOpen = !mIsTooltipContainerOpen;
            setupAutoHide(getView());
        });
        mUplListContainer = headerView.findViewById(R.id.frg_preorder_header_upl_list);
        // Must run before the emptiness check below, because it is what sets
        // mIsTooltipContainerEmpty.
        initTooltipContainer();
        if (mIsTooltipContainerEmpty) {
            priorityListView.setVisibility(View.GONE);
        }

        // Here we add the ListView into the container
        mListView = new ListViewEmpty(getToolbarActivity());
        // The list goes into the container supplied by the base class, below the header.
        container.addView(mListView);

        mReadOnly = DbPreOrder.isReadonly();
        LOG.debug("read only: " + mReadOnly);

        // Captures the outlet, the current filters and the order number; later filter changes
        // reach it through update in refreshList rather than by building a new command.
        preOrderListCmd = DbPreOrder.getPreOrderListCmd(getOutletId(), mFilters, mOrder.getOrderNo());

        // The anonymous adapter reads all rows and single rows through preOrderListCmd, so a
        // filter change needs only preOrderListCmd.update followed by an adapter refresh. A single
        // row is looked up by the adapter's item id cast to int.
        mAdapter = new PreOrderAdapter(this, mListView, false, getOutletId()) {
            @Override
            protected List<PreOrder> queryForItems() {
                return preOrderListCmd.getList();
            }

            @Override
            protected PreOrder queryForItem(int position) {
                return preOrderListCmd.getItem((int) getItemId(position));
            }
        };
        mAdapter.setOnQuantityClickListener(this);
        mAdapter.setReadOnly(mReadOnly);
        mListView.setAdapter(mAdapter);

        // Called last because it needs both mFilters and preOrderListCmd.
        initFilters();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A first start loads the list through refresh(); after recreation only the saved first
        // visible position is restored, with row 0 when the key is missing.
        if (savedInstanceState == null) {
            refresh();
        } else {
            mListView.getListView().setSelection(savedInstanceState.getInt(KEY_LISTVIEW_POSITION, 0));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save a State
        outState.putParcelable(KEY_FILTER_STATE, mFilters);
        outState.putBoolean(KEY_SHOW_RECOMMENDED_ORDER, mShowRecommendedOrder);
        outState.putBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN, mIsTooltipContainerOpen);
        // mListView is null when the view was never created, so no position is saved then.
        if (mListView != null) {
            outState.putInt(KEY_LISTVIEW_POSITION, mListView.getListView().getFirstVisiblePosition());
        }
    }

    @Override
    public void onPause() {
        // Closes the pad before the fragment pauses so it does not stay showing over a paused
        // screen.
        closeCalc();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        com.solroren.sw.corelib.logging.Logger.log(Event.PreOrder, Activity.Open);
    }

    @Override
    public boolean onBackPress() {
        //Close calc pad if it's open and don't close activity
        if (mNumPad != null && mNumPad.isShowing()) {
            // Returning false keeps the screen open and consumes the back press. This path writes
            // no quantity itself; it only dismisses the pad and redraws the edited row.
            mNumPad.dismiss();
            updateList(mSelectedPosition);
            return false;
        }
        return true;
    }

    /**
     * The icon switches between the on and off filter drawables, and the header text is bold while
     * recommended products are filtered.
     */
    private void updateRecommendedOrderCountTitle() {
        mRecommendedOrderColumnHeaderIcon.setImageResource(mFilters.getShowRecommendedProducts() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
        mRecommendedOrderColumnHeader.setTypeface(null, mFilters.getShowRecommendedProducts()
                ? Typeface.BOLD
                : Typeface.NORMAL);
    }

    // Update list
    private void updateList(int position) {
        // Redraws the list around one row without re-running the query command, unlike
        // refreshList.
        mAdapter.refresh(position, false, false);
    }

    /**
     * Re-runs the query with the visit's outlet, the current mFilters and the order number, then
     * reloads the adapter from position 0; every filter, sort and search change ends here.
     */
    private void refreshList() {
        preOrderListCmd.update(getBizModel().getVisit().getOutletId(), mFilters, mOrder.getOrderNo());
        mAdapter.refresh(0, true, true);
    }

    /**
     * Maps a sort id to the SQL ordering fragment stored in mFilters.sortOrder, which the next
     * refreshList applies. For example, SORT_NAME_DESC gives a localized descending order on the
     * product short name, while SORT_OFF or any other id clears the sort.
     */
    private void setSortOrder(int sortOrder) {
        String sortParam = "";
        switch (sortOrder) {
            case SORT_NAME_ASC:
                sortParam = "p.ProductShortName COLLATE LOCALIZED  ASC ";
                break;
            case SORT_NAME_DESC:
                sortParam = "p.ProductShortName COLLATE LOCALIZED  DESC ";
                break;
            case SORT_RECOMMENDED_ORDER_DESC:
                sortParam = " Recommend_qty DESC ";
                break;
            default:
                break;
        }
        mFilters.sortOrder = sortParam;

    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        // The recommended-quantity sort is offered only when the recommended column is shown, so
        // the list cannot be sorted by a hidden column.
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        sortList.add(new SortHelper.SortModel(SORT_OFF, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, "ASC"));
        sortList.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, "DESC"));
        if (mShowRecommendedOrder) {
            sortList.add(new SortHelper.SortModel(SORT_RECOMMENDED_ORDER_DESC, R.string.label_sort_recommended_order_desc, "DESC"));
        }
        return sortList;
    }

    @Override
    protected int getFormId() {
        return FilterForms.PreOrder.mFormId;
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
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Both items always go to the overflow menu; super adds the inherited items after them.
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.pre_order_menu_comment, 0, R.string.label_pre_order_menu_comment), MenuItemCompat.SHOW_AS_ACTION_NEVER);
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.pre_order_menu_payform, Menu.NONE, R.string.label_pre_order_filter_pay_form), MenuItemCompat.SHOW_AS_ACTION_NEVER);
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The pay form dialog gets this fragment as its listener, the outlet and the read-only
        // flag. The super call still runs for every item, so inherited items keep working.
        switch (item.getItemId()) {
            case R.id.pre_order_menu_comment:
                final CommentDialog comment_dialog = CommentDialog.newInstance();
                comment_dialog.show(getFragmentManager(), TAG_DIALOG_COMMENT);
                break;
            case R.id.pre_order_menu_payform:
                final PayFormDialog payform_dialog = PayFormDialog.newInstance(this, getBizModel().getVisit().getOutletId(), mReadOnly);
                payform_dialog.show(getFragmentManager(), TAG_DIALOG_PAYFORM);
                break;
            default:
                break;
        }

        return super.onMenuItemClick(item);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // When the inherited hasFilters() reports true, the base list is returned unchanged.
        // Otherwise the favorites filter is restored from its saved JSON, this screen's filters
        // are merged in, and pending state may trigger a reload.
        SparseArray<Filter> resultList = super.getFiltersList();
        if (hasFilters()) {
            return resultList;
        }
        // -777 is the favorites filter
        Filter favoritesFilter = resultList.get(-777);
        if (favoritesFilter != null) {
            JSONObject state = getLastFilteringState().get(-777);
            if (state != null) {
                // The saved favorites expression is both set on the filter and copied into
                // mFilters, so the next query applies it.
                favoritesFilter.setFilterValue(new SqlExpressionValueModel().parseModel(state));
                mFilters.favoritesFilter = ((CustomFilter) favoritesFilter).getExpressionValue();
            }
            resultList.put(-777, favoritesFilter);
        }

        // Entries from mFiltersList overwrite any base entries that have the same id.
        for (int i = 0; i < mFiltersList.size(); i++) {
            int id = mFiltersList.keyAt(i);
            resultList.put(id, mFiltersList.get(id));
        }

        // A reload is needed only when initFilters found selected filters, a search query is
        // present, or the selected sort id differs from 1000. The search text and sort are copied
        // into mFilters first so the query uses them.
        if (mHasSelectedFilters || !TextUtils.isEmpty(getSearchQuery()) || getSelectedSortId() != SortHelper.SORT_DEFAULT) {
            mFilters.searchFilter = getSearchQuery();
            setSortOrder(getSort() != null ? getSort().mId : 0);
            refreshList();
            refreshFiltersList();
        }

        return resultList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        // The pad is closed before the list changes under it.
        closeCalc();
        int filterId = filter.getFilterId();
        // Each branch copies the changed filter's value into the matching mFilters field;
        // refreshList at the end then runs the query once with the new state.
        switch (filterId) {
            case FILTER_RULES_ID: //Handle checklist filter
                HashSet<Integer> filterValue = ((CustomFilter) filter).getIntegerSetValue();
                // Each selected rule index takes its expression from mCheckRuleFilterList, and the
                // pieces are joined with single spaces: indices 0 and 2 give " e0 e2 ", where e0
                // and e2 are those expressions. An empty or null selection leaves a single space
                // and resets the selected rule position to -1.
                StringBuilder stringBuilder = new StringBuilder(" ");
                if (filterValue != null) {
                    for (Integer i : filterValue) {
                        stringBuilder.append(mCheckRuleFilterList.get(i.intValue()).filterExpression).append(" ");
                    }
                }
                if (filterValue == null || filterValue.isEmpty()) {
                    mSelectedRulePosition.set(-1);
                }
                mFilters.rulesFilterExpression = stringBuilder.toString();
                break;
            case FILTER_CLASSIFICATION_ID:
                ProductFiltersTreeAdapter.ProductInfoModel value = filter.getFilterValue() != null
                        ? (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue()
                        : null;
                // A cleared classification becomes an empty ProductInfoModel rather than null,
                // since isFilterActive reads classifier.categories.
                mFilters.classifier = value != null ? value : new ProductFiltersTreeAdapter.ProductInfoModel();
                break;
            case FILTER_SUBCATEGORY_ID:
                // An unselected list filter is stored as -1, the value that isFilterActive and
                // reset treat as no subcategory; the unit branch below works the same way.
                int subCategoryId = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1;
                if (mFilters.subCategory != subCategoryId) {
                    mFilters.subCategory = subCategoryId;
                }
                break;
            case FILTER_UNIT_ID:
                int unitId = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1;
                if (mFilters.unitId != unitId) {
                    mFilters.unitId = unitId;
                }
                break;
            case FILTER_UPL_ID:
                String newUpl = null;
                if (filter.getFilterValue() != null) {
                    CustomFilter uplFilter = (CustomFilter) filter;
                    newUpl = uplFilter.getStringValue();
                }

                // The UPL value is kept per order number and written only when old and new differ,
                // with null counted as a value. Old "3" with new null removes the entry; both null
                // writes nothing.
                if (mFilters.getUpl(mOrder.getOrderNo()) != null && !mFilters.getUpl(mOrder.getOrderNo()).equals(newUpl)
                        || (newUpl != null && !newUpl.equals(mFilters.getUpl(mOrder.getOrderNo())))) {
                    mFilters.setUpl(mOrder.getOrderNo(), newUpl);
                }
                break;
            case FILTER_ORDERED_LIST:
                // The checkbox's selected state maps directly to the ordered-only flag.
                mFilters.showOnlyOrdered = filter.isSelected();
                break;
            case FILTER_CUSTOM_FILTERS_ID://Custom filter
                // Takes the prepared SQL from the custom filter, while initFilters restores the
                // expression value from saved state.
                mFilters.customFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            case CustomFilter.FILTER_FAVORITE_ID://favorites filter
                mFilters.favoritesFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            default:
                break;
        }
        refreshList();
    }

    @Override
    public void onFiltersReset() {
        // Clears the rule position and every mFilters field except the search text, and drops only
        // this order's UPL entry. The header icon is reset because the recommended-products flag
        // is cleared too.
        super.onFiltersReset();
        closeCalc();
        mSelectedRulePosition.set(-1);
        mFilters.reset(mOrder.getOrderNo());
        updateRecommendedOrderCountTitle();
        refreshList();
    }

    @Override
    public boolean filterValidate(String sqlExpression) {
        // Checks a candidate custom expression by swapping it into mFilters, building a separate
        // query command and asking it to validate, then restoring the old expression so the live
        // command and list are untouched. Null or unchanged input is reported valid without a
        // query.
        String oldExpression = mFilters.customFilter;
        boolean isValid = true;
        if (sqlExpression != null && !TextUtils.equals(sqlExpression, oldExpression)) {
            mFilters.customFilter = sqlExpression;
            isValid = DbPreOrder.getPreOrderListCmd(getOutletId(), mFilters, mOrder.getOrderNo()).validateSql();
            mFilters.customFilter = oldExpression;

        }
        return isValid;
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns the filter SQL of the live query command, which reflects the last refreshList.
        return preOrderListCmd.getFilter();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        // Closes the pad, stores the new ordering fragment and reloads the list.
        closeCalc();
        setSortOrder(sortModel.mId);
        refreshList();
    }

    @Override
    public boolean filterValidate(String sqlExpression, int filterType) {
        boolean isValid = true;
        // Type 1 validates the check rules expression
        if (filterType == 1) {
            // Uses the same swap, validate and restore pattern as the one-argument overload,
            // applied to the rules expression; any other filter type is reported valid.
            String oldExpression = mFilters.rulesFilterExpression;
            if (sqlExpression != null && !TextUtils.equals(sqlExpression, oldExpression)) {
                mFilters.rulesFilterExpression = sqlExpression;
                isValid = DbPreOrder.getPreOrderListCmd(getOutletId(), mFilters, mOrder.getOrderNo()).validateSql();
                mFilters.rulesFilterExpression = oldExpression;
            }
        }
        return isValid;
    }

    @Override
    public void onSearchChanged(String query) {
        // Only a changed query is stored and debounced: a search thread is created when none is
        // pending and then started, and performSearch later runs the reload.
        closeCalc();
        super.onSearchChanged(query);
        if (!query.equals(mFilters.searchFilter)) {
            mFilters.searchFilter = query;
            // Start new thread for searching
            if (mThread == null)
                mThread = new SearchStopperThread(this, 500);
            mThread.start();
        }
    }

    @Override
    public void refresh() {
        // Refreshing the screen means re-running the query with the current filters.
        refreshList();
    }

    // Get row position and view for pressed item
    @Override
    public void onQuantityClick(View view, final int position) {
        // In read-only mode taps on quantities are ignored.
        if (mReadOnly)
            return;

        // A tap on the row already being edited leaves the open pad as it is.
        if (mNumPad != null && mNumPad.isShowing() && mSelectedPosition == position)
            return;

        final PreOrder model = mAdapter.getItem(position);
        // Switching rows while the pad is open first saves the pad's input for the model it was
        // editing and redraws that row, then reuses the pad for the new product with a cleared
        // input; otherwise a new pad is built.
        if (mNumPad != null && mNumPad.isShowing()) {
            DbPreOrder.setPreOrderedQty(((PreOrder) mNumPad.getModel()).mId, mNumPad.getInput());
            updateList(mSelectedPosition);
            mNumPad.setTitle(model.mProductName);
            mNumPad.clearInput();
        } else {
            mNumPad = new NumPad.Builder()
                    .context(getBizActivity())
                    .inputType(10)
                    .title(model.mProductName)
                    .functionsEnabledState(true)
                    .build();
        }
        // The model and all listeners are bound again on every call, so they capture the current
        // row's model and position.
        mNumPad.setModel(model);

        // Add listener to process 'Done' event
        mNumPad.setOnDoneListener(input -> {
            // Done stores the entered text as the row's quantity and redraws the row.
            DbPreOrder.setPreOrderedQty(model.mId, input);
            updateList(position);
        });

        // Plus adds the entered amount to the row's current quantity, both parsed as doubles:
        // quantity "2" with input "1.5" stores "3.5".
        mNumPad.setOnPlusListener(input -> {
            Double itemQty = Double.valueOf(model.mQuantity);
            itemQty += Double.valueOf(input);

            DbPreOrder.setPreOrderedQty(model.mId, String.valueOf(itemQty));
            updateList(position);
        });

        // Add listener to process 'onDismiss' event
        mNumPad.setOnDismissListener(() -> {
        });

        // Add listener to process 'Recommended' event
        final NumPad numPad = mNumPad;
        // Recommended asks OrderRecommendedEngine for this product's quantity, falls back to "0"
        // when the result is empty, keeps it on the model and only puts it into the pad input. It
        // is written only through a later Done or Plus.
        mNumPad.setOnRecomendedListener(() -> {
            int productId = (int) model.mId;
            String recommendedQty = OrderRecommendedEngine.manualRecommendedQty(productId, "0", "0", false, getBizActivity());
            recommendedQty = TextUtils.isEmpty(recommendedQty) ? "0" : recommendedQty;
            model.mRecommend_qty = recommendedQty;
            numPad.setInput(recommendedQty);
        });
        // Restricts what the pad accepts through the library's Regx10dot3Filter.
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        // Set current quantity
        mNumPad.setInput(model.mQuantity);
        // We have our own position to show NumPad
        mNumPad.showInParent(mRootContainer, view);
        // Recorded last, so the same-row check and the save of the previous row above still see
        // the earlier position.
        mSelectedPosition = position;
    }

    @Override
    public void onCheckRuleSelected(int position, DbActivityCheckRule.CheckRuleModel model) {
        super.onCheckRuleSelected(position, model);
        // Setting the same adapter again makes the list view rebind its rows after the inherited
        // rule handling.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onPayFormSelected(int payFormId) {
        // A read-only pre-order keeps its pay form.
        if (mReadOnly)
            return;

        // Get a list of all reductions for the selected payForm
        ArrayList<String> reductions = DbPreOrder.getPreOrderReductionSet(payFormId);

        // When the pay form has reductions, the user picks one in a dialog that calls back
        // onDelete; when it has none, onDelete is called directly with index -1.
        if (reductions.size() > 0) {
            OrderReductionFragmentDialog dlg = OrderReductionFragmentDialog.newInstance(this, reductions, payFormId);
            dlg.show(getFragmentManager(), TAG_DIALOG_REDUCTION);
        } else {
            onDelete(payFormId, -1);
        }
    }

    @Override
    public void onDelete(int payFormId, int reductionIndex) {

        // Stores the chosen pay form for the pre-order, then reloads the list.
        DbPreOrder.updatePreOrderPayForm(payFormId);
        refresh();
    }

    @Override
    public void performSearch() {
        // Posting to the list view runs the reload on the UI thread whatever thread calls this,
        // and clearing mThread lets the next changed query create a fresh debounce thread.
        mListView.post(() -> {
            refreshList();
            mThread = null;
        });
    }

    /**
     * Mutable query state passed into DbPreOrder query commands and parcelled across recreation.
     * Fields hold -1, null or empty strings when a filter is off, and UPL values are kept per
     * order number.
     */
    public static class PreOrderFilters implements Parcelable {
        public String sortOrder = "";
        public String searchFilter = "";

        public String customFilter = null;
        public String rulesFilterExpression = null;
        public String favoritesFilter = null;
        public boolean showOnlyOrdered = false;
        private boolean mShowRecommendedProducts = false;
        public ProductFiltersTreeAdapter.ProductInfoModel classifier = new ProductFiltersTreeAdapter.ProductInfoModel();
        public int subCategory = -1;
        public int unitId = -1;
        /**
         * Keyed by order number. It is not written to the parcel, so a restored instance starts
         * with an empty map and initUplFilter fills it again from any checked UPL items.
         */
        private LongSparseArray<String> mUplFilters = new LongSparseArray<>();

        public PreOrderFilters() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; adding a field means
         * changing both methods together.
         */
        protected PreOrderFilters(Parcel in) {
            sortOrder = in.readString();
            searchFilter = in.readString();
            customFilter = in.readString();
            favoritesFilter = in.readString();
            showOnlyOrdered = in.readByte() != 0;
            mShowRecommendedProducts = in.readByte() != 0;
            classifier = in.readParcelable(ProductFiltersTreeAdapter.ProductInfoModel.class.getClassLoader());
            subCategory = in.readInt();
            unitId = in.readInt();
            rulesFilterExpression = in.readString();
        }

        /**
         * Only classification, subcategory, unit, custom and favorites filters count; search,
         * sort, ordered-only, recommended, UPL and rule expressions never make this true.
         */
        public boolean isFilterActive() {
            return classifier.categories != null
                    || subCategory != -1
                    || unitId != -1
                    || !TextUtils.isEmpty(customFilter)
                    || !TextUtils.isEmpty(favoritesFilter);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sortOrder);
            dest.writeString(searchFilter);
            dest.writeString(customFilter);
            dest.writeString(favoritesFilter);
            dest.writeByte((byte) (showOnlyOrdered ? 1 : 0));
            dest.writeByte((byte) (mShowRecommendedProducts ? 1 : 0));
            // Written with flags 0 and read back with the model's own class loader in the parcel
            // constructor.
            dest.writeParcelable(classifier, 0);
            dest.writeInt(subCategory);
            dest.writeInt(unitId);
            dest.writeString(rulesFilterExpression);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<PreOrderFilters> CREATOR = new Parcelable.Creator<PreOrderFilters>() {
            @Override
            public PreOrderFilters createFromParcel(Parcel in) {
                return new PreOrderFilters(in);
            }

            @Override
            public PreOrderFilters[] newArray(int size) {
                return new PreOrderFilters[size];
            }
        };

        /**
         * An empty or null value removes the entry, so getUpl then returns null for that order.
         */
        public void setUpl(long orderNo, String value) {
            if (TextUtils.isEmpty(value)) {
                mUplFilters.remove(orderNo);
            } else {
                mUplFilters.put(orderNo, value);
            }
        }

        public String getUpl(long orderNo) {
            return mUplFilters.get(orderNo);
        }

        public void setShowRecommendedProducts(boolean showRecommendedProducts) {
            mShowRecommendedProducts = showRecommendedProducts;
        }

        public boolean getShowRecommendedProducts() {
            return mShowRecommendedProducts;
        }

        /**
         * The search text is kept, and only the given order's UPL entry is removed; entries for
         * other orders stay.
         */
        public void reset(long orderNo) {
            classifier = new ProductFiltersTreeAdapter.ProductInfoModel();
            subCategory = -1;
            unitId = -1;
            sortOrder = "";
            showOnlyOrdered = false;
            mShowRecommendedProducts = false;
            customFilter = null;
            favoritesFilter = null;
            mUplFilters.remove(orderNo);
            rulesFilterExpression = null;
        }
    }

    /**
     * Builds one tooltip row: the text with a left icon tinted by MULTIPLY with the given color.
     * mutate keeps the tint from changing other users of the same drawable resource.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams layoutParams, String name, @DrawableRes int drawableResId, @ColorInt int color) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(layoutParams);
        textView.setText(name);
        Drawable drawable = getResources().getDrawable(drawableResId);
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return textView;
    }

    /**
     * Fills the priority list tooltip with one row per UPL description for the visit's outlet. A
     * name gets its priority name in brackets only when the priority count exceeds 1: "A" with
     * count 2 and priority "High" becomes "A (High)", and with count 1 it stays "A".
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        long outletId = getBizModel().getVisit().getOutletId();
        List<UplLastSoldDetails.UPLDescription> uplDescriptions = UplLastSoldDetails.getUplDescriptionList(-1, outletId, 1, false);
        for (int i = 0; i < uplDescriptions.size(); i++) {
            UplLastSoldDetails.UPLDescription description = uplDescriptions.get(i);
            TextView uplItemView = uplLastSoldDetailsTextView(layoutParams, description.uplName
                            + (description.uplPriorityCount > 1 ? " (" + description.uplPriorityName + ")" : ""),
                    R.drawable.icon_priority_lists,
                    description.uplHighlightColor
            );

            mUplListContainer.addView(uplItemView);
        }
        // Read by onCreateView right after this call to hide the priority list toggle when there
        // is nothing to show.
        mIsTooltipContainerEmpty = uplDescriptions.size() == 0;
    }

    /*==========================================================
                            FILTERS
  ==========================================================*/

    private void initFilters() {

        // Runs once from onCreateView and builds nothing when the inherited hasFilters() reports
        // true. Each filter is created, given its saved JSON value if there is one, and that value
        // is mirrored into mFilters so the first query matches the toolbar.
        if (hasFilters()) {
            return;
        }
        mFiltersList = new SparseArray<>();

        SparseArray<JSONObject> savedState = getLastFilteringState();
        //More than one saved filter state means some filters were selected
        mHasSelectedFilters = savedState.size() > 1;

        Filter classificationFilter = initClassificationFilter();
        mFiltersList.put(FILTER_CLASSIFICATION_ID, classificationFilter);

        JSONObject subcatFilterState = savedState.get(FILTER_SUBCATEGORY_ID);
        Filter subCatFilter = initSubcategoryFilter();
        if (subcatFilterState != null) {
            // Both the filter and mFilters receive the saved subcategory id, keeping the toolbar
            // and the query in agreement.
            subCatFilter.setFilterValue(new ListItemValueModel().parseModel(subcatFilterState));
            mFilters.subCategory = ((ListItemValueModel) subCatFilter.getFilterValue()).filterIntId;

        }
        mFiltersList.put(FILTER_SUBCATEGORY_ID, subCatFilter);

        JSONObject unitFilterState = savedState.get(FILTER_UNIT_ID);
        Filter unitFilter = initUnitFilter();
        if (unitFilterState != null) {
            unitFilter.setFilterValue(new ListItemValueModel().parseModel(unitFilterState));
            mFilters.unitId = ((ListItemValueModel) unitFilter.getFilterValue()).filterIntId;
        }
        mFiltersList.put(FILTER_UNIT_ID, unitFilter);

        JSONObject onlyOrderedFilterState = savedState.get(FILTER_ORDERED_LIST);
        Filter onlyOrderedListFilter = initOrderedListFilter();
        // The checkbox is on when any saved state exists for it or mFilters already has it on, for
        // example after a bundle restore; the result is written back so both agree.
        onlyOrderedListFilter.setSelected(onlyOrderedFilterState != null || mFilters.showOnlyOrdered);
        mFilters.showOnlyOrdered = onlyOrderedListFilter.isSelected();
        mFiltersList.put(FILTER_ORDERED_LIST, onlyOrderedListFilter);

        Filter uplFilter = initUplFilter();
        // The UPL filter exists only when initUplFilter found items for the outlet.
        if (uplFilter != null) {
            JSONObject uplFilterState = savedState.get(FILTER_UPL_ID);
            if (uplFilterState != null) {
                uplFilter.setFilterValue(new StringValueModel().parseModel(uplFilterState));
                String uplFilterValue = ((CustomFilter) uplFilter).getStringValue();
                // Saved UPL state replaces the stored value only when mFilters already holds one
                // for this order.
                if (mFilters.getUpl(mOrder.getOrderNo()) != null) //sync upl filter value with value kept in mFilters
                    mFilters.setUpl(mOrder.getOrderNo(), uplFilterValue);
            }

            mFiltersList.put(FILTER_UPL_ID, uplFilter);
        }


        // The custom filter appears only when custom filters exist for preorder.
        if (DbCustomFilters.haveCustomFilters("preorder")) {
            JSONObject customFilterState = savedState.get(FILTER_CUSTOM_FILTERS_ID);
            Filter customFilter = initCustomFilter();
            if (customFilterState != null) {
                customFilter.setFilterValue(new SqlExpressionValueModel().parseModel(customFilterState));
                mFilters.customFilter = ((CustomFilter) customFilter).getExpressionValue();
            }
            //If no state saved, try apply default filter
            if (savedState.size() == 0 && CustomFilter.hasDefaultFilter("preorder", this, getToolbarActivity(), true)) {
                ((CustomFilter) customFilter).initDefaultFilter("preorder");
                // The default filter's prepared SQL goes into mFilters, and mHasSelectedFilters is
                // set so getFiltersList reloads the list with it; setFromPreviousState(false)
                // marks the value as not restored.
                mFilters.customFilter = ((CustomFilter) customFilter).getPreparedSql();
                customFilter.setFromPreviousState(false);
                mHasSelectedFilters = true;
            }
            mFiltersList.put(FILTER_CUSTOM_FILTERS_ID, customFilter);
        }
        if (!mCheckRuleFilterList.isEmpty()) {
            // 77 is the check rules filter
            final JSONObject selectedRules = savedState.get(FILTER_RULES_ID);
            Filter rulesFilterItem = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                    .setFilterExtraData(getCheckRuleFilter())
                    .setFilterName(R.string.activity_check_rule_filter_name)
                    .build();
            // Restored rule indices are mapped to their expressions from mCheckRuleFilterList and
            // concatenated into mFilters.rulesFilterExpression.
            if (selectedRules != null) {
                rulesFilterItem.setFilterValue(new IntegerHashSetValueModel().parseModel(selectedRules));
                HashSet<Integer> value = ((CustomFilter) rulesFilterItem).getIntegerSetValue();
                StringBuilder stringBuilder = new StringBuilder(" ");
                if (value != null) {
                    for (Integer i : value) {
                        stringBuilder.append(mCheckRuleFilterList.get(i.intValue()).filterExpression).append(" ");
                    }
                }
                mFilters.rulesFilterExpression = stringBuilder.toString();
            }
            mFiltersList.put(FILTER_RULES_ID, rulesFilterItem);
        }
    }

    private Filter initUplFilter() {
        // Returns null when no UPL items exist for the outlet, so initFilters leaves the filter
        // out. Checked items give the filter its value and text: ids 3 and 7 named X and Y give
        // the value "3,7" and the text X, newline, Y, and the value is also stored for the current
        // order.
        List<UplFilterModel> uplFilterItemList = UplFilterDao.get().getUplFilter(getBizModel().getVisit().getOutletId(), false, 1, mFilters.getUpl(mOrder.getOrderNo()), 0);

        if (uplFilterItemList != null && uplFilterItemList.size() > 0) {
            Filter.FilterBuilder filterBuilder = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_UPL_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_upl_menu_button))
                    .setFilterExtraData(UplFilter.getInstance(uplFilterItemList));
            String value = "";
            String results = "";
            for (int j = 0; j < uplFilterItemList.size(); j++) {
                UplFilterModel uplFilterModel = uplFilterItemList.get(j);
                if (uplFilterModel.mChecked) {
                    value = value + (TextUtils.isEmpty(value) ? Integer.toString(uplFilterModel.mFilterId) : "," + Integer.toString(uplFilterModel.mFilterId)); //prepare value string
                    results = results + (TextUtils.isEmpty(results) ? uplFilterModel.mFilterName : "\n" + uplFilterModel.mFilterName); //prepare text value
                }
            }
            Filter uplFilter = filterBuilder.build();
            if (!TextUtils.isEmpty(value)) {
                uplFilter.setSelected(true);
                uplFilter.setTextValue(results);
                ((CustomFilter) uplFilter).setFilterValueFromString(value);
                mFilters.setUpl(mOrder.getOrderNo(), value);
            }

            return uplFilter;
        }
        return null;
    }

    private Filter initCustomFilter() {
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTERS_ID, FILTER_TAG)
                .setFilterName(getString(R.string.label_outlet_custom_filter))
                .setFilterExtraData(CustomFilters.getInstance("preorder"))
                .build();
    }

    private Filter initClassificationFilter() {
        // Built from the live query command's SQL, so preOrderListCmd must exist first; the filter
        // starts with an empty ProductInfoModel value.
        ProductFiltersTreeAdapter adapter = new ProductFiltersTreeAdapter(getToolbarActivity(), false, 1, preOrderListCmd.getSqlCmd());

        Filter classificationFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_CLASSIFICATION_ID, FILTER_TAG)
                .setFilterName(R.string.label_general_production)
                .build();

        ((TreeListFilter) classificationFilter).setFilterExtraData(adapter);
        classificationFilter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
        return classificationFilter;
    }

    private Filter initSubcategoryFilter() {
        // The subcategory choices come from a DbOrdering cursor wrapped in the toolbar list
        // adapter.
        ListAdapter subcategoryAdapter = new com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter<>(getToolbarActivity(), DbOrdering.getSubcategoryListCursor());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SUBCATEGORY_ID, FILTER_TAG)
                .setFilterExtraData(subcategoryAdapter)
                .setFilterName(R.string.label_general_subcategory)
                .build();
    }

    private Filter initUnitFilter() {
        // The unit choices come from DbOrdering's unit list wrapped in the toolbar list adapter.
        ListAdapter unitsAdapter = new com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter<>(getToolbarActivity(), DbOrdering.getUnitList());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_UNIT_ID, FILTER_TAG)
                .setFilterExtraData(unitsAdapter)
                .setFilterName(R.string.label_general_units)
                .build();
    }

    private Filter initOrderedListFilter() {
        Filter onlyOrderedListFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_ORDERED_LIST, FILTER_TAG)
                .setFilterName(R.string.label_pos_ordered_full)
                .build();
        // The initial selection mirrors mFilters; initFilters may then turn it on from saved
        // state.
        onlyOrderedListFilter.setSelected(mFilters.showOnlyOrdered);
        return onlyOrderedListFilter;
    }

    private void closeCalc() {
        // Dismisses the pad only if it is showing. It is called before filter, sort, search and
        // reset reloads and on pause.
        if (mNumPad != null && mNumPad.isShowing())
            mNumPad.dismiss();
    }

}
