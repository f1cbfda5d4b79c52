/*
 * Starts a quick ordering visit for an outlet and answers whether a visit card is flagged as a
 * quick order. The customer for the visit comes from one of three SQL queries picked by
 * preferences, either directly or through a picker dialog, and for a return order it is read from
 * an existing order. Once a customer is known, DbBizVisit creates the visit, then
 * performQuickOrderImpl records timing and time-keeper state and launches TargetActivity for
 * ordering. The only instance state is whether the picker is showing, which saveState and the
 * Bundle constructor carry across recreation.
 */
package com.solroren.sw.SWE.visit.visit_pref;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.time_keeper.TimeSneakVisit;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

import java.util.List;

public class QuickOrderHelper {

    /**
     * Matches any card row being edited (Edit<>0) with QuickOrder set, so it does not look at one
     * specific visit.
     */
    private static final String CURRENT_VISIT_IS_QUICK_ORDER = "SELECT 1 FROM tblOutletCardH WHERE Edit<>0 AND QuickOrder!=0";
    private static final String IS_IT_QUICK_ORDER = "SELECT 1 FROM tblOutletCardH WHERE OlCard_Id=[OLCard_Id] AND QuickOrder!=0";
    public static final String DIALOG_TAG_CUST = "DIALOG_TAG_CUST";
    private static final String BUNDLE_IS_CUST_DIALOG_VISIBLE = "BUNDLE_IS_CUST_DIALOG_VISIBLE";

    /**
     * Set to true when the picker is shown and cleared only in onCancelClick.
     */
    private boolean mIsCustDialogVisible;

    /**
     * Example: three customers open the picker; one customer with mCustId 17 creates the visit
     * with "17" and starts the order with visitNotExists false.
     */
    public void prepareAndStartQuickOrder(FragmentActivity context, final long outletId, final long routeId) {
        List<DbCustomers.CustomerModel> list = getCustForQuickOrder(outletId);
        // More than one customer opens a picker; a single customer gets its visit created at once,
        // and with no customer nothing is started.
        if (list.size() > 1) {
            VisitPrefs.CustomerDialog customerDialog = VisitPrefs.CustomerDialog.newInstance();
            setUpDialog(context, outletId, routeId, list, customerDialog);
            customerDialog.show(context.getSupportFragmentManager(), DIALOG_TAG_CUST);
            mIsCustDialogVisible = true;
        } else if (!list.isEmpty()) {
            DbBizVisit.createVisit(
                    routeId,
                    outletId,
                    true,
                    String.valueOf(list.get(0).mCustId)
            );
            performQuickOrder(context, outletId, routeId, false);
        }
    }

    /**
     * The listener captures context, outletId and routeId, so an OK click creates the visit for
     * the chosen customer and starts the order just like the single-customer path.
     */
    public void setUpDialog(FragmentActivity context, final long outletId, final long routeId, List<DbCustomers.CustomerModel> list, VisitPrefs.CustomerDialog customerDialog) {
        customerDialog.setDbCollection(list);
        customerDialog.setDialogButtonsClickListener(new VisitPrefs.DialogButtonsClickListener() {
            @Override
            public void onOkClick(int custId) {
                DbBizVisit.createVisit(
                        routeId,
                        outletId,
                        true,
                        String.valueOf(custId));
                performQuickOrder(context, outletId, routeId, false);
            }

            @Override
            public void onCancelClick() {
                mIsCustDialogVisible = false;
            }
        });
    }

    /**
     * Takes outlet, route and customer from an existing order, then passes orderNo on as the base
     * order so TargetActivity gets KEY_BASE_ORDER_NO.
     */
    public static void performQuickReturnOrder(Context context, long orderNo, boolean visitNotExists) {
        VisitInfoModel visitInfoModel = getVisitInfo(orderNo);
        // getVisitInfo returns null when no unedited order with that number joins an unedited
        // card, and that case is turned into an exception before any visit is created.
        if (visitInfoModel == null){
            throw new IllegalArgumentException("Unexistent OrderNo provided!");
        }
        DbBizVisit.createVisit(visitInfoModel.routeId, visitInfoModel.outletId, true, Integer.toString(visitInfoModel.custId));
        performQuickOrderImpl(context, visitInfoModel.outletId, visitInfoModel.routeId, visitNotExists, orderNo);
    }

    public static void performQuickOrder(Context context, final long outletId, final long routeId, boolean visitNotExists) {
        performQuickOrderImpl(context, outletId, routeId, visitNotExists, null);
    }

