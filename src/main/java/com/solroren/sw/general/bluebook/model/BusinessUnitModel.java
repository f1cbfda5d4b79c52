package com.solroren.sw.general.bluebook.model;

import android.database.Cursor;

/**
 * A business unit (activity type) of the user: its id and name, read from the first two columns.
 */
public class BusinessUnitModel {
    public final String mActivityType;
    public final String mActivityTypeName;

    public BusinessUnitModel(Cursor cursor) {
        mActivityType = cursor.getString(0);
        mActivityTypeName = cursor.getString(1);
    }
}
