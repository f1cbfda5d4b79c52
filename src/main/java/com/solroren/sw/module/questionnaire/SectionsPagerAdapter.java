/*
 * Supplies ViewPager pages for questionnaire sections from a SectionsNavigator. It builds a full
 * view only for the current section and shows a spinner placeholder for other sections that have
 * no cached view. Built views are cached on the Section and reused unless the section is a report.
 * For table sections it picks table or list layout from the count of accessible items, and it
 * remembers list-mode fallbacks in a set shared with the caller. refreshPager marks the current
 * page not ready and notifies the RefreshListener; a background task then touches the current
 * section's items and marks the page ready again, while the last scrolled table position survives
 * state saves and goes to each newly created section view.
 */
package com.solroren.sw.module.questionnaire;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.solroren.sw.corelib.utils.LogHelper;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.SectionItemData;
import com.solroren.sw.module.questionnaire.components.SectionViewCreator;
import com.solroren.sw.module.questionnaire.table_quest.QTableView;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Pager adapter for navigation between sections
 */
public class SectionsPagerAdapter extends PagerAdapter implements QTableView.OnSaveLastScrolledPosition
{
    /**
     * Key of the last scrolled position in the saved pager state
     */
    private static final String BUNDLE_LAST_SCROLLED_POSITION = "BUNDLE_LAST_SCROLLED_POSITION";
    /**
     * Last scrolled row reported by table views through onSavePosition; -1 means none. It is reset
     * by each refreshPager and persisted by saveState.
     */
    private int mLastScrolledPosition = -1;

    private SectionsNavigator mNavigator;
    private Context mContext;
    private QuestionnairePagerFragment.RefreshListener mRefreshListener;
    private QTableView.OnSaveLastDialogDataListener mOnSaveLastDialogDataListener;
    /**
     * Ids of table sections shown in list mode. The set comes from the constructor's caller and is
     * added to here, so once a section falls back to list mode it stays there for as long as the
     * caller keeps the set.
     */
    private HashSet<String> mChangedModesSectionSet;

    /**
     * Must be set through setFilterHolderProvider before a current, uncached section is built,
     * because getSectionView dereferences it.
     */
    private QuestionnairePagerActivity.FilterProvider mFilterProvider;
    SectionItemData mSectionItemData;
    private QTableView.OnContentClick mOnContentClickListener;
    /**
     * False from refreshPager until the background task finishes; exposed through
     * currentPageIsReady.
     */
    private boolean mCurrentPageIsReady;
    /**
     * Result of the last capacity check. A check made with zero items leaves it unchanged, so the
     * value can carry over from an earlier section.
     */
    private boolean mCanStartInTableMode = false;
    private boolean mDisableView;

    public SectionsPagerAdapter(Context context,
                                SectionsNavigator sectionsNavigator,
                                QuestionnairePagerFragment.RefreshListener refreshListener,
                                QTableView.OnSaveLastDialogDataListener onSaveLastDialogDataListener,
                                SectionItemData sectionItemData,
                                boolean disableView,
                                HashSet<String> changedModesSectionSet,
                                QTableView.OnContentClick onContentClick)
    {
        mNavigator = sectionsNavigator;
        mContext = context;
        mRefreshListener = refreshListener;
        mCurrentPageIsReady = true;
        mOnSaveLastDialogDataListener = onSaveLastDialogDataListener;
        mSectionItemData = sectionItemData;
        mDisableView = disableView;
        mChangedModesSectionSet = changedModesSectionSet;
        mOnContentClickListener = onContentClick;
    }

