/*
 * Hosts one item-editing fragment, chosen by the EXTRAS_IS_WAREHOUSE_TAG intent flag. It routes
 * the toolbar done button and back navigation to that fragment through the
 * BaseEditEventItemsFragment contract. On back, it asks isReadyToClose first: if the answer is no,
 * the fragment's own onBackPressed runs; if yes, a Back activity is logged under an event that
 * matches the fragment type.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Activity uses to container event items edit fragment
 */
public class EditEventItemsActivity extends ToolbarActivity {

    // Show first fragment or second(warehouses list)?
    public static final String EXTRAS_IS_WAREHOUSE_TAG = "EditEventItemsActivity.EXTRAS_IS_WAREHOUSE_TAG";

    /**
     * Read from the host intent by BaseEditEventItemsFragment.onStart; a true value makes it call
     * enableViews(false).
     */
    public static final String EXTRAS_IS_SUBORDINATE_EVENT_TAG = "EditEventItemsActivity.EXTRAS_IS_SUBORDINATE_EVENT_TAG";

    // Outlets list to select(multi-select mode)?
    public static final String EXTRAS_OUTLETS_MULTI_SELECT_TAG = "EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG";

    public static final String EXTRAS_IS_AUDIT_TAG = "EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG";

    public static final String EXTRAS_OUTLETS_ADD_ABILITY_TAG = "EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG";

    // Attendees list to select(multi-select mode)?
    public static final String EXTRAS_ATTENDEES_MULTI_SELECT_TAG = "EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG";

    public static final String EXTRAS_ATTENDEES_ADD_ABILITY_TAG = "EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG";

    // Warehouses list to select(multi-select mode)?
    public static final String EXTRAS_WAREHOUSES_MULTI_SELECT_TAG = "EditEventItemsActivity.EXTRAS_WAREHOUSES_MULTI_SELECT_TAG";

    public static final String EXTRAS_IS_CLONE_TAG = "EditEventItemsActivity.EXTRAS_IS_CLONE_TAG";

    // current edit event id
    public static final String EXTRAS_EVENT_ID_TAG = "EditEventItemsActivity.EXTRAS_EVENT_ID_TAG";
    public static final String EXTRAS_EVENT_OUTLETS_TAG = "EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG";
    public static final String EXTRAS_EVENT_ATTENDEES_TAG = "EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG";
    public static final String EXTRAS_EVENT_WAREHOUSES_TAG = "EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG";

    /**
     * Set in onCreateActivity and used by the menu and back handlers, which rely on that method
     * having run first.
     */
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        BaseEditEventItemsFragment fragment = (BaseEditEventItemsFragment) mFragmentManager
                .findFragmentById(R.id.activity_frame_layout);

        // Null only on first creation; after recreation the restored fragment is kept, so the
        // warehouse flag matters only on this path.
        if (fragment == null) {
            boolean isWarehouse = getIntent().getBooleanExtra(EXTRAS_IS_WAREHOUSE_TAG, false);

            // A missing flag defaults to false, giving EditEventItemsFragment; only an explicit
            // true shows the warehouses list.
            fragment = isWarehouse ? new EditEventItemsWarehousesFragment() : new EditEventItemsFragment();

            mFragmentManager.beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem action_done = menu.add(0, R.id.event_item_edit_menu_action_bar_done, 0, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done);
        // Always shown as a toolbar action rather than placed in the overflow menu.
        MenuItemCompat.setShowAsAction(action_done, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.event_item_edit_menu_action_bar_done) {
            // The fragment is looked up each time rather than cached, so whichever fragment is in
            // the frame after a restore receives done().
            BaseEditEventItemsFragment fragment = (BaseEditEventItemsFragment) mFragmentManager
                    .findFragmentById(R.id.activity_frame_layout);
            fragment.done();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPress() {
        BaseEditEventItemsFragment fragment = (BaseEditEventItemsFragment) mFragmentManager
                .findFragmentById(R.id.activity_frame_layout);

        // When isReadyToClose reports false, the fragment handles back itself and false is
        // returned; otherwise only logging happens here and true is returned.
        if (!fragment.isReadyToClose()) {
            fragment.onBackPressed();
        } else {
            // Any fragment that is not an EditEventItemsFragment is logged as the warehouses
            // screen, including any fragment type added later.
            Event event = (fragment instanceof EditEventItemsFragment) ?
                    Event.EditEventItems : Event.EditEventItemsWarehouses;
            Logger.log(event, Activity.Back);

            return true;
        }

        return false;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
