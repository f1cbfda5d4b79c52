/*
 * Drives the content task end to end against a local ContentServer. setUp builds the database and
 * points the content service URL preference at the server. Each test seeds content and file rows
 * through ContentTestData, then calls startAndWaitForTask, which starts the task, polls until its
 * row exists, loads it and runs onExecute on the test thread. The test then checks the bytes the
 * server holds and the tblContentFiles columns. The server and the database live for one test and
 * are closed in tearDown. The last test clears the URL and expects startTask to return false.
 */
package com.solroren.sw.module.content.content_task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.stubs.contentserver.ContentServer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.module.content.ContentTestData;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.FakeMediaStore;
import com.solroren.sw.module.content.manager.ContentFileHelper;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Content transfer as the app starts it: ContentTask.startTask queues the task
 * when files wait, and the queued task uploads the new files to the content service and
 * downloads the missing ones from it (here the loopback stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class ContentTransferTest {

    /**
     * Application context used for ContentFileHelper, the task's startTask and onExecute, and
     * Task.load.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ContentServer mServer;
    /**
     * Maps a unique name such as 20240105/outlet_photo.jpg to its local path, so the files the
     * test writes and the downloads it checks sit where the task looks.
     */
    private ContentFileHelper mFiles;

    @Before
    public void setUp() throws IOException {
        // Marks external storage as mounted before any content file path is resolved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        ContentTestData.createDb();
        ContentTestData.option("UseGSMForContent", 1);
        // The server is built with the same user id and password that ContentTestData seeds, and
        // start() returns the running server so its URL can be read next.
        mServer = new ContentServer(ContentTestData.USER_ID, ContentTestData.PASSWORD).start();
        // The task reads the service address from this preference; with an empty value startTask
        // queues nothing, as nothingIsQueuedWithoutTheServiceAddress shows.
        Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.set(mServer.getUrl());
        mFiles = new ContentFileHelper(mContext);
    }

    @After
    public void tearDown() {
        // Stops the server and closes the main database so the next test starts fresh.
        mServer.close();
        MainDbFixture.close();
    }

    @Test
    public void uploadsNewFilesAndDownloadsMissingOnes() throws Exception {
        byte[] photo = ContentTestData.jpeg(0xFF336699);
        // The upload side: the bytes are written to disk and the row is seeded with their MD5 and
        // the file's absolute path.
        File local = localFile("20240105/outlet_photo.jpg", photo);
        ContentTestData.content("{C0000000-0000-0000-0000-000000000001}", "Shelf", ContentTypes.OutletImages.getValue(), "42", 0);
        ContentTestData.file("{F0000000-0000-0000-0000-000000000001}", "{C0000000-0000-0000-0000-000000000001}",
                "outlet_photo.jpg", "20240105/outlet_photo.jpg", ContentServer.md5(photo), true, 1, local.getAbsolutePath());

        byte[] leaflet = "leaflet of the promo".getBytes("UTF-8");
        // The download side: the server already holds the leaflet, and its row has no local path,
        // so the task has to fetch it.
        mServer.putFile("20240101/leaflet.pdf", leaflet);
        ContentTestData.content("{C0000000-0000-0000-0000-000000000002}", "Promo", ContentTypes.Information.getValue(), "7", 1);
        ContentTestData.file("{F0000000-0000-0000-0000-000000000002}", "{C0000000-0000-0000-0000-000000000002}",
                "leaflet.pdf", "20240101/leaflet.pdf", ContentServer.md5(leaflet), false, 0, null);

        ContentTask task = startAndWaitForTask();
        assertTrue(task.onExecute(mContext));

        // The server holds exactly the photo's bytes, and the uploaded row's State is expected to
        // be 13.
        assertArrayEquals(photo, mServer.getFile("20240105/outlet_photo.jpg"));
        assertEquals(13, intOf("SELECT State FROM tblContentFiles WHERE ContentFileID = '{F0000000-0000-0000-0000-000000000001}'"));

        // The download lands at the path ContentFileHelper derives from the unique name, and the
        // row gets ReadyToUse 1 and that absolute path as LocalPath.
        File downloaded = new File(mFiles.getFilePath("20240101/leaflet.pdf"));
        assertArrayEquals(leaflet, Files.readAllBytes(downloaded.toPath()));
        assertEquals(1, intOf("SELECT ReadyToUse FROM tblContentFiles WHERE ContentFileID = '{F0000000-0000-0000-0000-000000000002}'"));
        assertEquals(downloaded.getAbsolutePath(), stringOf("SELECT LocalPath FROM tblContentFiles WHERE ContentFileID = '{F0000000-0000-0000-0000-000000000002}'"));
        // Nothing is left to do, so the task is gone.
        assertNull(Task.load(mContext, ContentTask.TASK_ID, MainDbProvider.getActiveDbName()));
    }

    @Test
    public void resumesAnUploadTheServiceHoldsInPart() throws Exception {
        byte[] photo = ContentTestData.jpeg(0xFF993366);
        File local = localFile("20240105/visit.jpg", photo);
        String hash = ContentServer.md5(photo);
        ContentTestData.content("{C0000000-0000-0000-0000-000000000003}", "Visit", ContentTypes.VisitStart.getValue(), "9", 0);
        ContentTestData.file("{F0000000-0000-0000-0000-000000000003}", "{C0000000-0000-0000-0000-000000000003}",
                "visit.jpg", "20240105/visit.jpg", hash, true, 1, local.getAbsolutePath());
        // An earlier run sent the first part of the same file.
        byte[] half = Arrays.copyOf(photo, photo.length / 2);
        // The server starts with the first half of the photo stored under the full photo's hash.
        mServer.putFile("20240105/visit.jpg", half, hash);

        assertTrue(startAndWaitForTask().onExecute(mContext));

        assertArrayEquals(photo, mServer.getFile("20240105/visit.jpg"));
        // One upload call that ends with the whole photo on the server shows that the task sent
        // only the remaining half.
        assertEquals(1, mServer.getUploadCalls());
    }

    @Test
    public void aFileMissingOnTheServiceIsMarkedAndCountsAsHandled() throws Exception {
        // Only the row is seeded and the server has no such file, yet onExecute still returns
        // true, the row's State becomes 4 and no local file is created.
        ContentTestData.content("{C0000000-0000-0000-0000-000000000004}", "Promo", ContentTypes.Information.getValue(), "7", 1);
        ContentTestData.file("{F0000000-0000-0000-0000-000000000004}", "{C0000000-0000-0000-0000-000000000004}",
                "gone.pdf", "20240101/gone.pdf", "0123456789abcdef0123456789abcdef", false, 0, null);

        assertTrue(startAndWaitForTask().onExecute(mContext));

        assertEquals(4, intOf("SELECT State FROM tblContentFiles WHERE ContentFileID = '{F0000000-0000-0000-0000-000000000004}'"));
        assertFalse(new File(mFiles.getFilePath("20240101/gone.pdf")).exists());
    }

    @Test
    public void nothingIsQueuedWithoutTheServiceAddress() throws Exception {
        // An empty address makes startTask return false even though a file waits to be downloaded.
        Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.set("");
        ContentTestData.content("{C0000000-0000-0000-0000-000000000005}", "Promo", ContentTypes.Information.getValue(), "7", 1);
        ContentTestData.file("{F0000000-0000-0000-0000-000000000005}", "{C0000000-0000-0000-0000-000000000005}",
                "a.pdf", "20240101/a.pdf", "0123456789abcdef0123456789abcdef", false, 0, null);

        assertFalse(ContentTask.startTask(mContext));
    }

    /**
     * startTask checks the files on a pool thread and queues the task there (the task scheduler
     * itself, WorkManager, isn't started in tests).
     */
    private ContentTask startAndWaitForTask() {
        // startTask returns right away; the task row appears later on a pool thread, so the test
        // polls for it before loading it.
        assertTrue(ContentTask.startTask(mContext));
        LoginFixture.waitFor(() -> Task.isTaskExists(ContentTask.TASK_ID, MainDbProvider.getActiveDbName()));
        Task task = Task.load(mContext, ContentTask.TASK_ID, MainDbProvider.getActiveDbName());
        assertNotNull("the content task is queued", task);
        // What the task scheduler's worker runs.
        return (ContentTask) task;
    }

    /**
     * Writes the bytes at the path the task uses for this unique name, creating the dated folder
     * first, and returns the file so the row can point at it.
     */
    private File localFile(String uniqueName, byte[] data) throws IOException {
        File file = new File(mFiles.getFilePath(uniqueName));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Reads the first column of the first row, failing the test when the query returns no rows.
     * The cursor closes either way.
     */
    private static int intOf(String sql) {
        try (Cursor c = MainDbProvider.query(sql)) {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    /**
     * Same as intOf, for text columns such as LocalPath.
     */
    private static String stringOf(String sql) {
        try (Cursor c = MainDbProvider.query(sql)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }
}
