/*
 * Reads rows from the main database through MainDbProvider and copies them into event, category,
 * event-type, warehouse, outlet, attendee and org-structure objects. Methods that take
 * caller-built SQL first refuse any text that still holds a :name: placeholder. The other methods
 * use fixed SQL and bind their arguments as ?1, ?2 and ?3. All methods except getCategoryByType
 * find column positions by name through MainDbProvider.getColumnIndex, and they turn numeric flags
 * into booleans by comparing them with zero. Single-row methods map only the first row and return
 * null when there is none, list methods return an unmodifiable list of all rows, and ResultSet
 * methods leave the cursor open until the caller closes them.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.OutletInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Has no fields of its own. Every method opens, reads and closes its own cursor, or hands that
 * cursor to the ResultSet it returns, so this class keeps no state between calls.
 */
final class EventDao_Impl extends EventDao {

    /**
     * Maps only the first row of the caller's query to an EventEntity and returns null when the
     * query yields no rows; any further rows are never read. The placeholder check throws before
     * the query runs, so a rejected query never opens a cursor.
     */
    @Override
    public EventEntity getEventEntity(String query) {
        // Queries must not contain unreplaced :name: placeholders
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // Try-with-resources closes the cursor after the entity is built, after null is chosen, or
        // when a getter throws. The returned object holds only copied values and no reference to
        // the cursor.
        try (final Cursor c = MainDbProvider.query(query)) {
            EventEntity _item;
            // moveToFirst returns false only for an empty result, and that is the one path that
            // produces null.
            if (c.moveToFirst()) {
                // Each column index is looked up once by its result name, so the query may list
                // columns in any order but must use these aliases. Note that EventStatus fills
                // mEventState, EditDateTime fills mAllowEditDate and Recurrence_ID fills
                // mRecurrenceId, so the Java field names do not match the column names.
                final String[] listCol = c.getColumnNames();
                final int idx_mEventId = MainDbProvider.getColumnIndex(listCol, "EventId");
                final int idx_mEventTypeId = MainDbProvider.getColumnIndex(listCol, "EventTypeId");
                final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
                final int idx_mDescription = MainDbProvider.getColumnIndex(listCol, "Description");
                final int idx_mDateStart = MainDbProvider.getColumnIndex(listCol, "DateStart");
                final int idx_mCreationDate = MainDbProvider.getColumnIndex(listCol, "CreationDate");
                final int idx_mDateEnd = MainDbProvider.getColumnIndex(listCol, "DateEnd");
                final int idx_mEventState = MainDbProvider.getColumnIndex(listCol, "EventStatus");
                final int idx_mOrgStructureID = MainDbProvider.getColumnIndex(listCol, "OrgStructureID");
                final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "Color");
                final int idx_mSyncStatus = MainDbProvider.getColumnIndex(listCol, "SyncStatus");
                final int idx_mHasNoSessions = MainDbProvider.getColumnIndex(listCol, "HasNoSessions");
                final int idx_mMode = MainDbProvider.getColumnIndex(listCol, "Mode");
                final int idx_mIsScheduled = MainDbProvider.getColumnIndex(listCol, "IsScheduled");
                final int idx_mDateOperation = MainDbProvider.getColumnIndex(listCol, "DateOperation");
                final int idx_mAllowEditDate = MainDbProvider.getColumnIndex(listCol, "EditDateTime");
                final int idx_isReadyToExecute = MainDbProvider.getColumnIndex(listCol, "IsReadyToExecute");
                final int idx_mVisitedOutlets = MainDbProvider.getColumnIndex(listCol, "visitedOutlets");
                final int idx_mRecurrenceId = MainDbProvider.getColumnIndex(listCol, "Recurrence_ID");
                final int idx_mTotalOutlets = MainDbProvider.getColumnIndex(listCol, "totalOutlets");
                final int idx_mRouteId = MainDbProvider.getColumnIndex(listCol, "RouteId");
                final int idx_mLinkedToOrgStructureID = MainDbProvider.getColumnIndex(listCol, "LinkedToOrgStructureID");
                final int idx_mConnectedToMe = MainDbProvider.getColumnIndex(listCol, "ConnectedToMe");
                final int idx_mWasRemoved = MainDbProvider.getColumnIndex(listCol, "WasRemoved");
                final int idx_mHasLink = MainDbProvider.getColumnIndex(listCol, "HasLink");
                final int idx_mIsEditOutlet = MainDbProvider.getColumnIndex(listCol, "EditOutlet");
                final int idx_mIsEditStaff = MainDbProvider.getColumnIndex(listCol, "EditStaff");
                // Text columns are tested with isNull before getString. A SQL NULL then becomes a
                // Java null whatever the cursor's getString would do with NULL, which Android
                // leaves to each cursor implementation.
                final String _tmpmEventId24;
                if (c.isNull(idx_mEventId)) {
                    _tmpmEventId24 = null;
                } else {
                    _tmpmEventId24 = c.getString(idx_mEventId);
                }
                final String _tmpmEventTypeId24;
                if (c.isNull(idx_mEventTypeId)) {
                    _tmpmEventTypeId24 = null;
                } else {
                    _tmpmEventTypeId24 = c.getString(idx_mEventTypeId);
                }
                final String _tmpmName24;
                if (c.isNull(idx_mName)) {
                    _tmpmName24 = null;
                } else {
                    _tmpmName24 = c.getString(idx_mName);
                }
                final String _tmpmDescription24;
                if (c.isNull(idx_mDescription)) {
                    _tmpmDescription24 = null;
                } else {
                    _tmpmDescription24 = c.getString(idx_mDescription);
                }
                // The three dates are read as doubles with no isNull test. What a NULL DateStart,
                // CreationDate or DateEnd turns into is left to the cursor's getDouble, so a
                // missing date is not kept as null.
                final double _tmpmDateStart24;
                _tmpmDateStart24 = c.getDouble(idx_mDateStart);
                final double _tmpmCreationDate24;
                _tmpmCreationDate24 = c.getDouble(idx_mCreationDate);
                final double _tmpmDateEnd24;
                _tmpmDateEnd24 = c.getDouble(idx_mDateEnd);
                // EventStatus is copied as a raw int into mEventState; no mapping to named states
                // happens here.
                final int _tmpmEventState24;
                _tmpmEventState24 = c.getInt(idx_mEventState);
                final String _tmpmOrgStructureID24;
                if (c.isNull(idx_mOrgStructureID)) {
                    _tmpmOrgStructureID24 = null;
                } else {
                    _tmpmOrgStructureID24 = c.getString(idx_mOrgStructureID);
                }
                // Color is read as a plain int. Unlike the category queries below, nothing here
                // swaps a 0 colour for another value, so a stored 0 stays 0.
                final int _tmpmColor24;
                _tmpmColor24 = c.getInt(idx_mColor);
                // SyncStatus and Mode are kept as raw ints, and callers interpret their values.
                final int _tmpmSyncStatus24;
                _tmpmSyncStatus24 = c.getInt(idx_mSyncStatus);
                // Flags are read as long and compared with zero: 0 gives false, while 1 or any
                // other non-zero value, such as 2 or -1, gives true. A NULL flag is not told apart
                // from a number.
                final boolean _tmpmHasNoSessions24;
                final long _tmp_mHasNoSessions24;
                _tmp_mHasNoSessions24 = c.getLong(idx_mHasNoSessions);
                _tmpmHasNoSessions24 = _tmp_mHasNoSessions24 != 0;
                final int _tmpmMode24;
                _tmpmMode24 = c.getInt(idx_mMode);
                final boolean _tmpmIsScheduled24;
                final long _tmp_mIsScheduled24;
                _tmp_mIsScheduled24 = c.getLong(idx_mIsScheduled);
                _tmpmIsScheduled24 = _tmp_mIsScheduled24 != 0;
                // DateOperation is text, while DateStart, CreationDate and DateEnd are doubles, so
                // the entity carries two different kinds of date.
                final String _tmpmDateOperation24;
                if (c.isNull(idx_mDateOperation)) {
                    _tmpmDateOperation24 = null;
                } else {
                    _tmpmDateOperation24 = c.getString(idx_mDateOperation);
                }
                // Although the EditDateTime column name suggests a date, it is handled as a flag
                // here: its number is compared with zero to fill the boolean mAllowEditDate.
                final boolean _tmpmAllowEditDate24;
                final long _tmp_mAllowEditDate24;
                _tmp_mAllowEditDate24 = c.getLong(idx_mAllowEditDate);
                _tmpmAllowEditDate24 = _tmp_mAllowEditDate24 != 0;
                // IsReadyToExecute goes into the field isReadyToExecute, the only EventEntity
                // field here without the m prefix.
                final boolean _tmpisReadyToExecute24;
                final long _tmp_isReadyToExecute24;
                _tmp_isReadyToExecute24 = c.getLong(idx_isReadyToExecute);
                _tmpisReadyToExecute24 = _tmp_isReadyToExecute24 != 0;
                // visitedOutlets and totalOutlets are read as plain ints with no NULL test, and
                // the lookups use these lower-case aliases exactly as spelled.
                final int _tmpmVisitedOutlets24;
                _tmpmVisitedOutlets24 = c.getInt(idx_mVisitedOutlets);
                final String _tmpmRecurrenceId24;
                if (c.isNull(idx_mRecurrenceId)) {
                    _tmpmRecurrenceId24 = null;
                } else {
                    _tmpmRecurrenceId24 = c.getString(idx_mRecurrenceId);
                }
                final int _tmpmTotalOutlets24;
                _tmpmTotalOutlets24 = c.getInt(idx_mTotalOutlets);
                final String _tmpmRouteId24;
                if (c.isNull(idx_mRouteId)) {
                    _tmpmRouteId24 = null;
                } else {
                    _tmpmRouteId24 = c.getString(idx_mRouteId);
                }
                // LinkedToOrgStructureID is nullable text, kept apart from OrgStructureID, which
                // is read the same way above.
                final String _tmpmLinkedToOrgStructureID24;
                if (c.isNull(idx_mLinkedToOrgStructureID)) {
                    _tmpmLinkedToOrgStructureID24 = null;
                } else {
                    _tmpmLinkedToOrgStructureID24 = c.getString(idx_mLinkedToOrgStructureID);
                }
                final boolean _tmpmConnectedToMe24;
                final long _tmp_mConnectedToMe24;
                _tmp_mConnectedToMe24 = c.getLong(idx_mConnectedToMe);
                _tmpmConnectedToMe24 = _tmp_mConnectedToMe24 != 0;
                final boolean _tmpmWasRemoved24;
                final long _tmp_mWasRemoved24;
                _tmp_mWasRemoved24 = c.getLong(idx_mWasRemoved);
                _tmpmWasRemoved24 = _tmp_mWasRemoved24 != 0;
                final boolean _tmpmHasLink24;
                final long _tmp_mHasLink24;
                _tmp_mHasLink24 = c.getLong(idx_mHasLink);
                _tmpmHasLink24 = _tmp_mHasLink24 != 0;
                // EditOutlet and EditStaff fill mIsEditOutlet and mIsEditStaff, and both use the
                // same non-zero-means-true rule.
                final boolean _tmpmIsEditOutlet24;
                final long _tmp_mIsEditOutlet24;
                _tmp_mIsEditOutlet24 = c.getLong(idx_mIsEditOutlet);
                _tmpmIsEditOutlet24 = _tmp_mIsEditOutlet24 != 0;
                final boolean _tmpmIsEditStaff24;
                final long _tmp_mIsEditStaff24;
                _tmp_mIsEditStaff24 = c.getLong(idx_mIsEditStaff);
                _tmpmIsEditStaff24 = _tmp_mIsEditStaff24 != 0;
                // Every value is read into a local before the entity exists. If a getter throws,
                // no half-filled EventEntity is ever created or returned.
                _item = new EventEntity();
                _item.mEventId = _tmpmEventId24;
                _item.mEventTypeId = _tmpmEventTypeId24;
                _item.mName = _tmpmName24;
                _item.mDescription = _tmpmDescription24;
                _item.mDateStart = _tmpmDateStart24;
                _item.mCreationDate = _tmpmCreationDate24;
                _item.mDateEnd = _tmpmDateEnd24;
                _item.mEventState = _tmpmEventState24;
                _item.mOrgStructureID = _tmpmOrgStructureID24;
                _item.mColor = _tmpmColor24;
                _item.mSyncStatus = _tmpmSyncStatus24;
                _item.mHasNoSessions = _tmpmHasNoSessions24;
                _item.mMode = _tmpmMode24;
                _item.mIsScheduled = _tmpmIsScheduled24;
                _item.mDateOperation = _tmpmDateOperation24;
                _item.mAllowEditDate = _tmpmAllowEditDate24;
                _item.isReadyToExecute = _tmpisReadyToExecute24;
                _item.mVisitedOutlets = _tmpmVisitedOutlets24;
                _item.mRecurrenceId = _tmpmRecurrenceId24;
                _item.mTotalOutlets = _tmpmTotalOutlets24;
                _item.mRouteId = _tmpmRouteId24;
                _item.mLinkedToOrgStructureID = _tmpmLinkedToOrgStructureID24;
                _item.mConnectedToMe = _tmpmConnectedToMe24;
                _item.mWasRemoved = _tmpmWasRemoved24;
                _item.mHasLink = _tmpmHasLink24;
                _item.mIsEditOutlet = _tmpmIsEditOutlet24;
                _item.mIsEditStaff = _tmpmIsEditStaff24;
            } else {
                _item = null;
            }
            return _item;
        }
    }

    /**
     * Returns a single-pass view over every row of the caller's query and converts a row only when
     * next() is called. The cursor opened here belongs to the returned ResultSet and stays open
     * until its close() runs, so the caller must call close().
     */
    @Override
    public ResultSet<EventEntity> getEventEntitys(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // There is no try block here, because closing the cursor when this method returns would
        // leave the ResultSet reading a closed cursor. Ownership passes to the anonymous ResultSet
        // below.
        final Cursor c = MainDbProvider.query(query);

        // This puts the cursor on the first row before any iterator exists, because next() reads
        // the current row and only then advances. On an empty result moveToFirst returns false and
        // a standard Android cursor reports isAfterLast as true, so hasNext() is false at once.
        c.moveToFirst();
        return new ResultSet<EventEntity>() {

            // These field initializers run once, when the ResultSet is built. The column names and
            // indexes are then shared by every iterator it hands out.
            final String[] listCol = c.getColumnNames();

            final int idx_mEventId = MainDbProvider.getColumnIndex(listCol, "EventId");

            final int idx_mEventTypeId = MainDbProvider.getColumnIndex(listCol, "EventTypeId");

            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");

            final int idx_mDescription = MainDbProvider.getColumnIndex(listCol, "Description");

            final int idx_mDateStart = MainDbProvider.getColumnIndex(listCol, "DateStart");

            final int idx_mCreationDate = MainDbProvider.getColumnIndex(listCol, "CreationDate");

            final int idx_mDateEnd = MainDbProvider.getColumnIndex(listCol, "DateEnd");

            final int idx_mEventState = MainDbProvider.getColumnIndex(listCol, "EventStatus");

            final int idx_mOrgStructureID = MainDbProvider.getColumnIndex(listCol, "OrgStructureID");

            final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "Color");

            final int idx_mSyncStatus = MainDbProvider.getColumnIndex(listCol, "SyncStatus");

            final int idx_mHasNoSessions = MainDbProvider.getColumnIndex(listCol, "HasNoSessions");

            final int idx_mMode = MainDbProvider.getColumnIndex(listCol, "Mode");

            final int idx_mIsScheduled = MainDbProvider.getColumnIndex(listCol, "IsScheduled");

            final int idx_mDateOperation = MainDbProvider.getColumnIndex(listCol, "DateOperation");

            final int idx_mAllowEditDate = MainDbProvider.getColumnIndex(listCol, "EditDateTime");

            final int idx_isReadyToExecute = MainDbProvider.getColumnIndex(listCol, "IsReadyToExecute");

            final int idx_mVisitedOutlets = MainDbProvider.getColumnIndex(listCol, "visitedOutlets");

            final int idx_mRecurrenceId = MainDbProvider.getColumnIndex(listCol, "Recurrence_ID");

            final int idx_mTotalOutlets = MainDbProvider.getColumnIndex(listCol, "totalOutlets");

            final int idx_mRouteId = MainDbProvider.getColumnIndex(listCol, "RouteId");

            final int idx_mLinkedToOrgStructureID = MainDbProvider.getColumnIndex(listCol, "LinkedToOrgStructureID");

            final int idx_mConnectedToMe = MainDbProvider.getColumnIndex(listCol, "ConnectedToMe");

            final int idx_mWasRemoved = MainDbProvider.getColumnIndex(listCol, "WasRemoved");

            final int idx_mHasLink = MainDbProvider.getColumnIndex(listCol, "HasLink");

            final int idx_mIsEditOutlet = MainDbProvider.getColumnIndex(listCol, "EditOutlet");

            final int idx_mIsEditStaff = MainDbProvider.getColumnIndex(listCol, "EditStaff");

            // Each call creates a new Iterator, but all of them move the same cursor. A second
            // iterator continues from wherever the first one stopped instead of starting again at
            // the first row.
            @Override
            public Iterator<EventEntity> iterator() {
                return new Iterator<EventEntity>() {
                    @Override
                    public boolean hasNext() {
                        // The cursor position is the only iteration state: a row remains while the
                        // cursor has not moved past the last one.
                        return !c.isAfterLast();
                    }

                    @Override
                    public EventEntity next() {
                        EventEntity _item;
                        // The conversion repeats getEventEntity field for field. A column added or
                        // renamed in one method is not picked up by the other.
                        final String _tmpmEventId25;
                        if (c.isNull(idx_mEventId)) {
                            _tmpmEventId25 = null;
                        } else {
                            _tmpmEventId25 = c.getString(idx_mEventId);
                        }
                        final String _tmpmEventTypeId25;
                        if (c.isNull(idx_mEventTypeId)) {
                            _tmpmEventTypeId25 = null;
                        } else {
                            _tmpmEventTypeId25 = c.getString(idx_mEventTypeId);
                        }
                        final String _tmpmName25;
                        if (c.isNull(idx_mName)) {
                            _tmpmName25 = null;
                        } else {
                            _tmpmName25 = c.getString(idx_mName);
                        }
                        final String _tmpmDescription25;
                        if (c.isNull(idx_mDescription)) {
                            _tmpmDescription25 = null;
                        } else {
                            _tmpmDescription25 = c.getString(idx_mDescription);
                        }
                        final double _tmpmDateStart25;
                        _tmpmDateStart25 = c.getDouble(idx_mDateStart);
                        final double _tmpmCreationDate25;
                        _tmpmCreationDate25 = c.getDouble(idx_mCreationDate);
                        final double _tmpmDateEnd25;
                        _tmpmDateEnd25 = c.getDouble(idx_mDateEnd);
                        final int _tmpmEventState25;
                        _tmpmEventState25 = c.getInt(idx_mEventState);
                        final String _tmpmOrgStructureID25;
                        if (c.isNull(idx_mOrgStructureID)) {
                            _tmpmOrgStructureID25 = null;
                        } else {
                            _tmpmOrgStructureID25 = c.getString(idx_mOrgStructureID);
                        }
                        final int _tmpmColor25;
                        _tmpmColor25 = c.getInt(idx_mColor);
                        final int _tmpmSyncStatus25;
                        _tmpmSyncStatus25 = c.getInt(idx_mSyncStatus);
                        final boolean _tmpmHasNoSessions25;
                        final long _tmp_mHasNoSessions25;
                        _tmp_mHasNoSessions25 = c.getLong(idx_mHasNoSessions);
                        _tmpmHasNoSessions25 = _tmp_mHasNoSessions25 != 0;
                        final int _tmpmMode25;
                        _tmpmMode25 = c.getInt(idx_mMode);
                        final boolean _tmpmIsScheduled25;
                        final long _tmp_mIsScheduled25;
                        _tmp_mIsScheduled25 = c.getLong(idx_mIsScheduled);
                        _tmpmIsScheduled25 = _tmp_mIsScheduled25 != 0;
                        final String _tmpmDateOperation25;
                        if (c.isNull(idx_mDateOperation)) {
                            _tmpmDateOperation25 = null;
                        } else {
                            _tmpmDateOperation25 = c.getString(idx_mDateOperation);
                        }
                        final boolean _tmpmAllowEditDate25;
                        final long _tmp_mAllowEditDate25;
                        _tmp_mAllowEditDate25 = c.getLong(idx_mAllowEditDate);
                        _tmpmAllowEditDate25 = _tmp_mAllowEditDate25 != 0;
                        final boolean _tmpisReadyToExecute25;
                        final long _tmp_isReadyToExecute25;
                        _tmp_isReadyToExecute25 = c.getLong(idx_isReadyToExecute);
                        _tmpisReadyToExecute25 = _tmp_isReadyToExecute25 != 0;
                        final int _tmpmVisitedOutlets25;
                        _tmpmVisitedOutlets25 = c.getInt(idx_mVisitedOutlets);
                        final String _tmpmRecurrenceId25;
                        if (c.isNull(idx_mRecurrenceId)) {
                            _tmpmRecurrenceId25 = null;
                        } else {
                            _tmpmRecurrenceId25 = c.getString(idx_mRecurrenceId);
                        }
                        final int _tmpmTotalOutlets25;
                        _tmpmTotalOutlets25 = c.getInt(idx_mTotalOutlets);
                        final String _tmpmRouteId25;
                        if (c.isNull(idx_mRouteId)) {
                            _tmpmRouteId25 = null;
                        } else {
                            _tmpmRouteId25 = c.getString(idx_mRouteId);
                        }
                        final String _tmpmLinkedToOrgStructureID25;
                        if (c.isNull(idx_mLinkedToOrgStructureID)) {
                            _tmpmLinkedToOrgStructureID25 = null;
                        } else {
                            _tmpmLinkedToOrgStructureID25 = c.getString(idx_mLinkedToOrgStructureID);
                        }
                        final boolean _tmpmConnectedToMe25;
                        final long _tmp_mConnectedToMe25;
                        _tmp_mConnectedToMe25 = c.getLong(idx_mConnectedToMe);
                        _tmpmConnectedToMe25 = _tmp_mConnectedToMe25 != 0;
                        final boolean _tmpmWasRemoved25;
                        final long _tmp_mWasRemoved25;
                        _tmp_mWasRemoved25 = c.getLong(idx_mWasRemoved);
                        _tmpmWasRemoved25 = _tmp_mWasRemoved25 != 0;
                        final boolean _tmpmHasLink25;
                        final long _tmp_mHasLink25;
                        _tmp_mHasLink25 = c.getLong(idx_mHasLink);
                        _tmpmHasLink25 = _tmp_mHasLink25 != 0;
                        final boolean _tmpmIsEditOutlet25;
                        final long _tmp_mIsEditOutlet25;
                        _tmp_mIsEditOutlet25 = c.getLong(idx_mIsEditOutlet);
                        _tmpmIsEditOutlet25 = _tmp_mIsEditOutlet25 != 0;
                        final boolean _tmpmIsEditStaff25;
                        final long _tmp_mIsEditStaff25;
                        _tmp_mIsEditStaff25 = c.getLong(idx_mIsEditStaff);
                        _tmpmIsEditStaff25 = _tmp_mIsEditStaff25 != 0;
                        // A new EventEntity is built on each call, so items already returned do
                        // not change when the cursor moves on.
                        _item = new EventEntity();
                        _item.mEventId = _tmpmEventId25;
                        _item.mEventTypeId = _tmpmEventTypeId25;
                        _item.mName = _tmpmName25;
                        _item.mDescription = _tmpmDescription25;
                        _item.mDateStart = _tmpmDateStart25;
                        _item.mCreationDate = _tmpmCreationDate25;
                        _item.mDateEnd = _tmpmDateEnd25;
                        _item.mEventState = _tmpmEventState25;
                        _item.mOrgStructureID = _tmpmOrgStructureID25;
                        _item.mColor = _tmpmColor25;
                        _item.mSyncStatus = _tmpmSyncStatus25;
                        _item.mHasNoSessions = _tmpmHasNoSessions25;
                        _item.mMode = _tmpmMode25;
                        _item.mIsScheduled = _tmpmIsScheduled25;
                        _item.mDateOperation = _tmpmDateOperation25;
                        _item.mAllowEditDate = _tmpmAllowEditDate25;
                        _item.isReadyToExecute = _tmpisReadyToExecute25;
                        _item.mVisitedOutlets = _tmpmVisitedOutlets25;
                        _item.mRecurrenceId = _tmpmRecurrenceId25;
                        _item.mTotalOutlets = _tmpmTotalOutlets25;
                        _item.mRouteId = _tmpmRouteId25;
                        _item.mLinkedToOrgStructureID = _tmpmLinkedToOrgStructureID25;
                        _item.mConnectedToMe = _tmpmConnectedToMe25;
                        _item.mWasRemoved = _tmpmWasRemoved25;
                        _item.mHasLink = _tmpmHasLink25;
                        _item.mIsEditOutlet = _tmpmIsEditOutlet25;
                        _item.mIsEditStaff = _tmpmIsEditStaff25;
                        // Advancing after the copy keeps the current-row rule between hasNext()
                        // and next(). After the last row this moves to after-last, and hasNext()
                        // turns false.
                        c.moveToNext();
                        return _item;
                    }
                };
            }

            @Override
            public void close() {
                if (!c.isClosed())
                    c.close();
            }
        };
    }

    /**
     * Collects every row of the caller's query into OrgStructureName objects. The Lvl column goes
     * into mLvlName. The cursor is closed in an explicit finally block, which has the same effect
     * as the try-with-resources used by the other list methods.
     */
    @Override
    protected List<OrgStructureName> getOrgStructureName(String query) {
        // The placeholder check runs before any database work. An unfilled placeholder therefore
        // surfaces as IllegalArgumentException and no cursor exists yet.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // The cursor is opened outside the try. If query itself throws there is nothing to close,
        // and once the cursor exists, finally closes it whether mapping succeeds or not.
        final Cursor c = MainDbProvider.query(query);

        try {
            final List<OrgStructureName> _result = new ArrayList<OrgStructureName>();
            final String[] listCol = c.getColumnNames();
            final int idx_mId = MainDbProvider.getColumnIndex(listCol, "Id");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mLevelName = MainDbProvider.getColumnIndex(listCol, "Lvl");
            //noinspection WhileLoopReplaceableByForEach
            while (c.moveToNext()) {
                final OrgStructureName _item;
                _item = new OrgStructureName();
                final String _tmpmId;
                if (c.isNull(idx_mId)) {
                    _tmpmId = null;
                } else {
                    _tmpmId = c.getString(idx_mId);
                }
                _item.mId = _tmpmId;
                final String _tmpMName;
                if (c.isNull(idx_mName)) {
                    _tmpMName = null;
                } else {
                    _tmpMName = c.getString(idx_mName);
                }
                _item.mName = _tmpMName;
                final String _tmpMLevelName;
                if (c.isNull(idx_mLevelName)) {
                    _tmpMLevelName = null;
                } else {
                    _tmpMLevelName = c.getString(idx_mLevelName);
                }
                _item.mLvlName = _tmpMLevelName;
                _result.add(_item);
            }
            // The list is wrapped read-only, so add or remove on the result throws
            // UnsupportedOperationException. Only this method held the backing list, so nothing
            // else can change it after return.
            return Collections.unmodifiableList(_result);
        } finally {
            c.close();
        }
    }

    /**
     * Returns the category whose name sorts first among those the query admits, or null when none
     * qualifies. A category qualifies when it has at least one item row, has no required
     * (IsOptional = 0) item of ItemTypeId 0, has no item of type 2 or 3, and does not have both a
     * type 0 or 1 item and a type 4 item. DISTINCT folds the duplicate rows the join makes for
     * categories with several items.
     */
    @Override
    public EventCategory getDefaultWithoutTTCategory() {
        // In the last NOT EXISTS, warehouses is 1 = (ItemTypeId of a type 4 item). That is 1 = 4,
        // i.e. 0, when such an item exists, and NULL when none does, so IS NOT NULL only tests
        // whether a type 4 item exists. others counts type 0 and 1 items. Example: items {1, 4}
        // give others 1 and warehouses 0, so the category is excluded; items {1} give warehouses
        // NULL, so it stays. A DefaultColor of 0 is swapped for -30107 in SQL.
        final String _sql = "SELECT DISTINCT " +
                "c.EventCategoryId, c.Name, " +
                "CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, " +
                "c.IsPrivate, c.Status FROM tblEventCategories c INNER JOIN tblEventCategoryItems i ON c.EventCategoryId = i.EventCategoryId WHERE NOT EXISTS( SELECT EventCategoryId FROM tblEventCategoryItems WHERE EventCategoryId = i.EventCategoryId AND ItemTypeId = 0 AND IsOptional = 0) AND i.EventCategoryId NOT IN( SELECT EventCategoryId FROM tblEventCategoryItems WHERE ItemTypeId = 2 OR ItemTypeId = 3)  AND NOT EXISTS ( SELECT 1 FROM ( SELECT count(ItemTypeId) others, 1 = ( SELECT inn.ItemTypeId FROM tblEventCategoryItems inn WHERE inn.EventCategoryId = c.EventCategoryId AND inn.ItemTypeId = 4 ) warehouses FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId AND (ItemTypeId = 0 OR ItemTypeId = 1) ) i WHERE i.others > 0 AND i.warehouses IS NOT NULL )  ORDER BY c.Name COLLATE LOCALIZED ASC";

        try (final Cursor c = MainDbProvider.query(_sql)) {
            // Only the first row is mapped. ORDER BY c.Name COLLATE LOCALIZED makes that the
            // category whose name sorts first under the device locale.
            if (c.moveToFirst()) {
                final String[] listCol = c.getColumnNames();
                final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
                final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
                // DefaultColor already carries the substitution made in SQL, so a stored 0 reaches
                // mColor as -30107.
                final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
                final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
                final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
                EventCategory _item;
                final String _tmpmCategoryId23;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId23 = null;
                } else {
                    _tmpmCategoryId23 = c.getString(idx_mCategoryId);
                }
                final String _tmpmName23;
                if (c.isNull(idx_mName)) {
                    _tmpmName23 = null;
                } else {
                    _tmpmName23 = c.getString(idx_mName);
                }
                final int _tmpmColor23;
                _tmpmColor23 = c.getInt(idx_mColor);
                final boolean _tmpmIsPrivate23;
                // IsPrivate is a numeric flag: 0 gives false and any other value gives true.
                final long _tmp_mIsPrivate23;
                _tmp_mIsPrivate23 = c.getLong(idx_mIsPrivate);
                _tmpmIsPrivate23 = _tmp_mIsPrivate23 != 0;
                final int _tmpmStatus23;
                _tmpmStatus23 = c.getInt(idx_mStatus);
                _item = new EventCategory();
                _item.mCategoryId = _tmpmCategoryId23;
                _item.mName = _tmpmName23;
                _item.mColor = _tmpmColor23;
                _item.mIsPrivate = _tmpmIsPrivate23;
                _item.mStatus = _tmpmStatus23;
                return _item;
            } else {
                return null;
            }
        }
    }

    /**
     * Looks up one category by id and returns null when no row has that id. The id is bound as ?1
     * rather than joined into the SQL text, and no Status filter applies, so a category of any
     * status can be returned.
     */
    @Override
    public EventCategory getEventCategory(String eventCategoryId) {
        // The same CASE on DefaultColor as the list queries gives the same mColor whichever method
        // loaded the category.
        final String _sql = "SELECT EventCategoryId,Name,CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor,IsPrivate,Status FROM tblEventCategories WHERE EventCategoryId=?1";

        try (final Cursor c = MainDbProvider.query(_sql, eventCategoryId)) {
            if (c.moveToFirst()) {
                final String[] listCol = c.getColumnNames();
                final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
                final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
                final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
                final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
                final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
                EventCategory _item;
                final String _tmpmCategoryId22;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId22 = null;
                } else {
                    _tmpmCategoryId22 = c.getString(idx_mCategoryId);
                }
                final String _tmpmName22;
                if (c.isNull(idx_mName)) {
                    _tmpmName22 = null;
                } else {
                    _tmpmName22 = c.getString(idx_mName);
                }
                final int _tmpmColor22;
                _tmpmColor22 = c.getInt(idx_mColor);
                final boolean _tmpmIsPrivate22;
                final long _tmp_mIsPrivate22;
                _tmp_mIsPrivate22 = c.getLong(idx_mIsPrivate);
                _tmpmIsPrivate22 = _tmp_mIsPrivate22 != 0;
                final int _tmpmStatus22;
                _tmpmStatus22 = c.getInt(idx_mStatus);
                _item = new EventCategory();
                _item.mCategoryId = _tmpmCategoryId22;
                _item.mName = _tmpmName22;
                _item.mColor = _tmpmColor22;
                _item.mIsPrivate = _tmpmIsPrivate22;
                _item.mStatus = _tmpmStatus22;
                return _item;
            } else {
                return null;
            }
        }
    }

    /**
     * Lists categories, sorted by localized name, that meet four conditions. They have no item of
     * either given type, have at least one event type and at least one item, and do not have both
     * a type 0 or 1 item and a type 4 item. Passing the same value twice excludes just that one
     * type.
     */
    @Override
    public List<EventCategory> getCategories(int itemTypeId1, int itemTypeId2) {
        // Every condition is a correlated EXISTS or NOT EXISTS on c.EventCategoryId, and
        // tblEventCategories is the only table in FROM. Rows are never multiplied, so this query
        // needs no DISTINCT.
        final String _sql = "SELECT c.EventCategoryId, c.Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, c.IsPrivate, c.Status FROM tblEventCategories c WHERE NOT EXISTS ( SELECT 1 FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (?1, ?2) ) AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) AND EXISTS (SELECT 1 from tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId)  AND NOT EXISTS ( SELECT 1 FROM ( SELECT count(ItemTypeId) others, 1 = ( SELECT inn.ItemTypeId FROM tblEventCategoryItems inn WHERE inn.EventCategoryId = c.EventCategoryId AND inn.ItemTypeId = 4 ) warehouses FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId AND (ItemTypeId = 0 OR ItemTypeId = 1) ) i WHERE i.others > 0 AND i.warehouses IS NOT NULL )  ORDER BY c.Name COLLATE LOCALIZED ASC";

        // itemTypeId1 and itemTypeId2 bind in order to ?1 and ?2 in the IN list.
        try (final Cursor c = MainDbProvider.query(_sql, itemTypeId1, itemTypeId2)) {
            final List<EventCategory> _result = new ArrayList<EventCategory>();
            final String[] listCol = c.getColumnNames();
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            //noinspection WhileLoopReplaceableByForEach
            while (c.moveToNext()) {
                final EventCategory _item;
                _item = new EventCategory();
                final String _tmpmCategoryId;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId = null;
                } else {
                    _tmpmCategoryId = c.getString(idx_mCategoryId);
                }
                _item.mCategoryId = _tmpmCategoryId;
                final String _tmpmName;
                if (c.isNull(idx_mName)) {
                    _tmpmName = null;
                } else {
                    _tmpmName = c.getString(idx_mName);
                }
                _item.mName = _tmpmName;
                final int _tmpmColor;
                _tmpmColor = c.getInt(idx_mColor);
                _item.mColor = _tmpmColor;
                final boolean _tmpmIsPrivate;
                final long _tmp_mIsPrivate;
                _tmp_mIsPrivate = c.getLong(idx_mIsPrivate);
                _tmpmIsPrivate = _tmp_mIsPrivate != 0;
                _item.mIsPrivate = _tmpmIsPrivate;
                final int _tmpmStatus;
                _tmpmStatus = c.getInt(idx_mStatus);
                _item.mStatus = _tmpmStatus;
                _result.add(_item);
            }

            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Lists categories, sorted by localized name, that have a required (IsOptional = 0) item of
     * itemTypeId, no item of ttTypeId1 or ttTypeId2, and at least one event type. Categories that
     * have both a type 0 or 1 item and a type 4 item are left out, using the same test as the
     * other category queries.
     */
    @Override
    public List<EventCategory> getCategoriesAuditTerritory(int itemTypeId, int ttTypeId1, int ttTypeId2) {
        // EventCategoryId and Status are qualified with c and given plain aliases, because
        // tblEventCategoryItems joined as ci has columns with the same names. The aliases are what
        // getColumnIndex looks up below.
        final String _sql = "SELECT c.EventCategoryId EventCategoryId, " +
                "Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, " +
                "IsPrivate, c.Status Status FROM tblEventCategories c INNER JOIN tblEventCategoryItems ci ON c.EventCategoryId = ci.EventCategoryId WHERE ci.ItemTypeId = ?1 AND ci.IsOptional = 0 AND NOT EXISTS (SELECT 1 FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (?2, ?3) ) AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId)  AND NOT EXISTS ( SELECT 1 FROM ( SELECT count(ItemTypeId) others, 1 = ( SELECT inn.ItemTypeId FROM tblEventCategoryItems inn WHERE inn.EventCategoryId = c.EventCategoryId AND inn.ItemTypeId = 4 ) warehouses FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId AND (ItemTypeId = 0 OR ItemTypeId = 1) ) i WHERE i.others > 0 AND i.warehouses IS NOT NULL )  ORDER BY c.Name COLLATE LOCALIZED ASC";

        // Arguments bind in order: itemTypeId to ?1, ttTypeId1 to ?2 and ttTypeId2 to ?3.
        try (final Cursor c = MainDbProvider.query(_sql, itemTypeId, ttTypeId1, ttTypeId2)) {
            final List<EventCategory> _result = new ArrayList<>();
            final String[] listCol = c.getColumnNames();
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            //noinspection WhileLoopReplaceableByForEach
            while (c.moveToNext()) {
                final EventCategory _item;
                _item = new EventCategory();
                final String _tmpmCategoryId;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId = null;
                } else {
                    _tmpmCategoryId = c.getString(idx_mCategoryId);
                }
                _item.mCategoryId = _tmpmCategoryId;
                final String _tmpmName;
                if (c.isNull(idx_mName)) {
                    _tmpmName = null;
                } else {
                    _tmpmName = c.getString(idx_mName);
                }
                _item.mName = _tmpmName;
                final int _tmpmColor;
                _tmpmColor = c.getInt(idx_mColor);
                _item.mColor = _tmpmColor;
                final boolean _tmpmIsPrivate;
                final long _tmp_mIsPrivate;
                _tmp_mIsPrivate = c.getLong(idx_mIsPrivate);
                _tmpmIsPrivate = _tmp_mIsPrivate != 0;
                _item.mIsPrivate = _tmpmIsPrivate;
                final int _tmpmStatus;
                _tmpmStatus = c.getInt(idx_mStatus);
                _item.mStatus = _tmpmStatus;
                _result.add(_item);
            }

            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Returns the category whose name sorts first among those with a required item of itemTypeId,
     * no item of ttTypeId1 or ttTypeId2, and at least one event type, or null when none qualifies.
     * Its SQL has no clause on type 4 items, unlike getCategoriesAuditTerritory. The category
     * returned here is therefore not always one that the list method returns.
     */
    @Override
    public EventCategory getDefaultCategoryAuditTerritory(int itemTypeId, int ttTypeId1, int ttTypeId2) {
        final String _sql = "SELECT c.EventCategoryId EventCategoryId, Name, " +
                "CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, " +
                "IsPrivate, c.Status Status FROM tblEventCategories c INNER JOIN tblEventCategoryItems ci ON c.EventCategoryId = ci.EventCategoryId WHERE ci.ItemTypeId = ?1 AND ci.IsOptional = 0 AND NOT EXISTS (SELECT 1 FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (?2, ?3) ) AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId)  ORDER BY c.Name COLLATE LOCALIZED ASC";

        try (final Cursor c = MainDbProvider.query(_sql, itemTypeId, ttTypeId1, ttTypeId2)) {
            // moveToFirst decides between a category and null, and later rows are never read.
            if (c.moveToFirst()) {
                final String[] listCol = c.getColumnNames();
                final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
                final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
                final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
                final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
                final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
                EventCategory _item;
                final String _tmpmCategoryId27;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId27 = null;
                } else {
                    _tmpmCategoryId27 = c.getString(idx_mCategoryId);
                }
                final String _tmpmName27;
                if (c.isNull(idx_mName)) {
                    _tmpmName27 = null;
                } else {
                    _tmpmName27 = c.getString(idx_mName);
                }
                final int _tmpmColor27;
                _tmpmColor27 = c.getInt(idx_mColor);
                final boolean _tmpmIsPrivate27;
                final long _tmp_mIsPrivate27;
                _tmp_mIsPrivate27 = c.getLong(idx_mIsPrivate);
                _tmpmIsPrivate27 = _tmp_mIsPrivate27 != 0;
                final int _tmpmStatus27;
                _tmpmStatus27 = c.getInt(idx_mStatus);
                _item = new EventCategory();
                _item.mCategoryId = _tmpmCategoryId27;
                _item.mName = _tmpmName27;
                _item.mColor = _tmpmColor27;
                _item.mIsPrivate = _tmpmIsPrivate27;
                _item.mStatus = _tmpmStatus27;
                return _item;
            } else {
                return null;
            }
        }
    }

    /**
     * Lists categories, ordered by localized name, whose items are exactly one each of ItemTypeId
     * 0, 2 and 3 and which have at least one event type.
     */
    @Override
    public List<EventCategory> getCategoriesAuditTa() {
        // The inner query keeps item rows of types 0, 2 and 3, requires the category's total item
        // count to be 3, and HAVING demands 3 distinct types among the kept rows. Example: items
        // {0, 2, 3} pass; {0, 2, 3, 1} fail the total of 3; {0, 0, 2} and {0, 2, 2} fail the
        // distinct count.
        final String _sql = "SELECT EventCategoryId, Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, IsPrivate, Status FROM tblEventCategories c WHERE EXISTS ( SELECT i.EventCategoryId FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (0, 2, 3) AND (SELECT count(*) FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId)=3 GROUP BY i.EventCategoryId HAVING COUNT(DISTINCT ItemTypeId) = 3 ) " +
                "AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) " +
                "ORDER BY c.Name COLLATE LOCALIZED ASC";

        // The SQL is fixed and takes no arguments, so neither the placeholder check nor any
        // binding is needed.
        try (final Cursor c = MainDbProvider.query(_sql)) {
            final List<EventCategory> _result = new ArrayList<EventCategory>();
            final String[] listCol = c.getColumnNames();
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            //noinspection WhileLoopReplaceableByForEach
            while (c.moveToNext()) {
                final EventCategory _item;
                _item = new EventCategory();
                final String _tmpmCategoryId;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId = null;
                } else {
                    _tmpmCategoryId = c.getString(idx_mCategoryId);
                }
                _item.mCategoryId = _tmpmCategoryId;
                final String _tmpmName;
                if (c.isNull(idx_mName)) {
                    _tmpmName = null;
                } else {
                    _tmpmName = c.getString(idx_mName);
                }
                _item.mName = _tmpmName;
                final int _tmpmColor;
                _tmpmColor = c.getInt(idx_mColor);
                _item.mColor = _tmpmColor;
                final boolean _tmpmIsPrivate;
                final long _tmp_mIsPrivate;
                _tmp_mIsPrivate = c.getLong(idx_mIsPrivate);
                _tmpmIsPrivate = _tmp_mIsPrivate != 0;
                _item.mIsPrivate = _tmpmIsPrivate;
                final int _tmpmStatus;
                _tmpmStatus = c.getInt(idx_mStatus);
                _item.mStatus = _tmpmStatus;
                _result.add(_item);
            }
            // The result is returned read-only; an empty result gives an empty list.
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Runs the same category filter as getCategoriesAuditTa and returns only the first row, the
     * qualifying category whose name sorts first. Returns null when no category has exactly one
     * item each of types 0, 2 and 3.
     */
    @Override
    public EventCategory getDefaultCategoryAuditTa() {
        final String _sql = "SELECT " +
                "EventCategoryId, Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, IsPrivate, Status FROM tblEventCategories c " +
                "WHERE EXISTS ( SELECT i.EventCategoryId FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (0, 2, 3) AND (SELECT count(*) FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId)=3 GROUP BY i.EventCategoryId HAVING COUNT(DISTINCT ItemTypeId) = 3 ) " +
                "AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) " +
                "ORDER BY c.Name COLLATE LOCALIZED ASC";

        try (final Cursor c = MainDbProvider.query(_sql)) {
            // Only the first row is used, so several qualifying categories still give one result.
            if (c.moveToFirst()) {
                final String[] listCol = c.getColumnNames();
                final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
                final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
                final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
                final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
                final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
                EventCategory _item;
                final String _tmpmCategoryId28;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId28 = null;
                } else {
                    _tmpmCategoryId28 = c.getString(idx_mCategoryId);
                }
                final String _tmpmName28;
                if (c.isNull(idx_mName)) {
                    _tmpmName28 = null;
                } else {
                    _tmpmName28 = c.getString(idx_mName);
                }
                final int _tmpmColor28;
                _tmpmColor28 = c.getInt(idx_mColor);
                final boolean _tmpmIsPrivate28;
                final long _tmp_mIsPrivate28;
                _tmp_mIsPrivate28 = c.getLong(idx_mIsPrivate);
                _tmpmIsPrivate28 = _tmp_mIsPrivate28 != 0;
                final int _tmpmStatus28;
                _tmpmStatus28 = c.getInt(idx_mStatus);
                _item = new EventCategory();
                _item.mCategoryId = _tmpmCategoryId28;
                _item.mName = _tmpmName28;
                _item.mColor = _tmpmColor28;
                _item.mIsPrivate = _tmpmIsPrivate28;
                _item.mStatus = _tmpmStatus28;
                return _item;
            } else {
                return null;
            }
        }
    }

    /**
     * Lists every category admitted by the same SQL as getDefaultWithoutTTCategory, which differs
     * only in whitespace. On the same data, the category that method returns is the first element
     * of this list.
     */
    @Override
    public List<EventCategory> getCategoriesVisitWithoutTt() {
        // The NOT IN subquery is not tied to the joined row. It removes a category as soon as any
        // of its items has type 2 or 3. DISTINCT gives one row per category even when several of
        // its item rows survive the join.
        final String _sql = "SELECT DISTINCT " +
                "c.EventCategoryId, c.Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, c.IsPrivate, c.Status FROM tblEventCategories c " +
                "INNER JOIN tblEventCategoryItems i ON c.EventCategoryId = i.EventCategoryId " +
                "WHERE NOT EXISTS( SELECT EventCategoryId FROM tblEventCategoryItems WHERE EventCategoryId = i.EventCategoryId AND ItemTypeId = 0 AND IsOptional = 0) " +
                "AND i.EventCategoryId NOT IN( SELECT EventCategoryId FROM tblEventCategoryItems WHERE ItemTypeId = 2 OR ItemTypeId = 3) " +
                " AND NOT EXISTS ( SELECT 1 FROM ( SELECT count(ItemTypeId) others, 1 = ( SELECT inn.ItemTypeId FROM tblEventCategoryItems inn WHERE inn.EventCategoryId = c.EventCategoryId AND inn.ItemTypeId = 4 ) warehouses FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId AND (ItemTypeId = 0 OR ItemTypeId = 1) ) i WHERE i.others > 0 AND i.warehouses IS NOT NULL )  " +
                "ORDER BY c.Name COLLATE LOCALIZED ASC";

        try (final Cursor c = MainDbProvider.query(_sql)) {
            final List<EventCategory> _result = new ArrayList<EventCategory>();
            final String[] listCol = c.getColumnNames();
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            //noinspection WhileLoopReplaceableByForEach
            while (c.moveToNext()) {
                final EventCategory _item;
                _item = new EventCategory();
                final String _tmpmCategoryId;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId = null;
                } else {
                    _tmpmCategoryId = c.getString(idx_mCategoryId);
                }
                _item.mCategoryId = _tmpmCategoryId;
                final String _tmpmName;
                if (c.isNull(idx_mName)) {
                    _tmpmName = null;
                } else {
                    _tmpmName = c.getString(idx_mName);
                }
                _item.mName = _tmpmName;
                final int _tmpmColor;
                _tmpmColor = c.getInt(idx_mColor);
                _item.mColor = _tmpmColor;
                final boolean _tmpmIsPrivate;
                final long _tmp_mIsPrivate;
                _tmp_mIsPrivate = c.getLong(idx_mIsPrivate);
                _tmpmIsPrivate = _tmp_mIsPrivate != 0;
                _item.mIsPrivate = _tmpmIsPrivate;
                final int _tmpmStatus;
                _tmpmStatus = c.getInt(idx_mStatus);
                _item.mStatus = _tmpmStatus;
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Lists the categories whose item signature equals that of eventCategoryId, the given category
     * included. The signature is group_concat of ItemTypeId || IsMultiSelect per category; for
     * example, items (type 0, multi 1) and (type 2, multi 0) give "01,20". A category with no
     * items has no signature, the scalar subquery is NULL, == NULL is never true, and the list is
     * empty.
     */
    @Override
    public List<EventCategory> getCategoriesVisitForClone(String eventCategoryId) {
        // There is no ORDER BY here, so unlike the other category lists the result is not sorted
        // by name.
        final String _sql = "WITH EventCharacteristics AS ( SELECT eci.EventCategoryId, group_concat( eci.ItemTypeId || eci.IsMultiSelect ) characteristics FROM tblEventCategoryItems eci GROUP BY eci.EventCategoryId ) SELECT c.EventCategoryId, c.Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, c.IsPrivate, c.Status FROM tblEventCategories c INNER JOIN EventCharacteristics ec ON c.EventCategoryId = ec.EventCategoryId WHERE ec.characteristics == ( SELECT characteristics FROM EventCharacteristics WHERE EventCategoryId = ?1)";

        // eventCategoryId is bound once as ?1 and used only inside the scalar subquery that picks
        // the signature to compare against.
        try (final Cursor c = MainDbProvider.query(_sql, eventCategoryId)) {
            final List<EventCategory> _result = new ArrayList<EventCategory>();
            final String[] listCol = c.getColumnNames();
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            //noinspection WhileLoopReplaceableByForEach
            while (c.moveToNext()) {
                final EventCategory _item;
                _item = new EventCategory();
                final String _tmpmCategoryId;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId = null;
                } else {
                    _tmpmCategoryId = c.getString(idx_mCategoryId);
                }
                _item.mCategoryId = _tmpmCategoryId;
                final String _tmpmName;
                if (c.isNull(idx_mName)) {
                    _tmpmName = null;
                } else {
                    _tmpmName = c.getString(idx_mName);
                }
                _item.mName = _tmpmName;
                final int _tmpmColor;
                _tmpmColor = c.getInt(idx_mColor);
                _item.mColor = _tmpmColor;
                final boolean _tmpmIsPrivate;
                final long _tmp_mIsPrivate;
                _tmp_mIsPrivate = c.getLong(idx_mIsPrivate);
                _tmpmIsPrivate = _tmp_mIsPrivate != 0;
                _item.mIsPrivate = _tmpmIsPrivate;
                final int _tmpmStatus;
                _tmpmStatus = c.getInt(idx_mStatus);
                _item.mStatus = _tmpmStatus;
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Maps every row of the caller's query to an EventItemModel. OL_Id, EventItemType and LastSold
     * are read as numbers with no NULL test, and eventExecuted becomes a boolean by comparison
     * with zero.
     */
    @Override
    public List<EventItemModel> getEventItemModels(String query) {
        // The placeholder guard comes first, so a query still holding a :name: marker throws
        // before it opens a cursor.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (final Cursor c = MainDbProvider.query(query)) {
            final List<EventItemModel> _result = new ArrayList<EventItemModel>();
            final String[] listCol = c.getColumnNames();
            // Java fields and column aliases differ: OL_Id fills ol_Id, DecisionMakerId fills
            // attendeesId, EventItemType fills itemType, Address fills itemAddress and
            // AttendeesMap fills attendeesString.
            final int idx_mId = MainDbProvider.getColumnIndex(listCol, "OL_Id");
            final int idx_mAttendeesId = MainDbProvider.getColumnIndex(listCol, "DecisionMakerId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mType = MainDbProvider.getColumnIndex(listCol, "EventItemType");
            final int idx_mAddress = MainDbProvider.getColumnIndex(listCol, "Address");
            final int idx_mAttendeesString = MainDbProvider.getColumnIndex(listCol, "AttendeesMap");
            final int idx_mEventExecuted = MainDbProvider.getColumnIndex(listCol, "eventExecuted");
            final int idx_mLastSold = MainDbProvider.getColumnIndex(listCol, "LastSold");
            // Each row becomes a new model. The loop ends when moveToNext passes the last row, and
            // an empty result gives an empty list.
            while (c.moveToNext()) {
                final EventItemModel _item;
                final long _tmpOlId;
                _tmpOlId = c.getLong(idx_mId);
                final String _tmpmAttendeesId;
                if (c.isNull(idx_mAttendeesId)) {
                    _tmpmAttendeesId = null;
                } else {
                    _tmpmAttendeesId = c.getString(idx_mAttendeesId);
                }
                final String _tmpmName;
                if (c.isNull(idx_mName)) {
                    _tmpmName = null;
                } else {
                    _tmpmName = c.getString(idx_mName);
                }
                final int _tmpmType;
                _tmpmType = c.getInt(idx_mType);
                final String _tmpmAddress;
                if (c.isNull(idx_mAddress)) {
                    _tmpmAddress = null;
                } else {
                    _tmpmAddress = c.getString(idx_mAddress);
                }
                final String _tmpmAttendeesString;
                if (c.isNull(idx_mAttendeesString)) {
                    _tmpmAttendeesString = null;
                } else {
                    _tmpmAttendeesString = c.getString(idx_mAttendeesString);
                }
                final boolean _tmpmExecuted;
                final long _tmp_mExecuted;
                _tmp_mExecuted = c.getLong(idx_mEventExecuted);
                _tmpmExecuted = _tmp_mExecuted != 0;
                final int _tmpmLastSold;
                _tmpmLastSold = c.getInt(idx_mLastSold);
                _item = new EventItemModel();
                _item.ol_Id = _tmpOlId;
                _item.attendeesId = _tmpmAttendeesId;
                _item.name = _tmpmName;
                _item.itemType = _tmpmType;
                _item.itemAddress = _tmpmAddress;
                _item.attendeesString = _tmpmAttendeesString;
                _item.eventExecuted = _tmpmExecuted;
                _item.lastSold = _tmpmLastSold;
                _result.add(_item);
            }

            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Maps only the first row of the caller's query to an EventWarehouseEntity, or returns null
     * when there is no row.
     */
    @Override
    public EventWarehouseEntity getEventWarehouseEntity(String query) {
        // The query is rejected with IllegalArgumentException before it runs if any :name: marker
        // is left unreplaced.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (final Cursor c = MainDbProvider.query(query)) {
            if (c.moveToFirst()) {
                final String[] listCol = c.getColumnNames();
                final int idx_mW_Id = MainDbProvider.getColumnIndex(listCol, "POSW_ID");
                final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
                final int idx_mAddress = MainDbProvider.getColumnIndex(listCol, "Address");
                final int idx_hasExecution = MainDbProvider.getColumnIndex(listCol, "hasExecution");
                EventWarehouseEntity _item;
                final String _tmpmWId17;
                if (c.isNull(idx_mW_Id)) {
                    _tmpmWId17 = null;
                } else {
                    _tmpmWId17 = c.getString(idx_mW_Id);
                }
                final String _tmpmName17;
                if (c.isNull(idx_mName)) {
                    _tmpmName17 = null;
                } else {
                    _tmpmName17 = c.getString(idx_mName);
                }
                final String _tmpmAddress17;
                if (c.isNull(idx_mAddress)) {
                    _tmpmAddress17 = null;
                } else {
                    _tmpmAddress17 = c.getString(idx_mAddress);
                }
                // hasExecution has three states: NULL stays null, 0 becomes false and any other
                // value becomes true. For example, a stored 2 yields true. Code that unboxes
                // hasExecution must handle null.
                final Boolean _tmpmHasExecution17;
                final Long _tmp_mHasExecution17;
                if (c.isNull(idx_hasExecution)) {
                    _tmp_mHasExecution17 = null;
                } else {
                    _tmp_mHasExecution17 = c.getLong(idx_hasExecution);
                }
                // The null test comes first because comparing a null Long with != 0 would unbox it
                // and throw NullPointerException.
                _tmpmHasExecution17 = _tmp_mHasExecution17 == null ? null : _tmp_mHasExecution17 != 0;
                _item = new EventWarehouseEntity();
                _item.mW_Id = _tmpmWId17;
                _item.mName = _tmpmName17;
                _item.mAddress = _tmpmAddress17;
                _item.hasExecution = _tmpmHasExecution17;
                return _item;
            } else {
                return null;
            }
        }
    }

    /**
     * Uses the same pattern as getEventEntitys: one cursor, put on its first row here, walked by
     * next() and closed only by the ResultSet's close(). Each row becomes an EventWarehouseEntity
     * on demand, with the same three-state hasExecution rule as the single-row method.
     */
    @Override
    public ResultSet<EventWarehouseEntity> getEventWarehouseEntitys(String query) {
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        final Cursor c = MainDbProvider.query(query);
        // Without this call the cursor would sit before the first row. hasNext() would report a
        // row, and next() would try to read before the first row.
        c.moveToFirst();
        return new ResultSet<EventWarehouseEntity>() {

            // Column positions are resolved once per ResultSet, from the names the cursor reports
            // when the ResultSet is built.
            final String[] listCol = c.getColumnNames();

            final int idx_mW_Id = MainDbProvider.getColumnIndex(listCol, "POSW_ID");

            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");

            final int idx_mAddress = MainDbProvider.getColumnIndex(listCol, "Address");

            final int idx_hasExecution = MainDbProvider.getColumnIndex(listCol, "hasExecution");

            @Override
            public Iterator<EventWarehouseEntity> iterator() {
                // Every iterator from this ResultSet shares the one cursor, and so shares its
                // position.
                return new Iterator<EventWarehouseEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public EventWarehouseEntity next() {
                        EventWarehouseEntity _item;
                        final String _tmpmWId18;
                        if (c.isNull(idx_mW_Id)) {
                            _tmpmWId18 = null;
                        } else {
                            _tmpmWId18 = c.getString(idx_mW_Id);
                        }
                        final String _tmpmName18;
                        if (c.isNull(idx_mName)) {
                            _tmpmName18 = null;
                        } else {
                            _tmpmName18 = c.getString(idx_mName);
                        }
                        final String _tmpmAddress18;
                        if (c.isNull(idx_mAddress)) {
                            _tmpmAddress18 = null;
                        } else {
                            _tmpmAddress18 = c.getString(idx_mAddress);
                        }
                        final Boolean _tmpmHasExecution18;
                        final Long _tmp_mHasExecution18;
                        if (c.isNull(idx_hasExecution)) {
                            _tmp_mHasExecution18 = null;
                        } else {
                            _tmp_mHasExecution18 = c.getLong(idx_hasExecution);
                        }
                        // As in the single-row method, the null test guards the unboxing: NULL
                        // gives null, 0 gives false and anything else gives true.
                        _tmpmHasExecution18 = _tmp_mHasExecution18 == null ? null : _tmp_mHasExecution18 != 0;
                        _item = new EventWarehouseEntity();
                        _item.mW_Id = _tmpmWId18;
                        _item.mName = _tmpmName18;
                        _item.mAddress = _tmpmAddress18;
                        _item.hasExecution = _tmpmHasExecution18;
                        // The cursor advances only after the current row is copied. Once the final
                        // row has been returned, hasNext() sees after-last.
                        c.moveToNext();
                        return _item;
                    }
                };
            }

            @Override
            public void close() {
                if (!c.isClosed())
                    c.close();
            }
        };
    }

    /**
     * Maps every row of the caller's query into EventAttendeesAndSessionsModel. Coordinates,
     * Inaccessible and the three flags are boxed types, so a NULL column stays null. Item_Id,
     * ItemTypeId and SyncStatus are primitives, so a NULL there is not kept as null.
     */
    @Override
    public List<EventAttendeesAndSessionsModel> getEventAttendeesAndSessionsModels(String query) {
        // This guard protects caller-built SQL. An unreplaced :name: marker throws
        // IllegalArgumentException before any row is read.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (final Cursor c = MainDbProvider.query(query)) {
            final List<EventAttendeesAndSessionsModel> _result = new ArrayList<EventAttendeesAndSessionsModel>();
            final String[] listCol = c.getColumnNames();
            final int idx_mAttendeeId = MainDbProvider.getColumnIndex(listCol, "DecisionMakerId");
            final int idx_mAttendeeName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mAttendeeBirthday = MainDbProvider.getColumnIndex(listCol, "Birthday");
            // Item_Id is read as a long into olId, and ItemTypeId fills itemType. Renaming either
            // side means the query alias and this lookup must still agree.
            final int idx_mOlId = MainDbProvider.getColumnIndex(listCol, "Item_Id");
            final int idx_mSessionId = MainDbProvider.getColumnIndex(listCol, "SessionId");
            final int idx_mBeginDateTime = MainDbProvider.getColumnIndex(listCol, "BeginDateTime");
            final int idx_mItemName = MainDbProvider.getColumnIndex(listCol, "ItemName");
            final int idx_mType = MainDbProvider.getColumnIndex(listCol, "ItemTypeId");
            final int idx_mSessionLatitude = MainDbProvider.getColumnIndex(listCol, "SessionLatitude");
            final int idx_mSessionLongitude = MainDbProvider.getColumnIndex(listCol, "SessionLongitude");
            final int idx_mAttendeesNames = MainDbProvider.getColumnIndex(listCol, "AttendeesNames");
            final int idx_mInaccessible = MainDbProvider.getColumnIndex(listCol, "Inaccessible");
            final int idx_mHasEventGpsData = MainDbProvider.getColumnIndex(listCol, "HasEventGpsData");
            final int idx_mHasOutletGpsData = MainDbProvider.getColumnIndex(listCol, "HasOutletGpsData");
            final int idx_mCanEditSession = MainDbProvider.getColumnIndex(listCol, "canEditSession");
            final int idx_mSyncStatus = MainDbProvider.getColumnIndex(listCol, "SyncStatus");
            while (c.moveToNext()) {
                final EventAttendeesAndSessionsModel _item;
                final String _tmpmAttendeeId18;
                if (c.isNull(idx_mAttendeeId)) {
                    _tmpmAttendeeId18 = null;
                } else {
                    _tmpmAttendeeId18 = c.getString(idx_mAttendeeId);
                }
                final String _tmpmAttendeeName18;
                if (c.isNull(idx_mAttendeeName)) {
                    _tmpmAttendeeName18 = null;
                } else {
                    _tmpmAttendeeName18 = c.getString(idx_mAttendeeName);
                }
                final String _tmpmAttendeeBirthday18;
                if (c.isNull(idx_mAttendeeBirthday)) {
                    _tmpmAttendeeBirthday18 = null;
                } else {
                    _tmpmAttendeeBirthday18 = c.getString(idx_mAttendeeBirthday);
                }
                final long _tmpmOlId18;
                _tmpmOlId18 = c.getLong(idx_mOlId);
                final String _tmpmSessionId18;
                if (c.isNull(idx_mSessionId)) {
                    _tmpmSessionId18 = null;
                } else {
                    _tmpmSessionId18 = c.getString(idx_mSessionId);
                }
                final String _tmpmBeginDateTime18;
                if (c.isNull(idx_mBeginDateTime)) {
                    _tmpmBeginDateTime18 = null;
                } else {
                    _tmpmBeginDateTime18 = c.getString(idx_mBeginDateTime);
                }
                final String _tmpmItemName18;
                if (c.isNull(idx_mItemName)) {
                    _tmpmItemName18 = null;
                } else {
                    _tmpmItemName18 = c.getString(idx_mItemName);
                }
                final int _tmpmType18;
                _tmpmType18 = c.getInt(idx_mType);
                // Latitude and longitude are boxed Double. A session with no position yields null
                // instead of a number, so callers can tell a missing coordinate from a real one.
                final Double _tmpmSessionLatitude18;
                final Double _tmp_mSessionLatitude18;
                if (c.isNull(idx_mSessionLatitude)) {
                    _tmp_mSessionLatitude18 = null;
                } else {
                    _tmp_mSessionLatitude18 = c.getDouble(idx_mSessionLatitude);
                }
                _tmpmSessionLatitude18 = _tmp_mSessionLatitude18;

                final Double _tmpmSessionLongitude18;
                final Double _tmp_mSessionLongitude18;
                if (c.isNull(idx_mSessionLongitude)) {
                    _tmp_mSessionLongitude18 = null;
                } else {
                    _tmp_mSessionLongitude18 = c.getDouble(idx_mSessionLongitude);
                }
                _tmpmSessionLongitude18 = _tmp_mSessionLongitude18;

                final String _tmpmAttendeesNames18;
                if (c.isNull(idx_mAttendeesNames)) {
                    _tmpmAttendeesNames18 = null;
                } else {
                    _tmpmAttendeesNames18 = c.getString(idx_mAttendeesNames);
                }
                // Inaccessible is a nullable Integer: NULL stays null, and otherwise the int value
                // is kept unchanged.
                final Integer _tmpmInaccessible18;
                if (c.isNull(idx_mInaccessible)) {
                    _tmpmInaccessible18 = null;
                } else {
                    _tmpmInaccessible18 = c.getInt(idx_mInaccessible);
                }
                // This flag has three states: NULL gives null, 0 gives false and any other number
                // gives true. HasOutletGpsData and canEditSession below use the same rule, with
                // the null test ahead of unboxing.
                final Boolean _tmpmHasEventGpsData18;
                final Long _tmp_mHasEventGpsData18;
                if (c.isNull(idx_mHasEventGpsData)) {
                    _tmp_mHasEventGpsData18 = null;
                } else {
                    _tmp_mHasEventGpsData18 = c.getLong(idx_mHasEventGpsData);
                }
                _tmpmHasEventGpsData18 = _tmp_mHasEventGpsData18 == null ? null : _tmp_mHasEventGpsData18 != 0;

                final Boolean _tmpmHasOutletGpsData18;
                final Long _tmp_mHasOutletGpsData18;
                if (c.isNull(idx_mHasOutletGpsData)) {
                    _tmp_mHasOutletGpsData18 = null;
                } else {
                    _tmp_mHasOutletGpsData18 = c.getLong(idx_mHasOutletGpsData);
                }
                _tmpmHasOutletGpsData18 = _tmp_mHasOutletGpsData18 == null ? null : _tmp_mHasOutletGpsData18 != 0;

                final Boolean _tmpmCanEditSession18;
                final Long _tmp_mCanEditSession18;
                if (c.isNull(idx_mCanEditSession)) {
                    _tmp_mCanEditSession18 = null;
                } else {
                    _tmp_mCanEditSession18 = c.getLong(idx_mCanEditSession);
                }
                _tmpmCanEditSession18 = _tmp_mCanEditSession18 == null ? null : _tmp_mCanEditSession18 != 0;

                final int _tmpmSyncStatus18;
                _tmpmSyncStatus18 = c.getInt(idx_mSyncStatus);
                // Fields are assigned only after every column is read. birthday and mBeginDateTime
                // keep the query's text with no date parsing.
                _item = new EventAttendeesAndSessionsModel();
                _item.attendeeId = _tmpmAttendeeId18;
                _item.attendeeName = _tmpmAttendeeName18;
                _item.birthday = _tmpmAttendeeBirthday18;
                _item.olId = _tmpmOlId18;
                _item.mSessionId = _tmpmSessionId18;
                _item.mBeginDateTime = _tmpmBeginDateTime18;
                _item.mItemName = _tmpmItemName18;
                _item.itemType = _tmpmType18;
                _item.mSessionLatitude = _tmpmSessionLatitude18;
                _item.mSessionLongitude = _tmpmSessionLongitude18;
                _item.mAttendeesNames = _tmpmAttendeesNames18;
                _item.mInaccessible = _tmpmInaccessible18;
                _item.hasEventGpsData = _tmpmHasEventGpsData18;
                _item.hasOutletGpsData = _tmpmHasOutletGpsData18;
                _item.mCanEditSession = _tmpmCanEditSession18;
                _item.mSyncStatus = _tmpmSyncStatus18;
                _result.add(_item);
            }

            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Maps every row of the caller's query to EventInfoWarehouseModel. WasChecked and
     * canEditSession are primitive booleans here, so a NULL canEditSession is not kept as null,
     * unlike the nullable canEditSession in getEventAttendeesAndSessionsModels.
     */
    @Override
    public List<EventInfoWarehouseModel> getEventInfoWarehouseModels(String query) {
        // As with every caller-built query here, a leftover :name: marker aborts the call before
        // the database is touched.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (final Cursor c = MainDbProvider.query(query)) {
            final List<EventInfoWarehouseModel> _result = new ArrayList<EventInfoWarehouseModel>();
            final String[] listCol = c.getColumnNames();
            final int idx_mWId = MainDbProvider.getColumnIndex(listCol, "POSW_ID");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mWasChecked = MainDbProvider.getColumnIndex(listCol, "WasChecked");
            final int idx_mLastSession = MainDbProvider.getColumnIndex(listCol, "LastSession");
            final int idx_mSessionId = MainDbProvider.getColumnIndex(listCol, "SessionId");
            final int idx_mCanEditSession = MainDbProvider.getColumnIndex(listCol, "canEditSession");
            while (c.moveToNext()) {
                final EventInfoWarehouseModel _item;
                final String _tmpmWId16;
                if (c.isNull(idx_mWId)) {
                    _tmpmWId16 = null;
                } else {
                    _tmpmWId16 = c.getString(idx_mWId);
                }
                final String _tmpmName16;
                if (c.isNull(idx_mName)) {
                    _tmpmName16 = null;
                } else {
                    _tmpmName16 = c.getString(idx_mName);
                }
                final boolean _tmpmWasChecked16;
                final long _tmp_mWasChecked16;
                _tmp_mWasChecked16 = c.getLong(idx_mWasChecked);
                _tmpmWasChecked16 = _tmp_mWasChecked16 != 0;
                // LastSession and SessionId are read as nullable text, so rows without them keep
                // null.
                final String _tmpmLastSession16;
                if (c.isNull(idx_mLastSession)) {
                    _tmpmLastSession16 = null;
                } else {
                    _tmpmLastSession16 = c.getString(idx_mLastSession);
                }
                final String _tmpmSessionId16;
                if (c.isNull(idx_mSessionId)) {
                    _tmpmSessionId16 = null;
                } else {
                    _tmpmSessionId16 = c.getString(idx_mSessionId);
                }
                final boolean _tmpmCanEditSession16;
                final long _tmp_mCanEditSession16;
                _tmp_mCanEditSession16 = c.getLong(idx_mCanEditSession);
                _tmpmCanEditSession16 = _tmp_mCanEditSession16 != 0;
                _item = new EventInfoWarehouseModel();
                _item.mW_Id = _tmpmWId16;
                _item.mName = _tmpmName16;
                _item.mWasChecked = _tmpmWasChecked16;
                _item.mLastSession = _tmpmLastSession16;
                _item.mSessionId = _tmpmSessionId16;
                _item.mCanEditSession = _tmpmCanEditSession16;
                _result.add(_item);
            }

            // The result is returned read-only; no matching rows gives an empty list.
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * For each org-structure node in tblMobileModuleUserByOrgStructure, returns that node and
     * every node whose TreeNodeHierarchy starts with the node's path, as ModelItemML items. Rows
     * are ordered by the assignment's SortOrder and then by path. A parent's path is a prefix of
     * its descendants' paths and sorts before them, so each parent comes first.
     */
    @Override
    public List<ModelItemML> getOrganizationStructure() {
        // ChildCount counts direct children, the rows whose ParentID is the node. LevelName comes
        // from tblGlobalLookup through a LEFT JOIN, so a missing lookup gives NULL and does not
        // drop the node. CheckEnabled is true when MMMode is 0 or 2 and the node is not the
        // assigned root; ifnull turns a NULL outcome into 0. Example: a root with MMMode 0 gives
        // 0, and its child with MMMode 2 gives 1. A node under two assigned roots appears once per
        // root.
        final String _sql = "SELECT o.OrgStructureID Id,o.ParentId,o.ListLevel Level,o.Name,gl.LValue LevelName, (SELECT count(*) FROM tblOrganizationalStructure co WHERE co.ParentID=o.OrgStructureID) ChildCount,ifnull(o.MMMode IN(0,2) AND m.OrgStructureID!=o.OrgStructureID, 0) CheckEnabled,o.Delegated FROM tblMobileModuleUserByOrgStructure m, tblOrganizationalStructure mo, tblOrganizationalStructure o LEFT JOIN tblGlobalLookup gl ON gl.LKey=o.Level AND gl.TableName='tblOrganizationalStructure' AND gl.FieldName='Level' WHERE m.OrgStructureID=mo.OrgStructureID AND o.TreeNodeHierarchy LIKE mo.TreeNodeHierarchy||'%' ORDER BY m.SortOrder, o.TreeNodeHierarchy";

        try (final Cursor c = MainDbProvider.query(_sql)) {
            final List<ModelItemML> _result = new ArrayList<ModelItemML>();
            final String[] listCol = c.getColumnNames();
            final int idx_mId = MainDbProvider.getColumnIndex(listCol, "Id");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mParentId = MainDbProvider.getColumnIndex(listCol, "ParentId");
            final int idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");
            final int idx_mLevelName = MainDbProvider.getColumnIndex(listCol, "LevelName");
            final int idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
            final int idx_mCheckEnabled = MainDbProvider.getColumnIndex(listCol, "CheckEnabled");
            final int idx_mDelegated = MainDbProvider.getColumnIndex(listCol, "Delegated");
            // Nullable text uses the isNull-then-getString ternary. Level and ChildCount are ints,
            // and CheckEnabled and Delegated become booleans by comparison with zero.
            while (c.moveToNext()) {
                final ModelItemML _item;
                _item = new ModelItemML();
                _item.mId = c.isNull(idx_mId) ? null : c.getString(idx_mId);
                _item.mName = c.isNull(idx_mName) ? null : c.getString(idx_mName);
                _item.mParentId = c.isNull(idx_mParentId) ? null : c.getString(idx_mParentId);
                _item.mLevel = c.getInt(idx_mLevel);
                _item.mLevelName = c.isNull(idx_mLevelName) ? null : c.getString(idx_mLevelName);
                _item.mChildCount = c.getInt(idx_mChildCount);
                _item.mCheckEnabled = c.getLong(idx_mCheckEnabled) != 0;
                _item.mDelegated = c.getLong(idx_mDelegated) != 0;
                _result.add(_item);
            }

            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Maps every row of the caller's query to an InaccessibleReasonModel holding the Reason_id
     * number and the nullable Reason text.
     */
    @Override
    public List<InaccessibleReasonModel> getInaccessibleReasonModels(String query) {
        // A query with an unreplaced :name: marker is rejected here, before the cursor is opened.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (final Cursor c = MainDbProvider.query(query)) {
            final List<InaccessibleReasonModel> _result = new ArrayList<InaccessibleReasonModel>();
            final String[] listCol = c.getColumnNames();
            final int idx_mId = MainDbProvider.getColumnIndex(listCol, "Reason_id");
            final int idx_mReason = MainDbProvider.getColumnIndex(listCol, "Reason");
            while (c.moveToNext()) {
                final InaccessibleReasonModel _item;
                _item = new InaccessibleReasonModel();
                // Reason_id is read with getInt and no NULL test, so a NULL id is not told apart
                // from a number.
                _item.mId = c.getInt(idx_mId);
                _item.mReason = c.isNull(idx_mReason) ? null : c.getString(idx_mReason);
                _result.add(_item);
            }

            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Maps every row of the caller's query to an OutletInfoModel with outlet details, route and
     * visit flags, coordinates and session fields. Some aliases do not match the field names: Name
     * fills mOutletOwner, OutletOwner fills mOutletOwnerMap, OLDeliveryAddress fills
     * mOutletAddress, and Longitude and Latitude fill the outlet coordinates.
     */
    @Override
    public List<OutletInfoModel> getOutletInfoModels(String query) {
        // Caller-built SQL must have every :name: marker replaced first, or this throws before
        // querying.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (final Cursor c = MainDbProvider.query(query)) {
            final List<OutletInfoModel> _result = new ArrayList<OutletInfoModel>();
            final String[] listCol = c.getColumnNames();
            // OrgstructureId is spelled with a lower-case s, and the lookup uses that exact
            // string.
            final int idx_mOrgStructureId = MainDbProvider.getColumnIndex(listCol, "OrgstructureId");
            final int idx_mIsInRoute = MainDbProvider.getColumnIndex(listCol, "IsInRoute");
            final int idx_mWasVisited = MainDbProvider.getColumnIndex(listCol, "WasVisited");
            final int idx_mWasChecked = MainDbProvider.getColumnIndex(listCol, "WasChecked");
            final int idx_mLastSession = MainDbProvider.getColumnIndex(listCol, "LastSession");
            final int idx_mHasVisitCoord = MainDbProvider.getColumnIndex(listCol, "hasVisitCoord");
            final int idx_mHasOutltCoord = MainDbProvider.getColumnIndex(listCol, "hasOutletCoord");
            final int idx_mSessionLongitude = MainDbProvider.getColumnIndex(listCol, "SessionLongitude");
            final int idx_mSessionLatitude = MainDbProvider.getColumnIndex(listCol, "SessionLatitude");
            final int idx_mOutletLongitude = MainDbProvider.getColumnIndex(listCol, "Longitude");
            final int idx_mOutletLatitude = MainDbProvider.getColumnIndex(listCol, "Latitude");
            final int idx_mHasSession = MainDbProvider.getColumnIndex(listCol, "hasSession");
            final int idx_mCanEditSession = MainDbProvider.getColumnIndex(listCol, "canEditSession");
            final int idx_mId = MainDbProvider.getColumnIndex(listCol, "OL_Id");
            final int idx_mOutletName = MainDbProvider.getColumnIndex(listCol, "OLName");
            final int idx_mOutletAddress = MainDbProvider.getColumnIndex(listCol, "OLDeliveryAddress");
            final int idx_mOutletLegalName = MainDbProvider.getColumnIndex(listCol, "OLLegalName");
            final int idx_mOutletLegalAddress = MainDbProvider.getColumnIndex(listCol, "OLLegalAddress");
            final int idx_mOutletNetwork = MainDbProvider.getColumnIndex(listCol, "Network_Name");
            final int idx_mOutletSubType = MainDbProvider.getColumnIndex(listCol, "OLSubTypeName");
            final int idx_mOutletCustomerName = MainDbProvider.getColumnIndex(listCol, "Cust_Name");
            final int idx_mOutletOwner = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mOutletLastVisit = MainDbProvider.getColumnIndex(listCol, "LastVisit");
            final int idx_mOutletOwnerMap = MainDbProvider.getColumnIndex(listCol, "OutletOwner");
            final int idx_mLastSold = MainDbProvider.getColumnIndex(listCol, "LastSold");
            while (c.moveToNext()) {
                final OutletInfoModel _item;
                final String _tmpmOrgStructureId17;
                if (c.isNull(idx_mOrgStructureId)) {
                    _tmpmOrgStructureId17 = null;
                } else {
                    _tmpmOrgStructureId17 = c.getString(idx_mOrgStructureId);
                }
                final boolean _tmpmIsInRoute17;
                final long _tmp_mIsInRoute17;
                _tmp_mIsInRoute17 = c.getLong(idx_mIsInRoute);
                _tmpmIsInRoute17 = _tmp_mIsInRoute17 != 0;
                final boolean _tmpmWasVisited17;
                final long _tmp_mWasVisited17;
                _tmp_mWasVisited17 = c.getLong(idx_mWasVisited);
                _tmpmWasVisited17 = _tmp_mWasVisited17 != 0;
                final boolean _tmpmWasChecked17;
                final long _tmp_mWasChecked17;
                _tmp_mWasChecked17 = c.getLong(idx_mWasChecked);
                _tmpmWasChecked17 = _tmp_mWasChecked17 != 0;
                final String _tmpmLastSession17;
                if (c.isNull(idx_mLastSession)) {
                    _tmpmLastSession17 = null;
                } else {
                    _tmpmLastSession17 = c.getString(idx_mLastSession);
                }
                final boolean _tmpmHasVisitCoord17;
                final long _tmp_mHasVisitCoord17;
                _tmp_mHasVisitCoord17 = c.getLong(idx_mHasVisitCoord);
                _tmpmHasVisitCoord17 = _tmp_mHasVisitCoord17 != 0;
                final boolean _tmpmHasOutltCoord17;
                final long _tmp_mHasOutltCoord17;
                _tmp_mHasOutltCoord17 = c.getLong(idx_mHasOutltCoord);
                _tmpmHasOutltCoord17 = _tmp_mHasOutltCoord17 != 0;
                // Session and outlet coordinates are primitive doubles, so a NULL coordinate is
                // not kept as null. This differs from getEventAttendeesAndSessionsModels, where
                // session coordinates are nullable Double.
                final double _tmpmSessionLongitude17;
                _tmpmSessionLongitude17 = c.getDouble(idx_mSessionLongitude);
                final double _tmpmSessionLatitude17;
                _tmpmSessionLatitude17 = c.getDouble(idx_mSessionLatitude);
                final double _tmpmOutletLongitude17;
                _tmpmOutletLongitude17 = c.getDouble(idx_mOutletLongitude);
                final double _tmpmOutletLatitude17;
                _tmpmOutletLatitude17 = c.getDouble(idx_mOutletLatitude);
                final boolean _tmpmHasSession17;
                final long _tmp_mHasSession17;
                _tmp_mHasSession17 = c.getLong(idx_mHasSession);
                _tmpmHasSession17 = _tmp_mHasSession17 != 0;
                final boolean _tmpmCanEditSession17;
                final long _tmp_mCanEditSession17;
                _tmp_mCanEditSession17 = c.getLong(idx_mCanEditSession);
                _tmpmCanEditSession17 = _tmp_mCanEditSession17 != 0;
                // OL_Id is read as a long into mId with no NULL test.
                final long _tmpId17;
                _tmpId17 = c.getLong(idx_mId);
                final String _tmpmOutletName17;
                if (c.isNull(idx_mOutletName)) {
                    _tmpmOutletName17 = null;
                } else {
                    _tmpmOutletName17 = c.getString(idx_mOutletName);
                }
                final String _tmpmOutletAddress17;
                if (c.isNull(idx_mOutletAddress)) {
                    _tmpmOutletAddress17 = null;
                } else {
                    _tmpmOutletAddress17 = c.getString(idx_mOutletAddress);
                }
                final String _tmpmOutletLegalName17;
                if (c.isNull(idx_mOutletLegalName)) {
                    _tmpmOutletLegalName17 = null;
                } else {
                    _tmpmOutletLegalName17 = c.getString(idx_mOutletLegalName);
                }
                final String _tmpmOutletLegalAddress17;
                if (c.isNull(idx_mOutletLegalAddress)) {
                    _tmpmOutletLegalAddress17 = null;
                } else {
                    _tmpmOutletLegalAddress17 = c.getString(idx_mOutletLegalAddress);
                }
                final String _tmpmOutletNetwork17;
                if (c.isNull(idx_mOutletNetwork)) {
                    _tmpmOutletNetwork17 = null;
                } else {
                    _tmpmOutletNetwork17 = c.getString(idx_mOutletNetwork);
                }
                final String _tmpmOutletSubType17;
                if (c.isNull(idx_mOutletSubType)) {
                    _tmpmOutletSubType17 = null;
                } else {
                    _tmpmOutletSubType17 = c.getString(idx_mOutletSubType);
                }
                final String _tmpmOutletCustomerName17;
                if (c.isNull(idx_mOutletCustomerName)) {
                    _tmpmOutletCustomerName17 = null;
                } else {
                    _tmpmOutletCustomerName17 = c.getString(idx_mOutletCustomerName);
                }
                final String _tmpmOutletOwner17;
                if (c.isNull(idx_mOutletOwner)) {
                    _tmpmOutletOwner17 = null;
                } else {
                    _tmpmOutletOwner17 = c.getString(idx_mOutletOwner);
                }
                final String _tmpmOutletLastVisit17;
                if (c.isNull(idx_mOutletLastVisit)) {
                    _tmpmOutletLastVisit17 = null;
                } else {
                    _tmpmOutletLastVisit17 = c.getString(idx_mOutletLastVisit);
                }
                final String _tmpmOutletOwnerMap17;
                if (c.isNull(idx_mOutletOwnerMap)) {
                    _tmpmOutletOwnerMap17 = null;
                } else {
                    _tmpmOutletOwnerMap17 = c.getString(idx_mOutletOwnerMap);
                }
                // LastSold is an int with no NULL test, the same way getEventItemModels reads it.
                final int _tmpmLastSold17;
                _tmpmLastSold17 = c.getInt(idx_mLastSold);
                _item = new OutletInfoModel();
                _item.mOrgStructureId = _tmpmOrgStructureId17;
                _item.mIsInRoute = _tmpmIsInRoute17;
                _item.mWasVisited = _tmpmWasVisited17;
                _item.mWasChecked = _tmpmWasChecked17;
                _item.mLastSession = _tmpmLastSession17;
                _item.mHasVisitCoord = _tmpmHasVisitCoord17;
                _item.mHasOutltCoord = _tmpmHasOutltCoord17;
                _item.mSessionLongitude = _tmpmSessionLongitude17;
                _item.mSessionLatitude = _tmpmSessionLatitude17;
                _item.mOutletLongitude = _tmpmOutletLongitude17;
                _item.mOutletLatitude = _tmpmOutletLatitude17;
                _item.mHasSession = _tmpmHasSession17;
                _item.mCanEditSession = _tmpmCanEditSession17;
                _item.mId = _tmpId17;
                _item.mOutletName = _tmpmOutletName17;
                _item.mOutletAddress = _tmpmOutletAddress17;
                _item.mOutletLegalName = _tmpmOutletLegalName17;
                _item.mOutletLegalAddress = _tmpmOutletLegalAddress17;
                _item.mOutletNetwork = _tmpmOutletNetwork17;
                _item.mOutletSubType = _tmpmOutletSubType17;
                _item.mOutletCustomerName = _tmpmOutletCustomerName17;
                _item.mOutletOwner = _tmpmOutletOwner17;
                _item.mOutletLastVisit = _tmpmOutletLastVisit17;
                _item.mOutletOwnerMap = _tmpmOutletOwnerMap17;
                _item.mLastSold = _tmpmLastSold17;
                _result.add(_item);
            }

            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Fetches one event type by id with no Status filter and returns null when no row matches.
     * AT_ID is stored in mActivityId.
     */
    @Override
    public EventType getEventType(String eventTypeId) {
        // ifnull(?1, '') turns a null eventTypeId into a comparison against an empty string, so
        // the WHERE compares two values rather than comparing with NULL.
        final String _sql = "SELECT " +
                "EventTypeId,EventCategoryId,Name,AT_ID,Status " +
                "FROM tblEventTypes " +
                "WHERE EventTypeId=ifnull(?1, '')";

        try (final Cursor c = MainDbProvider.query(_sql, eventTypeId)) {
            if (c.moveToFirst()) {
                final String[] listCol = c.getColumnNames();
                final int idx_mTypeId = MainDbProvider.getColumnIndex(listCol, "EventTypeId");
                final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
                final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
                final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
                final int idx_AT_ID = MainDbProvider.getColumnIndex(listCol, "AT_ID");
                EventType _item;
                final String _tmpmTypeId11;
                if (c.isNull(idx_mTypeId)) {
                    _tmpmTypeId11 = null;
                } else {
                    _tmpmTypeId11 = c.getString(idx_mTypeId);
                }
                final String _tmpmCategoryId11;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId11 = null;
                } else {
                    _tmpmCategoryId11 = c.getString(idx_mCategoryId);
                }
                final String _tmpmName11;
                if (c.isNull(idx_mName)) {
                    _tmpmName11 = null;
                } else {
                    _tmpmName11 = c.getString(idx_mName);
                }
                final int _tmpmStatus11;
                _tmpmStatus11 = c.getInt(idx_mStatus);
                final int _tmpmId;
                // AT_ID is read with getInt, so a NULL AT_ID is not kept as null in mActivityId.
                _tmpmId = c.getInt(idx_AT_ID);
                _item = new EventType();
                _item.mTypeId = _tmpmTypeId11;
                _item.mCategoryId = _tmpmCategoryId11;
                _item.mName = _tmpmName11;
                _item.mStatus = _tmpmStatus11;
                _item.mActivityId = _tmpmId;
                return _item;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the EventCategoryId of the given event type, skipping types whose Status is 9.
     * Returns null when no such type exists or its category id is NULL.
     */
    @Override
    public String getCategoryByType(String typeId) {
        final String _sql = "SELECT EventCategoryId " +
                "FROM tblEventTypes " +
                "WHERE Status<>9 AND EventTypeId=ifnull(?1, '')";

        try (final Cursor c = MainDbProvider.query(_sql, typeId)) {
            final String _result;
            if (c.moveToFirst()) {
                // The result has a single column, so it is read at position 0 with no name lookup.
                if (c.isNull(0)) {
                    _result = null;
                } else {
                    _result = c.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        }
    }

    /**
     * Returns the event type whose name sorts first among the category's types, or null when there
     * is none. The inner join drops types whose category row does not exist. Unlike
     * getEventTypesByCategory, no Status filter applies, so a type with Status 9 can be returned.
     */
    @Override
    public EventType getEventTypeByCategory(String categoryId) {
        final String _sql = "SELECT " +
                "typ.EventTypeId,typ.EventCategoryId,typ.Name,typ.AT_ID,typ.Status " +
                "FROM tblEventTypes typ " +
                "INNER JOIN tblEventCategories cat ON cat.EventCategoryId = typ.EventCategoryId " +
                "WHERE typ.EventCategoryId = ifnull(?1,'') " +
                "ORDER BY typ.Name COLLATE LOCALIZED ASC";

        // categoryId binds to ?1, and ifnull maps a null argument to an empty-string comparison,
        // as in getEventType.
        try (final Cursor c = MainDbProvider.query(_sql, categoryId)) {
            if (c.moveToFirst()) {
                final String[] listCol = c.getColumnNames();
                final int idx_mTypeId = MainDbProvider.getColumnIndex(listCol, "EventTypeId");
                final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
                final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
                final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
                final int idx_AT_ID = MainDbProvider.getColumnIndex(listCol, "AT_ID");
                EventType _item;
                final String _tmpmTypeId19;
                if (c.isNull(idx_mTypeId)) {
                    _tmpmTypeId19 = null;
                } else {
                    _tmpmTypeId19 = c.getString(idx_mTypeId);
                }
                final String _tmpmCategoryId19;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId19 = null;
                } else {
                    _tmpmCategoryId19 = c.getString(idx_mCategoryId);
                }
                final String _tmpmName19;
                if (c.isNull(idx_mName)) {
                    _tmpmName19 = null;
                } else {
                    _tmpmName19 = c.getString(idx_mName);
                }
                final int _tmpmStatus19;
                _tmpmStatus19 = c.getInt(idx_mStatus);
                final int _tmpmId;
                _tmpmId = c.getInt(idx_AT_ID);
                _item = new EventType();
                _item.mTypeId = _tmpmTypeId19;
                _item.mCategoryId = _tmpmCategoryId19;
                _item.mName = _tmpmName19;
                _item.mStatus = _tmpmStatus19;
                _item.mActivityId = _tmpmId;
                return _item;
            } else {
                return null;
            }
        }
    }

    /**
     * Lists the category's event types whose Status is not 9, ordered by localized name. A null
     * categoryId becomes an empty-string comparison through ifnull.
     */
    @Override
    public List<EventType> getEventTypesByCategory(String categoryId) {
        final String _sql = "SELECT " +
                "EventTypeId,EventCategoryId,Name,AT_ID,Status " +
                "FROM ( " +
                "SELECT EventTypeId, EventCategoryId, Name, AT_ID, Status, 1 priority FROM tblEventTypes WHERE EventCategoryId=ifnull(?1,'') " +
                ")" +
                " WHERE Status<>9 ORDER BY Name COLLATE LOCALIZED ASC ";

        try (final Cursor c = MainDbProvider.query(_sql, categoryId)) {
            final List<EventType> _result = new ArrayList<EventType>();
            final String[] listCol = c.getColumnNames();
            final int idx_mTypeId = MainDbProvider.getColumnIndex(listCol, "EventTypeId");
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            final int idx_AT_ID = MainDbProvider.getColumnIndex(listCol, "AT_ID");
            // Each row becomes a new EventType. AT_ID goes into mActivityId through getInt, so it
            // has no null state.
            while (c.moveToNext()) {
                final EventType _item;
                _item = new EventType();
                final String _tmpmTypeId13;
                if (c.isNull(idx_mTypeId)) {
                    _tmpmTypeId13 = null;
                } else {
                    _tmpmTypeId13 = c.getString(idx_mTypeId);
                }
                _item.mTypeId = _tmpmTypeId13;
                final String _tmpmCategoryId13;
                if (c.isNull(idx_mCategoryId)) {
                    _tmpmCategoryId13 = null;
                } else {
                    _tmpmCategoryId13 = c.getString(idx_mCategoryId);
                }
                _item.mCategoryId = _tmpmCategoryId13;
                final String _tmpmName13;
                if (c.isNull(idx_mName)) {
                    _tmpmName13 = null;
                } else {
                    _tmpmName13 = c.getString(idx_mName);
                }
                _item.mName = _tmpmName13;
                final int _tmpmStatus13;
                _tmpmStatus13 = c.getInt(idx_mStatus);
                _item.mStatus = _tmpmStatus13;
                final int _tmpmId;
                _tmpmId = c.getInt(idx_AT_ID);
                _item.mActivityId = _tmpmId;
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Yields, on demand, the category's item rows whose Status is not 9, ordered by ItemTypeId, as
     * EventCategoryItem objects. The query runs here, and the cursor stays open until the returned
     * ResultSet is closed. eventCategoryId is bound as ?1, so no placeholder check is needed.
     */
    @Override
    public ResultSet<EventCategoryItem> getEventCategoryItems(String eventCategoryId) {
        final String _sql = "SELECT " +
                "EventCategoryId,ItemTypeId,IsOrdered,IsMultiSelect,IsMultiSelectOnExec,Status,IsOptional " +
                "FROM tblEventCategoryItems " +
                "WHERE Status<>9 AND EventCategoryId=?1 ORDER BY ItemTypeId";

        // The cursor is opened outside any try, because the ResultSet below takes it over and
        // closes it in close().
        final Cursor c = MainDbProvider.query(_sql, eventCategoryId);
        // Putting the cursor on the first row here matches next(), which reads the current row and
        // then advances. For a category with no items of another status than 9, hasNext() is false
        // from the start.
        c.moveToFirst();
        return new ResultSet<EventCategoryItem>() {

            // These lookups run once, when the ResultSet is built, and every iterator it returns
            // uses them.
            final String[] listCol = c.getColumnNames();

            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");

            final int idx_mItemTypeId = MainDbProvider.getColumnIndex(listCol, "ItemTypeId");

            final int idx_mIsOrdered = MainDbProvider.getColumnIndex(listCol, "IsOrdered");

            final int idx_mIsMultiSelect = MainDbProvider.getColumnIndex(listCol, "IsMultiSelect");

            final int idx_mIsMultiSelectOnExec = MainDbProvider.getColumnIndex(listCol, "IsMultiSelectOnExec");

            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");

            final int idx_mIsOptional = MainDbProvider.getColumnIndex(listCol, "IsOptional");

            @Override
            public Iterator<EventCategoryItem> iterator() {
                // Iterators share the single cursor, so a new iterator resumes where the previous
                // one left off rather than at the first item.
                return new Iterator<EventCategoryItem>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public EventCategoryItem next() {
                        EventCategoryItem _item;
                        final String _tmpmCategoryId22;
                        if (c.isNull(idx_mCategoryId)) {
                            _tmpmCategoryId22 = null;
                        } else {
                            _tmpmCategoryId22 = c.getString(idx_mCategoryId);
                        }
                        // IsOrdered, IsMultiSelect and IsMultiSelectOnExec stay raw ints, and only
                        // IsOptional becomes a boolean. Callers compare the int fields against
                        // numbers themselves.
                        final int _tmpmItemTypeId22;
                        _tmpmItemTypeId22 = c.getInt(idx_mItemTypeId);
                        final int _tmpmIsOrdered22;
                        _tmpmIsOrdered22 = c.getInt(idx_mIsOrdered);
                        final int _tmpmIsMultiSelect22;
                        _tmpmIsMultiSelect22 = c.getInt(idx_mIsMultiSelect);
                        final int _tmpmIsMultiSelectOnExec22;
                        _tmpmIsMultiSelectOnExec22 = c.getInt(idx_mIsMultiSelectOnExec);
                        final int _tmpmStatus22;
                        _tmpmStatus22 = c.getInt(idx_mStatus);
                        final boolean _tmpmIsOptional22;
                        final long _tmp_mIsOptional22;
                        _tmp_mIsOptional22 = c.getLong(idx_mIsOptional);
                        _tmpmIsOptional22 = _tmp_mIsOptional22 != 0;
                        _item = new EventCategoryItem();
                        _item.mCategoryId = _tmpmCategoryId22;
                        _item.mItemTypeId = _tmpmItemTypeId22;
                        _item.mIsOrdered = _tmpmIsOrdered22;
                        _item.mIsMultiSelect = _tmpmIsMultiSelect22;
                        _item.mIsMultiSelectOnExec = _tmpmIsMultiSelectOnExec22;
                        _item.mStatus = _tmpmStatus22;
                        _item.mIsOptional = _tmpmIsOptional22;
                        // The cursor moves on after copying, so the next call sees the following
                        // row, or after-last, which ends the iteration.
                        c.moveToNext();
                        return _item;
                    }
                };
            }

            @Override
            public void close() {
                if (!c.isClosed())
                    c.close();
            }
        };
    }
}
