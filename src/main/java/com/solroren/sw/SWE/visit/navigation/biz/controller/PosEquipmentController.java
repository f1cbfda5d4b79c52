/*
 * Provides POS equipment save and cancel statements for the visit and always reports having data.
 * The save statements are built for the card id of the tblOutletCardH row with Edit=1, or -1 when
 * no card is being edited.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.general.pos.db.DbPosEquipment;

import java.util.List;

public class PosEquipmentController extends AbsController {
  @Override
  public boolean hasData(ContentValues contentValues){
    return true;
  }

  @Override
  public List<String> getSQLtoSave(ContentValues contentValues) {
    return DbPosEquipment.getQueriesForSave(getCurrentOlCardId());
  }

  @Override
  public List<String> getSQLtoCancel(ContentValues contentValues) {
    return DbPosEquipment.getQueriesForCancel();
  }

  private long getCurrentOlCardId() {
    return MainDbProvider.queryForLong(-1, "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1");
  }

}
