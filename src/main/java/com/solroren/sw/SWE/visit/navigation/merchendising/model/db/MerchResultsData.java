package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Merchandising results of the visit being edited (tblOutletCardH.Edit=1).
 * <p>
 * Evaluations are entered into the working tables tblMSCommonResult_E (general evaluations) and
 * tblMSObjectResult_E (product and POS objects); a cleared value is kept as NULL, so that it hides
 * an earlier one. Saving the visit copies them into tblMSCommonResult / tblMSObjectResult (Edit=0,
 * as the saved card). Cancelling a new visit keeps them as hibernated data (hMS* tables, HiberID =
 * the outlet), which the lists show again and the next saved visit of the same outlet takes over;
 * hibernated data of earlier days is dropped.
 */
public class MerchResultsData {

    /** The visit being edited is a new one: its card was never saved (no Edit=0 copy). */
    private static final String SQL_IS_NEW_CARD =
            "NOT EXISTS (SELECT 1 FROM tblOutletCardH s WHERE s.OLCard_Id=c.OLCard_Id AND s.Edit=0)";

    private static final String SQL_HAS_DATA =
            "SELECT 1 FROM tblMSFacingLinks l, tblMerchandisingStandards ms, tblOutletCardH c " +
            "WHERE c.Edit=1 AND l.Ol_id=c.OL_Id AND ms.MS_ID=l.MS_ID " +
            "AND ms.End_Time >= julianday('now','localtime','start of day') LIMIT 1";

    private static final String SQL_HAS_HIBER_DATA =
            "SELECT 1 FROM tblOutletCardH c, (SELECT HiberID FROM hMSCommonResult UNION ALL " +
            "SELECT HiberID FROM hMSObjectResult UNION ALL SELECT HiberId FROM hMSPhotos) h " +
            "WHERE c.Edit=1 AND h.HiberID=c.OL_Id AND " + SQL_IS_NEW_CARD + " LIMIT 1";

    private static final String SQL_SET_COMMON_RESULT =
            "REPLACE INTO tblMSCommonResult_E(OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, DLM, Status, Edit) " +
            "SELECT c.OLCard_Id, ?, ?, ?, nullif(?, ''), " +
            "(SELECT TargetValue FROM tblFacingPlacesMSEvaluationUnitLinks WHERE MS_ID=? AND FP_Id=? AND Eu_Id=?), " +
            "julianday('now','localtime'), 2, 1 FROM tblOutletCardH c WHERE c.Edit=1";

    /** [object_types] is the ObjectType set of the target (product or POS objects). */
    private static final String SQL_SET_OBJECT_RESULT =
            "REPLACE INTO tblMSObjectResult_E(OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_id, ResultValue, " +
            "TargetValue, ProductQty, FaceQty, Price, DLM, Status, Edit) " +
            "SELECT c.OLCard_Id, l.MS_ID, l.FP_Id, ?, l.ObjectType, l.Object_id, nullif(?, ''), " +
            "(SELECT TargetValue FROM tblFacingPlacesMSEvaluationUnitLinks WHERE MS_ID=l.MS_ID AND FP_Id=l.FP_Id AND Eu_Id=?), " +
            "l.ProductQty, l.FaceQty, l.Price, julianday('now','localtime'), 2, 1 " +
            "FROM tblOutletCardH c, tblFacingPlacesMSObjectLinks l " +
            "WHERE c.Edit=1 AND l.MS_ID=? AND l.FP_Id=? AND l.Object_id=? AND l.ObjectType IN ([object_types])";

    private static final String PRODUCT_OBJECT_TYPES = "0, 2, 3, 4, 5, 10";
    private static final String POS_OBJECT_TYPES = "6, 8, 9";

