/*
 * Hosts template selection in one of two modes, chosen by an int extra. Pager mode shows template
 * and comment tabs through TemplateAndCommentPagerAdapter, opened on the requested page; any other
 * value shows a single TemplatesFragment in a container. The mode and outlet id come from the
 * intent extras, or from saved state when there are none, and onSaveInstanceState stores them
 * again. Hosted fragments read mTypeActivity directly, and a choice goes back to the caller
 * through setResult under RESULT_TEMPLATE_OR_COMMENTS.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class TemplateAndCommentViewPagerActivity extends ToolbarActivity {
    /**
     * Declare and initialize Content for PagerActivity
     */
    public static final String BUNDLE_KEY_TYPE_ACTIVITY = "template_comments_type_activity";
    public static final String BUNDLE_KEY_PAGE_OF_VIEW_PAGER = "template_comments_page_of_pager";
    public static final String BUNDLE_KEY_OUTLET_ID = "template_comments_outletId";

    /**
     * Request code that callers pass to startActivityForResult and check again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_TEMPLATES_COMMENTS = 666;
    public static final String RESULT_TEMPLATE_OR_COMMENTS = "template_comments_send_result";
    /**
     * Value of BUNDLE_KEY_TYPE_ACTIVITY that selects tab mode; any other value, including
     * SINGLE_TEMPLATES or a missing extra read as 0, gives the single-templates layout.
     */
    public static final int PAGER_COMMENTS_OR_TEMPLATES = 2;
    public static final int SINGLE_TEMPLATES = 1;

    /**
     * Save state
     */
    private static final String PAGER_OR_SINGLE_TEMPLATES = "Bundle_pager_or_single_templates";

    /**
     * Public so hosted fragments can read the mode when they set their toolbar title.
     */
    public int mTypeActivity;
    public long mOutletId;

    String comment;
    private static final String FRAGMENT_TEMPLATE_TAG = "template_fragment_single";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

        // Extras take precedence over saved state; a recreated activity keeps its intent, so the
        // saved-state branch runs only when the activity was started without extras.
        if (getIntent().getExtras() != null) {
            mTypeActivity = getIntent().getExtras().getInt(BUNDLE_KEY_TYPE_ACTIVITY);
            mOutletId = getIntent().getExtras().getLong(BUNDLE_KEY_OUTLET_ID);
        } else {
            mTypeActivity = savedInstanceState.getInt(PAGER_OR_SINGLE_TEMPLATES);
            mOutletId = savedInstanceState.getLong(TemplateAndCommentViewPagerActivity.BUNDLE_KEY_OUTLET_ID);
        }

        if (mTypeActivity == PAGER_COMMENTS_OR_TEMPLATES) {
            setActivityLayout(R.layout.view_pager_templates_coments);
            setSupportActionBar(mActivityToolbar);

            ViewPager viewPager = findViewById(R.id.viewpager);
            viewPager.setAdapter(new TemplateAndCommentPagerAdapter(this, getSupportFragmentManager(), mOutletId));
            // Page index from the extras: 0 is templates and 1 is comments; a missing value reads
            // as 0.
            viewPager.setCurrentItem(getIntent().getExtras().getInt(BUNDLE_KEY_PAGE_OF_VIEW_PAGER));
            TabLayout tabLayout = findViewById(R.id.sliding_tabs);
            // setupWithViewPager creates one tab per adapter page, titled by getPageTitle.
            tabLayout.setupWithViewPager(viewPager);

        } else {
            setActivityLayout(R.layout.view_pager_templates);
            setSupportActionBar(mActivityToolbar);

            FragmentManager supportManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportManager.beginTransaction();

            // After recreation the fragment manager has already restored the tagged fragment, so a
            // new one is added and committed only when none is found; otherwise a second copy
            // would stack.
            Fragment templateFragment = supportManager.findFragmentByTag(FRAGMENT_TEMPLATE_TAG);
            if (templateFragment == null) {
                templateFragment = new TemplatesFragment();
                fragmentTransaction.replace(R.id.container_template_document, templateFragment, FRAGMENT_TEMPLATE_TAG);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGER_OR_SINGLE_TEMPLATES, mTypeActivity);
        outState.putLong(TemplateAndCommentViewPagerActivity.BUNDLE_KEY_OUTLET_ID, mOutletId);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.title_actitivity_templates_and_comments;
    }

    @Override
    protected void onBackPressedSuper() {
        super.onBackPressedSuper();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
