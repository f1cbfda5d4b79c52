package com.solroren.sw.SWE.print.form.printer.utils;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A bitmap font for printing text as dot graphics. The font file holds its type byte (0 single
 * row of 8 dots, 1 NQL: two rows printed one under the other), the glyph width in columns, and
 * then the glyphs of consecutive characters from the first symbol: width column bytes each, or
 * twice that for NQL (the upper row first). A character outside the font prints as the first
 * symbol.
 */
public class FontDesc {

    public enum Type {
        normal, nql
    }

    public final Type type;
    public final int width;
    private final char mFirstSymbol;
    private final byte[] mGlyphs;

    public FontDesc(String path, char firstSymbol) throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            type = in.readUnsignedByte() == 1 ? Type.nql : Type.normal;
            width = in.readUnsignedByte();
            mGlyphs = new byte[in.available()];
            in.readFully(mGlyphs);
        }
        if (width == 0)
            throw new IOException("Bad font " + path);
        mFirstSymbol = firstSymbol;
    }

    private int glyphSize() {
        return type == Type.nql ? width * 2 : width;
    }

    private int glyphOffset(char c) {
        int index = c - mFirstSymbol;
        int count = mGlyphs.length / glyphSize();
        if (index < 0 || index >= count)
            index = 0;
        return index * glyphSize();
    }

    /**
     * The dot columns of the line.
     */
    public byte[] getString(String line) {
        byte[] result = new byte[line.length() * width];
        for (int i = 0; i < line.length(); i++)
            System.arraycopy(mGlyphs, glyphOffset(line.charAt(i)), result, i * width, width);
        return result;
    }

    /**
     * The dot columns of the line's upper and lower rows.
     */
    public byte[][] getStringNQL(String line) {
        byte[][] result = new byte[2][line.length() * width];
        for (int i = 0; i < line.length(); i++) {
            int offset = glyphOffset(line.charAt(i));
            System.arraycopy(mGlyphs, offset, result[0], i * width, width);
            System.arraycopy(mGlyphs, offset + width, result[1], i * width, width);
        }
        return result;
    }
}
