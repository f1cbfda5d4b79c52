/*
 * Tracks the recognition state of each content file image and stores and reads recognition results
 * in a local SQLite database through MainDbProvider. An image row is inserted in state 1 by
 * saveImageStatus and moved to state 2 by saveImageQuality. saveRecognizedImage then writes
 * products and their boxes and sets state 3 or 4. Sessions whose images are all past state 2 are
 * listed for deduplication, and saveDeduplicationResult writes back the updated counts and box
 * statuses. Most queries fill bracketed placeholders by string replacement, and the templates
 * differ on whether the caller must supply the surrounding quotes.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.db;

import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedBox;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedImage;
import com.solroren.sw.module.content.photo_report.image_recognition_app.data_models.RecognizedProduct;

import java.util.List;

/**
 * Holds only static members: state and status codes, SQL templates, and methods that run them
 * through MainDbProvider.
 */
public class DbIrApp {
    /**
     * photo state before quality check
     */
    public static final int IMAGE_STATE_SEND_CHECK_QUALITY = 1;

    /**
     * Set by saveImageQuality. GET_NOT_RECOGNIZED_LIST_MODELS selects images only in this state,
     * and deduplication waits until no image of a session is still at this value or below.
     */
    public static final int IMAGE_STATE_SEND_RECOGNIZE_IMAGE = 2;

    /**
     * Written by saveRecognizedImage when at least one product was recognized; an empty product
     * list gives IMAGE_STATE_IMAGE_NOT_RECOGNIZED instead.
     */
    public static final int IMAGE_STATE_IMAGE_RECOGNIZED = 3;

    public static final int IMAGE_STATE_IMAGE_NOT_RECOGNIZED = 4;

    /**
     * Written for every newly saved box, and again by saveDeduplicationResult for each box not
     * flagged as a duplicate.
     */
    public static final int PRODUCT_STATUS_IS_UNIC = 2;

    /**
     * Written by saveDeduplicationResult for boxes whose isDuplicate() is true.
     */
    public static final int PRODUCT_STATUS_IS_DUPLICATE = 9;

    private static final String TAG = "DbIrApp";

    /**
     * Parameters bind in order: new status, reason text, then file id.
     */
    private static final String SAVE_IMAGE_QUALITY =
            "UPDATE tblContentFileImages SET Status = ?, Reason = ? "
                    + "WHERE ContentFileId = ?";

    /**
     * CreationDate is stored as a Julian day number of local time, so comparisons and ordering on
     * it are numeric.
     */
    private static final String SAVE_IMAGE_STATUS =
            "INSERT INTO tblContentFileImages (ContentFileId, Status, CreationDate) "
                    + "VALUES (?, ?, julianday('now', 'localtime'))";

    /**
     * PositionId is generated inside SQL, so the caller never sees it; it is read back later
     * through GET_RECOGNIZED_BOX_LIST_FOR_PRODUCT.
     */
    private static final String SAVE_RECOGNIZED_BOX =
            "INSERT INTO tblImgRecognitionResultPositions (PositionId, ResultId, X1, Y1, X2, Y2, Type, Status) "
                    + "VALUES (uuid(), ?, ?, ?, ?, ?, ?, ?)";

    /**
     * ResultId is supplied by the caller so the same id can be reused as the foreign key of the
     * product's boxes.
     */
    private static final String SAVE_RECOGNIZED_PRODUCT =
            "INSERT INTO tblImgRecognitionResults (ResultId, SessionId, ContentFileId, ProductId, Name, Facing, FacingGroup, Price, PriceType, Width) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String UPDATE_IMAGE_STATUS =
            "UPDATE tblContentFileImages SET Status = ? WHERE ContentFileId = ?";

    /**
     * The first branch takes the tblContentFiles_E row with Status 2. The second takes the
     * tblContentFiles row only when no _E row exists at all. So if an _E row exists with another
     * status, the query is empty even when the base row has Status 2.
     */
    private static final String WAS_NOT_DELETED =
            "SELECT ContentFileID, LocalPath FROM tblContentFiles_E WHERE ContentFileID = '[ContentFileID]' AND Status = 2 "
                    + "UNION ALL "
                    + "SELECT cf.ContentFileID, cf.LocalPath FROM tblContentFiles cf "
                    + "LEFT JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cf.ContentFileID "
                    + "WHERE cf.ContentFileID = '[ContentFileID]' AND cf.Status = 2 AND cfe.ContentFileID IS NULL ";

