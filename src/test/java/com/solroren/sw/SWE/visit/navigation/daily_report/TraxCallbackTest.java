package com.solroren.sw.SWE.visit.navigation.daily_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.db.binders.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 8 (daily report, the Trax callback deep link): the Trax app returns to the app through the
 * link with status and session id; a completed live session is kept as the finished live session
 * (standard sessions in their own preference) and the link screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class TraxCallbackTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void aCompletedSessionIsKeptByItsType() {
        SweScreens.logIn("INSERT INTO tblTraxSessions (SessionId, Document_ID, OlCard_id, TraxType) VALUES ('{S1}', 'D1', 1, 0)",
                "INSERT INTO tblTraxSessions (SessionId, Document_ID, OlCard_id, TraxType) VALUES ('{S2}', 'D2', 1, 1)");
        Preferences.getObj().S_FINISHED_TRAX_SESSION_ID.set(null);
        Preferences.getObj().S_FINISHED_TRAX_LIVE_SESSION_ID.set(null);

        DailyReportActivity link = SweScreens.start(DailyReportActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.solroren.sw.SWE://trax?status=completed&clientSessionID=S2")));

        assertEquals("{S2}", Preferences.getObj().S_FINISHED_TRAX_LIVE_SESSION_ID.get());
        assertNull(Preferences.getObj().S_FINISHED_TRAX_SESSION_ID.get());
        assertTrue(link.isFinishing());
    }
}
