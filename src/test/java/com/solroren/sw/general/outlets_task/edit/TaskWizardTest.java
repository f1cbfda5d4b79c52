/*
 * Starts the task wizard directly, with the extras the journal would pass: add mode, save to the
 * main table, and a template id from DbOutletTaskTemplate.createOutletTaskTemplate. Done is
 * pressed with an empty title. The screen must stay open, flag the title and leave
 * tblOutletTaskTemplates empty. Typing a title must then show up in tblOutletTaskTemplates_EE
 * without pressing done again.
 */
package com.solroren.sw.general.outlets_task.edit;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The task wizard: a new task opened as the tasks journal opens it is refused while its
 * title is empty (the title is flagged, nothing reaches the tasks), and the typed title is kept in
 * the task being edited.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskWizardTest {
    /**
     * The menu item id pressed as done. clickMenuItem takes an item id, not a position.
     */
    private static final int DONE = 0;

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void aTaskWithoutItsTitleIsRefused() {
        // The login seeds only an organisational unit, so no task exists before the wizard opens.
        logIn("INSERT INTO tblOrganizationalStructure (OrgStructureID, Name, Level) VALUES ('{ORG}', 'Team A', 3)");
        Intent intent = new Intent(LoginFixture.app(), OutletTaskActivity.class);
        intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", OutletTaskActivity.MODE_ADD);
        intent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
        // The template id is created before the activity starts and is handed to it in the intent.
        intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", DbOutletTaskTemplate.createOutletTaskTemplate());
        OutletTaskActivity wizard = start(OutletTaskActivity.class, intent);

        shadowOf(wizard).clickMenuItem(DONE);
        SweScreens.idle();
        EditText title = wizard.findViewById(R.id.svm_outlet_task_requisite_frg_title);
        assertFalse(wizard.isFinishing());
        // A refused save shows as an error on the title field and an unfinished activity, with no
        // row in the main templates table.
        assertNotNull(title.getError());
        assertFalse(MainDbProvider.hasRows("SELECT 1 FROM tblOutletTaskTemplates"));

        title.setText("Check the shelf");
        // The title reaches the _EE table as typed, with no further press of done, while the main
        // table stays empty as checked above.
        assertEquals("Check the shelf", MainDbProvider.queryForString("SELECT Name FROM tblOutletTaskTemplates_EE"));
    }
}
