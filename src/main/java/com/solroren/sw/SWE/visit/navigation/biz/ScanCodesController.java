/*
 * Chooses how codes are scanned for an activity and manages the scanned codes stored for it.
 * getSourceForScaning resolves the source from user settings, and startScanning and
 * getOptionNameResId map that source to a scanning screen and a menu label. The two query helpers
 * fill a shared SQL template with the activity name and an order/document filter, then check for
 * or delete rows in tblOutletCardScanCode_E.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.local_pos.ScannedNFCCodesActivity;
import com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedCodesActivity;
import com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedQRCodesActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

/**
 * Class for Scan Codes logic
 */
public class ScanCodesController {

    /**
     * Source codes read from settings; SCAN_DEFINED_BY_MM means the choice is taken from a second
     * preference instead.
     */
    public static final int SCAN_WITH_INTERNAL_QR_READER = 1;
    public static final int SCAN_WITH_INTERNAL_NFC = 2;
    public static final int SCAN_WITH_EXTERNAL_READER = 3;
    public static final int SCAN_WITH_EXTERNAL_NFC = 4;
    public static final int SCAN_DEFINED_BY_MM = 5;

    private final String SCAN_CODES_AVAILABILITY_SQL = "SELECT * FROM tblOutletCardScanCode_E WHERE Activity_Id IN " +
            "(SELECT Activity_id FROM tblActivities WHERE Name = '[activityId]') [otherConditions]";

    private final String DELETE_SCANED_CODES_SQL = "DELETE FROM tblOutletCardScanCode_E WHERE Activity_Id IN " +
            "(SELECT Activity_id FROM tblActivities WHERE Name = '[activityId]') [otherConditions]";

    /**
     * Returns true only when the external reader is selected and the device reports no hardware
     * keyboard; in that case no screen opens. Every other case returns false, including sources
     * with no matching screen (external NFC or any unknown value), where nothing is launched.
     */
    public boolean startScanning(Context context, String activityName, long orderNo, String docId) {
        int source = getSourceForScaning();
        Intent scanCodesActivity = null;

        switch (source) {
            case SCAN_WITH_INTERNAL_QR_READER:
                scanCodesActivity = new Intent(context, ScannedQRCodesActivity.class);
                break;
            case SCAN_WITH_EXTERNAL_READER:
                if (context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS) {
                    scanCodesActivity = new Intent(context, ScannedCodesActivity.class);
                } else {
                    return true;
                }
                break;
            case SCAN_WITH_INTERNAL_NFC:
                scanCodesActivity = new Intent(context, ScannedNFCCodesActivity.class);
                break;
        }
        if (scanCodesActivity != null) {
            scanCodesActivity.putExtra("activityName", activityName);
            scanCodesActivity.putExtra("orderNo", orderNo);
            scanCodesActivity.putExtra("documentId", docId);
            context.startActivity(scanCodesActivity);
        }
        return false;
    }

    /**
     * Returns 0 when the source matches none of the four cases, so callers get no valid string
     * resource then.
     */
    public int getOptionNameResId() {
        int optionNameResId = 0;
        int source = getSourceForScaning();

        switch (source) {
            case SCAN_WITH_INTERNAL_QR_READER:
                optionNameResId = R.string.biz_activities_scan_codes_with_internal_qr;
                break;
            case SCAN_WITH_EXTERNAL_READER:
                optionNameResId = R.string.biz_activities_scan_codes_with_external_qr;
                break;
            case SCAN_WITH_INTERNAL_NFC:
                optionNameResId = R.string.biz_activities_scan_codes_with_internal_nfc;
                break;
            case SCAN_WITH_EXTERNAL_NFC:
                optionNameResId = R.string.biz_activities_scan_codes_with_external_nfc;
                break;
        }
        return optionNameResId;
    }

    /**
     * True when any scanned row exists for the activity name, the order number and the document. A
     * null OrderNo column matches orderNo -1, and a null docId matches rows without a document.
     * For example, orderNo 7 and docId A'1 add AND ifNull(OrderNo, -1) = 7 AND Document_Id =
     * 'A''1'.
     */
    public boolean checkDeleteScanCodesAvailability(String activityName, long orderNo, String docId) {
        // quotes are doubled so the values stay inside their SQL string literals
        String filter = " AND ifNull(OrderNo, -1) = " + orderNo + (docId != null ? (" AND Document_Id = '" + docId.replace("'", "''") + "' ") : " AND Document_Id IS NULL");
        String sql = SCAN_CODES_AVAILABILITY_SQL.replace("[activityId]", activityName.replace("'", "''"))
                .replace("[otherConditions]", filter);
        return MainDbProvider.hasRows(sql);
    }

    /**
     * Removes the rows that checkDeleteScanCodesAvailability finds for the same arguments, since
     * it builds the same filter.
     */
    public void deleteScannedCode(String activityName, long orderNo, String docId) {
        // quotes are doubled so the values stay inside their SQL string literals
        String filter = "AND ifNull(OrderNo, -1) = " + orderNo + (docId != null ?
                (" AND Document_Id = '" + docId.replace("'", "''") + "' ") :
                " AND Document_Id IS NULL");
        String sql = DELETE_SCANED_CODES_SQL.replace("[activityId]", activityName.replace("'", "''"))
                .replace("[otherConditions]", filter);
        MainDbProvider.execSQL(sql);
    }

    /**
     *
     * @return source used for scanning codes
     */
    public static int getSourceForScaning() {
        // The user setting wins unless it equals SCAN_DEFINED_BY_MM, in which case the separately
        // selected source is returned as it is.
        int source = UserPrefs.getObj().SCAN_CODES_VODAFONE.get();
        return source == SCAN_DEFINED_BY_MM ? Preferences.getObj().I_SELECTED_SOURCE_FOR_SCANNING.get() : source;
    }
}
