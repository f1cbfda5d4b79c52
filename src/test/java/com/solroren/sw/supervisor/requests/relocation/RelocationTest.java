/*
 * Drives the relocation screen under Robolectric against a main database seeded through logIn's
 * SQL, then reads the outcome back from views and tables. Each test logs in with MMMode 1 and user
 * type 1, inserts lookup rows and requests, and opens RelocationActivity through the OpenScreens
 * rule. The first test checks that a status pick stays an unfinished edit until onDoneClick writes
 * it. The second passes a list filter to InstallationFragment, and the third toggles a checkbox
 * filter on UnInstallationFragment and checks the flag in the first drawn row. Both pages are
 * found by type in the activity's support fragment manager, so the tests need both fragments
 * attached once the screen has started.
 */
package com.solroren.sw.supervisor.requests.relocation;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.requests.relocation.db.DbInstallationList;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.installation.InstallationFragment;
import com.solroren.sw.supervisor.requests.relocation.uninstallation.UnInstallationFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Relocation requests. The installation page of the relocation screen (main board's
 * "Relocation") lists only the requests waiting for the supervisor; a status picked for one is
 * kept as an edit and saved by Done.
 */
@RunWith(RobolectricTestRunner.class)
public class RelocationTest {

    /**
     * A JUnit rule whose start method opens each screen these tests use; JUnit runs it around
     * every test method.
     */
    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    @Test
    public void anInstallationRequestIsListedAndConfirmed() {
        // Of the two seeded requests, only {I1} (RequestStatus 1) is asserted as listed, so {I2},
        // whose RequestStatus and SynchronizedStatus are 3, must be left out. The lookup rows name
        // the status codes 1, 3 and 10 that the test uses.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblOrganizationalStructureUserTypes (OrgStructureID, UserType_id) VALUES ('{ORG}', 1)",
                "INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue) VALUES"
                        + " ('pos.tblRequestForInstall', 'RequestStatus', 1, 'New'),"
                        + " ('pos.tblRequestForInstall', 'RequestStatus', 3, 'Installed'),"
                        + " ('pos.tblRequestForInstall', 'RequestStatus', 10, 'Rejected')",
                "INSERT INTO tblOutlets (OL_Id, OLName, Status) VALUES (100, 'Corner shop', 2)",
                "INSERT INTO tblPOS (POS_Id, Serial_No) VALUES (5, 'SN-5'), (6, 'SN-6')",
                "INSERT INTO tblPOSRequestForInstall (RequestId, Ol_Id, POS_Id, RequestStatus, SynchronizedStatus, Status, Date, ExpectedDate) VALUES"
                        + " ('{I1}', 100, 5, 1, 1, 2, 2460000.5, 2460001.5),"
                        + " ('{I2}', 100, 6, 3, 3, 2, 2460000.5, 2460001.5)");

        // The intent is built on the application context from LoginFixture, the same one logIn set
        // up.
        RelocationActivity screen = mScreens.start(RelocationActivity.class, new Intent(LoginFixture.app(), RelocationActivity.class));

        // findList searches the whole decor view, which works here because this test checks only
        // the first list it finds.
        ListView list = SweScreens.findList(screen.getWindow().getDecorView());
        // rows reads the adapter's items as InstallationModel, so id and serialNo can be checked
        // directly.
        List<InstallationModel> rows = SweScreens.rows(list);
        assertEquals(1, rows.size());
        assertEquals("{I1}", rows.get(0).id);
        assertEquals("SN-5", rows.get(0).serialNo);
        TabLayout tabs = screen.findViewById(R.id.act_relocation_request_tab_layout);
        // With one waiting request, the first tab's text must end in "(1)". The text is also the
        // assertion message, so a failure prints the actual label.
        assertTrue(String.valueOf(tabs.getTabAt(0).getText()), String.valueOf(tabs.getTabAt(0).getText()).endsWith("(1)"));

        // the status dialog's OK: reject the request
        screen.save(new String[]{"{I1}"}, 10, DetailsActivity.RequestType.INSTALL, 1);
        // Runs the work queued by save before the database and the adapter are read.
        SweScreens.idle();
        // The rejection so far is only an edit, so isUnfinishedRelocationRequests reports true,
        // but the list has already dropped {I1}, leaving a count of 0.
        assertTrue(DbRequestRelocation.isUnfinishedRelocationRequests());
        // the emptied list hides itself behind its empty view
        assertEquals(0, list.getAdapter().getCount());

