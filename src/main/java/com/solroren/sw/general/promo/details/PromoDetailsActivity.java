/*
 * Shows the details of one promo activity, whose id arrives as a long extra, by hosting
 * PromoDetailsFragment in the activity frame. On creation it calls finish on landscape tablets,
 * hides the action bar and the internet availability view, restores the saved orientation and
 * reads the id. It then adds the fragment under a fixed tag, or reattaches the one the
 * FragmentManager already holds. Both toolbar navigation and back press set
 * RESULT_CODE_PROMO_DETAILS_ON_CHANGE_SCREEN_ORIENTATION before finishing.
 */
package com.solroren.sw.general.promo.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class PromoDetailsActivity extends ToolbarActivity {

    /**
     * Key for keeping mPreviousOrientation across recreation; this class only saves and restores
     * the value.
     */
    private static final String BUNDLE_PREVIOUS_ORIENTATION = "BUNDLE_PREVIOUS_ORIENTATION";
    public static final String TAG_PROMO_ID = "TAG_PROMO_ID";
    public static final String FRAGMENT_PROMO_DETAILS_TAG = "FRAGMENT_PROMO_DETAILS_TAG";
    private FragmentManager mFragmentManager;
    private long mPromoActivityId;
    private int mPreviousOrientation;

    public static final int RESULT_CODE_PROMO_DETAILS_ON_CHANGE_SCREEN_ORIENTATION = 1;

    public interface OnPromoSelectionListener {
        void onPromoSelection(String artId);
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // finish() does not end this method, so the remaining setup and the fragment transaction
        // still run in that case.
        if (DeviceInfoHelper.isLandscape() && DeviceInfoHelper.isTablet()) {
            finish();
        }
        mActivityToolbar.setNavigationOnClickListener(view -> onBackPress());
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        Intent intent = getIntent();
        if (savedInstanceState != null) {
            mPreviousOrientation = savedInstanceState.getInt(BUNDLE_PREVIOUS_ORIENTATION);
        }
        if (intent != null) {
            // Falls back to 0 when the extra is absent; the id reaches the fragment as its decimal
            // string.
            mPromoActivityId = intent.getLongExtra(TAG_PROMO_ID, 0);
        }
        mFragmentManager = getSupportFragmentManager();
        showDetailsFragment();
    }

    @Override
    protected boolean onBackPress() {
        Intent data = new Intent();
        // The result code is set on every back navigation, with an empty Intent as data.
        setResult(RESULT_CODE_PROMO_DETAILS_ON_CHANGE_SCREEN_ORIENTATION, data);
        finish();
        return super.onBackPress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_PREVIOUS_ORIENTATION, mPreviousOrientation);
        super.onSaveInstanceState(outState);
    }

    private void showDetailsFragment() {
        PromoDetailsFragment fragment =
                (PromoDetailsFragment) mFragmentManager.findFragmentByTag(FRAGMENT_PROMO_DETAILS_TAG);
        // Looking the fragment up by tag first keeps recreation from adding a second copy beside
        // the one the FragmentManager restored.
        if (fragment == null) {
            fragment = PromoDetailsFragment.getInstance(String.valueOf(mPromoActivityId));
            mFragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment, FRAGMENT_PROMO_DETAILS_TAG)
                    .commit();
        } else {
            mFragmentManager.beginTransaction().attach(fragment).commit();
        }
    }

    /**
     * Builds the launch Intent under the same TAG_PROMO_ID key that onCreateActivity reads back
     * with getLongExtra.
     */
    public static Intent getPromoDetailsActivityIntent(Context context,
                                                       long promoActivityId) {
        Intent intent = new Intent(context, PromoDetailsActivity.class);
        intent.putExtra(TAG_PROMO_ID, promoActivityId);
        return intent;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
