package com.solroren.sw.SWE.visit.navigation.ordering.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductListModel;
import com.solroren.sw.SWE.visit.navigation.ordering.IRefreshListener;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingPagerFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListDataProvider;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.OrderListFilters;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductTreeListModel;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.ArrayList;

/**
 * The order list of the ordering pager: the products of the document (narrowed to the product
 * tree row chosen on the filter page and to the toolbar search), with their prices, stock and
 * ordered quantities, read through OrderListDataProvider and shown by OrderAdapter. A row's
 * detail opens the product's order detail.
 */
public class OrderFragment extends OrderingFragment implements OrderAdapter.OnDetailsClickListener,
        OrderAdapter.OnFilterExpressionError {

    private final OrderListFilters mFilters = new OrderListFilters();
    private OrderListDataProvider mDataProvider;
    private OrderAdapter mAdapter;
    private ListViewEmpty mListView;
    private int mSelectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ProductTreeListModel productModel = getArguments().getParcelable(OrderingPagerFragment.BUNDLE_PRODUCT_MODEL);
            mFilters.setProductModel(productModel);
        }
        mDataProvider = new OrderListDataProvider(getBizModel().getVisit().getOutletId(), mOrder.getOrderNo(), getBaseOrderNo());
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        super.onCreateView(inflater, content, savedInstanceState);
        mListView = new ListViewEmpty(getActivity());
        content.addView(mListView);

        mAdapter = new OrderAdapter(getBizModel().getVisit().getOutletId(), mListView, mIsDiscountEnable,
                mDistributionEnable, getBizModel().getVisit().getDistributionMode(),
                mRefreshListener, 0, new ArrayList<>(), true, mDataProvider, this, mIsEditDocumentEnabled);
        mAdapter.setOnDetailsClickListener(this);
        mDataProvider.setOnDataSetEventsListener(mAdapter.getOnDataSetEventsListener());
        mListView.setAdapter(mAdapter);
        loadList(null);
    }

    private void loadList(Integer newPosition) {
        mFilters.setSearchText(getSearchQuery());
        mDataProvider.refresh(mFilters, mDistributionEnable, false, newPosition);
    }

    private final IRefreshListener mRefreshListener = new IRefreshListener() {
        @Override
        public void onRefreshList(int position) {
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
        if (mAdapter != null) {
            loadList(mSelectedPosition);
        }
    }

    @Override
    protected void onDocumentChanged(long newOrderNo) {
        super.onDocumentChanged(newOrderNo);
        mDataProvider.setOrderNo(newOrderNo);
        if (mAdapter != null) {
            mAdapter.setEditDocumentEnabled(mIsEditDocumentEnabled);
            mAdapter.setIsDiscountEnable(mIsDiscountEnable);
        }
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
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

    @Override
    public void onFilterExpressionError() {
        showFilterError();
    }

    @Override
    protected int getFormId() {
        return FilterForms.Ordering.mFormId;
    }
}
