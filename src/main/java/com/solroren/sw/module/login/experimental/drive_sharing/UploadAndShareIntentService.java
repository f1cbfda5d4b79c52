package com.solroren.sw.module.login.experimental.drive_sharing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.login.R;

/**
 * Stand-in for the upload of a database zip to Google Drive (no Drive client is part of this
 * build). It speaks DriveHelper's Messenger protocol: on message 1 it reports itself busy (5,
 * state 11), then, having no Drive account to upload to, idle again (5, state 0); it announces the
 * end of the upload with a broadcast named after this class, which DbManagerFragment listens for,
 * and stops. No share link is produced, so no mail is composed.
 */
public class UploadAndShareIntentService extends Service {
    private static final int NOTIFICATION_ID = 8790;
    private static final int STATE_BUSY = 11;
    private static final int STATE_IDLE = 0;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                reportState(msg.replyTo, STATE_BUSY);
                reportState(msg.replyTo, STATE_IDLE);
                sendBroadcast(new Intent(UploadAndShareIntentService.class.getName()));
                stopForeground(true);
                stopSelf();
            }
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CoreApplication.SERVICES_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.label_dialog_files_upload_in_progress))
                .build());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private static void reportState(Messenger replyTo, int state) {
        if (replyTo == null) {
            return;
        }
        Message reply = Message.obtain(null, 5);
        Bundle data = new Bundle();
        data.putInt("state", state);
        reply.setData(data);
        try {
            replyTo.send(reply);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
