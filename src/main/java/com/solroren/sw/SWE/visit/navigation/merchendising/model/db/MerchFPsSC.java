/*
 * Query for ids of facing places linked to the outlet of the card being edited, sorted by short
 * name.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.mainDb.SqlCmd;

/**
 * Facing places of the visited outlet, in name order.
 */
public class MerchFPsSC extends SqlCmd {
    public MerchFPsSC() {
        // GROUP BY leaves one row per place when several links name it.
        mSqlCmd = "SELECT fp.FP_Id FROM tblMSFacingLinks fl " +
                "INNER JOIN tblFacingPlaces fp ON fp.FP_Id=fl.FP_Id " +
                "WHERE fl.Ol_id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1) " +
                "GROUP BY fp.FP_Id ORDER BY fp.FP_ShortName";
    }
}
