/*
 * Parcelable state of the catalog list, written and read field by field in one fixed order:
 * parentId, fetchFolderContent, activity, group, search text. DbInfoCatalogs builds its query from
 * these values.
 */
package com.solroren.sw.SWE.informational_catalogs;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.outlets.MultiSelectValue;

/**
 * What the catalog shows: the folder (parentId, null for the root), whether that folder's own
 * content is listed (fetchFolderContent) or its parent's, the search text and the activity type
 * and outlet group filters (null when not set).
 */
public class ListState implements Parcelable {

    public Integer parentId;
    /**
     * Defaults to true: list the given folder's own content; false means list its parent's.
     */
    public boolean fetchFolderContent = true;
    public MultiSelectValue activity;
    public MultiSelectValue group;
    /**
     * Kept non-null: the setter turns null into an empty string.
     */
    private String mSearchString = "";

    public ListState() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, or fields receive each other's data.
     */
    protected ListState(Parcel in) {
        // readValue restores a null parentId as null, so the root state survives a round trip.
        parentId = (Integer) in.readValue(Integer.class.getClassLoader());
        fetchFolderContent = in.readByte() != 0;
        activity = in.readParcelable(MultiSelectValue.class.getClassLoader());
        group = in.readParcelable(MultiSelectValue.class.getClassLoader());
        mSearchString = in.readString();
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String searchString) {
        mSearchString = searchString == null ? "" : searchString;
    }

    /**
     * Clears only the two filters; the folder and search text stay.
     */
    public void resetFilters() {
        activity = null;
        group = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue, unlike writeInt, can carry null for the root.
        dest.writeValue(parentId);
        dest.writeByte((byte) (fetchFolderContent ? 1 : 0));
        dest.writeParcelable(activity, flags);
        dest.writeParcelable(group, flags);
        dest.writeString(mSearchString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListState> CREATOR = new Creator<ListState>() {
        @Override
        public ListState createFromParcel(Parcel in) {
            return new ListState(in);
        }

        @Override
        public ListState[] newArray(int size) {
            return new ListState[size];
        }
    };
}
