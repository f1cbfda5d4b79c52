/*
 * Opens the URL through an ACTION_VIEW intent. It shows a toast instead when there is no URL or no
 * app to open it.
 */
package com.solroren.sw.module.reports.bi_tool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.solroren.sw.module.reports.R;

/**
 * Opens a BI (web) report: its URL in the browser or the app that handles it.
 */
public class BiToolHelper {

    public void startBiTool(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, R.string.label_bi_tool_no_url, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.label_bi_tool_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
