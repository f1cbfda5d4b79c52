/*
 * Holds one content record and its status flags and passes it between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must list the fields in the same
 * order, because the Parcel stores values by position, not by name.
 */
package com.solroren.dbProviders.mainDb.content;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentModel implements Parcelable {

    public String mContentId; // PK

    public String mContentName;

    public String mDescription;

    public int mStatus;

    public int mReadyToUse;

    public int mSyncStatus;

    public String mEntityId;

    public int mEntityTypeId;

    public boolean mDeactivated;

    public String mTmpName;

    public boolean mFromTmp;

    public ContentModel() {
    }

    /**
     * Private, so instances are rebuilt from a Parcel only through CREATOR. Each boolean was
     * written as an int, so any nonzero value reads back as true.
     */
    private ContentModel(Parcel in) {
        mContentId = in.readString();
        mContentName = in.readString();
        mDescription = in.readString();
        mStatus = in.readInt();
        mReadyToUse = in.readInt();
        mSyncStatus = in.readInt();
        mEntityId = in.readString();
        mEntityTypeId = in.readInt();
        mDeactivated = in.readInt() != 0;
        mTmpName = in.readString();
        mFromTmp = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mContentId);
        dest.writeString(mContentName);
        dest.writeString(mDescription);
        dest.writeInt(mStatus);
        dest.writeInt(mReadyToUse);
        dest.writeInt(mSyncStatus);
        dest.writeString(mEntityId);
        dest.writeInt(mEntityTypeId);
        // Booleans go out as full ints, 1 or 0, rather than bytes as in ContentFileModel; reader
        // and writer must agree on this width.
        dest.writeInt(mDeactivated ? 1 : 0);
        dest.writeString(mTmpName);
        dest.writeInt(mFromTmp ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to recreate ContentModel objects, and arrays of them, from a Parcel.
     */
    public static final Creator<ContentModel> CREATOR = new Creator<ContentModel>() {
        @Override
        public ContentModel createFromParcel(Parcel source) {
            return new ContentModel(source);
        }

        @Override
        public ContentModel[] newArray(int size) {
            return new ContentModel[size];
        }
    };
}
