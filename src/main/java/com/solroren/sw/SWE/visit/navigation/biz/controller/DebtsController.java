/*
 * Reports the debts activity as always having data and overrides nothing else from its base
 * controller.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.corelib.controller.AbsController;

public class DebtsController extends AbsController {

  @Override
  public boolean hasData(ContentValues contentValues){
    return true;
  }

}
