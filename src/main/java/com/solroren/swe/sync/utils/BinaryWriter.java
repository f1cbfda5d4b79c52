package com.solroren.swe.sync.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes little-endian numbers, and strings as a 7-bit varint byte length followed by their UTF-8
 * bytes (a null string is written as an empty one). BinaryReader reads them back.
 */
public class BinaryWriter {
    private final OutputStream mOut;

    public BinaryWriter(OutputStream out) {
        mOut = out;
    }

    public void writeByte(byte value) throws IOException {
        mOut.write(value);
    }

    public void writeInt(int value) throws IOException {
        mOut.write(new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
    }

    public void writeLong(long value) throws IOException {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (value >> (8 * i));
        }
        mOut.write(b);
    }

    public void writeDouble(double value) throws IOException {
        writeLong(Double.doubleToLongBits(value));
    }

    public void writeString(String value) throws IOException {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        int len = bytes.length;
        while (len >= 0x80) {
            mOut.write((len & 0x7f) | 0x80);
            len >>>= 7;
        }
        mOut.write(len);
        mOut.write(bytes);
    }

    public void write(byte[] bytes) throws IOException {
        mOut.write(bytes);
    }

    public void flush() throws IOException {
        mOut.flush();
    }
}
