/*
 * Runs a caller-built SQL query and maps its Name and Address columns into BindingOutletModel
 * rows. The caller must substitute every placeholder before calling, because the text is checked
 * before it reaches MainDbProvider. The cursor is closed in finally once mapping ends.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class BindingOutletDao_Impl extends BindingOutletDao
{
    BindingOutletDao_Impl() {}

    @SuppressWarnings("ConstantConditions")
    @Override
    public List<BindingOutletModel> getOutletList(
            final String sql
    )
    {
        // Rejects text that still holds a token shaped like :Name:, which is a colon, a letter, at
        // least one more word character, then a colon. For example, :OlId: matches and throws,
        // while :a: does not match.
        if(sql.matches(".*:[A-Za-z]\\w+:.*"))
        {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor _cursor = MainDbProvider.query(sql);
        try
        {
            final List<BindingOutletModel> _result =
                    new ArrayList<BindingOutletModel>();
            final String[] _columnNames = _cursor.getColumnNames();
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames, "Name");
            final int _cursorIndexOfAddress = MainDbProvider.getColumnIndex(_columnNames, "Address");
            while (_cursor.moveToNext())
            {
                final BindingOutletModel _item;
                _item = new BindingOutletModel();
                // A NULL column stays null on the model rather than becoming an empty string.
                if (_cursor.isNull(_cursorIndexOfName))
                {
                    _item.name = null;
                }
                else
                {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfAddress))
                {
                    _item.address = null;
                }
                else
                {
                    _item.address = _cursor.getString(_cursorIndexOfAddress);
                }
                _result.add(_item);
            }
            // A query with no rows gives an empty read-only list, never null.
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
