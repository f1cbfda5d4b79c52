/*
 * Builds and runs the single SQL statement that stores a card's coordinates in tblOutletCardGPS.
 * getSqlCommand picks a template from the constructor used and the flags on OutletCoordinates. It
 * puts in the card id, coordinates, time and fake flag as literal text. execute then runs the
 * statement through MainDbProvider and fires the VISIT_COORD notifier. Plain writes set SyncStatus
 * 1. Overwrite writes set SyncStatus 9 on the card itself, and start overwrites also copy the
 * coordinates to unsynced cards of the same outlet.
 */
package com.solroren.sw.SWE.services.gps.visit_cord.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;

public class VisitCoordDML extends SqlCmd {
    /**
     * Set only by the OutletCoordinates constructor, so it stays null on the dismiss path.
     */
    private OutletCoordinates coordinates;
    private boolean isFakeCoord = false;
    /**
     * Put into [ID], which is matched against OLCard_Id in WRITE_DISMISS_COORD.
     */
    private long outletId;

    /**
     * The two subselects run before the row is replaced, so an existing finish pair is carried
     * over. For a card with no row they give NULL, which leaves the finish columns empty.
     */
    private final static String REPLACE_COORDINATES =
            "INSERT OR REPLACE INTO tblOutletCardGPS(OLCard_Id, Latitude, Longitude, Dlm, Edit, SyncStatus, isFake, FinishLatitude, FinishLongitude)" +
            " VALUES ([ID], [LATITUDE], [LONGITUDE], [ATIME]," +
            " 0, 1, [ISFAKE]," +
            " (SELECT FinishLatitude FROM tblOutletCardGPS WHERE OLCard_Id = [ID])," +
            " (SELECT FinishLongitude FROM tblOutletCardGPS WHERE OLCard_Id = [ID])) ";

    /**
     * An UPDATE, so a finish write for a card with no row yet changes nothing. The start Latitude
     * and Longitude are kept, but isFake takes the finish value.
     */
    private final static String REPLACE_FINISH_COORDINATES =
            "UPDATE tblOutletCardGPS" +
                    " SET FinishLatitude = [FINISH_LATITUDE]," +
                    " FinishLongitude = [FINISH_LONGITUDE]," +
                    " Dlm = [ATIME], Edit = 0, SyncStatus = 1, isFake = [ISFAKE]" +
                    " WHERE OLCard_Id = [ID] ";

    /**
     * The NOT EXISTS guard makes this do nothing once the card has any row, real or placeholder,
     * so a dismiss never overwrites recorded coordinates.
     */
    private final static String WRITE_DISMISS_COORD = "REPLACE INTO tblOutletCardGPS" +
            " ( OLCard_Id, Edit, Latitude, Longitude, Dlm, SyncStatus ) " +
            " SELECT [ID],0,85,-15,julianday('now', 'localtime'),1 " +
            " WHERE NOT EXISTS ( " +
            " SELECT 1 " +
            " FROM  tblOutletCardGPS" +
            " WHERE OLCard_Id = [ID] " +
            " LIMIT 1)";

    /**
     * The first SELECT writes this card with SyncStatus 9. The UNION ALL part copies the new
     * coordinates onto every unsynced row of any card of the same outlet (same OL_Id), keeping
     * that row's Edit and SyncStatus. Every replaced row keeps its FinishLatitude and
     * FinishLongitude.
     */
    private static final String OVERWRITE_NOT_SYNCED_COORDINATES =
            "REPLACE INTO tblOutletCardGPS (" +
                    " OLCard_Id," +
                    " Edit," +
                    " Latitude," +
                    " Longitude," +
                    " Dlm," +
                    " SyncStatus," +
                    " isFake," +
                    " FinishLatitude," +
                    " FinishLongitude )" +
                    " SELECT [OLCardId], 0, [LATITUDE], [LONGITUDE]," +
                    " [ATIME], 9, [ISFAKE]," +
                    " (SELECT FinishLatitude FROM tblOutletCardGPS WHERE OLCard_Id = [OLCardId])," +
                    " (SELECT FinishLongitude FROM tblOutletCardGPS WHERE OLCard_Id = [OLCardId])" +
                    " UNION ALL" +
                    " SELECT gps.OLCard_Id, gps.Edit," +
                    " [LATITUDE], [LONGITUDE], [ATIME]," +
                    " gps.SyncStatus, [ISFAKE], gps.FinishLatitude, gps.FinishLongitude" +
                    " FROM tblOutletCardGPS gps" +
                    " INNER JOIN tblOutletCardH och" +
                    " ON och.OLCard_Id =  gps.OLCard_Id" +
                    " WHERE och.OL_Id = (" +
                    "SELECT OL_id" +
                    " FROM tblOutletCardH" +
                    " WHERE OLCard_Id = [OLCardId]" +
                    " LIMIT 1)" +
                    " AND ( " + SyncStatusFlag.qryIsSynced("gps.SyncStatus") + " )=0 ";

