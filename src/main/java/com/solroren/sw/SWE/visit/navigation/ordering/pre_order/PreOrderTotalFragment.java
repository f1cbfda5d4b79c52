/*
 * Shows a read-only list of pre-order lines for the current visit, with a header holding the
 * pre-order summary and a panel of priority lists that opens and closes. Sort, search and filter
 * state live in mSortOrder, mSearch and mFilterRule. Every refresh pushes them into the shared
 * preOrderListTotal query, then reloads the adapter, whose queryForItems reads that query's list.
 * onCreateView must build preOrderListTotal and mAdapter before any refresh runs, because
 * refreshList dereferences both. The filter rule, sort order and search text are kept across
 * recreation in the saved-state bundle.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order.PreOrder;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PreOrderTotalFragment extends OrderingFragment implements SummaryFragment.IOnResizeListener {
    private static final String TAG_DIALOG_COMMENT = "tag_dialog_comment";
    private static final String KEY_SORT_ORDER = "key_sort_order";
    private static final String KEY_FILTER_STATE = "PreOrderTotalFragment.KEY_FILTER_STATE";
    private static final String FILTER_TAG = "PreOrderTotalFragment.FILTER_TAG";
    private static final String KEY_SEARCH = "key_search";
    private static final int LOADER_ID_LISTVIEW = 0;

    private PreOrderAdapter mAdapter;
    private ListViewEmpty mListView;
    /**
     * ORDER BY fragment from getSortString; an empty string means the query's default order.
     */
    private String mSortOrder;
    /**
     * SQL fragment made of the selected check-rule filter expressions separated by spaces, or null
     * when no rule filter applies.
     */
    private String mFilterRule;
    private String mSearch;
    /**
     * Not written to the saved-state bundle, so the panel comes back closed after process
     * recreation but keeps its state when only the view is rebuilt.
     */
    private boolean mIsTooltipContainerOpen;
    /**
     * Set by initTooltipContainer; true when the outlet has no priority lists, which hides the
     * button that opens the panel.
     */
    private boolean mIsTooltipContainerEmpty;
    private View mTooltipContainer;
    private LinearLayout mUplListContainer;
    /**
     * Query object shared with the anonymous adapter below; it is updated in place rather than
     * replaced, so the adapter always reads the latest result.
     */
    private DbPreOrder.PreOrderListTotal preOrderListTotal;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_PreOrderTotal.getName();
    }

    @Override
    public boolean onBackPress() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter rule is restored here, before onCreateView builds the first query. Sort and
        // search are restored later in onCreateView.
        if (savedInstanceState != null) {
            mFilterRule = savedInstanceState.getString(KEY_FILTER_STATE);
        } else {
            mFilterRule = null;
        }
        Logger.log(Event.PreOrderTotal, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater,
                                @NonNull FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.label_pre_order_total_title);
        View root = inflater.inflate(R.layout.frg_pre_order_header, mScrollContainer);

        View recommendedorder = root.findViewById(R.id.frg_pre_order_header_column_recommended_order_container);
        recommendedorder.setVisibility(View.GONE);

        View recommendedorderIcon = root.findViewById(R.id.frg_pre_order_header_column_recommended_order_icon);
        recommendedorderIcon.setVisibility(View.GONE);

        View recommendedorderProgress = root.findViewById(R.id.frg_pre_order_header_recommended_order);
        recommendedorderProgress.setVisibility(View.GONE);

        mTooltipContainer = root.findViewById(R.id.frg_preorder_header_tooltip_container);
        // Uses the fragment-level flag, so a rebuilt view reopens the panel if it was open before.
        mTooltipContainer.setVisibility(mIsTooltipContainerOpen ? View.VISIBLE : View.GONE);
        View priorityListButton = root.findViewById(R.id.frg_preorder_header_priority_list);
        priorityListButton.setOnClickListener(view -> {
            mTooltipContainer.setVisibility(mTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsTooltipContainerOpen = !mIsTooltipContainerOpen;
            // Resize if needed
            setupAutoHide(getView());
        });

        mUplListContainer = root.findViewById(R.id.frg_preorder_header_upl_list);
        // Must run before the check below, because it sets mIsTooltipContainerEmpty.
        initTooltipContainer();

        if(mIsTooltipContainerEmpty) {
            priorityListButton.setVisibility(View.GONE);
        }

        mListView = new ListViewEmpty(getToolbarActivity());
        container.addView(mListView);
        if (savedInstanceState != null) {
            mSortOrder = savedInstanceState.getString(KEY_SORT_ORDER);
            mSearch = savedInstanceState.getString(KEY_SEARCH);
        }

        // Built before the adapter, because queryForItems returns this object's list.
        preOrderListTotal = DbPreOrder.getPreOrderListTotal(mSortOrder, mSearch, mFilterRule);
        mAdapter = new PreOrderAdapter(this, mListView, true, getOutletId()) {
            @Override
            protected List<PreOrder> queryForItems() {
                return preOrderListTotal.getList();
            }

            @Override
            public void onLoadFinished(List<PreOrder> items) {
                super.onLoadFinished(items);
            }
        };
        mAdapter.setReadOnly(true);
        mListView.setAdapter(mAdapter);

        SummaryFragment sf = (SummaryFragment) getChildFragmentManager().findFragmentById(R.id.frg_pre_order_header_summary);
        // After recreation the child manager already holds the summary fragment, so it is reused.
        // Its listener is attached again and its data reset rather than a second instance being
        // added.
        if (sf == null) {
            sf = SummaryFragment.getInstance(null,
                    getSummaryData());
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frg_pre_order_header_summary, sf, SummaryFragment.class.getSimpleName())
                    .commit();
        } else {
            sf.reInitListener(this);
            sf.reSetSummary(getSummaryData());
        }
        // Without filters from the base class, a local check-rule filter is built when rules
        // exist. Any saved selection is restored into it.
        if(!hasFilters()){
            
            mFiltersList = new SparseArray<>();
            SparseArray<JSONObject> saveStateMap = getLastFilteringState();
            if (!mCheckRuleFilterList.isEmpty()) {
                JSONObject stateRule = saveStateMap.get(FILTER_RULES_ID);
                Filter filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();
                if (stateRule != null) {
                    filter.setFilterValue(new IntegerHashSetValueModel().parseModel(stateRule));
                    HashSet<Integer> checkedPositions = ((CustomFilter) filter).getIntegerSetValue();
                    // Rebuilds mFilterRule from the saved checked positions. Each position indexes
                    // mCheckRuleFilterList. For example, positions {0, 2} with expressions "a=1"
                    // and "b=2" give " a=1 b=2 ".
                    StringBuilder filterRule = new StringBuilder(" ");
                    if (checkedPositions != null) {
                        for (int position : checkedPositions) {
                            filterRule.append(mCheckRuleFilterList.get(position).filterExpression).append(" ");
                        }
                    }
                    mFilterRule = filterRule.toString();
                }
                mFiltersList.put(FILTER_RULES_ID, filter);
            }
        }
        // The navigation drawer stays closed and cannot be opened while this screen is shown.
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Clearing the rule before refresh makes the next query run with no filter fragment.
        mFilterRule = null;
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PreOrderTotal, Activity.Open);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load runs here, after onCreateView has created the query and adapter. refresh
        // passes false for updateWeighing, while sort and search changes pass true.
        refresh();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        mSortOrder = getSortString(sort.mId);
        refreshList(true);
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        mSearch = query;
        refreshList(true);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The filter menu item is removed when the base class reports no filters.
        if(!hasFilters()){
            menu.removeItem(R.id.menu_filter);
        }
        MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE, R.id.pre_order_menu_total_values, Menu.NONE, R.string.label_sw_actionbar_v5_total),
                MenuItemCompat.SHOW_AS_ACTION_NEVER);
        MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE, R.id.pre_order_menu_comment, Menu.NONE, R.string.label_pre_order_menu_comment),
                MenuItemCompat.SHOW_AS_ACTION_NEVER);

        super.onCreateToolbarMenu(menu, inflater);
        //Update local variables
        if (!TextUtils.isEmpty(getSearchQuery()) || getSelectedSortId() != SortHelper.SORT_DEFAULT) {
            if (getSort() != null)
                mSortOrder = getSortString(getSort().mId);
            mSearch = getSearchQuery();
        }
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        if (filter.getFilterId() == FILTER_RULES_ID) {
            HashSet<Integer> checkedPositions = ((CustomFilter) filter).getIntegerSetValue();
            StringBuilder filterRule = new StringBuilder(" ");
            if (checkedPositions != null) {
                for (int position : checkedPositions) {
                    filterRule.append(mCheckRuleFilterList.get(position).filterExpression).append(" ");
                }
            }
            // An empty or null selection resets the selected rule position to -1. mFilterRule then
            // becomes a single space rather than null.
            if (checkedPositions == null || checkedPositions.isEmpty()) {
                mSelectedRulePosition.set(-1);
            }
            mFilterRule = filterRule.toString();
        }
        refresh();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.pre_order_menu_comment:
                CommentDialog.newInstance().show(getFragmentManager(), TAG_DIALOG_COMMENT);
                break;
            case R.id.pre_order_menu_total_values:
                SummaryDialogFragment sdf = SummaryDialogFragment.getInstance(getSummaryData(), true, this);
                sdf.show(getChildFragmentManager(), SummaryDialogFragment.class.getSimpleName());
                break;
        }
        // The base handler always runs as well, after either local action.
        return super.onMenuItemClick(menuItem);
    }

    @Override
    public void refresh() {
        refreshList(false);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterList = super.getFiltersList();
        getLastFilteringState();
        // Copies the locally built filters into the base list. A key already present in the base
        // list is overwritten.
        if (!hasFilters()) {
            for (int i = 0; i < mFiltersList.size(); i++) {
                int key = mFiltersList.keyAt(i);
                filterList.put(key, mFiltersList.get(key));
            }
        }
            return filterList;
        }

    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams textViewParams,
                                                String text, int icon, int colorFilter) {

        TextView detailTextView = new TextView(getContext());
        detailTextView.setLayoutParams(textViewParams);
        detailTextView.setText(text);
        // The icon is mutated before tinting so the color filter stays on this drawable and is not
        // shared with other drawables from the same resource. MULTIPLY blends the icon with the
        // list's highlight color. The icon is placed at the start of the text.
        Drawable iconDrawable = getResources().getDrawable(icon);
        if (iconDrawable != null) {
            iconDrawable.mutate().setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
        }
        detailTextView.setCompoundDrawablePadding(
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        detailTextView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable,
                null, null, null);
        return detailTextView;
    }

    private void initTooltipContainer() {

        final LinearLayout.LayoutParams TEXT_VIEW_PARAMS = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TEXT_VIEW_PARAMS.gravity = Gravity.CENTER_VERTICAL;
        // Priority lists are looked up for the outlet of the current visit.
        long outletId = getBizModel().getVisit().getOutletId();
        List<UplLastSoldDetails.UPLDescription> uplDescriptionList =
                UplLastSoldDetails.getUplDescriptionList(-1, outletId, 1, false);

        for (int i = 0; i < uplDescriptionList.size(); i++) {

            UplLastSoldDetails.UPLDescription uplDescription = uplDescriptionList.get(i);
            // The priority name is appended only when uplPriorityCount is above 1. For example, a
            // count of 2 gives "Name (PriorityName)", while a count of 1 gives just "Name".
            TextView textView = uplLastSoldDetailsTextView(TEXT_VIEW_PARAMS,
                    uplDescription.uplName + (uplDescription.uplPriorityCount > 1 ? " (" + uplDescription.uplPriorityName + ")" : ""),
                    R.drawable.icon_priority_lists, uplDescription.uplHighlightColor);

            mUplListContainer.addView(textView);
        }
        // An empty description list leaves the container with no rows and marks the panel as
        // empty.
        mIsTooltipContainerEmpty = uplDescriptionList.size() == 0 ? true : false;
    }

    private void refreshList(boolean updateWeighing) {
        // The query is updated in place with the current sort, search and filter, then loader
        // LOADER_ID_LISTVIEW is reloaded so the adapter reads the new list.
        preOrderListTotal.update(mSortOrder, mSearch, mFilterRule);
        mAdapter.refresh(LOADER_ID_LISTVIEW, true, updateWeighing);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SORT_ORDER, mSortOrder);
        outState.putString(KEY_FILTER_STATE, mFilterRule);
        outState.putString(KEY_SEARCH, mSearch);
    }

    private SummaryData getSummaryData() {
        // Totals are read again on every call, so both the header and the totals dialog show
        // current values.
        DbPreOrder.PreOrderTotals totals = DbPreOrder.getPreOrderTotals();
        SummaryData summaryData = new SummaryData(6);
        summaryData.putEntry(28, Integer.toString(totals.orderCount));
        // Locale.US keeps the decimal point independent of the device locale. Quantity shows one
        // decimal and sum two, so 3.456 becomes "3.46".
        summaryData.putEntry(29, String.format(Locale.US, "%.1f", totals.unorderedQty));
        summaryData.putEntry(30, String.format(Locale.US, "%.2f", totals.unorderedSum));
        return summaryData;
    }

    @Override
    public void onResize() {
        // Called when the summary fragment changes size, so the auto-hide layout is recomputed.
        setupAutoHide(getView());
    }

    @Override
    protected int getFormId() {
        return FilterForms.PreOrderTotal.mFormId;
    }

    @Override
    public boolean filterValidate(String filterRule, int action) {
        boolean isValid = true;
        // Only action 1 is checked; any other action counts as valid. A null rule, or one equal to
        // the current rule, also counts as valid without a query.
        if (action == 1) {
            String lastFilterRule = mFilterRule;

            if (filterRule != null && !TextUtils.equals(filterRule, lastFilterRule)) {
                // mFilterRule holds the candidate only while the test query is built, then gets
                // its old value back, so the fragment's filter state does not change.
                mFilterRule = filterRule;

                // A separate query object is built with the candidate rule, so the shared
                // preOrderListTotal is left untouched.
                isValid = DbPreOrder.getPreOrderListTotal(mSortOrder, mSearch, filterRule).validateSql();
                mFilterRule = lastFilterRule;
            }
        }
        return isValid;
    }

    private String getSortString(int sortId) {
        // Ascending and descending sort by the product short name using localized collation. The
        // default sort, and any unknown id, returns an empty string.
        switch (sortId) {
            case SortHelper.SORT_ASC:
                return "p.ProductShortName COLLATE LOCALIZED  COLLATE LOCALIZED ASC ";
            case SortHelper.SORT_DESC:
                return "p.ProductShortName COLLATE LOCALIZED  COLLATE LOCALIZED DESC ";
            case SortHelper.SORT_DEFAULT:
            default:
                return "";
        }
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }
}
