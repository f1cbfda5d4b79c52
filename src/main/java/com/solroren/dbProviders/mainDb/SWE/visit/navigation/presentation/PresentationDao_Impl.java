/*
 * Executes a caller-built query and maps each row to a PresentationListModel with an id, name,
 * comment and obligatory flag. Queries still holding a :Name: placeholder are refused before the
 * database is touched, and the cursor is closed on return or on error.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PresentationDao_Impl extends PresentationDao {

	@Override
	public List<PresentationListModel> getPresentationList(String query) {
		boolean _hasUnbound = false;
		// a placeholder like ":Name:" left in the query means it was not substituted
		_hasUnbound = query.matches(".*:[A-Za-z]\\w+:.*");
		if (_hasUnbound) {
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		try (final Cursor _cursor = MainDbProvider.query(query)) {
			final List<PresentationListModel> _result = new ArrayList<PresentationListModel>();
			final String[] _columnNames = _cursor.getColumnNames();
			// PresentationId is read as text, so ids reach the model in whatever form the cursor
			// gives them.
			final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnNames, "PresentationId");
			final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames, "PresentationName");
			final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
			final int _cursorIndexOfIsObligatory = MainDbProvider.getColumnIndex(_columnNames, "IsObligatory");
			while (_cursor.moveToNext()) {
				final PresentationListModel _item = new PresentationListModel();
				String __column_id = null;
				if (_cursor.isNull(_cursorIndexOfId)) {
					__column_id = null;
				} else {
					__column_id = _cursor.getString(_cursorIndexOfId);
				}
				_item.id = __column_id;
				String __column_name = null;
				if (_cursor.isNull(_cursorIndexOfName)) {
					__column_name = null;
				} else {
					__column_name = _cursor.getString(_cursorIndexOfName);
				}
				_item.name = __column_name;
				String __column_comment = null;
				if (_cursor.isNull(_cursorIndexOfComment)) {
					__column_comment = null;
				} else {
					__column_comment = _cursor.getString(_cursorIndexOfComment);
				}
				_item.comment = __column_comment;
				// IsObligatory has no null check; any nonzero value makes it true, and only 0
				// makes it false.
				final boolean __column_isObligatory;final long __tmp_isObligatory = _cursor.getLong(_cursorIndexOfIsObligatory);
            	__column_isObligatory = __tmp_isObligatory != 0L;
            	_item.isObligatory = __column_isObligatory;
				_result.add(_item);
			}
			// An empty result gives an empty read-only list, never null.
			return Collections.unmodifiableList(_result);
		}
	}
}
