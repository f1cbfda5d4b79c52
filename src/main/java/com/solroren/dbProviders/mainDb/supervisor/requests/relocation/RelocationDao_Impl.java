/*
 * Runs caller-supplied SQL through MainDbProvider and turns each result row into an installation,
 * movement or uninstallation model. All three methods follow one path: reject a query that still
 * holds a :name: placeholder, open a cursor, resolve every needed column label to an index once,
 * copy each row into a new model, and return the rows as an unmodifiable list. Each call opens and
 * closes its own cursor, so no state is shared between calls and no call order is required. The
 * inherited base fields are read from the same column labels in all three queries.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Package-private concrete RelocationDao whose methods take a complete SQL string rather than
 * building one. The SQL must label its result columns exactly as the lookups below spell them.
 */
final class RelocationDao_Impl extends RelocationDao {
  RelocationDao_Impl() {
    super();
  }

  /**
   * Builds one InstallationModel per row of the given query. The result is never null: a query
   * that returns no rows yields an empty unmodifiable list.
   */
  @Override
  public List<InstallationModel> getInstallationModels(final String query) {
    // Guards against a query whose placeholders were never substituted. The pattern needs a colon,
    // a letter, at least one more word character and a closing colon. For example, "WHERE OL_Id =
    // :olId:" is rejected, while ":a:" passes because it has only one character between the
    // colons. A null query fails at this call with a NullPointerException before the database is
    // touched.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = query;
    // The cursor is obtained outside the try block, so if the query itself throws there is nothing
    // to close. From here on, the finally block owns closing it.
    final Cursor _cursor = MainDbProvider.query(_sql);
    try {
      final List<InstallationModel> _result = new ArrayList<InstallationModel>();
      // Column labels are read once and every index is looked up before the loop, so each row
      // costs only positional reads, not name searches.
      final String[] crs = _cursor.getColumnNames();
      // Several labels differ from the field names. OLName fills olName, POSW_Name fills
      // warehouseName, RequestId fills id, RequestStatus fills statusId and Date fills
      // creationDate. A renamed alias in the SQL breaks this mapping.
      final int _cursorIndexOfOLName = MainDbProvider.getColumnIndex(crs, "OLName");
      final int _cursorIndexOfWarehouseName = MainDbProvider.getColumnIndex(crs, "POSW_Name");
      final int _cursorIndexOfPosId = MainDbProvider.getColumnIndex(crs, "POS_Id");
      final int _cursorIndexOfHasFlags = MainDbProvider.getColumnIndex(crs, "HasFlags");
      final int _cursorIndexOfDocsCount = MainDbProvider.getColumnIndex(crs, "DocsCount");
      final int _cursorIndexOfIsExported = MainDbProvider.getColumnIndex(crs, "isExported");
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(crs, "RequestId");
      final int _cursorIndexOfStatusId = MainDbProvider.getColumnIndex(crs, "RequestStatus");
      final int _cursorIndexOfSynchronizedStatusId = MainDbProvider.getColumnIndex(crs, "SynchronizedStatus");
      final int _cursorIndexOfWasChanged = MainDbProvider.getColumnIndex(crs, "WasChanged");
      final int _cursorIndexOfSyncStatusId = MainDbProvider.getColumnIndex(crs, "SyncStatus");
      final int _cursorIndexOfStatusName = MainDbProvider.getColumnIndex(crs, "StatusName");
      final int _cursorIndexOfOrgStructureName = MainDbProvider.getColumnIndex(crs, "OrgstructureName");
      final int _cursorIndexOfPosTypeName = MainDbProvider.getColumnIndex(crs, "POSType_Name");
      final int _cursorIndexOfSerialNo = MainDbProvider.getColumnIndex(crs, "Serial_No");
      final int _cursorIndexOfCreationDate = MainDbProvider.getColumnIndex(crs, "Date");
      final int _cursorIndexOfExpectedDate = MainDbProvider.getColumnIndex(crs, "ExpectedDate");
      final int _cursorIndexOfInventNo = MainDbProvider.getColumnIndex(crs, "Invent_No");
      final int _cursorIndexOfOutletId = MainDbProvider.getColumnIndex(crs, "OL_Id");
      final int _cursorIndexOfPoswExternalCode = MainDbProvider.getColumnIndex(crs, "POSW_ExternalCode");
      final int _cursorIndexOfOutletCode = MainDbProvider.getColumnIndex(crs, "Ol_Code");
      final int _cursorIndexOfOutletAddress = MainDbProvider.getColumnIndex(crs, "OLAddress");
      // moveToNext advances from before the first row, so every row is visited exactly once. The
      // loop ends at once on an empty result.
      while(_cursor.moveToNext()) {
        final InstallationModel _item;
        _item = new InstallationModel();
        final String _tmpOlName;
        // Text columns are checked with isNull first, so a SQL NULL becomes a Java null rather
        // than whatever getString would return. Callers must therefore null-check every string
        // field.
        if (_cursor.isNull(_cursorIndexOfOLName)) {
          _tmpOlName = null;
        } else {
          _tmpOlName = _cursor.getString(_cursorIndexOfOLName);
        }
        _item.olName = _tmpOlName;
        final String _tmpWarehouseName;
        if (_cursor.isNull(_cursorIndexOfWarehouseName)) {
          _tmpWarehouseName = null;
        } else {
          _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
        }
        _item.warehouseName = _tmpWarehouseName;
        final String _tmpPosId;
        if (_cursor.isNull(_cursorIndexOfPosId)) {
          _tmpPosId = null;
        } else {
          _tmpPosId = _cursor.getString(_cursorIndexOfPosId);
        }
        _item.posId = _tmpPosId;
        // Flags are read as integers and any nonzero value counts as true. For example, 1 or 2
        // gives true and 0 gives false. There is no isNull check, so these fields cannot express a
        // missing value.
        _item.hasFlags = _cursor.getLong(_cursorIndexOfHasFlags) != 0;
        // docsCount is read as an int with no null check, so the query is expected to supply a
        // number for every row.
        _item.docsCount = _cursor.getInt(_cursorIndexOfDocsCount);
        _item.isExported = _cursor.getLong(_cursorIndexOfIsExported) != 0;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        // The request id is kept as text, so it may be null when the row has no RequestId.
        _item.id = _tmpId;
        // The three status codes and syncStatusId are stored as raw ints exactly as the query
        // returns them. Nothing here translates them; statusName carries any readable label
        // separately.
        _item.statusId = _cursor.getInt(_cursorIndexOfStatusId);
        _item.synchronizedStatusId = _cursor.getInt(_cursorIndexOfSynchronizedStatusId);
        _item.wasChanged = _cursor.getLong(_cursorIndexOfWasChanged) != 0;
        _item.syncStatusId = _cursor.getInt(_cursorIndexOfSyncStatusId);
        final String _tmpStatusName;
        if (_cursor.isNull(_cursorIndexOfStatusName)) {
          _tmpStatusName = null;
        } else {
          _tmpStatusName = _cursor.getString(_cursorIndexOfStatusName);
        }
        _item.statusName = _tmpStatusName;
        final String _tmpOrgStructureName;
        if (_cursor.isNull(_cursorIndexOfOrgStructureName)) {
          _tmpOrgStructureName = null;
        } else {
          _tmpOrgStructureName = _cursor.getString(_cursorIndexOfOrgStructureName);
        }
        _item.orgStructureName = _tmpOrgStructureName;
        final String _tmpPosTypeName;
        if (_cursor.isNull(_cursorIndexOfPosTypeName)) {
          _tmpPosTypeName = null;
        } else {
          _tmpPosTypeName = _cursor.getString(_cursorIndexOfPosTypeName);
        }
        _item.posTypeName = _tmpPosTypeName;
        final String _tmpSerialNo;
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _tmpSerialNo = null;
        } else {
          _tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        _item.serialNo = _tmpSerialNo;
        // Both dates are copied as doubles straight from the cursor, with no conversion, so their
        // unit is whatever the query produces.
        _item.creationDate = _cursor.getDouble(_cursorIndexOfCreationDate);
        _item.expectedDate = _cursor.getDouble(_cursorIndexOfExpectedDate);
        final String _tmpInventNo;
        if (_cursor.isNull(_cursorIndexOfInventNo)) {
          _tmpInventNo = null;
        } else {
          _tmpInventNo = _cursor.getString(_cursorIndexOfInventNo);
        }
        _item.inventNo = _tmpInventNo;
        // The outlet id is read as a long, so a value above the int range is kept whole.
        _item.outletId = _cursor.getLong(_cursorIndexOfOutletId);
        final String _tmpPoswExternalCode;
        if (_cursor.isNull(_cursorIndexOfPoswExternalCode)) {
          _tmpPoswExternalCode = null;
        } else {
          _tmpPoswExternalCode = _cursor.getString(_cursorIndexOfPoswExternalCode);
        }
        _item.poswExternalCode = _tmpPoswExternalCode;
        final String _tmpOutletCode;
        if (_cursor.isNull(_cursorIndexOfOutletCode)) {
          _tmpOutletCode = null;
        } else {
          _tmpOutletCode = _cursor.getString(_cursorIndexOfOutletCode);
        }
        _item.outletCode = _tmpOutletCode;
        final String _tmpOutletAddress;
        if (_cursor.isNull(_cursorIndexOfOutletAddress)) {
          _tmpOutletAddress = null;
        } else {
          _tmpOutletAddress = _cursor.getString(_cursorIndexOfOutletAddress);
        }
        _item.outletAddress = _tmpOutletAddress;
        _result.add(_item);
      }
      // Wrapping the list stops callers from adding or removing rows. The models inside are still
      // mutable objects.
      return Collections.unmodifiableList(_result);
    } finally {
      // Closing in finally releases the cursor even when a column read throws partway through. The
      // returned models hold copied values, so they stay usable after the close.
      _cursor.close();
    }
  }

