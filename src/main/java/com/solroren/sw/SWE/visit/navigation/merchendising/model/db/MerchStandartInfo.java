/*
 * Reads merchandising-standard settings from the main database for one standard and facing place.
 * Each method fills a placeholder in a SQL template, runs it through MainDbProvider.query and maps
 * the first column or row to an int, a list of TargetType or an ObjectType, with a fixed fallback
 * when nothing matches.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;

import java.util.ArrayList;
import java.util.List;

public class MerchStandartInfo {

    /**
     * Returns each target type linked to the facing place once, sorted by id, and only for a
     * standard whose Begin_Time to End_Time range includes today's local date.
     */
    private static final String sSqlCmdEnabledPagesForFP = "" +
            "SELECT DISTINCT fpmeul.TargetType FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
            "INNER JOIN tblMerchandisingStandards ms " +
            "ON fpmeul.FP_Id='[FP_Id]' " +
            "AND fpmeul.MS_ID=ms.MS_ID " +
            "AND julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time " +
            "AND fpmeul.MS_ID = [MS_ID] " +
            "ORDER BY fpmeul.TargetType";

    private static final String sSqlCmdMerchObjectType = "" +
            "SELECT (CASE [TargetType] " +
            "WHEN 2 THEN POSObjectType " +
            "WHEN 1 THEN ProductObjectType " +
            "ELSE -1 END) MerhcObjectType " +
            "FROM tblMerchandisingStandards " +
            "WHERE MS_Id=[MS_Id]";

    /**
     * Packs three mode flags into one int: bit 0 comes from ProductObjectMode, bit 1 from
     * FaceObjectMode and bit 2 from PriceObjectMode, so Product=1, Face=1, Price=0 gives 3.
     */
    private static final String sSqlCmdPlannedEvaluationShowMode = "" +
            "SELECT MS_Id,(ProductObjectMode&1)|(FaceObjectMode&1<<1)|(PriceObjectMode&1<<2) " +
            "PlannedEvaluationShowMode FROM tblMerchandisingStandards WHERE MS_Id=[MS_Id]";

    public static int getPlannedEvaluationShowMode(int MSId) {
        int PlannedEvalShowMode = 0;
        String sql = sSqlCmdPlannedEvaluationShowMode.replace("[MS_Id]", String.valueOf(MSId));
        try (Cursor cs = MainDbProvider.query(sql)) {
            if (cs.moveToFirst()) {
                // Column 1 holds the packed mask because column 0 is MS_Id; if no row is found the
                // method returns 0.
                PlannedEvalShowMode = cs.getInt(1);
            }
        }
        return PlannedEvalShowMode;
    }

    public static List<TargetType> getEnabledPagesForFP(String fpId, int MsId) {
        List<TargetType> TargetsType = new ArrayList<>();
        // fpId is placed inside a quoted SQL literal, so its quotes are doubled
        String sql = sSqlCmdEnabledPagesForFP.replace("[FP_Id]", String.valueOf(fpId).replace("'", "''"));
        sql = sql.replace("[MS_ID]", Integer.toString(MsId));
        try (Cursor cs = MainDbProvider.query(sql)) {
            // Gives an empty list when no link exists or the standard is not active today.
            while (cs.moveToNext())
                TargetsType.add(TargetType.fromId(cs.getInt(0)));
        }
        return TargetsType;
    }

    public static ObjectType getMerchObjectType(TargetType _TargetType, int MSId) {
        ObjectType _ObjectType = ObjectType.Unknown;
        // The SQL CASE maps target id 2 to POSObjectType and id 1 to ProductObjectType; any other
        // id yields -1.
        String sql = sSqlCmdMerchObjectType.replace("[TargetType]", String.valueOf(_TargetType.getId()));
        sql = sql.replace("[MS_Id]", String.valueOf(MSId));
        try (Cursor cs = MainDbProvider.query(sql)) {
            // With no matching standard the result stays ObjectType.Unknown.
            if (cs.moveToFirst()) {
                _ObjectType = ObjectType.fromId(cs.getInt(0));
            }
        }
        return _ObjectType;
    }
}
