/*
 * Carries three identifiers between Android components as a Parcelable, and its final fields mean
 * an instance never changes. The Parcel constructor reads the response id, section id and step
 * number in the order writeToParcel writes them. A field added to one must therefore be added to
 * the other at the same position.
 */
package com.solroren.sw.module.content.photo_report;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names the questionnaire step a photo report belongs to: the response, the section and the
 * step number.
 */
public class PhotoReportInfo implements Parcelable {

    public static final Parcelable.Creator<PhotoReportInfo> CREATOR = new Parcelable.Creator<PhotoReportInfo>() {
        public PhotoReportInfo createFromParcel(Parcel source) {return new PhotoReportInfo(source);}
        public PhotoReportInfo[] newArray(int size) {return new PhotoReportInfo[size];}
    };

    private final String mResponseId;
    private final String mSectionId;
    private final int mStepNumber;

    public PhotoReportInfo(String responseId, String sectionId, int stepNumber) {
        mResponseId = responseId;
        mSectionId = sectionId;
        mStepNumber = stepNumber;
    }

    protected PhotoReportInfo(Parcel in) {
        mResponseId = in.readString();
        mSectionId = in.readString();
        mStepNumber = in.readInt();
    }

    public String getResponseId() {
        return mResponseId;
    }

    public String getSectionId() {
        return mSectionId;
    }

    public int getStepNumber() {
        return mStepNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResponseId);
        dest.writeString(mSectionId);
        dest.writeInt(mStepNumber);
    }

    /**
     * Zero, because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