  /**
   * Same flow as the installation query, but each row becomes a MovementModel that carries the
   * names of both outlets instead of a single outlet name and a POS id.
   */
  @Override
  public List<MovementModel> getMovementModels(final String query) {
    // Same placeholder guard as above: a leftover token such as :reqId: raises
    // IllegalArgumentException before any query runs.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = query;
    final Cursor _cursor = MainDbProvider.query(_sql);
    try {
      final List<MovementModel> _result = new ArrayList<MovementModel>();
      final String[] crs = _cursor.getColumnNames();
      // A movement query must expose OLNameFrom and OLNameTo. It does not read OLName or POS_Id,
      // so those columns may be absent from the SQL.
      final int _cursorIndexOfOLNameFrom = MainDbProvider.getColumnIndex(crs, "OLNameFrom");
      final int _cursorIndexOfOLNameTo = MainDbProvider.getColumnIndex(crs, "OLNameTo");
      final int _cursorIndexOfWarehouseName = MainDbProvider.getColumnIndex(crs, "POSW_Name");
      final int _cursorIndexOfHasFlags = MainDbProvider.getColumnIndex(crs, "HasFlags");
      final int _cursorIndexOfDocsCount = MainDbProvider.getColumnIndex(crs, "DocsCount");
      final int _cursorIndexOfIsExported = MainDbProvider.getColumnIndex(crs, "isExported");
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(crs, "RequestId");
      final int _cursorIndexOfStatusId = MainDbProvider.getColumnIndex(crs, "RequestStatus");
      final int _cursorIndexOfSynchronizedStatusId = MainDbProvider.getColumnIndex(crs, "SynchronizedStatus");
      final int _cursorIndexOfWasChanged = MainDbProvider.getColumnIndex(crs, "WasChanged");
      final int _cursorIndexOfSyncStatusId = MainDbProvider.getColumnIndex(crs, "SyncStatus");
      final int _cursorIndexOfStatusName = MainDbProvider.getColumnIndex(crs, "StatusName");
      final int _cursorIndexOfOrgStructureName = MainDbProvider.getColumnIndex(crs, "OrgstructureName");
      final int _cursorIndexOfPosTypeName = MainDbProvider.getColumnIndex(crs, "POSType_Name");
      final int _cursorIndexOfSerialNo = MainDbProvider.getColumnIndex(crs, "Serial_No");
      final int _cursorIndexOfCreationDate = MainDbProvider.getColumnIndex(crs, "Date");
      final int _cursorIndexOfExpectedDate = MainDbProvider.getColumnIndex(crs, "ExpectedDate");
      final int _cursorIndexOfInventNo = MainDbProvider.getColumnIndex(crs, "Invent_No");
      final int _cursorIndexOfOutletId = MainDbProvider.getColumnIndex(crs, "OL_Id");
      final int _cursorIndexOfPoswExternalCode = MainDbProvider.getColumnIndex(crs, "POSW_ExternalCode");
      final int _cursorIndexOfOutletCode = MainDbProvider.getColumnIndex(crs, "Ol_Code");
      final int _cursorIndexOfOutletAddress = MainDbProvider.getColumnIndex(crs, "OLAddress");
      while(_cursor.moveToNext()) {
        final MovementModel _item;
        _item = new MovementModel();
        final String _tmpOlNameFrom;
        if (_cursor.isNull(_cursorIndexOfOLNameFrom)) {
          _tmpOlNameFrom = null;
        } else {
          _tmpOlNameFrom = _cursor.getString(_cursorIndexOfOLNameFrom);
        }
        _item.olNameFrom = _tmpOlNameFrom;
        final String _tmpOlNameTo;
        if (_cursor.isNull(_cursorIndexOfOLNameTo)) {
          _tmpOlNameTo = null;
        } else {
          _tmpOlNameTo = _cursor.getString(_cursorIndexOfOLNameTo);
        }
        _item.olNameTo = _tmpOlNameTo;
        final String _tmpWarehouseName;
        if (_cursor.isNull(_cursorIndexOfWarehouseName)) {
          _tmpWarehouseName = null;
        } else {
          _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
        }
        _item.warehouseName = _tmpWarehouseName;
        // Any nonzero HasFlags or isExported value becomes true.
        _item.hasFlags = _cursor.getLong(_cursorIndexOfHasFlags) != 0;
        _item.docsCount = _cursor.getInt(_cursorIndexOfDocsCount);
        _item.isExported = _cursor.getLong(_cursorIndexOfIsExported) != 0;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.id = _tmpId;
        _item.statusId = _cursor.getInt(_cursorIndexOfStatusId);
        _item.synchronizedStatusId = _cursor.getInt(_cursorIndexOfSynchronizedStatusId);
        _item.wasChanged = _cursor.getLong(_cursorIndexOfWasChanged) != 0;
        _item.syncStatusId = _cursor.getInt(_cursorIndexOfSyncStatusId);
        final String _tmpStatusName;
        if (_cursor.isNull(_cursorIndexOfStatusName)) {
          _tmpStatusName = null;
        } else {
          _tmpStatusName = _cursor.getString(_cursorIndexOfStatusName);
        }
        _item.statusName = _tmpStatusName;
        final String _tmpOrgStructureName;
        if (_cursor.isNull(_cursorIndexOfOrgStructureName)) {
          _tmpOrgStructureName = null;
        } else {
          _tmpOrgStructureName = _cursor.getString(_cursorIndexOfOrgStructureName);
        }
        _item.orgStructureName = _tmpOrgStructureName;
        final String _tmpPosTypeName;
        if (_cursor.isNull(_cursorIndexOfPosTypeName)) {
          _tmpPosTypeName = null;
        } else {
          _tmpPosTypeName = _cursor.getString(_cursorIndexOfPosTypeName);
        }
        _item.posTypeName = _tmpPosTypeName;
        final String _tmpSerialNo;
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _tmpSerialNo = null;
        } else {
          _tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        _item.serialNo = _tmpSerialNo;
        // Dates are copied as raw doubles, the same as for installations.
        _item.creationDate = _cursor.getDouble(_cursorIndexOfCreationDate);
        _item.expectedDate = _cursor.getDouble(_cursorIndexOfExpectedDate);
        final String _tmpInventNo;
        if (_cursor.isNull(_cursorIndexOfInventNo)) {
          _tmpInventNo = null;
        } else {
          _tmpInventNo = _cursor.getString(_cursorIndexOfInventNo);
        }
        _item.inventNo = _tmpInventNo;
        _item.outletId = _cursor.getLong(_cursorIndexOfOutletId);
        final String _tmpPoswExternalCode;
        if (_cursor.isNull(_cursorIndexOfPoswExternalCode)) {
          _tmpPoswExternalCode = null;
        } else {
          _tmpPoswExternalCode = _cursor.getString(_cursorIndexOfPoswExternalCode);
        }
        _item.poswExternalCode = _tmpPoswExternalCode;
        final String _tmpOutletCode;
        if (_cursor.isNull(_cursorIndexOfOutletCode)) {
          _tmpOutletCode = null;
        } else {
          _tmpOutletCode = _cursor.getString(_cursorIndexOfOutletCode);
        }
        _item.outletCode = _tmpOutletCode;
        final String _tmpOutletAddress;
        if (_cursor.isNull(_cursorIndexOfOutletAddress)) {
          _tmpOutletAddress = null;
        } else {
          _tmpOutletAddress = _cursor.getString(_cursorIndexOfOutletAddress);
        }
        _item.outletAddress = _tmpOutletAddress;
        _result.add(_item);
      }
      // An empty cursor returns an empty unmodifiable list, never null.
      return Collections.unmodifiableList(_result);
    } finally {
      // Runs on every exit path, including exceptions thrown while reading a row.
      _cursor.close();
    }
  }

