/*
 * Checks that a working card left unsaved is recovered when the main board starts. The test
 * creates the card directly with BizModel.create, starts MainBoardActivity, and confirms its
 * unfinished-visit dialog. It then verifies that the TargetActivity that follows is in mode 3,
 * carries route id 3 and reuses the same card.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A visit of today left unsaved (the app died in it) is offered for recovery when the main
 * board starts, and "continue" reopens it in restore mode on its own working card.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitRecoverTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void anUnfinishedVisitReopensInRestoreMode() {
        SweScreens.logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, Status) VALUES (100, 'Corner shop', 'Corner', 2)");
        // The first argument, 3, is what the reopened intent later carries as KEY_ROUTE_ID.
        BizModel.create(3, VisitScreens.OUTLET_ID);
        // The id is read before the board starts, so reusing the card can be told apart from
        // creating a new one.
        long card = VisitScreens.visitId();

        MainBoardActivity board = SweScreens.start(MainBoardActivity.class, new Intent(LoginFixture.app(), MainBoardActivity.class));
        Dialog dialog = ((DialogFragment) board.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_UNFINISHED")).getDialog();
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work, so the activity started by the confirmed dialog is queued
        // before it is followed.
        SweScreens.idle();

        TargetActivity visit = SweScreens.follow(TargetActivity.class);
        // Mode 3 is the restore mode, where a fresh start from VisitScreens uses mode 1.
        assertEquals(3, visit.getIntent().getIntExtra("KEY_VISIT_MODE", 0));
        assertEquals(3, visit.getIntent().getLongExtra("KEY_ROUTE_ID", 0));
        assertEquals(card, visit.getBizModel().getVisit().getOlCardId());
    }
}
