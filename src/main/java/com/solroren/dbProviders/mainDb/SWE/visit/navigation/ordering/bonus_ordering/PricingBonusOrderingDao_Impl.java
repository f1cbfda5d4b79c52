/*
 * Runs a caller-built SQL string, copies every returned row into a PricingBonusOrderingModel and
 * hands back the whole set as a read-only list. Unlike the tree reader, it reads eagerly: all rows
 * are consumed inside the method and the cursor is closed in the finally block, so the caller owns
 * no database resource. An empty result gives an empty list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @see com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingDao
 */
@SuppressWarnings("ALL")
final class PricingBonusOrderingDao_Impl extends PricingBonusOrderingDao {
  PricingBonusOrderingDao_Impl() {
  }

  @Override
  public List<PricingBonusOrderingModel> getPricingBonusOrderingList(
          String pricingbonusordering) {
    String sql = pricingbonusordering;
    // reject SQL that still contains an unreplaced :name: placeholder
    if(sql.matches(".*:[A-Za-z]\\w+:.*"))
      throw new IllegalArgumentException("There is an unmet replacement condition");
    final Cursor cursor = MainDbProvider.query(sql);
    // The try starts after the query, so if the query itself throws there is no cursor to close
    // here.
    try {
      List<PricingBonusOrderingModel> result = new ArrayList<PricingBonusOrderingModel>();
      String [] columnNames = cursor.getColumnNames();
      // Column positions are resolved once by name before the loop; the BonuseId column is the one
      // that fills mProductId.
      int idx_mProductId = MainDbProvider.getColumnIndex(columnNames, "BonuseId");
      int idx_mQuantQTY = MainDbProvider.getColumnIndex(columnNames, "Quant_Qty");
      int idx_mProductName = MainDbProvider.getColumnIndex(columnNames, "ProductName");
      int idx_mOrderedQtyFld = MainDbProvider.getColumnIndex(columnNames, "Product_Qty");
      int idx_mBonusOrderedQtyFld = MainDbProvider.getColumnIndex(columnNames, "BonusOrderedQty");
      int idx_mStockQtyFld = MainDbProvider.getColumnIndex(columnNames, "Stock");
      int idx_mBonusStockQtyFld = MainDbProvider.getColumnIndex(columnNames, "BonusStock");
      int idx_mBonusVatFld = MainDbProvider.getColumnIndex(columnNames, "VAT");
      int idx_mBonusPriceFld = MainDbProvider.getColumnIndex(columnNames, "Price");
      int idx_mPackageQtyFld = MainDbProvider.getColumnIndex(columnNames, "Package_Qty");
      int idx_mIsTareFld = MainDbProvider.getColumnIndex(columnNames, "IsTare");
      int idx_mIsReturnableFld = MainDbProvider.getColumnIndex(columnNames, "IsReturnable");
      int idx_mStockAccountingFld = MainDbProvider.getColumnIndex(columnNames, "StockAccounting");
      int idx_mStockNegativeFld = MainDbProvider.getColumnIndex(columnNames, "StockNegative");
      int idx_mProductIsWeight = MainDbProvider.getColumnIndex(columnNames, "IsProductWeight");
      // A fresh cursor sits before the first row, so moveToNext() both reaches row one and ends
      // the loop after the last row.
      while (cursor.moveToNext()) {
        PricingBonusOrderingModel _item = new PricingBonusOrderingModel();
          _item.mProductId = cursor.getInt(idx_mProductId);
          _item.mQuantQTY = cursor.getInt(idx_mQuantQTY);
          _item.mProductName = cursor.isNull(idx_mProductName) ? null : cursor.getString(idx_mProductName);
          _item.mOrderedQtyFld = cursor.getDouble(idx_mOrderedQtyFld);
          _item.mBonusOrderedQtyFld = cursor.getDouble(idx_mBonusOrderedQtyFld);
          _item.mStockQtyFld = cursor.getDouble(idx_mStockQtyFld);
          _item.mBonusStockQtyFld = cursor.getDouble(idx_mBonusStockQtyFld);
          _item.mBonusVatFld = cursor.getDouble(idx_mBonusVatFld);
          _item.mBonusPriceFld = cursor.getDouble(idx_mBonusPriceFld);
          _item.mPackageQtyFld = cursor.getDouble(idx_mPackageQtyFld);
          // Flag columns become true for any nonzero value, so 1 and 2 both give true and 0 gives
          // false.
          _item.mIsTareFld = cursor.getLong(idx_mIsTareFld) != 0;
          _item.mIsReturnableFld = cursor.getLong(idx_mIsReturnableFld) != 0;
          _item.mStockAccountingFld = cursor.getLong(idx_mStockAccountingFld) != 0;
          _item.mStockNegativeFld = cursor.getLong(idx_mStockNegativeFld) != 0;
          _item.mProductIsWeight = cursor.getLong(idx_mProductIsWeight) != 0;
         result.add(_item);
      }

      // The returned list rejects add or remove calls with UnsupportedOperationException.
      return Collections.unmodifiableList(result);
    } finally {
        if (cursor != null)
            cursor.close();
    }
  }
}
