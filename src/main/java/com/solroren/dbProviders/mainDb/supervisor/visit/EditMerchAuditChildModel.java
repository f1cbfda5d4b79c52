/*
 * Holds a visit date both as a double and as a ready-made string, and carries the pair through an
 * Android Parcel by writing and reading the two fields in one fixed order.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

import android.os.Parcel;
import android.os.Parcelable;

public class EditMerchAuditChildModel implements Parcelable
{

    public double mVisitDate;
    public String mVisitDateString;

    public EditMerchAuditChildModel()
    {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, the double first and then the
     * string. Changing one side without the other misaligns the read.
     */
    private EditMerchAuditChildModel(Parcel in)
    {
        mVisitDate = in.readDouble();
        mVisitDateString = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeDouble(mVisitDate);
        dest.writeString(mVisitDateString);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<EditMerchAuditChildModel> CREATOR = new Creator<EditMerchAuditChildModel>() {
        @Override
        public EditMerchAuditChildModel createFromParcel(Parcel in) {
            return new EditMerchAuditChildModel(in);
        }

        @Override
        public EditMerchAuditChildModel[] newArray(int size) {
            return new EditMerchAuditChildModel[size];
        }
    };
}
