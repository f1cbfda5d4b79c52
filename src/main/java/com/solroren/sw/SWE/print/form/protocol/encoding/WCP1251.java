package com.solroren.sw.SWE.print.form.protocol.encoding;

import java.nio.charset.Charset;

/**
 * Text in Windows code page 1251 (Cyrillic) of the MPT-III printers.
 */
public final class WCP1251 {

    private static final Charset CHARSET = Charset.forName("windows-1251");

    private WCP1251() {
    }

    public static byte[] decode(String line) {
        return line.getBytes(CHARSET);
    }
}
