/*
 * Adapts a list of spinner items to a Spinner, showing each item's value text. The constructor
 * copies the given objects into a typed list. The two view methods build the closed row and the
 * drop-down row from the same item. Each call inflates a new row instead of reusing convertView.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.widgets.ISpinnerItem;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
    private List<ISpinnerItem> mData;
    private Context mContext;

    /**
     * Every element must implement ISpinnerItem, or the cast here throws ClassCastException.
     */
    public SpinnerAdapter(Context context, List<Object> data) {
        mContext = context;
        mData = new ArrayList<>(data.size());
        for (Object value : data) {
            mData.add((ISpinnerItem) value);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no separate ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ISpinnerItem item = (ISpinnerItem) getItem(position);
        TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_1, parent, false);
        // The closed spinner's text has no padding and sits at the left, centred vertically.
        view.setPadding(0, 0, 0, 0);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        view.setText(item.getValue());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ISpinnerItem item = (ISpinnerItem) getItem(position);
        int padding = (int) mContext.getResources().getDimension(R.dimen._base_padding_lr);

        // Drop-down rows use the platform single-choice row, with body text style and horizontal
        // padding from the base padding dimension.
        TextView view = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        view.setTextAppearance(mContext, R.style._TextAppearance_Body1);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(padding, 0, padding, 0);

        view.setText(item.getValue());
        return view;
    }
}
