/*
 * Shows one point-of-sale content screen by placing a QuestionnairePosContentFragment in the frame
 * layout and titling the action bar with the shared content label. The fragment is added only when
 * the frame is empty, so a recreated activity keeps the one the system restored. The home button
 * only triggers back navigation.
 */
package com.solroren.sw.module.questionnaire.pos_photo;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.module.questionnaire.R;

public class QuestionnairePosContentActivity extends AppCompatActivity {

    /**
     * Shared key under which every pos_photo screen passes the POS id, both in intent extras and
     * in saved state.
     */
    public static final String QUESTIONNAIRE_POS_IMAGES_ID = "QUESTIONNAIRE_POS_IMAGES_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questionnaire_act_content_layout);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle(com.solroren.sw.module.content.R.string.label_content);
        }

        // After recreation the restored fragment already fills the frame, so adding another would
        // stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_frame_layout) == null) {
            QuestionnairePosContentFragment fragment = new QuestionnairePosContentFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame_layout, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
