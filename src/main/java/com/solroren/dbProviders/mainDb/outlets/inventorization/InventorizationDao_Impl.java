/*
 * Turns a finished SQL string into inventorization records. Each method first rejects a query that
 * still holds a :name: placeholder, then runs it through MainDbProvider, looks up every column
 * position by name, and copies row values into new InventorizationModel objects.
 * getInventorizationModel reads only the first row and gives null when there is none, while
 * getInventorizationModels reads every row into a read-only list. Both close the cursor in a
 * finally block, and their column-to-field mappings are identical, so they must be edited together
 * when a column is added or renamed.
 */
package com.solroren.dbProviders.mainDb.outlets.inventorization;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class InventorizationDao_Impl extends InventorizationDao {
  /**
   * Package-private, so only code in this package can create the implementation.
   */
  InventorizationDao_Impl() {
  }

  /**
   * Returns the query's first row as a model, or null when the query yields no rows; any further
   * rows are ignored.
   */
  @Override
  public InventorizationModel getInventorizationModel(String query) {
    InventorizationModel _result;
    // The whole query must match. It throws for any text holding a colon, a letter, one or more
    // word characters and another colon, so "WHERE Ol_Id = :olId:" is rejected, while a time
    // literal '12:30:00' passes because a digit follows each colon. A token like :a: also passes,
    // since the pattern needs at least two characters between the colons. Because . does not cross
    // line breaks, only a single-line query can be rejected.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The query text goes to MainDbProvider exactly as given; the check above is the only
    // processing this method applies first.
    final Cursor _cursor = MainDbProvider.query(query);
    try {
      // moveToFirst returns false on an empty result, which sends control to the null branch
      // instead of reading a row that is not there.
      if(_cursor.moveToFirst()) {
        // Positions are resolved by column name, so the SELECT may list its columns in any order.
        // What MainDbProvider.getColumnIndex returns for an absent column decides how the reads
        // below behave.
        final String[] _columnNames = _cursor.getColumnNames();
        final int _cursorIndexOfInvId = MainDbProvider.getColumnIndex(_columnNames, "Inv_ID");
        final int _cursorIndexOfPosId = MainDbProvider.getColumnIndex(_columnNames, "POS_Id");
        final int _cursorIndexOfPosName = MainDbProvider.getColumnIndex(_columnNames, "POS_Name");
        final int _cursorIndexOfTechnicalConditionID = MainDbProvider.getColumnIndex(_columnNames, "TechnicalConditionID");
        final int _cursorIndexOfTechnicalCondition = MainDbProvider.getColumnIndex(_columnNames, "TechnicalCondition");
        final int _cursorIndexOfPosGroupId = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Id");
        final int _cursorIndexOfPosGroupName = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Name");
        final int _cursorIndexOfPosTypeId = MainDbProvider.getColumnIndex(_columnNames, "POSType_ID");
        final int _cursorIndexOfPosTypeName = MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
        final int _cursorIndexOfPosBrandId = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_ID");
        final int _cursorIndexOfPosBrandName = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_Name");
        final int _cursorIndexOfSerial = MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
        final int _cursorIndexOfScanCode = MainDbProvider.getColumnIndex(_columnNames, "ScanCode");
        final int _cursorIndexOfNfcCode = MainDbProvider.getColumnIndex(_columnNames, "NFC_Code");
        final int _cursorIndexOfYearProduction = MainDbProvider.getColumnIndex(_columnNames, "YearProduction");
        final int _cursorIndexOfResult = MainDbProvider.getColumnIndex(_columnNames, "Result");
        final int _cursorIndexOfIsContentExisting = MainDbProvider.getColumnIndex(_columnNames, "IsContentExisting");
        final int _cursorIndexOfMIsBLERecognized = MainDbProvider.getColumnIndex(_columnNames, "isBLERecognized");
        final int _cursorIndexOfMIsQRAvailable = MainDbProvider.getColumnIndex(_columnNames, "isQRAvailable");
        final int _cursorIndexOfMIsQRRecognized = MainDbProvider.getColumnIndex(_columnNames, "isQRRecognized");
        final int _cursorIndexOfMAbsentReason = MainDbProvider.getColumnIndex(_columnNames, "AbsentReason");
        final int _cursorIndexOfMIsDiamond = MainDbProvider.getColumnIndex(_columnNames, "Diamond");
        final int _cursorIndexOfMIsCategoryXX = MainDbProvider.getColumnIndex(_columnNames, "CategoryRE");
        final int _cursorIndexOfMIsForNeeds = MainDbProvider.getColumnIndex(_columnNames, "NeedForOutlets");
        final int _cursorIndexOfPosCategoryId = MainDbProvider.getColumnIndex(_columnNames, "POSCategory_ID");
        _result = new InventorizationModel();
        // Nullable columns are checked with isNull first, so SQL NULL becomes a null field instead
        // of whatever the cursor would return for it.
        _result.invId = _cursor.isNull(_cursorIndexOfInvId) ? null : _cursor.getString(_cursorIndexOfInvId);
        _result.posId = _cursor.isNull(_cursorIndexOfPosId) ? null : _cursor.getInt(_cursorIndexOfPosId);
        _result.posName = _cursor.isNull(_cursorIndexOfPosName) ? null : _cursor.getString(_cursorIndexOfPosName);
        // TechnicalConditionID is read without an isNull check, as are IsContentExisting, the two
        // QR flags, AbsentReason, Diamond, CategoryRE, NeedForOutlets and POSCategory_ID. What a
        // NULL in those columns turns into is left to the cursor implementation.
        _result.technicalConditionID = _cursor.getInt(_cursorIndexOfTechnicalConditionID);
        _result.technicalCondition = _cursor.isNull(_cursorIndexOfTechnicalCondition) ? null : _cursor.getString(_cursorIndexOfTechnicalCondition);
        _result.posGroupId = _cursor.isNull(_cursorIndexOfPosGroupId) ? null : _cursor.getString(_cursorIndexOfPosGroupId);
        _result.posGroupName = _cursor.isNull(_cursorIndexOfPosGroupName) ? null : _cursor.getString(_cursorIndexOfPosGroupName);
        _result.posTypeId = _cursor.isNull(_cursorIndexOfPosTypeId) ? null : _cursor.getInt(_cursorIndexOfPosTypeId);
        _result.posTypeName = _cursor.isNull(_cursorIndexOfPosTypeName) ? null : _cursor.getString(_cursorIndexOfPosTypeName);
        _result.posBrandId = _cursor.isNull(_cursorIndexOfPosBrandId) ? null : _cursor.getInt(_cursorIndexOfPosBrandId);
        _result.posBrandName = _cursor.isNull(_cursorIndexOfPosBrandName) ? null : _cursor.getString(_cursorIndexOfPosBrandName);
        _result.serial = _cursor.isNull(_cursorIndexOfSerial) ? null : _cursor.getString(_cursorIndexOfSerial);
        _result.scanCode = _cursor.isNull(_cursorIndexOfScanCode) ? null : _cursor.getString(_cursorIndexOfScanCode);
        _result.nfcCode = _cursor.isNull(_cursorIndexOfNfcCode) ? null : _cursor.getString(_cursorIndexOfNfcCode);
        // YearProduction is read as a floating-point value and Result as a short; each stays null
        // when its column is NULL.
        _result.yearProduction = _cursor.isNull(_cursorIndexOfYearProduction) ? null : _cursor.getDouble(_cursorIndexOfYearProduction);
        _result.result = _cursor.isNull(_cursorIndexOfResult) ? null : _cursor.getShort(_cursorIndexOfResult);
        // Integer flags become booleans by comparison with zero: 0 gives false, and any other
        // value, e.g. 1 or -1, gives true.
        _result.isContentExisting = _cursor.getLong(_cursorIndexOfIsContentExisting) != 0L;
        final Long _tmp;
        // isBLERecognized keeps three states: NULL stays null, 0 becomes false and any non-zero
        // value such as 2 becomes true. The temporary Long is what lets null survive until the
        // comparison.
        _tmp = _cursor.isNull(_cursorIndexOfMIsBLERecognized) ? null : _cursor.getLong(_cursorIndexOfMIsBLERecognized);
        _result.mIsBLERecognized = _tmp == null ? null : _tmp != 0;
        _result.mIsQRAvailable = _cursor.getLong(_cursorIndexOfMIsQRAvailable) != 0L;
        _result.mIsQRRecognized = _cursor.getLong(_cursorIndexOfMIsQRRecognized) != 0L;
        _result.mAbsentReason = _cursor.getInt(_cursorIndexOfMAbsentReason);
        _result.mIsDiamond = _cursor.getInt(_cursorIndexOfMIsDiamond);
        _result.mIsCategoryXX = _cursor.getInt(_cursorIndexOfMIsCategoryXX);
        _result.mIsForNeeds = _cursor.getInt(_cursorIndexOfMIsForNeeds);
        _result.posCategoryId = _cursor.getInt(_cursorIndexOfPosCategoryId);
      } else {
        // An empty result maps to null, not to a model with default fields.
        _result = null;
      }
    } finally {
      // Closing in finally releases the cursor even when a column read throws; the result is
      // returned only after the cursor is closed.
      if(_cursor != null) {
        _cursor.close();
      }
    }
    return _result;
  }

  /**
   * Maps every row of the query into a model and returns them in query order as an unmodifiable
   * list; an empty result gives an empty list, never null.
   */
  @Override
  public List<InventorizationModel> getInventorizationModels(String query) {
    List<InventorizationModel> _result;
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(query);
    try {
      final List<InventorizationModel> _tmpList = new ArrayList<InventorizationModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Column positions are looked up once before the loop, so each row costs only the value
      // reads, with no name search per column.
      final int _cursorIndexOfInvId = MainDbProvider.getColumnIndex(_columnNames, "Inv_ID");
      final int _cursorIndexOfPosId = MainDbProvider.getColumnIndex(_columnNames, "POS_Id");
      final int _cursorIndexOfPosName = MainDbProvider.getColumnIndex(_columnNames, "POS_Name");
      final int _cursorIndexOfTechnicalConditionID = MainDbProvider.getColumnIndex(_columnNames, "TechnicalConditionID");
      final int _cursorIndexOfTechnicalCondition = MainDbProvider.getColumnIndex(_columnNames, "TechnicalCondition");
      final int _cursorIndexOfPosGroupId = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Id");
      final int _cursorIndexOfPosGroupName = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Name");
      final int _cursorIndexOfPosTypeId = MainDbProvider.getColumnIndex(_columnNames, "POSType_ID");
      final int _cursorIndexOfPosTypeName = MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
      final int _cursorIndexOfPosBrandId = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_ID");
      final int _cursorIndexOfPosBrandName = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_Name");
      final int _cursorIndexOfSerial = MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
      final int _cursorIndexOfScanCode = MainDbProvider.getColumnIndex(_columnNames, "ScanCode");
      final int _cursorIndexOfNfcCode = MainDbProvider.getColumnIndex(_columnNames, "NFC_Code");
      final int _cursorIndexOfYearProduction = MainDbProvider.getColumnIndex(_columnNames, "YearProduction");
      final int _cursorIndexOfResult = MainDbProvider.getColumnIndex(_columnNames, "Result");
      final int _cursorIndexOfIsContentExisting = MainDbProvider.getColumnIndex(_columnNames, "IsContentExisting");
      final int _cursorIndexOfMIsBLERecognized = MainDbProvider.getColumnIndex(_columnNames, "isBLERecognized");
      final int _cursorIndexOfMIsQRAvailable = MainDbProvider.getColumnIndex(_columnNames, "isQRAvailable");
      final int _cursorIndexOfMIsQRRecognized = MainDbProvider.getColumnIndex(_columnNames, "isQRRecognized");
      final int _cursorIndexOfMAbsentReason = MainDbProvider.getColumnIndex(_columnNames, "AbsentReason");
      final int _cursorIndexOfMIsDiamond = MainDbProvider.getColumnIndex(_columnNames, "Diamond");
      final int _cursorIndexOfMIsCategoryXX = MainDbProvider.getColumnIndex(_columnNames, "CategoryRE");
      final int _cursorIndexOfMIsForNeeds = MainDbProvider.getColumnIndex(_columnNames, "NeedForOutlets");
      final int _cursorIndexOfPosCategoryId = MainDbProvider.getColumnIndex(_columnNames, "POSCategory_ID");
      // A fresh cursor sits before the first row, so moveToNext visits every row in order and
      // stops after the last; with no rows the body never runs.
      while(_cursor.moveToNext()) {
        final InventorizationModel _item;
        // A new model per row keeps the list entries independent; reusing one instance would make
        // every entry show the last row's values.
        _item = new InventorizationModel();
        _item.invId = _cursor.isNull(_cursorIndexOfInvId) ? null : _cursor.getString(_cursorIndexOfInvId);
        _item.posId = _cursor.isNull(_cursorIndexOfPosId) ? null : _cursor.getInt(_cursorIndexOfPosId);
        _item.posName = _cursor.isNull(_cursorIndexOfPosName) ? null : _cursor.getString(_cursorIndexOfPosName);
        _item.technicalConditionID = _cursor.getInt(_cursorIndexOfTechnicalConditionID);
        _item.technicalCondition = _cursor.isNull(_cursorIndexOfTechnicalCondition) ? null : _cursor.getString(_cursorIndexOfTechnicalCondition);
        _item.posGroupId = _cursor.isNull(_cursorIndexOfPosGroupId) ? null : _cursor.getString(_cursorIndexOfPosGroupId);
        _item.posGroupName = _cursor.isNull(_cursorIndexOfPosGroupName) ? null : _cursor.getString(_cursorIndexOfPosGroupName);
        _item.posTypeId = _cursor.isNull(_cursorIndexOfPosTypeId) ? null : _cursor.getInt(_cursorIndexOfPosTypeId);
        _item.posTypeName = _cursor.isNull(_cursorIndexOfPosTypeName) ? null : _cursor.getString(_cursorIndexOfPosTypeName);
        _item.posBrandId = _cursor.isNull(_cursorIndexOfPosBrandId) ? null : _cursor.getInt(_cursorIndexOfPosBrandId);
        _item.posBrandName = _cursor.isNull(_cursorIndexOfPosBrandName) ? null : _cursor.getString(_cursorIndexOfPosBrandName);
        _item.serial = _cursor.isNull(_cursorIndexOfSerial) ? null : _cursor.getString(_cursorIndexOfSerial);
        _item.scanCode = _cursor.isNull(_cursorIndexOfScanCode) ? null : _cursor.getString(_cursorIndexOfScanCode);
        _item.nfcCode = _cursor.isNull(_cursorIndexOfNfcCode) ? null : _cursor.getString(_cursorIndexOfNfcCode);
        _item.yearProduction = _cursor.isNull(_cursorIndexOfYearProduction) ? null : _cursor.getDouble(_cursorIndexOfYearProduction);
        _item.result = _cursor.isNull(_cursorIndexOfResult) ? null : _cursor.getShort(_cursorIndexOfResult);
        _item.isContentExisting = _cursor.getLong(_cursorIndexOfIsContentExisting) != 0L;
        final Long _tmp;
        _tmp = _cursor.isNull(_cursorIndexOfMIsBLERecognized) ? null : _cursor.getLong(_cursorIndexOfMIsBLERecognized);
        _item.mIsBLERecognized = _tmp == null ? null : _tmp != 0;
        _item.mIsQRAvailable = _cursor.getLong(_cursorIndexOfMIsQRAvailable) != 0L;
        _item.mIsQRRecognized = _cursor.getLong(_cursorIndexOfMIsQRRecognized) != 0L;
        _item.mAbsentReason = _cursor.getInt(_cursorIndexOfMAbsentReason);
        _item.mIsDiamond = _cursor.getInt(_cursorIndexOfMIsDiamond);
        _item.mIsCategoryXX = _cursor.getInt(_cursorIndexOfMIsCategoryXX);
        _item.mIsForNeeds = _cursor.getInt(_cursorIndexOfMIsForNeeds);
        _item.posCategoryId = _cursor.getInt(_cursorIndexOfPosCategoryId);
        _tmpList.add(_item);
      }
      // Wrapping makes add, remove or set on the returned list throw
      // UnsupportedOperationException.
      _result = Collections.unmodifiableList(_tmpList);
    } finally {
      // Closing also runs when a read inside the loop throws, in which case the exception
      // propagates and no partial list is returned.
      if(_cursor != null) {
        _cursor.close();
      }
    }
    return _result;
  }
}
