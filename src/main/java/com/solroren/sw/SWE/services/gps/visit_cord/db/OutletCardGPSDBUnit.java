/*
 * Reads, checks, writes and deletes the one visit-coordinate row per OLCard_Id in
 * tblOutletCardGPS. Reads and existence checks run SELECT text with the card id put into
 * placeholders, and deletes go straight to MainDbProvider.execSQL. Every insert or update goes
 * through VisitCoordDML, which picks the statement. The 85 / -15 pair marks a dismissed visit:
 * checkPreviousGPS skips it and deleteFake removes it.
 */
package com.solroren.sw.SWE.services.gps.visit_cord.db;

import android.database.Cursor;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;

import java.util.Locale;

public class OutletCardGPSDBUnit {

    /**
     * getRecordByOlCardId reads Latitude, Longitude, Dlm and isFake by index 0 to 3, so reordering
     * these columns breaks those reads.
     */
    private static final String sQueryById = "SELECT Latitude, Longitude, Dlm, " +
            " isFake, " +
            " FinishLatitude, FinishLongitude" +
            " FROM tblOutletCardGPS WHERE OLCard_Id = [ID]";

    private static final String sOutletHasFinishCoordinates = "SELECT 1" +
            " FROM tblOutletCardGPS" +
            " WHERE OLCard_Id = [OLCard_Id]" +
            " AND FinishLatitude IS NOT NULL" +
            " AND FinishLongitude IS NOT NULL ";

    private static final String sOutletHasStartCoordinates = "SELECT 1" +
            " FROM tblOutletCardGPS" +
            " WHERE OLCard_Id = [OLCard_Id]" +
            " AND Latitude IS NOT NULL" +
            " AND Longitude IS NOT NULL ";
    /**
     * This is a WHERE fragment that delete prefixes. The row is removed unless the card has a
     * tblOutletCardH row with edit=0, so a card with no header row is also cleared.
     */
    private static final String sDeleteCoord = "OLCard_Id= [ID] AND not exists(" +
            "SELECT 1 FROM tblOutletCardH WHERE OLCard_id= [ID] " +
            " AND edit=0)";
    /**
     * Matches only the placeholder pair that VisitCoordDML writes on dismiss, so real coordinates
     * for the card are kept.
     */
    private static final String sClearFakeCoord = "DELETE FROM tblOutletCardGPS WHERE OLCard_Id = %d " +
            " AND Latitude = 85 AND Longitude = -15";

    /**
     * A row holding 85, -15 with isFake 0 still returns false here.
     */
    public static boolean checkPreviousGPS(long olCardId) {
        final OutletCoordinates coordinates = getRecordByOlCardId(olCardId, false);
        // 85 / -15 is the placeholder written for dismissed (fake) coordinates
        return coordinates != null && coordinates.mLatitude != null &&
                coordinates.mLongitude != null && !coordinates.mIsFake
                && !(coordinates.mLatitude == 85 && coordinates.mLongitude == -15);
    }

    /**
     * Returns null when the card has no row. Latitude and longitude are read as strings so that a
     * SQL NULL stays a Java null instead of becoming 0.0. isFinish only goes to the constructor,
     * and the start columns are read either way.
     */
    public static OutletCoordinates getRecordByOlCardId(long olCardId, boolean isFinish) {
        OutletCoordinates coordinates = null;
        try (Cursor c = MainDbProvider.query(sQueryById
                .replace("[ID]", String.valueOf(olCardId)))) {

            if (c.moveToFirst()) {
                coordinates = new OutletCoordinates(olCardId, -1, c.getDouble(2), false, isFinish);
                coordinates.mIsFake = c.getInt(3) == 1;
                final String lat  = c.getString(0);
                final String lon = c.getString(1);
                coordinates.mLatitude = lat == null ? null : Double.valueOf(lat);
                coordinates.mLongitude = lon == null ? null : Double.valueOf(lon);
            }
            return coordinates;
        }
    }

    public static boolean hasFinishCoordinates(long olCardId) {
        return MainDbProvider.hasRows(sOutletHasFinishCoordinates
                .replace("[OLCard_Id]", String.valueOf(olCardId)));
    }

    public static boolean hasStartCoordinates(long olCardId) {
        return MainDbProvider.hasRows(sOutletHasStartCoordinates
                .replace("[OLCard_Id]", String.valueOf(olCardId)));
    }

    /**
     * VisitCoordDML chooses the start or finish statement, plain or unsynced-overwrite, from the
     * flags on coordinates.
     */
    public static void addRecord(OutletCoordinates coordinates) {
        Log.i("OutletCardGPSDBUnit", "addRecord" + coordinates.mLatitude + " id " + coordinates.mOlCardId);
        new VisitCoordDML(coordinates).execute();
    }

    /**
     * The placeholder is written only when the card has no row yet.
     */
    public static void addFakeRecord(long olCardId) {
        Log.i("OutletCardGPSDBUnit", "addFakeRecord id " + olCardId);
        new VisitCoordDML(olCardId,true).execute();
    }

    public static int delete(long olCardId) {
        Log.i("OutletCardGPSDBUnit", "delete id " + olCardId);
        return MainDbProvider.execSQL("DELETE FROM tblOutletCardGPS WHERE " +
                sDeleteCoord.replace("[ID]", String.valueOf(olCardId)));
    }

    public static void deleteFake(long olCardId) {
        MainDbProvider.execSQL(String.format(Locale.US, sClearFakeCoord, olCardId));
    }

}