    /**
     * Same active-file lookup as WAS_NOT_DELETED, but it also needs an image row with Status below
     * 3, that is state 1 or 2, before recognition results were saved.
     */
    private static final String WAS_NOT_ALREADY_RECOGNIZED_OR_DELETED =
            "SELECT cf.ContentFileID, cf.LocalPath, cfi.CreationDate "
                    + "FROM ( "
                    + "SELECT ContentFileID, LocalPath FROM tblContentFiles_E WHERE ContentFileID = '[ContentFileID]' AND Status = 2 "
                    + "UNION ALL "
                    + "SELECT cf.ContentFileID, cf.LocalPath FROM tblContentFiles cf "
                    + "LEFT JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cf.ContentFileID "
                    + "WHERE cf.ContentFileID = '[ContentFileID]' AND cf.Status = 2 AND cfe.ContentFileID IS NULL "
                    + ") cf "
                    + "INNER JOIN tblContentFileImages cfi ON cfi.ContentFileId = cf.ContentFileID "
                    + "WHERE cfi.Status < 3";


    /**
     * Binds Facing, FacingGroup and ResultId, in the same column mapping that
     * SAVE_RECOGNIZED_PRODUCT uses.
     */
    private static final String UPDATE_RECOGNIZED_PRODUCT =
            "UPDATE tblImgRecognitionResults SET Facing = ?, FacingGroup = ? "
                    + "WHERE ResultId = ?";

    private static final String UPDATE_RECOGNIZED_BOX_STATUS =
            "UPDATE tblImgRecognitionResultPositions SET Status = ? WHERE PositionId = ?";

    /**
     * Reads the file only from tblContentFiles_E, and the inner joins drop any image without a
     * session row or a puzzle-matrix row.
     */
    private static final String GET_IMAGE_MODEL =
            "SELECT cf.ContentFileID, cf.LocalPath imagePath, pm.ContentRow horizontalIndex, pm.ContentColumn verticalIndex, cfi.CreationDate fileCreationDate, irs.SessionId, irs.CreationDate sessionCreationDate "
                    + "FROM tblContentFileImages cfi "
                    + "INNER JOIN tblContentFiles_E cf ON cfi.ContentFileId = cf.ContentFileID "
                    + "INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = cf.ContentID "
                    + "INNER JOIN tblContentFilesPuzzleMatrix pm ON pm.ContentFileID = cfi.ContentFileId WHERE cfi.ContentFileId = '[contentFileId]' AND cf.Status = 2";

    /**
     * [SessionId] is not quoted here, so the caller must pass a quoted literal. Unlike the other
     * reads, this joins only tblContentFiles.
     */
    private static final String GET_IMAGE_MODEL_LIST_FOR_SESSION =
            "SELECT cf.ContentFileID, cf.LocalPath imagePath, pm.ContentRow horizontalIndex, pm.ContentColumn verticalIndex, cfi.CreationDate fileCreationDate, irs.SessionId, irs.CreationDate sessionCreationDate "
                    + "FROM tblContentFileImages cfi "
                    + "INNER JOIN tblContentFiles cf ON cfi.ContentFileId = cf.ContentFileID "
                    + "INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = cf.ContentID "
                    + "INNER JOIN tblContentFilesPuzzleMatrix pm ON pm.ContentFileID = cfi.ContentFileId WHERE irs.SessionId = [SessionId] AND cf.Status = 2";