    /**
     * A new visit first takes over the hibernated data of its outlet (working rows win).
     */
    private static final String[] sMERGE_HIBER_QUERIES = {
            "INSERT OR IGNORE INTO tblMSCommonResult_E(OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, DLM, Status, Edit) " +
                    "SELECT c.OLCard_Id, h.MS_ID, h.FP_Id, h.Eu_Id, h.ResultValue, h.TargetValue, h.DLM, h.Status, 1 " +
                    "FROM hMSCommonResult h, tblOutletCardH c WHERE c.Edit=1 AND h.HiberID=c.OL_Id",
            "INSERT OR IGNORE INTO tblMSObjectResult_E(OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_id, ResultValue, " +
                    "TargetValue, ProductQty, FaceQty, Price, DLM, Status, Edit) " +
                    "SELECT c.OLCard_Id, h.MS_ID, h.FP_Id, h.Eu_Id, h.ObjectType, h.Object_id, h.ResultValue, " +
                    "h.TargetValue, h.ProductQty, h.FaceQty, h.Price, h.DLM, h.Status, 1 " +
                    "FROM hMSObjectResult h, tblOutletCardH c WHERE c.Edit=1 AND h.HiberID=c.OL_Id",
            "INSERT OR IGNORE INTO tblMSPhotos_E(Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, DLM, Photo) " +
                    "SELECT h.Photo_id, c.OLCard_Id, h.FP_Id, h.VisitPosition, h.Status, h.DLM, h.Photo " +
                    "FROM hMSPhotos h, tblOutletCardH c WHERE c.Edit=1 AND h.HiberId=c.OL_Id",
            "DELETE FROM hMSCommonResult WHERE HiberID=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)",
            "DELETE FROM hMSObjectResult WHERE HiberID=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)",
            "DELETE FROM hMSPhotos WHERE HiberId=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)"
    };

    private static final String[] sSAVE_QUERIES = {
            "DELETE FROM tblMSCommonResult WHERE EXISTS (SELECT 1 FROM tblMSCommonResult_E e " +
                    "WHERE e.OLCard_Id=tblMSCommonResult.OLCard_Id AND e.MS_ID=tblMSCommonResult.MS_ID " +
                    "AND e.FP_Id=tblMSCommonResult.FP_Id AND e.Eu_Id=tblMSCommonResult.Eu_Id AND e.ResultValue IS NULL)",
            "REPLACE INTO tblMSCommonResult(OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, DLM, Status, Edit) " +
                    "SELECT OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, DLM, Status, 0 " +
                    "FROM tblMSCommonResult_E WHERE ResultValue IS NOT NULL",
            "DELETE FROM tblMSCommonResult_E",
            "DELETE FROM tblMSObjectResult WHERE EXISTS (SELECT 1 FROM tblMSObjectResult_E e " +
                    "WHERE e.OLCard_Id=tblMSObjectResult.OLCard_Id AND e.MS_ID=tblMSObjectResult.MS_ID " +
                    "AND e.FP_Id=tblMSObjectResult.FP_Id AND e.Eu_Id=tblMSObjectResult.Eu_Id " +
                    "AND e.ObjectType=tblMSObjectResult.ObjectType AND e.Object_id=tblMSObjectResult.Object_id " +
                    "AND e.ResultValue IS NULL)",
            "REPLACE INTO tblMSObjectResult(OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_id, ResultValue, " +
                    "TargetValue, ProductQty, FaceQty, Price, DLM, Status, Edit) " +
                    "SELECT OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_id, ResultValue, " +
                    "TargetValue, ProductQty, FaceQty, Price, DLM, Status, 0 " +
                    "FROM tblMSObjectResult_E WHERE ResultValue IS NOT NULL",
            "DELETE FROM tblMSObjectResult_E",
            "REPLACE INTO tblMSPhotosD(Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, DLM, Photo) " +
                    "SELECT Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, DLM, Photo FROM tblMSPhotos_E",
            "INSERT OR IGNORE INTO tblMSPhotosS(Photo_id) SELECT Photo_id FROM tblMSPhotos_E",
            "DELETE FROM tblMSPhotos_E"
    };

