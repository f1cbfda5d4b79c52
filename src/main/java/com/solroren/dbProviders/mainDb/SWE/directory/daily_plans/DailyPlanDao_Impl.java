/*
 * Runs caller-supplied query text through MainDbProvider and maps each returned row to a
 * DailyPlanModel. Text that still holds a colon-wrapped placeholder is refused before any query
 * runs.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DailyPlanDao_Impl extends DailyPlanDao {
  @Override
  public List<DailyPlanModel> getDailyPlansList(String orderBy) {
    // Text such as "ORDER BY :planDate:" throws here. ":a:" passes, because the pattern needs a
    // letter plus at least one more word character between the colons. A null argument fails with
    // NullPointerException.
    if (orderBy.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(orderBy);
    try {
      final List<DailyPlanModel> _result = new ArrayList<DailyPlanModel>();
      // Column positions are resolved by name once, before the loop, so the loop only does
      // positional reads.
      final String[] _columnIdx =_cursor.getColumnNames();
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnIdx, "Name");
      final int _cursorIndexOfOLTradingName = MainDbProvider.getColumnIndex(_columnIdx, "OLTradingName");
      final int _cursorIndexOfObjectId = MainDbProvider.getColumnIndex(_columnIdx, "Object_Id");
      final int _cursorIndexOfSalesVolume = MainDbProvider.getColumnIndex(_columnIdx, "SalesVolume");
      final int _cursorIndexOfPlanType = MainDbProvider.getColumnIndex(_columnIdx, "PlanType");
      final int _cursorIndexOfPlanDate = MainDbProvider.getColumnIndex(_columnIdx, "PlanDate");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnIdx, "Status");
      while(_cursor.moveToNext()) {
        final DailyPlanModel _item;
        _item = new DailyPlanModel();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfOLTradingName)) {
          _item.OLTradingName = null;
        } else {
          _item.OLTradingName = _cursor.getString(_cursorIndexOfOLTradingName);
        }
        if (_cursor.isNull(_cursorIndexOfObjectId)) {
          _item.Object_Id = null;
        } else {
          _item.Object_Id = _cursor.getString(_cursorIndexOfObjectId);
        }
        // The four numeric fields are read without an isNull check, so unlike the three strings
        // they can never come out null.
        _item.salesVolume = _cursor.getDouble(_cursorIndexOfSalesVolume);
        _item.planType = _cursor.getInt(_cursorIndexOfPlanType);
        _item.planDate = _cursor.getDouble(_cursorIndexOfPlanDate);
        _item.status = _cursor.getDouble(_cursorIndexOfStatus);
        _result.add(_item);
      }
      // An empty cursor gives an empty list, not null, and callers cannot add or remove entries.
      return Collections.unmodifiableList(_result);
    } finally {
      // Runs on every exit, including when a row read throws.
      _cursor.close();
    }
  }
}
