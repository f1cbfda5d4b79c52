/*
 * Runs a caller-built SQL string and copies each row into a CustomerCardModel, returning a
 * read-only list. All rows are read within the call and the cursor is closed in finally, so
 * nothing stays open for the caller; no rows gives an empty list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @see com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail.CustomerCardDao
 */
@SuppressWarnings("ALL")
final class CustomerCardDao_Impl extends CustomerCardDao {
  CustomerCardDao_Impl() {
  }

  @Override
  public List<CustomerCardModel> getPromoList(String promo) {
    String sql = promo;
    // reject SQL that still contains an unreplaced :name: placeholder
    if(sql.matches(".*:[A-Za-z]\\w+:.*"))
      throw new IllegalArgumentException("There is an unmet replacement condition");
    final Cursor cursor = MainDbProvider.query(sql);
    try {
      List<CustomerCardModel> result = new ArrayList<CustomerCardModel>();
      String [] columnNames = cursor.getColumnNames();
      // Indices are looked up once by column name; the RecentOrderDate column fills mDate and
      // NotEmpty fills mHasData.
      int idx_mProductId = MainDbProvider.getColumnIndex(columnNames, "Product_Id");
      int idx_mVisitId = MainDbProvider.getColumnIndex(columnNames, "VisitId");
      int idx_mDate = MainDbProvider.getColumnIndex(columnNames, "RecentOrderDate");
      int idx_mDistribution = MainDbProvider.getColumnIndex(columnNames, "Distribution");
      int idx_mOrdered = MainDbProvider.getColumnIndex(columnNames, "Ordered");
      int idx_mLastSold = MainDbProvider.getColumnIndex(columnNames, "LastSold");
      int idx_mEstimate = MainDbProvider.getColumnIndex(columnNames, "Estimate");
      int idx_mDistributionMode = MainDbProvider.getColumnIndex(columnNames, "DistributionMode");
      int idx_mHasData = MainDbProvider.getColumnIndex(columnNames, "NotEmpty");
      int idx_mDocumentNo = MainDbProvider.getColumnIndex(columnNames, "DocumentNo");
      // The cursor starts before row one, so each moveToNext() call yields the next row until it
      // returns false.
      while (cursor.moveToNext()) {
        CustomerCardModel _item = new CustomerCardModel();
          _item.mProductId = cursor.getInt(idx_mProductId);
          _item.mVisitId = cursor.getLong(idx_mVisitId);
          // Date and figure columns stay raw strings, with SQL NULL kept as null; no parsing
          // happens here.
          _item.mDate = cursor.isNull(idx_mDate) ? null : cursor.getString(idx_mDate);
          _item.mDistribution = cursor.isNull(idx_mDistribution) ? null : cursor.getString(idx_mDistribution);
          _item.mOrdered = cursor.isNull(idx_mOrdered) ? null : cursor.getString(idx_mOrdered);
          _item.mLastSold = cursor.isNull(idx_mLastSold) ? null : cursor.getString(idx_mLastSold);
          _item.mEstimate = cursor.isNull(idx_mEstimate) ? null : cursor.getString(idx_mEstimate);
          _item.mDistributionMode = cursor.getInt(idx_mDistributionMode);
          // Any nonzero NotEmpty value, such as 1, sets mHasData to true.
          _item.mHasData = cursor.getLong(idx_mHasData) != 0;
          _item.mDocumentNo = cursor.getLong(idx_mDocumentNo);
         result.add(_item);
      }

      return Collections.unmodifiableList(result);
    } finally {
        if (cursor != null)
            cursor.close();
    }
  }
}