    @Override
    public int getCount()
    {
        // While a refresh is running, the count from before the refresh is reported, so the pager
        // keeps the page count it last saw until the data is ready.
        int count = mNavigator.isRefreshing() ? mNavigator.getPreRefreshCount() : mNavigator.getSectionCount();
        LogHelper.printLogThread("SectionsPagerAdapter getCount, Refreshing = " + mNavigator.isRefreshing()
                + " notif " + mNavigator.didNotNotifyDataSetChanged() + count);

        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        // Only the navigator's current position can get a freshly built view; other positions get
        // a cached view or a placeholder.
        View view = getSectionView(mNavigator.getSection(position), position == mNavigator.getCurrentPos());
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        View view = ((View) object);
        container.removeView(view);
        view.requestFocus();
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(ViewGroup, int)}.
     */
    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        return o.equals(view);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on each
        // notifyDataSetChanged, which is how the update methods below get sections rebuilt.
        return POSITION_NONE;
    }

    /**
     * Builds a centred, blue, indeterminate spinner used as the page for sections that are neither
     * cached nor current.
     */
    private View getFakeView()
    {
        LinearLayout hostView = new LinearLayout(mContext);
        hostView.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(mContext);
        Resources resources = mContext.getResources();
        // 60 dp converted to pixels for the screen density, for example 120 px at density 2.0.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
        ViewGroup.LayoutParams pl = new ViewGroup.LayoutParams(size, size);
        progressBar.setLayoutParams(pl);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(resources.getColor(R.color._color_blue),
                PorterDuff.Mode.SRC_IN);
        hostView.addView(progressBar);
        return hostView;
    }

    /**
     * Refresh pager - regenerates pages
     */
    public void refreshPager()
    {
        LogHelper.printLogThread("SectionsPagerAdapter refreshPager ");
        // The scroll position and ready flag are cleared before the listener is told and the task
        // starts, so currentPageIsReady reads false for the whole refresh.
        mLastScrolledPosition = -1;
        mCurrentPageIsReady = false;
        mRefreshListener.onRefreshStart();
        new AsyncItemLoad(this).execute();
    }

    private View getSectionView(Section section, boolean isCurrent)
    {
        View return_viw = section.getCashedView();
        // A cached view is reused unless the section is a report; a report's view is rebuilt when
        // it is current and replaced by a placeholder otherwise.
        if (return_viw != null && !section.isReport())
        {
            // For a reused current view only the table-mode flag is refreshed, here from the full
            // item count rather than the accessible count.
            if (isCurrent)
                checkPossibilityToStartInTableMode(section.getItemList().size());
        } else if (isCurrent)
        {
            // 1 - table mode allowed, 0 - list mode
            int viewMode;
            if (section.isTable())
            {
                // Example: with maxFieldCount 20 and 25 accessible items the flag becomes false.
                // The section id is then added to the set and the section opens in list mode, and
                // it stays in list mode on later builds because its id is found in the set.
                checkPossibilityToStartInTableMode(countAccessibleSectionItems(section));
                if (!mChangedModesSectionSet.contains(section.getId()))
                {
                    if (mCanStartInTableMode)
                    {
                        viewMode = 1;
                    } else
                    {
                        mChangedModesSectionSet.add(section.getId());
                        viewMode = 0;
                    }
                } else
                {
                    viewMode = 0;
                }
            } else
            {
                // Non-table sections always use mode 1.
                viewMode = 1;
            }

            int boTypeId = section.getBOType();
            // The data set is requeried with the chosen mode and filters before the view is
            // created, and the new view is cached on the section so later calls reuse it.
            section.requeryDataSet(viewMode, mFilterProvider.getFilterHolder(boTypeId)
                    , mFilterProvider.getHeaderFilterHolder(section.getId()));
            // Only business object types above zero get the getUPLOlIdFilter list; all others get
            // an empty list.
            ArrayList<Integer> filterUPLIds = (boTypeId > 0) ? mFilterProvider.getUPLOlIdFilter() : new ArrayList<>();

            // This adapter is passed as the scroll-position listener, together with the last saved
            // position to restore.
            View viewGroup = SectionViewCreator.create(mContext, section,
                    mOnSaveLastDialogDataListener, mSectionItemData, mDisableView, viewMode, filterUPLIds,
                    this, mLastScrolledPosition, mOnContentClickListener);
            section.cashView(viewGroup);
            return_viw = viewGroup;
        } else
        {
            // Since every page is re-instantiated on notifyDataSetChanged, a placeholder is
            // replaced by a real view once its section is instantiated as the current one.
            return_viw = getFakeView();
        }
        // The web-page check runs whenever the current page is instantiated, cached or not, so a
        // web-page section starts the BI tool each time.
        if (isCurrent)
            checkForWebPage(section);

        return return_viw;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
        // Only the scroll position is read back from the Bundle written by saveState. The class
        // loader is set first so the bundle unpacks with the caller's loader.
        if (state != null)
        {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            mLastScrolledPosition = bundle.getInt(BUNDLE_LAST_SCROLLED_POSITION);
        } else
            super.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState()
    {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_LAST_SCROLLED_POSITION, mLastScrolledPosition);
        return bundle;
    }

    public void setFilterHolderProvider(QuestionnairePagerActivity.FilterProvider provider)
    {
        mFilterProvider = provider;
    }

    /**
     * update current section
     */
    void updateCurrent()
    {
        // Dropping the cached view makes getSectionView rebuild the current section during the
        // re-instantiation that notifyDataSetChanged triggers.
        Section currentSection = mNavigator.getCurrentSection();
        currentSection.cashView(null);
        notifyDataSetChanged();
    }

    /**
     * update all sections
     */
    void updateAll()
    {
        mNavigator.updateAll();
        notifyDataSetChanged();
    }

    /**
     * update IR Pages
     */
    void updatePages(String filterSectionId)
    {
        mNavigator.updateIRPages(filterSectionId);
        notifyDataSetChanged();
    }

    public boolean isListMode()
    {
        // True when the current section has fallen back to list mode, that is, when its id is in
        // the shared set.
        return mChangedModesSectionSet.contains(mNavigator.getCurrentSection().getId());
    }

    private void checkPossibilityToStartInTableMode(int needCountModels)
    {
        // A count of zero leaves the flag as it was. Otherwise table mode is possible when the
        // count does not exceed maxFieldCount, so 15 items with a maximum of 20 gives true.
        if (needCountModels != 0)
            mCanStartInTableMode = QuestionnaireUtils.maxFieldCount() >= needCountModels;
    }

    private void checkForWebPage(Section section)
    {
        if (section.isWebPage())
        {
            BiToolHelper biToolHelper = new BiToolHelper();
            biToolHelper.startBiTool(mContext, section.getUrl());
        }
    }

    private int countAccessibleSectionItems(Section section)
    {
        List<SectionItem> itemList = section.getItemList();
        int resultSize = 0;
        // Inaccessible items are not counted toward the table-mode limit.
        for (int i = 0; i < itemList.size(); i++)
        {
            if (itemList.get(i).isAccessible())
                ++resultSize;
        }
        return resultSize;
    }

    public boolean getCanStartInTableMode()
    {
        return mCanStartInTableMode;
    }

    public void resetCurrentPage()
    {
        // Every non-null section has its data set refreshed; resetSectionItems receives true for
        // all sections except the current one.
        int secCount = mNavigator.getSectionCount();
        int sectionPos = mNavigator.getCurrentPos();

        for (int i = 0; i < secCount; i++)
        {
            Section section = mNavigator.getSection(i);
            if (section != null)
            {
                section.refreshDataSet();
                section.resetSectionItems(sectionPos != i);
            }
        }
        notifyDataSetChanged();
    }

    public void updateItemWithContent(String responseId)
    {
        SectionItem item = mNavigator.getCurrentSection().getItem(responseId);
        // Re-applies the item's own string value through setValueFromObservable, or null when the
        // item holds no value. An unknown response id is ignored.
        if (item != null)
            item.setValueFromObservable(item.getValue() != null ? item.getValue().getStrValue() : null);
    }

    public boolean currentPageIsReady()
    {
        return mCurrentPageIsReady;
    }

    @Override
    public void onSavePosition(int position)
    {
        // Called by table views with their scroll position. The value is stored for saveState and
        // passed to views built afterwards.
        mLastScrolledPosition = position;
    }

    /**
     * Started by refreshPager. It holds the adapter only weakly, and both callbacks skip their
     * work once the adapter has been collected.
     */
    private static class AsyncItemLoad extends AsyncTask<Void, Void, Void>
    {
        private WeakReference<SectionsPagerAdapter> mPagerAdapter;

        public AsyncItemLoad(SectionsPagerAdapter pagerAdapter)
        {
            mPagerAdapter = new WeakReference<>(pagerAdapter);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            SectionsPagerAdapter localAdapter = mPagerAdapter.get();
            if (localAdapter != null)
            {
                // The current section's item list is fetched on the background thread; the
                // returned list itself is not used.
                localAdapter.mNavigator.getCurrentSection().getItemList();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            LogHelper.printLogThread("AsyncItemLoad onPostExecute ");
            SectionsPagerAdapter localAdapter = mPagerAdapter.get();
            if (localAdapter != null)
            {
                // On the UI thread the page is marked ready and the listener is told the refresh
                // has ended.
                localAdapter.mCurrentPageIsReady = true;
                localAdapter.mRefreshListener.onRefreshEnd();
            }
        }
    }
}
