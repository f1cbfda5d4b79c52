/*
 * Gives JavaScript form scripts running in Rhino access to the main database. connect reports
 * whether MainDbProvider is open. query runs SQL and returns the resulting Cursor wrapped in a new
 * DBStatement script object, and close releases the current cursor. Only one cursor is held: each
 * query closes the previous one, so a DBStatement from an earlier query stops being readable once
 * query runs again.
 */
package com.solroren.sw.SWE.print.form.connector;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class DBConnection extends ScriptableObject {

	private static final long serialVersionUID = 7155911815721722779L;
	private static final Logger LOG = Logger.getLogger(DBConnection.class);
	private Cursor mCursor;
	
	@Override
	public String getClassName() {
		return DBConnection.class.getSimpleName();
	}
	
	
	@JSConstructor
	public void jsConstructor() {
		//optional
	}
	

	@JSFunction
	public void close(){
		if(mCursor != null){
			mCursor.close();
		}
		
	}
	
	@JSFunction
	public boolean connect(){
		return MainDbProvider.isOpened();
	}
	
	@JSFunction
	public Object query(String sql) {
		LOG.debug("query: " + sql);
		if(mCursor != null){
			mCursor.close();
		}
		mCursor = MainDbProvider.query(sql);
		// newObject takes constructor arguments as an array, so the cursor travels as its single
		// element into DBStatement.jsConstructor, looked up by simple name in the top-level scope.
		Object[] cursorHolder = new Object[1];
		cursorHolder[0] = mCursor;
		Scriptable scope = ScriptableObject.getTopLevelScope(this);
		return Context.getCurrentContext().newObject(scope, DBStatement.class.getSimpleName(), cursorHolder);
		
	}
}
