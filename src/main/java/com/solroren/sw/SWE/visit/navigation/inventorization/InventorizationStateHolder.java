package com.solroren.sw.SWE.visit.navigation.inventorization;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the POS inventory list kept across recreation: the SQL condition of the selected
 * check rules, which DbInventorization adds to the list query (null means no rule filter).
 */
public class InventorizationStateHolder implements Parcelable {
    public String mRulesFilter;

    public InventorizationStateHolder() {
    }

    protected InventorizationStateHolder(Parcel in) {
        mRulesFilter = in.readString();
    }

    public void reset() {
        mRulesFilter = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRulesFilter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InventorizationStateHolder> CREATOR = new Creator<InventorizationStateHolder>() {
        @Override
        public InventorizationStateHolder createFromParcel(Parcel in) {
            return new InventorizationStateHolder(in);
        }

        @Override
        public InventorizationStateHolder[] newArray(int size) {
            return new InventorizationStateHolder[size];
        }
    };
}
