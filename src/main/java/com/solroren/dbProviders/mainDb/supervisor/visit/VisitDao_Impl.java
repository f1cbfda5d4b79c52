/*
 * Runs caller-built SQL text through MainDbProvider and turns each result row into a plain model
 * object. Each method resolves column positions by name once per query and then copies typed
 * values row by row. Every method first refuses a query that still holds a :name: token, then
 * opens a cursor. The event method streams rows lazily through a ResultSet whose iterator and
 * close share one open cursor, so the caller must close it. One method returns only the first row
 * or null, and the rest read every row into an unmodifiable list, closing their cursor in a
 * finally block even when mapping throws.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the query methods of VisitDao. Each takes a finished SQL string, so any value
 * substitution must be done by the caller before the call.
 */
final class VisitDao_Impl extends VisitDao {

    /**
     * Returns a lazy, single-pass view of the rows. The cursor stays open after this method
     * returns, and rows are converted one at a time as the iterator advances, so the result is
     * only usable while the cursor is open.
     */
    @Override
    public ResultSet<EventWithoutOutletsEntity> getEventWithoutOutletsEntitys(String query) {
        // Reject queries that still contain an unreplaced :placeholder:
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        // No path in this method closes the cursor; releasing it is left to the returned
        // ResultSet's close().
        final Cursor cursor = MainDbProvider.query(query);
        // Positions on the first row so that next() can read before it moves. On an empty result
        // the cursor ends up after the last row, so hasNext() is false from the start and the
        // ignored return value carries no extra information.
        cursor.moveToFirst();
        // The anonymous ResultSet captures the cursor. Its field initialisers run once, when it is
        // built, so every column index below is resolved a single time and reused for each row.
        return new ResultSet<EventWithoutOutletsEntity>() {
            // Column names come from the query's select list, so the SQL must use these exact
            // aliases. For example, the executed flag is read from a column named WasVisited and
            // the last session from LastSessionTime, not from names that match the fields.
            private String[] columnNames = cursor.getColumnNames();
            private int idx_mEventId = MainDbProvider.getColumnIndex(columnNames, "EventId");
            private int idx_mEventTypeId = MainDbProvider.getColumnIndex(columnNames, "EventTypeId");
            private int idx_mName = MainDbProvider.getColumnIndex(columnNames, "Name");
            private int idx_mItemTypeId = MainDbProvider.getColumnIndex(columnNames, "ItemTypeId");
            private int idx_mDateStart = MainDbProvider.getColumnIndex(columnNames, "DateStart");
            private int idx_mDateEnd = MainDbProvider.getColumnIndex(columnNames, "DateEnd");
            private int idx_mMode = MainDbProvider.getColumnIndex(columnNames, "Mode");
            private int idx_mNumberOfOutlets = MainDbProvider.getColumnIndex(columnNames, "NumberOfOutlets");
            private int idx_mIsEventExecuted = MainDbProvider.getColumnIndex(columnNames, "WasVisited");
            private int idx_mLastSession = MainDbProvider.getColumnIndex(columnNames, "LastSessionTime");
            private int idx_mCanEdit = MainDbProvider.getColumnIndex(columnNames, "CanEdit");
            private int idx_mIsReadyToExecute = MainDbProvider.getColumnIndex(columnNames, "IsReadyToExecute");

            // Lazily reads the current row and advances the shared cursor on each call to next()
            private class EventIterator implements Iterator<EventWithoutOutletsEntity> {

                /**
                 * Uses the cursor position instead of a counter, and does not move the cursor, so
                 * calling it repeatedly without next() gives the same answer.
                 */
                @Override
                public boolean hasNext() {
                    return !cursor.isAfterLast();
                }

                /**
                 * Reads the row under the cursor and then steps forward, so it returns the row
                 * that hasNext() just reported. It does not test the position itself, so callers
                 * must check hasNext() before each call.
                 */
                @Override
                public EventWithoutOutletsEntity next() {
                    EventWithoutOutletsEntity result = new EventWithoutOutletsEntity();
                    // Text columns are null-checked, so a NULL becomes a Java null.
                    result.mEventId = cursor.isNull(idx_mEventId) ? null : cursor.getString(idx_mEventId);
                    result.mEventTypeId = cursor.isNull(idx_mEventTypeId) ? null : cursor.getString(idx_mEventTypeId);
                    result.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
                    // The numeric and date columns here are read without a null check, unlike the
                    // text columns above.
                    result.mItemTypeId = cursor.getInt(idx_mItemTypeId);
                    result.mDateStart = cursor.getDouble(idx_mDateStart);
                    result.mDateEnd = cursor.getDouble(idx_mDateEnd);
                    result.mMode = cursor.getInt(idx_mMode);
                    result.mNumberOfOutlets = cursor.getInt(idx_mNumberOfOutlets);
                    // Flags stored as integers become booleans by comparison with zero: 0 gives
                    // false, and 1 or any other non-zero value such as 2 gives true.
                    result.mIsEventExecuted = cursor.getLong(idx_mIsEventExecuted) != 0L;
                    result.mLastSession = cursor.isNull(idx_mLastSession) ? null : cursor.getString(idx_mLastSession);
                    result.mCanEdit = cursor.getLong(idx_mCanEdit) != 0L;
                    result.mIsReadyToExecute = cursor.getLong(idx_mIsReadyToExecute) != 0L;
                    // Advancing after the read is what eventually makes isAfterLast() true. Once
                    // the last row has been returned, moveToNext() leaves the cursor past the end
                    // and iteration stops.
                    cursor.moveToNext();
                    return result;
                }
            }

            // Each call makes a new iterator, but they all share one cursor that is never rewound.
            // A second for-each therefore resumes where the first stopped and yields nothing after
            // a full pass.
            @Override
            public Iterator<EventWithoutOutletsEntity> iterator() {
                return new EventIterator();
            }

            // The isClosed() guard makes a second close() call harmless. After closing, the
            // iterator must not be used, because it reads straight from this cursor.
            @Override
            public void close() {
                if (!cursor.isClosed()) cursor.close();
            }
        };
    }

