/*
 * Builds and runs one SQL write to tblEventSessionGPS, from either a coordinates model or a bare
 * session id. getSqlCommand picks a template by three flags in order: isFakeCoord, then
 * mOverwriteNotSyncedCoordinates, then mIsFinish. It fills the bracketed placeholders by plain
 * text replacement. execute runs that statement and then fires Notifier.VISIT_COORD.
 */
package com.solroren.sw.supervisor.services.gps.event.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;

public class VisitCoordDML extends SqlCmd
{
    /**
     * When true, the dismiss template is used and only sessionId is read; otherwise coordinates
     * decides the template.
     */
    private boolean isFakeCoord = false;
    private String sessionId;
    private OutletCoordinates coordinates;


    public VisitCoordDML(OutletCoordinates coordinates)
    {
        this.coordinates = coordinates;
    }

    public VisitCoordDML(String sessionId, boolean isFakeCoord) {
        this.isFakeCoord = isFakeCoord;
        this.sessionId = sessionId;
    }

    /**
     * Sets only the finish columns of an existing row, with SyncStatus 1; if the session has no
     * row, nothing is written.
     */
    private static final String REPLACE_FINISH_COORDINATES = "UPDATE tblEventSessionGPS" +
            " SET FinishLatitude = [FINISH_LATITUDE], FinishLongitude = [FINISH_LONGITUDE]," +
            " Dlm = [ATIME], SyncStatus = 1, isFake = [ISFAKE]" +
            " WHERE SessionId = [ID] ";
    /**
     * Like the plain finish update, but marks SyncStatus 9 and touches the row only if its isFake
     * equals the new fix's flag, so a mock fix does not replace a real one and a real fix does not
     * replace a mock one.
     */
    private static final String OVERWRITE_NOT_SYNCED_FINISH_COORDINATES = "UPDATE tblEventSessionGPS" +
            " SET FinishLatitude = [FINISH_LATITUDE], FinishLongitude = [FINISH_LONGITUDE]," +
            " Dlm = [ATIME], SyncStatus = 9, isFake = [ISFAKE]" +
            " WHERE SessionId = [SessionId] AND isFake = [ISFAKE]";
    /**
     * Writes start coordinates with SyncStatus 1; the LEFT JOIN carries over the session's
     * existing finish columns, which are null when no row existed.
     */
    private static final String REPLACE_COORDINATES = "REPLACE INTO tblEventSessionGPS" +
            " (SessionId, Latitude, Longitude, Dlm, SyncStatus, isFake, FinishLatitude, FinishLongitude)" +
            " SELECT i.SessionId, i.Latitude, i.Longitude, i.Dlm, i.SyncStatus, i.isFake," +
            " f.FinishLatitude, f.FinishLongitude" +
            " FROM (SELECT [ID] SessionId, [LATITUDE] Latitude, [LONGITUDE] Longitude, [ATIME] Dlm," +
            "1 SyncStatus, [ISFAKE] isFake) i" +
            " LEFT JOIN tblEventSessionGPS f" +
            " ON f.SessionId=i.SessionId";
    /**
     * Writes the 85/-15 marker with the current local Julian day only when no row exists for the
     * session, so it never replaces stored coordinates.
     */
    private static final String WRITE_DISMISS_COORD = "REPLACE INTO tblEventSessionGPS" +
                    " (SessionId, Latitude, Longitude, Dlm, SyncStatus) " +
                    " SELECT [ID],85,-15,julianday('now', 'localtime'),1 " +
                    " WHERE NOT EXISTS (" +
                    "  SELECT 1 " +
                    " FROM " +
                    " tblEventSessionGPS WHERE SessionId = [ID] " +
                    " LIMIT 1)";
    /**
     * The first branch writes the new start fix with SyncStatus 9 and carries over the existing
     * finish columns. The UNION ALL branch adds a row for the same session with the same new
     * values but the existing SyncStatus. It does so only when tblEventExecutionSessionH has that
     * session and qryIsSynced reports the existing row as not synced.
     */
    private static final String OVERWRITE_NOT_SYNCED_COORDINATES =
            "REPLACE INTO tblEventSessionGPS" +
                    " (SessionId, Latitude, Longitude, Dlm, SyncStatus, isFake, FinishLatitude, FinishLongitude)" +
                    " SELECT [SessionId], [LATITUDE], [LONGITUDE], [ATIME], 9, [ISFAKE]," +
                    " (SELECT FinishLatitude FROM tblEventSessionGPS WHERE SessionId = [SessionId])," +
                    " (SELECT FinishLongitude FROM tblEventSessionGPS WHERE SessionId = [SessionId])" +
                    " UNION ALL" +
                    " SELECT gps.SessionId, [LATITUDE], [LONGITUDE], [ATIME], gps.SyncStatus, [ISFAKE]," +
                    " gps.FinishLatitude, gps.FinishLongitude" +
                    " FROM tblEventSessionGPS gps" +
                    " INNER JOIN tblEventExecutionSessionH ees ON ees.SessionId = " +
                    " gps.SessionId WHERE" +
                    " ees.SessionId = (SELECT SessionId FROM tblEventExecutionSessionH WHERE SessionId = [SessionId]"+
                    " LIMIT 1)" +
                    " AND ( " + SyncStatusFlag.qryIsSynced("gps.SyncStatus") + " )" + "=0 ";

