package com.solroren.sw.SWE.print.cr.utils;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) of the register's frames.
 */
public final class CRC16 {

    private CRC16() {
    }

    public static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