    /**
     * Maps only the first row of the result to a session model. Any further rows are ignored, and
     * an empty result gives null, so callers must handle null.
     */
    @Override
    public AnotherEventSessionModel getAnotherEventSessionModel(String query) {
        // The guard looks for a colon, a letter, one or more letters, digits or underscores, and a
        // closing colon. ":sessionId:" is refused. "12:30:00" passes because the text between its
        // colons starts with a digit, and ":a:" passes because it holds only one character.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor _result = MainDbProvider.query(query);
        try {
            // moveToFirst() both tests for a row and positions on it, so no separate count check
            // is needed.
            if (_result.moveToFirst()) {
                // Columns are looked up only after a row is known to exist, so an empty result
                // skips the lookups.
                final String[] colIdxs = _result.getColumnNames();
                final int col_mSessionId = MainDbProvider.getColumnIndex(colIdxs, "SessionId");
                final int col_mBeginDateTime = MainDbProvider.getColumnIndex(colIdxs, "BeginDate");
                final int col_isEligibleToEdit = MainDbProvider.getColumnIndex(colIdxs, "isEligibleToEdit");
                final int col_mSyncStatus = MainDbProvider.getColumnIndex(colIdxs, "SyncStatus");
                final AnotherEventSessionModel _item = new AnotherEventSessionModel();
                _item.mSessionId = _result.isNull(col_mSessionId) ? null : _result.getString(col_mSessionId);
                _item.mBeginDateTime = _result.isNull(col_mBeginDateTime) ? null : _result.getString(col_mBeginDateTime);
                // Zero gives false; any non-zero value gives true.
                _item.isEligibleToEdit = _result.getLong(col_isEligibleToEdit) != 0L;
                _item.mSyncStatus = _result.getInt(col_mSyncStatus);
                return _item;
            } else {
                return null;
            }
        } finally {
            // The finally block releases the cursor whether a model is returned, null is returned,
            // or a read throws. The null test keeps this block from raising its own exception.
            if (_result != null) {
                _result.close();
            }
        }
    }

