/*
 * A list adapter for bonus products in an order. Each row shows a product's name, its ordered
 * quantity as a calculator button, its stock, and its remaining bonus stock. Tapping the quantity
 * button reports the row to the OnErrorMessage callback and records that product as the NumPad
 * selection, which bindView uses to highlight it. The protected methods write a new quantity to
 * the order's product lines, the warehouse stock and the outlet's bonus-ordered figure, and
 * checkStockNegative tests whether that quantity is allowed. Editing is switched off for the
 * adapter's whole lifetime when paid or printed orders exist.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.compat.widgets.SmartOnClickListener;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.utils.FormatterUtility;

import java.util.List;
import java.util.Locale;

public class PricingBonusOrderingAdapter extends EntityListAdapter<PricingBonusOrderingModel>
        implements View.OnClickListener {

    /**
     * A single selection object shared by all rows. It holds at most one selected product id.
     */
    private NumPad.NumPadSelectedData<Integer> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();
    private long mOutletId;
    private OnErrorMessage mErrorMessage;

    private SmartOnClickListener mSmartOnClickListener = new SmartOnClickListener(300) {
        @Override
        public void smartOnClick(View v) {
            PricingBonusOrderingAdapter.this.onClick(v);
        }
    };
    private Order mOrder;
    private boolean mEditEnabled;

    @Override
    public void onClick(View v) {
        // The plain tag holds the row position set in bindView. The keyed tag written below is
        // stored separately, so it does not overwrite the position.
        int position = (int) v.getTag();
        mErrorMessage.onErrorMessageShow(v, position);
        mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.BONUS_PRODUCT_SELECTED, getItem(position).mProductId);
        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
    }

    private class ViewHolder {
        int mPosition;
        TextView mProductName;
        TextView mBonusStockQty;
        TextView mStockQty;
        CalcButton mOrderedQryContainer;
    }

    public interface OnErrorMessage {
        void onErrorMessageShow(View v, int position);
    }

    protected PricingBonusOrderingAdapter(Context context, long orderNo, List<PricingBonusOrderingModel> items, long outletId, OnErrorMessage errorMessage) {
        super(context, items);
        mOutletId = outletId;
        mErrorMessage = errorMessage;
        mOrder = Order.getOrder(orderNo);
        // Evaluated once at construction, so rows inflated later do not reflect changes to paid or
        // printed orders.
        mEditEnabled = !DbOrdering.isExistsPaidOrPrintedOrders();
    }

    @Override
    protected View newView(ViewGroup viewGroup, int i) {
        final ViewHolder vh = new ViewHolder();
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_frg_pricing_bonus_ordering_row, null);

        vh.mProductName = (TextView) v.findViewById(R.id.item_frg_pricing_bonus_ordering_row_product_name);
        vh.mBonusStockQty = (TextView) v.findViewById(R.id.item_frg_pricing_bonus_ordering_row_bonus_stock_qty);
        vh.mStockQty = (TextView) v.findViewById(R.id.item_frg_pricing_bonus_ordering_row_stock_qty);
        vh.mOrderedQryContainer = (CalcButton) v.findViewById(R.id.item_frg_pricing_bonus_ordering_row_ordered_qty_container);
        // When editing is off, the button gets the disabled drawable and no click listener.
        if (!mEditEnabled)
            vh.mOrderedQryContainer.setBackgroundResource(R.drawable._ic_edit_calc_disabled);
        vh.mOrderedQryContainer.setOnClickListener(mEditEnabled ? mSmartOnClickListener : null);

        // Deferred with post so the touch delegate is set after the row's views exist and have
        // been queued for layout.
        v.post(() -> {
            TouchDelegateComposite composite = new TouchDelegateComposite(v);
            composite.setTouchDelegate(vh.mOrderedQryContainer, v);
            v.setTouchDelegate(composite);
        });

        v.setTag(vh);
        return v;
    }

    @Override
    protected void bindView(View v, int i) {
        final ViewHolder vh = (ViewHolder)v.getTag();
        PricingBonusOrderingModel item = mCollection.get(i);

        // Keep position
        vh.mPosition = i;

        // Product Name
        vh.mProductName.setText(item.mProductName);

        // Ordered Qty
        vh.mOrderedQryContainer.setText(FormatterUtility.updateFormat(item.mProductIsWeight, item.mOrderedQtyFld, 1, true));

        // Stock Qty
        vh.mStockQty.setText(FormatterUtility.updateFormat(item.mProductIsWeight, item.mStockQtyFld, 1, true));

        // Bonus Stock Qty (Balance)
        vh.mBonusStockQty.setText(FormatterUtility.updateFormat(item.mProductIsWeight, item.mBonusStockQtyFld - getBonusOrdered(item, item.mOrderedQtyFld), 1, true));

        // Rewritten on every bind because recycled rows move between positions.
        vh.mOrderedQryContainer.setTag(i);
        // Only the row whose product id and field both match the shared selection is highlighted.
        // Every other recycled row is explicitly reset.
        if (mSelectedViewWithId.checkId(item.mProductId)
                && mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.BONUS_PRODUCT_SELECTED))
            vh.mOrderedQryContainer.setSelected();
        else
            vh.mOrderedQryContainer.resetSelection();
    }

    /**
     * Truncates toward zero and formats with English digits, so 3.7 gives "3" and -2.5 gives "-2".
     */
    protected static String updateFormat(double number) {
        return String.format(Locale.ENGLISH, "%d", (long) number);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, -1.
        return -1;
    }

    /***
     *  Getting quantity of ordered free goods
     * @param item - item of outlet assortment table
     * @param quantity - new ordered quantity
     * @return result value - Double
     */
    private Double getBonusOrdered(PricingBonusOrderingModel item, double quantity) {
        // A null item gives 0.
        Double result = 0.0;

        if (item != null) {
            // When quantity equals the stored ordered quantity, as in bindView, the stored
            // bonus-ordered value is returned unchanged. The bonus balance is then bonus stock
            // minus bonus ordered.
            boolean isUpdateBalance = item.mOrderedQtyFld != quantity;
            if (isUpdateBalance) {
                // A returnable tare product counts as ordering nothing against the bonus.
                if (item.mIsReturnableFld && item.mIsTareFld) {
                    quantity = 0;
                }
                // Replaces the old ordered quantity with the new one. For example, bonus ordered
                // 5, old quantity 2 and new quantity 4 give 5 + 4 - 2 = 7.
                result = item.mBonusOrderedQtyFld + quantity - item.mOrderedQtyFld;
            } else {
                result = item.mBonusOrderedQtyFld;
            }
        }

        return result;
    }


    /**
     * Update ordered quantity in db
     *
     * @param item     - bonus item model
     * @param quantity - ordered quantity
     */
    protected void updateOrderedQty(PricingBonusOrderingModel item, double quantity) {
        int productId = item.mProductId;
        // A positive quantity creates or updates the order line, zero deletes it, and a negative
        // quantity changes nothing.
        if (quantity > 0) {
            int tareQty = 0;
            // For a returnable tare product, the whole quantity, truncated to an int, is written
            // as tare, and the regular quantity becomes 0.
            if (item.mIsTareFld && item.mIsReturnableFld) {
                tareQty = (int) quantity;
                quantity = 0;
            }

            // The order line is updated if it already exists and created otherwise.
            boolean isProductOrdered = DBProductsOrdered.isProductOrdered(mOrder.getOrderNo(), productId);

            if (isProductOrdered)
                DBProductsOrdered.updateProductOrdering(
                        mOrder.getOrderNo(),
                        productId,
                        item.mBonusPriceFld,
                        null,
                        item.mBonusPriceFld,
                        tareQty,
                        quantity,
                        item.mBonusVatFld,
                        0,
                        true
                );
            else
                DBProductsOrdered.createProductOrdering(
                        mOrder.getOrderNo(),
                        productId,
                        item.mBonusPriceFld,
                        null,
                        item.mBonusPriceFld,
                        tareQty,
                        quantity,
                        item.mBonusVatFld,
                        0,
                        true
                );

        } else if (quantity == 0)
            DBProductsOrdered.deleteProductOrdering(mOrder.getOrderNo(), productId, true);
    }

    /**
     * Updating warehouse stock amount
     *
     * @param item               - item of outlet assortment table
     * @param totalOrderedAmount - ordered amount
     */
    protected void updateWarehouseStock(PricingBonusOrderingModel item, double totalOrderedAmount) {
        int productId = item.mProductId;
        // Passes both the old ordered quantity and the new total, so the stock layer can work from
        // the difference.
        DbProductStocks.updateIfNeeded(
                mOrder.getOrderNo(),
                productId,
                item.mOrderedQtyFld,
                totalOrderedAmount
        );
    }

    /***
     * Updating bonus ordered quantity
     * @param item               - item of outlet assortment table
     * @param totalOrderedAmount - ordered amount
     */
    protected void updateBonusOrdered(PricingBonusOrderingModel item, double totalOrderedAmount) {
        int productId = item.mProductId;
        // The bonus-ordered figure is stored per outlet and product, computed the same way as the
        // balance shown in the row.
        double bonusOrdered = getBonusOrdered(item, totalOrderedAmount);
        DbPricingBonusOrdering.updateBonusOrderedItem(mOutletId, productId, bonusOrdered);
    }

    /**
     * Get balance with new ordered amount
     *
     * @param item               - item of outlet assortment table
     * @param totalOrderedAmount - ordered amount
     * @return result value
     */
    private Double getProductBalance(PricingBonusOrderingModel item, double totalOrderedAmount) {
        Double result = 0.0;

        // Returns 0 when either the order or the item is missing.
        if (mOrder != null && item != null) {
            boolean isUpdateBalance = item.mOrderedQtyFld != totalOrderedAmount;
            // Without stock accounting, or when the quantity is unchanged, the balance is just the
            // stored stock.
            if (isUpdateBalance && item.mStockAccountingFld) {
                if (item.mIsReturnableFld && item.mIsTareFld)
                    totalOrderedAmount = 0;

                // Puts the old ordered quantity back into stock and takes out the new one. For
                // example, stock 10, old quantity 3 and new quantity 5 give 8.
                result = item.mStockQtyFld + item.mOrderedQtyFld - totalOrderedAmount;
            } else
                result = item.mStockQtyFld;
        }

        return result;
    }

    /***
     * Check stock to negative value.
     * Method use for mStockNegativeFld parameter.
     * @param item               - item of outlet assortment table
     * @param totalOrderedAmount - ordered amount
     * @return - true if neither the product balance nor the bonus balance goes negative where not allowed
     */
    protected boolean checkStockNegative(PricingBonusOrderingModel item, double totalOrderedAmount) {
        // The product-stock check is skipped when stock is not accounted or negative stock is
        // allowed. The bonus balance must never go below 0. For example, bonus stock 6 with a
        // computed bonus ordered of 7 gives -1, so the result is false.
        return (!item.mStockAccountingFld || item.mStockNegativeFld || !(getProductBalance(item, totalOrderedAmount) < 0)) && !(getBonusBalance(item, totalOrderedAmount) < 0);
    }

    private Double getBonusBalance(PricingBonusOrderingModel item, double quantity) {
        // Uses the same bonus-ordered computation as the row display and updateBonusOrdered, so
        // all three agree on the balance.
        return item.mBonusStockQtyFld - getBonusOrdered(item, quantity);
    }
}
