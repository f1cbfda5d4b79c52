/*
 * Tests the supervisor's tasks journal. Each test first calls openJournal. It logs in with MMMode
 * 1 and a Tasks screen detail, and seeds area {ORG} over rep {REP} and outlets 100 and 101. It
 * adds running task {T1} mapped to both outlets, task {T2} that ended sixty days ago, and one
 * completion of {T1} at outlet 100. openJournal then taps the board tile titled as the journal and
 * keeps the journal activity in mJournal. The tests use group and child positions of the
 * expandable list, the action popup, the confirmation dialog, the wizard and subjects screens, and
 * the mode toggle, and read results from the database.
 */
package com.solroren.sw.general.outlets_task.journal;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets.OutletListItem;
import com.solroren.dbProviders.mainDb.outlets_task.journal.GroupModel;
import com.solroren.dbProviders.mainDb.outlets_task.journal.ItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.general.outlets_task.details.TaskActionPopup;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.edit.subjects.DbSubjects;
import com.solroren.sw.general.outlets_task.edit.subjects.SubjectsActivity;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.pluginApi.IIconButton;
import com.solroren.sw.supervisor.OpenScreens;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The supervisor's side of the outlet tasks: the tasks journal, opened from the board's
 * Tasks button, lists the running task of the supervisor with its outlets counted as executed or
 * not; an outlet opens the task's details, where the action drop-down confirms the executed task
 * in that outlet with a comment. Its + button opens a new task, which saves for the outlet picked.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksJournalTest {

    /**
     * Each move to another activity goes through this rule's start, follow and returnTo.
     */
    @Rule
    public final OpenScreens mScreens = new OpenScreens();
    /**
     * Set by openJournal. Tests that drop its return value read the journal from here.
     */
    private TasksJournalActivity mJournal;

    @Test
    public void theJournalListsTheRunningTaskWithItsOutletsAndOpensItsDetails() {
        ExpandableListView tasks = openJournal();
        // {T2} ended sixty days ago, so {T1} is the only group.
        assertEquals(1, tasks.getExpandableListAdapter().getGroupCount());
        GroupModel task = (GroupModel) tasks.getExpandableListAdapter().getGroup(0);
        // Executed 1 is outlet 100, which has a completion. Not executed 1 is outlet 101, which
        // has none.
        assertEquals("Check the shelf 1/1", task.mName + " " + task.mExecutedCount + "/" + task.mNotExecutedCount);

        tasks.expandGroup(0);
        SweScreens.idle();
        // a status header, with its count, before each outlet: not executed (Kiosk), executed (Corner shop)
        assertEquals(4, tasks.getExpandableListAdapter().getChildrenCount(0));
        // getChildView with a null convertView builds the header at child 2 directly. Its text
        // must be the executed label followed by its count, (1).
        assertEquals(mJournal.getString(R.string.label_tasks_status_filter_executed) + " (1)", ((TextView) tasks.getExpandableListAdapter()
                .getChildView(0, 2, false, null, tasks).findViewById(R.id.item_tasks_list_header_title_tv)).getText().toString());
        assertEquals(101, ((ItemModel) tasks.getExpandableListAdapter().getChild(0, 1)).mOLId);
        assertEquals(100, ((ItemModel) tasks.getExpandableListAdapter().getChild(0, 3)).mOLId);
        // Child 3 opens the details of {T1} at outlet 100 in the journal activity itself, so the
        // name is looked up through mJournal.
        openOutlet(tasks, 3);
        assertEquals("Check the shelf", ((TextView) mJournal.findViewById(R.id.frg_task_detail_name)).getText().toString());
    }

    @Test
    public void theActionDropDownConfirmsTheExecutedTaskWithAComment() {
        ExpandableListView tasks = openJournal();
        tasks.expandGroup(0);
        SweScreens.idle();
        openOutlet(tasks, 3);

        // The action view opens a popup whose content is a ListView. The confirm row is found by
        // its item id, so no position is assumed.
        mJournal.findViewById(R.id.frg_task_action_view).performClick();
        SweScreens.idle();
        ListView actions = (ListView) shadowOf(LoginFixture.app()).getLatestPopupWindow().getContentView();
        int confirm = -1;
        for (int i = 0; i < actions.getAdapter().getCount(); i++)
            if (actions.getAdapter().getItemId(i) == TaskActionPopup.ACTION_CONFIRMED)
                confirm = i;
        // The click is sent with the row's view, position and id, as a tap on that row would send
        // it.
        actions.performItemClick(actions.getAdapter().getView(confirm, null, actions), confirm, TaskActionPopup.ACTION_CONFIRMED);
        SweScreens.idle();
        // Confirmed is 1 as soon as the action is chosen, before any comment is typed.
        assertEquals("1", MainDbProvider.queryForString("SELECT Confirmed FROM vwOutletTaskCompletion WHERE TaskId='{C1}'"));

        // The comment dialog is found through its fragment's tag. Its EditText is searched in the
        // window, so the test does not rely on a layout id.
        Dialog comment = ((DialogFragment) mJournal.getSupportFragmentManager()
                .findFragmentByTag("TaskDetailsFragment.DIALOG_FRAGMENT_TASK_CONFIRMATION")).getDialog();
        find(comment.getWindow().getDecorView(), EditText.class).setText("Well done");
        ((AlertDialog) comment).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        // Pressing the positive button stores the typed text as the completion's confirmation
        // comment.
        assertEquals("Well done", MainDbProvider.queryForString("SELECT ConfirmationComment FROM vwOutletTaskCompletion WHERE TaskId='{C1}'"));
    }

    @Test
    public void thePlusButtonMakesANewTaskForTheChosenOutlet() {
        openJournal();
        // Outlet 101 is made owned by {ORG} after login and before the wizard opens, so the
        // subjects list can offer it.
        MainDbProvider.execSQL("INSERT INTO tblOutletOwners (OrgStructureID, OL_Id, Status) VALUES ('{ORG}', 101, 2)");
        find(mJournal.getWindow().getDecorView(), AddFloatingActionButton.class).performClick();
        OutletTaskActivity wizard = mScreens.follow(OutletTaskActivity.class);
        ((EditText) wizard.findViewById(R.id.svm_outlet_task_requisite_frg_title)).setText("Count the stock");

        // the subjects page: Outlets, where the supervisor ticks the kiosk
        ListView types = wizard.findViewById(R.id.frg_task_subjects_types_list);
        // The subjects type list is matched by item id KEY_OUTLETS. Tapping that row opens
        // SubjectsActivity.
        for (int i = 0; i < types.getAdapter().getCount(); i++)
            if (types.getAdapter().getItemId(i) == DbSubjects.KEY_OUTLETS)
                SweScreens.tapRow(types, i);
        SubjectsActivity subjects = mScreens.follow(SubjectsActivity.class);
        ListView outlets = SweScreens.findList(subjects.findViewById(R.id.activity_frame_layout));
        // The kiosk is picked by its outlet id 101, not by its position in the list.
        for (int i = 0; i < outlets.getAdapter().getCount(); i++)
            if (((OutletListItem) outlets.getAdapter().getItem(i)).getOutletId() == 101)
                SweScreens.tapRow(outlets, i);
        SweScreens.tapToolbarItem(subjects, R.id.outlet_task_subjects_menu_action_bar_done);
        // The subjects screen is closed with its done item, and the wizard is resumed before its
        // own done is pressed.
        mScreens.returnTo(wizard, null, 0, null);

        // Item id 0 is done, the same id TaskWizardTest names DONE.
        shadowOf(wizard).clickMenuItem(0);
        SweScreens.idle();
        assertTrue(wizard.isFinishing());
        // group_concat gives "101" only if the saved task is mapped to exactly outlet 101.
        assertEquals("101", MainDbProvider.queryForString("SELECT group_concat(m.Ol_Id) FROM tblOutletTaskTemplates t "
                + "INNER JOIN tblOutletTaskMap m ON m.TaskTemplateId = t.TaskTemplateId WHERE t.Name = 'Count the stock'"));
    }

    @Test
    public void theOutletModeCountsNoDeletedTaskAsExecuted() {
        openJournal();
        // a deleted (Status 99) task of the corner shop, executed there
        MainDbProvider.execSQL("INSERT INTO tblOutletTaskTemplates (TaskTemplateId, Name, StartDate, EndDate, TaskSource, Status, OrgStructureID, OrgStructureName, ExecutionObligation, SyncStatus)"
                + " VALUES ('{T3}', 'Deleted task', julianday('now', '-1 day'), julianday('now', '+5 days'), 3, 99, '{ORG}', 'Area', 0, 0)");
        MainDbProvider.execSQL("INSERT INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, OrgStructureId, Status) VALUES ('{T3}', 100, '{REP}', 2)");
        // The completion of {T3} says Executed 2 at outlet 100, so a count that ignored the Status
        // would make the corner shop 2/0.
        MainDbProvider.execSQL("INSERT INTO tblOutletTaskCompletion (TaskId, TaskTemplateId, Ol_id, Executed, ExecutorId, SyncStatus) VALUES ('{C3}', '{T3}', 100, 2, '{REP}', 0)");

        // The toggle regroups the same list view by outlet, so it is looked up again by the same
        // id.
        SweScreens.tapToolbarItem(mJournal, R.id.ab_tasks_journal_switch_mode);
        ExpandableListView outlets = mJournal.findViewById(R.id.task_journal_task_list);
        String cornerShop = null;
        for (int i = 0; i < outlets.getExpandableListAdapter().getGroupCount(); i++) {
            GroupModel outlet = (GroupModel) outlets.getExpandableListAdapter().getGroup(i);
            if (outlet.mOLId == 100)
                cornerShop = outlet.mExecutedCount + "/" + outlet.mNotExecutedCount;
        }
        // "1/0": executed {T1} counts once. Deleted {T3} is left out despite its completion.
        // Expired {T2} adds nothing to either count.
        assertEquals("1/0", cornerShop);
    }

    /**
     * A supervisor whose rep has a running task in two outlets, executed in one; the supervisor's
     * board, as the login opens it, whose Tasks button opens the journal.
     */
    private ExpandableListView openJournal() {
        // Only {T1} runs today. Its two map rows make the group's two outlets, and completion {C1}
        // marks it executed at outlet 100. The tests find that completion again by TaskId {C1}.
        logIn("UPDATE tblMobileModuleUser SET MMMode=1",
                "INSERT INTO tblMobileModuleUserProfilesScreenDetails (MobileModuleUserProfileID, DetailID, DetailName, "
                        + "Group1Name, Group2Name, Group3Name, Value) VALUES ('{P}', 2, 'Tasks', 'StartPage', 'Content', 'General', 1)",
                "INSERT INTO tblOrganizationalStructure (OrgStructureID, ParentID, Name, Level) VALUES ('{ORG}', NULL, 'Area', 3), ('{REP}', '{ORG}', 'Rep 1', 4)",
                "INSERT INTO tblOutlets (OL_Id, OLName, Status) VALUES (100, 'Corner shop', 2), (101, 'Kiosk', 2)",
                "INSERT INTO tblOutletTaskTemplates (TaskTemplateId, Name, StartDate, EndDate, TaskSource, Status, OrgStructureID, OrgStructureName, ExecutionObligation, SyncStatus)"
                        + " VALUES ('{T1}', 'Check the shelf', julianday('now', '-1 day'), julianday('now', '+5 days'), 3, 2, '{ORG}', 'Area', 0, 0),"
                        + " ('{T2}', 'Old task', julianday('now', '-90 days'), julianday('now', '-60 days'), 3, 2, '{ORG}', 'Area', 0, 0)",
                "INSERT INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, OrgStructureId, Status) VALUES ('{T1}', 100, '{REP}', 2), ('{T1}', 101, '{REP}', 2), ('{T2}', 100, '{REP}', 2)",
                "INSERT INTO tblOutletTaskCompletion (TaskId, TaskTemplateId, Ol_id, Executed, ExecutorId, ExecutionComment, SyncStatus)"
                        + " VALUES ('{C1}', '{T1}', 100, 2, '{REP}', 'Done', 0)");
        MainBoardActivity board = mScreens.start(MainBoardActivity.class, new Intent(LoginFixture.app(), MainBoardActivity.class));
        GridView grid = board.findViewById(R.id.act_main_board_button_grid_view);
        int tasksButton = -1;
        // The Tasks tile is found by comparing each button's title with the journal title, so the
        // grid's order is not assumed.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (board.getString(R.string.label_tasks_journal_title).equals(((IIconButton) grid.getAdapter().getItem(i)).getTitle(board)))
                tasksButton = i;
        SweScreens.tapRow(grid, tasksButton);
        mJournal = mScreens.follow(TasksJournalActivity.class);
        return mJournal.findViewById(R.id.task_journal_task_list);
    }

    /**
     * Opens a child of group 0. performItemClick takes a flat list position, so the packed child
     * position is converted first. The child index is passed as the id.
     */
    private static void openOutlet(ExpandableListView tasks, int child) {
        tasks.performItemClick(tasks.getExpandableListAdapter().getChildView(0, child, false, null, tasks),
                tasks.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), child);
        SweScreens.idle();
    }

    /**
     * Searches depth-first from view itself and returns the first view of type, or null when there
     * is none. The loop condition stops at views that are not ViewGroups, so leaves are never
     * cast.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
