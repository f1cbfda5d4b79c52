/*
 * A settings page built in code under the shared toolbar, holding a single switch bound to the
 * ignore-certificate flag in SyncSettingsUtils. The switch starts from the stored value, and each
 * toggle is written straight back, with no separate save step.
 */
package com.solroren.sw.module.synchronization.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;

/**
 * The sync page of the settings: whether the sync trusts any server certificate (set when the
 * device is provisioned for a server with its own certificate).
 */
public class SyncSettingsFragment extends ToolbarFragment {

    /**
     * These base-class flags give the page a back arrow and no common menu; they are set at
     * construction, before any view is made.
     */
    public SyncSettingsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_sync_settings);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
        layout.setPadding(padding, padding, padding, padding);

        SwitchCompat ignoreCertificate = new SwitchCompat(getContext());
        ignoreCertificate.setText(R.string.label_sync_ignore_certificate);
        // setChecked runs before the listener is attached, so loading the initial value does not
        // write it back to the settings.
        ignoreCertificate.setChecked(SyncSettingsUtils.isIgnoreCertificate());
        ignoreCertificate.setOnCheckedChangeListener((button, checked) -> SyncSettingsUtils.setIgnoreCertificate(checked));
        layout.addView(ignoreCertificate);

        // The layout is added to the content frame that the base class passes in, not returned;
        // the title is set on the base class's toolbar.
        content.addView(layout);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_sync_settings;
    }
}
