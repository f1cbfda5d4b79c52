package com.solroren.sw.supervisor.calendar.event.edit;

import android.content.Intent;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * Base fragment for editing event items.
 */
public abstract class BaseEditEventItemsFragment extends ToolbarFragment {

    /**
     * Handles back navigation when the fragment is not ready to close
     */
    public abstract void onBackPressed();

    /**
     * Applies the changes made in the fragment
     */
    public abstract void done();

    /**
     * Check data for save ability
     */
    public abstract boolean isReadyToClose();

    /**
     * Called on every start with false when the host intent marks a subordinate event, so views
     * can be re-enabled or disabled each time.
     */
    public abstract void enableViews(boolean isEnable);

    @Override
    public void onStart() {
        super.onStart();

        // Subordinate events are read-only
        Intent intent = getActivity().getIntent();
        // A missing extra reads as false, so the views stay editable unless the flag was set.
        enableViews(!intent.getBooleanExtra(EditEventItemsActivity.EXTRAS_IS_SUBORDINATE_EVENT_TAG, false));
    }
}
