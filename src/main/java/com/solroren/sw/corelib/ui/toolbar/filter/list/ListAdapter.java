/*
 * Rows of a list filter: one ListItemValueModel per row, the picked row highlighted. The filter
 * panel shows it when the filter is opened; a click picks the row's model as the filter value.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter<T extends ListItemValueModel> extends EntityListAdapter<T> {

    private int mSelectedPosition = -1;

    public ListAdapter(Context context, List<T> items) {
        super(context, items == null ? new ArrayList<>() : new ArrayList<>(items));
    }

    @Override
    public void setItems(List<T> items) {
        mSelectedPosition = -1;
        super.setItems(items);
    }

    /**
     * Declared here so that a raw ListAdapter still gives list entries.
     */
    @Override
    public T getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Position of the row equal to the value, -1 when there is none.
     */
    public int getPosition(Object value) {
        return mCollection.indexOf(value);
    }

    public void setSelection(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        TextView view = new TextView(mContext);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                mContext.getResources().getDisplayMetrics()));
        view.setGravity(android.view.Gravity.CENTER_VERTICAL);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ListItemValueModel item = getItem(position);
        TextView textView = (TextView) view;
        textView.setText(item.filterValue);
        boolean colored = item instanceof ListItemValueModelColored && ((ListItemValueModelColored) item).filterIsColored;
        textView.setTextColor(colored ? mColorEmphasis : mColorBlack);
        if (position != mSelectedPosition) {
            view.setBackground(null);
        }
    }
}
