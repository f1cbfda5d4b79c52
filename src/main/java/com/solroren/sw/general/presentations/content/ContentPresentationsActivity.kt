/*
 * The screen for one presentation's files, hosting ContentPresentationFragment. It hides the
 * action bar and the connectivity view, adds the fragment once and logs back presses.
 */
package com.solroren.sw.general.presentations.content

import android.os.Bundle

import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.logging.Activity
import com.solroren.sw.corelib.logging.Event
import com.solroren.sw.corelib.logging.Logger
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity

/**
 * The files of one presentation (extras TAG_PRESENTATION_ID and TAG_PRESENTATION_NAME), shown by
 * ContentPresentationFragment.
 */
class ContentPresentationsActivity : ToolbarActivity() {

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // supportActionBar is nullable in Kotlin, so the safe call skips hiding when there is no
        // action bar.
        supportActionBar?.hide()
        hideInetAvailabilityView()
        // The fragment is added only when the frame is empty, so a recreation does not stack a
        // second copy over the restored one.
        if (supportFragmentManager.findFragmentById(R.id.activity_frame_layout) == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.activity_frame_layout, ContentPresentationFragment())
                    .commit()
        }
    }

    override fun onBackPress(): Boolean {
        Logger.log(Event.PresentationContent, Activity.Back)
        return super.onBackPress()
    }

    /**
     * Drawer state 1 here, where the presentations list screen returns 2.
     */
    override fun getDrawerState(savedInstanceState: Bundle?): Int = 1

    override fun getActivityNameId(): Int? = null
}
