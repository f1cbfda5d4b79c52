/*
 * Turns the results of raw SQL query strings, run through MainDbProvider, into request and
 * equipment objects. Each method first rejects a query that still holds a :Name: placeholder, then
 * runs it and finds each column's index by name. It then copies values into an object, keeping SQL
 * NULL as null in the boxed fields. The three single-request readers map only the first row and
 * return null when there is none, and the list reader maps every row; all four close their cursor
 * in a finally block. getPosEntitys instead returns a lazy ResultSet that keeps the cursor open
 * until the caller closes it.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no state of its own; each call opens its own cursor, so calls do not affect one another.
 */
final class PosRequestsDao_Impl extends PosRequestsDao {
  @Override
  public PosRequestForMovementEntity getPosRequestForMovementEntity(String query) {
    // The pattern needs a colon, a letter, at least one more word character and a closing colon.
    // For example "WHERE Id = :RequestId:" throws, while a time such as "12:30:00" passes because
    // a digit follows the colon. ":a:" also passes because \w+ needs at least one character after
    // the letter.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    Cursor c = MainDbProvider.query(query);
    try {
      // An empty result makes moveToFirst false and the method returns null. With several rows,
      // only the first is mapped.
      if (c.moveToFirst()) {
        final String[] listCol = c.getColumnNames();
        // Indexes are looked up once by column name, so the SELECT can list its columns in any
        // order.
        final int idx_requestId = MainDbProvider.getColumnIndex(listCol, "RequestId");
        final int idx_olIdFrom = MainDbProvider.getColumnIndex(listCol, "Ol_IdFrom");
        final int idx_olIdTo = MainDbProvider.getColumnIndex(listCol, "Ol_IdTo");
        final int idx_posId = MainDbProvider.getColumnIndex(listCol, "POS_Id");
        final int idx_posWId = MainDbProvider.getColumnIndex(listCol, "POSW_ID");
        final int idx_olCodeTo = MainDbProvider.getColumnIndex(listCol, "OL_CodeTo");
        final int idx_expectedDate = MainDbProvider.getColumnIndex(listCol, "ExpectedDate");
        final int idx_canEdit = MainDbProvider.getColumnIndex(listCol, "CanEdit");
        final int idx_reason = MainDbProvider.getColumnIndex(listCol, "Reason");
        final int idx_comment = MainDbProvider.getColumnIndex(listCol, "Comment");
        final int idx_isExported = MainDbProvider.getColumnIndex(listCol, "IsExported");
        PosRequestForMovementEntity pos = new PosRequestForMovementEntity();
        // Each nullable field is checked with isNull first, so a SQL NULL becomes null rather than
        // 0 or an empty value.
        pos.requestId = (c.isNull(idx_requestId)?null:c.getString(idx_requestId));
        pos.olIdFrom = (c.isNull(idx_olIdFrom)?null:c.getLong(idx_olIdFrom));
        pos.olIdTo = (c.isNull(idx_olIdTo)?null:c.getLong(idx_olIdTo));
        pos.posId = (c.isNull(idx_posId)?null:c.getInt(idx_posId));
        pos.posWId = (c.isNull(idx_posWId)?null:c.getString(idx_posWId));
        pos.olCodeTo = (c.isNull(idx_olCodeTo)?null:c.getString(idx_olCodeTo));
        // The expected date is read as a number here, unlike the list reader, which reads the same
        // column as text.
        pos.expectedDate = (c.isNull(idx_expectedDate)?null:c.getDouble(idx_expectedDate));
        // This flag has no isNull check: any nonzero value gives true and 0 gives false.
        pos.canEdit = c.getLong(idx_canEdit) != 0;
        pos.reason = (c.isNull(idx_reason)?null:c.getInt(idx_reason));
        pos.comment = (c.isNull(idx_comment)?null:c.getString(idx_comment));
        pos.isExported = c.getLong(idx_isExported) != 0;
        return pos;
      }
      else
        return null;
    } finally {
      // Closing in finally frees the cursor even when a column lookup or a getter throws partway
      // through the mapping.
      if (c != null) c.close();
    }
  }

