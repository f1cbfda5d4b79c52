package com.solroren.sw.SWE.visit.navigation.daily_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Daily report: the visit's full daily report holds the outlet's report questionnaire,
 * which opens for the visit; the Trax app returns to the app through the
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
    public void theReportQuestionnaireOpensForTheVisit() {
        BizActivity visit = VisitScreens.open(DailyReportFragment.class, "act_DailyReporting",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (480, '0')",
                "INSERT INTO tblDocuments (Document_Id, Name) VALUES ('{D1}', 'Shelf report')",
                "INSERT INTO tblQuestionnaireOnVisit (Document_Id, ValidFromDate, ValidToDate, IsObligatory, Type, Cycle, Destination, IsMain) VALUES ('{D1}', julianday('now', 'localtime', 'start of day', '-10 days'), julianday('now', 'localtime', 'start of day', '+10 days'), 1, 0, 1, 2, 1)",
                "INSERT INTO tblDocumentSubjects (Document_Id, ItemTypeId, ItemId, OrgStructureId) VALUES ('{D1}', 0, '100', '')",
                // the visit's customer: none is set up, so the visit holds -1
                "INSERT INTO tblDocumentSubjects (Document_Id, ItemTypeId, ItemId, OrgStructureId) VALUES ('{D1}', 4, '-1', '')");
        ListView reports = SweScreens.findList(visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout).getView());
        View full = reports.getChildAt(0);

        ((View) full.findViewById(R.id.svm_item_questionnaire_list_state_ico).getParent()).performClick();
        Intent started = SweScreens.nextStarted();
        assertEquals(QuestionnairePagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{D1}", started.getStringExtra("BUNDLE_KEY_QUESTIONNAIRE_ID"));
        assertEquals(VisitScreens.visitId(), started.getLongExtra("BUNDLE_KEY_VISIT_ID", 0));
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
