/*
 * Backs spinners with any list of items that expose an id and a display text through
 * SimpleSpinnerModel. The collapsed view comes from a configurable layout, and the drop-down rows
 * can wrap onto several lines. Two models are given: one keyed by a long id and one keyed by a
 * String id. Each is filled from an entity, and the String model can also be filled from a cursor
 * row. The two getItemPositionByID overloads turn a stored id back into a spinner position.
 */
package com.solroren.sw.SWE.visit.document_pref.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerEntity;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerLongEntity;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class SimpleSpinnerAdapter<T extends SimpleSpinnerAdapter.SimpleSpinnerModel> extends EntityListAdapter<T> {

    private int resource = android.R.layout.simple_list_item_1;
    //true when a custom layout resource is used; part of its right padding is kept
    private boolean right;

    public SimpleSpinnerAdapter(Context context, List<T> aCollection) {
        super(context, aCollection);
    }

    public SimpleSpinnerAdapter(Context context, List<T> aCollection, int resource) {
        super(context, aCollection);
        this.resource = resource;
        right = true;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        TextView item = (TextView) LayoutInflater.from(mContext).inflate(resource, parent, false);
        // Top, bottom and left padding are always cleared. With a custom layout the right padding
        // is cut to two thirds, for example 24 px becomes 16 px. With the default layout it is
        // cleared too.
        item.setPadding(0, 0, right ? (int) (item.getPaddingRight() / 1.5) : 0, 0);
        item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return item;
    }

    @Override
    protected void bindView(View convertView, int position) {
        ((TextView) convertView).setText(mCollection.get(position).getValue());
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater
                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            ((TextView) view.findViewById(android.R.id.text1)).setSingleLine(false);
        } else {
            view = convertView;
        }

        ((TextView) view.findViewById(android.R.id.text1)).setText(mCollection.get(position).getValue());
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // With the height set to wrap, wrapped rows grow taller instead of clipping. The width is
        // set to fill the drop-down.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        return view;
    }

    /**
     * Returns the first position whose long id matches, or -1. String-keyed items all report 0
     * here, so look them up with the String overload instead.
     */
    public int getItemPositionByID(long ID) {
        for (int i = 0; i < mCollection.size(); i++) {
            if (mCollection.get(i).getId() == ID) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A null id returns -1 without scanning. equals is called on each item's getStrId result, so
     * items scanned before a match must return non-null.
     */
    public int getItemPositionByID(String ID) {
        if (ID != null) {
            for (int i = 0; i < mCollection.size(); i++) {
                if (mCollection.get(i).getStrId().equals(ID)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public interface SimpleSpinnerModel {
        long getId();

        String getStrId();

        String getValue();
    }

    /**
     * Model for tables keyed by a numeric ID. Its getStrId returns a constant, so only the long
     * lookup can locate it.
     */
    public static class SimpleSpinnerModelLong implements SimpleSpinnerModel {

        @Column(name = "ID")
        public long mId;

        @Column(name = "Name")
        public String mValue;

        public SimpleSpinnerModelLong(SimpleSpinnerLongEntity longEntity) {
            this.mId = longEntity.mId;
            this.mValue = longEntity.mValue;
        }

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public String getStrId() {
            return "";
        }
    }

    /**
     * Model for tables keyed by a text ID. getId returns 0 for every instance.
     */
    public static class SimpleSpinnerModelStr implements SimpleSpinnerModel {

        @Column(name = "ID")
        public String mId;

        @Column(name = "Name")
        public String mValue;

        public SimpleSpinnerModelStr(SimpleSpinnerEntity entity) {
            this.mId = entity.mId;
            this.mValue = entity.mValue;
        }

        /**
         * Reads the current cursor row, so the cursor must already be positioned on a row that has
         * ID and Name columns.
         */
        public SimpleSpinnerModelStr(Cursor cursor) {
            mId = cursor.getString(cursor.getColumnIndex("ID"));
            mValue = cursor.getString(cursor.getColumnIndex("Name"));
        }

        @Override
        public long getId() {
            return 0;
        }

        @Override
        public String getStrId() {
            return mId;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }
}
