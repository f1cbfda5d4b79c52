/*
 * Maps the first row of a caller-supplied SQL query onto one of three summary models: order
 * totals, order summary or route summary. Each method first rejects SQL that matches a
 * colon-wrapped placeholder pattern. It then runs the SQL through MainDbProvider, resolves column
 * indexes by name, copies the values into a new model and closes the cursor in a finally block. No
 * state is kept between calls, so the methods may be called in any order.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Overrides the three SummaryDao lookups and holds no fields, so each result depends only on the
 * sql argument and the database behind MainDbProvider.
 */
final class SummaryDao_Impl extends SummaryDao {
  @Override
  public OrderTotalSummaryModel getOrderTotalSummaryModel(String sql) {
    // String.matches needs the whole string to fit, around a token made of a colon, a letter, at
    // least one word character and a colon. "WHERE Id = :OlId:" throws, while ":x:" (a
    // one-character name) and "a:1b:" (a digit after the colon) pass through unchanged.
    if(sql.matches(".*:[A-Za-z]\\w+:.*")) {
      // Thrown before the query runs, so no cursor is opened and nothing needs closing.
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The cursor is obtained outside the try, so if query itself throws there is nothing for the
    // finally block to close.
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      // Only the first row is read and any later rows are ignored; an empty result goes to the
      // else branch.
      if(_cursor.moveToFirst()) {
        // Indexes are resolved by name, so the SELECT may list its columns in any order as long as
        // its aliases carry these twelve names.
        final String[] _columnNames = _cursor.getColumnNames();
        final int _columnIndexOfTotalInclVatInclDiscount = MainDbProvider.getColumnIndex(_columnNames, "TotalInclVatInclDiscount");
        final int _columnIndexOfVatInclDiscount = MainDbProvider.getColumnIndex(_columnNames, "VatInclDiscount");
        final int _columnIndexOfTotalInclVatNoDiscount = MainDbProvider.getColumnIndex(_columnNames, "TotalInclVatNoDiscount");
        final int _columnIndexOfVatNoDiscount = MainDbProvider.getColumnIndex(_columnNames, "VatNoDiscount");
        final int _columnIndexOfTareTotalInclVatInclDiscount = MainDbProvider.getColumnIndex(_columnNames, "TareTotalInclVatInclDiscount");
        final int _columnIndexOfTareVatInclDiscount = MainDbProvider.getColumnIndex(_columnNames, "TareVatInclDiscount");
        final int _columnIndexOfTotalInclVatInclDiscountCoveredWithStocks = MainDbProvider.getColumnIndex(_columnNames, "TotalInclVatInclDiscountCoveredWithStocks");
        final int _columnIndexOfTotalQtyCoveredWithStocks = MainDbProvider.getColumnIndex(_columnNames, "TotalQtyCoveredWithStocks");
        final int _columnIndexOfTotalQtyRows = MainDbProvider.getColumnIndex(_columnNames, "TotalQtyRows");
        final int _columnIndexOfPromotionsCurrentLimit = MainDbProvider.getColumnIndex(_columnNames, "PromotionsCurrentLimit");
        final int _columnIndexOfOrderDiscount = MainDbProvider.getColumnIndex(_columnNames, "OrderDiscount");
        final int _columnIndexOfDiscountContractTermMoney = MainDbProvider.getColumnIndex(_columnNames, "DiscountContractTermMoney");
        final OrderTotalSummaryModel _result;
        _result = new OrderTotalSummaryModel();
        // Numeric columns are read without an isNull check, unlike mOrderCount in
        // getRouteSummaryModel, so what a SQL NULL becomes here depends on the Cursor
        // implementation.
        _result.mTotalInclVatInclDiscount = _cursor.getDouble(_columnIndexOfTotalInclVatInclDiscount);
        _result.mVatInclDiscount = _cursor.getDouble(_columnIndexOfVatInclDiscount);
        _result.mTotalInclVatNoDiscount = _cursor.getDouble(_columnIndexOfTotalInclVatNoDiscount);
        _result.mVatNoDiscount = _cursor.getDouble(_columnIndexOfVatNoDiscount);
        _result.mTareTotalInclVatInclDiscount = _cursor.getDouble(_columnIndexOfTareTotalInclVatInclDiscount);
        _result.mTareVatInclDiscount = _cursor.getDouble(_columnIndexOfTareVatInclDiscount);
        _result.mTotalInclVatInclDiscountCoveredWithStocks = _cursor.getDouble(_columnIndexOfTotalInclVatInclDiscountCoveredWithStocks);
        _result.mTotalQtyCoveredWithStocks = _cursor.getDouble(_columnIndexOfTotalQtyCoveredWithStocks);
        // TotalQtyRows is the one integer field of this model; every other value is read as a
        // double.
        _result.mTotalQtyRows = _cursor.getInt(_columnIndexOfTotalQtyRows);
        _result.mPromotionsCurrentLimit = _cursor.getDouble(_columnIndexOfPromotionsCurrentLimit);
        _result.mOrderDiscount = _cursor.getDouble(_columnIndexOfOrderDiscount);
        _result.mDiscountContractTermMoney = _cursor.getDouble(_columnIndexOfDiscountContractTermMoney);
        return _result;
      } else {
        // Null, not an empty model, signals that the query returned no rows, so callers must check
        // for it.
        return null;
      }
    } finally {
      // Runs on every exit after the query, including the null return and any exception thrown
      // while reading columns.
      _cursor.close();
    }
  }

