/*
 * Shows the databases registered in the settings DB in a Spinner, each by its display name, in
 * both the closed view and the dropdown rows. The list is read once in the constructor and later
 * replaced through setData, which redraws the Spinner.
 */
package com.solroren.sw.corelib.general.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of the registered databases, shown by their display names.
 */
public class DbSpinnerAdapter extends BaseAdapter {

    private final Context mContext;
    private List<DbItem> mData;

    public DbSpinnerAdapter(Context context) {
        mContext = context;
        // The list is read on the calling thread; any later list arrives only through setData.
        mData = SettingsDb.getDbList().getAllByDisplayName();
    }

    public void setData(List<DbItem> data) {
        // A null list becomes an empty one, so getCount gives 0.
        mData = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DbItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A position outside the list gives -1, so position 3 of a three-item list gives -1 rather
        // than throwing.
        return position >= 0 && position < mData.size() ? mData.get(position).id : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(convertView, parent, android.R.layout.simple_spinner_item, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(convertView, parent, android.R.layout.simple_spinner_dropdown_item, position);
    }

    private View bind(View convertView, ViewGroup parent, int layout, int position) {
        // A recycled row is reused as it is; only a new row is inflated from the given layout.
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).displayName);
        return view;
    }
}
