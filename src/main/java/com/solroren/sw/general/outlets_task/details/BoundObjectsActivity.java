/*
 * Reads a template id and a binding kind from the intent, then loads the matching names from
 * DbTaskDetail. The second argument is always null. The names are shown as a plain list under a
 * title for that kind, with an up button that acts as back. A missing or unknown kind is treated
 * as outlets.
 */
package com.solroren.sw.general.outlets_task.details;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.solroren.dbProviders.mainDb.outlets_task.details.BindingOutletModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingUserTypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole list behind a "show all" link of the task details: the task's outlets (0), its
 * executing user types (1) or its confirming user types (2).
 */
public class BoundObjectsActivity extends SWAppCompatActivity {

    /**
     * Callers put the template id as a string and one of the BINDING_ values as an int under these
     * keys.
     */
    public static final String EXTRAS_TASK_TEMPLATE_ID_KEY = "BindingObjectActivity.EXTRAS_TASK_TEMPLATE_ID_KEY";
    public static final String EXTRAS_BINDING_OBJECT_KEY = "BindingObjectActivity.EXTRAS_BINDING_OBJECT_KEY";

    public static final int BINDING_OUTLETS = 0;
    public static final int BINDING_EXECUTORS = 1;
    public static final int BINDING_CONFIRMATORS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String taskTemplateId = getIntent().getStringExtra(EXTRAS_TASK_TEMPLATE_ID_KEY);
        // Without the extra, the screen shows outlets.
        int bindingObject = getIntent().getIntExtra(EXTRAS_BINDING_OBJECT_KEY, BINDING_OUTLETS);

        List<String> names = new ArrayList<>();
        int title;
        switch (bindingObject) {
            case BINDING_EXECUTORS:
                title = R.string.label_outlet_task_executors;
                for (BindingUserTypeModel userType : DbTaskDetail.getExecutorsTypesList(taskTemplateId, null))
                    names.add(userType.userTypeName);
                break;
            case BINDING_CONFIRMATORS:
                title = R.string.label_outlet_task_confirmators;
                for (BindingUserTypeModel userType : DbTaskDetail.getConfirmatorsTypesList(taskTemplateId, null))
                    names.add(userType.userTypeName);
                break;
            // Handles BINDING_OUTLETS and also any value other than 1 or 2.
            default:
                title = R.string.label_outlet_task_outlets;
                for (BindingOutletModel outlet : DbTaskDetail.getOutletList(taskTemplateId, null))
                    names.add(outlet.address == null ? outlet.name : outlet.name + "\n" + outlet.address);
                break;
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);

        ActionBar bar = getSupportActionBar();
        // If the theme has no action bar, the screen has neither a title nor an up button.
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle(title);
        }
        // The same event is logged for all three kinds.
        Logger.log(Event.TaskDictionaryDetailsBoundUserTypes, Activity.Create);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home (up) item is handled like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
