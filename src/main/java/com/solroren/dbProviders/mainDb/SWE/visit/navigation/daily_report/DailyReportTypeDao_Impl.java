/*
 * Maps each row of a caller-supplied SQL query into a DailyReportTypeModel. SQL still holding a
 * ":Name:"-style token is rejected, and column indexes are resolved by name once. Each row is then
 * copied into a fresh model, the cursor is closed in finally, and a read-only list is returned.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DailyReportTypeDao_Impl extends DailyReportTypeDao {
  @Override
  public List<DailyReportTypeModel> getDailyReportTypeList(String sql) {
    // A colon, a letter, one or more word characters and a colon anywhere in the text raise
    // IllegalArgumentException, so the database is never queried with such a token.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      final List<DailyReportTypeModel> _result = new ArrayList<DailyReportTypeModel>();
      final String[] _cursorColNames = _cursor.getColumnNames();
      final int _itemTypeName = MainDbProvider.getColumnIndex(_cursorColNames, "TypeName");
      final int _itemIsTrax = MainDbProvider.getColumnIndex(_cursorColNames, "IsTrax");
      final int _itemIsAvailable = MainDbProvider.getColumnIndex(_cursorColNames, "IsAvailable");
      final int _itemQuestIds = MainDbProvider.getColumnIndex(_cursorColNames, "QuestIds");
      final int _itemQuestCount = MainDbProvider.getColumnIndex(_cursorColNames, "QuestCount");
      final int _itemTraxType = MainDbProvider.getColumnIndex(_cursorColNames, "TraxType");
      while(_cursor.moveToNext()) {
        final DailyReportTypeModel _item;
        _item = new DailyReportTypeModel();
        if (_cursor.isNull(_itemTypeName)) {
          _item.mTypeName = null;
        } else {
          _item.mTypeName = _cursor.getString(_itemTypeName);
        }
        final long _tmp;
        _tmp = _cursor.getLong(_itemIsTrax);
        // IsTrax and IsAvailable become booleans by comparing the stored integer with zero, e.g. 0
        // gives false and 1 gives true.
        _item.isTrax = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_itemIsAvailable);
        _item.isAvailable = _tmp_1 != 0;
        if (_cursor.isNull(_itemQuestIds)) {
          _item.mQuestIds = null;
        } else {
          // QuestIds is kept as the raw column string; nothing here splits it or checks it against
          // QuestCount.
          _item.mQuestIds = _cursor.getString(_itemQuestIds);
        }
        // QuestCount and TraxType are read with getInt and no null check, unlike the two string
        // columns.
        _item.mQuestCount = _cursor.getInt(_itemQuestCount);
        _item.mTraxType = _cursor.getInt(_itemTraxType);
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }
}