        // Done turns the edit into the saved status: nothing is unfinished afterwards,
        // tblPOSRequestForInstall holds 10 for {I1}, and the activity is finishing.
        screen.onDoneClick();
        assertFalse(DbRequestRelocation.isUnfinishedRelocationRequests());
        assertEquals(10, MainDbProvider.queryForInt("SELECT RequestStatus FROM tblPOSRequestForInstall WHERE RequestId = '{I1}'"));
        assertTrue(screen.isFinishing());
    }

    /**
     * The installation page's expected-date filter: with nothing picked every waiting request is
     * listed, and its "others" row lists only the requests with no expected date.
     */
    @Test
    public void theOthersRowOfTheExpectedDateFilterListsTheRequestsWithNoDate() {
        // Both requests have RequestStatus 1, so both are listed before any filter is applied.
        // {I3} has a NULL ExpectedDate and is the only row the "others" choice should keep.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblOrganizationalStructureUserTypes (OrgStructureID, UserType_id) VALUES ('{ORG}', 1)",
                "INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue) VALUES ('pos.tblRequestForInstall', 'RequestStatus', 1, 'New')",
                "INSERT INTO tblOutlets (OL_Id, OLName, Status) VALUES (100, 'Corner shop', 2)",
                "INSERT INTO tblPOS (POS_Id, Serial_No) VALUES (5, 'SN-5'), (6, 'SN-6')",
                "INSERT INTO tblPOSRequestForInstall (RequestId, Ol_Id, POS_Id, RequestStatus, SynchronizedStatus, Status, Date, ExpectedDate) VALUES"
                        + " ('{I1}', 100, 5, 1, 1, 2, 2460000.5, 2460001.5),"
                        + " ('{I3}', 100, 6, 1, 1, 2, 2460000.5, NULL)");

        RelocationActivity screen = mScreens.start(RelocationActivity.class, new Intent(LoginFixture.app(), RelocationActivity.class));
        ListView list = SweScreens.findList(screen.getWindow().getDecorView());
        // With no filter picked, the adapter holds both waiting requests.
        assertEquals(2, list.getAdapter().getCount());

        // If no InstallationFragment is attached, page stays null and the onFilterSelected call
        // below throws.
        InstallationFragment page = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof InstallationFragment)
                page = (InstallationFragment) fragment;
        // as the filter panel reports a pick of the expected-date list's last row, "others"
        List<ListItemValueModel> dates = DbInstallationList.getExpectedDateFilter(screen);
        // The filter is built as type LIST with id 5 and the tag "installation", and it carries
        // the same date list in a ListAdapter as extra data.
        Filter expectedDate = new Filter.FilterBuilder(Filter.Type.LIST, 5, "installation")
                .setFilterExtraData(new ListAdapter<>(screen, dates)).build();
        // This relies on getExpectedDateFilter returning the "others" row last.
        expectedDate.setFilterValue(dates.get(dates.size() - 1));
        page.onFilterSelected(expectedDate);
        SweScreens.idle();

        // After the filter only {I3} is left, the request with no expected date; {I1}, which has a
        // date, is gone.
        List<InstallationModel> rows = SweScreens.rows(list);
        assertEquals(1, rows.size());
        assertEquals("{I3}", rows.get(0).id);
    }

    /**
     * The deinstallation page: a request that may still change status keeps its flag tappable
     * when the list redraws it in the row of a finished one.
     */
    @Test
    public void aDeinstallationsFlagIsTappableAfterTheListDrewAFinishedOneInItsRow() {
        // {D1} is finished (RequestStatus 5, 'Done') and {D2} is new (status 1). The POS group and
        // type rows give both POS a type, and outlet 100 is not inserted in tblOutlets here.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblOrganizationalStructureUserTypes (OrgStructureID, UserType_id) VALUES ('{ORG}', 1)",
                "INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue) VALUES"
                        + " ('pos.tblRequestForDeinstall', 'RequestStatus', 1, 'New'),"
                        + " ('pos.tblRequestForDeinstall', 'RequestStatus', 5, 'Done')",
                "INSERT INTO tblPOSGroups (POSGroup_Id, POSGroup_Name) VALUES (1, 'Fridges')",
                "INSERT INTO tblPOSTypes (POSType_Id, POSGroup_Id, POSType_Name) VALUES (1, 1, 'Fridge')",
                "INSERT INTO tblPOS (POS_Id, Serial_No, POSType_Id) VALUES (5, 'SN-5', 1), (6, 'SN-6', 1)",
                "INSERT INTO tblPOSRequestForDeinstall (RequestId, Ol_Id, POS_Id, RequestStatus, SynchronizedStatus, Status, IsExported, Date) VALUES"
                        + " ('{D1}', 100, 5, 5, 5, 2, 0, 2460000.5),"
                        + " ('{D2}', 100, 6, 1, 1, 2, 0, 2460001.5)");
        RelocationActivity screen = mScreens.start(RelocationActivity.class, new Intent(LoginFixture.app(), RelocationActivity.class));
        // The deinstallation page is found by type, the same way the installation page is found in
        // the test above.
        UnInstallationFragment page = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (fragment instanceof UnInstallationFragment)
                page = (UnInstallationFragment) fragment;
        // The list is taken from the page's own view rather than from the decor view, so it is the
        // deinstallation list and not the first list on the screen.
        ListView list = SweScreens.findList(page.getView());

        // the "only unconfirmed" checkbox (filter 0) unticked lists the finished {D1} first; ticked again
        Filter unconfirmed = new Filter.FilterBuilder(Filter.Type.CHECKBOX, 0, "deinstallation").build();
        // The CHECKBOX filter with id 0 is built unselected. Passing it to the page is the
        // unticked state, which lists both requests.
        page.onFilterSelected(unconfirmed);
        SweScreens.idle();
        // getChildCount counts row views actually laid out, not adapter items, so both rows were
        // drawn.
        assertEquals(2, list.getChildCount());
        // The same filter object is ticked and passed again, so the list redraws with only {D2},
        // now at position 0 where {D1} was drawn before.
        unconfirmed.setSelected(true);
        page.onFilterSelected(unconfirmed);
        SweScreens.idle();

        // The flag's tag holds the row's UnInstallationModel. The check that it belongs to {D2}
        // and is enabled fails if the flag kept the disabled state of the finished request drawn
        // there earlier.
        View flag = list.getChildAt(0).findViewById(R.id.item_request_relocation_confirmation_row_flag);
        assertEquals("{D2}", ((UnInstallationModel) flag.getTag()).id);
        assertTrue(flag.isEnabled());
    }
}
