/*
 * Base fragment that wraps a subclass's content in a shared layout. The layout holds a toolbar
 * with search, sort and filter buttons, an internet-availability indicator group, and a header
 * area that slides away as a list scrolls. onCreate builds the three helpers from the saved state.
 * onCreateView picks which toolbar to drive (its own, a parent fragment's or the activity's) and
 * lets the subclass fill a frame, and onCreateOptionsMenu rebuilds the common menu on that toolbar
 * each time it runs. Subclasses change behaviour by overriding protected hooks that by default
 * return null, a fixed value or do nothing, while onResume and onPause pair the registration of a
 * receiver that recolours the indicators.
 */
package com.solroren.sw.corelib.ui.toolbar;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.DatabaseClosedException;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.service.InternetCheckService;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterValidateCallback;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchHelper;
import com.solroren.sw.corelib.ui.toolbar.sort.ISortListener;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment is its own listener for toolbar clicks, search expand and collapse, and the helper
 * callbacks, so the helpers call back into the overridable methods below.
 */
public abstract class ToolbarFragment extends Fragment implements Toolbar.OnMenuItemClickListener,
        ISearchListener, ISortListener, IFilterListener, IFilterValidateCallback, MenuItem.OnActionExpandListener {

    private static final String EXTRA_USE_NAVIGATION_DRAWER = "EXTRA_USE_NAVIGATION_DRAWER";
    private static final String EXTRA_IS_IN_PAGER = "EXTRA_IS_IN_PAGER";
    /**
     * Panel values are bit flags combined with OR, so TOOLBAR_PANEL_ALL is 1|2|4 = 7, and
     * getAllowedBtns returns such a mask.
     */
    protected static final int TOOLBAR_PANEL_NOTHING = 0;
    protected static final int TOOLBAR_PANEL_SEARCH = 1;
    protected static final int TOOLBAR_PANEL_SORT = 2;
    protected static final int TOOLBAR_PANEL_FILTER = 4;
    protected static final int TOOLBAR_PANEL_ALL = TOOLBAR_PANEL_SEARCH | TOOLBAR_PANEL_SORT | TOOLBAR_PANEL_FILTER;

    protected static final int TOOLBAR_USE_LOCAL = 0;
    protected static final int TOOLBAR_USE_PARENT_FRAGMENT = 1;
    protected static final int TOOLBAR_USE_ACTIVITY = 2;

    protected LinearLayout mScrollContainer;
    protected Toolbar mFragmentToolbar;
    protected SearchHelper mSearchHelper;
    protected SortHelper mSortHelper;
    protected FilterHelper mFilterHelper;

    /**
     * Must be set through setUseNavigationDrawer before onCreate runs, where it forces the
     * activity toolbar; after recreation it is read back from the saved state instead.
     */
    protected boolean mUseNavigationDrawer;
    private boolean mIsInPager;
    /**
     * When true, the sort menu item is hidden but the sort helper is still initialised, so
     * sortItems can still open the popup.
     */
    private boolean mSortInTableHeader = false;

    /**
     * Subclasses set this before the view and menu are built; when false, no common menu items are
     * inflated, the filter helper is not bound to the drawer panel and canOpenFilter returns
     * false.
     */
    protected boolean mShowCommonMenuToolbar = true;
    protected boolean mShowNavigationBack = false;
    /**
     * Pixels at the bottom of the scroll container that stay on screen when auto-hide slides it
     * up; with 0 the whole container slides out.
     */
    protected int mUnScrollableHeight = 0;

    /**
     * The indicator group and its two indicator views from the inflated layout; the group's
     * visibility decides whether onResume registers the receiver.
     */
    protected View mFragTollbarGroup;
    protected View mFragInetAllAvailanility;
    protected View mFragInetServiceContentAvailanility;
    /**
     * One event object is reused for every lifecycle call, and each call overwrites its
     * properties.
     */
    protected ToolbarFrgEvent mFragmentEvent = new ToolbarFrgEvent();

    /**
     * Orientation and tablet flag are captured once in onCreate, so they reflect the configuration
     * at creation time.
     */
    private int mOrientation;
    private boolean mIsTablet;
    /**
     * Reset on each view creation so setupAutoHide runs exactly once per view, in the first
     * onResume after it.
     */
    private boolean mIsPositionSetup;
    protected boolean mIsTimingEnabled;

    /**
     * Defines how you use toolbar
     * 0 - TOOLBAR_USE_LOCAL use local toolbar
     * 1 - TOOLBAR_USE_PARENT_FRAGMENT use toolbar from parent fragment
     * 2 - TOOLBAR_USE_ACTIVITY use toolbar from activity
     */
    protected int mToolbarUseMode = TOOLBAR_USE_LOCAL;

    /**
     * Checks that every bit of the requested button is in the mask; with allowed mask SEARCH|SORT
     * = 3, FILTER gives 3 & 4 = 0 and is refused, while SORT gives 3 & 2 = 2 and is allowed.
     */
    protected boolean isAllowedToolbarButton(int listToolbarBtn) {
        int allowedBtns = getAllowedBtns();
        return (allowedBtns & listToolbarBtn) == listToolbarBtn || allowedBtns == TOOLBAR_PANEL_ALL;
    }

    protected String getCurrentActivityId() {
        return null;
    }

    protected String getActivityNotifyFilter() {
        return null;
    }

    protected int getAllowedBtns() {
        return TOOLBAR_PANEL_ALL;
    }

    protected ArrayList<SortHelper.SortModel> getSortList() {
        return mSortHelper.getDefSortList();
    }

    protected int getSelectedSortId() {
        return SortHelper.SORT_DEFAULT;
    }

    protected String getLastSearchQuery() {
        return null;
    }

    /**
     * A null return makes onStart skip the tracker call.
     */
    public abstract Integer getFragmentNameId();

    /**
     * Identifier passed to the filter helper to build and initialise its filter list; null by
     * default.
     */
    protected String getFormUIID() {
        return null;
    }

    /**
     * A non-null view is attached to the activity in onCreateView if it has no parent, and is slid
     * out and back by the auto-hide animations.
     */
    protected View getFABView() {
        return null;
    }

    /**
     * Hook where the subclass inflates its content into the shared frame; it is called from the
     * final onCreateView after the toolbar has been chosen.
     */
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
    }

    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Returning a list makes setupAutoHide add a spacer header and the auto-hide scroll listener
     * to it; null makes it offset the frame with a margin instead.
     */
    protected ListView getListView() {
        return null;
    }

    @Override
    public String getFilterSqlExpression() {
        return null;
    }

    protected boolean isLandscape() {
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isTablet() {
        return mIsTablet;
    }

    protected SortHelper.SortModel getSort() {
        return mSortHelper.getSort();
    }

    protected int getGamificationNotifyMode() {
        return 0;
    }

    protected void startCollectInfo(HashMap<String, String> info) {
    }

    protected boolean getAllowDeepTrack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu, which is where the toolbar menu is
        // rebuilt.
        setHasOptionsMenu(true);
        fetchDeviceSpecific();
        // Each helper restores its own state from the bundle, which is null on first creation.
        mSearchHelper = new SearchHelper(savedInstanceState);
        mSortHelper = new SortHelper(savedInstanceState);
        mFilterHelper = new FilterHelper(savedInstanceState);
        mIsTimingEnabled = TimingsController.isVisitTimingEnabled();

        if (savedInstanceState != null) {
            mUseNavigationDrawer = savedInstanceState.getBoolean(EXTRA_USE_NAVIGATION_DRAWER);
            mIsInPager = savedInstanceState.getBoolean(EXTRA_IS_IN_PAGER);
        }

        // A navigation drawer forces the activity toolbar, overriding any mode a subclass set, and
        // this must happen before onCreateView reads the mode.
        if (mUseNavigationDrawer) {
            mToolbarUseMode = TOOLBAR_USE_ACTIVITY;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.c_toolbar_fragment, container, false);

        mScrollContainer = layout.findViewById(R.id.fragment_scroll_container);
        mFragmentToolbar = layout.findViewById(R.id.fragment_toolbar);
        // Done before the switch because hideInetAvailabilityView, used there, needs
        // mFragTollbarGroup.
        initInetToolbarFrGroup(layout);

        // In TOOLBAR_USE_LOCAL mode the inflated toolbar is kept as is.
        switch (mToolbarUseMode) {
            case TOOLBAR_USE_PARENT_FRAGMENT:
                ToolbarFragment parentFragment = (ToolbarFragment) getParentFragment();
                // Without a parent fragment the local toolbar stays in use; the cast requires the
                // parent to be a ToolbarFragment.
                if (parentFragment != null) {
                    mFragmentToolbar.setVisibility(View.GONE);
                    hideInetAvailabilityView();
                    // From here on menu and navigation changes go to the parent's toolbar, while
                    // the local toolbar and indicator group stay hidden.
                    mFragmentToolbar = parentFragment.mFragmentToolbar;
                }
                break;
            case TOOLBAR_USE_ACTIVITY:
                mFragmentToolbar.setVisibility(View.GONE);
                hideInetAvailabilityView();
                mFragmentToolbar = getToolbarActivity().mActivityToolbar;
                break;
        }

        // With a drawer the activity owns the navigation icon, so it is left alone; otherwise
        // turning back navigation off clears both listener and icon, including on a shared
        // toolbar.
        if (!mUseNavigationDrawer) {
            mFragmentToolbar.setNavigationOnClickListener(mShowNavigationBack ? mNavigationBackListener : null);
            mFragmentToolbar.setNavigationIcon(mShowNavigationBack
                    ? getResources().getDrawable(R.drawable.c__ic_ab_home_as_up)
                    : null);
        }

        if (mShowCommonMenuToolbar) {
            // The filter panel lives in the activity's drawer, not in the fragment layout.
            FrameLayout mDrawerLayoutFilter = getToolbarActivity().findViewById(R.id.drawer_layout_filter_panel);
            mFilterHelper.initHelper(mDrawerLayoutFilter);
        }

        onCreateView(inflater, (FrameLayout) layout.findViewById(R.id.fragment_frame_layout), savedInstanceState);
        View fabView = getFABView();
        // The parent check keeps a FAB view that already sits in a hierarchy from being attached
        // again.
        if (fabView != null && fabView.getParent() == null) {
            getToolbarActivity().initFAB(fabView);
        }
        mIsPositionSetup = false;
        // Runs after the subclass content is added so those views also clear search focus on
        // touch; any touch listener already set on them is replaced.
        setTouchListener(layout);

        // When the activity already shows its own indicator group, the fragment's copy is hidden
        // so only one is visible.
        if ((getToolbarActivity().mTollbarGroup.getVisibility() == View.VISIBLE)
                && (getToolbarActivity().mTollbarGroup != mFragTollbarGroup)) {
            hideInetAvailabilityView();
        }

        return layout;
    }

    private void initInetToolbarFrGroup(View layout) {
        mFragTollbarGroup = layout.findViewById(R.id.fragment_toolbar_group);
        mFragInetAllAvailanility = layout.findViewById(R.id.inet_all_fr);
        mFragInetServiceContentAvailanility = layout.findViewById(R.id.inet_service_content_fr);
        // A negative preference value turns the indicators off; otherwise the group is shown and
        // coloured only when the service instance exists, and is left as inflated if it does not.
        if (UserPrefs.getObj().DISPLAY_COMMUNICATION_INDICATORS.get() < 0) {
            hideInetAvailabilityView();
        } else {
            InternetCheckService internetCheckService = InternetCheckService.getIntance();
            if (internetCheckService != null) {
                showInetAvailabilityView();
                setInetAvailibilityIndicator(internetCheckService.isIndicatorInactive(), internetCheckService.isSyncServerAvailable(),
                        internetCheckService.isServiceContentReachable());
            }
        }
    }

    public void setUseNavigationDrawer(boolean mUseNavigationDrawer) {
        this.mUseNavigationDrawer = mUseNavigationDrawer;
    }

    @Override
    public void onStart() {
        super.onStart();
        mFragmentEvent.onStart(this);

        Integer fragmentNameId = getFragmentNameId();

        if (fragmentNameId != null) {
            // The English-locale string is used so the tracked name does not change with the UI
            // language.
            String activityName = Utils.getStringInEnglishLocale(fragmentNameId, getActivity());
            SalesWorksTracker.getInstance(getContext()).activityStart(activityName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        startTrack();

        // Existing filters are handed to reinitFilters so a subclass can reapply them when it
        // returns to the foreground.
        if (mFilterHelper != null) {
            if (mFilterHelper.getFilters() != null) {
                reinitFilters(mFilterHelper.getFilters());
            }
            mFilterHelper.onResume();
        }

        if (!mIsPositionSetup) {
            setupAutoHide(getView());
            mIsPositionSetup = true;
        }

        // The receiver is unregistered in onPause, so the colours are refreshed here to pick up
        // changes missed while paused.
        if (mFragTollbarGroup.getVisibility() == View.VISIBLE) {
            InternetCheckService internetCheckService = InternetCheckService.getIntance();
            if (internetCheckService != null) {
                registerBroadcastReceiver();
                setInetAvailibilityIndicator(internetCheckService.isIndicatorInactive(), internetCheckService.isSyncServerAvailable(),
                        internetCheckService.isServiceContentReachable());
            }
        }
    }

    protected void startTrack() {
        // With a null id nothing is posted; otherwise startCollectInfo may fill the map before the
        // post. getCurrentActivityId is called twice, so it should return the same value both
        // times.
        boolean hasTrackedActivityId = getCurrentActivityId() != null;

        if (hasTrackedActivityId) {
            HashMap<String, String> info = new HashMap<>();
            startCollectInfo(info);
            ModuleManager.Gamification.ChangeActivity.post(
                    getCurrentActivityId(),
                    getActivityNotifyFilter(),
                    getGamificationNotifyMode(),
                    info);
        }
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Marks search as selected, tells the filter helper to restore the custom filter, and
        // invalidates the menu so onCreateOptionsMenu rebuilds it; returning true lets the expand
        // go ahead.
        mSearchHelper.setSearchSelected(true);
        if (mFilterHelper != null) {
            mFilterHelper.setRestoreCustomFilter(true);
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Returning true lets the collapse go ahead after the menu is invalidated for rebuilding.
        mSearchHelper.setSearchSelected(false);
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (mFragmentToolbar != null) {
            // The toolbar may be shared with a parent fragment or the activity, so its items are
            // cleared and rebuilt on every invalidate.
            mFragmentToolbar.getMenu().clear();

            if (mShowCommonMenuToolbar) {
                mFragmentToolbar.inflateMenu(R.menu.c_common_toolbar_menu);

                Menu toolbarMenu = mFragmentToolbar.getMenu();
                MenuItem searchItem = toolbarMenu.findItem(R.id.menu_search);

                if (isAllowedToolbarButton(TOOLBAR_PANEL_SEARCH)) {
                    // The search helper receives the last query and the pager flag each time the
                    // menu is built.
                    mSearchHelper.initHelper(mFragmentToolbar, this, getLastSearchQuery(), mIsInPager);
                    searchItem.setVisible(true);
                    searchItem.setOnActionExpandListener(this);
                } else {
                    searchItem.setVisible(false);
                }

                if (isAllowedToolbarButton(TOOLBAR_PANEL_SORT)) {
                    mSortHelper.initHelper(mFragmentToolbar, this, getSortList(), getSelectedSortId(), getSortView());
                    toolbarMenu.findItem(R.id.menu_sort).setVisible(true);

                    // In supervisor mode the sort item is shown as an action when there is room.
                    if (Preferences.getObj().getMMMode().equals(MobileModuleMode.Supervisor)) {
                        toolbarMenu.findItem(R.id.menu_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                    // The item is hidden only after the helper was initialised, so the sort popup
                    // still works from a table header.
                    if (mSortInTableHeader) {
                        toolbarMenu.findItem(R.id.menu_sort).setVisible(false);
                    }
                } else {
                    toolbarMenu.findItem(R.id.menu_sort).setVisible(false);
                }

                if (isAllowedToolbarButton(TOOLBAR_PANEL_FILTER)) {
                    // Filters come from getFiltersList, which builds the list on first use.
                    mFilterHelper.initHelperValues(this, this, getFiltersList(), getFormUIID());
                    toolbarMenu.findItem(R.id.menu_filter).setVisible(true);
                } else {
                    toolbarMenu.findItem(R.id.menu_filter).setVisible(false);
                }
            }

            // Set even when the common menu is off, so subclass items also reach onMenuItemClick.
            mFragmentToolbar.setOnMenuItemClickListener(this);

            // Set again here because another fragment sharing the toolbar may have replaced the
            // listener.
            if (!mUseNavigationDrawer && mShowNavigationBack) {
                mFragmentToolbar.setNavigationOnClickListener(mNavigationBackListener);
            }

            // The subclass adds its items after the common ones, then the filter and sort icons
            // are refreshed to match the current state.
            onCreateToolbarMenu(mFragmentToolbar.getMenu(), inflater);
            updateMenuItemIcon();
        }
    }

    public View getSortView() {
        // Looks up the sort item's view by its id inside the toolbar; the result is passed to the
        // sort helper.
        return mFragmentToolbar.findViewById(R.id.menu_sort);
    }

    private void fetchDeviceSpecific() {
        mOrientation = getResources().getConfiguration().orientation;
        mIsTablet = DeviceInfoHelper.isTablet();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return onMenuItemClick(item);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Search focus is cleared before any action; ids other than sort and filter go to the
        // default Fragment handling.
        mSearchHelper.clearFocus();

        int resId = menuItem.getItemId();

        if (resId == R.id.menu_sort) {
            mSortHelper.openSortPopup();
            return true;
        }

        if (resId == R.id.menu_filter) {
            getToolbarActivity().openFilterPanel();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flags saved here are read back in onCreate, which also builds each helper from this
        // same bundle.
        outState.putBoolean(EXTRA_USE_NAVIGATION_DRAWER, mUseNavigationDrawer);
        outState.putBoolean(EXTRA_IS_IN_PAGER, mIsInPager);

        // Helper state is saved only for buttons the mask allows.
        if (isAllowedToolbarButton(TOOLBAR_PANEL_SEARCH)) {
            mSearchHelper.onSaveInstanceState(outState);
        }
        if (isAllowedToolbarButton(TOOLBAR_PANEL_SORT)) {
            mSortHelper.onSaveInstanceState(outState);
        }
        if (isAllowedToolbarButton(TOOLBAR_PANEL_FILTER)) {
            mFilterHelper.onSaveInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: the filter helper is paused and the receiver registered there is
        // removed.
        mFilterHelper.onPause();
        unRegisterBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed database is logged and ignored so destruction completes.
        if (isAllowedToolbarButton(TOOLBAR_PANEL_FILTER)) {
            try {
                mFilterHelper.resetIfDest();
            } catch (DatabaseClosedException e) {
                Log.e("DatabaseClosedException", "resetFilter: databaseClosed", e);
            }
        }
    }

    //Listeners

    @Override
    public boolean filterValidate(String value) {
        // By default every value passes; subclasses override to reject values.
        return true;
    }

    @Override
    public boolean filterValidate(String opt, int operation) {
        // The operation is ignored by default and only the value is checked.
        return filterValidate(opt);
    }

    @Override
    public void onSearchChanged(String value) {
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Keeps the filter icon in step with the selection.
        updateMenuItemIcon();
    }

    @Override
    public void onFiltersReset() {
        updateMenuItemIcon();
    }

    @Override
    public void onFilteringDone() {
        // Closes the activity's filter panel once filtering finishes.
        getToolbarActivity().closeFilterPanel();
    }

    public boolean canOpenFilter() {
        return mShowCommonMenuToolbar;
    }

    protected String getSearchQuery() {
        return mSearchHelper.getSearchQuery();
    }

    public void setIsInPager(boolean mIsInPager) {
        this.mIsInPager = mIsInPager;
    }

    protected SparseArray<Filter> getFiltersList() {
        // Builds the list from the form UI id on first use; once the helper holds filters, those
        // are returned.
        return mFilterHelper.getFilters() == null ? mFilterHelper.initList(getFormUIID()) : mFilterHelper.getFilters();
    }

    public boolean hasFilters() {
        // True only for a non-empty set that is not just the favourite filter; an empty set gives
        // false, {favourite} gives false, and {favourite, another} gives true.
        return mFilterHelper.getFilters() != null && mFilterHelper.getFilters().size() > 0 &&
                (mFilterHelper.getFilters().size() != 1 || mFilterHelper.getFilters().keyAt(0) != CustomFilter.FILTER_FAVORITE_ID);

    }

    protected Filter getFilter(int filterConstId) {
        // Makes sure the helper is initialised, with this fragment as listener and validator,
        // before looking the filter up.
        if (mFilterHelper.getFilters() == null) {
            mFilterHelper.initHelperValues(this, this, getFiltersList(), getFormUIID());
        }
        return mFilterHelper.getFilter(filterConstId);
    }

    protected void refreshFiltersList() {
        mFilterHelper.refreshFiltersList();
    }

    protected void showFilterList() {
        mFilterHelper.showFilterList();
    }

    /**
     * Called from onResume with the current filters; the default does nothing.
     */
    protected void reinitFilters(SparseArray<Filter> filtersParm) {
    }

    protected void resetLastOpenedFilterTag() {
        mFilterHelper.resetLastOpenedFilterTag();
    }

    //Util
    protected ToolbarActivity getToolbarActivity() {
        // The host must be a ToolbarActivity; requireActivity throws IllegalStateException when
        // the fragment is not attached.
        return (ToolbarActivity) requireActivity();
    }

    protected void onNavigationBackClick() {
        getActivity().onBackPressed();
    }

    protected View getEmptyView(String labelWb) {
        // Builds a full-size vertical layout centring an image above a message.
        LinearLayout mEmptyView = new LinearLayout(getActivity());
        LinearLayout.LayoutParams mEmptyViewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEmptyView.setLayoutParams(mEmptyViewParams);
        mEmptyView.setOrientation(LinearLayout.VERTICAL);
        mEmptyView.setGravity(Gravity.CENTER);

        ImageView imageViewEmpty = new ImageView(getActivity());
        // The image gets the platform android.R.id.empty id.
        imageViewEmpty.setId(android.R.id.empty);
        imageViewEmpty.setImageResource(R.drawable._ic_view_empty);
        imageViewEmpty.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mEmptyView.addView(imageViewEmpty, imageParams);

        TextView mMessageTextView = new TextView(getActivity());
        // A null or empty label falls back to the default no-data string.
        String msg = TextUtils.isEmpty(labelWb) ? getResources().getString(R.string.label_empty_list_no_data) : labelWb;
        mMessageTextView.setText(msg);
        mMessageTextView.setTextColor(getResources().getColor(R.color._color_black_600));
        // getDimension already returns pixels, so the pixel unit keeps the size from being scaled
        // twice.
        mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._text_size_body_1));
        mMessageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mEmptyView.addView(mMessageTextView, textParams);

        return mEmptyView;
    }

    public void setupAutoHide(View layout) {
        // measure(0, 0) passes UNSPECIFIED specs (size 0, mode UNSPECIFIED), giving the
        // container's natural height before layout.
        mScrollContainer.measure(0, 0);
        final int height = mScrollContainer.getMeasuredHeight();
        ListView content = getListView();

        if (content != null) {
            View header = new View(getActivity());
            // A non-selectable spacer header as tall as the container keeps the first rows from
            // starting underneath it.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);
            header.setLayoutParams(layoutParams);

            // Before KitKat a header had to be added before the adapter was set, so the adapter is
            // detached and reattached around the call.
            if (Commons.hasKitKat()) {
                content.addHeaderView(header, null, false);
            } else {
                ListAdapter adapter = content.getAdapter();
                content.setAdapter(null);
                content.addHeaderView(header, null, false);
                content.setAdapter(adapter);
            }
            content.setOnScrollListener(mAutoHideScrollListener);
        } else {
            // Without a list, the frame gets a top margin equal to the container height and bottom
            // gravity, so its content starts below the container.
            View frameLayout = layout.findViewById(R.id.fragment_frame_layout);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, height, layoutParams.rightMargin, layoutParams.bottomMargin);
            layoutParams.gravity = Gravity.BOTTOM;
            frameLayout.setLayoutParams(layoutParams);
        }
    }

    protected void setSortInTableHeader() {
        mSortInTableHeader = true;
    }

    protected void sortItems() {
        mSortHelper.openSortPopup();
    }

    protected void updateMenuItemIcon() {
        // The filter icon switches between on and off only when the item exists and is visible.
        MenuItem menuItem = mFragmentToolbar.getMenu().findItem(R.id.menu_filter);
        if (menuItem != null && menuItem.isVisible()) {
            menuItem.setIcon(mFilterHelper.isFilterSelected()
                    ? R.drawable.c__ic_ab_filter_on : R.drawable.c__ic_ab_filter);
        }

        menuItem = mFragmentToolbar.getMenu().findItem(R.id.menu_sort);
        if (menuItem != null && menuItem.isVisible()) {
            // The sort icon comes from the helper's current sort indicator.
            menuItem.setIcon(mSortHelper.getSortIndicator());
        }
    }

    /**
     * Same as updateMenuItemIcon(), except that the sort indicator is computed from the given
     * text.
     */
    protected void updateMenuItemIcon(String oneStepBackText) {
        MenuItem menuItem = mFragmentToolbar.getMenu().findItem(R.id.menu_filter);
        if (menuItem != null && menuItem.isVisible()) {
            menuItem.setIcon(mFilterHelper.isFilterSelected()
                    ? R.drawable.c__ic_ab_filter_on : R.drawable.c__ic_ab_filter);
        }

        menuItem = mFragmentToolbar.getMenu().findItem(R.id.menu_sort);
        if (menuItem != null && menuItem.isVisible()) {
            menuItem.setIcon(mSortHelper.getSortIndicator(oneStepBackText));
        }
    }

    /**
     * Updates the helper and then the filter icon so both stay in step.
     */
    protected void setCustomFilterState(boolean isCustom) {
        mFilterHelper.setCustomFilterState(isCustom);
        updateMenuItemIcon();
    }

    protected boolean hasGpsCoordinates() {
        return mFilterHelper.hasGpsCoordinates();
    }

    protected void cancelSortSelection() {
        mSortHelper.cancelSortSelection();
    }

    //Listeners
    protected View.OnClickListener mNavigationBackListener = view -> onNavigationBackClick();

    /**
     * Slides the scroll container and FAB out when the list scrolls down more than a threshold,
     * and back in on a scroll up or on reaching the top.
     */
    private AbsListView.OnScrollListener mAutoHideScrollListener = new AbsListView.OnScrollListener() {

        // Pixels of scroll in one direction needed before the controls flip.
        private final static int HIDE_THRESHOLD = 40;
        private int mScrolledDistance = 0;
        private int mLastDY = 0;
        private boolean mControlsVisible = true;
        // Cached from the first child on the first scroll and never updated, so the offset
        // estimate assumes every row has that height.
        private Integer mViewHeight = null;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //nothing to do
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // With no children there is nothing to measure.
            if (view.getChildAt(0) == null) return;
            View firstChild = view.getChildAt(0);

            if (mViewHeight == null) {
                mViewHeight = firstChild.getHeight();
            }

            // Estimates the scroll offset in pixels; with firstVisibleItem 3, row height 100 and
            // first child top -30 (padding 0), the offset is 300 - (-30) = 330, and dy is the
            // change since the last call.
            int adjustedScroll = (firstVisibleItem * mViewHeight) - (firstChild.getTop() - view.getPaddingTop());
            int dy = adjustedScroll - mLastDY;
            mLastDY = adjustedScroll;

            // At the top of the list hidden controls are always shown; if they are already
            // visible, execution falls through.
            if (firstVisibleItem == 0) {
                //on top of list
                if (!mControlsVisible) {
                    show();
                    mControlsVisible = true;
                    mScrolledDistance = 0;
                    return;
                }
            } else {
                // The threshold is checked before this call's dy is added, so a flip happens on
                // the call after the distance crosses 40.
                if ((mScrolledDistance > HIDE_THRESHOLD) && mControlsVisible) {
                    hide();
                    mControlsVisible = false;
                    mScrolledDistance = 0;
                    return;
                } else if ((mScrolledDistance < -HIDE_THRESHOLD) && !mControlsVisible) {
                    show();
                    mControlsVisible = true;
                    mScrolledDistance = 0;
                    return;
                }
            }

            // Only movement toward a flip is counted: while visible, 30 down then 20 up leaves 30,
            // and a further 15 down makes 45, so the next call hides.
            if ((mControlsVisible && (dy > 0)) || (!mControlsVisible && (dy < 0))) {
                mScrolledDistance += dy;
            }
        }

        private void hide() {
            // Slides the container up by its height minus mUnScrollableHeight over 200 ms; with
            // height 150 and 50 unscrollable it ends at -100.
            int scrollContainerHeight = mScrollContainer.getHeight();

            ObjectAnimator scrolledObjectAnimator = ObjectAnimator.ofFloat(
                    mScrollContainer,
                    "translationY",
                    0f,
                    -scrollContainerHeight + mUnScrollableHeight);
            scrolledObjectAnimator.setDuration(200);
            scrolledObjectAnimator.start();

            View fabView = getFABView();
            if (fabView != null) {
                FrameLayout.LayoutParams fabLayoutParams = (FrameLayout.LayoutParams) fabView.getLayoutParams();
                int distance = fabView.getHeight() + fabLayoutParams.bottomMargin;
                // Type 0 is Animation.ABSOLUTE, so the FAB moves down by its height plus bottom
                // margin, and fillAfter keeps it drawn there.
                TranslateAnimation fabAnimation = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, distance);
                fabAnimation.setFillAfter(true);
                fabAnimation.setDuration(200);
                fabView.startAnimation(fabAnimation);
            }
        }

        private void show() {
            // Reverses hide, starting from the hidden offset and returning to 0.
            int scrollContainerHeight = mScrollContainer.getHeight();

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                    mScrollContainer,
                    "translationY",
                    -scrollContainerHeight + mUnScrollableHeight,
                    0);
            objectAnimator.setDuration(200);
            objectAnimator.start();

            View fabView = getFABView();
            if (fabView != null) {
                FrameLayout.LayoutParams fabLayoutParams = (FrameLayout.LayoutParams) fabView.getLayoutParams();
                int distance = fabView.getHeight() + fabLayoutParams.bottomMargin;
                // Moves the FAB from the hidden offset back to its place.
                TranslateAnimation fabAnimation = new TranslateAnimation(0, 0, 0, 0, 0, distance, 0, 0);
                fabAnimation.setFillAfter(true);
                fabAnimation.setDuration(200);
                fabView.startAnimation(fabAnimation);
            }
        }
    };

    private void setTouchListener(final View view) {
        // Returns false so the touch is not consumed and the view still handles it.
        view.setOnTouchListener((v, event) -> {
            mSearchHelper.clearFocus();
            return false;
        });

        // Recurses so every descendant gets the same listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setTouchListener(innerView);
            }
        }
    }

    /**
     * A single receiver instance is reused across register and unregister calls.
     */
    private InetAvailibilityBroadcastReceiver mInetAvailibilityBroadcastReceiver = new InetAvailibilityBroadcastReceiver();

    public void registerBroadcastReceiver() {
        getActivity().registerReceiver(mInetAvailibilityBroadcastReceiver, new IntentFilter(InetAvailibilityBroadcastReceiver.INET_AVAILABILITY));
    }

    public void unRegisterBroadcastReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // catching it lets this be called at any time.
        try {
            getActivity().unregisterReceiver(mInetAvailibilityBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    public void hideInetAvailabilityView() {
        // Hiding also drops the click handler and stops listening for broadcasts.
        mFragTollbarGroup.setVisibility(View.GONE);
        mFragTollbarGroup.setOnClickListener(null);
        unRegisterBroadcastReceiver();
    }

    public void showInetAvailabilityView() {
        mFragTollbarGroup.setVisibility(View.VISIBLE);
        mFragTollbarGroup.setOnClickListener(onCheckInetClickedListener);
    }

    private void setInetAvailibilityIndicator(boolean isInetInactive, boolean isInetAvailable, boolean inetInternetOnly) {
        // The inactive state overrides both indicators with the inactive colour.
        if (isInetInactive) {
            setInetIndicatorColor(mFragInetAllAvailanility, getResources().getColor(R.color._color_net_inactive));
            setInetIndicatorColor(mFragInetServiceContentAvailanility, getResources().getColor(R.color._color_net_inactive));
        } else {
            setInetIndicatorColor(mFragInetAllAvailanility, getResources().getColor(isInetAvailable
                    ? R.color._color_net_available
                    : R.color._color_net_not_available));
            setInetIndicatorColor(mFragInetServiceContentAvailanility, getResources().getColor(inetInternetOnly
                    ? R.color._color_net_available
                    : R.color._color_net_not_available));
        }
    }

    private void setInetIndicatorColor(View view, int color) {
        if (view != null) {
            // A new rounded rectangle with a 5-pixel radius, a 1-pixel white outline and the given
            // fill is made on each call; a null view is skipped.
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(5f);
            gd.setStroke(1, 0xFFFFFFFF);
            gd.setColor(color);
            view.setBackground(gd);
        }
    }

    private final class InetAvailibilityBroadcastReceiver extends BroadcastReceiver {

        static final String INET_AVAILABILITY = "INET_AVAILABILITY";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as false, so a broadcast without extras marks both indicators
            // not available.
            if (INET_AVAILABILITY.equals(intent.getAction())) {
                boolean isInetInactive = intent.getBooleanExtra("INET_INACTIVE", false);
                boolean isInetAvailable = intent.getBooleanExtra("INET_CONNECT_TO_GOOGLE", false);
                boolean inetInternetOnly = intent.getBooleanExtra("INET_CONNECT_TO_SERVICE_CONTENT", false);
                setInetAvailibilityIndicator(isInetInactive, isInetAvailable, inetInternetOnly);
            }
        }
    }

    private View.OnClickListener onCheckInetClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the group asks the service to refresh its indicators; without a service
            // instance the tap does nothing.
            InternetCheckService internetCheckService = InternetCheckService.getIntance();
            if (internetCheckService != null) {
                internetCheckService.refreshInetIndicators();
            }
        }
    };

    /**
     * Module event describing a fragment lifecycle step: which step, and the fragment and activity
     * class names.
     */
    public static class ToolbarFrgEvent extends ModuleEvent {

        public static final String EVENT_NAME = "ToolbarFragment.Event";

        public static final String EVENT = "EVENT";
        public static final String EVENT_FRAGMENT_NAME = "EVENT_FRAGMENT_NAME";
        public static final String EVENT_ACTIVITY_NAME = "EVENT_ACTIVITY_NAME";

        public ToolbarFrgEvent() {
            super(EVENT_NAME);
        }

        /**
         * Overload resolution picks this form for ToolbarFragment arguments and the Fragment form
         * for any other fragment.
         */
        public void onCreate(ToolbarFragment fragment) {
            getProperty().put(EVENT, "onCreate");
            saveData(fragment);
        }

        public void onCreate(Fragment fragment) {
            getProperty().put(EVENT, "onCreate");
            saveData(fragment);
        }

        /**
         * The activity name is written only when attached, so otherwise a name from an earlier
         * call stays in the properties.
         */
        private void saveData(ToolbarFragment fragment) {
            getProperty().put(EVENT_FRAGMENT_NAME, fragment.getClass().getSimpleName());
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                getProperty().put(EVENT_ACTIVITY_NAME, activity.getClass().getSimpleName());
            }
        }

        private void saveData(Fragment fragment) {
            getProperty().put(EVENT_FRAGMENT_NAME, fragment.getClass().getSimpleName());
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                getProperty().put(EVENT_ACTIVITY_NAME, activity.getClass().getSimpleName());
            }
        }

        /**
         * Called from ToolbarFragment.onStart on the fragment's shared event object.
         */
        public void onStart(ToolbarFragment fragment) {
            getProperty().put(EVENT, "onStart");
            saveData(fragment);
        }

        public void onResume(ToolbarFragment fragment) {
            getProperty().put(EVENT, "onResume");
            saveData(fragment);
        }
    }
}
