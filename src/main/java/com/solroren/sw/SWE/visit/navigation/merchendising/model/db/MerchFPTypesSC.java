package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.mainDb.SqlCmd;

/**
 * Facing place types of the visited outlet's facing places, in name order.
 */
public class MerchFPTypesSC extends SqlCmd {
    public MerchFPTypesSC() {
        mSqlCmd = "SELECT fp.FPType_Id FROM tblMSFacingLinks fl " +
                "INNER JOIN tblFacingPlaces fp ON fp.FP_Id=fl.FP_Id " +
                "LEFT JOIN tblFacingPlaceTypes t ON t.FPType_Id=fp.FPType_Id " +
                "WHERE fl.Ol_id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1) " +
                "GROUP BY fp.FPType_Id ORDER BY t.FPType_ShortName";
    }
}
