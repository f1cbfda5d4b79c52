/*
 * Holds one recognized box read from a cursor row: its rectangle, kind, duplicate flag and
 * position id; the rectangle is handed out only as copies.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.data_models;

import android.database.Cursor;
import android.graphics.RectF;

public class RecognizedBox {
    private RectF location;
    private boolean duplicate;
    private RecognizedBoxType type;
    private String positionId;

    /**
     * Expects columns in this order: position id, then left, top, right and bottom as integers,
     * the exact enum name, and a duplicate flag where only 1 is true; an unknown name makes
     * valueOf throw.
     */
    public RecognizedBox(Cursor cursor) {
        positionId = cursor.getString(0);
        location = new RectF(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
        type = RecognizedBoxType.valueOf(cursor.getString(5));
        duplicate = cursor.getInt(6) == 1;
    }

    /**
     * A copy, so callers cannot alter the stored rectangle.
     */
    public RectF getLocation() {
        return new RectF(this.location);
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public RecognizedBoxType getType() {
        return type;
    }

    public String getPositionId() {
        return positionId;
    }

    @Override
    public String toString() {
        return "RecognizedBox{" +
                "location=" + location +
                ", duplicate=" + duplicate +
                ", type=" + type +
                '}';
    }
}
