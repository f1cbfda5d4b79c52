/*
 * Turns the rows of a caller-supplied SQL query into a read-only list of InformationListModel
 * objects. getInformationList first rejects any query that still holds a colon-wrapped
 * placeholder. It then runs the query through MainDbProvider, resolves each expected column name
 * to an index once, and copies every row's values into a new model. The cursor is closed in a
 * finally block whether the mapping ends normally or throws.
 */
package com.solroren.dbProviders.mainDb.SWE.information;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class InformationDao_Impl extends InformationDao {
  @Override
  public List<InformationListModel> getInformationList(final String query) {
    // The check runs before the database is touched. It fails with IllegalArgumentException if the
    // text still contains a colon, a letter, one or more word characters and another colon: ':a1:'
    // matches, while ':a:' and ':1a:' do not. A null query throws NullPointerException here.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(query);
    try {
      final List<InformationListModel> _result = new ArrayList<InformationListModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Indices are looked up once from the result's column names, so the loop below reads each
      // value by position; the Name column feeds info_ShortName.
      final int _cursorIndexOfInfoId = MainDbProvider.getColumnIndex(_columnNames, "Info_Id");
      final int _cursorIndexOfInfoShortName = MainDbProvider.getColumnIndex(_columnNames, "Name");
      final int _cursorIndexOfViewStatus = MainDbProvider.getColumnIndex(_columnNames, "ViewStatus");
      final int _cursorIndexOfIsLoadContent = MainDbProvider.getColumnIndex(_columnNames, "LoadContent");
      final int _cursorIndexOfReadyToUse = MainDbProvider.getColumnIndex(_columnNames, "ReadyToUse");
      final int _cursorIndexOfDestination = MainDbProvider.getColumnIndex(_columnNames, "Destination");
      final int _cursorIndexOfInformationTypeName = MainDbProvider.getColumnIndex(_columnNames, "InformationTypeName");
      final int _cursorIndexOfInformationDestinationName = MainDbProvider.getColumnIndex(_columnNames, "DestinationName");
      final int _cursorIndexOfReadOnLogin = MainDbProvider.getColumnIndex(_columnNames, "ReadOnLogin");
      while (_cursor.moveToNext()) {
        final InformationListModel _item;
        _item = new InformationListModel();
        if (_cursor.isNull(_cursorIndexOfInfoId)) {
          _item.info_Id = null;
        } else {
          _item.info_Id = _cursor.getString(_cursorIndexOfInfoId);
        }
        if (_cursor.isNull(_cursorIndexOfInfoShortName)) {
          _item.info_ShortName = null;
        } else {
          _item.info_ShortName = _cursor.getString(_cursorIndexOfInfoShortName);
        }
        // Unlike the text columns, the numeric and flag columns are read without an isNull check.
        _item.viewStatus = _cursor.getInt(_cursorIndexOfViewStatus);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfIsLoadContent);
        // Any nonzero stored value becomes true, so 1 and 2 both give true and only 0 gives false.
        _item.isLoadContent = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfReadyToUse);
        _item.readyToUse = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfDestination)) {
          _item.destination = null;
        } else {
          _item.destination = _cursor.getString(_cursorIndexOfDestination);
        }
        if (_cursor.isNull(_cursorIndexOfInformationTypeName)) {
          _item.informationTypeName = null;
        } else {
          _item.informationTypeName = _cursor.getString(_cursorIndexOfInformationTypeName);
        }
        if (_cursor.isNull(_cursorIndexOfInformationDestinationName)) {
          _item.informationDestinationName = null;
        } else {
          _item.informationDestinationName = _cursor.getString(_cursorIndexOfInformationDestinationName);
        }
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfReadOnLogin);
        _item.readOnLogin = _tmp_2 != 0;
        _result.add(_item);
      }
      // Zero rows yield an empty list. Callers get an unmodifiable view, so add or remove throws
      // UnsupportedOperationException.
      return Collections.unmodifiableList(_result);
    } finally {
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }
}
