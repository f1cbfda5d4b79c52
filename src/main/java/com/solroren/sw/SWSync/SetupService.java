/*
 * Handles one setup intent at a time on the IntentService worker thread. It copies sync options
 * from the intent extras into the sync settings, then pulls device data from a content provider
 * and applies its HTTPS-only flag. Next it stores a last-sync server record unless a sync address
 * is preset, and finally arms a quiet first sync when no database is active yet. The provider
 * stage and the last-sync stage each catch their own exceptions, so a failure there does not stop
 * the stages after it.
 */
package com.solroren.sw.SWSync;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import androidx.core.app.NotificationCompat;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.pluginApi.prefs.Prefs;
import com.solroren.swe.sync.transport.enums.Protocols;
import com.solroren.swe.sync.utils.Url;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class SetupService extends IntentService {

    /**
     * Queried through ContentResolver.call, where the method name selects which payload comes
     * back.
     */
    private static final Uri uri = Uri.parse("content://com.solroren.swe.installer.deviceData");


    @Override
    public void onCreate() {
        super.onCreate();
        // Only on API 26 and later is the service moved to the foreground, with notification id 7,
        // and the shared summary notification posted again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = CoreApplication.getApplication().getServiceNotification(
                    getString(R.string.label_notification_synchronization_service_is_running));
            startForeground(7, notification);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
    }

    /**
     * Posts an ongoing warning on the "SimpleInstall" channel with the given summary as its text.
     * The fixed id 1348 makes each call replace the previous warning, and the pending intent wraps
     * an empty intent.
     */
    private static void showErrorNotifications(Context context, String summary) {
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "SimpleInstall")
                .setSmallIcon(com.solroren.sw.module.synchronization.R.drawable.ic_warning_anim)
                .setContentTitle(context.getString(com.solroren.sw.module.synchronization.R.string.label_sync_service_warning))
                .setContentText(summary)
                .setTicker(summary)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1348, notificationBuilder.build());
    }

    public SetupService() {
        super(SetupService.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(SetupService.class.getSimpleName(), "   destroyed  ");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Missing extras fall back to defaults: port and conType become 0, all four flags false,
        // and host, pin and cdbName null.
        String host = intent.getStringExtra("host");
        int port = intent.getIntExtra("port", 0);
        int conType = intent.getIntExtra("conType", 0);
        boolean invoices = intent.getBooleanExtra("invoices", false);
        boolean history = intent.getBooleanExtra("history", false);
        boolean loadImages = intent.getBooleanExtra("loadImages", false);
        boolean uploadImages = intent.getBooleanExtra("uploadImages", false);
        String pin = intent.getStringExtra("pin");
        String cdbName = intent.getStringExtra("cdbName");

        SyncSettingsUtils.setToDownloadHistory(history);
        SyncSettingsUtils.setToDownloadSalouts(invoices);
        SyncSettingsUtils.setToUploadImages(uploadImages);
        SyncSettingsUtils.setToDownloadImages(loadImages);
        // Certificate checking is switched back on here every time, whatever was stored before.
        SyncSettingsUtils.setIgnoreCertificate(false);

        Log.wtf(SetupService.class.getSimpleName(), "host: " + host + ", port: " + port + ", conType: " + conType + ", history: " + history + ", invoices: " + invoices + ", loadImages: " + loadImages);
        Log.wtf(SetupService.class.getSimpleName(), "pin: " + (pin != null ? "***" : null) + ", cdbName: " + cdbName);

        try {
            ContentResolver resolver = getContentResolver();
            byte[] data = getData(resolver, "GET_DEVICE_DATA");
            Log.d(SetupService.class.getCanonicalName(), "GET_DEVICE_DATA: " + (data != null ? data.length : -1));
            // A null result, from a null bundle or a missing "result" entry, skips device-data
            // processing. The certificate payload fetched next is only measured for the log.
            if (data != null) {
                processDeviceData(data);
            }
            data = getData(resolver, "GET_SERVER_CERTS");
            Log.d(SetupService.class.getCanonicalName(), "GET_SERVER_CERTS: " + (data != null ? data.length : -1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A preset sync address takes precedence, so the server record from the intent is written
        // only when none is preset.
        if (Preferences.getObj().getPresetSyncAddr() == null) {
            try {
                LastSync lastSync = new LastSync();

                String[] addrAndPort = Protocols.splitAddr(host);
                String syncAddress = addrAndPort[0];

                if (conType < 2)
                    syncAddress = "https://" + syncAddress + "/SyncServer/";
                lastSync.addr = new Url(syncAddress);
                lastSync.name = TextUtils.isEmpty(cdbName) ? "---" : cdbName;

                SettingsDb.getLastSync().replace(lastSync);
                Log.d(SetupService.class.getSimpleName(), "Save config");
            } catch (Exception e) {
                Log.d(SetupService.class.getSimpleName(), e.toString());
                e.printStackTrace();
            }
        }

        // Quiet sync is requested only when no database name is active, a pin is present (it may
        // be empty) and the database name is non-empty.
        if (TextUtils.isEmpty(MainDbProvider.getActiveDbName()) && pin != null && !TextUtils.isEmpty(cdbName)) {
            SyncSettingsUtils.setQuiteSyncState(StateQuietSync.Need);
            SyncSettingsUtils.setPinCode(pin);
            Log.d(SetupService.class.getSimpleName(), "Set to do quite sync");
        }
    }

    /**
     * Pull-parses the payload as XML, decoding the bytes with the platform default charset, which
     * is UTF-8 on Android. Only "sync-over-HTTPS-only" start tags are acted on. A parse error ends
     * processing, and any setting already written stays.
     */
    private void processDeviceData(byte[] data) {
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(new StringReader(new String(data)));

            boolean atEnd = false;
            while (!atEnd) {
                switch (xpp.next()) {
                    case XmlPullParser.START_TAG:
                        switch (xpp.getName()) {
                            case "sync-over-HTTPS-only":
                                // if a sync address is preset, then "sync-over-HTTPS-only" is ignored
                                if (Preferences.getObj().getPresetSyncAddr() != null) break;

                                String val = xpp.getAttributeValue(null, "value");
                                // Any value other than "false", compared case-insensitively,
                                // counts as true, and so does a missing attribute: "FALSE" gives
                                // false, while "no" or no attribute gives true.
                                boolean syncOverHttpsOnly = val == null || !val.toLowerCase().equals("false");
                                Log.d(SetupService.class.getCanonicalName(), "sync-over-HTTPS-only: " + syncOverHttpsOnly);

                                Prefs.setSyncOverHTTPSOnly(this, syncOverHttpsOnly);
                                break;
                        }
                        break;

                    case XmlPullParser.END_DOCUMENT:
                        atEnd = true;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the "result" byte array from the provider call, or null when no bundle comes back or
     * the key is absent.
     */
    private byte[] getData(ContentResolver resolver, String method) {
        Bundle res = resolver.call(uri, method, null, null);
        if (res != null) {
            return res.getByteArray("result");
        }
        return null;
    }
}