    /**
     * Returns images from every session that are in state 2 (sent for recognition), using the _E
     * copy of a file when one exists.
     */
    private static final String GET_NOT_RECOGNIZED_LIST_MODELS =
            "SELECT cf.ContentFileID, cf.LocalPath imagePath, pm.ContentRow horizontalIndex, pm.ContentColumn verticalIndex, cfi.CreationDate fileCreationDate, irs.SessionId, irs.CreationDate sessionCreationDate "
                    + "FROM tblContentFileImages cfi "
                    + "INNER JOIN ("
                    + "SELECT ContentFileID, LocalPath, ContentID FROM tblContentFiles_E WHERE Status = 2 "
                    + "UNION ALL "
                    + "SELECT cf.ContentFileID, cf.LocalPath, cf.ContentID FROM tblContentFiles cf "
                    + "LEFT JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cf.ContentFileID "
                    + "WHERE cf.Status = 2 AND cfe.ContentFileID IS NULL "
                    + ") cf ON cfi.ContentFileId = cf.ContentFileID "
                    + "INNER JOIN tblImgRecognitionSessions irs ON irs.SessionId = cf.ContentID "
                    + "INNER JOIN tblContentFilesPuzzleMatrix pm ON pm.ContentFileID = cfi.ContentFileId "
                    + "WHERE cfi.Status = 2";

    private static final String GET_PRODUCTS_LIST_FOR_IMAGE =
            "SELECT ResultId, ProductId, Name, Facing, FacingGroup, Price, PriceType, Width FROM tblImgRecognitionResults WHERE ContentFileId = '[ContentFileId]'";

    /**
     * The constant 0 fills the duplicate column, so every box read back starts as not duplicate
     * until deduplication marks it.
     */
    private static final String GET_RECOGNIZED_BOX_LIST_FOR_PRODUCT =
            "SELECT PositionId, X1, Y1, X2, Y2, Type, 0 duplicate FROM tblImgRecognitionResultPositions WHERE ResultId = '[ResultId]'";

    /**
     * Removes results whose file is not an active (Status 2) row of tblContentFiles.
     */
    private static final String SQL_CLEAN_RECOGNITION_RESULTS =
            "DELETE FROM tblImgRecognitionResults WHERE ContentFileID NOT IN ( SELECT ContentFileID FROM tblContentFiles WHERE Status = 2 )";

    /**
     * Same as SQL_CLEAN_RECOGNITION_RESULTS but also keeps results for active files in
     * tblContentFiles_E.
     */
    private static final String SQL_CLEAN_RECOGNITION_RESULTS_WHEN_SEND =
            "DELETE FROM tblImgRecognitionResults WHERE ContentFileID NOT IN ( SELECT ContentFileID FROM tblContentFiles WHERE Status = 2 "
                    + "UNION ALL SELECT ContentFileID FROM tblContentFiles_E WHERE Status = 2 )";

    private static final String SQL_CLEAN_CONTENT_FILE_IMAGES =
            "DELETE FROM tblContentFileImages WHERE ContentFileId NOT IN ( SELECT ContentFileID FROM tblContentFiles WHERE Status = 2 )";

    private static final String SQL_CLEAN_CONTENT_FILE_IMAGES_WHEN_SEND =
            "DELETE FROM tblContentFileImages WHERE ContentFileId NOT IN ( SELECT ContentFileID FROM tblContentFiles WHERE Status = 2 "
                    + "UNION ALL SELECT ContentFileID FROM tblContentFiles_E WHERE Status = 2 )";

    /**
     * Deletes positions whose parent result is gone, so it has to run after any result deletion to
     * catch the rows that deletion orphaned.
     */
    private static final String SQL_CLEAN_RECOGNITION_RESULT_POSITIONS =
            "DELETE FROM tblImgRecognitionResultPositions WHERE ResultId NOT IN ( SELECT ResultId FROM tblImgRecognitionResults )";

    //get the sessionId lists, wich will be subject to deduplication
    private static final String SQL_GET_SESSION_LIST_READY_FOR_DEDUPLICATION =
            "SELECT '''' || SessionId || '''' FROM tblImgRecognitionSessions irs "
                    + "LEFT JOIN tblContentFiles cf ON cf.ContentID = irs.SessionId AND cf.Status = 2 "
                    + "LEFT JOIN tblContentFileImages cfi ON cfi.ContentFileId = cf.ContentFileID "
                    + "WHERE irs.ProcessState = 2 [SessionIdCondition] "
                    + "GROUP BY irs.SessionId HAVING min(ifnull(cfi.Status, 5)) > " + IMAGE_STATE_SEND_RECOGNIZE_IMAGE;

