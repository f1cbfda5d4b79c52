package com.solroren.sw.core.util;

/**
 * Hex dumps of byte buffers.
 */
public class Hex {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** The first length bytes as upper-case hex pairs separated by spaces ("0A FF 10"). */
    public static String toHexString(byte[] buffer, int length) {
        StringBuilder sb = new StringBuilder(length * 3);
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(DIGITS[(buffer[i] >> 4) & 0x0F]).append(DIGITS[buffer[i] & 0x0F]);
        }
        return sb.toString();
    }
}
