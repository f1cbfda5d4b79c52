/*
 * Finishes log files on disk. When the first line still holds the empty user-info placeholder,
 * isDbDataPresent reads that line with getFirstLine and hands the file to rewriteFileWithDbData,
 * which swaps in the current user info from the database. addClosingDataTagIfNeeded reads the last
 * line with getLastLine and appends a closing data tag when that line lacks one.
 */
package com.solroren.sw.corelib.logging;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.units.DbMobileModuleUser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class LogUtils {
    public static final String REPLACE = "<orgStructId></orgStructId><custId></custId><custName></custName><userName></userName><client></client>";

    /**
     * Returns true when the first line has no placeholder. Otherwise it returns whatever
     * rewriteFileWithDbData returns, so false means the placeholder is still in the file.
     */
    public static boolean isDbDataPresent(File file) throws IOException {
        if (LogUtils.getFirstLine(file).contains(REPLACE)) {
            return rewriteFileWithDbData(file);
        }

        return true;
    }

    /**
     * Scans backwards one byte at a time. It skips a line feed only in the final byte and a
     * carriage return only in the byte before it, and stops at any other line break. For
     * "a\nbc\r\n", fileLength is 5: bytes 5 and 4 are skipped, 'c' and 'b' are collected, and the
     * break at byte 1 yields "bc". For an empty file, fileLength is -1, the loop never runs and
     * the result is "".
     */
    private static String getLastLine(File file) throws IOException {
        RandomAccessFile fileHandler = null;
        try {
            fileHandler = new RandomAccessFile(file, "r");
            long fileLength = fileHandler.length() - 1;
            StringBuilder sb = new StringBuilder();

            for (long filePointer = fileLength; filePointer != -1; filePointer--) {
                fileHandler.seek(filePointer);
                int readByte = fileHandler.readByte();

                if (readByte == 0xA) {
                    if (filePointer == fileLength) {
                        continue;
                    }
                    break;
                } else if (readByte == 0xD) {
                    if (filePointer == fileLength - 1) {
                        continue;
                    }
                    break;
                }

                sb.append((char) readByte);
            }
            return sb.reverse().toString();
        } finally {
            if (fileHandler != null) {
                fileHandler.close();
            }
        }
    }

    public static void addClosingDataTagIfNeeded(File file) throws IOException {
        String lastLine = LogUtils.getLastLine(file);

        // An empty last line does not contain the tag, so an empty file also gets it appended.
        if (lastLine != null && !lastLine.contains("</data>")) {
            DataOutputStream fos = null;
            try {
                fos = new DataOutputStream(
                    new FileOutputStream(file, true));
                fos.write("\n</data>".getBytes());
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    static boolean rewriteFileWithDbData(File file) throws IOException {
        // Leaves the file untouched while the database is closed, so the placeholder stays and a
        // later call can retry.
        if (!MainDbProvider.isOpened()) {
            return false;
        }

        String userInfo = DbMobileModuleUser.getUserInfo();
        if (!userInfo.isEmpty()) {
            StringBuilder result = new StringBuilder();
            try (BufferedReader br = new BufferedReader(
                new InputStreamReader(new FileInputStream(file)))) {
                // Lines are rejoined with "\n" whatever their original endings were, and the final
                // line break is not kept.
                result.append(br.readLine());

                String line;
                while ((line = br.readLine()) != null) {
                    result
                        .append("\n")
                        .append(line);
                }
            }

            // replace the empty user info placeholder with the actual data
            String strResult = result.toString()
                .replace(REPLACE, userInfo);

            // The whole text is held in memory before the delete, so the file can be recreated
            // from it.
            file.delete();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(strResult.getBytes());
                fos.flush();
            }
            return true;
        }

        return false;
    }

    static String getFirstLine(File file) throws IOException {
        String firstLine;

        try (FileReader fileReader = new FileReader(file)) {
            try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                firstLine = bufferedReader.readLine();
            }
        }

        return firstLine;
    }
}
