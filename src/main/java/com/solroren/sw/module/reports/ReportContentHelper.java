package com.solroren.sw.module.reports;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.content.manager.ContentFileHelper;

import java.io.File;
import java.io.IOException;

/**
 * JS bridge "ReportContentHelper": lets a report page show a content file (photo, document) kept
 * by the content module, which the page cannot reach by a relative link.
 */
public class ReportContentHelper {

    /**
     * Loads a URL into the report's web view.
     */
    public interface ReportCallback {
        void loadUrl(String url);
    }

    private final ReportCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ReportContentHelper(ReportCallback callback) {
        mCallback = callback;
    }

    /**
     * @return false when the content folder holds no such file
     */
    @JavascriptInterface
    public boolean openContentFile(String fileName) {
        File dir = new File(new ContentFileHelper(CoreApplication.getContext()).getContentPath(), ".");
        File file = new File(dir, fileName);
        try {
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        if (!file.isFile()) {
            return false;
        }
        // bridge calls come on a background thread; the web view is used on the main one
        mHandler.post(() -> {
            if (mCallback != null) {
                mCallback.loadUrl("file://" + file.getAbsolutePath());
            }
        });
        return true;
    }
}
