/*
 * Stores and maintains countdown requests in visCoordStack, one row per OLCard_Id. replace writes
 * a request with hand-built SQL and keeps an existing row's start time and timeout. The Room
 * queries then freeze and restart the remaining time, list live requests and rows with
 * coordinates, and delete finished, expired or old rows.
 */
package com.solroren.dbProviders.settings.visCoordStack;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solroren.dbProviders.SettingsDb;

import java.util.List;

@Dao
public abstract class VisCoordStackDao
{
    private static final long MSEC_IN_SEC = 1000;
    /**
     * Thirty days in seconds (30 × 86400), spliced as text into the cleanUpOldRequests SQL.
     */
    private static final String SEC_IN_30_DAYS = "2592000";

    public long replace(OutletCoordinates outletCoordinates)
    {
        // A half-known position is dropped: if either coordinate is null both become null, and the
        // caller's object is changed in place.
        if (outletCoordinates.mLatitude == null || outletCoordinates.mLongitude == null)
        {
            outletCoordinates.mLatitude = null;
            outletCoordinates.mLongitude = null;
        }
        // Stime and Timeout come from the existing row for the same [ID] when there is one, so
        // repeated calls do not restart the countdown; otherwise Stime is now in epoch seconds.
        // Atime is always reset to the current local Julian day, and REPLACE removes the old row
        // before inserting.
        String insertQueryEnrich = "REPLACE INTO visCoordStack  (OLCard_Id,Stime,Atime,Timeout,Lat,Lng, OverwriteNotSyncedCoordinates, isFake, isFinish)" +
                " VALUES([ID],IFNULL((SELECT Stime FROM visCoordStack e WHERE OLCard_Id=[ID]),strftime('%s','now')),julianday('now', 'localtime')," +
                " IFNULL((SELECT Timeout FROM visCoordStack e WHERE OLCard_Id=[ID]),[TIMEOUT]),[LATITUDE],[LONGITUDE],[OVERWRITECOORDINATES],[ISFAKE],[ISFINISH])";

        // Values are substituted as text: mTimeout is cut to whole seconds, so 90500 becomes 90,
        // and booleans become 1 or 0.
        String queryForReplace = insertQueryEnrich
                .replace("[ID]", String.valueOf(outletCoordinates.mOlCardId))
                .replace("[TIMEOUT]", String.valueOf(outletCoordinates.mTimeout / MSEC_IN_SEC))
                .replace("[LATITUDE]", outletCoordinates.mLatitude == null ? "null" : outletCoordinates.mLatitude.toString())
                .replace("[LONGITUDE]", outletCoordinates.mLongitude == null ? "null" : outletCoordinates.mLongitude.toString())
                .replace("[OVERWRITECOORDINATES]", outletCoordinates.mOverwriteNotSyncedCoordinates ? "1" : "0")
                .replace("[ISFAKE]", outletCoordinates.mIsFake ? "1" : "0")
                .replace("[ISFINISH]", outletCoordinates.mIsFinish ? "1" : "0");
        SupportSQLiteStatement insertStmt = SettingsDb.get().compileStatement(queryForReplace);
        try
        {
            // Returns the row ID of the insert; an exception while closing the statement is only
            // printed, not thrown.
            return insertStmt.executeInsert();
        }
        finally
        {
            try
            {
                insertStmt.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Freezes pending rows without coordinates: the remaining seconds replace Timeout and Atime
     * gets the stop flag; e.g. Stime 1000, Timeout 300 at now 1100 leaves Timeout 200.
     */
    @Query("UPDATE visCoordStack SET Timeout = Stime + Timeout - strftime('%s','now'), Atime =" + OutletCoordinates.A_TIME_STOP_FLAG + " WHERE (Stime + Timeout - strftime('%s','now'))>0 AND ifnull(Lat,'')='' AND ifnull(Lng,'')=''")
    public abstract int updateTimeOutInStack();

    /**
     * Restarts flagged rows with Stime at now, so the deadline becomes now plus the stored
     * remainder.
     */
    @Query("UPDATE visCoordStack SET Stime = strftime('%s','now'), Atime = julianday('now', 'localtime') WHERE Atime=" + OutletCoordinates.A_TIME_STOP_FLAG)
    public abstract int updateStartTimeInStack();

    @Query("DELETE FROM visCoordStack WHERE OLCard_Id = :id AND isFinish = :isFinish")
    public abstract int deleteReadyCoordinate(long id, boolean isFinish);

    @Query("SELECT OLCard_Id," +
            "(Stime + Timeout - strftime('%s','now'))*1000 AS Timeout, " +
            "OverwriteNotSyncedCoordinates, " +
            OutletCoordinates.A_TIME_STOP_FLAG + " Atime, " +
            "Lat, " +
            "Lng, " +
            "isFake, " +
            "isFinish" +
            " FROM visCoordStack" +
            " WHERE Stime + Timeout - strftime('%s','now') > 0")
    public abstract List<OutletCoordinates> readActualRequests();

    @Query("SELECT OLCard_Id," +
            " -1 Timeout," +
            " Atime," +
            " OverwriteNotSyncedCoordinates," +
            " Lat," +
            " Lng," +
            " isFake," +
            " isFinish" +
            " FROM visCoordStack" +
            " WHERE OLCard_Id >= :olCardIdBegin AND OLCard_Id <= :olCardIdEnd AND ifnull(Lat,'') != '' AND ifnull(Lng,'') != ''")
    public abstract List<OutletCoordinates> readReadyCoordinates(long olCardIdBegin, long olCardIdEnd);

    @Query("DELETE FROM visCoordStack WHERE cast(strftime('%s','now') as int) - Stime > " + SEC_IN_30_DAYS)
    public abstract int cleanUpOldRequests();

    @Query("DELETE FROM visCoordStack WHERE cast(strftime('%s','now') as int) > cast((Stime + Timeout) as int) AND ifnull(Lat,'') == '' AND ifnull(Lng,'') == ''")
    public abstract int cleanUpIrrelevantRequests();
}
