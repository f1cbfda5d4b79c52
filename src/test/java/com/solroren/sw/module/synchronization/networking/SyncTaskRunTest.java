/*
 * Each test queues a sync task for DB_NAME in the settings database and runs it once, as the
 * scheduler's worker does: load, execute, load again. The outcome is read from the reloaded task's
 * error and pause flag, the first posted notification, and the TaskStatus row of the exported
 * package. SyncServerFixture is rebuilt before every test; it clears earlier queued syncs and
 * points DB_NAME at a local server, and teardown closes the main database and then the server.
 * Uploads end in a LicenseException with the package still Exported. A download-only run, prepared
 * by uploading the request by hand, removes the task and leaves a package that imports into the
 * main database.
 */
package com.solroren.sw.module.synchronization.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncServerFixture;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportData;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.LicenseException;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.ie.TaskStatus;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;
import com.solroren.swe.sync.transport.SyncServerSvc;
import com.solroren.swe.sync.transport.enums.ServerTaskName;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.Url;
import com.solroren.testing.MainDbFixture;

import com.solroren.sw.corelib.module.CoreTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Sync runs of the queued task against the stand-in server, as the task scheduler runs them:
 * uploads stop at the licence check, which refuses the server's certificate; a run with only a
 * download to do brings the server's data into the main database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class SyncTaskRunTest {
    /**
     * Bit flags passed as the sync mode of an upload task and of a download task.
     */
    private static final int FAST_SYNC_TO_SERVER = 0x1;
    private static final int REGULAR_TO_CLIENT = 0x4;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private SyncServerFixture mServer;

    /**
     * Reports nothing and never cancels, so the listener never stops a run.
     */
    private final IProgressListener mNoProgress = new IProgressListener() {
        @Override
        public void onProgress(double progress) {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer = new SyncServerFixture();
    }

    @After
    public void tearDown() throws Exception {
        MainDbFixture.close();
        mServer.close();
    }

    /** What the scheduler's worker does with the queued task. */
    private Task runQueuedTask() {
        // assertNotNull fails early if nothing was saved under SyncTask.TASK_ID for this database.
        Task task = Task.load(mContext, SyncTask.TASK_ID, SyncServerFixture.DB_NAME);
        assertNotNull(task);
        task.execute(mContext);
        // Reloaded after the run; it returns null when the run removed the task, which the
        // download test expects on success.
        return Task.load(mContext, SyncTask.TASK_ID, SyncServerFixture.DB_NAME);
    }

    private String lastNotificationText() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first notification the shadow lists and throws if none was posted.
        Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void uploadStopsAtLicenceCheckAndTaskStaysQueued() throws Exception {
        MainDbFixture.create(SyncServerFixture.DB_NAME);
        // A new, unsent outlet gives the export something to upload.
        SyncServerFixture.insertNewOutlet(501, "New shop");
        // Generates the temporary password from the fixture's PIN; the refused-login test leaves
        // this step out.
        SyncTask.generateTempPassword(SyncServerFixture.DB_NAME, SyncServerFixture.PIN);
        ClientDbParams params = new ClientDbParams(mContext, SyncServerFixture.DB_NAME);
        MainDbFixture.close();
        SyncTask task = SyncTask.createSyncToServerTask(mContext, params, FAST_SYNC_TO_SERVER, 0, false, mNoProgress);
        task.save(mContext);

        Task after = runQueuedTask();

        // The login went through: the PIN identity was exchanged for the server's.
        assertNotNull(SecureStorage.getUserSID(SyncServerFixture.DB_NAME));
        // The error's text is the failure message, so an unexpected exception shows up by name
        // rather than as a bare false.
        assertTrue(String.valueOf(after.getError()), after.getError() instanceof LicenseException);
        assertTrue(after.isInPause());
        assertEquals(after.getError().getLocalizedMessage(), lastNotificationText());
        assertTrue(lastNotificationText().contains(mContext.getString(com.solroren.swe.sync.net.R.string.error_license_certificate_broken)));
        // Nothing was uploaded: the package waits, exported, for a run that passes the check.
        TaskStatus status = TaskStatus.getTasksToSync(SettingsDbProvider.get(), SyncServerFixture.DB_NAME).getFirst();
        // taskNo 0 means the server never assigned a task number, so the upload never started.
        assertEquals(SyncTaskStatus.Exported, status.status);
        assertEquals(0, status.taskNo);
        // The exported package file stays on disk for the next run.
        assertTrue(params.getExpDb().exists());
    }

    @Test
    public void downloadOnlyRunBringsServerRowsIntoMainDb() throws Exception {
        MainDbFixture.create(SyncServerFixture.DB_NAME);
        SyncTask.generateTempPassword(SyncServerFixture.DB_NAME, SyncServerFixture.PIN);
        ClientDbParams params = new ClientDbParams(mContext, SyncServerFixture.DB_NAME);
        MainDbFixture.close();
        SyncTask.createSyncToClientTask(mContext, params, REGULAR_TO_CLIENT, 0, mNoProgress).save(mContext);
        TaskStatus status = TaskStatus.getTasksToSync(SettingsDbProvider.get(), SyncServerFixture.DB_NAME).getFirst();
        // An earlier run uploaded the request: the server holds the task, the device knows its number.
        SyncServerSvc svc = SyncTask.connectAndLogin(SyncServerFixture.DB_NAME);
        // Eight little-endian bytes: the status's flags as the first int, zero as the second.
        ByteBuffer flags = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(status.getFlags()).putInt(0);
        SyncServerSvc.TaskStatus remote = svc.tasks.create(ServerTaskName.SyncToClient, status.getSessNo(), flags.array(), params.getExpDb().getHash());
        try (InputStream in = new FileInputStream(params.getExpDb())) {
            // Uploads the whole export file, from offset 0, into the new server task.
            svc.tasks.setFile(remote.taskNo, 0, params.getExpDb().length(), in);
        }
        status.taskNo = remote.taskNo;
        // Once the status is marked Sent with the server's task number, the run has only the
        // download left to do.
        status.status = SyncTaskStatus.Sent;
        status.save(SettingsDbProvider.get());

        Task after = runQueuedTask();

        // A null reload means the successful run removed the task; otherwise the failure message
        // shows the task's error.
        assertNull(after == null ? "" : String.valueOf(after.getError()), after);
        assertEquals(1, TaskStatus.getReadyToImportCount(SettingsDbProvider.get(), SyncServerFixture.DB_NAME));
        // The user imports the downloaded package (the import dialog's worker).
        DbManager.addDbName(SyncServerFixture.DB_NAME);
        QueueSyncImportData importer = new QueueSyncImportData(SyncServerFixture.DB_NAME);
        // The import runs asynchronously; its result arrives in getImportDone, which is polled
        // below.
        importer.starImport();
        LoginFixture.waitFor(() -> importer.getImportDone().getValue() != null);
        QueueSyncImportData.TaskResult result = importer.getImportDone().getValue();
        assertNotNull(result);
        assertTrue(String.valueOf(result.ex), result.isSuccessful);
        try (MainDbProvider.IConnection db = MainDbFixture.FACTORY.openMainDb(params.getMainDb().getAbsolutePath())) {
            assertEquals("Corner Shop", db.getDb().queryForString("select OLName from tblOutlets where OL_Id=1001"));
            assertEquals(2, db.getDb().queryForLong("select count(*) from tblOutlets"));
            // rep1 is the third argument the fixture passed to createDatabase.
            assertEquals("rep1", db.getDb().queryForString("select MerchName from tblMobileModuleUser"));
        }
        // Importing consumes the ready package, so the count drops from 1 to 0.
        assertEquals(0, TaskStatus.getReadyToImportCount(SettingsDbProvider.get(), SyncServerFixture.DB_NAME));
    }

    @Test
    public void firstSyncOfNewDatabaseStopsAtLicenceCheck() throws Exception {
        // A new database starts from the installation's preset address, which the app lowercases.
        LastSync preset = new LastSync();
        preset.name = SyncServerFixture.DB_NAME;
        // Only the case differs from the fixture's address, for example "/SyncServer/" becomes
        // "/syncserver/"; the run is still expected to reach the licence check.
        preset.addr = new Url(mServer.address.toLowerCase());
        SettingsDb.getLastSync().replace(preset);
        SyncTask.generateTempPassword(SyncServerFixture.DB_NAME, SyncServerFixture.PIN);
        ClientDbParams params = new ClientDbParams(mContext, SyncServerFixture.DB_NAME);

        // As the export does for a first sync: the new database and its first-sync task.
        SyncTask.createFirstSyncTask(mContext, params, 0, mNoProgress).save(mContext);

        try (MainDbProvider.IConnection db = MainDbFixture.FACTORY.openMainDb(params.getMainDb().getAbsolutePath())) {
            assertEquals(com.solroren.swe.sync.ie.ClientGenerated.mRequiredDbVersion, db.getDb().getVersion());
        }
        TaskStatus first = TaskStatus.getTasksToSync(SettingsDbProvider.get(), SyncServerFixture.DB_NAME).getFirst();
        assertTrue(first.isFirstSync());

        Task after = runQueuedTask();

        assertTrue(String.valueOf(after.getError()), after.getError() instanceof LicenseException);
        assertEquals(after.getError().getLocalizedMessage(), lastNotificationText());
        assertEquals(SyncTaskStatus.Exported, TaskStatus.getTasksToSync(SettingsDbProvider.get(), SyncServerFixture.DB_NAME).getFirst().status);
    }

    /**
     * A server out of reach is a passing fault, not one for the user: the run warns, the task is
     * not paused (the scheduler runs it again) and the package stays exported.
     */
    @Test
    public void unreachableServerWarnsAndLeavesTaskToRunAgain() throws Exception {
        MainDbFixture.create(SyncServerFixture.DB_NAME);
        SyncServerFixture.insertNewOutlet(501, "New shop");
        SyncTask.generateTempPassword(SyncServerFixture.DB_NAME, SyncServerFixture.PIN);
        ClientDbParams params = new ClientDbParams(mContext, SyncServerFixture.DB_NAME);
        MainDbFixture.close();
        SyncTask.createSyncToServerTask(mContext, params, FAST_SYNC_TO_SERVER, 0, false, mNoProgress).save(mContext);
        // Opening a socket on port 0 and closing it at once yields a local port that nothing
        // listens on.
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LastSync lastSync = new LastSync();
        lastSync.name = SyncServerFixture.DB_NAME;
        lastSync.addr = new Url("http://127.0.0.1:" + closedPort + "/SyncServer/");
        // Replaces the fixture's address for DB_NAME so that the run's connection fails.
        SettingsDb.getLastSync().replace(lastSync);

        Task after = runQueuedTask();

        assertNotNull(after.getError());
        assertFalse(after.isInPause());
        // The query returns 1 here, so the task is still scheduled to run again.
        assertEquals(1, SettingsDbProvider.queryForLong(TaskScheduler.SQL_IS_TASK_EXISTS));
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals(mContext.getString(R.string.label_sync_service_warning),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The notification pairs the warning title with the no-connection text.
        assertEquals(mContext.getString(R.string.label_sync_error_no_connection), lastNotificationText());
        assertEquals(SyncTaskStatus.Exported, TaskStatus.getTasksToSync(SettingsDbProvider.get(), SyncServerFixture.DB_NAME).getFirst().status);
    }

    /**
     * A login the server refuses (no PIN was given for this database) needs the user: the run
     * stops with "authentication required", pauses the task and leaves the package exported.
     */
    @Test
    public void refusedLoginPausesTaskForTheUser() throws Exception {
        MainDbFixture.create(SyncServerFixture.DB_NAME);
        SyncServerFixture.insertNewOutlet(501, "New shop");
        // Unlike the other tests, no temporary password is generated from the PIN before the run.
        ClientDbParams params = new ClientDbParams(mContext, SyncServerFixture.DB_NAME);
        MainDbFixture.close();
        SyncTask.createSyncToServerTask(mContext, params, FAST_SYNC_TO_SERVER, 0, false, mNoProgress).save(mContext);

        Task after = runQueuedTask();

        assertTrue(String.valueOf(after.getError()), after.getError() instanceof SyncException);
        assertEquals(ErrorCode.AuthenticationRequired, ((SyncException) after.getError()).code);
        assertTrue(after.isInPause());
        // Counting the rows of SQL_IS_TASK_EXISTS gives 0 when the query returns none, so the
        // paused task is no longer scheduled.
        assertEquals(0, SettingsDbProvider.queryForLong("SELECT count(*) FROM (" + TaskScheduler.SQL_IS_TASK_EXISTS + ")"));
        assertEquals(after.getError().getLocalizedMessage(), lastNotificationText());
        assertEquals(SyncTaskStatus.Exported, TaskStatus.getTasksToSync(SettingsDbProvider.get(), SyncServerFixture.DB_NAME).getFirst().status);
    }
}
