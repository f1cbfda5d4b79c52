/*
 * Binds product rows of a warehouse and van stock list. Each row shows the product name, initial
 * stock, optional warehouse and van balances and a required quantity, all formatted by
 * DbWarehouses.getFormattedNewValue according to the product's weight flag. newView inflates a row
 * and hides the warehouse or van cell based on the constructor flags; bindView fills each cell and
 * enables it from the model. Tapping an editable cell passes the view and model to the
 * IShowCalcListener, records the selected product and field in mSelectedViewWithId, and rebinds
 * the list so that only that cell is highlighted. The info icon opens a ProductInfoFragment, which
 * requires the adapter's context to be a FragmentActivity.
 */
package com.solroren.sw.SWE.directory.warehouse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.SWE.directory.warehouse.ProductWarehouseRowModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;

import java.util.List;

/**
 * Adapter for warehouse list in product list(And for Van)
 */
public class WarehouseListAdapter extends EntityListAdapter<ProductWarehouseRowModel> {
    /**
     * Set by setSelectedWarehouse. Warehouse balance cells accept taps only while this is true and
     * the row's own edit flag is also true.
     */
    private boolean mWarehouseSelected = false;
    /**
     * Fixed at construction. newView reads them to hide columns, and bindView never makes those
     * cells visible again, so a hidden column stays hidden on recycled rows.
     */
    private boolean mWarehouseExists = false;
    private boolean mVANExists = false;
    /**
     * One selection for the whole list, made of a product id and a field. mOnClickListener writes
     * it and bindView reads it to decide which CalcButton is highlighted.
     */
    private NumPad.NumPadSelectedData<Integer> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();

    public WarehouseListAdapter(Context context, List<ProductWarehouseRowModel> cursor, IShowCalcListener listener,
                                boolean hasWarehouse, boolean hasVan) {
        super(context, cursor);
        mShowCalcListener = listener;
        mWarehouseExists = hasWarehouse;
        mVANExists = hasVan;
    }

    @Override
    protected View newView(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder();

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_warehouse_row, null);
        viewHolder.mProductName = view.findViewById(R.id.item_warehouse_row_product_name);
        viewHolder.mVANBalance = view.findViewById(R.id.item_warehouse_row_balance_van);
        viewHolder.mOrder = view.findViewById(R.id.item_warehouse_row_order);
        if (!mVANExists)
            viewHolder.mVANBalance.setVisibility(View.GONE);
        viewHolder.mWarehouseBalance = view.findViewById(R.id.item_warehouse_row_balance_warehouse);
        if (!mWarehouseExists)
            viewHolder.mWarehouseBalance.setVisibility(View.GONE);
        viewHolder.mInitBalanceOrder = view.findViewById(R.id.item_warehouse_row_init_balance);
        viewHolder.mUplImage = view.findViewById(R.id.item_warehouse_row_upl_image);
        viewHolder.mHolder = view.findViewById(R.id.item_warehouse_row_text_holder);
        viewHolder.mInfoBtn = view.findViewById(R.id.holder_item_warehouse_info);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        ProductWarehouseRowModel model = mCollection.get(position);
        // Records the row's position on the model, which the tags set below make reachable from
        // each cell.
        model.mPosition = position;

        viewHolder.mInfoBtn.setOnClickListener(mOnLongClickListener);
        viewHolder.mInfoBtn.setTag(model);

        viewHolder.mProductName.setText(model.mProductName);
        viewHolder.mProductName.setTag(model);

