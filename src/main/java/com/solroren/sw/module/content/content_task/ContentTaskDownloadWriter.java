/*
 * Carries the values ContentTask needs to write one file's downloaded chunks, so the transport can
 * stream bytes through the ByteWriter callback without knowing about ContentTask.
 */
package com.solroren.sw.module.content.content_task;

import android.content.Context;

import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.module.content.manager.notification.ContentDownloadProgress;
import com.solroren.swe.sync.transport.ContentSvc;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Binds the state of one file's download to ContentSvc.ByteWriter. Each chunk goes to
 * ContentTask.writeDownloadedChunk with the captured values, and that method's
 * result is returned unchanged.
 */
public final class ContentTaskDownloadWriter implements ContentSvc.ByteWriter {
    public final ContentTask task;
    public final OutputStream stream;
    /**
     * The array is held by reference, so element changes made during one chunk are still there for
     * the next chunk and visible to whoever built this writer.
     */
    public final long[] sizes;
    public final long totalSize;
    public final ContentDownloadProgress progress;
    public final ContentFile file;
    public final int fileIndex;
    public final int fileCount;
    public final Context context;

    public ContentTaskDownloadWriter(ContentTask task, OutputStream stream, long[] sizes, long totalSize, ContentDownloadProgress progress, ContentFile file, int fileIndex, int fileCount, Context context) {
        this.task = task;
        this.stream = stream;
        this.sizes = sizes;
        this.totalSize = totalSize;
        this.progress = progress;
        this.file = file;
        this.fileIndex = fileIndex;
        this.fileCount = fileCount;
        this.context = context;
    }

    @Override // com.solroren.swe.sync.transport.ContentSvc.ByteWriter
    public final boolean write(byte[] buffer, int pos, int len) throws IOException {
        // Each call passes the same stored values plus the new chunk's buffer, offset and length.
        // Only the objects behind stream, sizes, progress and the others can change between
        // chunks, since every field is final.
        return this.task.writeDownloadedChunk(this.stream, this.sizes, this.totalSize, this.progress, this.file, this.fileIndex, this.fileCount, this.context, buffer, pos, len);
    }
}
