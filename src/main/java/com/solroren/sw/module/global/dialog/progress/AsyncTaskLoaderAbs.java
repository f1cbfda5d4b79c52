package com.solroren.sw.module.global.dialog.progress;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.loader.content.AsyncTaskLoader;

/**
 * AsyncTaskLoader wrapper customized for automated job to be
 * executed as background loader
 */
abstract public class AsyncTaskLoaderAbs extends AsyncTaskLoader<Object> {

    public static int MSG_PROGRESS = 1;
    public static int MSG_MESSAGE = 2;

    private Handler mHandler;
    private boolean mCancelled = false;

    protected AsyncTaskLoaderAbs(Context context) {
        super(context);
    }

    abstract public Bundle getArguments();
    abstract public void setArguments(Bundle args);

    public void setCancelled(boolean val) {
        synchronized (this) {
            mCancelled = val;
        }
    }

    public boolean isCancelled() {
        synchronized (this) {
            return mCancelled;
        }
    }

    /**
     * Get progress or limit value from message
     * @return int progress or limit value to be set on progress bar
     */
    public static int getProgressValue(Message msg) {
        return msg.arg1;
    }

    /**
     * Get message string from message
     * @return String message to be shown to user
     */
    public static String getMessageValue(Message msg) {
        String result = null;
        Bundle bundle = msg.getData();
        if (bundle.containsKey("msg")) {
            result = bundle.getString("msg");
        }
        return result;
    }

    /**
     * Publish message value "asynchronously" by sending message to handler
     */
    protected void  publishMessage(String msg) {
        if (mHandler != null) {
            Bundle bundle = new Bundle();
            bundle.putString("msg",  msg);

            Message message = new Message();
            message.setData(bundle);

            message.what = MSG_MESSAGE;

            mHandler.sendMessage(message);
        }
    }

    /**
     * Publish progress value "asynchronously" by sending message to handler
     */
    protected void  publishProgress(int value) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            msg.arg1= value;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Set handler to publish data back to UI per request.
     */
    protected void setHandler(Handler handler) {
        mHandler = handler;
    }
}
