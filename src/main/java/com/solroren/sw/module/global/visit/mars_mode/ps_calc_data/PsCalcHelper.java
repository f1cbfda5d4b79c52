/*
 * Runs stored KPI calculation scripts and saves their results. performCalculations loads every
 * script with Status 2 and evaluates each one in a hidden WebView, wrapped by prepareFunction; the
 * wrapper's JavaScript proxies query the database through ConnectionProxy. Each result comes back
 * asynchronously to recordResult, which counts down; after the last one it removes the WebView,
 * then saves all results and calls the callback in one transaction. prepareCalcData is a separate
 * synchronous path that runs one script under Rhino with the Connection and Statement host
 * classes. performCalculations sets the counter, result array, callback, supervisor flag and
 * WebView, and these must exist before recordResult runs.
 */
package com.solroren.sw.module.global.visit.mars_mode.ps_calc_data;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.compat.report.JSIDbConnection;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.module.global.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class PsCalcHelper {

    /**
     * Number of scripts still to report; reaching zero triggers the save.
     */
    private AtomicInteger mScriptsLeft;
    /**
     * One result slot per script, sized before any script starts.
     */
    private AtomicReferenceArray<String> mResultsPs;
    private ValuationCallback mCallback;
    private Boolean mIsSupervisor;
    /**
     * Held only so the view can be detached and destroyed after the last result.
     */
    private WebView mWebView;

    //for android versions before Lollipop
    @JavascriptInterface
    public void onReceiveScriptResult(String result) {
        // Reached from script through the resultCallback interface, because loadUrl returns no
        // value.
        System.out.println("own debug [old andr] " + result);
        recordResult(result);
    }

    @JavascriptInterface
    public void prepareCalcData(int ScriptId, boolean isSupervisor) {
        // Reads the script text as TEXT for one CalcId; a missing or empty script means nothing
        // runs.
        String script = MainDbProvider.queryForString(String.format(Locale.UK, "SELECT cast(Script AS TEXT) FROM tblPSCalcData WHERE CalcId = %d", ScriptId));
        if (!TextUtils.isEmpty(script)) {
            Context rhinoContext = null;
            try {
                rhinoContext = new ContextFactory().enterContext();
                // Interpreted mode, since Android can't load the bytecode Rhino would otherwise
                // generate.
                rhinoContext.setOptimizationLevel(-1);
                // Initialize the standard objects (Object, Function, etc.)
                // This must be done before scripts can be executed. Returns
                // a scope object that we use in later calls.
                ScriptableObject scope = rhinoContext.initStandardObjects();
                // Scripts can print through the name out, which is bound to System.out.
                ScriptableObject.putProperty(scope, "out", Context.javaToJS(System.out, scope));
                ScriptableObject.defineClass(scope, Connection.class);
                ScriptableObject.defineClass(scope, Statement.class);

                // Java strings and numbers returned to scripts become plain JS values, not wrapped
                // Java objects.
                rhinoContext.getWrapFactory().setJavaPrimitiveWrap(false);
                rhinoContext.evaluateString(scope, script, "JavaScript", 0, null);
                // The same text is first evaluated, then compiled as a function and called; its
                // return value goes to saveCalcResults, which ignores anything that isn't a
                // String.
                Function function = rhinoContext.compileFunction(scope, script, "", 0, null);
                Object result = function.call(rhinoContext, scope, scope, new Object[0]);
                DbPsCalculation.saveCalcResults(result, isSupervisor);
            } catch (Exception e) {
                System.out.println(e.getMessage());
                Toast.makeText(CoreApplication.getContext(), R.string.label_script_execution_error, Toast.LENGTH_SHORT).show();
            } finally {
                // Pairs with enterContext so the thread's Rhino context is released even after an
                // error.
                Context.exit();
            }
        }
    }

    /**
     * The context must be an Activity: it is cast to reach the UI thread and the content view.
     */
    public void performCalculations(boolean isSupervisor, android.content.Context context, ValuationCallback callback) {
        mCallback = callback;
        mIsSupervisor = isSupervisor;
        final List<Integer> calcIds = MainDbProvider.queryForList(cursor -> cursor.getInt(0),
                "SELECT CalcId FROM tblPSCalcData WHERE Status = 2 AND Script NOTNULL");
        // if calculations exist - start them and wait for them to finish
        if (calcIds.size() > 0) {
            // The counter and result slots are sized to the script count before any result can
            // arrive.
            mScriptsLeft = new AtomicInteger(calcIds.size());
            mResultsPs = new AtomicReferenceArray<>(calcIds.size());

            ((Activity) context).runOnUiThread(() -> { // call UI thread to work with main View
                // The WebView is created and attached on the UI thread; the 1x1 layout keeps it
                // out of sight.
                WebView webView = new WebView(context);
                ((Activity) context).addContentView(webView, new FlowLayout.LayoutParams(1, 1));
                mWebView = webView;

                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowFileAccess(true);

                // out, ConnectionProxy and resultCallback are the global names the wrapped scripts
                // call.
                webView.addJavascriptInterface(new Connection(), "out");
                webView.addJavascriptInterface(new JSIDbConnection(), "ConnectionProxy");//proxy to execute request
                webView.addJavascriptInterface(this, "resultCallback");

                // Each call either schedules an asynchronous evaluation or records an empty result
                // at once.
                for (Integer id : calcIds) {
                    prepareWebViewCalcData(id, webView);
                }
            });
        } else //if no calculations to perform - just call the callback
            callCallbackWithTransaction();
    }

    private void prepareWebViewCalcData(int calcId, WebView webView) {
        //get script from DB
        String script = MainDbProvider.queryForString(String.format(Locale.UK, "SELECT cast(Script AS TEXT) FROM tblPSCalcData WHERE CalcId = %d", calcId));
        // A missing script still records an empty result so the countdown reaches zero.
        if (!TextUtils.isEmpty(script)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // No callback hook is added here, because evaluateJavascript hands back the
                    // wrapper's value as JSON text.
                    String javaScript = prepareFunction(script, false);
                    webView.evaluateJavascript(javaScript, value -> {
                        Log.d("performance", "onReceiveValue: " + value);

                        System.out.println("own debug [new andr] " + value);
                        recordResult(value);
                    });
                } else {
                    //for android versions before Lollipop
                    webView.loadUrl("javascript: " + prepareFunction(script, true));
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                Toast.makeText(CoreApplication.getContext(), R.string.label_script_execution_error, Toast.LENGTH_SHORT).show();
                // A failed script still counts as done; its empty string later writes nothing in
                // saveCalcResults.
                recordResult("");
            }
        } else
            recordResult("");
    }

    /**
     * Used when there is nothing to calculate, so the callback still runs inside a transaction.
     */
    private void callCallbackWithTransaction() {
        // perform the callback
        if (mCallback != null)
            MainDbProvider.runInTransaction(mCallback::onReceive);
    }

    private void recordResult(String result) {
        // Decrements the counter, then stores the result at the new count. With three scripts, the
        // first result goes to slot 2 and the last to slot 0, so slot order is the reverse of
        // arrival order, not calcId order.
        mScriptsLeft.set(mScriptsLeft.get() - 1);

        mResultsPs.set(mScriptsLeft.get(), result);

        if (mScriptsLeft.get() == 0) {
            final WebView webView = mWebView;
            if (webView != null) {
                // Cleared before posting so teardown is scheduled only once; removal and destroy
                // run on the view's thread.
                mWebView = null;
                webView.post(() -> {
                    if (webView.getParent() instanceof ViewGroup)
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    webView.destroy();
                });
            }
            // All results and the callback share one transaction, so saveCalcResults joins it
            // instead of opening its own.
            MainDbProvider.runInTransaction(() -> {
                for (int i = 0; i < mResultsPs.length(); i++) {
                    DbPsCalculation.saveCalcResults(mResultsPs.get(i), mIsSupervisor);
                }
                if (mCallback != null)
                    mCallback.onReceive();
            });
        }
    }

    /**
     * returns a full computation function (with all dependencies)
     * wrapped for this script
     */
    private static String prepareFunction(String script, boolean callCallback) {
        // Output order: the global jsonObjPrev, JSONProxy, StatementProxy, then a Connection
        // object whose Prepare fetches rows as JSON through ConnectionProxy, then the script
        // itself.
        StringBuilder text = new StringBuilder();
        text.append("var jsonObjPrev;\n");
        text.append(sTxtJavaScriptAPI8);
        text.append(sTxtJavaScript);
        text.append("\nvar Connection = new function() {\n" +
                "\tthis.Prepare = function(sqlQuery) {\n" +
                "\t\tvar res = ConnectionProxy.PrepareJSON(sqlQuery);\n" +
                "\t\tjsonObjPrev = JSON.parse(res);\n" +
                "\t\tvar resProxy = new JSONProxy();\n" +
                "\t\treturn new StatementProxy(resProxy);\n" +
                "\t};\n" +
                "};\n");
        // The script must be a function expression that returns JSON text; the wrapper calls it,
        // stores that text in res and returns it parsed.
        text.append("(function() { var res =  (");
        text.append(script);
        text.append(")();");
        if (callCallback) {
            // Needed only when the result can't be returned directly, as with loadUrl.
            text.append("resultCallback.onReceiveScriptResult(res); ");
        }
        text.append("return JSON.parse(res);})()");

        return text.toString();
    }

    private static final String sTxtJavaScriptAPI8Head =
            "\nvar Connection = new function() {\n" +
                    "\tthis.Prepare = function(sqlQuery) {\n" +
                    "\t\tvar res = ConnectionProxy.PrepareJSON(sqlQuery);\n" +
                    "\t\tjsonObjPrev = JSON.parse(res);\n" +
                    "\t\tvar resProxy = new JSONProxy();\n" +
                    "\t\treturn new StatementProxy(resProxy);\n" +
                    "\t};\n" +
                    "};\n";

    /**
     * StatementProxy reads RowCount and ColumnCount once at construction, so they are values
     * rather than functions; other calls are forwarded to the wrapped statement.
     */
    private static final String sTxtJavaScript =
            "\nvar StatementProxy = function(stat) {\n" +
                    "\tvar statement = stat;\n" +
                    "\tthis.RowCount = stat.RowCount();\n" +
                    "\tthis.ColumnCount = stat.ColumnCount();\n" +
                    "\tthis.Reset = function() {\n" +
                    "\t\tstatement.Reset();\n" +
                    "\t};\n" +
                    "\tthis.Close = function() {\n" +
                    "\t\tstatement.Close();\n" +
                    "\t};\n" +
                    "\tthis.Step = function() {\n" +
                    "\t\treturn statement.Step();\n" +
                    "\t};\n" +
                    "\tthis.StepPrev = function() {\n" +
                    "\t\treturn statement.StepPrev();\n" +
                    "\t};\n" +
                    "\tthis.MoveToPos = function(pos) {\n" +
                    "\t\treturn statement.MoveToPos(pos);\n" +
                    "\t};\n" +
                    "\tthis.ColumnValue = function(columnName) {\n" +
                    "\t\treturn statement.ColumnValue(columnName);\n" +
                    "\t};\n" +
                    "\tthis.ColumnName = function(index) {\n" +
                    "\t\treturn statement.ColumnName(index);\n" +
                    "\t};\n" +
                    "};\n";

    /**
     * JSONProxy reads the global jsonObjPrev, so it sees the latest Prepare result. step starts at
     * -1, so the first Step moves to row 0, and ColumnValue looks up lower-cased column names.
     */
    private static final String sTxtJavaScriptAPI8 =
            "\nvar JSONProxy = function() {\n" +
                    "\tvar step = -1;\n" +
                    "\tthis.RowCount = function() {\n" +
                    "\t\treturn jsonObjPrev.data.length;\n" +
                    "\t};\n" +
                    "\tthis.ColumnCount = function() {\n" +
                    "\t\treturn jsonObjPrev.column.length;\n" +
                    "\t};\n" +
                    "\tthis.Reset = function() {\n" +
                    "\t\tstep = -1;\n" +
                    "\t};\n" +
                    "\tthis.Close = function() {\n" +
                    "\t};\n" +
                    "\tthis.Step = function() {\n" +
                    "\t\tstep++;\n" +
                    "\t};\n" +
                    "\tthis.StepPrev = function() {\n" +
                    "\t\tstep--;\n" +
                    "\t};\n" +
                    "\tthis.ColumnValue = function(columnName) {\n" +
                    "\t\treturn jsonObjPrev.data[step][columnName.toLowerCase()];\n" +
                    "\t};\n" +
                    "\tthis.ColumnName = function(index) {\n" +
                    "\t\treturn jsonObjPrev.column[index];\n" +
                    "\t};\n" +
                    "\tthis.PrepareJSON = function() {\n" +
                    "\t};\n" +
                    "};\n";

    /**
     * Invoked inside a database transaction once all results are saved.
     */
    public interface ValuationCallback {
        void onReceive();
    }
}
