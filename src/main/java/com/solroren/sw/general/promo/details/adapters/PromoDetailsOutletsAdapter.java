/*
 * An adapter that shows promo outlets in the platform's two-line row, with the name on top and the
 * address below. The row id is taken from the outlet model.
 */
package com.solroren.sw.general.promo.details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.promo.PromoOutletsModel;

import java.util.List;

/**
 * The outlets a promo activity runs in: name and address.
 */
public class PromoDetailsOutletsAdapter extends ArrayAdapter<PromoOutletsModel> {

    public PromoDetailsOutletsAdapter(Context context, List<PromoOutletsModel> items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    /**
     * Row ids come from the outlet's mId, not from the position, so the id passed to list click
     * listeners is the outlet id.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).mId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both texts are set on every call, so nothing from the
        // outlet it showed before is left.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        PromoOutletsModel item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.mName);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.mAddress);
        return view;
    }
}
