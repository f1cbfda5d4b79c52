/*
 * Runs a caller-built SQL statement for per-outlet debt summaries and turns each result row into a
 * DebtsModel. The text is first checked for a leftover ":Name:"-style token. Column indexes are
 * resolved once by name, then every row is copied into a fresh model, with nullable text and the
 * customer id keeping SQL NULL as null. The cursor is closed in finally, and the caller receives a
 * read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DebtsDao_Impl extends DebtsDao {
  @Override
  public List<DebtsModel> getDebtsList(String sql) {
    // A colon, a letter, one or more word characters and a colon anywhere in the text raise
    // IllegalArgumentException before the query runs.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      final List<DebtsModel> _result = new ArrayList<DebtsModel>();
      final String[] _cursorColNames = _cursor.getColumnNames();
      // Column names map to differently named fields: Name goes to outletName, Debt to debtSum and
      // LastPayDate to lastPaymentDate.
      final int _itemOutletName = MainDbProvider.getColumnIndex(_cursorColNames, "Name");
      final int _itemAddress = MainDbProvider.getColumnIndex(_cursorColNames, "Address");
      final int _itemDebt = MainDbProvider.getColumnIndex(_cursorColNames, "Debt");
      final int _itemDate = MainDbProvider.getColumnIndex(_cursorColNames, "LastPayDate");
      final int _itemDetails = MainDbProvider.getColumnIndex(_cursorColNames, "Details");
      final int _itemDelay = MainDbProvider.getColumnIndex(_cursorColNames, "Delay");
      final int _itemLimitDebt = MainDbProvider.getColumnIndex(_cursorColNames, "LimitDebt");
      final int _itemLimitDelay = MainDbProvider.getColumnIndex(_cursorColNames, "LimitDelay");
      final int _itemAverageAmount = MainDbProvider.getColumnIndex(_cursorColNames, "AverageAmount");
      final int _itemPCompId = MainDbProvider.getColumnIndex(_cursorColNames, "PComp_Id");
      final int _itemDebtOverdue = MainDbProvider.getColumnIndex(_cursorColNames, "DebtOverdue");
      final int _itemDebtOverdueDelay = MainDbProvider.getColumnIndex(_cursorColNames, "DebtOverdueDelay");
      final int _itemCustId = MainDbProvider.getColumnIndex(_cursorColNames, "Cust_Id");
      final int _itemCustName = MainDbProvider.getColumnIndex(_cursorColNames, "Cust_Name");
      while(_cursor.moveToNext()) {
        final DebtsModel _item;
        _item = new DebtsModel();
        if (_cursor.isNull(_itemOutletName)) {
          _item.outletName = null;
        } else {
          _item.outletName = _cursor.getString(_itemOutletName);
        }
        if (_cursor.isNull(_itemAddress)) {
          _item.address = null;
        } else {
          _item.address = _cursor.getString(_itemAddress);
        }
        // Debt, Delay, LimitDebt, LimitDelay, AverageAmount, DebtOverdue and DebtOverdueDelay are
        // all kept as strings. Nothing here converts them to numbers, so their text is whatever
        // the query returns.
        if (_cursor.isNull(_itemDebt)) {
          _item.debtSum = null;
        } else {
          _item.debtSum = _cursor.getString(_itemDebt);
        }
        if (_cursor.isNull(_itemDate)) {
          _item.lastPaymentDate = null;
        } else {
          _item.lastPaymentDate = _cursor.getString(_itemDate);
        }
        if (_cursor.isNull(_itemDetails)) {
          _item.details = null;
        } else {
          _item.details = _cursor.getString(_itemDetails);
        }
        if (_cursor.isNull(_itemDelay)) {
          _item.delay = null;
        } else {
          _item.delay = _cursor.getString(_itemDelay);
        }
        if (_cursor.isNull(_itemLimitDebt)) {
          _item.limitDebt = null;
        } else {
          _item.limitDebt = _cursor.getString(_itemLimitDebt);
        }
        if (_cursor.isNull(_itemLimitDelay)) {
          _item.limitDelay = null;
        } else {
          _item.limitDelay = _cursor.getString(_itemLimitDelay);
        }
        if (_cursor.isNull(_itemAverageAmount)) {
          _item.averageAmount = null;
        } else {
          _item.averageAmount = _cursor.getString(_itemAverageAmount);
        }
        if (_cursor.isNull(_itemPCompId)) {
          _item.pComp_Id = null;
        } else {
          _item.pComp_Id = _cursor.getString(_itemPCompId);
        }
        if (_cursor.isNull(_itemDebtOverdue)) {
          _item.debtOverdue = null;
        } else {
          _item.debtOverdue = _cursor.getString(_itemDebtOverdue);
        }
        if (_cursor.isNull(_itemDebtOverdueDelay)) {
          _item.debtOverdueDelay = null;
        } else {
          _item.debtOverdueDelay = _cursor.getString(_itemDebtOverdueDelay);
        }
        // Cust_Id is the only numeric column. It goes through a boxed Integer so that a SQL NULL
        // stays null rather than being read as an id.
        final Integer _tmpCust_Id;
        if (_cursor.isNull(_itemCustId)) {
          _tmpCust_Id = null;
        } else {
          _tmpCust_Id = _cursor.getInt(_itemCustId);
        }
        _item.cust_Id = _tmpCust_Id;
        if (_cursor.isNull(_itemCustName)) {
          _item.cust_Name = null;
        } else {
          _item.cust_Name = _cursor.getString(_itemCustName);
        }
        // Models are appended in cursor order, so the list keeps whatever ordering the SQL
        // statement sets.
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    } finally {
      // The cursor is released here on both normal return and exception.
      _cursor.close();
    }
  }
}
