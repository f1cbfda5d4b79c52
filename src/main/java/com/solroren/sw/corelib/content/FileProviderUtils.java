/*
 * Builds ACTION_VIEW intents and shareable URIs for local files so another app can open them. The
 * short overload adds default flags and delegates to the flags overload, which gets its data URI
 * from getFileProviderUri; the String overload wraps the path in a File first.
 */
package com.solroren.sw.corelib.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProviderUtils extends FileProvider {
    public static Intent getFileProviderIntent(Context context, File file, String fileFormat) {
        return getFileProviderIntent(context, file, fileFormat, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static Intent getFileProviderIntent(Context context, File file, String fileFormat, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(flags);
        intent.setDataAndType(getFileProviderUri(context, file), fileFormat);
        // Uses addFlags after setFlags so the read grant is added to the caller's flags instead of
        // replacing them.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Uri getFileProviderUri(Context context, File file) {
        Uri uri;
        // Below API 24 a plain file URI is returned. From API 24 the URI comes from the
        // FileProvider registered under the package name plus ".provider".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider
                    .getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        }

        return uri;
    }

    public static Uri getFileProviderUri(Context context, String file) {
        return getFileProviderUri(context, new File(file));
    }
}
