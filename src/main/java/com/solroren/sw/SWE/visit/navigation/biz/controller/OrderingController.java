/*
 * Overrides three steps of OrderingDistributionController and leaves the rest as inherited. Cancel
 * builds SQL that first saves the pending orders and then discards the ordering working sets; save
 * builds SQL that writes the order amounts and keeps those working sets. No check rules are
 * returned. Each method only returns its query list, and the order of the list is kept as built.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordering without distribution (act_Ordering): the same data check as ordering with
 * distribution, but the save and cancel lists leave the distribution and estimate-order working
 * sets to the distribution activity, and no distribution rule is added.
 */
public class OrderingController extends OrderingDistributionController {

  @Override
  public List<String> getSQLtoCancel(ContentValues contentValues) {
    // The template id is cleared when the cancel list is built, not when its queries are run.
    Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set(null); // clear document template id

    List<String> queries = new ArrayList<>();
    // The queries that save these orders are put ahead of all the cancel queries in the list. The
    // empty check skips saveOrder when no order needs saving.
    final List<Long> orderWsIds = DbOrdering.getOrdersToSave();
    if (!orderWsIds.isEmpty())
      queries.addAll(DbOrdering.saveOrder(orderWsIds));

    queries.addAll(OrderRemover.cancelOrdersQueries());
    queries.addAll(DbPricingBonusOrdering.deleteWorkingSettQueries());
    queries.addAll(DbPreOrder.cancelPreOrderDataQueries());
    queries.addAll(DBProductsOrdered.clearTempManufactureDatesQueries());
    queries.addAll(OutletRecommendWorksetOperations.getCancelQueries());
    return queries;
  }

  @Override
  public List<String> getSQLtoSave(ContentValues contentValues) {
    final ArrayList<String> queries = new ArrayList<>();
    // The order amount update is placed first, ahead of the order save queries.
    queries.add(DbOrdering.getUpdateOrdersAmountQuery());
    queries.addAll(DbOrders.saveQueries(-1L));
    queries.addAll(DbPricingBonusOrdering.saveWorkingSetQueries());
    queries.addAll(DbPreOrder.savePreOrderDataQueries());
    queries.addAll(DBProductsOrdered.finalSaveManufactureDatesQueries());
    queries.addAll(OutletRecommendWorksetOperations.getSaveQueries());
    return queries;
  }

  @Override
  public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues contentValues) {
    // A new empty list, never null, so this activity contributes no check rules.
    return new ArrayList<>();
  }
}
