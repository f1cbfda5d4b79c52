/*
 * Hosts the comment screen and picks its fragment and title from the mobile-module mode stored in
 * preferences. Supervisor mode uses CommentFragment and SalesWorks mode uses VisitCommentFragment.
 * Callers open the screen through start, which passes the review-mode flag and an optional session
 * id as intent extras. Outside review mode, a save action asks the hosted fragment to save its
 * comment and then closes the screen. Lifecycle steps are logged under Event.Comment.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.comment.CommentFragment;

public class CommentActivity extends ToolbarActivity {
    public static final String BUNDLE_REVIEW_MODE = "BUNDLE_REVIEW_MODE";
    public static final String SESSION_ID = "SESSION_ID";
    private static final String COMMENT_FRAGMENT_TAG = "COMMENT_FRAGMENT_TAG";

    private Fragment mFragment;

    /**
     * The session id extra is added only for a non-empty string, so for null or empty input the
     * extra is absent from the intent.
     */
    public static void start(Context context, boolean isReviewMode, @Nullable String sessionId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(BUNDLE_REVIEW_MODE, isReviewMode);
        if (!TextUtils.isEmpty(sessionId)) {
            intent.putExtra(SESSION_ID, sessionId);
        }
        intent.putExtra(BUNDLE_REVIEW_MODE, isReviewMode);
        context.startActivity(intent);
    }

    private boolean mIsReviewMode;


    @Override
    protected void onCreateActivity(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.act_visit_comment);

        Intent intent = getIntent();
        // Either extra key turns review mode on; when both are absent, it defaults to false.
        mIsReviewMode = intent.getBooleanExtra(BUNDLE_REVIEW_MODE, false) ||
                intent.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        toolbar.setNavigationOnClickListener((v) -> onBackPressed());

        // The mode must be read before the title and fragment choices below. getActivityNameId and
        // the save action use it again.
        mMMode = Preferences.getObj().getMMMode();
        if (mMMode == MobileModuleMode.Supervisor) {
            getSupportActionBar().setTitle(R.string.svm_event_execution_title_comment);
        } else if (mMMode == MobileModuleMode.SalesWorks) {
            getSupportActionBar().setTitle(R.string.label_comment_title);
        }

        // On a fresh start the fragment is created and added under COMMENT_FRAGMENT_TAG. After
        // recreation the fragment manager has already restored it, so it is only looked up by that
        // tag to keep mFragment pointing at the live instance.
        if (savedInstanceState == null) {
            if (mMMode == MobileModuleMode.Supervisor) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("START_FROM_MENU", true);
                mFragment = new CommentFragment();
                mFragment.setArguments(bundle);
            } else if (mMMode == MobileModuleMode.SalesWorks) {
                mFragment = new VisitCommentFragment();
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.comment_fragment_holder, mFragment, COMMENT_FRAGMENT_TAG);
            fragmentTransaction.commit();
        } else {
            mFragment = getSupportFragmentManager().findFragmentByTag(COMMENT_FRAGMENT_TAG);
        }

        Logger.log(Event.Comment, Activity.Create);
    }

    @Override
    public Integer getActivityNameId() {
        // Mirrors the titles set in onCreateActivity; any other mode yields null.
        if (mMMode == MobileModuleMode.Supervisor) {
            return R.string.svm_event_execution_title_comment;
        } else if (mMMode == MobileModuleMode.SalesWorks) {
            return R.string.label_comment_title;
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.Comment, Activity.Open);
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.Comment, Activity.Back);
        return super.onBackPress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In review mode no save item is added, so the save branch in onOptionsItemSelected cannot
        // be reached.
        if (!mIsReviewMode) {
            MenuItem saveMenuItem = menu.add(0, R.id.ab_action_bar_save, 0, R.string.visit_pref_menu_save)
                    .setIcon(R.drawable._ic_ab_done);
            MenuItemCompat.setShowAsAction(saveMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Set from preferences in onCreateActivity and null before that call.
     */
    MobileModuleMode mMMode;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ab_action_bar_save) {
            // The cast follows the mode, matching the fragment type created in onCreateActivity.
            // The screen finishes right after the save call.
            if (mMMode == MobileModuleMode.Supervisor) {
                ((CommentFragment) mFragment).saveComment();
            } else if (mMMode == MobileModuleMode.SalesWorks) {
                ((VisitCommentFragment) mFragment).saveComment();
            }
            Logger.log(Event.Comment, Activity.Save);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard from the focused view, so it does not stay open once the screen
        // is left.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 0;
    }
}
