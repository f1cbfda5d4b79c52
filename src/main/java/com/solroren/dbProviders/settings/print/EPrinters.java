/*
 * Lists the printer models that can be chosen for printing, each with a numeric id and a display
 * name, and maps an id back to its constant.
 */
package com.solroren.dbProviders.settings.print;

public enum EPrinters {
    EpsonPrinter(1, "EpsonPrinter"),
    MPTIII(2, "MPT-III"),
    Other(3, "Laser printer");

    private int mId;
    private String mName;

    EPrinters(int id, String title) {
        this.mId = id;
        this.mName = title;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns null for any id other than 1, 2 or 3, so callers must handle a missing model.
     */
    public static EPrinters getById(int id) {
        for (EPrinters printer : values()) {
            if (id == printer.getId()) {
                return printer;
            }
        }
        return null;
    }
}
