/*
 * Hosts the screen for editing or adding an inventory record: it reads the launch extras, hands
 * them to an InventoryEditFragment, and places that fragment in the activity frame. The fragment
 * is looked up by tag first, so one that survived recreation is reused rather than rebuilt. Back
 * presses go to the fragment's navigation handler instead of being handled here.
 */
package com.solroren.sw.general.outlet_inventorization;

import android.os.Bundle;

import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Activity for inventorization
 */
public class InventoryEditActivity extends ToolbarActivity {

    public static final String EXTRAS_KEY_OUTLET_ID = "key_outlet_id";
    public static final String EXTRAS_KEY_OL_CARD_ID = "key_ol_card_id";
    public static final String EXTRAS_KEY_SESSION_ID = "key_session_id";
    public static final String EXTRAS_KEY_MODEL = "key_model";
    public static final String EXTRAS_KEY_INVENTORY_TYPE = "key_inventory_type";

    private InventoryEditFragment mFragment;
    private static final String FRAGMENT_TAG_EDIT_INVENTORY = "edit_inventory_tag";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // These defaults hold only when the intent has no extras at all; a bundle missing a key
        // gives 0 from getLong and getShort and null from getString.
        boolean isNewItem = false;
        long olCardId = -1;
        long accountId = -1;
        String sessionId = "";
        InventorizationModel model = null;
        short inventoryType = -1;

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // The outlet id extra is passed on to the fragment as the account id.
            accountId = extras.getLong(EXTRAS_KEY_OUTLET_ID);
            olCardId = extras.getLong(EXTRAS_KEY_OL_CARD_ID);
            sessionId = extras.getString(EXTRAS_KEY_SESSION_ID);
            model = extras.getParcelable(EXTRAS_KEY_MODEL);
            inventoryType = extras.getShort(EXTRAS_KEY_INVENTORY_TYPE);
        }
        // A missing model marks the screen as creating a new record rather than editing one.
        if (null == model)
            isNewItem = true;

        // After recreation the fragment manager may already hold the fragment under this tag, and
        // reusing it keeps its state instead of resetting it from the extras.
        mFragment = (InventoryEditFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_EDIT_INVENTORY);
        if (mFragment == null) {
            mFragment = InventoryEditFragment.newInstance(model, olCardId, accountId, sessionId, inventoryType, isNewItem);
        }

        // Replacing under the same tag keeps the frame to a single edit fragment, whether it is
        // new or reused.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_frame_layout, mFragment, FRAGMENT_TAG_EDIT_INVENTORY)
                .commit();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected boolean onBackPress() {
        // The fragment decides how to leave the screen, and true is returned whether or not a
        // fragment exists.
        if (mFragment != null) {
            mFragment.onNavigationBackClick();
        }
        return true;
    }

}
