/*
 * Shows the totals screen for the current order: a header with optional columns, a legend of
 * priority and last-sold markers, a summary child fragment, and the list of ordered products from
 * a DbOrderTotal command shown through OrderTotalAdapter. Search, sort and filter handlers all
 * write into one shared OrderListFilters object and then call initList, which builds the command
 * and adapter once and afterwards only re-runs the query. refresh re-applies promotions when promo
 * mode is on, reloads the order, and then rebuilds the summary and the list. The filter state, the
 * selected row and whether the legend is open are saved to the bundle and restored in onCreate.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total.ProductTotalListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.visit.journal.DocumentTemplatesActivity;
import com.solroren.sw.SWE.visit.journal.dialog.DocumentTemplatesSaveDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.IRefreshListener;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListFilters;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbOrderTotal;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature.OrderSignatureActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.signature.db.DBOrderSignature;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.order_promo.OrderPromoActivity;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class OrderTotalFragment extends OrderingFragment implements SummaryFragment.IOnResizeListener, OrderTotalAdapter.OnDetailsClickListener {

    /**
     * Tag given to both filters built here, the rules filter and the promotion-overused checkbox.
     */
    private static final String FILTER_TAG = "OrderTotalFragment.FILTER_TAG";

    /**
     * The id returned here is also sent to the gamification visiter whenever a list row reports a
     * change.
     */
    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_OrderingSummary.getName();
    }

    /**
     * Key of the promotion-overused checkbox, both in the filter SparseArray and in the saved last
     * filtering state.
     */
    private static final int FILTER_PROMOTION_OVERUSED_ID = 0;

    /**
     * Index of the highlighted adapter row; reset to 0 whenever a filter changes and saved to the
     * bundle.
     */
    private int mSelectedPosition = 0;

    /**
     * Debounce thread for search; it sets this back to null on the UI thread after posting the
     * reload, so the next keystroke after that creates a new thread.
     */
    private SearchStopperThread mThread;

    private ListViewEmpty mListView;
    private OrderTotalAdapter mAdapter;

    /**
     * Created on the first initList call; while it is null the adapter has not been built either.
     */
    private DbOrderTotal.DbProductOrderTotalListCmd mProductOrderTotalListCmd;

    /**
     * Shared query state (search text, sort, rules expression, overused-discount flag) read by
     * every list query; parcelled into the bundle so it survives recreation.
     */
    private OrderListFilters mProductListFilters;

    private static final String BUNDLE_FILTER_STATE = "BUNDLE_FILTER_STATE";
    private static final String BUNDLE_SELECTED_POSITION = "BUNDLE_SELECTED_POSITION";

    private static final String DIALOG_TAG_DRAFT_ORDER_NAME = "DIALOG_TAG_DRAFT_ORDER_NAME";
    /**
     * Request code for the signature screen, matched in onActivityResult.
     */
    private static final int ORDER_SIGNATURE_ACTIVITY_CODE = 100;

    private View mHeader;

    private View mTooltipContainer;

    public static final String KEY_IS_TOOLTIP_CONTAINER_OPEN = "KEY_IS_TOOLTIP_CONTAINER_OPEN";


    /**
     * Set by initTooltipContainer when there are neither UPL nor last-sold entries; it hides the
     * priority button and is passed to the adapter.
     */
    private boolean mIsTooltipContainerEmpty;

    private boolean mIsTooltipContainerOpen;

    private LinearLayout mRootContainer;
    private LinearLayout mUplListContainer;
    private LinearLayout mLastSoldListContainer;

    /**
     * Restores or creates the filter state, then rebuilds the rules filter from the last saved
     * filtering state so the list opens with the same rules applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start gets empty filters; a recreation takes back the parcelled filters,
        // selected row and legend flag.
        if (savedInstanceState == null) {
            mProductListFilters = new OrderListFilters();
        } else {
            mProductListFilters = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE);
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION, 0);
            mIsTooltipContainerOpen = savedInstanceState.getBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN);
        }

        Logger.log(Event.OrderTotal, Activity.Create);

        mFiltersList = new SparseArray<>();

        //region Apply filter from state
        SparseArray<JSONObject> jsonFilters = getLastFilteringState();
        // The rules filter is only offered when check-rule filters exist.
        if (!mCheckRuleFilterList.isEmpty()) {
            JSONObject json = jsonFilters.get(FILTER_RULES_ID);
            Filter rulesFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                    .setFilterExtraData(getCheckRuleFilter())
                    .setFilterName(R.string.activity_check_rule_filter_name)
                    .build();

            // Each saved rule id is mapped to its filterExpression and joined with spaces around
            // every part; for example ids {3, 7} give " e3 e7 ".
            if (json != null) {
                rulesFilter.setFilterValue(new IntegerHashSetValueModel().parseModel(json));
                HashSet<Integer> value = ((CustomFilter) rulesFilter).getIntegerSetValue();
                StringBuilder rulesFilterExpression = new StringBuilder(StringUtils.SPACE);
                if (value != null) {
                    for (Integer id : value) {
                        rulesFilterExpression.append(mCheckRuleFilterList.get(id).filterExpression).append(StringUtils.SPACE);
                    }
                }
                mProductListFilters.setRulesFilterExpression(rulesFilterExpression.toString());
            }
            // The filter is registered even with no saved value, so getFiltersList can merge it
            // into the toolbar list.
            mFiltersList.put(FILTER_RULES_ID, rulesFilter);
        }//endregion
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OrderTotal, Activity.Open);

    }

    /**
     * Checks a candidate expression for filter id 1 without changing the list. Returns true when
     * the expression is null or unchanged; otherwise asks DbOrderTotal whether the query with it
     * is valid.
     */
    @Override
    public boolean filterValidate(String expression, int filterId) {

        boolean r = true;

        if (filterId == 1) {
            String prevExpression = mProductListFilters.getRulesFilterExpression();

            if (expression != null && !TextUtils.equals(expression, prevExpression)) {
                // The candidate is placed into the shared filters only for the validation call.
                mProductListFilters.setRulesFilterExpression(expression);
                r = DbOrderTotal.validateTotalProductListQuery(mOrder.getOrderNo(), true, mProductListFilters);
                // Putting the previous expression back keeps a rejected candidate out of every
                // later query.
                mProductListFilters.setRulesFilterExpression(prevExpression);
            }
        }

        return r;
    }


    /**
     * Builds the header and the empty list view. Column visibility comes from the inherited
     * discount and return-reason flags and from the stock-column preference.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        super.onCreateView(inflater, content, savedInstanceState);
        setTitle(R.string.label_order_total_title);

        // With a non-null root, inflate attaches the layout and returns the root itself, so later
        // lookups on mHeader search the whole scroll container.
        mHeader = inflater.inflate(R.layout.frg_order_total_header, mScrollContainer);

        TextView column = mHeader.findViewById(R.id.frg_order_total_header_column_discount);
        column.setVisibility(mIsDiscountEnable ? View.VISIBLE : View.GONE);

        initReturnReasonColumn();


        column = mHeader.findViewById(R.id.frg_order_total_header_column_stock);
        column.setVisibility(Preferences.getObj().B_STOCK_COLUMN_VIEW.get() ? View.VISIBLE : View.GONE);


        mTooltipContainer = mHeader.findViewById(R.id.frg_order_header_tooltip_container);
        // Reapplies the open or closed state saved before recreation.
        mTooltipContainer.setVisibility(mIsTooltipContainerOpen ? View.VISIBLE : View.GONE);

        View priorityButton = mHeader.findViewById(R.id.frg_order_header_priority_list);
        // The view and the flag are toggled together so the saved state matches what is shown;
        // auto-hide is set up again because the header size changed, as onResize also does.
        priorityButton.setOnClickListener(v -> {
            mTooltipContainer.setVisibility(mTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsTooltipContainerOpen = !mIsTooltipContainerOpen;
            setupAutoHide(getView());
        });

        mRootContainer = mHeader.findViewById(R.id.frg_order_total_root_container);
        mUplListContainer = mHeader.findViewById(R.id.frg_order_header_upl_list);
        mLastSoldListContainer = mHeader.findViewById(R.id.frg_order_header_last_sold_list);

        ImageView imageView = mHeader.findViewById(R.id.frg_order_header_sort);
        // mutate gives this view its own drawable state, so the blue tint does not change other
        // users of the same drawable.
        imageView.getDrawable().mutate().setColorFilter(getContext().getResources().getColor(R.color._color_blue),
                PorterDuff.Mode.MULTIPLY
        );
        imageView.setOnClickListener(v -> sortItems());

        initTooltipContainer();

        // Must run after initTooltipContainer, which sets the emptiness flag; INVISIBLE keeps the
        // button's layout space.
        priorityButton.setVisibility(mIsTooltipContainerEmpty ? View.INVISIBLE : View.VISIBLE);

        mListView = new ListViewEmpty(getToolbarActivity());
        mListView.getListView().setSelector(android.R.color.transparent);

        content.addView(mListView);

        // After recreation the fragment manager restores the summary dialog, but it needs fresh
        // summary data and this fragment as its listener again.
        if (savedInstanceState != null) {
            SummaryDialogFragment dialogFragment = (SummaryDialogFragment) getChildFragmentManager()
                    .findFragmentByTag(SummaryDialogFragment.class.getSimpleName());

            if (dialogFragment != null) {
                dialogFragment.setSummaryData(DbSummaryInfo.getOrderTotalSummary(mOrder,
                        getBizModel().getVisit().getOutletId(), false));
                dialogFragment.setListener(this);
            }
        }
        //Lock right drawer
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    private void initReturnReasonColumn() {
        TextView returnReasonColumn = mHeader.findViewById(R.id.frg_order_total_header_column_return_reason);
        returnReasonColumn.setVisibility(mIsReturnReasonEnable ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the legend with one text row per UPL description and one per last-sold type, each with
     * a colored icon. A UPL with more than one priority gets its priority name appended; for
     * example a priority count of 2 shows "Name (PriorityName)", while a count of 1 shows just
     * "Name".
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        long outletId = getBizModel().getVisit().getOutletId();
        List<UplLastSoldDetails.UPLDescription> uplIds = UplLastSoldDetails.getUplDescriptionList(-1, outletId, 1, false);
        for (int i = 0; i < uplIds.size(); i++) {
            UplLastSoldDetails.UPLDescription description = uplIds.get(i);
            Drawable drawable = LastSoldDrawable.uplDrawable(getContext(),
                    R.drawable.icon_priority_lists,
                    description.uplHighlightColor
            );

            String uplName = description.uplName +
                    (description.uplPriorityCount > 1 ? " (" + description.uplPriorityName + ")" : StringUtils.EMPTY);

            TextView textView = LastSoldDrawable.uplLastSoldDetailsTextView(getContext(), params, uplName, drawable);
            mUplListContainer.addView(textView);
        }

        List <UplLastSoldDetails.LastSoldModel> lastSoldIds = UplLastSoldDetails.getLastSoldProductList(-1, getBizModel().getVisit().getOutletId());

        for (int i = 0; i < lastSoldIds.size(); i++) {
            UplLastSoldDetails.LastSoldModel lastSold = lastSoldIds.get(i);
            Drawable drawable = LastSoldDrawable.lastSoldDrawable(getContext(),
                    lastSold.mColorID,
                    lastSold.mUseColorOfCountry
            );

            TextView textView = LastSoldDrawable.uplLastSoldDetailsTextView(getContext(), params, lastSold.mLastSoldTypeName, drawable);
            mLastSoldListContainer.addView(textView);
        }

        // The legend counts as empty only when both lists are empty.
        mIsTooltipContainerEmpty = uplIds.size() == 0 && lastSoldIds.size() == 0;
    }

    /**
     * Adds the order-total actions to the toolbar. Recalculate and discount are added but disabled
     * when price edit or discount are off. Template saving needs noBaseOrderLock; the draft-order
     * item also needs the B_MARS_MODE preference. The promo item appears only in promo mode.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // If Discount is disabled and there are no additional filters, then the filter menu item is removed
        if (!mIsDiscountEnable && !hasFilters())
            menu.removeItem(R.id.menu_filter);

        // in menu for ordering disabling SORT button
        menu.removeItem(R.id.menu_sort);

        MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE, R.id.order_menu_action_bar_edit_summary, Menu.NONE,
                        R.string.label_sw_actionbar_v5_total), MenuItemCompat.SHOW_AS_ACTION_NEVER);

        menu.add(Menu.NONE, R.id.order_total_recalculate_using_last_price, Menu.NONE,
                R.string.label_order_total_recalculate_prices)
                .setIcon(R.drawable.ic_recalculate_prices)
                .setEnabled(mIsPriceEditEnabled);

        menu.add(Menu.NONE, R.id.order_total_menu_action_bar_discount, Menu.NONE,
                R.string.label_dialog_discount_title)
                .setIcon(R.drawable.ic_discount)
                .setEnabled(mIsDiscountEnable);

        MenuItem signatureMenuItem = menu.add(Menu.NONE, R.id.order_total_menu_action_bar_signature, Menu.NONE,
                R.string.label_order_signature_menu)
                .setIcon(R.drawable.ic_tasks);

        // The signature button is enabled only when the order has items
        if (mAdapter != null) {
            // Before the adapter exists, the item keeps its default enabled state.
            signatureMenuItem.setEnabled(mAdapter.getCount() > 0);
        }

        if (noBaseOrderLock()) {
            menu.add(Menu.NONE,
                    R.id.order_total_menu_action_bar_template, 100,
                    R.string.label_document_templates_save_template);
        }

        if (Preferences.getObj().B_MARS_MODE.get() && noBaseOrderLock()) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                    R.id.order_total_menu_action_bar_draft_order, 101,
                    R.string.label_order_total_menu_draft_order), MenuItemCompat.SHOW_AS_ACTION_NEVER);
        }
        if (DbOrderPromo.isPromoModeEnabled(mOrder)) {
            menu.add(Menu.NONE, R.id.order_menu_action_bar_promo, Menu.NONE,
                    R.string.promo_dictionary_title);
        }
        super.onCreateToolbarMenu(menu, inflater);
    }

    /**
     * Ids of the sort options; setSortOrder turns each id into a change on the shared filters.
     */
    private static final int SORT_OFF = 0;
    private static final int SORT_NAME_ASC = 1;
    private static final int SORT_NAME_DESC = 2;
    private static final int SORT_UPL_ORDER_ASC = 3;

    /**
     * The UPL sort option is offered only when the product cache enables UPL sort order and the
     * order is not a return.
     */
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> list = new ArrayList<>();

        list.add(new SortHelper.SortModel(SORT_OFF, R.string.svm_sort_default, null));
        list.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, "ASC"));
        list.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, "DESC"));
        if (ProductCache.useUPLSortBySortOrder() && !mOrder.getIsReturn()) {
            list.add(new SortHelper.SortModel(SORT_UPL_ORDER_ASC, R.string.label_sort_upl_asc, "ASC"));
        }

        return list;
    }

    /**
     * Applies the chosen sort to the shared filters and reloads the list.
     */
    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        setSortOrder(sortModel.mId);
        initList();
    }

    /**
     * Stores the text right away, then starts the debounce, so the reload that runs later uses
     * whatever text is current at that time.
     */
    @Override
    public void onSearchChanged(String searchText) {
        super.onSearchChanged(searchText);

        mProductListFilters.setSearchText(searchText);

        if (mThread == null) {
            mThread = new SearchStopperThread(this);
        }

        // On a thread that is already running, this only pushes its deadline one second later.
        mThread.start();
    }

    /**
     * Handles the screen's own toolbar items; all of them except the promo item return true. The
     * promo item breaks out of the switch, so super.onMenuItemClick also receives it.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case R.id.order_menu_action_bar_edit_summary:
                SummaryData summary = DbSummaryInfo.getOrderTotalSummary(mOrder, getBizModel().getVisit().getOutletId(), false);

                SummaryDialogFragment fragment = SummaryDialogFragment.getInstance(summary, true, this);
                fragment.show(getChildFragmentManager(), SummaryDialogFragment.class.getSimpleName());
                return true;

            case R.id.order_menu_action_bar_promo:
                startActivity(OrderPromoActivity.getActivityIntent(getContext(), getBizModel().getVisit().getOutletId(),
                        mOrder.getOrderNo()));
                break;

            case R.id.order_total_menu_action_bar_discount:
                showDiscountDialog();
                return true;

            case R.id.order_total_menu_action_bar_template:
                Intent intent = new Intent(getBizActivity(), DocumentTemplatesActivity.class);
                intent.putExtra("BUNDLE_ORDER_NO", mOrder.getOrderNo());
                intent.putExtra("OUTLET_ID", getBizModel().getVisit().getOutletId());

                getBizActivity().startActivity(intent);
                return true;
            case R.id.order_total_recalculate_using_last_price:
                // Prices are rewritten in the database first; refresh then reloads the summary and
                // the list from it.
                DbOrderTotal.recalculateUsingLastSaloutPrice(mOrder.getOrderNo(), getBizModel().getVisit().getOutletId());
                refresh();
                return true;
            case R.id.order_total_menu_action_bar_draft_order:
                DocumentTemplatesSaveDialog.getDialog(mOrder.getOrderNo(), null, null, true)
                        .show(getFragmentManager(), DIALOG_TAG_DRAFT_ORDER_NAME);
                return true;
            case R.id.order_total_menu_action_bar_signature:
                Intent i = new Intent(getToolbarActivity(), OrderSignatureActivity.class);
                i.putExtra("orderNo", mOrder.getOrderNo());
                i.putExtra("visitType", eTransactions.eOrdering.getId());
                // Started from the toolbar activity with the signature request code;
                // onActivityResult reloads the signature when that code comes back.
                getToolbarActivity().startActivityForResult(i, ORDER_SIGNATURE_ACTIVITY_CODE);
                return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    /**
     * Any id not listed leaves the sort in the filters unchanged.
     */
    private void setSortOrder(int sortKind) {
        switch (sortKind) {
            case SORT_OFF:
                mProductListFilters.resetSort();
                break;
            case SORT_NAME_ASC:
                mProductListFilters.setProductSortType(eSortType.eAsc);
                break;
            case SORT_NAME_DESC:
                mProductListFilters.setProductSortType(eSortType.eDesc);
                break;
            case SORT_UPL_ORDER_ASC:
                mProductListFilters.setUplSortType(eSortType.eAsc);
                break;
        }
    }


    /**
     * Any filter change resets the selected row. A rules change rebuilds the expression from the
     * chosen rule ids, and clearing every rule also resets the selected rule position to -1. Every
     * case ends with a full refresh.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        mSelectedPosition = 0;
        switch (filter.getFilterId()) {
            case FILTER_RULES_ID:
                HashSet<Integer> selectedRulesFilter = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder rulesFilterExpression = new StringBuilder(StringUtils.SPACE);
                if (selectedRulesFilter != null) {
                    for (Integer id : selectedRulesFilter) {
                        rulesFilterExpression.append(mCheckRuleFilterList.get(id).filterExpression).append(StringUtils.SPACE);
                    }
                }
                if (selectedRulesFilter == null || selectedRulesFilter.isEmpty()) {
                    mSelectedRulePosition.set(-1);
                }
                mProductListFilters.setRulesFilterExpression(rulesFilterExpression.toString());
                Logger.log(Event.OrderRulesFilter, Activity.Set, "orderNo=" + mOrder.getOrderNo());
                break;
            case FILTER_PROMOTION_OVERUSED_ID:
                // The checkbox state goes directly into the query as the overused-discount flag.
                mProductListFilters.setDiscountOverused(filter.isSelected());
                mSelectedPosition = 0;
                initList();
                break;
        }
        refresh();
    }

    /**
     * Clears the filters kept for this order number and reloads the list starting from the first
     * row.
     */
    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mSelectedPosition = 0;
        mProductListFilters.resetFilter(mOrder.getOrderNo());
        initList();
    }

    /**
     * Assembles the toolbar filters. The promotion-overused checkbox is added only when discounts
     * are enabled and no other filters exist; it starts selected when the saved state has an entry
     * for its id.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {

        SparseArray filterList = super.getFiltersList();
        SparseArray<JSONObject> lastFilteringState = getLastFilteringState();

        if (!hasFilters() && mIsDiscountEnable) {
            Filter promoOverusedFilter = initPromotionOverusedFilter();
            promoOverusedFilter.setSelected(lastFilteringState.get(FILTER_PROMOTION_OVERUSED_ID) != null);
            mProductListFilters.setDiscountOverused(promoOverusedFilter.isSelected());
            filterList.put(FILTER_PROMOTION_OVERUSED_ID, promoOverusedFilter);
        }

        // If there is saved state beyond a single entry, a search query or a non-default sort,
        // these are copied into the shared filters and the list is loaded with them.
        if (lastFilteringState.size() > 1 || !TextUtils.isEmpty(getSearchQuery()) || getSelectedSortId() != SortHelper.SORT_DEFAULT) {
            if (getSort() != null) {
                setSortOrder(getSort().mId);
            }

            mProductListFilters.setSearchText(getSearchQuery());

            initList();
        }

        // Merges the rules filter built in onCreate into the returned list.
        for (int i = 0; i < mFiltersList.size(); ++i) {
            int key = mFiltersList.keyAt(i);
            filterList.put(key, mFiltersList.get(key));
        }

        return filterList;
    }

    /**
     * The order number and promo mode are read before super.refresh. In promo mode the promotions
     * are re-applied; a non-empty returned id is shown in a toast, and the order is loaded again
     * because re-applying can change it. Summary and list are rebuilt last, so they show the
     * reloaded order.
     */
    @Override
    public void refresh() {
        long orderNo = mOrder.getOrderNo();
        boolean isPromoModeEnabled = DbOrderPromo.isPromoModeEnabled(mOrder);
        super.refresh();
        if (isPromoModeEnabled) {
            String TMID = DbOrderPromo.reapplyPromo(orderNo);
            if (StringUtils.isNotEmpty(TMID)) {
                String message = getActivity().getString(R.string.msg_order_promo_auto_checked, TMID);
                Toast.makeText(getActivity(), message,
                        Toast.LENGTH_LONG).show();
                Toast.makeText(getActivity(), message,
                        Toast.LENGTH_LONG).show();
            }
            mOrder = Order.getOrder(orderNo);
        }
        initSummary();
        initList();
    }

    /**
     * On the first call it creates the summary fragment in the header slot; later calls give the
     * existing fragment new data and this listener, then redraw it.
     */
    private void initSummary(){
        FragmentManager fragmentManager = getChildFragmentManager();
        SummaryFragment summaryFragment = (SummaryFragment) fragmentManager.findFragmentById(R.id.frg_order_total_header_summary);
        SummaryData sd = DbSummaryInfo.getOrderTotalSummary(mOrder, getBizModel().getVisit().getOutletId(), false);

        if (summaryFragment == null) {
            SummaryFragment fragment;
            fragment = SummaryFragment.getInstance(this, sd);
            fragmentManager.beginTransaction()
                    .replace(R.id.frg_order_total_header_summary, fragment, "SummaryFragment")
                    .commit();
        } else {
            summaryFragment.reSetSummary(sd);
            summaryFragment.reInitListener(this);
            summaryFragment.refreshViewAndData();
        }
    }

    /**
     * The first call runs the query, builds the adapter and attaches it to the list view; later
     * calls keep the adapter, pass it the current selection and order, and re-run the query.
     */
    private void initList() {
        if (mProductOrderTotalListCmd == null) {
            mProductOrderTotalListCmd = DbOrderTotal.getProductList(mOrder.getOrderNo(), true, mProductListFilters);
            mAdapter = new OrderTotalAdapter(
                    getToolbarActivity(),
                    mProductOrderTotalListCmd.getItems(),
                    getBizModel().getVisit().getOutletId(),
                    mOrder,
                    new IRefreshListener() {
                        @Override
                        public void onRefreshList(int selectedPosition) {
                            mSelectedPosition = selectedPosition;
                            ((OrderTotalAdapter) mListView.getAdapter()).setSelectedPosition(mSelectedPosition);
                            OrderTotalFragment.this.refresh();
                            //raise gamification event
                            GamificationVisiter.getInstance().notifyOrderingChanges(OrderTotalFragment.this.getCurrentActivityId());
                        }

                        @Override
                        public void onPositionChange(int newSelectedPosition) {
                            mSelectedPosition = newSelectedPosition;
                        }
                    },
                    mIsDiscountEnable,
                    mIsReturnReasonEnable,
                    false,
                    mIsTooltipContainerEmpty,
                    mRootContainer);

            mAdapter.setSelectedPosition(mSelectedPosition);
            mAdapter.setOnDetailsClickListener(this);

            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setSelectedPosition(mSelectedPosition);
            mAdapter.setOrder(mOrder);
            updateList();
        }
    }

    @Override
    public void onResize() {
        setupAutoHide(getView());
    }

    /**
     * Re-runs the existing command with the current filters and hands the new rows to the adapter.
     */
    private void updateList() {
        mProductOrderTotalListCmd.update(mOrder.getOrderNo(), true, mProductListFilters);
        mAdapter.setItems(mProductOrderTotalListCmd.getItems());
    }

    /**
     * The signature is read again from the database whatever the result code; a detail result
     * reloads the list only when it is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ORDER_SIGNATURE_ACTIVITY_CODE) {
            byte[] signatureBytes = DBOrderSignature.getSignature(mOrder.getOrderNo(), mOrder.getEdit());
            mOrder.setSignature(signatureBytes);
        } else if (requestCode == DETAIL_RESULT && resultCode == android.app.Activity.RESULT_OK) {
            initList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the three values that onCreate and onCreateView read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);
        outState.putParcelable(BUNDLE_FILTER_STATE, mProductListFilters);
        outState.putBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN, mIsTooltipContainerOpen);
        super.onSaveInstanceState(outState);
    }

    /**
     * When the order cannot be saved, this turns on the promotion-overused filter to narrow the
     * list. It does nothing when that filter was never added, meaning discounts are off or other
     * filters exist.
     */
    @Override
    public void onCantSaveAction() {
        Filter promotionOverusedFilter = getFilter(FILTER_PROMOTION_OVERUSED_ID);
        if (promotionOverusedFilter != null) {
            promotionOverusedFilter.setSelected(true);
            onFilterSelected(promotionOverusedFilter);
            refreshFiltersList();
        }
    }

    private Filter initPromotionOverusedFilter() {
        return new Filter
                .FilterBuilder(Filter.Type.CHECKBOX, FILTER_PROMOTION_OVERUSED_ID, FILTER_TAG)
                .setFilterName(R.string.msg_overused_promotion_discount)
                .build();
    }

    /**
     * Updates the signature item from the current row count, then refreshes so the screen picks up
     * changes made on other screens.
     */
    @Override
    public void onResume() {
        View menuView = mFragmentToolbar.findViewById(R.id.order_total_menu_action_bar_signature);
        if (menuView != null) {
            if (mAdapter != null) {
                menuView.setEnabled(mAdapter.getCount() > 0);
            }
        }
        refresh();
        super.onResume();
    }

    /**
     * A change of document type can switch return reasons on or off, so the column and the adapter
     * flags are updated.
     */
    @Override
    protected void onDocumentChanged(long return_type) {
        super.onDocumentChanged(return_type);
        initReturnReasonColumn();
        updateAdapter();
    }

    /**
     * Copies the current edit, price and return-reason permissions into the adapter and redraws
     * its rows.
     */
    @Override
    public void updateAdapter() {
        if (mAdapter != null) {
            mAdapter.setEditDocumentEnabled(mIsEditDocumentEnabled);
            mAdapter.setAllowEditPrice(mIsPriceEditEnabled);
            mAdapter.setIsReturnReasonEnable(mIsReturnReasonEnable);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes any open calculator before the fragment leaves the screen.
     */
    @Override
    public void onPause() {
        if (mAdapter != null) {
            mAdapter.closeCalc();
        }
        super.onPause();
    }

    /**
     * Returns the inverse of what closeCalc reports.
     */
    @Override
    public boolean onBackPress() {
        return !mAdapter.closeCalc();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_order_total_title;
    }

    /**
     * Closes the calculator, selects the tapped row and opens its detail when the list has rows.
     */
    @Override
    public void onDetailsClick(int position) {
        Logger.log(Event.OrderTotal, Activity.Click);
        mAdapter.closeCalc();
        mSelectedPosition = position;
        mAdapter.setSelectedPosition(position);
        if (mAdapter.getCount() > 0)
            showProductDetail();
    }

    /**
     * Opens the detail for the selected row: type 1 for return orders or for payforms without
     * product discount, otherwise type 5.
     */
    private void showProductDetail() {
        ProductTotalListModel item = mAdapter.getItem(mSelectedPosition);
        int saloutType = mOrder.getIsReturn() || !mOrder.getPayform().getIsProductDiscount()
                ? 1
                : 5;
        showDetail(item.mProductId, saloutType);
    }

    @Override
    protected int getFormId() {
        return FilterForms.OrderTotal.mFormId;
    }

    // Delays the list reload until the search text stops changing
    private class SearchStopperThread extends Thread {
        /**
         * get() returns null once the fragment has been garbage collected, and run then does
         * nothing.
         */
        private WeakReference<OrderTotalFragment> mObject;
        private long startTime;

        public SearchStopperThread(OrderTotalFragment orderTotalFragment) {
            mObject = new WeakReference<>(orderTotalFragment);
        }

        /**
         * Sleeps in 500 ms steps until the deadline has passed, then posts the reload to the list
         * view's UI thread. For example, if typing starts at t=0 (deadline 1000) and again at
         * t=700 (deadline 1700), checks happen at 0, 500, 1000, 1500 and 2000, and the reload is
         * posted after the check at 2000.
         */
        @Override
        public void run() {
            OrderTotalFragment orderTotalFragment;
            orderTotalFragment = mObject.get();
            if (orderTotalFragment != null) {
                while (startTime > System.currentTimeMillis()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                orderTotalFragment.mListView.post(() -> {
                    orderTotalFragment.initList();
                    // Cleared on the UI thread, after the reload, so that the next search creates
                    // a new thread.
                    mThread = null;
                });
            }
        }

        /**
         * Moves the deadline to one second from now before trying to start. On a thread already
         * started, super.start throws IllegalThreadStateException; that is caught here, and the
         * moved deadline makes the running loop wait longer.
         */
        @Override
        public synchronized void start() {
            startTime = System.currentTimeMillis() + 1000;
            try {
                super.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
    }
}
