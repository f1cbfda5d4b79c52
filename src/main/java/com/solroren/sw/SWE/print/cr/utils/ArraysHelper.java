package com.solroren.sw.SWE.print.cr.utils;

/**
 * C-style copies and fills of byte arrays used by the register protocol.
 */
public final class ArraysHelper {

    private ArraysHelper() {
    }

    public static void memcpy(byte[] dst, byte[] src, int len) {
        System.arraycopy(src, 0, dst, 0, len);
    }

    /**
     * Copies len bytes from srcPos of src to the start of dst; the ranges may overlap.
     */
    public static void memcpy(byte[] dst, byte[] src, int srcPos, int len) {
        System.arraycopy(src, srcPos, dst, 0, len);
    }

    public static void memcpy(byte[] dst, byte[] src, int dstPos, int srcPos, int len) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }

    public static void memset(byte[] dst, int dstPos, byte value, int count) {
        for (int i = 0; i < count; i++)
            dst[dstPos + i] = value;
    }
}
