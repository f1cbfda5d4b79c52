/*
 * Tests the telemetry service against a local storage server rooted in a temporary directory;
 * setUp writes that server's endpoint and an org-structure id into the default shared preferences.
 * A file returned by TelemetryFile.getNext is finished once getNext is called again. Creating
 * TelemetryAmazonService must then upload a finished file under "ORG-1 " plus its name and delete
 * it. When the file is too small, the service must instead delete it and log a record saying so.
 * The second test turns on INFO logging and restores OFF in a finally block.
 */
package com.solroren.sw.module.synchronization.SWSync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.stubs.telemetrystorage.TelemetryStorage;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.login.LoginFixture;

import com.solroren.sw.corelib.module.CoreTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * The telemetry service sends the finished telemetry files to the bucket the code names, here
 * the storage stand-in on this machine, and drops each file once it is stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class TelemetryUploadTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private TelemetryStorage mStorage;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets start pick a free port; the endpoint it returns is what the service reads
        // from telemetry_endpoint.
        mStorage = new TelemetryStorage(Files.createTempDirectory("bucket").toFile());
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("telemetry_endpoint", mStorage.start(0))
                .putString("orgStructure_id", "ORG-1")
                .commit();
    }

    @After
    public void tearDown() {
        mStorage.stop();
    }

    @Test
    public void finishedFileIsStoredInTheBucketAndRemoved() throws Exception {
        File finished = TelemetryFile.getNext(mContext);
        try (FileWriter w = new FileWriter(finished, true)) {
            for (int i = 0; i < 20; i++) {
                // Twenty records, "run 0" to "run 19", make the file far larger than the 450-byte
                // minimum that the second test shows.
                w.write("\nSyncSync|Start|INFO|2026-01-01 10:00:" + (10 + i) + "|1000|2000|90|run " + i);
            }
        }
        // The newest file is still being written and stays.
        File current = TelemetryFile.getNext(mContext);

        Robolectric.buildService(TelemetryAmazonService.class).create();

        // The object key is the org-structure id from the preferences, a space, then the file
        // name.
        String key = "ORG-1 " + finished.getName();
        // Polls until both the upload and the deletion have happened.
        LoginFixture.waitFor(() -> mStorage.getObject("YOUR_BUCKET_NAME", key) != null && !finished.exists());
        File stored = mStorage.getObject("YOUR_BUCKET_NAME", key);
        assertFalse(finished.exists());
        assertNotNull(current);
        byte[] content = Files.readAllBytes(stored.toPath());
        String text = new String(content);
        // The written lines contain no closing data tag, so stored text that ends in </data> and
        // holds the last record shows the file was closed before it was sent.
        if (!text.contains("run 19") || !text.trim().endsWith("</data>")) {
            throw new AssertionError("stored object is not the finished file: " + text);
        }
    }

    @Test
    @Config(application = SalesWorksApplication.class)
    public void theRecordOfADroppedFileKeepsItsExtraDataInACdataSection() throws Exception {
        LoginFixture.prepareDevice();
        LoginFixture.registerDb(LoginFixture.DB);
        SettingsDb.getDbList().setActive(LoginFixture.DB);
        // as the sync of a database whose LoggingLevel option is 4 leaves it
        SettingsDb.getDbList().updateLogLevel(LoginFixture.DB, Logger.LOG_LEVEL_INFO);
        Logger.cleanLogLevel();
        try {
            // each record tells the device's battery level
            mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
            // a finished file with no records is too small to send
            File finished = TelemetryFile.getNext(mContext);
            // This second call finishes the first file with no records written to it.
            TelemetryFile.getNext(mContext);

            Robolectric.buildService(TelemetryAmazonService.class).create();
            LoginFixture.waitFor(() -> !finished.exists());
            // After a new log file is started, the test expects the deletion record in the
            // next-to-last name that getFiles returns.
            Logger.startNewFile();

            String[] files = TelemetryFile.getFiles(mContext);
            String log = new String(Files.readAllBytes(new File(TelemetryFile.getFilesDir(mContext), files[files.length - 2]).toPath()));
            // The record's message field follows a pipe separator and is wrapped in a CDATA
            // section.
            assertTrue(log, log.contains("|<![CDATA[file: " + finished.getName() + " deleted. Size smaller than 450 bytes]]>"));
        } finally {
            // back to what a database without the option leaves, so later tests log nothing
            SettingsDb.getDbList().updateLogLevel(LoginFixture.DB, Logger.LOG_LEVEL_OFF);
            Logger.cleanLogLevel();
        }
    }
}
