/*
 * Executes a full SQL query string through MainDbProvider and turns every result row into an
 * OrderProductListModel, returning them unmodifiable in cursor order. The string goes to
 * MainDbProvider.query unchanged, and the only check before that is for leftover :name:
 * placeholders. Column positions are resolved by name before the loop, then each row is read into
 * the model's public and package-private fields. The cursor is closed in finally on both success
 * and failure.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Package-private and final, so outside this package it is reachable only through
 * OrderProductDao.get().
 */
final class OrderProductDao_Impl extends OrderProductDao {
    @Override
    public List<OrderProductListModel> getOrderProductList(String p0) {
        // reject queries that still contain unresolved :name: placeholders
        if (p0.matches(".*:[A-Za-z]\\w+:.*")) {
            // Example: a query still holding "Outlet_Id = :outletId:" is rejected here, before
            // MainDbProvider is called. The pattern needs a letter plus at least one more word
            // character between two colons, and a null string fails earlier with a
            // NullPointerException from matches.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor cursor = MainDbProvider.query(p0);
        try {
            final List<OrderProductListModel> _result = new ArrayList<OrderProductListModel>();
            // Index lookup happens once per call, not once per row. Each name below is looked up
            // among the returned column names, so a field is filled from the query only when the
            // query returns a column with exactly that name.
            final String[] _columnNames = cursor.getColumnNames();
            final int _columnIndexOfProductId = MainDbProvider.getColumnIndex(_columnNames, "Product_Id");
            final int _columnIndexOfProductCode = MainDbProvider.getColumnIndex(_columnNames, "ProductCode");
            final int _columnIndexOfBarcode = MainDbProvider.getColumnIndex(_columnNames, "EANCode");
            final int _columnIndexOfProductName = MainDbProvider.getColumnIndex(_columnNames, "ProductName");
            final int _columnIndexOfOrderedQty = MainDbProvider.getColumnIndex(_columnNames, "OrderedQty");
            final int _columnIndexOfProductIsWeight = MainDbProvider.getColumnIndex(_columnNames, "IsProductWeight");
            final int _columnIndexOfProductPrice = MainDbProvider.getColumnIndex(_columnNames, "PricePackages");
            final int _columnIndexOfDiscount = MainDbProvider.getColumnIndex(_columnNames, "Discount");
            final int _columnIndexOfProductPriceDiscount = MainDbProvider.getColumnIndex(_columnNames, "PriceDiscountPackages");
            final int _columnIndexOfProductStockValue = MainDbProvider.getColumnIndex(_columnNames, "ProductStock");
            final int _columnIndexOfIsBonus = MainDbProvider.getColumnIndex(_columnNames, "IsBonus");
            final int _columnIndexOfPricingPromoStockBounded = MainDbProvider.getColumnIndex(_columnNames, "PricingPromoStockBounded");
            final int _columnIndexOfStockAccounting = MainDbProvider.getColumnIndex(_columnNames, "StockAccounting");
            final int _columnIndexOfBonusOrderedQty = MainDbProvider.getColumnIndex(_columnNames, "BonusOrderedQty");
            final int _columnIndexOfConsumerUnitId = MainDbProvider.getColumnIndex(_columnNames, "ConsumerUnitId");
            final int _columnIndexOfBasicUnitQtyCurr = MainDbProvider.getColumnIndex(_columnNames, "BasicUnitQtyCurr");
            final int _columnIndexOfConsumerUnitShortName = MainDbProvider.getColumnIndex(_columnNames, "ConsumerUnitShortName");
            final int _columnIndexOfHasContent = MainDbProvider.getColumnIndex(_columnNames, "HasContent");
            // Field names and column names differ in places (UNIT_Name feeds basicUnitName,
            // Quant_Qty feeds quantumValue, PricePackages feeds productPrice, EANCode feeds
            // barcode), so renaming a column means editing the string here, not the field.
            final int _columnIndexOfBasicUnitName = MainDbProvider.getColumnIndex(_columnNames, "UNIT_Name");
            final int _columnIndexOfLastSold = MainDbProvider.getColumnIndex(_columnNames, "LastSold");
            final int _columnIndexOfDistribution = MainDbProvider.getColumnIndex(_columnNames, "Distribution");
            final int _columnIndexOfFacing = MainDbProvider.getColumnIndex(_columnNames, "Facing");
            final int _columnIndexOfDistributionNecessary = MainDbProvider.getColumnIndex(_columnNames, "DistributionNecessary");
            final int _columnIndexOfRecommendedQty = MainDbProvider.getColumnIndex(_columnNames, "RecommendedQty");
            final int _columnIndexOfQuantumValue = MainDbProvider.getColumnIndex(_columnNames, "Quant_Qty");
            final int _columnIndexOfStockNegative = MainDbProvider.getColumnIndex(_columnNames, "StockNegative");
            final int _columnIndexOfSortOrder = MainDbProvider.getColumnIndex(_columnNames, "SortOrder");
            final int _columnIndexOfO = MainDbProvider.getColumnIndex(_columnNames, "O");
            final int _columnIndexOfMAnalogState = MainDbProvider.getColumnIndex(_columnNames, "analogState");
            final int _columnIndexOfVisitsData = MainDbProvider.getColumnIndex(_columnNames, "ProductVisits");
            final int _columnIndexOfRowId = MainDbProvider.getColumnIndex(_columnNames, "__rowid__");
            final int _columnIndexOfCodePLU = MainDbProvider.getColumnIndex(_columnNames, "CodePLU");
            // The three discount columns are read as plain doubles; OrderProductListModel later
            // treats the value 256 in any of them as an absent discount, so that value must pass
            // through unchanged.
            final int _columnIndexOfPromoDiscount = MainDbProvider.getColumnIndex(_columnNames, "promoDiscount");
            final int _columnIndexOfSaleDiscount = MainDbProvider.getColumnIndex(_columnNames, "saleDiscount");
            final int _columnIndexOfContractTermDiscount = MainDbProvider.getColumnIndex(_columnNames, "contractTermDiscount");
            final int _columnIndexOfPriceMode = MainDbProvider.getColumnIndex(_columnNames, "priceMode");
            final int _columnIndexOfPlacementInOutlet = MainDbProvider.getColumnIndex(_columnNames, "placementInOutlet");
            final int _columnIndexOfSpecialPrice = MainDbProvider.getColumnIndex(_columnNames, "specialPrice");

            // One new model is created per row, and the loop ends when moveToNext returns false,
            // so an empty result skips it entirely and returns an empty list.
            while (cursor.moveToNext()) {
                final OrderProductListModel _item;
                _item = new OrderProductListModel();
                // Numeric columns go straight through getInt or getDouble with no isNull check,
                // unlike the text columns, which keep NULL as null.
                _item.productId = cursor.getInt(_columnIndexOfProductId);
                _item.productCode = cursor.isNull(_columnIndexOfProductCode) ? null : cursor.getString(_columnIndexOfProductCode);
                _item.barcode = cursor.isNull(_columnIndexOfBarcode) ? null : cursor.getString(_columnIndexOfBarcode);
                _item.productName = cursor.isNull(_columnIndexOfProductName) ? null : cursor.getString(_columnIndexOfProductName);
                _item.orderedQty = cursor.getDouble(_columnIndexOfOrderedQty);
                final long _tmp;
                // Flag columns are read as long and count as true for any non-zero value: 1 or -1
                // gives true, 0 gives false.
                _tmp = cursor.getLong(_columnIndexOfProductIsWeight);
                _item.productIsWeight = _tmp != 0L;
                // Prices and the discount arrive as text. OrderProductListModel later parses
                // productPrice with Double.valueOf, so this column must hold a numeric string for
                // the price getters to return a value.
                _item.productPrice = cursor.isNull(_columnIndexOfProductPrice) ? null : cursor.getString(_columnIndexOfProductPrice);
                _item.discount = cursor.isNull(_columnIndexOfDiscount) ? null : cursor.getString(_columnIndexOfDiscount);
                _item.productPriceDiscount = cursor.isNull(_columnIndexOfProductPriceDiscount) ? null : cursor.getString(_columnIndexOfProductPriceDiscount);
                _item.productStockValue = cursor.getDouble(_columnIndexOfProductStockValue);
                final long _tmp_1;
                _tmp_1 = cursor.getLong(_columnIndexOfIsBonus);
                _item.isBonus = _tmp_1 != 0L;
                final long _tmp_2;
                _tmp_2 = cursor.getLong(_columnIndexOfPricingPromoStockBounded);
                _item.pricingPromoStockBounded = _tmp_2 != 0L;
                final long _tmp_3;
                _tmp_3 = cursor.getLong(_columnIndexOfStockAccounting);
                _item.stockAccounting = _tmp_3 != 0L;
                _item.bonusOrderedQty = cursor.getDouble(_columnIndexOfBonusOrderedQty);
                _item.consumerUnitId = cursor.getInt(_columnIndexOfConsumerUnitId);
                _item.basicUnitQtyCurr = cursor.getDouble(_columnIndexOfBasicUnitQtyCurr);
                _item.consumerUnitShortName = cursor.isNull(_columnIndexOfConsumerUnitShortName) ? null : cursor.getString(_columnIndexOfConsumerUnitShortName);
                final long _tmp_4;
                _tmp_4 = cursor.getLong(_columnIndexOfHasContent);
                _item.hasContent = _tmp_4 != 0L;
                _item.basicUnitName = cursor.isNull(_columnIndexOfBasicUnitName) ? null : cursor.getString(_columnIndexOfBasicUnitName);
                _item.lastSold = cursor.getInt(_columnIndexOfLastSold);
                _item.distribution = cursor.isNull(_columnIndexOfDistribution) ? null : cursor.getString(_columnIndexOfDistribution);
                _item.facing = cursor.isNull(_columnIndexOfFacing) ? null : cursor.getString(_columnIndexOfFacing);
                final long _tmp_5;
                _tmp_5 = cursor.getLong(_columnIndexOfDistributionNecessary);
                _item.distributionNecessary = _tmp_5 != 0L;
                _item.recommendedQty = cursor.getDouble(_columnIndexOfRecommendedQty);
                _item.quantumValue = cursor.getInt(_columnIndexOfQuantumValue);
                final long _tmp_6;
                _tmp_6 = cursor.getLong(_columnIndexOfStockNegative);
                _item.stockNegative = _tmp_6 != 0L;
                _item.sortOrder = cursor.getInt(_columnIndexOfSortOrder);
                _item.O = cursor.getDouble(_columnIndexOfO);
                _item.mAnalogState = cursor.getInt(_columnIndexOfMAnalogState);
                _item.visitsData = cursor.isNull(_columnIndexOfVisitsData) ? null : cursor.getString(_columnIndexOfVisitsData);
                _item.__rowid__ = cursor.getInt(_columnIndexOfRowId);
                _item.codePLU = cursor.isNull(_columnIndexOfCodePLU) ? null : cursor.getString(_columnIndexOfCodePLU);
                // These three are package-private fields in the model, and assigning them here
                // works only because this class sits in the same package.
                _item.promoDiscount = cursor.getDouble(_columnIndexOfPromoDiscount);
                _item.saleDiscount = cursor.getDouble(_columnIndexOfSaleDiscount);
                _item.contractTermDiscount = cursor.getDouble(_columnIndexOfContractTermDiscount);
                _item.priceMode = cursor.getInt(_columnIndexOfPriceMode);
                _item.placementInOutlet = cursor.isNull(_columnIndexOfPlacementInOutlet) ? null : cursor.getString(_columnIndexOfPlacementInOutlet);
                _item.specialPrice = cursor.isNull(_columnIndexOfSpecialPrice) ? null : cursor.getString(_columnIndexOfSpecialPrice);
                _result.add(_item);
            }
            // Only the list is read-only; the models in it have public fields, and callers can
            // still change them.
            return Collections.unmodifiableList(_result);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
