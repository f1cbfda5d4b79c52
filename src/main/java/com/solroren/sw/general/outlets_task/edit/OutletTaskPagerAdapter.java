/*
 * Supplies the pages of a ViewPager for editing an outlet task, choosing one, two or four pages at
 * construction from the two flags. Each page is a fragment registered in the FragmentManager under
 * its tag, and its title and class come from parallel arrays at the same index. instantiateItem
 * and destroyItem queue add, attach and detach on one shared pending transaction, which
 * finishUpdate commits and flushes. setPrimaryItem tracks the page in front and switches menu
 * visibility and the user-visible hint, and pages detached earlier are reattached by tag instead
 * of being rebuilt.
 */
package com.solroren.sw.general.outlets_task.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets_task.activity_types.ActivityTypesFragment;
import com.solroren.sw.general.outlets_task.edit.requisite.RequisiteFragment;
import com.solroren.sw.general.outlets_task.edit.subjects.SubjectsTypesFragment;
import com.solroren.sw.general.outlets_task.edit.user_types.UserTypesFragment;

import java.util.ArrayList;

public class OutletTaskPagerAdapter extends PagerAdapter {

    /**
     * These indices hold in the four-page layout; in the two-page layout index 1 is the users
     * page, and in requisite-only mode only index 0 exists.
     */
    public static final int PAGE_REQUISITE_POSITION = 0;
    public static final int PAGE_SUBJECTS_POSITION = 1;

    /**
     * The tags double as FragmentManager tags used to find an existing page fragment, so each must
     * be unique within this adapter's manager.
     */
    public static final String PAGE_TAG_REQUISITE = "PAGE_TAG_REQUISITE";
    public static final String PAGE_TAG_SUBJECTS = "PAGE_TAG_SUBJECTS";
    public static final String PAGE_TAG_USERS = "PAGE_TAG_USERS";
    public static final String PAGE_TAG_ACT_TYPES = "PAGE_TAG_ACT_TYPES";

    private final FragmentManager mFragmentManager;
    private Context mContext;
    /**
     * Pending transaction shared by all instantiateItem and destroyItem calls of one update pass;
     * it is null between passes.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * Page last reported by setPrimaryItem, used so every other page keeps its menu and visible
     * hint off.
     */
    private Fragment mCurrentPrimaryItem = null;
    /**
     * PAGES_TAGS, PAGES_TITLES and PAGES_TYPES are parallel: index i in all three describes page
     * i, so they must keep the same length and order.
     */
    private String[] PAGES_TAGS;
    private int[] PAGES_TITLES;
    private ArrayList<Class<? extends Fragment>> PAGES_TYPES;

    private final boolean mShowSubjects;

    public OutletTaskPagerAdapter(Context context, FragmentManager fm, boolean showSubjects, boolean isRequisiteOnly)
    {
        mContext = context;
        mFragmentManager = fm;
        mShowSubjects = showSubjects;

        // isRequisiteOnly wins over showSubjects: with both true there is one page, although
        // showSubjects() still returns true.
        if (isRequisiteOnly){
            /** Only Requisite page is available */
            PAGES_TAGS = new String[]{
                    PAGE_TAG_REQUISITE
            };

            PAGES_TITLES = new int[]{
                    R.string.label_outlet_task_requisite
            };

            PAGES_TYPES = new ArrayList<Class<? extends Fragment>>(1);
            PAGES_TYPES.add(RequisiteFragment.class);

        } else if (mShowSubjects) {
            /** 4 pages available */
            PAGES_TAGS = new String[] {
                    PAGE_TAG_REQUISITE,
                    PAGE_TAG_SUBJECTS,
                    PAGE_TAG_USERS,
                    PAGE_TAG_ACT_TYPES,
            };

            PAGES_TITLES = new int[]{
                    R.string.label_outlet_task_requisite,
                    R.string.label_outlet_task_subjects,
                    R.string.label_outlet_task_users,
                    R.string.label_outlet_task_activity_types,
            };

            PAGES_TYPES = new ArrayList<Class<? extends Fragment>>(4);
            PAGES_TYPES.add(RequisiteFragment.class);
            PAGES_TYPES.add(SubjectsTypesFragment.class);

            PAGES_TYPES.add(UserTypesFragment.class);
            PAGES_TYPES.add(ActivityTypesFragment.class);

        } else {
            // Two pages: requisite at 0 and users at 1.
            PAGES_TAGS = new String[] {
                    PAGE_TAG_REQUISITE,
                    PAGE_TAG_USERS,
            };

            PAGES_TITLES = new int[] {
                    R.string.label_outlet_task_requisite,
                    R.string.label_outlet_task_users,
            };

            PAGES_TYPES = new ArrayList<Class<? extends Fragment>>(2);
            PAGES_TYPES.add(RequisiteFragment.class);
            PAGES_TYPES.add(UserTypesFragment.class);
        }
    }


    @Override
    public int getCount() {
        // For example 4 when subjects are shown, 2 without them and 1 in requisite-only mode.
        return PAGES_TAGS.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The transaction is opened lazily on the first call of a pass and committed in
        // finishUpdate.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final String tag = PAGES_TAGS[position];

        // A fragment detached by destroyItem stays in the manager under its tag, so it is
        // reattached with its state instead of being created again.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createPageFragment(position);
            // The fragment is added into the pager's container id, so the container must have an
            // id.
            mCurTransaction.add(container.getId(), fragment, tag);
        } else {
            mCurTransaction.attach(fragment);
        }
        // New or reattached pages start with menu and user-visible hint off unless they are
        // already primary; setPrimaryItem turns them on.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(PAGES_TITLES[position]);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach rather than remove: the view is torn down but the fragment stays under its tag
        // for instantiateItem to find.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acting only on a change keeps repeated calls for the same page from toggling anything.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss does not throw if the host state was already saved, and
            // executePendingTransactions then runs the queued add, attach and detach at once so
            // page views exist when the pager matches them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the fragment itself, identified by its root view.
        return ((Fragment) object).getView() == view;
    }

    public boolean showSubjects() {
        return mShowSubjects;
    }

    /**
     * Instantiates the class at this position through its public no-argument constructor; any
     * exception leaves the result null.
     */
    public Fragment createPageFragment(int position){

        Fragment result = null;

        try
        {
            result = PAGES_TYPES.get(position).newInstance();
        }catch (Exception ignore)
        {
        }

        return result;
    }
}
