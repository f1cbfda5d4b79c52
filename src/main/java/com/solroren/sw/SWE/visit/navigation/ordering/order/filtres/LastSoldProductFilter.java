/*
 * Shows a checkable list of last-sold product types from the local database and stores the checked
 * type ids as this filter's comma-separated value. Rows are loaded once, when the object is
 * constructed, using the device language in the SQL. They are then shown by the inner Adapter with
 * a colour indicator drawn by LastSoldDrawable. mSelectedValues is the shared selection: clicks
 * toggle it, binding reads it to check rows, and the text summary and saved state are built from
 * it. It is restored from the Bundle or parsed back from the filter value.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.filtres;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LastSoldProductFilter extends CustomViewFilter implements AdapterView.OnItemClickListener {

    private static final String BUNDLE_SELECTED_VALUES = "BUNDLE_SELECTED_VALUES";
    /**
     * The left joins take the focus-list name and colour flag per type. COALESCE picks the
     * localized name, then the type name, then an empty string. "[locale]" must be replaced by a
     * language code before the query is run.
     */
    private static final String SQL_PRODUCT_FILTER_VALUES =

        "SELECT LastSoldProductType_Id, " +
            "COALESCE(fll.Name,lspt.TypeName,'') TypeName, " +
            "ColorID, " +
            "fl.UseColorOfCountry " +
            "FROM tblLastSoldProductTypes lspt " +
            "LEFT JOIN tblFocusLists fl ON lspt.Focus_Id=fl.Focus_Id " +
            "LEFT JOIN tblFocusListsLocale fll ON fll.Focus_Id=lspt.Focus_Id AND fll.Locale='[locale]' " +
            "ORDER BY SortOrder, TypeName COLLATE LOCALIZED ";

    protected Adapter mAdapter;
    private ListView mListView;
    /**
     * Ids of checked products. Duplicate adds are ignored, and iteration order is unrelated to row
     * order.
     */
    private Set<Integer> mSelectedValues = new HashSet<>();
    /**
     * The query runs during construction, so onCreate can build the adapter at once. This file has
     * no reload after that.
     */
    private List<LastSoldProductFilter.LastSoldProductModel> mItems = getLastSoldProductItems(
        SQL_PRODUCT_FILTER_VALUES.replace(
            "[locale]",
            Locale.getDefault().getLanguage()
        )
    );

    public static LastSoldProductFilter getInstance() {
        return new LastSoldProductFilter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter wraps the list loaded at construction. onCreateView creates one only if this
        // did not happen.
        mAdapter = new Adapter(getActivity(), mItems);

        if (savedInstanceState != null) {
            final ArrayList<Integer> values = savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_VALUES);
            // A bundle with no stored list gives an empty set, never null.
            mSelectedValues = values != null ? new HashSet<>(values) : new HashSet<>();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            final ArrayList<Integer> values = savedInstanceState.getIntegerArrayList(BUNDLE_SELECTED_VALUES);
            mSelectedValues = values != null ? new HashSet<>(values) : new HashSet<>();
            // Merges ids from the filter's string value into the ids just restored from the
            // bundle.
            onRestoreStateFromValue();
        }
    }

    @Override
    protected void onRestoreStateFromValue() {
        // Splits the stored value on commas, e.g. "2,8", and adds each row whose id text equals an
        // entry. Entries with no row are ignored. A null value leaves the set as it is. mAdapter
        // must be non-null.
        StringValueModel filterValue = (StringValueModel) mFilter.getFilterValue();
        String value = filterValue != null ? filterValue.getValue() : null;
        if (value != null) {
            String[] productsIds = TextUtils.split(value, ",");
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                LastSoldProductModel item = mAdapter.getItem(i);
                for (int j = 0; j < productsIds.length; j++) {
                    if (productsIds[j].equals(String.valueOf(item.mFilterId))) {
                        mSelectedValues.add(item.mFilterId);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // Parses the filter value only when the set is empty, so a restored selection is not
        // rebuilt twice.
        if (mFilter.getFilterValue() != null && (mSelectedValues == null || mSelectedValues.isEmpty())) {
            onRestoreStateFromValue();
        }
        if (mAdapter == null && mItems != null) {
            mAdapter = new Adapter(getActivity(), mItems);
        }
        // Each call returns a fresh ListView bound to the same adapter and click listener.
        mListView = new ListView(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Bundle has no set type, so the ids are stored as an ArrayList.
        outState.putIntegerArrayList(BUNDLE_SELECTED_VALUES, new ArrayList<>(mSelectedValues));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void resetViewFilter() {
        // Clears the selection and redraws so no row stays checked. The stored filter string is
        // left to the caller.
        if (mSelectedValues != null) mSelectedValues.clear();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public String getFilterTextValue() {
        // Looks up each selected id's item and appends its name, separated by newlines. For
        // example, {1,6} named X and Y give "X\nY", in set order. No selection gives "".
        String text = "";
        if (mSelectedValues != null && mAdapter != null) {
            for (int ID : mSelectedValues) {
                LastSoldProductModel item = mAdapter.getItemById(ID);
                text += (TextUtils.isEmpty(text) ? "" : "\n") + item.mFilterName;
            }
        }
        return text;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ViewHolder holder = (ViewHolder) view.getTag();
        LastSoldProductModel item = mAdapter.getItem(i);
        // Flips the state shown by the row's check view, then updates the set to match.
        boolean checked = !holder.mCheckBox.isChecked();

        holder.mCheckBox.setChecked(checked);

        if (checked) {
            if (!mSelectedValues.contains(item.mFilterId)) {
                mSelectedValues.add(item.mFilterId);
            }
        } else {
            mSelectedValues.remove(item.mFilterId);
        }

        // Serializes the whole set after every click, e.g. {3,5} gives "3,5". An empty set gives
        // "", which is still applied as the filter value.
        String str = "";
        for (int value : mSelectedValues) {
            str += (TextUtils.isEmpty(str) ? "" : ",") + Integer.toString(value);
        }

        setFilterValueFromString(str);
    }

    public boolean hasData() {
        // True only when at least one product type row was loaded.
        return mItems != null && mItems.size() > 0;
    }

    /**
     * Reports the type id as the row id and fills each row's label, check state and indicator.
     * getItemById is a linear search.
     */
    private class Adapter extends EntityListAdapter<LastSoldProductFilter.LastSoldProductModel> {

        protected Adapter(Context context, List<LastSoldProductFilter.LastSoldProductModel> collection) {
            super(context, collection);
        }

        @Override
        public long getItemId(int position) {
            return mCollection.get(position).mFilterId;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            final LastSoldProductFilter.ViewHolder holder = new LastSoldProductFilter.ViewHolder();

            View view = LayoutInflater.from(mContext).inflate(R.layout.row_last_sold_filter, null);
            holder.mTextView = view.findViewById(R.id.row_last_sold_filter_text);
            holder.mCheckBox = view.findViewById(R.id.row_last_sold_filter_check_box);
            holder.mImage = view.findViewById(R.id.row_last_sold_filter_image);

            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, int position) {
            final LastSoldProductFilter.ViewHolder holder = (LastSoldProductFilter.ViewHolder) view.getTag();
            final LastSoldProductFilter.LastSoldProductModel item = getItem(position);

            holder.mTextView.setText(item.mFilterName);
            // Reading the set on each bind keeps recycled rows in line with the selection.
            holder.mCheckBox.setChecked(mSelectedValues.contains(item.mFilterId));

            // The label's pixel text size sets the indicator's size.
            final int textSize = (int) holder.mTextView.getTextSize();

            final Drawable drawable = LastSoldDrawable.drawLastSoldIndicator1ColorID(
                item.mColor, item.mUseColorOfCountry, textSize);

            holder.mImage.setImageDrawable(drawable);
        }

        public LastSoldProductFilter.LastSoldProductModel getItemById(int id) {
            // item is reset to null on each miss, so the method returns null when no row has the
            // id.
            LastSoldProductFilter.LastSoldProductModel item = null;
            for (int i = 0; i < getCount(); i++) {
                item = getItem(i);
                if (item.mFilterId == id) {
                    break;
                }
                item = null;
            }
            return item;
        }
    }

    private static class ViewHolder {
        private TextView mTextView;
        private CheckedTextView mCheckBox;
        private ImageView mImage;
    }

    /**
     * One query row. The Column annotations and the Cursor constructor both map the same column
     * names.
     */
    public static class LastSoldProductModel {

        @Column(id = true, name = "LastSoldProductType_Id")
        public int mFilterId;

        @Column(name = "TypeName")
        public String mFilterName;

        @Column(name = "ColorID")
        public int mColor;

        @Column(name = "UseColorOfCountry")
        public boolean mUseColorOfCountry;

        public LastSoldProductModel(Cursor cursor) {
            mFilterId = cursor.getInt(cursor.getColumnIndex("LastSoldProductType_Id"));
            mFilterName = cursor.getString(cursor.getColumnIndex("TypeName"));
            mColor = cursor.getInt(cursor.getColumnIndex("ColorID"));
            // Any stored value above zero means true.
            mUseColorOfCountry = cursor.getLong(cursor.getColumnIndex("UseColorOfCountry")) > 0;
        }
    }

    private List<LastSoldProductFilter.LastSoldProductModel> getLastSoldProductItems(String query) {
        // MainDbProvider maps each result row through the Cursor constructor.
        return MainDbProvider.queryForList(LastSoldProductFilter.LastSoldProductModel::new, query);
    }
}
