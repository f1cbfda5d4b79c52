/*
 * Serves as the shared base for visit-activity screens hosted by a BizActivity. onCreate reads the
 * outlet, base order, visit mode and activity id from the launching intent. It builds the
 * check-rule list from saved state, a freshly generated bundle, the fragment arguments or the
 * intent, in that order of preference. Check rules run in CheckRuleTask, which evaluates each
 * rule's SQL in the background and keeps the results on the shared rule models. In exit mode, the
 * fields mCheckingResult and mShowDialogWinOnExitOnRotate link onBackPress to the task, so leaving
 * the screen can wait for the result and be blocked while required rules fail. The class also
 * saves each screen's filter, sort and search state under a key made of the activity id and the
 * class name, and it adds the tasks, save, photo, comment and scan-code menu items.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.ShowMenuItems;
import com.solroren.sw.SWE.visit.avtivity_state.ActivityStateUtils;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.merchendising.StandardFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.task.TaskSingleView;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.bluebook.BlueBookHelper;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.camera.FragmentOpenCameraHelper;
import com.solroren.sw.module.content.db.DbContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply getFormId and getFragmentNameId. They override getOrderNo and
 * getDocumentId when scanned codes belong to a specific order or document.
 */
public abstract class BizFragment extends ToolbarFragment {
    private static final Logger LOG = Logger.getLogger(BizFragment.class);

    /**
     * getOrderNo returns this value when a subclass does not override it, and it is passed as is
     * to the scan-codes controller.
     */
    public static final int DEFAULT_NO_ORDER_NUMBER = -1;
    public static final int AB_VISIT_SEND = R.id.ab_visit_send;
    public static final int SCAN_CODES_BUTTON_ID = R.id.ab_scan_codes;
    public static final String KEY_JSON_FILTER_ID = "id";
    public static final String KEY_JSON_FILTER_VALUE = "value";
    /**
     * The delay is in milliseconds: delayCheckRule posts a non-exit check to run five seconds
     * after the latest call.
     */
    private static final int RULE_CHECK_DELAY_TIME = 5000;
    protected BizActivity mVisitActivity;
    /**
     * Built once in onCreate and saved in onSaveInstanceState. CheckRuleTask writes checkStatus
     * and isIgnored onto these same model objects, and the adapter also sets isIgnored on them, so
     * every view of the list sees the latest state.
     */
    protected List<DbActivityCheckRule.CheckRuleModel> mCheckRuleList;
    /**
     * Holds only the rules with a non-empty filterExpression, in list order. onCheckRuleSelected
     * receives an index into this list, not into mCheckRuleList.
     */
    protected List<DbActivityCheckRule.CheckRuleModel> mCheckRuleFilterList;
    /**
     * Keeps the bundle the rule list was parsed from. It is null when no source supplied one.
     */
    protected Bundle mCheckRuleListBundle;

    private ProgressDialog mProgressDialog;
    private View mCheckRuleToolbarIcon;
    private ActionBarDrawerToggle mDrawerToggle;
    private Handler mCheckRuleHandler;
    private CheckRuleTask mCheckRuleTask;
    /**
     * A value of -1 means no rule was preselected. Any other value is used as an index into
     * mCheckRuleList when onCreate logs the rule's name.
     */
    protected AtomicInteger mSelectedRulePosition = new AtomicInteger(-1);
    /**
     * onStartCheckRule and delayCheckRule set this to false, and onFinishCheckRule sets it to
     * true. It survives recreation so that onResume only reschedules checks that never completed.
     */
    private boolean mCheckRuleFinish;
    /** array of ids ignored rules by user */
    private static List<String> ruleIdList = new ArrayList<>();
    /**
     * Kept so that onPause can dismiss the dialog without losing mCheckRuleDialogShow.
     */
    private Dialog mCheckRuleDialog;
    /**
     * Set to true after the dialog is shown, and cleared by its dismiss listener or an item click.
     * onResume reopens the dialog while this flag is true.
     */
    private boolean mCheckRuleDialogShow;
    private long mOutletId;
    /**
     * This is null when the intent carries 0 for the base order number, which is also the value
     * read when the extra is missing.
     */
    private Long mBaseOrderNo;
    private String mActivityId;
    private int mVisitMode;
    private int mFlag;
    private BlueBookHelper mBlueBook;
    private int mEntityTypeId;
    private int mPhotosLimit;
    private ContentFragment.ContentFileSaveHelper mFileSaveHelper;

    public static final String KEY_MERCH_PAGER = "KEY_MERCH_PAGER";
    public static final String KEY_MERCH_ONE_PAGE = "KEY_MERCH_ONE_PAGE";

    /**
     * key for store check rule dialog shown flag
     */
    private static final String KEY_CHECK_RULE_DIALOG = "BizFragment.KEY_CHECK_RULE_DIALOG";
    /**
     * key for store check rule complete flag
     */
    private static final String KEY_CHECK_RULE_FINISH = "BizFragment.KEY_CHECK_RULE_FINISH";

    public static final String BUNDLE_STARTED_FROM_CONTEXT_MENU = "BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU";

    private static final String BUNDLE_FILE_SAVE_HELPER = "BizFragment.BUNDLE_FILE_SAVE_HELPER";
    /**
     * key for transition between operation rotation screen
     */
    private static final String SHOW_DIALOG_ON_EXIT_ON_ROTATE = "showDialogWindowOnExitOnRotate";
    /**
     * Set to true while an exit check is pending or has just blocked leaving. With this flag,
     * onResume reruns the exit check instead of showing the plain rule list, and onPostExecute
     * re-issues the back press.
     */
    private boolean mShowDialogWinOnExitOnRotate = false;