    /**
     * Cancelling the visit: a new visit keeps its working rows as the outlet's hibernated data
     * (replacing hibernated rows of the same evaluations); then the working tables are emptied.
     */
    public static final String[] sSAVE_HIBER_AND_CANCEL_VISIT_QUERIES = {
            "DELETE FROM hMSCommonResult WHERE EXISTS (SELECT 1 FROM tblMSCommonResult_E e, tblOutletCardH c " +
                    "WHERE c.Edit=1 AND e.OLCard_Id=c.OLCard_Id AND hMSCommonResult.HiberID=c.OL_Id " +
                    "AND e.MS_ID=hMSCommonResult.MS_ID AND e.FP_Id=hMSCommonResult.FP_Id AND e.Eu_Id=hMSCommonResult.Eu_Id " +
                    "AND " + SQL_IS_NEW_CARD + ")",
            "REPLACE INTO hMSCommonResult(OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, DLM, Status, Edit, HiberID) " +
                    "SELECT e.OLCard_Id, e.MS_ID, e.FP_Id, e.Eu_Id, e.ResultValue, e.TargetValue, e.DLM, e.Status, e.Edit, c.OL_Id " +
                    "FROM tblMSCommonResult_E e, tblOutletCardH c WHERE c.Edit=1 AND e.OLCard_Id=c.OLCard_Id AND " + SQL_IS_NEW_CARD,
            "DELETE FROM hMSObjectResult WHERE EXISTS (SELECT 1 FROM tblMSObjectResult_E e, tblOutletCardH c " +
                    "WHERE c.Edit=1 AND e.OLCard_Id=c.OLCard_Id AND hMSObjectResult.HiberID=c.OL_Id " +
                    "AND e.MS_ID=hMSObjectResult.MS_ID AND e.FP_Id=hMSObjectResult.FP_Id AND e.Eu_Id=hMSObjectResult.Eu_Id " +
                    "AND e.ObjectType=hMSObjectResult.ObjectType AND e.Object_id=hMSObjectResult.Object_id " +
                    "AND " + SQL_IS_NEW_CARD + ")",
            "REPLACE INTO hMSObjectResult(OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_id, ResultValue, TargetValue, " +
                    "ProductQty, FaceQty, Price, DLM, Status, Edit, HiberID) " +
                    "SELECT e.OLCard_Id, e.MS_ID, e.FP_Id, e.Eu_Id, e.ObjectType, e.Object_id, e.ResultValue, e.TargetValue, " +
                    "e.ProductQty, e.FaceQty, e.Price, e.DLM, e.Status, e.Edit, c.OL_Id " +
                    "FROM tblMSObjectResult_E e, tblOutletCardH c WHERE c.Edit=1 AND e.OLCard_Id=c.OLCard_Id AND " + SQL_IS_NEW_CARD,
            "REPLACE INTO hMSPhotos(Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, DLM, Photo, HiberId) " +
                    "SELECT e.Photo_id, e.OLCard_Id, e.FP_Id, e.VisitPosition, e.Status, e.DLM, e.Photo, c.OL_Id " +
                    "FROM tblMSPhotos_E e, tblOutletCardH c WHERE c.Edit=1 AND e.OLCard_Id=c.OLCard_Id AND " + SQL_IS_NEW_CARD,
            "DELETE FROM tblMSCommonResult_E",
            "DELETE FROM tblMSObjectResult_E",
            "DELETE FROM tblMSPhotos_E"
    };

    private static final String[] sCLEAN_HIBER_QUERIES = {
            "DELETE FROM hMSCommonResult WHERE DLM < julianday('now','localtime','start of day')",
            "DELETE FROM hMSObjectResult WHERE DLM < julianday('now','localtime','start of day')",
            "DELETE FROM hMSPhotos WHERE DLM < julianday('now','localtime','start of day')"
    };

    /**
     * True when the outlet of the visit has merchandising standards that have not ended, so the
     * activity is offered.
     */
    public static boolean hasData() {
        return MainDbProvider.hasRows(SQL_HAS_DATA);
    }

    /**
     * True when a new visit has hibernated results of its outlet to show.
     */
    public static boolean hasHiberData() {
        return MainDbProvider.hasRows(SQL_HAS_HIBER_DATA);
    }

    /**
     * Statements that save the working results with the visit; a new visit (isNewVisit true) takes
     * over the outlet's hibernated data first. A null flag counts as an edited visit.
     */
    public static List<String> getQueriesForSave(Boolean isNewVisit) {
        List<String> queries = new ArrayList<>();
        if (Boolean.TRUE.equals(isNewVisit)) {
            queries.addAll(Arrays.asList(sMERGE_HIBER_QUERIES));
        }
        queries.addAll(Arrays.asList(sSAVE_QUERIES));
        return queries;
    }

    /**
     * Drops hibernated data left from earlier days.
     */
    public static void cleanHibernateMerchData() {
        MainDbProvider.execBlock(sCLEAN_HIBER_QUERIES);
    }

    /**
     * Records one evaluation result of the visit; an empty value clears it. General evaluations
     * are kept per facing place, standard and unit; product and POS evaluations also per object.
     */
    public static void setResultValue(String fpId, int msId, int euId, String value, TargetType targetType, String objectId) {
        if (targetType == TargetType.Products || targetType == TargetType.Pos) {
            String sql = SQL_SET_OBJECT_RESULT.replace("[object_types]",
                    targetType == TargetType.Products ? PRODUCT_OBJECT_TYPES : POS_OBJECT_TYPES);
            MainDbProvider.execSQL(sql, euId, value == null ? "" : value, euId, msId, fpId, objectId);
            Notifier.tblMSObjectResult_E.fireEvent();
        } else {
            MainDbProvider.execSQL(SQL_SET_COMMON_RESULT, msId, fpId, euId, value == null ? "" : value, msId, fpId, euId);
            Notifier.tblMSCommonResult_E.fireEvent();
        }
    }
}
