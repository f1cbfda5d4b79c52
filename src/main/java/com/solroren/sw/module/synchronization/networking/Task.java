/*
 * Base type for persisted synchronization jobs that live as rows of the syncTasks table. A
 * subclass instance is written with Parcel.writeValue and stored as a blob together with its key,
 * priority, attempt count, error and pause flag. The static load methods later recreate it by
 * picking the highest-priority runnable row and restoring that row's columns over the deserialized
 * object. execute, cancel and pause wrap the subclass hooks with logging, save inserts or updates
 * the row, and the error helpers scan rows that have an error tag to build a single error
 * notification that opens SyncActivity.
 */
package com.solroren.sw.module.synchronization.networking;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;

import java.util.ArrayList;

public abstract class Task implements Parcelable {
    /**
     * Priorities are compared with ORDER BY priority DESC, so PRIORITY_OLD_SYNC rows are loaded
     * first and PRIORITY_EMPTY rows last.
     */
    public static final int PRIORITY_EMPTY = Short.MIN_VALUE;
    public static final int PRIORITY_IDLE = Short.MIN_VALUE + 1;
    public static final int PRIORITY_UPDATE = -1;
    public static final int PRIORITY_CONTENT = 0;
    public static final int PRIORITY_TELEMETRY = 1;
    public static final int PRIORITY_SYNC = 2;
    public static final int PRIORITY_FIRST_SYNC = 3;

    public static final int PRIORITY_OLD_SYNC = Short.MAX_VALUE;

    /**
     * The parcel constructor accepts only versions in this range, and writeToParcel always writes
     * the maximum.
     */
    private static final int BINARY_VERSION_MIN = 1;
    private static final int BINARY_VERSION_MAX = 1;

    /**
     * The drawable id doubles as the notification id, so each error notification replaces the
     * previous one and hideErrorNotifications can cancel it by the same value.
     */
    private static final int NOTIFICATION_ERROR_ID = R.drawable._ic_notification_error;
    public static final String EXTRA_DB_NAME = Task.class.getName() + ".EXTRA_DB_NAME";
    public static final String EXTRAS_ERROR = Task.class.getName() + ".EXTRAS_ERROR";
    public static final String EXTRAS_TASK = Task.class.getName() + ".EXTRAS_TASK";

    private static final String TAG = Task.class.getCanonicalName();

    /**
     * A new row always starts with attempt 0, and its state column receives the marshalled task.
     */
    private static final String SQL_NEW_TASK = "INSERT INTO syncTasks(taskId,category,priority,attempt,state,errorTag,error,inPause)" +
            "VALUES(?,?,?,0,?,?,?,?)";
    private static final String SQL_SAVE_TASK = "UPDATE syncTasks SET state=?,attempt=?,errorTag=?,error=?, inPause=? WHERE rowid=?";

    /**
     * Keeps a row s runnable only when no row with the same taskId and category, at or before s,
     * is paused. For example, with rows 3, 5 (paused) and 7 sharing a key, row 3 can run, but rows
     * 5 and 7 are blocked until row 5 is unpaused.
     */
    static final String SQL_CAN_EXECUTE = "NOT EXISTS(SELECT 1 FROM syncTasks t WHERE t.rowid<=s.rowid AND t.taskId=s.taskId AND t.category=s.category AND t.inPause <> 0)";
    /**
     * Task.load(Context, Cursor) reads the columns by index in the order of this select list. Rows
     * come highest priority first, then oldest rowid first.
     */
    private static final String SQL_LOAD_TASK = "SELECT rowid,taskId,category,priority,attempt,state,errorTag,error, inPause FROM syncTasks s WHERE [cond] ORDER BY priority DESC,rowid LIMIT 1";
    private static final String SQL_GET_LAST_TASK = "SELECT max(rowid) FROM syncTasks WHERE taskId='[taskId]' AND category='[category]'";

    private long rowId;
    private String taskId;
    private String category;
    private int priority;
    /**
     * Package-visible so other classes here can change it. It is stored on each update and
     * restored on load.
     */
    int attempt;
    private String errorTag;
    private Exception error;
    private boolean inPause = false;

    /**
     * Reads only the version written by writeToParcel. The key, priority and other fields are
     * filled in afterwards by Task.load from the table columns.
     */
    protected Task(Parcel in) {
        int version = in.readInt();
        if (version < BINARY_VERSION_MIN || version > BINARY_VERSION_MAX) {
            throw new BadParcelableException("Incorrect version of " + getClass().getName() + ": " + version);
        }
    }

    protected Task(String taskId, String category, int priority) {
        this.taskId = taskId;
        this.category = category;
        this.priority = priority;
    }

    /**
     * A thrown exception is logged as a crash and a failure and then reported as done, the same as
     * a normal finish. A false result from onExecute is logged as paused.
     */
    final boolean execute(Context context) {
        boolean done;
        Logger.log(Event.SyncTask, Activity.Start, taskId);
        try {
            done = onExecute(context);
            Logger.log(Event.SyncTask, done ? Activity.Stop : Activity.Paused);
        } catch (Exception ex) {
            Logger.log(Event.SyncTask, Activity.Crash, ex);
            Logger.log(Event.SyncTask, Activity.Failed);
            done = true;
        }
        return done;
    }

