/*
 * Covers the daily report and its Trax links. The first test opens the report page through
 * VisitScreens.open, taps the first row and checks the questionnaire intent. The second test
 * builds the page with an ActivityController so it can be recreated. It blocks the AsyncTask
 * worker with a latch, asks for the failed-sessions info, turns the screen, then releases the
 * worker and waits for the info fragment on the new instance. The third test starts
 * DailyReportActivity from a Trax link and checks which preference keeps the session.
 */
package com.solroren.sw.SWE.visit.navigation.daily_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.CountDownLatch;

/**
 * Daily report: the visit's full daily report holds the outlet's report questionnaire,
 * which opens for the visit; the Trax app returns to the app through the
 * link with status and session id; a completed live session is kept as the finished live session
 * (standard sessions in their own preference) and the link screen closes; the info on sessions
 * marked failed, still being written when the screen turns, is offered on the turned screen.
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
        // The report list lies directly in the page's view.
        ListView reports = SweScreens.findList(visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout).getView());
        // The first laid-out row is the full daily report, which holds the outlet's report
        // questionnaire.
        View full = reports.getChildAt(0);

        ((View) full.findViewById(R.id.svm_item_questionnaire_list_state_ico).getParent()).performClick();
        Intent started = SweScreens.nextStarted();
        assertEquals(QuestionnairePagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{D1}", started.getStringExtra("BUNDLE_KEY_QUESTIONNAIRE_ID"));
        // The questionnaire must open on the working card, just as the visit's own questionnaires
        // do.
        assertEquals(VisitScreens.visitId(), started.getLongExtra("BUNDLE_KEY_VISIT_ID", 0));
    }

    @Test
    public void theFailedSessionsInfoWrittenWhileTheScreenTurnsIsOfferedOnTheTurnedScreen() {
        // The outlet owner '{ORG}', its activity type, and a Trax parameter valid from yesterday
        // to tomorrow are seeded for both outlet 100 and '{ORG}' as subjects.
        SweScreens.logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (415, '1')",
                "INSERT INTO tblOutletOwners (OrgStructureID, OL_Id, Status) VALUES ('{ORG}', 100, 2)",
                "INSERT INTO tblOrganizationalStructureActivityTypes (OrgStructureID, ActivityType, IsMain) VALUES ('{ORG}', 1, 1)",
                "INSERT INTO tblTraxParameters (ParameterId, TraxType, Cycle, DateFrom, DateTo) VALUES "
                        + "(1, 1, 6, julianday('now', 'localtime', 'start of day', '-1 day'), julianday('now', 'localtime', 'start of day', '+1 day'))",
                "INSERT INTO tblTraxParameterSubjects (ParameterId, OrgStructureID, ItemTypeId, ItemId) VALUES (1, '{ORG}', 0, '100'), (1, '{ORG}', 1, '{ORG}')");
        // The working card must exist before the session row, because that row stores its id.
        BizModel.create(0, VisitScreens.OUTLET_ID);
        // TraxType 1 ties session {S1} to this visit's working card.
        MainDbProvider.execSQL("INSERT INTO tblTraxSessions (SessionId, Document_ID, OlCard_id, TraxType) VALUES ('{S1}', 'D1', " + VisitScreens.visitId() + ", 1)");
        // Storage access is granted and external storage reported as mounted before the screen
        // starts, since the failed-sessions info is written to a file.
        shadowOf(LoginFixture.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This intent matches the one VisitScreens.open builds, but without a route id or activity
        // flag.
        Intent intent = BizActivity.getStartIntent(LoginFixture.app(), DailyReportFragment.class, "act_DailyReporting");
        intent.putExtra("KEY_OUTLET_ID", VisitScreens.OUTLET_ID);
        intent.putExtra("KEY_VISIT_MODE", 1);
        intent.putExtra("KEY_ACTIVITY_ID", "act_DailyReporting");
        // The controller is kept because recreate below needs it, and it is what later returns the
        // recreated instance.
        ActivityController<BizActivity> visit = Robolectric.buildActivity(BizActivity.class, intent).setup();
        SweScreens.idle();

        // the worker is busy, so the info file is not written yet when the screen turns
        CountDownLatch writing = new CountDownLatch(1);
        // Queued before the menu click, so the info work that follows has to wait behind this
        // task.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Blocks until the finally block counts the latch down.
                    writing.await();
                } catch (InterruptedException e) {
                    // An interrupt is turned into a test failure instead of returning early and
                    // freeing the worker too soon.
                    throw new AssertionError(e);
                }
                return null;
            }
        }.execute();
        // The finally block always releases the worker, even if a step here throws; otherwise the
        // blocked task would stay waiting.
        try {
            DailyReportFragment report = (DailyReportFragment) visit.get().getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
            // The menu handler is called directly with the failed-sessions item from the page's
            // toolbar.
            report.onMenuItemClick(((Toolbar) visit.get().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                    .findItem(R.id.daily_report_trax_failed));
            SweScreens.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            SweScreens.idle();
            // Turns the screen while the info file is still unwritten.
            visit.recreate();
        } finally {
            writing.countDown();
        }

        // visit.get() now returns the recreated activity, so the error info must appear there once
        // the released worker finishes.
        LoginFixture.waitFor(() -> visit.get().getSupportFragmentManager().findFragmentByTag("tag_error_info") != null);
    }

    @Test
    public void aCompletedSessionIsKeptByItsType() {
        // Session {S1} is standard (type 0) and {S2} is live (type 1), both on card 1.
        SweScreens.logIn("INSERT INTO tblTraxSessions (SessionId, Document_ID, OlCard_id, TraxType) VALUES ('{S1}', 'D1', 1, 0)",
                "INSERT INTO tblTraxSessions (SessionId, Document_ID, OlCard_id, TraxType) VALUES ('{S2}', 'D2', 1, 1)");
        // Both preferences are cleared first, so any value found afterwards was written by the
        // link.
        Preferences.getObj().S_FINISHED_TRAX_SESSION_ID.set(null);
        Preferences.getObj().S_FINISHED_TRAX_LIVE_SESSION_ID.set(null);

        // The link names the session as S2, without braces, and reports it completed.
        DailyReportActivity link = SweScreens.start(DailyReportActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.solroren.sw.SWE://trax?status=completed&clientSessionID=S2")));

        // The session is stored as {S2}, in the form the sessions table holds it, and under the
        // live preference because its type is 1.
        assertEquals("{S2}", Preferences.getObj().S_FINISHED_TRAX_LIVE_SESSION_ID.get());
        assertNull(Preferences.getObj().S_FINISHED_TRAX_SESSION_ID.get());
        // Once the session is kept, the link screen finishes itself.
        assertTrue(link.isFinishing());
    }
}
