package com.solroren.sw.SWE.outlet_editor;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 1: the outlet editor, opened as the outlet card opens it, pages the outlet's general data,
 * contacts, routes, requisites and characteristics; a changed name is saved into the outlet as an
 * edit to send, and an outlet left without its name is not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class OutletEditorTest {
    private static final String OUTLET = "INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLAddress, OLDeliveryAddress, Ol_Code,"
            + " OLSubType_Id, Cust_Id, Status, SyncStatus) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 'Main st. 1', 'C-100', 1, 1, 2, 0)";

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void aChangedNameIsSavedAndAMissingOneRefused() {
        logIn(OUTLET);
        OutletPagerActivity editor = start(OutletPagerActivity.class, OutletPagerActivity.createIntent(LoginFixture.app(), 100));
        ViewPager pager = editor.findViewById(R.id.viewPagerMain);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        for (int page : new int[]{R.string.label_outlet_general_caption, R.string.label_outlet_contacts_caption, R.string.label_route_title,
                R.string.label_outlet_requisites_caption, R.string.label_outlet_characteristics})
            assertTrue(titles.toString(), titles.contains(editor.getString(page)));

        EditText name = editor.findViewById(R.id.act_outlet_general_ol_name_legal);
        assertEquals("Corner shop", name.getText().toString());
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
    }
}
