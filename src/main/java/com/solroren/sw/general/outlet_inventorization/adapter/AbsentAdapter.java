/*
 * Supplies a spinner with the absence reasons stored in the global lookup table, loading them once
 * when the adapter is built. Each entry keeps the lookup key as its id and shows the lookup value
 * as text. Callers can turn a stored reason key back into a position with getItemPositionById.
 */
package com.solroren.sw.general.outlet_inventorization.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;

public class AbsentAdapter extends BaseAdapter {

    /**
     * Picks key/value pairs for the AbsentReason field of inventory items, limited to rows with
     * Status 2.
     */
    private final static String SQL_GET_ABSENT_VARIANTS =
            "SELECT LKey, LValue FROM tblGlobalLookup " +
                    "WHERE TableName = 'pos.tblInventoryItems' AND FieldName = 'AbsentReason' AND Status = 2";

    private Context mContext;
    private ArrayList<AbsentModel> mData;

    public AbsentAdapter(Context context) {
        mData = new ArrayList<>();
        mContext = context;
        initData();
    }

    private void initData() {
        // The query runs on the constructing thread, and try-with-resources closes the cursor even
        // if reading fails.
        try (Cursor cursor = MainDbProvider.query(SQL_GET_ABSENT_VARIANTS)) {
            while (cursor.moveToNext()) {
                // Column 0 is the key, read as an int, and column 1 is the text shown.
                mData.add(new AbsentModel(cursor.getInt(0), cursor.getString(1)));
            }
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AbsentModel getItem(int position) {
        return mData.get(position);
    }

    /**
     * A linear scan that falls back to position 0 when the id is absent. For ids [4, 7], id 7
     * gives 1, while id 9 gives 0, which is the same result as a match on the first entry.
     */
    public int getItemPositionById(int id) {
        int position = 0;
        for (int i = 0, count = getCount(); i < count; i++) {
            if (id == getItem(i).mId) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The lookup key serves as the row id, so ids from the spinner are reason keys rather than
        // positions.
        return mData.get(position).mId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; the cast below works because the inflated dropdown
        // layout's root is a TextView.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_spinner_dropdown_item, parent, false);
        ((TextView)convertView).setText(getItem(position).mValue);
        return convertView;
    }

    /**
     * Holds one lookup row; the adapter reads its fields directly.
     */
    private class AbsentModel {
        public int mId;
        public String mValue;

        public AbsentModel(int id, String value) {
            mId = id;
            mValue = value;
        }
    }

}
