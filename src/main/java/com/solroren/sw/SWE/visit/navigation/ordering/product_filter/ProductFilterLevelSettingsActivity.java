/*
 * Builds its screen in code instead of from a layout. onCreateActivity makes a vertical
 * LinearLayout, gets one check box per tree level preference from createLevel and adds the list to
 * the toolbar activity's frame. Each box reads its preference once, when it is built, and writes
 * the preference back on every toggle, so leaving the screen saves nothing further.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.pluginApi.prefs.Prefs;

/**
 * Chooses which levels (category, group, type) the product filter tree shows. Any change is
 * stored at once and reported with RESULT_OK, so the filter page rebuilds its tree.
 */
public class ProductFilterLevelSettingsActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // The open event is logged before any view is built.
        Logger.log(Event.ProductFilterLevelSettings, Activity.Open);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // The order of these addView calls sets the order of the boxes from top to bottom:
        // category, then group, then type.
        list.addView(createLevel(R.string.label_product_filter_level_category,
                Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_CATEGORY));
        list.addView(createLevel(R.string.label_product_filter_level_group,
                Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_GROUP));
        list.addView(createLevel(R.string.label_product_filter_level_type,
                Preferences.getObj().B_PRODUCT_CLASSIFICATION_FILTERS_LEVEL_TYPE));
        ((ViewGroup) findViewById(R.id.activity_frame_layout)).addView(list);
    }

    /**
     * The listener writes to the same preference object that the box was read from. setChecked
     * runs before the listener is attached, so the initial value is neither stored again nor
     * reported as a change.
     */
    private CheckBox createLevel(int titleId, Prefs.BooleanPreferenceValue level) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(titleId);
        checkBox.setChecked(level.get());
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            level.set(isChecked);
            // Any toggle marks the result as OK, even one that is undone later. Turning a box off
            // and on again still reports RESULT_OK with the stored value unchanged.
            setResult(RESULT_OK);
        });
        return checkBox;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // This settings screen shows no navigation drawer.
        return DRAWER_STATE_OFF;
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_product_filter_level_settings_title;
    }
}
