/*
 * Task that does no work of its own: executing it only removes the task and reports success, and
 * pausing or cancelling it does nothing.
 */
package com.solroren.sw.module.synchronization.networking;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Заглушка. При выполнении просто удаляет задачу.
 */
class TaskStub extends Task {
    private static final String TAG = "com.solroren.sw.module.synchronization.networking.TaskStub";

    byte[] state;

    public TaskStub(String taskId, String category, int priority, byte[] state) {
        super(taskId, category, priority);
        this.state = state;
    }

    @Override
    protected boolean onExecute(Context context) {
        // Returning true leaves TaskScheduler's priority floor unchanged, so tasks after this one
        // still run.
        Log.d(TAG, "remove task taskId: "+getTaskId());
        remove();
        return true;
    }

    @Override
    protected void onPause(Context context) {
    }

    @Override
    protected void onCancel(Context context) {
    }

    // Parcelable

    public static final Parcelable.Creator<TaskStub> CREATOR = new Parcelable.Creator<TaskStub>() {
        public TaskStub createFromParcel(Parcel in) {
            return new TaskStub(in);
        }

        public TaskStub[] newArray(int size) {
            return new TaskStub[size];
        }
    };

    /**
     * Writes only the fields that Task writes; the Parcel constructor reads them back through
     * super.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private TaskStub(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
