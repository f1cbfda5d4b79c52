package com.solroren.sw.SWE.print.form.printer;

import com.solroren.sw.SWE.print.form.printer.utils.FontDesc;
import com.solroren.sw.SWE.print.form.protocol.encoding.CP866;
import com.solroren.sw.print_forms.engine.Line;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * ESC/P style printer. Text is encoded with CP866, and an optional bitmap font prints lines as
 * graphics instead of text.
 */
public class EpsonPrinter extends BasePrinter {

    private static final boolean DEBUG = false;

    private static final Logger LOG = Logger.getLogger(EpsonPrinter.class);
    private static final boolean DEBUG_PRINT = false;
    private int debugLineCount = 0;
    private int debugPageCount = 0;

    private FontDesc font;

    /**
     * ESC @ comes first because it resets all settings. Anything sent before it would be lost.
     */
    private byte[] initPrinter = new byte[] { 0x1b, 0x40, // ESC2@ -> Printer initialize
            0x1b, 0x28, 0x74, 0x03, 0x00, 0x00, // ESC(t3 -> character set (3=866)
            0x1b, 0x57, 0x00, // ESC W 0 -> double width off
            0x1b, 0x46, // ESC F -> Double High Off
            0x1b, 0x35, // ESC 5 -> Cancel italic
    };
    /**
     * Sent right after initPrinter at start-up and for CHARSET lines. Condensed mode stays on
     * until cancelled, for example by endPrinter.
     */
    private byte[] initPrinterSpecify = new byte[] { 0x1b, 0x30,
            // ESC0 -> sets line spacing to 1/8" (multiples of line spacing)
            0x1b, 0x78, 0x30, // set NLQ

            0x0F,
            // Begin work in condensed mode. This mode of printing will be
            // terminated either by the DC2 instruction or reset instruction or
            // power off sequence. This mode is not affected by a line feed
            // operation.
            0x1b, 0x50, 0x1b, 0x6c, 0x00, // set Left Margin to Zero

            0x1b, 0x51, (byte) 0xb4, // ESC Q <n>, n - set the right margin to II columns
            // from the left end of the line
    };
    /**
     * println sends initPrinter before this for END DOCUMENT lines.
     */
    private byte[] endPrinter = new byte[] { 0x1b, 0x30, // ESC 0 -> sets
            // line spacing to
            // 1/8",
            0x1b, 0x78, 0x30, // set NLQ
            0x1b, 0x50, // ESC P -> Cancel Condensed mode
    };

    // Line feed -> go to next line (not changing the cursor)
    private byte[] lineFeed = new byte[] { 0x0A };
    /**
     * A carriage return followed by a small ESC J paper feed (n = 2). It places the second NQL bit
     * row just below the first instead of a full line lower.
     */
    private byte[] lineFeed2Dots = new byte[] { 0x0D, 0x1B, 0x4A, 0x02 };

    // New Line -> goes to next line and puts the cursor at the beginning
    private byte[] newLine = new byte[] { 0x0D, 0x0A };

    // Form feed -> begins printing on a new page
    private byte[] formFeed = new byte[] { 0x0D, // carriage return!
            0x0C }; // form feed -> move to next page

    // De Initialize Printer -> Resets everything
    private byte[] deInit = new byte[] { 0x1b, 0x40 };

    private byte[] underlineOn = new byte[] { 0x1b, 0x2d, 0x01 };
    private byte[] underlineOff = new byte[] { 0x1b, 0x2d, 0x00 };

    private byte[] boldOn = new byte[] { 0x1b, 0x47 };
    private byte[] boldOff = new byte[] { 0x1b, 0x48 };

    private byte[] italicOn = new byte[] { 0x1B, 0x34 };
    private byte[] italicOff = new byte[] { 0x1B, 0x35 };

    /**
     * Sent unchanged as the density byte of ESC *, and applies only to fonted lines.
     */
    private byte hdpiMode = 3;
    public EpsonPrinter(int protocolId, String address) {
        super(protocolId, address);
    }

    /**
     * A null or empty path turns bitmap font mode off, so STRING lines print as encoded text
     * again. If FontDesc throws, the previous font stays set.
     */
    public void setFont(String path, char firstSimbol) throws Exception {
        if (path == null || path.length() == 0) {
            font = null;
            return;
        }
        font = new FontDesc(path, firstSimbol);
    }

    public void setHDpiMode(byte hDpiMode) {
        hdpiMode = hDpiMode;
    }

    @Override
    public void initPrinter() {
        LOG.debug("Initialize printer");
        print(initPrinter);
        print(initPrinterSpecify);
    }

    /**
     * The reset bytes must be written before super.end disconnects; written afterwards they would
     * have no connection.
     */
    @Override
    public void end() {
        LOG.debug("End printenig");
        print(deInit);

        super.end();
    }

    /* ************************************************
     * SETTINGS & PRINTING
     * ***********************************************/
    /* ####################################################################### *
     * SET BOLD ON
     * ------------------------------------------------
     * esc G = 1B 47
     * prin data                                enable and do not return to normal mode
     * esc H = 1B 48
     * ####################################################################### */
    @Override
    public byte[] getBoldOn() {
        return boldOn;
    }