    /**
     * Updates only when the stored isFake equals the new flag, so a fake finish cannot overwrite a
     * real row's finish pair, nor the reverse. Unlike the start variant, it touches only this
     * card.
     */
    private static final String OVERWRITE_NOT_SYNCED_FINISH_COORDINATES =
            "UPDATE tblOutletCardGPS" +
                    " SET FinishLatitude = [FINISH_LATITUDE]," +
                    " FinishLongitude = [FINISH_LONGITUDE]," +
                    " Dlm = [ATIME], Edit = 0, SyncStatus = 9," +
                    " isFake = [ISFAKE]" +
                    " WHERE OLCard_Id = [OLCardId]" +
                    " AND isFake = [ISFAKE]";

    public VisitCoordDML(long outletId, boolean setFake) {
        isFakeCoord = setFake;
        this.outletId = outletId;
    }

    public VisitCoordDML(OutletCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public String getSqlCommand() {

        // The dismiss check must come first, because that constructor leaves coordinates null and
        // any later branch would dereference it. The order is dismiss, then overwrite (finish or
        // start), then plain finish, then plain start.
        if (isFakeCoord) {
            return WRITE_DISMISS_COORD.replace("[ID]", String.valueOf(outletId));
        } else if (this.coordinates.mOverwriteNotSyncedCoordinates) {
            if (this.coordinates.mIsFinish) {
                return OVERWRITE_NOT_SYNCED_FINISH_COORDINATES
                        .replace("[OLCardId]", String.valueOf(coordinates.mOlCardId))
                        .replace("[FINISH_LATITUDE]", coordinates.mLatitude == null ? "NULL" : coordinates.mLatitude.toString())
                        .replace("[FINISH_LONGITUDE]", coordinates.mLongitude == null ? "NULL" : coordinates.mLongitude.toString())
                        .replace("[ATIME]", String.valueOf(coordinates.mATime))
                        .replace("[ISFAKE]", (coordinates.mIsFake ? "1" : "0"));
            } else {
                return OVERWRITE_NOT_SYNCED_COORDINATES
                        .replace("[OLCardId]", String.valueOf(coordinates.mOlCardId))
                        .replace("[LATITUDE]", coordinates.mLatitude == null ? "NULL"
                                : coordinates.mLatitude.toString())
                        .replace("[LONGITUDE]", coordinates.mLongitude == null ? "NULL"
                                : coordinates.mLongitude.toString())
                        .replace("[ATIME]", String.valueOf(coordinates.mATime))
                        .replace("[ISFAKE]", (coordinates.mIsFake ? "1" : "0"));
            }
        } else if (coordinates.mIsFinish) {
            return REPLACE_FINISH_COORDINATES
                    .replace("[ID]", String.valueOf(coordinates.mOlCardId))
                    .replace("[FINISH_LATITUDE]", coordinates.mLatitude == null ? "NULL" : coordinates.mLatitude.toString())
                    .replace("[FINISH_LONGITUDE]", coordinates.mLongitude == null ? "NULL" : coordinates.mLongitude.toString())
                    .replace("[ATIME]", String.valueOf(coordinates.mATime))
                    .replace("[ISFAKE]", (coordinates.mIsFake ? "1" : "0"));
        } else {
            // For card 42 with latitude 55.75, longitude null and fake false, this gives VALUES
            // (42, 55.75, NULL, <mATime>, 0, 1, 0, ...). A null coordinate becomes the SQL literal
            // NULL.
            return REPLACE_COORDINATES
                    .replace("[ID]", String.valueOf(coordinates.mOlCardId))
                    .replace("[LATITUDE]", coordinates.mLatitude == null ? "NULL" : coordinates.mLatitude.toString())
                    .replace("[LONGITUDE]", coordinates.mLongitude == null ? "NULL" : coordinates.mLongitude.toString())
                    .replace("[ATIME]", String.valueOf(coordinates.mATime))
                    .replace("[ISFAKE]", (coordinates.mIsFake ? "1" : "0"));
        }
    }

    /**
     * The event fires after execSQL returns, whether or not a row changed. A dismiss that the NOT
     * EXISTS guard blocks still notifies listeners.
     */
    public void execute() {
        MainDbProvider.execSQL(getSqlCommand());
        Notifier.VISIT_COORD.fireEvent();
    }
}
