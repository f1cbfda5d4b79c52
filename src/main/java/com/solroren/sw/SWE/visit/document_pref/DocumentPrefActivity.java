/*
 * Shows the document header fragment full-screen with the activity's toolbar hidden, with the
 * drawer in filter state and no activity title.
 */
package com.solroren.sw.SWE.visit.document_pref;

import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Host of the document header (DocumentPrefFragment), opened through
 * DocumentPrefFragment.getDocumentPrefIntent; the fragment reads the intent's extras itself.
 */
public class DocumentPrefActivity extends ToolbarActivity {
    private static final String FRAGMENT_TAG = "DocumentPrefActivity.FRAGMENT_TAG";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        // The tag lookup skips the add after recreation, when the fragment manager has already
        // restored the fragment; adding it again would stack a second copy in the frame.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, new DocumentPrefFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_FILTER;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
