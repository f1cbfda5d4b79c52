/*
 * Manages the numbered telemetry log files kept in the app's databases directory. getNext issues
 * the next file name, a base-36 counter one above the highest existing name, and writes a header
 * into it with device, app and user details and a per-month package number. getFiles lists the
 * matching names in ascending order. getFilesToSend picks the oldest of them for upload while
 * always holding back the newest one. The last issued name is cached in a static field guarded by
 * the class lock.
 */
package com.solroren.sw.module.synchronization.SWSync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.userInfo.UserInfo;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.swe.sync.ie.ClientGenerated;
import com.solroren.swe.sync.utils.DeviceSpecs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

public class TelemetryFile {
    /**
     * Preference keys for the package counter and for the month that counter belongs to.
     */
    private static final String PACKAGE_NUMBER = "packageNumberCounter";
    private static final String MONTH = "month";
    /**
     * Eight letters or digits followed by .log, which matches the names getNext builds.
     */
    private static final String TELEMETRY_FILE_PATTERN = "[a-zA-Z0-9]{8}\\.log";

    /**
     * Last name issued by getNext; null until the first call, then seeded from the highest
     * existing file.
     */
    private static String current = null;

    public static String[] getFiles(Context context) {
        File dir = getFilesDir(context);
        if (dir.exists()) {
            final Pattern pattern = Pattern.compile(TELEMETRY_FILE_PATTERN);
            // Sorting the fixed-width, zero-padded names puts them in numeric order, oldest first.
            String[] result = dir.list((dir1, filename) -> pattern.matcher(filename).matches());
            if (result.length > 1) {
                Arrays.sort(result);
            }
            return result;
        } else {
            return new String[0];
        }
    }

    public static File getFilesDir(Context context) {
        // The parent of a database path is the app's databases directory; mkdirs returns false
        // when it already exists, so its result is ignored.
        File file = context.getDatabasePath("a").getParentFile();
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        return file;
    }

    private static void createFile(Context context, File f) throws IOException {
        // The header is written only to a new or empty file
        if (!f.createNewFile() && f.length() != 0) {
            return;
        }
        String OS = DeviceSpecs.getOs();
        String model = DeviceSpecs.getHardware();
        String appVersion = ClientGenerated.mAppVersion.toString();
        String sessionId;

        // The session id is requested from another module, and without a response the header gets
        // an empty one.
        ModuleRequest moduleRequest = new ModuleRequest("Logger.SESSION_ID");
        ModuleManager.getInstance().sendRequest(moduleRequest);
        if (moduleRequest.hasResponse()) {
            sessionId = moduleRequest.getString("SESSION_ID");
        } else {
            sessionId = "";
        }

        DbDescr dbInfo = null;
        try {
            dbInfo = SettingsDb.getDbList().getActive();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String appId;
        // A missing database, MMMode 0 or any value other than 1 or 2 all give the first appId.
        if (dbInfo == null || dbInfo.MMMode == 0)
            appId = "0101010";
        else appId = dbInfo.MMMode == 1
                ? "0101012"
                : dbInfo.MMMode == 2
                ? "0101011"
                : "0101010";

        try {
            dbInfo = SettingsDb.getDbList().getActive();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The active database name serves as the user key, falling back to DbNotSet; a null
        // userInfo leaves the user fields of the header empty.
        String dbKey = dbInfo == null
                ? "DbNotSet"
                : dbInfo.name;
        UserInfo userInfo = SettingsDb.getUserInfo().get(dbKey);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int currentMonth = sp.getInt(MONTH, -1);
        int newMonth = Calendar.getInstance().get(Calendar.MONTH);
        // When the month changes, including the first run where the stored month is -1, the
        // counter restarts at 0, so the month's first file gets package number 1.
        if (currentMonth != newMonth) {
            resetCounter(sp, newMonth);
        }

        int packageNumberCounter = sp.getInt(PACKAGE_NUMBER, 0) + 1;
        // The counter is saved before the header is written, so a failed write still uses up the
        // number.
        updatePackageNumber(sp, packageNumberCounter);

        try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(f))) {
            StringBuilder s = new StringBuilder()
                .append("<header>")
                .append("<appVer>").append(appVersion).append("</appVer>")
                .append("<os>").append(OS).append("</os>")
                .append("<model>").append(model).append("</model>")
                .append("<sessionId>").append(sessionId).append("</sessionId>")
                .append("<appId>").append(appId).append("</appId>")
                .append("<orgStructId>").append(userInfo == null ? "" : userInfo.OrgStructureID).append("</orgStructId>")
                .append("<custId>").append(userInfo == null ? "" : userInfo.Cust_Id).append("</custId>")
                .append("<custName>").append(userInfo == null ? "" : userInfo.Cust_Name).append("</custName>")
                .append("<userName>").append(dbKey).append("</userName>")
                .append("<client>").append(userInfo == null ? "" : userInfo.ClientName).append("</client>")
                .append("<PackageNumber>").append(packageNumberCounter).append("</PackageNumber>")
                .append("<PackageDateTime>").append(Logger.getTime()).append("</PackageDateTime>")
                .append("</header>\n<data>\nevent|eventActivity|logLevel|time|freeMemory|freeRam|batteryCharge|ExtraData");
            // The header ends by opening the data section with its column line, with no trailing
            // newline.
            stream.write(s.toString().getBytes());
        }
    }

    private static void resetCounter(SharedPreferences sp, int newMonth) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PACKAGE_NUMBER, 0);
        editor.putInt(MONTH, newMonth);
        editor.apply();
    }

    private static void updatePackageNumber(SharedPreferences sp, int number) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PACKAGE_NUMBER, number);
        editor.apply();
    }

    public static File getNext(Context context) throws IOException {
        File dir = getFilesDir(context);
        String file;
        synchronized (TelemetryFile.class) {
            if (current == null) {
                String[] files = getFiles(context);
                if (files.length > 0) {
                    current = files[files.length - 1];
                } else {
                    current = "00000000.log";
                }
            }
            // File names are base-36 counters, zero-padded to 8 characters
            long l = Long.parseLong(current.substring(0, 8), 36);
            // For example 0000000z.log parses to 35, becomes 36 and prints as 10, which the
            // padding below turns into 00000010.log.
            current = Long.toString(++l, 36) + ".log";
            // Names shorter than 12 characters are left-padded with zeros back to eight characters
            // plus .log.
            if (current.length() < 12) {
                current = "00000000".substring(0, (12 - current.length())) + current;
            }
            file = current;
            // The file is created inside the lock, so two callers never receive or initialise the
            // same name.
            createFile(context, new File(dir, current));
        }
        return new File(dir, file);
    }

    public static String[] getFilesToSend(Context context) {
        // Limits the result to at most three files.
        return getFilesToSend(context, 3);
    }

    public static String[] getFilesToSend(Context context, int maxCount) {
        String[] files = getFiles(context);
        // With more files than the limit the oldest min(3, maxCount) are returned, otherwise all
        // but the newest, and one or no file gives an empty array; for example 5 files with
        // maxCount 10 return the first 3, while 2 files return only the first.
        return files.length > Math.min(3, maxCount) ? Arrays.copyOfRange(files, 0, Math.min(3, maxCount)) :
                files.length > 1 ? Arrays.copyOf(files, files.length - 1) :
                        new String[0];
    }
}
