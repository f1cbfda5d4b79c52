/*
 * Hosts a paged questionnaire in which each section is a ViewPager page. The pages come from
 * SectionsPagerAdapter over a SectionsNavigator, and a title-bar spinner plus Back/Next/Exit
 * buttons are kept in step with the navigator's current position. Loading reaches this fragment
 * through callbacks. OnDataLoadListener.initViews creates the adapter, the spinner and a deferred
 * toolbar menu, and the RefreshListener start/end pair locks paging during a refresh and then
 * re-syncs the spinner, buttons and buffered page updates. Saving and cancelling go through
 * OnActionListener, which the summary-rule dialogs also receive. Filter holders per BO type,
 * header filters per section and list/table mode per section survive recreation through the
 * Bundle, a ViewModel and preferences. Photo-report pages open the built-in content screen or an
 * external camera app and refresh their status text from broadcasts.
 */
package com.solroren.sw.module.questionnaire;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.EquipmentFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.EquipmentFilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.DelayedAction;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.LogHelper;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.utils.ViewUtils;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportInfo;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;
import com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration.IIntelligenceRetailLogger;
import com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration.IntelligenceRetailAppHelper;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.questionnaire.components.QCtrlModelAbs;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.SectionItemData;
import com.solroren.sw.module.questionnaire.components.Value;
import com.solroren.sw.module.questionnaire.copy_questionnaire.QuestionnaireCopyDialogFragment;
import com.solroren.sw.module.questionnaire.db.DbBOFilter;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.header_filter.TableQuestionnaireHeaderAdapter;
import com.solroren.sw.module.questionnaire.header_filter.db.DbHeaderFilters;
import com.solroren.sw.module.questionnaire.image_recognition.ConnectivityDialogFragment;
import com.solroren.sw.module.questionnaire.pos_photo.QuestionnairePosContentActivity;
import com.solroren.sw.module.questionnaire.summary_rules.ISummaryRulesPageNavigator;
import com.solroren.sw.module.questionnaire.summary_rules.RQDialog;
import com.solroren.sw.module.questionnaire.summary_rules.SummaryRulesDialog;
import com.solroren.sw.module.questionnaire.summary_rules.SummaryRulesInfoWrapper;
import com.solroren.sw.module.questionnaire.table_quest.QTableView;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireFilterHolder;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;
import com.solroren.sw.module.questionnaire.upl.DbUPL;
import com.solroren.sw.module.questionnaire.upl.UPLMultiselectFilter;
import com.solroren.sw.module.questionnaire.widgets.NonSwappableViewPager;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportViewActivity;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Receives spinner selections, button clicks, pager scroll events, table dialog state and
 * section-item callbacks itself. It also serves as the FilterProvider that the adapter queries for
 * BO-type filter holders, header filter holders and the UPL id list from getUPLOlIdFilter.
 */
