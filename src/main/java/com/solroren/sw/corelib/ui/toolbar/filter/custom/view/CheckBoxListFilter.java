/*
 * Custom filter view listing check box rows; the rows checked at start are preselected. The value
 * is the ids of the checked rows joined by commas (shown as their names), and unchecking the last
 * row resets the filter.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * mSelectedValues is the only selection state, shared by the click handler, the adapter's bindView
 * and the filter text. The rows' own mChecked flags are read only in newInstance.
 */
public class CheckBoxListFilter extends CustomViewFilter implements AdapterView.OnItemClickListener {
    private static final String BUNDLE_VALUES = "BUNDLE_VALUES";
    private static final String BUNDLE_SELECTED_VALUES = "BUNDLE_SELECTED_VALUES";

    private Adapter mAdapter;
    private ArrayList<CheckBoxListValueModel> mSelectedValues;

    public static CheckBoxListFilter newInstance(List<CheckBoxListValueModel> items) {
        CheckBoxListFilter filter = new CheckBoxListFilter();
        Bundle args = new Bundle();
        // Copies the list so that later changes to the caller's list do not change the arguments.
        args.putParcelableArrayList(BUNDLE_VALUES, new ArrayList<>(items));
        // Preselection comes from mChecked at creation time. For example, item 3 checked and item
        // 5 unchecked start with only 3 selected.
        ArrayList<CheckBoxListValueModel> selected = new ArrayList<>();
        for (CheckBoxListValueModel item : items) {
            if (item.mChecked) {
                selected.add(item);
            }
        }
        args.putParcelableArrayList(BUNDLE_SELECTED_VALUES, selected);
        filter.setArguments(args);
        return filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments on every onCreate, including after recreation, so the selection
        // that onSaveInstanceState wrote into the arguments is what comes back.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selection into the arguments bundle rather than outState, because onCreate
        // reads BUNDLE_SELECTED_VALUES from the arguments.
        getArguments().putParcelableArrayList(BUNDLE_SELECTED_VALUES, mSelectedValues);
    }

    @Override
    public void resetViewFilter() {
        // The null checks allow a reset before onCreate has set up the list and adapter.
        if (mSelectedValues != null) {
            mSelectedValues.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getFilterTextValue() {
        List<String> names = new ArrayList<>();
        if (mSelectedValues != null) {
            for (CheckBoxListValueModel item : mSelectedValues) {
                names.add(item.filterValue);
            }
        }
        // Names of the selected rows, one per line, in the order they were selected.
        return TextUtils.join("\n", names);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CheckBoxListValueModel item = mAdapter.getItem(position);
        // contains and remove use CheckBoxListValueModel.equals, which matches by id, so a row
        // restored from a parcel still matches its adapter item.
        if (mSelectedValues.contains(item)) {
            mSelectedValues.remove(item);
        } else {
            mSelectedValues.add(item);
        }
        // Redraws the check marks from the updated selection before the filter value changes.
        mAdapter.notifyDataSetChanged();
        // When the last row is unchecked, the filter is reset instead of being given an empty id
        // string.
        if (mSelectedValues.isEmpty()) {
            resetFilter();
        } else {
            List<String> ids = new ArrayList<>();
            for (CheckBoxListValueModel selected : mSelectedValues) {
                ids.add(String.valueOf(selected.filterIntId));
            }
            // Ids follow selection order, so selecting 7 and then 3 gives "7,3", unlike
            // toStringFromChecked, which follows list order.
            setFilterValueFromString(TextUtils.join(",", ids));
        }
    }

    private class Adapter extends EntityListAdapter<CheckBoxListValueModel> {
        Adapter(Context context, List<CheckBoxListValueModel> collection) {
            super(context, collection);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // A platform multiple-choice row, whose text1 is the CheckedTextView that bindView
            // fills.
            return LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            CheckedTextView textView = view.findViewById(android.R.id.text1);
            CheckBoxListValueModel item = getItem(position);
            textView.setText(item.filterValue);
            // The check mark comes from mSelectedValues, not from the row's mChecked flag.
            textView.setChecked(mSelectedValues.contains(item));
        }

        @Override
        public long getItemId(int position) {
            // Uses the filter id as the row id, so it matches the ids joined into the filter
            // value.
            return getItem(position).filterIntId;
        }
    }
}
