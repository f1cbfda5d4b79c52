/*
 * Maps SQL results from the main database to three equipment models: one short record, a list of
 * full records, and one info record. All three methods follow the same steps. Each rejects a query
 * that still holds a colon-wrapped placeholder, then runs it through MainDbProvider.query inside
 * try-with-resources so the cursor always closes. It resolves column indices once from the
 * cursor's column names and copies values into a new model. The two single-record methods read
 * only the first row and return null when there is none, while the list method walks every row.
 */
package com.solroren.dbProviders.mainDb.pos;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Returned by PosDao.get; it keeps no fields between calls, so each method depends only on its
 * query string.
 */
final class PosDao_Impl extends PosDao {

    /**
     * Builds one PosEquipmentShortModel from the first result row; further rows are ignored and an
     * empty result returns null. The query must not be null, since matches is called on it before
     * anything else.
     */
    @Override
    public PosEquipmentShortModel getPosEquipmentShortModel(String query) {
        // Replacement Condition Checker:
        boolean haveUnmetConditions = query.matches(".*:[A-Za-z]\\w+:.*");
        // The whole query must match, so a placeholder such as :posId: anywhere in it leads to the
        // exception below and the database is never queried; a colon followed by a digit, as in
        // 10:15:00, does not trigger it.
        if (haveUnmetConditions) {
            // IllegalArgumentException is unchecked, so it reaches the caller without being
            // declared.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // Run main query:
        try (Cursor cursor = MainDbProvider.query(query)) {
            // Map cursor to object:
            if (cursor.moveToFirst()) {
                // Indices are resolved only after moveToFirst succeeds, so an empty result skips
                // the column lookup entirely.
                int _indexMPosId, _indexMPosName, _indexMInventNo, _indexMSerialNo, _indexMIsInventory, _indexMTechnicalConditionID;

                // Try to read column names only from column names list:
                String[] columnNames = cursor.getColumnNames();
                // The id column is named POS_Id here but POS_ID in the other two methods, so the
                // query's alias has to fit the name used by the method it is passed to.
                _indexMPosId = MainDbProvider.getColumnIndex(columnNames, "POS_Id");
                _indexMPosName = MainDbProvider.getColumnIndex(columnNames, "POS_Name");
                _indexMInventNo = MainDbProvider.getColumnIndex(columnNames, "Invent_No");
                _indexMSerialNo = MainDbProvider.getColumnIndex(columnNames, "Serial_No");
                // mIsInventory is filled from this column as null for SQL NULL, false for 0 and
                // true for any other value such as 1 or 2; in the other two methods IsInvent has
                // no null guard and maps straight to true or false.
                _indexMIsInventory = MainDbProvider.getColumnIndex(columnNames, "IsInvent");
                // This method reads the TechnicalCondition column with getInt into
                // mTechnicalConditionID, while getPosEquipmentModels reads TechnicalCondition as
                // text and takes the id from a separate TechnicalConditionID column.
                _indexMTechnicalConditionID = MainDbProvider.getColumnIndex(columnNames, "TechnicalCondition");

                // Instantiate object and set values:
                PosEquipmentShortModel item = new PosEquipmentShortModel();

                // Set value to mPosId:
                item.mPosId = cursor.getInt(_indexMPosId);

                // Set value to mPosName:
                item.mPosName = cursor.isNull(_indexMPosName) ? null : cursor.getString(_indexMPosName);

                // Set value to mInventNo:
                item.mInventNo = cursor.isNull(_indexMInventNo) ? null : cursor.getString(_indexMInventNo);

                // Set value to mSerialNo:
                item.mSerialNo = cursor.isNull(_indexMSerialNo) ? null : cursor.getString(_indexMSerialNo);

                // Set value to mIsInventory:
                item.mIsInventory = cursor.isNull(_indexMIsInventory) ? null : cursor.getLong(_indexMIsInventory) != 0;

                // Set value to mTechnicalConditionID:
                item.mTechnicalConditionID = cursor.getInt(_indexMTechnicalConditionID);

                // Return mapped object:
                return item;
            }

            // Return null value:
            return null;
        }
    }

    /**
     * Maps every result row to a PosEquipmentModel in cursor order and returns them as an
     * unmodifiable list; an empty result gives an empty list, never null, and a null query throws
     * NullPointerException at the placeholder check.
     */
    @Override
    public List<PosEquipmentModel> getPosEquipmentModels(String query) {
        // Replacement Condition Checker:
        boolean haveUnmetConditions = query.matches(".*:[A-Za-z]\\w+:.*");
        // Same whole-string placeholder test as the other methods: a query still holding, for
        // example, :olId: is refused before it reaches the database.
        if (haveUnmetConditions) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // Run main query:
        try (Cursor cursor = MainDbProvider.query(query)) {
            // Map cursor to object:
            List<PosEquipmentModel> itemList = new ArrayList<>();
            // Lookup happens once before the loop, so each column name is resolved a single time
            // however many rows the cursor holds.
            int _indexMPosId, _indexMPosName, _indexMPosBrandName, _indexMInitialQTY, _indexMCurrentQTY,
                    _indexMInstalledQTY, _indexMRemovedQTY, _indexMOrderedQTY, _indexMConfirmedQTY,
                    _indexMInstalledDate, _indexMOrderedDate, _indexMIsInventory, _indexMIsConcurrent,
                    _indexMIsNew, _indexMInventNo, _indexMSerialNo, _indexMScanCode, _indexMNfcCode,
                    _indexMContractNo, _indexMContractDateFrom, _indexMContractDateTo, _indexMUnconfirmedReasonId,
                    _indexMUnconfirmedReasonValue, _indexMWOrderNo, _indexMPosType, _indexMIssueDate,
                    _indexMTechnicalCondition, _indexMTechnicalConditionID, _indexMIsBLERecognized,
                    _indexMIsQRAvailable, _indexMPosInAnotherOutlet, _indexMIsQRRecognized, _indexMPosStatus,
                    _indexMInstalledEnabled, _indexMRemovedEnabled, _indexMOrderedEnabled, _indexMConfirmedEnabled;

            // Try to read column names only from column names list:
            String[] columnNames = cursor.getColumnNames();
            _indexMPosId = MainDbProvider.getColumnIndex(columnNames, "POS_ID");
            _indexMPosName = MainDbProvider.getColumnIndex(columnNames, "POS_Name");
            _indexMPosBrandName = MainDbProvider.getColumnIndex(columnNames, "POSBrand_Name");
            // The six quantity columns from InitialQty to ConfirmedQty are read with getString, so
            // the model receives their text form, and SQL NULL stays null.
            _indexMInitialQTY = MainDbProvider.getColumnIndex(columnNames, "InitialQty");
            _indexMCurrentQTY = MainDbProvider.getColumnIndex(columnNames, "CurrentQty");
            _indexMInstalledQTY = MainDbProvider.getColumnIndex(columnNames, "InstalledQty");
            _indexMRemovedQTY = MainDbProvider.getColumnIndex(columnNames, "RemovedQty");
            _indexMOrderedQTY = MainDbProvider.getColumnIndex(columnNames, "OrderedQty");
            _indexMConfirmedQTY = MainDbProvider.getColumnIndex(columnNames, "ConfirmedQty");
            // LastSetupDate and LastOrderDate feed mInstalledDate and mOrderedDate; dates are
            // copied as strings without parsing, so their format is whatever the query returns.
            _indexMInstalledDate = MainDbProvider.getColumnIndex(columnNames, "LastSetupDate");
            _indexMOrderedDate = MainDbProvider.getColumnIndex(columnNames, "LastOrderDate");
            _indexMIsInventory = MainDbProvider.getColumnIndex(columnNames, "IsInvent");
            _indexMIsConcurrent = MainDbProvider.getColumnIndex(columnNames, "IsConcurrent");
            _indexMIsNew = MainDbProvider.getColumnIndex(columnNames, "IsNew");
            _indexMInventNo = MainDbProvider.getColumnIndex(columnNames, "Invent_No");
            _indexMSerialNo = MainDbProvider.getColumnIndex(columnNames, "Serial_No");
            _indexMScanCode = MainDbProvider.getColumnIndex(columnNames, "ScanCode");
            _indexMNfcCode = MainDbProvider.getColumnIndex(columnNames, "NFC_Code");
            _indexMContractNo = MainDbProvider.getColumnIndex(columnNames, "OlContractNo");
            // The StartDate and EndDate columns become the contract dates mContractDateFrom and
            // mContractDateTo, so the query has to alias the contract period to these names.
            _indexMContractDateFrom = MainDbProvider.getColumnIndex(columnNames, "StartDate");
            _indexMContractDateTo = MainDbProvider.getColumnIndex(columnNames, "EndDate");
            // UnconfirmedReason_Id is read with getInt and no isNull check, so SQL NULL is not
            // carried through as null, whereas UnconfirmedReasonValue keeps NULL as null.
            _indexMUnconfirmedReasonId = MainDbProvider.getColumnIndex(columnNames, "UnconfirmedReason_Id");
            _indexMUnconfirmedReasonValue = MainDbProvider.getColumnIndex(columnNames, "UnconfirmedReasonValue");
            _indexMWOrderNo = MainDbProvider.getColumnIndex(columnNames, "WOrderNo");
            _indexMPosType = MainDbProvider.getColumnIndex(columnNames, "POSType_Name");
            // YearProduction fills mIssueDate as a string.
            _indexMIssueDate = MainDbProvider.getColumnIndex(columnNames, "YearProduction");
            _indexMTechnicalCondition = MainDbProvider.getColumnIndex(columnNames, "TechnicalCondition");
            _indexMTechnicalConditionID = MainDbProvider.getColumnIndex(columnNames, "TechnicalConditionID");
            // isBLERecognized is the only flag here read behind an isNull check, so
            // mIsBLERecognized can be null, false or true; isQRAvailable, posInAnotherOutlet,
            // isQRRecognized and the four Enabled flags map any non-zero value to true and zero to
            // false.
            _indexMIsBLERecognized = MainDbProvider.getColumnIndex(columnNames, "isBLERecognized");
            _indexMIsQRAvailable = MainDbProvider.getColumnIndex(columnNames, "isQRAvailable");
            _indexMPosInAnotherOutlet = MainDbProvider.getColumnIndex(columnNames, "posInAnotherOutlet");
            _indexMIsQRRecognized = MainDbProvider.getColumnIndex(columnNames, "isQRRecognized");
            // POS_Status is read with getInt into mPosStatus without an isNull check.
            _indexMPosStatus = MainDbProvider.getColumnIndex(columnNames, "POS_Status");
            _indexMInstalledEnabled = MainDbProvider.getColumnIndex(columnNames, "InstalledEnabled");
            _indexMRemovedEnabled = MainDbProvider.getColumnIndex(columnNames, "RemovedEnabled");
            _indexMOrderedEnabled = MainDbProvider.getColumnIndex(columnNames, "OrderedEnabled");
            _indexMConfirmedEnabled = MainDbProvider.getColumnIndex(columnNames, "ConfirmedEnabled");

            // The first moveToNext lands on row one and the loop stops after the last row; each
            // pass creates a new model, so no values carry over between rows.
            while (cursor.moveToNext()) {
                // Instantiate object and set values:
                PosEquipmentModel item = new PosEquipmentModel();

                // Set value to mPosId:
                item.mPosId = cursor.getInt(_indexMPosId);

                // Set value to mPosName:
                item.mPosName = cursor.isNull(_indexMPosName) ? null : cursor.getString(_indexMPosName);

                // Set value to mPosBrandName:
                item.mPosBrandName = cursor.isNull(_indexMPosBrandName) ? null : cursor.getString(_indexMPosBrandName);

                // Set value to mInitialQTY:
                item.mInitialQTY = cursor.isNull(_indexMInitialQTY) ? null : cursor.getString(_indexMInitialQTY);

                // Set value to mCurrentQTY:
                item.mCurrentQTY = cursor.isNull(_indexMCurrentQTY) ? null : cursor.getString(_indexMCurrentQTY);

                // Set value to mInstalledQTY:
                item.mInstalledQTY = cursor.isNull(_indexMInstalledQTY) ? null : cursor.getString(_indexMInstalledQTY);

                // Set value to mRemovedQTY:
                item.mRemovedQTY = cursor.isNull(_indexMRemovedQTY) ? null : cursor.getString(_indexMRemovedQTY);

                // Set value to mOrderedQTY:
                item.mOrderedQTY = cursor.isNull(_indexMOrderedQTY) ? null : cursor.getString(_indexMOrderedQTY);

                // Set value to mConfirmedQTY:
                item.mConfirmedQTY = cursor.isNull(_indexMConfirmedQTY) ? null : cursor.getString(_indexMConfirmedQTY);

                // Set value to mInstalledDate:
                item.mInstalledDate = cursor.isNull(_indexMInstalledDate) ? null : cursor.getString(_indexMInstalledDate);

                // Set value to mOrderedDate:
                item.mOrderedDate = cursor.isNull(_indexMOrderedDate) ? null : cursor.getString(_indexMOrderedDate);

                // Set value to mIsInventory:
                item.mIsInventory = cursor.getLong(_indexMIsInventory) != 0;

                // Set value to mIsConcurrent:
                item.mIsConcurrent = cursor.getLong(_indexMIsConcurrent) != 0;

                // Set value to mIsNew:
                item.mIsNew = cursor.getLong(_indexMIsNew) != 0;

                // Set value to mInventNo:
                item.mInventNo = cursor.isNull(_indexMInventNo) ? null : cursor.getString(_indexMInventNo);

                // Set value to mSerialNo:
                item.mSerialNo = cursor.isNull(_indexMSerialNo) ? null : cursor.getString(_indexMSerialNo);

                // Set value to mScanCode:
                item.mScanCode = cursor.isNull(_indexMScanCode) ? null : cursor.getString(_indexMScanCode);

                // Set value to mNfcCode:
                item.mNfcCode = cursor.isNull(_indexMNfcCode) ? null : cursor.getString(_indexMNfcCode);

                // Set value to mContractNo:
                item.mContractNo = cursor.isNull(_indexMContractNo) ? null : cursor.getString(_indexMContractNo);

                // Set value to mContractDateFrom:
                item.mContractDateFrom = cursor.isNull(_indexMContractDateFrom) ? null : cursor.getString(_indexMContractDateFrom);

                // Set value to mContractDateTo:
                item.mContractDateTo = cursor.isNull(_indexMContractDateTo) ? null : cursor.getString(_indexMContractDateTo);

                // Set value to mUnconfirmedReasonId:
                item.mUnconfirmedReasonId = cursor.getInt(_indexMUnconfirmedReasonId);

                // Set value to mUnconfirmedReasonValue:
                item.mUnconfirmedReasonValue = cursor.isNull(_indexMUnconfirmedReasonValue) ? null : cursor.getString(_indexMUnconfirmedReasonValue);

                // Set value to mWOrderNo:
                item.mWOrderNo = cursor.isNull(_indexMWOrderNo) ? null : cursor.getString(_indexMWOrderNo);

                // Set value to mPosType:
                item.mPosType = cursor.isNull(_indexMPosType) ? null : cursor.getString(_indexMPosType);

                // Set value to mIssueDate:
                item.mIssueDate = cursor.isNull(_indexMIssueDate) ? null : cursor.getString(_indexMIssueDate);

                // Set value to mTechnicalCondition:
                item.mTechnicalCondition = cursor.isNull(_indexMTechnicalCondition) ? null : cursor.getString(_indexMTechnicalCondition);

                // Set value to mTechnicalConditionID:
                item.mTechnicalConditionID = cursor.getInt(_indexMTechnicalConditionID);

                // Set value to mIsBLERecognized:
                item.mIsBLERecognized = cursor.isNull(_indexMIsBLERecognized) ? null : cursor.getLong(_indexMIsBLERecognized) != 0;

                // Set value to mIsQRAvailable:
                item.mIsQRAvailable = cursor.getLong(_indexMIsQRAvailable) != 0;

                // Set value to mPosInAnotherOutlet:
                item.mPosInAnotherOutlet = cursor.getLong(_indexMPosInAnotherOutlet) != 0;

                // Set value to mIsQRRecognized:
                item.mIsQRRecognized = cursor.getLong(_indexMIsQRRecognized) != 0;

                // Set value to mPosStatus:
                item.mPosStatus = cursor.getInt(_indexMPosStatus);

                // Set value to mInstalledEnabled:
                item.mInstalledEnabled = cursor.getLong(_indexMInstalledEnabled) != 0;

                // Set value to mRemovedEnabled:
                item.mRemovedEnabled = cursor.getLong(_indexMRemovedEnabled) != 0;

                // Set value to mOrderedEnabled:
                item.mOrderedEnabled = cursor.getLong(_indexMOrderedEnabled) != 0;

                // Set value to mConfirmedEnabled:
                item.mConfirmedEnabled = cursor.getLong(_indexMConfirmedEnabled) != 0;

                // Items are added in cursor order; the list is wrapped as unmodifiable once the
                // loop ends, and the cursor closes when the try block returns.
                itemList.add(item);
            }

            // Return merged list:
            return Collections.unmodifiableList(itemList);
        }
    }

    /**
     * Builds one EquipmentInfoModel from the first result row, ignoring any others, and returns
     * null when the query yields no rows. It reads a subset of the list method's columns plus
     * UPLName.
     */
    @Override
    public EquipmentInfoModel getEquipmentInfoModel(String query) {
        // Replacement Condition Checker:
        boolean haveUnmetConditions = query.matches(".*:[A-Za-z]\\w+:.*");
        // Refuses a query that still holds a placeholder such as :posId:, using the same
        // whole-string pattern as the other methods.
        if (haveUnmetConditions) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // Run main query:
        try (Cursor cursor = MainDbProvider.query(query)) {
            // Map cursor to object:
            if (cursor.moveToFirst()) {
                // Declared and resolved inside the moveToFirst branch, so an empty result never
                // reaches the column lookup.
                int _indexMPosId, _indexMPosName, _indexMPosBrandName, _indexMPosTypeName, _indexMIsInventory,
                        _indexMSerialNo, _indexMScanCode, _indexMNfcCode, _indexMInventNo, _indexMInstalledDate,
                        _indexMOrderedDate, _indexMContractNo, _indexMContractDateFrom, _indexMContractDateTo,
                        _indexMTechnicalCondition, _indexMIsConcurrent, _indexMUplName;

                // Try to read column names only from column names list:
                String[] columnNames = cursor.getColumnNames();
                _indexMPosId = MainDbProvider.getColumnIndex(columnNames, "POS_ID");
                _indexMPosName = MainDbProvider.getColumnIndex(columnNames, "POS_Name");
                _indexMPosBrandName = MainDbProvider.getColumnIndex(columnNames, "POSBrand_Name");
                _indexMPosTypeName = MainDbProvider.getColumnIndex(columnNames, "POSType_Name");
                // IsInvent and IsConcurrent are read without an isNull check and become plain true
                // or false, any non-zero value counting as true; the concurrency flag lands in the
                // field isConcurrent, which has no m prefix.
                _indexMIsInventory = MainDbProvider.getColumnIndex(columnNames, "IsInvent");
                _indexMSerialNo = MainDbProvider.getColumnIndex(columnNames, "Serial_No");
                _indexMScanCode = MainDbProvider.getColumnIndex(columnNames, "ScanCode");
                _indexMNfcCode = MainDbProvider.getColumnIndex(columnNames, "NFC_Code");
                _indexMInventNo = MainDbProvider.getColumnIndex(columnNames, "Invent_No");
                _indexMInstalledDate = MainDbProvider.getColumnIndex(columnNames, "LastSetupDate");
                _indexMOrderedDate = MainDbProvider.getColumnIndex(columnNames, "LastOrderDate");
                _indexMContractNo = MainDbProvider.getColumnIndex(columnNames, "OlContractNo");
                // As in getPosEquipmentModels, StartDate and EndDate are taken as the contract
                // period and copied as strings.
                _indexMContractDateFrom = MainDbProvider.getColumnIndex(columnNames, "StartDate");
                _indexMContractDateTo = MainDbProvider.getColumnIndex(columnNames, "EndDate");
                _indexMTechnicalCondition = MainDbProvider.getColumnIndex(columnNames, "TechnicalCondition");
                _indexMIsConcurrent = MainDbProvider.getColumnIndex(columnNames, "IsConcurrent");
                // UPLName is the one column this method reads that neither of the other two
                // methods uses; SQL NULL stays null in mUplName.
                _indexMUplName = MainDbProvider.getColumnIndex(columnNames, "UPLName");

                // Instantiate object and set values:
                EquipmentInfoModel item = new EquipmentInfoModel();

                // Set value to mPosId:
                item.mPosId = cursor.getInt(_indexMPosId);

                // Set value to mPosName:
                item.mPosName = cursor.isNull(_indexMPosName) ? null : cursor.getString(_indexMPosName);

                // Set value to mPosBrandName:
                item.mPosBrandName = cursor.isNull(_indexMPosBrandName) ? null : cursor.getString(_indexMPosBrandName);

                // Set value to mPosTypeName:
                item.mPosTypeName = cursor.isNull(_indexMPosTypeName) ? null : cursor.getString(_indexMPosTypeName);

                // Set value to mIsInventory:
                item.mIsInventory = cursor.getLong(_indexMIsInventory) != 0;

                // Set value to mSerialNo:
                item.mSerialNo = cursor.isNull(_indexMSerialNo) ? null : cursor.getString(_indexMSerialNo);

                // Set value to mScanCode:
                item.mScanCode = cursor.isNull(_indexMScanCode) ? null : cursor.getString(_indexMScanCode);

                // Set value to mNfcCode:
                item.mNfcCode = cursor.isNull(_indexMNfcCode) ? null : cursor.getString(_indexMNfcCode);

                // Set value to mInventNo:
                item.mInventNo = cursor.isNull(_indexMInventNo) ? null : cursor.getString(_indexMInventNo);

                // Set value to mInstalledDate:
                item.mInstalledDate = cursor.isNull(_indexMInstalledDate) ? null : cursor.getString(_indexMInstalledDate);

                // Set value to mOrderedDate:
                item.mOrderedDate = cursor.isNull(_indexMOrderedDate) ? null : cursor.getString(_indexMOrderedDate);

                // Set value to mContractNo:
                item.mContractNo = cursor.isNull(_indexMContractNo) ? null : cursor.getString(_indexMContractNo);

                // Set value to mContractDateFrom:
                item.mContractDateFrom = cursor.isNull(_indexMContractDateFrom) ? null : cursor.getString(_indexMContractDateFrom);

                // Set value to mContractDateTo:
                item.mContractDateTo = cursor.isNull(_indexMContractDateTo) ? null : cursor.getString(_indexMContractDateTo);

                // Set value to mTechnicalCondition:
                item.mTechnicalCondition = cursor.isNull(_indexMTechnicalCondition) ? null : cursor.getString(_indexMTechnicalCondition);

                // Set value to isConcurrent:
                item.isConcurrent = cursor.getLong(_indexMIsConcurrent) != 0;

                // Set value to mUplName:
                item.mUplName = cursor.isNull(_indexMUplName) ? null : cursor.getString(_indexMUplName);

                // Return mapped object:
                return item;
            }

            // Return null value:
            return null;
        }
    }
}
