package com.solroren.sw.module.synchronization;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.stubs.syncserver.SyncServer;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.swe.sync.utils.Url;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * The sync stand-in server running in the test's process on a free loopback port, with a
 * database DB_NAME (PIN PIN) and the app's settings pointing DB_NAME at it, the way the sync page
 * stores a typed address. The secure storage is open.
 */
public final class SyncServerFixture implements AutoCloseable {
    public static final String DB_NAME = "main";
    public static final String PIN = "1234";

    public final SyncServer server;
    public final File dataDir;
    public final String address;

    public SyncServerFixture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsDbProvider.init(context);
        // The settings database outlives a test in this process: no queued sync of another test.
        SettingsDbProvider.execSQL("delete from syncTasks");
        SettingsDbProvider.execSQL("delete from sync");
        SettingsDb.getDbList().delete();
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.sw.SWE.securestorage");
        SecureStorage.load(context, "app-password");
        dataDir = Files.createTempDirectory("sync-server").toFile();
        server = new SyncServer(dataDir);
        server.getStore().createDatabase(DB_NAME, PIN, "rep1");
        address = "http://127.0.0.1:" + server.startHttp(0) + "/SyncServer/";
        LastSync lastSync = new LastSync();
        lastSync.name = DB_NAME;
        lastSync.addr = new Url(address);
        SettingsDb.getLastSync().replace(lastSync);
    }

    /**
     * An outlet created on the device and not yet sent, with every field its export needs.
     */
    public static void insertNewOutlet(long id, String name) {
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, OLName, OLSubType_Id, Area_Id, OLTradingName, OLDirector,"
                + " OLAddress, OLDeliveryAddress, OLTelephone, OLFax, OLEmail, OLAccountant, OLAccountantPhone, OLMarkManager,"
                + " OLMarkManagerPhone, OLPurchManager, OLOpenTime, OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, ZKPO, IPN, VATN,"
                + " RR, Dlm, Status, VisitFrequency, BankCode, BankName, BankAddress, CreationDate, DC_Allow, DC_Delivery,"
                + " DC_Payer, LicenseUsage, Cust_Id, DeliveryDelay, SaleType, ReturnOrderOnly, SyncStatus)"
                + " values(?, ?, 1, 1, ?, '', '1 Main Street', '1 Main Street', '', '', '', '', '', '', '', '',"
                + " julianday('2026-01-01 08:00'), julianday('2026-01-01 20:00'), julianday('2026-01-01 13:00'),"
                + " julianday('2026-01-01 14:00'), '', '', '', '', julianday('now'), 2, 1, '', '', '', julianday('now'),"
                + " 0, 0, 0, 0, 1, 0, 0, 0, 9)", id, name, name);
    }

    /**
     * WorkManager, which runs the queued sync tasks, on executors of its own. It keeps one instance
     * per process: stopWorkManager drops it, so that a test neither meets another test's nor
     * outlives its test.
     */
    public static void startWorkManager() throws Exception {
        stopWorkManager();
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor())
                .setTaskExecutor(Executors.newSingleThreadExecutor())
                .build());
    }

    public static void stopWorkManager() throws Exception {
        for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
            java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
