package com.solroren.sw.SWE.scan_codes.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

/**
 * ScannedCodesWorksetOpeartions
 * <p>
 * description: helper class for operation with db
 */
public class ScannedCodesWorksetOpeartions {

    /**
     * Values stored in the ScanCodeType column.
     */
    public static final int SCAN_CODE_TYPE = 0;
    public static final int NFC_CODE_TYPE = 1;
    /**
     * The _E table holds the working set of scanned codes until it is saved or cancelled.
     */
    private static final String sSqlDeleteWorkingSet = "DELETE FROM tblOutletCardScanCode_E"; // delete working rows from scan codes table

    private static final String sSqlSaveWorkingSet = "INSERT INTO tblOutletCardScanCode(Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode) " +
            "SELECT Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode FROM tblOutletCardScanCode_E";

    public static void cancel() {
        MainDbProvider.execSQL(sSqlDeleteWorkingSet);
        Notifier.tblOutletCardScanCode_E.fireEvent();
    }

    public static void save() {
        // save working rows to scan codes table
        MainDbProvider.execBlock(new String[]{sSqlSaveWorkingSet, sSqlDeleteWorkingSet});
        Notifier.tblOutletCardScanCode_E.fireEvent();
    }
}
