/*
 * Runs a caller-built SQL string and streams its rows as SimpleSpinnerLongEntity objects with a
 * numeric ID and a nullable Name. The cursor is opened here and moved to the first row. Each
 * next() copies the current row and then advances, and the cursor is released only when the result
 * set's close() runs.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

@SuppressWarnings("ALL")
final class SimpleSpinnerLongDao_Impl extends SimpleSpinnerLongDao {
  @Override
  public ResultSet<SimpleSpinnerLongEntity> getSimpleSpinnerList(String deliveryTypeSelect) {
    // A string that still holds a ":name:" placeholder is refused before any cursor is opened.
    if (deliveryTypeSelect.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final String _sql = deliveryTypeSelect;
    // The cursor stays open until the returned result set is closed
    Cursor cursor = MainDbProvider.query(_sql);
    cursor.moveToFirst();
    return new ResultSet<SimpleSpinnerLongEntity>() {
      String[] listCol = cursor.getColumnNames();

      private final int idx_mId = MainDbProvider.getColumnIndex(listCol,"ID");
      private final int idx_mValue = MainDbProvider.getColumnIndex(listCol,"Name");
      @Override
      public void close() {
        if (!cursor.isClosed()) {
          cursor.close();
        }
      }

      @Override
      public Iterator<SimpleSpinnerLongEntity> iterator() {
        return new Iterator<SimpleSpinnerLongEntity>() {
          @Override
          public boolean hasNext() {
            // Stays true until next() has stepped past the last row. A cursor with no rows counts
            // as after the last row from the start.
            return !cursor.isAfterLast();
          }

          @Override
          public SimpleSpinnerLongEntity next() {
            SimpleSpinnerLongEntity _item;
            _item = new SimpleSpinnerLongEntity();
            // ID is read with getLong and has no null check, unlike Name.
            _item.mId = cursor.getLong(idx_mId);
            if (cursor.isNull(idx_mValue)) {
              _item.mValue = null;
            } else {
              _item.mValue = cursor.getString(idx_mValue);
            }
            cursor.moveToNext();
            return _item;
          }
        };
      }
    };
  }
}
