/*
 * Runs a caller-built SQL string and exposes its rows lazily as a closeable sequence of
 * ProductTreeListEntity objects. The query's cursor stays open after the method returns; iterators
 * read and advance it, and close() releases it, so the caller must close the result.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

/**
 * @see com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.OrderingDao
 */
@SuppressWarnings("ALL")
final class OrderingDao_Impl extends OrderingDao {
  OrderingDao_Impl() {
  }

  @Override
  @SuppressWarnings("NotNullFieldNotInitialized")
  public ResultSet<ProductTreeListEntity> getProductTreeListEntitys(
          String orderprod2) {
    String sql = orderprod2;
    // reject SQL that still contains an unreplaced :name: placeholder
    if(sql.matches(".*:[A-Za-z]\\w+:.*"))
      throw new IllegalArgumentException("There is an unmet replacement condition");
    final Cursor cursor = MainDbProvider.query(sql);
    // Starts on the first row so the first next() reads it; for an empty result hasNext() is false
    // at once.
    cursor.moveToFirst();
    return new ResultSet<ProductTreeListEntity>() {
      String [] columnNames;
      int idx_id;
      int idx_categoryId;
      int idx_groupId;
      int idx_typeId;
      int idx_name;
      int idx_level;
      int idx_childLevel;
      {
        // Column positions are looked up once by name, so each next() does only positional reads.
        columnNames = cursor.getColumnNames();

        idx_id = MainDbProvider.getColumnIndex(columnNames, "Id");
        idx_categoryId = MainDbProvider.getColumnIndex(columnNames, "ProdCategory_Id");
        idx_groupId = MainDbProvider.getColumnIndex(columnNames, "ProdGroup_Id");
        idx_typeId = MainDbProvider.getColumnIndex(columnNames, "ProductType_Id");
        idx_name = MainDbProvider.getColumnIndex(columnNames, "LevelName");
        idx_level = MainDbProvider.getColumnIndex(columnNames, "Level");
        idx_childLevel = MainDbProvider.getColumnIndex(columnNames, "ChildLevel");
      }

      @Override
      public final Iterator<ProductTreeListEntity> iterator() {
        // Every iterator shares the one cursor, so iterating again continues from where the last
        // pass stopped.
        return new Iterator<ProductTreeListEntity>() {
          @Override
          public boolean hasNext() {
            return !cursor.isAfterLast();
          }

          @Override
          public ProductTreeListEntity next() {
            ProductTreeListEntity entity = new ProductTreeListEntity();
            entity.id = cursor.isNull(idx_id) ? null : cursor.getString(idx_id);
            entity.categoryId = cursor.getLong(idx_categoryId);
            entity.groupId = cursor.getLong(idx_groupId);
            entity.typeId = cursor.getLong(idx_typeId);
            entity.name = cursor.isNull(idx_name) ? null : cursor.getString(idx_name);
            entity.level = cursor.getInt(idx_level);
            entity.childLevel = cursor.getInt(idx_childLevel);
            // Advancing after the read lets hasNext() report whether another row remains.
            cursor.moveToNext();
            return entity;
          }
        };
      }

      @Override
      public final void close() {
        if (!cursor.isClosed())
          cursor.close();
      }
    };


  }
}
