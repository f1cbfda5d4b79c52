package com.solroren.sw.SWE.db.units.Outlets;

import com.solroren.dbProviders.MainDbProvider;

/**
 * Life line of an outlet contract: the visits in which the contract was kept.
 */
public class DbOutletLifeLine {

    /**
     * The life line runs from its start visit to the current visit (the one being edited); a
     * line already recorded keeps its start date.
     */
    private static final String sSAVE_LIFE_LINE_QUERY =
            "REPLACE INTO tblOutletLifeLine(OlContractId, StartVisitOLCard_Id, StartVisitDate, LastVisitOLCard_Id, LastVisitDate, StartVisitOk, Dlm, Status) " +
            "SELECT ?, ?, ifnull((SELECT ll.StartVisitDate FROM tblOutletLifeLine ll WHERE ll.OlContractId=? AND ll.StartVisitOLCard_Id=?), c.OLCardDate), " +
            "c.OLCard_Id, c.OLCardDate, 1, julianday('now','localtime'), 2 FROM tblOutletCardH c WHERE c.Edit=1 LIMIT 1";

    private DbOutletLifeLine() {
    }

    public static void saveOutletLifeLine(long olContractId, long startVisitId) {
        MainDbProvider.execSQL(sSAVE_LIFE_LINE_QUERY, olContractId, startVisitId, olContractId, startVisitId);
    }
}
