/*
 * Checks each execution page by what its main action writes: every test opens a visit through
 * EventExecuteTest.openOutletsVisit with that page's data, acts on the page's own views, checks
 * the open visit's _E rows, and, after finishing, checks the saved rows joined to event {E1}'s
 * session header. Pages are reached through page(), which looks fragments up by their class's
 * simple name; the menu-driven test checks entries in the navigation list instead. Screens are
 * held by mScreens, which is applied as a JUnit rule.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.alt_classification.AltClassificationActivity;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.distribution.DistributionFragment;
import com.solroren.sw.supervisor.investment.InvestmentFragment;
import com.solroren.sw.supervisor.presentation.PresentationFragment;
import com.solroren.sw.supervisor.questionnaire.QuestionnaireList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The execution's pages: what each page's main action writes into the visit, and what the
 * finished visit keeps of it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPagesTest {

    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    /**
     * The investment's quantity typed on the pad and the presentation opened are kept, and the
     * finished visit saves the investment with its price.
     */
    @Test
    public void anInvestmentAndAPresentationAreKeptInTheVisit() {
        // The investment costs 12.5; the presentation runs from yesterday to tomorrow through
        // julianday, so it is current whenever the test runs.
        EventExecuteActivity visit = EventExecuteTest.openOutletsVisit(mScreens, () -> {
            MainDbProvider.execSQL("INSERT INTO tblInvestments (InvestmentId, Name, Price, Unit_Id, Status) VALUES ('{I1}', 'Rack', 12.5, 1, 2)");
            MainDbProvider.execSQL("INSERT INTO tblPresentation (PresentationId, PresentationName, Comment, StartDate, EndDate, IsObligatory, Status)"
                    + " VALUES (9, 'Summer range', 'New flavours', julianday('now', '-1 day'), julianday('now', '+1 day'), 0, 2)");
        }, "svm_Investment", "svm_Presentation");
        ViewPager pages = visit.findViewById(R.id.view_pager);
        assertEquals(2, pages.getAdapter().getCount());

        Fragment investments = page(visit, InvestmentFragment.class);
        ListView list = investments.getView().findViewById(R.id.investments_list);
        // The first row after the list's headers is the first investment, and its quantity cell
        // opens the pad.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.svm_investment_frg_row_qty).performClick();
        SweScreens.idle();
        // C clears the field, then 3 and OK enter a quantity of 3 into the open visit's investment
        // row.
        SweScreens.press(investments.getView(), "C", "3", "OK");
        assertEquals(3, MainDbProvider.queryForInt("SELECT InvestmentQty FROM tblInvestmentBySession_E WHERE InvestmentId = '{I1}'"));

        // Switching to page 1 brings up the presentation page.
        pages.setCurrentItem(1);
        SweScreens.idle();
        ListView presentations = page(visit, PresentationFragment.class).getView().findViewById(R.id.svm_presentations_list);
        // Tapping the first presentation starts ContentActivity titled with its name and marks the
        // presentation as visited.
        SweScreens.tapRow(presentations, presentations.getHeaderViewsCount());
        Intent opened = SweScreens.nextStarted();
        assertEquals(ContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Summer range", opened.getStringExtra(ContentActivity.EXTRAS_KEY_TITLE_NAME));
        // The visited row points at the open session through OlCard_Id and holds the
        // presentation's id, 9.
        assertEquals("9", MainDbProvider.queryForString("SELECT v.ItemId FROM tblActivityVisited v"
                + " JOIN tblEventExecutionSessionH_E h ON h.SessionId = v.OlCard_Id WHERE v.ActivityId = 'svm_Presentation'"));

        shadowOf(visit).clickMenuItem(R.id.event_execution_menu_action_bar_finish);
        LoginFixture.waitFor(visit::isFinishing);
        // The saved row keeps quantity 3 and price 12.5 from tblInvestments.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblInvestmentBySession i JOIN tblEventExecutionSessionH h"
                + " ON h.SessionId = i.SessionId WHERE h.EventId = '{E1}' AND i.InvestmentId = '{I1}' AND i.InvestmentQty = 3 AND i.Price = 12.5"));
    }

    /**
     * The distribution page lists the product below its column titles and captures its presence
     * with a tap and its price on the pad, in the capture modes of the activity's property list;
     * the finished visit saves them.
     */
    @Test
    public void aProductsPresenceAndPriceAreCapturedAndSaved() {
        EventExecuteActivity visit = EventExecuteTest.openOutletsVisit(mScreens, () -> {
            MainDbProvider.execSQL("INSERT INTO tblProducts (Product_Id, ProductName, ProductShortName, IsBonuse, IsConcurrent, IsProductWeight, Status)"
                    + " VALUES (31, 'Cola 0.5', 'Cola', 0, 0, 0, 2)");
            // List 1 belongs to activity 1, which is svm_Distribution, the only page.
            MainDbProvider.execSQL("INSERT INTO tblActivityPropertyLists (ListId, Activity_ID, Name, Priority) VALUES (1, 1, 'Shelf check', 1)");
            // distribution by presence, facing not captured, price entered
            MainDbProvider.execSQL("INSERT INTO tblActivityPropertyListItems (ListId, ItemId, ItemTypeId, Value) VALUES (1, 'D', 1, 0), (1, 'F', 2, 2), (1, 'P', 0, 4)");
        }, "svm_Distribution");

        DistributionFragment distribution = page(visit, DistributionFragment.class);
        ListView list = distribution.getView().findViewById(R.id.distribution_list);
        // The first row after the headers is product 31, shown by its short name.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("Cola", ((TextView) row.findViewById(R.id.svm_distribution_frg_row_name)).getText().toString());
        // the row stands below the page's head (its toolbar and column titles), not under it
        assertTrue(row.getTop() >= distribution.getView().findViewById(R.id.fragment_scroll_container).getHeight());
        row.findViewById(R.id.svm_distribution_frg_row_dist_holder).performClick();
        SweScreens.idle();
        // The row is fetched again after the presence tap, since the list may have given that
        // position a new view.
        row = list.getChildAt(list.getHeaderViewsCount());
        row.findViewById(R.id.svm_distribution_frg_row_price_edit).performClick();
        SweScreens.idle();
        // C clears, then 2, 5 and OK enter a price of 25.
        SweScreens.press(distribution.getView(), "C", "2", "5", "OK");
        // Presence 1 and price 25 are in the same row of the open visit.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblDistributionD_E WHERE Product_Id = 31 AND Distribution = 1 AND Price = 25"));

        shadowOf(visit).clickMenuItem(R.id.event_execution_menu_action_bar_finish);
        LoginFixture.waitFor(visit::isFinishing);
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblDistributionD d JOIN tblEventExecutionSessionH h"
                + " ON h.SessionId = d.SessionId WHERE h.EventId = '{E1}' AND d.Product_Id = 31 AND d.Distribution = 1 AND d.Price = 25"));
    }

    /** The questionnaires page lists the outlet's questionnaire and opens it for the outlet. */
    @Test
    public void theOutletsQuestionnaireIsListedAndOpened() {
        // The questionnaire is valid from yesterday to tomorrow, and its subject row ties it to
        // item '100'.
        EventExecuteActivity visit = EventExecuteTest.openOutletsVisit(mScreens, () -> {
            MainDbProvider.execSQL("INSERT INTO tblDocuments (Document_Id, Name, Details) VALUES ('{Q1}', 'Shelf survey', 'Three questions')");
            MainDbProvider.execSQL("INSERT INTO tblQuestionnaireOnVisit (Document_Id, ValidFromDate, ValidToDate, IsObligatory, Type, Cycle, Destination)"
                    + " VALUES ('{Q1}', julianday('now', '-1 day'), julianday('now', '+1 day'), 0, 0, 6, 0)");
            MainDbProvider.execSQL("INSERT INTO tblDocumentSubjects (Document_Id, ItemTypeId, ItemId) VALUES ('{Q1}', 0, '100')");
        }, "svm_Questionnaire");

        ListView list = SweScreens.findList(page(visit, QuestionnaireList.class).getView());
        // Pending work is run before counting, so the list holds its loaded rows.
        SweScreens.idle();
        assertEquals(1, list.getAdapter().getCount());
        SweScreens.tapRow(list, 0);
        Intent opened = shadowOf(visit).getNextStartedActivity();
        assertEquals(QuestionnairePagerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{Q1}", opened.getStringExtra("BUNDLE_KEY_QUESTIONNAIRE_ID"));
        // The outlet extra is 100, the same id as the questionnaire's subject.
        assertEquals(100, opened.getLongExtra("BUNDLE_KEY_OUTLET_ID", 0));
    }

    /**
     * Finished on the outlet POS inventory page of an outlet without POS, the visit asks, and
     * "No" keeps an empty inventory of the outlet with the saved visit.
     */
    @Test
    public void anOutletWithoutPosGetsAnEmptyInventory() {
        // Outlet and period are both tied to customer 5, and the period spans from ten days back
        // to ten days ahead of now.
        EventExecuteActivity visit = EventExecuteTest.openOutletsVisit(mScreens, () -> {
            MainDbProvider.execSQL("UPDATE tblOutlets SET Cust_Id = 5");
            MainDbProvider.execSQL("INSERT INTO tblPOSInventoryPeriods (InvPeriodId, Name, StartDate, EndDate, Type, IsPhotoObligatory, Dlm, Destination)"
                    + " VALUES ('{P2}', 'Spring count', julianday('now', '-10 days'), julianday('now', '+10 days'), 1, 0, julianday('now'), 2)");
            MainDbProvider.execSQL("INSERT INTO tblPOSInventoryPeriodByCustomer (InvPeriodId, Cust_id, Status) VALUES ('{P2}', 5, 2)");
        }, "svm_POSOutletInventory");
        ViewPager pages = visit.findViewById(R.id.view_pager);
        assertEquals(visit.getString(R.string.svm_event_execution_title_inventorization), pages.getAdapter().getPageTitle(0));

        // Finishing on this page with no POS in the outlet shows a confirmation dialog instead of
        // finishing at once.
        shadowOf(visit).clickMenuItem(R.id.event_execution_menu_action_bar_finish);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(visit.getString(R.string.msg_pos_inventory_no_pos), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative answer still saves the visit, along with an inventory row for outlet 100 in
        // period {P2}.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LoginFixture.waitFor(visit::isFinishing);
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblPOSInventoryItems i JOIN tblEventExecutionSessionH h"
                + " ON h.SessionId = i.SessionId WHERE h.EventId = '{E1}' AND i.Ol_Id = 100 AND i.InvPeriodId = '{P2}' AND i.Result = 9"));
    }

    /**
     * The alternative classification, listed in the visit's menu, opens as its own screen for the
     * outlet instead of a page.
     */
    @Test
    public void theAlternativeClassificationOpensForTheOutlet() {
        // The option is inserted for profile '{P}', and UserPrefs.reset makes it take effect
        // before the visit opens.
        EventExecuteActivity visit = EventExecuteTest.openOutletsVisit(mScreens, () -> {
            MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions (Option_Id, MobileModuleUserProfileID, Code, Value)"
                    + " VALUES (1, '{P}', 'ShowAddClsfOL', '1')");
            UserPrefs.reset();
        }, "svm_Task", "svm_AltClassification");
        ListView menu = visit.findViewById(R.id.navigation_list);
        // Row 0 is the tasks page, so row 1 is the classification entry, which is listed in the
        // menu instead of the pager.
        assertEquals(visit.getString(R.string.label_alt_classification_title), menu.getAdapter().getItem(1));

        SweScreens.tapRow(menu, 1);
        Intent opened = SweScreens.nextStarted();
        assertEquals(AltClassificationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(100, opened.getLongExtra("KEY_OUTLET_ID", 0));
        // The pager stays on page 0, so the tap opened a screen and did not switch pages.
        assertEquals(0, ((ViewPager) visit.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** A page of the visit, as the pager adds it (tagged with its class's name). */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F page(EventExecuteActivity visit, Class<F> type) {
        // Returns null if no fragment has that tag; the cast is unchecked, so a wrong type would
        // only fail where the result is used.
        return (F) visit.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }
}
