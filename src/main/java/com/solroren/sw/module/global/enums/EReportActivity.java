/*
 * Provides string-keyed report activity constants and maps them to numeric ids read from the
 * tblActivities table. getActivities loads the ids on the first call to fromInt or getValue and
 * caches them in a static list. The cached list is dropped when the main database signals that it
 * is disconnecting, so the next lookup queries the table again. Each instance carries its raw code
 * as envValue and a single-quoted copy as actValue, and fixActivityName joins quoted values with
 * commas.
 */
package com.solroren.sw.module.global.enums;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

import java.util.List;

public class EReportActivity {
    /**
     * These constants hold only codes; their numeric ids are not fixed here and come from the
     * database through getValue.
     */
    public static final EReportActivity act_All = new EReportActivity("act_All");
    public static final EReportActivity act_Ordering = new EReportActivity("act_Ordering");
    public static final EReportActivity act_POS = new EReportActivity("act_POS");
    public static final EReportActivity act_Distribution = new EReportActivity("act_Distribution");
    public static final EReportActivity act_Merchandising = new EReportActivity("act_Merchandising");
    public static final EReportActivity act_PriceMonitoring = new EReportActivity("act_PriceMonitoring");
    public static final EReportActivity act_Questionnaire = new EReportActivity("act_Questionnaire");
    public static final EReportActivity act_Outlets = new EReportActivity("act_Outlets");
    public static final EReportActivity act_Visit = new EReportActivity("act_Visit");
    public static final EReportActivity act_OutletTask = new EReportActivity("act_OutletTask");
    public static final EReportActivity act_Pricing = new EReportActivity("act_Pricing");
    public static final EReportActivity act_LocalPOS = new EReportActivity("act_LocalPOS");
    public static final EReportActivity act_ScanCode = new EReportActivity("act_ScanCode");
    public static final EReportActivity act_POSInventarisation = new EReportActivity("act_POSInventarisation");
    public static final EReportActivity act_Warehouse = new EReportActivity("act_Warehouse");
    public static final EReportActivity act_MainBoard = new EReportActivity("act_Mainboard");
    public static final EReportActivity act_Presentation = new EReportActivity("act_Presentation");
    public static final EReportActivity svm_Investment = new EReportActivity("svm_Investment");
    public static final EReportActivity svm_Distribution = new EReportActivity("svm_Distribution");
    public static final EReportActivity svm_Task = new EReportActivity("svm_Task");
    public static final EReportActivity svm_Presentation = new EReportActivity("svm_Presentation");
    public static final EReportActivity svm_Questionnaire = new EReportActivity("svm_Questionnaire");

    public static final EReportActivity act_Debts = new EReportActivity("act_Debts");
    public static final EReportActivity act_Territory = new EReportActivity("act_Territory");
    public static final EReportActivity svm_Territory = new EReportActivity("svm_Territory");
    public static final EReportActivity svm_Calendar = new EReportActivity("svm_Calendar");
    public static final EReportActivity act_Routes = new EReportActivity("act_Routes");
    public static final EReportActivity act_TodayRoutes = new EReportActivity("act_TodayRoutes");
    public static final EReportActivity act_Outlet_Info = new EReportActivity("act_Outlet_Info");
    public static final EReportActivity act_DailyReporting = new EReportActivity("act_DailyReporting");
	public static final EReportActivity svm_WarehousePosInventory = new EReportActivity("svm_WarehousePosInventory");

	public static final EReportActivity svm_POSEquipment = new EReportActivity("svm_POSEquipment");
	public static final EReportActivity svm_POSOutletInventory = new EReportActivity("svm_POSOutletInventory");
	public static final EReportActivity svm_POSRepairInWarehouse = new EReportActivity("svm_POSRepairInWarehouse");
    public static final EReportActivity act_ReportAtVisitStart = new EReportActivity("act_ReportAtVisitStart");
    public static final EReportActivity act_ReportAtVisitEnd = new EReportActivity("act_ReportAtVisitEnd");
    public static final EReportActivity act_MainBoard_Start = new EReportActivity("act_MainBoard_Start");
    public static final EReportActivity act_TodayRoutes_Start = new EReportActivity("act_TodayRoutes_Start");
    public static final EReportActivity svm_Calendar_Start = new EReportActivity("svm_Calendar_Start");

    public static final EReportActivity svm_Reports = new EReportActivity("svm_Reports");
    public static final EReportActivity act_MainBoard_Report = new EReportActivity("act_MainBoard_Report");

    /**
     * Rows come back in ascending id order, so when ids or codes repeat, fromInt and getValue act
     * on the lowest-id matching row.
     */
    private static final String SQL_GET_ACTIVITIES = "SELECT Activity_Id, Name FROM tblActivities ORDER BY Activity_Id";
    /**
     * Cache shared by all lookups, where null means not loaded; every assignment happens while
     * holding the EReportActivity class lock.
     */
    private static List<ActivityModel> sActivities;
    /**
     * getActivities registers this callback each time it loads the list, and the callback removes
     * itself when it runs, so it is observed again only after the next reload.
     */
    private final static Runnable dbDisconnectCallback = new Runnable() {
        @Override
        public void run() {
            Notifier.mainDbDisconnecting.unobserve(this);

            synchronized (EReportActivity.class) {
                sActivities = null;
            }
        }
    };

    /**
     * Holds one tblActivities row: the numeric Activity_Id and the Name column, kept as code.
     */
    static class ActivityModel {
        public ActivityModel(int id, String code) {
            this.id = id;
            this.code = code;
        }

        public int id;
        public String code;
    }

    /**
     * Queries on the first call or after a disconnect has cleared the cache, then returns the same
     * cached list until the next disconnect.
     */
    private synchronized static List<ActivityModel> getActivities() {
        if (null == sActivities) {
            sActivities = MainDbProvider.queryForList((cursor) -> {
                return new ActivityModel(cursor.getInt(0), cursor.getString(1));
            }, SQL_GET_ACTIVITIES);
            Notifier.mainDbDisconnecting.observe(dbDisconnectCallback);
        }
        return sActivities;
    }

    /**
     * Returns a new instance built from the matching row's code rather than one of the static
     * constants, and since equals is not overridden, compare results by getEnvValue or getValue,
     * not by reference; an unknown id yields act_All.
     */
    public static EReportActivity fromInt(int reportCode) {
        for(ActivityModel model: getActivities()) {
            if (model.id == reportCode) {
                return new EReportActivity(model.code);
            }
        }
        return act_All;
    }

    private final String actValue;
    private final String envValue;

    /**
     * For example, act_POS gives envValue act_POS and actValue 'act_POS' with the quotes included.
     */
    EReportActivity(String activityValue) {
        this.actValue = "'" + activityValue + "'";
        this.envValue = activityValue;
    }

    /**
     * Compares against the quoted form, so 'act_Routes' becomes 'act_Routes','act_Outlets' while
     * any other name is returned unchanged; a null name throws NullPointerException.
     */
    public static String fixActivityName(String Name){
        if (Name .equals(act_Routes .getActValue()) || Name .equals(act_TodayRoutes.getActValue()))
            return Name  + "," + act_Outlets.getActValue();
        else
            return Name ;
    }

    /**
     * Finds this instance's code in the cached rows and returns that row's Activity_Id, or 0 when
     * no row has the code.
     */
    public int getValue() {
        for(ActivityModel model: getActivities()) {
            if (model.code.equals(this.envValue)) {
                return model.id;
            }
        }
        return 0;
    }

    public String getActValue() {
        return actValue;
    }

    public String getEnvValue() {
        return envValue;
    }
}
