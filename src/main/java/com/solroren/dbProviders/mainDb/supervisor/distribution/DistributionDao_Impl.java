/*
 * Runs a caller-built SQL query through MainDbProvider and copies each result row into a
 * DistributionModel, returning the rows as a read-only list. Before it touches the database, it
 * checks that the query has no colon-delimited placeholders left. Column positions are looked up
 * by name once per call. Each row is then copied field by field: nullable columns become null and
 * integer flag columns become booleans. The cursor is closed in a finally block whether the
 * mapping finishes or throws.
 */
package com.solroren.dbProviders.mainDb.supervisor.distribution;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DistributionDao_Impl extends DistributionDao {
  @Override
  public List<DistributionModel> getDistributionModels(String query) {
    // Reject queries that still contain unreplaced ":Name:" placeholders
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
          throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    final Cursor _cursor = MainDbProvider.query(query);
    try {
      final List<DistributionModel> _result = new ArrayList<DistributionModel>();
      final String[] _colNames = _cursor.getColumnNames();
      // Indices are resolved by column name once per query, not per row, so the SELECT must expose
      // these exact column names or aliases, in any order.
      int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(_colNames, "Product_Id");
      int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(_colNames, "Name");
      int _cursorIndexOfDistribution = MainDbProvider.getColumnIndex(_colNames, "Distribution");
      int _cursorIndexOfOutofStockReason = MainDbProvider.getColumnIndex(_colNames, "OutOfStockReason");
      int _cursorIndexOfFacing = MainDbProvider.getColumnIndex(_colNames, "Facing");
      int _cursorIndexOfPrice = MainDbProvider.getColumnIndex(_colNames, "Price");
      int _cursorIndexOfIsConcurrent = MainDbProvider.getColumnIndex(_colNames, "IsConcurrent");
      int _cursorIndexOfIsProductWeight = MainDbProvider.getColumnIndex(_colNames, "IsProductWeight");
      int _cursorIndexOfVisitDistribution = MainDbProvider.getColumnIndex(_colNames, "VisitDistribution");
      int _cursorIndexOfVisitFacing = MainDbProvider.getColumnIndex(_colNames, "VisitFacing");
      int _cursorIndexOfVisitPrice = MainDbProvider.getColumnIndex(_colNames, "VisitPrice");
      int _cursorIndexOfLastSold = MainDbProvider.getColumnIndex(_colNames, "LastSold");

      int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(_colNames, "HasContent");

      while(_cursor.moveToNext()) {
        final DistributionModel _item;
        _item = new DistributionModel();
        _item.productId = _cursor.getInt(_cursorIndexOfProductId);
        // Nullable columns are checked with isNull first, so the boxed model fields become null
        // rather than a value read from a NULL cell.
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _item.productName = null;
        }
        else {
          _item.productName = _cursor.getString(_cursorIndexOfProductName);
        }
        if (_cursor.isNull(_cursorIndexOfDistribution)) {
          _item.distribution = null;
        }
        else {
          _item.distribution = _cursor.getString(_cursorIndexOfDistribution);
        }
        if (_cursor.isNull(_cursorIndexOfOutofStockReason)) {
          _item.outofStockReason = null;
        }
        else {
          _item.outofStockReason = _cursor.getInt(_cursorIndexOfOutofStockReason);
        }
        if (_cursor.isNull(_cursorIndexOfFacing)) {
          _item.facing = null;
        }
        else {
          _item.facing = _cursor.getString(_cursorIndexOfFacing);
        }
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _item.price = null;
        }
        else {
          _item.price = _cursor.getDouble(_cursorIndexOfPrice);
        }
        final long _tmp;
        // Flag columns hold integers and any non-zero value becomes true, so 1 and 2 both map to
        // true and only 0 maps to false.
        _tmp = _cursor.getLong(_cursorIndexOfIsConcurrent);
        _item.isConcurrent = _tmp != 0L;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfIsProductWeight);
        _item.isProductWeight = _tmp_1 != 0L;
        if (_cursor.isNull(_cursorIndexOfVisitDistribution)) {
          _item.visitDistribution = null;
        }
        else {
          _item.visitDistribution = _cursor.getString(_cursorIndexOfVisitDistribution);
        }
        if (_cursor.isNull(_cursorIndexOfVisitFacing)) {
          _item.visitFacing = null;
        }
        else {
          _item.visitFacing = _cursor.getString(_cursorIndexOfVisitFacing);
        }
        if (_cursor.isNull(_cursorIndexOfVisitPrice)) {
          _item.visitPrice = null;
        }
        else {
          _item.visitPrice = _cursor.getDouble(_cursorIndexOfVisitPrice);
        }
        _item.lastSold = _cursor.getInt(_cursorIndexOfLastSold);

        final long _tmpHasContent;
        _tmpHasContent = _cursor.getLong(_cursorIndexOfHasContent);
        _item.hasContent = _tmpHasContent != 0L;
        _result.add(_item);
      }
      // A query with no rows returns an empty list, and the wrapper stops callers from adding or
      // removing items.
      return Collections.unmodifiableList(_result);
    } finally {
      // Closing here releases the cursor even when a column read throws partway through the loop.
      if(_cursor != null) {
        _cursor.close();
      }
    }
  }
}
