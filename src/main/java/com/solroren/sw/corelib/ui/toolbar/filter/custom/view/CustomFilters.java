/*
 * Shows the custom filters for one usage tag as a checkable list and combines the checked filters
 * into a single SQL expression on the shared mFilter. A click either toggles a row directly or,
 * when the filter takes parameters, opens a ConfigParamsFragment; onEditDone then stores that
 * filter's prepared SQL as a preset keyed by adapter position. mSelectedValues (filter ids) and
 * mReadySql (presets) are the shared state; after every change getFilterSql rebuilds the
 * expression from all selected ids and pushes it through setFilterValueFromSqlExpr. State is
 * written into the arguments bundle and read back in onCreate, which must run before any click or
 * resume.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.filters.customFilters.CustomFilterModel;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.IConfigParamsListener;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;

import java.util.ArrayList;
import java.util.List;

public class CustomFilters extends CustomViewFilter implements AdapterView.OnItemClickListener, IConfigParamsListener, IFilterListener {
    private static final String BUNDLE_SELECTED_VALUES = "BUNDLE_SELECTED_VALUES";
    private static final String BUNDLE_USAGE_TAG = "BUNDLE_USAGE_TAG";
    private static final String BUNDLE_LAST_SELECTED = "BUNDLE_LAST_SELECTED";
    private static final String BUNDLE_WINDOW_STATE = "BUNDLE_WINDOW_STATE";
    /**
     * Same values as the config state passed to CustomFilter.setConfigState: 1 while the parameter
     * editor is open, 2 when it is closed.
     */
    private static int WINDOW_PARAMS_OPENED = 1;
    private static int WINDOW_PARAMS_CLOSED = 2;
    protected Adapter mAdapter;
    /**
     * Ids of checked filters in click order; that order sets the order of names in
     * getFilterTextValue and of SQL parts in getFilterSql.
     */
    private ArrayList<Integer> mSelectedValues;
    /**
     * Prepared SQL of parameterised filters, keyed and matched by adapter position, not by filter
     * id.
     */
    private SparseArray<ReadySql> mReadySql;
    /**
     * Adapter position of the filter being edited; -1 after a plain toggle.
     */
    private int mLastSelectedFilter;
    private int mParamsConfigState = WINDOW_PARAMS_CLOSED;

    public static CustomFilters getInstance(String usageTag) {
        CustomFilters frg = new CustomFilters();
        Bundle args = new Bundle();
        // Starts with an empty selection so onCreate always has a list to fall back on.
        args.putIntegerArrayList(BUNDLE_SELECTED_VALUES, new ArrayList<Integer>());
        args.putString(BUNDLE_USAGE_TAG, usageTag);
        frg.setArguments(args);
        return frg;
    }

    public void setSelectedValues(ArrayList<Integer> mSelectedValues) {
        // Keeps the caller's list itself, so later selection changes are seen by the caller;
        // onCreate uses the arguments list only when this was never called.
        this.mSelectedValues = mSelectedValues;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSelectedValues == null) {
            mSelectedValues = getArguments().getIntegerArrayList(BUNDLE_SELECTED_VALUES);
        }
        String usageTag = getArguments().getString(BUNDLE_USAGE_TAG);
        // Filled by onSaveInstanceState; absent on first creation, hence the empty fallback below.
        mReadySql = getArguments().getSparseParcelableArray("save_sql");
        if (mReadySql == null) {
            mReadySql = new SparseArray<ReadySql>();
        }
        // On first creation these keys are absent and getInt yields 0, which is neither window
        // constant, so onResume does not reopen the editor.
        mLastSelectedFilter = getArguments().getInt(BUNDLE_LAST_SELECTED);
        mParamsConfigState = getArguments().getInt(BUNDLE_WINDOW_STATE);
        // Models are reloaded from the database on every creation, so their prepared SQL is lost
        // and must be copied back by restoreAdapter.
        mAdapter = new Adapter(getActivity(), DbCustomFilters.getFilters(usageTag));
        restoreAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The editor was open when state was saved: re-prepare the SQL for the last edited row and
        // reopen its parameter fragment.
        if (mParamsConfigState == WINDOW_PARAMS_OPENED) {
            mAdapter.getItem(mLastSelectedFilter).mFilterPrepared = mFilter.getPreparedSql(true);
            showConfigFragment(mAdapter.getItem(mLastSelectedFilter));
        }
    }

    @Override
    protected void onRestoreStateFromValue() {
        // Inverse of getFilterTextValue: the stored text is the filter names joined by newlines,
        // each mapped back to an id and re-selected.
        String filtersVal = mFilter.getFilterValue().getFilterTextValue();
        if (filtersVal != null) {
            String[] filtersText = TextUtils.split(filtersVal, "\n");
            for (int i = 0; i < filtersText.length; ++i) {
                CustomFilterModel model = mAdapter.getItemByName(filtersText[i]);
                if (model != null)
                    appendSelection(model.mFilterId);
            }
        }
    }

    /**
     * restore SQL for selected filters
     */
    private void restoreAdapter() {
        // Writes each saved preset back into the model at its stored position; positions stay
        // valid only while the filter list comes back in the same order.
        for (int i = 0, count = mReadySql.size(); i < count; ++i) {
            ReadySql readySql = mReadySql.valueAt(i);
            CustomFilterModel model = mAdapter.getItem(readySql.mPosition);
            model.mFilterPrepared = readySql.mSql;
        }
    }

    private void removePreset(int position) {
        for (int i = 0, count = mReadySql.size(); i < count; ++i) {
            ReadySql readySql = mReadySql.valueAt(i);
            if ((readySql != null) && (readySql.mPosition == position)) {
                mReadySql.removeAt(i);
                // presets are keyed by position, so there is at most one match
                break;
            }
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
        // State goes into the arguments bundle rather than outState; onCreate reads it back from
        // getArguments.
        getArguments().putIntegerArrayList(BUNDLE_SELECTED_VALUES, mSelectedValues);
        getArguments().putInt(BUNDLE_LAST_SELECTED, mLastSelectedFilter);
        getArguments().putInt(BUNDLE_WINDOW_STATE, mParamsConfigState);
        getArguments().putSparseParcelableArray("save_sql", mReadySql);
    }

    @Override
    public void resetViewFilter() {
        if (mSelectedValues != null)
            mSelectedValues.clear();
    }

    @Override
    public String getFilterTextValue() {
        String values = "";
        // Joins names with newlines, e.g. ids [5, 9] named "A" and "B" give "A\nB"; an empty
        // selection gives "".
        for (int key : mSelectedValues) {
            CustomFilterModel item = mAdapter.getItemById(key);
            values =
                    values
                            + (TextUtils.isEmpty(values)
                            ? ""
                            : "\n") + item.mFilterName;
        }
        return values;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ViewHolder vh = (ViewHolder) view.getTag();
        CustomFilterModel item = mAdapter.getItem(position);
        // Rows for GPS-based filters ignore clicks while no coordinates are known, matching the
        // disabled rows drawn in bindView.
        if (CustomFilter.hasGpsArg(item.mFilter)) {
            if (!mHasGpsCoord)
                return;
        }
        boolean isChecked = !vh.mCheckBox.isChecked();
        // Points mFilter at this row's SQL first so hasArgs and performValidate judge the clicked
        // filter.
        mFilter.setSourceSql(item.mFilter);
        // Checking a filter with parameters does not select it yet; selection happens in
        // onEditDone after the editor closes.
        if (isChecked && hasArgs()) {
            mLastSelectedFilter = position;
            showConfigFragment(item);
        } else {
            mLastSelectedFilter = -1;
            // Unchecking always applies; checking applies only if the filter validates.
            if (!isChecked || (isChecked && performValidate(item.mFilter))) {
                vh.mCheckBox.setChecked(isChecked);
                if (isChecked) {
                    appendSelection(item.mFilterId);
                } else {
                    // Unchecking drops any preset so a later re-check starts from fresh
                    // parameters.
                    removePreset(position);
                    removeSelection(item.mFilterId);
                }
                // Rebuild the combined SQL from every selected filter, not just the clicked one.
                mFilter.setSourceSql(getFilterSql());
                setFilterValueFromSqlExpr(mFilter.getPreparedSql(false));
            }
        }
    }

    private String getFilterSql() {
        String result = "";
        // Each selected filter's prepared SQL is prefixed by a space, e.g. "a" and "b" give " a
        // b"; with nothing selected the result is null rather than "".
        for (int key : mSelectedValues) {
            CustomFilterModel item = mAdapter.getItemById(key);
            result += " " + item.mFilterPrepared;
        }
        return result.length() == 0 ? null : result;
    }

    /**
     * whether the filter has parameters
     */
    private boolean hasArgs() {
        return mFilter.hasArgs();
    }

    /**
     * show fragment to edit parameters
     */
    private void showConfigFragment(CustomFilterModel item) {
        // Drops the stored preset for the row about to be edited; onEditDone saves it again.
        removePreset(mLastSelectedFilter);
        // Reuses the fragment left under this tag, which onPause detached, so it is reattached
        // rather than replaced.
        ConfigParamsFragment frg = (ConfigParamsFragment) getFragmentManager().findFragmentByTag("PARAMS_CONFIG");
        ArrayList<DbCustomFilters.CustomFilterParamsModel> params = DbCustomFilters.getFilterParameters(item.mFilterId);
        if (frg == null)
            frg = ConfigParamsFragment.getInstance(params);
        else
            frg.setParams(params);
        frg.setConfigurationParamsListener(this);
        frg.setFilter(mFilter);
        frg.setValidateListener(getValidateListener());
        frg.setSelectionListener(this);
        frg.setStateListener(getStateListener());
        if (frg.isDetached())
            getFragmentManager().beginTransaction().attach(frg)
                    .commit();
        else
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_left, R.anim.slide_to_right)
                    .replace(R.id.widget_filter_config_container, frg, "PARAMS_CONFIG")
                    .commit();
        // Marks the editor open in both mFilter and mParamsConfigState so onPause and onResume
        // know to detach and reopen it.
        onEditStarted(item.mFilterName, mFilter);
    }

    @Override
    public void onEditStarted(String editingTitle, Filter filter) {
        // The outer listener is optional; the state change below happens regardless.
        IConfigParamsListener listener = getConfigurationParamsListener();
        if (listener != null)
            listener.onEditStarted(editingTitle, filter);
        ((CustomFilter) filter).setConfigState(CustomFilter.CONFIG_OPENED);
        mParamsConfigState = WINDOW_PARAMS_OPENED;
    }

    @Override
    public void onEditCancel() {
        IConfigParamsListener listener = getConfigurationParamsListener();
        if (listener != null)
            listener.onEditCancel();
        mFilter.setConfigState(CustomFilter.CONFIG_CLOSED);
        mParamsConfigState = WINDOW_PARAMS_CLOSED;
    }

    @Override
    public void onEditDone() {
        // Relies on mLastSelectedFilter being the position set before the editor opened.
        CustomFilterModel item = mAdapter.getItem(mLastSelectedFilter);
        mFilter.setTextValue(item.mFilterName);
        IConfigParamsListener listener = getConfigurationParamsListener();
        if (listener != null)
            listener.onEditDone();
        mFilter.setConfigState(CustomFilter.CONFIG_CLOSED);
        mParamsConfigState = WINDOW_PARAMS_CLOSED;

        item = mAdapter.getItem(mLastSelectedFilter);
        // Prepared with false, the same flag used when pushing the value after a plain toggle.
        item.mFilterPrepared = mFilter.getPreparedSql(false);
        // Stored by position so restoreAdapter can put it back after recreation.
        savePreset(mLastSelectedFilter, item.mFilterPrepared);
        // The filter becomes selected only now, after its parameters are confirmed.
        appendSelection(item.mFilterId);
        mAdapter.notifyDataSetChanged();
        mFilter.setSourceSql(getFilterSql());
        setFilterValueFromSqlExpr(mFilter.getPreparedSql(false));
    }

    private void savePreset(int position, String sql) {
        boolean add = true;
        // Updates the preset for this position if one exists, so each position keeps at most one
        // entry.
        for (int i = 0, count = mReadySql.size(); i < count; ++i) {
            ReadySql readySql = mReadySql.valueAt(i);
            if ((readySql != null) && (readySql.mPosition == position)) {
                readySql.mSql = sql;
                add = false;
                break;
            }
        }
        if (add) {
            ReadySql readySql = new ReadySql();
            readySql.mPosition = position;
            readySql.mSql = sql;
            mReadySql.put(readySql.mPosition, readySql);
        }
    }

    private void appendSelection(int id) {
        // Ignores duplicates so an id appears once in the selection.
        if (!mSelectedValues.contains(id))
            mSelectedValues.add(id);
    }

    private void removeSelection(int id) {
        // Looks up the index first so remove(int) removes by position rather than treating the id
        // as an index.
        final int index = mSelectedValues.indexOf(id);
        if (index != -1)
            mSelectedValues.remove(index);
    }

    @Override
    public void onFilterSelected(Filter activeFilter) {
        // Gives the active filter the newline-joined names of the current selection before
        // forwarding.
        activeFilter.setTextValue(getFilterTextValue());
        getSelectionListener().onFilterSelected(activeFilter);
    }

    @Override
    public void onFiltersReset() {
        // Presets are dropped; the text value is rebuilt from whatever selection remains.
        mReadySql.clear();
        mFilter.setTextValue(getFilterTextValue());
        getSelectionListener().onFiltersReset();
    }

    @Override
    public void onFilteringDone() {
        getSelectionListener().onFilteringDone();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the open editor so showConfigFragment can reattach it; commitAllowingStateLoss
        // keeps the commit from throwing if state is already saved.
        if (mParamsConfigState == WINDOW_PARAMS_OPENED) {
            ConfigParamsFragment frg = (ConfigParamsFragment) getFragmentManager().findFragmentByTag("PARAMS_CONFIG");
            if ((frg != null) && (!frg.isDetached()))
                getFragmentManager().beginTransaction().detach(frg).commitAllowingStateLoss();
        }
    }

    @Override
    public void onButtonClicked(int clicked) {
        // For code 3 an open editor (config state 1) is closed; otherwise this view detaches
        // itself. Code 4 removes it.
        switch (clicked) {
            case BUTTON_BACK:
                if (mFilter.getConfigState() == CustomFilter.CONFIG_OPENED) {
                    mParamsConfigState = WINDOW_PARAMS_CLOSED;
                    mFilter.setConfigState(CustomFilter.CONFIG_CLOSED);
                } else
                    selfDetach();
                break;

            case BUTTON_CLOSE:
                selfRemove();
                break;

        }
    }

    @Override
    public Integer[] getRequiredBtn() {
        return new Integer[]{};
    }

    @Override
    public boolean isUserFilters() {
        return true;
    }

    /**
     * Parcelable preset entry; the field order written in writeToParcel must match the order read
     * in the Parcel constructor.
     */
    static class ReadySql implements Parcelable {
        public int mPosition;
        public String mSql;

        public ReadySql() {
        }

        public ReadySql(Parcel src) {
            mPosition = src.readInt();
            mSql = src.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mPosition);
            dest.writeString(mSql);
        }

        public static final Creator<ReadySql> CREATOR = new Creator<ReadySql>() {
            @Override
            public ReadySql createFromParcel(Parcel source) {
                return new ReadySql(source);
            }

            @Override
            public ReadySql[] newArray(int size) {
                return new ReadySql[size];
            }
        };
    }

    /**
     * adapter class to hold custom filters entities
     */
    private class Adapter extends EntityListAdapter<CustomFilterModel> {

        protected Adapter(Context context, List<CustomFilterModel> entities) {
            super(context, entities);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are filter ids rather than positions.
            return getItem(position).mFilterId;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            ViewHolder vh = new ViewHolder();
            View v = LayoutInflater.from(mContext).inflate(R.layout.row_custom_filter, null);
            vh.mTextView = (TextView) v.findViewById(R.id.row_custom_filter_text);
            vh.mCheckBox = (CheckedTextView) v.findViewById(R.id.row_custom_filter_check_box);
            vh.mRoot = v;
            v.setTag(vh);
            return v;
        }

        @Override
        public void bindView(View view, int position) {
            ViewHolder vh = (ViewHolder) view.getTag();
            CustomFilterModel model = getItem(position);
            vh.mTextView.setText(model.mFilterName);
            // Check marks come from mSelectedValues, so notifyDataSetChanged after a selection
            // change redraws them.
            vh.mCheckBox.setChecked(mSelectedValues.contains(model.mFilterId));
            // GPS-based filters are enabled only while coordinates are known; all others always.
            if (CustomFilter.hasGpsArg(model.mFilter)) {
                vh.mRoot.setEnabled(mHasGpsCoord);
                vh.mCheckBox.setEnabled(mHasGpsCoord);
            } else {
                vh.mRoot.setEnabled(true);
                vh.mCheckBox.setEnabled(true);
            }
        }

        /**
         * Linear scan; returns null when no loaded filter has this id.
         */
        public CustomFilterModel getItemById(int id) {
            for (int i = 0, count = getCount(); i < count; ++i) {
                CustomFilterModel model = getItem(i);
                if (model.mFilterId == id)
                    return model;
            }
            return null;
        }

        /**
         * Matches the exact name; returns null when none matches.
         */
        public CustomFilterModel getItemByName(String name) {
            for (int i = 0, count = getCount(); i < count; ++i) {
                CustomFilterModel model = getItem(i);
                if (model.mFilterName.equals(name))
                    return model;
            }
            return null;
        }
    }

    private static class ViewHolder {
        private TextView mTextView;
        private CheckedTextView mCheckBox;
        public View mRoot;
    }
}
