/*
 * List adapter for the products of a van-selling request. Each row has the product name, its van
 * stock, either the warehouse stock or (for request type 3) a difference column, and a CalcButton
 * showing a quantity with its consumer unit name. All quantities go through formatQtyValue, which
 * scales by the product's unit coefficient. When the adapter is editable, pressing the button
 * passes the row's model and the button to IOnShowCalcCallback; otherwise the button is disabled
 * and gets no listener.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.van_selling.OrderRequestProductModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.van_selling.db.DbRequests;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.utils.FormatterUtility;

import java.util.LinkedHashMap;
import java.util.List;

public class RequestOrderProductsAdapter extends EntityListAdapter<OrderRequestProductModel> {

    private IOnShowCalcCallback mOnShowCalcCallback;
    private boolean mIsEditable;
    private short mRequestType;

    public RequestOrderProductsAdapter(Context context, List<OrderRequestProductModel> collection, IOnShowCalcCallback onShowCalcCallback, short requestType, boolean isEditable) {
        super(context, collection);

        mOnShowCalcCallback = onShowCalcCallback;
        mRequestType = requestType;
        mIsEditable = isEditable;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1, so item ids cannot tell rows apart.
        return -1;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_van_selling_request_ordered_products_row, null);

        holder.mProductName = view.findViewById(R.id.item_van_selling_request_ordered_products_row_prod_name);
        holder.mVanStock = view.findViewById(R.id.item_van_selling_request_ordered_products_row_van_stock);
        holder.mCalcButton = view.findViewById(R.id.item_van_selling_request_ordered_products_row_button);

        // The column layout is fixed when the view is created: type 3 hides the warehouse stock
        // and shows the difference. Only one of mDifference and mWarehouseStock is set, and
        // bindView reads the matching one using the same test.
        if (mRequestType == 3) {
            view.findViewById(R.id.item_van_selling_request_ordered_products_row_warehouse_stock).setVisibility(View.GONE);
            view.findViewById(R.id.item_van_selling_request_ordered_products_row_difference).setVisibility(View.VISIBLE);
            holder.mDifference = view.findViewById(R.id.item_van_selling_request_ordered_products_row_difference);
        } else {
            holder.mWarehouseStock = view.findViewById(R.id.item_van_selling_request_ordered_products_row_warehouse_stock);

        }

        // Editability is fixed at construction and applied to every new row.
        holder.mCalcButton.setEnabled(mIsEditable);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View convertView, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        OrderRequestProductModel item = mCollection.get(position);

        holder.mProductName.setText(item.productName);

        // Consumer units are fetched on every bind, and the unit name is looked up by the item's
        // consumerUnitId.
        LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnits = DbConsumerUnits.getConsumerUnits(item.productId);
        holder.mVanStock.setText(formatQtyValue(item, item.vanStocks));
        if (mRequestType == 3) {
            holder.mDifference.setText(formatQtyValue(item, item.qty));
            // For type 3 the button shows the warehouse stock, while the difference column shows
            // the signed qty.
            holder.mCalcButton.setText(String.format("%s %s", formatQtyValue(item, item.warehouseStocks), consumerUnits.get(item.consumerUnitId).getName()));
        } else {
            holder.mWarehouseStock.setText(formatQtyValue(item, item.warehouseStocks));
            // Other types show the magnitude of qty on the button; for example, a qty of -4 is
            // shown as 4.
            holder.mCalcButton.setText(String.format("%s %s", formatQtyValue(item, Math.abs(item.qty)), consumerUnits.get(item.consumerUnitId).getName()));

        }

        // The listener and tag are set only when editable; the click handler reads the model back
        // from this tag.
        if (mIsEditable) {
            holder.mCalcButton.setOnClickListener(onClickListener);
            holder.mCalcButton.setTag(item);
        }
    }

    public static String formatQtyValue(OrderRequestProductModel item, double qtyValue) {
        // For consumer unit 0 the value is formatted with coefficient 1 and the fourth flag true.
        // For any other unit the coefficient comes from DbRequests.getUnitQty and the flag is
        // false.
        if (item.consumerUnitId == 0) {
            return FormatterUtility.updateFormat(item.isWeight, qtyValue, 1, true, false);
        } else {
            double coefficient = DbRequests.getUnitQty(item.productId, item.consumerUnitId);
            return FormatterUtility.updateFormat(item.isWeight, qtyValue, coefficient, false, false);
        }
    }

    private class ViewHolder {
        public TextView mVanStock;
        public TextView mWarehouseStock;
        public TextView mDifference;
        public CalcButton mCalcButton;
        public TextView mProductName;
    }

    public interface IOnShowCalcCallback {
        void onShowCalc(OrderRequestProductModel product, View view);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderRequestProductModel product = (OrderRequestProductModel) v.getTag();
            // mOnShowCalcCallback must be non-null whenever the adapter is editable, since the
            // handler calls it without a check.
            mOnShowCalcCallback.onShowCalc(product, v);
        }
    };
}