    private static final String BUNDLE_CHECKRULE_STATUS = "BUNDLE_CHECKRULE_STATUS";
    private static final String BUNDLE_CHECKRULE_MODE = "BUNDLE_CHECKRULE_MODE";
    /**
     * Records whether the check task was still running when the fragment paused. onActivityCreated
     * then restarts it with the saved mCheckRuleMode.
     */
    private boolean mCheckRunning;
    /**
     * Holds the onExit argument of the latest runCheckRule call.
     */
    private boolean mCheckRuleMode;
    private boolean mIsTaskFragmentStartedFromContextMenu = false;
    /**
     * Null means no exit-check result is waiting. onPostExecute fills it and onBackPress consumes
     * it and resets it to null. While it is non-null, onPreExecute cancels any new task.
     */
    private Boolean mCheckingResult;
    /**
     * Created only when the scan-codes user preference is non-zero. Every use of it here sits
     * behind the same preference check or behind menu items added only under that check.
     */
    private ScanCodesController mScanCodesController;
    public static final int DELETE_CODES_BUTTON_ID = R.id.ab_delete_scanned_codes;

    @Override
    protected void startCollectInfo(HashMap<String, String> paramMap) {
        // Visit details are added to the map only when the model and its visit exist; otherwise
        // the map is left unchanged.
        if (getBizModel() != null && getBizModel().getVisit() != null) {
            paramMap.put("VISIT_ID", String.valueOf(getBizModel().getVisit().getOlCardId()));
            paramMap.put("OUTLET_ID", String.valueOf(getBizModel().getVisit().getOutletId()));
            paramMap.put("VISIT_STATE", "VISIT_IN_PROGRESS");
        }
    }


