/*
 * Runs a caller-supplied SQL query against the main database and turns each result row into a
 * GroupModel, returning them as a read-only list. The query text must have every :name:
 * placeholder already replaced, or the call stops before any database work. Column positions are
 * found by name once, and then each row is read by position. Flag columns become booleans and
 * counters become ints. The cursor is closed on every exit path, including when mapping a row
 * throws.
 */
package com.solroren.dbProviders.mainDb.outlets_task.journal;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class GroupListDao_Impl extends GroupListDao {

  /**
   * Returns an empty list, not null, when the query yields no rows. A null query throws
   * NullPointerException at the placeholder check, before any cursor exists.
   */
  @Override
  public List<GroupModel> getGroupsList(String query) {
    // Rejects leftover tokens such as ":olId:", which is a colon, a letter, at least one more word
    // character, then a colon. "12:30:45" passes because a token must start with a letter, and
    // ":a:" passes because one letter alone is too short.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    Cursor _cursor = MainDbProvider.query(query);
    try {
        List<GroupModel> _result;
        final String[] cursorColumnNames = _cursor.getColumnNames();
        // Indexes are resolved once from the result's column names, so the row loop only does
        // positional reads. The SELECT must expose these exact aliases, for example "OL_Id" and
        // "Executed".
        final int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(cursorColumnNames, "TaskTemplateId");
        final int _cursorIndexOfMOLId = MainDbProvider.getColumnIndex(cursorColumnNames, "OL_Id");
        final int _cursorIndexOfMName = MainDbProvider.getColumnIndex(cursorColumnNames, "Name");
        final int _cursorIndexOfMOLAddress = MainDbProvider.getColumnIndex(cursorColumnNames, "OLAddress");
        final int _cursorIndexOfIsOwner = MainDbProvider.getColumnIndex(cursorColumnNames, "isOwner");
        final int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(cursorColumnNames, "hasContent");
        final int _cursorIndexOfMChildCount = MainDbProvider.getColumnIndex(cursorColumnNames, "childCount");
        final int _cursorIndexOfMExecutedCount = MainDbProvider.getColumnIndex(cursorColumnNames, "Executed");
        final int _cursorIndexOfMNotExecutedCount = MainDbProvider.getColumnIndex(cursorColumnNames, "NotExecuted");
        final int _cursorIndexOfMExecutionObligation = MainDbProvider.getColumnIndex(cursorColumnNames, "ExecutionObligation");
        final int _cursorIndexOfMStatusChanged = MainDbProvider.getColumnIndex(cursorColumnNames, "StatusChanged");
        final int _cursorIndexOfMLastSold = MainDbProvider.getColumnIndex(cursorColumnNames, "LastSold");
        _result = new ArrayList<GroupModel>();
        while(_cursor.moveToNext()) {
          final GroupModel _item;
          _item = new GroupModel();
          _item.mTaskTemplateId = _cursor.isNull(_cursorIndexOfTaskTemplateId) ? null : _cursor.getString(_cursorIndexOfTaskTemplateId);
          _item.mOLId = _cursor.getLong(_cursorIndexOfMOLId);
          // Text columns keep SQL NULL as Java null; the numeric columns are read directly into
          // primitives.
          _item.mName = _cursor.isNull(_cursorIndexOfMName) ? null : _cursor.getString(_cursorIndexOfMName);
          _item.mOLAddress = _cursor.isNull(_cursorIndexOfMOLAddress) ? null : _cursor.getString(_cursorIndexOfMOLAddress);
          final long _tmp;
          _tmp = _cursor.getLong(_cursorIndexOfIsOwner);
          // Any non-zero value counts as true, so a stored 1, -1 or 2 all set isOwner, and only 0
          // clears it.
          _item.isOwner = _tmp != 0;
          final long _tmp_1;
          _tmp_1 = _cursor.getLong(_cursorIndexOfHasContent);
          _item.hasContent = _tmp_1 != 0;
          _item.mChildCount = _cursor.getInt(_cursorIndexOfMChildCount);
          _item.mExecutedCount = _cursor.getInt(_cursorIndexOfMExecutedCount);
          _item.mNotExecutedCount = _cursor.getInt(_cursorIndexOfMNotExecutedCount);
          _item.mExecutionObligation = _cursor.getInt(_cursorIndexOfMExecutionObligation);
          _item.mStatusChanged = _cursor.getInt(_cursorIndexOfMStatusChanged);
          _item.mLastSold = _cursor.getInt(_cursorIndexOfMLastSold);
          _result.add(_item);
        }
        // The wrapper makes the returned list read-only, so add or remove on it throws
        // UnsupportedOperationException.
        _result = Collections.unmodifiableList(_result);
      return _result;
    } finally {
      // Closing in finally frees the cursor even when a read throws partway through the loop. The
      // null check stops finally from raising a second exception if no cursor came back.
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }
}
