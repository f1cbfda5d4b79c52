/*
 * Runs a caller-built SQL query against the main database and maps each result row to a
 * DocumentListModel, returning them as a read-only list. The SQL is first rejected if it still
 * holds a colon-delimited placeholder. The result's column names are then resolved once by name
 * and reused for every row. The cursor is closed in the finally block whether mapping completes or
 * throws.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DocumentDao_Impl extends DocumentDao {
    @Override
    public List<DocumentListModel> getDocumentList(String sql) {
        // Throws on a token such as :DocId: (a colon, a letter, one or more word characters, a
        // colon), which marks a placeholder left unreplaced. The leading and trailing .* let
        // matches() find the token anywhere in the string.
        if(sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor _cursor=MainDbProvider.query(sql);
        try {
            final ArrayList<DocumentListModel> _result=new ArrayList<DocumentListModel>();
            final String[] _columnNames=_cursor.getColumnNames();
            // Columns are found by these exact names rather than position, so the SELECT must
            // alias its columns to them but may list them in any order.
            final int _cursorIndexOfDocumentId= MainDbProvider.getColumnIndex(_columnNames, "ID");
            final int _cursorIndexOfDocumentNumber= MainDbProvider.getColumnIndex(_columnNames, "DocumentNumber");
            final int _cursorIndexOfDocumentDate= MainDbProvider.getColumnIndex(_columnNames, "ActionDate");
            final int _cursorIndexOfDocumentType= MainDbProvider.getColumnIndex(_columnNames, "documentType");
            final int _cursorIndexOfIsOwnDocument= MainDbProvider.getColumnIndex(_columnNames, "isOwnDocument");
            DocumentListModel _item;
            while(_cursor.moveToNext()) {
                _item=new DocumentListModel();
                final String _tmpDocumentId;
                // Text columns are checked with isNull so that a SQL NULL is stored as Java null.
                if (_cursor.isNull(_cursorIndexOfDocumentId)) {
                    _tmpDocumentId=null;
                } else {
                    _tmpDocumentId=_cursor.getString(_cursorIndexOfDocumentId);
                }
                _item.documentId=_tmpDocumentId;
                final String _tmpDocumentNumber;
                if (_cursor.isNull(_cursorIndexOfDocumentNumber)) {
                    _tmpDocumentNumber=null;
                } else {
                    _tmpDocumentNumber=_cursor.getString(_cursorIndexOfDocumentNumber);
                }
                _item.documentNumber=_tmpDocumentNumber;
                _item.documentDate=_cursor.getDouble(_cursorIndexOfDocumentDate);
                final String _tmpDocumentType;
                if (_cursor.isNull(_cursorIndexOfDocumentType)) {
                    _tmpDocumentType=null;
                } else {
                    _tmpDocumentType=_cursor.getString(_cursorIndexOfDocumentType);
                }
                _item.documentType=_tmpDocumentType;
                final boolean _tmpIsOwnDocument;
                final long _tmp;
                // The flag is stored as an integer: 0 gives false, and 1 or any other non-zero
                // value gives true.
                _tmp=_cursor.getLong(_cursorIndexOfIsOwnDocument);
                _tmpIsOwnDocument=_tmp != 0;
                _item.isOwnDocument=_tmpIsOwnDocument;
                _result.add(_item);
            }
            // A query with no rows yields an empty list, not null.
            return Collections.unmodifiableList(_result);
        } finally {
            if(_cursor != null)  { _cursor.close();}
        }
    }
}
