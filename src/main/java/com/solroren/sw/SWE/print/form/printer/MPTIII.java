/*
 * Drives an MPTIII printer over the BasePrinter protocol layer by turning each Line of a print
 * form into raw command bytes. println dispatches on the line type: control lines send the fixed
 * byte arrays below, and text lines either go through BasePrinter.printLine with WCP1251 encoding
 * and inline tag commands or are rendered as bit-image graphics. The font field is state that
 * persists between lines, so a type 6 line changes how every later text line prints until another
 * type 6 line replaces or clears it.
 */
package com.solroren.sw.SWE.print.form.printer;

import com.solroren.sw.SWE.print.form.printer.utils.FontDesc;
import com.solroren.sw.SWE.print.form.protocol.encoding.WCP1251;
import com.solroren.sw.print_forms.engine.Line;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class MPTIII extends BasePrinter {

    private static final boolean DEBUG = false;

    private static final Logger LOG = Logger.getLogger(EpsonPrinter.class);
    private static final boolean DEBUG_PRINT = false;
    private int debugLineCount = 0;
    private int debugPageCount = 0;

    private FontDesc font;

    // SET Data Code -> Ciryllic, matching (0x01); 
                // Specify International character subset (0x25), Cyrillic (0x01)
    private byte[] initPrinter = new byte[] { 0x1b, 0x40, // ESC2@ -> Printer initialize
            0x1b, 0x74, 0x06, 0x1b, 0x25, 0x01,
    };
    private byte[] endPrinter = new byte[] { 0x1b, 0x30, // ESC 0 -> sets line
            // spacing to 1/8",
            0x1b, 0x78, 0x30, // set NLQ
            0x1b, 0x50, // ESC P -> Cancel Condensed mode
    };

    // Line feed -> go to next line (not changing the cursor)
    private byte[] lineFeed = new byte[] { 0x0A };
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
     * Graphics density byte passed to getFontedBits for every font-rendered line; nothing in this
     * class changes it from 3.
     */
    private byte hdpiMode = 3;
    
    public MPTIII(int protocolId, String address) {
        super(protocolId, address);
    }

    /**
     * print writes through the protocol that init() sets up, so this must be called only after
     * init() has run.
     */
    @Override
    public void initPrinter() {
        LOG.debug("Initialize printer");
        print(initPrinter);
    }

    @Override
    public byte[] getBoldOn() {
        return boldOn;
    }

    @Override
    public byte[] getBoldOff() {
        return boldOff;
    }

    @Override
    public byte[] getItalicOn() {
        return italicOn;
    }

    @Override
    public byte[] getItalicOff() {
        return italicOff;
    }

    @Override
    public byte[] getUnderlineOn() {
        return underlineOn;
    }

    @Override
    public byte[] getUnderlineOff() {
        return underlineOff;
    }

    @Override
    public void println(Line item) {
        // Type codes 0 to 6 are handled; any other type is ignored and sends nothing.
        switch (item.type) {
            // CHARSET
            case 0:
                print(initPrinter);
                break;

            // END DOCUMENT
            case 1:
                print(initPrinter);
                print(endPrinter);
                break;

            // STRING
            case 2:
                // Without a font, the line's whole-line enhancement wraps the output and printLine
                // handles inline <b>, <u> and <i> tags. With a font, no enhancement bytes are
                // sent, and an IOException only skips that line's image.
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
                // The newline is sent on both paths, even when rendering the font image failed.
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
                print(formFeed);
                break;

            // FONT PATH
            case 6:
                try {
                    setFont(item.line, '?');
                } catch (Exception e) {
                    // Clearing the font on failure sends later text lines back to the encoded text
                    // path instead of keeping the earlier font.
                    font = null;
                    LOG.error("Cannot load font: " + item.line, e);
                }
                break;
        };
    }

    @Override
    public void end() {
        // deInit must be written before super.end(), which disconnects the protocol that carries
        // these bytes.
        LOG.debug("End printenig");
        print(deInit);

        super.end();
    }

    public void setFont(String path, char firstSimbol) throws Exception {
        // A null or empty path clears the font rather than failing, so a type 6 line with no path
        // switches back to text printing.
        if (path == null || path.length() == 0) {
            font = null;
            return;
        }
        font = new FontDesc(path, firstSimbol);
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
        // Used by printLine both for the text between tags and for the tag-stripped fallback when
        // tag parsing throws.
        return WCP1251.decode(line);
    }

    private void printFontedLine(String line) throws IOException {
        ByteArrayOutputStream baos;
        byte[] bits;
        byte[][] nqlBits;
        // Two-row fonts yield two bit arrays from getStringNQL. Each array becomes its own
        // graphics command with lineFeed2Dots between them, and both go into one buffer so the
        // line reaches the protocol in a single write.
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

    private void getFontedBits(ByteArrayOutputStream baos, byte hGraphicsDensity, byte[] bits) throws IOException {
        int lineLen = bits.length;

        // Each command is ESC '*', the density byte, the data length as two bytes with the low
        // byte first, then the bits. A 300-byte array gives length bytes 0x2C and 0x01, and only
        // the low 16 bits of the length are carried.
        baos.write(0x1B);
        baos.write('*');

        baos.write(hGraphicsDensity);
        baos.write((byte) lineLen);
        baos.write((byte) (lineLen >> 8));
        baos.write(bits);
    }
}
