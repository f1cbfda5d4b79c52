/*
 * Base activity that builds a toolbar screen, optionally inside a drawer layout. getDrawerState
 * chooses a left navigation panel, a right filter panel, or both. onCreate is final: it picks the
 * layout, wires the toolbar and drawer toggle, and calls the subclass hook onCreateActivity in
 * between. Lifecycle callbacks post ToolbarActEvent updates to the module manager, and each resume
 * posts a gamification activity change. Two toolbar indicators show connectivity; they are
 * refreshed from InternetCheckService on resume and from "INET_AVAILABILITY" broadcasts while the
 * activity is resumed.
 */
package com.solroren.sw.corelib.ui.toolbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.service.InternetCheckService;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.lock_orientation.LockOrientationHelper;

import java.util.HashMap;

public abstract class ToolbarActivity extends SWAppCompatActivity {

    /**
     * Values returned by getDrawerState. Any value other than DRAWER_STATE_OFF inflates the drawer
     * layout; FILTER_AND_NAVIGATION, or any unlisted value, keeps both panels.
     */
    protected static final int DRAWER_STATE_OFF = 1;
    protected static final int DRAWER_STATE_FILTER = 2;
    protected static final int DRAWER_STATE_NAVIGATION = 3;
    protected static final int DRAWER_STATE_FILTER_AND_NAVIGATION = 4;

    /**
     * Saved-state key for whether the right (filter) drawer was open; onResume reopens it after
     * recreation.
     */
    private static final String BUNDLE_IS_FILTER_PANEL_OPEN = "ToolbarActivity.BUNDLE_IS_FILTER_PANEL_OPEN";

    public static final String EVENT_TOOLBAR = ToolbarActEvent.EVENT_NAME;

    protected Toolbar mActivityToolbar;
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected int mDrawerState;
    protected View mInetAllAvailanility;
    protected View mInetServiceContentAvailanility;

    protected View mTollbarGroup;
    /**
     * One event object is reused for every lifecycle step, and each step overwrites its EVENT
     * property before posting.
     */
    protected ToolbarActEvent mActEvent = new ToolbarActEvent();
    protected boolean mIsTimingEnabled;

    /**
     * Set from saved state in onCreate, then consumed and reset by the first onResume.
     */
    boolean mIsFilterPanelOpen = false;
    /**
     * Registered in onResume only while the indicators are visible; unregistered in onPause or
     * when they are hidden.
     */
    private InetAvailibilityBroadcastReceiver mInetAvailibilityBroadcastReceiver = new InetAvailibilityBroadcastReceiver();

    /**
     * Uses the simple strategies, so each lock or unlock call is applied at once with no counting.
     */
    protected final LockOrientationHelper mLockOrientationHelper = new LockOrientationHelper();