  /**
   * Follows the same guard, query, first-row and close steps as getOrderTotalSummaryModel, but
   * copies 21 columns into an OrderSummaryModel.
   */
  @Override
  public OrderSummaryModel getOrderSummaryModel(String sql) {
    if(sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      if(_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        final int _columnIndexOfPlanVolume = MainDbProvider.getColumnIndex(_columnNames, "planVolume");
        final int _columnIndexOfOrderedQty = MainDbProvider.getColumnIndex(_columnNames, "orderedQty");
        // The alias read here is realOrderedVolume, whereas getRouteSummaryModel reads
        // orderedVolume into a field of the same name, so the two queries must supply different
        // aliases.
        final int _columnIndexOfRealOrderedVolume = MainDbProvider.getColumnIndex(_columnNames, "realOrderedVolume");
        final int _columnIndexOfOrderedWeight = MainDbProvider.getColumnIndex(_columnNames, "orderedWeight");
        final int _columnIndexOfOrderedPackagesFull = MainDbProvider.getColumnIndex(_columnNames, "orderedPackagesFull");
        final int _columnIndexOfOrderedPackagesRest = MainDbProvider.getColumnIndex(_columnNames, "orderedPackagesRest");
        final int _columnIndexOfPlanVolumeRecalc = MainDbProvider.getColumnIndex(_columnNames, "planVolumeRecalc");
        final int _columnIndexOfSumOrderSum = MainDbProvider.getColumnIndex(_columnNames, "sumOrderSum");
        final int _columnIndexOfOrderSumCoveredWithStocks = MainDbProvider.getColumnIndex(_columnNames, "orderSumCoveredWithStocks");
        final int _columnIndexOfQtyCoveredWithStocks = MainDbProvider.getColumnIndex(_columnNames, "qtyCoveredWithStocks");
        final int _columnIndexOfOrderSumNotCoveredWithStocks = MainDbProvider.getColumnIndex(_columnNames, "orderSumNotCoveredWithStocks");
        final int _columnIndexOfQtyNotCoveredWithStocks = MainDbProvider.getColumnIndex(_columnNames, "qtyNotCoveredWithStocks");
        // The debt columns land in differently named fields: Debt goes to mDebtSum, CurrentDelay
        // to mDebtDelay, MaximalDebt to mDebtLimit and MaximalDelay to mDebtLimitDelay.
        final int _columnIndexOfDebt = MainDbProvider.getColumnIndex(_columnNames, "Debt");
        final int _columnIndexOfCurrentDelay = MainDbProvider.getColumnIndex(_columnNames, "CurrentDelay");
        final int _columnIndexOfMaximalDebt = MainDbProvider.getColumnIndex(_columnNames, "MaximalDebt");
        final int _columnIndexOfMaximalDelay = MainDbProvider.getColumnIndex(_columnNames, "MaximalDelay");
        final int _columnIndexOfRowsQuantity = MainDbProvider.getColumnIndex(_columnNames, "RowsQuantity");
        final int _columnIndexOfOrderSumDisc = MainDbProvider.getColumnIndex(_columnNames, "OrderSumDisc");
        final int _columnIndexOfPromotionsCurrentLimit = MainDbProvider.getColumnIndex(_columnNames, "PromotionsCurrentLimit");
        final int _columnIndexOfOrderDiscount = MainDbProvider.getColumnIndex(_columnNames, "OrderDiscount");
        final int _columnIndexOfDiscountContractTermMoney = MainDbProvider.getColumnIndex(_columnNames, "DiscountContractTermMoney");
        final OrderSummaryModel _result;
        _result = new OrderSummaryModel();
        _result.mPlanVolume = _cursor.getDouble(_columnIndexOfPlanVolume);
        _result.mOrderedQty = _cursor.getDouble(_columnIndexOfOrderedQty);
        _result.mOrderedVolume = _cursor.getDouble(_columnIndexOfRealOrderedVolume);
        _result.mOrderedWeight = _cursor.getDouble(_columnIndexOfOrderedWeight);
        // The two package counts and RowsQuantity are read as ints; the other values of this model
        // are doubles.
        _result.mOrderedPackagesFull = _cursor.getInt(_columnIndexOfOrderedPackagesFull);
        _result.mOrderedPackagesRest = _cursor.getInt(_columnIndexOfOrderedPackagesRest);
        _result.mPlanVolumeRecalc = _cursor.getDouble(_columnIndexOfPlanVolumeRecalc);
        _result.mSumOrderSum = _cursor.getDouble(_columnIndexOfSumOrderSum);
        // The column orderSumCoveredWithStocks fills the field mOrderSumCoveredWithStock, which
        // has no trailing s.
        _result.mOrderSumCoveredWithStock = _cursor.getDouble(_columnIndexOfOrderSumCoveredWithStocks);
        _result.mQtyCoveredWithStocks = _cursor.getDouble(_columnIndexOfQtyCoveredWithStocks);
        _result.mOrderSumNotCoveredWithStocks = _cursor.getDouble(_columnIndexOfOrderSumNotCoveredWithStocks);
        _result.mQtyNotCoveredWithStocks = _cursor.getDouble(_columnIndexOfQtyNotCoveredWithStocks);
        _result.mDebtSum = _cursor.getDouble(_columnIndexOfDebt);
        _result.mDebtDelay = _cursor.getDouble(_columnIndexOfCurrentDelay);
        _result.mDebtLimit = _cursor.getDouble(_columnIndexOfMaximalDebt);
        _result.mDebtLimitDelay = _cursor.getDouble(_columnIndexOfMaximalDelay);
        _result.mRowsQuantity = _cursor.getInt(_columnIndexOfRowsQuantity);
        _result.mOrderSumDisc = _cursor.getDouble(_columnIndexOfOrderSumDisc);
        _result.mPromotionsCurrentLimit = _cursor.getDouble(_columnIndexOfPromotionsCurrentLimit);
        _result.mOrderDiscount = _cursor.getDouble(_columnIndexOfOrderDiscount);
        _result.mDiscountContractTermMoney = _cursor.getDouble(_columnIndexOfDiscountContractTermMoney);
        return _result;
      } else {
        return null;
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same steps again for a RouteSummaryModel, reading nine columns.
   */
  @Override
  public RouteSummaryModel getRouteSummaryModel(String sql) {
    if(sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      if(_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        final int _columnIndexOfPlanVolume = MainDbProvider.getColumnIndex(_columnNames, "planVolume");
        final int _columnIndexOfOrderedQty = MainDbProvider.getColumnIndex(_columnNames, "orderedQty");
        final int _columnIndexOfOrderedVolume = MainDbProvider.getColumnIndex(_columnNames, "orderedVolume");
        final int _columnIndexOfOrderedWeight = MainDbProvider.getColumnIndex(_columnNames, "orderedWeight");
        final int _columnIndexOfOrderedPackagesFull = MainDbProvider.getColumnIndex(_columnNames, "orderedPackagesFull");
        final int _columnIndexOfOrderedPackagesRest = MainDbProvider.getColumnIndex(_columnNames, "orderedPackagesRest");
        final int _columnIndexOfPlanVolumeRecalc = MainDbProvider.getColumnIndex(_columnNames, "planVolumeRecalc");
        // The column sumOrderCount fills mOrderCount and is read as a string. It is the only value
        // in this file with an explicit NULL check.
        final int _columnIndexOfOrderCount = MainDbProvider.getColumnIndex(_columnNames, "sumOrderCount");
        final int _columnIndexOfSumOrderSum = MainDbProvider.getColumnIndex(_columnNames, "sumOrderSum");
        final RouteSummaryModel _result;
        _result = new RouteSummaryModel();
        _result.mPlanVolume = _cursor.getDouble(_columnIndexOfPlanVolume);
        _result.mOrderedQty = _cursor.getDouble(_columnIndexOfOrderedQty);
        _result.mOrderedVolume = _cursor.getDouble(_columnIndexOfOrderedVolume);
        // orderedWeight is stored in mOrderWeight here, but in mOrderedWeight in the order summary
        // model.
        _result.mOrderWeight = _cursor.getDouble(_columnIndexOfOrderedWeight);
        _result.mOrderedPackagesFull = _cursor.getInt(_columnIndexOfOrderedPackagesFull);
        _result.mOrderedPackagesRest = _cursor.getInt(_columnIndexOfOrderedPackagesRest);
        _result.mPlanVolumeRecalc = _cursor.getDouble(_columnIndexOfPlanVolumeRecalc);
        // A NULL count stays null in the model instead of being turned into text.
        if(_cursor.isNull(_columnIndexOfOrderCount)) {
          _result.mOrderCount = null;
        } else {
          _result.mOrderCount = _cursor.getString(_columnIndexOfOrderCount);
        }
        _result.mSumOrderSum = _cursor.getDouble(_columnIndexOfSumOrderSum);
        return _result;
      } else {
        return null;
      }
    } finally {
      _cursor.close();
    }
  }
}
