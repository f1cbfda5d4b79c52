/*
 * Hosts EquipmentEditFragment and passes it the inventory model, a QR code id, the warehouse id
 * and the review flag taken from the intent extras. It reuses an existing fragment by tag and logs
 * a back event.
 */
package com.solroren.sw.supervisor.inventorization.edit;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class InventoryEditActivity extends ToolbarActivity {

    public static final String EXTRAS_KEY_MODEL = "key_model";
    public static final String EXTRAS_KEY_QR_CODE = "key_model_qr_code";
    public static final String EXTRAS_KEY_WAREHOUSE_ID = "key_warehouse_id";
    public static final String EXTRAS_KEY_REVIEW_MODE = "key_review_mode";
    public static final String EXTRAS_KEY_MAIN_FORM = "key_main_form";

    private static final String FRAGMENT_TAG_EDIT_INVENTORY = "edit_inventory_tag";
    public static String mActivityName = "InventoryEditActivity";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        InventorizationModel item = null;
        String qrId = null, warehouseId = null;
        boolean isReviewMode = false;
        Bundle extras = getIntent().getExtras();
        // Any extra that is absent stays null, or false for the review flag, and goes to the
        // fragment as such.
        if(extras != null) {
            item = extras.getParcelable(EXTRAS_KEY_MODEL);
            qrId = extras.getString(EXTRAS_KEY_QR_CODE);
            warehouseId = extras.getString(EXTRAS_KEY_WAREHOUSE_ID);
            isReviewMode = extras.getBoolean(EXTRAS_KEY_REVIEW_MODE);
        }

        // Looking up the tag first keeps the fragment restored after recreation, so the extras are
        // read again but a new fragment is built only on first launch.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_EDIT_INVENTORY);
        if(fragment == null) {
            fragment = EquipmentEditFragment.newInstance(item, qrId, warehouseId, isReviewMode);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_frame_layout, fragment, FRAGMENT_TAG_EDIT_INVENTORY)
                .commit();
    }

    @Override
    protected boolean onBackPress() {
        // The edit-screen back event is logged before the base class decides how to handle back.
        Logger.log(Event.InventorizationWarehouseEdit, Activity.Back);
        return super.onBackPress();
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
