/*
 * Runs a caller-built SQL string and returns a lazy result set of OutletLegalFaceEntity rows
 * instead of a list. The cursor is opened here and placed on the first row, and each next() call
 * reads one row. The cursor stays open until close() is called, so callers must close the result
 * set. Every iterator taken from it shares that one cursor.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

@SuppressWarnings("ALL")
final class OutletLegalFaceDao_Impl extends OutletLegalFaceDao {
  @Override
  public ResultSet<OutletLegalFaceEntity> getOutletLegalFaceList(String deliveryTypeSelect) {
    // Leftover ":name:" placeholders are rejected before the query runs.
    if (deliveryTypeSelect.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final String _sql = deliveryTypeSelect;
    // The cursor stays open until the returned result set is closed
    Cursor cursor = MainDbProvider.query(_sql);
    // Starts on row 0 because next() reads the current row before moving. With no rows, the cursor
    // counts as after the last row, so hasNext() is false at once.
    cursor.moveToFirst();
    return new ResultSet<OutletLegalFaceEntity>() {
      String[] listCol = cursor.getColumnNames();

      private final int idx_mId = MainDbProvider.getColumnIndex(listCol,"ID");
      private final int idx_mValue = MainDbProvider.getColumnIndex(listCol,"Name");
      private final int idx_mCanSale = MainDbProvider.getColumnIndex(listCol,"CanSale");
      @Override
      public void close() {
        if (!cursor.isClosed()) {
          cursor.close();
        }
      }

      @Override
      public Iterator<OutletLegalFaceEntity> iterator() {
        return new Iterator<OutletLegalFaceEntity>() {
          @Override
          public boolean hasNext() {
            // True until next() has stepped past the final row.
            return !cursor.isAfterLast();
          }

          @Override
          public OutletLegalFaceEntity next() {
            OutletLegalFaceEntity _item;
            _item = new OutletLegalFaceEntity();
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
            // CanSale is read as a number, and any non-zero value becomes true.
            _item.mCanSale = (cursor.getLong(idx_mCanSale) != 0);
            // Advances only after every column of the current row has been copied.
            cursor.moveToNext();
            return _item;
          }
        };
      }
    };
  }
}
