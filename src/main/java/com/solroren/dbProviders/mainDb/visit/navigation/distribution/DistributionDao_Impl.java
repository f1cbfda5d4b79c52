/*
 * Loads product distribution rows from the main database using a SQL string the caller builds,
 * either as a full list or as just the first row. Both methods map columns the same way: each
 * column is found by name once, nullable columns become null, integer flags become booleans, and
 * IsConcurrent keeps three states (null, false, true). The SQL must have no unreplaced :name:
 * tokens, and the cursor is closed in finally on every path. The list method returns an
 * unmodifiable list that may be empty, and the single-row method returns null when no row comes
 * back.
 */
package com.solroren.dbProviders.mainDb.visit.navigation.distribution;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DistributionDao_Impl extends DistributionDao {
  @Override
  public List<DistributionModel> getDistributionModels(String sql) {
    // For example, a query that still holds :visitId: throws IllegalArgumentException before any
    // database access.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      final ArrayList<DistributionModel> _result = new ArrayList<DistributionModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Positions are taken once from the cursor's column names and reused for every row in the
      // loop.
      final int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(_columnNames, "Product_Id");
      final int _cursorIndexOfProductWeight = MainDbProvider.getColumnIndex(_columnNames, "IsProductWeight");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames, "Name");
      final int _cursorIndexOfDistribution = MainDbProvider.getColumnIndex(_columnNames, "DistrValue");
      final int _cursorIndexOfOutOfStockReason = MainDbProvider.getColumnIndex(_columnNames, "OutOfStockReason");
      final int _cursorIndexOfFacing = MainDbProvider.getColumnIndex(_columnNames, "FacingValue");
      final int _cursorIndexOfConcurrent = MainDbProvider.getColumnIndex(_columnNames, "IsConcurrent");
      // The ExpirationDate column is the one that fills mManufactureDate below.
      final int _cursorIndexOfManufactureDate = MainDbProvider.getColumnIndex(_columnNames, "ExpirationDate");
      final int _cursorIndexOfPrice = MainDbProvider.getColumnIndex(_columnNames, "Price");
      final int _cursorIndexOfEstimate = MainDbProvider.getColumnIndex(_columnNames, "Estimate");
      final int _cursorIndexOfLastDistribution = MainDbProvider.getColumnIndex(_columnNames, "LastDistrValue");
      final int _cursorIndexOfLastFacing = MainDbProvider.getColumnIndex(_columnNames, "LastFacingValue");
      final int _cursorIndexOfLastPrice = MainDbProvider.getColumnIndex(_columnNames, "LastPrice");
      final int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(_columnNames, "HasContent");
      final int _cursorIndexOfLastSold = MainDbProvider.getColumnIndex(_columnNames, "LastSold");
      while(_cursor.moveToNext()) {
        final DistributionModel _item;
        _item = new DistributionModel();
        // Product_Id is read with getInt and no null check, unlike the nullable columns that
        // follow.
        _item.mProductId = _cursor.getInt(_cursorIndexOfProductId);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfProductWeight);
        // IsProductWeight: 0 becomes false, and any other value becomes true.
        _item.mIsProductWeight = _tmp != 0L;
        _item.mName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
        // DistrValue and FacingValue are kept as strings, not numbers, so their text passes
        // through unchanged. The same holds for their Last counterparts.
        _item.mDistributionValue = _cursor.isNull(_cursorIndexOfDistribution) ? null : _cursor.getString(_cursorIndexOfDistribution);
        // For NULL the ternary yields null, otherwise a boxed int.
        _item.mOutOfStockReason = _cursor.isNull(_cursorIndexOfOutOfStockReason) ? null : _cursor.getInt(_cursorIndexOfOutOfStockReason);
        _item.mFacingValue = _cursor.isNull(_cursorIndexOfFacing) ? null : _cursor.getString(_cursorIndexOfFacing);
        final Long _tmp_1;
        // IsConcurrent keeps three states: NULL gives null, 0 gives false, and anything else gives
        // true. For example, 2 maps to true.
        _tmp_1 = _cursor.isNull(_cursorIndexOfConcurrent) ? null : _cursor.getLong(_cursorIndexOfConcurrent);
        _item.mIsConcurrent = _tmp_1 == null ? null : _tmp_1 != 0L;
        // Dates and prices are read as doubles, and a NULL stays null instead of becoming 0.0.
        _item.mManufactureDate = _cursor.isNull(_cursorIndexOfManufactureDate) ? null : _cursor.getDouble(_cursorIndexOfManufactureDate);
        _item.mPrice = _cursor.isNull(_cursorIndexOfPrice) ? null : _cursor.getDouble(_cursorIndexOfPrice);
        _item.mEstimate = _cursor.isNull(_cursorIndexOfEstimate) ? null : _cursor.getDouble(_cursorIndexOfEstimate);
        _item.mLastDistributionValue = _cursor.isNull(_cursorIndexOfLastDistribution) ? null : _cursor.getString(_cursorIndexOfLastDistribution);
        _item.mLastFacingValue = _cursor.isNull(_cursorIndexOfLastFacing) ? null : _cursor.getString(_cursorIndexOfLastFacing);
        _item.mLastPrice = _cursor.isNull(_cursorIndexOfLastPrice) ? null : _cursor.getDouble(_cursorIndexOfLastPrice);
        final long _tmp_2;
        // HasContent has no null branch, so it is always either true or false.
        _tmp_2 = _cursor.getLong(_cursorIndexOfHasContent);
        _item.mHasContent = _tmp_2 != 0L;
        // LastSold is read as a plain int with no null check.
        _item.mLastSold = _cursor.getInt(_cursorIndexOfLastSold);
        _result.add( _item);
      }
      // An empty result gives an empty list, never null.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }

  @Override
  public DistributionModel getDistributionModel(String sql) {
    // Uses the same placeholder rule as getDistributionModels.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      // Only the first row is mapped, and any further rows the query returns are ignored. An empty
      // result returns null.
      if(_cursor.moveToFirst()) {
        final DistributionModel _result;
        // Column indexes are looked up only after a row is known to exist, so an empty result
        // skips this work.
        final String[] _columnNames = _cursor.getColumnNames();
        final int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(_columnNames, "Product_Id");
        final int _cursorIndexOfProductWeight = MainDbProvider.getColumnIndex(_columnNames, "IsProductWeight");
        final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames, "Name");
        final int _cursorIndexOfDistribution = MainDbProvider.getColumnIndex(_columnNames, "DistrValue");
        final int _cursorIndexOfOutOfStockReason = MainDbProvider.getColumnIndex(_columnNames, "OutOfStockReason");
        final int _cursorIndexOfFacing = MainDbProvider.getColumnIndex(_columnNames, "FacingValue");
        final int _cursorIndexOfConcurrent = MainDbProvider.getColumnIndex(_columnNames, "IsConcurrent");
        final int _cursorIndexOfManufactureDate = MainDbProvider.getColumnIndex(_columnNames, "ExpirationDate");
        final int _cursorIndexOfPrice = MainDbProvider.getColumnIndex(_columnNames, "Price");
        final int _cursorIndexOfEstimate = MainDbProvider.getColumnIndex(_columnNames, "Estimate");
        final int _cursorIndexOfLastDistribution = MainDbProvider.getColumnIndex(_columnNames, "LastDistrValue");
        final int _cursorIndexOfLastFacing = MainDbProvider.getColumnIndex(_columnNames, "LastFacingValue");
        final int _cursorIndexOfLastPrice = MainDbProvider.getColumnIndex(_columnNames, "LastPrice");
        final int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(_columnNames, "HasContent");
        final int _cursorIndexOfLastSold = MainDbProvider.getColumnIndex(_columnNames, "LastSold");
        // The fields below are mapped exactly as in getDistributionModels. A change to how one
        // column is mapped has to be made in both methods to keep them in step.
        _result = new DistributionModel();
        _result.mProductId = _cursor.getInt(_cursorIndexOfProductId);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfProductWeight);
        _result.mIsProductWeight = _tmp != 0L;
        _result.mName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
        _result.mDistributionValue = _cursor.isNull(_cursorIndexOfDistribution) ? null : _cursor.getString(_cursorIndexOfDistribution);
        _result.mOutOfStockReason = _cursor.isNull(_cursorIndexOfOutOfStockReason) ? null : _cursor.getInt(_cursorIndexOfOutOfStockReason);
        _result.mFacingValue = _cursor.isNull(_cursorIndexOfFacing) ? null : _cursor.getString(_cursorIndexOfFacing);
        final Long _tmp_1;
        _tmp_1 = _cursor.isNull(_cursorIndexOfConcurrent) ? null : _cursor.getLong(_cursorIndexOfConcurrent);
        // Same three-state mapping as in the list method: NULL gives null, 0 gives false, and
        // non-zero gives true.
        _result.mIsConcurrent = _tmp_1 == null ? null : _tmp_1 != 0L;
        _result.mManufactureDate = _cursor.isNull(_cursorIndexOfManufactureDate) ? null : _cursor.getDouble(_cursorIndexOfManufactureDate);
        _result.mPrice = _cursor.isNull(_cursorIndexOfPrice) ? null : _cursor.getDouble(_cursorIndexOfPrice);
        _result.mEstimate = _cursor.isNull(_cursorIndexOfEstimate) ? null : _cursor.getDouble(_cursorIndexOfEstimate);
        _result.mLastDistributionValue = _cursor.isNull(_cursorIndexOfLastDistribution) ? null : _cursor.getString(_cursorIndexOfLastDistribution);
        _result.mLastFacingValue = _cursor.isNull(_cursorIndexOfLastFacing) ? null : _cursor.getString(_cursorIndexOfLastFacing);
        _result.mLastPrice = _cursor.isNull(_cursorIndexOfLastPrice) ? null : _cursor.getDouble(_cursorIndexOfLastPrice);
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfHasContent);
        _result.mHasContent = _tmp_2 != 0L;
        _result.mLastSold = _cursor.getInt(_cursorIndexOfLastSold);
        return _result;
      } else {
        return null;
      }
    } finally {
      // Runs after both the return of the model and the return of null, so the cursor never
      // outlives this call.
      _cursor.close();
    }
  }
}
