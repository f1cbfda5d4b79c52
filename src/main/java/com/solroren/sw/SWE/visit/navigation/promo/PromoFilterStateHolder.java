/*
 * Carries the promo list's filter state, meaning the chosen client and brand ids, search text and
 * a raw SQL sort fragment, which DbPromoActivitiesListCmd reads to rebuild its query. As a
 * Parcelable it lets Android save and restore that state; the assortment flag is fixed at
 * construction, the rest changes through setters.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import android.os.Parcel;
import android.os.Parcelable;

public class PromoFilterStateHolder implements Parcelable {

    private final boolean mHideAssortmentPromos;
    private int mPromoClient;
    private int mPromoBrand;
    private String mSortOrder;
    private String mSearchFilter;

    /**
     * Raw ORDER BY fragments: names use Android's LOCALIZED collation, dates compare DateFrom as
     * local start of day through julianday.
     */
    public static final String SORT_ASC_NAME = " pa.Name COLLATE LOCALIZED ASC ";
    public static final String SORT_DESC_NAME = " pa.Name COLLATE LOCALIZED DESC ";
    public static final String SORT_ASC_DATE = " julianday(DateFrom, 'localtime', 'start of day') ASC ";
    public static final String SORT_DESC_DATE = " julianday(DateFrom, 'localtime', 'start of day') DESC ";

    /**
     * A new holder sorts by ascending date, with client and brand 0 and a null search text.
     */
    public PromoFilterStateHolder(boolean hideAssortmentPromos) {
        mHideAssortmentPromos = hideAssortmentPromos;
        mSortOrder = SORT_ASC_DATE;
    }

    /**
     * Clears only client and brand; sort order and search text are kept.
     */
    public void resetDefaultFiltering() {
        mPromoClient = 0;
        mPromoBrand = 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes: flag byte, client, brand, sort, search;
     * changing one side alone shifts every later value.
     */
    protected PromoFilterStateHolder(Parcel in) {
        this.mHideAssortmentPromos = in.readByte() != 0;
        this.mPromoClient = in.readInt();
        this.mPromoBrand = in.readInt();
        this.mSortOrder = in.readString();
        this.mSearchFilter = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.mHideAssortmentPromos ? 1 : 0));
        dest.writeInt(this.mPromoClient);
        dest.writeInt(this.mPromoBrand);
        dest.writeString(this.mSortOrder);
        dest.writeString(this.mSearchFilter);
    }

    public static final Parcelable.Creator<PromoFilterStateHolder> CREATOR = new Parcelable.Creator<PromoFilterStateHolder>() {
        @Override
        public PromoFilterStateHolder createFromParcel(Parcel source) {
            return new PromoFilterStateHolder(source);
        }

        @Override
        public PromoFilterStateHolder[] newArray(int size) {
            return new PromoFilterStateHolder[size];
        }
    };

    public boolean hideAssortmentPromos() {
        return mHideAssortmentPromos;
    }

    public int getPromoClient() {
        return mPromoClient;
    }

    public void setPromoClient(int promoClient) {
        mPromoClient = promoClient;
    }

    public int getPromoBrand() {
        return mPromoBrand;
    }

    public void setPromoBrand(int promoBrand) {
        mPromoBrand = promoBrand;
    }

    public String getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    public String getSearchFilter() {
        return mSearchFilter;
    }

    public void setSearchFilter(String searchFilter) {
        mSearchFilter = searchFilter;
    }
}
