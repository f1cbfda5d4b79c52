/*
 * Supplies the two pages of the templates/comments ViewPager: page 0 is a TemplatesFragment and
 * any other position is a CommentsFragment for the stored outlet id. Tab titles are read from
 * string resources with their first letter upper-cased.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.SWE.R;

public class TemplateAndCommentPagerAdapter extends FragmentPagerAdapter {
    private long mOutletId;
    private Context mContext;

    /**
     * Include ViewPager with Templates and Comments
     */
    public TemplateAndCommentPagerAdapter(Context mContext, FragmentManager fm, long OutletId) {
        super(fm);
        this.mContext = mContext;
        this.mOutletId = OutletId;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the comments page, and getCount limits positions to 0
        // and 1.
        if (position == 0) {
            return new TemplatesFragment();
        } else {
            return new CommentsFragment(mOutletId);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // Upper-cases only the first character and appends the rest, so a lower-case title
                // gains a capital first letter; the resource string must be non-empty for
                // substring(0, 1).
                return mContext.getResources().getString(R.string.title_templates_name).substring(0, 1).toUpperCase() + mContext.getResources().getString(R.string.title_templates_name).substring(1);
            case 1:
                return mContext.getResources().getString(R.string.title_comments_name).substring(0, 1).toUpperCase() + mContext.getResources().getString(R.string.title_comments_name).substring(1);
        }
        // Returned for positions outside 0 and 1.
        return null;
    }
}
