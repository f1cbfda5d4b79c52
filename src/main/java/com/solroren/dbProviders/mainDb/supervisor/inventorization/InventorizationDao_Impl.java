/*
 * Turns raw SQL select strings into inventory model objects, warehouse id and name pairs, and
 * lists of single values read from the main database. Every method follows the same path. It
 * rejects a query that still holds a :name: token, runs it through MainDbProvider.query, and
 * resolves the needed column positions by name once. It then copies each row into a fresh object
 * and closes the cursor in a finally block. No state is kept between calls, so the methods can be
 * called in any order, and the caller must supply complete SQL text because nothing here binds
 * arguments.
 */
package com.solroren.dbProviders.mainDb.supervisor.inventorization;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Concrete InventorizationDao whose overrides each take one complete select statement and return
 * plain objects, so the cursor never leaves this class. The class is final and declares no fields,
 * so every call is independent and the only shared dependency is the static MainDbProvider.
 */
final class InventorizationDao_Impl extends InventorizationDao {
  /**
   * Maps every row of the select into an InventorizationModel and returns them in cursor order. A
   * query with no rows yields an empty list, never null. The select must expose the columns looked
   * up below under their exact names, such as WI_ID, POS_Id and ShelvesAmmount, because each field
   * is filled from the index found for that name.
   */
  @Override
  public List<InventorizationModel> getInventorizationModels(String selectQuery) {
    // Refuses text that still carries a token made of a colon, a letter, one or more word
    // characters and another colon. For example WHERE POS_Id = :posId: matches and throws. The
    // text :a: does not match, because \w+ needs at least one more character after the letter. A
    // time-like literal such as 12:30:00 does not match either, since a digit follows the colon. A
    // null selectQuery fails here with a NullPointerException before any database work.
    if (selectQuery.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The cursor is obtained before the try, so the finally block only runs once there is a cursor
    // to close. If query itself throws, this method has no cursor of its own to release.
    final Cursor _cursor = MainDbProvider.query(selectQuery);
    try {
      // The list starts empty and is only added to inside the loop, so zero rows give an empty
      // list rather than null.
      final List<InventorizationModel> _result = new ArrayList<InventorizationModel>();
      // Column names are fetched once and every index below is resolved against them before the
      // row loop, so each name is looked up once per query rather than once per row.
      final String[] _columnNames = _cursor.getColumnNames();
      // Each string must match an alias in the select, because the index found for it decides
      // which column fills the field. A change to an alias in the SQL therefore needs the same
      // change in the string here, and in the matching lookup of getInventorizationModel.
      final int _cursorIndexOfInvId = MainDbProvider.getColumnIndex(_columnNames, "WI_ID");
      final int _cursorIndexOfInventoryDate = MainDbProvider.getColumnIndex(_columnNames, "InventoryDate");
      final int _cursorIndexOfPosId = MainDbProvider.getColumnIndex(_columnNames, "POS_Id");
      final int _cursorIndexOfPosWarehouseId = MainDbProvider.getColumnIndex(_columnNames, "POSW_ID");
      final int _cursorIndexOfInvPeriodId = MainDbProvider.getColumnIndex(_columnNames, "InvPeriodId");
      final int _cursorIndexOfOrgStructureId = MainDbProvider.getColumnIndex(_columnNames, "OrgStructureID");
      final int _cursorIndexOfSessionId = MainDbProvider.getColumnIndex(_columnNames, "SessionId");
      final int _cursorIndexOfTConditionId = MainDbProvider.getColumnIndex(_columnNames, "TechnicalConditionID");
      // InventoryStatus fills the field named result, while the separate Status column a few lines
      // down fills status. The two lookups point at different columns and are not interchangeable.
      final int _cursorIndexOfResult = MainDbProvider.getColumnIndex(_columnNames, "InventoryStatus");
      final int _cursorIndexOfMAbsentReason = MainDbProvider.getColumnIndex(_columnNames, "AbsentReason");
      final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
      final int _cursorIndexOfDlm = MainDbProvider.getColumnIndex(_columnNames, "DLM");
      final int _cursorIndexOfSerial = MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
      final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
      final int _cursorIndexOfIsSidesOk = MainDbProvider.getColumnIndex(_columnNames, "IsSidesOK");
      final int _cursorIndexOfAreScreenAndBrandOk = MainDbProvider.getColumnIndex(_columnNames, "AreScreenAndBrandOK");
      final int _cursorIndexOfIsBottomGridOnFront = MainDbProvider.getColumnIndex(_columnNames, "IsBottomGridOnFront");
      final int _cursorIndexOfAreDoorsOK = MainDbProvider.getColumnIndex(_columnNames, "AreDoorsOK");
      // ShelvesAmmount and ShelveHoldersAmmount are looked up with exactly this spelling, so the
      // select has to expose columns spelled the same way.
      final int _cursorIndexOfShelvesAmount = MainDbProvider.getColumnIndex(_columnNames, "ShelvesAmmount");
      final int _cursorIndexOfAreShelvesOK = MainDbProvider.getColumnIndex(_columnNames, "AreShelvesOK");
      final int _cursorIndexOfShelveHoldersAmount = MainDbProvider.getColumnIndex(_columnNames, "ShelveHoldersAmmount");
      final int _cursorIndexOfIsClean = MainDbProvider.getColumnIndex(_columnNames, "IsClean");
      final int _cursorIndexOfIsPackedIsMarked = MainDbProvider.getColumnIndex(_columnNames, "IsPackedIsMarked");
      final int _cursorIndexOfIsCasingOk = MainDbProvider.getColumnIndex(_columnNames, "IsCasingOK");
      final int _cursorIndexOfHasPump = MainDbProvider.getColumnIndex(_columnNames, "HasPump");
      final int _cursorIndexOfHasBeerContour = MainDbProvider.getColumnIndex(_columnNames, "HasBeerContour");
      final int _cursorIndexOfNoBathDefects = MainDbProvider.getColumnIndex(_columnNames, "NoBathDefects");
      final int _cursorIndexOfHasCompressor = MainDbProvider.getColumnIndex(_columnNames, "HasCompressor");
      final int _cursorIndexOfPosName = MainDbProvider.getColumnIndex(_columnNames, "POS_Name");
      final int _cursorIndexOfScanCode = MainDbProvider.getColumnIndex(_columnNames, "ScanCode");
      final int _cursorIndexOfPosScanCode = MainDbProvider.getColumnIndex(_columnNames, "PosScanCode");
      final int _cursorIndexOfBtCode = MainDbProvider.getColumnIndex(_columnNames, "BT_Code");
      final int _cursorIndexOfNfcCode = MainDbProvider.getColumnIndex(_columnNames, "NFC_Code");
      final int _cursorIndexOfYearProduction = MainDbProvider.getColumnIndex(_columnNames, "YearProduction");
      final int _cursorIndexOfInitYearProduction = MainDbProvider.getColumnIndex(_columnNames, "InitialYearProduction");
      final int _cursorIndexOfPosGroupId = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Id");
      final int _cursorIndexOfPosGroupName = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Name");
      final int _cursorIndexOfPosTypeId = MainDbProvider.getColumnIndex(_columnNames, "POSType_ID");
      final int _cursorIndexOfPosTypeName = MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
      final int _cursorIndexOfPosBrandId = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_ID");
      final int _cursorIndexOfInitPosBrandId = MainDbProvider.getColumnIndex(_columnNames, "InitialPOSBrand_ID");
      final int _cursorIndexOfPosBrandName = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_Name");
      // BTIconMode, QRIconMode, hasContent and TechnicalCond are later read as plain ints with no
      // isNull test. Their fields therefore always carry a number and are never null, unlike most
      // of the columns around them.
      final int _cursorIndexOfMBTIconMode = MainDbProvider.getColumnIndex(_columnNames, "BTIconMode");
      final int _cursorIndexOfMQRIconMode = MainDbProvider.getColumnIndex(_columnNames, "QRIconMode");
      final int _cursorIndexOfMHasContent = MainDbProvider.getColumnIndex(_columnNames, "hasContent");
      final int _cursorIndexOfTechnicalCondition = MainDbProvider.getColumnIndex(_columnNames, "TechnicalCond");
      final int _cursorIndexOfRecoveryDate = MainDbProvider.getColumnIndex(_columnNames, "RecoveryDate");
      final int _cursorIndexOfTechCondValue = MainDbProvider.getColumnIndex(_columnNames, "TechCondValue");
      // moveToNext starts from before the first row, so the loop visits every row exactly once and
      // simply ends at once on an empty result.
      while(_cursor.moveToNext()) {
        final InventorizationModel _item;
        // A new model is created for each row, so no two list entries share an object. It is
        // filled field by field and only added to the list after every column has been copied.
        _item = new InventorizationModel();
        final String _tmpInvId;
        // Testing isNull before each getter keeps a SQL NULL as a Java null instead of relying on
        // what getString would give back. The same pattern repeats for every nullable column that
        // follows.
        if (_cursor.isNull(_cursorIndexOfInvId)) {
          _tmpInvId = null;
        }
        else {
          _tmpInvId = _cursor.getString(_cursorIndexOfInvId);
        }
        _item.invId = _tmpInvId;
        final String _tmpInventoryDate;
        if (_cursor.isNull(_cursorIndexOfInventoryDate)) {
          _tmpInventoryDate = null;
        }
        else {
          _tmpInventoryDate = _cursor.getString(_cursorIndexOfInventoryDate);
        }
        _item.inventoryDate = _tmpInventoryDate;
        final Integer _tmpPosId;
        if (_cursor.isNull(_cursorIndexOfPosId)) {
          _tmpPosId = null;
        }
        else {
          // POS_Id is read as an int and boxed into an Integer, so a NULL column gives posId null
          // while a stored 42 gives Integer 42.
          _tmpPosId = _cursor.getInt(_cursorIndexOfPosId);
        }
        _item.posId = _tmpPosId;
        final String _tmpPosWarehouseId;
        if (_cursor.isNull(_cursorIndexOfPosWarehouseId)) {
          _tmpPosWarehouseId = null;
        }
        else {
          _tmpPosWarehouseId = _cursor.getString(_cursorIndexOfPosWarehouseId);
        }
        _item.posWarehouseId = _tmpPosWarehouseId;
        final String _tmpInvPeriodId;
        if (_cursor.isNull(_cursorIndexOfInvPeriodId)) {
          _tmpInvPeriodId = null;
        }
        else {
          _tmpInvPeriodId = _cursor.getString(_cursorIndexOfInvPeriodId);
        }
        _item.invPeriodId = _tmpInvPeriodId;
        final String _tmpOrgStructureId;
        if (_cursor.isNull(_cursorIndexOfOrgStructureId)) {
          _tmpOrgStructureId = null;
        }
        else {
          _tmpOrgStructureId = _cursor.getString(_cursorIndexOfOrgStructureId);
        }
        _item.orgStructureId = _tmpOrgStructureId;
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        }
        else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        _item.sessionId = _tmpSessionId;
        // TechnicalConditionID fills tConditionId as a nullable Integer. It is a different column
        // from TechnicalCond, which fills technicalCondition further down without a null check.
        final Integer _tmpTConditionId;
        if (_cursor.isNull(_cursorIndexOfTConditionId)) {
          _tmpTConditionId = null;
        }
        else {
          _tmpTConditionId = _cursor.getInt(_cursorIndexOfTConditionId);
        }
        _item.tConditionId = _tmpTConditionId;
        // InventoryStatus is narrowed to a Short through getShort. A stored value only comes
        // through as written when it fits the short range of -32768 to 32767.
        final Short _tmpResult;
        if (_cursor.isNull(_cursorIndexOfResult)) {
          _tmpResult = null;
        }
        else {
          _tmpResult = _cursor.getShort(_cursorIndexOfResult);
        }
        _item.result = _tmpResult;
        // AbsentReason stays a nullable Integer, so a row without a reason gives mAbsentReason
        // null rather than 0.
        final Integer _tmpMAbsentReason;
        if (_cursor.isNull(_cursorIndexOfMAbsentReason)) {
          _tmpMAbsentReason = null;
        }
        else {
          _tmpMAbsentReason = _cursor.getInt(_cursorIndexOfMAbsentReason);
        }
        _item.mAbsentReason = _tmpMAbsentReason;
        // Status and DLM are copied straight into their fields with no isNull branch. These two
        // fields always hold a number, never null.
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.dlm = _cursor.getInt(_cursorIndexOfDlm);
        final String _tmpSerial;
        if (_cursor.isNull(_cursorIndexOfSerial)) {
          _tmpSerial = null;
        }
        else {
          _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        }
        _item.serial = _tmpSerial;
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        }
        else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        _item.comment = _tmpComment;
        // Flag columns are read as a long and turned into a three-state Boolean. NULL stays null,
        // 0 becomes false, and any other value becomes true, so a stored 1 and a stored 2 both
        // give true.
        final Boolean _tmpIsSidesOk;
        if (_cursor.isNull(_cursorIndexOfIsSidesOk)) {
          _tmpIsSidesOk = null;
        }
        else {
          final long _tmp;
          _tmp = _cursor.getLong(_cursorIndexOfIsSidesOk);
          _tmpIsSidesOk = _tmp != 0;
        }
        _item.isSidesOk = _tmpIsSidesOk;
        final Boolean _tmpAreScreenAndBrandOk;
        if (_cursor.isNull(_cursorIndexOfAreScreenAndBrandOk)) {
          _tmpAreScreenAndBrandOk = null;
        }
        else {
          final long _tmp_1;
          _tmp_1 = _cursor.getLong(_cursorIndexOfAreScreenAndBrandOk);
          _tmpAreScreenAndBrandOk = _tmp_1 != 0;
        }
        _item.areScreenAndBrandOk = _tmpAreScreenAndBrandOk;
        final Boolean _tmpIsBottomGridOnFront;
        if (_cursor.isNull(_cursorIndexOfIsBottomGridOnFront)) {
          _tmpIsBottomGridOnFront = null;
        }
        else {
          final long _tmp_2;
          _tmp_2 = _cursor.getLong(_cursorIndexOfIsBottomGridOnFront);
          _tmpIsBottomGridOnFront = _tmp_2 != 0;
        }
        _item.isBottomGridOnFront = _tmpIsBottomGridOnFront;
        final Boolean _tmpAreDoorsOK;
        if (_cursor.isNull(_cursorIndexOfAreDoorsOK)) {
          _tmpAreDoorsOK = null;
        }
        else {
          final long _tmp_3;
          _tmp_3 = _cursor.getLong(_cursorIndexOfAreDoorsOK);
          _tmpAreDoorsOK = _tmp_3 != 0;
        }
        _item.areDoorsOK = _tmpAreDoorsOK;
        // Counts such as ShelvesAmmount are kept as Integer rather than passed through the
        // non-zero flag test. A stored 3 therefore stays 3 instead of becoming true, and NULL
        // stays null.
        final Integer _tmpShelvesAmount;
        if (_cursor.isNull(_cursorIndexOfShelvesAmount)) {
          _tmpShelvesAmount = null;
        }
        else {
          _tmpShelvesAmount = _cursor.getInt(_cursorIndexOfShelvesAmount);
        }
        _item.shelvesAmount = _tmpShelvesAmount;
        final Boolean _tmpAreShelvesOK;
        if (_cursor.isNull(_cursorIndexOfAreShelvesOK)) {
          _tmpAreShelvesOK = null;
        }
        else {
          final long _tmp_4;
          _tmp_4 = _cursor.getLong(_cursorIndexOfAreShelvesOK);
          _tmpAreShelvesOK = _tmp_4 != 0;
        }
        _item.areShelvesOK = _tmpAreShelvesOK;
        final Integer _tmpShelveHoldersAmount;
        if (_cursor.isNull(_cursorIndexOfShelveHoldersAmount)) {
          _tmpShelveHoldersAmount = null;
        }
        else {
          _tmpShelveHoldersAmount = _cursor.getInt(_cursorIndexOfShelveHoldersAmount);
        }
        _item.shelveHoldersAmount = _tmpShelveHoldersAmount;
        final Boolean _tmpIsClean;
        if (_cursor.isNull(_cursorIndexOfIsClean)) {
          _tmpIsClean = null;
        }
        else {
          final long _tmp_5;
          _tmp_5 = _cursor.getLong(_cursorIndexOfIsClean);
          _tmpIsClean = _tmp_5 != 0;
        }
        _item.isClean = _tmpIsClean;
        final Boolean _tmpIsPackedIsMarked;
        if (_cursor.isNull(_cursorIndexOfIsPackedIsMarked)) {
          _tmpIsPackedIsMarked = null;
        }
        else {
          final long _tmp_6;
          _tmp_6 = _cursor.getLong(_cursorIndexOfIsPackedIsMarked);
          _tmpIsPackedIsMarked = _tmp_6 != 0;
        }
        _item.isPackedIsMarked = _tmpIsPackedIsMarked;
        final Boolean _tmpIsCasingOk;
        if (_cursor.isNull(_cursorIndexOfIsCasingOk)) {
          _tmpIsCasingOk = null;
        }
        else {
          final long _tmp_7;
          _tmp_7 = _cursor.getLong(_cursorIndexOfIsCasingOk);
          _tmpIsCasingOk = _tmp_7 != 0;
        }
        _item.isCasingOk = _tmpIsCasingOk;
        final Boolean _tmpHasPump;
        if (_cursor.isNull(_cursorIndexOfHasPump)) {
          _tmpHasPump = null;
        }
        else {
          final long _tmp_8;
          _tmp_8 = _cursor.getLong(_cursorIndexOfHasPump);
          _tmpHasPump = _tmp_8 != 0;
        }
        _item.hasPump = _tmpHasPump;
        final Boolean _tmpHasBeerContour;
        if (_cursor.isNull(_cursorIndexOfHasBeerContour)) {
          _tmpHasBeerContour = null;
        }
        else {
          final long _tmp_9;
          _tmp_9 = _cursor.getLong(_cursorIndexOfHasBeerContour);
          _tmpHasBeerContour = _tmp_9 != 0;
        }
        _item.hasBeerContour = _tmpHasBeerContour;
        final Boolean _tmpNoBathDefects;
        if (_cursor.isNull(_cursorIndexOfNoBathDefects)) {
          _tmpNoBathDefects = null;
        }
        else {
          final long _tmp_10;
          _tmp_10 = _cursor.getLong(_cursorIndexOfNoBathDefects);
          _tmpNoBathDefects = _tmp_10 != 0;
        }
        _item.noBathDefects = _tmpNoBathDefects;
        // HasCompressor is the last of the condition flags and uses the same null, zero and
        // non-zero rule as the flags before it.
        final Boolean _tmpHasCompressor;
        if (_cursor.isNull(_cursorIndexOfHasCompressor)) {
          _tmpHasCompressor = null;
        }
        else {
          final long _tmp_11;
          _tmp_11 = _cursor.getLong(_cursorIndexOfHasCompressor);
          _tmpHasCompressor = _tmp_11 != 0;
        }
        _item.hasCompressor = _tmpHasCompressor;
        // From here the row switches to descriptive text and codes, namely POS_Name, ScanCode,
        // PosScanCode, BT_Code and NFC_Code. Each is kept as null when the column is NULL, so an
        // empty code and a missing code stay distinguishable.
        final String _tmpPosName;
        if (_cursor.isNull(_cursorIndexOfPosName)) {
          _tmpPosName = null;
        }
        else {
          _tmpPosName = _cursor.getString(_cursorIndexOfPosName);
        }
        _item.posName = _tmpPosName;
        final String _tmpScanCode;
        if (_cursor.isNull(_cursorIndexOfScanCode)) {
          _tmpScanCode = null;
        }
        else {
          _tmpScanCode = _cursor.getString(_cursorIndexOfScanCode);
        }
        _item.scanCode = _tmpScanCode;
        final String _tmpPosScanCode;
        if (_cursor.isNull(_cursorIndexOfPosScanCode)) {
          _tmpPosScanCode = null;
        }
        else {
          _tmpPosScanCode = _cursor.getString(_cursorIndexOfPosScanCode);
        }
        _item.posScanCode = _tmpPosScanCode;
        final String _tmpBtCode;
        if (_cursor.isNull(_cursorIndexOfBtCode)) {
          _tmpBtCode = null;
        }
        else {
          _tmpBtCode = _cursor.getString(_cursorIndexOfBtCode);
        }
        _item.btCode = _tmpBtCode;
        final String _tmpNfcCode;
        if (_cursor.isNull(_cursorIndexOfNfcCode)) {
          _tmpNfcCode = null;
        }
        else {
          _tmpNfcCode = _cursor.getString(_cursorIndexOfNfcCode);
        }
        _item.nfcCode = _tmpNfcCode;
        // YearProduction and InitialYearProduction are read with getDouble, so a stored 7 arrives
        // as 7.0. Both fields stay null when their column is NULL.
        final Double _tmpYearProduction;
        if (_cursor.isNull(_cursorIndexOfYearProduction)) {
          _tmpYearProduction = null;
        }
        else {
          _tmpYearProduction = _cursor.getDouble(_cursorIndexOfYearProduction);
        }
        _item.yearProduction = _tmpYearProduction;
        final Double _tmpInitYearProduction;
        if (_cursor.isNull(_cursorIndexOfInitYearProduction)) {
          _tmpInitYearProduction = null;
        }
        else {
          _tmpInitYearProduction = _cursor.getDouble(_cursorIndexOfInitYearProduction);
        }
        _item.initYearProduction = _tmpInitYearProduction;
        // POSGroup_Id is kept as a String, while POSType_ID and POSBrand_ID below are read as
        // Integer. Code comparing these ids must use the matching Java type for each one.
        final String _tmpPosGroupId;
        if (_cursor.isNull(_cursorIndexOfPosGroupId)) {
          _tmpPosGroupId = null;
        }
        else {
          _tmpPosGroupId = _cursor.getString(_cursorIndexOfPosGroupId);
        }
        _item.posGroupId = _tmpPosGroupId;
        final String _tmpPosGroupName;
        if (_cursor.isNull(_cursorIndexOfPosGroupName)) {
          _tmpPosGroupName = null;
        }
        else {
          _tmpPosGroupName = _cursor.getString(_cursorIndexOfPosGroupName);
        }
        _item.posGroupName = _tmpPosGroupName;
        final Integer _tmpPosTypeId;
        if (_cursor.isNull(_cursorIndexOfPosTypeId)) {
          _tmpPosTypeId = null;
        }
        else {
          _tmpPosTypeId = _cursor.getInt(_cursorIndexOfPosTypeId);
        }
        _item.posTypeId = _tmpPosTypeId;
        final String _tmpPosTypeName;
        if (_cursor.isNull(_cursorIndexOfPosTypeName)) {
          _tmpPosTypeName = null;
        }
        else {
          _tmpPosTypeName = _cursor.getString(_cursorIndexOfPosTypeName);
        }
        _item.posTypeName = _tmpPosTypeName;
        final Integer _tmpPosBrandId;
        if (_cursor.isNull(_cursorIndexOfPosBrandId)) {
          _tmpPosBrandId = null;
        }
        else {
          _tmpPosBrandId = _cursor.getInt(_cursorIndexOfPosBrandId);
        }
        _item.posBrandId = _tmpPosBrandId;
        // InitialPOSBrand_ID is read beside POSBrand_ID, so the model carries both values from the
        // same row. Nothing in this method compares them.
        final Integer _tmpInitPosBrandId;
        if (_cursor.isNull(_cursorIndexOfInitPosBrandId)) {
          _tmpInitPosBrandId = null;
        }
        else {
          _tmpInitPosBrandId = _cursor.getInt(_cursorIndexOfInitPosBrandId);
        }
        _item.initPosBrandId = _tmpInitPosBrandId;
        final String _tmpPosBrandName;
        if (_cursor.isNull(_cursorIndexOfPosBrandName)) {
          _tmpPosBrandName = null;
        }
        else {
          _tmpPosBrandName = _cursor.getString(_cursorIndexOfPosBrandName);
        }
        _item.posBrandName = _tmpPosBrandName;
        // These four columns bypass the isNull check, as noted where their indexes are resolved,
        // and go straight into their fields.
        _item.mBTIconMode = _cursor.getInt(_cursorIndexOfMBTIconMode);
        _item.mQRIconMode = _cursor.getInt(_cursorIndexOfMQRIconMode);
        _item.mHasContent = _cursor.getInt(_cursorIndexOfMHasContent);
        _item.technicalCondition = _cursor.getInt(_cursorIndexOfTechnicalCondition);
        // RecoveryDate is read as a Double, while InventoryDate earlier is read as a String. The
        // two date-named fields therefore arrive in different Java types.
        final Double _tmpRecoveryDate;
        if (_cursor.isNull(_cursorIndexOfRecoveryDate)) {
          _tmpRecoveryDate = null;
        }
        else {
          _tmpRecoveryDate = _cursor.getDouble(_cursorIndexOfRecoveryDate);
        }
        _item.recoveryDate = _tmpRecoveryDate;
        final String _tmpTechCondValue;
        if (_cursor.isNull(_cursorIndexOfTechCondValue)) {
          _tmpTechCondValue = null;
        }
        else {
          _tmpTechCondValue = _cursor.getString(_cursorIndexOfTechCondValue);
        }
        _item.techCondValue = _tmpTechCondValue;
        // The item is appended only after all of its fields are set, so the list never holds a
        // partly filled model. If a getter throws midway, the exception leaves through the finally
        // block and no list is returned.
        _result.add(_item);
      }
      // Callers get a read-only view, so add or remove on it throws UnsupportedOperationException.
      // A caller that needs to edit the list must copy it first.
      return Collections.unmodifiableList(_result);
    } finally {
      // Closing in finally releases the cursor on the normal return and on any exception from the
      // mapping above. The returned models hold copied values, so they stay usable after the
      // close.
      _cursor.close();
    }
  }

  /**
   * Reads id and name pairs into Warehouse objects, one per row in cursor order. The result is an
   * unmodifiable list that is empty when the select returns nothing. Only the aliases ColumnId and
   * ColumnName are looked up, so any select passed here must name its two output columns that way.
   */
  @Override
  public List<Warehouse> getWarehouses(String selectQuery) {
    // This is the same token guard as in the other methods. It runs before the database is
    // touched, so a rejected query never opens a cursor.
    if (selectQuery.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // As above, the cursor is obtained outside the try, and the finally block closes it whatever
    // the loop does.
    final Cursor _cursor = MainDbProvider.query(selectQuery);
    try {
      final List<Warehouse> _result = new ArrayList<Warehouse>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Both fields are filled through getString, so wId is handled as text on the model even when
      // the select produces a numeric id.
      final int _cursorIndexOfWId = MainDbProvider.getColumnIndex(_columnNames, "ColumnId");
      final int _cursorIndexOfWName = MainDbProvider.getColumnIndex(_columnNames, "ColumnName");
      // Each row yields one Warehouse. A NULL id or name is kept as null and the row is still
      // added, not skipped.
      while(_cursor.moveToNext()) {
        final Warehouse _item;
        _item = new Warehouse();
        final String _tmpWId;
        if (_cursor.isNull(_cursorIndexOfWId)) {
          _tmpWId = null;
        }
        else {
          _tmpWId = _cursor.getString(_cursorIndexOfWId);
        }
        _item.wId = _tmpWId;
        final String _tmpWName;
        if (_cursor.isNull(_cursorIndexOfWName)) {
          _tmpWName = null;
        }
        else {
          _tmpWName = _cursor.getString(_cursorIndexOfWName);
        }
        _item.wName = _tmpWName;
        _result.add(_item);
      }
      // The returned list is read-only, like the list from getInventorizationModels.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns the first row of the select as one InventorizationModel, or null when there are no
   * rows. Any later rows are ignored, so a select that matches several records yields whichever
   * one the cursor puts first.
   */
  @Override
  public InventorizationModel getInventorizationModel(String selectQuery) {
    // The token guard runs before the query, exactly as in the list method.
    if (selectQuery.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(selectQuery);
    try {
      final InventorizationModel _result;
      // moveToFirst both checks that a row exists and positions the cursor on it. Column names and
      // indexes are only resolved when there is a row to read.
      if(_cursor.moveToFirst()) {
        final String[] _columnNames = _cursor.getColumnNames();
        // These lookups and the field copies that follow repeat those in getInventorizationModels.
        // A column added to or renamed in one method must be changed in both to keep list reads
        // and single reads in step.
        final int _cursorIndexOfInvId = MainDbProvider.getColumnIndex(_columnNames, "WI_ID");
        final int _cursorIndexOfInventoryDate = MainDbProvider.getColumnIndex(_columnNames, "InventoryDate");
        final int _cursorIndexOfPosId = MainDbProvider.getColumnIndex(_columnNames, "POS_Id");
        final int _cursorIndexOfPosWarehouseId = MainDbProvider.getColumnIndex(_columnNames, "POSW_ID");
        final int _cursorIndexOfInvPeriodId = MainDbProvider.getColumnIndex(_columnNames, "InvPeriodId");
        final int _cursorIndexOfOrgStructureId = MainDbProvider.getColumnIndex(_columnNames, "OrgStructureID");
        final int _cursorIndexOfSessionId = MainDbProvider.getColumnIndex(_columnNames, "SessionId");
        final int _cursorIndexOfTConditionId = MainDbProvider.getColumnIndex(_columnNames, "TechnicalConditionID");
        final int _cursorIndexOfResult = MainDbProvider.getColumnIndex(_columnNames, "InventoryStatus");
        final int _cursorIndexOfMAbsentReason = MainDbProvider.getColumnIndex(_columnNames, "AbsentReason");
        final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
        final int _cursorIndexOfDlm = MainDbProvider.getColumnIndex(_columnNames, "DLM");
        final int _cursorIndexOfSerial = MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
        final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
        final int _cursorIndexOfIsSidesOk = MainDbProvider.getColumnIndex(_columnNames, "IsSidesOK");
        final int _cursorIndexOfAreScreenAndBrandOk = MainDbProvider.getColumnIndex(_columnNames, "AreScreenAndBrandOK");
        final int _cursorIndexOfIsBottomGridOnFront = MainDbProvider.getColumnIndex(_columnNames, "IsBottomGridOnFront");
        final int _cursorIndexOfAreDoorsOK = MainDbProvider.getColumnIndex(_columnNames, "AreDoorsOK");
        final int _cursorIndexOfShelvesAmount = MainDbProvider.getColumnIndex(_columnNames, "ShelvesAmmount");
        final int _cursorIndexOfAreShelvesOK = MainDbProvider.getColumnIndex(_columnNames, "AreShelvesOK");
        final int _cursorIndexOfShelveHoldersAmount = MainDbProvider.getColumnIndex(_columnNames, "ShelveHoldersAmmount");
        final int _cursorIndexOfIsClean = MainDbProvider.getColumnIndex(_columnNames, "IsClean");
        final int _cursorIndexOfIsPackedIsMarked = MainDbProvider.getColumnIndex(_columnNames, "IsPackedIsMarked");
        final int _cursorIndexOfIsCasingOk = MainDbProvider.getColumnIndex(_columnNames, "IsCasingOK");
        final int _cursorIndexOfHasPump = MainDbProvider.getColumnIndex(_columnNames, "HasPump");
        final int _cursorIndexOfHasBeerContour = MainDbProvider.getColumnIndex(_columnNames, "HasBeerContour");
        final int _cursorIndexOfNoBathDefects = MainDbProvider.getColumnIndex(_columnNames, "NoBathDefects");
        final int _cursorIndexOfHasCompressor = MainDbProvider.getColumnIndex(_columnNames, "HasCompressor");
        final int _cursorIndexOfPosName = MainDbProvider.getColumnIndex(_columnNames, "POS_Name");
        final int _cursorIndexOfScanCode = MainDbProvider.getColumnIndex(_columnNames, "ScanCode");
        final int _cursorIndexOfPosScanCode = MainDbProvider.getColumnIndex(_columnNames, "PosScanCode");
        final int _cursorIndexOfBtCode = MainDbProvider.getColumnIndex(_columnNames, "BT_Code");
        final int _cursorIndexOfNfcCode = MainDbProvider.getColumnIndex(_columnNames, "NFC_Code");
        final int _cursorIndexOfYearProduction = MainDbProvider.getColumnIndex(_columnNames, "YearProduction");
        final int _cursorIndexOfInitYearProduction = MainDbProvider.getColumnIndex(_columnNames, "InitialYearProduction");
        final int _cursorIndexOfPosGroupId = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Id");
        final int _cursorIndexOfPosGroupName = MainDbProvider.getColumnIndex(_columnNames, "POSGroup_Name");
        final int _cursorIndexOfPosTypeId = MainDbProvider.getColumnIndex(_columnNames, "POSType_ID");
        final int _cursorIndexOfPosTypeName = MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
        final int _cursorIndexOfPosBrandId = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_ID");
        final int _cursorIndexOfInitPosBrandId = MainDbProvider.getColumnIndex(_columnNames, "InitialPOSBrand_ID");
        final int _cursorIndexOfPosBrandName = MainDbProvider.getColumnIndex(_columnNames, "POSBrand_Name");
        final int _cursorIndexOfMBTIconMode = MainDbProvider.getColumnIndex(_columnNames, "BTIconMode");
        final int _cursorIndexOfMQRIconMode = MainDbProvider.getColumnIndex(_columnNames, "QRIconMode");
        final int _cursorIndexOfMHasContent = MainDbProvider.getColumnIndex(_columnNames, "hasContent");
        final int _cursorIndexOfTechnicalCondition = MainDbProvider.getColumnIndex(_columnNames, "TechnicalCond");
        final int _cursorIndexOfRecoveryDate = MainDbProvider.getColumnIndex(_columnNames, "RecoveryDate");
        final int _cursorIndexOfTechCondValue = MainDbProvider.getColumnIndex(_columnNames, "TechCondValue");
        // Fields are filled in the same order and with the same null and flag rules as the list
        // method. For example, a NULL AreDoorsOK gives areDoorsOK null, and a stored 0 gives
        // false.
        _result = new InventorizationModel();
        final String _tmpInvId;
        if (_cursor.isNull(_cursorIndexOfInvId)) {
          _tmpInvId = null;
        }
        else {
          _tmpInvId = _cursor.getString(_cursorIndexOfInvId);
        }
        _result.invId = _tmpInvId;
        final String _tmpInventoryDate;
        if (_cursor.isNull(_cursorIndexOfInventoryDate)) {
          _tmpInventoryDate = null;
        }
        else {
          _tmpInventoryDate = _cursor.getString(_cursorIndexOfInventoryDate);
        }
        _result.inventoryDate = _tmpInventoryDate;
        final Integer _tmpPosId;
        if (_cursor.isNull(_cursorIndexOfPosId)) {
          _tmpPosId = null;
        }
        else {
          _tmpPosId = _cursor.getInt(_cursorIndexOfPosId);
        }
        _result.posId = _tmpPosId;
        final String _tmpPosWarehouseId;
        if (_cursor.isNull(_cursorIndexOfPosWarehouseId)) {
          _tmpPosWarehouseId = null;
        }
        else {
          _tmpPosWarehouseId = _cursor.getString(_cursorIndexOfPosWarehouseId);
        }
        _result.posWarehouseId = _tmpPosWarehouseId;
        final String _tmpInvPeriodId;
        if (_cursor.isNull(_cursorIndexOfInvPeriodId)) {
          _tmpInvPeriodId = null;
        }
        else {
          _tmpInvPeriodId = _cursor.getString(_cursorIndexOfInvPeriodId);
        }
        _result.invPeriodId = _tmpInvPeriodId;
        final String _tmpOrgStructureId;
        if (_cursor.isNull(_cursorIndexOfOrgStructureId)) {
          _tmpOrgStructureId = null;
        }
        else {
          _tmpOrgStructureId = _cursor.getString(_cursorIndexOfOrgStructureId);
        }
        _result.orgStructureId = _tmpOrgStructureId;
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        }
        else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        _result.sessionId = _tmpSessionId;
        final Integer _tmpTConditionId;
        if (_cursor.isNull(_cursorIndexOfTConditionId)) {
          _tmpTConditionId = null;
        }
        else {
          _tmpTConditionId = _cursor.getInt(_cursorIndexOfTConditionId);
        }
        _result.tConditionId = _tmpTConditionId;
        // As in the list path, InventoryStatus is narrowed to Short and fills result.
        final Short _tmpResult;
        if (_cursor.isNull(_cursorIndexOfResult)) {
          _tmpResult = null;
        }
        else {
          _tmpResult = _cursor.getShort(_cursorIndexOfResult);
        }
        _result.result = _tmpResult;
        final Integer _tmpMAbsentReason;
        if (_cursor.isNull(_cursorIndexOfMAbsentReason)) {
          _tmpMAbsentReason = null;
        }
        else {
          _tmpMAbsentReason = _cursor.getInt(_cursorIndexOfMAbsentReason);
        }
        _result.mAbsentReason = _tmpMAbsentReason;
        // As in the list path, Status and DLM skip the isNull check and land in their fields
        // directly.
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.dlm = _cursor.getInt(_cursorIndexOfDlm);
        final String _tmpSerial;
        if (_cursor.isNull(_cursorIndexOfSerial)) {
          _tmpSerial = null;
        }
        else {
          _tmpSerial = _cursor.getString(_cursorIndexOfSerial);
        }
        _result.serial = _tmpSerial;
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        }
        else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        _result.comment = _tmpComment;
        final Boolean _tmpIsSidesOk;
        if (_cursor.isNull(_cursorIndexOfIsSidesOk)) {
          _tmpIsSidesOk = null;
        }
        else {
          final long _tmp;
          _tmp = _cursor.getLong(_cursorIndexOfIsSidesOk);
          _tmpIsSidesOk = _tmp != 0;
        }
        _result.isSidesOk = _tmpIsSidesOk;
        final Boolean _tmpAreScreenAndBrandOk;
        if (_cursor.isNull(_cursorIndexOfAreScreenAndBrandOk)) {
          _tmpAreScreenAndBrandOk = null;
        }
        else {
          final long _tmp_1;
          _tmp_1 = _cursor.getLong(_cursorIndexOfAreScreenAndBrandOk);
          _tmpAreScreenAndBrandOk = _tmp_1 != 0;
        }
        _result.areScreenAndBrandOk = _tmpAreScreenAndBrandOk;
        final Boolean _tmpIsBottomGridOnFront;
        if (_cursor.isNull(_cursorIndexOfIsBottomGridOnFront)) {
          _tmpIsBottomGridOnFront = null;
        }
        else {
          final long _tmp_2;
          _tmp_2 = _cursor.getLong(_cursorIndexOfIsBottomGridOnFront);
          _tmpIsBottomGridOnFront = _tmp_2 != 0;
        }
        _result.isBottomGridOnFront = _tmpIsBottomGridOnFront;
        final Boolean _tmpAreDoorsOK;
        if (_cursor.isNull(_cursorIndexOfAreDoorsOK)) {
          _tmpAreDoorsOK = null;
        }
        else {
          final long _tmp_3;
          _tmp_3 = _cursor.getLong(_cursorIndexOfAreDoorsOK);
          _tmpAreDoorsOK = _tmp_3 != 0;
        }
        _result.areDoorsOK = _tmpAreDoorsOK;
        final Integer _tmpShelvesAmount;
        if (_cursor.isNull(_cursorIndexOfShelvesAmount)) {
          _tmpShelvesAmount = null;
        }
        else {
          _tmpShelvesAmount = _cursor.getInt(_cursorIndexOfShelvesAmount);
        }
        _result.shelvesAmount = _tmpShelvesAmount;
        final Boolean _tmpAreShelvesOK;
        if (_cursor.isNull(_cursorIndexOfAreShelvesOK)) {
          _tmpAreShelvesOK = null;
        }
        else {
          final long _tmp_4;
          _tmp_4 = _cursor.getLong(_cursorIndexOfAreShelvesOK);
          _tmpAreShelvesOK = _tmp_4 != 0;
        }
        _result.areShelvesOK = _tmpAreShelvesOK;
        final Integer _tmpShelveHoldersAmount;
        if (_cursor.isNull(_cursorIndexOfShelveHoldersAmount)) {
          _tmpShelveHoldersAmount = null;
        }
        else {
          _tmpShelveHoldersAmount = _cursor.getInt(_cursorIndexOfShelveHoldersAmount);
        }
        _result.shelveHoldersAmount = _tmpShelveHoldersAmount;
        final Boolean _tmpIsClean;
        if (_cursor.isNull(_cursorIndexOfIsClean)) {
          _tmpIsClean = null;
        }
        else {
          final long _tmp_5;
          _tmp_5 = _cursor.getLong(_cursorIndexOfIsClean);
          _tmpIsClean = _tmp_5 != 0;
        }
        _result.isClean = _tmpIsClean;
        final Boolean _tmpIsPackedIsMarked;
        if (_cursor.isNull(_cursorIndexOfIsPackedIsMarked)) {
          _tmpIsPackedIsMarked = null;
        }
        else {
          final long _tmp_6;
          _tmp_6 = _cursor.getLong(_cursorIndexOfIsPackedIsMarked);
          _tmpIsPackedIsMarked = _tmp_6 != 0;
        }
        _result.isPackedIsMarked = _tmpIsPackedIsMarked;
        final Boolean _tmpIsCasingOk;
        if (_cursor.isNull(_cursorIndexOfIsCasingOk)) {
          _tmpIsCasingOk = null;
        }
        else {
          final long _tmp_7;
          _tmp_7 = _cursor.getLong(_cursorIndexOfIsCasingOk);
          _tmpIsCasingOk = _tmp_7 != 0;
        }
        _result.isCasingOk = _tmpIsCasingOk;
        final Boolean _tmpHasPump;
        if (_cursor.isNull(_cursorIndexOfHasPump)) {
          _tmpHasPump = null;
        }
        else {
          final long _tmp_8;
          _tmp_8 = _cursor.getLong(_cursorIndexOfHasPump);
          _tmpHasPump = _tmp_8 != 0;
        }
        _result.hasPump = _tmpHasPump;
        final Boolean _tmpHasBeerContour;
        if (_cursor.isNull(_cursorIndexOfHasBeerContour)) {
          _tmpHasBeerContour = null;
        }
        else {
          final long _tmp_9;
          _tmp_9 = _cursor.getLong(_cursorIndexOfHasBeerContour);
          _tmpHasBeerContour = _tmp_9 != 0;
        }
        _result.hasBeerContour = _tmpHasBeerContour;
        final Boolean _tmpNoBathDefects;
        if (_cursor.isNull(_cursorIndexOfNoBathDefects)) {
          _tmpNoBathDefects = null;
        }
        else {
          final long _tmp_10;
          _tmp_10 = _cursor.getLong(_cursorIndexOfNoBathDefects);
          _tmpNoBathDefects = _tmp_10 != 0;
        }
        _result.noBathDefects = _tmpNoBathDefects;
        final Boolean _tmpHasCompressor;
        if (_cursor.isNull(_cursorIndexOfHasCompressor)) {
          _tmpHasCompressor = null;
        }
        else {
          final long _tmp_11;
          _tmp_11 = _cursor.getLong(_cursorIndexOfHasCompressor);
          _tmpHasCompressor = _tmp_11 != 0;
        }
        _result.hasCompressor = _tmpHasCompressor;
        final String _tmpPosName;
        if (_cursor.isNull(_cursorIndexOfPosName)) {
          _tmpPosName = null;
        }
        else {
          _tmpPosName = _cursor.getString(_cursorIndexOfPosName);
        }
        _result.posName = _tmpPosName;
        final String _tmpScanCode;
        if (_cursor.isNull(_cursorIndexOfScanCode)) {
          _tmpScanCode = null;
        }
        else {
          _tmpScanCode = _cursor.getString(_cursorIndexOfScanCode);
        }
        _result.scanCode = _tmpScanCode;
        final String _tmpPosScanCode;
        if (_cursor.isNull(_cursorIndexOfPosScanCode)) {
          _tmpPosScanCode = null;
        }
        else {
          _tmpPosScanCode = _cursor.getString(_cursorIndexOfPosScanCode);
        }
        _result.posScanCode = _tmpPosScanCode;
        final String _tmpBtCode;
        if (_cursor.isNull(_cursorIndexOfBtCode)) {
          _tmpBtCode = null;
        }
        else {
          _tmpBtCode = _cursor.getString(_cursorIndexOfBtCode);
        }
        _result.btCode = _tmpBtCode;
        final String _tmpNfcCode;
        if (_cursor.isNull(_cursorIndexOfNfcCode)) {
          _tmpNfcCode = null;
        }
        else {
          _tmpNfcCode = _cursor.getString(_cursorIndexOfNfcCode);
        }
        _result.nfcCode = _tmpNfcCode;
        final Double _tmpYearProduction;
        if (_cursor.isNull(_cursorIndexOfYearProduction)) {
          _tmpYearProduction = null;
        }
        else {
          _tmpYearProduction = _cursor.getDouble(_cursorIndexOfYearProduction);
        }
        _result.yearProduction = _tmpYearProduction;
        final Double _tmpInitYearProduction;
        if (_cursor.isNull(_cursorIndexOfInitYearProduction)) {
          _tmpInitYearProduction = null;
        }
        else {
          _tmpInitYearProduction = _cursor.getDouble(_cursorIndexOfInitYearProduction);
        }
        _result.initYearProduction = _tmpInitYearProduction;
        final String _tmpPosGroupId;
        if (_cursor.isNull(_cursorIndexOfPosGroupId)) {
          _tmpPosGroupId = null;
        }
        else {
          _tmpPosGroupId = _cursor.getString(_cursorIndexOfPosGroupId);
        }
        _result.posGroupId = _tmpPosGroupId;
        final String _tmpPosGroupName;
        if (_cursor.isNull(_cursorIndexOfPosGroupName)) {
          _tmpPosGroupName = null;
        }
        else {
          _tmpPosGroupName = _cursor.getString(_cursorIndexOfPosGroupName);
        }
        _result.posGroupName = _tmpPosGroupName;
        final Integer _tmpPosTypeId;
        if (_cursor.isNull(_cursorIndexOfPosTypeId)) {
          _tmpPosTypeId = null;
        }
        else {
          _tmpPosTypeId = _cursor.getInt(_cursorIndexOfPosTypeId);
        }
        _result.posTypeId = _tmpPosTypeId;
        final String _tmpPosTypeName;
        if (_cursor.isNull(_cursorIndexOfPosTypeName)) {
          _tmpPosTypeName = null;
        }
        else {
          _tmpPosTypeName = _cursor.getString(_cursorIndexOfPosTypeName);
        }
        _result.posTypeName = _tmpPosTypeName;
        final Integer _tmpPosBrandId;
        if (_cursor.isNull(_cursorIndexOfPosBrandId)) {
          _tmpPosBrandId = null;
        }
        else {
          _tmpPosBrandId = _cursor.getInt(_cursorIndexOfPosBrandId);
        }
        _result.posBrandId = _tmpPosBrandId;
        final Integer _tmpInitPosBrandId;
        if (_cursor.isNull(_cursorIndexOfInitPosBrandId)) {
          _tmpInitPosBrandId = null;
        }
        else {
          _tmpInitPosBrandId = _cursor.getInt(_cursorIndexOfInitPosBrandId);
        }
        _result.initPosBrandId = _tmpInitPosBrandId;
        final String _tmpPosBrandName;
        if (_cursor.isNull(_cursorIndexOfPosBrandName)) {
          _tmpPosBrandName = null;
        }
        else {
          _tmpPosBrandName = _cursor.getString(_cursorIndexOfPosBrandName);
        }
        _result.posBrandName = _tmpPosBrandName;
        // These four fields are again read as plain ints, so they never come back null.
        _result.mBTIconMode = _cursor.getInt(_cursorIndexOfMBTIconMode);
        _result.mQRIconMode = _cursor.getInt(_cursorIndexOfMQRIconMode);
        _result.mHasContent = _cursor.getInt(_cursorIndexOfMHasContent);
        _result.technicalCondition = _cursor.getInt(_cursorIndexOfTechnicalCondition);
        final Double _tmpRecoveryDate;
        if (_cursor.isNull(_cursorIndexOfRecoveryDate)) {
          _tmpRecoveryDate = null;
        }
        else {
          _tmpRecoveryDate = _cursor.getDouble(_cursorIndexOfRecoveryDate);
        }
        _result.recoveryDate = _tmpRecoveryDate;
        final String _tmpTechCondValue;
        if (_cursor.isNull(_cursorIndexOfTechCondValue)) {
          _tmpTechCondValue = null;
        }
        else {
          _tmpTechCondValue = _cursor.getString(_cursorIndexOfTechCondValue);
        }
        _result.techCondValue = _tmpTechCondValue;
      } else {
        // An empty result gives a null return, not an empty model, so callers must test for null
        // before reading any field.
        _result = null;
      }
      // The return sits inside the try, so the finally close runs after the result is chosen. The
      // model holds copied values and does not depend on the open cursor.
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Collects the first column of every row as a String, whatever that column is called, and
   * returns the values in cursor order as an unmodifiable list. Duplicate values are kept as
   * separate entries and NULL cells become null entries. A caller that wants distinct, non-null
   * values has to filter them itself.
   */
  @Override
  public List<String> getListSerialNo(String selectQuery) {
    // The guard checks the raw text, so a token inside a quoted literal, such as 'x :ab: y', also
    // causes the query to be refused.
    if (selectQuery.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(selectQuery);
    try {
      final List<String> _result = new ArrayList<String>();
      // Column 0 is read by position, so the select must put the wanted value first. Any further
      // columns are ignored, and an empty result gives an empty list.
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        }
        else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      // The list is wrapped as read-only before it is returned.
      return Collections.unmodifiableList(_result);
    } finally {
      // The cursor is closed in finally here too, so a failure while reading a row does not leave
      // it open.
      _cursor.close();
    }
  }
}
