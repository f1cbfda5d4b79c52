/*
 * Reads the current mobile user's org structure id and user id from tblMobileModuleUser and strips
 * brace and space characters from them. The activity itself always reports having data.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.controller.AbsController;

public class GeneralController extends AbsController {
  private static final String GET_ORG_STRUCTURE_ID = "SELECT OrgStructureID FROM tblMobileModuleUser";
  private static final String GET_MOBILE_MODULE_USER_ID = "SELECT MobileModuleUserID FROM tblMobileModuleUser";

  public static String getOrgStructureId() {
    return convertID(MainDbProvider.queryForString(GET_ORG_STRUCTURE_ID));
  }

  public static String getMobileModuleUserID() {
    return convertID(MainDbProvider.queryForString(GET_MOBILE_MODULE_USER_ID));
  }

  /**
   * Removes every '{', '}' and space, so "{AB 12}" becomes "AB12".
   */
  private static String convertID(String id) {
    return id.replaceAll("[\\{ \\}]", "");
  }

  @Override
  public boolean hasData(ContentValues contentValues) {
    return true;
  }

}
