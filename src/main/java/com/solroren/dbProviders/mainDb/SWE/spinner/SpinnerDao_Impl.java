/*
 * Runs caller-supplied SQL and turns each row into a SpinnerItemModel holding an id and a display
 * name, both as text. The single method rejects SQL with an unresolved :name: placeholder and
 * opens the cursor in try-with-resources so it is closed on every exit. It looks up the ColumnId
 * and ColumnName indexes once and returns an unmodifiable list, empty when no rows match.
 */
package com.solroren.dbProviders.mainDb.SWE.spinner;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SpinnerDao_Impl extends SpinnerDao {
  @Override
  public List<SpinnerItemModel> getSpinnerItemModels(String selection) {
    final String _sql = selection;
    // Reject queries that still contain unresolved :name: placeholders
    if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (final Cursor _cursor = MainDbProvider.query(_sql)) {
      final String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfColumnId = MainDbProvider.getColumnIndex(_columnNames,"ColumnId");
      final int _cursorIndexOfColumnName = MainDbProvider.getColumnIndex(_columnNames,"ColumnName");
      final List<SpinnerItemModel> _result = new ArrayList<SpinnerItemModel>();
      while(_cursor.moveToNext()) {
        final SpinnerItemModel _item;
        _item = new SpinnerItemModel();
        // Both columns are null-checked string reads, so a NULL in either one leaves that field
        // null instead of failing.
        if (_cursor.isNull(_cursorIndexOfColumnId)) {
          _item.mId = null;
        } else {
          _item.mId = _cursor.getString(_cursorIndexOfColumnId);
        }
        if (_cursor.isNull(_cursorIndexOfColumnName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_cursorIndexOfColumnName);
        }
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }
}
