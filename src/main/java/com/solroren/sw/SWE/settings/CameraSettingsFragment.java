/*
 * Shows the camera settings screen under a toolbar with a back arrow and no shared menu. It logs
 * fragment creation and each start, and displays the stored image quality number read from user
 * preferences.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class CameraSettingsFragment extends ToolbarFragment
{
    private TextView mCompressionRate;

    public CameraSettingsFragment()
    {
        // Both flags are set in the constructor, so they are in place before any lifecycle
        // callback of the base class runs.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsCamera, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsCamera, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_settings_camera);
        // Inflated without attaching, so the views are filled first and the root is added to
        // content by hand at the end.
        View rootView = inflater.inflate(R.layout.camera_settings_frg, content, false);

        //resolution
        TextView resolution = (TextView)rootView.findViewById(R.id.camera_settings_resolution);

        //compression
        mCompressionRate = (TextView)rootView.findViewById(R.id.camera_settings_compression_rate_button);
        // The stored quality is an int and is shown as its decimal text, so 85 becomes "85"; it is
        // only displayed here and is never written back.
        mCompressionRate.setText(Integer.toString(UserPrefs.getObj().IMAGE_QUALITY.get()));

        content.addView(rootView);
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_settings_camera;
    }
}
