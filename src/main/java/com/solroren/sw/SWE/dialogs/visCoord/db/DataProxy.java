/*
 * Static helpers for the visit-coordinates dialog. They compute rounded distances between an
 * outlet's coordinates and a visit's recorded start or finish point, read and write the outlet's
 * precision, copy outlet coordinates into a visit, and check whether the outlet has coordinates.
 * Every query is built by substituting numeric ids into placeholders and is run through
 * MainDbProvider.
 */
package com.solroren.sw.SWE.dialogs.visCoord.db;

import android.util.Log;
import android.util.Pair;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;

import java.util.List;

public class DataProxy {

    public static final int INDOOR_MARKET_CONST = 0;
    private static final String PRECISION_VALUES_QUERY = "select LKey from tblGlobalLookup where TableName='tblOutletCoordinates' and FieldName = 'Precision' order by LKey";
    private DataProxy() {}

    /**
     * Reads the four coordinates by column position from OlVisCoordSC, rounds the distance to zero
     * decimals and truncates it to int. A null result returns 0.
     */
    public static int getDistance(long olCardId, long outletTd, boolean isFinish) {
        Double distance = MainDbProvider.queryFor(cursor -> Round.roundPositive(Location
                .distanceBetween(
                        cursor.getDouble(0),
                        cursor.getDouble(1),
                        cursor.getDouble(2),
                        cursor.getDouble(3)), 0),
                new OlVisCoordSC(olCardId, outletTd, isFinish).getSqlCommand());
        Log.i(DataProxy.class.getSimpleName(), "distance " + distance);
        if (distance != null) {
            return distance.intValue();
        }
        return 0;
    }

    public static Pair<Integer, Integer> getVisitDistances(long olCardId, long outletTd) {
        return MainDbProvider.queryFor(cursor -> {
                    // Android returns 0.0 from getDouble for NULL, so the null check keeps a
                    // missing coordinate from being taken as zero.
                    Double outletLatitude = cursor.isNull(0) ? null : cursor.getDouble(0);
                    Double outletLongitude = cursor.isNull(1) ? null : cursor.getDouble(1);
                    Double olcardLatitude = cursor.isNull(2) ? null : cursor.getDouble(2);
                    Double olcardLongitude = cursor.isNull(3) ? null : cursor.getDouble(3);
                    Double olcardFinishLatitude = cursor.isNull(4) ? null : cursor.getDouble(4);
                    Double olcardFinishLongitude = cursor.isNull(5) ? null : cursor.getDouble(5);
                    Integer startDistance = null, finishDistance = null;
                    // A distance is computed only when both the outlet pair and the matching visit
                    // pair are present. Otherwise that side stays null; for example, a visit with
                    // a start but no finish gives (d, null).
                    if (outletLatitude != null && outletLongitude != null && olcardLatitude != null && olcardLongitude != null) {
                        startDistance = (int) Round.roundPositive(Location.distanceBetween(outletLatitude, outletLongitude, olcardLatitude, olcardLongitude), 0);
                    }
                    if (outletLatitude != null && outletLongitude != null && olcardFinishLatitude != null && olcardFinishLongitude != null) {
                        finishDistance = (int) Round.roundPositive(Location.distanceBetween(outletLatitude, outletLongitude, olcardFinishLatitude, olcardFinishLongitude), 0);
                    }
                    return new Pair<>(startDistance, finishDistance);
                },
                OlVisCoordSC.sGET_ALL_COORDINATES_BY_VISIT.replace("[olCardId]", String.valueOf(olCardId)).replace("[outletId]", String.valueOf(outletTd)));
    }

    private static final String updatePrecision = "UPDATE tblOutletCoordinates_E SET Precision = [precision] WHERE OL_Id = [ol_id];";

    public static void setOutletMaxInaccuracy(int precisionValue, long olTd) {
        // Writes the precision to tblOutletCoordinates_E, while getOutletMaxInaccuracy reads
        // tblOutletCoordinates.
        String query = updatePrecision.replace("[ol_id]", String.valueOf(olTd))
                .replace("[precision]", String.valueOf(precisionValue));
        MainDbProvider.execSQL(query);
    }

    private final static String precisionQuery = "SELECT Precision FROM tblOutletCoordinates WHERE OL_ID = [ol_id]";
    public static int getOutletMaxInaccuracy(long olTd) {
        return MainDbProvider.queryForInt(precisionQuery.replace("[ol_id]", String.valueOf(olTd)));
    }

    public static void copyOutletCoordToVisit(long olCardId, boolean isFinish) {
        new CopyCoordinatesDML(olCardId, isFinish).execute();
    }

    public static List<String> getCommonDistanceValues() {
        // Returns the precision lookup keys as strings, ordered by key.
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), PRECISION_VALUES_QUERY);
    }

    /**
     * Each table yields a row of 1 when it holds the outlet, so up to two rows return.
     */
    private static String SQL_IS_COORDINATES_AVAILABLE =
            "SELECT 1 FROM tblOutletCoordinates WHERE OL_Id = [OL_ID] " +
                    "UNION ALL SELECT 1 FROM tblOutletCoordinates_E WHERE OL_Id = [OL_ID] ";

    public static boolean isCoordinatesAvailable(long olId) {
        // Compares the integer read from that result with 1.
        return MainDbProvider.queryForInt(SQL_IS_COORDINATES_AVAILABLE
                .replace("[OL_ID]", String.valueOf(olId))) == 1;
    }
}
