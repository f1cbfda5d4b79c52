/*
 * Runs a caller-built SQL statement against the main database and turns every result row into a
 * PosRepairItemModel, handing back an unmodifiable list. The statement is checked first and
 * refused if it still holds a colon-delimited placeholder, so the database is not queried with
 * unfilled text. Column positions are looked up by name once and then read for each row. Integer
 * flags become booleans by testing for nonzero, and text columns keep SQL NULL as Java null. The
 * cursor is closed in a finally block even when mapping throws.
 */
package com.solroren.dbProviders.mainDb.pos;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PosRepairsDao_Impl extends PosRepairsDao {

    @Override
    public List<PosRepairItemModel> getPosRepairModels(String arg) {

        // The argument is the whole statement and no values are bound with it, so any values it
        // needs must already be written into the text.
        final String _sql = arg;
        // Reject queries that still contain ":name:" placeholders
        if (_sql.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        Cursor _cursor = MainDbProvider.query(_sql);

        try {
            final List<PosRepairItemModel> _result = new ArrayList<>();

            final String[] _columnNames = _cursor.getColumnNames();

            final int _cursorIndexRequestId = MainDbProvider.getColumnIndex(_columnNames, "RequestId");
            final int _cursorIndexStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
            final int _cursorIndexCanEditComment = MainDbProvider.getColumnIndex(_columnNames, "CanEditComment");
            final int _cursorIndexCanEditStatus = MainDbProvider.getColumnIndex(_columnNames, "CanEditStatus");
            final int _cursorIndexCanDelete = MainDbProvider.getColumnIndex(_columnNames, "CanDelete");
            final int _cursorIndexIsRepeated = MainDbProvider.getColumnIndex(_columnNames, "IsRepeated");
            // Date columns arrive under other names: StartDate fills mCreationDate and EndDate
            // fills mRepairmentDate, so the SQL must select those exact names.
            final int _cursorIndexmCreationDate = MainDbProvider.getColumnIndex(_columnNames, "StartDate");
            final int _cursorIndexmRepairmentDate = MainDbProvider.getColumnIndex(_columnNames, "EndDate");
            final int _cursorIndexmComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
            final int _cursorIndexmBreakages = MainDbProvider.getColumnIndex(_columnNames, "Breakages");
            final int _cursorIndexmModelCorrection = MainDbProvider.getColumnIndex(_columnNames, "ModelCorrection");
            final int _cursorIndexmSerialNumberCorrection = MainDbProvider.getColumnIndex(_columnNames, "SerialNumberCorrection");
            final int _cursorIndexmReleaseDateCorrection = MainDbProvider.getColumnIndex(_columnNames, "ReleaseDateCorrection");
            final int _cursorIndexmSPComment = MainDbProvider.getColumnIndex(_columnNames, "SPComment");

            // Starting before the first row, moveToNext visits each row once; an empty result
            // leaves the list empty rather than returning null.
            while (_cursor.moveToNext()) {
                final PosRepairItemModel _item;
                _item = new PosRepairItemModel();
                _item.mRequestId = _cursor.getLong(_cursorIndexRequestId);
                _item.mStatus = _cursor.getInt(_cursorIndexStatus);
                // Any nonzero value counts as true, so 1 and 2 both give true and only 0 gives
                // false.
                _item.canEditComment = _cursor.getLong(_cursorIndexCanEditComment) != 0;
                _item.canEditStatus = _cursor.getLong(_cursorIndexCanEditStatus) != 0;
                _item.canDelete = _cursor.getLong(_cursorIndexCanDelete) != 0;
                _item.isRepeated = _cursor.getLong(_cursorIndexIsRepeated) != 0;
                _item.mCreationDate = _cursor.isNull(_cursorIndexmCreationDate) ? null : _cursor.getString(_cursorIndexmCreationDate);
                _item.mRepairmentDate = _cursor.isNull(_cursorIndexmRepairmentDate) ? null : _cursor.getString(_cursorIndexmRepairmentDate);
                _item.mComment = _cursor.isNull(_cursorIndexmComment) ? null : _cursor.getString(_cursorIndexmComment);
                _item.mBreakages = _cursor.isNull(_cursorIndexmBreakages) ? null : _cursor.getString(_cursorIndexmBreakages);
                _item.mModelCorrection = _cursor.isNull(_cursorIndexmModelCorrection) ? null : _cursor.getString(_cursorIndexmModelCorrection);
                _item.mSerialNumberCorrection = _cursor.isNull(_cursorIndexmSerialNumberCorrection) ? null : _cursor.getString(_cursorIndexmSerialNumberCorrection);
                _item.mReleaseDateCorrection = _cursor.isNull(_cursorIndexmReleaseDateCorrection) ? null : _cursor.getString(_cursorIndexmReleaseDateCorrection);
                _item.mSPComment = _cursor.isNull(_cursorIndexmSPComment) ? null : _cursor.getString(_cursorIndexmSPComment);
                _result.add(_item);
            }
            // Callers get a read-only view; calling add or remove on it throws
            // UnsupportedOperationException.
            return Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null)
                _cursor.close();
        }
    }
}
