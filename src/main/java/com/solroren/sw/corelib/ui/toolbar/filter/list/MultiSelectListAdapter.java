/*
 * Rows of a multi-select list filter: each ListItemValueModel row can be checked; the checked
 * models, in list order, are the filter's selection.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckedTextView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectListAdapter extends EntityListAdapter<ListItemValueModel> {

    /**
     * The checked models, matched with equals through contains and remove. It keeps click order,
     * not list order.
     */
    private final ArrayList<ListItemValueModel> mSelection = new ArrayList<>();

    public MultiSelectListAdapter(Context context, List<? extends ListItemValueModel> items) {
        // The rows are a copy of the given list, so later changes to the caller's list do not
        // change the rows; null gives no rows.
        super(context, items == null ? new ArrayList<>() : new ArrayList<ListItemValueModel>(items));
    }

    public List<ListItemValueModel> getAllModels() {
        // Returns the adapter's own row list, not a copy.
        return mCollection;
    }

    public ArrayList<ListItemValueModel> getSelection() {
        // Walks the rows rather than mSelection, so the result is in list order and drops checked
        // models that are no longer rows.
        ArrayList<ListItemValueModel> selection = new ArrayList<>();
        for (ListItemValueModel model : mCollection) {
            if (mSelection.contains(model)) {
                selection.add(model);
            }
        }
        return selection;
    }

    public void setSelection(List<ListItemValueModel> selection) {
        // The old selection is replaced rather than merged; null simply clears it.
        mSelection.clear();
        if (selection != null) {
            mSelection.addAll(selection);
        }
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return mSelection.contains(getItem(position));
    }

    /**
     * Checks or unchecks the row.
     */
    public void toggle(int position) {
        ListItemValueModel model = getItem(position);
        // remove returns true when the model was checked, which unchecks it; otherwise the model
        // is added, which checks it.
        if (!mSelection.remove(model)) {
            mSelection.add(model);
        }
        notifyDataSetChanged();
    }

    public void deSelectAll() {
        mSelection.clear();
        notifyDataSetChanged();
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        CheckedTextView view = new CheckedTextView(mContext);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setCheckMarkDrawable(R.drawable.c__ic_check_normal);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        CheckedTextView textView = (CheckedTextView) view;
        textView.setText(getItem(position).filterValue);
        // The check state is recomputed from mSelection on every bind, so a reused row view does
        // not keep an earlier row's mark.
        textView.setChecked(isSelected(position));
    }
}
