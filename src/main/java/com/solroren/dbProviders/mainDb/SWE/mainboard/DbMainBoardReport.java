package com.solroren.dbProviders.mainDb.SWE.mainboard;

import com.solroren.sw.module.global.enums.EReportActivity;

/**
 * The reports of the main board.
 */
public class DbMainBoardReport {
    /**
     * The activity id (tblActivities) of the main board reports, 0 when the database has none.
     */
    public static int getActMainBoardReportId() {
        return EReportActivity.act_MainBoard_Report.getValue();
    }
}
