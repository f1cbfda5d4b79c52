package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import android.database.DatabaseUtils;

import com.solroren.dbProviders.mainDb.SqlCmd;

/**
 * Required evaluations still without a result in the visit, for one standard and facing place
 * of an outlet: rows (FPType_Id, FP_Id, TargetType, MS_ID). A general evaluation counts once; a
 * product or POS evaluation counts when any object of the standard lacks it. A result is the
 * working one, or, when the visit has none for it, the saved or hibernated one.
 */
public class MerchRequiredEvaluationsSC extends SqlCmd {

    private static final String CARD = "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)";
    private static final String HIBER_OUTLET = "(SELECT ch.OL_Id FROM tblOutletCardH ch WHERE ch.Edit=1 " +
            "AND NOT EXISTS (SELECT 1 FROM tblOutletCardH cs WHERE cs.OLCard_Id=ch.OLCard_Id AND cs.Edit=0) LIMIT 1)";

    private static final String COMMON_KEY = "[a].FP_Id=eul.FP_Id AND [a].MS_ID=eul.MS_ID AND [a].Eu_Id=eul.Eu_Id";
    private static final String OBJECT_KEY = COMMON_KEY + " AND [a].ObjectType=l.ObjectType AND [a].Object_id=l.Object_id";

    private static String hasResult(String table, String hiberTable, String key) {
        return "(EXISTS (SELECT 1 FROM " + table + "_E e WHERE e.OLCard_Id=" + CARD + " AND " + key.replace("[a]", "e") + " AND e.ResultValue IS NOT NULL) " +
                "OR NOT EXISTS (SELECT 1 FROM " + table + "_E e WHERE e.OLCard_Id=" + CARD + " AND " + key.replace("[a]", "e") + ") " +
                "AND (EXISTS (SELECT 1 FROM " + table + " s WHERE s.OLCard_Id=" + CARD + " AND " + key.replace("[a]", "s") + " AND s.ResultValue IS NOT NULL) " +
                "OR EXISTS (SELECT 1 FROM " + hiberTable + " h WHERE h.HiberID=" + HIBER_OUTLET + " AND " + key.replace("[a]", "h") + " AND h.ResultValue IS NOT NULL)))";
    }

    private static final String sSqlCmd =
            "SELECT fp.FPType_Id, eul.FP_Id, eul.TargetType, eul.MS_ID " +
            "FROM tblFacingPlacesMSEvaluationUnitLinks eul " +
            "INNER JOIN tblFacingPlaces fp ON fp.FP_Id=eul.FP_Id " +
            "INNER JOIN tblMSFacingLinks fl ON fl.FP_Id=eul.FP_Id AND fl.MS_ID=eul.MS_ID AND fl.Ol_id=[OL_Id] " +
            "WHERE ifnull(eul.Required, 0)<>0 AND eul.MS_ID=[MS_Id] AND eul.FP_Id=[FP_Id] AND (" +
            "(eul.TargetType=0 AND NOT " + hasResult("tblMSCommonResult", "hMSCommonResult", COMMON_KEY) + ") OR " +
            "(eul.TargetType IN (1, 2) AND EXISTS (SELECT 1 FROM tblFacingPlacesMSObjectLinks l " +
            "WHERE l.FP_Id=eul.FP_Id AND l.MS_ID=eul.MS_ID " +
            "AND (eul.TargetType=1 AND l.ObjectType IN (" + MerchEvaluationsObjectsSC.PRODUCT_OBJECT_TYPES + ") " +
            "OR eul.TargetType=2 AND l.ObjectType IN (" + MerchEvaluationsObjectsSC.POS_OBJECT_TYPES + ")) " +
            "AND NOT " + hasResult("tblMSObjectResult", "hMSObjectResult", OBJECT_KEY) + "))) " +
            "GROUP BY fp.FPType_Id, eul.FP_Id, eul.TargetType, eul.MS_ID";

    /**
     * @param msId   the standard
     * @param fpId   the facing place
     * @param olId   the outlet
     */
    public MerchRequiredEvaluationsSC(String msId, String fpId, long olId) {
        int standardId;
        try {
            standardId = Integer.parseInt(msId);
        } catch (NumberFormatException e) {
            standardId = -1;
        }
        mSqlCmd = sSqlCmd
                .replace("[OL_Id]", String.valueOf(olId))
                .replace("[MS_Id]", String.valueOf(standardId))
                .replace("[FP_Id]", DatabaseUtils.sqlEscapeString(fpId == null ? "" : fpId));
    }
}
