/*
 * Hosts InventorizationDetailsFragment and passes it the inventory model, warehouse id and review
 * flag read from the launching intent. It forwards activity results to that fragment and logs a
 * back event before default back handling.
 */
package com.solroren.sw.supervisor.inventorization.details;

import android.content.Intent;
import android.os.Bundle;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class InventoryDetailsActivity extends ToolbarActivity {

    public static final String EXTRAS_KEY_MODEL = "key_model";
    public static final String EXTRAS_KEY_REVIEW_MODE = "key_review_mode";
    public static final String EXTRAS_KEY_WAREHOUSE_ID = "key_warehouse_id";

    public static final int REQUEST_CODE_EDIT = 12345;
    private static final String FRAGMENT_TAG_EDIT_INVENTORY = "details_inventory_tag";
    public static String mActivityName = "InventoryDetailsActivity";

    InventorizationDetailsFragment mFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        mActivityToolbar.setNavigationOnClickListener((view) -> onBackButtonPressed());
        InventorizationModel item = null;
        boolean isReviewMode = false;
        String warehouseId = null;
        Bundle extras = getIntent().getExtras();
        // Without extras the fragment gets a null model, a null warehouse id and review mode off.
        if(extras != null) {
            item = extras.getParcelable(EXTRAS_KEY_MODEL);
            warehouseId = extras.getString(EXTRAS_KEY_WAREHOUSE_ID);
            isReviewMode = extras.getBoolean(EXTRAS_KEY_REVIEW_MODE);
        }

        // After recreation the fragment is found by tag and reused, so only a new launch builds
        // one from the extras and no second copy is added.
        mFragment = (InventorizationDetailsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_EDIT_INVENTORY);
        if(mFragment == null) {
            mFragment = InventorizationDetailsFragment.newInstance(item, warehouseId, isReviewMode);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_frame_layout, mFragment, FRAGMENT_TAG_EDIT_INVENTORY)
                .commit();
    }

    public void onBackButtonPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.InventorizationWarehouseDetails, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go on to the fragment, which mFragment holds from onCreateActivity onward.
        mFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle instanceState) {
        return 1;
    }

}
