/*
 * Runs raw SQL through MainDbProvider and maps cursor rows into model objects. Every method
 * follows the same order: reject a query that still holds a :name: placeholder, run it, resolve
 * each needed column index once from the column names, then read rows by index. String columns
 * keep SQL NULL as null, while int and double columns are read directly. List methods return an
 * unmodifiable list that is empty when no rows match, while the single-row method returns null.
 * The cursor is closed on both success and failure, and a failure while closing is attached to the
 * original exception as suppressed.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Package-private, so code outside this package reaches it only through MerchDao.get().
 */
final class MerchDao_Impl extends MerchDao {
    MerchDao_Impl() {
    }

    /**
     * The placeholder regex needs a letter and then at least one more word character between two
     * colons, so a query containing ":visitId:" is rejected, while ":a:" or ":5x:" pass through
     * untouched.
     */
    @Override
    public List<MerchandisingStandardModel> getMerchandisingStandardModels(String query) {
        // Reject queries that still contain unreplaced :name: placeholders
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            // Thrown before any database access, so no cursor is opened and nothing needs closing.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // The string is passed on unchanged; this class binds no parameters, so all values must
        // already be substituted by the caller.
        Cursor cursor = MainDbProvider.query(query);
        try {
            // Raw ArrayList holding only MerchandisingStandardModel objects; it is wrapped as a
            // typed unmodifiable list after the loop.
            ArrayList arrayList = new ArrayList();
            String[] columnNames = cursor.getColumnNames();
            // Indices are resolved by name once before the loop rather than per row, so the
            // mapping does not depend on column order in the SELECT.
            int fpStdIdIndex = MainDbProvider.getColumnIndex(columnNames, "FpStdId");
            int headerNameIndex = MainDbProvider.getColumnIndex(columnNames, "HeaderName");
            int fpStdNameIndex = MainDbProvider.getColumnIndex(columnNames, "FpStdName");
            // FpStdImg is read as an int into mFpStdHasContent, not as image data.
            int fpStdImgIndex = MainDbProvider.getColumnIndex(columnNames, "FpStdImg");
            // BeginTime and EndTime are read as doubles; MerchandisingStandardModel later treats
            // them as Julian day numbers when it formats dates.
            int beginTimeIndex = MainDbProvider.getColumnIndex(columnNames, "BeginTime");
            int endTimeIndex = MainDbProvider.getColumnIndex(columnNames, "EndTime");
            int fpTypeIdIndex = MainDbProvider.getColumnIndex(columnNames, "FpTypeId");
            int fpTypeNameIndex = MainDbProvider.getColumnIndex(columnNames, "FpTypeName");
            int stdIsRequiredIndex = MainDbProvider.getColumnIndex(columnNames, "StdIsRequired");
            int allCountIndex = MainDbProvider.getColumnIndex(columnNames, "AllCount");
            int resolvedCountIndex = MainDbProvider.getColumnIndex(columnNames, "ResolvedCount");
            int descriptionIndex = MainDbProvider.getColumnIndex(columnNames, "Description");
            int levelIndex = MainDbProvider.getColumnIndex(columnNames, "Level");
            // A fresh cursor sits before the first row, so the first moveToNext lands on row 0 and
            // the loop stops after the last row; a result with no rows leaves the list empty.
            while (cursor.moveToNext()) {
                MerchandisingStandardModel merchandisingStandardModel = new MerchandisingStandardModel();
                // String columns are checked with isNull so a SQL NULL becomes a Java null in the
                // model.
                merchandisingStandardModel.mFpStdId = cursor.isNull(fpStdIdIndex) ? null : cursor.getString(fpStdIdIndex);
                merchandisingStandardModel.mHeaderName = cursor.isNull(headerNameIndex) ? null : cursor.getString(headerNameIndex);
                merchandisingStandardModel.mFpStdName = cursor.isNull(fpStdNameIndex) ? null : cursor.getString(fpStdNameIndex);
                // Numeric columns skip the isNull check, so a NULL here cannot be told apart from
                // whatever value the cursor yields for it.
                merchandisingStandardModel.mFpStdHasContent = cursor.getInt(fpStdImgIndex);
                merchandisingStandardModel.mStdBeginTime = cursor.getDouble(beginTimeIndex);
                merchandisingStandardModel.mStdEndTime = cursor.getDouble(endTimeIndex);
                merchandisingStandardModel.mFpTypeId = cursor.isNull(fpTypeIdIndex) ? null : cursor.getString(fpTypeIdIndex);
                merchandisingStandardModel.mFpTypeName = cursor.isNull(fpTypeNameIndex) ? null : cursor.getString(fpTypeNameIndex);
                merchandisingStandardModel.mStdIsRequired = cursor.getInt(stdIsRequiredIndex);
                merchandisingStandardModel.mAllCount = cursor.getInt(allCountIndex);
                merchandisingStandardModel.mResolvedCount = cursor.getInt(resolvedCountIndex);
                merchandisingStandardModel.mDescription = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
                merchandisingStandardModel.mLevel = cursor.getInt(levelIndex);
                arrayList.add(merchandisingStandardModel);
            }
            // Callers get a read-only view; add or remove on it throws
            // UnsupportedOperationException.
            List<MerchandisingStandardModel> unmodifiableList = Collections.unmodifiableList(arrayList);
            // Closed here on the normal path before returning; the catch block handles closing
            // when anything above throws.
            if (cursor != null) {
                cursor.close();
            }
            return unmodifiableList;
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        // A failure in close is kept as a suppressed exception, so the original
                        // cause is the one that propagates.
                        th.addSuppressed(th2);
                    }
                }
            }
        }
    }

    /**
     * Maps each row to one pair, with the same placeholder check, cursor handling and unmodifiable
     * result as getMerchandisingStandardModels.
     */
    @Override
    public List<FacingPlaceStandartPairModel> getFacingPlaceStandartPairModels(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor cursor = MainDbProvider.query(query);
        try {
            ArrayList arrayList = new ArrayList();
            String[] columnNames = cursor.getColumnNames();
            int fpIdIndex = MainDbProvider.getColumnIndex(columnNames, "FP_Id");
            // The MS_ID column fills the field named mStdId.
            int msIdIndex = MainDbProvider.getColumnIndex(columnNames, "MS_ID");
            while (cursor.moveToNext()) {
                FacingPlaceStandartPairModel facingPlaceStandartPairModel = new FacingPlaceStandartPairModel();
                facingPlaceStandartPairModel.mFpId = cursor.isNull(fpIdIndex) ? null : cursor.getString(fpIdIndex);
                facingPlaceStandartPairModel.mStdId = cursor.isNull(msIdIndex) ? null : cursor.getString(msIdIndex);
                arrayList.add(facingPlaceStandartPairModel);
            }
            // An empty result yields an empty list, never null.
            List<FacingPlaceStandartPairModel> unmodifiableList = Collections.unmodifiableList(arrayList);
            if (cursor != null) {
                cursor.close();
            }
            return unmodifiableList;
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
            }
        }
    }

    /**
     * Single-row variant of getCheckMerchPhotoModels using the same column mapping.
     */
    @Override
    public CheckMerchPhotoModel getCheckMerchPhotoModel(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor cursor = MainDbProvider.query(query);
        try {
            // moveToFirst returns false on an empty result; the cursor is then closed and null is
            // returned, so callers must check for null. When several rows match, only the first is
            // read.
            if (!cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            // Column indices are resolved only after a row is known to exist.
            String[] columnNames = cursor.getColumnNames();
            // These names are FPType_Id and FP_id, unlike the FpTypeId column used for
            // merchandising standards.
            int fpTypeIdIndex = MainDbProvider.getColumnIndex(columnNames, "FPType_Id");
            int fpIdIndex = MainDbProvider.getColumnIndex(columnNames, "FP_id");
            int beforeVisitRequiredIndex = MainDbProvider.getColumnIndex(columnNames, "BeforeVisitRequired");
            int afterVisitRequiredIndex = MainDbProvider.getColumnIndex(columnNames, "AfterVisitRequired");
            int remindOfPhotoCanBeIndex = MainDbProvider.getColumnIndex(columnNames, "RemindOfPhotoCanBe");
            int wasBeginIndex = MainDbProvider.getColumnIndex(columnNames, "WasBegin");
            int wasEndIndex = MainDbProvider.getColumnIndex(columnNames, "WasEnd");
            CheckMerchPhotoModel checkMerchPhotoModel = new CheckMerchPhotoModel();
            checkMerchPhotoModel.mFPTypeId = cursor.isNull(fpTypeIdIndex) ? null : cursor.getString(fpTypeIdIndex);
            checkMerchPhotoModel.mFP_id = cursor.isNull(fpIdIndex) ? null : cursor.getString(fpIdIndex);
            // The five flag columns are stored as raw ints; CheckMerchPhotoModel treats only the
            // value 1 as true, so a stored 2 or -1 reads as false.
            checkMerchPhotoModel.mBeforeVisitRequired = cursor.getInt(beforeVisitRequiredIndex);
            checkMerchPhotoModel.mAfterVisitRequired = cursor.getInt(afterVisitRequiredIndex);
            checkMerchPhotoModel.mRemindOfPhotoCanBe = cursor.getInt(remindOfPhotoCanBeIndex);
            checkMerchPhotoModel.mWasBegin = cursor.getInt(wasBeginIndex);
            checkMerchPhotoModel.mWasEnd = cursor.getInt(wasEndIndex);
            // Closed before the model is returned; the catch path closes it on failure.
            if (cursor != null) {
                cursor.close();
            }
            return checkMerchPhotoModel;
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
            }
        }
    }

    /**
     * Same mapping as getCheckMerchPhotoModel, applied to every row, and returns an empty
     * unmodifiable list rather than null when nothing matches.
     */
    @Override
    public List<CheckMerchPhotoModel> getCheckMerchPhotoModels(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor cursor = MainDbProvider.query(query);
        try {
            ArrayList arrayList = new ArrayList();
            String[] columnNames = cursor.getColumnNames();
            int fpTypeIdIndex = MainDbProvider.getColumnIndex(columnNames, "FPType_Id");
            int fpIdIndex = MainDbProvider.getColumnIndex(columnNames, "FP_id");
            int beforeVisitRequiredIndex = MainDbProvider.getColumnIndex(columnNames, "BeforeVisitRequired");
            int afterVisitRequiredIndex = MainDbProvider.getColumnIndex(columnNames, "AfterVisitRequired");
            int remindOfPhotoCanBeIndex = MainDbProvider.getColumnIndex(columnNames, "RemindOfPhotoCanBe");
            int wasBeginIndex = MainDbProvider.getColumnIndex(columnNames, "WasBegin");
            int wasEndIndex = MainDbProvider.getColumnIndex(columnNames, "WasEnd");
            while (cursor.moveToNext()) {
                CheckMerchPhotoModel checkMerchPhotoModel = new CheckMerchPhotoModel();
                checkMerchPhotoModel.mFPTypeId = cursor.isNull(fpTypeIdIndex) ? null : cursor.getString(fpTypeIdIndex);
                checkMerchPhotoModel.mFP_id = cursor.isNull(fpIdIndex) ? null : cursor.getString(fpIdIndex);
                checkMerchPhotoModel.mBeforeVisitRequired = cursor.getInt(beforeVisitRequiredIndex);
                checkMerchPhotoModel.mAfterVisitRequired = cursor.getInt(afterVisitRequiredIndex);
                checkMerchPhotoModel.mRemindOfPhotoCanBe = cursor.getInt(remindOfPhotoCanBeIndex);
                checkMerchPhotoModel.mWasBegin = cursor.getInt(wasBeginIndex);
                checkMerchPhotoModel.mWasEnd = cursor.getInt(wasEndIndex);
                arrayList.add(checkMerchPhotoModel);
            }
            // Each call builds a new list, so results from separate calls never share state.
            List<CheckMerchPhotoModel> unmodifiableList = Collections.unmodifiableList(arrayList);
            if (cursor != null) {
                cursor.close();
            }
            return unmodifiableList;
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
            }
        }
    }
}
