/*
 * An adapter that shows a promo's supports in the platform's two-line row, with the name on top
 * and its comment below. The comment line is dropped when there is no comment.
 */
package com.solroren.sw.general.promo.details.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroren.sw.general.promo.model.SimpleModelNameComment;

import java.util.List;

/**
 * A promo's supports: each name with its comment below it.
 */
public class PromoDetailsSupportsAdapter extends ArrayAdapter<SimpleModelNameComment> {

    public PromoDetailsSupportsAdapter(Context context, List<SimpleModelNameComment> items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every view state set here must be set again for
        // each position.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        SimpleModelNameComment item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
        TextView comment = view.findViewById(android.R.id.text2);
        comment.setText(item.getComment());
        // A null or empty comment sets the second line to GONE, so the row shrinks to the name.
        // VISIBLE is set back explicitly because a recycled row may have been hidden for an
        // earlier item.
        comment.setVisibility(TextUtils.isEmpty(item.getComment()) ? View.GONE : View.VISIBLE);
        return view;
    }
}
