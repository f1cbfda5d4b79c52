/*
 * Turns the rows of a finished SQL query into OutletModel objects for the supervisor's outlet
 * table. getOutletModels first refuses any query that still holds a :Name: placeholder. It then
 * runs the query through MainDbProvider and looks up each expected column position once by label.
 * Next it walks the cursor and builds one model per row, inherited OutletListItem fields included.
 * The cursor is closed in a finally block, and callers get a read-only list.
 */
package com.solroren.dbProviders.mainDb.supervisor.outlets;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Final and package-private, so code outside this package can only reach it through the OutletsDao
 * type.
 */
@SuppressWarnings({"unchecked", "deprecation"})
final class OutletsDao_Impl extends OutletsDao {
  // Each call opens, reads and closes its own cursor and keeps no state between calls, so results
  // are never cached.
  @Override
  public List<OutletModel> getOutletModels(final String query) {
    // Rejects queries that still contain unreplaced :Name: placeholders
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      // For example, "WHERE OL_Id = :OutletId:" matches and throws before any database work. A
      // time literal such as '12:30:00' passes, because the character after a colon must be a
      // letter.
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    // The cursor is opened before the try, so a failure inside MainDbProvider.query leaves nothing
    // for the finally block to close.
    final Cursor _cursor = MainDbProvider.query(query);

    try {
      final List<OutletModel> _result = new ArrayList<>();

      // Column positions are resolved once per query instead of once per row, so the query must
      // expose every label below.
      final String[] columnNames = _cursor.getColumnNames();

      final int _columnIndexOfMOrgStructureId = MainDbProvider.getColumnIndex(columnNames, "OrgstructureId");
      final int _columnIndexOfMIsInRoute = MainDbProvider.getColumnIndex(columnNames, "IsInRoute");
      final int _columnIndexOfMWasVisited = MainDbProvider.getColumnIndex(columnNames, "WasVisited");
      final int _columnIndexOfMWasChecked = MainDbProvider.getColumnIndex(columnNames, "WasChecked");
      final int _columnIndexOfMId = MainDbProvider.getColumnIndex(columnNames, "OL_Id");
      final int _columnIndexOfMOutletName = MainDbProvider.getColumnIndex(columnNames, "OLName");
      // Labels do not follow field names: OLDeliveryAddress fills mOutletAddress, Name fills
      // mOutletOwner, and OutletOwner fills mOutletOwnerMap, so renaming a column needs a change
      // here.
      final int _columnIndexOfMOutletAddress = MainDbProvider.getColumnIndex(columnNames, "OLDeliveryAddress");
      final int _columnIndexOfMOutletLegalName = MainDbProvider.getColumnIndex(columnNames, "OLLegalName");
      final int _columnIndexOfMOutletLegalAddress = MainDbProvider.getColumnIndex(columnNames, "OLLegalAddress");
      final int _columnIndexOfMOutletNetwork = MainDbProvider.getColumnIndex(columnNames, "Network_Name");
      final int _columnIndexOfMOutletSubType = MainDbProvider.getColumnIndex(columnNames, "OLSubTypeName");
      final int _columnIndexOfMOutletCustomerName = MainDbProvider.getColumnIndex(columnNames, "Cust_Name");
      final int _columnIndexOfMOutletOwner = MainDbProvider.getColumnIndex(columnNames, "Name");
      final int _columnIndexOfMOutletLastVisit = MainDbProvider.getColumnIndex(columnNames, "LastVisit");
      final int _columnIndexOfMOutletOwnerMap = MainDbProvider.getColumnIndex(columnNames, "OutletOwner");
      final int _columnIndexOfMLastSold = MainDbProvider.getColumnIndex(columnNames, "LastSold");

      // moveToNext starts before the first row, so a query with no rows skips the loop and returns
      // an empty list.
      while(_cursor.moveToNext()) {
        final OutletModel _item;
        _item = new OutletModel();
        final String _tmpMOrgStructureId;
        // Each text column is tested with isNull first, so an SQL NULL becomes a Java null.
        if(_cursor.isNull(_columnIndexOfMOrgStructureId)) {
          _tmpMOrgStructureId = null;
        } else {
          _tmpMOrgStructureId = _cursor.getString(_columnIndexOfMOrgStructureId);
        }
        _item.mOrgStructureId = _tmpMOrgStructureId;
        final boolean _tmpMIsInRoute;
        final long _tmp;
        // Flags are stored as integers: 0 gives false and any other value, such as 1 or -1, gives
        // true.
        _tmp = _cursor.getLong(_columnIndexOfMIsInRoute);
        _tmpMIsInRoute = _tmp != 0L;
        _item.mIsInRoute = _tmpMIsInRoute;
        final boolean _tmpMWasVisited;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_columnIndexOfMWasVisited);
        _tmpMWasVisited = _tmp_1 != 0L;
        _item.mWasVisited = _tmpMWasVisited;
        final boolean _tmpMWasChecked;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_columnIndexOfMWasChecked);
        _tmpMWasChecked = _tmp_2 != 0L;
        _item.mWasChecked = _tmpMWasChecked;
        final long _tmpMId;
        // mId and mLastSold are primitives with no isNull test, so they cannot carry null.
        _tmpMId = _cursor.getLong(_columnIndexOfMId);
        _item.mId = _tmpMId;
        final String _tmpMOutletName;
        if(_cursor.isNull(_columnIndexOfMOutletName)) {
          _tmpMOutletName = null;
        } else {
          _tmpMOutletName = _cursor.getString(_columnIndexOfMOutletName);
        }
        _item.mOutletName = _tmpMOutletName;
        final String _tmpMOutletAddress;
        if(_cursor.isNull(_columnIndexOfMOutletAddress)) {
          _tmpMOutletAddress = null;
        } else {
          _tmpMOutletAddress = _cursor.getString(_columnIndexOfMOutletAddress);
        }
        _item.mOutletAddress = _tmpMOutletAddress;
        final String _tmpMOutletLegalName;
        if(_cursor.isNull(_columnIndexOfMOutletLegalName)) {
          _tmpMOutletLegalName = null;
        } else {
          _tmpMOutletLegalName = _cursor.getString(_columnIndexOfMOutletLegalName);
        }
        _item.mOutletLegalName = _tmpMOutletLegalName;
        final String _tmpMOutletLegalAddress;
        if(_cursor.isNull(_columnIndexOfMOutletLegalAddress)) {
          _tmpMOutletLegalAddress = null;
        } else {
          _tmpMOutletLegalAddress = _cursor.getString(_columnIndexOfMOutletLegalAddress);
        }
        _item.mOutletLegalAddress = _tmpMOutletLegalAddress;
        final String _tmpMOutletNetwork;
        if(_cursor.isNull(_columnIndexOfMOutletNetwork)) {
          _tmpMOutletNetwork = null;
        } else {
          _tmpMOutletNetwork = _cursor.getString(_columnIndexOfMOutletNetwork);
        }
        _item.mOutletNetwork = _tmpMOutletNetwork;
        final String _tmpMOutletSubType;
        if(_cursor.isNull(_columnIndexOfMOutletSubType)) {
          _tmpMOutletSubType = null;
        } else {
          _tmpMOutletSubType = _cursor.getString(_columnIndexOfMOutletSubType);
        }
        _item.mOutletSubType = _tmpMOutletSubType;
        final String _tmpMOutletCustomerName;
        if(_cursor.isNull(_columnIndexOfMOutletCustomerName)) {
          _tmpMOutletCustomerName = null;
        } else {
          _tmpMOutletCustomerName = _cursor.getString(_columnIndexOfMOutletCustomerName);
        }
        _item.mOutletCustomerName = _tmpMOutletCustomerName;
        final String _tmpMOutletOwner;
        if(_cursor.isNull(_columnIndexOfMOutletOwner)) {
          _tmpMOutletOwner = null;
        } else {
          _tmpMOutletOwner = _cursor.getString(_columnIndexOfMOutletOwner);
        }
        _item.mOutletOwner = _tmpMOutletOwner;
        final String _tmpMOutletLastVisit;
        if(_cursor.isNull(_columnIndexOfMOutletLastVisit)) {
          _tmpMOutletLastVisit = null;
        } else {
          _tmpMOutletLastVisit = _cursor.getString(_columnIndexOfMOutletLastVisit);
        }
        _item.mOutletLastVisit = _tmpMOutletLastVisit;
        final String _tmpMOutletOwnerMap;
        if(_cursor.isNull(_columnIndexOfMOutletOwnerMap)) {
          _tmpMOutletOwnerMap = null;
        } else {
          _tmpMOutletOwnerMap = _cursor.getString(_columnIndexOfMOutletOwnerMap);
        }
        _item.mOutletOwnerMap = _tmpMOutletOwnerMap;
        final int _tmpMLastSold;
        _tmpMLastSold = _cursor.getInt(_columnIndexOfMLastSold);
        _item.mLastSold = _tmpMLastSold;
        _result.add(_item);
      }
      // The wrapper stops callers from adding or removing items, though each OutletModel inside
      // can still be changed.
      return Collections.unmodifiableList(_result);
    } finally {
      // Runs after a normal return and also when mapping throws partway, so the cursor is released
      // either way.
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }
}
