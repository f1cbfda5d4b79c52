/*
 * Maps the rows of SQL supplied by the caller on the main database into lists of SubjectTypeModel
 * and SubjectModel. Both methods take the same steps: reject SQL that has an unreplaced :name:
 * token, query through MainDbProvider, find the column indexes by name once, build one model per
 * row and close the cursor in finally. Integer flag columns become booleans by comparing them with
 * zero.
 */
package com.solroren.dbProviders.mainDb.synchronization;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SyncDao_Impl extends SyncDao {
  @Override
  public List<SubjectTypeModel> getSubjectTypeModels(String sql) {
    // The query runs only once every :name: token has been substituted. Otherwise
    // IllegalArgumentException is thrown before the database is touched.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      final ArrayList<SubjectTypeModel> _result = new ArrayList<SubjectTypeModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfTypeId = MainDbProvider.getColumnIndex(_columnNames, "TypeId");
      final int _cursorIndexOfTypeName = MainDbProvider.getColumnIndex(_columnNames, "TypeName");
      final int _cursorIndexOfIsLoaded = MainDbProvider.getColumnIndex(_columnNames, "IsLoaded");
      final int _cursorIndexOfSelectedCount = MainDbProvider.getColumnIndex(_columnNames, "SelectedCount");
      final int _cursorIndexOfShowCount = MainDbProvider.getColumnIndex(_columnNames, "ShowCount");
      while(_cursor.moveToNext()) {
        final SubjectTypeModel _item;
        _item = new SubjectTypeModel();
        _item.mSubjectTypeId = _cursor.getInt(_cursorIndexOfTypeId);
        _item.mSubjectTypeName = _cursor.isNull(_cursorIndexOfTypeName) ? null : _cursor.getString(_cursorIndexOfTypeName);
        final long _tmp;
        // IsLoaded is stored as an integer. Any non-zero value, such as 1 or -1, becomes true, 0
        // becomes false, and there is no null branch.
        _tmp = _cursor.getLong(_cursorIndexOfIsLoaded);
        _item.mIsLoaded = _tmp != 0L;
        _item.mSelectedCount = _cursor.getInt(_cursorIndexOfSelectedCount);
        final long _tmp_1;
        // ShowCount is mapped to a boolean too: 0 gives false and any other number, for example 3,
        // gives true.
        _tmp_1 = _cursor.getLong(_cursorIndexOfShowCount);
        _item.mShowCount = _tmp_1 != 0L;
        _result.add( _item);
      }
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<SubjectModel> getSubjectModels(String sql) {
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      final ArrayList<SubjectModel> _result = new ArrayList<SubjectModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnNames, "Id");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames, "Name");
      final int _cursorIndexOfIsChecked = MainDbProvider.getColumnIndex(_columnNames, "IsChecked");
      while(_cursor.moveToNext()) {
        final SubjectModel _item;
        _item = new SubjectModel();
        // Id is read here as a string that may be null, unlike TypeId above, which is read as an
        // int.
        _item.mId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
        _item.mName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
        // IsChecked is tested in a single step without a temporary variable: 0 gives false and
        // anything else gives true.
        _item.mIsChecked = _cursor.getLong(_cursorIndexOfIsChecked) != 0L;
        _result.add( _item);
      }
      // Returns a list that cannot be modified. A query with no rows yields an empty list.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }
}
