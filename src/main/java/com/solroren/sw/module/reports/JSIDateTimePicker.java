/*
 * Both pickers open preset to the current date or time. The user's choice is passed back by
 * calling the page's JS function, named in the callback argument, through loadUrl.
 */
package com.solroren.sw.module.reports;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.Locale;

/**
 * JS bridge "DateTimePicker": a report page asks for a date or a time and gets it back through
 * the named JS function, as "yyyy-MM-dd" or "HH:mm".
 */
public class JSIDateTimePicker {
    private final Context mContext;
    private final WebView mWebView;

    public JSIDateTimePicker(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    @JavascriptInterface
    public void showDatePicker(String callback) {
        // Bridge methods run on a background thread. Posting to the web view shows the dialog on
        // the UI thread.
        mWebView.post(() -> {
            Calendar now = Calendar.getInstance();
            // DatePicker months are 0-based, hence month + 1, e.g. index 2 with day 9 gives
            // "-03-09". Locale.US keeps the digits ASCII.
            new DatePickerDialog(mContext, (view, year, month, day) ->
                    answer(callback, String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
                    now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
        });
    }

    @JavascriptInterface
    public void showTimePicker(String callback) {
        mWebView.post(() -> {
            Calendar now = Calendar.getInstance();
            new TimePickerDialog(mContext, (view, hour, minute) ->
                    answer(callback, String.format(Locale.US, "%02d:%02d", hour, minute)),
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
        });
    }

    private void answer(String callback, String value) {
        // Builds a javascript: URL, e.g. callback "onTime" with "09:05" loads
        // javascript:onTime('09:05').
        mWebView.loadUrl("javascript:" + callback + "('" + value + "')");
    }
}
