/*
 * Lists the settings pages the modules offer, one row each. Each row fills the platform's one-line
 * text row with the page's title and a left icon, both taken from its ModuleRunnerConfig.
 */
package com.solroren.sw.corelib.settings.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solroren.sw.corelib.module.ModuleRunnerConfig;

import java.util.List;

/**
 * Rows of the settings board: the icon and title of each settings page the modules offer.
 */
public class SettingsAdapter extends ArrayAdapter<ModuleRunnerConfig> {

    public SettingsAdapter(Context context, List<ModuleRunnerConfig> configs) {
        super(context, android.R.layout.simple_list_item_1, configs);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // simple_list_item_1 is a lone TextView, so the row the base adapter inflates or reuses
        // can be cast; its default text is then replaced.
        TextView view = (TextView) super.getView(position, convertView, parent);
        ModuleRunnerConfig config = getItem(position);
        view.setText(config.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(config.getIcon(), 0, 0, 0);
        // The gap between icon and text reuses the row's own left padding.
        view.setCompoundDrawablePadding(view.getPaddingLeft());
        return view;
    }
}
