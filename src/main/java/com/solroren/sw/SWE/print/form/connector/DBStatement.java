/*
 * Wraps one Android Cursor, handed in by DBConnection.query through the script constructor, so
 * scripts can step through rows with next and read columns by index or by label as strings, longs,
 * integers or doubles. Label lookups resolve the column index with getColumnIndex on every call.
 */
package com.solroren.sw.SWE.print.form.connector;

import android.database.Cursor;
import android.database.SQLException;

import com.solroren.sw.print_forms.connector.IStatement;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class DBStatement extends ScriptableObject implements IStatement {

	private static final long serialVersionUID = 3493752690250183964L;
	private Cursor mCursor;
	
	
	@Override
	public String getClassName() {
		return DBStatement.class.getSimpleName();
	}
	
	@JSConstructor
	public void jsConstructor(Object cursor) {
		mCursor = (Cursor) cursor;
	}
	
	@Override
	@JSFunction
	public boolean next() throws SQLException{
		// A new cursor sits before the first row, so next must be called before any read; it
		// returns false once past the last row or on an empty result.
		return mCursor.moveToNext();
	}

	@Override
	@JSFunction
	public int getCount() {
		return mCursor.getCount();
	}
	
	@Override
	@JSFunction
	public String getStringByIndex(int columnIndex) throws SQLException{
		return mCursor.getString(columnIndex);
	}
	
	@Override
	@JSFunction
	public String getStringByLabel(String colomnLabel) throws SQLException{
		int columnIndex = mCursor.getColumnIndex(colomnLabel);
		int type = mCursor.getType(columnIndex);
		String result = null;
		// Float columns are read as a double and formatted with String.valueOf, e.g. 2.5 gives
		// "2.5"; every other type, integers included, goes through getString.
		switch (type) {
		case Cursor.FIELD_TYPE_FLOAT:
			result = String.valueOf(mCursor.getDouble(columnIndex));
			break;
		default:
			result = mCursor.getString(columnIndex);
			break;
		}
		return result;
	}
	
	@Override
	@JSFunction
	public Long getLongByIndex(int columnIndex) throws SQLException{
		return mCursor.getLong(columnIndex);
	}
	
	@Override
	@JSFunction
	public Long getLongByLabel(String colomnLabel) throws SQLException{
		return mCursor.getLong(mCursor.getColumnIndex(colomnLabel));
	}
	
	@Override
	@JSFunction
	public Integer getIntegerByIndex(int columnIndex) throws SQLException{
		return mCursor.getInt(columnIndex);
	}
	
	@Override
	@JSFunction
	public Integer getIntegerByLabel(String colomnLabel) throws SQLException{
		return mCursor.getInt(mCursor.getColumnIndex(colomnLabel));
	}
	
	@Override
	@JSFunction
	public Double getDoubleByIndex(int columnIndex) throws SQLException{
		return mCursor.getDouble(columnIndex);
	}
	
	@Override
	@JSFunction
	public Double getDoubleByLabel(String colomnLabel) throws SQLException{
		return mCursor.getDouble(mCursor.getColumnIndex(colomnLabel));
	}

}
