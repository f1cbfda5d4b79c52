/*
 * Extends the base script engine so that scripts running in a Rhino scope can also use the
 * DBConnection, DBStatement and Printer host classes. The base class registers its own classes
 * first, and then these three are added to the same scope.
 */
package com.solroren.sw.SWE.print.form.script;

import com.solroren.sw.SWE.print.form.connector.DBConnection;
import com.solroren.sw.SWE.print.form.connector.DBStatement;
import com.solroren.sw.SWE.print.form.connector.Printer;
import com.solroren.sw.print_forms.script.ScriptEngineBase;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptEngine extends ScriptEngineBase {
    @Override
    protected void defineClass(Scriptable aScope) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        super.defineClass(aScope);
        ScriptableObject.defineClass(aScope, DBConnection.class);
        ScriptableObject.defineClass(aScope, DBStatement.class);
        ScriptableObject.defineClass(aScope, Printer.class);
    }
}
