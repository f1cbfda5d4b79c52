/*
 * Drives ordering and distribution for the visit. It decides whether ordering is allowed for the
 * edited outlet and assembles the save and cancel statement lists. Those lists cover orders,
 * distribution, bonus ordering, pre-orders, manufacture dates, estimate orders and
 * recommendations. It also adds a distribution-required check rule when preferences call for it.
 * Outlet and card ids come from the tblOutletCardH row with Edit=1, or -1 when none exists, and
 * are read again on each call.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

import java.util.ArrayList;
import java.util.List;

public class OrderingDistributionController extends AbsController {
  public static final String RULE_NECESSARY_DISTRIBUTION = "RULE_NECESSARY_DISTRIBUTION";

  /**
   * Builds a new rule on each call. The filter text keeps its [distributionNecessaryExpression]
   * placeholder, which is not filled in here.
   */
  public static DbActivityCheckRule.CheckRuleModel getRuleNecessaryDistribution() {
    return new DbActivityCheckRule.CheckRuleModel(RULE_NECESSARY_DISTRIBUTION,
        SalesWorksApplication.getContext().getString(R.string.label_distribution_required),
        SalesWorksApplication.getContext().getString(R.string.msg_distribution_wasnt_entered),
        1,
        DBProductsOrdered.getUnenteredNecessaryDistributionQuery(),
        " AND d.Product_Id IS NULL AND [distributionNecessaryExpression] ",
        FilterForms.Ordering.mFormId,(short) 2);
  }

  private static final String SQL_GET_OUTLET_ID = "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1";
  private static final String SQL_GET_OUTLET_CARD_ID = "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1";
  /**
   * Two conditions must both hold for a true result. First, the union gives one row per matching
   * debt record of the edited customer, worth ifnull(CanSale,1), plus a 1 for each unlocked
   * return-type pay form on a debt with CanSale=0. When the tblPreferences value checked in the
   * join is not 0, the left join matches nothing and the outlet adds a single 1. Second, if
   * LicenseUsage is 2, a license with Status=2 covering today must exist. Example: one debt with
   * CanSale=0 and no return pay form sums to 0, so ordering is blocked.
   */
  private static final String SQL_CAN_ORDERING =
    "SELECT sum(canOrder.Allow) AND " +
      "(CASE WHEN o.LicenseUsage = 2 THEN l.LicenseNumber NOTNULL ELSE 1 END)" +
    " FROM (" +
      "SELECT ifnull(d.CanSale,1) Allow" +
      " FROM tblOutlets o" +
      " INNER JOIN(" +
        "SELECT OL_Id, Cust_Id FROM tblOutletCardH WHERE Edit = 1" +
      ")och ON och.OL_Id = o.OL_Id" +
      " LEFT JOIN tblOutletDebts d ON d.OL_Id = o.OL_Id" +
      " AND (SELECT PrefValue FROM tblPreferences p WHERE p.Pref_Id = 423) = 0" +
      " AND d.Cust_Id = och.Cust_Id" +
      " WHERE o.OL_Id = [olId]" +
        " UNION ALL" +
        " SELECT 1" +
        " FROM tblOutletDebts od" +
        " INNER JOIN (SELECT OL_Id, Cust_Id FROM tblOutletCardH WHERE Edit = 1)och ON och.OL_Id = od.OL_Id" +
        " INNER JOIN tblOutletPayForms opf ON od.OL_Id = opf.OL_Id" +
        " INNER JOIN tblPayForms pf ON opf.PayForm_Id = pf.PayForm_Id" +
        " INNER JOIN tblOrderTypes ot ON pf.OrderType = ot.OrderType" +
        " WHERE od.OL_Id = [olId] AND od.Cust_Id = och.Cust_Id AND pf.Cust_Id = och.Cust_Id" +
          " AND od.CanSale = 0 AND ot.IsReturn = 1 AND pf.LockedByHistory=0 "+
    ")canOrder" +
    " INNER JOIN tblOutlets o ON o.OL_Id = [olId]" +
    " LEFT JOIN tblOutletLicenses l" +
      " ON l.OL_Id = o.OL_Id" +
      " AND julianday('now', 'localtime', 'start of day')" +
      " BETWEEN l.StartDate AND l.EndDate AND l.Status=2 ";

  @Override
  public boolean hasData(ContentValues contentValues){
    final long olId = getOlId();
    final boolean canOrdering = allowOrdering(olId);
    // When ordering is not allowed the result is false; otherwise it depends on whether order data
    // exists for the outlet.
    return canOrdering ? DbOrders.hasOrderData(olId) : canOrdering;
  }

  @Override
  public List<String> getSQLtoCancel(ContentValues contentValues) {
    // This preference is cleared as soon as the cancel statements are built, not when they are
    // run.
    Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set(null); // clear document template id

    List<String> queries = new ArrayList<>();

    // Orders reported by getOrdersToSave are saved even on cancel, and their statements come
    // before all the removal statements.
    final List<Long> orderWsIds = DbOrdering.getOrdersToSave();
    if (!orderWsIds.isEmpty())
      queries.addAll(DbOrdering.saveOrder(orderWsIds));

    queries.addAll(OrderRemover.cancelOrdersQueries());
    queries.addAll(DbDistribution.getSQLtoCancel(getCurrentOlCardId()));
    queries.addAll(DbPricingBonusOrdering.deleteWorkingSettQueries());
    queries.addAll(DbPreOrder.cancelPreOrderDataQueries());
    queries.addAll(DBProductsOrdered.clearTempManufactureDatesQueries());
    queries.addAll(DbEstimateOrder.deleteWorkingSetQueries());
    queries.addAll(OutletRecommendWorksetOperations.getCancelQueries());

    return queries;
  }

  @Override
  public List<String> getSQLtoSave(ContentValues contentValues) {
    final ArrayList<String> queries = new ArrayList<>();
    // The order amount update goes first, ahead of the order save statements.
    queries.add(DbOrdering.getUpdateOrdersAmountQuery());
    queries.addAll(DbOrders.saveQueries(-1L));
    queries.addAll(DbDistribution.getSQLtoSave(getCurrentOlCardId()));
    queries.addAll(DbPricingBonusOrdering.saveWorkingSetQueries());
    queries.addAll(DbPreOrder.savePreOrderDataQueries());
    queries.addAll(DBProductsOrdered.finalSaveManufactureDatesQueries());
    queries.addAll(DbEstimateOrder.saveWorkingSetQueries());
    queries.addAll(OutletRecommendWorksetOperations.getSaveQueries());
    return queries;
  }

  @Override
  public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues contentValues) {
    final List<DbActivityCheckRule.CheckRuleModel> checkRules = super.getCheckRule(contentValues);

    // The distribution rule is added only when the deny-next-page preference is on and the capture
    // mode is anything other than NOT_FIX.
    if (Preferences.getObj().B_DENY_MOVE_TO_NEXT_PAGE_UNCHEKED_DISTRIBUTION.get()
        && !DbDistribution.getCurrentDistributionMode().equals(CaptureModeEnum.NOT_FIX)) {
      checkRules.add(getRuleNecessaryDistribution());
    }

    return checkRules;
  }

  private static long getOlId() {
    return MainDbProvider.queryForLong(-1, SQL_GET_OUTLET_ID);
  }
  private long getCurrentOlCardId() {
    return MainDbProvider.queryForLong(-1, SQL_GET_OUTLET_CARD_ID);
  }
  /**
   * Every [olId] in the query is replaced with the outlet id, and a result above 0 means ordering
   * is allowed.
   */
  private static boolean allowOrdering(long olId) {
    return MainDbProvider.queryForInt(
        SQL_CAN_ORDERING.replace("[olId]", Long.toString(olId))) > 0;
  }
}
