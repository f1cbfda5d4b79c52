/*
 * Hands out the next ids for visits, orders, outlets and van requests, and reads the merchandiser
 * id, all from tblMobileModuleUser. Each getNew method first runs an UPDATE that raises the stored
 * current value to the largest of its value in tmpMobileModuleUser and one past the highest id
 * already used in the related tables within the user's min-max range. It then reads the field back
 * through getData from the first row. Visit and order ids are also compared with a not-yet-synced
 * maximum kept in shared preferences.
 */
package com.solroren.sw.SWE.binders;

import android.database.Cursor;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.ContentFragment;

/**
 * Binder to provide new counters values. Counters are incremented on current DB
 */
public class Counters {
    /**
     * Visit ids come from one range shared by outlet cards, POS repairs, outlet contracts and
     * order print headers, so every one of those tables is scanned. SQLite's max() skips NULLs, so
     * a table with no id in range does not lower the result. The [canceledCounter] placeholder is
     * filled in getNewVisitId. Example: tmp holds 500, the highest in-range card id is 512 and the
     * placeholder is 0, giving 513.
     */
    private static final String sUPDATE_VISIT_ID_SQL =
            "UPDATE tblMobileModuleUser SET OLCardCurrentValue=(" +
                "SELECT max(OLCardCurrentValue) FROM (" +
                    "SELECT OLCardCurrentValue FROM tmpMobileModuleUser " +
        "UNION ALL SELECT max(OlCard_id)+1 FROM tblOutletCardH c WHERE OlCard_id BETWEEN " +
                        "tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
        "UNION ALL SELECT max(POSRepairs_ID)+1 FROM tblPOSRepairs WHERE POSRepairs_ID BETWEEN " +
                        "tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
        "UNION ALL SELECT max(POSRepairs_ID)+1 FROM tblPOSRepairs_E WHERE POSRepairs_ID BETWEEN " +
                        "tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
        "UNION ALL SELECT max(OlContractId)+1 FROM tblPROutletContracts WHERE OlContractId BETWEEN " +
                        "tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
        "UNION ALL SELECT max(OlContractId)+1 FROM tblPROutletContracts_E WHERE OlContractId BETWEEN " +
                        "tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
        "UNION ALL SELECT max(OlCard_id)+1 FROM tblOutletOrderPrintH WHERE OlCard_id BETWEEN " +
                        "tblMobileModuleUser.OLCardMinValue AND tblMobileModuleUser.OLCardMaxValue " +
        "UNION ALL SELECT [canceledCounter] " +
                ")" +
        ")";

    /**
     * Same rule for order numbers, bounded by the OrderNo range.
     */
    private static final String sUPDATE_ORDER_ID_SQL =
            "UPDATE tblMobileModuleUser SET OrderNoCurrentValue=(" +
                "SELECT max(OrderNoCurrentValue) FROM (" +
                    "SELECT OrderNoCurrentValue FROM tmpMobileModuleUser " +
        "UNION ALL SELECT max(OrderNo)+1 FROM tblOutletOrderH h WHERE OrderNo " +
                        "BETWEEN tblMobileModuleUser.OrderNoMinValue AND " +
                        "tblMobileModuleUser.OrderNoMaxValue " +
        "UNION ALL SELECT max(ph.OrderNo) + 1 FROM tblOutletOrderPrintH ph WHERE ph.OrderNo " +
                        "BETWEEN tblMobileModuleUser.OrderNoMinValue AND " +
                        "tblMobileModuleUser.OrderNoMaxValue " +
                ")" +
        ")";

    /**
     * Only warehouse order request numbers inside the WOrderRequest range are counted.
     */
    private static final String sUPDATE_VAN_REQUEST_ID_SQL =
            "UPDATE tblMobileModuleUser SET WOrderRequestCurrentValue=(" +
                "SELECT max(WOrderRequestCurrentValue) FROM (" +
                    "SELECT WOrderRequestCurrentValue FROM tmpMobileModuleUser t " +
        "UNION ALL SELECT max(RequestNo)+1 FROM tblWarehouseOrderRequestH o WHERE RequestNo " +
                        "BETWEEN tblMobileModuleUser.WOrderRequestMinValue AND " +
                        "tblMobileModuleUser.WOrderRequestMaxValue" +
                ")" +
        ")";

