package com.solroren.sw.general.outlets_task.edit.objects;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;

/**
 * Picks objects (products, POS, investments…) to quote in a task's description: the groups
 * first, then the objects of a group. The chosen names come back in
 * ObjectsSelectionFragment.EXTRAS_SELECTED_OBJECT.
 */
public class ObjectsActivity extends SWAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setTitle(R.string.label_outlet_task_objects);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ObjectsGroupsFragment.getInstance(), ObjectsGroupsFragment.FRG_SYNC_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back from the objects of a group shows the groups again, with their title.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.label_outlet_task_objects);
        super.onBackPressed();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
