/*
 * Supplies a two-page pager: one content fragment for visit-start photos and one for visit-end
 * photos of the same outlet card id. Each page's entity arg, title and photo limit are read from
 * parallel arrays at the same position, so photosLimits needs at least two entries.
 */
package com.solroren.sw.SWE.activities;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;

public class NewVisitPhotoPagerAdapter extends FragmentPagerAdapter {
    private EntityArg[] mEntityArgs;
    private String[] mTitles;
    private long mOlCardId;
    private boolean isEditEnabled;
    private int[] mPhotosLimits;
    private final String TAG = NewVisitPhotoPagerAdapter.class.getSimpleName();

    public NewVisitPhotoPagerAdapter(FragmentManager fm, Context context, long olCardId, boolean isEditEnabled, int[] photosLimits) {
        super(fm);
        mOlCardId = olCardId;
        this.isEditEnabled = isEditEnabled;
        // Both args use the same card id; index 0 is VisitStart and index 1 is VisitEnd, and this
        // order fixes the page order and the titles built next.
        mEntityArgs = new EntityArg[]{
                new EntityArg(String.valueOf(olCardId), ContentTypes.VisitStart.getValue()),
                new EntityArg(String.valueOf(mOlCardId), ContentTypes.VisitEnd.getValue())};
        mTitles = new String[]{context.getString(mEntityArgs[0].getEntityTitle()), context.getString(mEntityArgs[1].getEntityTitle())};
        mPhotosLimits = photosLimits;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            // Any exception here, including a photosLimits array shorter than two, is logged and
            // the pager receives null for that page.
            fragment = ContentFragment.getInstance(mEntityArgs[position], isEditEnabled, false, mPhotosLimits[position], "");
        } catch (Exception e) {
            Log.e(TAG, "Failed to instantiate fragment " + e.getMessage());
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Always two, the length of the args array built in the constructor.
        return mEntityArgs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
