/*
 * Puts an AttendeesListFragment in a FragmentHostActivity. On back, it logs a Back activity for
 * the event-items attendees list, then returns the base class's result unchanged.
 */
package com.solroren.sw.supervisor.attendees;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.utils.FragmentHostActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;

/** Hosts AttendeesListFragment, the attendee picker of an event's items. */
public class AttendeesListActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new AttendeesListFragment();
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.EditEventItemsAttendeesList, Activity.Back);
        return super.onBackPress();
    }
}
