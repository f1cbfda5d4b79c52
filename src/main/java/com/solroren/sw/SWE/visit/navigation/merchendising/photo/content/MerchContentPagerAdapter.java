/*
 * Supplies a view pager with two content pages for one facing place, a start page and an end page,
 * both keyed by the same entity key. The constructors build the two EntityArgs and resolve their
 * titles once. getItem then creates a ContentFragment for each page, passing a bundle title only
 * when a title resource id was given.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.content;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.EntityArg;

public class MerchContentPagerAdapter extends FragmentPagerAdapter {
    private final String TAG = MerchContentPagerAdapter.class.getSimpleName();
    /**
     * Index 0 holds the start content and index 1 the end content; the count, the titles and the
     * fragments all follow this order.
     */
    private EntityArg[] mEntityArgs;
    private String[] mTitles;
    private boolean isEditEnabled;
    /**
     * Stays 0 when the five-argument constructor is used, which makes getItem take the variant
     * without a bundle title.
     */
    private int mTitleId;

    MerchContentPagerAdapter(FragmentManager fragmentManager, Context ctx, long cpeOlId, String placingId,
                             boolean isEditEnabled, int contentTitleId) {
        this(fragmentManager, ctx, cpeOlId, placingId, isEditEnabled);
        // Set after the chained constructor returns, so the entity args and titles already exist
        // by then.
        mTitleId = contentTitleId;
    }

    MerchContentPagerAdapter(FragmentManager fragmentManager, Context ctx, long cpeOlId, String placingId,
                             boolean isEditEnabled) {
        super(fragmentManager);
        this.isEditEnabled = isEditEnabled;

        // For example, cpeOlId 42 and placingId "A7" give the key "42/A7".
        String entityKey = String.valueOf(cpeOlId) + '/' + placingId;

        mEntityArgs = new EntityArg[2];
        mEntityArgs[0] = new EntityArg(entityKey, ContentTypes.FacingPlacesStart.getValue());
        mEntityArgs[1] = new EntityArg(entityKey, ContentTypes.FacingPlacesEnd.getValue());

        mTitles = new String[2];
        // Titles are resolved from resources here, once, so getPageTitle does no lookup.
        mTitles[0] = ctx.getString(mEntityArgs[0].getEntityTitle());
        mTitles[1] = ctx.getString(mEntityArgs[1].getEntityTitle());
    }

    @Override
    public Fragment getItem(int position) {
        // Returns an empty page if ContentFragment creation throws. The error is only logged, so the
        // pager always receives a fragment.
        ContentFragment fragment = null;
        try {
            fragment = mTitleId == 0 ?
                    ContentFragment.getInstance(mEntityArgs[position], isEditEnabled, "")
                    : ContentFragment.getInstance(mEntityArgs[position], isEditEnabled,
                    ContentUtils.determineBundleTitle(null, mTitleId), "");
        } catch (Exception e) {
            Log.e(TAG, "Failed to instantiate fragment " + e.getMessage());
            return new Fragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Always 2, because the array is created with that fixed length.
        return mEntityArgs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 and 1 throw ArrayIndexOutOfBoundsException.
        return mTitles[position];
    }
}
