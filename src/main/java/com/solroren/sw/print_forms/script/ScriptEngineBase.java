/*
 * Runs one print form script per performScript call and keeps its outcome for getResult,
 * getMessage and isLandscapeReport, which report the last run. Parameters are pasted into the
 * script text, then a fresh Rhino scope holding the document classes is built, the script is
 * evaluated, and any failure is sorted into an error or a script message.
 */
package com.solroren.sw.print_forms.script;

import com.solroren.sw.print_forms.exception.PrintFormMessageExceptions;
import com.solroren.sw.print_forms.model.Body;
import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.print_forms.model.Footer;
import com.solroren.sw.print_forms.model.Header;
import com.solroren.sw.print_forms.model.RowCell;
import com.solroren.sw.print_forms.model.Table;
import com.solroren.sw.print_forms.model.TableRow;
import com.solroren.sw.print_forms.model.Text;
import com.solroren.sw.print_forms.viewer.utils.PrintFormUtils;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Runs a print form script with Rhino (interpreted). The script's parameters are tokens in its
 * text (such as _ORDER_NO_) that are replaced by their values first. The scope knows the
 * document classes and "out" (standard output). After the run, the result is 0 (done), 1 (the
 * script failed) or 2 (the script refused with its own message), and the script's
 * isLandscapeOrientation variable tells the orientation of the report.
 */
public class ScriptEngineBase {

    private static final Logger LOG = Logger.getLogger(ScriptEngineBase.class);

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_MESSAGE = 2;

    private int mResult = RESULT_OK;
    private boolean mIsLandscape;
    private String mMessage;

    protected void defineClass(Scriptable aScope) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        ScriptableObject.defineClass(aScope, Document.class);
        ScriptableObject.defineClass(aScope, Header.class);
        ScriptableObject.defineClass(aScope, Body.class);
        ScriptableObject.defineClass(aScope, Footer.class);
        ScriptableObject.defineClass(aScope, Table.class);
        ScriptableObject.defineClass(aScope, TableRow.class);
        ScriptableObject.defineClass(aScope, RowCell.class);
        ScriptableObject.defineClass(aScope, Text.class);
        ScriptableObject.defineClass(aScope, PrintFormUtils.class);
    }

    public boolean performScript(String script, Map<?, ?> params) {
        // Reset so that a failed run does not report an earlier message; the orientation is set
        // only by a run that completes.
        mResult = RESULT_OK;
        mMessage = null;
        // Plain text replacement in the map's iteration order, with keys and values turned into
        // strings, so null gives "null"; {_ORDER_NO_=42} turns load(_ORDER_NO_) into load(42).
        for (Map.Entry<?, ?> param : params.entrySet())
            script = script.replace(String.valueOf(param.getKey()), String.valueOf(param.getValue()));

        // Each enter is paired with the exit in finally, which releases this thread's Rhino
        // context even when the run fails.
        Context cx = Context.enter();
        try {
            // Level -1 runs the interpreter, which generates no Java classes.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            // Registers the document classes so scripts can construct them; Table.newRow relies on
            // TableRow being defined here.
            defineClass(scope);
            ScriptableObject.putProperty(scope, "out", Context.javaToJS(System.out, scope));
            cx.evaluateString(scope, script, "printForm", 1, null);
            Object landscape = ScriptableObject.getProperty(scope, "isLandscapeOrientation");
            // Only a Boolean true gives landscape; an unset variable or any other value gives
            // portrait.
            mIsLandscape = landscape instanceof Boolean && (Boolean) landscape;
            return true;
        } catch (WrappedException e) {
            if (e.getWrappedException() instanceof PrintFormMessageExceptions) {
                mMessage = e.getWrappedException().getMessage();
                mResult = RESULT_MESSAGE;
            } else {
                LOG.error("Print form script failed", e);
                mResult = RESULT_ERROR;
            }
            return false;
        } catch (RhinoException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            LOG.error("Print form script failed", e);
            mResult = RESULT_ERROR;
            return false;
        } finally {
            Context.exit();
        }
    }

    public int getResult() {
        return mResult;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isLandscapeReport() {
        return mIsLandscape;
    }
}
