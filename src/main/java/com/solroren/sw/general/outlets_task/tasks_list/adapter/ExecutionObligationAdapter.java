package com.solroren.sw.general.outlets_task.tasks_list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of the execution obligations a task can have. The rows are added one by one, so a
 * row's position and its value may differ; getItemIndex finds a value's row.
 */
public class ExecutionObligationAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ExecutionObligationModel> mItems = new ArrayList<>();

    public ExecutionObligationAdapter(Context context) {
        mContext = context;
    }

    public void add(ExecutionObligationModel item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * The row holding the value, the first row when none does.
     */
    public int getItemIndex(int value) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).mValue == value)
                return i;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ExecutionObligationModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).mValue;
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
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).mTitleStr);
        return view;
    }
}