        final String newValue = DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mIniStock);
        viewHolder.mInitBalanceOrder.setText(newValue);
        viewHolder.mInitBalanceOrder.setTag(model);
        // Initial stock is display-only, so this cell is disabled in every row.
        viewHolder.mInitBalanceOrder.setEnabled(false);

        if (mWarehouseExists) {
            final String newWarValue = DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mWarehouseStocks);
            viewHolder.mWarehouseBalance.setText(newWarValue);
            viewHolder.mWarehouseBalance.setTag(model);
            // A listener set here is never removed when the row is recycled, so the setEnabled
            // call below is what stops a non-editable cell from reacting. For example, after
            // setSelectedWarehouse(null) every warehouse cell is disabled, even when
            // mEditWareHouseBalance is true.
            if (model.mEditWareHouseBalance && mWarehouseSelected)
                viewHolder.mWarehouseBalance.setOnClickListener(mOnClickListener);
            viewHolder.mWarehouseBalance.setEnabled(model.mEditWareHouseBalance && mWarehouseSelected);
        }

        if (mVANExists) {
            final String newVanValue = DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mVanStocks);
            viewHolder.mVANBalance.setText(newVanValue);
            viewHolder.mVANBalance.setTag(model);
            if (model.mEditVANBalance)
                viewHolder.mVANBalance.setOnClickListener(mOnClickListener);
            viewHolder.mVANBalance.setEnabled(model.mEditVANBalance);
        }

        final String newOrValue = DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mRequired);
        viewHolder.mOrder.setText(newOrValue);
        viewHolder.mOrder.setTag(model);
        // The order quantity is editable only when a van column exists, whatever the row's own
        // flags say.
        if (mVANExists)
            viewHolder.mOrder.setOnClickListener(mOnClickListener);
        viewHolder.mOrder.setEnabled(mVANExists);

        Drawable uplFoto = UPL.getUPLProdsHilightPentagon(model.mProductId, false, null);
        viewHolder.mUplImage.setImageDrawable(uplFoto);
        // When no UPL drawable is returned, the icon is hidden so that it takes no space in the
        // row.
        viewHolder.mUplImage.setVisibility(uplFoto == null ? View.GONE : View.VISIBLE);

        // For the selected product exactly one cell is highlighted and the other two are reset.
        // Every other row gets all three reset, which also clears highlights left on recycled
        // views. For example, after the order cell of product 42 is tapped, row 42 shows its order
        // cell selected and no other row shows any selection.
        if (mSelectedViewWithId.checkId(model.mProductId)) {
            if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.VAN_BALANCE)) {
                viewHolder.mVANBalance.setSelected();
                viewHolder.mOrder.resetSelection();
                viewHolder.mWarehouseBalance.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED)) {
                viewHolder.mOrder.setSelected();
                viewHolder.mVANBalance.resetSelection();
                viewHolder.mWarehouseBalance.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.WAREHOUSE_BALANCE)) {
                viewHolder.mWarehouseBalance.setSelected();
                viewHolder.mVANBalance.resetSelection();
                viewHolder.mOrder.resetSelection();
            }
        } else {
            viewHolder.mVANBalance.resetSelection();
            viewHolder.mOrder.resetSelection();
            viewHolder.mWarehouseBalance.resetSelection();
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are product ids, the same key that the selection state uses.
        return mCollection.get(position).mProductId;
    }

    /**
     * Handles taps on the three CalcButton cells. The listener is notified first, then the tapped
     * view's id is mapped to a SelectedField; an unrecognised id records NOTHING_SELECTED for the
     * product.
     */
    private View.OnClickListener mOnClickListener = v -> {
        int selectedProduct = ((ProductWarehouseRowModel) v.getTag()).mProductId;
        ProductWarehouseRowModel selectedProdModel = (ProductWarehouseRowModel) v.getTag();

        this.mShowCalcListener.onShowCalc(v, selectedProdModel);

        NumPad.NumPadSelectedData.SelectedField field = NumPad.NumPadSelectedData.SelectedField.NOTHING_SELECTED;
        switch (v.getId()) {
            case R.id.item_warehouse_row_balance_van:
                field = NumPad.NumPadSelectedData.SelectedField.VAN_BALANCE;
                break;
            case R.id.item_warehouse_row_order:
                field = NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED;
                break;
            case R.id.item_warehouse_row_balance_warehouse:
                field = NumPad.NumPadSelectedData.SelectedField.WAREHOUSE_BALANCE;
                break;
            default:
                break;
        }

        mSelectedViewWithId.setSelection(field, selectedProduct);
        // Stores the shared selection object on the tapped view under
        // calculator_selected_view_tag, so code holding the view can read which product and field
        // it edits.
        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
        // Rebinds all visible rows so the previous highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    };

    /**
     * Attached to the info icon as a click listener. It reads the row model from the icon's tag to
     * open that product's details.
     */
    private View.OnClickListener mOnLongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProductWarehouseRowModel selectedProduct = ((ProductWarehouseRowModel) v.getTag());
            showProductDialog(selectedProduct.mProductId, selectedProduct.mCustId);
        }
    };

    private void showProductDialog(int productID, String custID) {
        // The cast throws ClassCastException unless mContext is a FragmentActivity.
        ProductInfoFragment.getInstance(productID, -1, custID)
                .show(((FragmentActivity) mContext).getSupportFragmentManager(), ProductInfoFragment.class.getSimpleName());
    }

    public void setSelectedWarehouse(String selectedWarehouseId) {
        // Only null counts as no selection. The setter does not refresh the list, so rows that are
        // already bound keep their old enabled state until they are bound again.
        mWarehouseSelected = selectedWarehouseId != null;
    }

    private IShowCalcListener mShowCalcListener;

    public interface IShowCalcListener {

        /**
         * Called before the selection is updated, with the tapped CalcButton and its row model.
         */
        void onShowCalc(View view, ProductWarehouseRowModel productModel);
    }

    private class ViewHolder {
        public View mHolder;
        public ImageView mInfoBtn;
        public TextView mProductName;
        public CalcButton mVANBalance;
        public TextView mInitBalanceOrder;
        public CalcButton mWarehouseBalance;
        public CalcButton mOrder;
        public ImageView mUplImage;
    }
}
