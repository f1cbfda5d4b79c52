/*
 * Shows each BusinessUnitModel as one row holding its name (mActivityTypeName, not its id), in the
 * platform's select-dialog row layout, reusing recycled rows.
 */
package com.solroren.sw.general.bluebook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroren.sw.general.bluebook.model.BusinessUnitModel;

import java.util.List;

/**
 * The user's business units by name, for the BlueBook chooser dialog.
 */
public class BusinessUnitArrayAdapter extends ArrayAdapter<BusinessUnitModel> {

    public BusinessUnitArrayAdapter(Context context, List<BusinessUnitModel> units) {
        // getView inflates this same layout, so rows built by the base class and by getView look
        // alike.
        super(context, android.R.layout.select_dialog_item, units);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled, not inflated again; only its text1 is set.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.select_dialog_item, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).mActivityTypeName);
        return view;
    }
}
