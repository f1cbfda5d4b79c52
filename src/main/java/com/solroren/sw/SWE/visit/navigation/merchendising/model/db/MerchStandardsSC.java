/*
 * Query for ids of standards linked to the outlet of the card being edited whose date range holds
 * today, sorted by short name.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.mainDb.SqlCmd;

/**
 * Standards of the visited outlet valid today, in name order.
 */
public class MerchStandardsSC extends SqlCmd {
    public MerchStandardsSC() {
        // Today's local start of day must lie between Begin_Time and End_Time, both included;
        // GROUP BY merges a standard's links to several places into one row.
        mSqlCmd = "SELECT ms.MS_ID FROM tblMSFacingLinks fl " +
                "INNER JOIN tblMerchandisingStandards ms ON ms.MS_ID=fl.MS_ID " +
                "WHERE fl.Ol_id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1) " +
                "AND julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time " +
                "GROUP BY ms.MS_ID ORDER BY ms.MSShortName";
    }
}
