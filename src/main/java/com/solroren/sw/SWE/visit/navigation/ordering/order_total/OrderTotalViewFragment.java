/*
 * Shows an order's product totals as a list under a header that holds a summary child fragment and
 * a collapsible panel of priority-list and last-sold legends. onCreate reads the outlet id and
 * order number from the arguments or from saved state, loads the order and derives the discount,
 * price-edit and return-reason flags from preferences and the payform. Sort, filter and search
 * callbacks change the shared OrderListFilters and call initList. initList builds the database
 * command and adapter on its first call and re-queries through updateList after that. Search input
 * is debounced by a helper thread, and a row's details click opens OrderDetailActivity for that
 * product.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total;

import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.Bundle;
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

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total.ProductTotalListModel;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.OrderDetailActivity;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.visit.navigation.ordering.IRefreshListener;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListFilters;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DbOrderTotal;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.core.singel_view.SingleViewOwnerFragment;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * save the position of the pressed order
 * in for return to the position
 */

public class OrderTotalViewFragment extends SingleViewOwnerFragment
        implements SummaryFragment.IOnResizeListener, OrderTotalAdapter.OnDetailsClickListener  {

    /**
     * Whether the legend panel is expanded; flipped by the header click and carried through
     * onSaveInstanceState so a recreated view reopens it.
     */
    private boolean mIsTooltipContainerOpen;

    //view
    private ListViewEmpty mListView;
    private LinearLayout mRootContainer;
    private LinearLayout mUplListContainer;
    private LinearLayout mLastSoldListContainer;
    private View mTooltipContainer;

    /**
     * Holds the search, sort and filter state that is passed to every list query; created fresh on
     * first start and restored from the parcel after recreation.
     */
    private OrderListFilters mProductListFilters;
    private OrderTotalAdapter mAdapter;
    private Order mOrder;
    /**
     * Created once by initList and reused afterwards through update, so the adapter keeps working
     * on the same command.
     */
    private DbOrderTotal.DbProductOrderTotalListCmd mProductOrderTotalListCmd;

    private boolean mIsPriceEditEnabled;
    private boolean mIsDiscountEnable;
    private boolean mIsReturnReasonEnable;
    /**
     * Set by initTooltipContainer, which onCreateView calls before initList because the adapter
     * constructor receives this flag.
     */
    private boolean mIsTooltipContainerEmpty;

    private long mOutletId;
    private boolean mUsePromotions;
    /**
     * Adapter row to keep selected and return to after the list reloads or the detail screen
     * closes; filter changes reset it to the first row.
     */
    private int mSelectedPosition = 0;

    /**
     * Key of the overused-promotion checkbox filter in the filter SparseArray and the id checked
     * in onFilterSelected.
     */
    private static final int FILTER_PROMOTION_OVERUSED_ID = 0;
    private static final String FILTER_TAG = "OrderTotalFragment.FILTER_TAG";

    /**
     * Sort ids that onSortChanged maps onto OrderListFilters; the UPL order sort is offered only
     * when ProductCache.useUPLSortBySortOrder is true.
     */
    private static final int SORT_OFF = 0;
    private static final int SORT_NAME_ASC = 1;
    private static final int SORT_NAME_DESC = 2;
    private static final int SORT_UPL_ORDER_ASC = 3;

    private static final String KEY_IS_TOOLTIP_CONTAINER_OPEN = "KEY_IS_TOOLTIP_CONTAINER_OPEN";
    private static final String BUNDLE_FILTER_STATE = "BUNDLE_FILTER_STATE";
    private static final String BUNDLE_SELECTED_POSITION = "BUNDLE_SELECTED_POSITION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final long orderNo;
        // A fresh start reads from the arguments, while recreation reads the same two keys that
        // onSaveInstanceState writes, plus the filters, position and panel state.
        if (savedInstanceState == null) {
            mOutletId = getArguments().getLong("KEY_OUTLET_ID");
            orderNo = getArguments().getLong("KEY_ORDER_NO");
            mProductListFilters = new OrderListFilters();
        } else {
            mOutletId = savedInstanceState.getLong("KEY_OUTLET_ID");
            orderNo = savedInstanceState.getLong("KEY_ORDER_NO");
            mProductListFilters = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE);
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION, 0);
            mIsTooltipContainerOpen = savedInstanceState.getBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN);
        }

        mOrder = Order.getOrder(orderNo);
        // Promotions mode is on only when the discount usage mode preference equals 2; it feeds
        // both the discount flag below and nothing else here.
        mUsePromotions = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        mIsPriceEditEnabled = DbOrderTotal.priceEditEnabled(mOrder.getIsReturn());

        final Payform payform = mOrder.getPayform();
        // The discount column is shown when the display type preference is 0 and the payform
        // allows predefined or product discounts, or when promotions are used, but never for a
        // return order or while price editing is on. Example: a non-return order with promotions
        // on and price editing off gives true, whatever the payform allows.
        mIsDiscountEnable = ((Preferences.getObj().I_DISPLAY_DISCOUNT_TYPE_IN_ORDER.get() == 0 && (payform.getAllowPredefinedDiscount() || payform.getIsProductDiscount()))
                || mUsePromotions) && !mOrder.getIsReturn() && !mIsPriceEditEnabled;
        mIsReturnReasonEnable = Preferences.getObj().B_SAVE_PRODUCT_RETURN_REASON.get() && mOrder.getIsReturn();

        // The drawer is locked only on first creation, and only when neither the discount filter
        // nor a base filter would be offered, the same test that removes the filter menu item.
        if (savedInstanceState == null && !mIsDiscountEnable && !hasFilters()) {
            getToolbarActivity().setDrawerLocked(true);
        }

        Logger.log(Event.OrderTotal, Activity.Create);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_order_total_title;
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.log(Event.OrderTotal, Activity.Open);
    }

    @Override
    protected void onCreateView(final LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mFragmentToolbar.setTitle(R.string.label_order_total_title);

        // The header is inflated into the base class's scroll container; discount, stock and
        // return-reason columns are shown or hidden to match the row layout the adapter gets.
        View headerView = inflater.inflate(R.layout.frg_order_total_header, mScrollContainer);
        headerView.findViewById(R.id.frg_order_total_header_column_discount)
                .setVisibility(mIsDiscountEnable ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.frg_order_total_header_column_stock)
                .setVisibility(Preferences.getObj().B_STOCK_COLUMN_VIEW.get() ? View.VISIBLE : View.GONE);

        View columnReturnReasonVis = headerView.findViewById(R.id.frg_order_total_header_column_return_reason);
        columnReturnReasonVis.setVisibility(mIsReturnReasonEnable ? View.VISIBLE : View.GONE);

        mListView = new ListViewEmpty(getToolbarActivity());

        mTooltipContainer = headerView.findViewById(R.id.frg_order_header_tooltip_container);
        mTooltipContainer.setVisibility(mIsTooltipContainerOpen ? View.VISIBLE : View.GONE);

        View uplListView = headerView.findViewById(R.id.frg_order_header_priority_list);
        // Toggles the legend panel and its saved flag together, then re-runs setupAutoHide, as
        // onResize does when the summary changes size.
        uplListView.setOnClickListener(v -> {
            boolean isOpen = mTooltipContainer.getVisibility() == View.VISIBLE;
            mTooltipContainer.setVisibility(isOpen ? View.GONE : View.VISIBLE);
            mIsTooltipContainerOpen = !mIsTooltipContainerOpen;
            setupAutoHide(getView());
        });

        mRootContainer = headerView.findViewById(R.id.frg_order_total_root_container);
        mUplListContainer = headerView.findViewById(R.id.frg_order_header_upl_list);
        mLastSoldListContainer = headerView.findViewById(R.id.frg_order_header_last_sold_list);
        initTooltipContainer();
        // INVISIBLE hides the panel toggle but keeps its space when there are no priority-list or
        // last-sold legends.
        uplListView.setVisibility(mIsTooltipContainerEmpty ? View.INVISIBLE : View.VISIBLE);

        container.addView(mListView);

        // Initialises the product cache for this order before the list is built; getSortList later
        // consults ProductCache for the UPL sort option.
        ProductCache.init(mOrder.getOrderNo(), true);

        // After recreation, a summary dialog restored by the child fragment manager is found by
        // its tag and given fresh summary data and this fragment as its listener again.
        if (savedInstanceState != null) {
            SummaryDialogFragment dialogFragment = (SummaryDialogFragment) getChildFragmentManager().findFragmentByTag(SummaryDialogFragment.class.getSimpleName());
            if (dialogFragment != null) {
                dialogFragment.setSummaryData(DbSummaryInfo.getOrderTotalSummary(mOrder, mOutletId, true));
                dialogFragment.setListener(this);
            }
        }
        initSummary();
        initList();

    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // Removes the filter entry under the same condition that locks the drawer in onCreate.
        if (!mIsDiscountEnable && !hasFilters()) {
            menu.removeItem(R.id.menu_filter);
        }

        // Adds the total-summary item that onMenuItemClick handles.
        menu.add(Menu.NONE, R.id.order_menu_action_bar_edit_summary, Menu.NONE, R.string.label_sw_actionbar_v5_total);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.order_menu_action_bar_edit_summary:
                // The dialog is tagged with its class's simple name so onCreateView can find it
                // again after recreation.
                SummaryDialogFragment dialog = SummaryDialogFragment.getInstance(
                        DbSummaryInfo.getOrderTotalSummary(mOrder, mOutletId, true),
                        true,
                        this);
                dialog.show(getChildFragmentManager(), SummaryDialogFragment.class.getSimpleName());
                break;
            default:
                return super.onMenuItemClick(item);
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("KEY_OUTLET_ID", mOutletId);
        outState.putLong("KEY_ORDER_NO", mOrder.getOrderNo());
        outState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);
        outState.putBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN, mIsTooltipContainerOpen);

        // Parcelling the filters keeps search text, sort and filter choices across recreation.
        outState.putParcelable(BUNDLE_FILTER_STATE, mProductListFilters);
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        sortList.add(new SortHelper.SortModel(SORT_OFF, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, "ASC"));
        sortList.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, "DESC"));
        if (ProductCache.useUPLSortBySortOrder()) {
            sortList.add(new SortHelper.SortModel(SORT_UPL_ORDER_ASC, R.string.label_sort_upl_asc, "ASC"));
        }
        return sortList;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);

        // Each sort id sets one field of the filters; an unknown id changes nothing, yet the list
        // is still reloaded.
        switch (sortModel.mId) {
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

        initList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The overused-promotion checkbox is added only when the base class supplies no filters
        // and discounts are shown.
        if (!hasFilters() && mIsDiscountEnable) {
            filters.put(FILTER_PROMOTION_OVERUSED_ID, initPromotionOverusedFilter());
        }
        return filters;
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        mProductListFilters.setSearchText(query);
        // Debounces typing: the first keystroke creates the thread, and later keystrokes call
        // start again on the same thread, which only pushes its start time one second ahead. The
        // thread clears mThread once it posts the reload, so the next search starts a new thread.
        if (mThread == null) {
            mThread = new SearchStopperThread(this);
        }
        mThread.start();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // Any filter change resets the selection to the first row, but only the overused-promotion
        // filter reloads the list here.
        mSelectedPosition = 0;
        if (filter.getFilterId() == FILTER_PROMOTION_OVERUSED_ID) {
            mProductListFilters.setDiscountOverused(filter.isSelected());
            mSelectedPosition = 0;
            initList();
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mSelectedPosition = 0;
        // Resetting needs the order number, which the filters use to restore their defaults for
        // this order.
        mProductListFilters.resetFilter(mOrder.getOrderNo());
        initList();
    }

    @Override
    public void onResize() {
        // Called by the summary fragment when it changes size, so the auto-hide setup is measured
        // again.
        setupAutoHide(getView());
    }

    @Override
    public void onDetailsClick(int oldSelectedPosition) {
        Logger.log(Event.OrderTotal, Activity.Click);

        final int productId;
        // Stores the clicked row so the list returns to it later; if the adapter is empty, no
        // detail screen opens.
        mSelectedPosition = oldSelectedPosition;
        mAdapter.setSelectedPosition(mSelectedPosition);
        if (mAdapter.getCount() > 0) {

            productId = mAdapter.getItem(mSelectedPosition).mProductId;
            Bundle arg = createArgsForDetail(productId);

            showDetail(arg);
        }
    }

    private void initSummary() {
        FragmentManager fm = getChildFragmentManager();
        // The summary is looked up by its container id. A fragment restored by the child manager
        // only gets new data, listener and refresh, while a missing one is created and added.
        SummaryFragment summaryFragment = (SummaryFragment) fm.findFragmentById(R.id.frg_order_total_header_summary);
        SummaryData summaryData = DbSummaryInfo.getOrderTotalSummary(mOrder, mOutletId, true);
        if (summaryFragment == null) {
            summaryFragment = SummaryFragment.getInstance(this, summaryData);
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frg_order_total_header_summary, summaryFragment, "SummaryFragment").commit();
        } else {
            summaryFragment.reSetSummary(summaryData);
            summaryFragment.reInitListener(this);
            summaryFragment.refreshViewAndData();
        }
    }

    private void initList() {
        // The first call builds the command from the order number, whether the order is being
        // edited (getEdit() > 0), and the filters. Later calls keep the command and adapter and
        // only re-query.
        if (mProductOrderTotalListCmd == null) {
            mProductOrderTotalListCmd = DbOrderTotal.getProductList(
                    mOrder.getOrderNo(),
                    mOrder.getEdit() > 0,
                    mProductListFilters
            );

            mAdapter = new OrderTotalAdapter(
                    getToolbarActivity(),
                    mProductOrderTotalListCmd.getItems(),
                    mOutletId,
                    mOrder,
                    new IRefreshListener() {
                        // Called by the adapter after a row change; it stores the position and
                        // reloads through initList, which then takes the update branch.
                        @Override
                        public void onRefreshList(int position) {
                            mSelectedPosition = position;
                            ((OrderTotalAdapter) mListView.getAdapter()).setSelectedPosition(mSelectedPosition);

                            initList();
                        }

                        @Override
                        public void onPositionChange(int position) {
                            mSelectedPosition = position;
                        }
                    },
                    mIsDiscountEnable,
                    mIsReturnReasonEnable,
                    true,
                    mIsTooltipContainerEmpty,
                    mRootContainer);
            mAdapter.setSelectedPosition(mSelectedPosition);
            mAdapter.setOnDetailsClickListener(this);

            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setSelectedPosition(mSelectedPosition);
            mAdapter.setOrder(mOrder);

            mListView.setAdapter(mAdapter);

            // Re-queries with the current filters and hands the new rows to the existing adapter.
            updateList();
        }
    }

    private void updateList() {
        // Uses the same order number, edit flag and filters as the first query, so filter changes
        // take effect here.
        mProductOrderTotalListCmd.update(mOrder.getOrderNo(),
                mOrder.getEdit() > 0, mProductListFilters);
        mAdapter.setItems(mProductOrderTotalListCmd.getItems());
    }

    private Filter initPromotionOverusedFilter() {
        return new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_PROMOTION_OVERUSED_ID, FILTER_TAG)
                .setFilterName(R.string.msg_overused_promotion_discount)
                .build();
    }

    /**
     * Opens the product's order detail with the given arguments.
     */
    private void showDetail(Bundle args) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    private Bundle createArgsForDetail(int productId) {
        Bundle arg = new Bundle();
        // The saved flag is true when getEdit() is 0, the inverse of the edit check used for the
        // list query.
        arg.putInt("ARG_PRODUCT_ID", productId);
        arg.putLong("ARG_ORDER_NO", mOrder.getOrderNo());
        arg.putLong("ARG_VISIT_ID", mOrder.getOlCardId());
        arg.putInt("ARG_DETAIL_SETTINGS", 17);
        arg.putBoolean("ARG_IS_ORDER_SAVED", mOrder.getEdit() == 0);
        arg.putInt("ARG_FACING_MODE_ID", Preferences.getObj().I_FACING_MODE.get());
        return arg;
    }

    private void initTooltipContainer() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        // Builds one legend row per priority list and one per last-sold type; each row is a text
        // view with a coloured icon.
        List<UplLastSoldDetails.UPLDescription> uplDescriptionList =
                UplLastSoldDetails.getUplDescriptionList(-1, mOutletId, 1, false);
        for (int i = 0; i < uplDescriptionList.size(); i++) {
            UplLastSoldDetails.UPLDescription description = uplDescriptionList.get(i);
            Drawable drawable = LastSoldDrawable.uplDrawable(getContext(),
                    R.drawable.icon_priority_lists,
                    description.uplHighlightColor);

            // A name suffix appears only when more than one priority is defined. Example:
            // uplPriorityCount 2 with name "A" gives " (A)", while a count of 1 gives an empty
            // title.
            String additionalTitle = description.uplPriorityCount > 1 ? " (" + description.uplPriorityName + ")" : "";
            TextView textView = LastSoldDrawable.uplLastSoldDetailsTextView(
                    getContext(),
                    params,
                    additionalTitle,
                    drawable);
            mUplListContainer.addView(textView);
        }

        List<UplLastSoldDetails.LastSoldModel> lastSoldProductList =
                UplLastSoldDetails.getLastSoldProductList(-1, mOutletId);
        for (int i = 0; i < lastSoldProductList.size(); i++) {
            UplLastSoldDetails.LastSoldModel model = lastSoldProductList.get(i);
            // The icon colour comes from the model's colour id, or from the country colour when
            // mUseColorOfCountry is set.
            Drawable drawable = LastSoldDrawable.lastSoldDrawable(getContext(), model.mColorID, model.mUseColorOfCountry);
            TextView textView = LastSoldDrawable.uplLastSoldDetailsTextView(
                    getContext(),
                    params,
                    model.mLastSoldTypeName,
                    drawable);
            mLastSoldListContainer.addView(textView);
        }

        // Marks the panel empty only when both lists are empty, which hides the toggle and is
        // passed to the adapter.
        mIsTooltipContainerEmpty = (uplDescriptionList.size() == 0) && (lastSoldProductList.size() ==0);
    }

    private SearchStopperThread mThread;
    /**
     * One-shot debounce thread. start records a deadline one second ahead, and run sleeps in 500
     * ms steps until the deadline passes. Example: keystrokes at 0 ms and 700 ms move the deadline
     * to 1700 ms, so the reload runs between about 1700 and 2200 ms.
     */
    private class SearchStopperThread extends Thread {
        /**
         * A weak reference lets the fragment be collected while the thread waits; if it is gone
         * when run begins, nothing is reloaded.
         */
        private WeakReference<OrderTotalViewFragment> mObject;
        private long startTime;

        public SearchStopperThread(OrderTotalViewFragment ref) {
            this.mObject = new WeakReference<>(ref);
        }

        @Override
        public void run() {
            //if not move object from memory
            final OrderTotalViewFragment orderTotalFragment = mObject.get();
            if (orderTotalFragment != null) {
                //if the time in the future
                while (startTime > System.currentTimeMillis()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop keeps checking the deadline.
                        e.printStackTrace();
                    }
                }

                // Posting to the list view runs initList on the UI thread. mThread is cleared
                // there too, so the next search creates a new thread.
                orderTotalFragment.mListView.post(() -> {
                    orderTotalFragment.initList();
                    mThread = null;
                });
            }
        }

        /**
         * Start in 1 seconds
         */
        @Override
        public synchronized void start() {
            // The deadline is set before super.start, so a second call on a running thread still
            // extends the wait. The IllegalThreadStateException that Thread raises for the
            // repeated start is caught below.
            startTime = System.currentTimeMillis() + 1000;
            try {
                super.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
    }
}
