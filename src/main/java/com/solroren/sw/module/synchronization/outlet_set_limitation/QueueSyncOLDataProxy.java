/*
 * Asks the server, through an RPC, how many outlets the chosen subject filter and date periods
 * would put into the sync queue, and stores the subject rows the server sends back. sendRequest
 * builds two strings: the checked subjects grouped by type, and the periods. It then either
 * reports success at once or starts CheckOutletCountRPC, which runs the RPC off the main thread.
 * When the RPC hands back a file, doExport attaches it as a database, copies rows with msgType >=
 * 0 into outletFilterSubjects and reads the counts from the msgType = -1 row. onPostExecute clears
 * the isChanged marks after a successful send of checked subjects, then reports through
 * onRequestListener if the proxy still exists.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.synchronization.SWSync.rest_sync.RPC;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.commons.lang3.ArrayUtils;

public class QueueSyncOLDataProxy extends OLDataProxy {

    private static final String ALIAS = "RPC";
    private Context mContext;
    private final String dbName;

    public QueueSyncOLDataProxy(Context context) {
        mContext = context;
        // The active database name is captured here and passed to the RPC task later.
        dbName = MainDbProvider.getActiveDbName();
    }

    @Override
    public void sendRequest(int requestCode, int[] datePeriods) {
        String allSubjects;
        String unCheckSubject = "";

        boolean success;
        boolean isCheckSubject;
        // Codes 0 and 1 rebuild the filter table and send no subjects. Any other code sends the
        // checked subjects, but only when at least one row is marked changed.
        if (requestCode != 0 && requestCode != 1) {
            // Because of the EXISTS test, the query returns either all checked rows or no rows at
            // all.
            String sql = "SELECT subjType, subjId FROM outletFilterSubjects WHERE EXISTS(SELECT 1 FROM outletFilterSubjects WHERE isChanged) AND isChecked ORDER BY subjType, subjId";
            try (Cursor c = MainDbProvider.query(sql)) {
                if (c.moveToFirst()) {
                    StringBuilder sbSubj = new StringBuilder();

                    // Worked example: the rows (3,a), (3,b), (5,c) build "3=a,b;5=c;". A ';' goes
                    // before each new type except the first, and a final ';' is added after the
                    // loop.
                    int currentSubjType = -1;
                    do {
                        int subjType = c.getInt(0);
                        String subjId = c.getString(1);

                        if (currentSubjType != subjType) {
                            if (currentSubjType != -1)
                                sbSubj.append(';');
                            currentSubjType = subjType;
                            sbSubj.append(currentSubjType);
                            sbSubj.append("=");
                            sbSubj.append(subjId);
                        }
                        else {
                            sbSubj.append(",");
                            sbSubj.append(subjId);
                        }
                    } while (c.moveToNext());
                    sbSubj.append(';');

                    allSubjects = sbSubj.toString();
                    success = false;
                    isCheckSubject = true;
                }
                else {
                    // Nothing changed -> just finish
                    allSubjects = "";
                    // success true means no RPC is needed, unless periods below or the
                    // empty-filter case override it.
                    success = true;
                    isCheckSubject = false;
                }
            }

            // No subjects and no periods: send an explicit empty filter
            if (allSubjects.length() == 0 && ArrayUtils.isEmpty(datePeriods)) {
                // This runs only on the no-rows path. It replaces the empty subject string with
                // this fixed value and clears success, so the RPC still goes out.
                allSubjects = "255=0;";
                success = false;
            }
        }
        else {
            // On this path isCheckSubject stays false, so the isChanged marks are not cleared
            // after the reply.
            MainDbProvider.execBlock(SQL_RECREATE_FILTER_TABLE);
            allSubjects = "";
            success = false;
            isCheckSubject = false;
        }

        //For check "Сколько ТТ ушло бы в очередь синхронизации"
        if (datePeriods != null && datePeriods.length > 0) {
            // Any period forces the RPC. Each period p becomes "p,,;", so the periods [7, 30] give
            // "7,,;30,,;".
            success = false;
            StringBuilder sb = new StringBuilder();
            for (int p : datePeriods) {
                sb.append(p);
                sb.append(",,");
                sb.append(";");
            }
            unCheckSubject = sb.toString();
        }

        if (!success) {
            // onRequestStart fires only when an RPC is started. The immediate-success path below
            // calls only onRequestFinish.
            onRequestListener.onRequestStart();
            try {
                RPC rpc = RPC.checkOutletCountForQueueSync(requestCode, allSubjects, unCheckSubject);
                CheckOutletCountRPC task = new CheckOutletCountRPC(this);
                // Must be set before execute, because onPostExecute reads it to decide whether to
                // clear isChanged.
                task.mSendChecked = isCheckSubject;
                task.execute(rpc, dbName, mContext);
            }
            catch (IOException e) {
                e.printStackTrace();
                String msg = e.getLocalizedMessage();
                // A failure while building the RPC is reported at once, with a fixed message when
                // the exception has none.
                onRequestListener.onRequestFinish(false, null, null, msg == null ? "Input/output error occurred." : msg);
            }
        }
        else {
            onRequestListener.onRequestFinish(true, null, null, null);
        }
    }

    private static class CheckOutletCountRPC extends AsyncTask<Object, Void, Result> {
        /**
         * Held weakly so the running task does not keep the proxy alive. If the proxy is gone, the
         * database update in onPostExecute still runs but no listener is called.
         */
        WeakReference<QueueSyncOLDataProxy> mObject;
        boolean mSendChecked = false;

        CheckOutletCountRPC(QueueSyncOLDataProxy proxy) {
            mObject = new WeakReference<>(proxy);
        }

        @Override
        protected Result doInBackground(Object... objects) {
            Result result = new Result();
            // The argument order must match task.execute(rpc, dbName, mContext) in sendRequest.
            final RPC rpc = (RPC)objects[0];
            final String dbName = (String)objects[1];
            final Context context = (Context)objects[2];

            try {
                rpc.execute(context, dbName, (innerRpc, file) -> {
                    // The RPC id's name is passed as the pattern used to pick the tables in the
                    // received file.
                    doExport(result, context, file, innerRpc.id.name());
                    return null;
                });
            }
            catch (Exception e) {
                // Any exception is kept for onPostExecute. The counts may then remain null.
                result.ex = e;
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            boolean success = result.ex == null;
            // The marks are cleared only after success, so a failed send leaves the changed rows
            // marked for the next request.
            if (success && mSendChecked) {
                MainDbProvider.execSQL("UPDATE outletFilterSubjects SET isChanged=0 WHERE isChanged!=0");
            }

            QueueSyncOLDataProxy proxy = mObject.get();
            if (proxy != null) {
                if (success) {
                    proxy.onRequestListener.onRequestFinish(success, result.outletsToSync, result.outletsAllowed, null);
                }
                else {
                    proxy.onRequestListener.onRequestFinish(success, result.outletsToSync, result.outletsAllowed, ifnull(result.ex.getLocalizedMessage(), "Input/output error occurred."));
                }
            }
        }

        private void doExport(Result result, Context context, File file, String alias) {
            // The file is detached in the finally block, which also runs on the early return when
            // no tables match.
            MainDbProvider.execSQL("ATTACH DATABASE '" + file.getAbsolutePath() + "' as '" + ALIAS + "' KEY '' ");

            Cursor cursor = null;
            try {
                String[] tableNames = getTables(alias);
                // With no matching tables, nothing is imported and both counts stay null.
                if (tableNames == null) {
                    return;
                }

                StringBuilder sbSelect = new StringBuilder();
                // All matching tables are merged with UNION ALL. For example, tables T1 and T2
                // give "SELECT ... FROM RPC.[T1] UNION ALL SELECT ... FROM RPC.[T2]".
                for (int i = 0; i < tableNames.length; i++) {
                    if (i == 0) {
                        sbSelect.append(" SELECT msgType, subjId, subjLevel, realLevel, parentId, isChecked, subjName FROM " + ALIAS + ".[" + tableNames[i] + "]");
                    }
                    else {
                        sbSelect.append(" UNION ALL SELECT msgType, subjId, subjLevel, realLevel, parentId, isChecked, subjName FROM " + ALIAS + ".[" + tableNames[i] + "]");
                    }
                }

                String selectSql = "SELECT msgType, subjId, subjLevel, realLevel, parentId, isChecked, subjName FROM (" + sbSelect.toString() + ") export ";

                // msgType is stored in subjType. REPLACE lets incoming rows overwrite existing
                // rows that clash on a unique constraint instead of failing.
                MainDbProvider.execSQL("REPLACE INTO outletFilterSubjects (subjType, subjId, subjLevel, realLevel, parentId, isChecked, subjName) [exportValue] "
                        .replace("[exportValue]", selectSql + "WHERE msgType >= 0 "));

                //2. Читаем инфо, по количеству ТТ, которые могут попасть в очередь синхронизации после того, как выбран фильтр
                cursor = MainDbProvider.query(selectSql + "WHERE msgType = -1");
                while (cursor.moveToNext()) {
                    // The count row's subjName holds "toSync,allowed". For example, "120,80" gives
                    // outletsToSync 120 and outletsAllowed 80. If several such rows exist, the
                    // last one wins.
                    String[] namesResult = cursor.getString(cursor.getColumnIndex("subjName")).split(",");
                    result.outletsToSync = Integer.valueOf(namesResult[0]);
                    result.outletsAllowed = Integer.valueOf(namesResult[1]);
                }

            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
                MainDbProvider.execSQL("DETACH DATABASE '" + ALIAS + "'");
            }
        }

        private String[] getTables(String alias) {
            String[] res = null;
            // Tables are chosen by a LIKE substring match on the alias passed in, not by exact
            // name.
            try (Cursor cursor = MainDbProvider.query("SELECT tbl_name FROM " + ALIAS + ".SQLITE_MASTER WHERE tbl_name like '%" + alias + "%'")) {
                if (cursor.moveToFirst()) {
                    // The array is sized from the cursor's row count, and the loop advances the
                    // cursor by hand after each read.
                    int count = cursor.getCount();
                    res = new String[count];

                    String name;
                    for (int i = 0; i < count; i++) {
                        name = cursor.getString(0);
                        res[i] = name;
                        cursor.moveToNext();
                    }
                }
                return res;
            }
        }

        private String ifnull(String val, String nullVal) {
            return val == null ? nullVal : val;
        }
    }

    private static class Result {
        Exception ex;
        /**
         * Both counts stay null unless a msgType = -1 row was read.
         */
        Integer outletsAllowed;
        Integer outletsToSync;
    }
}
