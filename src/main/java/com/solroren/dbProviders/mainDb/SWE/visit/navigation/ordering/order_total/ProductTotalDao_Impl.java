/*
 * Runs a caller-built SQL query against the main database and turns each result row into a
 * ProductTotalListModel carrying product, price, stock, quantity, promo and unit fields. The query
 * text is first checked for a leftover :Name: placeholder and refused if one remains; only then is
 * it executed through MainDbProvider. Column positions are looked up by alias once from the cursor
 * header and reused for every row, so the query must return columns under exactly these names. The
 * cursor is closed whether the method returns or throws, and callers get a read-only list in
 * cursor order.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order_total;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps no fields, so each call works only from its query argument and calls do not affect one
 * another.
 */
final class ProductTotalDao_Impl extends ProductTotalDao {

	/**
	 * The argument is executed as given rather than bound with parameters, so every value must
	 * already be written into the text before the call.
	 */
	@Override
	public List<ProductTotalListModel> getProductTotalList(String query) {
		boolean _hasUnbound = false;
		// a placeholder like ":Name:" left in the query means it was not substituted
		_hasUnbound = query.matches(".*:[A-Za-z]\\w+:.*");
		// The pattern needs a colon, a letter, at least one more word character and a closing
		// colon, so ':OutletId:' is rejected while a single-letter ':A:' or a time such as
		// '10:30:00' passes.
		if (_hasUnbound) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		// Try-with-resources closes the cursor on every exit path, including an exception thrown
		// while a row is being mapped.
		try (final Cursor _cursor = MainDbProvider.query(query)) {
			final List<ProductTotalListModel> _result = new ArrayList<ProductTotalListModel>();
			// Header names are read once here, so the row loop below works with fixed positions
			// instead of resolving a name for each value.
			final String[] _columnNames = _cursor.getColumnNames();
			final int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(_columnNames, "Product_Id");
			final int _cursorIndexOfProductShortName = MainDbProvider.getColumnIndex(_columnNames, "ShortName");
			final int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(_columnNames, "FullName");
			final int _cursorIndexOfOrderPrice = MainDbProvider.getColumnIndex(_columnNames, "Price");
			final int _cursorIndexOfIsReturnable = MainDbProvider.getColumnIndex(_columnNames, "IsReturnable");
			final int _cursorIndexOfProductIsWeight = MainDbProvider.getColumnIndex(_columnNames, "IsProductWeight");
			final int _cursorIndexOfProductStockValue = MainDbProvider.getColumnIndex(_columnNames, "Stock");
			final int _cursorIndexOfProductQty = MainDbProvider.getColumnIndex(_columnNames, "Product_qty");
			final int _cursorIndexOfProductDiscountValue = MainDbProvider.getColumnIndex(_columnNames, "Discount");
			final int _cursorIndexOfOrderSumValue = MainDbProvider.getColumnIndex(_columnNames, "sum_");
			// The ExpirationDate column is stored in the field mManufactureDate; renaming either
			// side means keeping this pairing in step.
			final int _cursorIndexOfManufactureDate = MainDbProvider.getColumnIndex(_columnNames, "ExpirationDate");
			final int _cursorIndexOfEANCode = MainDbProvider.getColumnIndex(_columnNames, "EANCode");
			final int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(_columnNames, "HasContent");
			final int _cursorIndexOfProductIsTare = MainDbProvider.getColumnIndex(_columnNames, "IsTare");
			final int _cursorIndexOfProductVat = MainDbProvider.getColumnIndex(_columnNames, "VAT");
			// The alias is matched exactly as written, IsBonuse, so the query must return the
			// column under that spelling.
			final int _cursorIndexOfIsBonus = MainDbProvider.getColumnIndex(_columnNames, "IsBonuse");
			final int _cursorIndexOfPromoActivityId = MainDbProvider.getColumnIndex(_columnNames, "PromoActivities_ID");
			final int _cursorIndexOfPromoStockBounded = MainDbProvider.getColumnIndex(_columnNames, "PricingPromoStockBounded");
			final int _cursorIndexOfBonusOrderedQty = MainDbProvider.getColumnIndex(_columnNames, "BonusOrderedQty");
			final int _cursorIndexOfLastSold = MainDbProvider.getColumnIndex(_columnNames, "LastSold");
			final int _cursorIndexOfConsumerUnitId = MainDbProvider.getColumnIndex(_columnNames, "ConsumerUnitId");
			final int _cursorIndexOfBasicUnitQtyCurr = MainDbProvider.getColumnIndex(_columnNames, "BasicUnitQtyCurr");
			final int _cursorIndexOfConsumerUnitShortName = MainDbProvider.getColumnIndex(_columnNames, "ConsumerUnitShortName");
			final int _cursorIndexOfQuantQty = MainDbProvider.getColumnIndex(_columnNames, "QuantQty");
			final int _cursorIndexOfStockNegative = MainDbProvider.getColumnIndex(_columnNames, "StockNegative");
			final int _cursorIndexOfStockAccounting = MainDbProvider.getColumnIndex(_columnNames, "StockAccounting");
			final int _cursorIndexOfReturnReasonId = MainDbProvider.getColumnIndex(_columnNames, "ReturnReasonId");
			final int _cursorIndexOfPlacementInOutlet = MainDbProvider.getColumnIndex(_columnNames, "placementInOutlet");
			final int _cursorIndexOfSpecialPrice = MainDbProvider.getColumnIndex(_columnNames, "specialPrice");
			// moveToNext starts before the first row, so an empty result skips the loop and the
			// method returns an empty list.
			while (_cursor.moveToNext()) {
				final ProductTotalListModel _item = new ProductTotalListModel();
				// Numeric and flag columns are read without an isNull check, unlike the text
				// columns, so whatever the cursor yields for a NULL there is stored as it is.
				final int __column_mProductId = _cursor.getInt(_cursorIndexOfProductId);_item.mProductId = __column_mProductId;
				// Text columns are tested with isNull first so that a SQL NULL becomes a Java null
				// in the model.
				String __column_mProductShortName = null;
				if (_cursor.isNull(_cursorIndexOfProductShortName)) {
					__column_mProductShortName = null;
				} else {
					__column_mProductShortName = _cursor.getString(_cursorIndexOfProductShortName);
				}
				_item.mProductShortName = __column_mProductShortName;
				String __column_mProductName = null;
				if (_cursor.isNull(_cursorIndexOfProductName)) {
					__column_mProductName = null;
				} else {
					__column_mProductName = _cursor.getString(_cursorIndexOfProductName);
				}
				_item.mProductName = __column_mProductName;
				String __column_mOrderPrice = null;
				if (_cursor.isNull(_cursorIndexOfOrderPrice)) {
					__column_mOrderPrice = null;
				} else {
					// Price is kept as the text the cursor returns; no numeric conversion happens
					// in this method.
					__column_mOrderPrice = _cursor.getString(_cursorIndexOfOrderPrice);
				}
				_item.mOrderPrice = __column_mOrderPrice;
				final int __column_mIsReturnable = _cursor.getInt(_cursorIndexOfIsReturnable);_item.mIsReturnable = __column_mIsReturnable;
				// Flags are read as long and compared with 0, so 1 or any other nonzero value such
				// as 2 or -1 becomes true and only 0 becomes false.
				final boolean __column_mProductIsWeight;final long __tmp_mProductIsWeight = _cursor.getLong(_cursorIndexOfProductIsWeight);
            	__column_mProductIsWeight = __tmp_mProductIsWeight != 0L;
            	_item.mProductIsWeight = __column_mProductIsWeight;
				final double __column_mProductStockValue = _cursor.getDouble(_cursorIndexOfProductStockValue);_item.mProductStockValue = __column_mProductStockValue;
				final double __column_mProductQty = _cursor.getDouble(_cursorIndexOfProductQty);_item.mProductQty = __column_mProductQty;
				final double __column_mProductDiscountValue = _cursor.getDouble(_cursorIndexOfProductDiscountValue);_item.mProductDiscountValue = __column_mProductDiscountValue;
				final double __column_mOrderSumValue = _cursor.getDouble(_cursorIndexOfOrderSumValue);_item.mOrderSumValue = __column_mOrderSumValue;
				// A boxed Double is used so a NULL in this column stays null in the model instead
				// of collapsing to 0.0.
				Double __column_mManufactureDate = null;
				if (_cursor.isNull(_cursorIndexOfManufactureDate)) {
					__column_mManufactureDate = null;
				} else {
					__column_mManufactureDate = _cursor.getDouble(_cursorIndexOfManufactureDate);
				}
				_item.mManufactureDate = __column_mManufactureDate;
				String __column_mEANCode = null;
				if (_cursor.isNull(_cursorIndexOfEANCode)) {
					__column_mEANCode = null;
				} else {
					__column_mEANCode = _cursor.getString(_cursorIndexOfEANCode);
				}
				_item.mEANCode = __column_mEANCode;
				final boolean __column_mHasContent;final long __tmp_mHasContent = _cursor.getLong(_cursorIndexOfHasContent);
            	__column_mHasContent = __tmp_mHasContent != 0L;
            	_item.mHasContent = __column_mHasContent;
				final boolean __column_mProductIsTare;final long __tmp_mProductIsTare = _cursor.getLong(_cursorIndexOfProductIsTare);
            	__column_mProductIsTare = __tmp_mProductIsTare != 0L;
            	_item.mProductIsTare = __column_mProductIsTare;
				final int __column_mProductVat = _cursor.getInt(_cursorIndexOfProductVat);_item.mProductVat = __column_mProductVat;
				final boolean __column_mIsBonus;final long __tmp_mIsBonus = _cursor.getLong(_cursorIndexOfIsBonus);
            	__column_mIsBonus = __tmp_mIsBonus != 0L;
            	_item.mIsBonus = __column_mIsBonus;
				// The promo activity id is read as a long, while the other ids in this row are
				// read as int.
				final long __column_mPromoActivityId = _cursor.getLong(_cursorIndexOfPromoActivityId);_item.mPromoActivityId = __column_mPromoActivityId;
				final boolean __column_mPromoStockBounded;final long __tmp_mPromoStockBounded = _cursor.getLong(_cursorIndexOfPromoStockBounded);
            	__column_mPromoStockBounded = __tmp_mPromoStockBounded != 0L;
            	_item.mPromoStockBounded = __column_mPromoStockBounded;
				final double __column_mBonusOrderedQty = _cursor.getDouble(_cursorIndexOfBonusOrderedQty);_item.mBonusOrderedQty = __column_mBonusOrderedQty;
				final int __column_mLastSold = _cursor.getInt(_cursorIndexOfLastSold);_item.mLastSold = __column_mLastSold;
				final int __column_mConsumerUnitId = _cursor.getInt(_cursorIndexOfConsumerUnitId);_item.mConsumerUnitId = __column_mConsumerUnitId;
				final double __column_mBasicUnitQtyCurr = _cursor.getDouble(_cursorIndexOfBasicUnitQtyCurr);_item.mBasicUnitQtyCurr = __column_mBasicUnitQtyCurr;
				String __column_mConsumerUnitShortName = null;
				if (_cursor.isNull(_cursorIndexOfConsumerUnitShortName)) {
					__column_mConsumerUnitShortName = null;
				} else {
					__column_mConsumerUnitShortName = _cursor.getString(_cursorIndexOfConsumerUnitShortName);
				}
				_item.mConsumerUnitShortName = __column_mConsumerUnitShortName;
				final int __column_mQuantQty = _cursor.getInt(_cursorIndexOfQuantQty);_item.mQuantQty = __column_mQuantQty;
				final boolean __column_mStockNegative;final long __tmp_mStockNegative = _cursor.getLong(_cursorIndexOfStockNegative);
            	__column_mStockNegative = __tmp_mStockNegative != 0L;
            	_item.mStockNegative = __column_mStockNegative;
				final boolean __column_mStockAccounting;final long __tmp_mStockAccounting = _cursor.getLong(_cursorIndexOfStockAccounting);
            	__column_mStockAccounting = __tmp_mStockAccounting != 0L;
            	_item.mStockAccounting = __column_mStockAccounting;
				final int __column_mReturnReasonId = _cursor.getInt(_cursorIndexOfReturnReasonId);_item.mReturnReasonId = __column_mReturnReasonId;
				// The last two text columns are assigned to fields without the m prefix, matching
				// the model's own field names.
				String __column_placementInOutlet = null;
				if (_cursor.isNull(_cursorIndexOfPlacementInOutlet)) {
					__column_placementInOutlet = null;
				} else {
					__column_placementInOutlet = _cursor.getString(_cursorIndexOfPlacementInOutlet);
				}
				_item.placementInOutlet = __column_placementInOutlet;
				String __column_specialPrice = null;
				if (_cursor.isNull(_cursorIndexOfSpecialPrice)) {
					__column_specialPrice = null;
				} else {
					__column_specialPrice = _cursor.getString(_cursorIndexOfSpecialPrice);
				}
				_item.specialPrice = __column_specialPrice;
				// Each row gets a fresh model instance, so no values carry over from one row to
				// the next.
				_result.add(_item);
			}
			// The list is wrapped read-only, so add or remove on the returned list throws
			// UnsupportedOperationException.
			return Collections.unmodifiableList(_result);
		}
	}
}