    /* ####################################################################### *
     * SET BOLD OFF
     * ------------------------------------------------
     * esc H = 1B 48
     * ####################################################################### */
    @Override
    public byte[] getBoldOff() {
        return boldOff;
    }

    /* ####################################################################### *
     * SET ITALIC ON
     * ------------------------------------------------
     * esc  4
     * ####################################################################### */
    @Override
    public byte[] getItalicOn() {
        return italicOn;
    }

    /* ####################################################################### *
     * SET ITALIC OFF
     * ------------------------------------------------
     * esc  5
     * ####################################################################### */
    @Override
    public byte[] getItalicOff() {
        return italicOff;
    }

    /* ####################################################################### *
     * SET UNDERLINE ON
     * ------------------------------------------------
     * esc  -  n = 1B 2D n
     * 0 <= n <= 2
     * ####################################################################### */
    @Override
    public byte[] getUnderlineOn() {
        return underlineOn;
    }

    /* ####################################################################### *
     * SET UNDERLINE OFF
     * ------------------------------------------------
     * esc  -  0= 1B 2D 00
     * ####################################################################### */
    @Override
    public byte[] getUnderlineOff() {
        return underlineOff;
    }

    /* ####################################################################### */
    @Override
    public void println(Line item) {
        // Line types: 0 charset, 1 end, 2 string, 3 line feed, 4 new page, 5 cut, 6 font path. Any
        // other type sends nothing.
        switch (item.type) {
            // CHARSET
            case 0:
                print(initPrinter);
                print(initPrinterSpecify);
                break;

            // END DOCUMENT
            case 1:
                print(initPrinter);
                print(endPrinter);
                break;

            // STRING
            case 2:
                // Both the line-wide enhancement and the inline tags apply only in text mode. The
                // fonted path ignores item.enhancement.
                if (font == null) {
                    printEnhancmentOn(item.enhancement);
                    printLine(item.line);
                    printEnhancmentOff(item.enhancement);
                } else {
                    try {
                        printFontedLine(item.line);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Sent after every STRING line in both modes, so each string ends with CR LF.
                print(newLine);
                break;

            // NEW LINE
            case 3:
                print(lineFeed);
                break;

            // NEW PAGE
            case 4:
                print(formFeed);
                break;

            // CUT
            case 5:
                // This printer has no cutter command here, so CUT behaves like NEW PAGE.
                print(formFeed);
                break;

            // FONT PATH
            case 6:
                try {
                    // A FONT PATH line changes the mode for all later STRING lines. An empty path
                    // returns to text mode.
                    setFont(item.line, '?');
                } catch (Exception e) {
                    font = null;
                    LOG.error("Cannot load font: " + item.line, e);
                }
                break;
        }
    }

    private void printEnhancmentOn(int enhancement) {
        switch (enhancement) {
            // BOLD
            case 1:
                print(boldOn);
                break;

            // UNDERLINE
            case 2:
                print(underlineOn);
                break;

            // ITALIC
            case 3:
                print(italicOn);
                break;
        }
    }

    private void printEnhancmentOff(int enhancement) {
        switch (enhancement) {
            // BOLD
            case 1:
                print(boldOff);
                break;

            // UNDERLINE
            case 2:
                print(underlineOff);
                break;

            // ITALIC
            case 3:
                print(italicOff);
                break;
        }
    }

    @Override
    protected byte[] getDecodedLine(String line) {
        return CP866.decode(line);
    }

    private void printFontedLine(String line) throws IOException {
        ByteArrayOutputStream baos;
        byte[] bits;
        byte[][] nqlBits;
        // NQL fonts print two bit rows per line, with a small feed between them. The buffer size
        // is only a starting capacity; for example, 10 chars × width 12 × 2 gives 240 bytes.
        if (font.type == FontDesc.Type.nql) {
            baos = new ByteArrayOutputStream(line.length() * font.width * 2);
            nqlBits = font.getStringNQL(line);
            getFontedBits(baos, hdpiMode, nqlBits[0]);
            baos.write(lineFeed2Dots);
            getFontedBits(baos, hdpiMode, nqlBits[1]);
        } else {
            baos = new ByteArrayOutputStream(line.length() * font.width);
            bits = font.getString(line);
            getFontedBits(baos, hdpiMode, bits);
        }

        print(baos.toByteArray());
        baos.close();
    }

    /**
     * Writes ESC * m nL nH followed by the data. The column count is split into a low byte and a
     * high byte; for example, 300 columns gives nL 0x2C, nH 0x01. Counts above 65535 wrap.
     */
    private void getFontedBits(ByteArrayOutputStream baos, byte hGraphicsDensity, byte[] bits) throws IOException {
        int lineLen = bits.length;

        baos.write(0x1B);
        baos.write('*');

        baos.write(hGraphicsDensity);
        baos.write((byte) lineLen);
        baos.write((byte) (lineLen >> 8));
        baos.write(bits);
    }
}
