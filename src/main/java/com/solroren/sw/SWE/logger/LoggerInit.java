/*
 * Resets the root logger and attaches a rolling file appender under files/logs. When the directory
 * cannot be made or the file cannot be opened, init writes to Logcat and leaves the root logger
 * with no appender.
 */
package com.solroren.sw.SWE.logger;

import android.content.Context;
import android.util.Log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.io.IOException;

/**
 * Sets up log4j for the application: the root logger writes to a rolling file in the
 * application's files directory (logs/SalesWorks.log).
 */
public class LoggerInit {

    private static final String TAG = "LoggerInit";
    private static final String LOG_DIR = "logs";
    private static final String LOG_FILE = "SalesWorks.log";
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p [%t] %c{1} - %m%n";
    private static final String MAX_FILE_SIZE = "1MB";
    private static final int MAX_BACKUP_INDEX = 5;

    private LoggerInit() {
    }

    public static void init(Context context) {
        Logger root = Logger.getRootLogger();
        // Removing appenders first keeps repeated init calls from writing each line twice.
        root.removeAllAppenders();
        root.setLevel(Level.DEBUG);
        try {
            File dir = new File(context.getFilesDir(), LOG_DIR);
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "Cannot create " + dir);
                return;
            }
            // Append mode true keeps earlier content across launches.
            RollingFileAppender appender = new RollingFileAppender(new PatternLayout(PATTERN),
                    new File(dir, LOG_FILE).getAbsolutePath(), true);
            appender.setMaxFileSize(MAX_FILE_SIZE);
            // Rolls at 1MB and keeps five backups, SalesWorks.log.1 to .5, about 6MB at most.
            appender.setMaxBackupIndex(MAX_BACKUP_INDEX);
            root.addAppender(appender);
        } catch (IOException e) {
            Log.e(TAG, "Cannot open the log file", e);
        }
    }
}