    /**
     * Returns every row as a session model. An empty result gives an empty list, never null, and
     * the caller cannot modify the list.
     */
    @Override
    public List<AnotherEventSessionModel> getAnotherEventSessionModels(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor _result = MainDbProvider.query(query);
        try {
            final List<AnotherEventSessionModel> _data = new ArrayList<>();
            // Column positions are resolved once before the loop, even when there are no rows, and
            // are then reused for each row.
            final String[] colIdxs = _result.getColumnNames();
            final int col_mSessionId = MainDbProvider.getColumnIndex(colIdxs, "SessionId");
            final int col_mBeginDateTime = MainDbProvider.getColumnIndex(colIdxs, "BeginDate");
            final int col_isEligibleToEdit = MainDbProvider.getColumnIndex(colIdxs, "isEligibleToEdit");
            final int col_mSyncStatus = MainDbProvider.getColumnIndex(colIdxs, "SyncStatus");
            // A freshly opened cursor sits before the first row, so the first moveToNext() lands
            // on row one. The loop visits each row once and stops when it moves past the last.
            while (_result.moveToNext()) {
                final AnotherEventSessionModel _item = new AnotherEventSessionModel();
                _item.mSessionId = _result.isNull(col_mSessionId) ? null : _result.getString(col_mSessionId);
                _item.mBeginDateTime = _result.isNull(col_mBeginDateTime) ? null : _result.getString(col_mBeginDateTime);
                _item.isEligibleToEdit = _result.getLong(col_isEligibleToEdit) != 0L;
                _item.mSyncStatus = _result.getInt(col_mSyncStatus);
                _data.add(_item);
            }
            // Wrapping with unmodifiableList makes any add or remove by a caller throw
            // UnsupportedOperationException.
            return Collections.unmodifiableList(_data);
        } finally {
            if (_result != null) {
                _result.close();
            }
        }
    }

    /**
     * Maps every row to a visit model, keeping the visited flag three-valued instead of forcing it
     * to a boolean.
     */
    @Override
    public List<AnotherVisitModel> getAnotherVisitModels(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor _result = MainDbProvider.query(query);
        try {
            final List<AnotherVisitModel> _data = new ArrayList<>();
            final String[] colIdxs = _result.getColumnNames();
            final int col_mChildId = MainDbProvider.getColumnIndex(colIdxs, "ChildId");
            final int col_mName = MainDbProvider.getColumnIndex(colIdxs, "Name");
            final int col_mEventId = MainDbProvider.getColumnIndex(colIdxs, "EventId");
            final int col_mWasVisited = MainDbProvider.getColumnIndex(colIdxs, "WasVisited");
            while (_result.moveToNext()) {
                final AnotherVisitModel _item = new AnotherVisitModel();
                _item.mChildId = _result.isNull(col_mChildId) ? null : _result.getString(col_mChildId);
                _item.mName = _result.isNull(col_mName) ? null : _result.getString(col_mName);
                _item.mEventId = _result.isNull(col_mEventId) ? null : _result.getString(col_mEventId);
                // NULL stays null instead of becoming false, so an unknown state is kept apart
                // from "not visited": NULL gives null, 0 gives false and 1 gives true.
                _item.mWasVisited = _result.isNull(col_mWasVisited) ? null : _result.getLong(col_mWasVisited) != 0L;
                _data.add(_item);
            }
            return Collections.unmodifiableList(_data);
        } finally {
            if (_result != null) {
                _result.close();
            }
        }
    }

