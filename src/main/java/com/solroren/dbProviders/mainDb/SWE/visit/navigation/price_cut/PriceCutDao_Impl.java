/*
 * Runs a caller-built query and converts each row into a PriceCutModel holding item identity,
 * minimum and maximum prices, initial and output prices, a quantity, two flags, an object type,
 * price-type details and a comment. The text is rejected up front if a :Name: placeholder is left
 * in it, then executed through MainDbProvider inside try-with-resources so the cursor is closed on
 * every path. Column positions are resolved once by alias, and rows are copied in cursor order
 * into a read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps no fields, so each call depends only on the query it is given.
 */
final class PriceCutDao_Impl extends PriceCutDao {

	/**
	 * Throws IllegalArgumentException before any database access when the placeholder pattern
	 * matches, so a partly substituted query never runs.
	 */
	@Override
	public List<PriceCutModel> getPriceCutList(String query) {
		boolean _hasUnbound = false;
		// a placeholder like ":Name:" left in the query means it was not substituted
		_hasUnbound = query.matches(".*:[A-Za-z]\\w+:.*");
		if (_hasUnbound) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		try (final Cursor _cursor = MainDbProvider.query(query)) {
			final List<PriceCutModel> _result = new ArrayList<PriceCutModel>();
			final String[] _columnNames = _cursor.getColumnNames();
			// UPL_Id is read as int with no null check, while Item_Id is read as text and keeps a
			// NULL as null.
			final int _cursorIndexOfUplId = MainDbProvider.getColumnIndex(_columnNames, "UPL_Id");
			final int _cursorIndexOfItemId = MainDbProvider.getColumnIndex(_columnNames, "Item_Id");
			// The item name comes from a column aliased simply Name, so the query must not return
			// another column under that alias.
			final int _cursorIndexOfItemName = MainDbProvider.getColumnIndex(_columnNames, "Name");
			final int _cursorIndexOfMinPrice = MainDbProvider.getColumnIndex(_columnNames, "MinPrice");
			final int _cursorIndexOfMaxPrice = MainDbProvider.getColumnIndex(_columnNames, "MaxPrice");
			final int _cursorIndexOfPriceInit = MainDbProvider.getColumnIndex(_columnNames, "PriceInit");
			final int _cursorIndexOfPriceOut = MainDbProvider.getColumnIndex(_columnNames, "PriceOut");
			final int _cursorIndexOfSalOutQty = MainDbProvider.getColumnIndex(_columnNames, "SalOut_Qty");
			// The alias is IsConcurrent while the model field is isConcurent; only the alias
			// string has to match the query.
			final int _cursorIndexOfIsConcurent = MainDbProvider.getColumnIndex(_columnNames, "IsConcurrent");
			final int _cursorIndexOfIsProductWeight = MainDbProvider.getColumnIndex(_columnNames, "IsProductWeight");
			final int _cursorIndexOfObjectType = MainDbProvider.getColumnIndex(_columnNames, "ObjectType");
			final int _cursorIndexOfPriceTypeId = MainDbProvider.getColumnIndex(_columnNames, "PriceTypeID");
			final int _cursorIndexOfPriceTypeName = MainDbProvider.getColumnIndex(_columnNames, "PriceTypeName");
			final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
			final int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(_columnNames, "HasContent");
			while (_cursor.moveToNext()) {
				final PriceCutModel _item = new PriceCutModel();
				final int __column_uplId = _cursor.getInt(_cursorIndexOfUplId);_item.uplId = __column_uplId;
				String __column_itemId = null;
				if (_cursor.isNull(_cursorIndexOfItemId)) {
					__column_itemId = null;
				} else {
					__column_itemId = _cursor.getString(_cursorIndexOfItemId);
				}
				_item.itemId = __column_itemId;
				String __column_itemName = null;
				if (_cursor.isNull(_cursorIndexOfItemName)) {
					__column_itemName = null;
				} else {
					__column_itemName = _cursor.getString(_cursorIndexOfItemName);
				}
				_item.itemName = __column_itemName;
				// These price and quantity doubles are stored as read, with no check of their
				// order or range; for example minPrice 10.0 and maxPrice 5.0 reach the model
				// unchanged.
				final double __column_minPrice = _cursor.getDouble(_cursorIndexOfMinPrice);_item.minPrice = __column_minPrice;
				final double __column_maxPrice = _cursor.getDouble(_cursorIndexOfMaxPrice);_item.maxPrice = __column_maxPrice;
				final double __column_priceInit = _cursor.getDouble(_cursorIndexOfPriceInit);_item.priceInit = __column_priceInit;
				final double __column_priceOut = _cursor.getDouble(_cursorIndexOfPriceOut);_item.priceOut = __column_priceOut;
				final double __column_salOutQty = _cursor.getDouble(_cursorIndexOfSalOutQty);_item.salOutQty = __column_salOutQty;
				// Flags map 0 to false and any nonzero value to true.
				final boolean __column_isConcurent;final long __tmp_isConcurent = _cursor.getLong(_cursorIndexOfIsConcurent);
            	__column_isConcurent = __tmp_isConcurent != 0L;
            	_item.isConcurent = __column_isConcurent;
				final boolean __column_isProductWeight;final long __tmp_isProductWeight = _cursor.getLong(_cursorIndexOfIsProductWeight);
            	__column_isProductWeight = __tmp_isProductWeight != 0L;
            	_item.isProductWeight = __column_isProductWeight;
				// ObjectType is stored as a raw int; no range or value check is made in this
				// method.
				final int __column_objectType = _cursor.getInt(_cursorIndexOfObjectType);_item.objectType = __column_objectType;
				// PriceTypeID is read as text, unlike the numeric UPL_Id, so a NULL here stays
				// null.
				String __column_priceTypeId = null;
				if (_cursor.isNull(_cursorIndexOfPriceTypeId)) {
					__column_priceTypeId = null;
				} else {
					__column_priceTypeId = _cursor.getString(_cursorIndexOfPriceTypeId);
				}
				_item.priceTypeId = __column_priceTypeId;
				String __column_priceTypeName = null;
				if (_cursor.isNull(_cursorIndexOfPriceTypeName)) {
					__column_priceTypeName = null;
				} else {
					__column_priceTypeName = _cursor.getString(_cursorIndexOfPriceTypeName);
				}
				_item.priceTypeName = __column_priceTypeName;
				String __column_comment = null;
				if (_cursor.isNull(_cursorIndexOfComment)) {
					__column_comment = null;
				} else {
					__column_comment = _cursor.getString(_cursorIndexOfComment);
				}
				_item.comment = __column_comment;
				final boolean __column_hasContent;final long __tmp_hasContent = _cursor.getLong(_cursorIndexOfHasContent);
            	__column_hasContent = __tmp_hasContent != 0L;
            	_item.hasContent = __column_hasContent;
				// Rows are appended in cursor order, so any sorting has to come from the query
				// itself.
				_result.add(_item);
			}
			// Callers receive a read-only list; an empty result gives an empty list rather than
			// null.
			return Collections.unmodifiableList(_result);
		}
	}
}
