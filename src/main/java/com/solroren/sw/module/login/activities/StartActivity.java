/*
 * Fetches ModuleManager's launcher configs once in onCreate and shows one list row per config. Row
 * and config share the same index, so the tap handler looks the config up by position. A tap runs
 * the config only when runningCondition holds and it has an intent: onBeforeRun is called first,
 * then startActivity. Otherwise onErrorRunning is called.
 */
package com.solroren.sw.module.login.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Development menu (opened from the login background on a long press): lists the launcher runners
 * of the loaded modules by the screen each opens, and runs the one tapped.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final List<ModuleRunnerConfig> configs = ModuleManager.getInstance()
                .getSpecificConfigs(ModuleRunnerConfig.MODE_LAUNCHER, false, false);
        List<String> names = new ArrayList<>();
        for (ModuleRunnerConfig config : configs) {
            Intent intent = config.getRunnerIntent();
            // A config with no intent, or with an intent that has no explicit component, still
            // gets a row, shown as "-", so the rows stay aligned with configs.
            names.add(intent != null && intent.getComponent() != null
                    ? intent.getComponent().getShortClassName() : "-");
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ModuleRunnerConfig config = configs.get(position);
            Intent intent = config.getRunnerIntent();
            // Both checks must pass before onBeforeRun is called, so onErrorRunning also covers a
            // config whose condition holds but whose intent is null.
            if (config.runningCondition() && intent != null) {
                config.onBeforeRun();
                startActivity(intent);
            } else {
                config.onErrorRunning();
            }
        });
        setContentView(list);
    }
}
