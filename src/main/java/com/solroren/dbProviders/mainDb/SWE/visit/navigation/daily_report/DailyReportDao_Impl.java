/*
 * Runs a caller-built SQL string against the main database and turns each result row into a
 * DailyReportModel. The text is first checked for a leftover colon-delimited token. Column
 * positions are then looked up once by name, and every row is copied field by field into a new
 * model. The cursor is closed whether mapping finishes or throws, and the caller gets a read-only
 * list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DailyReportDao_Impl extends DailyReportDao {
  @Override
  public List<DailyReportModel> getDailyReportItems(String sql) {
    // Rejects SQL that still holds a token such as ":VisitId:" (a colon, a letter, one or more
    // word characters, a colon) with IllegalArgumentException before any query runs; a one-letter
    // token like ":a:" does not match.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      final List<DailyReportModel> _result = new ArrayList<DailyReportModel>();
      final String[] _cursorColNames = _cursor.getColumnNames();
      // Indexes are resolved once, before the loop, so each row only does positional reads; they
      // are found by these exact column names.
      final int _itemQuestionnaireId = MainDbProvider.getColumnIndex(_cursorColNames, "QuestionnaireId");
      final int _itemName = MainDbProvider.getColumnIndex(_cursorColNames, "Name");
      final int _itemIsObligatory = MainDbProvider.getColumnIndex(_cursorColNames, "IsObligatory");
      final int _itemIsAnswered = MainDbProvider.getColumnIndex(_cursorColNames, "IsAnswered");
      final int _itemIsDraft = MainDbProvider.getColumnIndex(_cursorColNames, "Draft");
      final int _itemLastFillinDate = MainDbProvider.getColumnIndex(_cursorColNames, "LastFillinDate");
      while(_cursor.moveToNext()) {
        final DailyReportModel _item;
        _item = new DailyReportModel();
        if (_cursor.isNull(_itemQuestionnaireId)) {
          _item.mQuestionnaireId = null;
        } else {
          _item.mQuestionnaireId = _cursor.getString(_itemQuestionnaireId);
        }
        if (_cursor.isNull(_itemName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_itemName);
        }
        // IsObligatory is kept as a number rather than turned into a flag, and it has no null
        // check.
        _item.isObligatory = _cursor.getShort(_itemIsObligatory);
        final long _tmp;
        _tmp = _cursor.getLong(_itemIsAnswered);
        // Any nonzero integer counts as true, so 1 and 2 both give true and only 0 gives false.
        _item.isAnswered = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_itemIsDraft);
        _item.isDraft = _tmp_1 != 0;
        if (_cursor.isNull(_itemLastFillinDate)) {
          _item.mLastFillinDate = null;
        } else {
          _item.mLastFillinDate = _cursor.getString(_itemLastFillinDate);
        }
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    } finally {
      // The query call sits before the try, so if it fails there is no cursor to close; once it
      // succeeds, the cursor is closed even if a getter throws mid-row.
      _cursor.close();
    }
  }
}
