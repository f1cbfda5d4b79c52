/*
 * Shows the preferences defined in the svm_preference XML resource, backed by a shared-preferences
 * file named after the app package. While its view is built, it puts the host's action bar into
 * standard navigation mode with the settings title.
 */
package com.solroren.sw.supervisor.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to run before addPreferencesFromResource, so that the preferences are read from
        // and written to the package-named file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(SalesWorksApplication.getContext().getPackageName());
        addPreferencesFromResource(R.xml.svm_preference);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be an AppCompatActivity that has a support action bar.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.label_main_menu_settings);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
