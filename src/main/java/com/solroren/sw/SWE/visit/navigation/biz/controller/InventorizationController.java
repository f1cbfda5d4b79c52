/*
 * Wires outlet inventorization into the visit. It reports data only when the current visit has an
 * inventory period and the cycle check passes. It builds the save and cancel statements and adds
 * an obligatory-inventory rule to the inherited check rules. Outlet and card ids come from the
 * tblOutletCardH row with Edit=1, or -1 when there is none.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;

import java.util.List;

public class InventorizationController extends AbsController {
  @Override
  public boolean hasData(ContentValues contentValues) {
    return DbInventorization.getCurrentInventoryPeriodIdForCurrentVisit()!=null
        && DbInventorization.checkCycles();
  }

  @Override
  public List<String> getSQLtoSave(ContentValues contentValues) {
    return DbInventorization.getQueriesForSave(getCurrentOlCardId());
  }

  @Override
  public List<String> getSQLtoCancel(ContentValues contentValues) {
    return DbInventorization.getQueriesForCancel();
  }

  @Override
  public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues contentValues) {
    final List<DbActivityCheckRule.CheckRuleModel> checkRules = super.getCheckRule(contentValues);
    final long olId = getOlId();
    // The obligatory rule is added to whatever the base class returns. This happens only when the
    // outlet's inventory type is 3 and the user preference EACH_VISIT_INVENTORY_OBLIGATED is on;
    // otherwise the base list is returned unchanged.
    if (DbInventorization.getInventoryType(olId) == 3
        && UserPrefs.getObj().EACH_VISIT_INVENTORY_OBLIGATED.get()) {
      checkRules.add(new DbActivityCheckRule.CheckRuleModel("RULE_OBLIGATORY_INVENTORIZATION",
          SalesWorksApplication.getContext().getString(R.string.label_pos_inventory_obligatory),
          SalesWorksApplication.getContext().getString(R.string.msg_pos_inventory_obligatory),
          1,
          DbInventorization.getObligatoryRule(olId),
          null,
          (short) 1));
    }
    return checkRules;
  }

  private static long getOlId() {
    return MainDbProvider.queryForLong(-1, "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1");
  }

  private long getCurrentOlCardId() {
    return MainDbProvider.queryForLong(-1, "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1");
  }
}