    public BizFragment() {
        // This sets a flag that the toolbar base class reads, so every subclass gets the common
        // toolbar menu.
        mShowCommonMenuToolbar = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras, because every value below is read from this
        // bundle.
        Bundle intentBundle = getActivity().getIntent().getExtras();
        mOutletId = intentBundle.getLong("KEY_OUTLET_ID");
        // A stored 0 counts as no base order. For example, a missing extra reads as 0, so
        // mBaseOrderNo becomes null and noBaseOrderLock returns true.
        if (intentBundle.getLong("KEY_BASE_ORDER_NO") != 0) {
            mBaseOrderNo = intentBundle.getLong("KEY_BASE_ORDER_NO");
        } else {
            mBaseOrderNo = null;
        }

        mVisitMode = intentBundle.getInt("KEY_VISIT_MODE");
        mFlag = intentBundle.getInt("KEY_ACTIVITY_FLAG");
        mActivityId = intentBundle.getString("KEY_ACTIVITY_ID");
        mSelectedRulePosition.set(intentBundle.getInt("ActivityCheckRule.SELECTED_RULE", -1));
        mIsTaskFragmentStartedFromContextMenu = intentBundle.getBoolean(BUNDLE_STARTED_FROM_CONTEXT_MENU);

        Bundle arguments = getArguments();

        // The one-page flag comes from the fragment arguments and takes precedence. The pager flag
        // from the intent only counts when the fragment is not one-page.
        final boolean isMerchandisingOnePage = arguments != null && arguments.getBoolean(KEY_MERCH_ONE_PAGE, false);
        final boolean isMerchandising = !isMerchandisingOnePage && intentBundle.getBoolean(KEY_MERCH_PAGER, false);
        final String facingPlaceId = intentBundle.getString("MerchendisingFragment.FACING_PLACE_ID", "");
        final int standardId = intentBundle.getInt("MerchendisingFragment.STANDARD_ID", 0);
        Bundle checkRuleList;
        // Saved state wins, so rule statuses computed before recreation are kept. Pager screens
        // otherwise build a new bundle from the activity id, facing place and standard id.
        if (savedInstanceState != null) {
            checkRuleList = savedInstanceState.getBundle("ActivityCheckRule.CHECK_RULE_LIST");
        } else if (isMerchandising) {
            checkRuleList = ActivityCheckRule.generateNewListBundle(mActivityId, facingPlaceId, standardId);
        } else if (isMerchandisingOnePage) {
            checkRuleList = arguments.getBundle("ActivityCheckRule.CHECK_RULE_LIST");
        } else {
            checkRuleList = intentBundle.getBundle("ActivityCheckRule.CHECK_RULE_LIST");
        }

        // The blue book helper exists only under this preference, and it restores its own state
        // from savedInstanceState.
        if (Preferences.getObj().B_MARS_MODE.get())
            mBlueBook = new BlueBookHelper(getActivity(), savedInstanceState);

        mCheckRuleListBundle = checkRuleList;
        // A missing bundle gives an empty list, which hides the rule menu item and the bell icon
        // and makes delayCheckRule do nothing.
        mCheckRuleList = checkRuleList == null ? new ArrayList<>(0)
                : ActivityCheckRule.getRuleListArray(checkRuleList, getFormId(), mSelectedRulePosition);
        mShowDialogWinOnExitOnRotate = savedInstanceState != null
                ? savedInstanceState.getBoolean(SHOW_DIALOG_ON_EXIT_ON_ROTATE)
                : false;
        // The filterable subset is derived after the main list is built, so both lists hold the
        // same model objects.
        mCheckRuleFilterList = new ArrayList<>();
        for (DbActivityCheckRule.CheckRuleModel model : mCheckRuleList) {
            if (!TextUtils.isEmpty(model.filterExpression))
                mCheckRuleFilterList.add(model);
        }

        if (mSelectedRulePosition.get() != -1) {
            LOG.info("selected rule expression: "
                    + mCheckRuleList.get(mSelectedRulePosition.get()).name);
        }

        // Only restored state is applied here. On a first creation these flags keep their false
        // defaults and mFileSaveHelper stays null.
        if (savedInstanceState != null) {
            mCheckRuleFinish = savedInstanceState.getBoolean(KEY_CHECK_RULE_FINISH);
            mCheckRuleDialogShow = savedInstanceState.getBoolean(KEY_CHECK_RULE_DIALOG);
            mFileSaveHelper = savedInstanceState.getParcelable(BUNDLE_FILE_SAVE_HELPER);
        }

        // Screens without an activity id use back navigation instead of the drawer. As a result,
        // onActivityCreated creates no drawer toggle and onCreateToolbarMenu adds no activity
        // items.
        if (TextUtils.isEmpty(mActivityId)) {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
        }

        // A limit of 0 and the Empty content type are what the photo menu action later passes to
        // the camera helper.
        mPhotosLimit = 0;
        mEntityTypeId = ContentTypes.Empty.getValue();

        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            mScanCodesController = new ScanCodesController();
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the task state saved in onSaveInstanceState, so a check that was interrupted by
        // recreation starts again in the same mode.
        if (savedInstanceState != null) {
            mCheckRunning = savedInstanceState.getBoolean(BUNDLE_CHECKRULE_STATUS);
            mCheckRuleMode = savedInstanceState.getBoolean(BUNDLE_CHECKRULE_MODE);
        }
        if (mCheckRunning) {
            runCheckRule(mCheckRuleMode);
        }
        // A StandardFragment starts a non-exit check right away on its first creation, but not
        // when it is restored.
        if (savedInstanceState == null && this instanceof StandardFragment) {
            runCheckRule(false);
        }

        // The lookup by id keeps the bell from being added twice. The icon is created even without
        // rules, but it is attached only when rules exist, and onFinishCheckRule spins it.
        if (mFragmentToolbar.findViewById(R.id.visit_ring_bell_icon) == null) {
            mCheckRuleToolbarIcon = new ImageView(getActivity());
            mCheckRuleToolbarIcon.setId(R.id.visit_ring_bell_icon);
            Drawable toolbarDrawable = getResources().getDrawable(R.drawable._ic_ringer);
            Drawable wrappedDrawable = DrawableCompat.wrap(toolbarDrawable);
            DrawableCompat.setTint(wrappedDrawable, getResources().getColor(R.color._color_white));
            ((ImageView) mCheckRuleToolbarIcon).setImageDrawable(wrappedDrawable);
            if( mCheckRuleList.size() > 0 ) {
                mFragmentToolbar.addView(mCheckRuleToolbarIcon);
            }
        }

        // The drawer toggle is set up only for activity screens that were not opened from the
        // context menu and do not use back navigation. The toggle is then synced to the drawer's
        // current state.
        if (!TextUtils.isEmpty(mActivityId) && !mIsTaskFragmentStartedFromContextMenu && !mShowNavigationBack) {
            mDrawerToggle = new ActionBarDrawerToggle(mVisitActivity,
                    mVisitActivity.getDrawerLayout(),
                    mFragmentToolbar,
                    0,
                    0);

            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mVisitActivity.getDrawerLayout().setDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle exists only when onActivityCreated created it, so configuration changes are
        // forwarded only in that case.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host must be a BizActivity, or this cast fails. The stored reference backs
        // getBizActivity and getBizModel.
        mVisitActivity = (BizActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delete item's enabled state may have changed while the screen was away, so it is
        // recomputed before the dialog callback is restored.
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            setDeleteCodesMenuButtonAvailability();
            // The confirmation dialog survived recreation, but its callback was registered by the
            // previous fragment, so it is registered again here. This callback deletes with the
            // current order number and document id.
            if (getActivity().getSupportFragmentManager().findFragmentByTag("DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG") != null) {
                DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel dialogCallBackViewModel = new ViewModelProvider(getActivity()).get(DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class);
                dialogCallBackViewModel.onDeleteAction(getActivity(), (code -> {
                    mScanCodesController.deleteScannedCode(code, getOrderNo(), getDocumentId());
                    mFragmentToolbar.getMenu().findItem(DELETE_CODES_BUTTON_ID).setEnabled(false);
                }));
            }
        }
        // show previously opened check rule dialog
        // a delayed check dropped on pause is scheduled again
        if (mCheckRuleHandler != null && !mCheckRuleFinish) {
            // The handler exists only if delayCheckRule ran before. onPause removed the pending
            // runnable, so it is posted again with a fresh five-second delay.
            delayCheckRule();
        }
       // If the dialog was open because of an exit check, the check runs again so that
       // onPostExecute can show the blocking rules. Otherwise the full list is shown again.
       if (mCheckRuleDialogShow) {
            if (mShowDialogWinOnExitOnRotate) {
                runCheckRule(true);
            } else {
                showCheckRuleDialog(mCheckRuleList);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records whether the task is still running and cancels any pending delayed run. The task
        // itself is not cancelled here.
        stopCheckRule();

        // dismiss the check rule dialog while paused
        if (mCheckRuleDialog!=null && mCheckRuleDialogShow){
            // The listener is removed first so that dismissing the dialog does not clear
            // mCheckRuleDialogShow, which onResume needs to reopen it.
            mCheckRuleDialog.setOnDismissListener(null);
            mCheckRuleDialog.dismiss();
        }

        // dismiss the progress dialog while paused
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Filter, sort and search are stored in the database on every pause, when they differ from
        // the defaults.
        saveVisitActivityState();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (Preferences.getObj().B_MARS_MODE.get()) {
            if (mBlueBook != null) {
                mBlueBook.onSaveInstanceState(outState);
            }
        }
        outState.putBoolean(KEY_CHECK_RULE_FINISH, mCheckRuleFinish);
        // The list is saved with its current statuses, and onCreate prefers it over any intent or
        // argument bundle.
        outState.putBundle("ActivityCheckRule.CHECK_RULE_LIST", ActivityCheckRule.getRuleListBundle(mCheckRuleList));
        outState.putBoolean(KEY_CHECK_RULE_DIALOG, mCheckRuleDialogShow);
        outState.putBoolean(SHOW_DIALOG_ON_EXIT_ON_ROTATE, mShowDialogWinOnExitOnRotate);
        outState.putBoolean(BUNDLE_CHECKRULE_STATUS, mCheckRunning);
        outState.putBoolean(BUNDLE_CHECKRULE_MODE, mCheckRuleMode);
        outState.putParcelable(BUNDLE_FILE_SAVE_HELPER, mFileSaveHelper);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);

        // The manual check item is added only when this screen has at least one rule.
        if (isCheckRule()) {
            MenuItem item = menu.add(Menu.NONE, R.id.ab_activity_rule, 0, R.string.activity_check_rule_menu);
            item.setShowAsAction(0);
        }
        // Screens without an activity id get no further items, and quick-order visits get none of
        // the items below.
        if (!TextUtils.isEmpty(getActivityId())) {

            // add desired menu item only for VisitContext != QuickOrder
            if (!QuickOrderHelper.currentVisitIsQuickOrder()) {
                MenuItem item = menu.add(Menu.NONE, R.id.ab_activity_tasks, 0, R.string.label_outlet_menu_tasks);
                item.setShowAsAction(0);

                if (Preferences.getObj().B_MARS_MODE.get()) {
                    item = menu.add(Menu.NONE, R.id.ab_activity_save, 500, R.string.activity_save);
                    item.setShowAsAction(0);

                    item = menu.add(Menu.NONE, R.id.ab_activity_save_as_draft, 501, R.string.activity_save_as_draft);
                    item.setShowAsAction(0);
                }

                // The last argument is 1 or 0, taken from the user-profile setting for showing the
                // visit photo separately.
                ShowMenuItems.photoWithImageMMmodule(menu, R.string.label_visit_photo, UserProfilesScreenDetails.getObj().SHOW_VISIT_PHOTO_INSEPARATELY.get() ? 1 : 0);

                item = menu.add(Menu.NONE, R.id.ab_activity_comment, 0, R.string.label_comment_title);
                item.setShowAsAction(0);
                addScanCodesMenuItems(menu);
            }
        }
    }

    protected boolean isCheckRule() {
        return mCheckRuleList.size() > 0;
    }

    protected boolean isCheckRuleFilter() {
        return mCheckRuleFilterList.size() > 0;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // A manual check runs in non-exit mode. Clearing the rotate flag makes onResume show
            // the plain list again, and the dialog opens at once with whatever statuses the models
            // already hold.
            case R.id.ab_activity_rule:
                runCheckRule(false);
                mShowDialogWinOnExitOnRotate = false;
                showCheckRuleDialog(mCheckRuleList);
                return true;
            case R.id.ab_activity_tasks:
            /* reset the last activity id while the task intent is built,
             * then restore it */
                final int lastActivityId = TimingsController.getLastActivityId();
                // Without timing enabled, the last activity id is saved and restored but never
                // changed.
                if (mIsTimingEnabled)
                    TimingsController.setLastActivityId(TimingsActivities.BLANK_ACTIVITY.getActivityCode());
                // The context-menu flag makes the started screen skip the drawer toggle in its own
                // onActivityCreated.
                Intent intent = BizActivity.getStartIntent(getActivity(), TaskSingleView.class, "act_OutletTask");
                intent.putExtra("KEY_ACTIVITY_ID", "act_OutletTask");
                intent.putExtra(BUNDLE_STARTED_FROM_CONTEXT_MENU, true);
                TimingsController.setLastActivityId(lastActivityId);
                startActivity(intent);
                return true;
            case R.id.ab_activity_save:
                // Both save actions write the activity state for this outlet and activity, then
                // leave through the activity's back handling.
                ActivityStateUtils.doFinalSave(getOutletId(), getActivityId());
                getBizActivity().onBackPressed();
                return true;
            case R.id.ab_activity_save_as_draft:
                ActivityStateUtils.doTemporarySave(getOutletId(), getActivityId());
                getBizActivity().onBackPressed();
                return true;
            case R.id.ab_activity_standard_view:
                // This item is handled only here, and mBlueBook is set only under the blue book
                // preference.
                mBlueBook.startFromVisit();
                return true;
            case R.id.ab_activity_comment:
                final Intent toCommentActivity = new Intent(getContext(), CommentActivity.class);
                startActivity(toCommentActivity);
                return true;
            case R.id.visit_action_bar_photo_image:
                // The helper is kept in a field and saved in onSaveInstanceState, so
                // onActivityResult can still pass it on after the fragment is recreated.
                String entityId = String.valueOf(getBizModel().getVisit().getOlCardId());
                mFileSaveHelper = new ContentFragment.ContentFileSaveHelper(mEntityTypeId, entityId, DbContent.WITHOUT_OL_ID, 0);
                FragmentOpenCameraHelper helper = new FragmentOpenCameraHelper(this,
                        mFileSaveHelper, mPhotosLimit, mEntityTypeId);
                helper.startCameraWithPermission();
                return true;
            case R.id.ab_scan_codes:
                // A true result from startScanning makes the screen show the toast saying the
                // external scanner is not connected.
                if (mScanCodesController.startScanning(getActivity(), mActivityId, getOrderNo(), getDocumentId())) {
                    Toast.makeText(getActivity(), R.string.biz_activities_external_scanner_is_not_connected, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.ab_delete_scanned_codes: {
                // The callback is registered on the activity-scoped ViewModel before the dialog is
                // shown. On confirmation it deletes the codes for the current order and document
                // and disables this menu item.
                DeleteScannedCodesConfirmationDialog dialog = DeleteScannedCodesConfirmationDialog.getInstance(mActivityId);
                DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel dialogCallBackViewModel = new ViewModelProvider(getActivity()).get(DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class);
                dialogCallBackViewModel.onDeleteAction(this, (code -> {
                    mScanCodesController.deleteScannedCode(code, getOrderNo(), getDocumentId());
                    menuItem.setEnabled(false);
                }));

                // The tag is the one onResume looks up to re-register the callback after
                // recreation.
                dialog.show(getActivity().getSupportFragmentManager(), "DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG");
                return true;
            }
            default:
                return super.onMenuItemClick(menuItem);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. A sequence pick forwards the returned extras plus
        // the activity id, while a single pick sends a new bundle together with the stored save
        // helper.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ContentFragment.REQ_CODE_PICK_IMAGE_SEQ_FILE) {
                Bundle intentBundle = data.getExtras();
                intentBundle.putString("KEY_ACTIVITY_ID", mActivityId);
                ContentUtils.startPhotoTypeCommentActivity(getContext(), intentBundle);
            } else if (requestCode == ContentFragment.REQ_CODE_PICK_IMAGE_FILE) {
                Bundle intentBundle = new Bundle();
                intentBundle.putString("KEY_ACTIVITY_ID", mActivityId);
                ContentUtils.startPhotoTypeCommentActivity(getContext(), intentBundle, mFileSaveHelper);
            }
        }
        // The base class always receives the result as well, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // notify filter if update activities
    @Override
    protected String getActivityNotifyFilter() {

        return super.getActivityNotifyFilter();
    }

    /**
     * Passed to ActivityCheckRule.getRuleListArray when the rule list is built.
     */
    protected abstract int getFormId();

    /**
     * @return DocumentId
     */
    @Nullable
    protected String getDocumentId() {
        return null;
    }

    /**
     * @return the current order number associated with the current fragment.
     * Or value {@value #DEFAULT_NO_ORDER_NUMBER} if nothing was selected or not supported.
     */
    protected long getOrderNo() {
        return DEFAULT_NO_ORDER_NUMBER;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task still in flight is cancelled when the fragment is destroyed, so onCancelled runs
        // in place of onPostExecute.
        if (mCheckRuleTask != null && !mCheckRuleTask.isCancelled()) {
            mCheckRuleTask.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tracker receives the screen name resolved in the English locale, so the reported
        // name is the same in every language. Screens that return null are not reported.
        Integer fragmentId = getFragmentNameId();
        if (fragmentId != null) {
            String fragmentName = Utils.getStringInEnglishLocale(fragmentId, getActivity());
            SalesWorksTracker.getInstance().activityStart(fragmentName);
        }
    }

    /**
     * The first call starts an exit check and returns false. When the task ends, onPostExecute
     * stores its result and re-issues the back press; on that second call, the new task cancels
     * itself because a result is waiting, and this method returns the stored result. For example,
     * one failing obligatory rule gives false, leaves the rotate flag true and shows the blocking
     * dialog, while no blocking rules give true and clear the flag.
     */
    public boolean onBackPress() {
        runCheckRule(true);
        // result is null if checking is not complete yet
        if (mCheckingResult == null) {
            // if screen being rotated, this field used to restart task
            mShowDialogWinOnExitOnRotate = true;
            return false;
        }

        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        boolean result = mCheckingResult;
        mShowDialogWinOnExitOnRotate = !result;
        mCheckingResult = null;

        return result;
    }


    /**
     * @return {@code true} if check rule is finish
     */
    public boolean isCheckRuleFinish() {
        return mCheckRuleFinish;
    }

    /**
     * The filter is built from the filterable subset only.
     */
    protected ActivityCheckRuleFilter getCheckRuleFilter() {
        return ActivityCheckRuleFilter.getInstance(mCheckRuleFilterList);
    }

    /**
     * get business visit activity
     *
     * @return business visit activity
     */
    protected BizActivity getBizActivity() {
        return mVisitActivity;
    }


    /**
     * @return outlet id
     */
    public long getOutletId() {
        return mOutletId;
    }

    public Long getBaseOrderNo() {
        return mBaseOrderNo;
    }

    /**
     * @return true if no order lock otherwise false
     * (used of field mBaseOrderNo)
     */
    protected boolean noBaseOrderLock() {
        return mBaseOrderNo == null;
    }

    /**
     * @return mode in which visit activity should be opened
     */
    public int getVisitMode() {
        return mVisitMode;
    }


    /**
     * @return special flag, how activity should be opened
     */
    public int getFlag() {
        return mFlag;
    }

    /**
     * @return id of activity
     */
    public String getActivityId() {
        return mActivityId;
    }


    /**
     * returns getBizModel() by activity
     *
     * @return Biz-model
     */
    public BizModel getBizModel() {
        // This relies on onAttach having stored the host activity.
        return mVisitActivity.getBizModel();
    }

    /**
     * delay run check rule
     */
    protected void delayCheckRule() {
        // With no rules there is nothing to schedule, and mCheckRuleFinish keeps its current
        // value.
        if (mCheckRuleList.size() == 0) {
            LOG.debug("Check rule list empty");
            return;
        }

        // Removing the earlier callback collapses repeated calls into one check, run five seconds
        // after the latest call.
        if (mCheckRuleHandler == null) {
            mCheckRuleHandler = new Handler();
        } else {
            mCheckRuleHandler.removeCallbacks(mCheckRuleRunnable);
        }
        mCheckRuleHandler.postDelayed(mCheckRuleRunnable, RULE_CHECK_DELAY_TIME);
        mCheckRuleFinish = false;
    }

    /**
     * Delayed checks always run in non-exit mode, so they never show the progress dialog or block
     * leaving.
     */
    private Runnable mCheckRuleRunnable = () -> runCheckRule(false);

    /**
     * run check rule
     */
    private void runCheckRule(boolean onExit) {
        // A new task is created on every call, because an AsyncTask can run only once. The mode is
        // recorded so that a restore can restart the task the same way.
        mCheckRuleTask = new CheckRuleTask(onExit, getBizActivity());
        mCheckRuleMode = onExit;
        mCheckRuleTask.execute(mCheckRuleList);
    }

    /**
     * stop check rule
     */
    protected void stopCheckRule() {
        if (mCheckRuleTask != null) {
            // The check is true only while the task is in the RUNNING state; a finished or still
            // pending task is recorded as not running.
            mCheckRunning = mCheckRuleTask.getStatus().equals(AsyncTask.Status.RUNNING);
        }
        if (mCheckRuleHandler != null) {
            mCheckRuleHandler.removeCallbacks(mCheckRuleRunnable);
        }
    }

    @Override
    @Nullable
    public abstract Integer getFragmentNameId();

    @Override
    protected int getSelectedSortId() {
        int state = -1;

        if (!TextUtils.isEmpty(mActivityId)) {
            // The state key joins the activity id and the concrete class name. For example,
            // activity act_A shown by ListFragment reads its state under act_A_ListFragment, so
            // each screen type keeps its own state.
            state = DbBizVisit.getActivitySortState(
                    getBizModel().getVisit().getOlCardId(),
                    String.format("%s_%s", mActivityId, this.getClass().getSimpleName()));
        }

        // 1000 is the default sort id
        return state == -1 ? 1000 : state;
    }

    @Nullable
    @Override
    protected String getLastSearchQuery() {

        if (!TextUtils.isEmpty(mActivityId)) {
            return DbBizVisit.getActivitySearchState(
                    getBizModel().getVisit().getOlCardId(),
                    String.format("%s_%s", mActivityId, this.getClass().getSimpleName()));
        }

        return null;
    }


    /**
     * parse saved json and recover filter state
     *
     * @return visit activity filters
     */
    protected SparseArray<JSONObject> getLastFilteringState() {
        // The stored JSON is an array of objects with an id and a value, such as
        // [{"id":3,"value":{}}], which becomes key 3 mapped to that value. A parse error stops the
        // loop but keeps the entries read before it.
        SparseArray<JSONObject> filterList = new SparseArray<>();

        if (!TextUtils.isEmpty(mActivityId)) {
            String json = DbBizVisit.getActivityFiltersState(
                    getBizModel().getVisit().getOlCardId(),
                    String.format("%s_%s", mActivityId, this.getClass().getSimpleName()));

            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray jsonArray = new JSONArray(json);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonFilter = jsonArray.getJSONObject(i);

                        filterList.put(jsonFilter.getInt(KEY_JSON_FILTER_ID)
                                , jsonFilter.getJSONObject(KEY_JSON_FILTER_VALUE));
                    }
                } catch (JSONException ignored) {
                }

                // Whenever saved JSON exists, an extra key -100 with an empty object is added,
                // even after a parse error. The result is empty only when there is no activity id
                // or no saved JSON.
                filterList.put(-100, new JSONObject());
            }
        }

        return filterList;
    }


    @Override
    protected boolean getAllowDeepTrack() {
        return true;
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    protected void showFilterError() {
        // getView must be non-null here. The snackbar text is recoloured and centred before the
        // snackbar is shown.
        Snackbar bar = Snackbar.make(getView(), R.string.drawer_message_filter_error, Snackbar.LENGTH_LONG);
        TextView tv = (TextView) (bar.getView().findViewById(R.id.snackbar_text));
        tv.setTextColor(getResources().getColor(R.color._color_brand));
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        bar.show();
    }


    private void saveVisitActivityState() {

        // save state if and state is not default :
        // - filter is not empty
        // - search is not empty
        // - sort is not default
        if (!TextUtils.isEmpty(mActivityId)
                && (hasFilters() || getSearchQuery() != null
                || (getSort() != null && getSort().mId != SortHelper.SORT_DEFAULT))) {
            try {
                JSONArray jsonFilterList = new JSONArray();
                SparseArray<Filter> filterList = getFiltersList();

                // Only selected filters are written. A selected filter with no value is stored as
                // an empty object, so its id still round-trips through getLastFilteringState.
                for (int i = 0; i < filterList.size(); ++i) {
                    Filter filter = filterList.valueAt(i);
                    if (filter.isSelected()) {
                        JSONObject jsonFilter = new JSONObject();
                        jsonFilter.put(KEY_JSON_FILTER_ID, filterList.keyAt(i));
                        jsonFilter.put(KEY_JSON_FILTER_VALUE,
                                (filter.getFilterValue() != null)
                                        ? filter.getFilterValue().getJsonValue() : new JSONObject());

                        jsonFilterList.put(jsonFilter);
                    }
                }

                // The state is written under the same key format that getLastFilteringState,
                // getSelectedSortId and getLastSearchQuery read. The default sort id is stored
                // when no sort is set.
                DbBizVisit.saveActivityState(
                        getBizModel().getVisit().getOlCardId(),
                        String.format("%s_%s", mActivityId, this.getClass().getSimpleName()),
                        jsonFilterList.toString(),
                        getSort() != null ? getSort().mId : SortHelper.SORT_DEFAULT,
                        getSearchQuery());

            } catch (JSONException e) {
                LOG.debug("save visit activity state json error");
            }
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        // Every sort change is saved at once.
        saveVisitActivityState();
    }

    @Override
    public void onSearchChanged(String query) {
        // Only a cleared query is saved right away. Other queries are saved on the next pause or
        // sort change.
        if (TextUtils.isEmpty(query)) {
            saveVisitActivityState();
        }

        super.onSearchChanged(query);
    }

    /**
     * start running check rule
     */
    private void onStartCheckRule() {
        LOG.debug("Start check rule task");
        // Marks the check as unfinished, so a pause during the run leaves onResume able to
        // reschedule it.
        mCheckRuleFinish = false;
    }

    /**
     * checking rule completed
     */
    private void onFinishCheckRule() {
        LOG.debug("Finish check rule task");
        // Each rule's status is logged, then the check is marked finished.
        for (DbActivityCheckRule.CheckRuleModel item : mCheckRuleList) {
            LOG.info(item);
        }
        mCheckRuleFinish = true;

        // Each run turns the bell 3600 degrees counterclockwise, which is ten turns, about its
        // centre in 300 ms. With a repeat count of 2 it plays three times: 30 turns over 900 ms.
        Animation anim = new RotateAnimation(0.0f, -360f * 10f
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setRepeatCount(2);
        if (mCheckRuleToolbarIcon != null) {
            mCheckRuleToolbarIcon.startAnimation(anim);
        }
    }

    /**
     * Called only for rules that have a filter expression. The position is the rule's index in
     * mCheckRuleFilterList.
     */
    public void onCheckRuleSelected(int position, DbActivityCheckRule.CheckRuleModel rule) {
        /* Override this for getting selected visit activity check rule */
    }

    private void showCheckRuleDialog(final List<DbActivityCheckRule.CheckRuleModel> rules) {
        // The list passed in is either the full rule list or the exit-blocking subset. Both hold
        // the same models as mCheckRuleList, so indexOf finds clicked rules in the filter list.
        mCheckRuleDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.activity_check_rule_filter_name)
                .setOnDismissListener((dialog) -> mCheckRuleDialogShow = false)
                .setAdapter(new CheckRuleAdapter(getActivity(), rules), (dialog, which) -> {
                    // Clicking a row closes the dialog. Only rules with a filter expression are
                    // passed on to onCheckRuleSelected.
                    dialog.dismiss();
                    mCheckRuleDialogShow = false;
                    DbActivityCheckRule.CheckRuleModel crm = rules.get(which);
                    if (!TextUtils.isEmpty(crm.filterExpression)) {
                        onCheckRuleSelected(mCheckRuleFilterList.indexOf(crm), crm);
                    }
                })
                .create();

        mCheckRuleDialog.show();
        mCheckRuleDialogShow = true;
    }

    /**
     * check rules asynk task
     */
    private class CheckRuleTask extends AsyncTask<List<DbActivityCheckRule.CheckRuleModel>, Void, Boolean> {
        /**
         * Each rule query is wrapped in EXISTS after removing every semicolon. For example,
         * "SELECT 1 FROM t;" becomes "SELECT EXISTS (SELECT 1 FROM t) ", which yields 1 when rows
         * exist and 0 when none do.
         */
        private static final String CHECK_RULE_EXPRESSION = "SELECT EXISTS (%s) ";
        private List<DbActivityCheckRule.CheckRuleModel> allRules;
        private List<DbActivityCheckRule.CheckRuleModel> rulesOnExit;
        private boolean onExit;
        /**
         * A weak reference keeps a slow task from holding a destroyed activity in memory. If the
         * reference is cleared, onPostExecute does not re-issue the back press.
         */
        private WeakReference<BizActivity> mActivity;

        CheckRuleTask(boolean onExit, BizActivity activity) {
            mActivity = new WeakReference<>(activity);
            this.onExit = onExit;
        }

        @Override
        protected Boolean doInBackground(List<DbActivityCheckRule.CheckRuleModel>... params) {
            // This runs on a background thread and writes the results straight onto the shared
            // rule models.
            allRules = params[0];

            LOG.debug("check allRules: " + allRules.size());
            for (DbActivityCheckRule.CheckRuleModel rule : allRules) {
                // This rule's query is replaced on each run with the one supplied by
                // DBProductsOrdered.
                if (rule.ruleId.equals("RULE_NECESSARY_DISTRIBUTION")) {
                    rule.checkExpression = DBProductsOrdered.getUnenteredNecessaryDistributionQuery();
                }
                // If validation fails, the rule's checkStatus is left as it was and the failure is
                // logged.
                if (MainDbProvider.validateSql(rule.checkExpression)) {
                    rule.checkStatus = MainDbProvider.queryForInt(
                            rule.checkStatus,
                            String.format(CHECK_RULE_EXPRESSION, rule.checkExpression.replace(";", "")));
                } else
                    LOG.error("Error in rule expression: " + rule.ruleId + "; " + rule.checkExpression);
            }

            // A non-exit check always returns true; only exit mode can block leaving.
            boolean moveNext = true;

            if (onExit) {
                rulesOnExit = new ArrayList<>();
                // obligatory 1 or 2, execution 2, not passed (status 0) and not ignored
                for (DbActivityCheckRule.CheckRuleModel model : allRules) {
                    // A status of 0 is drawn as done by the adapter, so only rules whose query
                    // still finds rows are kept. Rules must have execution 2 and isObligatory 1 or
                    // 2, and must not be ignored in memory.
                    if (((model.isObligatory == 1 && model.execution == 2)
                            || (model.isObligatory == 2 && model.execution == 2))
                            && model.checkStatus != 0 && !model.isIgnored) {
                        rulesOnExit.add(model);
                    }
                }

                // Rules whose ids are in the stored ignored-rules preference are also dropped,
                // even if their models were never marked as ignored.
                Iterator<DbActivityCheckRule.CheckRuleModel> iterator = rulesOnExit.iterator();
                while (iterator.hasNext()) {

                    DbActivityCheckRule.CheckRuleModel iteratorModel = iterator.next();
                    if (Preferences.getObj().L_IGNORED_RULES.get().contains(iteratorModel.ruleId)) {
                        iterator.remove();
                    }
                }
                // Leaving is allowed only when no blocking rules remain. For example, one
                // obligatory rule with execution 2 and status 1 makes the result false.
                moveNext = rulesOnExit.isEmpty();
            } else {
                // In non-exit mode, rules ignored in earlier sessions are marked on their models,
                // so the adapter greys them out.
                for (DbActivityCheckRule.CheckRuleModel model : allRules) {
                    if (Preferences.getObj().L_IGNORED_RULES.get().contains(model.ruleId)) {
                        model.isIgnored = true;
                    }
                }
            }


            return moveNext;
        }

        @Override
        protected void onPostExecute(Boolean moveNext) {
            // This runs on the main thread. The bell spins and the check is marked finished before
            // any exit handling.
            onFinishCheckRule();

            // The blocking dialog appears only for exit checks that showed the progress dialog and
            // found blocking rules.
            if (mProgressDialog != null && mProgressDialog.isShowing() && !moveNext) {
                mProgressDialog.dismiss();
                mCheckingResult = null;
                mCheckRuleFinish = true;
                showCheckRuleDialog(rulesOnExit);
            }

            // If onBackPress is waiting, the result is stored and the back press is re-issued on
            // the activity, unless the task was cancelled or the activity is gone.
            if (mCheckingResult == null && mShowDialogWinOnExitOnRotate) {
                mCheckingResult = moveNext;
                BizActivity activity = mActivity.get();

                if (!isCancelled() && activity != null) {
                    if (mVisitActivity.isRuleListenerInited()) {
                        activity.onBackPressedSuper();
                    } else {
                        activity.onBackPressed();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // A waiting result means this task comes from the replayed back press, so it cancels
            // itself and onPostExecute never runs for it.
            if (mCheckingResult != null) {
                cancel(true);
            } else {
                onStartCheckRule();
                BizActivity activity = mActivity.get();
                // Only exit checks show the progress dialog. It is created once, cannot be
                // cancelled by the user, and is reused by later checks.
                if (activity != null && onExit) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(activity);
                        mProgressDialog.setMessage(getContext().getResources().getString(R.string.label_tasks_checking));
                        mProgressDialog.setCancelable(false);
                    }
                    mProgressDialog.show();
                }
            }
        }
    }

    /**
     * Rows come from mRuleList rather than from the ArrayAdapter's own storage, so getCount and
     * getItem are overridden to read it.
     */
    private static class CheckRuleAdapter extends ArrayAdapter<DbActivityCheckRule.CheckRuleModel> {
        private final int mColorRuleObligatory;
        private final int mColorRuleNotObligatory;
        private final int mColorRuleDone;
        private final int mColorRuleIgnored;
        private final int mColorBlack;

        private LayoutInflater mInflater;
        private List<DbActivityCheckRule.CheckRuleModel> mRuleList;

        public CheckRuleAdapter(Context context, List<DbActivityCheckRule.CheckRuleModel> rule) {
            // The layout passed to super is never used, because getView always inflates the
            // check-rule item layout itself.
            super(context, android.R.layout.simple_list_item_multiple_choice);

            mInflater = LayoutInflater.from(context);
            mRuleList = rule;
            Resources res = getContext().getResources();
            mColorRuleObligatory = res.getColor(R.color._activity_check_rule_obligatory);
            mColorRuleNotObligatory = res.getColor(R.color._activity_check_rule_not_obligatory);
            mColorRuleDone = res.getColor(R.color._activity_check_rule_done);
            mColorRuleIgnored = res.getColor(R.color.gray);
            mColorBlack = res.getColor(android.R.color.black);
        }

        @Override
        public int getCount() {
            return mRuleList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_activity_check_rule, parent, false);
                // The ViewHolder is stored in the row's tag, so recycled rows skip the view
                // lookups.
                convertView.setTag(new ViewHolder(convertView));
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            final DbActivityCheckRule.CheckRuleModel item = getItem(position);

            holder.label.setText(item.name);
            int color;
            int ignoreVisibility;
            // A status of 0 takes precedence: the indicator uses the done colour, the label turns
            // grey and the row cannot be ignored. Other statuses are styled by isObligatory.
            if (item.checkStatus == 0) {
                color = mColorRuleDone;
                holder.label.setTextColor(mColorRuleIgnored);
                ignoreVisibility = View.GONE;
            } else switch (item.isObligatory) {
                case 1:
                    color = mColorRuleObligatory;
                    holder.label.setTextColor(mColorBlack);
                    ignoreVisibility = View.GONE;
                    break;
                // Only isObligatory 2 rules that are not yet ignored show the ignore icon; the row
                // position is stored on the icon's tag.
                case 2:
                    color = mColorRuleNotObligatory;
                    if (!item.isIgnored) {
                        holder.label.setTextColor(mColorBlack);
                        holder.ignoreIcon.setTag(position);
                        ignoreVisibility = View.VISIBLE;
                    } else {
                        holder.label.setTextColor(mColorRuleIgnored);
                        ignoreVisibility = View.GONE;
                    }
                    break;
                case 3:
                    color = mColorRuleIgnored;
                    holder.label.setTextColor(mColorBlack);
                    ignoreVisibility = View.GONE;
                    break;
                // For unknown isObligatory values, the label keeps whatever text colour the row
                // already has.
                default:
                    color = mColorRuleObligatory;
                    ignoreVisibility = View.GONE;
                    break;
            }

            ((GradientDrawable) holder.indicator.getBackground()).setColor(color);

            holder.ignoreIcon.setVisibility(ignoreVisibility);

            holder.filterIcon.setVisibility(TextUtils.isEmpty(item.filterExpression)
                    ? View.GONE
                    : View.VISIBLE);

            holder.description.setVisibility(TextUtils.isEmpty(item.description)
                    ? View.GONE
                    : View.VISIBLE);
            holder.description.setText(item.description);

            if (ignoreVisibility == View.VISIBLE) {
                // Ignoring a rule marks the model, which survives while this list is reused. It
                // also appends the id to the list stored in L_IGNORED_RULES.
                holder.ignoreIcon.setOnClickListener(view -> {
                    holder.label.setTextColor(mColorRuleIgnored);
                    holder.ignoreIcon.setVisibility(View.GONE);
                    item.isIgnored = true;
                    // The stored list is copied, the rule id is appended, and the new list is
                    // written back.
                    List<String> ignoredRules = new ArrayList<>(Preferences.getObj().L_IGNORED_RULES.get());
                    ignoredRules.add(item.ruleId);
                    Preferences.getObj().L_IGNORED_RULES.set(ignoredRules);
                });
            }

            return convertView;
        }

        @Override
        public DbActivityCheckRule.CheckRuleModel getItem(int position) {
            return mRuleList.get(position);
        }

        private static class ViewHolder {
            public TextView label;
            public TextView description;
            public View indicator;
            public AppCompatImageView filterIcon;
            public ImageView ignoreIcon;

            public ViewHolder(View v) {
                label = v.findViewById(R.id.item_activity_check_rule_label);
                description = v.findViewById(R.id.item_activity_check_rule_description);
                indicator = v.findViewById(R.id.item_activity_check_rule_indicator);
                filterIcon = v.findViewById(R.id.filter_icon);
                ignoreIcon = v.findViewById(R.id.frg_target_item_rule_ignore_icon_check_activity);
              }
        }


    }

    /**
     * set delete codes menu button availability
     */
    protected void setDeleteCodesMenuButtonAvailability() {
        // If the menu holds no delete item, because the scan-code items were not added, nothing
        // changes. Otherwise the controller decides from the activity id, order number and
        // document id.
        MenuItem deleteCodesMenu = mFragmentToolbar.getMenu().findItem(R.id.ab_delete_scanned_codes);
        if (deleteCodesMenu != null) {
            deleteCodesMenu.setEnabled(mScanCodesController.checkDeleteScanCodesAvailability(mActivityId, getOrderNo(), getDocumentId()));
        }
    }

    /**
     * add scan codes to the menu if necessary
     *
     * @param menu the parent menu
     */
    private void addScanCodesMenuItems(Menu menu) {
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            // Both items are added only under the scan-codes preference. The scan item's label
            // comes from the controller.
            MenuItem codesItemsReload = menu.add(Menu.NONE, SCAN_CODES_BUTTON_ID, 0, mScanCodesController.getOptionNameResId());
            codesItemsReload.setShowAsAction(0);
            menu.add(Menu.NONE, DELETE_CODES_BUTTON_ID, 0, R.string.biz_activities_delete_all_scanned_codes).setShowAsAction(0);
            // A preference value of 4 still shows the scan item but disables it. The delete item's
            // enabled state is then refreshed from the controller.
            if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 4) {

                codesItemsReload.setEnabled(false);

            }
            setDeleteCodesMenuButtonAvailability();
        }

    }
}
