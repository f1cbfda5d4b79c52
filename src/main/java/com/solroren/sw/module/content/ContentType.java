/*
 * Two content kinds, each with a numeric id and a display name, plus a lookup from id to constant
 * that falls back to Undefined for any id with no constant.
 */
package com.solroren.sw.module.content;

import android.util.SparseArray;

public enum ContentType {

    Undefined(-1, "undefined"),
    Merch(0, "Merch"); //MERCH

    private final int id;
    private final String name;

    ContentType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    //fast method
    private static final SparseArray<ContentType> intToMap = new SparseArray<>();
    static {
        ContentType[] contentTypes = ContentType.values();
        for (ContentType contentType : contentTypes) {
            intToMap.put(contentType.id, contentType);
        }
    }
    /**
     * Looks the id up in the map filled once by the static block; any id other than -1 or 0, such
     * as 5, returns Undefined.
     */
    public static ContentType fromInt(int id) {
        ContentType contentType = intToMap.get(id);
        return contentType == null ? Undefined : contentType;
    }
}
