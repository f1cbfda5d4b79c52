package com.solroren.sw.SWE.rpc_visit_upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 8, the visit upload timer: where saved visits may not be edited, the visit screen sends the
 * visit's card ten minutes after the visit began, as a request the upload service takes.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitUploadTimerTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void theVisitIsQueuedAndSentTenMinutesAfterItsStart() {
        // the server's facing capture mode (preference 133) goes into every visit card
        VisitScreens.startVisit("INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('DenyAccessToEditSavedVisits', '1')",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (133, '2')");
        long visitId = VisitScreens.visitId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(MainDbProvider.hasRows("SELECT 1 FROM visitSync"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(visitId, MainDbProvider.queryForLong("SELECT OlCard_id FROM visitSync WHERE status = 0"));
        assertTrue(MainDbProvider.queryForString("SELECT requestBody FROM visitSync").startsWith("<visit><card><OlCard_id>" + visitId));
        List<String> started = new ArrayList<>();
        for (Intent service; (service = shadowOf(LoginFixture.app()).getNextStartedService()) != null; )
            started.add(service.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(VisitUploadService.class.getName()));
    }
}
