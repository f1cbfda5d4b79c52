/*
 * Runs a caller-built SQL string against the main database and maps each result row into a
 * PromoModel, reading the promotion id, name, date range, mechanic, comment and script columns by
 * name. Column positions are looked up once from the cursor's column names before the rows are
 * walked. The cursor is closed in a finally block, and the caller gets an unmodifiable list that
 * is empty when no rows come back.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PromoDao_Impl extends PromoDao {
  @Override
  public List<PromoModel> getPromoList(String param) {
    // Rejects SQL that still holds a placeholder of the form colon, letter, word characters,
    // colon, before any cursor is opened: "... = :PromoId:" throws, while ":a:" passes because at
    // least two characters must sit between the colons. A null param throws NullPointerException
    // here.
    if (param.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final String _sql = param;
    final Cursor cursor = MainDbProvider.query(_sql);
    try {
      final List<PromoModel> _result = new ArrayList<PromoModel>(0);
      final String[] _columnNames = cursor.getColumnNames(); 
      // Column Indexes for all columns in this projection
      final int _cursorIndexOfPromoId = MainDbProvider.getColumnIndex(_columnNames,"PromoActivities_ID");
      final int _cursorIndexOfPromoName = MainDbProvider.getColumnIndex(_columnNames,"PromoName");
      final int _cursorIndexOfDateFrom = MainDbProvider.getColumnIndex(_columnNames,"DateFrom");
      final int _cursorIndexOfDateTo = MainDbProvider.getColumnIndex(_columnNames,"DateTo");
      final int _cursorIndexOfPromoMechanic = MainDbProvider.getColumnIndex(_columnNames,"PromoMechanic");
      final int _cursorIndexOfPromoComment = MainDbProvider.getColumnIndex(_columnNames,"PromoComment");
      final int _cursorIndexOfScriptMM = MainDbProvider.getColumnIndex(_columnNames,"ScriptMM");

      // Each row gets a fresh PromoModel; text columns go through isNull so a SQL NULL stays null
      // instead of being read as a string.
      while(cursor.moveToNext()) {
        final PromoModel _item;
        _item = new PromoModel();
        _item.mPromoId = cursor.getLong(_cursorIndexOfPromoId);
        if (cursor.isNull(_cursorIndexOfPromoName)) {
          _item.mPromoName = null;
        } else {
          _item.mPromoName = cursor.getString(_cursorIndexOfPromoName);
        }
        if (cursor.isNull(_cursorIndexOfDateFrom)) {
          _item.mDateFrom = null;
        } else {
          _item.mDateFrom = cursor.getString(_cursorIndexOfDateFrom);
        }
        if (cursor.isNull(_cursorIndexOfDateTo)) {
          _item.mDateTo = null;
        } else {
          _item.mDateTo = cursor.getString(_cursorIndexOfDateTo);
        }
        if (cursor.isNull(_cursorIndexOfPromoMechanic)) {
          _item.mPromoMechanic = null;
        } else {
          _item.mPromoMechanic = cursor.getString(_cursorIndexOfPromoMechanic);
        }
        if (cursor.isNull(_cursorIndexOfPromoComment)) {
          _item.mPromoComment = null;
        } else {
          _item.mPromoComment = cursor.getString(_cursorIndexOfPromoComment);
        }
        if (cursor.isNull(_cursorIndexOfScriptMM)) {
          _item.mScriptMM = null;
        } else {
          _item.mScriptMM = cursor.getString(_cursorIndexOfScriptMM);
        }
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    } finally {
      cursor.close();
    }
  }
}
