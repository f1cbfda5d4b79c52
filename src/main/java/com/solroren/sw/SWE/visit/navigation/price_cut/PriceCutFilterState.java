/*
 * Holds the filter, search and sort values of the price monitoring list as a mutable object that
 * travels as a Parcelable. Setters store values exactly as given. The three product getters return
 * the chosen ids from the toolbar's product info, and return null both when there is no info and
 * when the list is empty, so a caller only needs a null check. The parcel constructor must read
 * the fields in the same order that writeToParcel writes them.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;

import java.util.List;

/**
 * Filter, search and sort state of the price monitoring list, kept across re-creation. The
 * subcategory id 0 means no subcategory filter and Integer.MAX_VALUE products without one.
 */
public class PriceCutFilterState implements Parcelable {

    /**
     * Product tree selection from the toolbar filter. Null means no product filter is set, so all
     * three product getters return null.
     */
    private ProductFiltersTreeAdapter.ProductInfoModel mFilterProductInfo;
    /**
     * A new state starts at 0, which means no subcategory filter.
     */
    private int mSubCategoryId;
    private boolean mTypeRequired;
    private boolean mPriceOutFilterEnabled;
    private String mCustomFilter;
    private String mFavoritesFilter;
    private String mRulesFilterExpression;
    private String mSearchString;
    private String mSortOrder;

    public PriceCutFilterState() {
    }

    protected PriceCutFilterState(Parcel in) {
        // readParcelable needs the model class's loader to rebuild it. This read order must mirror
        // writeToParcel exactly, so adding a field means changing both methods in the same
        // position.
        mFilterProductInfo = in.readParcelable(ProductFiltersTreeAdapter.ProductInfoModel.class.getClassLoader());
        mSubCategoryId = in.readInt();
        // Booleans travel as one byte each; any nonzero byte reads as true.
        mTypeRequired = in.readByte() != 0;
        mPriceOutFilterEnabled = in.readByte() != 0;
        mCustomFilter = in.readString();
        mFavoritesFilter = in.readString();
        mRulesFilterExpression = in.readString();
        mSearchString = in.readString();
        mSortOrder = in.readString();
    }

    public void setFilterProductInfo(ProductFiltersTreeAdapter.ProductInfoModel filterProductInfo) {
        mFilterProductInfo = filterProductInfo;
    }

    /**
     * Chosen category ids, or null when none is chosen.
     */
    public List<String> getProductCategories() {
        return mFilterProductInfo == null ? null : nullIfEmpty(mFilterProductInfo.categories);
    }

    /**
     * Works like getProductCategories. For example, groups = [] returns null, while groups = ["7"]
     * returns that same list object, not a copy.
     */
    public List<String> getProductGroups() {
        return mFilterProductInfo == null ? null : nullIfEmpty(mFilterProductInfo.groups);
    }

    public List<String> getProductTypes() {
        return mFilterProductInfo == null ? null : nullIfEmpty(mFilterProductInfo.types);
    }

    /**
     * Maps both null and empty lists to null, so callers never receive an empty list.
     */
    private static List<String> nullIfEmpty(List<String> ids) {
        return ids == null || ids.isEmpty() ? null : ids;
    }

    public int getSubCategoryId() {
        return mSubCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        mSubCategoryId = subCategoryId;
    }

    public boolean isTypeRequired() {
        return mTypeRequired;
    }

    public void setTypeRequired(boolean typeRequired) {
        mTypeRequired = typeRequired;
    }

    public boolean isPriceOutFilterEnabled() {
        return mPriceOutFilterEnabled;
    }

    public void setPriceOutFilterEnabled(boolean priceOutFilterEnabled) {
        mPriceOutFilterEnabled = priceOutFilterEnabled;
    }

    public String getCustomFilter() {
        return mCustomFilter;
    }

    public void setCustomFilter(String customFilter) {
        mCustomFilter = customFilter;
    }

    public String getFavoritesFilter() {
        return mFavoritesFilter;
    }

    public void setFavoritesFilter(String favoritesFilter) {
        mFavoritesFilter = favoritesFilter;
    }

    public String getRulesFilterExpression() {
        return mRulesFilterExpression;
    }

    public void setRulesFilterExpression(String rulesFilterExpression) {
        mRulesFilterExpression = rulesFilterExpression;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    /**
     * Clears the toolbar panel's filters; search, sort and the price column toggle stay.
     */
    public void resetFilters() {
        mFilterProductInfo = null;
        // Returns to the value a new state starts with, so no subcategory filter applies.
        mSubCategoryId = 0;
        mTypeRequired = false;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mRulesFilterExpression = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null product info is written as a null marker, and readParcelable returns it as null.
        dest.writeParcelable(mFilterProductInfo, flags);
        dest.writeInt(mSubCategoryId);
        dest.writeByte((byte) (mTypeRequired ? 1 : 0));
        dest.writeByte((byte) (mPriceOutFilterEnabled ? 1 : 0));
        dest.writeString(mCustomFilter);
        dest.writeString(mFavoritesFilter);
        dest.writeString(mRulesFilterExpression);
        dest.writeString(mSearchString);
        dest.writeString(mSortOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PriceCutFilterState> CREATOR = new Creator<PriceCutFilterState>() {
        @Override
        public PriceCutFilterState createFromParcel(Parcel in) {
            return new PriceCutFilterState(in);
        }

        @Override
        public PriceCutFilterState[] newArray(int size) {
            return new PriceCutFilterState[size];
        }
    };
}