    /**
     * save image status for quality check: check quality send
     */
    public static void saveImageStatus(String contentFileId) {
        // Creates the image's state row in IMAGE_STATE_SEND_CHECK_QUALITY; later updates match on
        // ContentFileId and need this row to exist.
        MainDbProvider.execSQL(SAVE_IMAGE_STATUS, contentFileId, IMAGE_STATE_SEND_CHECK_QUALITY);
    }

    /**
     * update image status: quality checked or send for recognition or already recognized
     */
    private static void updateImageStatus(String contentFileId, int statusNew) {
        // Called only from saveRecognizedImage, inside its transaction.
        MainDbProvider.execSQL(UPDATE_IMAGE_STATUS, statusNew, contentFileId);
    }

    /**
     * get image by contentFileId
     */
    public static RecognizedImage getImageModel(String contentFileId) {
        // The placeholder here is lowercase [contentFileId] and is already quoted in the template,
        // so a raw id is passed.
        String sql = GET_IMAGE_MODEL.replace("[contentFileId]", contentFileId);
        Log.d(TAG, "sql = " + sql);
        return MainDbProvider.queryFor(RecognizedImage::new, sql);
    }

    /**
     * Lists images waiting for recognition results, for example to resume work on them.
     */
    public static List<RecognizedImage> getNotRecognizedImageModels() {
        Log.d(TAG, "sql = " + GET_NOT_RECOGNIZED_LIST_MODELS);
        return MainDbProvider.queryForList(RecognizedImage::new, GET_NOT_RECOGNIZED_LIST_MODELS);
    }

    /**
     * save image status for IR: quality checked
     */
    public static void saveImageQuality(String contentFileId, String qualityCheck) {
        // Moves the image to IMAGE_STATE_SEND_RECOGNIZE_IMAGE and stores the quality-check text in
        // Reason in the same update.
        MainDbProvider.execSQL(SAVE_IMAGE_QUALITY, IMAGE_STATE_SEND_RECOGNIZE_IMAGE, qualityCheck, contentFileId);
    }

    /**
     * check that the file was not deleted at the time of recognition
     */
    public static boolean wasNotDeleted(String contentFileId) {
        String sqlSelect = WAS_NOT_DELETED.replace("[ContentFileID]", contentFileId);
        // True when the file is still active in tblContentFiles_E or, if it has no _E row, in
        // tblContentFiles.
        return MainDbProvider.hasRows(sqlSelect);
    }

    /**
     * check that the file was not deleted at the time of recognition and not recognized yet
     */
    public static boolean wasNotAlreadyRecognizedOrDeleted(String contentFileId) {
        // True only when the file is active and its image row is still in state 1 or 2, so results
        // are not saved twice.
        String sqlSelect = WAS_NOT_ALREADY_RECOGNIZED_OR_DELETED.replace("[ContentFileID]", contentFileId);
        return MainDbProvider.hasRows(sqlSelect);
    }


