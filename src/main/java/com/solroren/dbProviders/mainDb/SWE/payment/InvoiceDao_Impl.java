/*
 * Sums the TotalSum values in tblSalOutH for one Ol_Id over a date window and returns the three
 * sums as strings in an InvoiceModel. The id is bound as ?1, and the cursor is closed in finally
 * whatever happens while reading.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class InvoiceDao_Impl extends InvoiceDao {
  @Override
  public InvoiceModel getInvoiceModel(long olId) {
    // Positive totals go to shipped and negative ones to returned, so returned is zero or
    // negative; selling is their net. Rows of 100 and -30 give shipped 100, returned -30 and
    // selling 70. On the first day of a month the window is the whole previous month. On any other
    // day it runs from the first of the current month through yesterday. SQLite evaluates 'now' in
    // UTC.
    final String _sql = "SELECT sum(case when TotalSum > 0 then TotalSum else 0 end) as shipped, sum(case when TotalSum < 0 then TotalSum else 0 end) as returned, sum(TotalSum) as selling FROM tblSalOutH WHERE Ol_Id = ?1 AND CASE WHEN date('now','start of day') = date('now','start of month') THEN (SELECT date(Date)) BETWEEN date('now','start of month','-1 month') AND date('now','start of month', '-1 day') ELSE (SELECT date(Date)) BETWEEN date('now','start of month') AND date('now','-1 day') END";
    final Cursor _cursor = MainDbProvider.query(_sql, olId);
    try {
      final InvoiceModel _result;
      // An aggregate query without GROUP BY yields one row even when no rows match. In that case
      // sum() returns NULL and the three fields below stay null.
      if (_cursor.moveToFirst()) {
        final String[] _columnsArray = _cursor.getColumnNames();
        final int _cursorIndexOfShipped = MainDbProvider.getColumnIndex(_columnsArray, "shipped");
        final int _cursorIndexOfReturned = MainDbProvider.getColumnIndex(_columnsArray, "returned");
        final int _cursorIndexOfSelling = MainDbProvider.getColumnIndex(_columnsArray, "selling");
        _result = new InvoiceModel();
        final String _tmpShipped;
        if (_cursor.isNull(_cursorIndexOfShipped)) {
          _tmpShipped = null;
        } else {
          // getString hands back the numeric sum in text form.
          _tmpShipped = _cursor.getString(_cursorIndexOfShipped);
        }
        _result.shipped = _tmpShipped;
        final String _tmpReturned;
        if (_cursor.isNull(_cursorIndexOfReturned)) {
          _tmpReturned = null;
        } else {
          _tmpReturned = _cursor.getString(_cursorIndexOfReturned);
        }
        _result.returned = _tmpReturned;
        final String _tmpSelling;
        if (_cursor.isNull(_cursorIndexOfSelling)) {
          _tmpSelling = null;
        } else {
          _tmpSelling = _cursor.getString(_cursorIndexOfSelling);
        }
        _result.selling = _tmpSelling;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      if (_cursor != null) _cursor.close();
    }
  }
}
