/*
 * Checks the tasks dictionary against tasks, outlets and completions that each test passes to
 * logIn as SQL inserts, starting the screen through the OpenScreens rule. The first test reads the
 * adapter's groups and children, then taps an outlet row. It then checks both the details shown
 * and the view-status rows written for the task. The second test checks that a completion whose
 * only content link is not ready leaves the task's content flag false.
 */
package com.solroren.sw.general.outlets_task.tasks_list;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryChildModel;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sales rep's tasks dictionary (as the main board's Tasks tile opens it): a running task is listed
 * with its outlets counted as executed or not, and an outlet of it opens the task's details.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksDictionaryTest {

    /**
     * JUnit rule through which both tests start the dictionary, giving it the activity class and
     * an explicit intent.
     */
    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    @Test
    public void aTaskIsListedWithItsCompletionAndOpensItsDetails() {
        // T1 runs from yesterday to five days ahead, while T2 ended sixty days ago, so only T1
        // should be listed even though T2 is mapped to outlet 100 too. Of T1's two outlets only
        // 100 has a completion row, which gives one executed and one not executed.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, Status) VALUES (100, 'Corner shop', 2), (101, 'Kiosk', 2)",
                "INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue) VALUES ('tblOutletTaskTemplates', 'TaskSource', 3, 'Supervisor')",
                "INSERT INTO tblOutletTaskTemplates (TaskTemplateId, Name, StartDate, EndDate, TaskSource, Status, OrgStructureID, OrgStructureName, ExecutionObligation)"
                        + " VALUES ('{T1}', 'Check the shelf', julianday('now', '-1 day'), julianday('now', '+5 days'), 3, 2, '{BOSS}', 'Area', 0),"
                        + " ('{T2}', 'Old task', julianday('now', '-90 days'), julianday('now', '-60 days'), 3, 2, '{BOSS}', 'Area', 0)",
                "INSERT INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, OrgStructureId, Status) VALUES ('{T1}', 100, '{ORG}', 2), ('{T1}', 101, '{ORG}', 2), ('{T2}', 100, '{ORG}', 2)",
                "INSERT INTO tblOutletTaskCompletion (TaskId, TaskTemplateId, Ol_id, Executed) VALUES ('{C1}', '{T1}', 100, 2)");

        TasksDictionaryActivity dictionary = mScreens.start(TasksDictionaryActivity.class, new Intent(LoginFixture.app(), TasksDictionaryActivity.class));
        ExpandableListView tasks = dictionary.findViewById(R.id.task_dictionary_task_list);
        // One group here means the ended task T2 was left out.
        assertEquals(1, tasks.getExpandableListAdapter().getGroupCount());
        TasksDictionaryGroupModel task = (TasksDictionaryGroupModel) tasks.getExpandableListAdapter().getGroup(0);
        assertEquals("Check the shelf", task.mName);
        assertEquals(1, task.mExecutedCount);
        assertEquals(1, task.mNotExecutedCount);

        // The group is expanded and pending work is run before its children are counted or read.
        tasks.expandGroup(0);
        SweScreens.idle();
        // a status header, with its count, before each outlet: not executed (Kiosk), executed (Corner shop)
        assertEquals(4, tasks.getExpandableListAdapter().getChildrenCount(0));
        // Child 2 is the executed header: position 0 is the not-executed header, 1 is Kiosk, 2 is
        // the executed header with its count of one, and 3 is Corner shop.
        assertEquals(dictionary.getString(R.string.label_tasks_status_filter_executed) + " (1)", ((TextView) tasks.getExpandableListAdapter()
                .getChildView(0, 2, false, null, tasks).findViewById(R.id.item_tasks_list_header_title_tv)).getText().toString());
        TasksDictionaryChildModel kiosk = (TasksDictionaryChildModel) tasks.getExpandableListAdapter().getChild(0, 1);
        assertEquals(101, kiosk.mOlId);
        assertEquals(100, ((TasksDictionaryChildModel) tasks.getExpandableListAdapter().getChild(0, 3)).mOlId);
        // performItemClick takes a flat position, which counts the group row as well as its
        // children, so getFlatListPosition converts the packed position of group 0, child 1; the
        // id passed is 1.
        tasks.performItemClick(tasks.getExpandableListAdapter().getChildView(0, 1, false, null, tasks),
                tasks.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
        SweScreens.idle();

        // The name is read from the dictionary's own views, so T1's details open inside the same
        // activity.
        assertEquals("Check the shelf", ((TextView) dictionary.findViewById(R.id.frg_task_detail_name)).getText().toString());
        // the new task's first tap marks it seen, outlet by outlet with its completion (executed: 2)
        assertEquals("100:20,101:0", MainDbProvider.queryForString("SELECT group_concat(Ol_id||':'||cast(ViewStatus AS int))"
                + " FROM (SELECT * FROM tblOutletTaskViewStatus WHERE TaskTemplateId='{T1}' ORDER BY Ol_id)"));
    }

    @Test
    public void aTaskWithOnlyAnUnreadyCompletionFileShowsNoContent() {
        // Same running task and executed completion as the first test, plus a content item linked
        // to completion C1.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, Status) VALUES (100, 'Corner shop', 2)",
                "INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue) VALUES ('tblOutletTaskTemplates', 'TaskSource', 3, 'Supervisor')",
                "INSERT INTO tblOutletTaskTemplates (TaskTemplateId, Name, StartDate, EndDate, TaskSource, Status, OrgStructureID, OrgStructureName, ExecutionObligation)"
                        + " VALUES ('{T1}', 'Check the shelf', julianday('now', '-1 day'), julianday('now', '+5 days'), 3, 2, '{BOSS}', 'Area', 0)",
                "INSERT INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, OrgStructureId, Status) VALUES ('{T1}', 100, '{ORG}', 2)",
                "INSERT INTO tblOutletTaskCompletion (TaskId, TaskTemplateId, Ol_id, Executed) VALUES ('{C1}', '{T1}', 100, 2)",
                // the completion's photo link is not ready (status 9)
                "INSERT INTO tblContent (ContentID, ContentName, Status) VALUES ('{P1}', 'Shelf photo', 2)",
                "INSERT INTO tblContentByEntity (ContentID, EntityTypeId, EntityId, Status) VALUES ('{P1}', 11, '{C1}', 9)");

        TasksDictionaryActivity dictionary = mScreens.start(TasksDictionaryActivity.class, new Intent(LoginFixture.app(), TasksDictionaryActivity.class));
        ExpandableListView tasks = dictionary.findViewById(R.id.task_dictionary_task_list);
        assertEquals(1, tasks.getExpandableListAdapter().getGroupCount());
        // The flag stays false because the one link to C1 is not ready.
        assertFalse(((TasksDictionaryGroupModel) tasks.getExpandableListAdapter().getGroup(0)).mHasContent);
    }
}
