/*
 * Binds PosModel items to single-line text rows for a list and for a spinner drop-down, showing
 * and identifying each item by one attribute chosen through the Type given at construction.
 * getView and getDropDownView render the same field, and getItemId returns the numeric id that
 * matches it. The add overrides record each item's id against its row, so getPosition can map a
 * stored id back to a row for preselection.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.HashMap;

public class PosChangeAdapter extends ArrayAdapter<PosModel> {
    private Context mContext;
    private Type mType;
    /**
     * Id-to-row index filled by the add overrides. When several items share an id, the later row
     * wins because the rebuild loops walk rows in order: brand id 5 at rows 1 and 3 maps to 3.
     */
    private HashMap<Long, Integer> mIdToPosition = new HashMap<>();

    public PosChangeAdapter(Context context, Type type) {
        super(context, 0);
        mContext = context;
        mType = type;
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            // Padding is cleared only on freshly inflated rows; recycled views keep whatever
            // padding they already have.
            view.setPadding(0, 0, 0, 0);
        }

        final PosModel item = getItem(position);

        switch (mType) {
            case TYPE:
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.posTypeName);
                break;
            case BRAND:
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.posBrandName);
                break;
            case YEAR:
                // A year of -1 marks a missing production year and is shown as an empty row rather
                // than as "-1".
                String itemText = item.posYearProduction == -1 ? "" : String.valueOf(item.posYearProduction);
                ((TextView) view.findViewById(android.R.id.text1)).setText(itemText);
                break;
            case SERIAL:
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.posSerialNumber);
                break;
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        final PosModel item = getItem(position);

        switch (mType) {
            case TYPE:
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.posTypeName);
                break;
            case BRAND:
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.posBrandName);
                break;
            case YEAR:
                String itemText = item.posYearProduction == -1 ? "" : String.valueOf(item.posYearProduction);
                ((TextView) view.findViewById(android.R.id.text1)).setText(itemText);
                break;
            case SERIAL:
                ((TextView) view.findViewById(android.R.id.text1)).setText(item.posSerialNumber);
                break;
        }

        return view;
    }

    @Override
    public long getItemId(int position) {
        // A null item yields -1. For YEAR the id is the year itself, so an item with no year also
        // yields -1 and cannot be told apart from a null item.
        if (getItem(position) != null) {
            switch (mType) {
                case TYPE:
                    return getItem(position).posTypeId;
                case BRAND:
                    return getItem(position).posBrandId;
                case YEAR:
                    return getItem(position).posYearProduction;
                case SERIAL:
                    return getItem(position).posId;
            }
        } else {
            return -1;
        }

        return -1;
    }

    public int getPosition(long id){
        // Ids that are not in the index fall back to row 0, the first item, instead of -1.
        return mIdToPosition.get(id) != null ? mIdToPosition.get(id) : 0;
    }

    @Override
    public void addAll(Collection<? extends PosModel> collection) {
        super.addAll(collection);
        // After a bulk add the whole index is rebuilt from every row, not just the new ones, so
        // earlier rows are put again with unchanged positions.
        for (int i = 0; i < getCount(); i++) {
            mIdToPosition.put(getItemId(i), i);
        }
    }

    @Override
    public void addAll(PosModel... items) {
        super.addAll(items);
        for (int i = 0; i < getCount(); i++) {
            mIdToPosition.put(getItemId(i), i);
        }
    }

    @Override
    public void add(PosModel object) {
        super.add(object);
        // A single add maps only the newly appended last row, at index getCount() - 1.
        mIdToPosition.put(getItemId(getCount() - 1), getCount() - 1);
    }

    public enum Type {
        TYPE,
        BRAND,
        YEAR,
        SERIAL
    }
}
