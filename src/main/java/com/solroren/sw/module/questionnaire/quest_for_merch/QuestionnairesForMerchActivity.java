/*
 * Hosts QuestionnairesForMerchFragment in the activity frame, with the activity's own action bar
 * hidden and the navigation drawer locked closed. The fragment is created only when the frame is
 * empty, so a recreated activity keeps the restored one. A back press is logged before the base
 * class handles it.
 */
package com.solroren.sw.module.questionnaire.quest_for_merch;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.questionnaire.R;

public class QuestionnairesForMerchActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);

        if (currentFragment == null) {
            currentFragment = new QuestionnairesForMerchFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, currentFragment).commit();
        }
        // The action bar is hidden, so the visible title is the one QuestionnairesForMerchFragment
        // sets on its own toolbar.
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    protected void startTrack() {
    }


    @Override
    protected boolean onBackPress() {
        // The back event is logged first, and the base class result then decides whether the press
        // was consumed.
        Logger.log(Event.QuestionnairesForMerch, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_main_menu_questionnaires_for_leader;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // The drawer is locked closed, so this screen cannot open it.
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }
}
