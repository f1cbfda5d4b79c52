package com.solroren.sw.supervisor.inventorization.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of a supervisor POS equipment list (warehouse inventory, warehouse repairs) kept across
 * recreation: the type (POS group) and model (POS type) filters, brand, inventory status, the
 * incomplete-items flag, the SQL condition of the check rules, search and sort order. The list
 * commands build their queries from it. -1 means no type, model or brand; -10 no status.
 */
public class ListStateHolder implements Parcelable {
    public static final int CUSTOM_SORT_TYPE_ASC = 1001;
    public static final int CUSTOM_SORT_TYPE_DESC = 1002;
    public static final int CUSTOM_SORT_BRAND_ASC = 1003;
    public static final int CUSTOM_SORT_BRAND_DESC = 1004;
    public static final int CUSTOM_SORT_MODEL_ASC = 1005;
    public static final int CUSTOM_SORT_MODEL_DESC = 1006;
    public static final int CUSTOM_SORT_SERIAL_ASC = 1007;
    public static final int CUSTOM_SORT_SERIAL_DESC = 1008;

    public long mTypeId = -1;
    public long mModelId = -1;
    public int mBrandId = -1;
    public int mInventoryStatus = -10;
    public boolean mIncompleteFilterSelected;
    public String mRulesFilterExpression;
    public String mSearchQuery;
    public String mSortString;

    public ListStateHolder() {
    }

    /**
     * Clears the filters; search and sort order stay.
     */
    public void reset() {
        mTypeId = -1;
        mModelId = -1;
        mBrandId = -1;
        mInventoryStatus = -10;
        mIncompleteFilterSelected = false;
        mRulesFilterExpression = null;
    }

    protected ListStateHolder(Parcel in) {
        mTypeId = in.readLong();
        mModelId = in.readLong();
        mBrandId = in.readInt();
        mInventoryStatus = in.readInt();
        mIncompleteFilterSelected = in.readByte() != 0;
        mRulesFilterExpression = in.readString();
        mSearchQuery = in.readString();
        mSortString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTypeId);
        dest.writeLong(mModelId);
        dest.writeInt(mBrandId);
        dest.writeInt(mInventoryStatus);
        dest.writeByte((byte) (mIncompleteFilterSelected ? 1 : 0));
        dest.writeString(mRulesFilterExpression);
        dest.writeString(mSearchQuery);
        dest.writeString(mSortString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListStateHolder> CREATOR = new Creator<ListStateHolder>() {
        @Override
        public ListStateHolder createFromParcel(Parcel in) {
            return new ListStateHolder(in);
        }

        @Override
        public ListStateHolder[] newArray(int size) {
            return new ListStateHolder[size];
        }
    };
}
