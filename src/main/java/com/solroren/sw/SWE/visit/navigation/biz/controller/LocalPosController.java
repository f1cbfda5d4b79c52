/*
 * Adds local POS and scanned-code statements to visit save and cancel, and always reports having
 * data.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.controller.AbsController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalPosController extends AbsController {

  @Override
  public boolean hasData(ContentValues contentValues) {
    return true;
  }

  @Override
  public List<String> getSQLtoSave(ContentValues contentValues) {
    // Local POS statements are placed before scanned-code statements, and getSQLtoCancel keeps the
    // same order. Each call builds a new list from the constant arrays, so callers may modify it.
    final List<String> queries = new ArrayList<>();
    queries.addAll(Arrays.asList(DbLocalPos.SAVE_WS_QUERIES));
    queries.addAll(Arrays.asList(DbScannedCodes.SAVE_WS_QUERIES));
    return queries;
  }

  @Override
  public List<String> getSQLtoCancel(ContentValues contentValues) {
    return new ArrayList<String>() {
      {
        addAll(Arrays.asList(DbLocalPos.CANCEL_QUERIES));
        addAll(Arrays.asList(DbScannedCodes.CANCEL_QUERIES));
      }
    };
  }
}
