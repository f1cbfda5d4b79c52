/*
 * Binds a list of scanned codes to the platform's one-line list rows. setItems swaps the whole
 * list and refreshes the view, and each row's position doubles as its item id.
 */
package com.solroren.sw.SWE.visit.navigation.scan_codes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;

import java.util.List;

/**
 * One row per scanned code, showing the code.
 */
public class ScannedCodesAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Not final because setItems replaces it. It must not be null, since getCount reads its size.
     */
    private List<DbScannedCodes.ScannedCodesModel> mItems;

    public ScannedCodesAdapter(Context context, List<DbScannedCodes.ScannedCodesModel> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    public void setItems(List<DbScannedCodes.ScannedCodesModel> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DbScannedCodes.ScannedCodesModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; the text is set on every
        // call.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).scanCode);
        return convertView;
    }
}
