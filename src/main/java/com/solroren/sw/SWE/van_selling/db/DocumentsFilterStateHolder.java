package com.solroren.sw.SWE.van_selling.db;

import android.os.Parcel;

/**
 * Filters of the van selling documents list: search, sort (newest first by default), dates (today
 * by default), van warehouse and document type ("ot"/"dt" and the type id, null for any). Kept
 * across recreation.
 */
public class DocumentsFilterStateHolder extends VanListFilterStateHolder {

    private String mDocumentTypeId;

    public DocumentsFilterStateHolder() {
        setSortOrder(" ActionDate DESC ");
    }

    protected DocumentsFilterStateHolder(Parcel in) {
        super(in);
        mDocumentTypeId = in.readString();
    }

    public String getDocumentTypeId() {
        return mDocumentTypeId;
    }

    public void setDocumentTypeId(String documentTypeId) {
        mDocumentTypeId = documentTypeId;
    }

    /**
     * Back to today's documents of every van and type; search and sort stay.
     */
    @Override
    public void resetDefaultFiltering() {
        super.resetDefaultFiltering();
        mDocumentTypeId = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mDocumentTypeId);
    }

    public static final Creator<DocumentsFilterStateHolder> CREATOR = new Creator<DocumentsFilterStateHolder>() {
        @Override
        public DocumentsFilterStateHolder createFromParcel(Parcel in) {
            return new DocumentsFilterStateHolder(in);
        }

        @Override
        public DocumentsFilterStateHolder[] newArray(int size) {
            return new DocumentsFilterStateHolder[size];
        }
    };
}
