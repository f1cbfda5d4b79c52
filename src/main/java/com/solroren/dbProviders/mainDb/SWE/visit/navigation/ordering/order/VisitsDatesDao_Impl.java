/*
 * Maps every row of a caller-built SQL query into a VisitsDatesModel that holds the CardDate and
 * TimeStamp columns as strings, and returns the models in cursor order. The same :Name:
 * placeholder guard and try-with-resources cursor handling apply here.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class VisitsDatesDao_Impl extends VisitsDatesDao {
  @Override
  public List<VisitsDatesModel> getVisitsDatesList(final String sql) {
    // SQL that still holds a :Name: token is rejected before it reaches the database.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) { throw new IllegalArgumentException("There is an unmet replacement condition"); }
    try (Cursor _cursor = MainDbProvider.query(sql)) {
      final List<VisitsDatesModel> _result = new ArrayList<VisitsDatesModel>();
      final String[] _cursorIndexOfColumnNames = _cursor.getColumnNames();
      final int _cursorIndexOfCardDate = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "CardDate");
      final int _cursorIndexOfTimeStamp = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "TimeStamp");
      while(_cursor.moveToNext()) {
        final VisitsDatesModel _item;
        _item = new VisitsDatesModel();
        // Both columns are text, so NULL stays null, and no date parsing happens here.
        _item.cardDate = _cursor.isNull(_cursorIndexOfCardDate) ? null : _cursor.getString(_cursorIndexOfCardDate);
        _item.timeStamp = _cursor.isNull(_cursorIndexOfTimeStamp) ? null : _cursor.getString(_cursorIndexOfTimeStamp);
        _result.add(_item);
      }
      // An empty result gives an empty read-only list rather than null.
      return Collections.unmodifiableList(_result);
    }
  }
}
