/*
 * Fans visit save and cancel requests out to a fixed list of per-activity controllers and joins
 * the SQL each one returns into one list. The controller list is built once per instance. Its
 * order decides where each controller's statements sit in the combined result, so daily report
 * statements come first and POS equipment statements come last. Data checks and check rules are
 * not combined here; callers take those from the individual controllers.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.corelib.controller.Controller;
import com.solroren.sw.corelib.db.DbActivityCheckRule;

import java.util.ArrayList;
import java.util.List;

public class CommonController implements Controller {

  /**
   * Order matters: getSQLtoSave and getSQLtoCancel append each controller's statements in exactly
   * this sequence.
   */
  private ArrayList<Controller> mControllerList = new ArrayList<Controller>() {
    {
      add(new DailyReportController());
      add(new OrderingDistributionController());
      add(new DistributionController());
      add(new MerchendisingController());
      add(new InventorizationController());
      add(new PresentationController());
      add(new DebtsController());
      add(new LocalPosController());
      add(new GeneralController());
      add(new PosEquipmentController());
    }
  };

  @Override
  public boolean hasData(ContentValues contentValues) {
    throw new RuntimeException("Not implemented. Do not use");
  }

  @Override
  public List<String> getSQLtoSave(ContentValues contentValues) {
    final ArrayList<String> saveQueries = new ArrayList<>();
    for (Controller controller : mControllerList) {
      saveQueries.addAll(controller.getSQLtoSave(contentValues));
    }
    return saveQueries;
  }

  @Override
  public List<String> getSQLtoCancel(ContentValues contentValues) {
    final ArrayList<String> cancelQueries = new ArrayList<>();
    for (Controller controller : mControllerList) {
      cancelQueries.addAll(controller.getSQLtoCancel(contentValues));
    }
    return cancelQueries;
  }

  @Override
  public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues contentValues) {
    throw new RuntimeException("Not implemented. Do not use");
  }

}
