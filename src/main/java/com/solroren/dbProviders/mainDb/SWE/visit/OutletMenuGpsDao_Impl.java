/*
 * Runs the outlet visit query built by OutletMenuGpsDao and maps its first row into a
 * LastVisitInfo. SQL holding an unreplaced :Name: placeholder is rejected before querying. The
 * method returns null when the query yields no rows, and closes the cursor in finally on every
 * path.
 */
package com.solroren.dbProviders.mainDb.SWE.visit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class OutletMenuGpsDao_Impl extends OutletMenuGpsDao {
    @Override
    protected OutletMenuGpsDao.LastVisitInfo getOutletInfo(String sql) {
        // Throws IllegalArgumentException if a token such as :OlId: remains, before any database
        // access.
        if(sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor _cursor=MainDbProvider.query(sql);
        try {
            final OutletMenuGpsDao.LastVisitInfo _result;
            // Only the first row is read; GROUP BY on one outlet id gives at most one row, and
            // none when the outlet has no visit headers, in which case null is returned.
            if(_cursor.moveToFirst()) {
                final String[] _columnNames=_cursor.getColumnNames();
                final int _cursorIndexOfOutletId= MainDbProvider.getColumnIndex(_columnNames, "OL_Id");
                final int _cursorIndexOfOLCard_Id= MainDbProvider.getColumnIndex(_columnNames, "OLCard_Id");
                // The aliases are looked up as Latitude and Longitude even when the query reads
                // the Finish columns, because only the bracketed source columns were swapped.
                final int _cursorIndexOfLatitude= MainDbProvider.getColumnIndex(_columnNames, "Latitude");
                final int _cursorIndexOfLongitude= MainDbProvider.getColumnIndex(_columnNames, "Longitude");
                final int _cursorIndexOfHasNotSyncedVisits= MainDbProvider.getColumnIndex(_columnNames, "HasNotSyncedVisits");
                final int _cursorIndexOfHasOutletGpsData= MainDbProvider.getColumnIndex(_columnNames, "HasOutletGpsData");
                _result=new OutletMenuGpsDao.LastVisitInfo();
                _result.mOutletId=_cursor.getLong(_cursorIndexOfOutletId);
                _result.mOLCard_Id=_cursor.getLong(_cursorIndexOfOLCard_Id);
                // Coordinates are read without an isNull check. mHasOutletGpsData records whether
                // a GPS row supplied the longitude.
                _result.mLatitude=_cursor.getDouble(_cursorIndexOfLatitude);
                _result.mLongitude=_cursor.getDouble(_cursorIndexOfLongitude);
                final boolean _tmpHasNotSyncedVisits;
                final long _tmp;
                // Both flags are integer expressions from the SQL: non-zero becomes true and 0
                // becomes false.
                _tmp=_cursor.getLong(_cursorIndexOfHasNotSyncedVisits);
                _tmpHasNotSyncedVisits=_tmp != 0;
                _result.mHasNotSyncedVisits=_tmpHasNotSyncedVisits;
                final boolean _tmpHasOutletGpsData;
                final long _tmp_1;
                _tmp_1=_cursor.getLong(_cursorIndexOfHasOutletGpsData);
                _tmpHasOutletGpsData=_tmp_1 != 0;
                _result.mHasOutletGpsData=_tmpHasOutletGpsData;
            } else {
                _result=null;
            }
            return _result;
        } finally {
            if(_cursor != null)  { _cursor.close();}
        }
    }
}
