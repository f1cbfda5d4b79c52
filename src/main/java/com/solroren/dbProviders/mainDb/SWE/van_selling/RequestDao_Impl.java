/*
 * Runs a caller-built SQL query and maps each row to a RequestListModel with id, number, creation
 * date, type, status, document flag and sync status. Before querying, SQL still holding a :Name:
 * placeholder is rejected with IllegalArgumentException. Column indexes are resolved once by
 * alias. Each row is then copied into a new model and added to a list, which is returned read-only
 * and is empty for no rows. The cursor is closed in finally on both the normal and the exception
 * path.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RequestDao_Impl extends RequestDao {

    @Override
    public List<RequestListModel> getRequestList(String sql) {
        if(sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor _cursor=MainDbProvider.query(sql);
        try {
            final ArrayList<RequestListModel> _result=new ArrayList<RequestListModel>();
            final String[] _columnNames=_cursor.getColumnNames();
            // These aliases must all be present in the query; CreatedDate feeds createdDate and
            // Type feeds type.
            final int _cursorIndexOfRequestId= MainDbProvider.getColumnIndex(_columnNames, "Id");
            final int _cursorIndexOfRequestNumber= MainDbProvider.getColumnIndex(_columnNames, "RequestNumber");
            final int _cursorIndexOfRequestDate= MainDbProvider.getColumnIndex(_columnNames, "CreatedDate");
            final int _cursorIndexOfRequestType= MainDbProvider.getColumnIndex(_columnNames, "Type");
            final int _cursorIndexOfRequestStatus= MainDbProvider.getColumnIndex(_columnNames, "Status");
            final int _cursorIndexOfHasDocument= MainDbProvider.getColumnIndex(_columnNames, "HasDocument");
            final int _cursorIndexOfSyncStatus= MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
            RequestListModel _item;
            while(_cursor.moveToNext()) {
                _item=new RequestListModel();
                final String _tmpRequestId;
                // Id and RequestNumber are read as text, with SQL NULL kept as Java null.
                if (_cursor.isNull(_cursorIndexOfRequestId)) {
                    _tmpRequestId=null;
                } else {
                    _tmpRequestId=_cursor.getString(_cursorIndexOfRequestId);
                }
                _item.requestId=_tmpRequestId;
                final String _tmpRequestNumber;
                if (_cursor.isNull(_cursorIndexOfRequestNumber)) {
                    _tmpRequestNumber=null;
                } else {
                    _tmpRequestNumber=_cursor.getString(_cursorIndexOfRequestNumber);
                }
                _item.requestNumber=_tmpRequestNumber;
                // The creation date is taken as a double with no isNull check.
                _item.createdDate=_cursor.getDouble(_cursorIndexOfRequestDate);
                // Type, Status and SyncStatus are read as shorts, so the model holds their stored
                // codes as small integers.
                _item.type=_cursor.getShort(_cursorIndexOfRequestType);
                _item.status=_cursor.getShort(_cursorIndexOfRequestStatus);
                final boolean _tmpHasDocument;
                final long _tmp;
                // HasDocument is an integer flag: non-zero means true, 0 means false.
                _tmp=_cursor.getLong(_cursorIndexOfHasDocument);
                _tmpHasDocument=_tmp != 0;
                _item.hasDocument=_tmpHasDocument;
                _item.syncStatus=_cursor.getShort(_cursorIndexOfSyncStatus);
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        } finally {
            if(_cursor != null)  { _cursor.close();}
        }
    }
}
