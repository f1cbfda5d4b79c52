package com.solroren.sw.module.synchronization.outlet_set_limitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncServerFixture;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.testing.MainDbFixture;

import com.solroren.sw.corelib.module.CoreTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/**
 * The outlet-set limitation of a supervisor, opened from the sync page: the server counts the
 * outlets the chosen subjects give against the allowed number; a choice over the limit keeps
 * the screen open, one within it lets the sync go on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class OutletLimitTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SyncServerFixture mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new SyncServerFixture();
        // The supervisor's database, registered and active, as after a login.
        MainDbFixture.create(SyncServerFixture.DB_NAME);
        DbManager.addDbName(SyncServerFixture.DB_NAME);
        SettingsDb.getDbList().setActive(SyncServerFixture.DB_NAME);
        MainDbFixture.create(SyncServerFixture.DB_NAME);
        SyncTask.generateTempPassword(SyncServerFixture.DB_NAME, SyncServerFixture.PIN);
    }

    @After
    public void tearDown() throws Exception {
        MainDbFixture.close();
        mServer.close();
    }

    @Test
    public void choiceWithinLimitLetsSyncGoOn() throws Exception {
        Intent start = new Intent(mContext, OLSubjectTypesActivity.class).putExtra("EXTRA_KEY_STARTED_FROM_SYNC", true);
        OLSubjectTypesActivity activity = Robolectric.buildActivity(OLSubjectTypesActivity.class, start).setup().get();
        TextView counts = activity.findViewById(R.id.ol_limit_outlets_count);
        String overLimit = mContext.getString(R.string.label_ol_limit_outlets_count, 2, 1);
        LoginFixture.waitFor(() -> overLimit.equals(counts.getText().toString()));
        assertEquals(overLimit, counts.getText().toString());
        clickDone(activity);
        assertFalse(activity.isFinishing());

        // "Add subject types" brings the outlet types; the user picks one of them.
        activity.findViewById(R.id.ol_limit_add_subject_types).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent add = shadow.getNextStartedActivityForResult().intent;
        ArrayList<Integer> types = new ArrayList<>();
        types.add(1);
        shadow.receiveResult(add, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("EXTRA_KEY_CHECKED_ITEM_IDS", types));
        LoginFixture.waitFor(() -> OLDataProxy.createSubjectsList(1).getItems().size() == 2);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add("1");
        OLDataProxy.updateSubject(1, chosen);
        // The loaded type opens its subjects; the subjects screen stores the choice and answers.
        android.widget.ListView typeList = (android.widget.ListView) ((android.view.ViewGroup) counts.getParent()).getChildAt(2);
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(typeList).performItemClick(0);
        Intent subjects = shadow.getNextStartedActivityForResult().intent;
        assertEquals(1, subjects.getIntExtra(OLSubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE, -1));
        shadow.receiveResult(subjects, Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_SUBJECT_SET_CHANGED", true));
        String withinLimit = mContext.getString(R.string.label_ol_limit_outlets_count, 1, 1);
        LoginFixture.waitFor(() -> withinLimit.equals(counts.getText().toString()));
        assertEquals(withinLimit, counts.getText().toString());

        clickDone(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    private static void clickDone(OLSubjectTypesActivity activity) {
        OLSubjectTypesFragment fragment = (OLSubjectTypesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        fragment.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.ol_limit_subject_types_action_bar_done));
    }
}
