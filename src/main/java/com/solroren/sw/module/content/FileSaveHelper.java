package com.solroren.sw.module.content;

import android.net.Uri;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Names, writes and registers the files a camera produces. It travels between screens as a
 * Parcelable, so each camera saves its shots the way the screen that opened it wants them.
 * <p>
 * Two ways in: getOutputFile prepares a pending file (and its model) for an outside camera app to
 * write, and registerFile registers it once written; saveImageFile and saveFileData take bytes or
 * a stored uri and register them at once.
 */
public abstract class FileSaveHelper<T extends Parcelable> implements Parcelable {

    /**
     * The model of the pending file made by getOutputFile, or null when nothing is pending.
     */
    protected T mFileModel;
    private String mLastFileId;

    protected abstract T getModel(String type, String name, Uri uri, Pair<Integer, Integer> pair);

    protected abstract T getModel(String type, String name, String path, Pair<Integer, Integer> pair);

    /**
     * type is the display name of the file, name its file name. When a file is pending and file is
     * null, the pending model is registered.
     */
    public abstract T saveIntoDB(File file, String type, String name, @Nullable Pair<Integer, Integer> pair);

    public abstract T saveIntoDB(Uri uri, String type, String name, @Nullable Pair<Integer, Integer> pair);

    /**
     * A new base name, without suffix and extension.
     */
    public abstract String getFileName();

    public abstract ArrayList<T> getRecentlySavedFiles();

    public abstract String getDirLocation();

    /**
     * The file name made of a base name, a suffix and an extension: ("a", "_s", "jpg") gives
     * "a_s.jpg".
     */
    public String getFileName(String name, String suffix, String extension) {
        return name + (suffix == null ? "" : suffix) + "." + extension;
    }

    public File getOutputFile(String extension) throws FileNotFoundException {
        return getOutputFile(extension, "");
    }

    /**
     * Makes the pending file: a new name in getDirLocation and its model, not yet registered.
     */
    public File getOutputFile(String extension, String suffix) throws FileNotFoundException {
        File dir = new File(getDirLocation());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new FileNotFoundException(dir.getAbsolutePath());
        }
        String fileName = getFileName(getFileName(), suffix, extension);
        File file = new File(dir, fileName);
        mFileModel = getModel(fileName, fileName, file.getAbsolutePath(), null);
        return file;
    }

    /**
     * Registers the pending file once the outside app wrote it. Nothing is pending afterwards.
     */
    public void registerFile() {
        if (mFileModel != null) {
            saveIntoDB((File) null, null, null, null);
            mFileModel = null;
        }
    }

    /**
     * Drops the pending file: the file is deleted and nothing is pending afterwards.
     */
    public void removeFile() {
        if (mFileModel != null) {
            // The content module's models carry the file's path.
            if (mFileModel instanceof ContentFileModel) {
                String path = ((ContentFileModel) mFileModel).localPath;
                if (path != null) {
                    new File(path).delete();
                }
            }
            mFileModel = null;
        }
    }

    /**
     * Writes the bytes of a shot into a new file in getDirLocation and registers it.
     */
    public File saveImageFile(byte[] data, String extension, String suffix) {
        File dir = new File(getDirLocation());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = getFileName(getFileName(), suffix, extension);
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        saveIntoDB(file, fileName, fileName, null);
        return file;
    }

    /**
     * Registers a shot already stored at uri under the base name, with its matrix cell if any.
     */
    public T saveFileData(String name, Uri uri, @Nullable Pair<Integer, Integer> pair, String extension) {
        String fileName = getFileName(name, "", extension);
        return saveIntoDB(uri, fileName, fileName, pair);
    }

    public T getFileModel() {
        return mFileModel;
    }

    public String getLastFileId() {
        return mLastFileId;
    }

    public void setLastFileId(String lastFileId) {
        mLastFileId = lastFileId;
    }
}
