/*
 * Holds one inventory item's data and carries it across Android Parcel boundaries. writeToParcel
 * flattens the fields in a fixed order: a ten-string array, a nine-int array, a double, a
 * four-byte flag array, then one int. The private Parcel constructor, reached through CREATOR,
 * reads them back in that same order. Nullable boxed values are replaced with plain defaults on
 * the way out, so they arrive as those defaults rather than null. A new field must go into the
 * same position in both methods, or every later value is read from the wrong slot.
 */
package com.solroren.dbProviders.mainDb.outlets.inventorization;

import android.os.Parcel;
import android.os.Parcelable;

public class InventorizationModel implements Parcelable
{

    public String invId;
    public Integer posId;
    public String posName;
    public int technicalConditionID;
    public String technicalCondition;
    public String posGroupId;
    public String posGroupName;
    public Integer posTypeId;
    public String posTypeName;
    public Integer posBrandId;
    public String posBrandName;
    public String serial;
    public String scanCode;
    public String nfcCode;
    /**
     * Travels through the parcel as an int and is narrowed back to short by a cast on read.
     */
    public Short result;
    /**
     * clearAbsentReason sets this to -1.
     */
    public int mAbsentReason;
    public Double yearProduction;
    public boolean isContentExisting;
    /**
     * Boxed, so it can be null; a null value is parcelled as false.
     */
    public Boolean mIsBLERecognized;
    public boolean mIsQRAvailable;
    public boolean mIsQRRecognized;
    public int mIsDiamond;
    public int mIsCategoryXX;
    public int mIsForNeeds;
    public int posCategoryId;

    public InventorizationModel() {}

    /**
     * Parcelable requires this; it rebuilds single instances through the private Parcel
     * constructor and allocates typed arrays of the requested size.
     */
    public static final Parcelable.Creator<InventorizationModel> CREATOR = new Parcelable.Creator<InventorizationModel>()
    {
        @Override
        public InventorizationModel createFromParcel(Parcel in)
        {
            return new InventorizationModel(in);
        }

        @Override
        public InventorizationModel[] newArray(int size)
        {
            return new InventorizationModel[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, and the array sizes 10, 9 and 4 match what
     * it writes, so each value lands in the right field.
     */
    private InventorizationModel(Parcel in)
    {
        String[] strings = new String[10];
        in.readStringArray(strings);
        invId = strings[0];
        posName = strings[1];
        technicalCondition = strings[2];
        posGroupId = strings[3];
        posGroupName = strings[4];
        posTypeName = strings[5];
        posBrandName = strings[6];
        serial = strings[7];
        scanCode = strings[8];
        nfcCode = strings[9];

        int[] ints = new int[9];
        in.readIntArray(ints);
        // A null posId was written as -1, so it returns as Integer -1, not null; posTypeId and
        // posBrandId behave the same way.
        posId = ints[0];
        technicalConditionID = ints[1];
        posTypeId = ints[2];
        posBrandId = ints[3];
        result = (short) ints[4];
        mAbsentReason = ints[5];
        mIsDiamond = ints[6];
        mIsCategoryXX = ints[7];
        mIsForNeeds = ints[8];

        // A null yearProduction was written as 0, so it comes back as 0.0.
        yearProduction = in.readDouble();

        byte[] bytes = new byte[4];
        in.readByteArray(bytes);

        // Each flag was written as 1 or 0, and any byte other than 1 reads as false.
        isContentExisting = bytes[0] == 1;
        mIsBLERecognized = bytes[1] == 1;
        mIsQRAvailable = bytes[2] == 1;
        mIsQRRecognized = bytes[3] == 1;
        posCategoryId = in.readInt();
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        String[] strings = new String[10];
        strings[0] = invId;
        strings[1] = posName;
        strings[2] = technicalCondition;
        strings[3] = posGroupId;
        strings[4] = posGroupName;
        strings[5] = posTypeName;
        strings[6] = posBrandName;
        strings[7] = serial;
        strings[8] = scanCode;
        strings[9] = nfcCode;
        out.writeStringArray(strings);

        int[] ints = new int[9];
        // An int array can't hold null, so null boxed ids are sent as -1.
        ints[0] = posId == null ? -1 : posId;
        ints[1] = technicalConditionID;
        ints[2] = posTypeId == null ? -1 : posTypeId;
        ints[3] = posBrandId == null ? -1 : posBrandId;
        ints[4] = result;
        ints[5] = mAbsentReason;
        ints[6] = mIsDiamond;
        ints[7] = mIsCategoryXX;
        ints[8] = mIsForNeeds;
        out.writeIntArray(ints);

        out.writeDouble(yearProduction == null ? 0 : yearProduction);

        byte[] bytes = new byte[4];
        bytes[0] = (byte) (isContentExisting ? 1 : 0);
        // A null mIsBLERecognized is sent as 0, so the reader sees false.
        bytes[1] = (byte) (mIsBLERecognized != null && mIsBLERecognized ? 1 : 0);
        bytes[2] = (byte) (mIsQRAvailable ? 1 : 0);
        bytes[3] = (byte) (mIsQRRecognized ? 1 : 0);
        out.writeByteArray(bytes);
        // Written after the byte array and read last in the constructor, so it has to stay the
        // final value in both methods.
        out.writeInt(posCategoryId);
    }

    public void clearAbsentReason()
    {
        // Resets the int field to -1, which stands in for no value because an int can't be null.
        mAbsentReason = -1;
    }

    @Override
    public String toString()
    {
        // Includes all 25 fields and prints null for any unset string or boxed field.
        return "InventorizationModel{" + "invId='" + invId + '\'' +
                ", posId=" + posId +
                ", posName='" + posName + '\'' +
                ", technicalConditionID=" + technicalConditionID +
                ", technicalCondition='" + technicalCondition + '\'' +
                ", posGroupId='" + posGroupId + '\'' +
                ", posGroupName='" + posGroupName + '\'' +
                ", posTypeId=" + posTypeId +
                ", posTypeName='" + posTypeName + '\'' +
                ", posBrandId=" + posBrandId +
                ", posBrandName='" + posBrandName + '\'' +
                ", serial='" + serial + '\'' +
                ", scanCode='" + scanCode + '\'' +
                ", nfcCode='" + nfcCode + '\'' +
                ", yearProduction=" + yearProduction +
                ", result=" + result +
                ", isContentExisting=" + isContentExisting +
                ", mIsBLERecognized=" + mIsBLERecognized +
                ", mIsQRAvailable=" + mIsQRAvailable +
                ", mIsQRRecognized=" + mIsQRRecognized +
                ", mAbsentReason=" + mAbsentReason +
                ", mIsDiamond=" + mIsDiamond +
                ", mIsCategoryXX=" + mIsCategoryXX +
                ", mIsForNeeds=" + mIsForNeeds +
                ", posCategoryId=" + posCategoryId +
                '}';
    }
}
