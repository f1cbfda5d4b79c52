/*
 * Reads and writes GPS data for event sessions in the main database. It measures the distance
 * between an outlet's stored coordinates and a session's recorded start or finish point, checks
 * whether an outlet has coordinates and reads their precision, and copies the outlet's coordinates
 * into the session's GPS row. Every query is a template whose bracketed placeholders are replaced
 * as plain text before it is run through MainDbProvider, so ids and session ids go literally into
 * the SQL. Writing coordinates fires Notifier.VISIT_COORD so listeners can reload.
 */
package com.solroren.sw.supervisor.gps.dialogs.db;

import android.database.Cursor;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;

public class DataProxy {
    private static final String SQL_IS_COORDINATES_AVAILABLE = "SELECT 1 FROM tblOutletCoordinates WHERE OL_Id = [OL_ID] ";
    private final static String precisionQuery = "SELECT Precision FROM tblOutletCoordinates WHERE OL_ID = [ol_id]";

    /**
     * The start copy replaces the session's tblEventSessionGPS row with the outlet's coordinates
     * as the start point, IsFake 0, an empty finish point, the current local Julian day as DLM and
     * SyncStatus 1. The join only matches rows whose ItemTypeId is 0 and whose ItemId, cast to
     * integer, equals the outlet id.
     */
    private static final String S_COPY_OUTLET_COORD_TO_START_EVENT_GPS_SQL =
            "REPLACE INTO tblEventSessionGPS (" +
                    "SessionId, Latitude, Longitude, IsFake, FinishLatitude, FinishLongitude, DLM, SyncStatus) " +
                    "SELECT ed.SessionId, oc.Latitude, oc.Longitude, 0, null, null, julianday('now', 'localtime'), 1 " +
                    "FROM tblEventExecutionSessionD_E ed, tblOutletCoordinates oc " +
                    "WHERE ed.SessionId='[sessionId]' " +
                    "AND ed.ItemTypeId=0 " +
                    "AND oc.OL_Id=cast(ed.ItemId as integer)";

    /**
     * The finish copy only updates an existing tblEventSessionGPS row, so nothing changes unless a
     * row for the session was written first, for example by the start copy.
     */
    private static final String S_COPY_OUTLET_COORD_TO_FINISH_EVENT_GPS_SQL =
            "UPDATE tblEventSessionGPS " +
                    "SET (FinishLatitude, FinishLongitude) = " +
                    "(SELECT oc.Latitude, oc.Longitude " +
                    "FROM tblEventExecutionSessionD_E ed, tblOutletCoordinates oc " +
                    "WHERE ed.SessionId='[sessionId]' " +
                    "AND ed.ItemTypeId=0 " +
                    "AND oc.OL_Id=cast(ed.ItemId as integer)) " +
                    "WHERE SessionId='[sessionId]'";

    /**
     * Returns 0 when no row joins the outlet with the session. Otherwise only the first row is
     * read, by column position, and the result is passed through Round.roundPositive with 0 before
     * the int cast.
     */
    public static int getDistance(String pSessionId, long pOlId, boolean pIsFinish) {
        double distance = 0;
        String sql = getOlVisCoordSCSql(pSessionId, pOlId, pIsFinish);
        try (Cursor cursor = MainDbProvider.query(sql)) {
            if (cursor.moveToFirst()) {
                double outletLatitude = cursor.getDouble(0);
                double outletLongitude = cursor.getDouble(1);
                double eventLatitude = cursor.getDouble(2);
                double eventLongitude = cursor.getDouble(3);
                distance = Location.distanceBetween(outletLatitude, outletLongitude, eventLatitude, eventLongitude);
                distance = Round.roundPositive(distance, 0);
            }
        }
        Log.i(DataProxy.class.getSimpleName(), "distance " + distance);
        return (int) distance;
    }

    private static final String Query = " SELECT " +
            "olCoord.Latitude AS outletLatitude," +
            "olCoord.Longitude AS outletLongitude," +
            "event.[Latitude] AS eventLongitude," +
            "event.[Longitude] AS eventLatitude " +
            "FROM tblOutletCoordinates olCoord," +
            "tblEventSessionGPS event " +
            "WHERE event.SessionId = [SessionId] AND olCoord.OL_Id = [OL_Id]";

    /**
     * pIsFinish picks the start or finish columns. For example, session "abc", outlet 7 and finish
     * true give WHERE event.SessionId =  'abc'  AND olCoord.OL_Id = 7, and the query reads
     * FinishLatitude and FinishLongitude.
     */
    private static String getOlVisCoordSCSql(String pSessionId, long pOlId, boolean pIsFinish) {
        return Query.replace("[SessionId]", " '" + pSessionId + "' ")
                .replace("[Latitude]", pIsFinish ? "FinishLatitude" : "Latitude")
                .replace("[Longitude]", pIsFinish ? "FinishLongitude" : "Longitude")
                .replace("[OL_Id]", String.valueOf(pOlId));
    }

    /**
     * True only when the query yields exactly 1, which SELECT 1 produces when the outlet has a
     * coordinates row.
     */
    public static boolean isCoordinatesAvailable(long pOL_Id) {
        String sql = SQL_IS_COORDINATES_AVAILABLE.replace("[OL_ID]", String.valueOf(pOL_Id));
        long value = MainDbProvider.queryForLong(sql);
        return value == 1;
    }

    public static int getOutletMaxInaccuracy(long pOlId) {
        String sql = precisionQuery.replace("[ol_id]", String.valueOf(pOlId));
        return MainDbProvider.queryForInt(sql);
    }

    public static void copyOutletCoordToVisit(String sessionId, boolean isFinish) {
        String sql = (isFinish ? S_COPY_OUTLET_COORD_TO_FINISH_EVENT_GPS_SQL : S_COPY_OUTLET_COORD_TO_START_EVENT_GPS_SQL).replace("[sessionId]", sessionId);
        MainDbProvider.execSQL(sql);
        Notifier.VISIT_COORD.fireEvent();
    }
}