  @Override
  public PosRequestForInstallEntity getPosRequestForInstallEntity(String query) {
    // Uses the same placeholder guard as the movement reader, so a query with an unfilled :Name:
    // token fails before it reaches the database.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    Cursor c = MainDbProvider.query(query);
    try {
      if (c.moveToFirst()) {
        final String[] listCol = c.getColumnNames();
        final int idx_requestId = MainDbProvider.getColumnIndex(listCol, "RequestId");
        final int idx_olId = MainDbProvider.getColumnIndex(listCol, "Ol_Id");
        final int idx_posId = MainDbProvider.getColumnIndex(listCol, "POS_Id");
        final int idx_posTypeId = MainDbProvider.getColumnIndex(listCol, "POSType_Id");
        final int idx_posWId = MainDbProvider.getColumnIndex(listCol, "POSW_Id");
        final int idx_outOfStock = MainDbProvider.getColumnIndex(listCol, "OutOfStock");
        final int idx_expectedDate = MainDbProvider.getColumnIndex(listCol, "ExpectedDate");
        final int idx_canEdit = MainDbProvider.getColumnIndex(listCol, "CanEdit");
        final int idx_comment = MainDbProvider.getColumnIndex(listCol, "Comment");
        final int idx_isExported = MainDbProvider.getColumnIndex(listCol, "IsExported");
        // This mapping uses one outlet column, Ol_Id, instead of the from and to pair, and adds
        // the POS type and the out-of-stock flag.
        PosRequestForInstallEntity pos = new PosRequestForInstallEntity();
        pos.requestId = (c.isNull(idx_requestId)?null:c.getString(idx_requestId));
        pos.olId = (c.isNull(idx_olId)?null:c.getLong(idx_olId));
        pos.posId = (c.isNull(idx_posId)?null:c.getInt(idx_posId));
        pos.posTypeId = (c.isNull(idx_posTypeId)?null:c.getInt(idx_posTypeId));
        pos.posWId = (c.isNull(idx_posWId)?null:c.getString(idx_posWId));
        // Like the other flags, any nonzero value gives true and 0 gives false.
        pos.outOfStock = c.getLong(idx_outOfStock) != 0;
        pos.expectedDate = (c.isNull(idx_expectedDate)?null:c.getDouble(idx_expectedDate));
        pos.canEdit = c.getLong(idx_canEdit) != 0;
        pos.comment = (c.isNull(idx_comment)?null:c.getString(idx_comment));
        pos.isExported = c.getLong(idx_isExported) != 0;
        return pos;
      }
      else
        return null;
    } finally {
      if (c != null) c.close();
    }
  }

  @Override
  public PosRequestForDeinstallEntity getPosRequestForDeinstallEntity(String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    Cursor c = MainDbProvider.query(query);
    try {
      if (c.moveToFirst()) {
        final String[] listCol = c.getColumnNames();
        final int idx_requestId = MainDbProvider.getColumnIndex(listCol, "RequestId");
        final int idx_olId = MainDbProvider.getColumnIndex(listCol, "Ol_Id");
        final int idx_posId = MainDbProvider.getColumnIndex(listCol, "POS_Id");
        final int idx_posWId = MainDbProvider.getColumnIndex(listCol, "POSW_Id");
        final int idx_expectedDate = MainDbProvider.getColumnIndex(listCol, "ExpectedDate");
        final int idx_reason = MainDbProvider.getColumnIndex(listCol, "Reason");
        final int idx_canEdit = MainDbProvider.getColumnIndex(listCol, "CanEdit");
        final int idx_comment = MainDbProvider.getColumnIndex(listCol, "Comment");
        final int idx_isExported = MainDbProvider.getColumnIndex(listCol, "IsExported");
        // Maps the same way as the install reader but adds a nullable reason code. The request id
        // goes into the field mRequestId.
        PosRequestForDeinstallEntity pos = new PosRequestForDeinstallEntity();
        pos.mRequestId = (c.isNull(idx_requestId)?null:c.getString(idx_requestId));
        pos.olId = (c.isNull(idx_olId)?null:c.getLong(idx_olId));
        pos.posId = (c.isNull(idx_posId)?null:c.getInt(idx_posId));
        pos.posWId = (c.isNull(idx_posWId)?null:c.getString(idx_posWId));
        pos.expectedDate = (c.isNull(idx_expectedDate)?null:c.getDouble(idx_expectedDate));
        pos.reason = (c.isNull(idx_reason)?null:c.getInt(idx_reason));
        pos.canEdit = c.getLong(idx_canEdit) != 0;
        pos.comment = (c.isNull(idx_comment)?null:c.getString(idx_comment));
        pos.isExported = c.getLong(idx_isExported) != 0;
        return pos;
      }
      else
        return null;
    } finally {
      if (c != null) c.close();
    }
  }

