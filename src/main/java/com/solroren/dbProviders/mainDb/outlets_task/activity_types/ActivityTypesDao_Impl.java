/*
 * Loads every activity type, sorted by name with the LOCALIZED collation. Each type is flagged by
 * whether the template-by-subject table holds a matching row with SubjectTypeId 8.
 * getActivityTypesList runs one fixed query through MainDbProvider, maps each cursor row to an
 * ActivityTypesModel and returns the list read-only.
 */
package com.solroren.dbProviders.mainDb.outlets_task.activity_types;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ActivityTypesDao_Impl extends ActivityTypesDao
{
    ActivityTypesDao_Impl() {}

    @SuppressWarnings("ConstantConditions")
    @Override
    public List<ActivityTypesModel> getActivityTypesList()
    {
        // v.SubjectId NOTNULL is 1 when the LEFT JOIN found a match and 0 when it didn't, so
        // IsChecked needs no second query.
        final String sql = "SELECT ActivityType, ActivityTypeName, v.SubjectId NOTNULL IsChecked FROM tblActivityTypes m LEFT JOIN tblOutletTaskTemplateBySubject_EE v " + "ON v.SubjectTypeId=8 AND m.ActivityType=v.SubjectId ORDER BY ActivityTypeName COLLATE LOCALIZED";
        final Cursor _cursor = MainDbProvider.query(sql);
        try
        {
            final List<ActivityTypesModel> _result =
                    new ArrayList<ActivityTypesModel>();
            final String[] _columnNames = _cursor.getColumnNames();
            // Column positions are looked up once by name before the loop, so the row mapping
            // doesn't depend on the order of the select list.
            final int _tmp_mActivityTypeId = MainDbProvider.getColumnIndex(_columnNames, "ActivityType");
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames, "ActivityTypeName");
            final int _tmp_mIsChecked = MainDbProvider.getColumnIndex(_columnNames, "IsChecked");
            while (_cursor.moveToNext())
            {
                final ActivityTypesModel _item;
                _item = new ActivityTypesModel();
                _item.mActivityTypeId = _cursor.getInt(_tmp_mActivityTypeId);
                if (_cursor.isNull(_cursorIndexOfName))
                {
                    _item.mActivityTypeName = null;
                }
                else
                {
                    _item.mActivityTypeName = _cursor.getString(_cursorIndexOfName);
                }
                // IsChecked arrives as 0 or 1, and any nonzero value counts as true.
                _item.mIsChecked = _cursor.getLong(_tmp_mIsChecked) != 0L;
                _result.add(_item);
            }
            // An empty table gives an empty list, not null, and callers can't modify it.
            return Collections.unmodifiableList(_result);
        }
        finally
        {
            // Closing in finally releases the cursor even when mapping a row throws.
            if (_cursor != null)
            {
                _cursor.close();
            }
        }
    }
}
