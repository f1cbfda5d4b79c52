package com.solroren.sw.SWE.print.form.protocol.encoding;

import java.nio.charset.Charset;

/**
 * Text in code page 866 (DOS Cyrillic) of the Epson printers.
 */
public final class CP866 {

    private static final Charset CHARSET = Charset.forName("IBM866");

    private CP866() {
    }

    public static byte[] decode(String line) {
        return line.getBytes(CHARSET);
    }
}
