/*
 * Writes the outlet code of a given outlet, read from tblOutlets, into OutletCode.txt in the app's
 * first external files directory, and deletes that file on request. Both the path and the on/off
 * flag are static and read once when the class loads. A preference change therefore has no effect
 * until the process restarts.
 */
package com.solroren.sw.SWE.visit;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.io.File;
import java.io.FileOutputStream;

/**
 * По настройке bOutletCodeToFileUpload создаёт файл OutletCode.txt с кодом точки,
 * deleteFile() удаляет этот файл.
 */
public class SavingOutletCodeToFile {

    /**
     * Takes index 0 of getExternalFilesDirs, the app directory on the primary external volume.
     */
    private static String path = ContextCompat.getExternalFilesDirs(SalesWorksApplication.getContext(), null)[0].toString() + "/OutletCode.txt";
    private static boolean olCodeToFileUpload = Preferences.getObj().B_OUTLET_CODE_TO_FILE_UPLOAD.get();

    public static void saveToFile(String olId) {
        if (olCodeToFileUpload) {
            String data = getDataForFileSave(olId);
            // A null query result means nothing is written.
            if (data != null) {
                try {
                    String extState = Environment.getExternalStorageState();
                    if (!(extState.equals(Environment.MEDIA_MOUNTED) || extState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)))
                        return;
                    File myFile = new File(path);
                    // Opens without append, so an existing file is overwritten. The bytes use the
                    // platform default charset.
                    FileOutputStream out = new FileOutputStream(myFile);
                    try {
                        out.write(data.getBytes());
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getDataForFileSave(String olId) {
        String sql = "SELECT Ol_Code FROM tblOutlets WHERE OL_Id =" + olId;
        return MainDbProvider.queryForString(sql);
    }


    public static void deleteFile() {
        if (olCodeToFileUpload) {
            File fileCode = new File(path);
            // Nothing is deleted when the flag is off, even if a file exists.
            if (fileCode.exists())
                fileCode.delete();
        }
    }
}
