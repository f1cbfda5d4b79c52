/*
 * Shows a two-tab sync screen: a settings page (QueueSyncFragment) and a tasks page
 * (QueueSyncStatusFragment). getInstance stores two flags in the arguments, and onCreate reads
 * them from there on first creation or from saved state afterwards. onCreateView hides the
 * activity's action bar, inflates the pager layout and builds the tabs. A hand-written
 * PagerAdapter adds the page fragments to this fragment's child fragment manager under fixed tags, reuses
 * them by tag, and gives each new page the argument bundle stored under the same tag.
 * QueueSyncPageCallBack is a ViewModel that carries one observable string.
 */
package com.solroren.sw.module.synchronization.queue_sync;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment.QueueSyncFragment;
import com.solroren.sw.module.synchronization.queue_sync.sync_status.QueueSyncStatusFragment;

import java.util.HashMap;

public class QueueSyncPagerFragment extends ToolbarFragment {
    public static final String TAG = "queue_sync.QueueSyncPagerFragment";
    private static final String START_FROM_DB_MANAGER_KEY = "start_from_database_manager";
    private static final String SHOW_TASKS_PAGE_KEY = "show_tasks_page";
    private boolean mStartFromDbManager;
    private boolean mShowTasksPage;

    /**
     * Both flags go into the arguments bundle because the framework recreates fragments through
     * the no-arg constructor and keeps only their arguments.
     */
    public static QueueSyncPagerFragment getInstance(boolean startFromDbManager, boolean showTasksPage) {
        QueueSyncPagerFragment frg = new QueueSyncPagerFragment();
        Bundle args = new Bundle();
        args.putBoolean(START_FROM_DB_MANAGER_KEY, startFromDbManager);
        args.putBoolean(SHOW_TASKS_PAGE_KEY, showTasksPage);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_sync_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        // Precondition: the fragment must be made through getInstance, because otherwise
        // getArguments() returns null here on first creation. On recreation the flags come back
        // from the bundle written by onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            mStartFromDbManager = getArguments().getBoolean(START_FROM_DB_MANAGER_KEY);
            mShowTasksPage = getArguments().getBoolean(SHOW_TASKS_PAGE_KEY);
        } else {
            mStartFromDbManager = savedInstanceState.getBoolean(START_FROM_DB_MANAGER_KEY);
            mShowTasksPage = savedInstanceState.getBoolean(SHOW_TASKS_PAGE_KEY);
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout fragmentLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, fragmentLayout, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();

        mFragmentToolbar.setTitle(R.string.label_sync_title);

        // The view is inflated without attaching so the tabs can be built first; it is added to
        // the container explicitly afterwards.
        View view = inflater.inflate(R.layout.frg_queue_sync_pager, fragmentLayout, false);
        initTabs(view);
        fragmentLayout.addView(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(START_FROM_DB_MANAGER_KEY, mStartFromDbManager);
        outState.putBoolean(SHOW_TASKS_PAGE_KEY, mShowTasksPage);
        super.onSaveInstanceState(outState);
    }

    private void initTabs(View view) {
        // The child fragment manager is used, so page fragments belong to this fragment and follow
        // its view, and instantiateItem can find them by tag after recreation.
        QueueSyncPagerAdapter adapter = new QueueSyncPagerAdapter(getContext(), getChildFragmentManager());
        // These keys must equal the tags in PAGES, because instantiateItem looks up mArgs by
        // Page.tag; with a mismatched key the page gets no arguments.
        adapter.putArgsToPage("queue_sync.QueueSyncFragment", QueueSyncFragment.getArgs(mStartFromDbManager));
        adapter.putArgsToPage("com.solroren.sw.module.synchronization.queue_sync.QueueSyncTasksFragment.TAG", QueueSyncStatusFragment.getArgs(mStartFromDbManager));

        TabLayout tabLayout = view.findViewById(R.id.frg_queue_sync_pager_tab_layout);
        // One tab is added per page, in PAGES order, so each tab index equals its pager position.
        for (int i = 0; i < adapter.getCount(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(adapter.getPageTitle(i)));
        }

        ViewPager viewPager = view.findViewById(R.id.frg_queue_sync_pager_sync_viewpager);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        // Swiping the pager selects the matching tab; the listener below does the reverse, so a
        // tap on a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Position 1 is the tasks page by PAGES order; without the flag the pager stays on
        // position 0, the settings page.
        if (mShowTasksPage) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Does its own fragment transactions: adds and removes queued during one pager update pass
     * collect in mCurTransaction and are committed together in finishUpdate.
     */
    private static class QueueSyncPagerAdapter extends PagerAdapter {
        /**
         * Array order fixes each page's position and its tab order.
         */
        private static final Page[] PAGES = {
                new Page(QueueSyncFragment.class, R.string.label_sync_settings, "queue_sync.QueueSyncFragment"),
                new Page(QueueSyncStatusFragment.class, R.string.label_sync_tasks, "com.solroren.sw.module.synchronization.queue_sync.QueueSyncTasksFragment.TAG")
        };

        private HashMap<String, Bundle> mArgs;
        private FragmentTransaction mCurTransaction = null;
        private FragmentManager mFragmentManager;
        private Context mContext;

        public QueueSyncPagerAdapter(Context context, FragmentManager fragmentManager) {
            this.mArgs = new HashMap<>();
            this.mFragmentManager = fragmentManager;
            mContext = context;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Page page = PAGES[position];
            String tag = page.tag;

            // If a fragment with this tag already exists, for example after the activity was
            // recreated, it is returned as it is, with no new add and no new arguments.
            Fragment fragment = mFragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                try {
                    // Reflective creation needs a public no-arg constructor on the page class.
                    fragment = page.type.newInstance();
                    try {
                        Bundle bundle = mArgs.get(tag);
                        if (bundle != null) {
                            fragment.setArguments(bundle);
                        }
                    } catch (Exception ignore) {
                    }
                } catch (Exception e) {
                }
                // The transaction is started lazily so that all adds and removes in one update
                // pass share it.
                if (mCurTransaction == null) {
                    mCurTransaction = mFragmentManager.beginTransaction();
                }
                mCurTransaction.add(container.getId(), fragment, tag);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page object is the fragment itself, so a view matches when it is that fragment's
            // root view; this only holds after finishUpdate has committed the add.
            return ((Fragment) object).getView() == view;
        }

        @SuppressWarnings("Duplicates")
        @Override
        public void finishUpdate(ViewGroup container) {
            if (mCurTransaction != null) {
                // The commit runs synchronously so page views exist before the pager checks
                // isViewFromObject, and it does not throw if state was already saved. The field is
                // then cleared so the next pass starts a new transaction.
                mCurTransaction.commitNowAllowingStateLoss();
                mCurTransaction = null;
            }
        }

        @SuppressWarnings("Duplicates")
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;

            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            // Once this removal is committed, the tag is no longer found, so returning to the page
            // creates a new fragment with the bundle from mArgs.
            mCurTransaction.remove(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from the page's string resource, which is why the adapter keeps a
            // Context.
            return mContext.getString(PAGES[position].tittle);
        }

        /**
         * A second call with the same tag replaces the earlier bundle. It only affects pages that
         * have not been created yet.
         */
        public void putArgsToPage(String pageTag, Bundle args) {
            mArgs.put(pageTag, args);
        }
    }

    /**
     * Links a page's fragment class, title string resource and fragment tag.
     */
    private static class Page {
        public int tittle;
        public Class<? extends Fragment> type;
        public String tag;

        Page(Class<? extends Fragment> type, int tittle, String tag) {
            this.tittle = tittle;
            this.type = type;
            this.tag = tag;
        }
    }

    /**
     * Exposes its MutableLiveData directly, so any holder of the same ViewModel instance can both
     * set and observe the string.
     */
    public static class QueueSyncPageCallBack extends ViewModel {
        private MutableLiveData<String> mDbNameObs = new MutableLiveData<>();

        public MutableLiveData<String> getDbNameObs() {
            return mDbNameObs;
        }
    }
}
