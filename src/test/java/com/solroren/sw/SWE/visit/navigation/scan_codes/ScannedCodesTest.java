/*
 * Drives the scan screen of a started visit with simulated key presses, then saves the visit and
 * reads the saved code back from the database. The test opens the scan screen from the visit's
 * menu and types the same code twice. It checks that the new-codes list holds one row and that the
 * latest toast carries the duplicate message. It then goes back to the visit, saves it, waits for
 * the visit to finish and queries the outlet card's scan-code table by the visit's card id and
 * activity 60.
 */
package com.solroren.sw.SWE.visit.navigation.scan_codes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Codes typed by a keyboard scanner on the visit's scan screen are added to the visit once
 * (a repeated code is refused with the code's message) and are saved with the visit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty")
public class ScannedCodesTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void aScannedCodeIsAddedOnceAndSavedWithTheVisit() {
        TargetActivity visit = VisitScreens.startVisit(
                "INSERT INTO tblActivities (Activity_Id, Name) VALUES (60, 'act_Visit')",
                // the external (keyboard) scanner
                "INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('ScanCodesVodafone', '3')");
        // The card id is read before the save so the final query can tie the stored code to this
        // visit.
        long card = VisitScreens.visitId();
        shadowOf(visit).clickMenuItem(R.id.ab_scan_codes);
        ScannedCodesActivity scanner = SweScreens.follow(ScannedCodesActivity.class);

        scan(scanner, "48200017");
        // The second scan of the same code must be refused: the toast check and the single list
        // row below both depend on it.
        scan(scanner, "48200017");
        assertEquals(scanner.getString(R.string.biz_activities_scanned_codes_exists), ShadowToast.getTextOfLatestToast());
        ListView list = scanner.findViewById(R.id.act_scanned_codes_list_new);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("48200017", ((DbScannedCodes.ScannedCodesModel) list.getAdapter().getItem(0)).scanCode);

        scanner.onBackPressed();
        shadowOf(visit).clickMenuItem(R.id.ab_action_bar_save);
        LoginFixture.waitFor(visit::isFinishing);
        // Activity 60 is the id the setup inserted for the visit activity, so the code is found
        // only if it was stored under that activity.
        assertEquals("48200017", MainDbProvider.queryForString("SELECT ScanCode FROM tblOutletCardScanCode WHERE OLCard_Id=" + card
                + " AND Activity_Id=60"));
    }

    private static void scan(ScannedCodesActivity scanner, String code) {
        // Each digit becomes a key code by its offset from KEYCODE_0, e.g. '4' gives KEYCODE_0 +
        // 4; only the characters '0' to '9' map to digit keys.
        for (char c : code.toCharArray()) {
            scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        }
        // Enter ends the code, and the helper idles before returning so the caller's checks see
        // the screen after it has handled the code.
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SweScreens.idle();
    }
}
