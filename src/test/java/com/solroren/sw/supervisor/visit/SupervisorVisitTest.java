package com.solroren.sw.supervisor.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.calendar.CalendarTest;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 7 and 8: the visits board (main board's "Visits") lists the outlet of today's event and
 * opens its outlet card for that event; the visit preferences of that outlet open the event's
 * execution in a new session and end with the visit's result.
 */
@RunWith(RobolectricTestRunner.class)
public class SupervisorVisitTest {

    private final OpenScreens mScreens = new OpenScreens();

    @After
    public void tearDown() {
        mScreens.closeAll();
        SweScreens.logOut();
    }

    @Test
    public void theBoardsOutletIsVisitedThroughItsCardAndPreferences() {
        CalendarTest.logInWithEvent();

        SupervisorVisitActivity board = mScreens.start(SupervisorVisitActivity.class, new Intent(LoginFixture.app(), SupervisorVisitActivity.class));
        ListView outlets = board.findViewById(R.id.frg_supervisor_territory_audit_list);
        assertEquals(1, outlets.getAdapter().getCount());
        SweScreens.tapRow(outlets, 0);
        Intent card = SweScreens.nextStarted();
        assertEquals(OutletDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(100L, card.getLongExtra(OutletDetailActivity.EXTRAS_OUTLET, 0));
        assertEquals("{E1}", card.getStringExtra(OutletDetailActivity.EXTRAS_EVENT_ID));
        mScreens.start(OutletDetailActivity.class, card);

        // the visit of the card's outlet in that event, as the outlet card's createSvmVisit asks for it
        Intent start = new Intent(LoginFixture.app(), SupervisorVisitPrefActivity.class)
                .putExtra(SupervisorVisitPrefActivity.EXTRAS_EVENT_ID, "{E1}").putExtra(SupervisorVisitPrefActivity.EXTRAS_SESSION, "")
                .putExtra(SupervisorVisitPrefActivity.EXTRAS_ITEM_ID, "100").putExtra(SupervisorVisitPrefActivity.EXTRAS_ITEM_TYPE, 0);
        SupervisorVisitPrefActivity prefs = mScreens.start(SupervisorVisitPrefActivity.class, start);
        Intent execution = SweScreens.nextStarted();
        assertEquals(EventExecuteActivity.class.getName(), execution.getComponent().getClassName());
        assertEquals(100L, execution.getLongExtra(EventExecuteActivity.EXTRA_OUTLET_ID, 0));

        EventExecuteActivity visit = mScreens.start(EventExecuteActivity.class, execution);
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblEventExecutionSessionH_E h JOIN tblEventExecutionSessionD_E d"
                + " ON d.SessionId = h.SessionId WHERE h.EventId = '{E1}' AND d.ItemId = '100'"));
        shadowOf(visit).clickMenuItem(R.id.event_execution_menu_action_bar_finish);
        LoginFixture.waitFor(visit::isFinishing);
        shadowOf(prefs).receiveResult(execution, shadowOf(visit).getResultCode(), shadowOf(visit).getResultIntent());
        assertTrue(prefs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
    }
}
