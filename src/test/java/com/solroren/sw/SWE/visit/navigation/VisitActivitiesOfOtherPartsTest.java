/*
 * Checks, under Robolectric, that visit activities belonging to other parts of the app open in
 * BizActivity through VisitScreens.open, which starts a visit at outlet 100, and show only what
 * belongs to that outlet. Each test except the task test seeds a matching row for outlet 100 and a
 * decoy for outlet 200, so a count of one or a single value proves the outlet filter. A tap then
 * either starts the part's own activity, checked through the intent SweScreens.nextStarted
 * returns, or fills a details pane. The page helper fetches the activity's main fragment, and
 * tearDown logs out after every test.
 */
package com.solroren.sw.SWE.visit.navigation;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtMLItemModel;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.SWE.directory.debts.DebtsMLListFragment;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.promo.PromoFragment;
import com.solroren.sw.SWE.visit.navigation.questionnaire.QuestionnaireFragment;
import com.solroren.sw.SWE.visit.navigation.task.TaskSingleView;
import com.solroren.sw.general.alt_classification.AltClassificationBizFragment;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Questionnaires, outlet tasks, promo, debts and the alternative classification as
 * visit activities; each lists what belongs to the visit's outlet and opens its part's screen with
 * the visit's context.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitActivitiesOfOtherPartsTest {

    @After
    public void tearDown() {
        // Undoes the login that VisitScreens.open performs, so each test works only on the rows it
        // seeds itself.
        SweScreens.logOut();
    }

    @Test
    public void theOutletsQuestionnaireOpensForTheVisit() {
        // Both documents are valid from ten days ago to ten days ahead, and both get the same item
        // type 4 subject. Their item type 0 subjects differ: '100' for D1 and '200' for D2, so
        // only that subject can separate them.
        BizActivity visit = VisitScreens.open(QuestionnaireFragment.class, "act_Questionnaire",
                "INSERT INTO tblActivities (Activity_Id, Name) VALUES (5, 'act_Questionnaire')",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (480, '0')",
                "INSERT INTO tblDocuments (Document_Id, Name, Details) VALUES ('{D1}', 'Shelf audit', 'Monthly')",
                "INSERT INTO tblDocuments (Document_Id, Name, Details) VALUES ('{D2}', 'Other audit', 'Monthly')",
                "INSERT INTO tblQuestionnaireOnVisit (Document_Id, ValidFromDate, ValidToDate, IsObligatory, Type, Cycle, Destination) SELECT Document_Id, julianday('now', 'localtime', 'start of day', '-10 days'), julianday('now', 'localtime', 'start of day', '+10 days'), 1, 0, 1, 0 FROM tblDocuments",
                "INSERT INTO tblDocumentSubjects (Document_Id, ItemTypeId, ItemId, OrgStructureId) VALUES ('{D1}', 0, '100', '')",
                "INSERT INTO tblDocumentSubjects (Document_Id, ItemTypeId, ItemId, OrgStructureId) VALUES ('{D2}', 0, '200', '')",
                "INSERT INTO tblDocumentSubjects (Document_Id, ItemTypeId, ItemId, OrgStructureId) SELECT Document_Id, 4, '1', '' FROM tblDocuments");
        // The questionnaire list sits directly in the page's view, not in a child fragment.
        ListView list = findList(page(visit).getView());
        List<QuestionnaireListModel> shown = rows(list);
        // Only D1 remains, because its type 0 subject is '100', the visit's outlet, while D2's is
        // '200'.
        assertEquals(1, shown.size());

        // The single row left is D1, so a tap on index 0 must open D1.
        tapRow(list, 0);
        Intent started = SweScreens.nextStarted();
        assertEquals(QuestionnairePagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{D1}", started.getStringExtra("BUNDLE_KEY_QUESTIONNAIRE_ID"));
        // visitId reads the OLCard_Id of the tblOutletCardH row with Edit=1, the working card
        // BizModel.create made in VisitScreens.open. The default of 0 makes a missing extra fail,
        // unless that card id were itself 0.
        assertEquals(VisitScreens.visitId(), started.getLongExtra("BUNDLE_KEY_VISIT_ID", 0));
    }

    @Test
    public void aTaskIsAddedForTheVisitsOutlet() {
        // No extra rows are seeded, because only the outlet id is checked here.
        BizActivity visit = VisitScreens.open(TaskSingleView.class, "act_OutletTask");
        // The task list is a child fragment of the page, found by the tag the view class exposes.
        Fragment tasks = page(visit).getChildFragmentManager().findFragmentByTag(TaskSingleView.FM_FRG_LIST_TAG);

        tasks.getView().findViewById(R.id.frg_task_list_add).performClick();
        Intent started = SweScreens.nextStarted();
        assertEquals(OutletTaskActivity.class.getName(), started.getComponent().getClassName());
        // The add button must hand over OUTLET_ID, the outlet VisitScreens.open started the visit
        // at, as the new task's outlet.
        assertEquals(VisitScreens.OUTLET_ID, started.getLongExtra("TAG_OUTLET_TASK_OUTLET_ID", 0));
    }

    @Test
    public void theOutletsPromoOpensItsDetails() {
        // Promos 41 and 42 are both active from yesterday to tomorrow and share mechanic 1. The
        // outlet map is the only difference: 41 is mapped to 100 and 42 to 200.
        BizActivity visit = VisitScreens.open(PromoFragment.class, "act_PromoActivities",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (480, '0')",
                "INSERT INTO tblPromoMechanics (PromoMechanic_ID, Name) VALUES (1, 'Discount')",
                "INSERT INTO tblPromoActivities (PromoActivities_ID, Name, DateFrom, DateTo, PromoMechanic_ID, WarehouseBinding) VALUES (41, 'Summer', julianday('now', '-1 day'), julianday('now', '+1 day'), 1, 0)",
                "INSERT INTO tblPromoActivities (PromoActivities_ID, Name, DateFrom, DateTo, PromoMechanic_ID, WarehouseBinding) VALUES (42, 'Winter', julianday('now', '-1 day'), julianday('now', '+1 day'), 1, 0)",
                "INSERT INTO tblPromoActivityOutletMap (PromoActivities_ID, Ol_id) VALUES (41, 100)",
                "INSERT INTO tblPromoActivityOutletMap (PromoActivities_ID, Ol_id) VALUES (42, 200)");
        // Unlike the other pages, the promo list is looked up by tag in the activity's own
        // fragment manager, not in the page's child manager.
        Fragment promos = visit.getSupportFragmentManager().findFragmentByTag(PromoFragment.FRAGMENT_PROMO_LIST_TAG);
        ListView list = findList(promos.getView());
        // One row remains: promo 41, the one mapped to outlet 100.
        assertEquals(1, list.getAdapter().getCount());

        tapRow(list, 0);
        Intent started = SweScreens.nextStarted();
        assertEquals(PromoDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The details screen gets the promo id 41, not a row index.
        assertEquals(41, started.getLongExtra(PromoDetailsActivity.TAG_PROMO_ID, 0));
    }

    @Test
    public void theOutletsDebtIsShown() {
        BizActivity visit = VisitScreens.open(DebtsMLListFragment.class, "act_Debts",
                "INSERT INTO tblDebtTypes (DebtType_id, DebtType_Name) VALUES ('T1', 'Goods')",
                // the visit's customer: none is set up, so the visit holds -1
                "INSERT INTO tblOutletDebtsDetails (DebtDet_id, OL_Id, Cust_Id, DebtType_Id, Debt, Invoice_No) VALUES ('1', 100, -1, 'T1', 10, 'A1'), ('2', 100, -1, 'T1', 2.5, 'A2'), ('3', 200, -1, 'T1', 100, 'B1')");
        ListView list = findList(page(visit).getView());
        List<DebtMLItemModel> shown = rows(list);
        // "12.50" is 10 + 2.5, the two outlet 100 debts of type T1, shown with two decimals.
        // Outlet 200's debt of 100 is left out; including it would give 112.50.
        assertEquals("12.50", shown.get(0).mDebt);
    }

    @Test
    public void theOutletsAlternativeClassificationOpensWithItsComment() throws Exception {
        // Outlet 100 is linked to type 2 with a comment and outlet 200 to type 3, both in group 1.
        BizActivity visit = VisitScreens.open(AltClassificationBizFragment.class, "act_AltClassification",
                "INSERT INTO tblOutletAltGroups (OAGroup_Id, OAGroup_Name) VALUES (1, 'Segment')",
                "INSERT INTO tblOutletAltTypes (OAType_Id, OAGroup_Id, OAType_Name) VALUES (2, 1, 'Premium'), (3, 1, 'Discount')",
                "INSERT INTO tblOutletAltClassificationLinks (Ol_Id, OAType_Id, Comments) VALUES (100, 2, 'Keep the top shelf'), (200, 3, 'Other')");
        // The list and details panes are both child fragments of the page, told apart by the tags
        // AltClassificationBizFragment defines.
        FragmentManager panes = page(visit).getChildFragmentManager();
        ListView list = findList(panes.findFragmentByTag(AltClassificationBizFragment.AC_FRG_LIST_TAG).getView());
        // Only the link for outlet 100 is listed.
        assertEquals(1, list.getAdapter().getCount());

        // Tapping the row fills the details pane in the same page, so no intent is checked.
        tapRow(list, 0);
        WebView comment = panes.findFragmentByTag(AltClassificationBizFragment.AC_FRG_DETAILS_TAG).getView()
                .findViewById(R.id.item_alt_classification_comment);
        // The WebView last loaded a file URI. Its path is read back as UTF-8 text, so the test can
        // check what was written into the page.
        String html = new String(Files.readAllBytes(Paths.get(Uri.parse(shadowOf(comment).getLastLoadedUrl()).getPath())), StandardCharsets.UTF_8);
        // Only the end is checked, because the comment text is expected to come last, after any
        // markup placed before it.
        assertTrue(html.endsWith("Keep the top shelf"));
    }

    /**
     * Returns the fragment currently held in activity_frame_layout, the slot where BizActivity
     * shows the requested page.
     */
    private static Fragment page(BizActivity visit) {
        return visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
    }
}
