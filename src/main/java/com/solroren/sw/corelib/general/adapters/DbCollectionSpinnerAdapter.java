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
 * Spinner adapter over id / name rows read from the database. With the empty first row (the
 * two-argument form) position 0 is "none": its item is null and its id -1.
 */
public class DbCollectionSpinnerAdapter extends BaseAdapter {

    private final Context mContext;
    private final boolean mAddEmpty;
    private List<SpinnerItemModel> mItems;

    public DbCollectionSpinnerAdapter(Context context, List<SpinnerItemModel> items) {
        this(context, items, true);
    }

    public DbCollectionSpinnerAdapter(Context context, List<SpinnerItemModel> items, boolean addEmpty) {
        mContext = context;
        mAddEmpty = addEmpty;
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
                return i + (mAddEmpty ? 1 : 0);
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return mItems.size() + (mAddEmpty ? 1 : 0);
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public SpinnerItemModel getItem(int position) {
        return mAddEmpty ? (position == 0 ? null : mItems.get(position - 1)) : mItems.get(position);
    }

    /**
     * The row's id when it is a number, the position otherwise; -1 for the empty row and for a
     * position outside the list (Spinner asks for position 0 of an empty list).
     */
    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= getCount() || getItem(position) == null)
            return -1;
        try {
            return Long.parseLong(getItem(position).mId);
        } catch (NumberFormatException e) {
            return position;
        }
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
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(layout, parent, false);
        TextView text = view.findViewById(android.R.id.text1);
        SpinnerItemModel item = getItem(position);
        text.setText(item != null ? item.mName : "");
        return view;
    }
}
