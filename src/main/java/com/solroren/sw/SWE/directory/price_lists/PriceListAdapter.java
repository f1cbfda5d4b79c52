/*
 * Shows price-list rows, each with a product name, a formatted price and a product image, in a
 * list. newView inflates a row and caches its three views in a ViewHolder stored as the row tag.
 * bindView then reads that tag and fills the views from the model at the given position. The
 * number of price decimals is chosen once, from a user preference read in the constructor.
 */
package com.solroren.sw.SWE.directory.price_lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.PriceListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;

import java.util.List;

/**
 * Price list items adapter
 */
public class PriceListAdapter extends EntityListAdapter<PriceListModel> {
    private int mNumberOfDigitsAfterCommaInPrices = 0;

    public PriceListAdapter(Context context, List<PriceListModel> list) {
        super(context, list);
        // The preference is read only here, so a change to it reaches only adapters created
        // afterwards.
        mNumberOfDigitsAfterCommaInPrices = UserPrefs.getObj().NUMBER_OF_DIGITS_AFTER_COMMA_IN_PRICES.get().intValue();
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder viewHolder = new ViewHolder();
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_price_list_row, null);
        viewHolder.mUPLImageView = (ImageView) row.findViewById(R.id.item_price_list_row_upl_image);
        viewHolder.mProductShortNameTextView = (TextView) row.findViewById(R.id.item_price_list_row_product_short_name);
        viewHolder.mProductPriceTextView = (TextView) row.findViewById(R.id.item_price_list_row_product_price);
        // The holder is kept as the tag so bindView can cast getTag() back without further view
        // lookups.
        row.setTag(viewHolder);
        return row;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        PriceListModel item = mCollection.get(position);

        holder.mProductShortNameTextView.setText(item.mName);
        // The setting gives the decimals beyond two, as in DbOrdering; for example, 12.5 shows
        // as "12.50" with 0 and as "12.5000" with 2. The default locale decides the decimal
        // separator.
        String priceText = String.format("%." + (mNumberOfDigitsAfterCommaInPrices + 2)
                + "f", Float.valueOf(item.mPrice));
        holder.mProductPriceTextView.setText(priceText);

        holder.mUPLImageView.setImageDrawable(UPL.getUPLProdsHilightPentagon(item.mId, false, null));
    }

    private class ViewHolder {
        ImageView mUPLImageView;
        TextView mProductShortNameTextView;
        TextView mProductPriceTextView;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1 here, so callers identify a row through getItem(position).
        return -1;
    }
}
