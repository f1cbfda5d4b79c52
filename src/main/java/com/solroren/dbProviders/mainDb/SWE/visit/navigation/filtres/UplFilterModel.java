/*
 * Holds one UPL filter entry (id, name, checked, enabled) so it can be passed through an Android
 * Parcel. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres;

import android.os.Parcel;
import android.os.Parcelable;

public class UplFilterModel implements Parcelable {
    public int mFilterId;
    public String mFilterName;
    public boolean mChecked;
    public boolean mEnable;

    public UplFilterModel() {
    }

    /**
     * The read order here must stay in step with writeToParcel, or values land in the wrong
     * fields.
     */
    public UplFilterModel(Parcel in) {
        mFilterId = in.readInt();
        mFilterName = in.readString();
        mChecked = in.readByte() == 1;
        mEnable = in.readByte() == 1;
    }

    public static final Creator<UplFilterModel> CREATOR = new Creator<UplFilterModel>() {
        @Override
        public UplFilterModel createFromParcel(Parcel in) {
            return new UplFilterModel(in);
        }

        @Override
        public UplFilterModel[] newArray(int size) {
            return new UplFilterModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFilterId);
        dest.writeString(mFilterName);
        // Each boolean is stored as one byte, 1 or 0, and is read back by comparing it with 1.
        dest.writeByte((byte) (mChecked ? 1 : 0));
        dest.writeByte((byte) (mEnable ? 1 : 0));
    }
}
