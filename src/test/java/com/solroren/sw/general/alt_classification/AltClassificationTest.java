/*
 * Robolectric test of the alternative classification screen for one outlet. It logs in with
 * outlets, type groups, types and classification links inserted, starts BizActivity with the
 * alternative classification fragment and an outlet id, and finds the list fragment among nested
 * fragment managers. It checks which links become rows and which group each type belongs to, then
 * taps a row and reads the HTML file the comment WebView loaded. Each test logs out afterwards.
 */
package com.solroren.sw.general.alt_classification;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.general.alt_classification.AltClassificationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The alternative classification, opened from the outlet card's menu, lists the types the
 * outlet is linked to (not the deleted links nor those of other outlets), laid out with or without
 * a comment, and a type shows its comment.
 */
@RunWith(RobolectricTestRunner.class)
public class AltClassificationTest {

    @After
    public void tearDown() {
        // Ends the session logIn opened, so the next test starts from a new login and data.
        SweScreens.logOut();
    }

    @Test
    public void theOutletsTypesShowTheirComment() throws Exception {
        // Of the four links only two should show: 11 and 14 belong to outlet 100 with status 2.
        // Link 13 has status 9, and link 12 belongs to outlet 101. Link 14 has an empty comment.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, Status) VALUES (100, 'Corner shop', 2)",
                "INSERT INTO tblOutletAltGroups (OAGroup_Id, OAGroup_Name, Status) VALUES (1, 'Format', 2)",
                "INSERT INTO tblOutletAltTypes (OAType_Id, OAGroup_Id, OAType_Name, ShowMobile) VALUES (11, 1, 'Kiosk', 1), (12, 1, 'Market', 1), (13, 1, 'Mall', 1), (14, 1, 'Stall', 1)",
                "INSERT INTO tblOutletAltClassificationLinks (Ol_Id, OAType_Id, Comments, Status) VALUES"
                        + " (100, 11, 'Near the till', 2), (100, 13, 'Old link', 9), (101, 12, 'Other outlet', 2), (100, 14, '', 2)");

        // as the outlet card's menu starts it
        Intent intent = BizActivity.getStartIntent(LoginFixture.app(), AltClassificationBizFragment.class, "act_AltClassification");
        intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
        // The outlet whose links are listed; it is a long extra, and 100 matches the inserted
        // outlet.
        intent.putExtra("KEY_OUTLET_ID", 100L);
        BizActivity screen = start(BizActivity.class, intent);

        // The fragment may sit inside another fragment, hence the recursive find; its root view is
        // a ListViewEmpty that wraps the real ListView.
        ListView list = ((ListViewEmpty) find(screen.getSupportFragmentManager().getFragments()).getView()).getListView();
        List<AltClassificationModel> rows = SweScreens.rows(list);
        assertEquals(2, rows.size());
        // The test does not assume a row order: it finds the Kiosk row's index and takes the other
        // one as Stall.
        int kiosk = rows.get(0).typeName.equals("Kiosk") ? 0 : 1;
        assertEquals("Kiosk", rows.get(kiosk).typeName);
        assertEquals("Format", rows.get(kiosk).groupName);
        assertEquals("Stall", rows.get(1 - kiosk).typeName);
        // Both rows are laid out, the one without a comment with its text holder to the right edge.
        assertEquals(2, list.getChildCount());

        // Opening the Kiosk row is expected to load its comment, "Near the till", into the
        // WebView.
        tapRow(list, kiosk);
        WebView comment = screen.findViewById(R.id.item_alt_classification_comment);
        String url = shadowOf(comment).getLastLoadedUrl();
        assertTrue(url, url.endsWith(".html"));
        String page = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Near the till"));
    }

    /**
     * Depth-first search through the fragment lists. Only fragments that are added are searched
     * inside, since their child managers are the ones that hold children, and null means none was
     * found.
     */
    private static AltClassificationFragment find(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof AltClassificationFragment)
                return (AltClassificationFragment) fragment;
            if (fragment.isAdded()) {
                AltClassificationFragment child = find(fragment.getChildFragmentManager().getFragments());
                if (child != null)
                    return child;
            }
        }
        return null;
    }
}
