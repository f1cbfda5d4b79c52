/*
 * List adapter for product remainders. Each row shows the product name and a quantity formatted by
 * DbWarehouses.getFormattedNewValue according to whether the product is weighed. Tapping a row's
 * text block opens a ProductInfoFragment for that product, and one shared click listener finds the
 * product through the model stored as the view's tag.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.SWE.van_selling.RemainderProductModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class RemainProductsAdapter extends EntityListAdapter<RemainderProductModel> {

    protected RemainProductsAdapter(Context context, List<RemainderProductModel> items) {
        super(context, items);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its product id.
        return mCollection.get(position).mProductId;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_remainder_products_list_row, null);
        holder.mHolder = view.findViewById(R.id.item_van_remainder_row_text_holder);
        holder.mProductName = view.findViewById(R.id.item_remainder_products_list_row_product_name);
        holder.mProductNumber = view.findViewById(R.id.item_remainder_products_list_row_number);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View convertView, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        RemainderProductModel remainderProduct = mCollection.get(position);

        // The tag is reset on every bind, so a recycled row always reports the product it
        // currently shows.
        holder.mHolder.setOnClickListener(mOnClickListener);
        holder.mHolder.setTag(remainderProduct);

        holder.mProductName.setText(remainderProduct.productName);
        holder.mProductNumber.setText(DbWarehouses.getFormattedNewValue(remainderProduct.isProductWeight, remainderProduct.number));
    }

    private View.OnClickListener mOnClickListener = v -> {
        RemainderProductModel remainderProduct = (RemainderProductModel) v.getTag();
        showProductDialog(remainderProduct.mProductId);
    };

    private void showProductDialog(int currentProductId) {
        // mContext must be a FragmentActivity, otherwise this cast throws ClassCastException.
        ProductInfoFragment infoFragment = ProductInfoFragment.getInstance(currentProductId, -1, "");
        infoFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), ProductInfoFragment.class.getSimpleName());
    }

    private class ViewHolder {
        View mHolder;
        TextView mProductName;
        TextView mProductNumber;
    }
}
