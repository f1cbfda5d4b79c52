/*
 * Maps the rows of a caller-supplied SQL query to a read-only list of FileManagerItem objects, one
 * per row in cursor order. getFileManagerItemList refuses a query with an unresolved colon-wrapped
 * placeholder, runs it through MainDbProvider, resolves column indices once, then copies each row.
 * The cursor is closed in finally even if a read throws.
 */
package com.solroren.dbProviders.mainDb.SWE.informational_catalogs;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class FileManagerItemDao_Impl extends FileManagerItemDao {
  @Override
  public List<FileManagerItem> getFileManagerItemList(final String query) {
    // A query such as 'WHERE ParentID = :pid:' is rejected with IllegalArgumentException before
    // any database access. It matches because ':pid:' is a colon, a letter, word characters and a
    // colon.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(query);
    try {
      final List<FileManagerItem> _result = new ArrayList<FileManagerItem>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Column names are resolved once, before the loop, so each row is read by precomputed
      // position.
      final int _cursorIndexOfMId = MainDbProvider.getColumnIndex(_columnNames, "Id");
      final int _cursorIndexOfMName = MainDbProvider.getColumnIndex(_columnNames, "Name");
      final int _cursorIndexOfMParentId = MainDbProvider.getColumnIndex(_columnNames, "ParentID");
      final int _cursorIndexOfMIsFolder = MainDbProvider.getColumnIndex(_columnNames, "IsFolder");
      final int _cursorIndexOfMFileUniqueName = MainDbProvider.getColumnIndex(_columnNames, "FileUniqueName");
      final int _cursorIndexOfMDetails = MainDbProvider.getColumnIndex(_columnNames, "Details");
      final int _cursorIndexOfMStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
      final int _cursorIndexOfMReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
      final int _cursorIndexOfMState = MainDbProvider.getColumnIndex(_columnNames, "State");
      final int _cursorIndexOfMLocalPath = MainDbProvider.getColumnIndex(_columnNames, "LocalPath");
      while (_cursor.moveToNext()) {
        final FileManagerItem _item;
        _item = new FileManagerItem();
        if (_cursor.isNull(_cursorIndexOfMId)) {
          _item.mId = null;
        } else {
          _item.mId = _cursor.getString(_cursorIndexOfMId);
        }
        if (_cursor.isNull(_cursorIndexOfMName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_cursorIndexOfMName);
        }
        if (_cursor.isNull(_cursorIndexOfMParentId)) {
          _item.mParentId = null;
        } else {
          _item.mParentId = _cursor.getString(_cursorIndexOfMParentId);
        }
        // IsFolder, Status, ReadyToUse and State are kept as raw ints rather than converted to
        // booleans. Unlike the text columns, they are read without an isNull check.
        _item.mIsFolder = _cursor.getInt(_cursorIndexOfMIsFolder);
        if (_cursor.isNull(_cursorIndexOfMFileUniqueName)) {
          _item.mFileUniqueName = null;
        } else {
          _item.mFileUniqueName = _cursor.getString(_cursorIndexOfMFileUniqueName);
        }
        if (_cursor.isNull(_cursorIndexOfMDetails)) {
          _item.mDetails = null;
        } else {
          _item.mDetails = _cursor.getString(_cursorIndexOfMDetails);
        }
        _item.mStatus = _cursor.getInt(_cursorIndexOfMStatus);
        _item.mReadyToUse = _cursor.getInt(_cursorIndexOfMReadyToUse);
        _item.mState = _cursor.getInt(_cursorIndexOfMState);
        if (_cursor.isNull(_cursorIndexOfMLocalPath)) {
          _item.mLocalPath = null;
        } else {
          _item.mLocalPath = _cursor.getString(_cursorIndexOfMLocalPath);
        }
        _result.add(_item);
      }
      // An empty result gives an empty list, and callers cannot modify the returned view.
      return Collections.unmodifiableList(_result);
    } finally {
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }
}