    final void cancel(Context context) {
        Logger.log(Event.SyncTask, Activity.Cancel);
        onCancel(context);
    }

    final void pause(Context context) {
        Logger.log(Event.SyncTask, Activity.Pause);
        onPause(context);
    }

    public final long getRowId() {
        return rowId;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getTaskId() {
        return taskId;
    }

    public final String getCategory() {
        return category;
    }

    public final String getErrorTag() {
        return errorTag;
    }

    public final Exception getError() {
        return error;
    }

    public final boolean isInPause() {
        return inPause;
    }

    protected abstract boolean onExecute(Context context);

    protected abstract void onCancel(Context context);

    protected abstract void onPause(Context context);

    public static boolean checkNetworkConnection(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // Doubles single quotes so the value stays inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static boolean isTaskExists(String taskId, String category) {
        // Looks up the largest rowid stored for the key and treats any value above zero as
        // existing.
        return SettingsDbProvider.queryForLong(SQL_GET_LAST_TASK.replace("[taskId]", escapeSql(taskId)).replace("[category]", escapeSql(category))) > 0;
    }

    public void setInPause(boolean inPause) {
        this.inPause = inPause;
    }

    protected void setError(String errorTag, Exception error) {
        this.errorTag = errorTag;
        this.error = error;
    }

    protected final void remove() {
        // Deletes this object's own row, selected by rowId.
        SettingsDbProvider.execSQL("DELETE FROM syncTasks WHERE [cond]".replace("[cond]", "rowid=" + rowId));
    }

    protected final void remove(String condition) {
        // The condition is inserted into the statement as raw SQL text, so callers must pass a
        // valid WHERE expression.
        SettingsDbProvider.execSQL("DELETE FROM syncTasks WHERE [cond]".replace("[cond]", condition));
    }

    public void save(Context context) {

        Parcel state = Parcel.obtain();
        byte[] stateBytes;
        byte[] errorBytes = null;
        try {
            // writeValue records the concrete class name before the parcel data, which lets load
            // find the subclass again through TaskLoader.
            state.writeValue(this);
            stateBytes = state.marshall();

            if (error != null) {
                // The first parcel is recycled and a fresh one obtained, so the error bytes do not
                // include the task state. The finally block recycles whichever parcel is current.
                state.recycle();
                state = Parcel.obtain();
                state.writeSerializable(error);
                errorBytes = state.marshall();
            }

        } finally {
            state.recycle();
        }

        // A rowId of 0 means the task was never stored. After the insert, the new rowid is read
        // back as the largest rowid for this taskId and category.
        if (rowId == 0) {
            SettingsDbProvider.execSQL(SQL_NEW_TASK, taskId, category, priority, stateBytes, errorTag, errorBytes, inPause);
            rowId = SettingsDbProvider.queryForLong(SQL_GET_LAST_TASK.replace("[taskId]", escapeSql(taskId)).replace("[category]", escapeSql(category)));

        } else {
            SettingsDbProvider.execSQL(SQL_SAVE_TASK, stateBytes, attempt, errorTag, errorBytes, inPause, rowId);
        }
    }

    public final void saveAndRun(Context context) {
        // The row is written before TaskMgr.resume is called, so the stored state includes any
        // changes made before this call.
        save(context);
        TaskMgr.resume(context);
    }

    public static Task load(Context context, long rowId) {
        return load(context, "rowid=" + rowId);
    }

    static Task load(Context context, int maxAttempt) {
        // Combines the runnable rule with an attempt limit. For example, with maxAttempt 2, a row
        // whose attempt is 3 is skipped.
        return load(context, SQL_CAN_EXECUTE + " AND attempt<=" + maxAttempt);
    }

    public static Task load(Context context, String taskId, String category) {
        return load(context, "taskId='" + escapeSql(taskId) + "' AND category='" + escapeSql(category) + "'");
    }

    public static void checkErrorsAndNotify(Context context) {
        Task task = getFirstError(context);
        if (task != null) {
            showErrorNotification(context, task, false);
        }
    }

    public static void hideErrorNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ERROR_ID);
    }

    protected static void showErrorNotification(Context context, Task task, boolean isUpdated) {

        SyncException syncException = SyncException.fromException(CoreApplication.getContext(), task.getError());
        // A certificate error turns the ignore-certificate setting back off before the
        // notification is built.
        if (syncException.code.equals(ErrorCode.CertificateError))
        {
            SyncSettingsUtils.setIgnoreCertificate(false);
        }
        {
            // The extras carry the database name, the error and the task's row id for
            // SyncActivity.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(EXTRA_DB_NAME, task.getCategory());
            intent.putExtra(EXTRAS_ERROR, task.getError());
            intent.putExtra(EXTRAS_TASK, task.getRowId());
            // Request code 0 with FLAG_UPDATE_CURRENT means each new error notification rewrites
            // the extras of the same pending intent. FLAG_ONE_SHOT lets that pending intent be
            // sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    SyncActivity.getSyncActivityIntent(
                            context,
                            intent,
                            false,
                            1),
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            showErrorNotification(context, task.getError().getLocalizedMessage(), pendingIntent, isUpdated);
        }
    }

    private static void showErrorNotification(final Context context, final String statusString, PendingIntent pendingIntent, boolean isUpdated) {
        // isUpdated selects the channel id. The notification is marked ongoing but is dismissed
        // when tapped.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, isUpdated ? "SYNC_ERROR_NOTIFICATIONS_CHANNEL_ID" : "SYNC_NOTIFICATIONS_CHANNEL_ID")
                .setSmallIcon(NOTIFICATION_ERROR_ID)
                .setContentTitle(context.getResources().getString(R.string.label_sync_service_error))
                .setContentText(statusString)
                .setTicker(statusString)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ERROR_ID, builder.build());
    }

    public static Task[] getErrors(Context context) {
        return getErrors(context, false);
    }

    public static Task getFirstError(Context context) {
        Task[] errors = getErrors(context, true);
        if (errors.length > 0) {
            return errors[0];
        } else {
            return null;
        }
    }

    /**
     * With anyResult set, only the first row in load order is examined, so the array holds at most
     * one task. Otherwise every row with an error tag is loaded. A row whose stored error could
     * not be read is left out, because its error stays null.
     */
    private static Task[] getErrors(Context context, boolean anyResult) {
        ArrayList<Task> result = new ArrayList<>();
        // Reuses the load query without its LIMIT, so every row with an error tag comes back in
        // priority order.
        try (Cursor data = SettingsDbProvider.query(SQL_LOAD_TASK.replace(" LIMIT 1", "").replace("[cond]", "errorTag IS NOT NULL"))) {
            if (anyResult) {
                if (data.moveToNext()) {
                    Task task = Task.load(context, data);
                    if (task.getError() != null) {
                        result.add(task);
                    }
                }
            } else {
                while (data.moveToNext()) {
                    Task task = Task.load(context, data);
                    if (task.getError() != null) {
                        result.add(task);
                    }
                }
            }
        }
        return result.toArray(new Task[result.size()]);
    }

    private static Task load(Context context, String condition) {

        Task result = null;
        try (Cursor data = SettingsDbProvider.query(SQL_LOAD_TASK.replace("[cond]", condition))) {
            // Returns null when no row matches the condition.
            if (data.moveToFirst()) {
                result = Task.load(context, data);
            }
        }
        return result;
    }

    public static Task load(Context context, Cursor data) {
        // Column indexes follow the select list of SQL_LOAD_TASK.
        long rowId = data.getLong(0);
        String taskId = data.getString(1);
        String category = data.getString(2);
        int priority = data.getInt(3);
        int attempt = data.getInt(4);
        byte[] stateBytes = data.getBlob(5);
        String errorTag = data.getString(6);
        byte[] errorBytes = data.getBlob(7);
        boolean inPause = data.getInt(8) > 0;

        Task task;
        Parcel state = Parcel.obtain();
        try {
            state.unmarshall(stateBytes, 0, stateBytes.length);
            state.setDataPosition(0);
            Log.d(TAG, "loading task taskId: " + taskId);
            // readValue uses the class name written by save, and TaskLoader maps that name to a
            // class or falls back to TaskStub.
            task = (Task) state.readValue(getClassLoader(context));
            Log.d(TAG, "loading task done: " + task.getClass().getCanonicalName());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.log(Event.SyncTask, Activity.Crash, e);
            // When the class cannot be resolved, the raw state bytes are passed to a TaskStub
            // together with the row's key and priority.
            task = new TaskStub(taskId, category, priority, stateBytes);

        } finally {
            state.recycle();
        }

        if (errorBytes != null) {
            Parcel error = Parcel.obtain();
            try {
                error.unmarshall(errorBytes, 0, errorBytes.length);
                error.setDataPosition(0);
                task.error = (Exception) error.readSerializable();
                // errorTag is set only after the error object is read, so a failed read leaves
                // both error fields unset.
                task.errorTag = errorTag;

            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(Event.SyncTask, Activity.Crash, e);
            } finally {
                error.recycle();
            }
        }

        // These row columns overwrite whatever the parcel constructor left, so the values always
        // come from the table.
        task.rowId = rowId;
        task.taskId = taskId;
        task.category = category;
        task.priority = priority;
        task.attempt = attempt;
        task.inPause = inPause;

        return task;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The version int written here is the first value the Parcel constructor reads back.
        dest.writeInt(BINARY_VERSION_MAX);
    }

    protected ClassLoader getClassLoader(ClassLoader classLoader) {
        // Wraps the given loader so that renamed and unknown task classes resolve the way
        // TaskLoader maps them.
        return new TaskLoader(classLoader);
    }

    private static ClassLoader getClassLoader(Context context) throws ClassNotFoundException {
        return new TaskLoader(context.getClassLoader());
    }
}
