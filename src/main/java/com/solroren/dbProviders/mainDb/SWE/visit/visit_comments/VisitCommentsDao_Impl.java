/*
 * Runs a caller-supplied query through MainDbProvider and copies every row into a
 * VisitCommentsModel. Column positions are resolved once by name before the cursor is walked. The
 * cursor is closed in finally and the rows come back as a read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.visit_comments;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class VisitCommentsDao_Impl extends VisitCommentsDao {
 @Override
  public List<VisitCommentsModel> getVisitCommentsList(String fields) {
    // Refuses text that still holds a :name: token, because a colon, a letter, at least one more
    // word character and a closing colon all match; ":OlCardId:" throws but ":a:" does not.
    if (fields.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    Cursor _cursor = MainDbProvider.query(fields);
    try {
      final List<VisitCommentsModel> _result = new ArrayList<VisitCommentsModel>();
      String[] listColumn = _cursor.getColumnNames();  //get columns list
      int idxOLCard_Id = MainDbProvider.getColumnIndex(listColumn, "OLCard_Id");
      int idxOlCardDate = MainDbProvider.getColumnIndex(listColumn, "OlCardDate");
      int idxComments = MainDbProvider.getColumnIndex(listColumn, "Comments");
      int idxIsSynced = MainDbProvider.getColumnIndex(listColumn, "IsSynced");
      // moveToNext starts from before the first row, so every row is visited once; an empty result
      // gives an empty list.
      while(_cursor.moveToNext()) {
        final VisitCommentsModel _item;
        _item = new VisitCommentsModel();
        _item.olCard_Id = _cursor.getLong(idxOLCard_Id);
        if (_cursor.isNull(idxOlCardDate)) {
          _item.olCardDate = null;
        } else {
          _item.olCardDate = _cursor.getString(idxOlCardDate);
        }
        if (_cursor.isNull(idxComments)) {
          _item.comments = null;
        } else {
          _item.comments = _cursor.getString(idxComments);
        }
        final Boolean _tmpIsSynced;
        if (_cursor.isNull(idxIsSynced)) {
                    _tmpIsSynced = null;
                } else {
                    // Any non-zero stored value reads as true, so 0 gives false and 1 or 2 give
                    // true; SQL NULL stays null rather than false.
                    _tmpIsSynced = _cursor.getLong(idxIsSynced) != 0;
                }
        _item.isSynced = _tmpIsSynced;
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    } finally {
      // Runs on both return and exception, so the cursor is released even if a column read throws.
      if (_cursor != null) {_cursor.close();}
    }
  }
}
