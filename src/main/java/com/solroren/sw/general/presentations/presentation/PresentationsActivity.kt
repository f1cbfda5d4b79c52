/*
 * The presentations list screen, hosting PresentationsFragment. It hides the action bar and the
 * connectivity view, adds the fragment once and logs back presses under Event.Presentation.
 */
package com.solroren.sw.general.presentations.presentation

import android.os.Bundle

import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.logging.Activity
import com.solroren.sw.corelib.logging.Event
import com.solroren.sw.corelib.logging.Logger
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity

/**
 * The presentations (main-board "Presentations"): hosts PresentationsFragment with its filter
 * drawer.
 */
class PresentationsActivity : ToolbarActivity() {

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        supportActionBar?.hide()
        hideInetAvailabilityView()
        // An empty frame means a first start. After a recreation the restored fragment is kept
        // rather than replaced.
        if (supportFragmentManager.findFragmentById(R.id.activity_frame_layout) == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.activity_frame_layout, PresentationsFragment())
                    .commit()
        }
    }

    /**
     * Only logging is added here; whether the screen closes is still decided by the base class.
     */
    override fun onBackPress(): Boolean {
        Logger.log(Event.Presentation, Activity.Back)
        return super.onBackPress()
    }

    /**
     * Drawer state 2, where the single-presentation content screen returns 1.
     */
    override fun getDrawerState(savedInstanceState: Bundle?): Int = 2

    override fun getActivityNameId(): Int? = null
}
