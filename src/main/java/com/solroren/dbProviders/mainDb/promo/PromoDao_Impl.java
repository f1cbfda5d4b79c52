/*
 * Turns caller-built SQL text into read-only lists of promo models through MainDbProvider. Both
 * methods follow the same sequence. Each rejects a query with an unfilled :name: token, opens a
 * cursor and resolves column indices by name once. It then copies each row into a fresh model and
 * closes the cursor in finally, even if mapping throws. getPromoOutletsModels fills
 * PromoOutletsModel from four columns, and getPromoActivityModels fills PromoActivityModel from
 * twelve. The class keeps no state between calls.
 */
package com.solroren.dbProviders.mainDb.promo;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PromoDao_Impl extends PromoDao {
  @Override
  public List<PromoOutletsModel> getPromoOutletsModels(String query) {
    // String.matches refuses, before touching the database, query text like "WHERE OL_Id =
    // :olId:". A single letter such as :a: does not match, because the pattern needs a letter plus
    // at least one more word character.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    // The cursor is opened before the try, so if MainDbProvider.query throws there is nothing to
    // close. Once it is opened, the finally block closes it on every exit path.
    final Cursor base = MainDbProvider.query(query);
    try {
      final List<PromoOutletsModel> listResult = new ArrayList<PromoOutletsModel>();
      final String[] columnNames = base.getColumnNames();
      // Indices are looked up by column alias rather than position, so the query may return these
      // columns in any order.
      final int val_Id = MainDbProvider.getColumnIndex(columnNames, "OL_Id");
      final int val_Name = MainDbProvider.getColumnIndex(columnNames, "Name");
      final int val_Address = MainDbProvider.getColumnIndex(columnNames, "OLAddress");
      final int val_PromoCount = MainDbProvider.getColumnIndex(columnNames, "Promo_Count");
      // moveToNext starts before the first row, so a query with no rows skips the loop and yields
      // an empty list, not null.
      while (base.moveToNext()) {
        final PromoOutletsModel item = new PromoOutletsModel();
        item.mId = base.getLong(val_Id);
        // Text columns keep SQL NULL as Java null, while the numeric fields beside them are read
        // without an isNull check.
        item.mName = base.isNull(val_Name) ? null : base.getString(val_Name);
        item.mAddress = base.isNull(val_Address) ? null : base.getString(val_Address);
        item.mCountOfPromo = base.getInt(val_PromoCount);
        listResult.add(item);
      }
      // The wrapper makes the list read-only, so a caller's add or remove throws
      // UnsupportedOperationException.
      return Collections.unmodifiableList(listResult);
    } finally {
      if (base != null) {
        base.close();
      }
    }
  }

  /**
   * Same pattern as getPromoOutletsModels, mapping twelve aliased columns such as
   * PromoActivities_ID and Outlet_Count onto PromoActivityModel.
   */
  @Override
  public List<PromoActivityModel> getPromoActivityModels(String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final Cursor base = MainDbProvider.query(query);
    try {
      final List<PromoActivityModel> listResult = new ArrayList<PromoActivityModel>();
      final String[] columnNames = base.getColumnNames();
      final int val_Id = MainDbProvider.getColumnIndex(columnNames, "PromoActivities_ID");
      final int val_Name = MainDbProvider.getColumnIndex(columnNames, "Name");
      final int val_DateFrom = MainDbProvider.getColumnIndex(columnNames, "DateFrom");
      final int val_DateTo = MainDbProvider.getColumnIndex(columnNames, "DateTo");
      final int val_Comment = MainDbProvider.getColumnIndex(columnNames, "Comment");
      final int val_FocusId = MainDbProvider.getColumnIndex(columnNames, "PromoFocus_ID");
      final int val_MechanicId = MainDbProvider.getColumnIndex(columnNames, "PromoMechanic_ID");
      final int val_MechanicName = MainDbProvider.getColumnIndex(columnNames, "PromoMechanic_Name");
      final int val_ClientId = MainDbProvider.getColumnIndex(columnNames, "PromoClient_ID");
      final int val_BrandId = MainDbProvider.getColumnIndex(columnNames, "PromoBrand_ID");
      final int val_Priority = MainDbProvider.getColumnIndex(columnNames, "PromoPriority");
      final int val_CountOfOutlets = MainDbProvider.getColumnIndex(columnNames, "Outlet_Count");
      while (base.moveToNext()) {
        final PromoActivityModel item = new PromoActivityModel();
        item.mId = base.getLong(val_Id);
        item.mName = base.isNull(val_Name) ? null : base.getString(val_Name);
        // Both date bounds are copied as raw doubles with no conversion.
        item.mDateFrom = base.getDouble(val_DateFrom);
        item.mDateTo = base.getDouble(val_DateTo);
        item.mComment = base.isNull(val_Comment) ? null : base.getString(val_Comment);
        item.mFocusId = base.getLong(val_FocusId);
        item.mMechanicId = base.getInt(val_MechanicId);
        item.mMechanicName = base.isNull(val_MechanicName) ? null : base.getString(val_MechanicName);
        item.mClientId = base.getInt(val_ClientId);
        item.mBrandId = base.getInt(val_BrandId);
        item.mPriority = base.getInt(val_Priority);
        item.mCountOfOutlets = base.getInt(val_CountOfOutlets);
        listResult.add(item);
      }
      return Collections.unmodifiableList(listResult);
    } finally {
      if (base != null) {
        base.close();
      }
    }
  }
}
