/*
 * Holds references to the six child views of one promo activity list row, looked up once so
 * binding code can reuse them without searching again; the class does no binding of its own.
 */
package com.solroren.sw.general.promo.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class PromoActivityViewHolder {
    public final TextView name;
    public final TextView datePeriod;
    public final TextView mechanic;
    public final TextView outletsCount;
    public final ImageView expandIndicator;
    public final View selectionIndicator;

    /**
     * Each lookup yields null if the passed row has no view with that id.
     */
    public PromoActivityViewHolder(View v) {
        name = v.findViewById(R.id.item_promo_activity_name);
        datePeriod = v.findViewById(R.id.item_promo_activity_date_period);
        mechanic = v.findViewById(R.id.item_promo_activity_mechanic);
        outletsCount = v.findViewById(R.id.item_promo_activity_count_of_outlets);
        expandIndicator = v.findViewById(R.id.item_promo_activity_expand_indicator);
        selectionIndicator = v.findViewById(R.id.item_promo_activity_selector);
    }
}