    /**
     * Maps every row to an outlet model with its address, plan and visit flags, and last-sold
     * value.
     */
    @Override
    public List<OutletsModel> getOutletsModels(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor _result = MainDbProvider.query(query);
        try {
            final List<OutletsModel> _data = new ArrayList<>();
            final String[] colIdxs = _result.getColumnNames();
            final int col_mName = MainDbProvider.getColumnIndex(colIdxs, "Name");
            final int col_mOL_Id = MainDbProvider.getColumnIndex(colIdxs, "OL_Id");
            final int col_mOLAddress = MainDbProvider.getColumnIndex(colIdxs, "OLAddress");
            // OL_Id is looked up a second time so that the same column can also be read as a
            // number.
            final int col_mOL_IdL = MainDbProvider.getColumnIndex(colIdxs, "OL_Id");
            final int col_mIsPlanned = MainDbProvider.getColumnIndex(colIdxs, "isPlanned");
            final int col_mHasVisit = MainDbProvider.getColumnIndex(colIdxs, "WasVisited");
            final int col_isOnlyInClonedEvents = MainDbProvider.getColumnIndex(colIdxs, "IsOnlyInClonedEvents");
            final int col_mLastSold = MainDbProvider.getColumnIndex(colIdxs, "LastSold");
            while (_result.moveToNext()) {
                final OutletsModel _item = new OutletsModel();
                _item.mName = _result.isNull(col_mName) ? null : _result.getString(col_mName);
                _item.mOL_Id = _result.isNull(col_mOL_Id) ? null : _result.getString(col_mOL_Id);
                _item.mOLAddress = _result.isNull(col_mOLAddress) ? null : _result.getString(col_mOLAddress);
                // This reads the same OL_Id column as mOL_Id, but as a long. A stored id of 42
                // gives mOL_Id the text "42" and mOL_IdL the number 42.
                _item.mOL_IdL = _result.getLong(col_mOL_IdL);
                // The planned, visited and cloned-only flags are read without a null check and
                // compared with zero.
                _item.mIsPlanned = _result.getLong(col_mIsPlanned) != 0L;
                _item.mHasVisit = _result.getLong(col_mHasVisit) != 0L;
                _item.isOnlyInClonedEvents = _result.getLong(col_isOnlyInClonedEvents) != 0L;
                // LastSold is read as an int with no null check.
                _item.mLastSold = _result.getInt(col_mLastSold);
                _data.add(_item);
            }
            return Collections.unmodifiableList(_data);
        } finally {
            if (_result != null) {
                _result.close();
            }
        }
    }

