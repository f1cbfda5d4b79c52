/*
 * Lists the document's products in the ordering pager and lets the user enter ordered quantities
 * and distribution values per row. onCreate builds the filters from the product tree argument and
 * creates an OrderListDataProvider for the outlet and document. onCreateView creates the list and
 * the OrderAdapter and routes the provider's data-set events to the adapter; onViewCreated does
 * the first load. Keypad Done actions and presence changes write to the database, then reload
 * through mRefreshListener, which keeps the row position so the reload can reselect that row.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductListModel;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.IRefreshListener;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingPagerFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListDataProvider;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListFilters;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductTreeListModel;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.DbOrderDetail;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.ArrayList;

/**
 * The order list of the ordering pager: the products of the document (narrowed to the product
 * tree row chosen on the filter page and to the toolbar search), with their prices, stock and
 * ordered quantities, read through OrderListDataProvider and shown by OrderAdapter. A row's
 * detail opens the product's order detail.
 */
public class OrderFragment extends OrderingFragment implements OrderAdapter.OnDetailsClickListener,
        OrderAdapter.OnFilterExpressionError, OrderAdapter.OnNumPadListener {

    /**
     * Shared by every load. The product model is set once in onCreate, and the search text is
     * refreshed in each loadList.
     */
    private final OrderListFilters mFilters = new OrderListFilters();
    private OrderListDataProvider mDataProvider;
    private OrderAdapter mAdapter;
    private ListViewEmpty mListView;
    /**
     * Last row position reported by the adapter. refresh reloads with it so the selection survives
     * a reload.
     */
    private int mSelectedPosition;
    private FrameLayout mContent;
    /**
     * Only one keypad is held at a time; openNumPad dismisses a showing one before building the
     * next.
     */
    private NumPad mNumPad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ProductTreeListModel productModel = getArguments().getParcelable(OrderingPagerFragment.BUNDLE_PRODUCT_MODEL);
            mFilters.setProductModel(productModel);
        }
        // Created before any view exists, so onDocumentChanged can switch its order number even
        // while mAdapter is still null.
        mDataProvider = new OrderListDataProvider(getBizModel().getVisit().getOutletId(), mOrder.getOrderNo(), getBaseOrderNo());
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        super.onCreateView(inflater, content, savedInstanceState);
        mContent = content;
        mListView = new ListViewEmpty(getActivity());
        content.addView(mListView);

        // mRefreshListener is handed to the adapter so row actions report position changes and
        // reload requests back to this fragment.
        mAdapter = new OrderAdapter(getBizModel().getVisit().getOutletId(), mListView, mIsDiscountEnable,
                mDistributionEnable, getBizModel().getVisit().getDistributionMode(),
                mRefreshListener, 0, new ArrayList<>(), true, mDataProvider, this, mIsEditDocumentEnabled);
        mAdapter.setOnDetailsClickListener(this);
        mAdapter.setOnNumPadListener(this);
        // The provider calls its listener only when one is set. It must be attached here, before
        // the first refresh in onViewCreated, or the loading state and data of that load go
        // unheard.
        mDataProvider.setOnDataSetEventsListener(mAdapter.getOnDataSetEventsListener());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load passes a null position, so no row is selected.
        loadList(null);
    }

    private void loadList(Integer newPosition) {
        mFilters.setSearchText(getSearchQuery());
        // false is the useRecommended argument, so the plain product list is read. The provider
        // builds the sort order and reads every page before returning.
        mDataProvider.refresh(mFilters, mDistributionEnable, false, newPosition);
        // the summary sends the new order sum to the pager's document navigator
        DbSummaryInfo.getOutletSummary(getBizModel().getVisit().getRouteId(), getBizModel().getVisit().getOutletId(), mOrder);
    }

    private final IRefreshListener mRefreshListener = new IRefreshListener() {
        @Override
        public void onRefreshList(int position) {
            // A reload request both stores the position and reloads with it, whereas
            // onPositionChange only stores it.
            mSelectedPosition = position;
            refresh();
        }

        @Override
        public void onPositionChange(int position) {
            mSelectedPosition = position;
        }
    };

    @Override
    public void refresh() {
        super.refresh();
        // mAdapter is null until onCreateView. A refresh before then runs only the base class work
        // and loads nothing.
        if (mAdapter != null) {
            loadList(mSelectedPosition);
        }
    }

    @Override
    protected void onDocumentChanged(long newOrderNo) {
        super.onDocumentChanged(newOrderNo);
        // Set even when there is no view yet, so the next load reads the new document.
        mDataProvider.setOrderNo(newOrderNo);
        if (mAdapter != null) {
            mAdapter.setEditDocumentEnabled(mIsEditDocumentEnabled);
            mAdapter.setIsDiscountEnable(mIsDiscountEnable);
        }
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        // A new search reloads with a null position, dropping the selection.
        if (mAdapter != null) {
            loadList(null);
        }
    }

    @Override
    public void onDetailsClick(int position) {
        OrderProductListModel model = (OrderProductListModel) mAdapter.getItem(position);
        if (model != null) {
            showDetail(model.productId, 0);
        }
    }

    /** A new keypad for the row, in place of one still showing. */
    private void openNumPad(OrderProductListModel model) {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }
        // Built anew for each row, so no model or Done listener from a previous row carries over.
        mNumPad = new NumPad.Builder().context(getActivity()).inputType(6).title(model.productName).build();
    }

    /**
     * The keypad of a row's ordered quantity: Done saves it through DbOrderDetail, which refuses
     * (with its message) a quantity above the stock where stock is accounted.
     */
    @Override
    public void onShowOrderCalc(View v, OrderProductListModel model, int position) {
        openNumPad(model);
        mNumPad.setModel(model);
        // The last flag is true only when basicUnitQtyCurr equals exactly 1.0.
        mNumPad.setInput(FormatterUtility.updateFormat(model.productIsWeight, model.orderedQty,
                model.basicUnitQtyCurr, model.basicUnitQtyCurr == 1.0));
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        mNumPad.setDropdownItems(DbConsumerUnits.getConsumerUnits(model.productId), model.consumerUnitId);
        // The dot is enabled for weight products or when basicUnitQtyCurr is above 1.0. For
        // example, a value of 12 enables it, while 1.0 on a non-weight product disables it.
        mNumPad.setDotButtonEnabled(model.productIsWeight || model.basicUnitQtyCurr > 1.0);
        mNumPad.setOnDoneListener(input -> {
            // The popup's selected unit is read at Done time, so a unit picked in the dropdown is
            // the one saved. The list reloads only when the save returns true; otherwise the rows
            // stay as they were.
            if (DbOrderDetail.saveOrderQty(getContext(), model.productId, mOrder.getOrderNo(),
                    mOrder.getOlCardId(), input, model.basicUnitQtyCurr, mNumPad.getPopupSelItemId())) {
                mRefreshListener.onRefreshList(position);
            }
        });
        mNumPad.showInParent(mContent, v);
    }

    /**
     * The keypad of a row's distribution (stock capture mode): Done writes it to the visit's
     * distribution working set.
     */
    @Override
    public void onShowDistributionCalc(View v, OrderProductListModel model, int position) {
        openNumPad(model);
        // A stored "-1" opens as an empty input; any other value is shown as it is.
        mNumPad.setInput("-1".equals(model.distribution) ? "" : model.distribution);
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        mNumPad.setDotButtonEnabled(model.productIsWeight);
        // Done takes the same path as a toggled presence, so both kinds of entry are written and
        // reloaded alike.
        mNumPad.setOnDoneListener(input -> onChangeDistribution(model, input, position));
        mNumPad.showInParent(mContent, v);
    }

    /**
     * A presence toggled on the row (or a quantity typed) is the product's distribution in this
     * visit.
     */
    @Override
    public void onChangeDistribution(OrderProductListModel model, String newStandardValue, int position) {
        // Keyed by the visit's card id, unlike the quantity save, which uses mOrder's card id. The
        // input string is stored as given.
        DbDistribution.setDistribution(getBizModel().getVisit().getOlCardId(), String.valueOf(model.productId),
                newStandardValue, null);
        mRefreshListener.onRefreshList(position);
    }

    @Override
    public void onFilterExpressionError() {
        showFilterError();
    }

    @Override
    protected int getFormId() {
        // Selects the Ordering filter form, which decides which toolbar filters this page shows.
        return FilterForms.Ordering.mFormId;
    }
}
