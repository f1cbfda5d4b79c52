/*
 * Holds the promo list's filter state (client, brand, a sort fragment and a search string) and
 * carries it across Android Parcel boundaries. The no-argument constructor starts sorting by
 * ascending date, while the other fields start null. clearFilters resets only client and brand, so
 * the sort order and search text survive it.
 */
package com.solroren.sw.general.promo;

import android.os.Parcel;
import android.os.Parcelable;

public class PromoFilter implements Parcelable {

    /**
     * The sort constants are SQLite ordering expressions: julianday with 'start of day' compares
     * DateFrom by local calendar day, so promos starting on the same day rank equal.
     */
    public static final String SORT_ASC_DATE = " julianday(DateFrom, 'localtime', 'start of day') ASC ";
    public static final String SORT_DESC_DATE = " julianday(DateFrom, 'localtime', 'start of day') DESC ";
    /**
     * COLLATE LOCALIZED orders names by the device locale's rules rather than by raw character
     * codes.
     */
    public static final String SORT_ASC_NAME = " Name COLLATE LOCALIZED ASC ";
    public static final String SORT_DESC_NAME = " Name COLLATE LOCALIZED DESC ";

    private String mPromoClient;

    private String mPromoBrand;

    private String mSortOrder;

    private String mSearchFilter;

    public PromoFilter() {
        mSortOrder = SORT_ASC_DATE;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, because a Parcel holds
     * no field names and reordering either side would swap values.
     */
    protected PromoFilter(Parcel in) {
        mPromoClient = in.readString();
        mPromoBrand = in.readString();
        mSortOrder = in.readString();
        mSearchFilter = in.readString();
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

    public String getPromoClient() {
        return mPromoClient;
    }

    public void setPromoClient(String promoClient) {
        mPromoClient = promoClient;
    }

    public String getPromoBrand() {
        return mPromoBrand;
    }

    public void setPromoBrand(String promoBrand) {
        mPromoBrand = promoBrand;
    }

    public static final Creator<PromoFilter> CREATOR = new Creator<PromoFilter>() {
        @Override
        public PromoFilter createFromParcel(Parcel in) {
            return new PromoFilter(in);
        }

        @Override
        public PromoFilter[] newArray(int size) {
            return new PromoFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPromoClient);
        dest.writeString(mPromoBrand);
        dest.writeString(mSortOrder);
        dest.writeString(mSearchFilter);
    }

    public void clearFilters() {
        mPromoClient = null;
        mPromoBrand = null;
    }
}
