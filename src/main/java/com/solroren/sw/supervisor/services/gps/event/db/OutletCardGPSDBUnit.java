/*
 * Reads and deletes rows of tblEventSessionGPS, one per event session, by filling session ids into
 * SQL templates, and hands inserts to VisitCoordDML. Rows holding latitude 85 and longitude -15
 * are the dismiss markers that SupervisorCoordinatesLogic also checks.
 */
package com.solroren.sw.supervisor.services.gps.event.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;
import com.solroren.sw.supervisor.services.gps.event.SupervisorCoordinatesLogic;

public class OutletCardGPSDBUnit
{
    private static final String sQueryById = "SELECT SessionId, Latitude, Longitude, Dlm, isFake,FinishLatitude,FinishLongitude" +
            " FROM tblEventSessionGPS WHERE SessionId = [sessionId]";

    /**
     * Removes a session's row only if it still holds the marker values written by addFakeRecord.
     */
    private static final String sClearFakeCoord = "DELETE FROM tblEventSessionGPS WHERE SessionId = '[SessionId]'" +
            " AND Latitude = 85 AND Longitude = -15";

    private static final String sOutletHasFinishCoordinates = "SELECT 1 FROM tblEventSessionGPS" +
            " WHERE SessionId = '[SessionId]' AND FinishLatitude IS NOT NULL AND FinishLongitude IS NOT NULL";

    /**
     * A session's row is kept while tblEventExecutionSessionH has a row for the same session.
     */
    private static final String sDeleteCoord = "DELETE FROM tblEventSessionGPS" +
            " WHERE SessionId = '[ID]'" +
            " AND not exists(SELECT 1 FROM tblEventExecutionSessionH WHERE SessionId = '[ID]')";

    /**
     * Check, if we have saved GPS to the end of the recent OL Card.
     *
     * @return is saved
     */
    public static boolean checkPreviousGPS(String sessionId)
    {
        // Reads the start columns; true only when a row exists and neither coordinate equals its
        // fake value.
        OutletCoordinates record = getRecordByOlCardId(sessionId, false);
        return record != null
                && record.mLatitude != SupervisorCoordinatesLogic.FAKE_LATITUDE
                && record.mLongitude != SupervisorCoordinatesLogic.FAKE_LONGITUDE;
    }

    public static OutletCoordinates getRecordByOlCardId(String sessionId, boolean isFinish)
    {
        OutletCoordinates result = null;
        // The placeholder is unquoted in the template, so the id is quoted here, with spaces
        // around it.
        String query = sQueryById.replace("[sessionId]", " '" + sessionId + "' ");
        try (Cursor cursor = MainDbProvider.query(query))
        {
            if (cursor.moveToFirst())
            {
                // Only the first row is used. Latitude and Longitude always come from the start
                // columns, and isFinish is only copied into the model; null is returned when no
                // row matches.
                result = new OutletCoordinates(cursor.getString(0), -1, cursor.getDouble(3), false, isFinish);
                result.mLatitude = cursor.getDouble(1);
                result.mLongitude = cursor.getDouble(2);
                result.mIsFake = cursor.getInt(4) == 1;
            }
        }
        return result;
    }
    
    public static boolean hasFinishCoordinates(String sessionId)
    {
        final String query = sOutletHasFinishCoordinates.replace("[SessionId]", sessionId);
        return MainDbProvider.hasRows(query);
    }

    public static void addRecord(OutletCoordinates model)
    {
        new VisitCoordDML(model).execute();
    }

    public static void addFakeRecord(String sessionId)
    {
        // Writes the 85/-15 marker row only when the session has no row yet.
        new VisitCoordDML(sessionId, true).execute();
    }

    public static int delete(String sessionId)
    {
        final String query = sDeleteCoord.replace("[ID]", sessionId);
        return MainDbProvider.getDb().execute(query);
    }

    public static void deleteFake(String sessionId)
    {
        final String query = sClearFakeCoord.replace("[SessionId]", sessionId);
        MainDbProvider.execSQL(query);
    }
}
