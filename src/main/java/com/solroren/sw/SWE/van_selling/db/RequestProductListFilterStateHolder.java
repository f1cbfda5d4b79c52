package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters of the products of a van selling request: search, sort, the product classifier and the
 * three "not zero" switches (van stock, warehouse stock or quantity, difference). Kept across
 * recreation.
 */
public class RequestProductListFilterStateHolder implements Parcelable {

    private String mSearch;
    private String mSortOrder;
    private List<String> mGroups;
    private List<String> mCategories;
    private List<String> mTypes;
    private boolean mVANNotNull;
    private boolean mQtyNotNull;
    private boolean mDiffNotNull;

    public RequestProductListFilterStateHolder() {
    }

    protected RequestProductListFilterStateHolder(Parcel in) {
        mSearch = in.readString();
        mSortOrder = in.readString();
        mGroups = in.readInt() != 0 ? in.createStringArrayList() : null;
        mCategories = in.readInt() != 0 ? in.createStringArrayList() : null;
        mTypes = in.readInt() != 0 ? in.createStringArrayList() : null;
        mVANNotNull = in.readByte() != 0;
        mQtyNotNull = in.readByte() != 0;
        mDiffNotNull = in.readByte() != 0;
    }

    public String getSearch() {
        return mSearch;
    }

    public void setSearch(String search) {
        mSearch = search;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    public List<String> getGroups() {
        return mGroups;
    }

    public void setGroups(List<?> groups) {
        mGroups = toIds(groups);
    }

    public List<String> getCategories() {
        return mCategories;
    }

    public void setCategories(List<?> categories) {
        mCategories = toIds(categories);
    }

    public List<String> getTypes() {
        return mTypes;
    }

    public void setTypes(List<?> types) {
        mTypes = toIds(types);
    }

    /**
     * The classifier ids as text, as the queries take them; null for none.
     */
    private static List<String> toIds(List<?> ids) {
        if (ids == null)
            return null;
        List<String> result = new ArrayList<>();
        for (Object id : ids)
            result.add(String.valueOf(id));
        return result;
    }

    public boolean isVANNotNullFiltered() {
        return mVANNotNull;
    }

    public void toggleVANNotNullDisable() {
        mVANNotNull = !mVANNotNull;
    }

    public boolean isQtyNotNullFiltered() {
        return mQtyNotNull;
    }

    public void toggleQtyNotNullDisable() {
        mQtyNotNull = !mQtyNotNull;
    }

    public boolean isDiffNotNullFiltered() {
        return mDiffNotNull;
    }

    public void toggleDiffNotNullDisable() {
        mDiffNotNull = !mDiffNotNull;
    }

    /**
     * Clears the classifier filter; search, sort and the switches stay.
     */
    public void resetDefaultFiltering() {
        mGroups = null;
        mCategories = null;
        mTypes = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSearch);
        dest.writeString(mSortOrder);
        writeIds(dest, mGroups);
        writeIds(dest, mCategories);
        writeIds(dest, mTypes);
        dest.writeByte((byte) (mVANNotNull ? 1 : 0));
        dest.writeByte((byte) (mQtyNotNull ? 1 : 0));
        dest.writeByte((byte) (mDiffNotNull ? 1 : 0));
    }

    private static void writeIds(Parcel dest, List<String> ids) {
        dest.writeInt(ids != null ? 1 : 0);
        if (ids != null)
            dest.writeStringList(ids);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RequestProductListFilterStateHolder> CREATOR = new Creator<RequestProductListFilterStateHolder>() {
        @Override
        public RequestProductListFilterStateHolder createFromParcel(Parcel in) {
            return new RequestProductListFilterStateHolder(in);
        }

        @Override
        public RequestProductListFilterStateHolder[] newArray(int size) {
            return new RequestProductListFilterStateHolder[size];
        }
    };
}
