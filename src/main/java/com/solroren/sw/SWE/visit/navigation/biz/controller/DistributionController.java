/*
 * Supplies the distribution activity's data check and its save and cancel statements for the
 * outlet card being edited. Both statement lists start with the distribution queries for that card
 * and then add the estimate-order working-set queries, so distribution statements always come
 * first.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbEstimateOrder;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.general.db.DbPriceList;

import java.util.List;

public class DistributionController extends AbsController {

  @Override
  public boolean hasData(ContentValues contentValues) {
    return DbPriceList.anyProductExists();
  }

  @Override
  public List<String> getSQLtoSave(ContentValues contentValues) {
    List<String> queries = DbDistribution.getSQLtoSave(getCurrentOlCardId());
    queries.addAll(DbEstimateOrder.saveWorkingSetQueries());
    return queries;
  }

  @Override
  public List<String> getSQLtoCancel(ContentValues contentValues) {
    List<String> queries = DbDistribution.getSQLtoCancel(getCurrentOlCardId());
    queries.addAll(DbEstimateOrder.deleteWorkingSetQueries());
    return queries;
  }

  /**
   * Returns -1 when no outlet card row has Edit=1, and that value is passed on to the distribution
   * queries.
   */
  private long getCurrentOlCardId() {
    return MainDbProvider.queryForLong(-1, "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1");
  }

}
