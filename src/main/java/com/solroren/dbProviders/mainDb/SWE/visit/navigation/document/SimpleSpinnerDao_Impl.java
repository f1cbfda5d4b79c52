/*
 * Runs a caller-built SQL string and returns a lazy result set of SimpleSpinnerEntity items with a
 * text ID and Name. Rows are not copied up front: each next() reads the cursor's current row and
 * then advances, so the cursor stays open until the caller closes the result set. All iterators
 * share the same cursor, so a second iteration resumes where the first stopped.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

@SuppressWarnings("ALL")
final class SimpleSpinnerDao_Impl extends SimpleSpinnerDao {
  @Override
  public ResultSet<SimpleSpinnerEntity> getSimpleSpinnerList(String deliveryTypeSelect) {
    if (deliveryTypeSelect.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final String _sql = deliveryTypeSelect;
    // The cursor stays open until the returned result set is closed
    Cursor cursor = MainDbProvider.query(_sql);
    // The cursor is placed on the first row because next() reads before it moves. With no rows,
    // hasNext() is false immediately.
    cursor.moveToFirst();
    return new ResultSet<SimpleSpinnerEntity>() {
      // Column positions are resolved once, when the result set is built, not once per row.
      String[] listCol = cursor.getColumnNames();

      private final int idx_mId = MainDbProvider.getColumnIndex(listCol,"ID");
      private final int idx_mValue = MainDbProvider.getColumnIndex(listCol,"Name");
      @Override
      public void close() {
        // The check lets close() be called more than once.
        if (!cursor.isClosed()) {
          cursor.close();
        }
      }

      @Override
      public Iterator<SimpleSpinnerEntity> iterator() {
        return new Iterator<SimpleSpinnerEntity>() {
          @Override
          public boolean hasNext() {
            return !cursor.isAfterLast();
          }

          @Override
          public SimpleSpinnerEntity next() {
            SimpleSpinnerEntity _item;
            _item = new SimpleSpinnerEntity();
            // ID is read as text here, and NULL becomes null.
            if (cursor.isNull(idx_mId)) {
              _item.mId = null;
            } else {
              _item.mId = cursor.getString(idx_mId);
            }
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
