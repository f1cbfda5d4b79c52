/*
 * Maps rows of the main database into UPL models. The rows come either from a query the caller
 * builds or from one fixed query that lists active UPL records under type header rows. Each method
 * sends its SQL through MainDbProvider.query and looks up column positions by name once, before
 * reading any row. The two list methods copy the whole cursor into a read-only list and close it
 * before returning. getUplTypeNameRS returns a result set that reads rows on demand and keeps the
 * cursor open until its close method is called.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.upl;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("ALL")
final class UplsDao_Impl extends UplsDao {

    public UplsDao_Impl() {
    }

    @Override
    public List<UplListModel> getUplsList(String query) {
        // Rejects a query that still holds a placeholder: a colon, a letter, one or more word
        // characters, then a colon. A query containing ':typeId:' throws, while ':a:' passes
        // because \w+ needs a second character after the letter.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            final List<UplListModel> _result = new ArrayList<UplListModel>();
            final String[] _columnNames = _cursor.getColumnNames();
            // Columns are matched by name, so the caller's SELECT must expose these aliases, in
            // any order.
            final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnNames, "id");
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames, "Name");
            final int _cursorIndexOfQty = MainDbProvider.getColumnIndex(_columnNames, "ProductQty");
            final int _cursorIndexOfMin = MainDbProvider.getColumnIndex(_columnNames, "minPrice");
            final int _cursorIndexOfMax = MainDbProvider.getColumnIndex(_columnNames, "maxPrice");
            final int _cursorIndexOfOrder = MainDbProvider.getColumnIndex(_columnNames, "SortOrder");
            while (_cursor.moveToNext()) {
                final UplListModel _item = new UplListModel();
                _item.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                _item.name = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
                // Quantity and both prices are read without a null check, unlike id, name and sort
                // order.
                _item.qty = _cursor.getInt(_cursorIndexOfQty);
                _item.min = _cursor.getDouble(_cursorIndexOfMin);
                _item.max = _cursor.getDouble(_cursorIndexOfMax);
                // SortOrder stays a boxed Integer, so a NULL column reaches the model as null
                // rather than as a number.
                _item.order = (_cursor.isNull(_cursorIndexOfOrder) ? null : ((Integer) _cursor.getInt(_cursorIndexOfOrder)));
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    @Override
    public List<UplModel> getUplTypeNameList() {
        // The first UNION branch gives one header row (itemType 0) per lookup type with status 2
        // that has more than zero UPL records active today under the same type and object-type
        // filter. The second gives one detail row (itemType 1, itemCount 0) per active record.
        // Example: a type with two active records yields a header with itemCount 2, then its two
        // detail rows. Because SQLite sorts NULL first, a header's NULL short name puts it ahead
        // of its own details.
        final String _sql = "SELECT 0 itemType, (SELECT count(*) FROM tblUPLProperties WHERE Type = typeId AND DATE('now', 'localtime') BETWEEN DATE(Begin_time) AND DATE(End_time) AND (Type IN (0, 2, 3, 6, 7, 9, 11) OR (Type = 1 AND  ObjectType <> 4 AND ObjectType <> 5))  ) itemCount, typeId, typeName, null uplId, null uplShortName, null uplObjectType FROM ( SELECT LKey AS typeId, LValue AS typeName, TableName, FieldName, Status FROM tblGlobalLookup WHERE LKey IN (0, 1, 2, 3, 6, 7, 9, 11) AND TableName LIKE 'tblUPLProperties' AND FieldName LIKE 'Type' AND Status = 2 ) WHERE itemCount > 0 UNION ALL SELECT 1, 0, Type, null, (UPL_id) uplId, (UPLShortname) uplShortName, (ObjectType) uplObjectType FROM tblUPLProperties WHERE DATE('now', 'localtime') BETWEEN DATE(Begin_time) AND DATE(End_time) AND (Type IN (0, 2, 3, 6, 7, 9, 11) OR (Type = 1 AND  uplObjectType <> 4 AND uplObjectType <> 5)) ORDER BY typeId ASC, UPLShortname ASC ";
        Cursor _cursor = MainDbProvider.query(_sql);
        try {
            final List<UplModel> _result = new ArrayList<UplModel>();
            final String[] _columnNames = _cursor.getColumnNames();
            final int _cursorIndexOfItemType = MainDbProvider.getColumnIndex(_columnNames, "itemType");
            final int _cursorIndexOfItemCount = MainDbProvider.getColumnIndex(_columnNames, "itemCount");
            final int _cursorIndexOfTypeId = MainDbProvider.getColumnIndex(_columnNames, "typeId");
            final int _cursorIndexOfTypeName = MainDbProvider.getColumnIndex(_columnNames, "typeName");
            final int _cursorIndexOfUplId = MainDbProvider.getColumnIndex(_columnNames, "uplId");
            final int _cursorIndexOfUplName = MainDbProvider.getColumnIndex(_columnNames, "uplShortName");
            final int _cursorIndexOfUplObjectType = MainDbProvider.getColumnIndex(_columnNames, "uplObjectType");
            while (_cursor.moveToNext()) {
                final UplModel _item = new UplModel();
                // itemType shows which fields carry data: header rows have NULL upl columns, and
                // detail rows have a NULL typeName.
                _item.itemType = _cursor.getInt(_cursorIndexOfItemType);
                _item.itemCount = _cursor.getInt(_cursorIndexOfItemCount);
                _item.typeId = _cursor.getInt(_cursorIndexOfTypeId);
                _item.typeName = _cursor.isNull(_cursorIndexOfTypeName) ? null : _cursor.getString(_cursorIndexOfTypeName);
                _item.uplId = _cursor.getInt(_cursorIndexOfUplId);
                _item.uplName = _cursor.isNull(_cursorIndexOfUplName) ? null : _cursor.getString(_cursorIndexOfUplName);
                _item.uplObjectType = _cursor.getInt(_cursorIndexOfUplObjectType);
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    @Override
    public ResultSet<UplModel> getUplTypeNameRS() {
        // Same SQL as getUplTypeNameList, but rows are read on demand rather than copied into a
        // list.
        final String _sql = "SELECT 0 itemType, (SELECT count(*) FROM tblUPLProperties WHERE Type = typeId AND DATE('now', 'localtime') BETWEEN DATE(Begin_time) AND DATE(End_time) AND (Type IN (0, 2, 3, 6, 7, 9, 11) OR (Type = 1 AND  ObjectType <> 4 AND ObjectType <> 5))  ) itemCount, typeId, typeName, null uplId, null uplShortName, null uplObjectType FROM ( SELECT LKey AS typeId, LValue AS typeName, TableName, FieldName, Status FROM tblGlobalLookup WHERE LKey IN (0, 1, 2, 3, 6, 7, 9, 11) AND TableName LIKE 'tblUPLProperties' AND FieldName LIKE 'Type' AND Status = 2 ) WHERE itemCount > 0 UNION ALL SELECT 1, 0, Type, null, (UPL_id) uplId, (UPLShortname) uplShortName, (ObjectType) uplObjectType FROM tblUPLProperties WHERE DATE('now', 'localtime') BETWEEN DATE(Begin_time) AND DATE(End_time) AND (Type IN (0, 2, 3, 6, 7, 9, 11) OR (Type = 1 AND  uplObjectType <> 4 AND uplObjectType <> 5)) ORDER BY typeId ASC, UPLShortname ASC ";
        final Cursor _cursor = MainDbProvider.query(_sql);
        // Puts the cursor on the first row so next can read the current row before it advances. On
        // an empty result hasNext is false at once.
        _cursor.moveToFirst();
        return new ResultSet<UplModel>() {
            int idx_itemType;
            int idx_itemCount;
            int idx_typeId;
            int idx_typeName;
            int idx_uplId;
            int idx_uplName;
            int idx_uplObjectType;
            String[] listCol;

            {
                // Column positions are resolved once, when the result set is built, and every
                // iterator reuses them.
                listCol = _cursor.getColumnNames();
                idx_itemType = MainDbProvider.getColumnIndex(listCol, "itemType");
                idx_itemCount = MainDbProvider.getColumnIndex(listCol, "itemCount");
                idx_typeId = MainDbProvider.getColumnIndex(listCol, "typeId");
                idx_typeName = MainDbProvider.getColumnIndex(listCol, "typeName");
                idx_uplId = MainDbProvider.getColumnIndex(listCol, "uplId");
                idx_uplName = MainDbProvider.getColumnIndex(listCol, "uplShortName");
                idx_uplObjectType = MainDbProvider.getColumnIndex(listCol, "uplObjectType");
            }

            @Override
            public Iterator<UplModel> iterator() {
                // Each call makes a new iterator, but they all share one cursor, so a second pass
                // picks up where the last one stopped instead of starting again at the first row.
                class UplIterator implements Iterator<UplModel> {
                    @Override
                    public boolean hasNext() {
                        // Turns true once next has stepped past the final row.
                        return !_cursor.isAfterLast();
                    }

                    @Override
                    public UplModel next() {
                        UplModel _item = new UplModel();
                        _item.itemType = _cursor.getInt(idx_itemType);
                        _item.itemCount = _cursor.getInt(idx_itemCount);
                        _item.typeId = _cursor.getInt(idx_typeId);
                        _item.typeName = _cursor.isNull(idx_typeName) ? null : _cursor.getString(idx_typeName);
                        _item.uplId = _cursor.getInt(idx_uplId);
                        _item.uplName = _cursor.isNull(idx_uplName) ? null : _cursor.getString(idx_uplName);
                        _item.uplObjectType = _cursor.getInt(idx_uplObjectType);
                        // Advances only after the row is copied, which keeps the model in step
                        // with the position set by moveToFirst.
                        _cursor.moveToNext();
                        return _item;
                    }
                }
                return new UplIterator();
            }

            @Override
            public void close() {
                // The isClosed check lets close be called more than once. The caller owns this
                // cursor and must close it, since nothing else here does.
                if (!_cursor.isClosed()) {
                    _cursor.close();
                }
            }
        };
    }
}