    /**
     * When timing is on, it reads the OlCard id of the active visit from BizModel, so a visit
     * should already be active; every caller shown here creates one just before. The context is
     * later cast to ToolbarActivity, so any other Context type fails with ClassCastException.
     */
    public static void performQuickOrderImpl(Context context, final long outletId, final long routeId, boolean visitNotExists, Long baseOrderNo) {
        Logger.log(Event.QuickOrder, Activity.Start);
        if (TimingsController.isVisitTimingEnabled()) {
            TimingsController.createActivityWithSameBeginAndEndDateTime(
                    String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                    TimingsActivities.CREATE_VISIT.getActivityCode());
        }
        DbVisitPref.deleteRulesTableForReportsAfterSynchronization();
        // The visit sneak type is set before getSneak is cast to TimeSneakVisit, so these two
        // steps must stay in this order.
        TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_VISIT, outletId);
        ((TimeSneakVisit) TimeKeeperConfig.getInstance().getSneak()).saveInitialVisitSneak();

        Intent intent = new Intent(context, TargetActivity.class);
        intent.putExtra("KEY_OUTLET_ID", outletId);
        intent.putExtra("KEY_ROUTE_ID", routeId);
        // visitNotExists true sends mode 3, false sends mode 1.
        intent.putExtra("KEY_VISIT_MODE", visitNotExists ? 3 : 1);
        intent.putExtra("KEY_EDIT_ACTIVITY", "act_Ordering");
        // Only the return-order path passes a base order number; plain quick orders leave the
        // extra out.
        if (baseOrderNo != null) {
            intent.putExtra("KEY_BASE_ORDER_NO", baseOrderNo.longValue());
        }
        ((ToolbarActivity) context).startActivityForResult(intent, 2);
    }

    public boolean isCustDialogVisible() {
        return mIsCustDialogVisible;
    }

    /**
     * Restores the picker flag saved by saveState; an absent key gives false. args must not be
     * null.
     */
    public QuickOrderHelper(Bundle args) {
        mIsCustDialogVisible = args.getBoolean(BUNDLE_IS_CUST_DIALOG_VISIBLE, false);
    }

    public QuickOrderHelper() {

    }

    /**
     * Put visibility state of the customer dialog
     *
     * @param outState bundle for result
     */
    public void saveState(Bundle outState) {
        outState.putBoolean(BUNDLE_IS_CUST_DIALOG_VISIBLE, mIsCustDialogVisible);
    }

    /**
     * ifnull turns a card without a route into Route_Id -1.
     */
    private static final String SQL_GET_DATA_FOR_ORDER =
            "SELECT v.Ol_Id, ifnull(v.Route_Id, -1) Route_Id, v.Cust_id FROM tblOutletOrderH o, tblOutletCardH v WHERE o.OrderNo=[orderNo] AND o.Edit=0 AND o.OlCard_Id=v.OlCard_Id AND v.Edit=0";

    /**
     * HIDE_CUSTOMER_CHOICE wins over B_MARS_MODE. With it set, the query returns the outlet's own
     * customer with a blank name, so one outlet row gives one customer and the picker is skipped.
     */
    public static List<DbCustomers.CustomerModel> getCustForQuickOrder(long outletId) {
        boolean isHideCustomerChoice = UserPrefs.getObj().HIDE_CUSTOMER_CHOICE.get();
        boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();

        String sql;
        if (isHideCustomerChoice) {
            sql = "SELECT Cust_Id ID, ' ' Name FROM tblOutlets WHERE OL_Id = [outletId]";
        } else if (isMarsMode) {
            sql = sGET_CUSTOMER_LIST_MARS;
        } else {
            sql =sGET_CUSTOMER_LIST;
        }
        // String.replace substitutes every occurrence, which the default query needs because it
        // uses the placeholder several times.
        sql = sql.replace("[outletId]", Long.toString(outletId));
        return MainDbProvider.queryForList(DbCustomers.CustomerModel::new, sql);
    }
    
    /**
     * A CTE with two branches gated on opposite tests of pref_id 364, so only one branch yields
     * rows. Both keep customers that have a pay form that is neither a pre-order nor locked by
     * history. The first needs a warehouse of that customer tied to an order type carrying the pay
     * form. The second needs a warehouse of the outlet or a customer's base warehouse. There is no
     * trailing comma, so each query using it supplies its own join.
     */
    private static final String ORDER_DATA_EXISTS_CONDITION =
            "WITH orderDataExists as ( " +
            "SELECT w.cust_id cust_id " +
            "FROM tblOrderTypes ot, tblWarehouses w, tblWarehouseRelations wr, tblPayForms pf " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
            "AND w.W_ID=wr.W_ID AND ot.OrderType=wr.OrderType AND ot.OrderType=pf.OrderType " +
            "AND pf.IsPreOrder=0 AND pf.LockedByHistory=0 AND w.cust_id=pf.cust_id GROUP BY w.cust_id " +

            "UNION ALL " +
            "SELECT w.cust_id FROM tblWarehouses w, tblPayForms pf " +
            "WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
            "AND w.cust_id=pf.cust_id AND pf.IsPreOrder=0 AND pf.LockedByHistory=0 " +
            "AND w.w_id IN( SELECT w_id FROM tblOutletWarehouses WHERE ol_id=[outletId] " +
            "UNION SELECT WarehouseBaseID FROM tblCustomers WHERE WarehouseBaseID IS NOT NULL) " +
            "GROUP BY w.cust_id " +

            ")";

    /**
     * Also split on pref_id 364. Without it, every customer in orderDataExists is listed. With it,
     * clist holds the outlet's customer if it has a base warehouse, plus owners of the outlet's
     * warehouses. When clist is empty (Cust_Count 0) the list falls back to the outlet's own
     * customer. Either branch, when pref_id 415 is set, also needs a tblLocalOutlets row for this
     * outlet. The whole union is sorted by name.
     */
    private static final String sGET_CUSTOMER_LIST = ORDER_DATA_EXISTS_CONDITION +
            ", clist(cust_id) AS (SELECT c.cust_id FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND c.WarehouseBaseID IS NOT NULL " +
            "UNION SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id ) " +
            "SELECT c.Cust_id ID, c.Cust_Name Name, max(Cust_Count,1) Cust_Count FROM tblCustomers c, (SELECT count(*) Cust_Count FROM tblCustomers), orderDataExists dx " +
            "WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) AND dx.cust_Id=c.Cust_id " +
            "AND CASE WHEN EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=415 AND prefValue=1) THEN " +
            "(SELECT count(*) LocalOl_Count FROM tblLocalOutlets WHERE cust_Id=c.Cust_id AND ol_id=[outletId]) > 0 ELSE 1 END " +
            "UNION ALL " +
            "SELECT c.Cust_id, c.Cust_Name, Cust_Count FROM tblCustomers c, (SELECT count(*) Cust_Count FROM clist), orderDataExists dx " +
             "WHERE dx.cust_Id=c.Cust_id AND EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
            "AND CASE WHEN EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=415 AND prefValue=1) THEN " +
            "(SELECT count(*) LocalOl_Count FROM tblLocalOutlets WHERE cust_Id = c.Cust_id AND ol_id=[outletId]) > 0 ELSE 1 END AND " +
            "((Cust_Count>0 AND c.cust_id IN(SELECT cust_id FROM clist)) " +
            "OR (Cust_Count=0 AND c.cust_id=(SELECT cust_id FROM tblOutlets WHERE ol_id=[outletId]))) ORDER BY c.Cust_Name COLLATE LOCALIZED";

    /**
     * Lists each customer once when it is linked to the outlet through tblOutletOwners and the org
     * structure and is also present in orderDataExists.
     */
    private static final String sGET_CUSTOMER_LIST_MARS = ORDER_DATA_EXISTS_CONDITION +
            "SELECT DISTINCT c.Cust_id ID, c.Cust_Name Name " +
            "FROM tblOutletOwners oo INNER JOIN tblCustomersByOrgStructure cos ON oo.OrgStructureID = cos.OrgStructureID INNER JOIN tblCustomers c ON c.Cust_Id = cos.Cust_id " +
            "INNER JOIN orderDataExists dx ON dx.cust_Id=c.Cust_id " +
            "WHERE oo.OL_Id = [outletId] ORDER BY Cust_Name COLLATE LOCALIZED";

    /**
     * Any non-zero result from queryForInt counts as a quick order.
     */
    public static boolean isQuickOrder(long olCardId) {
        int isQuickOrder = MainDbProvider.queryForInt(IS_IT_QUICK_ORDER.replace("[OLCard_Id]", Long.toString(olCardId)));

        return isQuickOrder != 0;
    }

    public static boolean currentVisitIsQuickOrder() {
        int isQuickOrder = MainDbProvider.queryForInt(CURRENT_VISIT_IS_QUICK_ORDER);

        return isQuickOrder != 0;
    }

    /**
     * Column order in SQL_GET_DATA_FOR_ORDER fixes the indexes read here. Only the first row is
     * used, and the cursor is closed by try-with-resources.
     */
    static VisitInfoModel getVisitInfo(long orderNo){
        String sql = SQL_GET_DATA_FOR_ORDER;
        sql = sql.replace("[orderNo]", Long.toString(orderNo));
        VisitInfoModel model = null;
        try (Cursor cursor = MainDbProvider.query(sql)) {
            if (cursor.moveToFirst()) {
                model = new VisitInfoModel();
                model.outletId = cursor.getLong(0);
                model.routeId = cursor.getLong(1);
                model.custId = cursor.getInt(2);
            }
        }
        return model;
    }

    /**
     * Holds one order's route, outlet and customer; custId is an int, which is why the
     * return-order path converts it with Integer.toString.
     */
    static class VisitInfoModel {
        public long routeId;
        public long outletId;
        public int custId;
    }
}
