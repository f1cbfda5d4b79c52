/*
 * Runs a caller-supplied SQL string through MainDbProvider and turns each result row into an
 * InvestmentModel, reading the InvestmentId, Name, Price and InvestmentQty columns by name. The
 * string is run as given, so the caller must already have replaced every :name: token, and the
 * guard below refuses any string where one is left. Rows come back as an unmodifiable list, and
 * the cursor is closed both on return and on any exception.
 */
package com.solroren.dbProviders.mainDb.supervisor.investment;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class InvestmentDao_Impl extends InvestmentDao {
    @Override
    public List<InvestmentModel> getInvestmentModels(String filter) {
        final String __query;
        __query = filter;
        // Reject queries that still contain an unreplaced :placeholder: token
        if (__query.matches(".*:[A-Za-z]\\w+:.*")) {
            // For example 'WHERE id = :outletId:' throws, but ':a:' passes, because the pattern
            // needs at least two characters after the first colon.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor _cursor = MainDbProvider.query(__query);
        try {
            final List<InvestmentModel> _result = new ArrayList<InvestmentModel>();
            // Column positions are looked up once from the header, before the loop, and reused for
            // every row.
            final String[] _cursorColumnNames = _cursor.getColumnNames();
            final int _cursorIndexOfInvestmentId = MainDbProvider.getColumnIndex(_cursorColumnNames, "InvestmentId");
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_cursorColumnNames, "Name");
            final int _cursorIndexOfPrice = MainDbProvider.getColumnIndex(_cursorColumnNames, "Price");
            final int _cursorIndexOfOty = MainDbProvider.getColumnIndex(_cursorColumnNames, "InvestmentQty");
            while (_cursor.moveToNext()) {
                final InvestmentModel _item;
                _item = new InvestmentModel();
                if (_cursor.isNull(_cursorIndexOfInvestmentId)) {
                    _item.mGuid = null;
                } else {
                    _item.mGuid = _cursor.getString(_cursorIndexOfInvestmentId);
                }
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.mName = null;
                } else {
                    _item.mName = _cursor.getString(_cursorIndexOfName);
                }
                // Price and quantity are read with no null check, unlike the two text columns
                // above.
                _item.mPrice = _cursor.getDouble(_cursorIndexOfPrice);
                _item.mOty = _cursor.getInt(_cursorIndexOfOty);
                _result.add(_item);
            }
            // A query with no rows yields an empty list, and callers can neither add to nor remove
            // from the returned list.
            return Collections.unmodifiableList(_result);
        } finally {
            _cursor.close();
        }
    }
}