    /**
     * Maps every row to an audit outlet model. The id column is requested in lowercase as "id".
     */
    @Override
    public List<AuditOutletModel> getAuditOutletModels(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor _result = MainDbProvider.query(query);
        try {
            final List<AuditOutletModel> _data = new ArrayList<>();
            final String[] colIdxs = _result.getColumnNames();
            final int col_mId = MainDbProvider.getColumnIndex(colIdxs, "id");
            final int col_mChildId = MainDbProvider.getColumnIndex(colIdxs, "ChildId");
            final int col_mName = MainDbProvider.getColumnIndex(colIdxs, "Name");
            final int col_mEventId = MainDbProvider.getColumnIndex(colIdxs, "EventId");
            final int col_mOLAddress = MainDbProvider.getColumnIndex(colIdxs, "OLAddress");
            final int col_mInRoute = MainDbProvider.getColumnIndex(colIdxs, "IsInRoute");
            final int col_mWasVisited = MainDbProvider.getColumnIndex(colIdxs, "WasVisited");
            final int col_mHasSession = MainDbProvider.getColumnIndex(colIdxs, "HasSession");
            final int col_mLastSold = MainDbProvider.getColumnIndex(colIdxs, "LastSold");
            while (_result.moveToNext()) {
                final AuditOutletModel _item = new AuditOutletModel();
                _item.mId = _result.isNull(col_mId) ? null : _result.getString(col_mId);
                _item.mChildId = _result.isNull(col_mChildId) ? null : _result.getString(col_mChildId);
                _item.mName = _result.isNull(col_mName) ? null : _result.getString(col_mName);
                _item.mEventId = _result.isNull(col_mEventId) ? null : _result.getString(col_mEventId);
                _item.mOLAddress = _result.isNull(col_mOLAddress) ? null : _result.getString(col_mOLAddress);
                // The route, visit and session flags keep NULL as null, while LastSold below has
                // no null check. A row with IsInRoute NULL, WasVisited 0 and HasSession 1 gives
                // null, false and true.
                _item.mInRoute = _result.isNull(col_mInRoute) ? null : _result.getLong(col_mInRoute) != 0L;
                _item.mWasVisited = _result.isNull(col_mWasVisited) ? null : _result.getLong(col_mWasVisited) != 0L;
                _item.mHasSession = _result.isNull(col_mHasSession) ? null : _result.getLong(col_mHasSession) != 0L;
                _item.mLastSold = _result.getInt(col_mLastSold);
                _data.add(_item);
            }
            return Collections.unmodifiableList(_data);
        } finally {
            if (_result != null) {
                _result.close();
            }
        }
    }

    /**
     * Maps every row to an audit merch model, combining group, event name and delegation flag.
     */
    @Override
    public List<AuditMerchModel> getAuditMerchModels(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor _result = MainDbProvider.query(query);
        try {
            final List<AuditMerchModel> _data = new ArrayList<>();
            final String[] colIdxs = _result.getColumnNames();
            final int col_mId = MainDbProvider.getColumnIndex(colIdxs, "id");
            final int col_mGroupId = MainDbProvider.getColumnIndex(colIdxs, "GroupId");
            final int col_mName = MainDbProvider.getColumnIndex(colIdxs, "Name");
            final int col_mDate = MainDbProvider.getColumnIndex(colIdxs, "Date");
            final int col_mEventId = MainDbProvider.getColumnIndex(colIdxs, "EventId");
            final int col_mEventName = MainDbProvider.getColumnIndex(colIdxs, "EventName");
            final int col_mIsDelegated = MainDbProvider.getColumnIndex(colIdxs, "IsDelegated");
            while (_result.moveToNext()) {
                final AuditMerchModel _item = new AuditMerchModel();
                _item.mId = _result.isNull(col_mId) ? null : _result.getString(col_mId);
                _item.mGroupId = _result.isNull(col_mGroupId) ? null : _result.getString(col_mGroupId);
                _item.mName = _result.isNull(col_mName) ? null : _result.getString(col_mName);
                // Date is read as a double without a null check, unlike the text columns around
                // it.
                _item.mDate = _result.getDouble(col_mDate);
                _item.mEventId = _result.isNull(col_mEventId) ? null : _result.getString(col_mEventId);
                _item.mEventName = _result.isNull(col_mEventName) ? null : _result.getString(col_mEventName);
                // Zero gives false, and any non-zero value marks the row as delegated.
                _item.mIsDelegated = _result.getLong(col_mIsDelegated) != 0L;
                _data.add(_item);
            }
            return Collections.unmodifiableList(_data);
        } finally {
            if (_result != null) {
                _result.close();
            }
        }
    }

