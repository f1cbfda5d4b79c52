/*
 * Looks up one outlet's display name and address by id. Two preference rows decide whether the
 * name comes from OLTradingName or OLName and the address from OLDeliveryAddress or OlAddress.
 * getOutletInfo binds outletId to ?1, reads at most one row and returns null when no outlet has
 * that id.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class OutletInfoDao_Impl extends OutletInfoDao
{
    OutletInfoDao_Impl() {}

    @SuppressWarnings("ConstantConditions")
    @Override
    public OutletInfoModel getOutletInfo(final long outletId)
    {
        // The subquery sums matches where Pref_Id -15 or -16 has the value '1'. For example, if
        // only -15 is '1', useRealName is 1, so OLTradingName is shown while the address stays
        // OlAddress. With no matching preference rows both sums are NULL, and both CASEs take
        // their ELSE branch. An aggregate with no GROUP BY always returns one row, so the join
        // keeps the outlet.
        final String sql = "SELECT DISTINCT CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, " + "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress FROM tblOutlets o LEFT JOIN " + "(SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName " + "FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " + " WHERE o.OL_Id = ?1 LIMIT 1 ";
        final Cursor _cursor = MainDbProvider.query(sql, outletId);
        try
        {
            // An empty cursor means no outlet with that id.
            if(_cursor.moveToFirst())
            {
                final String[] _columnNames = _cursor.getColumnNames();
                // Indices are resolved only after a row is known to exist.
                final int _cursorIndexOfOLName = MainDbProvider.getColumnIndex(_columnNames, "OLName");
                final int _cursorIndexOfOlAddress = MainDbProvider.getColumnIndex(_columnNames, "OLAddress");
                final OutletInfoModel _result;
                _result = new OutletInfoModel();
                if (_cursor.isNull(_cursorIndexOfOLName))
                {
                    _result.mOutletName = null;
                }
                else
                {
                    _result.mOutletName = _cursor.getString(_cursorIndexOfOLName);
                }
                if (_cursor.isNull(_cursorIndexOfOlAddress))
                {
                    _result.mOutletAddress = null;
                }
                else
                {
                    _result.mOutletAddress = _cursor.getString(_cursorIndexOfOlAddress);
                }
                return _result;
            }
            else
            {
                // Callers receive null, not an empty model, for an unknown outlet.
                return null;
            }
        }
        finally
        {
            if (_cursor != null)
            {
                // Closed in finally, so the cursor is released on both the found and not-found
                // paths.
                _cursor.close();
            }
        }
    }
}
