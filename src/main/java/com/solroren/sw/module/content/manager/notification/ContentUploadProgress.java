/*
 * Gives ContentProgressNotification the upload wording and the platform upload icon by overriding
 * its hooks. The ticker and the title use the same label.
 */
package com.solroren.sw.module.content.manager.notification;

import android.content.Context;

import com.solroren.sw.module.content.R;

/**
 * Progress notice of the content uploads.
 */
public class ContentUploadProgress extends ContentProgressNotification {

    public ContentUploadProgress(Context context, boolean showInfoActivityManual) {
        super(context, showInfoActivityManual);
    }

    @Override
    protected int getSmallIcoRes() {
        return android.R.drawable.stat_sys_upload;
    }

    @Override
    protected CharSequence getTicker() {
        return getString(R.string.notification_content_upload);
    }

    @Override
    protected CharSequence getNotificationTitle() {
        return getString(R.string.notification_content_upload);
    }

    @Override
    protected CharSequence getProgressLoadingItemsTitle(String name, int count, int items) {
        // Builds the label, ": ", then the items pattern filled with name, count and items in that
        // order. getString yields a CharSequence here, so toString turns it into the pattern
        // String.format takes.
        return getString(R.string.notification_content_upload) + ": "
                + String.format(getString(R.string.notification_content_progress_items).toString(), name, count, items);
    }
}
