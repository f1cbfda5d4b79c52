package com.solroren.sw.SWE.rpc_visit_upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.synchronization.SyncServerFixture;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The visit upload timer: where saved visits may not be edited, the visit screen sends the
 * visit's card ten minutes after the visit began, as a request the upload service sends to the
 * sync server, which answers it: the visit is marked sent.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitUploadTimerTest {

    private SyncServerFixture mServer;

    @After
    public void tearDown() throws Exception {
        SweScreens.logOut();
        if (mServer != null)
            mServer.close();
    }

    @Test
    public void theVisitIsQueuedAndSentTenMinutesAfterItsStart() throws Exception {
        // the server's facing capture mode (preference 133) goes into every visit card
        VisitScreens.startVisit("INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('DenyAccessToEditSavedVisits', '1')",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (133, '2')");
        long visitId = VisitScreens.visitId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(MainDbProvider.hasRows("SELECT 1 FROM visitSync"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(visitId, MainDbProvider.queryForLong("SELECT OlCard_id FROM visitSync WHERE status = 0"));
        assertTrue(MainDbProvider.queryForString("SELECT requestBody FROM visitSync").startsWith("<visit><card><OlCard_id>" + visitId));
        Intent upload = null;
        List<String> started = new ArrayList<>();
        for (Intent service; (service = shadowOf(LoginFixture.app()).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
            if (VisitUploadService.class.getName().equals(service.getComponent().getClassName()))
                upload = service;
        }
        assertTrue(started.toString(), upload != null);

        // The service sends the visit to the sync server (the stand-in) and marks it sent.
        mServer = new SyncServerFixture();
        SyncTask.generateTempPassword(SyncServerFixture.DB_NAME, SyncServerFixture.PIN);
        Robolectric.buildService(VisitUploadService.class, upload).create().get().onHandleIntent(upload);
        assertEquals(1, MainDbProvider.queryForLong("SELECT status FROM visitSync WHERE OlCard_id = " + visitId));
        assertNull(MainDbProvider.queryForString("SELECT errorMessage FROM visitSync"));
    }
}