    /**
     * save recognized image data
     */
    public static void saveRecognizedImage(RecognizedImage image) {
        // Values are read before the transaction and captured by the lambda.
        String sessionId = image.getSessionId();
        String contentFileId = image.getContentFileId();
        List<RecognizedProduct> recognizedProducts = image.getRecognizedProducts();
        // Products, their boxes and the final state change commit together. With no products, the
        // loops write nothing and the image gets IMAGE_STATE_IMAGE_NOT_RECOGNIZED.
        MainDbProvider.runInTransaction(() -> {
            for (RecognizedProduct recognizedProduct : recognizedProducts) {
                // A new GUID per product serves as ResultId for the product row and for each of
                // its box rows.
                String resultId = Commons.makeNewGuidForDB();
                // Column mapping: getSkuCount goes to Facing, getFacingCount to FacingGroup,
                // getShareOfShelfM to Width, and the boolean price type becomes 1 or 0.
                MainDbProvider.execSQL(SAVE_RECOGNIZED_PRODUCT,
                        resultId,
                        sessionId,
                        contentFileId,
                        String.valueOf(recognizedProduct.getProductId()),
                        recognizedProduct.getProductName(),
                        recognizedProduct.getSkuCount(),
                        recognizedProduct.getFacingCount(),
                        recognizedProduct.getProductPrice(),
                        recognizedProduct.getPriceType() ? 1 : 0,
                        recognizedProduct.getShareOfShelfM()
                );
                //save bounding boxes for recognized product
                List<RecognizedBox> recognizedBoxes = recognizedProduct.getRecognizedBoxes();
                // Box coordinates are cast to int, which drops the fraction; a left edge of 12.7
                // is stored as 12.
                for (RecognizedBox recognizedBox : recognizedBoxes) {
                    MainDbProvider.execSQL(SAVE_RECOGNIZED_BOX,
                            resultId,
                            (int) recognizedBox.getLocation().left,
                            (int) recognizedBox.getLocation().top,
                            (int) recognizedBox.getLocation().right,
                            (int) recognizedBox.getLocation().bottom,
                            recognizedBox.getType(),
                            PRODUCT_STATUS_IS_UNIC
                    );
                }
            }
            //set the image status as processed
            updateImageStatus(contentFileId, recognizedProducts.size() > 0
                    ? IMAGE_STATE_IMAGE_RECOGNIZED
                    : IMAGE_STATE_IMAGE_NOT_RECOGNIZED);
        });
    }


    /**
     * get response List Id
     */
    public static String getResponseId(RecognizedImage[][] entireSetOfRecognizedImages) {
        // Wraps the id in quotes because getResponseIdForSession inserts its argument into the SQL
        // unquoted. The result is null when there is no non-empty row.
        String sessionId = getSessionId(entireSetOfRecognizedImages);
        return sessionId != null
                ? getResponseIdForSession("'" + sessionId + "'")
                : null;
    }

    /**
     * get Response Id for Session
     */
    public static String getResponseIdForSession(String sessionId) {
        // The argument must already be a quoted SQL literal; passing 'abc' with its quotes yields
        // WHERE SessionId = 'abc'.
        String sql = "SELECT Response_Id FROM tblImgRecognitionSessions "
                + "WHERE SessionId = [SessionId]";
        sql = sql.replace("[SessionId]", sessionId);
        return MainDbProvider.queryForString(sql);
    }

    /**
     * get the session ID of the first non-empty set of images
     */
    private static String getSessionId(RecognizedImage[][] entireSetOfRecognizedImages) {
        // Takes the first image of the first non-empty row; for rows [[], [imgA, imgB]] this is
        // imgA's session id. An empty array or all-empty rows give null.
        String sessionId = null;
        for (RecognizedImage[] photoMessageBody : entireSetOfRecognizedImages) {
            if (photoMessageBody.length > 0) {
                sessionId = photoMessageBody[0].getSessionId();
                break;//we don't need more than one session id
            }
        }
        return sessionId;
    }

    /**
     * save deduplication results
     */
    public static void saveDeduplicationResult(RecognizedImage[][] deduplicateImagesList) {
        // Each non-empty row is saved in its own transaction together with its session's state
        // change, and empty rows are skipped.
        for (RecognizedImage[] recognizedImages : deduplicateImagesList) {
            if (recognizedImages.length > 0) {
                MainDbProvider.runInTransaction(() -> {
                    // The whole row is treated as one session, named by its first image.
                    String sessionId = recognizedImages[0].getSessionId();

                    for (int i = 0, recognizedImagesCount = recognizedImages.length;
                         i < recognizedImagesCount;
                         i++) {
                        List<RecognizedProduct> recognizedProducts = recognizedImages[i].getRecognizedProducts();
                        for (RecognizedProduct recognizedProduct : recognizedProducts) {
                            // Overwrites the counts of the existing result row found by
                            // getResultId; nothing new is inserted.
                            MainDbProvider.execSQL(UPDATE_RECOGNIZED_PRODUCT,
                                    recognizedProduct.getSkuCount(),
                                    recognizedProduct.getFacingCount(),
                                    recognizedProduct.getResultId());

                            List<RecognizedBox> recognizedBoxes = recognizedProduct.getRecognizedBoxes();
                            for (RecognizedBox recognizedBox : recognizedBoxes) {
                                // Every box is rewritten, so a box earlier marked 9 returns to 2
                                // if it is no longer flagged as a duplicate.
                                MainDbProvider.execSQL(UPDATE_RECOGNIZED_BOX_STATUS,
                                        recognizedBox.isDuplicate()
                                                ? PRODUCT_STATUS_IS_DUPLICATE
                                                : PRODUCT_STATUS_IS_UNIC,
                                        recognizedBox.getPositionId()
                                );
                            }
                        }
                    }
                    // Passes the quoted session id, the deduplicated state and the
                    // sent-for-deduplication state, so the session state changes in the same
                    // transaction as the result updates.
                    DbPhotoReportContentHelper.saveProcessStateWithCondition("'" + sessionId + "'",
                            DbPhotoReportContentHelper.SESSION_STATE_IR_APP_DEDUPLICATED,
                            DbPhotoReportContentHelper.SESSION_STATE_IR_APP_SEND_FOR_DEDUPLICATION);

                });
            }
        }
    }


