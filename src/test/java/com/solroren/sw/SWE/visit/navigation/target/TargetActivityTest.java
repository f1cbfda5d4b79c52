/*
 * Runs TargetActivity's visit screen against database rows set up per test and checks the result
 * both in the UI and in the outlet card tables. Two tests share DEBTS, which gives the outlet a
 * one-activity template with an obligatory rule. The first saves, reads the snackbar and then uses
 * the draft menu item. The second lays out the list and taps its first row. The third cancels
 * through the back-press dialog, and the fourth checks today's route set after a save. Tests that
 * save or cancel wait for the activity to finish before querying, and tearDown logs out after each
 * test.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.directory.debts.DebtsMLListFragment;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The visit screen lists the outlet's activities; an obligatory rule left unmet blocks the
 * save with the code's message and keeps the working card, a draft is saved all the same, and
 * cancelling a new visit deletes its working card. An activity tapped on the visit screen
 * opens in the visit shell with its own fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetActivityTest {

    /** The outlet's template holds the debts, whose rule is never met. */
    private static final String[] DEBTS = {
            "UPDATE tblMobileModuleUser SET AT_ID=7",
            "UPDATE tblOutlets SET AT_ID=7",
            "INSERT INTO tblActivityTemplates (AT_ID, Name) VALUES (7, 'Shops')",
            "INSERT INTO tblActivities (Activity_Id, Name) VALUES (51, 'act_Debts')",
            "INSERT INTO tblActivityTemplateDetail (AT_ID, Activity_ID, ActivityOrder, ModeOfUse) VALUES (7, 51, 1, 0)",
            "INSERT INTO tblActivityCheckRules (RuleId, Name, Activity_Id, IsObligatory, CheckExpression) VALUES ('R1', 'Collect the overdue debt', 51, 1, 'SELECT 1')",
            "INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('AllowSaveVisitAsDraft', '1')"};

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void anUnmetObligatoryRuleBlocksTheSaveButNotTheDraft() {
        TargetActivity visit = VisitScreens.startVisit(DEBTS);
        long card = VisitScreens.visitId();
        // One item in the list matches the single activity in template 7's detail rows.
        assertEquals(1, ((RecyclerView) visit.findViewById(R.id.frg_target_list)).getAdapter().getItemCount());

        // The save runs the rule check, and the snackbar appears later, so the test waits for its
        // text view before reading it.
        shadowOf(visit).clickMenuItem(R.id.ab_action_bar_save);
        LoginFixture.waitFor(() -> visit.findViewById(R.id.snackbar_text) != null);
        assertEquals(visit.getString(R.string.target_activity_visit_save_check_rule_message),
                ((TextView) visit.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(visit.isFinishing());
        // Edit=1 still on the card shows that the working copy was kept after the blocked save.
        assertEquals(1, MainDbProvider.queryForInt("SELECT Edit FROM tblOutletCardH WHERE OLCard_Id=" + card));

        // The draft item is taken from the options menu and selected directly; it must be enabled,
        // since DEBTS sets AllowSaveVisitAsDraft to 1.
        MenuItem draft = shadowOf(visit).getOptionsMenu().findItem(R.id.ab_action_bar_save_as_draft);
        assertTrue(draft.isEnabled());
        visit.onOptionsItemSelected(draft);
        LoginFixture.waitFor(visit::isFinishing);
        // After the draft save, the same card must be stored with Edit=0 and Draft=1, and no
        // working card with Edit=1 may remain.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCardH WHERE OLCard_Id=" + card + " AND Edit=0 AND Draft=1"));
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCardH WHERE Edit=1"));
    }

    @Test
    public void aTappedActivityOpensItsFragmentInTheVisitShell() {
        TargetActivity visit = VisitScreens.startVisit(DEBTS);
        RecyclerView list = visit.findViewById(R.id.frg_target_list);
        // getChildAt(0) returns a row only after the RecyclerView has laid out its children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame lays the list out
        list.getChildAt(0).findViewById(R.id.frg_target_item_cv).performClick();
        SweScreens.idle();

        BizActivity shell = SweScreens.follow(BizActivity.class);
        // The shell receives the activity by its name, act_Debts, not by its id 51.
        assertEquals("act_Debts", shell.getIntent().getStringExtra("KEY_ACTIVITY_ID"));
        assertTrue(shell.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) instanceof DebtsMLListFragment);
    }

    @Test
    public void cancellingANewVisitDeletesItsCard() {
        TargetActivity visit = VisitScreens.startVisit();
        long card = VisitScreens.visitId();

        visit.onBackPressed();
        SweScreens.idle();
        // The dialog is looked up by its fragment tag after idling, and pressing its positive
        // button confirms the cancel.
        Dialog dialog = ((DialogFragment) visit.getSupportFragmentManager().findFragmentByTag("dismiss_visit_dialog")).getDialog();
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        LoginFixture.waitFor(visit::isFinishing);
        // The card row must be gone from the table entirely, not just flagged.
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCardH WHERE OLCard_Id=" + card));
    }

    /** Today's list holds outlet 1000, whose id contains the visited outlet's id 100. */
    @Test
    public void savingTheVisitAddsTheOutletToTodaysList() {
        // The preference value is today's local date followed by '*1000'; after the save, 100 must
        // join 1000 in the set, so it must not count as already present because its digits occur
        // in 1000.
        TargetActivity visit = VisitScreens.startVisit(
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (-42, date('now', 'localtime') || '*1000')");

        shadowOf(visit).clickMenuItem(R.id.ab_action_bar_save);
        LoginFixture.waitFor(visit::isFinishing);
        assertEquals(new HashSet<>(Arrays.asList(1000L, 100L)), DbTodayRoute.getAddedOutlets());
    }
}
