package com.solroren.sw.module.login;

import android.content.Context;

/**
 * Told by ZipFilesFragment when the zip copy of a database has been written, so the database can
 * be handed on (DbManagerFragment shares it).
 */
public interface OnDbCopyingFinished {
    void copyingFinished(Context context);
}
