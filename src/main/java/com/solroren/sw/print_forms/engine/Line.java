/*
 * Describes one output record for the print engines: a type code (text line, feeds, page or font
 * control), an enhancement code and the text itself. Constructors that omit the type or
 * enhancement default to LINE and NONE.
 */
package com.solroren.sw.print_forms.engine;

public class Line implements Cloneable {

    public static final int START = 0;
    public static final int FINISH = 1;
    public static final int LINE = 2;
    public static final int LINE_FEED = 3;
    public static final int FORM_FEED = 4;
    public static final int NEW_PAGE = 5;
    public static final int EPSON_9PIN_FONT = 6;

    public static final int NONE = 0;
    public static final int BOLD = 1;
    public static final int UNDERLINE = 2;
    public static final int ITALIC = 3;

    public int type;
    public int enhancement;
    public String line;

    public Line(String line) {
        type = LINE;
        enhancement = NONE;
        this.line = line;
    }

    /**
     * Leaves line null; HTMLBuilder renders such records as a blank line or a page break.
     */
    public Line(int type) {
        enhancement = NONE;
        this.type = type;
    }

    public Line(int type, String line) {
        this.type = type;
        this.enhancement = NONE;
        this.line = line;

    }

    /**
     * Only "bold" and "underline" map to codes; any other value keeps NONE, so ITALIC can only be
     * set through the int constructor. A null enhancement throws NullPointerException.
     */
    public Line(String line, String enhancement) {

        type = LINE;

        this.line = line;
        this.enhancement = NONE;
        if (enhancement.equals("bold"))
            this.enhancement = BOLD;
        else if (enhancement.equals("underline"))
            this.enhancement = UNDERLINE;
    }

    public Line(int type, String line, int enhancement) {
        this.type = type;
        this.line = line;
        this.enhancement = enhancement;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new Line(type, line, enhancement);
    }
}