    /**
     * DO NOT override this method, use {@link #onCreateActivity(Bundle)} instead.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mIsFilterPanelOpen = savedInstanceState.getBoolean(BUNDLE_IS_FILTER_PANEL_OPEN);
        }

        mIsTimingEnabled = TimingsController.isVisitTimingEnabled();
        // Posted before any content view exists, so listeners see only the step name and the
        // activity's class name.
        mActEvent.onCreate(this);
        notifyEvent();

        // The subclass decides the layout mode here; savedInstanceState is null on first creation.
        mDrawerState = getDrawerState(savedInstanceState);
        if (mDrawerState == DRAWER_STATE_OFF) {
            setContentView(R.layout.c_toolbar_activity);
            initInetToolbarGroup();
            mActivityToolbar = findViewById(R.id.activity_toolbar);
            setSupportActionBar(mActivityToolbar);
            // The hook runs after the toolbar becomes the support action bar, so subclasses can
            // use getSupportActionBar inside it.
            onCreateActivity(savedInstanceState);
        } else {
            setContentView(R.layout.c_drawer_layout);
            initInetToolbarGroup();
            mDrawerLayout = findViewById(R.id.drawer_layout_root);
            mActivityToolbar = findViewById(R.id.activity_toolbar);
            setSupportActionBar(mActivityToolbar);
            // In drawer mode the hook runs before the toggle is created, so mDrawerToggle is still
            // null inside onCreateActivity.
            onCreateActivity(savedInstanceState);
            mDrawerToggle = new ActionBarDrawerToggle(
                    this, mDrawerLayout, mActivityToolbar, 0, 0);
            if (mDrawerState == DRAWER_STATE_NAVIGATION) {
                initNavigationPanel((FrameLayout) findViewById(R.id.drawer_layout_navigation_panel));
                // Navigation only: the unused right panel is removed from the layout, so it cannot
                // be swiped open.
                mDrawerLayout.removeView(findViewById(R.id.drawer_layout_filter_panel));
            } else if (mDrawerState == DRAWER_STATE_FILTER) {
                mDrawerLayout.removeView(findViewById(R.id.drawer_layout_navigation_panel));
                // Filter only: with no left drawer, the toggle's icon is turned off and replaced
                // by an up arrow that acts as back.
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
                // onBackPressed is final and closes any open drawer before the back hook runs.
                mActivityToolbar.setNavigationOnClickListener(view -> this.onBackPressed());
            } else {
                initNavigationPanel((FrameLayout) findViewById(R.id.drawer_layout_navigation_panel));
            }
            // The toggle follows drawer slides to animate its icon; onPostCreate syncs its
            // starting state.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
    }

    private void initInetToolbarGroup() {
        mTollbarGroup = findViewById(R.id.activity_toolbar_group);

        mInetAllAvailanility = findViewById(R.id.inet_all);
        mInetServiceContentAvailanility = findViewById(R.id.inet_service_content);
        // A negative preference value hides the indicators. Otherwise they are shown and colored
        // only if the service instance exists; when it does not, the group keeps the visibility
        // set in the layout.
        if (UserPrefs.getObj().DISPLAY_COMMUNICATION_INDICATORS.get() < 0) {
            hideInetAvailabilityView();
        } else {
            InternetCheckService inetInstance = InternetCheckService.getIntance();
            if (inetInstance != null) {
                showInetAvailabilityView();
                setInetAvailibilityIndicator(inetInstance.isIndicatorInactive(), inetInstance.isSyncServerAvailable(), inetInstance.isServiceContentReachable());
            }
        }
    }

    private void notifyEvent() {
        ModuleManager.getInstance().notifyEvent(mActEvent);
    }


    /**
     * Activity should override this to send notify to gamification
     */
    protected String getCurrentActivityId() {
      return null;
    }


    /**
     * Passed with the two ids above to the gamification post in startTrack; 0 by default.
     */
    protected int getGamificationNotifyMode(){
        return 0;
    }

    /**
     * Activity should override this to filter gamification notify
     */
    protected String getActivityNotifyFilter() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActEvent.onResume(this);
        notifyEvent();
        startTrack();

        // Reopens a filter drawer that was saved as open; the flag is cleared so later resumes do
        // not reopen it.
        if (mIsFilterPanelOpen) {
            openFilterPanel();
            mIsFilterPanelOpen = false;
        }

