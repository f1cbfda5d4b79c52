/*
 * Holds the filter and sort choices for an order's product list and carries them between Android
 * components through a Parcel. UI code sets plain fields through getters and setters, while filter
 * strings for each UPL live in a map keyed by UPL id. The five sort fields work as one choice:
 * every sort setter calls resetSort first, so after it returns only the field just set can be
 * other than eOff. writeToParcel and the Parcel constructor must handle fields in exactly the same
 * order. resetFilter clears filters but leaves the sort state alone.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductTreeListModel;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter.ProductInfoModel;

import java.util.HashMap;

public class OrderListFilters implements Parcelable {

    /**
     * Separators for the flat string form of mUplFilters built by getStringUpls: the map {5 ->
     * "A"} becomes "5%:%A%;%".
     */
    private static final String ITEM_SEPARATOR = "%:%";
    private static final String ITEMS_SEPARATOR = "%;%";
    private ProductInfoModel mProductInfo;
    private ProductTreeListModel mProductModel;
    /**
     * resetFilter puts this back to 0, as it does for mUnit.
     */
    private int mSubCategoryId = 0;
    private int mUnit = 0;
    /**
     * Maps a UPL id to its filter string. setUpl removes a key instead of storing an empty or null
     * value. This map and the sort fields are not written to the parcel, so a restored instance
     * starts with them at their field initial values.
     */
    private HashMap<Long, String> mUplFilters = new HashMap<>();
    private String mSearchText;
    private boolean mNonZeroStock = false;
    private boolean mShowOrderedProducts = false;
    private boolean mShowRecommendedProducts = false;
    private boolean mIsQuantityFilerEnabled = false;
    private boolean mIsStockFilerEnabled = false;
    private boolean mUnmarkedDistribution = false;
    private boolean mDiscountOverused = false;
    private boolean mNegativeStocks = false;

    private String mLastSoldFilter = null;
    private String mCustomFilter = null;
    private String mFavoritesFilter = null;

    private eSortType mUplSortType = eSortType.eOff;
    private eSortType mProductSortType = eSortType.eOff;
    private eSortType mProductCodeSortType = eSortType.eOff;
    private eSortType mRecommendedOrderSortType = eSortType.eOff;
    private eSortType mStockOrderSortType = eSortType.eOff;

    private String mRulesFilterExpression = null;

    /**
     * Starts with an empty ProductInfoModel. The UPL sort is turned on ascending only when
     * ProductCache.useUPLSortBySortOrder() returns true; otherwise every sort stays eOff.
     */
    public OrderListFilters() {
        mProductInfo = new ProductInfoModel();
        if (ProductCache.useUPLSortBySortOrder())
            setUplSortType(eSortType.eAsc);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any change to one must be copied
     * to the other, or later fields will be read from the wrong bytes.
     */
    public OrderListFilters(Parcel in) {
        mProductInfo = in.readParcelable(ProductInfoModel.class.getClassLoader());
        mProductModel = in.readParcelable(ProductTreeListModel.class.getClassLoader());
        mSubCategoryId = in.readInt();
        mUnit = in.readInt();
        // Any non-zero byte reads as true, which matches the 0x01/0x00 values writeToParcel
        // writes.
        mNonZeroStock = in.readByte() != 0x00;
        mShowOrderedProducts = in.readByte() != 0x00;
        mShowRecommendedProducts = in.readByte() != 0x00;
        mIsQuantityFilerEnabled = in.readByte() != 0x00;
        mIsStockFilerEnabled = in.readByte() != 0x00;
        mUnmarkedDistribution = in.readByte() != 0x00;
        mDiscountOverused = in.readByte() != 0x00;
        mNegativeStocks = in.readByte() != 0x00;

        // each optional string is preceded by a presence flag
        if (in.readInt() > 0)
            mLastSoldFilter = in.readString();
        if (in.readInt() > 0)
            mCustomFilter = in.readString();
        if (in.readInt() > 0)
            mFavoritesFilter = in.readString();
        if (in.readInt() > 0)
            mSearchText = in.readString();
        if (in.readInt() > 0)
            mRulesFilterExpression = in.readString();
    }

    /**
     * Writes the two parcelables, the two ints, eight flag bytes, and then five optional strings,
     * each behind an int presence flag.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mProductInfo, flags);
        dest.writeParcelable(mProductModel, flags);
        dest.writeInt(mSubCategoryId);
        dest.writeInt(mUnit);
        dest.writeByte((byte) (mNonZeroStock ? 0x01 : 0x00));
        dest.writeByte((byte) (mShowOrderedProducts ? 0x01 : 0x00));
        dest.writeByte((byte) (mShowRecommendedProducts ? 0x01 : 0x00));
        dest.writeByte((byte) (mIsQuantityFilerEnabled ? 0x01 : 0x00));
        dest.writeByte((byte) (mIsStockFilerEnabled ? 0x01 : 0x00));
        dest.writeByte((byte) (mUnmarkedDistribution ? 0x01 : 0x00));
        dest.writeByte((byte) (mDiscountOverused ? 0x01 : 0x00));
        dest.writeByte((byte) (mNegativeStocks ? 0x01 : 0x00));
        // Writes 1 followed by the string, or only 0 when it is null, so the reader knows whether
        // a string follows.
        if (mLastSoldFilter != null) {
            dest.writeInt(1);
            dest.writeString(mLastSoldFilter);
        } else
            dest.writeInt(0);
        if (mCustomFilter != null) {
            dest.writeInt(1);
            dest.writeString(mCustomFilter);
        } else
            dest.writeInt(0);
        if (mFavoritesFilter != null) {
            dest.writeInt(1);
            dest.writeString(mFavoritesFilter);
        } else
            dest.writeInt(0);

        if (mSearchText != null) {
            dest.writeInt(1);
            dest.writeString(mSearchText);
        } else
            dest.writeInt(0);
        if (mRulesFilterExpression != null) {
            dest.writeInt(1);
            dest.writeString(mRulesFilterExpression);
        } else
            dest.writeInt(0);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances. newArray supports
     * unparcelling arrays.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OrderListFilters> CREATOR = new Parcelable.Creator<OrderListFilters>() {
        public OrderListFilters createFromParcel(Parcel in) {
            return new OrderListFilters(in);
        }

        public OrderListFilters[] newArray(int size) {
            return new OrderListFilters[size];
        }
    };

    /**
     * Clears the product info, the sub-category, the unit, the flags and all optional strings, but
     * removes only currUPL's entry from mUplFilters. Other UPLs' filters, the sort fields,
     * mProductModel and both enabled flags are left unchanged.
     */
    public void resetFilter(long currUPL) {
        mProductInfo.clearData();
        mSubCategoryId = 0;
        mUnit = 0;
        mUplFilters.remove(currUPL);
        mShowOrderedProducts = false;
        mShowRecommendedProducts = false;
        mSearchText = null;
        mDiscountOverused = false;
        mUnmarkedDistribution = false;
        mNonZeroStock = false;
        mNegativeStocks = false;
        mLastSoldFilter = null;
        mCustomFilter = null;
        mFavoritesFilter = null;
        mRulesFilterExpression = null;
    }

    /**
     * 0 tells Parcel this object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Replaces null with a fresh empty model, so getProductInfo returns a non-null value after
     * this call.
     */
    public void setProductInfo(ProductInfoModel ProductInfo) {
        if (ProductInfo == null) {
            mProductInfo = new ProductInfoModel();
        } else {
            mProductInfo = ProductInfo;
        }
    }

    public ProductInfoModel getProductInfo() {
        return mProductInfo;
    }

    public ProductTreeListModel getProductModel() {
        return mProductModel;
    }

    public void setProductModel(ProductTreeListModel ProductModel) {
        mProductModel = ProductModel;
    }

    public void setSubCategory(int val) {
        mSubCategoryId = val;
    }

    public int getSubCategory() {
        return mSubCategoryId;
    }

    public void setUnit(int val) {
        mUnit = val;
    }

    public int getUnit() {
        return mUnit;
    }

    /**
     * An empty or null UPL removes currentUplId's entry, so "" and null both clear the filter.
     */
    public void setUpl(long currentUplId, String UPL) {
        if (TextUtils.isEmpty(UPL)) {
            mUplFilters.remove(currentUplId);
        } else {
            mUplFilters.put(currentUplId, UPL);
        }
    }


    /**
     * Returns null when no filter is stored for this UPL id.
     */
    public String getUpl(long currentUplId) {
        return mUplFilters.get(currentUplId);
    }


    public String getRulesFilterExpression() {
        return mRulesFilterExpression;
    }

    public void setRulesFilterExpression(String RulesFilterExpression) {
        mRulesFilterExpression = RulesFilterExpression;
    }

    public void setNonZeroStock(boolean nonZeroStock) {
        mNonZeroStock = nonZeroStock;
    }

    public boolean getNonZeroStock() {
        return mNonZeroStock;
    }


    public void setUnmarkedDistribution(boolean unmarkedDistribution) {
        mUnmarkedDistribution = unmarkedDistribution;
    }

    public boolean getUnmarkedDistribution() {
        return mUnmarkedDistribution;
    }

    public void setOrderedProducts(boolean showOrderedProducts) {
        mShowOrderedProducts = showOrderedProducts;
    }

    public boolean getOrderedProducts() {
        return mShowOrderedProducts;
    }

    public void setShowRecommendedProducts(boolean value) {
        mShowRecommendedProducts = value;
    }

    public boolean getShowRecommendedProducts() {
        return mShowRecommendedProducts;
    }

    public void setSearchText(String SearchText) {
        mSearchText = SearchText;
    }

    public String getSearchText() {
        return mSearchText;
    }


    /**
     * Calling resetSort first makes the sort choices exclusive. For example, if the product sort
     * is eAsc, this call sets it to eOff before storing the UPL sort.
     */
    public void setUplSortType(eSortType UplSortType) {
        resetSort();
        mUplSortType = UplSortType;
    }

    public eSortType getUplSortType() {
        return mUplSortType;
    }

    public void setProductSortType(eSortType ProductSortType) {
        resetSort();
        mProductSortType = ProductSortType;
    }

    public eSortType getProductSortType() {
        return mProductSortType;
    }

    public void setProductCodeSortType(eSortType value) {
        resetSort();
        mProductCodeSortType = value;
    }

    public eSortType getRecommededOrderSortType() {
        return mRecommendedOrderSortType;
    }

    public void setRecommededOrderSortType(eSortType value) {
        resetSort();
        mRecommendedOrderSortType = value;
    }

    public eSortType getProductCodeSortType() {
        return mProductCodeSortType;
    }

    public void setStockOrderSortType(eSortType value) {
        resetSort();
        mStockOrderSortType = value;
    }

    public eSortType getStockOrderSortType() {
        return mStockOrderSortType;
    }



    public void setDiscountOverused(boolean discountOverused) {
        mDiscountOverused = discountOverused;
    }

    public boolean getDiscountOverused() {
        return mDiscountOverused;
    }

    public String getLastSoldFilter() {
        return mLastSoldFilter;
    }

    public void setLastSoldFilter(String lastSoldFilter) {
        mLastSoldFilter = lastSoldFilter;
    }

    public String getCustomFilter() {
        return mCustomFilter;
    }

    public String getFavoritesFilter() {
        return mFavoritesFilter;
    }

    public void setCustomFilter(String customFilter) {
        mCustomFilter = customFilter;
    }

    public void setFavoritesFilter(String favoritesFilter) {
        mFavoritesFilter = favoritesFilter;
    }

    public void setNegativeStock(boolean value) {
        mNegativeStocks = value;
    }

    public boolean getNegativeStock() {
        return mNegativeStocks;
    }


    /**
     * Sets all five sort fields to eOff. Each sort setter calls this before storing its own value.
     */
    public void resetSort() {
        mProductCodeSortType = eSortType.eOff;
        mUplSortType = eSortType.eOff;
        mProductSortType = eSortType.eOff;
        mRecommendedOrderSortType = eSortType.eOff;
        mStockOrderSortType = eSortType.eOff;
    }

    /**
     * Returns true when any of the five sort fields is not eOff.
     */
    public boolean isSortTypeChosen() {
        return mProductCodeSortType != eSortType.eOff || mUplSortType != eSortType.eOff || mProductSortType != eSortType.eOff || mRecommendedOrderSortType != eSortType.eOff || mStockOrderSortType != eSortType.eOff;
    }

    /**
     * Each entry is added as key, ITEM_SEPARATOR, value, ITEMS_SEPARATOR, so the result always
     * ends with a separator. The order of entries follows HashMap iteration. An empty map gives
     * "".
     */
    private String getStringUpls() {
        String result = "";
        for (long key : mUplFilters.keySet()) {
            result += Long.toString(key) + ITEM_SEPARATOR + mUplFilters.get(key) + ITEMS_SEPARATOR;
        }
        return result;
    }

    /**
     * String.split treats the separators as regular expressions, which works here because they
     * contain no metacharacters. split drops trailing empty strings, so the closing separator adds
     * no empty item: "5%:%A%;%7%:%B%;%" gives ["5%:%A", "7%:%B"] and puts {5 -> "A", 7 -> "B"}.
     */
    private void initUplFilters(String uplStr) {
        String[] uplItemsArr = uplStr.split(ITEMS_SEPARATOR);
        for (String uplItemStr : uplItemsArr) {
            String[] uplItems = uplItemStr.split(ITEM_SEPARATOR);
            // A key that is not numeric makes Long.parseLong throw NumberFormatException. Entries
            // are added to the current map without clearing it first.
            mUplFilters.put(Long.parseLong(uplItems[0]), uplItems[1]);
        }
    }

}