    @Override
    public String getSqlCommand()
    {
        String query = "";
        // Dismiss path: sessionId is quoted, and coordinates is not used.
        if (isFakeCoord) {
            query = WRITE_DISMISS_COORD.replace("[ID]", "'" + sessionId + "'");
        } else if(coordinates.mOverwriteNotSyncedCoordinates) {
            if (coordinates.mIsFinish) {
                // Null coordinates become SQL null, mIsFake becomes 1 or 0, and mATime is written
                // as its string value; latitude 50.45 from a mock fix gives "FinishLatitude =
                // 50.45" and "isFake = 1".
                query = OVERWRITE_NOT_SYNCED_FINISH_COORDINATES.replace("[SessionId]", "'"+ coordinates.mSessionId + "'")
                        .replace("[FINISH_LATITUDE]", coordinates.mLatitude == null ? "null" : coordinates.mLatitude.toString())
                        .replace("[FINISH_LONGITUDE]", coordinates.mLongitude == null ? "null" : coordinates.mLongitude.toString())
                        .replace("[ATIME]", String.valueOf(coordinates.mATime))
                        .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
            } else {
                // [SessionId] occurs several times in this template; String.replace substitutes
                // every occurrence, so each subquery gets the same quoted id.
                query = OVERWRITE_NOT_SYNCED_COORDINATES.replace("[SessionId]", "'"+ coordinates.mSessionId + "'")
                        .replace("[LATITUDE]", coordinates.mLatitude == null ? "null" : coordinates.mLatitude.toString())
                        .replace("[LONGITUDE]", coordinates.mLongitude == null ? "null" : coordinates.mLongitude.toString())
                        .replace("[ATIME]", String.valueOf(coordinates.mATime))
                        .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
            }

        }else {
            if (coordinates.mIsFinish) {
                //replace start coordinates to corresponding session,
                // when receiving finish coordinates
                query = REPLACE_FINISH_COORDINATES.replace("[ID]", "'"+ coordinates.mSessionId + "'")
                        .replace("[FINISH_LATITUDE]", coordinates.mLatitude == null ? "null" : coordinates.mLatitude.toString())
                        .replace("[FINISH_LONGITUDE]", coordinates.mLongitude == null ? "null" : coordinates.mLongitude.toString())
                        .replace("[ATIME]", String.valueOf(coordinates.mATime))
                        .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
            } else {
                query = REPLACE_COORDINATES.replace("[ID]", "'"+ coordinates.mSessionId + "'")
                        .replace("[LATITUDE]", coordinates.mLatitude == null ? "null" : coordinates.mLatitude.toString())
                        .replace("[LONGITUDE]", coordinates.mLongitude == null ? "null" : coordinates.mLongitude.toString())
                        .replace("[ATIME]", String.valueOf(coordinates.mATime))
                        .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
            }
        }

        return query;
    }

    public void execute()
    {
        // The statement is built when execute runs, and the notifier fires only after execSQL
        // returns.
        MainDbProvider.execSQL(getSqlCommand());
        Notifier.VISIT_COORD.fireEvent();
    }
}
