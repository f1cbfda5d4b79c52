/*
 * Fills one row per DocumentProductModel with the product name and quantity. newView inflates the
 * row and bindView fills it.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentProductModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;
import java.util.Locale;

/**
 * Products of a van selling document with their quantities.
 */
public class ProductsAdapter extends EntityListAdapter<DocumentProductModel> {

    public ProductsAdapter(Context context, List<DocumentProductModel> collection) {
        super(context, collection);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // attachToRoot is false because the list attaches the returned row itself.
        return LayoutInflater.from(mContext).inflate(R.layout.item_van_selling_product_row, parent, false);
    }

    @Override
    protected void bindView(View view, int position) {
        // Whole quantities show no decimals and others show three: 5.0 shows as 5 and 2.5 as
        // 2.500. Locale.US keeps the decimal separator a dot.
        DocumentProductModel item = getItem(position);
        ((TextView) view.findViewById(R.id.item_van_selling_product_row_name)).setText(item.productName);
        ((TextView) view.findViewById(R.id.item_van_selling_product_row_quantity)).setText(
                item.quantity == Math.rint(item.quantity) ? String.valueOf((long) item.quantity)
                        : String.format(Locale.US, "%.3f", item.quantity));
    }
}
