/*
 * One entry of the toolbar filter panel. A screen builds its filters with FilterBuilder, keyed by
 * id in a SparseArray; build() picks the class for the type (custom and favorite filters are
 * CustomFilter, tree lists TreeListFilter, multi-select lists MultiSelectListFilter, the rest this
 * class). The value the user picks is a FilterValueModel; the data the panel shows it from (a list
 * adapter, a tree adapter, a custom view) is the filter's extra data, which is not parcelled and
 * is handed back by the screen through resetFilterExtraData after recreation.
 */
package com.solroren.sw.corelib.ui.toolbar.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;

public class Filter implements Parcelable {

    /**
     * The type decides which class FilterBuilder.build makes and whether the base constructor sets
     * a default label and keeps extra data. FilterHelper also uses it to decide what a tap on the
     * row does.
     */
    public enum Type {
        LIST,
        MULTILEVEL,
        TREE_LIST,
        CUSTOM_VIEW,
        CUSTOM_VIEW_EMPTY,
        CHECKBOX,
        MULTISELECTLIST,
        FAVORITES
    }

    /**
     * createFromParcel always rebuilds through the Parcel constructor of this class.
     */
    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    protected String mFilterName;
    protected String mFilterTag;
    protected String mDefaultValueLabel;
    protected Type mFilterType;
    protected FilterValueModel mFilterValue;
    protected FilterValueModel mDefaultValue;
    protected int mFilterId;
    protected boolean mIsSelected;
    /**
     * A reset filter shows its default ("All") label and counts as not selected.
     */
    protected boolean mShowAllDefaultLabel = true;
    protected boolean isEnabled = true;

    /**
     * The base constructor keeps this only for LIST, MULTILEVEL and CHECKBOX filters. build()
     * hands a TREE_LIST its data after construction.
     */
    private Object mFilterExtraData;
    /**
     * When set, this text wins over every value in getTextValue. setFilterValue clears it, and so
     * does resetFilter on an enabled filter.
     */
    private String mTextValue;
    private boolean mEnableEmpty;
    private boolean mIsVisible = true;
    private boolean mIsStartOfNewGroup;
    /**
     * This flag and mIsUserFilters are not written to the parcel, so both read false after a
     * restore.
     */
    private boolean mIsFromPreviousState;
    private boolean mIsUserFilters;

    protected Filter() {
    }

