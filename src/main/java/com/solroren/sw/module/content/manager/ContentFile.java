package com.solroren.sw.module.content.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.content.ContentManagerModel;
import com.solroren.sw.module.content.ContentTypes;

import java.net.URLConnection;
import java.util.regex.Pattern;

/**
 * One file moved by ContentTask, with the service method that moves it (upload or download) and
 * the result of the transfer. It goes out with the task's broadcasts.
 */
public class ContentFile implements Parcelable {

    public static final Parcelable.Creator<ContentFile> CREATOR = new Parcelable.Creator<ContentFile>() {
        public ContentFile createFromParcel(Parcel source) {return new ContentFile(source);}
        public ContentFile[] newArray(int size) {return new ContentFile[size];}
    };

    /**
     * Photo-report shots live in the shared media store under names the content save helper gives
     * them: "[outlet_]31_yyyy-MM-dd_HH-mm-ss" with a suffix and an extension, 31 being the
     * photo-report entity type. Other images there are not the app's.
     */
    private static final Pattern IR_FILE_NAME = Pattern.compile(
            "^(\\d+_)?" + ContentTypes.QuestionnairePhotoReport.getValue()
                    + "_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}.*");

    public String fileId;
    public String contentId;
    public String fileName;
    public String fileUniqueName;
    public String localPath;
    public String hash;
    public String contentType;
    public int entityTypeId;
    public String method;
    public long startTime;
    public boolean successfulComplete;
    public int httpResponse;

    public ContentFile(ContentManagerModel model, String method) {
        fileId = model.fileId;
        contentId = model.contentId;
        fileName = model.fileName;
        fileUniqueName = model.fileUniqueName;
        localPath = model.localPath;
        hash = model.hash;
        entityTypeId = model.entityTypeId;
        contentType = fileName == null ? null : URLConnection.getFileNameMap().getContentTypeFor(fileName);
        this.method = method;
    }

    protected ContentFile(Parcel in) {
        fileId = in.readString();
        contentId = in.readString();
        fileName = in.readString();
        fileUniqueName = in.readString();
        localPath = in.readString();
        hash = in.readString();
        contentType = in.readString();
        entityTypeId = in.readInt();
        method = in.readString();
        startTime = in.readLong();
        successfulComplete = in.readByte() != 0;
        httpResponse = in.readInt();
    }

    public static boolean isIRFile(String name) {
        return name != null && IR_FILE_NAME.matcher(name).matches();
    }

    /**
     * Photo-report files are kept in the media store rather than in the content folder.
     */
    public boolean isIRFile() {
        return entityTypeId == ContentTypes.QuestionnairePhotoReport.getValue();
    }

    /**
     * The folder of the file inside the pictures folder: the day folder of its unique name
     * ("20240131/a.jpg" gives "20240131"), or "" for a name without folder.
     */
    public String getRelativePathFile() {
        if (fileUniqueName == null) {
            return "";
        }
        int slash = fileUniqueName.lastIndexOf('/');
        return slash < 0 ? "" : fileUniqueName.substring(0, slash);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(contentId);
        dest.writeString(fileName);
        dest.writeString(fileUniqueName);
        dest.writeString(localPath);
        dest.writeString(hash);
        dest.writeString(contentType);
        dest.writeInt(entityTypeId);
        dest.writeString(method);
        dest.writeLong(startTime);
        dest.writeByte((byte) (successfulComplete ? 1 : 0));
        dest.writeInt(httpResponse);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ContentFile{" + method + ", id=" + fileId + ", name=" + fileName + ", uniqueName=" + fileUniqueName + "}";
    }
}
