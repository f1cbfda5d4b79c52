/*
 * Carries one repair request between Android components by flattening its fields into a Parcel and
 * rebuilding them in the same order. writeToParcel writes the id, the status, an array of eight
 * strings and an array of four 0/1 bytes. The private Parcel constructor, reached through CREATOR,
 * reads them back in that sequence.
 */
package com.solroren.dbProviders.mainDb.pos;

import android.os.Parcel;
import android.os.Parcelable;

public class PosRepairItemModel implements Parcelable {
    
    public long mRequestId;
    public String mCreationDate;
    public int mStatus;
    public String mRepairmentDate;
    public String mComment;
    public String mBreakages;
    public String mModelCorrection;
    public String mSerialNumberCorrection;
    public String mReleaseDateCorrection;
    public String mSPComment;

    public boolean canEditComment;
    public boolean canEditStatus;
    public boolean canDelete;
    public boolean isRepeated;

    public PosRepairItemModel() {
    }

    /**
     * Reads must follow the write order exactly, and the preallocated arrays of 8 strings and 4
     * bytes must equal the lengths written, since Parcel copies into an existing array of that
     * size.
     */
    private PosRepairItemModel(Parcel in) {
        mRequestId = in.readLong();
        mStatus = in.readInt();
        String[] strings = new String[8];
        in.readStringArray(strings);
        mCreationDate = strings[0];
        mRepairmentDate = strings[1];
        mComment = strings[2];
        mBreakages = strings[3];
        mModelCorrection = strings[4];
        mSerialNumberCorrection = strings[5];
        mReleaseDateCorrection = strings[6];
        mSPComment = strings[7];
        // Each flag arrives as one byte, and only the value 1 reads as true.
        byte[] bytes = new byte[4];
        in.readByteArray(bytes);
        canEditComment = bytes[0] == 1;
        canEditStatus = bytes[1] == 1;
        canDelete = bytes[2] == 1;
        isRepeated = bytes[3] == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mRequestId);
        dest.writeInt(mStatus);
        // This order fixes the index each field gets in the constructor, so adding a field means
        // changing both arrays and their sizes together.
        String[] strings = {mCreationDate, mRepairmentDate, mComment, mBreakages, mModelCorrection,
                mSerialNumberCorrection, mReleaseDateCorrection, mSPComment};
        dest.writeStringArray(strings);
        dest.writeByteArray(new byte[]{(byte) (canEditComment ? 1 : 0),
                (byte) (canEditStatus ? 1 : 0), (byte) (canDelete ? 1 : 0),
                (byte) (isRepeated ? 1 : 0)});
    }

    public static final Creator<PosRepairItemModel> CREATOR = new Creator<PosRepairItemModel>() {
        @Override
        public PosRepairItemModel createFromParcel(Parcel in) {
            return new PosRepairItemModel(in);
        }

        @Override
        public PosRepairItemModel[] newArray(int size) {
            return new PosRepairItemModel[size];
        }
    };

}
