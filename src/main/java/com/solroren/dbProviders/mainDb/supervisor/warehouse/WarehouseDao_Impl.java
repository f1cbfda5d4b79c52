/*
 * Runs a SQL string from the caller against the main database and turns each result row into a
 * WarehousePosEquipmentModel. The SQL must have every :name: placeholder replaced before the call.
 * Column positions are looked up by name once, before the row loop. The cursor is closed in a
 * finally block whether mapping succeeds or throws, and the caller gets a list that cannot be
 * modified.
 */
package com.solroren.dbProviders.mainDb.supervisor.warehouse;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class WarehouseDao_Impl extends WarehouseDao {
  @Override
  public List<WarehousePosEquipmentModel> getWarehousePosEquipmentModels(String sql) {
    // Rejects SQL that still holds a token such as :posId: (a colon, a letter, at least one more
    // word character, then a colon). For example, "WHERE x = :posId:" throws, while ":a:", with
    // its single letter, does not match.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      final ArrayList<WarehousePosEquipmentModel> _result = new ArrayList<WarehousePosEquipmentModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Each column's position is found once here, so every row reuses the same indexes.
      final int _cursorIndexOfPosId = MainDbProvider.getColumnIndex(_columnNames, "POS_ID");
      final int _cursorIndexOfScanCode = MainDbProvider.getColumnIndex(_columnNames, "ScanCode");
      final int _cursorIndexOfNfcCode = MainDbProvider.getColumnIndex(_columnNames, "NFC_Code");
      final int _cursorIndexOfYearProduction = MainDbProvider.getColumnIndex(_columnNames, "YearProduction");
      final int _cursorIndexOfSerialNum = MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
      final int _cursorIndexOfInventNum = MainDbProvider.getColumnIndex(_columnNames, "Invent_No");
      final int _cursorIndexOfPosName = MainDbProvider.getColumnIndex(_columnNames, "POS_Name");
      final int _cursorIndexOfPosGroupName = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Name");
      final int _cursorIndexOfPosTypeName = MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
      final int _cursorIndexOfPosBrandName = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_Name");
      final int _cursorIndexOfTCondition = MainDbProvider.getColumnIndex(_columnNames, "tCondition_Name");
      final int _cursorIndexOfTConditionId = MainDbProvider.getColumnIndex(_columnNames, "tCondition_ID");
      final int _cursorIndexOfRestorDate = MainDbProvider.getColumnIndex(_columnNames, "RestorationDate");
      while(_cursor.moveToNext()) {
        final WarehousePosEquipmentModel _item;
        _item = new WarehousePosEquipmentModel();
        // posId and tConditionId are read straight with getInt and are not null-checked, unlike
        // the string and double columns around them.
        _item.posId = _cursor.getInt(_cursorIndexOfPosId);
        _item.scanCode = _cursor.isNull(_cursorIndexOfScanCode) ? null : _cursor.getString(_cursorIndexOfScanCode);
        _item.nfcCode = _cursor.isNull(_cursorIndexOfNfcCode) ? null : _cursor.getString(_cursorIndexOfNfcCode);
        // For a NULL the ternary yields null, otherwise a boxed double. The same holds for
        // restorDate below.
        _item.yearProduction = _cursor.isNull(_cursorIndexOfYearProduction) ? null : _cursor.getDouble(_cursorIndexOfYearProduction);
        _item.serialNum = _cursor.isNull(_cursorIndexOfSerialNum) ? null : _cursor.getString(_cursorIndexOfSerialNum);
        _item.inventNum = _cursor.isNull(_cursorIndexOfInventNum) ? null : _cursor.getString(_cursorIndexOfInventNum);
        _item.posName = _cursor.isNull(_cursorIndexOfPosName) ? null : _cursor.getString(_cursorIndexOfPosName);
        _item.posGroupName = _cursor.isNull(_cursorIndexOfPosGroupName) ? null : _cursor.getString(_cursorIndexOfPosGroupName);
        _item.posTypeName = _cursor.isNull(_cursorIndexOfPosTypeName) ? null : _cursor.getString(_cursorIndexOfPosTypeName);
        _item.posBrandName = _cursor.isNull(_cursorIndexOfPosBrandName) ? null : _cursor.getString(_cursorIndexOfPosBrandName);
        _item.tCondition = _cursor.isNull(_cursorIndexOfTCondition) ? null : _cursor.getString(_cursorIndexOfTCondition);
        _item.tConditionId = _cursor.getInt(_cursorIndexOfTConditionId);
        _item.restorDate = _cursor.isNull(_cursorIndexOfRestorDate) ? null : _cursor.getDouble(_cursorIndexOfRestorDate);
        _result.add( _item);
      }
      // The wrapper stops callers from adding or removing rows. An empty result gives an empty
      // list, not null.
      return Collections.unmodifiableList(_result);
    } finally {
      // Runs even when a column read throws, so the cursor is released on every path.
      _cursor.close();
    }
  }
}
