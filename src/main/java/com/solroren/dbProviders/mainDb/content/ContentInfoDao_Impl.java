/*
 * Runs a caller-built SQL string and maps the result either to a list of data objects or to a
 * single count. Both methods first reject a query that still holds an unreplaced :name:
 * placeholder. They then open a cursor through MainDbProvider and close it with try-with-resources
 * on every exit path, including exceptions.
 */
package com.solroren.dbProviders.mainDb.content;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ContentInfoDao_Impl extends ContentInfoDao {
  /**
   * Column positions are looked up once by name before the loop, so the query may return its
   * columns in any order. Each row becomes one InfoModel, and the list is returned unmodifiable,
   * so callers cannot add to it.
   */
  @Override
  public List<InfoModel> getContentFilesInfoList(String squery) {
    // The pattern needs a colon, a letter, at least one more word character and another colon.
    // "WHERE ID = :cid:" throws, while ":a:" passes because only one character sits between its
    // colons.
    if (squery.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(squery)) {
      final List<InfoModel> _result = new ArrayList<InfoModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfMContentId = MainDbProvider.getColumnIndex(_columnNames, "ContentID");
      final int _cursorIndexOfMContentFileId = MainDbProvider.getColumnIndex(_columnNames, "ContentFileID");
      final int _cursorIndexOfMName = MainDbProvider.getColumnIndex(_columnNames, "ContentFileName");
      final int _cursorIndexOfMReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
      final int _cursorIndexOfMTransferDirection = MainDbProvider.getColumnIndex(_columnNames, "TransferDirection");
      final int _cursorIndexOfMDlm = MainDbProvider.getColumnIndex(_columnNames, "Dlm");
      final int _cursorIndexOfMState = MainDbProvider.getColumnIndex(_columnNames, "State");
      final int _cursorIndexOfMDownloadDate = MainDbProvider.getColumnIndex(_columnNames, "DownloadDate");
      while (_cursor.moveToNext()) {
        final InfoModel _item;
        _item = new InfoModel();
        final String _tmpMContentId;
        // Each string column is checked with isNull so that a SQL NULL stays null in the model.
        if (_cursor.isNull(_cursorIndexOfMContentId)) {
          _tmpMContentId = null;
        } else {
          _tmpMContentId = _cursor.getString(_cursorIndexOfMContentId);
        }
        _item.mContentId = _tmpMContentId;
        final String _tmpMContentFileId;
        if (_cursor.isNull(_cursorIndexOfMContentFileId)) {
          _tmpMContentFileId = null;
        } else {
          _tmpMContentFileId = _cursor.getString(_cursorIndexOfMContentFileId);
        }
        _item.mContentFileId = _tmpMContentFileId;
        final String _tmpMName;
        if (_cursor.isNull(_cursorIndexOfMName)) {
          _tmpMName = null;
        } else {
          _tmpMName = _cursor.getString(_cursorIndexOfMName);
        }
        _item.mName = _tmpMName;
        final boolean _tmpMReadyToUse;
        // ReadyToUse has no null check. Any nonzero integer, for example 2, becomes true, and zero
        // becomes false.
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfMReadyToUse);
        _tmpMReadyToUse = _tmp != 0L;
        _item.mReadyToUse = _tmpMReadyToUse;
        // TransferDirection and State are read as plain ints without a null check, unlike the
        // string columns.
        _item.mTransferDirection = _cursor.getInt(_cursorIndexOfMTransferDirection);
        final String _tmpMDlm;
        if (_cursor.isNull(_cursorIndexOfMDlm)) {
          _tmpMDlm = null;
        } else {
          _tmpMDlm = _cursor.getString(_cursorIndexOfMDlm);
        }
        _item.mDlm = _tmpMDlm;
        _item.mState = _cursor.getInt(_cursorIndexOfMState);
        final String _tmpMDownloadDate;
        if (_cursor.isNull(_cursorIndexOfMDownloadDate)) {
          _tmpMDownloadDate = null;
        } else {
          _tmpMDownloadDate = _cursor.getString(_cursorIndexOfMDownloadDate);
        }
        _item.mDownloadDate = _tmpMDownloadDate;
        _result.add(_item);
      }
      // An empty cursor yields an empty list, still unmodifiable, rather than null.
      return Collections.unmodifiableList(_result);
    }
  }

  /**
   * Expects a query whose first column of the first row is the count; later rows and other columns
   * are ignored.
   */
  @Override
  public int getCountReadyToUseFiles(String squery) {
    if (squery.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(squery)) {
      final int _result;
      // A query that returns no rows gives 0 instead of throwing.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    }
  }
}
