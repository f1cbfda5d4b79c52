/*
 * Fetches the database list from a server on a background thread and hands the result back on the
 * thread whose Looper backs this Handler. startTask runs run() on a new thread. That thread stores
 * either the list or the caught exception in a ConnectionResult and posts it. handleMessage then
 * passes the result to the listener if one is set and drops it otherwise.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_db_list;

import android.os.Handler;
import android.os.Message;

import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.utils.Url;

import java.util.Arrays;
import java.util.List;

public class SyncDbListReceiver extends Handler implements Runnable
{
    private final Url addr;
    private IOnReceive mOnReceive;
    private Thread thread;

    public SyncDbListReceiver(Url url) {
        addr = url;
    }

    /**
     * One field is set per completed run: dbList on success, ex on failure.
     */
    private static class ConnectionResult
    {
        private List<String> dbList;
        private Exception ex;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        ConnectionResult connectionResult = (ConnectionResult) msg.obj;
        if(mOnReceive != null){
            mOnReceive.receiveResult(connectionResult.dbList, connectionResult.ex);
        }
    }

    @Override
    public void run()
    {
        ConnectionResult connectionResult = new ConnectionResult();
        try
        {
            connectionResult.dbList = Arrays.asList(SyncTask.connect(addr).getDbList());
        } catch (Exception e)
        {
            connectionResult.ex = e;
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.obj = connectionResult;
        sendMessage(msg);
    }

    public void startTask()
    {
        thread = new Thread(this);
        thread.start();
    }

    public void cancel()
    {
        // interrupt only flags the thread; if the blocking connect ignores it, run still posts a
        // result.
        if (thread != null && thread.isAlive())
        {
            thread.interrupt();
        }
    }

    public void setOnReceiveData(IOnReceive onReceive)
    {
        this.mOnReceive = onReceive;
    }

    public interface IOnReceive
    {
        void receiveResult(List<String> dbList, Throwable ex);
    }
}
