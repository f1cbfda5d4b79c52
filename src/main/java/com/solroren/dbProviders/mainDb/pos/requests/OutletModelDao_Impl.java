/*
 * Reads outlets from the main database in two ways: a fixed, parameterised lookup of one outlet by
 * id that returns an OutletModel or null, and a caller-built statement whose rows become
 * OutletListModel items in an unmodifiable list. Both look up column positions by name from the
 * cursor, turn stored flags into booleans by testing for nonzero, and keep SQL NULL text as Java
 * null. Both close the cursor in a finally block. The list method refuses any statement that still
 * holds a colon-delimited placeholder before touching the database.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OutletModelDao_Impl extends OutletModelDao {

    @Override
    public OutletModel getOutletModel(long outletId) {

        // ?1 is a numbered parameter filled from outletId, so the id is passed apart from the
        // text; LIMIT 1 makes a duplicate Ol_Id still yield a single row.
        final String _sql = "SELECT Ol_Id, Cust_Id, OLName FROM tblOutlets WHERE OL_Id= ?1 LIMIT 1";

        Cursor _cursor = MainDbProvider.query(_sql, outletId);

        try {
            // moveToFirst is false when no outlet has that id, and the method then returns null,
            // so callers must check the result before using it.
            if (_cursor.moveToFirst()) {
                // Column positions are resolved only once a row exists, since the empty case never
                // reads them.
                final String[] _columnNames = _cursor.getColumnNames();

                final int _cursorIndexOlId = MainDbProvider.getColumnIndex(_columnNames, "Ol_Id");
                final int _cursorIndexCustId = MainDbProvider.getColumnIndex(_columnNames, "Cust_Id");
                final int _cursorIndexOLLegalName = MainDbProvider.getColumnIndex(_columnNames, "OLName");
                final OutletModel _item;
                _item = new OutletModel();
                _item.olId = _cursor.getLong(_cursorIndexOlId);
                _item.custId = _cursor.getInt(_cursorIndexCustId);
                _item.oLName = _cursor.isNull(_cursorIndexOLLegalName) ? null : _cursor.getString(_cursorIndexOLLegalName);
                return _item;
            } else {
                return null;
            }
        } finally {
            if (_cursor != null)
                _cursor.close();
        }
    }

    @Override
    public List<OutletListModel> getOutletListModels(String arg) {

        // The argument is the whole statement and is run with no bound values, so every filter
        // must already be written into it.
        final String _sql = arg;
        // Reject queries that still contain ":name:" placeholders
        if (_sql.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        Cursor _cursor = MainDbProvider.query(_sql);

        try {
            final List<OutletListModel> _result = new ArrayList<>();

            final String[] _columnNames = _cursor.getColumnNames();

            // The id comes from a column named _id, so the statement must alias the outlet id to
            // that name; the other names must match exactly as well, such as Draft for mIsDraft
            // and HasCDBContentRows for mHasCdbContentRows.
            final int _cursorIndexOutletId = MainDbProvider.getColumnIndex(_columnNames, "_id");
            final int _cursorIndexOutletDisplayName = MainDbProvider.getColumnIndex(_columnNames, "Name");
            final int _cursorIndexOutletLegalName = MainDbProvider.getColumnIndex(_columnNames, "OLName");
            final int _cursorIndexOutletAddress = MainDbProvider.getColumnIndex(_columnNames, "OLAddress");
            final int _cursorIndexOutletDeliveryAddress = MainDbProvider.getColumnIndex(_columnNames, "OLDeliveryAddress");
            final int _cursorIndexParentLegalName = MainDbProvider.getColumnIndex(_columnNames, "ParentLegalName");
            final int _cursorIndexParentLegalAddress = MainDbProvider.getColumnIndex(_columnNames, "ParentLegalAddress");
            final int _cursorIndexOutletStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
            final int _cursorIndexOutletHasNotSyncedVisits = MainDbProvider.getColumnIndex(_columnNames, "HasNotSyncedVisits");
            final int _cursorIndexOutletHasVisitGpsData = MainDbProvider.getColumnIndex(_columnNames, "HasVisitGpsData");
            final int _cursorIndexOutletHasVisitFinishGpsData = MainDbProvider.getColumnIndex(_columnNames, "HasVisitFinishGpsData");
            final int _cursorIndexOutletHasOutletGpsData = MainDbProvider.getColumnIndex(_columnNames, "HasOutletGpsData");
            // Coordinates are read with getDouble and no isNull check, unlike the text columns;
            // the Has...GpsData flags come from their own columns.
            final int _cursorIndexOutletVisitLatitude = MainDbProvider.getColumnIndex(_columnNames, "VisitLatitude");
            final int _cursorIndexOutletVisitLongitude = MainDbProvider.getColumnIndex(_columnNames, "VisitLongitude");
            final int _cursorIndexOutletVisitFinishLatitude = MainDbProvider.getColumnIndex(_columnNames, "VisitFinishLatitude");
            final int _cursorIndexOutletVisitFinishLongitude = MainDbProvider.getColumnIndex(_columnNames, "VisitFinishLongitude");
            final int _cursorIndexOutletOutletLatitude = MainDbProvider.getColumnIndex(_columnNames, "OutletLatitude");
            final int _cursorIndexOutletOutletLongitude = MainDbProvider.getColumnIndex(_columnNames, "OutletLongitude");
            final int _cursorIndexOutletVisitsLocked = MainDbProvider.getColumnIndex(_columnNames, "VisitsLocked");
            final int _cursorIndexOutletHasMerchHiberData = MainDbProvider.getColumnIndex(_columnNames, "HasMerchHiberData");
            final int _cursorIndexWasVisitedToday = MainDbProvider.getColumnIndex(_columnNames, "WasVisitedToday");
            final int _cursorIndexHasOrders = MainDbProvider.getColumnIndex(_columnNames, "hasOrders");
            final int _cursorIndexLastSold = MainDbProvider.getColumnIndex(_columnNames, "LastSold");
            final int _cursorIndexIsAdded = MainDbProvider.getColumnIndex(_columnNames, "IsAdded");
            final int _cursorIndexIsDraft = MainDbProvider.getColumnIndex(_columnNames, "Draft");
            final int _cursorIndexHasCdbContentRows = MainDbProvider.getColumnIndex(_columnNames, "HasCDBContentRows");

            // Each row becomes one new OutletListModel; no rows gives an empty list, never null.
            while (_cursor.moveToNext()) {

                final OutletListModel _item;
                _item = new OutletListModel();

                _item.outletId = _cursor.getLong(_cursorIndexOutletId);
                _item.outletDisplayName = _cursor.isNull(_cursorIndexOutletDisplayName) ? null : _cursor.getString(_cursorIndexOutletDisplayName);
                _item.outletLegalName = _cursor.isNull(_cursorIndexOutletLegalName) ? null : _cursor.getString(_cursorIndexOutletLegalName);
                _item.outletAddress = _cursor.isNull(_cursorIndexOutletAddress) ? null : _cursor.getString(_cursorIndexOutletAddress);
                _item.outletDeliveryAddress = _cursor.isNull(_cursorIndexOutletDeliveryAddress) ? null : _cursor.getString(_cursorIndexOutletDeliveryAddress);
                _item.parentLegalName = _cursor.isNull(_cursorIndexParentLegalName) ? null : _cursor.getString(_cursorIndexParentLegalName);
                _item.parentLegalAddress = _cursor.isNull(_cursorIndexParentLegalAddress) ? null : _cursor.getString(_cursorIndexParentLegalAddress);
                _item.status = _cursor.getInt(_cursorIndexOutletStatus);
                // Each flag is true for any nonzero value, so 1 and 5 give true and only 0 gives
                // false.
                _item.hasNotSyncedVisits = _cursor.getLong(_cursorIndexOutletHasNotSyncedVisits) != 0;
                _item.hasVisitGpsData = _cursor.getLong(_cursorIndexOutletHasVisitGpsData) != 0;
                _item.hasVisitFinishGpsData = _cursor.getLong(_cursorIndexOutletHasVisitFinishGpsData) != 0;
                _item.hasOutletGpsData = _cursor.getLong(_cursorIndexOutletHasOutletGpsData) != 0;
                _item.visitLatitude = _cursor.getDouble(_cursorIndexOutletVisitLatitude);
                _item.visitLongitude = _cursor.getDouble(_cursorIndexOutletVisitLongitude);
                _item.visitFinishLatitude = _cursor.getDouble(_cursorIndexOutletVisitFinishLatitude);
                _item.visitFinishLongitude = _cursor.getDouble(_cursorIndexOutletVisitFinishLongitude);
                _item.outletLatitude = _cursor.getDouble(_cursorIndexOutletOutletLatitude);
                _item.outletLongitude = _cursor.getDouble(_cursorIndexOutletOutletLongitude);
                _item.visitsLocked = _cursor.getLong(_cursorIndexOutletVisitsLocked) != 0;
                _item.hasMerchHiberData = _cursor.getLong(_cursorIndexOutletHasMerchHiberData) != 0;
                _item.wasVisitedToday = _cursor.getLong(_cursorIndexWasVisitedToday) != 0;
                _item.mHasOrders = _cursor.getLong(_cursorIndexHasOrders) != 0;
                _item.mLastSold = _cursor.getInt(_cursorIndexLastSold);
                _item.mIsAdded = _cursor.getLong(_cursorIndexIsAdded) != 0;
                _item.mIsDraft = _cursor.getLong(_cursorIndexIsDraft) != 0;
                _item.mHasCdbContentRows = _cursor.getLong(_cursorIndexHasCdbContentRows) != 0;
                _result.add(_item);
            }
            // The returned list is read-only; calling add or remove on it throws
            // UnsupportedOperationException.
            return Collections.unmodifiableList(_result);
        } finally {
            // Closing here runs both on success and when a getter throws, so no cursor is left
            // open.
            if (_cursor != null)
                _cursor.close();
        }
    }
}
