/*
 * Shows a list of presentations as two-line platform list rows, one row per element in list order.
 * The list is used by reference, and recycled rows are rebound.
 */
package com.solroren.sw.supervisor.presentation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.presentation.PresentationModel;

import java.util.List;

/**
 * Rows of the event's presentations: the name (bold when the presentation is obligatory) and its
 * comment.
 */
public class PresentationAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The caller's list is stored as given, so getCount and getItem follow any later change to it
     * once the view is told to refresh.
     */
    private final List<PresentationModel> mItems;

    public PresentationAdapter(Context context, List<PresentationModel> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PresentationModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is offered; otherwise it inflates a new one without
        // attaching it, as the list attaches rows itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        PresentationModel item = getItem(position);
        TextView name = view.findViewById(android.R.id.text1);
        name.setText(item.name);
        // The typeface is set on every bind, so a recycled row that was bold for an obligatory
        // item turns normal again.
        name.setTypeface(null, item.isObligatory ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.comment);
        return view;
    }
}
