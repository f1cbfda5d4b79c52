/*
 * Turns caller-supplied SQL into territory models through MainDbProvider, after refusing text that
 * still holds a ":name:" placeholder. Four of the five queries read eagerly: each walks its cursor
 * once, copies every row into a model, closes the cursor and returns a read-only list.
 * getOutletTerritoryEntitys instead returns a lazy ResultSet that keeps its cursor open and builds
 * one OutletTerritoryEntity per next call, so the caller has to finish iterating and then call
 * close. Column positions are looked up by name once per query and reused for every row.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class TerritoryDao_Impl extends TerritoryDao {
    public TerritoryDao_Impl() {
    }

    public ResultSet<OutletTerritoryEntity> getOutletTerritoryEntitys(String QUERY) {
        // Same placeholder check as the eager queries: ":OlId:" is refused, while ":a:" passes
        // because at least two characters must sit between the colons.
        if (QUERY.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            // The cursor is captured by the anonymous ResultSet and outlives this call; nothing in
            // this method closes it.
            final Cursor cursor = MainDbProvider.query(QUERY);
            // Puts the cursor on the first row so next can read before moving; on an empty result
            // isAfterLast is already true, so hasNext reports false from the start.
            cursor.moveToFirst();
            return new ResultSet<OutletTerritoryEntity>() {
                // Set as a side effect of the idx_mId initializer and then read by the initializer
                // block below.
                String[] columnNames;

                // Every iterator shares the one cursor and none rewinds it, so a second iteration
                // resumes where the first stopped and yields nothing after a full pass.
                public Iterator<OutletTerritoryEntity> iterator() {
                    class OutletTerritoryIterator implements Iterator<OutletTerritoryEntity> {
                        public boolean hasNext() {
                            return !cursor.isAfterLast();
                        }

                        /**
                         * Reads the current row and only then advances; next does not test hasNext
                         * itself, so callers must check it first.
                         */
                        public OutletTerritoryEntity next() {
                            OutletTerritoryEntity _item = new OutletTerritoryEntity();

                            _item.mId = cursor.getLong(idx_mId);
                            _item.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
                            _item.mAddress = cursor.isNull(idx_mAddress) ? null : cursor.getString(idx_mAddress);
                            _item.mParentCompanyName = cursor.isNull(idx_mParentCompanyName) ? null : cursor.getString(idx_mParentCompanyName);
                            _item.mTypeByBU = cursor.isNull(idx_mTypeByBU) ? null : cursor.getString(idx_mTypeByBU);
                            _item.mNetworkName = cursor.isNull(idx_mNetworkName) ? null : cursor.getString(idx_mNetworkName);
                            _item.mExternalNetworkFormat = cursor.isNull(idx_mExternalNetworkFormat) ? null : cursor.getString(idx_mExternalNetworkFormat);
                            _item.mLocalTT = cursor.isNull(idx_mLocalTT) ? null : cursor.getString(idx_mLocalTT);
                            // Numeric flags become booleans by comparing with zero: 1 gives true,
                            // 0 gives false; mHasTodayVisit follows the same rule.
                            _item.mIsMain = cursor.getLong(idx_mIsMain) != 0L;
                            _item.mLastSold = cursor.getInt(idx_mLastSold);
                            _item.mHasTodayVisit = cursor.getLong(idx_mHasTodayVisit) != 0L;
                            _item.mPssReport = !cursor.isNull(idx_mPssReport) ? cursor.getString(idx_mPssReport) : null;

                            // Advancing after the copy keeps hasNext in step: with 2 rows, the
                            // first next reads row 0 and moves to row 1, the second reads row 1
                            // and moves past the end, so hasNext turns false.
                            cursor.moveToNext();
                            return _item;
                        }
                    }
                    return new OutletTerritoryIterator();
                }

                // Assigning columnNames inside this initializer is what lets the block below use
                // it: field initializers and initializer blocks run in source order, so moving
                // that block above this line would leave columnNames null.
                final int idx_mId = MainDbProvider.getColumnIndex(this.columnNames = cursor.getColumnNames(), "OL_Id");
                final int idx_mName;
                final int idx_mAddress;
                final int idx_mParentCompanyName;
                final int idx_mTypeByBU;
                final int idx_mNetworkName;
                final int idx_mExternalNetworkFormat;
                final int idx_mLocalTT;
                final int idx_mIsMain;
                final int idx_mLastSold;
                final int idx_mHasTodayVisit;
                final int idx_mPssReport;

                // Releases the shared cursor; the isClosed check makes a second call do nothing.
                // Iterating never closes the cursor on its own.
                public void close() {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }

                {
                    this.idx_mName = MainDbProvider.getColumnIndex(columnNames, "Name");
                    this.idx_mAddress = MainDbProvider.getColumnIndex(columnNames, "Address");
                    this.idx_mParentCompanyName = MainDbProvider.getColumnIndex(columnNames, "PComp_Name");
                    this.idx_mTypeByBU = MainDbProvider.getColumnIndex(columnNames, "TypeByBU");
                    this.idx_mNetworkName = MainDbProvider.getColumnIndex(columnNames, "Network_Name");
                    this.idx_mExternalNetworkFormat = MainDbProvider.getColumnIndex(columnNames, "ExternalNetworkFormat");
                    this.idx_mLocalTT = MainDbProvider.getColumnIndex(columnNames, "LocalTT");
                    this.idx_mIsMain = MainDbProvider.getColumnIndex(columnNames, "isMain");
                    this.idx_mLastSold = MainDbProvider.getColumnIndex(columnNames, "LastSold");
                    this.idx_mHasTodayVisit = MainDbProvider.getColumnIndex(columnNames, "HasTodayVisit");
                    this.idx_mPssReport = MainDbProvider.getColumnIndex(columnNames, "PssReport");
                }
            };
        }
    }

    /**
     * Reads custom-field rows eagerly; numField is read as an int with no null check, while the
     * two text columns keep SQL NULL as null.
     */
    public List<CustomFieldModel> getCustomFieldModels(String QUERY) {
        if (QUERY.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor cursor = MainDbProvider.query(QUERY);
            List list;
            try {
                ArrayList result = new ArrayList();
                String[] cols = cursor.getColumnNames();
                int idx_mFieldName = MainDbProvider.getColumnIndex(cols, "FieldName");
                int idx_mFieldCaption = MainDbProvider.getColumnIndex(cols, "FieldCaption");
                int idx_mNumField = MainDbProvider.getColumnIndex(cols, "NumField");

                // The fresh cursor starts before the first row, so moveToNext both begins and
                // advances the walk; an empty result gives an empty list.
                while(cursor.moveToNext()) {
                    CustomFieldModel _item = new CustomFieldModel();
                    _item.fieldName = cursor.isNull(idx_mFieldName) ? null : cursor.getString(idx_mFieldName);
                    _item.fieldCaption = cursor.isNull(idx_mFieldCaption) ? null : cursor.getString(idx_mFieldCaption);
                    _item.numField = cursor.getInt(idx_mNumField);
                    result.add(_item);
                }

                // Read-only view: callers cannot add or remove entries.
                list = Collections.unmodifiableList(result);
            } catch (Throwable e) {
                // Every eager query uses this close-and-rethrow path: a failure while reading
                // closes the cursor, and an error from close is attached as suppressed so the read
                // error stays the one thrown.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }

                throw e;
            }

            // Closed only after the list is built, so the returned models no longer depend on the
            // cursor.
            if (cursor != null) {
                cursor.close();
            }

            return list;
        }
    }

    /**
     * Every column, EventId and DateStart included, is kept as text, with SQL NULL mapped to null.
     */
    public List<EventModel> getEventModels(String QUERY) {
        if (QUERY.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor cursor = MainDbProvider.query(QUERY);
            List list;
            try {
                ArrayList result = new ArrayList();
                String[] cols = cursor.getColumnNames();
                int idx_mName = MainDbProvider.getColumnIndex(cols, "Name");
                int idx_mEventId = MainDbProvider.getColumnIndex(cols, "EventId");
                int idx_mDateStart = MainDbProvider.getColumnIndex(cols, "DateStart");

                while(cursor.moveToNext()) {
                    EventModel _item = new EventModel();
                    _item.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
                    _item.mEventId = cursor.isNull(idx_mEventId) ? null : cursor.getString(idx_mEventId);
                    _item.mDateStart = cursor.isNull(idx_mDateStart) ? null : cursor.getString(idx_mDateStart);
                    result.add(_item);
                }

                list = Collections.unmodifiableList(result);
            } catch (Throwable e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }

                throw e;
            }

            if (cursor != null) {
                cursor.close();
            }

            return list;
        }
    }

    public List<OutletModel> getOutletModels(String QUERY) {
        if (QUERY.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor cursor = MainDbProvider.query(QUERY);

            List list;
            try {
                ArrayList result = new ArrayList();
                String[] cols = cursor.getColumnNames();
                int idx_id = MainDbProvider.getColumnIndex(cols, "OL_id");
                int idx_mOutletName = MainDbProvider.getColumnIndex(cols, "OlName");
                int idx_mOutletAddress = MainDbProvider.getColumnIndex(cols, "OLAddress");

                while(cursor.moveToNext()) {
                    OutletModel _item = new OutletModel();
                    // The conditional yields a boxed Long, so a NULL id stays null instead of
                    // being read as a number.
                    _item.id = cursor.isNull(idx_id) ? null : cursor.getLong(idx_id);
                    _item.mOutletName = cursor.isNull(idx_mOutletName) ? null : cursor.getString(idx_mOutletName);
                    _item.mOutletAddress = cursor.isNull(idx_mOutletAddress) ? null : cursor.getString(idx_mOutletAddress);
                    result.add(_item);
                }

                list = Collections.unmodifiableList(result);
            } catch (Throwable e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }

                throw e;
            }

            if (cursor != null) {
                cursor.close();
            }

            return list;
        }
    }

    /**
     * WasVisited and IsInRoute become booleans by comparing with zero, while OL_Id and LastSold
     * are read as plain numbers without a null check.
     */
    public List<MerchAuditOutletsModel> getMerchAuditOutletsModels(String QUERY) {
        if (QUERY.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor cursor = MainDbProvider.query(QUERY);

            List list;
            try {
                ArrayList result = new ArrayList();
                String[] cols = cursor.getColumnNames();
                int idx_mWasVisited = MainDbProvider.getColumnIndex(cols, "WasVisited");
                int idx_mOL_Id = MainDbProvider.getColumnIndex(cols, "OL_Id");
                int idx_mName = MainDbProvider.getColumnIndex(cols, "Name");
                int idx_mIsInRoute = MainDbProvider.getColumnIndex(cols, "IsInRoute");
                int idx_mLastSold = MainDbProvider.getColumnIndex(cols, "LastSold");
                int idx_mOlAddress = MainDbProvider.getColumnIndex(cols, "OlAddress");

                while(cursor.moveToNext()) {
                    MerchAuditOutletsModel _item = new MerchAuditOutletsModel();
                    _item.mWasVisited = cursor.getLong(idx_mWasVisited) != 0L;
                    _item.mOL_Id = cursor.getLong(idx_mOL_Id);
                    _item.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
                    _item.mIsInRoute = cursor.getLong(idx_mIsInRoute) != 0L;
                    _item.mLastSold = cursor.getInt(idx_mLastSold);
                    _item.mOlAddress = cursor.isNull(idx_mOlAddress) ? null : cursor.getString(idx_mOlAddress);
                    result.add(_item);
                }

                list = Collections.unmodifiableList(result);
            } catch (Throwable e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }

                throw e;
            }

            if (cursor != null) {
                cursor.close();
            }

            return list;
        }
    }
}
