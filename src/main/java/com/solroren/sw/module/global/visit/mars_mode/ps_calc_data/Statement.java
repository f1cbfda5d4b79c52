/*
 * Script-side wrapper over an Android Cursor, created by Connection.Prepare. It gives scripts row
 * and column counts, column names, forward stepping, typed column values and closing.
 */
package com.solroren.sw.module.global.visit.mars_mode.ps_calc_data;

import android.database.Cursor;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;

public class Statement extends ScriptableObject {

    private static final long serialVersionUID = -1075230956927321141L;

    private Cursor mCursor;

    @Override
    public String getClassName() {
        return Statement.class.getSimpleName();
    }

    /**
     * Rhino needs a no-argument constructor to build the class prototype in defineClass.
     */
    public Statement() {

    }

    @JSConstructor
    public Statement(Object cursor) {
        // The constructor argument must be a Cursor, or the cast throws.
        mCursor = (Cursor) cursor;
    }

    @JSGetter
    public int RowCount() {
        return mCursor.getCount();
    }

    @JSGetter
    public int ColumnCount() {
        return mCursor.getColumnCount();
    }

    @JSFunction
    public String ColumnName(int index) {
        return mCursor.getColumnName(index);
    }

    @JSFunction
    public Object ColumnValue(String columnName) {
        // Values map by SQLite type: integer to Long, float to Double, text to String; null and
        // blob give null.
        int columnIndex = mCursor.getColumnIndex(columnName);
        switch (mCursor.getType(columnIndex)) {
            case Cursor.FIELD_TYPE_INTEGER: {
                return mCursor.getLong(columnIndex);
            }
            case Cursor.FIELD_TYPE_FLOAT: {
                return mCursor.getDouble(columnIndex);
            }
            case Cursor.FIELD_TYPE_STRING: {
                return mCursor.getString(columnIndex);
            }
            default: {
                return null;
            }
        }
    }

    @JSFunction
    public boolean Step() {
        // A fresh cursor sits before the first row, so the first Step moves to row 0; it returns
        // false after the last row.
        return mCursor.moveToNext();
    }

    @JSFunction
    public void Close() {
        mCursor.close();
    }
}
