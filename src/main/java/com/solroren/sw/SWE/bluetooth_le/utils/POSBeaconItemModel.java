package com.solroren.sw.SWE.bluetooth_le.utils;

import android.database.Cursor;

/**
 * A row of the list of recognized beacons: a header (type 0) or a POS name (type 1).
 */
public class POSBeaconItemModel {
    public static final int TYPE_HEADER = 0;

    public final String name;
    public final int type;

    public POSBeaconItemModel(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex("Name"));
        type = cursor.getInt(cursor.getColumnIndex("Type"));
    }

    @Override
    public String toString() {
        return name;
    }
}
