/*
 * Writes GPS track points into tblMerchCoordinates in the main database and reports whether
 * today's time-track row is still open. Each addTrackRecord overload wraps its input in a
 * GpsTrackSC command. getSqlCommand builds a REPLACE statement by substituting literal values for
 * the bracketed placeholders in a SQL template, and the statement runs only while the main DB is
 * opened. A tracking object yields a full row with altitude, accuracy, speed, interval and
 * timeout, while outlet coordinates yield a reduced row with SatQty fixed at -5; both set
 * SyncStatus to 3.
 */
package com.solroren.sw.SWE.services.gps.merch_tracking.db;

import android.location.Location;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.services.gps.merch_tracking.MerchTrackingObject;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class MerchTrackDbHelper {
    private static final String TAG = MerchTrackDbHelper.class.getName();
    /**
     * Yields 1 when today's local-date row in tblMobileModuleUserTimeTrack has no EndTime yet, and
     * 0 when it has one.
     */
    private static final String TRACKED_TODAY = "" +
            "SELECT EndTime IS NULL " +
            "FROM tblMobileModuleUserTimeTrack " +
            "WHERE date(Date) = date('now', 'localtime')";

    /**
     * A null object is logged and ignored; when the main DB is not opened, the record is dropped
     * without an error.
     */
    public static void addTrackRecord(MerchTrackingObject mTrackitem) {
        if (mTrackitem == null) {
            Log.e(TAG, "MerchTrackingObject can't be NULL");
            return;
        }
        GpsTrackSC command = new GpsTrackSC(mTrackitem);
        if (MainDbProvider.isOpened())
            MainDbProvider.execSQL(command.getSqlCommand());
    }

    public static void addTrackRecord(OutletCoordinates olCoord) {
        if (olCoord == null) {
            Log.e(TAG, "OutletCoordinates can't be NULL");
            return;
        }

        GpsTrackSC command = new GpsTrackSC(olCoord);
        // The main DB may not be opened yet
        if (MainDbProvider.isOpened())
            MainDbProvider.execSQL(command.getSqlCommand());
    }

    /**
     * True only when the query yields exactly 1, that is, today's time-track row exists and is
     * still open.
     */
    public static boolean needToTrack() {
        return MainDbProvider.queryForLong(TRACKED_TODAY) == 1L;
    }

    /**
     * Holds exactly one of the two sources, with the other left null; getSqlCommand chooses the
     * builder by which one is set.
     */
    private static final class GpsTrackSC extends SqlCmd {
        private final MerchTrackingObject mTrackitem;
        private final OutletCoordinates mOutletCoordinates;

        /**
         * Id reuses the row whose Atime is the same datetime, else falls back to [ID], so REPLACE
         * overwrites a point taken at the same moment rather than adding a duplicate. Stime keeps
         * the earlier Stime of row [ID], else takes local now. [_ATIME] and [ID] each occur twice,
         * and String.replace fills every occurrence.
         */
        private static final String replaceCommand = "" +
                "REPLACE INTO tblMerchCoordinates(" +
                "Id," +
                "Atime," +
                "Latitude," +
                "Longitude," +
                "Stime," +
                "Altitude," +
                "Accuracy," +
                "SatQty," +
                "Bearing," +
                "Speed," +
                "Interval," +
                "Timeout," +
                "SyncStatus" +
                ") VALUES(" +
                "IFNULL((SELECT Id FROM tblMerchCoordinates WHERE datetime(Atime) = datetime([_ATIME])),[ID])," +
                "[_ATIME]," +
                "[_LATITUDE]," +
                "[_LONGITUDE]," +
                "IFNULL((SELECT Stime FROM tblMerchCoordinates e WHERE Id=[ID]),julianday('now','localtime'))," +
                "[_ALTITUDE]," +
                "[_ACCURACY]," +
                "[_SATQTY]," +
                "[_BEARING]," +
                "[_SPEED]," +
                "[INTERVAL]," +
                "[TIMEOUT]," +
                "3" +
                ")";

        private GpsTrackSC(MerchTrackingObject trackObj) {
            mTrackitem = trackObj;
            mOutletCoordinates = null;
        }

        private GpsTrackSC(OutletCoordinates olCoord) {
            mTrackitem = null;
            mOutletCoordinates = olCoord;
        }

        @Override
        public String getSqlCommand() {
            // With no tracking object the outlet branch runs, and it dereferences
            // mOutletCoordinates.
            return mTrackitem != null ? constrMainQuery() : constrVisCoordQuery();
        }

        private String constrVisCoordQuery() {
            // When no row has the same Atime, Id falls back to the current Unix time in seconds,
            // computed by SQLite.
            final String insertVisCoord = "" +
                    "REPLACE INTO tblMerchCoordinates " +
                    "(" +
                    "Id, " +
                    "Atime, " +
                    "Latitude, " +
                    "Longitude, " +
                    "SatQty, " +
                    "SyncStatus" +
                    ") " +
                    "VALUES " +
                    "(" +
                    "IFNULL((SELECT Id FROM tblMerchCoordinates WHERE datetime(Atime) = datetime([ATIME])),cast(strftime('%s','now') as int))," +
                    "[ATIME]," +
                    "[LATITUDE]," +
                    "[LONGITUDE]," +
                    "-5," +
                    "3" +
                    ")";

            // Values are pasted in as literals: a latitude of 50.45 becomes 50.45, and a null
            // latitude becomes the SQL keyword null.
            return insertVisCoord.replace("[ID]", String.valueOf(System.currentTimeMillis()))
                    .replace("[ATIME]", String.valueOf(mOutletCoordinates.mATime))
                    .replace("[LATITUDE]", mOutletCoordinates.mLatitude == null ? "null" : mOutletCoordinates.mLatitude.toString())
                    .replace("[LONGITUDE]", mOutletCoordinates.mLongitude == null ? "null" : mOutletCoordinates.mLongitude.toString());
        }

        private String constrMainQuery() {

            // Timeout and interval both come from READ_COORDINATE_FREQUENCY, so the Interval and
            // Timeout columns always get the same value.
            String trackingTimeoutSec = String.valueOf(UserPrefs.getObj().READ_COORDINATE_FREQUENCY.get());
            String trackingIntervalSec = String.valueOf(UserPrefs.getObj().READ_COORDINATE_FREQUENCY.get());

            // Without a location every field stays the SQL literal null. A NULL Atime never equals
            // anything in SQL, so Id then falls back to mTrackitem.id.
            String aTime = "null", latitude = "null", longitude = "null", altitude = "null", accuracy = "null", bearing = "null", speed = "null";
            if (mTrackitem.location != null) {
                // The time is taken by SQLite when the statement runs, as a local julian day, not
                // at the moment of the fix.
                aTime = "julianday('now','localtime')";
                latitude = String.valueOf(mTrackitem.location.getLatitude());
                longitude = String.valueOf(mTrackitem.location.getLongitude());
                altitude = String.valueOf(mTrackitem.location.getAltitude());
                accuracy = String.valueOf(mTrackitem.location.getAccuracy());
                bearing = String.valueOf(mTrackitem.location.getBearing());
                speed = String.valueOf(mTrackitem.location.getSpeed());
            }
            // Example: with id 42, the Id expression becomes IFNULL((SELECT Id ... WHERE
            // datetime(Atime) = datetime(julianday('now','localtime'))),42).
            String command = replaceCommand
                    .replace("[ID]", String.valueOf(mTrackitem.id))
                    .replace("[_ATIME]", aTime)
                    .replace("[_LATITUDE]", String.valueOf(latitude))
                    .replace("[_LONGITUDE]", String.valueOf(longitude))
                    .replace("[_ALTITUDE]", String.valueOf(altitude))
                    .replace("[_ACCURACY]", accuracy)
                    .replace("[_SATQTY]", String.valueOf(mTrackitem.satQty))
                    .replace("[_BEARING]", String.valueOf(bearing))
                    .replace("[_SPEED]", String.valueOf(speed))
                    .replace("[INTERVAL]", String.valueOf(trackingIntervalSec))
                    .replace("[TIMEOUT]", String.valueOf(trackingTimeoutSec));

            Log.i(TAG, command);
            return command;
        }
    }
}
