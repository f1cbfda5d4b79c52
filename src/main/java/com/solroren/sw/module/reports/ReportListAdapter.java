/*
 * Lists the reports in a stock single-line row, showing reportName.
 */
package com.solroren.sw.module.reports;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.reports.ReportListModel;

import java.util.List;

/**
 * One row per report, showing its name.
 */
public class ReportListAdapter extends ArrayAdapter<ReportListModel> {

    public ReportListAdapter(Context context, List<ReportListModel> reports) {
        super(context, android.R.layout.simple_list_item_1, reports);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses simple_list_item_1, whose root is a TextView, and
        // fills it with toString. The text is then overwritten with reportName.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).reportName);
        return view;
    }
}
