/*
 * Builds and runs the SQL that copies an outlet's stored coordinates into a visit's GPS row, as
 * either its start or its finish point, and then fires VISIT_COORD so observers refresh.
 */
package com.solroren.sw.SWE.dialogs.visCoord.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;

public class CopyCoordinatesDML extends SqlCmd {
    /**
     * REPLACE inserts or overwrites the visit's row with Edit 0, SyncStatus 1 and the current
     * local time. The outlet is found through tblOutletCardH.
     */
    private static final String copyCoordQuery = "REPLACE INTO tblOutletCardGPS (OLcard_Id,Edit,Latitude,Longitude,FinishLatitude,FinishLongitude,Dlm,SyncStatus) " +
            "SELECT [olcard_id], 0, Latitude,Longitude," +
            "(SELECT FinishLatitude FROM tblOutletCardGPS WHERE OLCard_Id = [olcard_id]), " +
            "(SELECT FinishLongitude FROM tblOutletCardGPS WHERE OLCard_Id = [olcard_id]), " +
            "julianday('now','localtime'),1 " +
            "FROM tblOutletCoordinates WHERE OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id = [olcard_id])";
    /**
     * Changes only an existing visit row, so with no row nothing happens. If the outlet has no
     * coordinates, the finish values become NULL.
     */
    private static final String replaceFinishCoordQuery = "UPDATE tblOutletCardGPS SET FinishLatitude = " +
            "(SELECT Latitude FROM tblOutletCoordinates WHERE OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id = [olcard_id])), " +
            "FinishLongitude = " +
            "(SELECT Longitude FROM tblOutletCoordinates WHERE OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id = [olcard_id])), " +
            "Dlm = julianday('now', 'localtime'), Edit = 0, SyncStatus = 1 WHERE OLCard_Id = [olcard_id] ";
    private long mOlCardId;
    private boolean mIsFinish;

    public CopyCoordinatesDML(long olCardId, boolean isFinish) {
        mOlCardId = olCardId;
        mIsFinish = isFinish;
    }

    @Override
    public String getSqlCommand() {
        String query;
        if (mIsFinish) {
            query = replaceFinishCoordQuery;
        } else {
            query = copyCoordQuery;
        }
        // Every token is substituted; for example, id 42 gives OLCard_Id = 42.
        return query
                .replace("[olcard_id]", String.valueOf(mOlCardId)) ;
    }

    /**
     *  Execute the result of 'getSqlCommand()' 
     */
    public void execute() {
        MainDbProvider.execSQL(getSqlCommand());
        // Fired after the write so observers read the new coordinates.
        Notifier.VISIT_COORD.fireEvent();
    }
}
