/*
 * Maps the UserType_Name column of a caller-supplied query into BindingUserTypeModel lists, once
 * for executor types and once for confirmator types. Both methods follow the same steps. Each
 * rejects SQL that still holds an unreplaced :Token: placeholder, runs it through MainDbProvider,
 * copies each row's name (keeping NULL as null), closes the cursor in finally and returns a
 * read-only list.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class BindingUserTypeDao_Impl extends BindingUserTypeDao
{
    BindingUserTypeDao_Impl() {}

    @SuppressWarnings("ConstantConditions")
    @Override
    public List<BindingUserTypeModel> getExecutorsTypesList(
            final String sql
    )
    {
        // A leftover token such as :UserType: throws IllegalArgumentException before any query
        // runs, so a half-substituted statement never reaches the database.
        if(sql.matches(".*:[A-Za-z]\\w+:.*"))
        {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor _cursor = MainDbProvider.query(sql);
        try
        {
            final List<BindingUserTypeModel> _result =
                    new ArrayList<BindingUserTypeModel>();
            final String[] _columnNames = _cursor.getColumnNames();
            // Only UserType_Name is read, and any other columns the query returns are ignored.
            final int _cursorIndexOfUserTypeName = MainDbProvider.getColumnIndex(_columnNames, "UserType_Name");
            while (_cursor.moveToNext())
            {
                final BindingUserTypeModel _item;
                _item = new BindingUserTypeModel();
                if (_cursor.isNull(_cursorIndexOfUserTypeName))
                {
                    _item.userTypeName = null;
                }
                else
                {
                    _item.userTypeName = _cursor.getString(_cursorIndexOfUserTypeName);
                }
                _result.add(_item);
            }
            // An empty result set gives an empty list, never null.
            return Collections.unmodifiableList(_result);
        }
        finally
        {
            // Closing in finally releases the cursor even if reading a row throws.
            if (_cursor != null)
            {
                _cursor.close();
            }
        }
    }

    /**
     * Does the same work as getExecutorsTypesList; the two differ only in the SQL their callers
     * pass.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public List<BindingUserTypeModel> getConfirmatorsTypesList(
            final String sql
    )
    {
        // Applies the same placeholder guard, so an unreplaced :Token: throws before the query
        // runs.
        if(sql.matches(".*:[A-Za-z]\\w+:.*"))
        {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor _cursor = MainDbProvider.query(sql);
        try
        {
            final List<BindingUserTypeModel> _result =
                    new ArrayList<BindingUserTypeModel>();
            final String[] _columnNames = _cursor.getColumnNames();
            final int _cursorIndexOfUserTypeName = MainDbProvider.getColumnIndex(_columnNames, "UserType_Name");
            while (_cursor.moveToNext())
            {
                final BindingUserTypeModel _item;
                _item = new BindingUserTypeModel();
                if (_cursor.isNull(_cursorIndexOfUserTypeName))
                {
                    _item.userTypeName = null;
                }
                else
                {
                    _item.userTypeName = _cursor.getString(_cursorIndexOfUserTypeName);
                }
                _result.add(_item);
            }
            // As above, no rows gives an empty read-only list.
            return Collections.unmodifiableList(_result);
        }
        finally
        {
            if (_cursor != null)
            {
                _cursor.close();
            }
        }
    }
}
