/*
 * Builds the settings menu screen: a full-size list filled with the module configs fetched for
 * settings mode, placed into the activity's frame layout. A row click passes through a
 * SpamProtectedAction wrapper into doItemClick. doItemClick uses the same adapter to find the
 * clicked config, then either starts its runner intent or reports its error. The static
 * showSettingsPage opens one settings fragment by handing its class name to
 * SettingsSwitchActivity.
 */
package com.solroren.sw.corelib.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.settings.adapter.SettingsAdapter;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;

import java.util.List;

/**
 * SettingsBoardActivity
 */
public class SettingsBoardActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {
	
    /**
     * Built once per activity instance; onItemClick calls this wrapped action instead of calling
     * doItemClick directly.
     */
    private final Action1<Integer> mOnItemClickAction = (Action1<Integer>) new SpamProtectedAction<>((Action1<Integer>) this::doItemClick).getAction();

    /**
     * Kept as a field because doItemClick maps a clicked position back to its config through it.
     */
    private SettingsAdapter mAdapter;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_main_menu_settings);

        ListView list = new ListView(this);
        list.setId(R.id.settings_board_list);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
        list.setDivider(new ColorDrawable(getResources().getColor(R.color._color_black_150)));
        // A one-pixel divider in the colour set just above.
        list.setDividerHeight(1);
        list.setSelector(R.drawable.c__row_selector);
        final List<ModuleRunnerConfig> enabledConfigs = ModuleManager.getInstance().getSpecificConfigs(ModuleRunnerConfig.MODE_SETTINGS, true, true);

        list.setAdapter(mAdapter = new SettingsAdapter(this, enabledConfigs));
        list.setOnItemClickListener(this);

        ((FrameLayout) findViewById(R.id.activity_frame_layout)).addView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mOnItemClickAction.run(position);
    }
    
    private void doItemClick(int position) {
        ModuleRunnerConfig item = mAdapter.getItem(position);
        // A config whose running condition fails is not started; it handles the failure itself
        // through onErrorRunning.
        if (item.runningCondition()) {
            startActivity(item.getRunnerIntent());
        } else {
            item.onErrorRunning();
        }
    }

    /**
     * The fragment class must have a public no-argument constructor, because
     * SettingsSwitchActivity creates it by reflection from the name put in the intent.
     */
    public static <T extends ToolbarFragment> void showSettingsPage(Context context, final Class<T> settingsFragment) {
        final Intent intent = new Intent(context, SettingsSwitchActivity.class);
        intent.putExtra(SettingsSwitchActivity.SETTINGS_FRAGMENT_KEY,
                settingsFragment.getCanonicalName());
        context.startActivity(intent);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_main_menu_settings;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
