/*
 * Binds PreOrder rows into list rows showing a UPL indicator, name, price, an optional recommended
 * quantity, units and a quantity CalcButton. Subclasses supply the rest of the loader adapter.
 * Tapping the quantity button, when a listener is set and the adapter is not read-only, notifies
 * the listener with the row position. It also records that row's id as the NumPad selection and
 * refreshes the row so bindView can highlight it. The selection is kept by product id, not by
 * view, so recycled views show the highlight on the right row. The outlet's UPL filter and the
 * recommended-column preference are read once in the constructor.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order.PreOrder;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;
import com.solroren.sw.corelib.upl.UPL;

import java.util.HashSet;
import java.util.Locale;

public abstract class PreOrderAdapter  extends EntityLoaderAdapter<PreOrder> implements View.OnClickListener {

    public interface OnQuantityClickListener {
        void onQuantityClick(View v, int pos);
    }

    private OnQuantityClickListener mListener;
    private boolean mReadOnly;
    /**
     * Filled once from the outlet's UPL map and passed to the UPL lookup for every row.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    private final boolean mShowRecommendedOrderColumn;
    private boolean mIsPreOrderTotal = false;
    /**
     * Remembers which row id and which field are selected; bindView compares each row against it.
     */
    private NumPad.NumPadSelectedData<Long> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();

    private class ViewHolder {
        public ImageView uplIndicator;
        public TextView name;

        public TextView price;
        public TextView recommendedOrder;
        public TextView units;
        public CalcButton quantityCalcButton;

        public ViewHolder(View v) {
            uplIndicator = (ImageView) v.findViewById(R.id.item_frg_pre_order_row_upl_indicator);
            name = (TextView) v.findViewById(R.id.item_frg_pre_order_row_product_name);
            price = (TextView) v.findViewById(R.id.item_frg_pre_order_row_price);
            recommendedOrder = (TextView) v.findViewById(R.id.item_frg_pre_order_row_recommended_order);
            // Decided once per row view, when it is created: the column is visible only when the
            // preference is on and this is not the total view.
            recommendedOrder.setVisibility(mShowRecommendedOrderColumn && !mIsPreOrderTotal ? View.VISIBLE : View.GONE);
            units = (TextView) v.findViewById(R.id.item_frg_pre_order_row_units);
            quantityCalcButton = (CalcButton) v.findViewById(R.id.item_frg_pre_order_row_quantity_holder);
        }
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
    }

    protected PreOrderAdapter(Fragment fragment, View empty, boolean isPreOrderTotal, long outletId) {
        super(fragment, empty);

        // Must be set before any newView call, because ViewHolder reads it.
        mIsPreOrderTotal = isPreOrderTotal;
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(outletId));
        mShowRecommendedOrderColumn = Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get();
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View convertView = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.item_frg_pre_order_row, null);

        // Posted so it runs after the row has been laid out; it installs a composite touch
        // delegate built from the quantity holder and the row.
        convertView.post(() -> {
            TouchDelegateComposite delegate = new TouchDelegateComposite(convertView);
            delegate.setTouchDelegate(convertView.findViewById(R.id.item_frg_pre_order_row_quantity_holder), convertView);
            convertView.setTouchDelegate(delegate);
        });

        convertView.setTag(new ViewHolder(convertView));
        return convertView;
    }

    @Override
    protected void bindView(View convertView, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        PreOrder row = getItem(position);

        Drawable hilightPentagon = UPL.getUPLProdsHilightPentagon((int) row.mId, Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get(), mUplOLIdFilter);

        holder.uplIndicator.setImageDrawable(hilightPentagon);
        // A null drawable means this product has no UPL highlight, so the indicator takes no
        // space.
        holder.uplIndicator.setVisibility(hilightPentagon == null ? View.GONE : View.VISIBLE);

        holder.name.setText(row.mProductName);
        // Locale.ENGLISH keeps a dot as the decimal separator; 3.5 is shown as "3.50".
        holder.price.setText(String.format(Locale.ENGLISH, "%.2f", row.mPrice));

        holder.recommendedOrder.setText(row.mRecommend_qty);

        holder.quantityCalcButton.setText(row.mQuantity);
        holder.quantityCalcButton.setEnabled(!mReadOnly);
        holder.units.setText(row.mUnits);
        // Set on every bind because row views are recycled, so onClick always gets the current
        // position.
        holder.quantityCalcButton.setTag(position);
        holder.quantityCalcButton.setOnClickListener(this);

        // Highlights only when both the row id matches and the quantity field is the selected one;
        // otherwise any stale highlight from a recycled view is cleared.
        if (mSelectedViewWithId.checkId(row.mId) && mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.QTY_SELECTED)) {
            holder.quantityCalcButton.setSelected();
        } else {
            holder.quantityCalcButton.resetSelection();
        }
    }

    @Override
    public long getItemId(int position) {
        PreOrder item = getItem(position);
        // A missing item reports id 0.
        return item == null ? 0 : item.mId;
    }

    @Override
    public void onClick(View v) {
        // The position tag was set in bindView.
        int pos = (int) v.getTag();

        if (mListener != null && !mReadOnly) {
            mListener.onQuantityClick(v, pos);

            mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.QTY_SELECTED, getItem(pos).mId);
            // Stored under a separate tag key, so the position tag stays as it is and the
            // selection data travels with the view.
            v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);

            // Refreshes the clicked position so its next bind applies the new selection.
            refresh(pos, false, false);
        }
    }

    public void setOnQuantityClickListener(OnQuantityClickListener listener) {
        mListener = listener;
    }
}
