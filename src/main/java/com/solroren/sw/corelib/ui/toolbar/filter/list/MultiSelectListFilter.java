/*
 * A filter that lets the user pick several list entries and keeps the chosen set in two places:
 * the list adapter, which shows the selection, and the MultiSelectValue held as the filter value.
 * setFilterValue and resetFilterExtraData copy the value's selection into the adapter, and
 * resetFilter clears both, so the two stay in step. The adapter is not written to the Parcel, so a
 * restored filter reports invalid until resetFilterExtraData gives it one.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

public class MultiSelectListFilter extends Filter {

    private EntityListAdapter<?> mFilterAdapter;
    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public MultiSelectListFilter createFromParcel(Parcel source) {
            return new MultiSelectListFilter(source);
        }

        @Override
        public MultiSelectListFilter[] newArray(int size) {
            return new MultiSelectListFilter[size];
        }
    };

    public MultiSelectListFilter(FilterBuilder builder) {
        super(builder);
        mFilterAdapter = builder.getFilterAdapter();
        // An empty or missing builder label falls back to the shared c_svm_label_all string.
        mDefaultValueLabel = (TextUtils.isEmpty(builder.getFilterDefaultLabel())) ? CoreApplication
                .getContext().getString(R.string.c_svm_label_all) : builder.getFilterDefaultLabel();
    }

    public MultiSelectListFilter(Parcel in) {
        // Reads fields in the same order writeToParcel writes them: four strings, then the two
        // value models as one Object array, then the id, then two flag bytes.
        String[] valueArray = new String[4];
        in.readStringArray(valueArray);
        this.mFilterName = valueArray[0];
        this.mFilterTag = valueArray[1];
        this.mDefaultValueLabel = valueArray[2];
        this.mFilterType = Type.valueOf(valueArray[3]);

        // Read mFilterValue and mDefaultValue
        Object[] valuesToParse = in.readArray(Filter.class.getClassLoader());
        this.mFilterValue = (FilterValueModel) valuesToParse[0];
        this.mDefaultValue = (FilterValueModel) valuesToParse[1];

        this.mFilterId = in.readInt();
        byte[] otherValues = new byte[2];
        in.readByteArray(otherValues);
        this.mIsSelected = otherValues[0] == 1;
        this.mShowAllDefaultLabel = otherValues[1] == 1;
    }

    @Override
    public EntityListAdapter<?> getFilterExtraData() {
        return mFilterAdapter;
    }

    @Override
    public void resetFilter(boolean silentChanges) {
        // Clearing happens only while the filter is enabled; a disabled filter keeps both its
        // adapter selection and its value selection.
        if (isEnabled) {
            mIsSelected = false;
            ((MultiSelectListAdapter) mFilterAdapter).deSelectAll();
            if (mFilterValue != null) {
                ((MultiSelectValue) mFilterValue).deselectAll();
            }
        }
    }

    @Override
    public void resetFilterExtraData(Object extraData) {
        // FIXME: need to avoid cast down
        if (extraData instanceof EntityListAdapter) {
            // The new adapter starts with the current value's selection, so the list shows what
            // was picked before the adapter was replaced.
            mFilterAdapter = (EntityListAdapter<?>) extraData;
            if (mFilterValue != null) {
                ((MultiSelectListAdapter) mFilterAdapter).setSelection(((MultiSelectValue) mFilterValue).getSelected());
            }
        }
    }

    @Override
    public void setFilterValue(FilterValueModel filterValue) {
        // The base setter runs first so mFilterValue holds the new model before its selection is
        // pushed into the adapter. With no adapter yet, the selection is applied later by
        // resetFilterExtraData.
        super.setFilterValue(filterValue);
        if (mFilterAdapter != null && mFilterValue != null) {
            ((MultiSelectListAdapter) mFilterAdapter).setSelection(((MultiSelectValue) mFilterValue).getSelected());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{this.mFilterName, this.mFilterTag, this.mDefaultValueLabel, this.mFilterType.name()});
        dest.writeArray(new Object[]{this.mFilterValue, this.mDefaultValue});
        dest.writeInt(this.mFilterId);
        // Booleans are written as bytes 1 and 0 because the reader compares each byte with 1.
        dest.writeByteArray(new byte[]{(byte) (this.mIsSelected ? 1 : 0), (byte) (this.mShowAllDefaultLabel ? 1 : 0)});
    }

    @Override
    public String getTextValue() {
        // The default label is shown when nothing is selected or when all of several items are selected
        boolean showDefaultLabel =
                !isSelected() || ((MultiSelectListAdapter) mFilterAdapter).getSelection().size() != 1
                        && ((MultiSelectListAdapter) mFilterAdapter).getAllModels().size() == ((MultiSelectListAdapter) mFilterAdapter).getSelection().size();
        // Example: with three models and all three selected, the default label is shown. With one
        // model out of one selected, the selection size equals 1, so the value's own text is shown
        // instead.
        return showDefaultLabel ? mDefaultValueLabel : mFilterValue.getFilterTextValue();
    }

    @Override
    public boolean isFilterValid() {
        return mFilterAdapter != null;
    }
}