    /**
     * Maps every row to a session model that carries both outlet and session coordinates.
     */
    @Override
    public List<EditVisitOutletSession> getEditVisitOutletSessions(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor _result = MainDbProvider.query(query);
        try {
            final List<EditVisitOutletSession> _data = new ArrayList<>();
            final String[] colIdxs = _result.getColumnNames();
            final int col_sessionId = MainDbProvider.getColumnIndex(colIdxs, "SessionId");
            final int col_date = MainDbProvider.getColumnIndex(colIdxs, "Date");
            // The plain Latitude and Longitude columns fill the outlet coordinate fields, while
            // SessionLatitude and SessionLongitude fill the session fields.
            final int col_mOutletLatitude = MainDbProvider.getColumnIndex(colIdxs, "Latitude");
            final int col_mOutletLongitude = MainDbProvider.getColumnIndex(colIdxs, "Longitude");
            final int col_mSessionLongitude = MainDbProvider.getColumnIndex(colIdxs, "SessionLongitude");
            final int col_mSessionLatitude = MainDbProvider.getColumnIndex(colIdxs, "SessionLatitude");
            final int col_mHasVisitCoord = MainDbProvider.getColumnIndex(colIdxs, "hasVisitCoord");
            final int col_mHasOutletCoord = MainDbProvider.getColumnIndex(colIdxs, "hasOutletCoord");
            while (_result.moveToNext()) {
                final EditVisitOutletSession _item = new EditVisitOutletSession();
                _item.sessionId = _result.isNull(col_sessionId) ? null : _result.getString(col_sessionId);
                _item.date = _result.isNull(col_date) ? null : _result.getString(col_date);
                // Coordinates are read with getLong() and stay null when the column is NULL, so a
                // missing position is kept apart from a stored zero.
                _item.mOutletLatitude = _result.isNull(col_mOutletLatitude) ? null : _result.getLong(col_mOutletLatitude);
                _item.mOutletLongitude = _result.isNull(col_mOutletLongitude) ? null : _result.getLong(col_mOutletLongitude);
                _item.mSessionLongitude = _result.isNull(col_mSessionLongitude) ? null : _result.getLong(col_mSessionLongitude);
                _item.mSessionLatitude = _result.isNull(col_mSessionLatitude) ? null : _result.getLong(col_mSessionLatitude);
                // The two has-coordinate flags have no null check and are compared with zero.
                _item.mHasVisitCoord = _result.getLong(col_mHasVisitCoord) != 0L;
                _item.mHasOutletCoord = _result.getLong(col_mHasOutletCoord) != 0L;
                _data.add(_item);
            }
            return Collections.unmodifiableList(_data);
        } finally {
            if (_result != null) {
                _result.close();
            }
        }
    }

    /**
     * Maps every row to an outlet model for the edit screen.
     */
    @Override
    public List<EditVisitOutletModel> getEditVisitOutletModels(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor _result = MainDbProvider.query(query);
        try {
            final List<EditVisitOutletModel> _data = new ArrayList<>();
            final String[] colIdxs = _result.getColumnNames();
            final int col_mOL_Id = MainDbProvider.getColumnIndex(colIdxs, "OL_Id");
            final int col_mName = MainDbProvider.getColumnIndex(colIdxs, "Name");
            final int col_mIsInRoute = MainDbProvider.getColumnIndex(colIdxs, "IsInRoute");
            final int col_mLastSold = MainDbProvider.getColumnIndex(colIdxs, "LastSold");
            // The alias is spelled OlAddress here, while the outlet and audit methods ask for
            // OLAddress. The SQL for this method must supply the name this lookup expects.
            final int col_OlAddress = MainDbProvider.getColumnIndex(colIdxs, "OlAddress");
            while (_result.moveToNext()) {
                final EditVisitOutletModel _item = new EditVisitOutletModel();
                // Unlike the outlet method, OL_Id is read only as a long, with no null check.
                _item.mOL_Id = _result.getLong(col_mOL_Id);
                _item.mName = _result.isNull(col_mName) ? null : _result.getString(col_mName);
                _item.mIsInRoute = _result.getLong(col_mIsInRoute) != 0L;
                _item.mLastSold = _result.getInt(col_mLastSold);
                _item.mOlAddress = _result.isNull(col_OlAddress) ? null : _result.getString(col_OlAddress);
                _data.add(_item);
            }
            return Collections.unmodifiableList(_data);
        } finally {
            if (_result != null) {
                _result.close();
            }
        }
    }

