/*
 * Loads the recurrence rule attached to one event by joining tblEvents to tblEventRecurrences on
 * Recurrence_ID and mapping the first result row onto a Recurrence. Nullable columns become null
 * boxed fields, and StartDate and SyncStatus are read as plain primitives.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class RecurrenceDao_Impl extends RecurrenceDao {
    @Override
    public Recurrence getEventRecurrence(String eventId) {
        try (Cursor _cursor = MainDbProvider.query("SELECT r.Recurrence_ID, r.NumberOfOccurences, r.StartDate, r.EndDate, r.RecurrenceType, r.Month, r.Interval, r.IndexOfWeek, r.DaysOfWeek, r.DayOfMonth, r.SyncStatus FROM tblEventRecurrences r ,tblEvents e WHERE e.Recurrence_ID = r.Recurrence_ID AND e.EventId = ?1", eventId)) {
            if (_cursor.moveToFirst()) {
                String[] _columnNames = _cursor.getColumnNames();
                // Indexes are looked up by column name rather than position, so the SELECT list
                // can be reordered without changing this mapping.
                final int _col_idx_id = MainDbProvider.getColumnIndex(_columnNames, "Recurrence_ID");
                final int _col_idx_numberOfOccurences = MainDbProvider.getColumnIndex(_columnNames, "NumberOfOccurences");
                final int _col_idx_startDate = MainDbProvider.getColumnIndex(_columnNames, "StartDate");
                final int _col_idx_endDate = MainDbProvider.getColumnIndex(_columnNames, "EndDate");
                final int _col_idx_recurrenceType = MainDbProvider.getColumnIndex(_columnNames, "RecurrenceType");
                final int _col_idx_month = MainDbProvider.getColumnIndex(_columnNames, "Month");
                final int _col_idx_interval = MainDbProvider.getColumnIndex(_columnNames, "Interval");
                final int _col_idx_indexOfWeek = MainDbProvider.getColumnIndex(_columnNames, "IndexOfWeek");
                final int _col_idx_daysOfWeekStr = MainDbProvider.getColumnIndex(_columnNames, "DaysOfWeek");
                final int _col_idx_dayOfMonth = MainDbProvider.getColumnIndex(_columnNames, "DayOfMonth");
                final int _col_idx_syncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
                final Recurrence _result = new Recurrence();
                _result.id = (_cursor.isNull(_col_idx_id) ? null : _cursor.getString(_col_idx_id));
                // Each nullable INTEGER column is checked with isNull first; otherwise getInt
                // would turn a stored NULL into 0 and the field could not tell "unset" apart from
                // zero.
                _result.numberOfOccurences = (_cursor.isNull(_col_idx_numberOfOccurences) ? null : _cursor.getInt(_col_idx_numberOfOccurences));
                // StartDate and SyncStatus have no null check because their fields are primitives.
                _result.startDate = _cursor.getDouble(_col_idx_startDate);
                _result.endDate = (_cursor.isNull(_col_idx_endDate) ? null : _cursor.getDouble(_col_idx_endDate));
                _result.recurrenceType = (_cursor.isNull(_col_idx_recurrenceType) ? null : _cursor.getInt(_col_idx_recurrenceType));
                _result.month = (_cursor.isNull(_col_idx_month) ? null : _cursor.getInt(_col_idx_month));
                _result.interval = (_cursor.isNull(_col_idx_interval) ? null : _cursor.getInt(_col_idx_interval));
                _result.indexOfWeek = (_cursor.isNull(_col_idx_indexOfWeek) ? null : _cursor.getInt(_col_idx_indexOfWeek));
                _result.daysOfWeekStr = (_cursor.isNull(_col_idx_daysOfWeekStr) ? null : _cursor.getString(_col_idx_daysOfWeekStr));
                _result.dayOfMonth = (_cursor.isNull(_col_idx_dayOfMonth) ? null : _cursor.getInt(_col_idx_dayOfMonth));
                _result.syncStatus = _cursor.getInt(_col_idx_syncStatus);
                return _result;
            } else {
                return null;
            }
        }
    }
}
