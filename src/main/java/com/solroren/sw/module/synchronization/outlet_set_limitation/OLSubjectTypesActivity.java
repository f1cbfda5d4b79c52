/*
 * Hosts the outlet set limitation subject types screen. On first creation it adds a retained,
 * UI-less fragment that lazily builds one shared data proxy, and puts the subject types fragment
 * in the frame layout. Back presses go to that fragment first.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.synchronization.R;

public class OLSubjectTypesActivity extends ToolbarActivity
{

    public static final String DATA_HOLDER_FRAGMENT_TAG = DataHolderFragment.class.getSimpleName();

    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        // Only on first creation, because after recreation the fragment manager restores both
        // fragments and adding them again would duplicate them.
        if (getSupportFragmentManager().findFragmentByTag(DATA_HOLDER_FRAGMENT_TAG) == null)
        {
            getSupportFragmentManager().beginTransaction().add(new DataHolderFragment(), DATA_HOLDER_FRAGMENT_TAG)
                    .replace(R.id.activity_frame_layout, new OLSubjectTypesFragment()).commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
            hideInetAvailabilityView();
        }
    }

    @Override
    protected boolean onBackPress()
    {
        OLSubjectTypesFragment fragment = (OLSubjectTypesFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_frame_layout);

        // The activity's default back handling runs only when the fragment returns true; otherwise
        // this returns false.
        if (fragment != null && fragment.onBackPress())
        {
            return super.onBackPress();
        }

        return false;
    }

    @Override
    public Integer getActivityNameId()
    {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState)
    {
        return 1;
    }

    public static class DataHolderFragment extends Fragment
    {
        private OLDataProxy mDataProxy;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps mDataProxy alive across activity recreation.
            setRetainInstance(true);
        }

        public OLDataProxy getDataProxy(Context context)
        {
            // The first call creates the proxy; later calls return that same proxy and ignore
            // their context.
            if (mDataProxy == null)
            {
                mDataProxy = new QueueSyncOLDataProxy(context);
            }
            return mDataProxy;
        }
    }

}
