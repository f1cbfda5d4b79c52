/*
 * Parcel layout is search, sort, then each classifier list preceded by a presence flag. The Parcel
 * constructor reads them back in that order, and RequestProductListFilterStateHolder appends its
 * switches after them. The setters accept ids of any type and store them as strings.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters of a van selling document's products: search, sort and the product classifier (groups,
 * categories, types; null for all). Kept across recreation.
 */
public class ProductsFilterStateHolder implements Parcelable {

    /**
     * null until set, like the sort order below.
     */
    private String mSearch;
    private String mSortOrder;
    /**
     * A null list means no restriction on that classifier. An empty list is kept as empty, not
     * turned into null.
     */
    private List<String> mGroups;
    private List<String> mCategories;
    private List<String> mTypes;

    public ProductsFilterStateHolder() {
    }

    protected ProductsFilterStateHolder(Parcel in) {
        mSearch = in.readString();
        mSortOrder = in.readString();
        // Each flag tells whether a list follows, so a list written as null comes back as null
        // rather than empty.
        mGroups = in.readInt() != 0 ? in.createStringArrayList() : null;
        mCategories = in.readInt() != 0 ? in.createStringArrayList() : null;
        mTypes = in.readInt() != 0 ? in.createStringArrayList() : null;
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
        // The ids are copied into a new list, so later changes to the caller's list don't alter
        // the filter.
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
     * Clears the classifier filter; search and sort stay.
     */
    public void resetDefaultFiltering() {
        mGroups = null;
        mCategories = null;
        mTypes = null;
    }

    /**
     * The classifier ids as text, as the queries take them; null for none.
     */
    private static List<String> toIds(List<?> ids) {
        // null passes through, so clearing a filter works with the same setter.
        if (ids == null)
            return null;
        List<String> result = new ArrayList<>();
        for (Object id : ids)
            result.add(String.valueOf(id));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSearch);
        dest.writeString(mSortOrder);
        // The lists are written in groups, categories, types order, which the Parcel constructor
        // must follow.
        writeIds(dest, mGroups);
        writeIds(dest, mCategories);
        writeIds(dest, mTypes);
    }

    private static void writeIds(Parcel dest, List<String> ids) {
        // A flag of 1 means a list follows, 0 means it was null.
        dest.writeInt(ids != null ? 1 : 0);
        if (ids != null)
            dest.writeStringList(ids);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this CREATOR field to rebuild the filter state from a parcel.
     */
    public static final Creator<ProductsFilterStateHolder> CREATOR = new Creator<ProductsFilterStateHolder>() {
        @Override
        public ProductsFilterStateHolder createFromParcel(Parcel in) {
            return new ProductsFilterStateHolder(in);
        }

        @Override
        public ProductsFilterStateHolder[] newArray(int size) {
            return new ProductsFilterStateHolder[size];
        }
    };
}