public class QuestionnairePagerFragment extends ToolbarFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, ViewPager.OnPageChangeListener, QTableView.OnSaveLastDialogDataListener, SectionItem.ISectionItemStateListener, QuestionnairePagerActivity.FilterProvider {
    public static final String ACTIVITY_NAME = "activityName";
    private static final String BUNDLE_CAMERA_HAS_BEEN_SHOWN = "BUNDLE_CAMERA_HAS_BEEN_SHOWN";
    private static final String BUNDLE_CONNECTIVITY_DIALOG_HAS_BEEN_SHOWN = "BUNDLE_CONNECTIVITY_DIALOG_HAS_BEEN_SHOWN";
    public static final String BUNDLE_FILTER_HOLDER_LIST = "BUNDLE_FILTER_HOLDER_LIST";
    public static final String BUNDLE_KEY_ACTIVITY_ID = "BUNDLE_KEY_ACTIVITY_ID";
    public static final String BUNDLE_KEY_ACTIVITY_INT_ID = "BUNDLE_KEY_ACTIVITY_INT_ID";
    public static final String BUNDLE_KEY_CLEAR_DIALOG = "BUNDLE_KEY_CLEAR_DIALOG";
    public static final String BUNDLE_KEY_CUSTOMER_ID = "BUNDLE_KEY_CUSTOMER_ID";
    public static final String BUNDLE_KEY_DESTINATION_EXTERNAL_IR = "BUNDLE_KEY_DESTINATION_EXTERNAL_IR";
    public static final String BUNDLE_KEY_DISABLE_QUESTIONNAIRE = "BUNDLE_KEY_DISABLE_QUESTIONNAIRE";
    public static final String BUNDLE_KEY_DISTRIBUTION_AVAILABLE = "BUNDLE_KEY_DISTRIBUTION_AVAILABLE";
    public static final String BUNDLE_KEY_IR_PAGES_TO_UPDATE = "BUNDLE_KEY_IR_PAGES_TO_UPDATE";
    public static final String BUNDLE_KEY_LAST_VISIT_ID = "BUNDLE_KEY_LAST_VISIT_ID";
    public static final String BUNDLE_KEY_OPENED_GROUPING_ITEMS_IDS = "BUNDLE_KEY_OPENED_GROUPING_ITEMS_IDS";
    public static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    public static final String BUNDLE_KEY_OUTLET_REQUEST_ID = "BUNDLE_KEY_OUTLET_REQUEST_ID";
    public static final String BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE = "BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE";
    public static final String BUNDLE_KEY_QUESTIONNAIRE_DETAILS = "BUNDLE_KEY_QUESTIONNAIRE_DETAILS";
    public static final String BUNDLE_KEY_QUESTIONNAIRE_ID = "BUNDLE_KEY_QUESTIONNAIRE_ID";
    public static final String BUNDLE_KEY_QUESTIONNAIRE_MERCH = "BUNDLE_KEY_QUESTIONNAIRE_MERCH";
    public static final String BUNDLE_KEY_QUESTIONNAIRE_NAME = "BUNDLE_KEY_QUESTIONNAIRE_NAME";
    public static final String BUNDLE_KEY_RESPONSE_ID = "BUNDLE_KEY_RESPONSE_ID";
    public static final String BUNDLE_KEY_ROUTE_ID = "BUNDLE_KEY_ROUTE_ID";
    public static final String BUNDLE_KEY_SECTION_DATA_ITEM = "section_data_item";
    public static final String BUNDLE_KEY_SESSIONS_TO_SEND = "BUNDLE_KEY_SESSIONS_TO_SEND";
    public static final String BUNDLE_KEY_SESSION_ID = "BUNDLE_KEY_SESSION_ID";
    public static final String BUNDLE_KEY_SHOW_SUMMARY_ERRORS = "BUNDLE_KEY_SHOW_SUMMARY_ERRORS";
    public static final String BUNDLE_KEY_USE_PREV_RESPONSE = "USE_PREV_RESPONSE_KEY";
    public static final String BUNDLE_KEY_VISIT_ID = "BUNDLE_KEY_VISIT_ID";
    public static final String BUNDLE_UPL_OL_ID_FILTER = "BUNDLE_UPL_OL_ID_FILTER";
    public static final String BUNDLE_VISUALIZATION_MODE_SET = "BUNDLE_VISUALIZATION_MODE_SET";
    public static final String BUNLE_KEY_QRMODEL = "BUNLE_KEY_QRMODEL";
    public static final String DOCUMENT_ID = "documentId";
    /**
     * Keys of mFiltersList and ids of the toolbar filters built in getFiltersList.
     * onFilterSelected switches on the same values, so a new filter needs a distinct id here and a
     * case there. FILTER_PRODUCT_ID equals the literal 0 passed to the product FilterBuilder.
     */
    private static final int FILTER_EQUIPMENT_ID = 2;
    private static final int FILTER_POS_UPL_ID = 3;
    private static final int FILTER_PRODUCT_ID = 0;
    private static final int FILTER_PRODUCT_UPL_ID = 1;
    private static final String FILTER_TAG = "QuestionnairePagerFragment.FILTER_TAG";
    public static final String IR_PARAM = "IR_PARAM";
    private static final String IR_SESSION_ID = "IR_SESSION_ID";
    public static final String ORDER_NO = "orderNo";
    /**
     * Request code for the built-in content screen opened by openPhotoReportContent;
     * onActivityResult refreshes the photo-report header and the save title when it returns. The
     * codes 2, 3 and 4 used for the external apps are literals in openIRApp,
     * openIRAppSummaryReport and openAiSrCameraApp.
     */
    private static final int REQUEST_CODE_PHOTO_REPORT = 31;
    public static final int SAVE_SUBMENU_KEY = 42;
    /**
     * When the scan-source user preference holds this value, getSourceForScaning takes the source
     * from Preferences.I_SELECTED_SOURCE_FOR_SCANNING instead.
     */
    public static final int SCAN_DEFINED_BY_MM = 5;
    /**
     * Scan sources returned by getSourceForScaning. 0 means none and suppresses the scan menu
     * items; external NFC adds a scan item that stays disabled and that startScanning does not
     * launch.
     */
    private static final int SCAN_WITH_EXTERNAL_NFC = 4;
    private static final int SCAN_WITH_EXTERNAL_READER = 3;
    private static final int SCAN_WITH_INTERNAL_NFC = 2;
    private static final int SCAN_WITH_INTERNAL_QR_READER = 1;
    public static final int UNKNOWN_ID = -1;
    private static final int SCAN_CODES_BUTTON_ID = R.id.ab_scan_codes;
    private static final int DELETE_CODES_BUTTON_ID = R.id.ab_delete_scanned_codes;
    private static final int COPY_BUTTON_ID = R.id.questionnaire_copy_page;
    private static final int DELETE_BUTTON_ID = R.id.questionnaire_clear_responses;
    private static final int SWITCH_MODE_BUTTON_ID = R.id.ab_questionnaire_view_switch_mode;
    private String mActivityId;
    private int mActivityIntId;
    private Button mBack;
    /**
     * Set when a camera or content screen is launched for the current photo-report page and saved
     * in the Bundle. startContentIfNeed checks it so a page is not auto-opened twice, and page
     * changes clear it through managePageNavigationForPhotoReport().
     */
    private boolean mCameraHasBeenOpened;
    private AlertDialog mClearAlDial;
    private boolean mConnectivityDialogWasShown;
    private Context mContext;
    private int mCustId;
    private boolean mDestinationIR;
    private boolean mDisableQuestionnaire;
    private Button mExit;
    private MenuItem mFilterMenu;
    private SparseArray<Filter> mFiltersList;
    private ImageView mInfo;
    private String mIrParam;
    private String mIrSessionId;
    private TextView mIrStatuses;
    private boolean mIsInit;
    /**
     * True while updateBOMenu expands or collapses the search view itself, so onSearchChanged
     * ignores the query callbacks this triggers instead of writing them into the filter holder.
     * initMenu resets it to false.
     */
    private boolean mIsInvalidatingToolbarMenu;
    private long mLastVisitId;
    private int mMenuReportId;
    private String mMenuReportUrl;
    private Spinner mNavSpinner;
    private SectionNavSpinnerAdapter mNavSpinnerAdapter;
    private SectionsNavigator mNavigator;
    private Button mNext;
    /**
     * Sessions returned by DbPhotoReportContentHelper.getSessionsToSendForDocument. When
     * non-empty, the Save item is retitled to save-and-send and saveQuestionnaire sends them
     * before the local save.
     */
    private String mNotSendIrSessions;
    private long mOLCardId;
    private OnScrollListListener mOnScrollListener;
    private long mOutletId;
    private SectionsPagerAdapter mPagerAdapter;
    /**
     * Page ids collected while the navigator is refreshing, joined with commas by
     * updateSectionViews: "a" followed by "b" gives "a,b". onRefreshEnd passes them to
     * updateIRPages and then clears the field.
     */
    private String mPagesToUpdate;
    private View mPhotoReportContainer;
    private PhotoReportHelper mPhotoReportHelper;
    private LinearLayout mProgressBarContainer;
    private String mQuestionnaireDetails;
    private String mQuestionnaireId;
    private String mQuestionnaireName;
    private TextView mRepeatSectionHeader;
    private String mResponseId;
    private long mRouteId;
    private ISummaryRulesPageNavigator mRulePageNavigator;
    private MenuItem mSaveMenu;
    /**
     * Set by onPageScrollStateChanged on SCROLL_STATE_DRAGGING and cleared at the end of every
     * onPageScrolled call. As a result, only the first scroll callback after a drag starts can
     * detect a backward swipe.
     */
    private boolean mScrolling;
    /**
     * Marks a backward swipe onto a page that is not the navigator's back position. When the pager
     * settles, onPageScrolled redirects to getPositionForBack instead of accepting the swiped-to
     * page.
     */
    private boolean mScrollingBack;
    private MenuItem mSearchMenu;
    /**
     * Last dialog data reported by a table view through onSaveLastDialogData. It is saved in the
     * Bundle, handed to the adapter when the adapter is created, and cleared whenever a different
     * page becomes current.
     */
    private SectionItemData mSectionItemData;
    private String mSessionId;
    private MenuItem mSortMenu;
    private QuestionnairePagerFragmentStateViewModel mStateViewModel;
    private TableQuestionnaireHeaderAdapter mTableQuestionnaireHeaderAdapter;
    private Menu mToolbarMenu;
    private NonSwappableViewPager mViewPager;
    /**
     * Parameters of the grouping items the user has expanded. onItemToggle adds or removes
     * entries, the list is saved in the Bundle, and sections read it back through
     * getOpenedGroupingItemsParams.
     */
    private ArrayList<SectionItem.ItemParams> mOpenedGroupingItemsParams = new ArrayList<>();
    private boolean mShowQuestSummaryErrors = false;
    private boolean mIsDataLoaded = false;
    /**
     * Computed once when the fragment object is constructed. It picks the default activity name in
     * onCreate and allows the report and scan menu items without a visit.
     */
    private final boolean mIsSupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
    /**
     * Routes SectionsPagerAdapter.updateCurrent through DelayedAction with 3000L. onValueChanged
     * runs it only while the current section has a non-empty header filter query, so the filtered
     * table is refreshed after value edits.
     */
    private final Action0 mUpdateAction = (Action0) new DelayedAction<>(3000L, (Action0) () -> {
        mPagerAdapter.updateCurrent();
    }).getAction();
    /**
     * Menu-driven opening of the content screen goes through SpamProtectedAction, while
     * startContentIfNeed calls openPhotoReportContent directly.
     */
    private final Action1<Section> openPhotoReportContentAction = (Action1<Section>) new SpamProtectedAction((Action1<Section>) section -> {
        openPhotoReportContent(section);
    }).getAction();
    private ArrayList<QuestionnaireFilterHolder> mFilterHolderList = new ArrayList<>();
    /**
     * Header filter holders keyed by section or header id and created lazily. They are kept in the
     * ViewModel rather than the Bundle, so they survive configuration changes but not process
     * death.
     */
    private Map<String, QuestionnaireHeaderFilterHolder> mHeaderFilterHolders = new HashMap();
    private ArrayList<Integer> mUplOLIdFilter = new ArrayList<>();
    /**
     * Ids of the sections shown in list mode; isListMode tests membership and setOpposite toggles
     * it. The set is loaded from preferences on first creation, saved in the Bundle, and written
     * back to preferences in onDestroy.
     */
    private HashSet<String> mChangedModesSectionSet = new HashSet<>();
    /**
     * Read once at construction. They choose the camera path taken by openContentOrIRCamera and
     * startContentIfNeed, which check them in this same order.
     */
    private final boolean mUseIntRetailCamera = ContentFragment.useIRIntrtl();
    private final boolean mUseIntRetailApp = ContentFragment.useIRIntrtlApp();
    private final boolean mUseAiShelfRecognitionApp = ContentFragment.useAiShelfRecognitionApp();
    /**
     * Registered in onResume only when the document targets image recognition and the
     * external-recognition user preference is on. Refreshes the status line after a file upload.
     */
    private BroadcastReceiver mUploadFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateIRStatusesOnUpload();
        }
    };
    private BroadcastReceiver mResponsesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A non-empty PAGES_TO_UPDATE extra means responses came back: those pages are
            // refreshed, and the status helper is told that classification is ready. An empty
            // extra only updates the status with false.
            String pagesToUpdate = intent.getStringExtra("PAGES_TO_UPDATE");
            boolean responseSent = !TextUtils.isEmpty(pagesToUpdate);
            if (responseSent)
                updateSectionViews(pagesToUpdate);
            updateIRStatusesOnRecognizeFiles(responseSent);
        }
    };
    /**
     * Registered in every onResume and unregistered in every onPause. Refreshes the summary-report
     * menu item and the status text.
     */
    private BroadcastReceiver mUpdateSummaryReportMenuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSummaryReportMenu();
            updateAllIrStatuses();
        }
    };
    /**
     * Handles taps on table content. Type 1 opens product content in ContentActivity; any other
     * type opens POS images, with the id converted by Integer.valueOf.
     */
    private QTableView.OnContentClick mOnContentClick = (entityId, type) -> {
        Intent i;

        if (type == 1) {
            i = new Intent(getActivity(), ContentActivity.class);
            i.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", entityId);
            i.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.Products.getValue());
        } else {
            i = new Intent(getActivity(), QuestionnairePosContentActivity.class);
            i.putExtra("QUESTIONNAIRE_POS_IMAGES_ID", Integer.valueOf(entityId));
        }

        startActivity(i);
    };
    /**
     * Used here and also passed to the summary-rules and RQ dialogs, so every save or cancel from
     * those dialogs ends the activity through these two methods.
     */
    private OnActionListener mActionListener = new OnActionListener() {

        @Override
        public void save(boolean asDraft) {
            ToolbarActivity activity = getToolbarActivity();
            // Commits the local working set together with the navigator's section ids with steps;
            // asDraft is what separates Save from Save as draft.
            DbQResponses.localSave(mResponseId, asDraft, mNavigator.getSectionIdsWithStep());
            // Only merch questionnaires, flagged by an intent extra, also commit the response and
            // content-file working sets.
            if (activity.getIntent().getBooleanExtra(BUNDLE_KEY_QUESTIONNAIRE_MERCH, false)) {
                DbQResponses.saveWorkingSet();
                DbContentFiles.saveWorkingSet(null);
            }
            // RESULT_OK is set before finish so the caller receives it.
            activity.setResult(android.app.Activity.RESULT_OK);
            if (mIsTimingEnabled) {
                TimingsController.setEndDateTimeForSingleActivity(String.valueOf(mOLCardId), TimingsActivities.QUESTION.getActivityCode(), mNavigator.getQRModel().getQuestionnaireId());
            }
            // Clears the current questionnaire and response ids that onCreate and initViews stored
            // in preferences.
            clearPrefCurrentQuestionnaireId();
            activity.finish();
        }

        @Override
        public void cancel() {
            // Discards the local working set. A merch questionnaire also deletes its response and
            // content-file working sets; any other questionnaire restores the content files
            // instead.
            DbQResponses.localDeleteWorkingSet();
            if (requireActivity().getIntent().getBooleanExtra(BUNDLE_KEY_QUESTIONNAIRE_MERCH, false)) {
                DbQResponses.deleteWorkingSet();
                DbContentFiles.cancelWorkingSet();
            } else {
                DbContentFiles.restoreWorkingSet();
            }
            clearPrefCurrentQuestionnaireId();

            getActivity().finish();
        }

        @Override
        public QRModel getQRModel() {
            return mNavigator.getQRModel();
        }
    };

    /**
     * Brackets a navigator refresh. Both callbacks post through runOnUiThread, so they may be
     * fired from any thread, and both do nothing once getActivity() returns null.
     */
    private RefreshListener mRefreshListener = new RefreshListener() {
        @Override
        public void onRefreshStart() {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    // mNavSpinnerAdapter is null until initViews runs, so a refresh that starts
                    // before the first load leaves the views alone. During a refresh, paging is
                    // switched off and queued input is cancelled so no page change lands on stale
                    // sections.
                    if (mNavSpinnerAdapter != null) {
                        LogHelper.printLogThread("onRefreshStart UiThread begin");
                        mViewPager.setPagingEnabled(false);
                        mViewPager.cancelPendingInputEvents();
                        setButtonsEnabled();
                        mNavSpinner.cancelPendingInputEvents();
                        mNavSpinnerAdapter.dataChanged(true);
                        LogHelper.printLogThread("onRefreshStart UiThread end");
                    }

                });
            }
        }

        @Override
        public void onRefreshEnd() {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                getActivity().runOnUiThread(() -> {
                    LogHelper.printLogThread("onRefreshEnd UiThread begin");
                    mNavSpinner.cancelPendingInputEvents();
                    mNavSpinnerAdapter.dataChanged(false);
                    // Focus is captured before notifyDataSetChanged so the focused field can get
                    // focus back afterwards, with its cursor moved to the end of its text.
                    View currentFocus = activity.getWindow().getCurrentFocus();

                    // If the current page is not ready, only the buttons and the filter header are
                    // refreshed. The spinner, menu items and buffered page updates are left for a
                    // later refresh end.
                    if (mPagerAdapter.currentPageIsReady()) {
                        mNavSpinner.setSelection(mNavigator.getCurrentPos());
                        Section section = mNavigator.getSection(mNavigator.getCurrentPos());
                        updateButtons(section, COPY_BUTTON_ID);
                        updateButtons(section, SWITCH_MODE_BUTTON_ID);
                        // Page updates that arrived during the refresh are applied now and the
                        // buffer is cleared, so they are not applied twice.
                        if (!TextUtils.isEmpty(mPagesToUpdate)) {
                            mNavigator.updateIRPages(mPagesToUpdate);
                            mPagesToUpdate = null;
                        }
                        LogHelper.printLogThread("notifyDataSetChanged");
                        mPagerAdapter.notifyDataSetChanged();
                        // Clearing this flag is what allows canMove to return true again.
                        mNavigator.setDidNotNotifyDataSetChanged(false);

                        if (currentFocus != null) {
                            currentFocus.requestFocus();
                            if (currentFocus instanceof EditText) {
                                EditText editText = (EditText)currentFocus;
                                editText.setSelection(editText.getText().length());
                            }
                        }

                        ((ToolbarActivity)activity).setDrawerLocked(getCurrentBOType() == 0);
                    }
                    setButtonsEnabled();

                    initFilterHeader(mNavigator.getCurrentPos());
                    LogHelper.printLogThread("onRefreshEnd UiThread end");
                });
            }
        }
    };

    /**
     * initViews runs once the navigator has its QRModel; setMenuItemEnabled refreshes the copy
     * item and the BO menu.
     */
    private OnDataLoadListener mDataLoadListener = new OnDataLoadListener() {
        @Override
        public void initViews(QRModel qrModel) {

            // Runs only on first creation, because after recreation the UPL id list comes back
            // from the Bundle and adding here would duplicate it.
            if (mIsInit) {
                mUplOLIdFilter.addAll(DbUPL.getUplOutletMap(mOutletId, mCustId));
            }

            // The response id is also stored in preferences; clearPrefCurrentQuestionnaireId
            // resets it on save or cancel.
            mResponseId = mNavigator.getQRModel().getResponseId();
            Preferences.getObj().S_CURRENT_RESPONSE_ID.set(mResponseId);

            mPagerAdapter = new SectionsPagerAdapter(getContext(), mNavigator, mRefreshListener, QuestionnairePagerFragment.this,
                    mSectionItemData, mDisableQuestionnaire, mChangedModesSectionSet, mOnContentClick);
            mPagerAdapter.setFilterHolderProvider(QuestionnairePagerFragment.this);

            // A disabled (review) questionnaire opened fresh starts at page 0, whatever position
            // the navigator restored.
            if (mDisableQuestionnaire && mIsInit) {
                mNavigator.setCurrentPos(0);
            }

            LogHelper.printLogThread("initViews");
            // The adapter must be set before setCurrentItem. The spinner is built afterwards from
            // the same navigator and is given the same position.
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(mNavigator.getCurrentPos());

            initNavigationSpinner();
            mNavSpinner.setSelection(mNavigator.getCurrentPos());

            // If a summary-rules dialog survived recreation, restoreFinalDialogs has already
            // redistributed its errors. Otherwise errors are redistributed only if they were being
            // shown before recreation.
            if (!restoreFinalDialogs()) {
                if (mShowQuestSummaryErrors) {
                    SummaryRulesInfoWrapper srw = new SummaryRulesInfoWrapper(mNavigator);
                    mNavigator.distributeSummaryErrors(srw.getSummaryErrors());
                }
            }
            // Posted so it runs after the current message, when the toolbar menu may exist. The
            // copy-item lookup stops initMenu from adding every item a second time if
            // onCreateToolbarMenu already built the menu.
            new Handler().post(() -> {
                if (mToolbarMenu != null) {
                    if (mToolbarMenu.findItem(R.id.questionnaire_copy_page) == null)
                        initMenu();
                    updateButtons(null, DELETE_BUTTON_ID);
                }

                initListScrollListener();
                initFilterHeader(mNavigator.getCurrentPos());
            });

            // Buttons start disabled without touching the delete item. The drawer is locked on
            // pages whose BO type is 0.
            setButtonsEnabled(false);
            getToolbarActivity().setDrawerLocked(getCurrentBOType() == 0);

            // Does not reset the camera flag, so a restored mCameraHasBeenOpened stops the camera
            // from reopening after rotation.
            managePageNavigationForPhotoReport(false, true);
            updateRepeatSectionHeader();
            // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which releases the orientation lock taken in
            // onCreateView; the progress overlay is then hidden.
            changeOrientationState(-1);
            mProgressBarContainer.setVisibility(View.GONE);

            // Lets onCreateToolbarMenu build the menu directly if it is called after loading.
            mIsDataLoaded = true;
        }

        @Override
        public void setMenuItemEnabled() {
            new Handler().post(() -> {
                if (mToolbarMenu != null) {
                    // The copy item needs a non-empty navigator and a page that allows copying;
                    // the lookup expects initMenu to have added it.
                    mToolbarMenu.findItem(R.id.questionnaire_copy_page)
                            .setEnabled(mNavigator.getSectionCount() > 0 && mNavigator.getSection(mViewPager.getCurrentItem()).getEnablePageCopy());
                    updateBOMenu();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mToolbarUseMode = 2;
        mShowNavigationBack = true;
        // The ViewModel is fetched before the Bundle is read because header filter holders come
        // back from it, not from the Bundle.
        mStateViewModel = new ViewModelProvider(this).get(QuestionnairePagerFragmentStateViewModel.class);

        if (savedInstanceState != null) {

            // The clear-responses dialog is rebuilt and shown again if it was open when state was
            // saved.
            if (savedInstanceState.getBoolean(BUNDLE_KEY_CLEAR_DIALOG)) {
                getClearAlertDial().show();
            }

            // A MessageDialog restored by the fragment manager has lost its listener, so its OK
            // button is re-wired to cancel.
            MessageDialog msd = (MessageDialog) requireActivity().getSupportFragmentManager().findFragmentByTag(MessageDialog.class.getSimpleName());
            if (msd != null)
                msd.setOnOkListener((d, which) -> mActionListener.cancel());

            mSectionItemData = (SectionItemData) savedInstanceState.getSerializable(BUNDLE_KEY_SECTION_DATA_ITEM);

            mDisableQuestionnaire = savedInstanceState.getBoolean(BUNDLE_KEY_DISABLE_QUESTIONNAIRE);
            mSessionId = savedInstanceState.getString(BUNDLE_KEY_SESSION_ID);
            mLastVisitId = savedInstanceState.getLong(BUNDLE_KEY_LAST_VISIT_ID);
            mQuestionnaireName = savedInstanceState.getString(BUNDLE_KEY_QUESTIONNAIRE_NAME);
            mQuestionnaireDetails = savedInstanceState.getString(BUNDLE_KEY_QUESTIONNAIRE_DETAILS);
            mShowQuestSummaryErrors = savedInstanceState.getBoolean(BUNDLE_KEY_SHOW_SUMMARY_ERRORS);
            mOpenedGroupingItemsParams = savedInstanceState.getParcelableArrayList(BUNDLE_KEY_OPENED_GROUPING_ITEMS_IDS);
            mOLCardId = savedInstanceState.getLong(BUNDLE_KEY_VISIT_ID);
            mQuestionnaireId = savedInstanceState.getString(BUNDLE_KEY_QUESTIONNAIRE_ID);
            mDestinationIR = savedInstanceState.getBoolean(BUNDLE_KEY_DESTINATION_EXTERNAL_IR);
            mNotSendIrSessions = savedInstanceState.getString(BUNDLE_KEY_SESSIONS_TO_SEND);
            mPagesToUpdate = savedInstanceState.getString(BUNDLE_KEY_IR_PAGES_TO_UPDATE);
            mOutletId = savedInstanceState.getLong(BUNDLE_KEY_OUTLET_ID);
            mRouteId = savedInstanceState.getLong(BUNDLE_KEY_ROUTE_ID, -1L);
            mCustId = savedInstanceState.getInt(BUNDLE_KEY_CUSTOMER_ID);
            mResponseId = savedInstanceState.getString(BUNDLE_KEY_RESPONSE_ID);
            mFilterHolderList = savedInstanceState.getParcelableArrayList(BUNDLE_FILTER_HOLDER_LIST);
            mHeaderFilterHolders = mStateViewModel.getHeaderFilterHolders();
            mUplOLIdFilter = savedInstanceState.getIntegerArrayList(BUNDLE_UPL_OL_ID_FILTER);
            mChangedModesSectionSet = (HashSet<String>) savedInstanceState.getSerializable(BUNDLE_VISUALIZATION_MODE_SET);
            mCameraHasBeenOpened = savedInstanceState.getBoolean(BUNDLE_CAMERA_HAS_BEEN_SHOWN, false);
            mConnectivityDialogWasShown = savedInstanceState.getBoolean(BUNDLE_CONNECTIVITY_DIALOG_HAS_BEEN_SHOWN, false);
            mIrSessionId = savedInstanceState.getString(IR_SESSION_ID);
            mIrParam = savedInstanceState.getString(IR_PARAM);
            mActivityId = savedInstanceState.getString(BUNDLE_KEY_ACTIVITY_ID);
            // Falls back to the questionnaire activity value when the key is absent.
            mActivityIntId = savedInstanceState.getInt(BUNDLE_KEY_ACTIVITY_INT_ID, EReportActivity.act_Questionnaire.getValue());
        } else {
            Intent intent = requireActivity().getIntent();
            mDisableQuestionnaire = intent.getBooleanExtra(BUNDLE_KEY_DISABLE_QUESTIONNAIRE, false);
            mQuestionnaireName = intent.getStringExtra(BUNDLE_KEY_QUESTIONNAIRE_NAME);
            // Details fall back to an empty string when the extra is missing.
            mQuestionnaireDetails = intent.hasExtra(BUNDLE_KEY_QUESTIONNAIRE_DETAILS) ? intent.getStringExtra(BUNDLE_KEY_QUESTIONNAIRE_DETAILS) : "";
            mSessionId = intent.getStringExtra(BUNDLE_KEY_SESSION_ID);
            mActivityIntId = intent.getIntExtra(BUNDLE_KEY_ACTIVITY_INT_ID, EReportActivity.act_Questionnaire.getValue());
            // Without an explicit activity id, mIsSupervisor chooses between the supervisor and
            // regular questionnaire activity names. Scan, report and back handling all compare
            // against this name.
            mActivityId = intent.hasExtra(BUNDLE_KEY_ACTIVITY_ID) ? intent.getStringExtra(BUNDLE_KEY_ACTIVITY_ID) :
                    (mIsSupervisor ? ETransportActivity.svm_Questionnaire : ETransportActivity.act_Questionnaire).getName();
            mLastVisitId = intent.getLongExtra(BUNDLE_KEY_LAST_VISIT_ID, 0);
            mOLCardId = intent.getLongExtra(BUNDLE_KEY_VISIT_ID, 0);
            mQuestionnaireId = intent.getStringExtra(BUNDLE_KEY_QUESTIONNAIRE_ID);
            // Runs after mLastVisitId, mOLCardId and mQuestionnaireId are read, because
            // isDestinationIR uses all three together with mDisableQuestionnaire.
            mDestinationIR = isDestinationIR();
            mOutletId = intent.getLongExtra(BUNDLE_KEY_OUTLET_ID, -1L);
            mRouteId = intent.getLongExtra(BUNDLE_KEY_ROUTE_ID, -1L);
            mCustId = intent.getIntExtra(BUNDLE_KEY_CUSTOMER_ID, -1);
            // List-mode sections saved in preferences are loaded only on first creation; after
            // recreation the Bundle copy is used.
            getChangedVisualizationModes(Preferences.getObj().S_QUESTIONNAIRE_VISUALIZATION_MODES.get());
            Preferences.getObj().S_CURRENT_QUESTIONNAIRE_ID.set(mQuestionnaireId);
        }

        // onCreateView sets mIsInit again from its own bundle.
        mIsInit = savedInstanceState == null;
        // Re-attaches the action listener to an RQ dialog that the fragment manager restored;
        // restoreFinalDialogs repeats this after loading.
        RQDialog.restore(getActivity().getSupportFragmentManager(), mActionListener);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mContext = context;
    }

    /**
     * Builds a new dialog on every call and stores it in mClearAlDial, which onSaveInstanceState
     * inspects to decide whether to show it again.
     */
    private AlertDialog getClearAlertDial() {
        return mClearAlDial = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.label_warning)
                .setMessage(R.string.label_questionnaire_delete_responses)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    // After the responses are wiped, the pager returns to page 0. The page and
                    // adapter are refreshed, section views are rebuilt, and all menus and headers
                    // are recomputed for that page.
                    DbQResponses.cleanQuestionnaire();
                    mNavigator.setCurrentPos(0);
                    mViewPager.setCurrentItem(mNavigator.getCurrentPos());
                    updatePage();
                    mPagerAdapter.notifyDataSetChanged();
                    mNavigator.updateSectionViews();
                    updateAllMenuAndHeaders();
                })
                .setNegativeButton(R.string.button_cancel, null).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(com.solroren.sw.corelib.logging.Event.QuestionnairePager, com.solroren.sw.corelib.logging.Activity.Open);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page listener is attached only while resumed. Receivers registered here under a
        // condition must be unregistered in onPause under the same condition, because
        // Context.unregisterReceiver throws for a receiver that is not registered.
        mViewPager.addOnPageChangeListener(this);
        if (mDestinationIR && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            registerUploadFileReceiver();
            registerResponseReceiver();
        }
        registerSummaryReportReceiver();

        // Clears the stored camera session ids, then applies any pages flagged in preferences
        // since onPause cleared that key.
        SharedPrefsHlpr.putString("IR_SESSIONS_ID_IN_IR_CAMERA", "");
        final String pagesToUpdate = SharedPrefsHlpr.getString("QUEST_PAGES_WITH_UPDATED_RESPONSES", "");
        if (!TextUtils.isEmpty(pagesToUpdate))
            updateSectionViews(pagesToUpdate);
        updateAllIrStatuses();

        // Posted so it runs after the menu may have been created; it is skipped if the menu does
        // not exist yet.
        new Handler().post(() -> {
            if (mToolbarMenu != null) {
                setDeleteCodesMenuButtonAvailability();
                updateSummaryReportMenu();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        mViewPager.removeOnPageChangeListener(this);
        if (mDestinationIR && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            unregisterUploadFileReceiver();
            unregisterResponseReceiver();
        }
        unregisterSummaryReportReceiver();

        // Cleared so that onResume only sees pages flagged after this pause.
        SharedPrefsHlpr.putString("QUEST_PAGES_WITH_UPDATED_RESPONSES", "");
    }

    @Override
    protected void onCreateView(LayoutInflater paramLayoutInflater, FrameLayout paramFrameLayout, Bundle paramBundle) {
        // The layout is inflated without a parent and added straight to the activity's frame
        // layout. The progress overlay is added after it, so it draws on top until initViews hides
        // it.
        View v = getLayoutInflater().inflate(R.layout.svm_questionnaire_pager, null);
        mViewPager = v.findViewById(R.id.svm_questionnaire_pager_pager);
        mViewPager.setPagingEnabled(false);

        RecyclerView filterHeaderList = v.findViewById(R.id.svm_questionnaire_filter_header);
        Map selectedHeaderFilters = mStateViewModel.getSelectedHeaderFilters();
        int selectedFilterPosition = mStateViewModel.getLastSelectedFilterHeader();
        mTableQuestionnaireHeaderAdapter = new TableQuestionnaireHeaderAdapter(filterHeaderList, selectedHeaderFilters, selectedFilterPosition, getChildFragmentManager(), this::getHeaderFilterHolder,
                () -> mPagerAdapter.updateCurrent());
        filterHeaderList.setAdapter(mTableQuestionnaireHeaderAdapter);

        initRulePageNavigator();
        mRepeatSectionHeader = v.findViewById(R.id.svm_questionnaire_repeat_section_header);
        mPhotoReportContainer = v.findViewById(R.id.svm_questionnaire_photo_report_buttons);
        mIrStatuses = v.findViewById(R.id.svm_questionnaire_ir_statuses);

        mProgressBarContainer = (LinearLayout) getFakeView();

        mNext = v.findViewById(R.id.svm_questionnaire_pager_next);
        mBack = v.findViewById(R.id.svm_questionnaire_pager_back);
        mExit = v.findViewById(R.id.svm_questionnaire_pager_exit);
        mNext.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mExit.setOnClickListener(this);

        mNext.setEnabled(false);
        mBack.setEnabled(false);

        ToolbarActivity activity = getToolbarActivity();
        ((FrameLayout) activity.findViewById(R.id.activity_frame_layout)).addView(v);
        ((FrameLayout) activity.findViewById(R.id.activity_frame_layout))
                .addView(mProgressBarContainer);

        Objects.requireNonNull(activity.getSupportActionBar()).setTitle(mQuestionnaireName);

        // Locks the current orientation while loading; initViews releases the lock.
        changeOrientationState(com.solroren.sw.corelib.utils.Utils.getScreenOrientation(activity));

        mIsInit = paramBundle == null;

        // The navigator gets this fragment's listeners and the restore bundle, and its load
        // results come back through mDataLoadListener and mRefreshListener.
        mNavigator = new SectionsNavigator(mRefreshListener, this, mDataLoadListener, paramBundle, activity.getIntent(),
                mDisableQuestionnaire, mSessionId, mLastVisitId, mDestinationIR);

        // A timing record is created only if no unfinished one exists for this visit card id and
        // questionnaire, so reopening reuses it. Save and saveAsDraft close the record.
        if (mIsTimingEnabled) {
            int activityCode = TimingsActivities.QUESTION.getActivityCode();
            TimingsController.setLastActivityId(activityCode);
            boolean unfinishedActivityDb = TimingsController.checkOnUnfinishedQuestionSingleActivity(String.valueOf(mOLCardId), activityCode, mQuestionnaireId);
            if (!unfinishedActivityDb) {
                TimingsController.createSingleActivity(String.valueOf(mOLCardId), activityCode, mQuestionnaireId);
            }
        }

        // The report id and URL decide whether the show-report item is added and whether
        // showReport opens a URL or a report view.
        mMenuReportId = DbQRInfo.getDocumentReportId(mQuestionnaireId);
        mMenuReportUrl = DbQRInfo.getDocumentReportUrl(mQuestionnaireId);

        // mConnectivityDialogWasShown comes back from the Bundle, so the offline dialog appears
        // once per screen rather than on every rotation.
        if (needShowConnectivityDialog()) showConnectivityDialog();

        mInfo = v.findViewById(R.id.svm_questionnaire_info);
        mInfo.setVisibility(View.GONE);
    }

    private void showQuestionnaireDetailsDialog(View v) {

        new AlertDialog.Builder(mContext)
                .setMessage(mQuestionnaireDetails)
                .show();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        mToolbarMenu = menu;

        // Before loading finishes, the menu is only stored; initViews builds it later.
        if (mIsDataLoaded) {
            initMenu();
            updateBOMenu();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        ModuleEvent moduleEvent;
        // Each handled item returns true; unknown ids fall through to the base toolbar handling.
        if (id == R.id.ab_menu_distribution) {
            moduleEvent = new ModuleEvent("SalesWorks.Mobile.Visit.Distribution");
            ModuleManager.getInstance().notifyEvent(moduleEvent);
            return true;
        }
        else if (id == R.id.ab_questionnaire_view_switch_mode) {
            // Switching mode toggles the section's list-mode membership, rebuilds the current
            // page, and re-registers the scroll listener and header filters for the new view. If
            // the adapter says the page cannot start in table mode, only a toast is shown.
            if (mPagerAdapter.getCanStartInTableMode()) {
                setOpposite();
                mPagerAdapter.updateCurrent();
                initListScrollListener();
                initFilterHeader(mNavigator.getCurrentPos());
            } else
                Toast.makeText(getActivity(), R.string.questionnaire_switch_mode_toast_message, Toast.LENGTH_SHORT).show();
            return true;
        }
        else if (id == R.id.ab_action_bar_save) {
            return saveQuestionnaire();
        }
        else if (id == R.id.ab_action_bar_save_as_draft) {
            saveAsDraft();
            return true;
        }
        else if (id == R.id.questionnaire_clear_responses) {
            getClearAlertDial().show();
            return true;
        }
        else if (id == R.id.questionnaire_show_report) {
            showReport();
            return true;
        }
        else if (id == R.id.questionnaire_show_questionnaire_report) {
            showQuestionnaireReport();
            return true;
        }
        else if (id == R.id.questionnaire_copy_page) {
            // The copy dialog receives the questionnaire id, its name and the current section.
            SectionsNavigator navigator = mNavigator;
            Section sect = navigator.getSection(navigator.getCurrentPos());
            QuestionnaireCopyDialogFragment.getInstance(
                    mNavigator.getQRModel().getQuestionnaireId(),
                    mNavigator.getQRModel().getName(),
                    sect)
                    .show(requireActivity().getSupportFragmentManager(), QuestionnaireCopyDialogFragment.class.getSimpleName());
            return true;
        }
        else if (id == R.id.ab_questionnaire_photo_report) {
            openContentOrIRCamera();
            return true;
        }
        else if (id == R.id.progress_show_summary_report) {
            openIRAppSummaryReport();
            return true;
        }
        else if (id == SCAN_CODES_BUTTON_ID) {
            // startScanning returns true only for the external reader when the device reports no
            // hardware keys; that case is shown as the scanner not being connected.
            if (startScanning()) {
                Toast.makeText(getActivity(), R.string.label_questionnaire_external_scanner_is_not_connected,
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        else if (id == DELETE_CODES_BUTTON_ID) {
            // The confirmation result comes back through an activity-scoped ViewModel callback
            // rather than a listener held by the dialog. On confirm, all scanned codes for this
            // activity and questionnaire are deleted and the item is disabled.
            DeleteScannedCodesQuestConfirmationDialog dialog = DeleteScannedCodesQuestConfirmationDialog.getInstance();
            ViewModelProvider provider = new ViewModelProvider(requireActivity());
            DeleteScannedCodesQuestConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel viewModel = provider.get(DeleteScannedCodesQuestConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class);
            viewModel.onDeleteAction(this, (aBoolean) -> {
                DbQRInfo.deleteScannedCode(mActivityId, mQuestionnaireId);
                item.setEnabled(false);
            });
            dialog.show(getChildFragmentManager(), "DELETE_SCANNED_CODES_QUEST_CONFIRMATION_DIALOG.TAG");
            return true;
        }

        return super.onMenuItemClick(item);
    }

    /**
     * Chooses the camera path in fixed priority: the image-recognition camera, then the
     * recognition app, then the AI shelf recognition app, and finally the built-in content screen.
     */
    private void openContentOrIRCamera() {
        if (mUseIntRetailCamera) {
            openIRCamera();
        } else if (mUseIntRetailApp) {
            openIRApp();
        } else if (mUseAiShelfRecognitionApp) {
            openAiSrCameraApp();
        } else {
            openPhotoReportContentAction.run(mNavigator.getCurrentSection());
        }
    }

    private void openIRCamera() {
        showMessageCameraModuleUnavailable();
    }

    private void openIRApp() {
        // Reuses or creates the session through mPhotoReportHelper, which updatePhotoReportHeader
        // creates only on photo-report pages with external recognition on. The id is kept so
        // onActivityResult can process request code 2.
        String sessionId = mPhotoReportHelper.getOrCreateIrSession();
        mIrSessionId = sessionId;
        Intent intent = IntelligenceRetailAppHelper.getIRVisitIntent(mOutletId, mOLCardId, sessionId);

        // If no activity resolves the intent, the helper's install flow runs instead and the
        // camera flag stays unset.
        if (isIntentSafe(intent)) {
            mCameraHasBeenOpened = true;
            startActivityForResult(intent, 2);
        } else {
            IntelligenceRetailAppHelper.installApplication(getActivity());
        }
    }

    private void openIRAppSummaryReport() {
        String sessionId = mPhotoReportHelper.getOrCreateIrSession();
        mIrSessionId = sessionId;
        Intent intent = IntelligenceRetailAppHelper.getIRSummaryReportIntent(mOutletId, mOLCardId, sessionId);
        if (isIntentSafe(intent)) {
            startActivityForResult(intent, 3);
        } else {
            IntelligenceRetailAppHelper.installApplication(getActivity());
        }
    }

    /**
     * True when at least one activity can handle the intent, so startActivityForResult will not
     * throw ActivityNotFoundException.
     */
    private boolean isIntentSafe(Intent intent) {
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    private boolean startScanning() {
        Intent intent = null;
        // Scanner activities are loaded by class name, and if a class cannot be found the intent
        // stays null and nothing starts. External NFC and any unknown source also start nothing.
        switch (getSourceForScaning()) {
            case SCAN_WITH_INTERNAL_QR_READER:
                try {
                    intent = new Intent(getActivity(),
                            Class.forName(
                                    "com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedQRCodesActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case SCAN_WITH_INTERNAL_NFC:
                try {
                    intent = new Intent(getActivity(),
                            Class.forName(
                                    "com.solroren.sw.SWE.visit.navigation.local_pos.ScannedNFCCodesActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case SCAN_WITH_EXTERNAL_READER:
                // With no hardware keys, the external reader is treated as absent, and the true
                // result makes the caller show a toast.
                if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS) {
                    return true;
                }
                try {
                    intent = new Intent(getActivity(),
                            Class.forName(
                                    "com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedCodesActivity"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        if (intent != null) {
            intent.putExtra(ACTIVITY_NAME, mActivityId);
            intent.putExtra(DOCUMENT_ID, mQuestionnaireId);
            startActivity(intent);
        }
        // Also returns false when the intent could not be built.
        return false;
    }

    /**
     * Joins ids with a trailing comma, in HashSet order: {a, b} becomes "a,b,". An empty set
     * stores an empty string.
     */
    public static void saveChangedVisualizationModes(HashSet<String> mChangedModesSectionSet) {
        StringBuilder sb = new StringBuilder();
        if (!mChangedModesSectionSet.isEmpty()) {
            for (String section : mChangedModesSectionSet) {
                sb.append(section);
                sb.append(",");
            }
        }
        Preferences.getObj().S_QUESTIONNAIRE_VISUALIZATION_MODES.set(sb.toString());
    }

    private void getChangedVisualizationModes(String modes) {
        // String.split drops trailing empty strings, so "a,b," yields a and b. An empty string is
        // skipped here because splitting it would add one empty id.
        if (!modes.equals("")) {
            String [] sections = modes.split(",");
            mChangedModesSectionSet.addAll(Arrays.asList(sections));
        }
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, including configuration changes, so list-mode choices outlive the
        // screen.
        saveChangedVisualizationModes(mChangedModesSectionSet);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The navigator's QRModel is stored under BUNLE_KEY_QRMODEL; onCreateView later hands the
        // same bundle to the new navigator.
        outState.putParcelable(BUNLE_KEY_QRMODEL, mNavigator.getQRModel());

        // Records whether the clear-responses dialog is open; onCreate shows a fresh one when this
        // is true.
        if (mClearAlDial != null && mClearAlDial.isShowing()) {
            outState.putBoolean(BUNDLE_KEY_CLEAR_DIALOG, mClearAlDial.isShowing());
        } else {
            outState.putBoolean(BUNDLE_KEY_CLEAR_DIALOG, false);
        }

        outState.putBoolean(BUNDLE_KEY_DISABLE_QUESTIONNAIRE, mDisableQuestionnaire);
        outState.putString(BUNDLE_KEY_SESSION_ID, mSessionId);
        outState.putLong(BUNDLE_KEY_LAST_VISIT_ID, mLastVisitId);
        outState.putString(BUNDLE_KEY_QUESTIONNAIRE_NAME, mQuestionnaireName);
        outState.putString(BUNDLE_KEY_QUESTIONNAIRE_DETAILS, mQuestionnaireDetails);
        outState.putSerializable(BUNDLE_KEY_SECTION_DATA_ITEM, mSectionItemData);
        outState.putLong(BUNDLE_KEY_VISIT_ID, mOLCardId);
        outState.putString(BUNDLE_KEY_QUESTIONNAIRE_ID, mQuestionnaireId);
        outState.putBoolean(BUNDLE_KEY_DESTINATION_EXTERNAL_IR, mDestinationIR);
        outState.putString(BUNDLE_KEY_SESSIONS_TO_SEND, mNotSendIrSessions);
        outState.putString(BUNDLE_KEY_IR_PAGES_TO_UPDATE, mPagesToUpdate);
        outState.putBoolean(BUNDLE_KEY_SHOW_SUMMARY_ERRORS, mShowQuestSummaryErrors);
        outState.putLong(BUNDLE_KEY_OUTLET_ID, mOutletId);
        outState.putLong(BUNDLE_KEY_ROUTE_ID, mRouteId);
        outState.putInt(BUNDLE_KEY_CUSTOMER_ID, mCustId);
        outState.putString(BUNDLE_KEY_RESPONSE_ID, mResponseId);
        outState.putParcelableArrayList(BUNDLE_FILTER_HOLDER_LIST, mFilterHolderList);
        outState.putParcelableArrayList(BUNDLE_KEY_OPENED_GROUPING_ITEMS_IDS, mOpenedGroupingItemsParams);
        outState.putIntegerArrayList(BUNDLE_UPL_OL_ID_FILTER, mUplOLIdFilter);
        outState.putSerializable(BUNDLE_VISUALIZATION_MODE_SET, mChangedModesSectionSet);
        outState.putBoolean(BUNDLE_CAMERA_HAS_BEEN_SHOWN, mCameraHasBeenOpened);
        outState.putBoolean(BUNDLE_CONNECTIVITY_DIALOG_HAS_BEEN_SHOWN, mConnectivityDialogWasShown);
        outState.putString(IR_SESSION_ID, mIrSessionId);
        outState.putString(IR_PARAM, mIrParam);
        outState.putString(BUNDLE_KEY_ACTIVITY_ID, mActivityId);
        outState.putInt(BUNDLE_KEY_ACTIVITY_INT_ID, mActivityIntId);

        // Header filter state goes into the ViewModel, not the Bundle. onCreateView reads the
        // selected filters and the last selected header back into the new header adapter.
        mStateViewModel.setHeaderFilterHolders(mHeaderFilterHolders);
        mStateViewModel.setSelectedHeaderFilters(mTableQuestionnaireHeaderAdapter.getSelectedHeaderFilters());
        mStateViewModel.setLastSelectedFilterHeader(mTableQuestionnaireHeaderAdapter.getLastSelectedFilterHeader());

        super.onSaveInstanceState(outState);
    }

    private void clearPrefCurrentQuestionnaireId() {
        Preferences.getObj().S_CURRENT_QUESTIONNAIRE_ID.set("");
        Preferences.getObj().S_CURRENT_RESPONSE_ID.set("");
    }

    /**
     * Adds menu items in a fixed order once both the menu and the data exist. It ends by hiding
     * the BO filter, sort and search items, which updateBOMenu shows again on list pages.
     */
    private void initMenu() {
        mToolbarMenu.add(Menu.NONE, R.id.questionnaire_copy_page, 0, R.string.questionnaire_copy_answer)
                .setIcon(R.drawable.selector_copy_aswer).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // The activity id is wrapped in single quotes for the lookup, the same way
        // showQuestionnaireReport passes it.
        if (DbReport.hasReportForActivity("'" + mActivityId + "'")) {
            mToolbarMenu.add(Menu.NONE, R.id.questionnaire_show_questionnaire_report, 0, R.string.label_reports)
                    .setIcon(R.drawable._ic_ab_html_report).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Copy starts disabled until updateButtons is given a section.
        updateButtons(null, COPY_BUTTON_ID);
        // Reads the launching intent's extras; the presence of the visit key marks this as a
        // visit.
        Bundle bundle = requireActivity().getIntent().getExtras();
        boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
        boolean isVisit = bundle.containsKey(QuestionnairePagerFragment.BUNDLE_KEY_VISIT_ID);
        // The show-report item needs a positive report id and either a visit or supervisor mode.
        // The preference flag read just above switches its icon and keeps it always on the bar.
        if (mMenuReportId > 0 && (isVisit || mIsSupervisor)) {
            mToolbarMenu.add(Menu.NONE, R.id.questionnaire_show_report, 0,
                    R.string.label_questionnaire_show_report_menu)
                    .setIcon(isMarsMode ? R.drawable._ic_perfect_store : R.drawable._ic_ab_html_report)
                    .setShowAsAction(isMarsMode ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Clear-responses is added only on visits with that same preference flag on. The
        // distribution item also needs the distribution-available extra.
        if (isVisit && Preferences.getObj().B_MARS_MODE.get()) {
            mToolbarMenu.add(Menu.NONE, R.id.questionnaire_clear_responses, 0,
                    R.string.label_questionnaire_delete_responses_option)
                    .setIcon(R.drawable.selector_erase_questions).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            updateButtons(null, DELETE_BUTTON_ID);
        }

        // The icon is wrapped with DrawableCompat so the white tint can be applied.
        if (Preferences.getObj().B_MARS_MODE.get() && isVisit && bundle.getBoolean(QuestionnairePagerFragment.BUNDLE_KEY_DISTRIBUTION_AVAILABLE)) {
            Drawable mDistibutionDrawable = getResources().getDrawable(R.drawable._ic_distribution_header);
            mDistibutionDrawable = DrawableCompat.wrap(mDistibutionDrawable);
            DrawableCompat.setTint(mDistibutionDrawable, getResources().getColor(R.color._color_white));
            mToolbarMenu.add(Menu.NONE, R.id.ab_menu_distribution, 0,
                    R.string.label_questionnaire_distribution_title).setIcon(mDistibutionDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        mToolbarMenu.add(Menu.NONE, R.id.ab_questionnaire_view_switch_mode, 0, R.string.questionnaire_switch_display_mode)
                .setIcon(getResources().getDrawable(R.drawable._ic_ab_change)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        mToolbarMenu
                .add(Menu.NONE, R.id.ab_questionnaire_photo_report, 0,
                        R.string.questionnaire_activity_button_photo_report)
                .setIcon(R.drawable.icon_camera_add_image).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        updatePhotoReportMenu();

        if (mUseIntRetailApp) {
            mToolbarMenu.add(Menu.NONE,R.id.progress_show_summary_report,  0,
                    R.string.questionnaire_activity_menu_photographing_report)
                    .setIcon(R.drawable._ic_ab_html_report)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            updateSummaryReportMenu();
        }

        // Save items exist only when the questionnaire is editable. On a visit of the regular
        // questionnaire activity with the save-as-draft user preference on, Save and Save as draft
        // sit under one submenu kept on the bar; otherwise a single Save item is added.
        if (!mDisableQuestionnaire) {
            if (isVisit && mActivityId.equals(ETransportActivity.act_Questionnaire.getName()) &&
                    UserPrefs.getObj().USE_BTN_SAVE_AS_DRAFT.get()) {
                SubMenu saveSubMenu = mToolbarMenu.addSubMenu(Menu.NONE, SAVE_SUBMENU_KEY, 0,
                        R.string.questionnaire_activity_menu_save_visit).setIcon(R.drawable._ic_ab_done);

                mSaveMenu = saveSubMenu.add(Menu.NONE, R.id.ab_action_bar_save, 0, R.string.questionnaire_activity_menu_save_visit);
                mSaveMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                saveSubMenu.add(Menu.NONE, R.id.ab_action_bar_save_as_draft, 0, R.string.target_activity_menu_save_visit_as_draft)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);


                mToolbarMenu.findItem(SAVE_SUBMENU_KEY).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                mSaveMenu = mToolbarMenu.add(Menu.NONE, R.id.ab_action_bar_save, 0,
                        R.string.questionnaire_activity_menu_save_visit).setIcon(R.drawable._ic_ab_done);
                mSaveMenu.setShowAsAction(isVisit ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }

            // Scan items are offered on visits or in supervisor mode. updateHasNotSendIrSessions
            // may then retitle Save to save-and-send.
            if (isVisit || mIsSupervisor) {
                addScanCodesMenuItems(mToolbarMenu);
            }

            updateHasNotSendIrSessions();
        }

        // These items come from the base toolbar menu; only their show-as-action flags are forced
        // here.
        mSearchMenu = mToolbarMenu.findItem(com.solroren.sw.corelib.R.id.menu_search);
        mSearchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                | MenuItem.SHOW_AS_ACTION_ALWAYS);
        mSortMenu = mToolbarMenu.findItem(com.solroren.sw.corelib.R.id.menu_sort);
        mFilterMenu = mToolbarMenu.findItem(com.solroren.sw.corelib.R.id.menu_filter);
        mFilterMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The menu has just been rebuilt, so no programmatic search toggle can be in progress.
        mIsInvalidatingToolbarMenu = false;
        updateBOButtons(false);
    }

    private void addScanCodesMenuItems(Menu menu) {
        // Nothing is added when the scan source is 0. The delete item is enabled only when codes
        // exist for this activity and questionnaire.
        if (getSourceForScaning() != 0) {

            MenuItem scanCodesMenuItem = menu.add(Menu.NONE, SCAN_CODES_BUTTON_ID, 0,
                    getOptionNameResId());
            scanCodesMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            menu.add(Menu.NONE, DELETE_CODES_BUTTON_ID, 0, R.string.label_questionnaire_delete_all_scanned_codes)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            if (getSourceForScaning() == SCAN_WITH_EXTERNAL_NFC) {
                scanCodesMenuItem.setEnabled(false);
            }
            setDeleteCodesMenuButtonAvailability();
        }
    }

    private void setDeleteCodesMenuButtonAvailability() {
        MenuItem deleteCodesMenuItem = mToolbarMenu.findItem(DELETE_CODES_BUTTON_ID);
        if (deleteCodesMenuItem != null) {
            deleteCodesMenuItem.setEnabled(DbQRInfo.checkDeleteScanCodesAvailability(mActivityId, mQuestionnaireId));
        }
    }

    /**
     * Returns the scan item label for the source, or 0 for any other value.
     */
    private int getOptionNameResId() {
        int res = 0;
        switch (getSourceForScaning()) {
            case SCAN_WITH_EXTERNAL_NFC:
                res = R.string.label_questionnaire_scan_codes_with_external_nfc;
                break;
            case SCAN_WITH_EXTERNAL_READER:
                res = R.string.label_questionnaire_scan_codes_with_external_qr;
                break;
            case SCAN_WITH_INTERNAL_NFC:
                res = R.string.label_questionnaire_scan_codes_with_internal_nfc;
                break;
            case SCAN_WITH_INTERNAL_QR_READER:
                res = R.string.label_questionnaire_scan_codes_with_internal_qr;
                break;
        }
        return res;
    }

    /**
     * Refreshes the current section, notifies the adapter, then lets the navigator react to
     * changes in section flow.
     */
    public void updatePage() {
        mNavigator.getSection(mNavigator.getCurrentPos()).refreshSection();
        mPagerAdapter.notifyDataSetChanged();
        mNavigator.onFlowSectionChange();
    }

    /**
     * Used by the summary-rules dialog to jump to a failing item. It dismisses the dialog and
     * moves the pager to the first section that contains the item; nothing moves if no section
     * does.
     */
    private void initRulePageNavigator() {
        mRulePageNavigator = sectionItem -> {
            DialogFragment dialog = (DialogFragment) requireActivity().getSupportFragmentManager().findFragmentByTag("SummaryRulesDialog.TAG");
            if (dialog != null)
                dialog.dismiss();
            if (mViewPager != null) {
                LogHelper.printLogThread("initRulePageNavigator ");
                for (int i = 0; i < mNavigator.getSectionCount(); i++) {
                    Section section = mNavigator.getSection(i);
                    if (section.getItem(sectionItem) != null) {
                        mViewPager.setCurrentItem(i);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Re-attaches listeners to dialogs the fragment manager recreated, rebuilding the summary info
     * from the current navigator state. Returns true only when a summary-rules dialog was found.
     */
    private boolean restoreFinalDialogs() {
        boolean restored = false;
        Fragment fragment = requireActivity().getSupportFragmentManager()
                .findFragmentByTag("SummaryRulesDialog.TAG");
        if (fragment != null) {
            SummaryRulesInfoWrapper srw = new SummaryRulesInfoWrapper(mNavigator);
            ((SummaryRulesDialog) fragment).restore(srw, mNavigator.hasRandomSection(), mActionListener, mRulePageNavigator);
            mNavigator.distributeSummaryErrors(srw.getSummaryErrors());
            restored = true;
        }
        RQDialog.restore(getActivity().getSupportFragmentManager(), mActionListener);
        return restored;
    }

    /**
     * Hides the action bar title and shows the section spinner in its place; selections arrive in
     * onItemSelected.
     */
    private void initNavigationSpinner() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Objects.requireNonNull(((AppCompatActivity) activity).getSupportActionBar()).setDisplayShowTitleEnabled(false);
            mNavSpinner = activity.findViewById(R.id.svm_questionnaire_bar_spinner);
            mNavSpinnerAdapter = new SectionNavSpinnerAdapter(mContext, mNavigator);
            mNavSpinner.setAdapter(mNavSpinnerAdapter);
            mNavSpinner.setOnItemSelectedListener(this);
            mNavSpinner.setPrompt(mNavigator.getQRModel().getName());
            mNavSpinner.setBackgroundResource(R.color.transparent);
            activity.findViewById(R.id.svm_questionnaire_title_bar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The scroll listener is created once and reused. Registration is posted so it runs after the
     * pager lays out its children, and only visible table views have their lists registered.
     */
    private void initListScrollListener() {
        if (mOnScrollListener == null)
            mOnScrollListener = new OnScrollListListener(null, mNavSpinner, mNavSpinnerAdapter, mPhotoReportContainer);
        mViewPager.post(() -> {
            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                View child = mViewPager.getChildAt(i);
                if (child instanceof QTableView) {
                    if (ViewUtils.isVisible(child)) {
                        mOnScrollListener.registerList(((QTableView) child).getList());
                    }
                }
            }
        });
    }

    /**
     * Resets the current section's header filters, then loads header items for the given page. A
     * negative position, used while dragging, shows an empty header.
     */
    private void initFilterHeader(int sectionPosition) {
        getHeaderFilterHolder().resetHeaderFilters();
        List items;
        if (sectionPosition >= 0)
            items = DbHeaderFilters.getItemsForHeader(mNavigator.getCurrentSection(), sectionPosition);
        else
            items = new ArrayList<>(0);
        mTableQuestionnaireHeaderAdapter.setItems(items, isListMode());
    }

    /**
     * For a repeatable section, shows the item name, step count and step number: 3 steps at step 2
     * gives "Name: 3  (2)". Other sections hide the header.
     */
    private void updateRepeatSectionHeader() {
        Section section = mNavigator.getSection(mNavigator.getCurrentPos());
        boolean isRepeatable = section.isRepeatable();
        if (isRepeatable) {
            String header = section.getRepeatParamItemName() + ": " + section.getStepsCount()
                    + "  (" + section.getStepNumber() + ")";
            mRepeatSectionHeader.setText(header);
            mRepeatSectionHeader.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_cycle), null, null, null);
        }
        mRepeatSectionHeader.setVisibility(isRepeatable ? View.VISIBLE : View.GONE);
    }

    /**
     * Page-change variant: resets the camera flag and may auto-open content.
     */
    private void managePageNavigationForPhotoReport() {
        managePageNavigationForPhotoReport(true, true);
    }

    /**
     * resetCameraFlag false keeps a restored or just-set flag (from initViews or a photo-report
     * result), and openContent false only refreshes the header. Content is never auto-opened in
     * review mode.
     */
    private void managePageNavigationForPhotoReport(boolean resetCameraFlag, boolean openContent) {
        Section section = mNavigator.getCurrentSection();
        boolean isPhotoReportPage = section != null && section.isPhotoReportPage();
        updatePhotoReportHeader(isPhotoReportPage, section);

        if (resetCameraFlag) {
            mCameraHasBeenOpened = false;
        }

        if (isPhotoReportPage && !mDisableQuestionnaire && openContent) {
            startContentIfNeed(section);
        }
    }

    /**
     * Auto-opens the same path openContentOrIRCamera would choose, unless the camera was already
     * opened for this page or a photo or content file already exists for this section, step and
     * response.
     */
    private void startContentIfNeed(Section section) {
        if (!mCameraHasBeenOpened) {
            if (mUseIntRetailCamera) {
                if (!DbPhotoReportContentHelper.photoWasAddedToIrCamera(section.getId(), section.getStepNumber(), mResponseId)) {
                    openIRCamera();
                }
            } else if (mUseIntRetailApp) {
                if (!DbPhotoReportContentHelper.photoWasAddedToIrCamera(section.getId(), section.getStepNumber(), mResponseId)) {
                    openIRApp();
                }
            } else if (mUseAiShelfRecognitionApp) {
                if (!DbPhotoReportContentHelper.photoWasAddedToIrCamera(section.getId(), section.getStepNumber(), mResponseId)) {
                    openAiSrCameraApp();
                }
            } else {
                if (!DbPhotoReportContentHelper.hasContentFileForPage(section.getId(), section.getStepNumber(), mResponseId)) {
                    openPhotoReportContent(section);
                }
            }
        }
    }

    /**
     * The header and mPhotoReportHelper exist only on photo-report pages with external recognition
     * on. Elsewhere the helper is set to null, which makes the status updates from the receivers
     * do nothing.
     */
    private void updatePhotoReportHeader(boolean isVisible, Section section) {
        if (isVisible && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            mPhotoReportContainer.setVisibility(View.VISIBLE);
            mPhotoReportContainer.setTag(R.id.tag_photo_report_container_visibility, View.VISIBLE);
            mPhotoReportHelper = new PhotoReportHelper(mResponseId, section.getId(),
                    section.getStepNumber(), mDisableQuestionnaire);
            String statusText = mPhotoReportHelper.updateAllStatuses(getContext());
            mIrStatuses.setText(statusText);
        } else {
            mPhotoReportContainer.setVisibility(View.GONE);
            mPhotoReportContainer.setTag(R.id.tag_photo_report_container_visibility, View.GONE);
            mPhotoReportHelper = null;
        }
    }

    /**
     * The camera item shows on photo-report pages. In review mode it shows only when the built-in
     * content screen is the camera path.
     */
    private void updatePhotoReportMenu() {
        Section section = mNavigator.getCurrentSection();
        boolean isVisible = section != null && section.isPhotoReportPage();

        MenuItem menuItem = mToolbarMenu.findItem(R.id.ab_questionnaire_photo_report);
        if (menuItem != null) {
            menuItem.setVisible(isVisible && (useSweCamera() || !mDisableQuestionnaire));
        }
    }

    private boolean useSweCamera() {
        return !mUseIntRetailCamera && !mUseIntRetailApp && !mUseAiShelfRecognitionApp;
    }

    /**
     * The summary-report item shows only for the recognition app, on photo-report pages where the
     * helper reports a summary report.
     */
    private void updateSummaryReportMenu() {
        if (mUseIntRetailApp) {
            Section section = mNavigator.getCurrentSection();
            boolean isSummaryReportAppBtnVisible = section != null && section.isPhotoReportPage();
            if (mToolbarMenu != null) {
                MenuItem menuItem = mToolbarMenu.findItem(R.id.progress_show_summary_report);
                if (menuItem != null) {
                    menuItem.setVisible(isSummaryReportAppBtnVisible && mPhotoReportHelper != null
                            && mPhotoReportHelper.hasSummaryReport());
                }
            }
        }
    }

    /**
     * Only for image-recognition documents: reloads the unsent sessions and retitles Save to
     * save-and-send when any remain.
     */
    private void updateHasNotSendIrSessions() {
        if (mDestinationIR && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            mNotSendIrSessions = DbPhotoReportContentHelper.getSessionsToSendForDocument(mResponseId);
            if (mToolbarMenu != null) {
                MenuItem saveMenuItem = mToolbarMenu.findItem(R.id.ab_action_bar_save);
                if (saveMenuItem != null) {
                    int titleId = mNotSendIrSessions != null
                            && !TextUtils.isEmpty(mNotSendIrSessions)
                            ? R.string.questionnaire_activity_menu_save_and_send
                            : R.string.questionnaire_activity_menu_save_visit;
                    saveMenuItem.setTitle(titleId);
                }
            }
        }
    }

    /**
     * Needs the module mode compared here, either a visit card id or a last visit id in review
     * mode, and a photo-report page in the questionnaire.
     */
    private boolean isDestinationIR() {
        return Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks &&
                ((mLastVisitId > 0 && mDisableQuestionnaire) || mOLCardId > 0) &&
                DbPhotoReportContentHelper.hasPhotoReportPage(mQuestionnaireId);
    }

    /**
     * Titles the external camera with the section name, plus the step number for repeatable
     * sections; request code 4 is handled in onActivityResult.
     */
    private void openAiSrCameraApp() {
        String sessionId = mPhotoReportHelper.getOrCreateIrSession();
        Section section = mNavigator.getCurrentSection();

        String title = section.getName();
        if (section.isRepeatable()) {
            title += "  (" + section.getStepNumber() + ")";
        }

        Intent intent = AiSrCameraAppHelper.getAiSrCameraIntent(sessionId, mOLCardId, mOutletId,
                mQuestionnaireName, title);

        if (isIntentSafe(intent)) {
            mCameraHasBeenOpened = true;
            startActivityForResult(intent, 4);
        } else {
            AiSrCameraAppHelper.installApplication();
        }
    }

    /**
     * Marks the camera as opened, then starts ContentActivity for this page. The entity id joins
     * section id, response id and step number with no separator, the same inputs used for the
     * PhotoReportInfo extra.
     */
    private void openPhotoReportContent(Section section) {
        mCameraHasBeenOpened = true;
        Intent intent = new Intent(getActivity(), ContentActivity.class);

        String sectionName = section.getName();
        if (section.isRepeatable()) {
            sectionName += "  (" + section.getStepNumber() + ")";
        }
        intent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME", sectionName);
        intent.putExtra("ContentActivity.EXTRAS_KEY_PHOTO_REPORT_TITLE", mQuestionnaireName);
        intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID",
                ContentTypes.QuestionnairePhotoReport.getValue());
        String entityId = section.getId() + mResponseId + section.getStepNumber();
        intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", entityId);
        PhotoReportInfo info = new PhotoReportInfo(mResponseId, section.getId(), section.getStepNumber());
        intent.putExtra("ContentActivity.EXTRAS_PHOTO_REPORT_INFO", info);
        intent.putExtra("ContentActivity.EXTRAS_KEY_IS_REVIEW", mDisableQuestionnaire);

        Log.i("PhotoReportContent", sectionName + "\n"
                + mQuestionnaireName + "\n"
                + ContentTypes.QuestionnairePhotoReport.getValue() + "\n"
                + entityId + "\n"
                + mDisableQuestionnaire
        );

        // Started from the hosting activity, so the result is delivered to the activity's
        // onActivityResult.
        requireActivity().startActivityForResult(intent, REQUEST_CODE_PHOTO_REPORT);
    }

    /**
     * Shows a long Snackbar whose text is centered and drawn in the brand color.
     */
    public void showMessageCameraModuleUnavailable() {
        Snackbar snackbar = Snackbar.make(requireView(), R.string.label_notification_camera_module_is_unavaliable, Snackbar.LENGTH_LONG);
        TextView mainTextView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        mainTextView.setTextColor(getResources().getColor(R.color._color_brand));
        mainTextView.setGravity(Gravity.CENTER);
        snackbar.show();
    }

    /**
     * Each receiver is registered on the attached context for one action name.
     */
    private void registerUploadFileReceiver() {
        mContext.registerReceiver(mUploadFileReceiver, new IntentFilter("UPDATE_IR_STATUSES"));
    }

    private void registerResponseReceiver() {
        mContext.registerReceiver(mResponsesReceiver, new IntentFilter("UPDATE_IR_RESPONSES"));
    }

    private void registerSummaryReportReceiver() {
        mContext.registerReceiver(mUpdateSummaryReportMenuReceiver, new IntentFilter("UPDATE_IR_SUMMARY_REPORT_DATA"));
    }


    private void unregisterUploadFileReceiver() {
        mContext.unregisterReceiver(mUploadFileReceiver);
    }

    private void unregisterResponseReceiver() {
        mContext.unregisterReceiver(mResponsesReceiver);
    }

    private void unregisterSummaryReportReceiver() {
        mContext.unregisterReceiver(mUpdateSummaryReportMenuReceiver);
    }

    /**
     * All three status updates do nothing while mPhotoReportHelper is null, that is, off
     * photo-report pages.
     */
    private void updateAllIrStatuses() {
        if (mPhotoReportHelper != null) {
            String statusText = mPhotoReportHelper.updateAllStatuses(getContext());
            mIrStatuses.setText(statusText);
        }
    }

    private void updateIRStatusesOnUpload() {
        if (mPhotoReportHelper != null) {
            String statusText = mPhotoReportHelper.updateOnUploadFile(getContext());
            mIrStatuses.setText(statusText);
        }
    }

    private void updateIRStatusesOnRecognizeFiles(boolean classificationReady) {
        if (mPhotoReportHelper != null) {
            String statusText = mPhotoReportHelper.updateOnRecognizeFiles(getContext(), classificationReady);
            mIrStatuses.setText(statusText);
        }
    }

    /**
     * Ignored until the navigator is initialised. During a refresh, the pages are buffered in
     * mPagesToUpdate instead of updating adapter pages that are being rebuilt.
     */
    private void updateSectionViews(String pagesToUpdate) {
        if (mNavigator != null && mNavigator.isInited()) {
            if (!mNavigator.isRefreshing()) {
                mPagerAdapter.updatePages(pagesToUpdate);
            } else {
                mPagesToUpdate = mPagesToUpdate != null ?
                        mPagesToUpdate + "," + pagesToUpdate :
                        pagesToUpdate;
            }
        }
    }


    /**
     * Builds the full-screen progress overlay: a centered, blue-tinted indeterminate spinner of 60
     * dp, e.g. 120 px at density 2.0.
     */
    private View getFakeView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(getContext());
        Resources resources = getResources();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        progressBar.setIndeterminate(true);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.setColorFilter(resources.getColor(R.color._color_blue), PorterDuff.Mode.SRC_IN);
        linearLayout.addView(progressBar);
        return linearLayout;
    }

    /**
     * Toggles the current section between list and table mode: leaving list mode removes its id,
     * and entering list mode adds it.
     */
    private void setOpposite() {
        String sectionId = mNavigator.getCurrentSection().getId();
        if (mPagerAdapter.isListMode()) {
            mChangedModesSectionSet.remove(sectionId);
        } else {
            mChangedModesSectionSet.add(sectionId);
        }
    }

    private boolean isListMode() {
        return mChangedModesSectionSet.contains(mNavigator.getCurrentSection().getId());
    }

    private void setButtonsEnabled() {
        setButtonsEnabled(true);
    }

    /**
     * Back is enabled off the first page and Next off the last, both only when canMove allows it.
     * Swiping is allowed only if either button is enabled, and Save is disabled during a refresh.
     * The delete item is refreshed only when asked and once the toolbar exists.
     */
    private void setButtonsEnabled(boolean updBOButtons) {
        mBack.setEnabled(canMove() && !mNavigator.isFirstSection());

        if (updBOButtons && mFragmentToolbar != null) {
            updateButtons(null, DELETE_BUTTON_ID);
        }

        updateNextBtn();
        updateExitBtn();

        mViewPager.setPagingEnabled(mBack.isEnabled() || mNext.isEnabled());

        if (mSaveMenu != null) {
            mSaveMenu.setEnabled(!mNavigator.isRefreshing());
        }
    }

    private void updateBOMenu() {
        updateBOMenu(false);
    }

    /**
     * A boType above 0 marks a BO list page. Filter, sort and search items are shown, only filters
     * matching the type stay visible, and the sort icon and query come from that type's holder.
     * updateSearch true, used on page changes, also syncs whether the search view is expanded.
     */
    private void updateBOMenu(boolean updateSearch) {
        int boType = getCurrentBOType();

        MenuItem menuItem = mFragmentToolbar.getMenu().findItem(R.id.ab_questionnaire_view_switch_mode);
        if (menuItem != null) {
            menuItem.setVisible(isCurrentSectionTable());
        }

        boolean listMode = boType > 0;
        updateBOButtons(listMode);

        if (updateSearch && !listMode && mSearchMenu.isActionViewExpanded()) {
            mSearchMenu.collapseActionView();
        }

        if (listMode) {
            hideFilters(boType);

            updateMenuItemIcon(getFilterHolder().getSortString());
            String lastQuery = getFilterHolder().getSearchOrder();
            if (updateSearch) {
                mSearchHelper.onSearchChanged(lastQuery);
                if (TextUtils.isEmpty(lastQuery) && mSearchMenu.isActionViewExpanded()) {
                    // The flag is set before expanding or collapsing so that onSearchChanged
                    // ignores the resulting query callback.
                    mIsInvalidatingToolbarMenu = true;
                    mSearchMenu.collapseActionView();
                } else if (!TextUtils.isEmpty(lastQuery) && !mSearchMenu.isActionViewExpanded()) {
                    mIsInvalidatingToolbarMenu = true;
                    mSearchMenu.expandActionView();
                }
            }

            SearchView searchView = (SearchView) mSearchMenu.getActionView();
            // Writes the holder's query back into the search view and submits it.
            searchView.setQuery(lastQuery, true);
        }

    }

    @Override
    protected String getLastSearchQuery() {
        QuestionnaireFilterHolder fh = getFilterHolder();
        return fh != null ? fh.getSearchOrder() : "";
    }

    /**
     * Shows or hides filter, sort and search together; it is skipped until initMenu has looked
     * them up.
     */
    private void updateBOButtons(boolean visible) {
        if (mFilterMenu != null) {
            mFilterMenu.setVisible(visible);
            mSortMenu.setVisible(visible);
            mSearchMenu.setVisible(visible);
        }
    }

    /**
     * Wrapper over Activity.setRequestedOrientation; callers pass the current orientation to lock
     * it, or -1 to release it.
     */
    private void changeOrientationState(int state) {
        requireActivity().setRequestedOrientation(state);
    }


    private boolean saveQuestionnaire() {
        View currentFocus = requireActivity().getWindow().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }

        // In view mode with all sections disabled, Save acts like back, and the activity finishes
        // only when onBackPress returns true.
        if (Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.get() && mNavigator.areSectionsDisabled()) {
            if (onBackPress()) {
                clearPrefCurrentQuestionnaireId();
                requireActivity().finish();
            }
            return true;
        }
        // Pending recognition sessions are sent before the local save, which finishes the
        // activity. The method returns true, marking the item handled, whether or not saving
        // happened.
        if (allowFinalSave()) {
            Logger.log(com.solroren.sw.corelib.logging.Event.QuestionnairePager, com.solroren.sw.corelib.logging.Activity.Save);
            if (!TextUtils.isEmpty(mNotSendIrSessions)) {
                PhotoReportHelper.sendPhotoReport(mResponseId, mNotSendIrSessions);
            }
            mActionListener.save(false);
        }
        return true;
    }

    /**
     * OK discards the merch working sets through cancel; the neutral button only closes the
     * dialog.
     */
    private void showMerchResponsesLossWarning() {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.msg_has_unsaved_data)
                .setPositiveButton(R.string.button_ok, (d, w) -> mActionListener.cancel())
                .setNeutralButton(R.string.button_cancel, (d, w) -> d.dismiss())
                .create().show();
    }

    /**
     * Returns true when the caller should finish the activity: review mode, or the questionnaire
     * activities in view mode. Other branches save, save as draft or show the loss warning
     * themselves and return false. Nothing happens while the page is not ready or a refresh is
     * running.
     */
    boolean onBackPress() {
        Intent intent = requireActivity().getIntent();

        if (mNavigator.isInited() && canMove()) {
            changeOrientationState(com.solroren.sw.corelib.utils.Utils.getScreenOrientation(requireActivity()));
            Logger.log(com.solroren.sw.corelib.logging.Event.QuestionnairePager, com.solroren.sw.corelib.logging.Activity.Back);

            // Review mode with a last visit id notifies the module manager to delete its working
            // set before leaving.
            if (mDisableQuestionnaire) {
                if (mLastVisitId > 0) {
                    ModuleEvent moduleEvent = new ModuleEvent("SalesWorks.Mobile.DbRequestDeleteOutlet.deleteWorkingSet");
                    ModuleManager.getInstance().notifyEvent(moduleEvent);
                }
                changeOrientationState(-1);
                return true;
            } else if (intent.getBooleanExtra(BUNDLE_KEY_QUESTIONNAIRE_MERCH, false)) {
                showMerchResponsesLossWarning();
            } else if (mActivityId.equals(ETransportActivity.act_Questionnaire.getName()) || mActivityId.equals(ETransportActivity.svm_Questionnaire.getName())) {
                if (Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.get()) {
                    ModuleEvent moduleEvent = new ModuleEvent("SalesWorks.Mobile.DbRequestDeleteOutlet.deleteWorkingSet");
                    ModuleManager.getInstance().notifyEvent(moduleEvent);


                    // Content files are cancelled unless the questionnaire was opened from an
                    // outlet request.
                    if (!intent.getBooleanExtra(BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE, false)) {
                        DbContentFiles.cancelWorkingSet();
                    }
                    changeOrientationState(-1);
                    return true;
                } else
                    saveAsDraft();
            } else {
                saveQuestionnaire();
            }
            // Releases the orientation lock taken at the start of this branch.
            changeOrientationState(-1);
        }
        return false;
    }

    /**
     * With timings on, closes the question timing record and adds a save-as-draft record before
     * saving the draft.
     */
    private void saveAsDraft() {
        View currentFocus = requireActivity().getWindow().getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
        if (mIsTimingEnabled) {
            TimingsController.setEndDateTimeForSingleActivity(String.valueOf(mOLCardId), TimingsActivities.QUESTION.getActivityCode(), mNavigator.getQRModel().getQuestionnaireId());
            TimingsController.createDraftSingleQuestionActivity(String.valueOf(mOLCardId), TimingsActivities.SAVE_SINGLE_QUESTION_AS_DRAFT.getActivityCode(), mNavigator.getQRModel().getQuestionnaireId());
        }
        mActionListener.save(true);
    }


    /**
     * Returns true only when every section is visited and valid, no summary-rule messages exist
     * and there is no random section. Otherwise a summary-rules or RQ dialog is shown with
     * mActionListener, or the section spinner is opened so the user can find the incomplete page.
     */
    private boolean allowFinalSave() {
        hideKeyboard();
        boolean allVisited = mNavigator.isAllSectionsVisited();
        if (allVisited && mNavigator.isAllSectionsValid()) {
            SummaryRulesInfoWrapper srw = new SummaryRulesInfoWrapper(mNavigator);
            if (srw.hasInfo()) {
                // Marks errors as shown so initViews redistributes them after recreation.
                mShowQuestSummaryErrors = true;
                mNavigator.distributeSummaryErrors(srw.getSummaryErrors());
                SummaryRulesDialog.getInstance(srw, mNavigator.hasRandomSection(), mActionListener, mRulePageNavigator)
                        .show(requireActivity().getSupportFragmentManager(), "SummaryRulesDialog.TAG");
            } else if (mNavigator.hasRandomSection()) {
                RQDialog.getInstance(mActionListener)
                        .show(requireActivity().getSupportFragmentManager(), "RQDialog.TAG");
            } else {
                return true;
            }
        } else {
            mNavSpinner.performClick();
            if (!allVisited) {
                Toast.makeText(getActivity(), R.string.label_questionnaires_pages_not_completed,
                        Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * A non-empty URL is opened through BiToolHelper; otherwise the report id is shown in
     * ReportViewActivity with empty environment values.
     */
    private void showReport() {
        if(mMenuReportUrl != null && !mMenuReportUrl.isEmpty() ) {
            Context context = getContext();
            if (context != null) {
                BiToolHelper bitToolHelper = new BiToolHelper();
                bitToolHelper.startBiTool(context, mMenuReportUrl);
            }
        } else {
            Intent intent = new Intent(getActivity(), ReportViewActivity.class);
            intent.putExtra("ReportViewActivity.REPORT_ID", mMenuReportId);
            intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", new ContentValues());
            startActivity(intent);
        }
    }

    /**
     * Report parameters are passed as strings, and the route id is given under two keys.
     */
    private void showQuestionnaireReport() {
        HashMapParcelable values = new HashMapParcelable();
        values.put("OL_id", Long.toString(mOutletId));
        values.put("RouteIdStr", Long.toString(mRouteId));
        values.put("RouteId", Long.toString(mRouteId));

        Intent intent = new Intent(getActivity(), ReportActivity.class);
        intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", mActivityIntId);
        intent.putExtra("BUNDLE_ACTIVITY_ID", "'" + mActivityId + "'");
        intent.putExtra("ReportActivity.REPORT_VALUES", values);
        getActivity().startActivity(intent);
    }

    private void hideKeyboard() {
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * COPY accepts a null section and then disables the item. DELETE depends only on whether any
     * responses exist. SWITCH_MODE reads isTable from the section it is given.
     */
    private void updateButtons(Section section, int btnId) {
        if (btnId == COPY_BUTTON_ID) {
            MenuItem menuItem = mToolbarMenu.findItem(COPY_BUTTON_ID);
            if (menuItem != null)
                menuItem.setEnabled(section != null && section.getEnablePageCopy());
        } else if (btnId == DELETE_BUTTON_ID) {
            MenuItem menuItem = mToolbarMenu.findItem(DELETE_BUTTON_ID);
            if (menuItem != null)
                menuItem.setEnabled(DbQResponses.hasResponses());
        } else if (btnId == SWITCH_MODE_BUTTON_ID) {
            MenuItem menuItem = mToolbarMenu.findItem(SWITCH_MODE_BUTTON_ID);
            if (menuItem != null)
                menuItem.setEnabled(section.isTable());
        }
    }

    /**
     * Navigation is allowed only when the current page is built, no refresh is running, and the
     * adapter has been notified since the last refresh.
     */
    private boolean canMove() {
        return mPagerAdapter.currentPageIsReady() && !mNavigator.isRefreshing() && !mNavigator.didNotNotifyDataSetChanged();
    }

    private void updateNextBtn() {
        LogHelper.printLogThread("updateNextBtn, canMove() = " + canMove());
        mNext.setEnabled(canMove() && !mNavigator.isLastSection());
        LogHelper.printLogThread("updateNextBtn, end");
    }

    /**
     * Exit is visible when the navigator offers it, and enabled only when the navigator also
     * allows leaving.
     */
    private void updateExitBtn() {
        mExit.setVisibility(mNavigator.hasExitButton() ? View.VISIBLE : View.GONE);
        mExit.setEnabled(canMove() && mNavigator.hasExitButton() && mNavigator.canExit());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A content result refreshes the item whose id is the entity id cut after the first "}{",
        // so "{a}{b}" becomes "{a}". Without "}{", indexOf gives -1, the cut is empty and nothing
        // is updated.
        if (requestCode == QCtrlModelAbs.REQUEST_CODE_CONTENT && !mDisableQuestionnaire && mPagerAdapter != null) {
            if (data != null && data.hasExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID")) {
                String entityId = data.getStringExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID");
                int lastBracketPos = entityId.indexOf("}{") + 1;
                entityId = entityId.substring(0, lastBracketPos);
                if (!TextUtils.isEmpty(entityId)) {
                    mPagerAdapter.updateItemWithContent(entityId);
                    mPagerAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CODE_PHOTO_REPORT && !mDisableQuestionnaire) {
            managePageNavigationForPhotoReport(false, false);
            updateHasNotSendIrSessions();
        } else if (requestCode == 2) {
            String status = IntelligenceRetailAppHelper.processResultFromIRApp(getActivity(), resultCode, data, mIrSessionId, "com.intrtl.app.ACTION_VISIT");
            updateSummaryReportMenu();
            updateRepeatSectionHeader();
            Toast.makeText(getActivity(), IIntelligenceRetailLogger.Status.lookup(status, IIntelligenceRetailLogger.Status.ERROR).getMessage(getContext()), Toast.LENGTH_LONG).show();
        } else if (requestCode == 3) {
            // Summary report result: processed with the visit-completed action, then the menu and
            // the header are refreshed.
            IntelligenceRetailAppHelper.processResultFromIRApp(getActivity(), resultCode, data, mIrSessionId, "com.intrtl.app.BROADCAST_VISIT_COMPLETED");
            updateSummaryReportMenu();
            updateRepeatSectionHeader();
        } else if (requestCode == 4) {
            AiSrCameraAppHelper.processResultFromCameraApp(getActivity(), resultCode, data);
            updateRepeatSectionHeader();
        }
    }

    /**
     * Acts only on settled callbacks. positionOffset is a float in [0,1) and positionOffsetPixels
     * an int, so they are equal only when both are 0.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogHelper.printLogThread("onPageScrolled, position = " + position
                + ", mNavigator.getCurrentPos() = " + mNavigator.getCurrentPos()
                + ", mScrollingBack = " + mScrollingBack
                + ", positionOffset = " + positionOffset);

        // Detects a backward swipe. For example, with current page 5 whose back position is 3,
        // dragging toward page 4 sets mScrollingBack, and when the pager settles it is sent to
        // page 3.
        if (mScrolling && positionOffset > 0 && !mScrollingBack && position == mNavigator.getCurrentPos() - 1 &&
                position != mNavigator.getPositionForBack()) {
            LogHelper.printLogThread("onPageScrolled back");
            mScrollingBack = true;
        } else if (mScrollingBack && positionOffset == positionOffsetPixels) {
            mScrollingBack = false;
            mViewPager.setCurrentItem(mNavigator.getPositionForBack());
        } else if (position != mNavigator.getCurrentPos() && positionOffset == positionOffsetPixels && !mScrollingBack) {
            LogHelper.printLogThread("onPageScrolled begin, position = " + position);
            Logger.log(Event.QuestionnairePagerPageSelected, Activity.Open);
            if (mNavigator.needUpdateSectionsForNavigation(position)) {
                mNavigator.updateSectionsForNavigation();
            }
            mSectionItemData = null;
            mNavigator.setCurrentPos(position);
            mNavSpinner.setSelection(position);
            mScrollingBack = false;

            setButtonsEnabled();
            hideKeyboard();

            updateAllMenuAndHeaders();
            mPagerAdapter.refreshPager();
            LogHelper.printLogThread("onPageScrolled end, position = " + position);
        }
        mScrolling = false;
    }

    /**
     * Landing on a web page moves on to the nearest non-web page in the swipe direction, after the
     * delay in movePageTo.
     */
    @Override
    public void onPageSelected(int position) {
        Section section = mNavigator.getSection(position);
        if (section.isWebPage()) {
            int moveTo = getPageMoveTo(position);
            movePageTo(moveTo);
        }
    }

    /**
     * While dragging, the header is cleared and the scroll listener's views are shown. Once idle,
     * scroll listeners and the current page's header are restored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mScrolling = true;
            initFilterHeader(-1);
            if (mOnScrollListener != null)
                mOnScrollListener.show(true);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            initListScrollListener();
            initFilterHeader(mNavigator.getCurrentPos());
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        LogHelper.printLogThread("onClick");
        if (id == R.id.svm_questionnaire_pager_next) {
            // Next stays within the adapter count; the page change itself is then handled in
            // onPageScrolled.
            int next = mViewPager.getCurrentItem() + 1;
            if (next < Objects.requireNonNull(mViewPager.getAdapter()).getCount()) {
                mViewPager.setCurrentItem(next);
            }
        } else if (id == R.id.svm_questionnaire_pager_back) {
            // Back uses the navigator's back position, which may skip pages; a negative value
            // means there is no earlier page to go to.
            int back = mNavigator.getPositionForBack();
            if (back >= 0) {
                mViewPager.setCurrentItem(back);
            }
        } else if (id == R.id.svm_questionnaire_pager_exit) {
            // Exit jumps to the position after the current repeat block.
            mViewPager.setCurrentItem(mNavigator.getPositionAfterRepeatBlock());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        doItemSelected(position);

        // Only position 0 on a web page needs extra handling. If the search falls back to page 0,
        // the questionnaire closes as on back press; otherwise it moves to the page found.
        if (position == 0) {
            Section section = mNavigator.getSection(position);
            if (section.isWebPage()) {
                int moveTo = getPageMoveTo(position);
                if (moveTo == 0) {
                    onBackPress();
                    clearPrefCurrentQuestionnaireId();
                    requireActivity().finish();
                } else {
                    movePageTo(moveTo);
                }
            }
        }
    }
    /**
     * Ignores the spinner while navigation is blocked or when the page is already current;
     * otherwise it moves the pager and refreshes Next and the copy item.
     */
    private void doItemSelected(int pagePosition) {
        if (canMove() && mNavigator.getCurrentPos() != pagePosition) {
            LogHelper.printLogThread("onItemSelected, position = " + pagePosition);
            mViewPager.setCurrentItem(pagePosition);
            updateNextBtn();
            updateButtons(canMove() ? mNavigator.getSection(pagePosition) : null, COPY_BUTTON_ID);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Delays the move by 2000 ms; doItemSelected re-checks canMove when it fires.
     */
    private void movePageTo(int position) {
        new Handler().postDelayed(() -> doItemSelected(position), 2000);
    }

    // Skips web pages in the direction of navigation; falls back to the current page when out of range.
    private int getPageMoveTo(int position) {
        PagerAdapter pagerAdapter = mViewPager.getAdapter();
        int adapterCount = Objects.requireNonNull(pagerAdapter).getCount();
        // Forward scan example: with current page 2, pages 3 and 4 web and page 5 not, it returns
        // 5. Running past the last page leaves position equal to the count, which is reset below.
        if (position >= mNavigator.getCurrentPos()) {
            while (mNavigator.getSection(position).isWebPage()) {
                position++;
                if (position >= adapterCount) {
                    break;
                }
            }
        } else {
            // The backward scan stops at 0 without testing page 0 itself, so from a web page at 1
            // it returns 0. Starting at 0 on a web page, it yields -1.
            while (mNavigator.getSection(position).isWebPage()) {
                position--;
                if (position <= 0)
                    break;
            }
        }
        // Out-of-range results fall back to the current page, for example when every page after it
        // is a web page.
        if (position < 0 || position >= adapterCount)
            position = mNavigator.getCurrentPos();
        return position;
    }

    /**
     * Implemented by mActionListener and passed to the summary dialogs. save finishes the activity
     * with RESULT_OK; cancel discards working sets and finishes.
     */
    public interface OnActionListener {
        void save(boolean isDraft);

        void cancel();

        QRModel getQRModel();
    }

    /**
     * Implemented by mRefreshListener; onRefreshStart and onRefreshEnd bracket a navigator
     * refresh.
     */
    public interface RefreshListener {
        void onRefreshStart();

        void onRefreshEnd();
    }

    /**
     * Implemented by mDataLoadListener and called by the navigator.
     */
    public interface OnDataLoadListener {
        void initViews(QRModel qRModel);
        void setMenuItemEnabled();
    }

    /**
     * Stores the chosen filter in the current BO type's holder, then updates all pages. Clearing
     * the equipment filter sets category, group and type to -1, and UPL filters store the custom
     * filter's string value or null.
     */
    @Override
    public void onFilterSelected(Filter newFilter) {
        super.onFilterSelected(newFilter);

        switch (newFilter.getFilterId()) {
            case FILTER_PRODUCT_ID:
                getFilterHolder().setFilterProductInfo(newFilter.getFilterValue() != null ? (ProductFiltersTreeAdapter.ProductInfoModel) newFilter.getFilterValue() : null);
                break;
            case FILTER_PRODUCT_UPL_ID: {
                getFilterHolder().setUplIds(newFilter.getFilterValue() != null ? ((CustomFilter) newFilter).getStringValue() : null);
                break;
            }
            case FILTER_EQUIPMENT_ID: {
                EquipmentFilterValueModel value = newFilter.getFilterValue() != null ? (EquipmentFilterValueModel) newFilter.getFilterValue() : null;
                getFilterHolder().setCategoryId(value == null ? -1 : value.mCategory);
                getFilterHolder().setGroupId(value == null ? -1 : value.mGroup);
                getFilterHolder().setTypeId(value == null ? -1 : value.mType);
                break;
            }
            case FILTER_POS_UPL_ID: {
                getFilterHolder().setUplIds(newFilter.getFilterValue() != null ? ((CustomFilter) newFilter).getStringValue() : null);
                break;
            }
        }
        update();
    }

    /**
     * Toggles by equality: a second toggle with equal params removes the entry added by the first.
     */
    @Override
    public void onItemToggle(SectionItem item, SectionItem.ItemParams itemParams) {
        if (mOpenedGroupingItemsParams.contains(itemParams)) {
            mOpenedGroupingItemsParams.remove(itemParams);
        } else {
            mOpenedGroupingItemsParams.add(itemParams);
        }
    }

    @Override
    public List<SectionItem.ItemParams> getOpenedGroupingItemsParams() {
        return mOpenedGroupingItemsParams;
    }

    @Override
    public void onSaveLastDialogData(SectionItemData sectionItemData) {
        mSectionItemData = sectionItemData;
    }

    @Override
    public void onResetLastDialogData() {
        mSectionItemData = null;
    }

    /**
     * The delete item update is posted to the toolbar and follows whether any responses exist.
     */
    @Override
    public void onValueChanged(SectionItem item, Value<?> value) {
        if (mToolbarMenu != null) {
            mFragmentToolbar.post(() -> updateButtons(null, DELETE_BUTTON_ID));
        }
        if (!getHeaderFilterHolder().getHeaderFilterQuery().isEmpty()) {
            mUpdateAction.run();
        }
    }

    /**
     * Refreshes every page and then re-registers scroll listeners on the visible table lists.
     */
    public void update() {
        mPagerAdapter.updateAll();
        initListScrollListener();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        getFilterHolder().setSortString(sortModel.mSortStr);
        update();
    }


    @Override
    public void onFiltersReset() {
        getFilterHolder().resetFilter();
        super.onFiltersReset();
        update();
    }

    /**
     * Ignores programmatic search updates and unchanged queries; otherwise stores the query and
     * updates the pages.
     */
    @Override
    public void onSearchChanged(String query) {
        QuestionnaireFilterHolder fh = getFilterHolder();
        if (!mIsInvalidatingToolbarMenu && fh != null && !fh.getSearchOrder().equals(query)) {
            getFilterHolder().setSearchOrder(query);
            update();
        }
    }

    /**
     * Adds BO filters only when hasFilters() is false and the questionnaire has BO types. An odd
     * boTypes adds products and boTypes above 1 adds equipment: 1 gives products, 2 equipment, 3
     * both.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        int boTypes = DbBOFilter.getBoTypes(mQuestionnaireId);
        mFiltersList = super.getFiltersList();
        if (!hasFilters() && boTypes > 0) {
            boolean hasProducts = boTypes % 2 == 1;
            boolean hasEquipment = boTypes > 1;
            if (hasProducts) {
                ProductFiltersTreeAdapter productTreeAdapter =
                        new ProductFiltersTreeAdapter(getToolbarActivity(), true);
                // product
                Filter filterProduct = new Filter.FilterBuilder(Filter.Type.TREE_LIST, 0, FILTER_TAG)
                        .setFilterName(R.string.label_general_production).build();
                // set adapter for product tree list
                ((TreeListFilter) filterProduct).setFilterExtraData(productTreeAdapter);
                filterProduct.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
                mFiltersList.put(FILTER_PRODUCT_ID, filterProduct);
            }
            if (hasEquipment) {
                mFiltersList.put(FILTER_EQUIPMENT_ID, new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_EQUIPMENT_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_pos_filter_type))
                        .setFilterExtraData(new EquipmentFilterAdapter(getActivity()))
                        .build());
            }
            // UPL filters are added only for a positive outlet id, and only when DbUPL returns
            // entries (type 1 for products, 2 for equipment).
            if (mOutletId > 0) {
                if (hasProducts) {
                    List<CheckBoxListValueModel> dataList =
                            DbUPL.getUplFilter(mOutletId, mCustId, 1, false);
                    if (dataList.size() > 0) {
                        mFiltersList.put(FILTER_PRODUCT_UPL_ID, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_PRODUCT_UPL_ID, FILTER_TAG)
                                .setFilterName(getString(R.string.label_upl_menu_button))
                                .setFilterExtraData(UPLMultiselectFilter.getInstance(dataList))
                                .build());
                    }
                }
                if (hasEquipment) {
                    List<CheckBoxListValueModel> dataList =
                            DbUPL.getUplFilter(mOutletId, mCustId, 2, false);
                    if (dataList.size() > 0) {
                        mFiltersList.put(FILTER_POS_UPL_ID, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_POS_UPL_ID, FILTER_TAG)
                                .setFilterName(getString(R.string.label_upl_menu_button))
                                .setFilterExtraData(UPLMultiselectFilter.getInstance(dataList))
                                .build());
                    }
                }
            }
        }
        return mFiltersList;
    }

    /**
     * Returns the holder for the current section's BO type, or null when there is no current
     * section.
     */
    public QuestionnaireFilterHolder getFilterHolder() {
        Section currentSection = mNavigator.getCurrentSection();
        return currentSection != null ? getFilterHolder(currentSection.getBOType()) : null;
    }

    @Override
    public ArrayList<Integer> getUPLOlIdFilter() {
        return mUplOLIdFilter;
    }

    /**
     * Searches linearly by BO type. A missing holder is created and appended, so each type has at
     * most one holder, and all of them are saved in the Bundle.
     */
    @Override
    public QuestionnaireFilterHolder getFilterHolder(int pageBoType) {
        mNavigator.getCurrentSection().getId();
        for (QuestionnaireFilterHolder holder : mFilterHolderList) {
            if (holder.getBOType() == pageBoType)
                return holder;
        }
        QuestionnaireFilterHolder holder = new QuestionnaireFilterHolder(pageBoType);
        mFilterHolderList.add(holder);
        return holder;
    }

    /**
     * Lazily creates one holder per header id; the header adapter uses this as its holder source.
     */
    @Override
    public QuestionnaireHeaderFilterHolder getHeaderFilterHolder(String headerId) {
        QuestionnaireHeaderFilterHolder holder = mHeaderFilterHolders.get(headerId);
        if (holder == null) {
            holder = new QuestionnaireHeaderFilterHolder(headerId);
            mHeaderFilterHolders.put(headerId, holder);
        }
        return holder;
    }

    /**
     * Uses the same map keyed by the current section id; initFilterHeader and onValueChanged rely
     * on it.
     */
    public QuestionnaireHeaderFilterHolder getHeaderFilterHolder() {
        String sectionId = mNavigator.getCurrentSection().getId();
        QuestionnaireHeaderFilterHolder holder = mHeaderFilterHolders.get(sectionId);
        if (holder == null) {
            holder = new QuestionnaireHeaderFilterHolder(sectionId);
            mHeaderFilterHolders.put(sectionId, holder);
        }
        return holder;
    }

    /**
     * boType 1 shows the product and product-UPL filters, and boType 2 the equipment and POS-UPL
     * filters; any other type hides all four. It does nothing before getFiltersList has built the
     * list.
     */
    private void hideFilters(int boType) {
        if (mFiltersList != null) {
            Filter filter = mFiltersList.get(FILTER_PRODUCT_ID);
            if (filter != null)
                filter.setVisible(boType == 1);
            filter = mFiltersList.get(FILTER_EQUIPMENT_ID);
            if (filter != null)
                filter.setVisible(boType == 2);
            filter = mFiltersList.get(FILTER_PRODUCT_UPL_ID);
            if (filter != null)
                filter.setVisible(boType == 1);
            filter = mFiltersList.get(FILTER_POS_UPL_ID);
            if (filter != null)
                filter.setVisible(boType == 2);

            refreshFiltersList();
        }
    }

    private int getCurrentBOType() {
        return mNavigator.getCurrentSection().getBOType();
    }

    private boolean isCurrentSectionTable() {
        return mNavigator.getCurrentSection().isTable();
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    /**
     * Photo-report handling runs first because it creates or clears mPhotoReportHelper, which
     * updateSummaryReportMenu reads. The BO menu is updated last, with search syncing on.
     */
    private void updateAllMenuAndHeaders() {
        managePageNavigationForPhotoReport();
        updatePhotoReportMenu();
        updateSummaryReportMenu();
        updateRepeatSectionHeader();
        resetLastOpenedFilterTag();
        showFilterList();
        updateBOMenu(true);
    }

    /**
     * Marks the dialog as shown before displaying it, so the saved state keeps it from
     * reappearing.
     */
    private void showConnectivityDialog() {
        mConnectivityDialogWasShown = true;
        ConnectivityDialogFragment fragment = new ConnectivityDialogFragment();
        fragment.show(getChildFragmentManager(), ConnectivityDialogFragment.class.getSimpleName());
    }

    /**
     * Applies only to the image-recognition camera path, for an editable document targeting
     * recognition, with no network and the dialog not yet shown.
     */
    private boolean needShowConnectivityDialog() {
        return !mConnectivityDialogWasShown && mUseIntRetailCamera && mDestinationIR
                && !isConnected(mContext) && !mDisableQuestionnaire;
    }

    /**
     * Uses the active network; a missing ConnectivityManager counts as offline.
     */
    private boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The scan-source user preference gives the source directly unless it equals
     * SCAN_DEFINED_BY_MM, in which case the selection stored in Preferences applies.
     */
    private int getSourceForScaning() {
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == QuestionnairePagerFragment.SCAN_DEFINED_BY_MM) {
            return Preferences.getObj().I_SELECTED_SOURCE_FOR_SCANNING.get();
        }
        return UserPrefs.getObj().SCAN_CODES_VODAFONE.get();
    }

}
