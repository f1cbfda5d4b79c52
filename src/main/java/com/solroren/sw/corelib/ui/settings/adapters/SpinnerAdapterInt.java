package com.solroren.sw.corelib.ui.settings.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter of settings choices: each entry is an integer setting value with its label.
 */
public class SpinnerAdapterInt extends ArrayAdapter<SpinnerAdapterInt.SettingsItem> {

    public SpinnerAdapterInt(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public static class SettingsItem {
        public final int mId;
        public final String mName;

        public SettingsItem(int id, String name) {
            mId = id;
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }
}
