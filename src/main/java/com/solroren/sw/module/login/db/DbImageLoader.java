/*
 * Writes the custom images stored as blobs in a main database's tblMobileModuleImages to PNG files
 * under the app data directory, in images/<dbName>/, and serves them back by type. extract first
 * compares the number of files on disk with the sum of the Extracted column; when the disk holds
 * more, it deletes the folder and resets every flag. It then reads the rows not yet extracted for
 * the user's MMMode and writes each to a file named by getNameFromType. Finally it sets Extracted
 * on every row to 1 only if all writes succeeded, otherwise to 0. The path, bitmap and drawable
 * getters build their paths from MainDbProvider's active database name, not from a database passed
 * in.
 */
package com.solroren.sw.module.login.db;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DbImageLoader
{
    private static final String FOLDER = "images";

    /**
     * Picks only rows still flagged as not extracted whose MMMode matches the mode of the first
     * user row.
     */
    public static final String sSELECT_IMAGES =
            "SELECT Type, Image, Extracted " +
            "FROM tblMobileModuleImages WHERE NOT Extracted " +
            "AND MMMode=(SELECT MMMode FROM tblMobileModuleUser LIMIT 1)";
    /**
     * Sums the flags over every row, whatever its MMMode.
     */
    private static final String sCOUNT_OF_EXTRACTED = "SELECT sum(Extracted) FROM tblMobileModuleImages";

    /**
     * Codes stored in the Type column; getNameFromType maps each one to its file name.
     */
    public static final int SHORTCUT_TYPE       = 0;
    public static final int BG_PORT_TYPE        = 1;
    public static final int BG_LAND_TYPE        = 2;
    public static final int LOGO_TYPE           = 3;
    public static final int TOOLBAR_ICON_TYPE   = 4;

    /**
     * Has no WHERE clause, so setExtracted applies the flag to every row in the table.
     */
    public static final String sSET_EXTRACTED =
            "UPDATE tblMobileModuleImages SET Extracted = ";

    public static void extract(ISQLiteDatabase db)
    {
        // Runs before the select, so rows it resets to 0 are picked up and rewritten in this same
        // call.
        cleanExtractedImagesIfNeed(db);
        ArrayList<ImageObject> images = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            cursor = db.query(DbImageLoader.sSELECT_IMAGES);
            while (cursor.moveToNext())
            {
                ImageObject temp = new ImageObject();
                temp.type = cursor.getInt(0);
                temp.image = cursor.getBlob(1);
                temp.extracted = cursor.getInt(2);
                images.add(temp);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure while reading discards the rows already collected, so no files are
            // written in this call.
            images.clear();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        if (!images.isEmpty())
        {
            extractImagesFromDB(images, db);
        }
    }

    private static int countOfExtractedImages(ISQLiteDatabase db)
    {
        // Allows three retries after the first attempt, so up to four queries in all.
        return countOfExtractedImagesWithTries(db, 3);
    }

    private static int countOfExtractedImagesWithTries(ISQLiteDatabase db, int numberOfTries)
    {
        try
        {
            long countOfExtracted = db.queryForLong(sCOUNT_OF_EXTRACTED);
            return (int) countOfExtracted;
        }
        catch (CursorIndexOutOfBoundsException ex)
        {
            // Each CursorIndexOutOfBoundsException retries with one try fewer. Starting from 3,
            // the calls run with 3, 2, 1 and 0, and the last one logs the error and reports 0.
            if (numberOfTries > 0)
                return countOfExtractedImagesWithTries(db, numberOfTries - 1);
            Log.e("DbImageLoader", "After calling moveToFirst(), getInt(0) throw CursorIndexOutOfBoundsException", ex);
            return 0;
        }
    }

    private static int countImagesInDbFolder(String dbName)
    {
        ApplicationInfo ai = CoreApplication.getContext().getApplicationInfo();
        String path = ai.dataDir + "/" + FOLDER + "/" + dbName;
        File imagesFolder = new File(path);
        // Counts every entry in the folder, subfolders included; a path that is not a directory
        // counts as 0.
        return imagesFolder.isDirectory() ? imagesFolder.listFiles().length : 0;
    }

    private static void cleanExtractedImagesIfNeed(ISQLiteDatabase db)
    {
        File file = new File(db.getPath());
        String dbName = SettingsDbProvider.getDbName(file);
        int countOfImagesInDbFolder = countImagesInDbFolder(dbName);
        // Example: 5 files on disk but Extracted summing to 3 deletes the folder and resets all
        // flags to 0, so the select that follows re-extracts every row of the current mode. An
        // equal or smaller count leaves both untouched.
        if (countOfImagesInDbFolder > countOfExtractedImages(db)) {
            deleteImagesFromPhone(dbName);
            setExtracted(db, false);
        }
    }

    public static void deleteImagesFromPhone(String dbName)
    {
        ApplicationInfo ai = CoreApplication.getContext().getApplicationInfo();
        String path = ai.dataDir + "/" + FOLDER + "/" + dbName;

        File file = new File(path);
        if (file.exists())
            deleteDirectory(file);
    }

    /**
     * Deletes files and recurses into subfolders before deleting the directory itself, because
     * File.delete removes a directory only when it is empty.
     */
    public static void deleteDirectory(File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
            dir.delete();
        }
    }

    private static void extractImagesFromDB(ArrayList<ImageObject> images, ISQLiteDatabase db)
    {
        File file = new File(db.getPath());
        String dbName = SettingsDbProvider.getDbName(file);
        ApplicationInfo ai = CoreApplication.getContext().getApplicationInfo();
        String path = ai.dataDir + "/" + FOLDER + "/" + dbName;
        File writableFolder = new File(path);
        if (!writableFolder.exists())
        {
            // mkdirs also creates the parent images folder when it does not exist yet.
            writableFolder.mkdirs();
        }
        boolean isImagesComplete = true;
        for (ImageObject image : images)
        {
            // A row with a null blob throws, which ends the loop before setExtracted runs; the
            // exception leaves extract, because extract's catch covers only the read.
            if (image.image != null)
            {
                if (image.extracted == 0)
                {
                    // Rows of the same type share a file name, so a later row overwrites an
                    // earlier one; for example, two logo rows both write logo.png.
                    File rFile = new File(writableFolder.getPath() + "/" + getNameFromType(image.type) + ".png");
                    boolean isSuccess = false;
                    try
                    {
                        try (FileOutputStream fos = new FileOutputStream(rFile))
                        {
                            fos.write(image.image, 0, image.image.length);
                            fos.flush();
                            isSuccess = true;
                        }
                    }
                    catch (IOException e)
                    {
                        isSuccess = false;
                    }
                    if (!isSuccess)
                        isImagesComplete = false;
                }
            }
            else
            {
                throw new RuntimeException("No custom ico/photo");
            }
        }
        // A single failed write sets 0 on every row, so the next extract tries all of them again.
        // Full success sets 1 on every row, including rows of other modes.
        setExtracted(db, isImagesComplete);
    }

    public static Drawable getDrawableByType(int type, Resources res)
    {
        ApplicationInfo ai = CoreApplication.getContext().getApplicationInfo();
        String activeDbName = MainDbProvider.getActiveDbName();
        // Builds the drawable straight from the file path, whether or not the file exists.
        String path = ai.dataDir + "/" + FOLDER + "/" + activeDbName + "/" + getNameFromType(type) + ".png";
        return new BitmapDrawable(res, path);
    }

    public static String getPathByType(int type)
    {
        ApplicationInfo ai = CoreApplication.getContext().getApplicationInfo();
        String activeDbName = MainDbProvider.getActiveDbName();
        return ai.dataDir + "/" + FOLDER + "/" + activeDbName + "/" + getNameFromType(type) + ".png";
    }

    public static Bitmap getBitmapByType(int type, Resources res)
    {
        String filePath = getPathByType(type);
        return BitmapFactory.decodeFile(filePath);
    }

    public static boolean isFileExistsByType(int type)
    {
        String filePath = getPathByType(type);
        // File.length() returns 0 for a missing file, so both an empty file and an absent one give
        // false.
        return new File(filePath).length() != 0;
    }

    public static void setExtracted(ISQLiteDatabase database, boolean extracted)
    {
        // Stores the flag as 1 or 0, the form that the NOT Extracted filter and sum() both read.
        database.execBatch(DbImageLoader.sSET_EXTRACTED + (extracted ? 1 : 0));
    }

    static class ImageObject
    {
        int type;
        byte[] image;
        int extracted;

        @Override
        public String toString()
        {
            return "Type: " + type + " Extracted: " + extracted + " Image: " + Arrays.toString(image);
        }
    }

    private static String getNameFromType(int type)
    {
        String name;
        switch (type)
        {
            case BG_PORT_TYPE:
                name = "bg_port";
                break;
            case BG_LAND_TYPE:
                name = "bg_land";
                break;
            case LOGO_TYPE:
                name = "logo";
                break;
            case TOOLBAR_ICON_TYPE:
                name = "toolbar_icon";
                break;
            case SHORTCUT_TYPE:
                name = "shortcut";
                break;
            default:
                // Every unrecognised type maps to "unknown", so all such types share unknown.png.
                name = "unknown";
        }
        return name;
    }
}
