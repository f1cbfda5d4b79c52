package com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

import java.util.UUID;

/**
 * Facing place photos: those of the visit (tblMSPhotos_E), hibernated ones (hMSPhotos) and saved
 * ones (tblMSPhotosD).
 */
public class DataProxy {

    private static final String PHOTOS =
            "SELECT Photo_id, OLCard_Id, FP_Id, DLM, Photo FROM tblMSPhotos_E " +
            "UNION ALL SELECT Photo_id, OLCard_Id, FP_Id, DLM, Photo FROM hMSPhotos " +
            "UNION ALL SELECT Photo_id, OLCard_Id, FP_Id, DLM, Photo FROM tblMSPhotosD";

    private static final String SQL_PHOTOS_OF_DAY =
            "SELECT Photo_id FROM (" + PHOTOS + ") WHERE FP_Id=? AND date(DLM)=? ORDER BY DLM";
    private static final String SQL_PHOTOS_OF_CARD =
            "SELECT Photo_id FROM (" + PHOTOS + ") WHERE FP_Id=? AND OLCard_Id=? ORDER BY DLM";
    private static final String SQL_PHOTO =
            "SELECT Photo FROM (" + PHOTOS + ") WHERE Photo_id=? LIMIT 1";
    private static final String SQL_INSERT =
            "INSERT INTO tblMSPhotos_E(Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, DLM, Photo) " +
            "VALUES (?, ?, ?, 0, 2, julianday('now','localtime'), ?)";

    /**
     * Photo ids of the facing place taken on the day (yyyy-MM-dd), or, with no day, those of the
     * visit card.
     */
    public Cursor getPhotosListCursor(String facingDate, String fpId, String olCardId) {
        return facingDate == null
                ? MainDbProvider.query(SQL_PHOTOS_OF_CARD, fpId, olCardId)
                : MainDbProvider.query(SQL_PHOTOS_OF_DAY, fpId, facingDate);
    }

    /**
     * Keeps a new photo of the visit: values "Photo" (JPEG bytes), "FP_Id" and "OLCard_Id".
     */
    public void insertImage(ContentValues values) {
        MainDbProvider.execSQL(SQL_INSERT, "{" + UUID.randomUUID().toString().toUpperCase() + "}",
                values.getAsLong("OLCard_Id"), values.getAsString("FP_Id"), values.getAsByteArray("Photo"));
        Notifier.tblMSPhotos_E.fireEvent();
    }

    public static Cursor getPhotoCursor(String photoId) {
        return MainDbProvider.query(SQL_PHOTO, photoId);
    }
}
