/*
 * Keeps a static list of weakly referenced ReportEnvironmentCallback objects that other components
 * register and unregister. getReportEnvironment lets every live callback write into the caller's
 * ContentValues. processQueue prunes entries whose referent is gone before lookups and after
 * unregistering. onCreate recreates the list and queue, and the getters create them lazily if they
 * are used before onCreate.
 */
package com.solroren.sw.module.reports.binders;

import android.app.Service;
import android.content.ContentValues;
import android.util.Log;

import com.solroren.sw.corelib.db.binders.XBinder;
import com.solroren.sw.corelib.utils.collections.WeakRefList;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class Reports extends XBinder {

    /**
     * Static, so registrations are shared by every caller in the process. Weak references let a
     * callback be collected without unregistering.
     */
    private static LinkedList<WeakReference<ReportEnvironmentCallback>> reportsCallback;
    private static ReferenceQueue<ReportEnvironmentCallback> reportsCallbackQueue;

    /**
     * Replaces both collections, dropping any callbacks registered before the binder was created.
     */
    @Override
    public void onCreate(Service service) {
        Log.v("Reports", "onCreate");
        reportsCallbackQueue = new ReferenceQueue<>();
        reportsCallback = new LinkedList<>();
    }

    private static ReferenceQueue<ReportEnvironmentCallback> getReportQueQue() {
        if (reportsCallbackQueue == null) {
            reportsCallbackQueue = new ReferenceQueue<>();
        }
        return reportsCallbackQueue;
    }

    private static LinkedList<WeakReference<ReportEnvironmentCallback>> getReportCallback() {
        if (reportsCallback == null) {
            reportsCallback = new LinkedList<>();
        }
        return reportsCallback;
    }

    @Override
    public void onDestroy() {
        if (reportsCallback != null) {
            reportsCallback.clear();
        }
    }

    /**
     * The same callback can be added more than once, and each copy is then called separately.
     */
    public static void registerCallback(ReportEnvironmentCallback reportold) {
        getReportCallback().add(new WeakReference<>(reportold, getReportQueQue()));
    }

    public static void unregisterCallback(ReportEnvironmentCallback reportold) {
        LinkedList<WeakReference<ReportEnvironmentCallback>> intfs = getReportCallback();
        Iterator<WeakReference<ReportEnvironmentCallback>> itr = intfs.iterator();

        while (itr.hasNext()) {
            WeakReference<ReportEnvironmentCallback> weakRef = itr.next();
            // Clearing rather than removing leaves a reference whose get() is null, which
            // processQueue then deletes. Every matching duplicate is cleared.
            if (weakRef.get() == reportold) {
                weakRef.clear(); //stops tracking callback objects (not this binder)
            }
        }
        //cleanup the callbacks by de-referenced objects:
        processQueue();
    }

    /**
     * Callbacks run in registration order and share one ContentValues, so a later callback's put
     * replaces an earlier one's value for the same key.
     */
    public static void getReportEnvironment(ContentValues values, HashSet<EReportActivity> eActivity) {

        processQueue();

        LinkedList<WeakReference<ReportEnvironmentCallback>> intfs = getReportCallback();

        for (WeakReference<ReportEnvironmentCallback> weakRef : intfs) {
            ReportEnvironmentCallback o = weakRef.get();
            if (o != null) {
                // Each live callback receives its own empty set, so it never sees entries the
                // caller or an earlier callback put there; its entries are then added to the caller's set.
                HashSet<EReportActivity> callbackActivity = new HashSet<>();
                o.getReportEnvironment(values, callbackActivity);
                eActivity.addAll(callbackActivity);
            }
        }
    }

    /**
     * Scans the list instead of polling the ReferenceQueue. Any reference whose get() is null,
     * whether collected or cleared by unregisterCallback, is collected first and then removed in
     * one pass, which avoids changing the list while iterating it.
     */
    private static void processQueue() {
        //Go through the collections and remove de-referenced weak references...
        WeakRefList tmpList = new WeakRefList<>();
        for (WeakReference<ReportEnvironmentCallback> reportCallback : getReportCallback()) {
            if (reportCallback.get() == null)
                tmpList.add(reportCallback);
        }

        //clean up:
        getReportCallback().removeAll(tmpList);
    }

}
