/*
 * Subclasses supply the data: a display value and a label for each position, plus the count and
 * item methods of BaseAdapter. getView reuses the row it is given when there is one and writes
 * only the value into it.
 */
package com.solroren.sw.SWE.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter that shows the value of each item in the given item layout (a TextView).
 */
public abstract class SpinnerWidgetAdapterAbs extends BaseAdapter {

    protected final Context mContext;
    private final int mLayoutResId;

    public SpinnerWidgetAdapterAbs(Context context, int layoutResId) {
        mContext = context;
        mLayoutResId = layoutResId;
    }

    public abstract String getItemValue(int position);

    public abstract String getItemLabel(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of the item layout to be a TextView, otherwise a
        // ClassCastException is thrown.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false));
        view.setText(getItemValue(position));
        return view;
    }
}
