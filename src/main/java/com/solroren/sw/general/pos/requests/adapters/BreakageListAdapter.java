/*
 * Shows a list of CheckBoxListValueModel entries as CheckedTextView rows, one row per entry. Each
 * row's text and tick come from its model, and every row is disabled when the adapter is
 * read-only. The list given to the constructor is handed to ArrayAdapter and also kept here, and
 * getCount and getView both read the kept reference.
 */
package com.solroren.sw.general.pos.requests.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.ArrayList;

public class BreakageListAdapter extends ArrayAdapter<CheckBoxListValueModel> {

    private boolean mReadOnly;
    private ArrayList<CheckBoxListValueModel> mBreakagesList;

    public BreakageListAdapter(Context context, ArrayList<CheckBoxListValueModel> itemList, boolean readOnly) {
        super(context, R.layout.item_pos_breakage_row, itemList);
        this.mBreakagesList = itemList;
        this.mReadOnly = readOnly;
    }

    @Override
    public int getCount() {
        return mBreakagesList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView itemView;
        // A recycled row is reused as it is, but text, check state and enabled state are all set
        // again below, so nothing from an earlier position carries over.
        if (convertView == null) {
            itemView = (CheckedTextView) LayoutInflater.from(getContext()).inflate(R.layout.item_pos_breakage_row, null);
        } else {
            itemView = (CheckedTextView) convertView;
        }

        CheckBoxListValueModel valueToRender = mBreakagesList.get(position);
        itemView.setText(valueToRender.filterValue);
        itemView.setChecked(valueToRender.mChecked);
        itemView.setEnabled(!mReadOnly);
        return itemView;
    }
}
