/*
 * Hosts one fragment, whose class name arrives in the intent, inside a toolbar activity with a
 * navigation drawer. getStartIntent builds the intent and, when visit timing is enabled, closes
 * the previous timing activity and opens a new one as a side effect. onCreateActivity instantiates
 * the fragment by reflection on first creation and passes it the intent data and extras. After
 * recreation it finds the restored fragment instead. mStartedFromVisit decides whether the active
 * BizModel is attached and survives recreation. Back presses go through the current BizFragment,
 * and check-rule results are forwarded once to the listener that the drawer registers.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.OnNavigationDrawerListener;
import com.solroren.sw.SWE.visit.StartContentListener;
import com.solroren.sw.SWE.visit.utils.VisitUtils;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class BizActivity extends ToolbarActivity implements StartContentListener,OnNavigationDrawerListener{

    /**
     * Activity name keys; createActivityFotTiming compares the activityName argument against ORDER
     * to pick the ordering timing code.
     */
    public static final String ORDER_DISTRIBUTION = "act_OrderingDistribution";
    public static final String ORDER = "act_Ordering";
    public static final String PROMO_ACTIVITY = "act_PromoActivities";
    public static final String DISTRIBUTION = "act_Distribution";
    public static final String POS = "act_POS";
    public static final String LOCAL_POS = "act_LocalPOS";
    public static final String DEBTS = "act_Debts";

    public static final String DAILY_REPORT = "act_DailyReporting";
    public static final String PRICING = "act_Pricing";
    public static final String PRESENTATION = "act_Presentation";
    public static final String INVENTORIZATION = "act_POSInventarisation";
    public static final String VISIT_TMAR = "act_TMAR";
    public static final String MERCHANDISING = "act_Merchandising";
    public static final String QUESTIONNAIRE = "act_Questionnaire";
    public static final String VISIT_TPO = "act_TPO";

    public static final String IMAGE_RECOGNITION_ACTIVITY = "act_ImageRecognition";

    public static final String PRICE_CUT = "act_PriceMonitoring";
    public static final String ALT_CLASSIFICATION = "act_AltClassification";
    public static final String OUTLET_TASK = "act_OutletTask";
    public static final String VISIT_REPORT_START = "act_ReportAtVisitStart";
    public static final String VISIT_REPORT_END = "act_ReportAtVisitEnd";
    public static final String VISIT_POS_INVENTORY = "act_POSInventory";

    public static final String FRAGMENT_STARTED_FROM_VISIT = "BVisitActivity.FRAGMENT_STARTED_FROM_VISIT";
    /**
     * Carries the fully qualified fragment class name, which onCreateActivity loads with
     * Class.forName.
     */
    public static final String FRAGMENT_ACTIVITY_NAME = "BVisitActivity.FRAGMENT_ACTIVITY_NAME";

    private Fragment mFragment;
    /**
     * Defaults to true, matching the default used when the extra is read, so intents without the
     * extra count as started from a visit.
     */
    private boolean mStartedFromVisit = true;

    private static final String KEY_START_FROM_VISIT = "KEY_START_FROM_VISIT";

    /**
     * Only the class name extra is set here, so FRAGMENT_STARTED_FROM_VISIT falls back to true.
     * The timing record is written when the intent is built, before the activity starts.
     */
    public static Intent getStartIntent(Context context, Class<?> className, String activityName){
        Intent intent = new Intent(context, BizActivity.class);

        intent.putExtra(FRAGMENT_ACTIVITY_NAME, className.getName());

        if(TimingsController.isVisitTimingEnabled())
            createActivityFotTiming(className, activityName);

        return intent;
    }

    /**
     * Walks TimingsActivities and stops at the first entry whose activity name equals the class's
     * simple name. When no entry matches, no timing change is made. The outlet id comes from the
     * active BizModel's visit.
     */
    private static void createActivityFotTiming(Class<?> className, String activityName) {
         /*Creation of activities*/
        long outletId = BizModel.getActive().getVisit().getOlCardId();
        int currentActivityId = - 1;
        for(TimingsActivities currentActivity : TimingsActivities.values()){
            if(currentActivity.getActivityName().equals(className.getSimpleName())){
                // The ordering class maps to two timing codes: an activityName of ORDER gives
                // ORDERING_SINGLE, and any other name gives ORDERING_WITH_DISTRIBUTION.
                if(currentActivity.getActivityName().equals(TimingsActivities.ORDERING.getActivityName())){
                    if(activityName.equals(BizActivity.ORDER)){
                        currentActivityId = TimingsActivities.ORDERING_SINGLE.getActivityCode();
                    } else {
                        currentActivityId = TimingsActivities.ORDERING_WITH_DISTRIBUTION.getActivityCode();
                    }
                } else {
                    currentActivityId = currentActivity.getActivityCodeFromCurrent(className.getSimpleName());
                }
                int currentDbActivity = TimingsActivities.QUESTION.getActivityCode();
                /*Additional logic for questionnaire*/
                if(TimingsController.getLastActivityId() == currentDbActivity){
                    if(! TimingsController.checkOnUnfinishedQuestionSingleActivity(String.valueOf(outletId), currentDbActivity)){
                        TimingsController.setEndDateTimeForActivity(String.valueOf(outletId),
                            TimingsController.getLastActivityId());
                    }
                } else {
                    TimingsController.setEndDateTimeForActivity(String.valueOf(outletId),
                            TimingsController.getLastActivityId());
                }
                // The new activity is created and then stored as the last one, so the next call to
                // this method ends it.
                TimingsController.createActivity(String.valueOf(outletId), currentActivityId);
                TimingsController.setLastActivityId(currentActivityId);
                break;
            }
        }
    }

    @Override
    protected int getDrawerState(Bundle state) {
        boolean isStartedFromVisit = getIntent().getBooleanExtra(FRAGMENT_STARTED_FROM_VISIT, true);
        boolean isStartedFromStart = getIntent().getBooleanExtra("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU", false);
        // A plain intent from getStartIntent has neither extra set, so the defaults give true and
        // false and the method returns 4. The context-menu flag set to true yields 2.
        if(isStartedFromVisit && !isStartedFromStart){
            return 4;
        } else {
            return 2;
        }
    }

    @Override
    protected void initNavigationPanel(FrameLayout frameLayout) {
        super.initNavigationPanel(frameLayout);
        // The quick-order flag is read only when a model exists; otherwise false is passed.
        DrawerUtil.setDrawer(frameLayout, this, mDrawerLayout, getBizModel() != null && getBizModel().getVisit().isQuickOrder());
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState){
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        if (savedInstanceState == null) {
            // On first creation the intent extras decide which fragment is built and whether the
            // active BizModel is attached.
            String activityName = getIntent().getExtras().getString(FRAGMENT_ACTIVITY_NAME);
            mStartedFromVisit = getIntent().getExtras().getBoolean(FRAGMENT_STARTED_FROM_VISIT, true);
            if (mStartedFromVisit) {
                mBizModel = BizModel.getActive();
            }

            try {
                mFragment = (Fragment) Class.forName(activityName).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                e.printStackTrace();
            }
            // The arguments are all intent extras plus the intent's data Uri, via
            // intentToFragmentArguments.
            mFragment.setArguments(intentToFragmentArguments(getIntent()));

            // The fragment is added only on first creation; after recreation the fragment manager
            // has restored it, so the else branch looks it up instead of adding a second copy.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_frame_layout, mFragment)
                    .commit();
        } else {
            // After recreation the flag comes from saved state rather than the intent.
            mStartedFromVisit = savedInstanceState.getBoolean(KEY_START_FROM_VISIT);
            if (mStartedFromVisit) {
                mBizModel = BizModel.getActive();
            }
            mFragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        }
    }

    /**
     * Stays null when the activity was not started from a visit; getBizModel fills it lazily
     * otherwise.
     */
    protected BizModel mBizModel;

    @Override
    protected void startTrack() {
    }

    @Override
    protected boolean onBackPress() {
        // Back is allowed by default. A BizFragment in the frame can veto it, and RESULT_OK is set
        // only when back proceeds.
        boolean backPressed = true;
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if(currentFragment instanceof BizFragment){
            backPressed = ((BizFragment)currentFragment).onBackPress();
        }
        if(backPressed){
            setResult(RESULT_OK);
        }
        return backPressed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code, the Firebase instance token is fetched asynchronously. A
        // non-empty token is stored in shared preferences with its synced flag set to false;
        // failed tasks or empty tokens leave the preferences untouched.
        if (requestCode == 9000){
            FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    String token = null;
                    if(task.getResult() != null){
                        token = task.getResult().getToken();
                        if(!TextUtils.isEmpty(token)) {
                            SharedPrefsHlpr.putString("S_FIREBASE_TOKEN", token);
                            SharedPrefsHlpr.putBoolean("S_FIREBASE_TOKEN_SYNCED", false);
                            SharedPrefsHlpr.putString("S_FIREBASE_TOKEN", token);
                            SharedPrefsHlpr.putBoolean("S_FIREBASE_TOKEN_SYNCED", false);
                        }
                    }
                });
        }
        // The superclass is called for every request code, not only for the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_START_FROM_VISIT, mStartedFromVisit);
        super.onSaveInstanceState(outState);
    }

    public BizModel getBizModel() {
        // Lazy lookup for callers that run before onCreateActivity has set the model; when not
        // started from a visit the result stays null.
        if ((mBizModel == null) && mStartedFromVisit){
            mBizModel = BizModel.getActive();
        }
        return mBizModel;
    }

    /**
     * Returns an empty bundle for a null intent. An intent with a data Uri and one extra yields a
     * bundle holding the Uri under "_uri" plus that extra. Extras are copied after the Uri, so an
     * extra named "_uri" would replace it.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /**
     * One-shot listener set by setCheckRulesListener and cleared after its first result.
     */
    DrawerUtil.OnCheckRulesListener mOnCheckRuleListener;

    @Override
    public void onRuleCheckFinished(boolean success){
        // Forwards the result once, then drops the listener and clears mNavDrawerSelectActivity;
        // with no listener registered, nothing happens and the flag is left as it is.
        if(mOnCheckRuleListener != null){
            mOnCheckRuleListener.onCheckRulesFinished(success);
            mOnCheckRuleListener = null;
            mNavDrawerSelectActivity = false;
        }
    }

    public void setCheckRulesListener(DrawerUtil.OnCheckRulesListener listener){
        mOnCheckRuleListener = listener;
    }

    public boolean isRuleListenerInited(){ return (mOnCheckRuleListener != null); }

    @Override
    public void onBackPressedSuper(){
        super.closeNavigationPanel();
        super.onBackPressedSuper();
    }

    public boolean mNavDrawerSelectActivity;
    /**
     * Marks that the drawer requested the switch before running the back logic; the return value
     * tells whether the selected activity may start. onRuleCheckFinished clears the flag.
     */
    protected boolean onNavDrawerAllowStartSelectedActivity() {
        mNavDrawerSelectActivity = true;
        return onBackPress();
    }

    @Override
    public void onStartContent(long outletId) {
        VisitUtils.startVisitContent(this, outletId);
    }

    @Override
    public void onCloseNavigationPanel() {
        super.closeNavigationPanel();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // override configuration is skipped on API 21 and 22
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return;

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
