/*
 * A filter over a tree of selectable items: the chosen nodes live in a TreeListValueModel, and the
 * tree data lives in a TreeAdapter supplied after construction. The adapter decides whether the
 * filter is enabled, the value decides whether it counts as selected, and the shown text is either
 * the comma-joined names of the selected nodes or the default label. An expanded flag is kept for
 * the view and saved with the rest of the state. The adapter itself is never parceled, so
 * isFilterValid is false after a restore until one is set.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.treelist;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.TreeAdapter;

import java.util.List;

public class TreeListFilter<T extends ITLWValueModel> extends Filter {

    private TreeAdapter<T> mFilterAdapter;

    private boolean mIsExpanded;

    public static final Parcelable.Creator<TreeListFilter> CREATOR = new Parcelable.Creator<TreeListFilter>() {
        @Override
        public TreeListFilter createFromParcel(Parcel source) {
            return new TreeListFilter(source);
        }

        @Override
        public TreeListFilter[] newArray(int size) {
            return new TreeListFilter[size];
        }
    };

    public TreeListFilter(FilterBuilder builder) {
        super(builder);
        mDefaultValueLabel = (TextUtils.isEmpty(builder.getFilterDefaultLabel())) ? CoreApplication
                .getContext().getString(R.string.c_svm_label_all) : builder.getFilterDefaultLabel();
    }

    /**
     * Mirrors writeToParcel field by field. The value and the default value are each preceded by a
     * presence byte, so a null model is written as a single 0 and read back as null.
     */
    private TreeListFilter(Parcel in) {
        String[] filterData = new String[4];
        in.readStringArray(filterData);
        this.mFilterName = filterData[0];
        this.mFilterTag = filterData[1];
        this.mDefaultValueLabel = filterData[2];
        this.mFilterType = Type.valueOf(filterData[3]);
        if (in.readByte() == 1) {
            this.mFilterValue = in.readParcelable(FilterValueModel.class.getClassLoader());
        } else {
            this.mFilterValue = null;
        }
        if (in.readByte() == 1) {
            this.mDefaultValue = in.readParcelable(FilterValueModel.class.getClassLoader());
        } else {
            this.mDefaultValue = null;
        }
        this.mFilterId = in.readInt();
        this.mIsSelected = in.readByte() == 1;
        this.mShowAllDefaultLabel = in.readByte() == 1;
        mIsExpanded = in.readByte() == 1;
    }

    @Override
    public Object getFilterExtraData() {
        return mFilterAdapter;
    }

    public void setFilterExtraData(Object adapter) {
        mFilterAdapter = (TreeAdapter<T>) adapter;
        // An adapter with no items disables the filter, and resetFilter then leaves that adapter
        // alone. The argument must not be null here, because getItemCount is called on it.
        isEnabled = (mFilterAdapter.getItemCount() > 0) ? true : false;
    }

    @Override
    public void setFilterValue(FilterValueModel filterValue) {
        mFilterValue = filterValue;
        if (mFilterValue != null) {
            List<ITLWValueModel> itlwValueModelList = ((TreeListValueModel) mFilterValue).getSelectedItems();
            // A value with a null or empty item list counts as not selected.
            mIsSelected = itlwValueModelList != null && !itlwValueModelList.isEmpty();
        } else {
            mIsSelected = false;
        }
    }

    @Override
    public void resetFilter(boolean silentChanges) {
        if (isEnabled) {
            // After a reset the filter still counts as selected unless the all-items default label
            // flag is set.
            mIsSelected = !mShowAllDefaultLabel;
            mFilterAdapter.reset(silentChanges);
        }
        // The stored value is emptied even when the filter is disabled, and the expanded state
        // always collapses.
        if (mFilterValue != null) {
            ((TreeListValueModel) mFilterValue).clearData();
        }
        mIsExpanded = false;
    }

    public void setExpanded(boolean expanded) {
        mIsExpanded = expanded;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    @Override
    public void resetFilterExtraData(Object extraData) {
        if (extraData != null) {
            TreeAdapter<T> oldAdapter = mFilterAdapter;
            mFilterAdapter = (TreeAdapter<T>) extraData;
            // The replacement adapter inherits the cached items and work list of the one it
            // replaces, so a new adapter instance keeps the loaded tree. A null argument leaves
            // the current adapter in place.
            if (oldAdapter != null) {
                mFilterAdapter.setCachedItems(oldAdapter.getCachedItems());
                mFilterAdapter.setWorkList(oldAdapter.getWorkList());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{this.mFilterName, this.mFilterTag, this.mDefaultValueLabel, this.mFilterType.name()});

        if (this.mFilterValue != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.mFilterValue, 0);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mDefaultValue != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.mDefaultValue, 0);
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeInt(this.mFilterId);
        dest.writeByte((byte) ((this.mIsSelected) ? 1 : 0));
        dest.writeByte((byte) ((this.mShowAllDefaultLabel) ? 1 : 0));
        dest.writeByte((byte) ((this.mIsExpanded) ? 1 : 0));
    }

    @Override
    public boolean isDepth() {
        return false;
    }

    @Override
    public boolean isFilterValid() {
        return mFilterAdapter != null;
    }

    @Override
    public String getTextValue() {
        if (mFilterValue != null) {
            String name = ((TreeListValueModel) mFilterValue).getName();
            // A value with no selected items returns a null name, which falls back to the default
            // label; two items named A and B give "A, B".
            return (name == null) ? mDefaultValueLabel : name;
        } else {
            return mDefaultValueLabel;
        }
    }
}
