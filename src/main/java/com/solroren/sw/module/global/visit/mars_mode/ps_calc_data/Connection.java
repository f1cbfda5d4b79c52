/*
 * Exposes a Rhino host class named Connection whose static Prepare runs an SQL query through
 * MainDbProvider and hands the result to a new script-side Statement object.
 */
package com.solroren.sw.module.global.visit.mars_mode.ps_calc_data;

import com.solroren.dbProviders.MainDbProvider;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSStaticFunction;

public class Connection extends ScriptableObject {

    private static final long serialVersionUID = 5129859899799828930L;
    private static Connection mConnection;

    @Override
    public String getClassName() {
        return Connection.class.getSimpleName();
    }

    @JSConstructor
    public Connection() {
    }

    /**
     * Lazily creates one shared instance, which Prepare uses to locate a top-level scope.
     */
    public static Connection newInstance() {
        if (mConnection == null) {
            mConnection = new Connection();
        }
        return mConnection;
    }

    @JSStaticFunction
    public static Object Prepare(String query) {

        Object[] args = new Object[1];
        args[0] = MainDbProvider.query(query);

        // Works only while a Rhino context is entered on this thread, as inside prepareCalcData.
        Context cx = Context.getCurrentContext();
        Scriptable scriptableObject = ScriptableObject.getTopLevelScope(newInstance());

        try {
            // Statement must be registered in the scope before newObject can build it by name; a
            // failure here is only printed.
            ScriptableObject.defineClass(scriptableObject, Statement.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cx.newObject(scriptableObject, Statement.class.getSimpleName(), args);
    }
}
