/*
 * Rows of the order list of one document. refresh rebuilds the product sort order
 * (tmpProductsSortOrder) for the filters and reads the list in pages of the row ids that order
 * gives, until a short page ends it; the listener hears the loading state and the new data set.
 * A filter expression the database rejects is reported instead of loading.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductListModel;

import java.util.ArrayList;
import java.util.List;

public class OrderListDataProvider {

    /**
     * Page of DbOrdering's list command: up to 200 rows after a row id.
     */
    private static final int SQL_TYPE_NEXT_PAGE = 1;
    private static final int PAGE_SIZE = 200;

    public interface OnDataSetEventsListener {
        /**
         * @param newPosition the row to select, or null to keep the selection
         * @param drift       rows added (positive) or removed (negative) above the selection
         */
        void onDataSetChanged(Integer newPosition, int drift);

        void onStateChanged(boolean isInProgress, boolean isEmptyGroupType);

        void onFilterExpressionError();
    }

    private final long mOutletId;
    private long mOrderNo;
    private final Long mBaseOrderNo;
    private List<OrderProductListModel> mItems = new ArrayList<>();
    private boolean mIsDataReady;
    private OnDataSetEventsListener mListener;

    public OrderListDataProvider(long outletId, long orderNo, Long baseOrderNo) {
        mOutletId = outletId;
        mOrderNo = orderNo;
        mBaseOrderNo = baseOrderNo;
    }

    public void setOnDataSetEventsListener(OnDataSetEventsListener listener) {
        mListener = listener;
    }

    public long getOrderNo() {
        return mOrderNo;
    }

    public void setOrderNo(long orderNo) {
        mOrderNo = orderNo;
    }

    /**
     * Reads the list again for the filters; newPosition is the row to select afterwards (or null).
     */
    public void refresh(OrderListFilters filters, boolean distNecessaryValues, boolean useRecommended, Integer newPosition) {
        mIsDataReady = false;
        if (mListener != null) {
            mListener.onStateChanged(true, false);
        }

        // the sort order table is made first: the list query reads it
        DbOrdering.populateSortOrder(filters, useRecommended);
        if (!DbOrdering.validateProductListQuery(mOutletId, mOrderNo, filters, distNecessaryValues, useRecommended, mBaseOrderNo)) {
            mItems = new ArrayList<>();
            if (mListener != null) {
                mListener.onFilterExpressionError();
                mListener.onStateChanged(false, false);
            }
            return;
        }

        List<OrderProductListModel> items = new ArrayList<>();
        int lastRowId = 0;
        while (true) {
            List<OrderProductListModel> page = DbOrdering.getOrderProductList(mOutletId, mOrderNo, filters,
                    distNecessaryValues, useRecommended, SQL_TYPE_NEXT_PAGE, lastRowId, null, mBaseOrderNo).getItems();
            items.addAll(page);
            if (page.size() < PAGE_SIZE) {
                break;
            }
            lastRowId = page.get(page.size() - 1).__rowid__;
        }
        mItems = items;
        mIsDataReady = true;

        if (mListener != null) {
            mListener.onStateChanged(false, false);
            mListener.onDataSetChanged(newPosition, 0);
        }
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return getItemNoLoad(position);
    }

    /**
     * @return the row, or null when the position is out of the list
     */
    public Object getItemNoLoad(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    public boolean isMultiSelectDataReady() {
        return mIsDataReady;
    }
}
