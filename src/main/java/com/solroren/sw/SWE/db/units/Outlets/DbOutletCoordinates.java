/*
 * Stores outlet GPS positions in SQLite through MainDbProvider, with tblOutletCoordinates_E as a
 * staging table for edits and tblOutletCoordinates holding saved values.
 * insertOutletCoordinatesEdit writes into staging; saveEditData copies every staged row into the
 * saved table and then empties staging, while cancelEditData only empties it. The read methods
 * check whether an outlet has a real position, list outlets that lack one, or load positions for a
 * set of ids. All SQL is built by text substitution, so callers pass ids or id lists already
 * written as SQL.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.territory.OutletModel;
import com.solroren.dbProviders.mainDb.supervisor.territory.TerritoryDao;

import java.util.List;

public class DbOutletCoordinates
{
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String OL_ID = "OL_Id";
    public static final String PRECISION = "Precision";
    private static final String TAG = "DbOutletCoordinates";
    private static final String TABLE_NAME_E = "tblOutletCoordinates_E";
    /**
     * Counts a row only when both axes are non-zero, non-NULL and differ from the placeholder; for
     * example Latitude 0 becomes NULL through nullif, then 85 through ifnull, and 85 != 85 is
     * false, so the row is not counted.
     */
    private static final String sSqlHasCoordinates = "SELECT COUNT(1) HasCoordinates FROM tblOutletCoordinates WHERE OL_Id = [ol_Id] " +
            "AND ifnull(nullif(Latitude, 0), [fakeLatitude]) != [fakeLatitude] AND ifnull(nullif(Longitude, 0), [fakeLongitude]) != [fakeLongitude]";

    /**
     * Precision is taken from the saved row for the same outlet, so it is NULL when no saved row
     * exists; Dlm is the local Julian day and SyncStatus is set to 1.
     */
    private static final String sSqlInsertUpdateGPS = "INSERT OR REPLACE INTO " + TABLE_NAME_E + " (OL_Id, Latitude, Longitude, Precision, Dlm, SyncStatus)"
            + " VALUES ([outletId], [latitude], [longitude], (SELECT ifnull(Precision,0) FROM tblOutletCoordinates WHERE OL_Id = [outletId]), julianday('now','localtime'), 1)";

    // Outlets with no coordinate row, or with a placeholder coordinate (85 / -15) on either axis
    private static final String sSqlGetOlWithoutCoord = "SELECT o.OL_id, CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress " +
            "FROM(" +
            "SELECT OL_Id FROM tbloutlets WHERE OL_Id IN ([OL_ID]) AND Ol_id NOT IN (SELECT OL_Id FROM tblOutletCoordinates) " +
            "UNION ALL " +
            "SELECT OL_Id FROM tblOutletCoordinates WHERE OL_Id IN ([OL_ID]) AND (ifnull(nullif(Latitude, 0), 85) = 85 OR ifnull(nullif(Longitude, 0), -15) = -15) " +
            ") sl INNER JOIN tblOutlets o ON o.Ol_id = sl.Ol_id " +
            "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
            " ";

    /**
     * LIMIT 1 applies to the whole union, giving at most one row, with the staging branch listed
     * first.
     */
    private static final String sSqlSelectOlCoordinates = "SELECT OL_Id, Latitude, Longitude, Precision, Dlm, SyncStatus, SyncSessNo " +
            "FROM tblOutletCoordinates_E " +
            "WHERE OL_Id = %s " +
            "UNION ALL " +
            "SELECT OL_Id, Latitude, Longitude, Precision, Dlm, SyncStatus, SyncSessNo " +
            "FROM tblOutletCoordinates " +
            "WHERE OL_Id = %s " +
            "LIMIT 1 ";

    private DbOutletCoordinates()
    {
    }

    /**
     * contentValues must hold LATITUDE and LONGITUDE, or toString throws; an SQLException is only
     * printed, so the caller is not told the write failed.
     */
    public static void insertOutletCoordinatesEdit(long ol_id, ContentValues contentValues)
    {
        String newSql = sSqlInsertUpdateGPS.replace("[outletId]", String.valueOf(ol_id))
                .replace("[latitude]", contentValues.get(LATITUDE).toString())
                .replace("[longitude]", contentValues.get(LONGITUDE).toString());

        try
        {
            MainDbProvider.execSQL(newSql);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public static long getOutletForVisit(long visitId)
    {
        // The visit id is compared as a quoted string against OLCard_Id.
        return MainDbProvider.queryForLong("SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id='" + visitId + "'");
    }

    public static boolean hasCoordinates(long olId)
    {
        return MainDbProvider.queryForInt(sSqlHasCoordinates.replace("[ol_Id]", String.valueOf(olId))
                .replace("[fakeLatitude]", String.valueOf(85))
                .replace("[fakeLongitude]", String.valueOf(-15))) != 0;
    }

    public static List<OutletModel> getOutletWithoutCoordinates(String selectSQL)
    {

        // selectSQL goes inside IN (...) in both branches, so it may be a comma-separated id list
        // or a subquery.
        String resultSql = sSqlGetOlWithoutCoord.replace("[OL_ID]", selectSQL);
        return TerritoryDao.get().getOutletModels(resultSql);
    }

    public static String getCoordinatesByOlId(long olId)
    {
        // Returns SQL text, not coordinates; both %s are filled with the same olId.
        return String.format(sSqlSelectOlCoordinates, olId, olId);
    }

    /**
     * Outlets with no saved coordinate row get no entry in the result; staged edits are not read
     * here.
     */
    public static LongSparseArray<LatLng> getCoordinatesByOlId(String sortedList)
    {
        LongSparseArray<LatLng> res = new LongSparseArray<LatLng>();

        try (Cursor cur = MainDbProvider.query("SELECT OL_Id, Latitude, Longitude FROM tblOutletCoordinates where OL_Id in (" + sortedList + ")"))
        {
            while (cur.moveToNext())
                res.put(cur.getLong(0), new LatLng(cur.getDouble(1), cur.getDouble(2)));
        }
        return res;
    }

    public static void saveEditData()
    {
        // The copy runs before the delete, so staged rows reach the saved table before staging is
        // emptied; SyncSessNo is not copied.
        MainDbProvider.execBlock(new String[]{
                "REPLACE INTO tblOutletCoordinates (OL_Id, Latitude, Longitude, Precision, Dlm, SyncStatus) " +
                        "SELECT OL_Id, Latitude, Longitude, Precision, Dlm, SyncStatus FROM " + TABLE_NAME_E,
                "DELETE FROM " + TABLE_NAME_E});
    }

    public static void cancelEditData()
    {
        // Discards staged edits for every outlet, not just one.
        MainDbProvider.execSQL("DELETE FROM " + TABLE_NAME_E);
    }
}
