package com.solroren.sw.general.promo.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

/**
 * Holds the child views of one outlet row of the promo dictionary, looked up once per row view.
 */
public class PromoOutletViewHolder {
    public final TextView name;
    public final TextView address;
    public final TextView promoActivitiesCount;
    public final ImageView expandIndicator;
    public final View selectionIndicator;

    public PromoOutletViewHolder(View v) {
        name = v.findViewById(R.id.item_promo_outlet_name);
        address = v.findViewById(R.id.item_promo_outlet_address);
        promoActivitiesCount = v.findViewById(R.id.item_promo_outlet_count_of_promo);
        expandIndicator = v.findViewById(R.id.item_promo_outlet_expand_indicator);
        selectionIndicator = v.findViewById(R.id.item_promo_outlet_selector);
    }
}
