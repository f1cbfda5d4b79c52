/*
 * Feeds a ViewPager with exactly one page, the photo content of an event visit. The constructor
 * wraps the visit id in a single EntityArg of the event-visit content type and resolves the page
 * title from that argument's string resource. getItem builds a ContentFragment for the position
 * from the edit flag and the matching entry of the caller's photo-limit array. If creation throws,
 * it logs the failure and returns null.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;

/**
 * PagerAdapter for photo fragment of an event visit
 */


public class EventVisitPhotoPagerAdapter extends FragmentPagerAdapter {

    private final String TAG = EventVisitPhotoPagerAdapter.class.getSimpleName();

    private EntityArg[] mEntityArgs;
    private String[] mTitles;
    private int[] mPhotosLimits;
    private boolean isEditEnabled;

    public EventVisitPhotoPagerAdapter(FragmentManager fm, Context context, String id, boolean isEditEnabled, int[]photoLimits, boolean useBruttoSize) {
        super(fm);
        this.isEditEnabled = isEditEnabled;

        // The arrays are indexed by page position, so with one entry only position 0 exists.
        mEntityArgs = new EntityArg[]{new EntityArg(id, ContentTypes.EventVisit.getValue(), useBruttoSize)};
        mTitles = new String[]{context.getString(mEntityArgs[0].getEntityTitle())};
        // Stored as given and indexed by position in getItem, so it needs at least one element.
        mPhotosLimits = photoLimits;
    }

    @Override
    public Fragment getItem(int position) {
        ContentFragment fragment = null;
        try {	//make this fragment for the Graphic Content
            // Any failure here, including a too-short limits array, is logged and a null fragment
            // is returned.
            fragment = ContentFragment.getInstance(mEntityArgs[position], isEditEnabled, false, mPhotosLimits[position], "");
        } catch (Exception e) {
            Log.e(TAG, "Failed to instantiate fragment " + e.getMessage());
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mEntityArgs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
