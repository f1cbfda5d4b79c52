/*
 * Adapts a list of DbListItem entries for a list or spinner view, showing each entry's getValue
 * text. The constructor's isSVM flag fixes one of two row layouts for the adapter's whole life, so
 * getView can reuse any convertView without checking which layout it came from.
 */
package com.solroren.sw.module.synchronization.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.model.DbListItem;

import java.util.List;

public class DbListAdapter extends BaseAdapter {

    private Context mContext;
    private List<DbListItem> mSource;
    /**
     * When true, rows use the platform's single-TextView dropdown layout. When false, they use the
     * module's own spinner item layout.
     */
    private boolean mIsSVM;

    public DbListAdapter(Context context, List<DbListItem> source, boolean isSVM) {
        mContext = context;
        mSource = source;
        mIsSVM = isSVM;
    }

    @Override
    public int getCount() {
        return mSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id follows the position and not the item if the
        // source list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DbListItem db = mSource.get(position);
        if (!mIsSVM) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.item_base_spinner, parent, false);
            }
            TextView dbName = convertView.findViewById(R.id.spinner_item_value);
            dbName.setText(db.getValue());
            // The layout's label view is hidden, leaving only the value text visible.
            convertView.findViewById(R.id.spinner_item_label).setVisibility(View.GONE);
        } else {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            // The root of simple_spinner_dropdown_item is itself a TextView, so the recycled or
            // inflated view is cast directly and no child lookup is needed.
            TextView dbName = (TextView) convertView;
            dbName.setText(db.getValue());
        }
        return convertView;
    }

}
