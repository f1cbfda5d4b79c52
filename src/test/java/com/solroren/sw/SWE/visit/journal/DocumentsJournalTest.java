/*
 * Robolectric tests of an outlet card's Documents tab. Both tests seed outlet 100 through
 * SweScreens.logIn, then openDocuments starts the outlets directory, taps the outlet and moves the
 * card's pager to the Documents page. list() finds a tab's list among the Documents fragment's
 * children. choose() opens a row's popup menu, taps the entry with a given title and checks it is
 * enabled. The first test seeds one order and checks the intents that its view, pay, print and
 * edit entries start. The second test seeds a template and checks that its menu starts a new visit
 * and records the template.
 */
package com.solroren.sw.SWE.visit.journal;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.journal.DocumentModel;
import com.solroren.dbProviders.mainDb.SWE.journal.JournalTemplateModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.print.form.activity.print.PrintFormActivity;
import com.solroren.sw.SWE.visit.journal.documents.JournalDocumentsFragment;
import com.solroren.sw.SWE.visit.journal.templates.JournalTemplatesFragment;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.OrderTotalViewActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Documents tab of an outlet's card (opened from the outlets directory) lists the
 * outlet's order; its menu views the order, hands it to the payment screen for what is due and to
 * printing, and edits it by reopening the visit in edit mode on the ordering activity. A template
 * of the outlet starts a new visit with the template chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsJournalTest {

    /**
     * Closes the database fixture after each test.
     */
    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void anOrderOfTheJournalIsViewedAndEdited() {
        // The currency, country, order type, pay form and print template rows back the order's
        // menus. Order 2001 sits on visit 300 (today, not a draft) with one line: 10 units at
        // price 10, VAT 20 and no discount.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)",
                "INSERT INTO tblCurrencies (CurrencyID, CurrencyShortName) VALUES (1, 'UAH')",
                "INSERT INTO tblCountry (CurrencyID) VALUES (1)",
                "INSERT INTO tblOrderTypes (OrderType, OrderTypeName) VALUES (1, 'Sale')",
                "INSERT INTO tblPayForms (PayForm_Id, PayFormName, OrderType, PricePrecision) VALUES (1, 'Cash', 1, 2)",
                "INSERT INTO tblPrintTemplateByPayForm (PrintTemplateID, PayForm_id) VALUES (1, 1)",
                "INSERT INTO tblProducts (Product_Id, ProductName, ProductShortName, VAT, SortOrder) VALUES (1, 'Milk 1l', 'Milk', 20, 1)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, OLCardDate, OrgStructureID, SyncStatus, Draft) VALUES (300, 0, 100, datetime('now', 'localtime'), '{ORG}', 1, 0)",
                "INSERT INTO tblOutletOrderH (OrderNo, Edit, OLCard_Id, PayForm_Id, OLOrderDate, Discount) VALUES (2001, 0, 300, 1, datetime('now', 'localtime'), 0)",
                "INSERT INTO tblOutletOrderD (OrderNo, Product_Id, Edit, BasePrice, Price, Discount, Product_qty, VAT, IsReturnable) VALUES (2001, 1, 0, 10, 10, 0, 10, 20, 0)");

        // The list of the JournalDocumentsFragment child, which holds one row per order of the
        // outlet.
        ListView journal = list(openDocuments(), JournalDocumentsFragment.class);
        assertEquals(1, journal.getAdapter().getCount());
        assertEquals(2001, ((DocumentModel) journal.getAdapter().getItem(0)).mOrderNo);

        // Each choose call opens the menu of row 0 afresh; the tapped entry's activity is then
        // read with nextStarted.
        choose(journal, R.id.row_frg_journal_document_menu, R.string.label_order_details_context_view);
        Intent view = SweScreens.nextStarted();
        assertEquals(OrderTotalViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(2001, view.getLongExtra("KEY_ORDER_NO", 0));

        choose(journal, R.id.row_frg_journal_document_menu, R.string.label_order_details_context_pay);
        Intent pay = SweScreens.nextStarted();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2001, pay.getLongExtra("PaymentFragment.ORDER_NO", 0));
        // The amount due is 10 units × price 10 = 100, plus 20% VAT of 20, giving 120.0.
        assertEquals(120.0, pay.getDoubleExtra("PaymentFragment.AMOUNT_TO_PAY", 0), 1e-9);

        choose(journal, R.id.row_frg_journal_document_menu, R.string.label_order_details_context_print);
        Intent print = SweScreens.nextStarted();
        assertEquals(PrintFormActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(2001, print.getLongExtra("orderNo", 0));

        // Editing does not open the ordering screen directly. It reopens the visit with mode 2 and
        // names act_Ordering and the order number.
        choose(journal, R.id.row_frg_journal_document_menu, R.string.label_order_details_context_edit);
        Intent edit = SweScreens.nextStarted();
        assertEquals(TargetActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("KEY_VISIT_MODE", 0));
        assertEquals("act_Ordering", edit.getStringExtra("KEY_EDIT_ACTIVITY"));
        assertEquals(2001, edit.getLongExtra("BUNDLE_EDIT_DOCUMENT_ORDER_NO", 0));
    }

    @Test
    public void aTemplateStartsAVisit() {
        // Template {T1} belongs to outlet 100 and is not a draft.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)",
                "INSERT INTO tblOutletOrderHTmpl (Template_Id, OL_Id, Name, Status, IsDraft, Dlm) VALUES ('{T1}', 100, 'Weekly milk', 2, 0, datetime('now'))");
        DocumentsFragment documents = openDocuments();
        TabLayout tabs = documents.getView().findViewById(R.id.frg_documents_tabs);
        // The templates list is on the second tab (index 1). Selecting it and idling creates that
        // tab's fragment.
        tabs.selectTab(tabs.getTabAt(1));
        SweScreens.idle();
        ListView templates = list(documents, JournalTemplatesFragment.class);
        assertEquals("Weekly milk", ((JournalTemplateModel) templates.getAdapter().getItem(0)).mTemplateName);

        choose(templates, R.id.row_frg_journal_template_menu, R.string.label_journal_make_create_document_by_template);
        Intent visit = SweScreens.nextStarted();
        assertEquals(TargetActivity.class.getName(), visit.getComponent().getClassName());
        // Mode 1 here, against mode 2 for editing in the other test.
        assertEquals(1, visit.getIntExtra("KEY_VISIT_MODE", 0));
        // The chosen template's id is stored in the preferences field as it is named.
        assertEquals("{T1}", Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.get());
        // A new visit row with Edit=1 for outlet 100 exists once the template is chosen.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCardH WHERE Edit=1 AND OL_Id=100"));
    }

    /** The Documents tab of outlet 100's card, opened from the outlets directory. */
    private static DocumentsFragment openDocuments() {
        // as the outlets directory opens it
        Intent intent = new Intent(LoginFixture.app(), OutletsActivity.class);
        // These extras mark the screen as opened from the directories rather than from a visit.
        // The routes key is passed by its literal string.
        intent.putExtra(OutletsActivity.EXTRA_FROM_VISIT, false);
        intent.putExtra(OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY, true);
        intent.putExtra("ROUTES.EXTRAS_FROM_DICTIONARY_KEY", true);
        OutletsActivity outlets = start(OutletsActivity.class, intent);
        // Taps the first outlet row; outlet 100 is the only outlet either test seeds.
        tapRow(findList(outlets.getWindow().getDecorView()), 0);
        // The outlet card is the fragment under FM_FRG_INFO_TAG, and page 1 of its pager is the
        // Documents tab.
        Fragment card = outlets.getSupportFragmentManager().findFragmentByTag(OutletsActivity.FM_FRG_INFO_TAG);
        ((ViewPager) card.getView().findViewById(R.id.act_outlets_info_view_pager)).setCurrentItem(1, false);
        SweScreens.idle();

        // Searches the card's child fragments for the Documents tab, and fails the test if there
        // is none.
        for (Fragment page : card.getChildFragmentManager().getFragments())
            if (page instanceof DocumentsFragment)
                return (DocumentsFragment) page;
        throw new AssertionError("no documents tab");
    }

    /**
     * Returns the first visible list inside the first child fragment of the given class, and fails
     * if there is no such fragment.
     */
    private static ListView list(DocumentsFragment documents, Class<?> tab) {
        for (Fragment fragment : documents.getChildFragmentManager().getFragments())
            if (tab.isInstance(fragment))
                return findList(fragment.getView());
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** Opens the row's menu and taps the entry with this title. */
    private static void choose(ListView journal, int menuButton, int title) {
        // Builds row 0's view from the adapter rather than taking it from the screen, so clicking
        // its menu button works even if the list has not laid out its children.
        View row = journal.getAdapter().getView(0, null, journal);
        row.findViewById(menuButton).performClick();
        // The menu shows as the latest popup window; its list adapter holds MenuItems.
        ListView menu = findList(shadowOf(LoginFixture.app()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) menu.getAdapter().getItem(i);
            // Compares titles with the text of the given string resource, and requires the
            // matching entry to be enabled before tapping it.
            if (item.getTitle().toString().equals(journal.getContext().getString(title))) {
                assertTrue(item.isEnabled());
                menu.performItemClick(menu, i, i);
            }
        }
        // Runs the work the tap posted, so the started intent is queued for nextStarted.
        SweScreens.idle();
    }
}
