package com.solroren.sw.module.synchronization.outlet_set_limitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.TreeAdapter;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncServerFixture;
import com.solroren.sw.module.synchronization.adapters.OLGeographyTreeAdapter;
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
 * the screen open, one within it lets the sync go on. Geography and the org structure list
 * the server's subjects as trees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class OutletLimitTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SyncServerFixture mServer;
    private Intent mSubjectsScreen;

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

    /**
     * The limitation screen as the sync page opens it, once the server has counted the outlets
     * (2 of 1 allowed).
     */
    private OLSubjectTypesActivity open() throws InterruptedException {
        Intent start = new Intent(mContext, OLSubjectTypesActivity.class).putExtra("EXTRA_KEY_STARTED_FROM_SYNC", true);
        OLSubjectTypesActivity activity = Robolectric.buildActivity(OLSubjectTypesActivity.class, start).setup().get();
        TextView counts = activity.findViewById(R.id.ol_limit_outlets_count);
        String overLimit = mContext.getString(R.string.label_ol_limit_outlets_count, 2, 1);
        LoginFixture.waitFor(() -> overLimit.equals(counts.getText().toString()));
        assertEquals(overLimit, counts.getText().toString());
        return activity;
    }

    /**
     * "Add subject types" brings the type the user picks; its row, once loaded, opens its
     * subjects: the intent of that screen.
     */
    private static Intent addAndOpenType(OLSubjectTypesActivity activity, int type, int subjects) throws InterruptedException {
        activity.findViewById(R.id.ol_limit_add_subject_types).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent add = shadow.getNextStartedActivityForResult().intent;
        ArrayList<Integer> types = new ArrayList<>();
        types.add(type);
        shadow.receiveResult(add, Activity.RESULT_OK, new Intent().putIntegerArrayListExtra("EXTRA_KEY_CHECKED_ITEM_IDS", types));
        TextView counts = activity.findViewById(R.id.ol_limit_outlets_count);
        android.widget.ListView typeList = (android.widget.ListView) ((ViewGroup) counts.getParent()).getChildAt(2);
        // the type's subjects loaded, and its row in the list
        LoginFixture.waitFor(() -> OLDataProxy.createSubjectsList(type).getItems().size() == subjects
                && typeList.getAdapter() != null && typeList.getAdapter().getCount() > 0);
        Shadows.shadowOf(typeList).performItemClick(0);
        Intent open = shadow.getNextStartedActivityForResult().intent;
        assertEquals(type, open.getIntExtra(OLSubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE, -1));
        return open;
    }

    @Test
    public void choiceWithinLimitLetsSyncGoOn() throws Exception {
        OLSubjectTypesActivity activity = open();
        TextView counts = activity.findViewById(R.id.ol_limit_outlets_count);
        clickDone(activity);
        assertFalse(activity.isFinishing());

        // The user picks the outlet types and one of them; the subjects screen stores the choice and answers.
        Intent subjects = addAndOpenType(activity, 1, 2);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add("1");
        OLDataProxy.updateSubject(1, chosen);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        shadow.receiveResult(subjects, Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_SUBJECT_SET_CHANGED", true));
        String withinLimit = mContext.getString(R.string.label_ol_limit_outlets_count, 1, 1);
        LoginFixture.waitFor(() -> withinLimit.equals(counts.getText().toString()));
        assertEquals(withinLimit, counts.getText().toString());

        clickDone(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    /**
     * The server holds the given subjects (subjType, subjId, subjLevel, realLevel, parentId,
     * subjName); the user adds their type on the limitation screen and opens it: its tree.
     */
    private RecyclerView openTree(int type, String subjects, int count) throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:sqlite:" + mServer.server.getStore().getDataFile(SyncServerFixture.DB_NAME));
             java.sql.Statement s = c.createStatement()) {
            s.executeUpdate("insert into [#subjects] values" + subjects);
        }
        OLSubjectTypesActivity activity = open();
        mSubjectsScreen = addAndOpenType(activity, type, count);
        return reopenTree();
    }

    /** The subjects screen opened again as the limitation screen opens it: its tree. */
    private RecyclerView reopenTree() {
        OLSubjectsActivity screen = Robolectric.buildActivity(OLSubjectsActivity.class, mSubjectsScreen).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup frame = screen.findViewById(com.solroren.sw.corelib.R.id.fragment_frame_layout);
        return (RecyclerView) frame.getChildAt(frame.getChildCount() - 1);
    }

    @Test
    public void geographyKeepsItsTicksWhenReopened() throws Exception {
        // the server's geography: a region and its two towns
        RecyclerView tree = openTree(15, "(15, '{G1}', 1, 1, null, 'North'), (15, '{G2}', 2, 2, '{G1}', 'Harbour town'),"
                + " (15, '{G3}', 2, 2, '{G1}', 'Bay town')", 3);
        // the one root, open on its towns: all rows laid out
        assertEquals(3, tree.getChildCount());
        assertEquals("North", ((OLGeographyTreeAdapter) tree.getAdapter()).getItem(0).getName());
        // one town ticked is saved alone
        tapAndSave(tree, "Harbour town");
        assertEquals("{G2}", checkedGeography());
        // reopened, the town shows its tick, and unticking it is saved
        tree = reopenTree();
        assertTrue(row(tree, "Harbour town").mCheckBox.isChecked());
        tapAndSave(tree, "Harbour town");
        assertEquals(null, checkedGeography());
    }

    private static TreeAdapter.ViewHolder row(RecyclerView tree, String name) {
        for (int i = 0; i < tree.getChildCount(); i++) {
            TreeAdapter.ViewHolder row = (TreeAdapter.ViewHolder) tree.getChildViewHolder(tree.getChildAt(i));
            if (name.equals(row.mName.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the row's box, then Done. */
    private static void tapAndSave(RecyclerView tree, String name) {
        row(tree, name).mCheckBox.performClick();
        ShadowLooper.idleMainLooper();
        ((OLGeographyFragment) ((OLSubjectsActivity) tree.getContext()).getSupportFragmentManager()
                .findFragmentById(R.id.activity_frame_layout))
                .onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.ol_limit_subject_types_action_bar_done));
    }

    private static String checkedGeography() {
        return MainDbProvider.queryForString(
                "SELECT group_concat(subjId) FROM outletFilterSubjects WHERE subjType = 15 AND isChecked");
    }

    @Test
    public void orgStructureListsItsSubjects() throws Exception {
        // the server's org structure: a division and its team, no staff linked
        RecyclerView tree = openTree(17, "(17, '{O1}', 1, 1, null, 'Sales'), (17, '{O2}', 2, 2, '{O1}', 'East team')", 2);
        // the one root, laid out closed; its arrow opens it on its team
        assertEquals(1, tree.getChildCount());
        assertTrue(tree.getChildAt(0).getHeight() > 0);
        ((TreeAdapter.ViewHolder) tree.findViewHolderForAdapterPosition(0)).mExpandView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, tree.getChildCount());
        assertEquals("Sales", ((TreeAdapter.ViewHolder) tree.findViewHolderForAdapterPosition(0)).mName.getText().toString());
        assertEquals("East team", ((TreeAdapter.ViewHolder) tree.findViewHolderForAdapterPosition(1)).mName.getText().toString());
    }

    @Test
    public void selectAllUnderASearchClearsTheShownRows() throws Exception {
        // the supervisor's user row, as in a synced database
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUser (MobileModuleUserID, MMMode) VALUES ('{5A1E0C11-0000-4000-8000-000000000036}', 1)");
        // the outlet types' subjects screen: Shops (1) and Markets (2), both ticked by select-all
        OLSubjectTypesActivity activity = open();
        mSubjectsScreen = addAndOpenType(activity, 1, 2);
        OLSubjectsActivity screen = Robolectric.buildActivity(OLSubjectsActivity.class, mSubjectsScreen).setup().get();
        ShadowLooper.idleMainLooper();
        OLSubjectsFragment subjects = (OLSubjectsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        subjects.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.ol_limit_subjects_action_select_all));
        // a search shows Shops alone, ticked: select-all clears it, and the menu offers select-all again
        subjects.onSearchChanged("Shops");
        subjects.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.ol_limit_subjects_action_select_all));
        android.view.MenuItem selectAll = ((androidx.appcompat.widget.Toolbar) subjects.getView().findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar))
                .getMenu().findItem(R.id.ol_limit_subjects_action_select_all);
        assertEquals(mContext.getString(R.string.ab_label_select_all), selectAll.getTitle().toString());
        // Done keeps the hidden Markets alone
        subjects.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.ol_limit_subjects_action_bar_done));
        assertEquals("2", MainDbProvider.queryForString(
                "SELECT group_concat(subjId) FROM outletFilterSubjects WHERE subjType = 1 AND isChecked"));
    }

    private static void clickDone(OLSubjectTypesActivity activity) {
        OLSubjectTypesFragment fragment = (OLSubjectTypesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        fragment.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.ol_limit_subject_types_action_bar_done));
    }
}
