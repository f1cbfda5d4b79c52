/*
 * Reads every row of a caller-supplied SQL query into a DocumentModel and returns them as a
 * read-only list, after rejecting SQL that matches a colon-wrapped placeholder pattern. Column
 * indexes are found once by name, the cursor is walked with moveToNext and closed in a finally
 * block.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DocumentDao_Impl extends DocumentDao {
  @Override
  public List<DocumentModel> getDocumentList(String sql) {
    // Refused before the query, so a string containing a token like ":OrderNo:" never reaches the
    // database.
    if(sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      final List<DocumentModel> _result;
      final ArrayList<DocumentModel> list = new ArrayList<DocumentModel>();
      // These are the aliases the SELECT is expected to carry; each model field adds an m prefix
      // to the column name.
      final String[] _columnNames = _cursor.getColumnNames();
      final int _columnIndexOfOrderNo = MainDbProvider.getColumnIndex(_columnNames, "OrderNo");
      final int _columnIndexOfEdit = MainDbProvider.getColumnIndex(_columnNames, "Edit");
      final int _columnIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
      final int _columnIndexOfWarehouseName = MainDbProvider.getColumnIndex(_columnNames, "WarehouseName");
      final int _columnIndexOfPayFormName = MainDbProvider.getColumnIndex(_columnNames, "PayFormName");
      final int _columnIndexOfOrderTypeName = MainDbProvider.getColumnIndex(_columnNames, "OrderTypeName");
      final int _columnIndexOfOperationName = MainDbProvider.getColumnIndex(_columnNames, "OperationName");
      final int _columnIndexOfHaveOrders = MainDbProvider.getColumnIndex(_columnNames, "HaveOrders");
      final int _columnIndexOfIsReturn = MainDbProvider.getColumnIndex(_columnNames, "IsReturn");
      final int _columnIndexOfIsTaxFormPrinted = MainDbProvider.getColumnIndex(_columnNames, "IsTaxFormPrinted");
      final int _columnIndexOfPaymentId = MainDbProvider.getColumnIndex(_columnNames, "PaymentID");
      final int _columnIndexOfOrderSum = MainDbProvider.getColumnIndex(_columnNames, "OrderSum");
      final int _columnIndexOfWasPromoApplied = MainDbProvider.getColumnIndex(_columnNames, "WasPromoApplied");
      // The cursor starts before the first row, so each row is visited once. A result with no rows
      // yields an empty list rather than null.
      while(_cursor.moveToNext()) {
        final DocumentModel _item;
        _item = new DocumentModel();
        _item.mOrderNo = _cursor.getLong(_columnIndexOfOrderNo);
        _item.mEdit = _cursor.getInt(_columnIndexOfEdit);
        if(_cursor.isNull(_columnIndexOfComment)) {
          _item.mComment = null;
        } else {
          _item.mComment = _cursor.getString(_columnIndexOfComment);
        }
        if(_cursor.isNull(_columnIndexOfWarehouseName)) {
          _item.mWarehouseName = null;
        } else {
          _item.mWarehouseName = _cursor.getString(_columnIndexOfWarehouseName);
        }
        if(_cursor.isNull(_columnIndexOfPayFormName)) {
          _item.mPayFormName = null;
        } else {
          _item.mPayFormName = _cursor.getString(_columnIndexOfPayFormName);
        }
        if(_cursor.isNull(_columnIndexOfOrderTypeName)) {
          _item.mOrderTypeName = null;
        } else {
          _item.mOrderTypeName = _cursor.getString(_columnIndexOfOrderTypeName);
        }
        if(_cursor.isNull(_columnIndexOfOperationName)) {
          _item.mOperationName = null;
        } else {
          _item.mOperationName = _cursor.getString(_columnIndexOfOperationName);
        }
        final boolean _tmp;
        // HaveOrders, IsReturn and WasPromoApplied become booleans, true for any nonzero value.
        _tmp = _cursor.getLong(_columnIndexOfHaveOrders) != 0;
        _item.mHaveOrders = _tmp;
        final boolean _tmp_1;
        _tmp_1 = _cursor.getLong(_columnIndexOfIsReturn) != 0;
        _item.mIsReturn = _tmp_1;
        // IsTaxFormPrinted stays a raw int instead of a boolean, so values other than 0 and 1
        // survive unchanged.
        _item.mIsTaxFormPrinted = _cursor.getInt(_columnIndexOfIsTaxFormPrinted);
        // PaymentID is kept as text and may be null.
        if(_cursor.isNull(_columnIndexOfPaymentId)) {
          _item.mPaymentId = null;
        } else {
          _item.mPaymentId = _cursor.getString(_columnIndexOfPaymentId);
        }
        _item.mOrderSum = _cursor.getDouble(_columnIndexOfOrderSum);
        final boolean _tmp_2;
        _tmp_2 = _cursor.getLong(_columnIndexOfWasPromoApplied) != 0;
        _item.mWasPromoApplied = _tmp_2;
        list.add(_item);
      }
      // The returned list rejects changes, so a caller must copy it before editing.
      _result = Collections.unmodifiableList(list);
      return _result;
    } finally {
      // Closed on every exit, including exceptions thrown while reading a row.
      _cursor.close();
    }
  }
}
