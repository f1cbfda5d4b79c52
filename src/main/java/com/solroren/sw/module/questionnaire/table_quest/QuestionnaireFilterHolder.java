/*
 * Holds a questionnaire list's filter state as a Parcelable: the business-object type, the chosen
 * product info, category, group and type ids, a UPL id string, a search order and a sort string.
 * The three ids use -1 for "all". writeToParcel and the Parcel constructor must handle the fields
 * in the same order. resetFilter clears the product info, the three ids and the UPL ids, but keeps
 * the business-object type, search order and sort string.
 */
package com.solroren.sw.module.questionnaire.table_quest;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;

public class QuestionnaireFilterHolder implements Parcelable {

    /**
     * A -1 sentinel meaning no restriction. It is the starting value of each id and the value
     * resetFilter restores.
     */
    public static final int CATEGORIES_ALL = -1;
    public static final int GROUPS_ALL = -1;
    public static final int TYPES_ALL = -1;
    private int mBOType;
    private ProductFiltersTreeAdapter.ProductInfoModel mFilterProductInfo;
    private long mCategoryId = CATEGORIES_ALL;
    private long mGroupId = GROUPS_ALL;
    private long mTypeId = TYPES_ALL;
    private String mUplIds;
    /**
     * Starts as an empty string, while mSortString and mUplIds start as null.
     */
    private String mSearchOrder = "";
    private String mSortString;

    public QuestionnaireFilterHolder(int boType) {
        mBOType = boType;
    }

    public int getBOType() {
        return mBOType;
    }

    public ProductFiltersTreeAdapter.ProductInfoModel getFilterProductInfo() {
        return mFilterProductInfo;
    }

    public void setFilterProductInfo(ProductFiltersTreeAdapter.ProductInfoModel filterProductInfo) {
        mFilterProductInfo = filterProductInfo;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    public long getTypeId() {
        return mTypeId;
    }

    public void setTypeId(long typeId) {
        mTypeId = typeId;
    }

    public String getUplIds() {
        return mUplIds;
    }

    public void setUplIds(String uplIds) {
        mUplIds = uplIds;
    }

    public String getSearchOrder() {
        return mSearchOrder;
    }

    public void setSearchOrder(String searchOrder) {
        mSearchOrder = searchOrder;
    }

    public String getSortString() {
        return mSortString;
    }

    public void setSortString(String sortString) {
        mSortString = sortString;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other.
     */
    protected QuestionnaireFilterHolder(Parcel in) {
        mBOType = in.readInt();
        // The ProductInfoModel class loader lets the nested Parcelable be rebuilt. A null value
        // written out is read back as null.
        mFilterProductInfo = in.readParcelable(ProductFiltersTreeAdapter.ProductInfoModel.class.getClassLoader());
        mCategoryId = in.readLong();
        mGroupId = in.readLong();
        mTypeId = in.readLong();
        mUplIds = in.readString();
        mSearchOrder = in.readString();
        mSortString = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBOType);
        dest.writeParcelable(mFilterProductInfo, flags);
        dest.writeLong(mCategoryId);
        dest.writeLong(mGroupId);
        dest.writeLong(mTypeId);
        dest.writeString(mUplIds);
        dest.writeString(mSearchOrder);
        dest.writeString(mSortString);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<QuestionnaireFilterHolder> CREATOR = new Creator<QuestionnaireFilterHolder>() {
        @Override
        public QuestionnaireFilterHolder createFromParcel(Parcel in) {
            return new QuestionnaireFilterHolder(in);
        }

        @Override
        public QuestionnaireFilterHolder[] newArray(int size) {
            return new QuestionnaireFilterHolder[size];
        }
    };

    /**
     * Each -1 equals the matching *_ALL constant. The search order and sort string survive the
     * reset.
     */
    public void resetFilter() {
        mFilterProductInfo = null;
        mCategoryId = -1;
        mGroupId = -1;
        mTypeId = -1;
        mUplIds = null;
    }
}
