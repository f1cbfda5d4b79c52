/*
 * Maps each row of the caller's query to a DailyPlansTypesModel, reading TypeKey into key and
 * TypeName into name, and returns them as a read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DailyPlansTypesDao_Impl extends DailyPlansTypesDao {
  @Override
  public List<DailyPlansTypesModel> getDailyPlansTypesList(String orderBy) {
    // Same placeholder guard as the other DAOs: text like "ORDER BY :sortCol:" throws before
    // MainDbProvider is called.
    if (orderBy.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(orderBy);
    try {
      final List<DailyPlansTypesModel> _result = new ArrayList<DailyPlansTypesModel>();
      final String[] _columnIdx =_cursor.getColumnNames();
      final int _cursorIndexOfKey = MainDbProvider.getColumnIndex(_columnIdx, "TypeKey");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnIdx, "TypeName");
      while(_cursor.moveToNext()) {
        final DailyPlansTypesModel _item;
        _item = new DailyPlansTypesModel();
        // TypeKey is read with getInt and no null check, while a NULL TypeName is kept as null.
        _item.key = _cursor.getInt(_cursorIndexOfKey);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    } finally {
      // Runs on every exit path, including exceptions from the row loop.
      _cursor.close();
    }
  }
}
