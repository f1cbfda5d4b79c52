/*
 * Rhino host object that scripts create as DBConnection: connect always returns true and close
 * does nothing, while query builds a new DBStatement script object, passing the query string as
 * its only constructor argument.
 */
package com.solroren.sw.print_forms.connector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class DBConnection extends ScriptableObject {
    private static final long serialVersionUID = 7155911815721722778L;

    @Override
    public String getClassName() {
        return DBConnection.class.getSimpleName();
    }

    @JSConstructor
    public void jsConstructor() {
    }

    @JSFunction
    public boolean connect() {

        return true;
    }

    @JSFunction
    public Object query(String query) {
        Object[] argsList = new Object[1];
        argsList[0] = query;
        // newObject looks up the DBStatement constructor by name in this object's top-level scope,
        // so DBStatement must be defined there.
        Scriptable params = ScriptableObject.getTopLevelScope(this);
        return Context.getCurrentContext().newObject(params, DBStatement.class.getSimpleName(), argsList);
    }

    @JSFunction
    public void close() {

    }

}
