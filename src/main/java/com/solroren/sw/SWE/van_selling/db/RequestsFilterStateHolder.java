package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;

/**
 * Filters of the van selling requests list: search, sort (newest first by default), creation
 * dates (today by default), van warehouse, request type and status (-1 for any). Kept across
 * recreation.
 */
public class RequestsFilterStateHolder extends VanListFilterStateHolder {

    private short mDocumentTypeId = -1;
    private short mDocumentStatus = -1;

    public RequestsFilterStateHolder() {
        setSortOrder(" CreatedDate DESC ");
    }

    protected RequestsFilterStateHolder(Parcel in) {
        super(in);
        mDocumentTypeId = (short) in.readInt();
        mDocumentStatus = (short) in.readInt();
    }

    public short getDocumentTypeId() {
        return mDocumentTypeId;
    }

    public void setDocumentTypeId(short documentTypeId) {
        mDocumentTypeId = documentTypeId;
    }

    public short getDocumentStatus() {
        return mDocumentStatus;
    }

    public void setDocumentStatus(short documentStatus) {
        mDocumentStatus = documentStatus;
    }

    /**
     * Back to today's requests of every van, type and status; search and sort stay.
     */
    @Override
    public void resetDefaultFiltering() {
        super.resetDefaultFiltering();
        mDocumentTypeId = -1;
        mDocumentStatus = -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mDocumentTypeId);
        dest.writeInt(mDocumentStatus);
    }

    public static final Creator<RequestsFilterStateHolder> CREATOR = new Creator<RequestsFilterStateHolder>() {
        @Override
        public RequestsFilterStateHolder createFromParcel(Parcel in) {
            return new RequestsFilterStateHolder(in);
        }

        @Override
        public RequestsFilterStateHolder[] newArray(int size) {
            return new RequestsFilterStateHolder[size];
        }
    };
}