    /**
     * Only outlet ids inside the Outlet range are counted.
     */
    private static final String sUPDATE_OUTLET_ID_SQL =
            "UPDATE tblMobileModuleUser SET OutletCurrentValue=(" +
                "SELECT max(OutletCurrentValue) FROM (" +
                    "SELECT OutletCurrentValue FROM tmpMobileModuleUser t " +
         "UNION ALL SELECT max(Ol_id)+1 FROM tblOutlets o WHERE Ol_id " +
                         "BETWEEN tblMobileModuleUser.OutletMinValue AND " +
                         "tblMobileModuleUser.OutletMaxValue" +
                 ")" +
         ")";

    /**
     * Column order must match the sFIELD_IDX constants below.
     */
    private static final String sGET_MERCH_DATA_SQL =
            "SELECT Merch_id, OLCardCurrentValue, OrderNoCurrentValue, OutletCurrentValue, WOrderRequestCurrentValue FROM tblMobileModuleUser";

    /**
     * Positions of the columns in sGET_MERCH_DATA_SQL's result.
     */
    private static final int sFIELD_IDX_MERCH = 0;
    private static final int sFIELD_IDX_VISIT = 1;
    private static final int sFIELD_IDX_ORDER = 2;
    private static final int sFIELD_IDX_OUTLET = 3;
    private static final int sFIELD_IDX_VAN_REQUESTS = 4;

    /**
     * Static-only class; no instances.
     */
    private Counters() {
    }

    /**
     * Correct visit counter values
     * @return correct new visit counter
     */
    public static long getNewVisitId() {
        // The placeholder takes the value stored by saveVisitCounter, so that number also acts as
        // a floor for the new visit id.
        String sql = sUPDATE_VISIT_ID_SQL.replace("[canceledCounter]", String.valueOf(Preferences.getObj().L_COUNTER_OF_CANCELED_VISIT.get()));
        Log.d("Counters", sql);
        MainDbProvider.execSQL(sql);

        long async = getData(sFIELD_IDX_VISIT);
        // Long.valueOf throws NumberFormatException if the stored string is not numeric. Example:
        // stored 520 and DB value 513 gives 521; stored 510 gives 513.
        long synced = Long.valueOf(SharedPrefsHlpr.getString("MAX_NOT_SYNC_VISIT_ID", "0"));
        return synced >= async ? ++synced : async;
    }

    public static void saveVisitCounter(long data) {
        // Stored only when external image recognition is on and one of the two ContentFragment IR
        // modes applies; otherwise the call does nothing.
        if (useIrIntegration()) {
            Preferences.getObj().L_COUNTER_OF_CANCELED_VISIT.set(data);
            Preferences.getObj().L_COUNTER_OF_CANCELED_VISIT_TO_SEND.set(data);
        }
    }

    private static boolean useIrIntegration() {
        return UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && (ContentFragment.useIRIntrtlApp() || ContentFragment.useIRIntrtl());
    }

    /**
     * Correct order counter values
     * @return correct new order counter
     */
    public static long getNewOrderNo() {
        MainDbProvider.execSQL(sUPDATE_ORDER_ID_SQL);

        long async = getData(sFIELD_IDX_ORDER);
        // Same comparison as for visits, using the unsynced order maximum.
        long synced = Long.valueOf(SharedPrefsHlpr.getString("MAX_NOT_SYNC_ORDER_ID", "0"));
        return synced >= async ? ++synced : async;
    }

    /**
     *  Correct outlet counter values
     * @return correct new outlet counter
     */
    public static long getNewOutletId() {
        // Unlike visits and orders, no shared-preferences value is compared here.
        MainDbProvider.execSQL(sUPDATE_OUTLET_ID_SQL);
        return getData(sFIELD_IDX_OUTLET);
    }

    /**
     * @return merchandiser id
     */
    public static int getMerchId() {
        // Narrowed from long; yields 0 when the table has no rows.
        return (int)getData(sFIELD_IDX_MERCH);
    }

    /**
     * Reruns the full select on each call and returns the requested column of the first row, or 0
     * when the table is empty; try-with-resources closes the cursor.
     */
    private static long getData(int fieldIdx) {
        long result = 0;
        try (Cursor cursor = MainDbProvider.query(sGET_MERCH_DATA_SQL)) {
            if(cursor.moveToFirst()) {
                result = cursor.getLong(fieldIdx);
            }
        }

        return result;
    }

    /**
     *  Correct van request counter values
     * @return correct new van request counter
     */
    public static long getNewVanRequestId() {
        MainDbProvider.execSQL(sUPDATE_VAN_REQUEST_ID_SQL);
        return getData(sFIELD_IDX_VAN_REQUESTS);
    }
}
