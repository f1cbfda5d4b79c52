/*
 * Hosts ContentBindingFragment for one entity, whose id and type come from intent extras, under
 * the content title with a done button. The done button and the home arrow both go through
 * onBackPressed, so the activity has no separate save step.
 */
package com.solroren.sw.module.content;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ContentBindingActivity extends AppCompatActivity {
    public static final String EXTRAS_KEY_ENTITY_ID         = "ContentBindingActivity.EXTRAS_KEY_ENTITY_ID";
    public static final String EXTRAS_KEY_ENTITY_TYPE_ID    = "ContentBindingActivity.EXTRAS_KEY_ENTITY_TYPE_ID";
    /**
     * Menu item id for the done button, tested in the same switch as android.R.id.home.
     */
    private static final int AB_SAVE_BUTTON = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are required; the entity id and type go to the fragment unchanged, with type 0
        // when its key is absent.
        Bundle data = getIntent().getExtras();
        int entityTypeId = data.getInt(EXTRAS_KEY_ENTITY_TYPE_ID);
        String entityId = data.getString(EXTRAS_KEY_ENTITY_ID);

        // Assumes the theme provides an action bar, since getSupportActionBar is used without a
        // null check.
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        ab.setTitle(R.string.label_content);

        setContentView(R.layout.simple_frame_layout);
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentById(R.id.main_frame);
        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only on first creation.
        if (fragment == null) {
            fragment = ContentBindingFragment.getInstance(entityId, entityTypeId);
            fm.beginTransaction().replace(R.id.main_frame, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem saveBtn = menu.add(Menu.NONE, AB_SAVE_BUTTON, Menu.NONE, R.string.svm_done_label);
        saveBtn.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(saveBtn, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case AB_SAVE_BUTTON:
                onBackPressed();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
