/*
 * Shows UPL entries as a multi-select check list inside a toolbar filter. The full item list and
 * the current selection live in the arguments Bundle; onCreate reads both, and onSaveInstanceState
 * writes the selection back. Each row click flips its checkmark and updates mSelectedValues. It
 * then either clears the filter when nothing is left or publishes the selected ids as a
 * comma-joined string. getFilterTextValue gives the selected names joined by newlines for display.
 */
package com.solroren.sw.module.questionnaire.upl;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.ArrayList;
import java.util.List;

public class UPLMultiselectFilter extends CustomViewFilter implements AdapterView.OnItemClickListener {
    private static final String BUNDLE_VALUES = "BUNDLE_VALUES";
    private static final String BUNDLE_SELECTED_VALUES = "BUNDLE_SELECTED_VALUES";

    private Adapter mAdapter;
    /**
     * This list is the single source of check state: bindView reads it, and onItemClick,
     * resetViewFilter and initSelected change it.
     */
    private ArrayList<CheckBoxListValueModel> mSelectedValues;

    private boolean isContractMatrixForced = Preferences.getObj().B_ENFORCE_CONTRACT_MATRIX_FILTERING.get();
    /**
     * Static, so its value is shared by every instance of this filter.
     */
    private static boolean isFilterReset;

    /**
     * Items are copied into a new ArrayList because the Bundle stores ArrayLists; the selection
     * starts empty.
     */
    public static UPLMultiselectFilter getInstance(List<CheckBoxListValueModel> items) {
        UPLMultiselectFilter mFilter = new UPLMultiselectFilter();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_VALUES, new ArrayList<>(items));
        args.putParcelableArrayList(BUNDLE_SELECTED_VALUES, new ArrayList<>());
        mFilter.setArguments(args);
        return mFilter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selection is read before the adapter is built because bindView consults it.
        mSelectedValues = getArguments().getParcelableArrayList(BUNDLE_SELECTED_VALUES);
        mAdapter = new Adapter(getActivity(), getArguments().getParcelableArrayList(BUNDLE_VALUES));
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return listView;

    }

    @Override
    public void resetViewFilter() {
        // Clears in place and rebinds drawn rows now, since their check state comes from this
        // list.
        if (mSelectedValues != null)
            mSelectedValues.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public String getFilterTextValue() {
        String selectedNames = "";
        // Before onCreate both fields are null, so this returns an empty string. Selecting "A"
        // then "B" yields "A\nB".
        if (mSelectedValues != null && mAdapter != null) {
            for (CheckBoxListValueModel valueModel : mSelectedValues) {
                selectedNames += (selectedNames.length() == 0 ? "" : "\n") + valueModel.filterValue;
            }
        }
        return selectedNames;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection is written back into the arguments, where onCreate finds it after
        // recreation.
        getArguments().putParcelableArrayList(BUNDLE_SELECTED_VALUES, mSelectedValues);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        final ViewHolder holder = (ViewHolder) v.getTag();
        final CheckBoxListValueModel item = mAdapter.getItem(position);
        // The new state is the inverse of what the row shows now, and bindView keeps that equal to
        // membership in mSelectedValues.
        final boolean newState = !holder.mSelectedRowCheckmark.isChecked();

        holder.mSelectedRowCheckmark.setChecked(newState);

        // contains and indexOf compare with CheckBoxListValueModel.equals, so a repeated add is
        // ignored and removing an absent item does nothing.
        if (newState) {
            if (!mSelectedValues.contains(item))
                mSelectedValues.add(item);
        } else {
            int idx = mSelectedValues.indexOf(item);
            if (idx >= 0)
                mSelectedValues.remove(idx);
        }

        // Ids are joined in selection order, e.g. selecting ids 12 then 7 publishes "12,7";
        // clearing the last one resets the filter instead.
        if (mSelectedValues.isEmpty()) {
            resetFilter();
        } else {
            String filterValue = "";
            for (CheckBoxListValueModel mSelectedValue : mSelectedValues) {
                filterValue += (TextUtils.isEmpty(filterValue) ? "" : ",") + Integer.toString(mSelectedValue.filterIntId);
            }
            setFilterValueFromString(filterValue);
        }
    }

    static class ViewHolder {
        public CheckedTextView mSelectedRowCheckmark;
    }

    /**
     * Adds every item whose mChecked flag is set while the shared isFilterReset flag is false.
     */
    private void initSelected() {
        if (!isFilterReset) {
            isFilterReset = false;
            for (CheckBoxListValueModel item : mAdapter.getItems()) {
                if (item.mChecked) {
                    mSelectedValues.add(item);
                }
            }
        }
    }

    // inner classes

    private class Adapter extends EntityListAdapter<CheckBoxListValueModel> {
        public Adapter(Context context, List<CheckBoxListValueModel> collection) {
            super(context, collection);
        }

        public List<CheckBoxListValueModel> getItems() {
            return mCollection;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // The platform multiple-choice row has a CheckedTextView as text1, so the holder keeps
            // just that view and styles it once per new row.
            View rowView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            ViewHolder holder = new ViewHolder();

            holder.mSelectedRowCheckmark = (CheckedTextView) rowView.findViewById(android.R.id.text1);
            holder.mSelectedRowCheckmark.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.mSelectedRowCheckmark.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                    0, 0, 0);
            holder.mSelectedRowCheckmark.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                    .getDimension(R.dimen._text_size_body_1));
            holder.mSelectedRowCheckmark.setTextColor(mContext.getResources().getColor(R.color.c__text_color_950));
            holder.mSelectedRowCheckmark.setTypeface(Typeface.SANS_SERIF);

            rowView.setTag(holder);

            return rowView;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            final CheckBoxListValueModel item = getItem(position);
            holder.mSelectedRowCheckmark.setText(item.filterValue);
            // Check state is derived from the selection on every bind, so recycled rows never keep
            // another item's checkmark.
            holder.mSelectedRowCheckmark.setChecked(mSelectedValues.contains(item));
        }

        @Override
        public long getItemId(int position) {
            // Reporting filterIntId as the row id makes the id given to click listeners the UPL id
            // rather than the position.
            return getItem(position).filterIntId;
        }
    }

}
