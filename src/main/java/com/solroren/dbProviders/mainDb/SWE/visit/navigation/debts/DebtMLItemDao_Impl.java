/*
 * Loads the rows of a multi-level debt list. A caller-built SQL statement is checked for a
 * leftover ":Name:"-style token and run through MainDbProvider, and each row becomes a
 * DebtMLItemModel. Column positions are resolved once by name, then every row is copied into a
 * fresh model. Nullable text and the payment sum keep SQL NULL as Java null. mIsExpanded has no
 * column, so every loaded item starts with it false. The cursor is closed in finally, and the
 * result is returned as a read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DebtMLItemDao_Impl extends DebtMLItemDao {
  @Override
  public List<DebtMLItemModel> getDebtMLItemList(String sql) {
    // Text containing a colon, a letter, one or more word characters and a colon raises
    // IllegalArgumentException before the database is touched.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      final List<DebtMLItemModel> _result = new ArrayList<DebtMLItemModel>();
      final String[] _cursorColNames = _cursor.getColumnNames();
      // Several columns land in fields with other names: DebtType_Id goes to mTypeId,
      // DebtTypeParent_Id to mTypeParentId, DateStr to mDate and Invoice_No to mInvoiceNo.
      final int _itemTypeId = MainDbProvider.getColumnIndex(_cursorColNames, "DebtType_Id");
      final int _itemTypeParentId = MainDbProvider.getColumnIndex(_cursorColNames, "DebtTypeParent_Id");
      final int _itemDate = MainDbProvider.getColumnIndex(_cursorColNames, "DateStr");
      final int _itemComment = MainDbProvider.getColumnIndex(_cursorColNames, "Comment");
      final int _itemDebt = MainDbProvider.getColumnIndex(_cursorColNames, "Debt");
      final int _itemQty = MainDbProvider.getColumnIndex(_cursorColNames, "Qty");
      final int _itemInvoiceNo = MainDbProvider.getColumnIndex(_cursorColNames, "Invoice_No");
      final int _itemHasSubItems = MainDbProvider.getColumnIndex(_cursorColNames, "HasSubItems");
      final int _itemInvoiceSum = MainDbProvider.getColumnIndex(_cursorColNames, "InvoiceSum");
      final int _itemTodayPaymentSum = MainDbProvider.getColumnIndex(_cursorColNames, "TodayPaymentSum");
      final int _itemInvoiceId = MainDbProvider.getColumnIndex(_cursorColNames, "Invoice_Id");
      final int _itemLevel = MainDbProvider.getColumnIndex(_cursorColNames, "Level");
      final int _itemDebtOverdueDelay = MainDbProvider.getColumnIndex(_cursorColNames, "DebtOverdueDelay");
      final int _itemDbPositionId = MainDbProvider.getColumnIndex(_cursorColNames, "DbPositionId");
      while(_cursor.moveToNext()) {
        final DebtMLItemModel _item;
        _item = new DebtMLItemModel();
        if (_cursor.isNull(_itemTypeId)) {
          _item.mTypeId = null;
        } else {
          _item.mTypeId = _cursor.getString(_itemTypeId);
        }
        if (_cursor.isNull(_itemTypeParentId)) {
          _item.mTypeParentId = null;
        } else {
          _item.mTypeParentId = _cursor.getString(_itemTypeParentId);
        }
        if (_cursor.isNull(_itemDate)) {
          _item.mDate = null;
        } else {
          _item.mDate = _cursor.getString(_itemDate);
        }
        if (_cursor.isNull(_itemComment)) {
          _item.mComment = null;
        } else {
          _item.mComment = _cursor.getString(_itemComment);
        }
        // Debt and InvoiceSum are read as strings, so their text is kept exactly as the query
        // returns it, with no numeric parsing.
        if (_cursor.isNull(_itemDebt)) {
          _item.mDebt = null;
        } else {
          _item.mDebt = _cursor.getString(_itemDebt);
        }
        // Qty is read with getInt and no null check.
        _item.mQty = _cursor.getInt(_itemQty);
        if (_cursor.isNull(_itemInvoiceNo)) {
          _item.mInvoiceNo = null;
        } else {
          _item.mInvoiceNo = _cursor.getString(_itemInvoiceNo);
        }
        final boolean _tmpMHasSubItems;
        // A nonzero HasSubItems gives true. Together with mIsExpanded, this flag decides what
        // canExpand returns for the row.
        _tmpMHasSubItems = _cursor.getLong(_itemHasSubItems) != 0;
        _item.mHasSubItems = _tmpMHasSubItems;
        if (_cursor.isNull(_itemInvoiceSum)) {
          _item.mInvoiceSum = null;
        } else {
          _item.mInvoiceSum = _cursor.getString(_itemInvoiceSum);
        }
        // TodayPaymentSum is the only numeric column kept nullable. The boxed Double stays null
        // for SQL NULL, so a missing sum stays distinct from 0.0.
        final Double _tmpMTodayPaymentSum;
        if (_cursor.isNull(_itemTodayPaymentSum)) {
          _tmpMTodayPaymentSum = null;
        } else {
          _tmpMTodayPaymentSum = _cursor.getDouble(_itemTodayPaymentSum);
        }
        _item.mTodayPaymentSum = _tmpMTodayPaymentSum;
        if (_cursor.isNull(_itemInvoiceId)) {
          _item.mInvoiceId = null;
        } else {
          _item.mInvoiceId = _cursor.getString(_itemInvoiceId);
        }
        // Level and DebtOverdueDelay are read as ints without a null check. Clone carries Level,
        // but the parcel form does not.
        _item.mLevel = _cursor.getInt(_itemLevel);
        _item.mDebtOverdueDelay = _cursor.getInt(_itemDebtOverdueDelay);
        if (_cursor.isNull(_itemDbPositionId)) {
          _item.mDbPositionId = null;
        } else {
          _item.mDbPositionId = _cursor.getString(_itemDbPositionId);
        }
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    } finally {
      // Closing here releases the cursor even when a getter throws partway through a row.
      _cursor.close();
    }
  }
}
