/*
 * Runs a caller-built SQL string against the main database and turns each result row into an
 * MLItemModel, returned as a read-only list. Text that still holds a :name: style placeholder is
 * rejected before any query runs. Column positions are looked up once by name, then each row is
 * read in turn: text columns map SQL NULL to null, and a nonzero IsDelegated becomes true. The
 * cursor is closed in a finally block, so it is released even when reading a row throws.
 */
package com.solroren.dbProviders.mainDb.SWE.multilevel;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MLItemDao_Impl extends MLItemDao {
  @Override
  public List<MLItemModel> getMLItemModelList(String text) {
    // Rejects text holding a colon, a letter, one or more word characters and a colon. For example
    // "WHERE Id = :itemId:" throws, while ":a:" passes because it has only one character between
    // the colons. Because matches() must cover the whole string and . stops at a line break, text
    // containing a line break never matches here.
    boolean _rawQueryHasReplacementWithoutDefault = text.matches(".*:[A-Za-z]\\w+:.*");
    if (_rawQueryHasReplacementWithoutDefault) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(text);
    try {
      final List<MLItemModel> _result = new ArrayList<MLItemModel>();
      final String[] _columnsArray = _cursor.getColumnNames();
      // Indexes are resolved once by column name, so the query may return its columns in any
      // order.
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnsArray, "Id");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnsArray, "Name");
      final int _cursorIndexOfParentId = MainDbProvider.getColumnIndex(_columnsArray, "ParentId");
      final int _cursorIndexOfLevel = MainDbProvider.getColumnIndex(_columnsArray, "Level");
      final int _cursorIndexOfLevelName = MainDbProvider.getColumnIndex(_columnsArray, "LevelName");
      final int _cursorIndexOfChildCount = MainDbProvider.getColumnIndex(_columnsArray, "ChildCount");
      final int _cursorIndexOfIsDelegated = MainDbProvider.getColumnIndex(_columnsArray, "IsDelegated");
      while (_cursor.moveToNext()) {
        final MLItemModel _item;
        _item = new MLItemModel();
        final String _tmpMId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpMId = null;
        } else {
          _tmpMId = _cursor.getString(_cursorIndexOfId);
        }
        _item.mId = _tmpMId;
        final String _tmpMName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpMName = null;
        } else {
          _tmpMName = _cursor.getString(_cursorIndexOfName);
        }
        _item.mName = _tmpMName;
        final String _tmpMParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpMParentId = null;
        } else {
          _tmpMParentId = _cursor.getString(_cursorIndexOfParentId);
        }
        _item.mParentId = _tmpMParentId;
        // Level and ChildCount are read as plain ints with no NULL check, unlike the text columns
        // around them.
        _item.mLevel = _cursor.getInt(_cursorIndexOfLevel);
        final String _tmpMLevelName;
        if (_cursor.isNull(_cursorIndexOfLevelName)) {
          _tmpMLevelName = null;
        } else {
          _tmpMLevelName = _cursor.getString(_cursorIndexOfLevelName);
        }
        _item.mLevelName = _tmpMLevelName;
        _item.mChildCount = _cursor.getInt(_cursorIndexOfChildCount);
        final long _tmp;
        // IsDelegated is read as a number. Any nonzero value, such as 1 or 2, becomes true, and 0
        // becomes false.
        _tmp = _cursor.getLong(_cursorIndexOfIsDelegated);
        _item.mIsDelegated = _tmp != 0;
        _result.add(_item);
      }
      // Callers get a read-only view: adding or removing items throws
      // UnsupportedOperationException, so they must copy it before changing the list.
      return Collections.unmodifiableList(_result);
    } finally {
      if (_cursor != null) _cursor.close();
    }
  }
}
