/*
 * Builds the SQL that loads the latest visit data for one outlet and delegates running it to a
 * subclass. The public getOutletInfo fills bracketed tokens in a fixed template and passes the
 * finished string to the abstract overload. get() supplies the implementation that executes the
 * query and maps its row.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

import com.solroren.dbProviders.mainDb.SyncStatusFlag;

public abstract class OutletMenuGpsDao{

    public static class LastVisitInfo {
        public long mOutletId;
        public long mOLCard_Id;
        public double mLatitude;
        public double mLongitude;
        public boolean mHasNotSyncedVisits;
        public boolean mHasOutletGpsData;
    }

    /**
     * Joins visit headers to their GPS rows on OLCard_Id and groups by outlet, giving at most one
     * row. HasNotSyncedVisits is 1 when the SyncStatusFlag expression over h.SyncStatus equals 0.
     * HasOutletGpsData is 1 when the chosen longitude column is not null.
     */
    private final static String
            GET_LAST_VISIT_DATA = "SELECT max(h.OLCardDate) CreateDate, "
                                            + "h.OLCard_Id OLCard_Id, "
                                            + "h.OL_Id OL_Id, "
                                            + "g.[Latitude] Latitude, "
                                            + "g.[Longitude] Longitude, "
                                       + "(" + SyncStatusFlag.qryIsSynced("h.SyncStatus") + " )=0 HasNotSyncedVisits, "
                                            + "(g.[Longitude] IS NOT NULL) HasOutletGpsData "
                                        + "FROM tblOutletCardH h "
                                        + "LEFT JOIN tblOutletCardGPS g ON h.OLCard_Id = g.OLCard_Id "
                                            + "WHERE h.OL_Id = [OutletId] "
                                            + "GROUP BY h.OL_Id";



    /**
     * Implementations run the finished SQL and return the mapped row.
     */
    protected abstract LastVisitInfo getOutletInfo(String OlId);

    /**
     * For example, olId 42 with finishOnOlCoord true gives WHERE h.OL_Id = 42 and reads
     * g.FinishLatitude and g.FinishLongitude. String.replace changes every occurrence, including
     * the IS NOT NULL test. The unbracketed aliases stay Latitude and Longitude either way.
     */
    public LastVisitInfo getOutletInfo(long olId, boolean finishOnOlCoord) {
        String query = GET_LAST_VISIT_DATA
                .replace("[OutletId]", String.valueOf(olId))
                .replace("[Latitude]", finishOnOlCoord ? "FinishLatitude" : "Latitude")
                .replace("[Longitude]", finishOnOlCoord ? "FinishLongitude" : "Longitude");

        return getOutletInfo(query);
    }

    /**
     * A new instance is created on each call.
     */
    public static OutletMenuGpsDao get() {
        return new OutletMenuGpsDao_Impl();
    }
}
