/*
 * Opens Telegram through its package's launch intent. When the app isn't installed it opens the
 * store page through a market link. When no app handles that link either, it opens the same page
 * on the web.
 */
package com.solroren.sw.SWE.telegram;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the Telegram app, or its store page when it isn't installed.
 */
public class TelegramHelper {

    private static final String TELEGRAM_PACKAGE = "org.telegram.messenger";

    public void launchTelegram(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(TELEGRAM_PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TELEGRAM_PACKAGE));
        }
        // The flag lets the start work from a context that isn't an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + TELEGRAM_PACKAGE))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