        // The receiver is registered only for a visible group with a live service. The current
        // state is read at once, so the colors are right before any broadcast arrives.
        if (mTollbarGroup.getVisibility() == View.VISIBLE) {
            InternetCheckService inetInstance = InternetCheckService.getIntance();
            if (inetInstance != null) {
                registerBroadcastReceiver();
                setInetAvailibilityIndicator(inetInstance.isIndicatorInactive(), inetInstance.isSyncServerAvailable(), inetInstance.isServiceContentReachable());
            }
        }
    }

    protected void startTrack() {
        // Subclasses add entries through startCollectInfo before the map is posted.
        HashMap<String, String> params = new HashMap<>();
        startCollectInfo(params);

        ModuleManager.Gamification.ChangeActivity.post(
                getCurrentActivityId(),
                getActivityNotifyFilter(),
                getGamificationNotifyMode(),
                params);
    }

    protected void startCollectInfo(HashMap<String, String> params) {
    }


    //standard behavior. keep home button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item finishes the activity directly and skips onBackPress.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle is null when the drawer state is DRAWER_STATE_OFF.
        if(mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Called in {@link #onCreate(Bundle)}
     */
    protected abstract int getDrawerState(Bundle savedInstanceState);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        boolean isOpen = false;
        if (mDrawerState != DRAWER_STATE_OFF) {
            // Only the right (filter) drawer is saved; an open navigation drawer is not restored.
            isOpen = mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
        }
        outState.putBoolean(BUNDLE_IS_FILTER_PANEL_OPEN, isOpen);

        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onBackPressed() {
        // When either drawer is open, back only closes drawers and never reaches onBackPress. Each
        // close method checks the mode and the drawer's state itself.
        if ((mDrawerState != DRAWER_STATE_OFF)
                && (mDrawerLayout.isDrawerOpen(Gravity.LEFT)
                || mDrawerLayout.isDrawerOpen(Gravity.RIGHT))) {
            closeNavigationPanel();
            closeFilterPanel();
        } else {
            // A subclass returns false from onBackPress to keep the activity open.
            if (onBackPress())
                super.onBackPressed();
        }
    }

    protected boolean onBackPress() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActEvent.onStart(this);
        notifyEvent();
    }

    protected abstract void onCreateActivity(Bundle savedInstanceState);

    protected void initNavigationPanel(FrameLayout navigationLayout) {
    }

    protected void openNavigationPanel() {
        // Does nothing unless this mode has a navigation panel and that panel is closed.
        if (
                (mDrawerState == DRAWER_STATE_NAVIGATION || mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION) &&
                        !mDrawerLayout.isDrawerOpen(Gravity.LEFT)
                )
        {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    protected void closeNavigationPanel() {
        if (
                (mDrawerState == DRAWER_STATE_NAVIGATION || mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION) &&
                        mDrawerLayout.isDrawerOpen(Gravity.LEFT)
                )
        {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    protected void onRuleCheckFinished(boolean runed) {
    }

    /**
     * Skips the drawer check of onBackPressed. When onBackPress allows it, this reports
     * onRuleCheckFinished(true) and then performs the default back.
     */
    protected void onBackPressedSuper() {
        if (onBackPress()) {
            onRuleCheckFinished(true);
            super.onBackPressed();
        }
    }

    public void openFilterPanel() {
        if (
                (mDrawerState == DRAWER_STATE_FILTER || mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION) &&
                        !mDrawerLayout.isDrawerOpen(Gravity.RIGHT)
                ) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    public void closeFilterPanel() {
        if (
                (mDrawerState == DRAWER_STATE_FILTER || mDrawerState == DRAWER_STATE_FILTER_AND_NAVIGATION) &&
                        mDrawerLayout.isDrawerOpen(Gravity.RIGHT)
                ) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Locking only forces the right (filter) drawer closed; unlocking clears the lock on every
     * drawer. Does nothing without a drawer layout.
     */
    public void setDrawerLocked(boolean isLocked) {
        if (mDrawerState != DRAWER_STATE_OFF) {
            if (isLocked) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    protected void lockOrientation(boolean isLocking) {
        // The helper's result is ignored.
        mLockOrientationHelper.lockOrientation(this, isLocking);
    }

    public final void initFAB(View fab) {
        FrameLayout homeFrame = findViewById(R.id.activity_fab_frame);
        homeFrame.addView(fab);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * Inflates the given layout into the activity frame.
     */
    protected final void setActivityLayout(int layoutResId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the root element's layout_* attributes are dropped and
        // the frame's default layout params apply.
        final View inflate = inflater.inflate(layoutResId, null);
        ViewGroup frameLayout = findViewById(R.id.activity_frame_layout);
        frameLayout.addView(inflate);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Always tries to unregister; the helper swallows the exception thrown when onResume never
        // registered the receiver.
        unRegisterBroadcastReceiver();
    }

    public void registerBroadcastReceiver() {
        registerReceiver(mInetAvailibilityBroadcastReceiver, new IntentFilter("INET_AVAILABILITY"));
    }

    public void unRegisterBroadcastReceiver() {
        try {
            unregisterReceiver(mInetAvailibilityBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            /*receiver not registered*/
        }
    }

    private final class InetAvailibilityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("INET_AVAILABILITY".equals(intent.getAction())) {
                // Missing extras default to false. With all three absent, isInactive is false and
                // both indicators get the not-available color.
                boolean isInactive = intent.getBooleanExtra("INET_INACTIVE", false);
                boolean isServerAvailable = intent.getBooleanExtra("INET_CONNECT_TO_GOOGLE", false);
                boolean isServiceContentAvailable = intent.getBooleanExtra("INET_CONNECT_TO_SERVICE_CONTENT", false);
                setInetAvailibilityIndicator(isInactive, isServerAvailable, isServiceContentAvailable);
            }
        }
    }

    private void setInetAvailibilityIndicator(boolean isInactive, boolean isServerAvailable, boolean isServiceContentAvailable) {
        // Inactive overrides both availability flags, and both indicators get the inactive color.
        if (isInactive) {
            setInetIndicatorColor(mInetAllAvailanility, getResources().getColor(R.color._color_net_inactive));
            setInetIndicatorColor(mInetServiceContentAvailanility, getResources().getColor(R.color._color_net_inactive));
        } else {
            setInetIndicatorColor(mInetAllAvailanility, (isServerAvailable ? getResources().getColor(R.color._color_net_available) : getResources().getColor(R.color._color_net_not_available)));
            setInetIndicatorColor(mInetServiceContentAvailanility, (isServiceContentAvailable ? getResources().getColor(R.color._color_net_available) : getResources().getColor(R.color._color_net_not_available)));
        }
    }

    private void setInetIndicatorColor(View view, int color) {
        if (view != null) {
            // A new rounded rectangle with a white 1-pixel stroke is built for each update; the
            // radius and stroke are in pixels.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(5);
            shape.setStroke(1, Color.WHITE);
            shape.setColor(color);
            view.setBackground(shape);
        }
    }

    /**
     * Also stops listening for broadcasts, since hidden indicators need no updates.
     */
    public void hideInetAvailabilityView() {
        mTollbarGroup.setVisibility(View.GONE);
        mTollbarGroup.setOnClickListener(null);
        unRegisterBroadcastReceiver();
    }

    public void showInetAvailabilityView() {
        mTollbarGroup.setVisibility(View.VISIBLE);
        mTollbarGroup.setOnClickListener(onCheckInetClickedListener);
    }

    private View.OnClickListener onCheckInetClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InternetCheckService inetInstance = InternetCheckService.getIntance();
            if (inetInstance != null) {
                inetInstance.refreshInetIndicators();
            }
        }
    };



    /**
     * Module event that carries the lifecycle step under EVENT and the activity's simple class
     * name under EVENT_ACTIVITY_NAME.
     */
    public static class ToolbarActEvent extends ModuleEvent {
        public static final String EVENT = "EVENT";
        public static final String EVENT_ACTIVITY_NAME = "EVENT_ACTIVITY_NAME";
        public static final String EVENT_NAME = "ToolbarActivity.Event";

        public ToolbarActEvent() {
            super(EVENT_NAME);
        }

        public void onCreate(FragmentActivity fragmentActivity) {
            getProperty().put(EVENT, "onCreate");
            saveData(fragmentActivity);
        }

        private void saveData(FragmentActivity fragmentActivity) {
            // With a null activity, the previous name stays in the property map.
            if (fragmentActivity != null)
                getProperty().put(EVENT_ACTIVITY_NAME, fragmentActivity.getClass().getSimpleName());
        }

        public void onStart(FragmentActivity fragmentActivity) {
            getProperty().put(EVENT, "onStart");
            saveData(fragmentActivity);
        }

        public void onResume(ToolbarActivity toolbarActivity) {
            getProperty().put(EVENT, "onResume");
            saveData(toolbarActivity);
        }

    }
}
