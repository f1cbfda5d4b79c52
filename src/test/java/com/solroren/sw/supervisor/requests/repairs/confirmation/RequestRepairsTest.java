/*
 * Exercises the repair-request screens: the list screen RequestRepairsList with its
 * RequestRepairsListFragment, and the per-request DetailRequestActivity. Each test seeds POS 5 and
 * repair 77 through logIn and changes a status through a screen's save or
 * DbRepairsList.saveStatusChanges. It then checks the change by querying tblPOSRepairs or its _E
 * table. The list test checks that save records only an unfinished edit and that onDoneClick
 * writes it. The detail tests check that a picked status survives a comment typed later and an
 * activity recreation.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/**
 * Repair requests. The main board's "Request repair" lists the requests waiting for an M2
 * supervisor; the status picked in the status dialog is kept as an edit and Done saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRepairsTest {

    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    @Test
    public void aRequestToConfirmIsListedAndApproved() {
        // Repair 77 has Status and SynchronizedStatus 14 ('Waiting for M2') for a user of type 1.
        // The lookup also names 23, the status the test moves it to.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblOrganizationalStructureUserTypes (OrgStructureID, UserType_id) VALUES ('{ORG}', 1)",
                "INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue) VALUES"
                        + " ('pos.tblRepairs', 'Status', 14, 'Waiting for M2'), ('pos.tblRepairs', 'Status', 23, 'Approved by M2')",
                "INSERT INTO tblPOSTypes (POSType_Id, POSType_Name) VALUES (3, 'Fridge')",
                "INSERT INTO tblPOS (POS_Id, Serial_No, POSType_Id) VALUES (5, 'SN-5', 3)",
                "INSERT INTO tblPOSRepairs (POSRepairs_Id, POSRepairsDate, POS_Id, Status, SynchronizedStatus, RepairStatus, SyncStatus) VALUES"
                        + " (77, julianday('now'), 5, 14, 14, 2, 0)");

        RequestRepairsList screen = mScreens.start(RequestRepairsList.class, new Intent(LoginFixture.app(), RequestRepairsList.class));
        ListView list = SweScreens.findList(screen.getWindow().getDecorView());
        assertEquals(1, list.getAdapter().getCount());

        // the status dialog's OK on the selected request
        RequestRepairsListFragment page = (RequestRepairsListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The map goes from the selected request id 77 to its current status 14. save receives the
        // map, the new status 23 and a last argument of 1.
        HashMap<Long, Integer> selected = new HashMap<>();
        selected.put(77L, 14);
        page.save(selected, 23, 1);
        // After save the change is held only as an edit, so isUnfinishedRequestRepairs reports
        // true.
        assertTrue(DbRequestRepairs.isUnfinishedRequestRepairs());

        // Done writes the edit: nothing is unfinished afterwards, tblPOSRepairs.Status is 23, and
        // the screen finishes.
        screen.onDoneClick();
        assertFalse(DbRequestRepairs.isUnfinishedRequestRepairs());
        assertEquals(23, MainDbProvider.queryForInt("SELECT Status FROM tblPOSRepairs WHERE POSRepairs_Id = 77"));
        assertTrue(screen.isFinishing());
    }

    /** An OS user (type 20) and request 77 in status 2, which that user may move to 6. */
    private static final String[] OS_USER_WITH_A_REQUEST = {
            "UPDATE tblMobileModuleUser SET MMMode = 1",
            "INSERT INTO tblOrganizationalStructureUserTypes (OrgStructureID, UserType_id) VALUES ('{ORG}', 20)",
            "INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue) VALUES"
                    + " ('pos.tblRepairs', 'Status', 2, 'Approved'), ('pos.tblRepairs', 'Status', 6, 'In repair')",
            "INSERT INTO tblPOSTypes (POSType_Id, POSType_Name) VALUES (3, 'Fridge')",
            "INSERT INTO tblPOS (POS_Id, Serial_No, POSType_Id) VALUES (5, 'SN-5', 3)",
            "INSERT INTO tblPOSRepairs (POSRepairs_Id, POSRepairsDate, POS_Id, Status, SynchronizedStatus, RepairStatus, SyncStatus) VALUES"
                    + " (77, julianday('now'), 5, 2, 2, 2, 0)"};

    @Test
    public void aCommentAddedLaterKeepsThePickedStatus() {
        // Each detail test starts from the shared seed: an OS user of type 20 and request 77 in
        // status 2.
        logIn(OS_USER_WITH_A_REQUEST);
        // status 6 picked earlier and kept as an edit
        DbRepairsList.saveStatusChanges(new Long[]{77L}, 6);

        // The detail screen opens for request 77 through BUNDLE_POS_REPAIR_ID after the status 6
        // edit already exists. The checks below show that a Done with a comment keeps that stored
        // status.
        DetailRequestActivity detail = mScreens.start(DetailRequestActivity.class,
                new Intent(LoginFixture.app(), DetailRequestActivity.class).putExtra(DetailRequestActivity.BUNDLE_POS_REPAIR_ID, 77L));
        ((EditText) detail.findViewById(R.id.label_request_to_repair_comment_value)).setText("Compressor noise");
        // Clicking request_repair_done saves the detail. Both the typed comment and status 6 must
        // end up in the row of tblPOSRepairs_E, which holds the edits.
        shadowOf(detail).clickMenuItem(R.id.request_repair_done);

        assertEquals(6, MainDbProvider.queryForInt("SELECT Status FROM tblPOSRepairs_E WHERE POSRepairs_Id = 77"));
        assertEquals("Compressor noise", MainDbProvider.queryForString("SELECT Comment FROM tblPOSRepairs_E WHERE POSRepairs_Id = 77"));
    }

    @Test
    public void aPickedStatusIsSavedAfterTheScreenIsRecreated() {
        logIn(OS_USER_WITH_A_REQUEST);
        // setup takes the activity through create, start and resume and keeps the controller, so
        // recreate can be called on it later.
        ActivityController<DetailRequestActivity> detail = Robolectric.buildActivity(DetailRequestActivity.class,
                new Intent(LoginFixture.app(), DetailRequestActivity.class).putExtra(DetailRequestActivity.BUNDLE_POS_REPAIR_ID, 77L)).setup();
        // the status dialog's OK
        detail.get().save(new HashMap<>(), 6, 0);

        // recreate destroys the activity and builds a new one from its saved state. The Done click
        // goes to that new instance through detail.get(), so status 6 reaches tblPOSRepairs_E only
        // if the pick survived.
        detail.recreate();
        shadowOf(detail.get()).clickMenuItem(R.id.request_repair_done);
        // Takes the new instance through the rest of its lifecycle after the save has been checked
        // to run.
        detail.pause().stop().destroy();

        assertEquals(6, MainDbProvider.queryForInt("SELECT Status FROM tblPOSRepairs_E WHERE POSRepairs_Id = 77"));
    }
}
