/*
 * Supplies a ViewPager with one ContentFragment per EntityArg, in list order. Each fragment gets a
 * boolean chosen by the entity's target, the outlet if one was given, an optional title built from
 * a string resource, and the photo suffix. Page titles come from each entity's own title resource.
 */
package com.solroren.sw.module.content.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.EntityArg;

import java.util.ArrayList;

public class ContentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<EntityArg> mEntities;
    private int mTitleId;
    private long mOutlet;

    private String mPhotoSufix = "";

    public ContentPagerAdapter(FragmentManager fragmentManager, ArrayList<EntityArg> entities, long outlet, String photoSufix) {
        super(fragmentManager);
        mEntities = entities;
        mOutlet = outlet;
        mPhotoSufix = photoSufix;
    }

    public ContentPagerAdapter(FragmentManager fragmentManager, ArrayList<EntityArg> entities, long outlet, int titleId, String photoSufix) {
        this(fragmentManager, entities, outlet, photoSufix);
        // A title id of 0 means no custom title; getItem then uses the getInstance overload
        // without one.
        mTitleId = titleId;
    }

    @Override
    public Fragment getItem(int position) {

        EntityArg startArg = mEntities.get(position);
        // -1 means no outlet; otherwise the outlet is written into the shared EntityArg from the
        // list before the fragment is built.
        if (mOutlet != -1) {
            startArg.setOutlet(mOutlet);
        }
        ContentFragment fragment = null;
        // Target 1 passes true and target 0 passes false to getInstance; any other target throws.
        switch (startArg.getEntityTarget()) {
            case 1:
                if (mTitleId != 0) {
                    fragment = ContentFragment.getInstance(startArg, true,
                            ContentUtils.determineBundleTitle(null, mTitleId), mPhotoSufix);
                } else {
                    fragment = ContentFragment.getInstance(startArg, true, mPhotoSufix);
                }
                break;
            case 0:
                if (mTitleId != 0) {
                    fragment = ContentFragment.getInstance(startArg, false,
                            ContentUtils.determineBundleTitle(null, mTitleId), mPhotoSufix);
                } else {
                    fragment = ContentFragment.getInstance(startArg, false, mPhotoSufix);
                }
                break;
            default:
                throw new IllegalStateException();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mEntities.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int titleId = mEntities.get(position).getEntityTitle();
        // Reads the entity's title as a string resource id through the application context.
        return CoreApplication.getContext().getString(titleId);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so notifyDataSetChanged makes the pager build its pages
        // again with getItem.
        return POSITION_NONE;
    }
}
