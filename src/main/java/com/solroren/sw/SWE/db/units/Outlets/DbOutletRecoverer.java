/*
 * Looks for rows left in the _E tables for outlets, coordinates, custom fields and POS requests,
 * and reports the first one found as a type code plus an outlet id.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbOutletRecoverer {
    private static final String TAG = DbOutletRecoverer.class.getSimpleName();

    public static final int UNFINISHED_OUTLET = 0;
    public static final int UNFINISHED_CUSTOM_FIELDS = 1;
    public static final int UNFINISHED_POS = 2;

    /**
     * Each branch tags its rows with a code matching the UNFINISHED_ constants. For repairs, the
     * outlet is taken from tblPOSLocation, falling back to the repair row's own ol_id. There is no
     * ORDER BY, so the query does not fix which row comes first.
     */
    private static final String sSqlCheckUnfinishedOutletTransaction =
            "SELECT 0 Type, OL_Id FROM tblOutlets_E" +
                    " UNION ALL" +
                    " SELECT 0, OL_Id FROM tblOutletCoordinates_E" +
                    " UNION ALL" +
                    " SELECT 1, CustomKey FROM tblOutletsCustomField_E" +
                    " UNION ALL" +
                    " SELECT 2, ifnull(l.OL_Id, r.ol_id) FROM tblPOSRepairs_E r LEFT JOIN tblPOSLocation l ON r.pos_id=l.pos_id" +
                    " UNION ALL" +
                    " SELECT 2, tpi.OL_Id FROM tblPOSRequestForInstall_E tpi" +
                    " UNION ALL" +
                    " SELECT 2, tpm.OL_IdFrom FROM tblPOSRequestForMovement_E tpm" +
                    " UNION ALL" +
                    " SELECT 2, tpd.OL_Id FROM tblPOSRequestForDeinstall_E tpd" +
                    " UNION ALL " +
                    "\tSELECT 2, OL_Id FROM tblOutletPOS_E";

    /**
     * Returns null when every listed table is empty; otherwise only the first row is read.
     */
    public static UnfinishedOutlet getUnfinishedOutletTransaction() {
        try (Cursor cursor = MainDbProvider.query(sSqlCheckUnfinishedOutletTransaction)) {
            UnfinishedOutlet outlet = null;
            if (cursor.moveToFirst()) {
                outlet = new UnfinishedOutlet();
                outlet.mType = cursor.getInt(0);
                outlet.mOL_Id = cursor.getLong(1);
            }
            return outlet;
        }
    }

    /**
     * mType holds one of the UNFINISHED_ codes and mOL_Id holds the outlet id.
     */
    public static class UnfinishedOutlet {
        public int mType;
        public long mOL_Id;
    }
}
