/*
 * Holds one file row that belongs to a content item and passes it between Android components as a
 * Parcelable. writeToParcel writes every field in a fixed order, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The two field lists
 * must therefore change together. The two public constructors fill only some fields and leave the
 * rest at Java defaults.
 */
package com.solroren.dbProviders.mainDb.content;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentFileModel implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild an instance from data written by writeToParcel.
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<ContentFileModel> CREATOR = new Creator<ContentFileModel>() {
        @Override
        public ContentFileModel createFromParcel(Parcel source) {
            return new ContentFileModel(source);
        }

        @Override
        public ContentFileModel[] newArray(int size) {
            return new ContentFileModel[size];
        }
    };
    public String contentFileId; // PK
    public String contentId; //FK to Content;
    public int state; // sync - download state
    public String name;
    public String uniqueName;
    public String hash; //for downloads
    public int status; // for uploads - processing,deleted ect
    public boolean readyToUse;
    public String contentType;
    public String localPath;
    public boolean isViewed;
    public int syncStatus;
    public String tmpComment;
    /**
     * Starts as an empty string for objects built by the constructors, but a comment parcelled as
     * null comes back as null.
     */
    public String comment = "";
    public int type;
    public int photoStatus;
    public int photoPuzzleRow;
    public int photoPuzzleColumn;
    public int photoPuzzleStitchStatus;
    public String photoStatusReason;
    public boolean mFromTmp;

    public ContentFileModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each boolean arrives as one
     * byte, and any nonzero value means true.
     */
    protected ContentFileModel(Parcel in) {
        contentFileId = in.readString();
        contentId = in.readString();
        state = in.readInt();
        name = in.readString();
        uniqueName = in.readString();
        hash = in.readString();
        status = in.readInt();
        readyToUse = in.readByte() != 0;
        contentType = in.readString();
        localPath = in.readString();
        isViewed = in.readByte() != 0;
        syncStatus = in.readInt();
        tmpComment = in.readString();
        comment = in.readString();
        type = in.readInt();
        photoStatus = in.readInt();
        photoPuzzleRow = in.readInt();
        photoPuzzleColumn = in.readInt();
        photoPuzzleStitchStatus = in.readInt();
        photoStatusReason = in.readString();
        mFromTmp = in.readByte() != 0;
    }

    /**
     * Sets only the three identifiers; comment stays "", numeric fields 0, booleans false and
     * other strings null.
     */
    public ContentFileModel(String fileType, String contentId, String contentFileId) {
        this.contentFileId = contentFileId;
        this.contentType = fileType;
        this.contentId = contentId;
    }

    /**
     * type and state are set to 0, which equals their defaults; hash, status, syncStatus,
     * tmpComment, mFromTmp and the photo fields keep default values.
     */
    public ContentFileModel(String id, String contentId, String filename, String uniqueName, boolean readyToUse, String fileType, String filePath, boolean isViewed) {
        this.contentFileId = id;
        this.type = 0;
        this.contentId = contentId;
        this.state = 0;
        this.name = filename;
        this.uniqueName = uniqueName;
        this.readyToUse = readyToUse;
        this.contentType = fileType;
        this.localPath = filePath;
        this.isViewed = isViewed;
    }

    /**
     * Booleans are written as one byte, 1 or 0. Adding, removing or reordering a line here without
     * the same change in the Parcel constructor shifts every later field on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentFileId);
        dest.writeString(contentId);
        dest.writeInt(state);
        dest.writeString(name);
        dest.writeString(uniqueName);
        dest.writeString(hash);
        dest.writeInt(status);
        dest.writeByte((byte) (readyToUse ? 1 : 0));
        dest.writeString(contentType);
        dest.writeString(localPath);
        dest.writeByte((byte) (isViewed ? 1 : 0));
        dest.writeInt(syncStatus);
        dest.writeString(tmpComment);
        dest.writeString(comment);
        dest.writeInt(type);
        dest.writeInt(photoStatus);
        dest.writeInt(photoPuzzleRow);
        dest.writeInt(photoPuzzleColumn);
        dest.writeInt(photoPuzzleStitchStatus);
        dest.writeString(photoStatusReason);
        dest.writeByte((byte) (mFromTmp ? 1 : 0));
    }

    /**
     * Returning 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
