package com.solroren.sw.corelib.general.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter over id / name rows read from the database. With multi-line rows the open list
 * shows long names in full instead of cutting them.
 */
public class DbCollectionSpinnerAdapter extends BaseAdapter {

    private final Context mContext;
    private final boolean mMultiLine;
    private List<SpinnerItemModel> mItems;

    public DbCollectionSpinnerAdapter(Context context, List<SpinnerItemModel> items) {
        this(context, items, false);
    }

    public DbCollectionSpinnerAdapter(Context context, List<SpinnerItemModel> items, boolean multiLine) {
        mContext = context;
        mMultiLine = multiLine;
        mItems = items != null ? items : new ArrayList<>();
    }

    public void setItems(List<SpinnerItemModel> items) {
        mItems = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Position of the row with the id, 0 (the first row) when there is none.
     */
    public int getItemPositionByID(String id) {
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).mId, id)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SpinnerItemModel getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The row's id when it is a number, the position otherwise.
     */
    @Override
    public long getItemId(int position) {
        try {
            return Long.parseLong(getItem(position).mId);
        } catch (NumberFormatException e) {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(convertView, parent, android.R.layout.simple_spinner_item, position, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(convertView, parent, android.R.layout.simple_spinner_dropdown_item, position, mMultiLine);
    }

    private View bind(View convertView, ViewGroup parent, int layout, int position, boolean multiLine) {
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, parent, false);
        TextView text = view.findViewById(android.R.id.text1);
        text.setText(getItem(position).mName);
        text.setSingleLine(!multiLine);
        return view;
    }
}
