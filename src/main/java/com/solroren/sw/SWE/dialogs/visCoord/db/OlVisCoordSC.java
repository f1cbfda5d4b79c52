/*
 * Holds two SELECTs that pair an outlet's coordinates with a visit's GPS row. Outlet values come
 * from tblOutletCoordinates and fall back to tblOutletCoordinates_E through ifnull, and a row is
 * kept only if either table has the outlet. getSqlCommand fills in the ids and picks start or
 * finish columns for DataProxy.getDistance, while DataProxy.getVisitDistances fills the static
 * query directly.
 */
package com.solroren.sw.SWE.dialogs.visCoord.db;

import com.solroren.dbProviders.mainDb.SqlCmd;

class OlVisCoordSC extends SqlCmd {

    /**
     * Returns both the start and finish visit columns, so one row serves both distances.
     */
    static final String sGET_ALL_COORDINATES_BY_VISIT =
            "SELECT ifnull(om.Latitude, oe.Latitude) OutletLatitude," +
                    "ifnull(om.Longitude, oe.Longitude) OutletLongitude," +
                    "v.Latitude," +
                    "v.Longitude," +
                    "v.FinishLatitude," +
                    "v.FinishLongitude " +
                    "FROM tblOutletCardGPS v " +
                    "LEFT JOIN tblOutletCoordinates om ON om.Ol_id=[outletId] " +
                    "LEFT JOIN tblOutletCoordinates_E oe ON oe.Ol_id=[outletId] " +
                    "WHERE v.OlCard_id=[olCardId] " +
                    "AND (om.Ol_id IS NOT NULL OR oe.Ol_id IS NOT NULL)";

    private static final String Query = "SELECT ifnull(olCoord.Latitude, olCoordE.Latitude)   AS outletLatitude,"
            + " ifnull(olCoord.Longitude, olCoordE.Longitude)  AS outletLongitude,"
            + " olCard.[Latitude]  AS olcardLongitude,"
            + " olCard.[Longitude] AS olcardLatitude"
            + " FROM tblOutletCardGPS olCard"
            + " LEFT JOIN tblOutletCoordinates olCoord ON olCoord.OL_Id = [OL_Id]"
            + " LEFT JOIN tblOutletCoordinates_E olCoordE ON olCoordE.OL_Id = [OL_Id]"
            + " WHERE olCard.OLCard_Id = [OLCard_Id]"
            + " AND (olCoord.OL_Id IS NOT NULL OR olCoordE.OL_Id IS NOT NULL)";
    private long mOlCardId;
    private long mOutletTd;
    private boolean mIsFinish;

    public OlVisCoordSC(long olCardId, long outletTd, boolean isFinish) {
        mOlCardId = olCardId;
        mOutletTd = outletTd;
        mIsFinish = isFinish;
    }

    @Override
    public String getSqlCommand() {
        // Only olCard.[Latitude] and olCard.[Longitude] carry these bracketed tokens, so the flag
        // changes only the visit columns; for example, isFinish true gives olCard.FinishLatitude.
        return Query
                .replace("[OLCard_Id]", String.valueOf(mOlCardId))
                .replace("[OL_Id]", String.valueOf(mOutletTd))
                .replace("[Latitude]", mIsFinish ? "FinishLatitude" : "Latitude")
                .replace("[Longitude]", mIsFinish ? "FinishLongitude" : "Longitude");
    }
}
