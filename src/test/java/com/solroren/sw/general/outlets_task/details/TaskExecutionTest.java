/*
 * Checks the task details pane inside a visit's business screen. VisitScreens.open gets the view
 * class, a string key and seed SQL. The seed puts rep {ORG} under {BOSS}, the owner of a task
 * template running from yesterday to five days ahead. It maps that task to outlet 100 for the rep
 * and makes the rep that outlet's owner. Each test takes the page in the activity frame and finds
 * the list child fragment by TaskSingleView's list tag. It then taps row 0, takes the detail
 * fragment by the detail tag, edits it and reads the outcome back through vwOutletTaskCompletion.
 */
package com.solroren.sw.general.outlets_task.details;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.task.TaskSingleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A task's completion by the sales rep: in a visit, the outlet's task list opens the task's
 * details, laid out with the task's name and the switch that marks the task executed in the outlet.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskExecutionTest {

    /**
     * Logging out after each test keeps the visit and login of one test from reaching the next.
     */
    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void theSwitchMarksTheVisitsTaskExecuted() {
        // {BOSS} is both the rep's ParentID and the template's OrgStructureID. The map row assigns
        // the task at outlet 100 to the rep {ORG}.
        BizActivity visit = VisitScreens.open(TaskSingleView.class, "act_OutletTask",
                "INSERT INTO tblOrganizationalStructure (OrgStructureID, ParentID, Name, Level) VALUES ('{ORG}', '{BOSS}', 'Rep 1', 4)",
                "INSERT INTO tblOutletTaskTemplates (TaskTemplateId, Name, StartDate, EndDate, TaskSource, Status, OrgStructureID, OrgStructureName, ExecutionObligation, SyncStatus)"
                        + " VALUES ('{T1}', 'Check the shelf', julianday('now', '-1 day'), julianday('now', '+5 days'), 3, 2, '{BOSS}', 'Area', 1, 0)",
                "INSERT INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, OrgStructureId, Status) VALUES ('{T1}', 100, '{ORG}', 2)",
                "INSERT INTO tblOutletOwners (OrgStructureID, OL_Id, Status) VALUES ('{ORG}', 100, 2)");
        Fragment page = visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        ListView tasks = findList(page.getChildFragmentManager().findFragmentByTag(TaskSingleView.FM_FRG_LIST_TAG).getView());
        // The list takes the page: on a phone the details pane beside it takes no room.
        View listPane = page.getView().findViewById(R.id.outlet_task_list_container);
        // Equal heights mean the list container fills its parent, so the detail pane beside it
        // gets no height on this screen.
        assertEquals(((View) listPane.getParent()).getHeight(), listPane.getHeight());
        // Only template {T1} is seeded, so the list holds one row.
        assertEquals(1, tasks.getAdapter().getCount());
        // getView with a null convertView builds row 0 directly, so the check does not rest on the
        // list having laid out its children.
        assertEquals("Check the shelf", ((TextView) tasks.getAdapter().getView(0, null, tasks)
                .findViewById(R.id.item_outlet_tasks_row_name)).getText().toString());

        tapRow(tasks, 0);
        // After the tap, the detail fragment exists under the detail tag in the same page's child
        // fragment manager.
        Fragment details = page.getChildFragmentManager().findFragmentByTag(TaskSingleView.FM_FRG_DETAIL_TAG);
        TextView name = details.getView().findViewById(R.id.frg_task_detail_name);
        assertEquals("Check the shelf", name.getText().toString());
        SwitchCompat executed = details.getView().findViewById(R.id.task_execution_state);
        // The details are laid out: the name and the switch have their room.
        assertTrue(name.getHeight() > 0 && executed.isShown() && executed.getHeight() > 0);
        // Checking the switch writes the task's completion. The view then reports Executed as 2,
        // the value the second test seeds for an executed task.
        executed.setChecked(true);
        SweScreens.idle();
        assertEquals(2, MainDbProvider.queryForInt("SELECT Executed FROM vwOutletTaskCompletion WHERE TaskTemplateId='{T1}' AND Ol_id=100"));
    }

    /**
     * Here a completion already exists: Executed 2 and ActualAmount 5 for {T1} at outlet 100, with
     * ExecutorId the rep.
     */
    @Test
    public void aCommentTypedUnderAnExecutedTaskKeepsItsActualAmount() {
        // the task is executed in the visit with an actual amount of 5
        BizActivity visit = VisitScreens.open(TaskSingleView.class, "act_OutletTask",
                "INSERT INTO tblOrganizationalStructure (OrgStructureID, ParentID, Name, Level) VALUES ('{ORG}', '{BOSS}', 'Rep 1', 4)",
                "INSERT INTO tblOutletTaskTemplates (TaskTemplateId, Name, StartDate, EndDate, TaskSource, Status, OrgStructureID, OrgStructureName, ExecutionObligation, SyncStatus)"
                        + " VALUES ('{T1}', 'Check the shelf', julianday('now', '-1 day'), julianday('now', '+5 days'), 3, 2, '{BOSS}', 'Area', 1, 0)",
                "INSERT INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, OrgStructureId, Status) VALUES ('{T1}', 100, '{ORG}', 2)",
                "INSERT INTO tblOutletOwners (OrgStructureID, OL_Id, Status) VALUES ('{ORG}', 100, 2)",
                "INSERT INTO tblOutletTaskCompletion_E (TaskId, TaskTemplateId, Ol_id, ExecutionDate, ExecutorId, Executed, Confirmed, ActualAmount, IncompleteReason, SyncStatus)"
                        + " VALUES ('{C1}', '{T1}', 100, julianday('now'), '{ORG}', 2, 0, 5, 0, 1)");
        Fragment page = visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        tapRow(findList(page.getChildFragmentManager().findFragmentByTag(TaskSingleView.FM_FRG_LIST_TAG).getView()), 0);
        Fragment details = page.getChildFragmentManager().findFragmentByTag(TaskSingleView.FM_FRG_DETAIL_TAG);

        TextView comment = details.getView().findViewById(R.id.frg_task_outlet_comment);
        comment.setText("Shelf is full");
        // The comment is committed with the done action, as the keyboard would send it, rather
        // than by setText alone.
        comment.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SweScreens.idle();
        // 'Shelf is full 5.0' joins the saved comment to ActualAmount. The amount reads back as
        // 5.0, so saving the comment left the seeded 5 in place.
        assertEquals("Shelf is full 5.0", MainDbProvider.queryForString("SELECT ExecutionComment||' '||ActualAmount FROM vwOutletTaskCompletion"
                + " WHERE TaskTemplateId='{T1}' AND Ol_id=100"));
    }
}
