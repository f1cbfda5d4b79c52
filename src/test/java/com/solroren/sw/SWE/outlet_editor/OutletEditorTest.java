package com.solroren.sw.SWE.outlet_editor;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The outlet editor, opened as the outlet card opens it, pages the outlet's general data,
 * contacts, routes, requisites and characteristics; the fields the user's profile may not edit are
 * locked; for an outlet of the user's own org. structure, a changed name is saved into the outlet as an edit to send, and an outlet left without its name
 * is not saved; a visit frequency left as a lone minus is saved as 0; the standalone custom-fields editor saves a field the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class OutletEditorTest {
    // every field the pages require is filled: the editor saves only a complete outlet
    private static final String OUTLET = "INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLAddress, OLDeliveryAddress, Ol_Code,"
            + " OLSubType_Id, Cust_Id, Status, SyncStatus, OrgstructureId, OLDirector, OLTelephone, OLFax, OLEmail, OLAccountant,"
            + " OLAccountantPhone, OLMarkManager, OLMarkManagerPhone, OLPurchManager, ZKPO, IPN, VATN, RR, BankCode, BankName, BankAddress,"
            + " VisitFrequency, GeographyId, Network_Id) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 'Main st. 1', 'C-100', 1, 1, 2, 0, '{ORG}', 'Bob',"
            + " '555-1', '555-2', 'a@b.c', 'Eve', '555-3', 'Max', '555-4', 'Sam', '123', '456', '789', '1000', '300', 'Bank', 'Bank st. 2', 4, 'G1', -1)";

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void aChangedNameIsSavedAndAMissingOneRefused() {
        logIn(OUTLET, "UPDATE tblMobileModuleUser SET MobileModuleUserProfileID = '{P}'",
                "INSERT INTO tblMMUProfilesOutletEditDetails (MobileModuleUserProfileID, GroupOrder, DetailName, Value) VALUES "
                        + "('{P}', 1, 'Name', 1), ('{P}', 1, 'TradingName', 0)");
        ActivityController<OutletPagerActivity> screen = Robolectric.buildActivity(OutletPagerActivity.class,
                OutletPagerActivity.createIntent(LoginFixture.app(), 100)).setup();
        SweScreens.idle();
        OutletPagerActivity editor = screen.get();
        ViewPager pager = editor.findViewById(R.id.viewPagerMain);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        for (int page : new int[]{R.string.label_outlet_general_caption, R.string.label_outlet_contacts_caption, R.string.label_route_title,
                R.string.label_outlet_requisites_caption, R.string.label_outlet_characteristics})
            assertTrue(titles.toString(), titles.contains(editor.getString(page)));

        EditText name = editor.findViewById(R.id.act_outlet_general_ol_name_legal);
        assertEquals("Corner shop", name.getText().toString());
        // the user's profile keeps the trading name from being edited
        assertFalse(editor.findViewById(R.id.act_outlet_general_ol_name_actual).isEnabled());
        name.setText("");
        shadowOf(editor).clickMenuItem(R.id.pager_save);
        SweScreens.idle();
        assertFalse(editor.isFinishing());
        assertEquals("Corner shop", MainDbProvider.queryForString("SELECT OLName FROM tblOutlets WHERE OL_Id = 100"));

        name.setText("Corner shop 2");
        shadowOf(editor).clickMenuItem(R.id.pager_save);
        assertTrue(editor.isFinishing());
        assertEquals("Corner shop 2", MainDbProvider.queryForString("SELECT OLName FROM tblOutlets WHERE OL_Id = 100"));
        // marked as not synced: the edit is sent with the next sync
        assertEquals(1, MainDbProvider.queryForInt("SELECT SyncStatus & 1 FROM tblOutlets WHERE OL_Id = 100"));
        // closed: its pages drop their pending saves
        screen.pause().stop().destroy();
    }

    @Test
    public void aLoneMinusAsVisitFrequencyIsSavedAsZero() {
        logIn(OUTLET);
        ActivityController<OutletPagerActivity> screen = Robolectric.buildActivity(OutletPagerActivity.class,
                OutletPagerActivity.createIntent(LoginFixture.app(), 100)).setup();
        SweScreens.idle();
        OutletPagerActivity editor = screen.get();
        ViewPager pager = editor.findViewById(R.id.viewPagerMain);
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            if (editor.getString(R.string.label_outlet_characteristics).contentEquals(pager.getAdapter().getPageTitle(i)))
                pager.setCurrentItem(i);
        SweScreens.idle();
        ((EditText) editor.findViewById(R.id.pa_outlet_characteristics_visit_frequency)).setText("-");
        shadowOf(editor).clickMenuItem(R.id.pager_save);
        assertTrue(editor.isFinishing());
        assertEquals(0, MainDbProvider.queryForInt("SELECT VisitFrequency FROM tblOutlets WHERE OL_Id = 100"));
        screen.pause().stop().destroy();
    }

    @Test
    public void theCustomFieldsEditorSavesAFieldAsAnEdit() {
        logIn(OUTLET, "INSERT INTO tblCustomFieldMetaData (TableName, FieldName, FieldCaption, NumField, Required) VALUES ('tblOutLets', 'FS1', 'Floor', 0, 0)");
        // the outlet card's call from its screen, with the outlet's edit mode
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        CustomFieldsActivity.start(card, 100, DbOutlet.getOutletEditMode(100), false);
        CustomFieldsActivity fields = SweScreens.start(CustomFieldsActivity.class, shadowOf(card).getNextStartedActivity());
        EditText floor = find(fields.findViewById(android.R.id.content));
        floor.setText("2nd");
        shadowOf(fields).clickMenuItem(R.id.pager_save);

        assertTrue(fields.isFinishing());
        assertEquals("2nd", MainDbProvider.queryForString("SELECT FValue FROM tblOutletsCustomField WHERE CustomKey = 100 AND FName = 'FS1'"));
        assertEquals(1, MainDbProvider.queryForInt("SELECT SyncStatus & 1 FROM tblOutlets WHERE OL_Id = 100"));
    }

    private static EditText find(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = find(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
