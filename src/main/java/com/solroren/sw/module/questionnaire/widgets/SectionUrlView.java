package com.solroren.sw.module.questionnaire.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Section page that shows a web page (a report section with a URL) inside the questionnaire.
 */
@SuppressLint("ViewConstructor")
public class SectionUrlView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public SectionUrlView(Context context, String url) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        // Links open inside the page instead of an outside browser.
        setWebViewClient(new WebViewClient());
        if (url != null) {
            loadUrl(url);
        }
    }
}