  /**
   * Reads uninstallation rows. This model has no POS id, flag or document-count field, so the
   * query needs only the outlet name, warehouse name, export flag and the shared base columns.
   */
  @Override
  public List<UnInstallationModel> getUnInstallationModels(final String query) {
    // The same unsubstituted-placeholder guard as the other two methods.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final String _sql = query;
    final Cursor _cursor = MainDbProvider.query(_sql);
    try {
      final List<UnInstallationModel> _result = new ArrayList<UnInstallationModel>();
      final String[] crs = _cursor.getColumnNames();
      // Only nineteen labels are resolved here. HasFlags, DocsCount and POS_Id are never looked
      // up, so extra columns with those names are simply ignored.
      final int _cursorIndexOfOLName = MainDbProvider.getColumnIndex(crs, "OLName");
      final int _cursorIndexOfWarehouseName = MainDbProvider.getColumnIndex(crs, "POSW_Name");
      final int _cursorIndexOfIsExported = MainDbProvider.getColumnIndex(crs, "isExported");
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(crs, "RequestId");
      final int _cursorIndexOfStatusId = MainDbProvider.getColumnIndex(crs, "RequestStatus");
      final int _cursorIndexOfSynchronizedStatusId = MainDbProvider.getColumnIndex(crs, "SynchronizedStatus");
      final int _cursorIndexOfWasChanged = MainDbProvider.getColumnIndex(crs, "WasChanged");
      final int _cursorIndexOfSyncStatusId = MainDbProvider.getColumnIndex(crs, "SyncStatus");
      final int _cursorIndexOfStatusName = MainDbProvider.getColumnIndex(crs, "StatusName");
      final int _cursorIndexOfOrgStructureName = MainDbProvider.getColumnIndex(crs, "OrgstructureName");
      final int _cursorIndexOfPosTypeName = MainDbProvider.getColumnIndex(crs, "POSType_Name");
      final int _cursorIndexOfSerialNo = MainDbProvider.getColumnIndex(crs, "Serial_No");
      final int _cursorIndexOfCreationDate = MainDbProvider.getColumnIndex(crs, "Date");
      final int _cursorIndexOfExpectedDate = MainDbProvider.getColumnIndex(crs, "ExpectedDate");
      final int _cursorIndexOfInventNo = MainDbProvider.getColumnIndex(crs, "Invent_No");
      final int _cursorIndexOfOutletId = MainDbProvider.getColumnIndex(crs, "OL_Id");
      final int _cursorIndexOfPoswExternalCode = MainDbProvider.getColumnIndex(crs, "POSW_ExternalCode");
      final int _cursorIndexOfOutletCode = MainDbProvider.getColumnIndex(crs, "Ol_Code");
      final int _cursorIndexOfOutletAddress = MainDbProvider.getColumnIndex(crs, "OLAddress");
      while(_cursor.moveToNext()) {
        final UnInstallationModel _item;
        _item = new UnInstallationModel();
        final String _tmpOlName;
        if (_cursor.isNull(_cursorIndexOfOLName)) {
          _tmpOlName = null;
        } else {
          _tmpOlName = _cursor.getString(_cursorIndexOfOLName);
        }
        _item.olName = _tmpOlName;
        final String _tmpWarehouseName;
        if (_cursor.isNull(_cursorIndexOfWarehouseName)) {
          _tmpWarehouseName = null;
        } else {
          _tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
        }
        _item.warehouseName = _tmpWarehouseName;
        // isExported and wasChanged are the only flags on this model, and both treat any nonzero
        // value as true.
        _item.isExported = _cursor.getLong(_cursorIndexOfIsExported) != 0;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.id = _tmpId;
        _item.statusId = _cursor.getInt(_cursorIndexOfStatusId);
        _item.synchronizedStatusId = _cursor.getInt(_cursorIndexOfSynchronizedStatusId);
        _item.wasChanged = _cursor.getLong(_cursorIndexOfWasChanged) != 0;
        _item.syncStatusId = _cursor.getInt(_cursorIndexOfSyncStatusId);
        final String _tmpStatusName;
        if (_cursor.isNull(_cursorIndexOfStatusName)) {
          _tmpStatusName = null;
        } else {
          _tmpStatusName = _cursor.getString(_cursorIndexOfStatusName);
        }
        _item.statusName = _tmpStatusName;
        final String _tmpOrgStructureName;
        if (_cursor.isNull(_cursorIndexOfOrgStructureName)) {
          _tmpOrgStructureName = null;
        } else {
          _tmpOrgStructureName = _cursor.getString(_cursorIndexOfOrgStructureName);
        }
        _item.orgStructureName = _tmpOrgStructureName;
        final String _tmpPosTypeName;
        if (_cursor.isNull(_cursorIndexOfPosTypeName)) {
          _tmpPosTypeName = null;
        } else {
          _tmpPosTypeName = _cursor.getString(_cursorIndexOfPosTypeName);
        }
        _item.posTypeName = _tmpPosTypeName;
        final String _tmpSerialNo;
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _tmpSerialNo = null;
        } else {
          _tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        _item.serialNo = _tmpSerialNo;
        // Raw double dates again, with no null check.
        _item.creationDate = _cursor.getDouble(_cursorIndexOfCreationDate);
        _item.expectedDate = _cursor.getDouble(_cursorIndexOfExpectedDate);
        final String _tmpInventNo;
        if (_cursor.isNull(_cursorIndexOfInventNo)) {
          _tmpInventNo = null;
        } else {
          _tmpInventNo = _cursor.getString(_cursorIndexOfInventNo);
        }
        _item.inventNo = _tmpInventNo;
        _item.outletId = _cursor.getLong(_cursorIndexOfOutletId);
        final String _tmpPoswExternalCode;
        if (_cursor.isNull(_cursorIndexOfPoswExternalCode)) {
          _tmpPoswExternalCode = null;
        } else {
          _tmpPoswExternalCode = _cursor.getString(_cursorIndexOfPoswExternalCode);
        }
        _item.poswExternalCode = _tmpPoswExternalCode;
        final String _tmpOutletCode;
        if (_cursor.isNull(_cursorIndexOfOutletCode)) {
          _tmpOutletCode = null;
        } else {
          _tmpOutletCode = _cursor.getString(_cursorIndexOfOutletCode);
        }
        _item.outletCode = _tmpOutletCode;
        final String _tmpOutletAddress;
        if (_cursor.isNull(_cursorIndexOfOutletAddress)) {
          _tmpOutletAddress = null;
        } else {
          _tmpOutletAddress = _cursor.getString(_cursorIndexOfOutletAddress);
        }
        _item.outletAddress = _tmpOutletAddress;
        _result.add(_item);
      }
      // Callers receive a read-only view and cannot modify the list itself.
      return Collections.unmodifiableList(_result);
    } finally {
      // The cursor is closed here, whether the method returns normally or throws.
      _cursor.close();
    }
  }
}