  @Override
  public List<PosRequestListModel> getPosRequestList(String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    Cursor c = MainDbProvider.query(query);
    try {
      // The list is created before the loop, so a query with no rows returns an empty list, never
      // null.
      List<PosRequestListModel> list = new ArrayList<>();
      final String[] listCol = c.getColumnNames();
      final int idx_requestId = MainDbProvider.getColumnIndex(listCol, "RequestId");
      final int idx_outletName = MainDbProvider.getColumnIndex(listCol, "OLName");
      final int idx_olCodeTo = MainDbProvider.getColumnIndex(listCol, "OL_CodeTo");
      final int idx_posTypeName = MainDbProvider.getColumnIndex(listCol, "POSType_Name");
      // The generic column "Name" is mapped to the warehouse name, so the query must alias or
      // select that column accordingly.
      final int idx_warehouseName = MainDbProvider.getColumnIndex(listCol, "Name");
      final int idx_euqipmentName = MainDbProvider.getColumnIndex(listCol, "POS_Name");
      final int idx_expectedDate = MainDbProvider.getColumnIndex(listCol, "ExpectedDate");
      final int idx_reason = MainDbProvider.getColumnIndex(listCol, "Reason");
      final int idx_comment = MainDbProvider.getColumnIndex(listCol, "Comment");
      final int idx_canEdit = MainDbProvider.getColumnIndex(listCol, "CanEdit");
      // A new cursor starts before the first row, so moveToNext alone visits every row, starting
      // with the first.
      while (c.moveToNext()) {
        PosRequestListModel item = new PosRequestListModel();
        item.requestId = (c.isNull(idx_requestId)?null:c.getString(idx_requestId));
        item.outletName = (c.isNull(idx_outletName)?null:c.getString(idx_outletName));
        item.olCodeTo = (c.isNull(idx_olCodeTo)?null:c.getString(idx_olCodeTo));
        item.posTypeName = (c.isNull(idx_posTypeName)?null:c.getString(idx_posTypeName));
        item.warehouseName = (c.isNull(idx_warehouseName)?null:c.getString(idx_warehouseName));
        item.euqipmentName = (c.isNull(idx_euqipmentName)?null:c.getString(idx_euqipmentName));
        // Expected date and reason are read as strings here, for display, whereas the
        // single-entity readers read them as double and int.
        item.expectedDate = (c.isNull(idx_expectedDate)?null:c.getString(idx_expectedDate));
        item.reason = (c.isNull(idx_reason)?null:c.getString(idx_reason));
        item.comment = (c.isNull(idx_comment)?null:c.getString(idx_comment));
        item.canEdit = c.getLong(idx_canEdit) != 0;
        list.add(item);
      }
      // Callers get a read-only view; any attempt to add to or change it throws
      // UnsupportedOperationException.
      return Collections.unmodifiableList(list);
    } finally {
      if (c != null) c.close();
    }
  }

  @Override
  public ResultSet<PosEntity> getPosEntitys(String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The cursor is not closed in this method; the returned ResultSet owns it, and the caller must
    // call close when done.
    final Cursor c = MainDbProvider.query(query);
    // Moves to the first row so that hasNext can simply test isAfterLast. For an empty result,
    // isAfterLast is already true and iteration yields nothing.
    c.moveToFirst();
    return new ResultSet<PosEntity>() {
      // These field initializers run once, when the ResultSet is built, so every iterator reuses
      // the same column indexes.
      final String[] listCol = c.getColumnNames(); 
      final int idx_posId = MainDbProvider.getColumnIndex(listCol, "ColumnId");
      final int idx_posName = MainDbProvider.getColumnIndex(listCol, "ColumnName");
      final int idx_serialNo = MainDbProvider.getColumnIndex(listCol, "Serial_No");
      final int idx_reservationDate = MainDbProvider.getColumnIndex(listCol, "ReservationDate");
      final int idx_project = MainDbProvider.getColumnIndex(listCol, "Project");
      final int idx_comment = MainDbProvider.getColumnIndex(listCol, "Comment");
      final int idx_brand = MainDbProvider.getColumnIndex(listCol, "BrandName");

      @Override
      public Iterator<PosEntity> iterator() {
        // Every iterator shares the one cursor, so a second iterator continues from where the
        // previous one stopped instead of restarting at the first row.
        return new Iterator<PosEntity>() {
          @Override
          public boolean hasNext() {
            return !c.isAfterLast();
          }

          @Override
          public PosEntity next() {
            PosEntity item = new PosEntity();
            // posId comes from the "ColumnId" column as a primitive int with no isNull check.
            // posName comes from "ColumnName".
            item.posId = c.getInt(idx_posId);
            item.posName = c.isNull(idx_posName) ? null : c.getString(idx_posName);
            item.serialNo = c.isNull(idx_serialNo) ? null : c.getString(idx_serialNo);
            item.reservationDate = c.isNull(idx_reservationDate) ? null : c.getString(idx_reservationDate);
            item.project = c.isNull(idx_project) ? null : c.getString(idx_project);
            item.comment = c.isNull(idx_comment) ? null : c.getString(idx_comment);
            item.brand = c.isNull(idx_brand) ? null : c.getString(idx_brand);
            // The cursor moves forward only after the row is read, so the next call to hasNext
            // checks the row that follows.
            c.moveToNext();
            return item;
          }
        };
      } 

      @Override
      public void close() {
        // The isClosed check makes close safe to call more than once, for example from
        // try-with-resources after an explicit close.
        if (!c.isClosed()) {
          c.close();
        }
      }
    };
  }
}
