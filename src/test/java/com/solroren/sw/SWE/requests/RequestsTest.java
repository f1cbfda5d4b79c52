/*
 * Tests the outlet request screens against rows seeded through SweScreens.logIn. The list screen
 * shows two pages, each found by fragment type; a row's popup menu deletes a request after a
 * confirm dialog. The creation form is started with request type, outlet and territory extras, and
 * its save item is run by calling the fragment's onMenuItemClick directly. The tests check the
 * form's visible fields and the rows it writes, including the draft written on opening. The last
 * test recreates the list screen while the territory dialog is up and checks the activity started
 * once a territory is confirmed.
 */
package com.solroren.sw.SWE.requests;

import static com.solroren.sw.SWE.utils.SweScreens.idle;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationFormFragment;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Outlet requests. The requests screen lists the unsent requests apart from the processed
 * ones, and an unsent one is deleted from its menu; the request form for a new outlet, opened as
 * the territory opens it, shows its fields but the closure reason and refuses to save with the
 * outlet's name left empty; an outlet's edit, with
 * its address, network, GPS and a photo, is saved as a request with the new name.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    @After
    public void tearDown() {
        // Logs out after each test, since every test logs in with its own seed rows.
        SweScreens.logOut();
    }

    @Test
    public void unsentAndProcessedRequestsAreListedApartAndAnUnsentOneIsDeleted() {
        // Seeds outlet 100, a create request and a delete request for outlet 100; the test expects
        // the create request on the unsent page and the delete request, shown under the outlet's
        // trading name Corner, on the processed page.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)",
                "INSERT INTO tblOutletCreateRequest (RequestID, CreationDate, OLTradingName, OLDeliveryAddress, Status, StatusResult, SyncStatus) "
                        + "VALUES ('{R1}', julianday('now'), 'New kiosk', 'Station sq.', 0, 0, 1)",
                "INSERT INTO tblOutletDeleteRequest (RequestID, CreationDate, OL_id, CloseReason, Status, StatusResult, SyncStatus, Viewed) "
                        + "VALUES ('{R2}', julianday('now', '-2 days'), 100, 1, 2, 3, 0, 0)");

        FragmentActivity requests = start(RequestsListActivity.class, new Intent(LoginFixture.app(), RequestsListActivity.class));
        // Both pages are fragments of one activity, told apart only by class.
        UnprocessedRequestsListFragment unsent = page(requests, UnprocessedRequestsListFragment.class);
        List<RequestsModel> unsentRows = rows(list(unsent));
        assertEquals(1, unsentRows.size());
        assertEquals("New kiosk", unsentRows.get(0).mOlTradingName);
        // The request type column holds the localized label, so it is compared with the string
        // resource.
        assertEquals(requests.getString(R.string.label_outlet_request_create), unsentRows.get(0).mRequestType);
        List<RequestsModel> processed = rows(list(page(requests, ProcessedRequestsListFragment.class)));
        assertEquals(1, processed.size());
        assertEquals("Corner", processed.get(0).mOlTradingName);

        // Opens the first unsent row's more menu, shown in a popup window.
        list(unsent).getChildAt(0).findViewById(R.id.item_requests_list_row_more).performClick();
        ListView menu = SweScreens.findList(shadowOf(LoginFixture.app()).getLatestPopupWindow().getContentView());
        // Position 1 of the popup's list is the entry that brings up the delete confirmation.
        menu.performItemClick(menu.getChildAt(1), 1, menu.getAdapter().getItemId(1));
        idle();
        // The confirmation is a DialogFragment found by its tag, not the latest dialog.
        DialogFragment confirm = (DialogFragment) requests.getSupportFragmentManager().findFragmentByTag("confirm_delete_request");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the row from the table, not just from the list.
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCreateRequest"));
        // The list's adapter is refreshed after the delete.
        assertEquals(0, list(unsent).getAdapter().getCount());
    }

    @Test
    public void newOutletRequestWithoutANameIsRefused() {
        // No seed rows: the form is opened for a new outlet.
        logIn();

        Intent intent = new Intent(LoginFixture.app(), RequestCreationActivity.class);
        intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", ERequestType.OutletCreation.getId());
        // Outlet id 0 is passed for a request that creates an outlet.
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", 0L);
        intent.putExtra("BUNDLE_KEY_ORG_STRUCTURE_ID", "{ORG}");
        RequestCreationActivity form = start(RequestCreationActivity.class, intent);
        // Opening the form already writes one draft row into the _E table.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCreateRequest_E"));

        RequestCreationFormFragment fragment = (RequestCreationFormFragment) form.getSupportFragmentManager()
                .findFragmentById(R.id.activity_frame_layout);
        // Item 103 of the fragment's toolbar menu is the one the test treats as save.
        MenuItem save = ((Toolbar) form.findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu().findItem(103);
        // Calls the fragment's handler directly, bypassing the toolbar's click dispatch.
        fragment.onMenuItemClick(save);
        idle();

        // The refused save writes no request.
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCreateRequest"));
        EditText name = form.findViewById(R.id.frg_outlet_request_fact_name);
        // the form shows its fields (only the closure reason, which a new outlet has none of, is hidden)
        assertTrue(name.isShown());
        assertFalse(form.findViewById(R.id.frg_outlet_request_closure_reason).isShown());
        // getError returns a CharSequence, so it is turned into a String to compare with the
        // label.
        assertEquals(form.getString(R.string.label_required_field), String.valueOf(name.getError()));
        // A refused save leaves the form open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void outletEditWithItsPhotoIsSavedAsARequest() {
        // Outlet 100 is linked to network 5 and address entry 1 and has GPS coordinates, so the
        // edit form has every field filled.
        logIn("INSERT INTO tblNetworks (Network_Id, Network_Name, Status) VALUES (5, 'Chain', 2)",
                "INSERT INTO tblKLADR (KLADR_ID, KLADR_Name, Level) VALUES (1, 'Main st.', 0)",
                "INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, KLADR_ID, Network_Id, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 1, 5, 2)",
                "INSERT INTO tblOutletCoordinates (OL_Id, Latitude, Longitude) VALUES (100, 50.45, 30.52)");

        Intent intent = new Intent(LoginFixture.app(), RequestCreationActivity.class);
        intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", ERequestType.OutletEdit.getId());
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", 100L);
        intent.putExtra("BUNDLE_KEY_ORG_STRUCTURE_ID", "{ORG}");
        RequestCreationActivity form = start(RequestCreationActivity.class, intent);
        // The draft written on opening holds the request id to which the photo is linked.
        String requestId = MainDbProvider.queryForString("SELECT RequestID FROM tblOutletEditRequest_E");
        // Links photo content to the draft request, with entity type 1 as the test's seed.
        MainDbProvider.execSQL("INSERT INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) VALUES ('{PHOTO}', 1, ?, 2)", requestId);
        MainDbProvider.execSQL("INSERT INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, Status) VALUES ('{F}', '{PHOTO}', 'front.jpg', 2)");

        EditText name = form.findViewById(R.id.frg_outlet_request_fact_name);
        // The name field is filled from the outlet's trading name.
        assertEquals("Corner", name.getText().toString());
        name.setText("Corner 24/7");
        RequestCreationFormFragment fragment = (RequestCreationFormFragment) form.getSupportFragmentManager()
                .findFragmentById(R.id.activity_frame_layout);
        fragment.onMenuItemClick(((Toolbar) form.findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu().findItem(103));
        idle();

        // The request is saved under the outlet's id with the edited name.
        assertEquals("Corner 24/7", MainDbProvider.queryForString("SELECT OLTradingName FROM tblOutletEditRequest WHERE OL_id = 100"));
        // A successful save finishes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void theTerritoryChosenAfterTheScreenIsRecreatedOpensTheNewOutletRequest() {
        // Staff 1 is linked to two territories, so adding a request asks for one.
        logIn("INSERT INTO tblOrganizationalStructure (OrgStructureID, Name, Status) VALUES ('{ORG}', 'North', 2), ('{T2}', 'South', 2)",
                "INSERT INTO tblStaffOrganizationalStructureLinks (Staff_id, OrgStructureID, StartDate, IsMain, Status) VALUES "
                        + "(1, '{ORG}', julianday('now', '-1 day'), 1, 2), (1, '{T2}', julianday('now', '-1 day'), 0, 2)");
        ActivityController<RequestsListActivity> screen = Robolectric.buildActivity(RequestsListActivity.class,
                new Intent(LoginFixture.app(), RequestsListActivity.class)).setup();
        // The add button opens the territory dialog.
        screen.get().findViewById(R.id.frg_task_list_add).performClick();
        idle();

        // Recreation destroys the activity; the dialog fragment must come back and still start the
        // form.
        screen.recreate();
        DialogFragment territory = (DialogFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(TerritoryChooseDialog.DIALOG_TAG_TERRITORY);
        territory.getDialog().findViewById(R.id.dialog_territory_button_ok).performClick();
        idle();
        // The next activity started after OK must be the creation form for a new outlet.
        Intent next = SweScreens.nextStarted();
        assertEquals(RequestCreationActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the default, so a missing extra fails the comparison.
        assertEquals(ERequestType.OutletCreation.getId(), next.getIntExtra("BUNDLE_KEY_REQUEST_TYPE", -1));
    }

    private static <F extends Fragment> F page(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }
        // A missing page fails the test naming the class, rather than returning null.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static ListView list(Fragment page) {
        // The layout holds a ListViewEmpty whose inner ListView holds the rows.
        ListViewEmpty list = page.getView().findViewById(R.id.frg_requests_list_pager_listview);
        assertNotNull(list);
        return list.getListView();
    }
}
