/*
 * Walks the outlet card the way a user reaches it. The seed holds one outlet with a selected
 * DeliveryAddress detail and two card comments, one of them for another outlet. It also holds a
 * customer with a debt and its detail row, and a payment. The test taps the first territory row
 * and follows the card activity. Assertions check laid-out heights and visibility as well as text,
 * which is why @Config fixes a 360×640 dp screen. The private helpers search the fragment tree.
 * page returns the first fragment of a class breadth-first. shown reports whether one is added
 * with a view. findComments reaches the comments list through page.
 */
package com.solroren.sw.general.outlets;

import static com.solroren.sw.SWE.utils.SweScreens.follow;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.mainDb.SWE.visit.visit_comments.VisitCommentsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.territory.TerritoryActivity;
import com.solroren.sw.SWE.territory.TerritoryOutletActivity;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.testing.Pictures;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The outlet card, opened from the territory, pages the outlet's information (the chosen
 * attributes by group), documents, debts, payments, last visit's questionnaire and visit comments;
 * each page opens for the outlet, the debts page of the outlet's one customer shows the debt and its rows, and the comments page
 * lists the comments of the outlet's visits; a payment's menu opens with its actions. Opened
 * outside a visit, the card hides its visit controls with their holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OutletCardTest {

    /**
     * Logging out after each test keeps this test's login from reaching other tests.
     */
    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void theCardPagesTheOutletsTabs() {
        // Card 1002 belongs to outlet 101, so a comments page showing only card 1001 proves it
        // filters by outlet. The detail row with Selected 1 is the single attribute the
        // information page is expected to list.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, OLCardDate, Comments, SyncStatus) VALUES (1001, 0, 100, '2026-12-01', 'Shelf moved', 1)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, OLCardDate, Comments, SyncStatus) VALUES (1002, 0, 101, '2026-12-02', 'Other outlet', 1)",
                "INSERT INTO tblMobileModuleUserOutletDetails (MobileModuleUserProfileID, DetailID, DetailName, DetailOrder, GroupName, GroupOrder, Value, Selected)"
                        + " VALUES ('{P}', 9, 'DeliveryAddress', 9, 'General', 0, 1, 1)",
                "INSERT INTO tblCustomers (Cust_Id, Cust_Name) VALUES (1, 'Distributor')",
                "INSERT INTO tblDebtTypes (DebtType_id, DebtType_Name, Status) VALUES (1, 'Goods', 2)",
                "INSERT INTO tblOutletDebts (OL_Id, Cust_Id, Debt, CanSale) VALUES (100, 1, 420.5, 1)",
                "INSERT INTO tblOutletDebtsDetails (DebtDet_id, OL_Id, Cust_Id, Date, Debt, DebtType_Id, Invoice_No, Invoice_Id, InvoiceSum)"
                        + " VALUES (11, 100, 1, julianday('now', '-3 days'), 420.5, 1, 'N-7', '{INV7}', 500)",
                "INSERT INTO tblPayments (PaymentID, Ol_Id, TotalSum, Reason, PaymentDate, SyncStatus) VALUES ('{P1}', 100, 60, 'Cash', julianday('now', '-1 day'), 0)");
        // Outlet 100 is the only seeded outlet, so it is row 0 of the territory list. follow is
        // then asked for the card activity the tap should have started.
        TerritoryActivity territory = start(TerritoryActivity.class, new Intent(LoginFixture.app(), TerritoryActivity.class));
        tapRow(((ListViewEmpty) territory.findViewById(R.id.frg_territory_list_view)).getListView(), 0);
        TerritoryOutletActivity card = follow(TerritoryOutletActivity.class);
        // Not opened for a visit: the visit controls go with their holder.
        assertEquals(View.GONE, card.findViewById(R.id.outlet_main_buttons).getVisibility());
        // isShown is false whenever an ancestor is GONE, so these hold because the holder is
        // hidden, whatever the buttons' own visibility is.
        assertFalse(card.findViewById(R.id.outlet_main_start_visit).isShown());
        assertFalse(card.findViewById(R.id.outlet_main_start_order).isShown());
        // The information page lays out its list, whose header names the outlet, and the chosen
        // attribute's group and row.
        View info = page(card, OutletInfoFragment.class).getView();
        // A height above zero shows the header was laid out, not merely bound with text.
        TextView name = info.findViewById(R.id.frg_outlet_info_outlet_name);
        assertTrue(name.getHeight() > 0);
        assertEquals("Corner shop", name.getText().toString());
        TextView group = info.findViewById(R.id.item_outlet_attribute_header);
        assertEquals(card.getString(R.string.outlet_info_general), group.getText().toString());
        TextView address = info.findViewById(R.id.item_outlet_attribute_value);
        assertTrue(address.getHeight() > 0);
        // 'Main st. 1' is the outlet's OLDeliveryAddress, the field named by the seeded
        // DeliveryAddress detail.
        assertEquals("Main st. 1", address.getText().toString());

        ViewPager pager = card.findViewById(R.id.act_outlets_info_view_pager);
        // The titles are gathered once. The page loop below reuses them as assertion messages, so
        // a failure names the page.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList(card.getString(R.string.label_outlet_task_requisite_outlet_info_title),
                card.getString(R.string.label_outlet_menu_documents), card.getString(R.string.label_outlet_menu_debts),
                card.getString(R.string.label_outlet_menu_payments), card.getString(R.string.label_outlet_request_menu_questionnaire),
                card.getString(R.string.label_outlet_menu_visit_comments)), titles);

        // Index i pairs with title i. null at index 1 skips a check for the documents page. Every
        // other entry is the fragment class expected once that page is current.
        Class<?>[] pages = {OutletInfoFragment.class, null, DebtsFragment.class, PaymentsListFragment.class,
                QuestionnaireLastVisitFragment.class, VisitCommentsListFragment.class};
        for (int i = 0; i < pages.length; i++) {
            // false switches pages without smooth scrolling, so idle only has to settle the new
            // page.
            pager.setCurrentItem(i, false);
            SweScreens.idle();
            if (pages[i] != null)
                assertTrue(titles.get(i), shown(card.getSupportFragmentManager().getFragments(), pages[i]));
        }

        // The debts page of the outlet's one customer shows the debt, and its list the debt's row.
        pager.setCurrentItem(2, false);
        SweScreens.idle();
        // Page 2 is the debts page. Only customer 1 has a debt row for the outlet.
        View debts = page(card, DebtsFragment.class).getView();
        TextView debt = debts.findViewById(R.id.frg_debts_ml_debt_value);
        assertTrue(debt.isShown() && debt.getHeight() > 0);
        // The seeded 420.5 must be shown with two decimals.
        assertEquals("420.50", debt.getText().toString());
        ListView invoices = ((ListViewEmpty) debts.findViewById(R.id.frg_debts_ml_listview)).getListView();
        // The invoice list is filled after the debt value, so the test waits for a first child
        // before measuring it.
        LoginFixture.waitFor(() -> invoices.getChildCount() > 0);
        assertTrue(invoices.getHeight() > 0);
        TextView row = invoices.getChildAt(0).findViewById(R.id.item_debt_ml_row_debt_value);
        // contains allows the row text to hold more than the amount.
        assertTrue(row.getHeight() > 0 && row.getText().toString().contains("420.50"));

        // A payment's menu opens with its actions.
        pager.setCurrentItem(3, false);
        SweScreens.idle();
        // The lookup returns the first menu button in the payments page, which is that of the one
        // seeded payment.
        page(card, PaymentsListFragment.class).getView().findViewById(R.id.item_outletmenu_paymets_menu).performClick();
        SweScreens.idle();
        // The popup is taken from the application shadow as the most recently shown popup window.
        PopupWindow actions = shadowOf(card.getApplication()).getLatestPopupWindow();
        assertTrue(actions.isShowing());
        // The popup's content is checked through its description for the order-details label.
        assertTrue(Pictures.describe(actions.getContentView()).contains(card.getString(R.string.label_order_details_context_view)));

        ListView comments = findComments(card).getListView();
        // One row, although two cards were seeded, because card 1002 is for outlet 101.
        assertEquals(1, comments.getAdapter().getCount());
        VisitCommentsModel comment = (VisitCommentsModel) comments.getAdapter().getItem(0);
        assertEquals(1001, comment.olCard_Id);
        assertEquals("Shelf moved", comment.comments);
    }

    /**
     * Searches depth-first through the given fragments and, recursively, the children of each
     * added one. It returns true at the first instance of page that is added and has a view. A
     * fragment that is not added is neither matched nor searched.
     */
    private static boolean shown(List<Fragment> fragments, Class<?> page) {
        for (Fragment fragment : fragments) {
            if (page.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null)
                return true;
            if (fragment.isAdded() && shown(fragment.getChildFragmentManager().getFragments(), page))
                return true;
        }
        return false;
    }

    private static ListViewEmpty findComments(TerritoryOutletActivity card) {
        // Looking the id up inside the comments page's own view keeps the search to that page.
        return page(card, VisitCommentsListFragment.class).getView().findViewById(R.id.act_outletmenu_paymets_list);
    }

    private static Fragment page(TerritoryOutletActivity card, Class<?> page) {
        List<Fragment> todo = new ArrayList<>(card.getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            Fragment fragment = todo.remove(0);
            if (page.isInstance(fragment))
                return fragment;
            if (fragment.isAdded())
                todo.addAll(fragment.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }
}