    /**
     * Maps every row to a visit date in two forms: a numeric value and its text.
     */
    @Override
    public List<EditMerchAuditChildModel> getEditMerchAuditChildModels(
            String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor _result = MainDbProvider.query(query);
        try {
            final List<EditMerchAuditChildModel> _data = new ArrayList<>();
            final String[] colIdxs = _result.getColumnNames();
            final int col_mVisitDate = MainDbProvider.getColumnIndex(colIdxs, "VisitDate");
            final int col_mVisitDateString = MainDbProvider.getColumnIndex(colIdxs, "VisitDateString");
            while (_result.moveToNext()) {
                final EditMerchAuditChildModel _item = new EditMerchAuditChildModel();
                // The numeric date has no null check, while the text form is kept null when the
                // column is NULL.
                _item.mVisitDate = _result.getDouble(col_mVisitDate);
                _item.mVisitDateString = _result.isNull(col_mVisitDateString) ? null : _result.getString(col_mVisitDateString);
                _data.add(_item);
            }
            return Collections.unmodifiableList(_data);
        } finally {
            if (_result != null) {
                _result.close();
            }
        }
    }

    /**
     * Maps every row to an org structure group with its id, name and delegation flag.
     */
    @Override
    public List<EditMerchAuditGroupModel> getEditMerchAuditGroupModels(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor _result = MainDbProvider.query(query);
        try {
            final List<EditMerchAuditGroupModel> _data = new ArrayList<>();
            final String[] colIdxs = _result.getColumnNames();
            final int col_mOrgStructureId = MainDbProvider.getColumnIndex(colIdxs, "OrgStructureId");
            final int col_mOrgStructureName = MainDbProvider.getColumnIndex(colIdxs, "OrgStructureName");
            final int col_mIsDelegated = MainDbProvider.getColumnIndex(colIdxs, "IsDelegated");
            while (_result.moveToNext()) {
                final EditMerchAuditGroupModel _item = new EditMerchAuditGroupModel();
                _item.mOrgStructureId = _result.isNull(col_mOrgStructureId) ? null : _result.getString(col_mOrgStructureId);
                _item.mOrgStructureName = _result.isNull(col_mOrgStructureName) ? null : _result.getString(col_mOrgStructureName);
                // Zero gives false; any non-zero value gives true.
                _item.mIsDelegated = _result.getLong(col_mIsDelegated) != 0L;
                _data.add(_item);
            }
            return Collections.unmodifiableList(_data);
        } finally {
            if (_result != null) {
                _result.close();
            }
        }
    }

    /**
     * Maps every row to an event model linked to an outlet id.
     */
    @Override
    public List<EventModel> getEventModels(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
        final Cursor _result = MainDbProvider.query(query);
        try {
            final List<EventModel> _data = new ArrayList<>();
            final String[] colIdxs = _result.getColumnNames();
            final int col_mName = MainDbProvider.getColumnIndex(colIdxs, "Name");
            final int col_mEventId = MainDbProvider.getColumnIndex(colIdxs, "EventId");
            final int col_mOlId = MainDbProvider.getColumnIndex(colIdxs, "OL_Id");
            while (_result.moveToNext()) {
                final EventModel _item = new EventModel();
                _item.mName = _result.isNull(col_mName) ? null : _result.getString(col_mName);
                _item.mEventId = _result.isNull(col_mEventId) ? null : _result.getString(col_mEventId);
                // A NULL OL_Id stays null instead of becoming 0, so an event row without an outlet
                // can be recognised.
                _item.mOlId = _result.isNull(col_mOlId) ? null : _result.getLong(col_mOlId);
                _data.add(_item);
            }
            return Collections.unmodifiableList(_data);
        } finally {
            if (_result != null) {
                _result.close();
            }
        }
    }
}
