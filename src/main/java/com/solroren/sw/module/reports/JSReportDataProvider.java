/*
 * Unpacks a report's zip archive into the app's private "report" folder and lets JavaScript read
 * single files back from it as text. extractReportData picks the source folder from the report
 * type, then unzips into a subfolder named by the report item id; getReportData later reads from
 * that same subfolder. Each path built from caller input is checked with isWithinFolder against
 * its parent folder before it is used.
 */
package com.solroren.sw.module.reports;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.solroren.sw.module.content.manager.ContentFileHelper;
import com.solroren.sw.module.global.utils.ZIPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class JSReportDataProvider {
    private static final String REPORT_CONTENT_FOLDER = "report";
    private ContentFileHelper mContentFileHelper;
    private ZIPUtil mZipUtil;
    private Context mContext;


    public JSReportDataProvider(Context context) {
        mContext = context;
        mContentFileHelper = new ContentFileHelper(context);
        mZipUtil = new ZIPUtil();
    }

    /**
     * Type 1 takes the zip from the RPC content path and any other type from the plain content
     * path. Returns false if the zip path leaves that folder, the zip is missing, the target
     * folder leaves the report folder, or an IOException occurs; otherwise it returns the unzip
     * result. By the code, rpcListFolder holds the zip file and reportZipFile the destination
     * root.
     */
    @JavascriptInterface
    public boolean extractReportData(String reportItemId, String zipFileName, int reportType) {
        try {
            boolean isReportLikeRpc = reportType == 1;

            File rpcListFolder = getReportZipFile(zipFileName, isReportLikeRpc);
            File reportZipFile = getReportContentFolder();

            if (!isWithinFolder(new File(getReportListFolder(isReportLikeRpc)), rpcListFolder)) {
                return false;
            }

            if (rpcListFolder.exists()) {
                File reportContentFolder = new File(reportZipFile + File.separator + reportItemId);
                if (!isWithinFolder(reportZipFile, reportContentFolder)) {
                    return false;
                }
                return unzipReportContent(rpcListFolder, reportContentFolder);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the file's UTF-8 text, or null when the file lies outside the report folder, does
     * not exist, or reading throws any exception.
     */
    @JavascriptInterface
    public String getReportData(String reportItemId, String fileName) {
        String reportAjsData = null;
        try {
            reportAjsData = readReportData(reportItemId, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportAjsData;
    }

    public String getReportListFolder(boolean fromReportList) {
        return fromReportList ? mContentFileHelper.getContentRPCPath() : mContentFileHelper.getContentPath();
    }

    public File getReportZipFile(String reportZipFileName, boolean fromReportList) {
        return new File(getReportListFolder(fromReportList) + File.separator + reportZipFileName);
    }

    public File getReportContentFolder() {
        return new File(mContext.getFilesDir().getAbsolutePath() + File.separator + REPORT_CONTENT_FOLDER);
    }

    public boolean unzipReportContent(File srcZipFile, File reportContentFolder) throws IOException {
        // The target folder is created on demand, so a first extraction for an item id needs no
        // setup.
        if (!reportContentFolder.exists()) {
            reportContentFolder.mkdirs();
        }

        return mZipUtil.unzip(srcZipFile, reportContentFolder);
    }

    public File getReportDataFile(String reportItemId, String fileName) {
        return new File(getReportContentFolder() + File.separator + reportItemId + File.separator + fileName);
    }

    private String readReportData(String reportItemId, String fileName) throws IOException {
        File file = getReportDataFile(reportItemId, fileName);
        if (!isWithinFolder(getReportContentFolder(), file)) {
            return null;
        }
        return readFileContent(file);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The prefix
     * ending in a separator keeps out sibling names: with folder /x/report, both /x/report/a/b and
     * /x/report itself pass, but /x/report2/b fails.
     */
    private static boolean isWithinFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.equals(folderPath) || filePath.startsWith(prefix);
    }

    /**
     * Sizes the buffer from available() and fills it with one read call.
     */
    private String readFileContent(File file) throws IOException {
        if (!file.exists()) {
            return null;
        }
        String result = null;
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            result = new String(bytes, "UTF-8");
        }
        return result;
    }

}
