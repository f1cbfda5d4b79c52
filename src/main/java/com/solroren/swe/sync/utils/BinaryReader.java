package com.solroren.swe.sync.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the values BinaryWriter writes: little-endian numbers, and strings as a 7-bit varint byte
 * length followed by that many UTF-8 bytes.
 */
public class BinaryReader {
    private static final int BUFFER_SIZE = 16384;

    private final InputStream mIn;

    public BinaryReader(InputStream in) {
        mIn = in;
    }

    /**
     * One byte as 0..255, or -1 at the end of the stream.
     */
    public int readByte() throws IOException {
        return mIn.read();
    }

    public int readInt() throws IOException {
        byte[] b = readBytes(4);
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    public long readLong() throws IOException {
        byte[] b = readBytes(8);
        long res = 0;
        for (int i = 7; i >= 0; i--) {
            res = (res << 8) | (b[i] & 0xff);
        }
        return res;
    }

    public String readString() throws IOException {
        int len = 0;
        int shift = 0;
        int b;
        do {
            b = readByte();
            if (b < 0) {
                throw new EOFException();
            }
            len |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return new String(readBytes(len), StandardCharsets.UTF_8);
    }

    /**
     * Exactly count bytes; fails when the stream ends first.
     */
    public byte[] readBytes(int count) throws IOException {
        byte[] buf = new byte[count];
        if (readBytes(buf, 0, count) != count) {
            throw new EOFException();
        }
        return buf;
    }

    /**
     * Reads up to count bytes and returns how many were read; fewer only at the end of the stream.
     */
    public int readBytes(byte[] buf, int offset, int count) throws IOException {
        int total = 0;
        while (total < count) {
            int n = mIn.read(buf, offset + total, count - total);
            if (n <= 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    public static long copyStream(InputStream in, OutputStream out, long length) throws IOException {
        return copyStream(in, out, length, null);
    }

    /**
     * Copies up to length bytes, stopping early at the end of the input or when the listener is
     * canceled, and returns the number copied. The listener gets the percentage of length done.
     */
    public static long copyStream(InputStream in, OutputStream out, long length, IProgressListener listener) throws IOException {
        byte[] buf = new byte[BUFFER_SIZE];
        long copied = 0;
        while (copied < length) {
            if (listener != null && listener.isCanceled()) {
                break;
            }
            int n = in.read(buf, 0, (int) Math.min(buf.length, length - copied));
            if (n <= 0) {
                break;
            }
            out.write(buf, 0, n);
            copied += n;
            if (listener != null) {
                listener.onProgress(copied * 100.0 / length);
            }
        }
        out.flush();
        return copied;
    }
}
