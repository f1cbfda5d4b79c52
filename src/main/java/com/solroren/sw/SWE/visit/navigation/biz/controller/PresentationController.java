/*
 * Reports whether the presentation activity has data by asking DbPresentation; everything else
 * comes from the base controller.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.SWE.visit.navigation.presentation.DbPresentation;
import com.solroren.sw.corelib.controller.AbsController;

public class PresentationController extends AbsController {
  @Override
  public boolean hasData(ContentValues contentValues){
    return DbPresentation.hasDataForActivity();
  }
}
