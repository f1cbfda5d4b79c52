/*
 * Runs caller-supplied SQL through MainDbProvider and turns each row into a RepairRequestModel,
 * returned as a read-only list. The query is first checked for leftover placeholders. Column
 * positions are then looked up once by name and reused for every row. The cursor is read fully and
 * closed before return, on success or on failure.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.repairs;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RepairDao_Impl extends RepairDao {
    public RepairDao_Impl() {
    }

    public List<RepairRequestModel> getRepairRequestModels(String QUERY) {
        // Refuses text still holding a colon, a letter, one or more word characters and a colon:
        // ":OlId:" or ":x1:" throws, while ":a:" passes. Nothing is queried when it throws.
        if (QUERY.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor cursor = MainDbProvider.query(QUERY);
            List list;
            try {
                ArrayList result = new ArrayList();
                String[] cols = cursor.getColumnNames();
                int idx_mRepairId = MainDbProvider.getColumnIndex(cols, "POSRepairs_Id");
                int idx_mStatusId = MainDbProvider.getColumnIndex(cols, "Status");
                int idx_mSynchronizedStatusId = MainDbProvider.getColumnIndex(cols, "SynchronizedStatus");
                int idx_mWasChanged = MainDbProvider.getColumnIndex(cols, "WasChanged");
                int idx_mStatusName = MainDbProvider.getColumnIndex(cols, "StatusName");
                int idx_mSerialNo = MainDbProvider.getColumnIndex(cols, "Serial_No");
                int idx_mPosTypeName = MainDbProvider.getColumnIndex(cols, "POSType_Name");
                int idx_mRepairDate = MainDbProvider.getColumnIndex(cols, "POSRepairsDate");
                int idx_mOrgStructureName = MainDbProvider.getColumnIndex(cols, "OrgStructureName");
                int idx_mServiceCenterName = MainDbProvider.getColumnIndex(cols, "ServiceCenterName");
                int idx_mBreakages = MainDbProvider.getColumnIndex(cols, "Breakages");
                int idx_mWarehouseName = MainDbProvider.getColumnIndex(cols, "POSW_Name");
                int idx_mOlLegalName = MainDbProvider.getColumnIndex(cols, "OLLegalName");

                // A fresh cursor sits before the first row, so moveToNext both starts and advances
                // the walk; an empty result skips the loop and yields an empty list.
                while(cursor.moveToNext()) {
                    RepairRequestModel _item = new RepairRequestModel();
                    _item.repairId = cursor.getLong(idx_mRepairId);
                    _item.statusId = cursor.getInt(idx_mStatusId);
                    _item.synchronizedStatusId = cursor.getInt(idx_mSynchronizedStatusId);
                    // The stored number becomes a boolean: 0 gives false, 1 or any other value
                    // gives true.
                    _item.wasChanged = cursor.getLong(idx_mWasChanged) != 0L;
                    _item.statusName = cursor.isNull(idx_mStatusName) ? null : cursor.getString(idx_mStatusName);
                    _item.serialNo = cursor.getInt(idx_mSerialNo);
                    _item.posTypeName = cursor.isNull(idx_mPosTypeName) ? null : cursor.getString(idx_mPosTypeName);
                    _item.repairDate = cursor.getDouble(idx_mRepairDate);
                    _item.orgStructureName = cursor.isNull(idx_mOrgStructureName) ? null : cursor.getString(idx_mOrgStructureName);
                    _item.serviceCenterName = cursor.isNull(idx_mServiceCenterName) ? null : cursor.getString(idx_mServiceCenterName);
                    _item.breakages = cursor.isNull(idx_mBreakages) ? null : cursor.getString(idx_mBreakages);
                    _item.warehouseName = cursor.isNull(idx_mWarehouseName) ? null : cursor.getString(idx_mWarehouseName);
                    _item.olLegalName = cursor.isNull(idx_mOlLegalName) ? null : cursor.getString(idx_mOlLegalName);
                    result.add(_item);
                }

                // Callers get a view that throws on add or remove.
                list = Collections.unmodifiableList(result);
            } catch (Throwable e) {
                // A failure while reading closes the cursor before rethrowing; an error from close
                // is attached as suppressed, so the read error stays the one thrown.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }

                throw e;
            }

            // Closed only once the list is complete, so the returned models no longer depend on
            // the cursor.
            if (cursor != null) {
                cursor.close();
            }

            return list;
        }
    }
}
