/*
 * Runs a caller-built SQL string and maps each row to a PaymentsModel, returning a read-only list.
 * It first rejects text that still contains a :name: placeholder, then looks up the eight column
 * positions by name once before walking the rows. Text columns map SQL NULL to null, and numeric
 * columns are read directly. The two flag columns become booleans that are true for any nonzero
 * value. The cursor is closed in finally, so it is released even when a row fails to read.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PaymentsDao_Impl extends PaymentsDao {
  @Override
  public List<PaymentsModel> getPaymentsList(String text) {
    boolean _rawQueryHasReplacementWithoutDefault = text.matches(".*:[A-Za-z]\\w+:.*");
    if (_rawQueryHasReplacementWithoutDefault) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(text);
    try {
      final List<PaymentsModel> _result = new ArrayList<PaymentsModel>();
      final String[] _columnsArray = _cursor.getColumnNames();
      final int _cursorIndexOfPaymentID = MainDbProvider.getColumnIndex(_columnsArray, "PaymentID");
      final int _cursorIndexOfPaymentDate = MainDbProvider.getColumnIndex(_columnsArray, "PaymentDate");
      final int _cursorIndexOfTotalSum = MainDbProvider.getColumnIndex(_columnsArray, "TotalSum");
      final int _cursorIndexOfOrderNo = MainDbProvider.getColumnIndex(_columnsArray, "OrderNo");
      final int _cursorIndexOfInvoiceNo = MainDbProvider.getColumnIndex(_columnsArray, "InvoiceNo");
      final int _cursorIndexOfSyncStatus = MainDbProvider.getColumnIndex(_columnsArray, "SyncStatus");
      final int _cursorIndexOfHasUnboundPayments = MainDbProvider.getColumnIndex(_columnsArray, "HasUnboundPayments");
      // The flag comes from a column named canBeMarked, while the field is mCanBeMarked, so
      // queries must use the column name.
      final int _cursorIndexOfMCanBeMarked = MainDbProvider.getColumnIndex(_columnsArray, "canBeMarked");
      while (_cursor.moveToNext()) {
        final PaymentsModel _item;
        _item = new PaymentsModel();
        final String _tmpPaymentId;
        if (_cursor.isNull(_cursorIndexOfPaymentID)) {
          _tmpPaymentId = null;
        } else {
          _tmpPaymentId = _cursor.getString(_cursorIndexOfPaymentID);
        }
        _item.paymentId = _tmpPaymentId;
        // PaymentDate is read as a double, not a string, so the query must return it as a number.
        _item.paymentDateJulian = _cursor.getDouble(_cursorIndexOfPaymentDate);
        _item.totalSum = _cursor.getDouble(_cursorIndexOfTotalSum);
        _item.orderNo = _cursor.getLong(_cursorIndexOfOrderNo);
        final String _tmpInvoiceNo;
        if (_cursor.isNull(_cursorIndexOfInvoiceNo)) {
          _tmpInvoiceNo = null;
        } else {
          _tmpInvoiceNo = _cursor.getString(_cursorIndexOfInvoiceNo);
        }
        _item.invoiceNo = _tmpInvoiceNo;
        // SyncStatus is narrowed to a short.
        _item.syncStatus = _cursor.getShort(_cursorIndexOfSyncStatus);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfHasUnboundPayments);
        // Any nonzero value, for example 1 or -1, sets the flag, and 0 clears it.
        _item.hasUnboundPayments = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfMCanBeMarked);
        _item.mCanBeMarked = _tmp_1 != 0;
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    } finally {
      if (_cursor != null) _cursor.close();
    }
  }
}
