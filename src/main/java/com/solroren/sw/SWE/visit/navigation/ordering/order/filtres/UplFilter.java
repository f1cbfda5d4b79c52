/*
 * Shows the given UPL items as a multiple-choice list in a toolbar filter and turns the checked
 * ones into the filter value. The items live in mItems and are also written back into the fragment
 * arguments on save and on an outside reset, so a recreated filter starts from the latest checked
 * flags. Each click flips an enabled item's flag and rebuilds the comma-joined list of checked
 * ids. An empty list clears the filter; any other list sets it.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.filtres;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * UPL choice of a toolbar filter: a check list of the outlet's UPLs. The filter value is the
 * checked UPL ids joined by commas, its text the checked names joined by newlines. Items with
 * mChecked set come checked; items with mEnable unset can't be changed.
 */
public class UplFilter extends CustomViewFilter implements AdapterView.OnItemClickListener {

    private static final String BUNDLE_VALUES = "BUNDLE_VALUES";

    private Adapter mAdapter;
    private ArrayList<UplFilterModel> mItems;

    public static UplFilter getInstance(List<UplFilterModel> items) {
        UplFilter filter = new UplFilter();
        Bundle args = new Bundle();
        // Copied into an ArrayList because the Bundle stores Parcelables only as an ArrayList.
        args.putParcelableArrayList(BUNDLE_VALUES, new ArrayList<>(items));
        filter.setArguments(args);
        return filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the arguments, including after recreation, since onSaveInstanceState
        // writes the current list there.
        mItems = getArguments().getParcelableArrayList(BUNDLE_VALUES);
        mAdapter = new Adapter(getActivity(), mItems);
    }

    /**
     * Takes a freshly loaded UPL list (with its checked flags) in place of the current one.
     */
    public void resetUplValue(List<UplFilterModel> items) {
        mItems = new ArrayList<>(items);
        if (getArguments() != null) {
            // Stored in the arguments as well, so a later recreation shows this list rather than
            // the first one.
            getArguments().putParcelableArrayList(BUNDLE_VALUES, mItems);
        }
        if (mAdapter != null) {
            // mAdapter is null before onCreate. In that case onCreate builds the adapter from the
            // arguments just updated.
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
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
        getArguments().putParcelableArrayList(BUNDLE_VALUES, mItems);
    }

    @Override
    public void resetViewFilter() {
        if (mItems != null) {
            for (UplFilterModel item : mItems) {
                // Only clears the flags and redraws the rows; the filter value itself is not
                // changed here.
                item.mChecked = false;
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getFilterTextValue() {
        String text = "";
        if (mItems != null) {
            for (UplFilterModel item : mItems) {
                if (item.mChecked) {
                    // A newline goes only between names, so checked names A and C give "A\nC", and
                    // no check gives "".
                    text += (TextUtils.isEmpty(text) ? "" : "\n") + item.mFilterName;
                }
            }
        }
        return text;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        UplFilterModel item = mAdapter.getItem(position);
        // Disabled items ignore clicks, so their checked flag stays as loaded.
        if (!item.mEnable) {
            return;
        }
        item.mChecked = !item.mChecked;
        ((CheckedTextView) view).setChecked(item.mChecked);

        String value = "";
        for (UplFilterModel model : mItems) {
            if (model.mChecked) {
                // Ids are joined in list order, so checked ids 3 and 7 give "3,7". Every click
                // rebuilds the value from all items, not just the clicked one.
                value += (TextUtils.isEmpty(value) ? "" : ",") + model.mFilterId;
            }
        }

        if (TextUtils.isEmpty(value)) {
            // Unchecking the last item clears the filter instead of setting an empty value.
            resetFilter();
        } else {
            setFilterValueFromString(value);
        }
    }

    private class Adapter extends EntityListAdapter<UplFilterModel> {

        Adapter(Context context, List<UplFilterModel> collection) {
            super(context, collection);
        }

        @Override
        public long getItemId(int position) {
            // The UPL id serves as the row id.
            return getItem(position).mFilterId;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            UplFilterModel item = getItem(position);
            CheckedTextView text = (CheckedTextView) view;
            text.setText(item.mFilterName);
            text.setChecked(item.mChecked);
            // Disabled rows are drawn greyed out, matching the click guard in onItemClick.
            text.setEnabled(item.mEnable);
        }
    }
}
