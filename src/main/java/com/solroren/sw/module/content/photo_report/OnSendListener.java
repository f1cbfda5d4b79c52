package com.solroren.sw.module.content.photo_report;

/**
 * Told when the user confirms sending the photo report to image recognition.
 */
public interface OnSendListener {
    void onSendClick(boolean isSendToExport);
}
