package com.solroren.sw.general.promo.details.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A promo's whole list of product names, one a row.
 */
public class PromoDetailsListTextAdapter extends ArrayAdapter<String> {

    public PromoDetailsListTextAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
