package com.solroren.sw.SWE.utils;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.general.pos.db.DbPosRepairs;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Names of the POS repair request statuses (tblPOSRepairs.Status, named in tblGlobalLookup) for
 * the status spinner and the request list, and the mapping between a status and its spinner
 * position.
 */
public class PosBreakageStatusUtility {

    private static final String STATUSES_QUERY = "SELECT LKey, LValue FROM tblGlobalLookup " +
            "WHERE TableName = 'tblPOSRepairs' AND FieldName = 'Status' ORDER BY CAST(LKey AS INTEGER)";

    /**
     * Every status, in key order.
     */
    public static LinkedHashMap<Integer, String> getFullBreakagesStatusMap(Context context) {
        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
        try (Cursor cursor = MainDbProvider.query(STATUSES_QUERY)) {
            while (cursor.moveToNext()) {
                result.put(cursor.getInt(0), cursor.getString(1));
            }
        }
        return result;
    }

    /**
     * The statuses a sales rep chooses from once the repair works have been performed: keep that
     * status or mark the repair as not confirmed.
     */
    public static LinkedHashMap<Integer, String> getSimpleBreakagesStatusMap(Context context) {
        LinkedHashMap<Integer, String> full = getFullBreakagesStatusMap(context);
        LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
        for (int status : new int[]{DbPosRepairs.STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED, DbPosRepairs.STATUS_NOT_CONFIRMED_M1}) {
            if (full.containsKey(status))
                result.put(status, full.get(status));
        }
        return result;
    }

    /**
     * Spinner position of the status; 0 when the map doesn't hold it.
     */
    public static int getBreakagePosByStatus(int status, LinkedHashMap<Integer, String> statusMap) {
        int pos = new ArrayList<>(statusMap.keySet()).indexOf(status);
        return pos < 0 ? 0 : pos;
    }

    /**
     * Status at the spinner position; -1 when there is none.
     */
    public static int getBreakageStatusByPos(int pos, LinkedHashMap<Integer, String> statusMap) {
        ArrayList<Integer> keys = new ArrayList<>(statusMap.keySet());
        return pos >= 0 && pos < keys.size() ? keys.get(pos) : -1;
    }
}
