/*
 * Turns a caller-built SQL string into at most one OrderProductModel by reading the first row of
 * the result through MainDbProvider and copying each named column into a model field. The SQL is
 * rejected up front if it still holds a :Name: placeholder. It is then run, and try-with-resources
 * closes the cursor whether mapping finishes or throws. Column positions are looked up by name
 * against the cursor's own column-name array rather than assumed from SELECT order. Text columns
 * and ExpirationDate keep SQL NULL as null, flag columns become booleans, and the other numeric
 * columns are read with no NULL check.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Holds no state of its own, so every call builds a fresh model from a new cursor.
 */
final class OrderProductModelDao_Impl extends OrderProductModelDao {
  @Override
  public OrderProductModel getOrderProduct(final String sql) {
    // Refuses SQL that still contains an unsubstituted placeholder: a colon, a letter, one or more
    // word characters and a closing colon. For example "WHERE ProductId = :ProductId:" throws
    // IllegalArgumentException before any query runs, while ":X:" passes because only one
    // character sits between its colons. String.matches must match the whole string, which is why
    // the pattern has a leading and a trailing .*.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) { throw new IllegalArgumentException("There is an unmet replacement condition"); }
    // try-with-resources closes the cursor on the normal return and on any exception thrown while
    // reading columns, so callers never receive or close it.
    try (Cursor _cursor = MainDbProvider.query(sql)) {
      final OrderProductModel _result;
      // Only the first row is mapped and any further rows are ignored. An empty result yields null
      // rather than an empty model.
      if (_cursor.moveToFirst()) {
        // The name array is read once, and each index below is resolved against it, so a column's
        // name matters here, not its position in the SELECT.
        final String[] _cursorIndexOfColumnNames = _cursor.getColumnNames();
        final int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ProductId");
        final int _cursorIndexOfProductCode = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ProductCode");
        final int _cursorIndexOfLocalProductCode = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "LocalProductCode");
        final int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ProductName");
        final int _cursorIndexOfOppositeProductName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "OppositeProductName");
        final int _cursorIndexOfOrderedQty = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "OrderedQty");
        final int _cursorIndexOfProductQty = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ProductQty");
        final int _cursorIndexOfProductIsWeight = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "IsProductWeight");
        final int _cursorIndexOfDiscount = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Discount");
        final int _cursorIndexOfProductPrice = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "PricePackages");
        final int _cursorIndexOfProductStockValue = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ProductStock");
        final int _cursorIndexOfBarcode = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Barcode");
        final int _cursorIndexOfCategoryName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "CategoryName");
        final int _cursorIndexOfConsumerUnitId = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ConsumerUnitId");
        final int _cursorIndexOfBasicUnitQtyCurr = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "BasicUnitQtyCurr");
        final int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "HasContent");
        final int _cursorIndexOfGroupName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "GroupName");
        final int _cursorIndexOfTypeName = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "TypeName");
        final int _cursorIndexOfUnitWeight = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "UnitWeight");
        final int _cursorIndexOfProductVolume = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ProductVolume");
        final int _cursorIndexOfRecommendedProductPrice = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "RecommendedProductPrice");
        final int _cursorIndexOfQuant = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Quant");
        final int _cursorIndexOfMixContent = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "MixContent");
        // The ExpirationDate column is the one that fills mManufactureDate further down.
        final int _cursorIndexOfManufactureDate = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ExpirationDate");
        // Returnable, IsReturn and IsProductReturnable are three separate columns: the first is
        // read as a double and the other two as flags.
        final int _cursorIndexOfReturnable = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Returnable");
        final int _cursorIndexOfIsReturn = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "IsReturn");
        final int _cursorIndexOfQuantQty = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "QuantQty");
        final int _cursorIndexOfIsTare = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "IsTare");
        final int _cursorIndexOfProductVat = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "VAT");
        final int _cursorIndexOfPriceListPrice = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "PriceListPrice");
        final int _cursorIndexOfOutletId = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "OutletId");
        final int _cursorIndexOfStockAccounting = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "StockAccounting");
        final int _cursorIndexOfStockNegative = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "StockNegative");
        final int _cursorIndexOfIsReturnable = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "IsProductReturnable");
        final int _cursorIndexOfIsBonus = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "IsBonuse");
        final int _cursorIndexOfPromoActivityId = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "PromoActivities_ID");
        final int _cursorIndexOfBonusOrderedQty = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "BonusOrderedQty");
        final int _cursorIndexOfBonusStock = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "BonusStock");
        final int _cursorIndexOfPromoStockBounded = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "PricingPromoStockBounded");
        final int _cursorIndexOfPromoStockQty = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "StockSumByHLCodePromo");
        final int _cursorIndexOfHLCode = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "HLCode");
        final int _cursorIndexOfDistribution = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Distribution");
        final int _cursorIndexOfFacing = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Facing");
        final int _cursorIndexOfUplMinQty = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "UplMinQty");
        final int _cursorIndexOfEstimateQty = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "EstimateQty");
        final int _cursorIndexOfO = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "O");
        final int _cursorIndexOfS = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "S");
        final int _cursorIndexOfL = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "L");
        final int _cursorIndexOfLastUpdateDate = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "LastUpdateDate");
        final int _cursorIndexOfCodePLU = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "CodePLU");
        final int _cursorIndexOfDiscountWithoutPromo = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "DiscountWithoutPromo");
        // Fields are assigned directly on a new model, and nothing here checks ranges or whether
        // fields agree with each other.
        _result = new OrderProductModel();
        // Integer and double columns are read with no isNull check, so a NULL there cannot be told
        // apart from whatever the cursor returns for it. Only the String fields and ExpirationDate
        // keep null.
        _result.mProductId = _cursor.getInt(_cursorIndexOfProductId);
        // Every text column follows one pattern: SQL NULL becomes Java null instead of being
        // passed to getString.
        _result.mProductCode = _cursor.isNull(_cursorIndexOfProductCode) ? null : _cursor.getString(_cursorIndexOfProductCode);
        _result.mLocalProductCode = _cursor.isNull(_cursorIndexOfLocalProductCode) ? null : _cursor.getString(_cursorIndexOfLocalProductCode);
        _result.mProductName = _cursor.isNull(_cursorIndexOfProductName) ? null : _cursor.getString(_cursorIndexOfProductName);
        _result.mOppositeProductName = _cursor.isNull(_cursorIndexOfOppositeProductName) ? null : _cursor.getString(_cursorIndexOfOppositeProductName);
        _result.mOrderedQty = _cursor.getDouble(_cursorIndexOfOrderedQty);
        _result.mProductQty = _cursor.getDouble(_cursorIndexOfProductQty);
        final long _tmp;
        // Flags are read as long, and any non-zero value counts as true, so 1 and 2 both give true
        // and only 0 gives false.
        _tmp = _cursor.getLong(_cursorIndexOfProductIsWeight);
        _result.mProductIsWeight = _tmp != 0L;
        // Discount and PricePackages are read as text, not numbers, so they are not parsed here.
        _result.mDiscount = _cursor.isNull(_cursorIndexOfDiscount) ? null : _cursor.getString(_cursorIndexOfDiscount);
        _result.mProductPrice = _cursor.isNull(_cursorIndexOfProductPrice) ? null : _cursor.getString(_cursorIndexOfProductPrice);
        _result.mProductStockValue = _cursor.getDouble(_cursorIndexOfProductStockValue);
        _result.mBarcode = _cursor.isNull(_cursorIndexOfBarcode) ? null : _cursor.getString(_cursorIndexOfBarcode);
        _result.mCategoryName = _cursor.isNull(_cursorIndexOfCategoryName) ? null : _cursor.getString(_cursorIndexOfCategoryName);
        _result.mConsumerUnitId = _cursor.getInt(_cursorIndexOfConsumerUnitId);
        _result.mBasicUnitQtyCurr = _cursor.getDouble(_cursorIndexOfBasicUnitQtyCurr);
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfHasContent);
        _result.mHasContent = _tmp_1 != 0L;
        _result.mGroupName = _cursor.isNull(_cursorIndexOfGroupName) ? null : _cursor.getString(_cursorIndexOfGroupName);
        _result.mTypeName = _cursor.isNull(_cursorIndexOfTypeName) ? null : _cursor.getString(_cursorIndexOfTypeName);
        _result.mUnitWeight = _cursor.getDouble(_cursorIndexOfUnitWeight);
        _result.mProductVolume = _cursor.getDouble(_cursorIndexOfProductVolume);
        _result.mRecommendedProductPrice = _cursor.getDouble(_cursorIndexOfRecommendedProductPrice);
        _result.mQuant = _cursor.isNull(_cursorIndexOfQuant) ? null : _cursor.getString(_cursorIndexOfQuant);
        _result.mMixContent = _cursor.isNull(_cursorIndexOfMixContent) ? null : _cursor.getString(_cursorIndexOfMixContent);
        // ExpirationDate goes through a boxed Double so that NULL stays null. A stored 0 becomes
        // 0.0, not null.
        final Double _tmp_2;
        if (_cursor.isNull(_cursorIndexOfManufactureDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getDouble(_cursorIndexOfManufactureDate);
        }
        _result.mManufactureDate = _tmp_2;
        _result.mReturnable = _cursor.getDouble(_cursorIndexOfReturnable);
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfIsReturn);
        _result.mIsReturn = _tmp_3 != 0L;
        // QuantQty is read as int, while OrderedQty and ProductQty above are doubles, so a
        // fractional value cannot be kept in this field.
        _result.mQuantQty = _cursor.getInt(_cursorIndexOfQuantQty);
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfIsTare);
        _result.mIsTare = _tmp_4 != 0L;
        _result.mProductVat = _cursor.getInt(_cursorIndexOfProductVat);
        _result.mPriceListPrice = _cursor.getDouble(_cursorIndexOfPriceListPrice);
        // OutletId and PromoActivities_ID are read as long, which gives them a wider range than
        // the int used for ProductId.
        _result.mOutletId = _cursor.getLong(_cursorIndexOfOutletId);
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfStockAccounting);
        _result.mStockAccounting = _tmp_5 != 0L;
        final long _tmp_6;
        _tmp_6 = _cursor.getLong(_cursorIndexOfStockNegative);
        _result.mStockNegative = _tmp_6 != 0L;
        final long _tmp_7;
        _tmp_7 = _cursor.getLong(_cursorIndexOfIsReturnable);
        _result.mIsProductReturnable = _tmp_7 != 0L;
        final long _tmp_8;
        _tmp_8 = _cursor.getLong(_cursorIndexOfIsBonus);
        _result.mIsBonus = _tmp_8 != 0L;
        _result.mPromoActivityId = _cursor.getLong(_cursorIndexOfPromoActivityId);
        _result.mBonusOrderedQty = _cursor.getDouble(_cursorIndexOfBonusOrderedQty);
        _result.mBonusStock = _cursor.getDouble(_cursorIndexOfBonusStock);
        final long _tmp_9;
        _tmp_9 = _cursor.getLong(_cursorIndexOfPromoStockBounded);
        _result.mPromoStockBounded = _tmp_9 != 0L;
        _result.mPromoStockQty = _cursor.getDouble(_cursorIndexOfPromoStockQty);
        _result.mHLCode = _cursor.isNull(_cursorIndexOfHLCode) ? null : _cursor.getString(_cursorIndexOfHLCode);
        _result.mDistribution = _cursor.isNull(_cursorIndexOfDistribution) ? null : _cursor.getString(_cursorIndexOfDistribution);
        _result.mFacing = _cursor.isNull(_cursorIndexOfFacing) ? null : _cursor.getString(_cursorIndexOfFacing);
        _result.mUplMinQty = _cursor.getDouble(_cursorIndexOfUplMinQty);
        _result.mEstimateQty = _cursor.getDouble(_cursorIndexOfEstimateQty);
        _result.mO = _cursor.getDouble(_cursorIndexOfO);
        _result.mS = _cursor.getDouble(_cursorIndexOfS);
        _result.mL = _cursor.getDouble(_cursorIndexOfL);
        _result.mLastUpdateDate = _cursor.isNull(_cursorIndexOfLastUpdateDate) ? null : _cursor.getString(_cursorIndexOfLastUpdateDate);
        _result.mCodePLU = _cursor.isNull(_cursorIndexOfCodePLU) ? null : _cursor.getString(_cursorIndexOfCodePLU);
        _result.mDiscountWithoutPromo = _cursor.isNull(_cursorIndexOfDiscountWithoutPromo) ? null : _cursor.getString(_cursorIndexOfDiscountWithoutPromo);
      } else {
        // With no row the method returns null, so callers must check for null before using the
        // model.
        _result = null;
      }
      return _result;
    }
  }
}
