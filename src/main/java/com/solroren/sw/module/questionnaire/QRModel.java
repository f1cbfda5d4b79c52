package com.solroren.sw.module.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One questionnaire with its working response: the document, the response header, the name shown
 * in the navigation, and the page the user is on. Built by DbQResponses from tmpResponsesH (working
 * set) or tblResponsesH (review), kept across configuration changes as a Parcelable.
 */
public class QRModel implements Parcelable {

    private final String mQuestionnaireId;
    private final String mResponseId;
    private final String mName;
    private final boolean mIsCompleted;
    private int mCurrentPosition;

    public QRModel(String questionnaireId, String responseId, String name, boolean isCompleted, int currentPosition) {
        mQuestionnaireId = questionnaireId;
        mResponseId = responseId;
        mName = name;
        mIsCompleted = isCompleted;
        mCurrentPosition = currentPosition;
    }

    protected QRModel(Parcel in) {
        mQuestionnaireId = in.readString();
        mResponseId = in.readString();
        mName = in.readString();
        mIsCompleted = in.readInt() != 0;
        mCurrentPosition = in.readInt();
    }

    public String getQuestionnaireId() {
        return mQuestionnaireId;
    }

    public String getResponseId() {
        return mResponseId;
    }

    public String getName() {
        return mName;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPos(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mQuestionnaireId);
        dest.writeString(mResponseId);
        dest.writeString(mName);
        dest.writeInt(mIsCompleted ? 1 : 0);
        dest.writeInt(mCurrentPosition);
    }

    public static final Creator<QRModel> CREATOR = new Creator<QRModel>() {
        @Override
        public QRModel createFromParcel(Parcel in) {
            return new QRModel(in);
        }

        @Override
        public QRModel[] newArray(int size) {
            return new QRModel[size];
        }
    };
}
