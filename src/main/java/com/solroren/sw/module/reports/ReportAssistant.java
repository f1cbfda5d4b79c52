package com.solroren.sw.module.reports;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.reports.db.DbReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Writes the files of an HTML report (tblHReportContent / tblHReportContentData) into a folder of
 * its own, one per nesting level so that a report opened from another one leaves the first in
 * place. In the text files (html, htm, js) each "[Name]" of the environment is replaced by its
 * value, e.g. "[OL_id]" by the outlet id; the pages read the rest of the database through the JS
 * bridges.
 */
public class ReportAssistant {
    private static final String REPORTS_FOLDER = "reports";

    private final int mNestingLevel;
    private String mReportLocation;

    public ReportAssistant(int nestingLevel) {
        mNestingLevel = nestingLevel;
    }

    /**
     * @return true when the report's entry point has been written; its path is then
     * {@link #getReportLocation()}
     */
    public boolean prepareReport(int reportId, ContentValues environment) {
        File folder = new File(CoreApplication.getContext().getFilesDir(),
                REPORTS_FOLDER + File.separator + mNestingLevel);
        deleteContent(folder);
        folder.mkdirs();

        String entryPoint = DbReport.getMatchEntryPoint(reportId);
        if (TextUtils.isEmpty(entryPoint)) {
            return false;
        }

        try (Cursor files = DbReport.getMatchReportCursor(reportId)) {
            while (files.moveToNext()) {
                File file = new File(folder, files.getString(1));
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    continue;
                }
                byte[] content = readContent(files.getInt(0));
                if (content == null) {
                    continue;
                }
                if (isText(file.getName())) {
                    content = fillEnvironment(new String(content, StandardCharsets.UTF_8), environment)
                            .getBytes(StandardCharsets.UTF_8);
                }
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(content);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        File entry = new File(folder, entryPoint);
        mReportLocation = entry.getAbsolutePath();
        return entry.exists();
    }

    public String getReportLocation() {
        return mReportLocation;
    }

    private static byte[] readContent(int hrContentId) {
        try (Cursor content = DbReport.getMatchContentCursor(hrContentId)) {
            if (!content.moveToFirst() || content.isNull(0)) {
                return null;
            }
            return content.getType(0) == Cursor.FIELD_TYPE_BLOB
                    ? content.getBlob(0)
                    : content.getString(0).getBytes(StandardCharsets.UTF_8);
        }
    }

    private static boolean isText(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        return name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".js");
    }

    private static String fillEnvironment(String text, ContentValues environment) {
        if (environment == null) {
            return text;
        }
        for (Map.Entry<String, Object> value : environment.valueSet()) {
            text = text.replace("[" + value.getKey() + "]",
                    value.getValue() == null ? "" : String.valueOf(value.getValue()));
        }
        return text;
    }

    private static void deleteContent(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContent(file);
            }
            file.delete();
        }
    }
}