    /**
     * For CHECKBOX, an empty label stays empty; only LIST and MULTILEVEL get the "All" fallback.
     * updateEnabled then disables a filter whose entity adapter has no rows, unless
     * setEnableEmpty(true) was used.
     */
    protected Filter(FilterBuilder builder) {
        mFilterType = builder.mType;
        mFilterId = builder.mId;
        mFilterTag = builder.mTag;
        mFilterName = builder.mName;
        mDefaultValueLabel = builder.mDefaultLabel;
        mEnableEmpty = builder.mEnableEmpty;
        mIsStartOfNewGroup = builder.mIsStartOfNewGroup;
        if (mFilterType == Type.LIST || mFilterType == Type.MULTILEVEL || mFilterType == Type.CHECKBOX) {
            if (TextUtils.isEmpty(mDefaultValueLabel) && mFilterType != Type.CHECKBOX) {
                // Example: a LIST filter built without a label shows the app's "All" string until
                // a value is picked.
                mDefaultValueLabel = CoreApplication.getContext().getString(R.string.c_svm_label_all);
            }
            mFilterExtraData = builder.mExtraData;
            updateEnabled();
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: four strings, the two value
     * models, the id, then six flag bytes. Both sides must change together.
     */
    protected Filter(Parcel in) {
        String[] data = new String[4];
        in.readStringArray(data);
        mFilterName = data[0];
        mFilterTag = data[1];
        mDefaultValueLabel = data[2];
        mFilterType = Type.valueOf(data[3]);
        // Element 0 is the picked value and element 1 the default; either may be null.
        Object[] values = in.readArray(Filter.class.getClassLoader());
        mFilterValue = (FilterValueModel) values[0];
        mDefaultValue = (FilterValueModel) values[1];
        mFilterId = in.readInt();
        byte[] flags = new byte[6];
        in.readByteArray(flags);
        mIsSelected = flags[0] == 1;
        mShowAllDefaultLabel = flags[1] == 1;
        isEnabled = flags[2] == 1;
        mEnableEmpty = flags[3] == 1;
        mIsVisible = flags[4] == 1;
        mIsStartOfNewGroup = flags[5] == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written by its name, and Type.valueOf throws for a name that no longer
        // exists, so renaming a constant breaks restoring states saved under the old name.
        dest.writeStringArray(new String[]{mFilterName, mFilterTag, mDefaultValueLabel, mFilterType.name()});
        dest.writeArray(new Object[]{mFilterValue, mDefaultValue});
        dest.writeInt(mFilterId);
        // The byte order must match flags[0..5] in the Parcel constructor: selected,
        // show-all-label, enabled, enable-empty, visible, start-of-group.
        dest.writeByteArray(new byte[]{(byte) (mIsSelected ? 1 : 0), (byte) (mShowAllDefaultLabel ? 1 : 0),
                (byte) (isEnabled ? 1 : 0), (byte) (mEnableEmpty ? 1 : 0), (byte) (mIsVisible ? 1 : 0),
                (byte) (mIsStartOfNewGroup ? 1 : 0)});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFilterId() {
        return mFilterId;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public String getFilterTag() {
        return mFilterTag;
    }

    public Type getFilterType() {
        return mFilterType;
    }

    public FilterValueModel getFilterValue() {
        return mFilterValue;
    }

    /**
     * Stores the picked value; a filter with a value counts as selected. For list filters the
     * matching row of the adapter is marked as well.
     */
    public void setFilterValue(FilterValueModel filterValue) {
        // A null value unselects the filter. Dropping the text override lets getTextValue follow
        // the new value. For a ListAdapter, the row at the position the adapter reports for this
        // value gets marked.
        mFilterValue = filterValue;
        mIsSelected = filterValue != null;
        mTextValue = null;
        selectValueInAdapter();
    }

    public FilterValueModel getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * The value a reset filter falls back to; an unselected filter shows and holds it.
     */
    public void changeDefaultValue(FilterValueModel defaultValue) {
        // A null default keeps the old label. A selected filter keeps its picked value and only
        // its fallback changes; an unselected one takes the default at once and marks it in the
        // adapter.
        mDefaultValue = defaultValue;
        if (defaultValue != null) {
            mDefaultValueLabel = defaultValue.getFilterTextValue();
        }
        if (!mIsSelected) {
            mFilterValue = defaultValue;
            selectValueInAdapter();
        }
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    public boolean isStartOfNewGroup() {
        return mIsStartOfNewGroup;
    }

    public void setIsStartOfNewGroup(boolean isStartOfNewGroup) {
        mIsStartOfNewGroup = isStartOfNewGroup;
    }

    public boolean isFromPreviousState() {
        return mIsFromPreviousState;
    }

    /**
     * Marks a value restored from a saved screen state, which a custom filter view applies once
     * when it is built.
     */
    public void setFromPreviousState(boolean fromPreviousState) {
        mIsFromPreviousState = fromPreviousState;
    }

    public boolean isUserFilters() {
        return mIsUserFilters;
    }

    public void setIsUserFilters(boolean isUserFilters) {
        mIsUserFilters = isUserFilters;
    }

    /**
     * Order of precedence: override text, then the picked value if selected, then the default
     * value's text, then the default label. Example: an unselected LIST filter with no default
     * value shows its "All" label.
     */
    public String getTextValue() {
        if (mTextValue != null) {
            return mTextValue;
        }
        if (mIsSelected && mFilterValue != null) {
            return mFilterValue.getFilterTextValue();
        }
        return mDefaultValue != null ? mDefaultValue.getFilterTextValue() : mDefaultValueLabel;
    }

    public void setTextValue(String value) {
        mTextValue = value;
    }

    public Object getFilterExtraData() {
        return mFilterExtraData;
    }

    /**
     * Gives a (restored) filter its data again, e.g. a fresh adapter after recreation.
     */
    public void resetFilterExtraData(Object extraData) {
        // A null argument is ignored and the current data stays. New data re-runs the
        // empty-adapter check and marks the held value in the new adapter, which is how a restored
        // value shows again in a fresh list.
        if (extraData != null) {
            mFilterExtraData = extraData;
            updateEnabled();
            selectValueInAdapter();
        }
    }

    /**
     * Clears the picked value; the filter falls back to its default value.
     */
    public void resetFilter(boolean silentChanges) {
        // A disabled filter is left as it is. With mShowAllDefaultLabel true (its initial value)
        // the filter ends unselected; with it false, the restored default counts as a selection.
        if (isEnabled) {
            mIsSelected = !mShowAllDefaultLabel;
            mFilterValue = mDefaultValue;
            mTextValue = null;
            selectValueInAdapter();
        }
    }

    /**
     * A CHECKBOX needs no data; any other type is valid only once extra data is present, for
     * example after resetFilterExtraData on a restored filter.
     */
    public boolean isFilterValid() {
        return mFilterType == Type.CHECKBOX || mFilterExtraData != null;
    }

    /**
     * Whether picking a value opens a nested level in the panel.
     */
    public boolean isDepth() {
        return mFilterType != Type.CHECKBOX;
    }

    public void setFilterView(FilterViewFragment filterView) {
        filterView.setFilter(this);
    }

    /**
     * Only an EntityListAdapter is checked, and only without setEnableEmpty. An empty adapter
     * disables the filter and a filled one enables it again; any other data leaves isEnabled
     * unchanged.
     */
    private void updateEnabled() {
        if (mFilterExtraData instanceof EntityListAdapter && !mEnableEmpty) {
            isEnabled = !((EntityListAdapter<?>) mFilterExtraData).isEmpty();
        }
    }

    /**
     * For a null value, -1 is passed to clear the marked row; otherwise the adapter is asked for
     * the value's position.
     */
    private void selectValueInAdapter() {
        if (mFilterExtraData instanceof ListAdapter) {
            ListAdapter<?> adapter = (ListAdapter<?>) mFilterExtraData;
            adapter.setSelection(mFilterValue == null ? -1 : adapter.getPosition(mFilterValue));
        }
    }

    /**
     * Type, id and tag are fixed at creation; the other settings are optional and chain.
     */
    public static class FilterBuilder {
        private final Type mType;
        private final int mId;
        private final String mTag;
        private String mName;
        private String mDefaultLabel;
        private Object mExtraData;
        private String mSqlSource;
        private boolean mEnableEmpty;
        private boolean mIsStartOfNewGroup;
        private boolean mIsMlSqlSupport;

        public FilterBuilder(Type type, int id, String tag) {
            mType = type;
            mId = id;
            mTag = tag;
        }

        public FilterBuilder setFilterName(String name) {
            mName = name;
            return this;
        }

        /**
         * The resource is resolved at call time through the application context, so the name is
         * stored as a plain string.
         */
        public FilterBuilder setFilterName(int nameResId) {
            mName = CoreApplication.getContext().getString(nameResId);
            return this;
        }

        public FilterBuilder setFilterExtraData(Object extraData) {
            mExtraData = extraData;
            return this;
        }

        public FilterBuilder setFilterDefaultLabel(String label) {
            mDefaultLabel = label;
            return this;
        }

        /**
         * Keeps a list filter enabled even when its adapter has no rows.
         */
        public FilterBuilder setEnableEmpty(boolean enableEmpty) {
            mEnableEmpty = enableEmpty;
            return this;
        }

        public FilterBuilder setIsStartOfNewGroup(boolean isStartOfNewGroup) {
            mIsStartOfNewGroup = isStartOfNewGroup;
            return this;
        }

        public String getFilterDefaultLabel() {
            return mDefaultLabel;
        }

        /**
         * Typed views of the extra data: each returns null when the data is unset or of another
         * class.
         */
        public CustomViewFilter getCustomViewFilter() {
            return mExtraData instanceof CustomViewFilter ? (CustomViewFilter) mExtraData : null;
        }

        public EntityListAdapter<?> getFilterAdapter() {
            return mExtraData instanceof EntityListAdapter ? (EntityListAdapter<?>) mExtraData : null;
        }

        public String getSqlSource() {
            return mSqlSource;
        }

        public boolean isIsMlSqlSupport() {
            return mIsMlSqlSupport;
        }

        /**
         * TREE_LIST gets its data through setFilterExtraData after construction, since the base
         * constructor keeps extra data only for LIST, MULTILEVEL and CHECKBOX. Those three types
         * fall through to a plain Filter.
         */
        public Filter build() {
            switch (mType) {
                case CUSTOM_VIEW:
                case CUSTOM_VIEW_EMPTY:
                case FAVORITES:
                    return new CustomFilter(this);
                case TREE_LIST:
                    TreeListFilter<?> treeListFilter = new TreeListFilter<>(this);
                    if (mExtraData != null) {
                        treeListFilter.setFilterExtraData(mExtraData);
                    }
                    return treeListFilter;
                case MULTISELECTLIST:
                    return new MultiSelectListFilter(this);
                default:
                    return new Filter(this);
            }
        }
    }
}
