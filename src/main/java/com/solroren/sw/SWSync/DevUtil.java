/*
 * Runs a single-client TCP server on the loopback interface that a companion process on the same
 * device drives to read device information and to move application databases in and out.
 * onStartCommand starts a worker thread, and Streamer accepts one connection on the port given in
 * the intent data. dispatch then reads a little-endian short action code, runs the matching on*
 * handler and repeats until the Disconnect code arrives. Database downloads and uploads go in
 * chunks, and each chunk is gated by an int from the client (0 cancels). The worker thread and the
 * open Streamer are shared with onDestroy, which closes the socket so that a blocked read can end.
 */
package com.solroren.sw.SWSync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sqlite.SQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.sql_cipher.SQLCipher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.List;

/*
    Service for DB export / reception
*/

public class DevUtil extends Service {
    /**
     * Passed to Socket.setSoTimeout, where 0 means a read blocks with no time limit.
     */
    static final int READ_TIMEOUT = 0;
    static final int WRITE_TIMEOUT = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The settings database must be ready before any handler on the worker thread looks up the
        // database list or paths.
        SettingsDbProvider.init(this);
    }

    /**
     * Stops a running session: it interrupts the worker, closes its socket so that a blocked read
     * throws and the dispatch loop ends, then waits for the worker to finish before the service is
     * torn down.
     */
    @Override
    public void onDestroy() {
        Log.d("DeviceUtil", "onDestroy()");
        if (thread != null) {
            thread.interrupt();
            // streamer is written by the worker thread, so it is read once into a local to test
            // and use the same value.
            Streamer s = streamer;
            if (s != null) {
                try {
                    // Interrupting alone does not wake a thread blocked in a socket read, so
                    // closing the socket is what actually ends the session.
                    s.sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DeviceUtil", "Received start id " + startId + ": " + intent);

        // The intent data must be a decimal port number such as "5037"; anything else throws
        // NumberFormatException here, before any thread starts.
        final int serverPort = Integer.parseInt(intent.getDataString());

        thread = new Thread(() -> {
            try {
                Log.d("DeviceUtil", "connecting to server " + serverPort);
                connect(serverPort);
                Log.d("DeviceUtil", "conversation finished");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("DeviceUtil", "begin stopping service");
            // The service stops itself after one conversation, whether it ended normally or with
            // an error, so each start serves exactly one client.
            stopSelf();
            Log.d("DeviceUtil", "end service stopped");
        });

        thread.start();

        // Not sticky, so the service is not restarted after being killed, because there would be
        // no intent carrying a port.
        return START_NOT_STICKY;
    }

    /**
     * The ordinal of each constant is its code on the wire, for example Disconnect 0, Ping 1,
     * DownloadDatabase 8 and GetSettingsDb 12, so reordering or inserting constants changes the
     * protocol.
     */
    enum Actions {
        Disconnect,
        Ping,
        CreateProcess,
        GetDeviceId,
        GetDeviceOSVersionRaw,
        EnumStorages,
        GetInstalledVersion,
        GetDatabasesNames,
        DownloadDatabase,
        UploadDatabase,
        CompactDatabase,
        SetSyncConfig,
        GetSettingsDb
    }

    /**
     * Blocks until a client connects, then serves requests until Disconnect or an error;
     * exceptions from dispatch are only logged, and the connection is closed in every case.
     */
    private void connect(int serverPort) throws Exception {
        Streamer conn = new Streamer(serverPort);
        // Published before dispatch so that onDestroy can close this socket while the worker is
        // blocked.
        streamer = conn;
        try {
            dispatch(conn);

        } catch (Exception e) {
            Log.e("DevUtil", e.getMessage());
            e.printStackTrace();

        } finally {
            conn.Close();
        }
    }

    /**
     * The loop ends only when action becomes Disconnect; every handler returns null, which keeps
     * the loop going.
     */
    private void dispatch(Streamer conn) throws Exception {
        // Any value other than Disconnect works here; it only lets the loop run its first
        // iteration.
        Actions action = Actions.CreateProcess;

        for (; action != Actions.Disconnect; ) {
            // The short is used as an index into values(), so a negative code or one above 12
            // throws ArrayIndexOutOfBoundsException, which ends the session via connect.
            Actions actionRequest = Actions.values()[conn.ReadShort()];

            switch (actionRequest) {
                case Ping:
                    action = onPing(conn);
                    break;

                case CreateProcess:
                    action = onCreateProcess(conn);
                    break;

                case GetDeviceId:
                    action = onGetDeviceId(conn);
                    break;

                case GetDeviceOSVersionRaw:
                    action = onGetDeviceOSVersionRaw(conn);
                    break;

                case EnumStorages:
                    action = onEnumStorages(conn);
                    break;

                case GetInstalledVersion:
                    action = onGetInstalledVersion(conn);
                    break;

                case GetDatabasesNames:
                    action = onGetDatabasesNames(conn);
                    break;

                case DownloadDatabase:
                    action = onDownloadDatabase(conn);
                    break;

                case UploadDatabase:
                    action = onUploadDatabase(conn);
                    break;

                case CompactDatabase:
                    action = onCompactDatabase(conn);
                    break;

                case GetSettingsDb:
                    action = onGetSettingsDb(conn);
                    break;

                case SetSyncConfig:
                    action = onSetSyncConfig(conn);
                    break;

                // Reached for code 0 (Disconnect has no case of its own), which ends the loop.
                default:
                    action = Actions.Disconnect;
            }
        }
    }

    /**
     * Replies with the int -1 as an acknowledgement and reads nothing.
     */
    private Actions onPing(Streamer conn) throws IOException {
        conn.WriteInt(-1);
        return null;
    }

    private Actions onCreateProcess(Streamer conn) throws IOException, InterruptedException {
        // executable and arguments are read but ignored
        conn.ReadString();
        conn.ReadString();

        // Always answers -1, the same reply as Ping, without starting anything.
        conn.WriteInt(-1);

        return null;
    }

    /**
     * Reads an int selector and passes it on, then replies with the id as a length-prefixed
     * UTF-16LE string.
     */
    private Actions onGetDeviceId(Streamer conn) throws IOException {
        int what = conn.ReadInt();
        String devId = GetDeviceId(what, this);

        Log.d("DeviceUtil", "device id = " + devId);
        conn.WriteString(devId);

        return null;
    }

    /**
     * Replies with the three-line key=value text built by getDeviceOSVersionRaw.
     */
    private Actions onGetDeviceOSVersionRaw(Streamer conn) throws IOException, IllegalArgumentException, IllegalAccessException {
        String versionRaw = getDeviceOSVersionRaw();

        Log.d("DeviceUtil", "OS version = " + versionRaw);
        conn.WriteString(versionRaw);

        return null;
    }

    /**
     * Sends no reply at all, so the client must not wait for one after code 5.
     */
    private Actions onEnumStorages(Streamer conn) {
        return null;
    }

    /**
     * Replies with a fixed placeholder string.
     */
    private Actions onGetInstalledVersion(Streamer conn) throws IOException {
        conn.WriteString("???");

        return null;
    }

    /**
     * Replies with the database count as an int, followed by one string per name; if the lookup
     * throws, the error is only printed and no reply is sent.
     */
    private Actions onGetDatabasesNames(Streamer conn) throws IOException {
        try {
            List<DbDescr> dbDescrs = SettingsDb.getDbList().getAll();
            int dbDescrsCount = SettingsDb.getDbList().getCount();
            Log.d("DeviceUtil", "onGetDatabasesNames: db count: " + dbDescrsCount);

            conn.WriteInt(dbDescrsCount);
            for (int i = 0; i < dbDescrsCount; ++i) {
                conn.WriteString(dbDescrs.get(i).name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the named database as an int byte count and then chunks of up to 10240 bytes. An
     * encrypted database is first decrypted to a temporary copy, which the finally block deletes.
     * If the file cannot be prepared the reply is the single int 0.
     */
    private Actions onDownloadDatabase(Streamer conn) throws Exception {
        // Loads the secure storage before getDbPassword is called below.
        SecureStorage.load(this);

        File dbFile = null;
        String dbPassword = null;

        try {
            try {
                final String dbName = conn.ReadString();

                DbDescr dbDescr = SettingsDb.getDbList().get(dbName);
                dbFile = new File(dbDescr.getFullPath());

                dbPassword = SecureStorage.getDbPassword(dbName);

                // An empty or null password marks a plain database, which is sent in place;
                // otherwise the password selects decryption.
                if (TextUtils.isEmpty(dbPassword)) {
                    try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, () -> null, null)) {
                        // move WAL content into the main db file before it is sent
                        db.execSQL("PRAGMA wal_checkpoint(TRUNCATE)");
                    }
                } else {
                    try {
                        // From here dbFile points at the decrypted copy, and only that copy is
                        // what the finally block deletes.
                        dbFile = SQLCipher.decryptDbTo(this, dbFile, dbPassword);
                    } catch (Exception e) {
                        // database has not been decrypted, nothing will be sent
                        dbFile = null;
                        throw e;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime failures propagate and end the whole session; checked failures are
                // printed and lead to the 0 reply below, since dbFile is then usually null.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dbFile != null) {
                try (FileInputStream dbStream = new FileInputStream(dbFile)) {
                    // The length is cast to int, so the size field is only correct for files under
                    // 2 GiB.
                    int dbFileSize = (int) dbFile.length();

                    conn.WriteInt(dbFileSize);

                    byte[] buf = new byte[10240];
                    int left = dbFileSize;

                    // For a 25000-byte file the client sends three non-zero ints and receives
                    // 10240, 10240 and 4520 bytes; a 0 from the client stops the transfer early.
                    while (left > 0) {
                        int read = left > buf.length ? buf.length : left;
                        int rez = conn.ReadInt();
                        if (rez == 0) {
                            break;
                        }

                        // The return value is not checked; the chunk sent is always read bytes of
                        // buf.
                        dbStream.read(buf, 0, read);
                        conn.Write(buf, 0, read);

                        left -= read;
                    }

                    // skip the 1s echoed back
                    while (conn.ReadInt() == 1)
                        ;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A 0 here may follow a size that was already sent, so the client sees it
                    // where it expected data or an ack.
                    conn.WriteInt(0);
                }
            } else
                conn.WriteInt(0);

        } finally {
            // remove the decrypted copy
            if (!TextUtils.isEmpty(dbPassword) && dbFile != null) {
                // The condition holds only when dbFile is the decrypted copy, so a plain database
                // is never deleted.
                deleteDatabase(dbFile.getAbsolutePath());
            }
        }
        return null;
    }

    /**
     * Receives a database into its registered path. The exchange is: name, int size, status (-1 if
     * there is too little space, else 1), chunks each preceded by a client int (0 aborts) and
     * acknowledged with 1, then a final 1 on success or 0 on error.
     */
    private Actions onUploadDatabase(Streamer conn) throws IOException {
        String sharedDbName = conn.ReadString();

        try {
            final String dbName = sharedDbName;

            Log.d("DeviceUtil", "onUploadDatabase: loading db");

            File dbFile = SettingsDbProvider.getDbFullPath(dbName);

            final int RESERVED_SIZE = 10 * 1024 * 1024;

            // The target directory may not exist yet, and StatFs below needs it to exist.
            dbFile.getParentFile().mkdirs();

            // ensure available space is enough to receive this db
            int fileSize = 0;
            int status;

            fileSize = conn.ReadInt();

            Log.d("DeviceUtil", "onUploadDatabase: db size = " + fileSize);
            Log.d("DeviceUtil", "onUploadDatabase: db file path: " + dbFile);

            StatFs stat = new StatFs(dbFile.getParent());
            // Block counts are widened to long before multiplying, so large volumes do not
            // overflow int.
            long bytesAvailable = ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
            Log.d("DeviceUtil", "onUploadDatabase: available storage size = " + bytesAvailable);

            long currentFileSize = dbFile.length();
            Log.d("DeviceUtil", "onUploadDatabase: existing file size = " + currentFileSize);

            // The existing file will be overwritten, so its size counts as space that will become
            // free.
            long potentialFreeSpace = bytesAvailable + currentFileSize;

            // With size 50 MiB, 40 MiB free and an existing 30 MiB file, 70 MiB is at least 10 +
            // 50 MiB, so the upload is accepted; with 5 MiB free, 35 MiB is less than 60 MiB and
            // it is refused.
            if (potentialFreeSpace < RESERVED_SIZE + fileSize) {
                status = -1;
                conn.WriteInt(status);
                // After a refusal nothing else is written, not even the final status int.
                return null;
            } else {
                status = 1;
                conn.WriteInt(status);
            }

            // receive it
            boolean abort = false;
            byte[] buf = new byte[10240 * 10];
            int left = fileSize;

            try (FileOutputStream fos = new FileOutputStream(dbFile)) {
                while (left > 0) {
                    int read = left > buf.length ? buf.length : left;
                    // A 0 from the client cancels; any other value announces the next chunk of up
                    // to 102400 bytes.
                    int rez = conn.ReadInt();
                    abort = rez == 0;
                    if (abort)
                        break;

                    // Read may return fewer bytes if the stream ends; left shrinks by the actual
                    // count, so a short chunk is followed by another request.
                    read = conn.Read(buf, 0, read);
                    fos.write(buf, 0, read);

                    left -= read;
                    // Each chunk is acknowledged so that the client does not send the next one
                    // before this one is written.
                    conn.WriteInt(1);
                }
            }

            if (abort) {
                Log.d("DeviceUtil", "onUploadDatabase: db loading canceled");
                // A cancelled upload leaves a partial file, so the file is deleted and the
                // database is unregistered from both settings tables in one transaction.
                deleteDatabase(dbFile.getAbsolutePath());

                SettingsDb.doInTransaction(() -> {
                    SettingsDb.getDbList().delete(dbName);
                    SettingsDb.getUserInfo().delete(dbName);
                });
                Log.d("DeviceUtil", "onUploadDatabase: db registration removed");
            } else {
                Log.d("DeviceUtil", "onUploadDatabase: db loading finished");
                try {
                    // The received file is upgraded before it is registered; if the upgrade fails,
                    // the file is deleted and the error goes to the catch below, which replies 0.
                    CoreApplication.upgradeDb(dbFile, null);
                    DbManager.addDbName(dbName);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    deleteDatabase(dbFile.getAbsolutePath());
                    throw e;
                }
                Log.d("DeviceUtil", "onUploadDatabase: db registered");
            }
            // Success reply, also sent after a cancelled upload.
            conn.WriteInt(1);

        } catch (Exception e) {
            e.printStackTrace();
            // An error after the size check may arrive where the client expects a chunk
            // acknowledgement.
            conn.WriteInt(0);
        }
        return null;
    }

    /**
     * Replies with one zero byte and performs no compaction.
     */
    private Actions onCompactDatabase(Streamer conn) throws IOException {
        conn.WriteByte((byte) 0);
        return null;
    }

    /**
     * Reads a length-prefixed blob and discards it, then replies with one zero byte; a negative
     * length throws when the array is allocated.
     */
    @Deprecated
    private Actions onSetSyncConfig(Streamer conn) throws IOException {
        int len = conn.ReadInt();
        byte[] conf = new byte[len];

        conn.Read(conf, 0, len);

        conn.WriteByte((byte) 0);
        return null;
    }

    /**
     * Sends the settings database file with the same chunk exchange as onDownloadDatabase, or the
     * single int 0 when its path cannot be obtained.
     */
    private Actions onGetSettingsDb(Streamer conn) throws IOException {
        String dbPath = null;
        try {
            dbPath = SettingsDbProvider.getDbPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dbPath == null) {
            conn.WriteInt(0);
        } else {
            try (FileInputStream dbStream = new FileInputStream(dbPath)) {
                long dbFileSize = new File(dbPath).length();

                conn.WriteInt((int) dbFileSize);

                byte[] buf = new byte[10240];
                int left = (int) dbFileSize;

                while (left > 0) {
                    int read = left > buf.length ? buf.length : left;
                    int rez = conn.ReadInt();
                    if (rez == 0) {
                        break;
                    }
                    dbStream.read(buf, 0, read);
                    conn.Write(buf, 0, read);
                    left -= read;
                }

                // skip the 1s echoed back
                while (conn.ReadInt() == 1)
                    ;
            } catch (Exception e) {
                e.printStackTrace();
                conn.WriteInt(0);
            }
        }
        return null;
    }

    /**
     * Returns newline-separated lines with the release, the ABI and the JVM os.arch property.
     */
    public static String getDeviceOSVersionRaw() {
        String rez = "";

        rez += "VERSION=" + android.os.Build.VERSION.RELEASE + "\n";
        rez += "CPU_ABI=" + android.os.Build.CPU_ABI + "\n";
        rez += "os.arch=" + System.getProperty("os.arch") + "\n";

        return rez;
    }

    /**
     * Picks the first non-empty of the telephony id, the Wi-Fi MAC and ANDROID_ID, then returns
     * "A-", its MD5 hex and the "@" spec suffix. If no id is found, or any step throws, the result
     * stays "undefinedId".
     */
    public static String GetDeviceId(int what, Context context) {
        String rez = "undefinedId";
        try {
            String deviceId = getIMEI(context);
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = getWiFiMAC(context);
                if (deviceId == null || deviceId.length() == 0) {
                    deviceId = getAndroidId(context);
                    // That one ANDROID_ID value is treated as no id at all, so the default is
                    // returned; a null ANDROID_ID throws here instead, with the same result.
                    if (deviceId.equals("9774d56d682e549c"))
                        deviceId = "";
                }
            }

            if (deviceId != null && deviceId.length() == 0) {
                // leave default value
            } else {
                rez = "A-" + encodeDeviceId(deviceId);
                // The spec suffix is encoded with the full "A-..." string as its XOR key, so the
                // id part must be built first.
                rez += getDeviceSpec(rez, context);
            }

        } catch (Exception e) {
            // can't possibly get information about device
        }
        return rez;
    }

    /**
     * Builds "manufacturer,brand;model;arch", which on releases below Q is followed by ";" and the
     * telephony id. It returns "@" followed by that text XORed with the bytes of id and written as
     * hex.
     */
    public static String getDeviceSpec(String id, Context context) throws Exception {
        String model = android.os.Build.MANUFACTURER + "," +
                android.os.Build.BRAND + ";" +
                android.os.Build.MODEL + ";" +
                System.getProperty("os.arch");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && context != null)
            model += ";" + getIMEI(context);

        String rez = "@";

        // Both strings are turned into UTF-8 bytes, so the hex output has two characters per byte,
        // not per character.
        byte[] specB = model.getBytes("UTF8");
        byte[] key = id.getBytes("UTF8");

        rez += encodeDeviceSpec(key, specB);

        return rez;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A null from TelephonyManager is turned into "", which is how GetDeviceId detects that no id
     * exists.
     */
    public static String getIMEI(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String rez = TelephonyMgr.getDeviceId();

        if (rez == null)
            rez = "";

        return rez;
    }

    /**
     * If no MAC is reported while Wi-Fi is off, Wi-Fi is switched on for up to 10 seconds to read
     * the MAC and then switched off again, whether or not the read succeeded.
     */
    public static String getWiFiMAC(Context context) {
        String rez;
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        rez = wifiInf.getMacAddress();

        if ((rez == null || rez.length() == 0) && wifiMan.isWifiEnabled() == false) {
            wifiMan.setWifiEnabled(true);
            waitForWiFiState(wifiMan, WifiManager.WIFI_STATE_ENABLED, 10);
            wifiInf = wifiMan.getConnectionInfo();
            rez = wifiInf.getMacAddress();
            wifiMan.setWifiEnabled(false);
        }
        return rez;
    }

    /**
     * Polls once a second, at most timeoutSeconds times, and returns whether the state was
     * reached; an interrupt stops the wait and returns false.
     */
    private static boolean waitForWiFiState(WifiManager wifiMan, int state, int timeoutSeconds) {
        // static final int 	WIFI_STATE_DISABLED 	1 	Wi-Fi is disabled.
        // static final int 	WIFI_STATE_DISABLING 	0 	Wi-Fi is currently being disabled.
        // static final int 	WIFI_STATE_ENABLED 	3 	Wi-Fi is enabled.
        // static final int 	WIFI_STATE_ENABLING 	2 	Wi-Fi is currently being enabled.
        // static final int 	WIFI_STATE_UNKNOWN 	4 	Wi-Fi is in an unknown state. This state will occur when an error happens while enabling or disabling.

        while (timeoutSeconds-- > 0 && wifiMan.getWifiState() != state) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }

        return wifiMan.getWifiState() == state;
    }

    // MD5 of the id as hex: lower-case high nibbles, upper-case low nibbles
    public static String encodeDeviceId(String deviceId) throws Exception {
        String rez = "";

        byte[] bs = deviceId.getBytes("UTF8");
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] carr = digest.digest(bs);

        char[] buf = new char[carr.length * 2];
        for (int i = 0; i < carr.length; i++) {
            // For the byte 0xAB the high nibble 10 plus 'W' (87) gives 'a' and the low nibble 11
            // plus '7' (55) gives 'B', so the pair is "aB"; digits 0 to 9 map to '0' to '9'.
            int val = (carr[i] >>> 4) & 0xf;

            if (val > 9) val += 'W';
            else val += '0';

            buf[i * 2] = (char) val;

            val = carr[i] & 0xf;

            if (val > 9) val += '7';
            else val += '0';

            buf[i * 2 + 1] = (char) val;
        }
        rez = new String(buf);

        return rez;
    }

    // XORs the spec with the repeated key and writes the result as upper-case hex
    public static String encodeDeviceSpec(byte[] key, byte[] spec) {
        String rez = "";

        char[] buf = new char[spec.length * 2];

        for (int i = 0; i < spec.length; ++i) {
            // Key bytes repeat: with a 3-byte key, spec byte 4 is XORed with key byte 1; an empty
            // key would throw ArithmeticException.
            int se = spec[i] ^ key[i % key.length];

            // Masking with 0xf after the shift drops the sign bits that the XOR of negative bytes
            // produces, so each nibble is 0 to 15.
            int val = (se >>> 4) & 0xf;

            if (val > 9) val += '7';
            else val += '0';

            buf[i * 2] = (char) val;

            val = se & 0xf;

            if (val > 9) val += '7';
            else val += '0';

            buf[i * 2 + 1] = (char) val;
        }

        rez = new String(buf);

        return rez;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Set on the main thread in onStartCommand and joined in onDestroy.
     */
    Thread thread;
    /**
     * Volatile because the worker thread assigns it and onDestroy reads it on the main thread.
     */
    volatile Streamer streamer;

    /**
     * Wraps the single accepted socket; numbers go little-endian (by reversing
     * DataInput/DataOutput big-endian values), and strings are an int byte length followed by
     * UTF-16LE bytes.
     */
    class Streamer {
        Socket sock;
        DataInputStream is;
        DataOutputStream os;

        public Streamer(int serverPort) throws IOException {
            // The server socket listens only on loopback, and the try block closes it after
            // accept, so exactly one client is served per start.
            try (ServerSocket server = new ServerSocket(serverPort, 50, InetAddress.getLoopbackAddress())) {
                // accept throws SocketTimeoutException if no client connects within 60 seconds,
                // and the constructor then fails.
                server.setSoTimeout(60 * 1000);
                sock = server.accept();
                sock.setSoTimeout(READ_TIMEOUT);
                sock.setTcpNoDelay(true);
                is = new DataInputStream(sock.getInputStream());
                os = new DataOutputStream(sock.getOutputStream());
            }
        }

        public void Close() throws IOException {
            is.close();
            os.close();
            sock.close();
        }

        public byte ReadByte() throws IOException {
            return is.readByte();
        }

        public short ReadShort() throws IOException {
            // Example: the wire bytes 01 00 are read big-endian as 0x0100 and reversed to 1.
            return Short.reverseBytes(is.readShort());
        }

        public int ReadInt() throws IOException {
            return Integer.reverseBytes(is.readInt());
        }

        public long ReadLong() throws IOException {
            return Long.reverseBytes(is.readLong());
        }

        public double ReadDouble() throws IOException {
            return Double.longBitsToDouble(ReadLong());
        }

        /**
         * The length counts bytes, not characters: "ab" arrives as the length 4 followed by 61 00
         * 62 00.
         */
        public String ReadString() throws IOException {
            int len = ReadInt();

            byte[] buf = new byte[len];
            Read(buf, 0, len);
            return new String(buf, "UTF-16LE");
        }

        /**
         * Loops until len bytes arrive or the stream ends; the count returned can be less than len
         * at end of stream, and callers must check it.
         */
        public int Read(byte[] buf, int offset, int len) throws IOException {
            int totalRead = 0;
            int curRead = 0;
            do {
                curRead = is.read(buf, totalRead + offset, len - totalRead);
                if (curRead > 0) {
                    totalRead += curRead;
                }
            } while (curRead > 0 && totalRead < len);
            return totalRead;
        }

        public void WriteByte(byte b) throws IOException {
            os.writeByte(b);
        }

        public void WriteShort(short data) throws IOException {
            os.writeShort(Short.reverseBytes(data));
        }

        public void WriteInt(int data) throws IOException {
            os.writeInt(Integer.reverseBytes(data));
        }

        public void WriteLong(long data) throws IOException {
            os.writeLong(Long.reverseBytes(data));
        }

        public void WriteDouble(double data) throws IOException {
            WriteLong(Double.doubleToRawLongBits(data));
        }

        /**
         * Writes the length as a little-endian int byte count, mirroring ReadString.
         */
        public void WriteString(String str) throws IOException {
            byte[] buf = str.getBytes("UTF-16LE");
            WriteInt(buf.length);
            os.write(buf);
        }

        public void Write(byte[] buf) throws IOException {
            os.write(buf);
        }

        public void Write(byte[] buf, int offset, int len) throws IOException {
            os.write(buf, offset, len);
        }

        public void Flush() throws IOException {
            os.flush();
        }
    }
}