    /**
     * Results come before positions so that the positions orphaned by the first delete are removed
     * by the second.
     */
    public static String[] getCleanImgRecognitionResultsQueries() {
        return new String[]{SQL_CLEAN_RECOGNITION_RESULTS, SQL_CLEAN_RECOGNITION_RESULT_POSITIONS};
    }


    /**
     * Order matters: image rows, then results, then positions whose results were just removed.
     */
    public static String[] getCleanImgRecognitionResultsWhenClickSend() {
        return new String[]{SQL_CLEAN_CONTENT_FILE_IMAGES_WHEN_SEND, SQL_CLEAN_RECOGNITION_RESULTS_WHEN_SEND, SQL_CLEAN_RECOGNITION_RESULT_POSITIONS};
    }

    /**
     * A non-null argument limits the result to the listed sessions; it must be a comma-separated
     * list of quoted ids. HAVING min(ifnull(cfi.Status, 5)) > 2 keeps sessions with ProcessState 2
     * whose images are all in state 3 or 4. Statuses 3 and 4 give 3 and qualify, 3 and 2 give 2
     * and do not, and a session with no active images gets 5 and qualifies.
     */
    public static List<String> getSessionListReadyForDeduplication(String exceptSessionList) {
        String sql = SQL_GET_SESSION_LIST_READY_FOR_DEDUPLICATION.replace("[SessionIdCondition]",
                exceptSessionList == null
                        ? ""
                        : "AND irs.SessionId IN ([SessionIds])"
                        .replace("[SessionIds]", exceptSessionList));
        // Each value comes back already wrapped in single quotes, ready for
        // getImageModelListForSession or getResponseIdForSession.
        return MainDbProvider.queryForList(cursor -> cursor.getString(0), sql);
    }


    /**
     * sessionId must be quoted, for example a value from getSessionListReadyForDeduplication.
     */
    public static List<RecognizedImage> getImageModelListForSession(String sessionId) {
        return MainDbProvider.queryForList(RecognizedImage::new,
                GET_IMAGE_MODEL_LIST_FOR_SESSION.replace("[SessionId]", sessionId));
    }

    /**
     * Returns every stored product of the file, with ResultId, so that saveDeduplicationResult can
     * later update these rows.
     */
    public static List<RecognizedProduct> getProductListForImage(String contentFileId) {
        return MainDbProvider.queryForList(RecognizedProduct::new,
                GET_PRODUCTS_LIST_FOR_IMAGE.replace("[ContentFileId]", contentFileId));
    }

    /**
     * Boxes come back with their generated PositionId, which UPDATE_RECOGNIZED_BOX_STATUS matches
     * on.
     */
    public static List<RecognizedBox> getRecognizedBoxListForProduct(String resultId) {
        String sql = GET_RECOGNIZED_BOX_LIST_FOR_PRODUCT.replace("[ResultId]", resultId);
        return MainDbProvider.queryForList(RecognizedBox::new, sql);
    }

    /**
     * Unlike the send variant, this keeps image rows only for active files in tblContentFiles.
     */
    public static String getCleanContentFileImagesQuery() {
        return SQL_CLEAN_CONTENT_FILE_IMAGES;
    }

}
