package com.solroren.sw.module.content.manager;

import android.net.Uri;

/**
 * An image of the shared media store: its uri, display name and size in bytes.
 */
public class MediaImageFile {
    private final Uri mUri;
    private final String mName;
    private final long mSize;

    public MediaImageFile(Uri uri, String name, long size) {
        mUri = uri;
        mName = name;
        mSize = size;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getName() {
        return mName;
    }

    public long getSize() {
        return mSize;
    }
}
