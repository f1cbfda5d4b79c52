package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import android.database.DatabaseUtils;

import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;

/**
 * Evaluation units of one facing place, standard and target, as rows of
 * EUObjectEvaluationsListEntry with no object and no value: the units the objects of a page can
 * be filtered by.
 */
public class MerchEUFilterSC extends SqlCmd {

    private static final String sSqlCmd =
            "SELECT eul.Eu_Id EU_Id, '' Object_Id, eu.ShortName, NULL ResultValue, eu.DataType, ifnull(eul.Required, 0) Required " +
            "FROM tblFacingPlacesMSEvaluationUnitLinks eul, tblEvaluationUnits eu " +
            "WHERE eu.Eu_Id=eul.Eu_Id AND eul.TargetType=[TargetType] AND eul.FP_Id=[FP_Id] AND eul.MS_ID=[MS_Id] " +
            "ORDER BY eul.SortOrder, eu.ShortName";

    public MerchEUFilterSC(TargetType targetType, String fpId, int msId) {
        mSqlCmd = sSqlCmd
                .replace("[TargetType]", String.valueOf(targetType.getId()))
                .replace("[FP_Id]", DatabaseUtils.sqlEscapeString(fpId == null ? "" : fpId))
                .replace("[MS_Id]", String.valueOf(msId));
    }
}
