/*
 * Shows one task template, either on its own or as it applies to one outlet, and lets the user
 * execute, confirm, comment on, attach photos to, edit or delete it. The arguments and saved state
 * supply the template id, the outlet (-1 means no outlet) and the view and edit flags. onResume
 * calls initData, which loads the template and completion models from DbTaskDetail and fills the
 * layout through the init methods. The can predicates combine those flags with the mobile module
 * mode and the model fields to decide which actions are offered. User actions write through
 * DbTaskDetail, re-read the completion model and notify the TaskDetailsChangedListener through
 * refreshTasksList; dialogs are found by tag so they reattach after recreation.
 */
package com.solroren.sw.general.outlets_task.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingOutletModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.BindingUserTypeModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.OutletInfoModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskTemplateModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.main_board.EMainBoard;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.utils.ShowMenuItems;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.widgets.SpinnerEvents;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.outlets.OutletInfoActivity;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.ETaskStatus;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.journal.TasksJournalActivity;
import com.solroren.sw.general.outlets_task.journal.TasksJournalFragment;
import com.solroren.sw.general.outlets_task.tasks_list.OutletTaskDetailsActivity;
import com.solroren.sw.general.outlets_task.tasks_list.TaskDetailsActivity;
import com.solroren.sw.general.outlets_task.tasks_list.TasksDictionaryFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.camera.FragmentOpenCameraHelper;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.services.FileContentBroadCastReceiver;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.List;

/**
 * Implements the listener interfaces of its own action popup, its three dialogs and the reason
 * spinner, so each of them calls straight back into this fragment. Each show method hands a dialog
 * this fragment through setListener after looking it up. onResume does the same for an execution
 * dialog restored by the fragment manager, which keeps callbacks working after the fragment is
 * recreated.
 */
public class TaskDetailsFragment extends ToolbarFragment implements View.OnClickListener,
        TaskActionPopup.OnTaskActionSelected, TaskConfirmationDialog.DialogTaskConfirmationListener,
        TaskDeleteDialog.DialogTaskDeleteListener, TaskExecutionDialog.DialogTaskExecutionListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "TaskDetailsFragment";
    /**
     * Fragment manager tags for the three dialogs. The show methods search for a dialog under its
     * tag before creating one, so a dialog that survived recreation is reused instead of a second
     * copy being shown on top of it.
     */
    private static final String DIALOG_FRAGMENT_TASK_CONFIRMATION = "TaskDetailsFragment.DIALOG_FRAGMENT_TASK_CONFIRMATION";
    private static final String DIALOG_FRAGMENT_TASK_EXECUTION = "TaskDetailsFragment.DIALOG_FRAGMENT_TASK_EXECUTION";
    private static final String DIALOG_FRAGMENT_TASK_DELETE = "TaskDetailsFragment.DIALOG_FRAGMENT_TASK_DELETE";
    /**
     * Keys used both for the arguments bundle and for onSaveInstanceState. BUNDLE_IS_SPINNER_OPEN
     * is an exception: onSaveInstanceState writes it into the arguments rather than into outState,
     * so onCreate reads it back through getArguments after recreation.
     */
    private static final String BUNDLE_VIEW_MODE = "TaskDetailsFragment.BUNDLE_VIEW_MODE";
    private static final String BUNDLE_TASK_TEMPLATE = "TaskDetailsFragment.BUNDLE_TASK_TEMPLATE";
    private static final String BUNDLE_OUTLET = "TaskDetailsFragment.BUNDLE_OUTLET";
    private static final String BUNDLE_EDIT_ENABLED = "TaskDetailsFragment.BUNDLE_EDIT_ENABLED";
    private static final String BUNDLE_IS_SPINNER_OPEN = "TaskDetailsFragment.BUNDLE_IS_SPINNER_OPEN";
    private static final String BUNDLE_END_DATE_EDIT_ENABLED = "TaskDetailsFragment.BUNDLE_END_DATE_EDIT_ENABLED";
    private static final String BUNDLE_IS_EVENT_EXECUTING = "TaskDetailsFragment.BUNDLE_IS_EVENT_EXECUTING";
    private static final String BUNDLE_IS_TASK_EDITING_IN_EVENT = "TaskDetailsFragment.BUNDLE_IS_TASK_EDITING_IN_EVENT";
    private static final String BUNDLE_IS_SALESWORKS_MODE = "TaskDetailsFragment.BUNDLE_IS_SALESWORKS_MODE";
    private static final String BUNDLE_TASK_COMPLETION_ID = "TaskDetailsFragment.BUNDLE_TASK_COMPLETION_ID";
    private static final String BUNDLE_IS_CONTENT_RECEIVER_REGISTERED = "BUNDLE_IS_CONTENT_RECEIVER_REGISTERED";
    private static final String BUNDLE_PREVIOUS_ORIENTATION = "TaskDetailsFragment.BUNDLE_PREVIOUS_ORIENTATION";
    /**
     * True in portrait, and on any device without config_has_600dp whatever its orientation.
     * refreshTasksList skips the listener when this is true outside the journal, and onDeleteTask
     * closes the screen when it is true.
     */
    private boolean isPortraitOrientation;
    /**
     * Orientation recorded at the last save. onCreate compares it with mCurrentOrientation to tell
     * that the fragment was recreated by a rotation, and in that case it keeps the dictionary
     * toolbar off.
     */
    private int mPreviousOrientation;
    private int mCurrentOrientation;
    /**
     * Request codes handled in onActivityResult. Both lead to a list refresh, and the content code
     * first resets the working set and tidies the completion record.
     */
    public static final int ACTIVITY_CODE_EDIT_TASK = 1;
    private static final int ACTIVITY_CODE_CONTENT = 2;
    /**
     * Up to three bound rows are listed. Queries ask for one more so that a fourth result tells
     * the container builders to add a show-all link. Example: four executor types returned gives
     * three rows plus the link; exactly three returned gives three rows and no link.
     */
    private static final int LIMIT_MAX_SHOW = 3;
    private static final int LIMIT_FOR_QUERY = LIMIT_MAX_SHOW + 1;

    /**
     * Read from preferences on each onCreate and used only by onNavigationBackClick.
     * mIsSalesWorksMode holds the same test, but that one is restored from saved state after
     * recreation.
     */
    private boolean mIsSalesWorks;
    private boolean mViewMode;
    private String mTaskTemplateId;
    /**
     * -1 means the template is shown without an outlet and initData builds the general layout. Any
     * other value shows the completion in that outlet and allows onResume to register the content
     * receiver.
     */
    private long mOutletId;
    private TaskDeleteDialog mTaskDeleteDialog;
    private TaskConfirmationDialog mTaskConfirmationDialog;
    private TaskExecutionDialog mTaskExecutionDialog;
    /**
     * Both are reloaded by initData and after status changes. Many rendering and predicate methods
     * dereference them directly, so they expect initData to have run with a non-empty template id
     * first.
     */
    private TaskTemplateModel mTaskTemplateModel;
    private TaskCompletionModel mTaskCompletionModel;
    private TaskActionPopup mActionPopup;
    /**
     * Created once per fragment instance. onResume registers it only when both an outlet and a
     * template id are set, onPause unregisters it, and mIsContentReceiverRegistered records which
     * of the two happened last.
     */
    private ContentBroadCastReceiver mBroadcastReceiver = new ContentBroadCastReceiver(this);
    private boolean mIsContentReceiverRegistered = false;

    private TaskDetailsChangedListener mDetailsChangedListener;
    /**
     * Taken from the arguments, where onSaveInstanceState stores whether the spinner had been
     * opened. initIncompleteReasonSpinner calls performClick to reopen it when this is true.
     */
    private boolean mIsIncompleteReasonSpinnerOpen;
    private SpinnerEvents mIncompleteReasonSpinner;
    /**
     * Both start equal to the editing argument. forceViewMode then clears mEditEnabled for expired
     * templates and clears mEndDateEditEnabled for expired templates outside the journal.
     */
    private boolean mEditEnabled;
    private boolean mEndDateEditEnabled;
    /**
     * Result of DbUnfinishedData.hasUnfinishedSession on first creation. After recreation it comes
     * from saved state and is not read again.
     */
    private boolean isEventExecuting;
    /**
     * From DbTask.checkTaskEditingInEvent on first creation. When true, the content helpers get
     * false as their journal flag, onActivityResult keeps the working set, and openContentDetails
     * adds no outlet extra.
     */
    boolean mIsTaskCurrentlyEditingInEvent;
    private boolean mIsSalesWorksMode;

    /**
     * Built by addPhotosContent before the camera starts. onActivityResult passes it on when a
     * single image pick returns with RESULT_OK.
     */
    private ContentFragment.ContentFileSaveHelper mFileSaveHelper;

    // at the moment, fragment is opened from journal and from report module
    private boolean isJournal;
    private boolean isStartedFromReport;
    //showing toolbar on partial Dict->Task navigation
    private boolean mIsShowToolbarOnDictionaries;

    /**
     * Shorthand for the editable, non-view-mode instance. With viewModeOnly false, the next
     * overload sets editingEnabled to true because it passes !viewModeOnly.
     */
    public static TaskDetailsFragment getInstance(String taskTemplateId, long outletId) {
        return getInstance(taskTemplateId, outletId, false);
    }

    //create instance to show in view mode
    public static TaskDetailsFragment getInstance(String taskTemplateId, long outletId, boolean viewModeOnly) {
        return getInstance(taskTemplateId, outletId, viewModeOnly, !viewModeOnly);
    }

    public static TaskDetailsFragment getInstance(String taskTemplateId, long outletId, boolean viewModeOnly, boolean editingEnabled) {
        return getInstance(taskTemplateId, outletId, viewModeOnly, editingEnabled, new Bundle());
    }

    /**
     * Writes the four values into the caller's bundle, so any extra keys the caller put into args
     * travel with them. The same bundle later receives BUNDLE_IS_SPINNER_OPEN from
     * onSaveInstanceState.
     */
    public static TaskDetailsFragment getInstance(String taskTemplateId, long outletId, boolean viewModeOnly, boolean editingEnabled, Bundle args) {
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        args.putBoolean(BUNDLE_VIEW_MODE, viewModeOnly);
        args.putString(BUNDLE_TASK_TEMPLATE, taskTemplateId);
        args.putLong(BUNDLE_OUTLET, outletId);
        args.putBoolean(BUNDLE_EDIT_ENABLED, editingEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The arguments are read first and saved state overrides them afterwards. After recreation the
     * saved values win, including flags already narrowed by forceViewMode, over the original
     * arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentOrientation = getResources().getConfiguration().orientation;
        mIsSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        Bundle args = getArguments();
        if (args != null && !args.isEmpty()) {
            mTaskTemplateId = args.getString(BUNDLE_TASK_TEMPLATE);
            mOutletId = args.getLong(BUNDLE_OUTLET);
            mViewMode = args.getBoolean(BUNDLE_VIEW_MODE);
            mEditEnabled = args.getBoolean(BUNDLE_EDIT_ENABLED);
            mEndDateEditEnabled = mEditEnabled;
            mIsIncompleteReasonSpinnerOpen = args.getBoolean(BUNDLE_IS_SPINNER_OPEN);
        }

        // Journal detection comes from the host activity's intent extras, not from the fragment
        // arguments. Without extras, isJournal keeps its default of false.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            isJournal = "FRG_TASKS_JOURNAL_TAG".equals(extras.getString("TasksJournalActivity.EXTRAS_FRAGMENT_LIST_TAG"));
            isStartedFromReport = extras.getInt("TAG_OUTLET_TASK_TEMPLATE_MODE", -1) == OutletTaskActivity.MODE_VIEW;
        }

        // Without saved state the previous orientation is set equal to the current one, so a first
        // creation is not treated as a rotation.
        if (savedInstanceState != null) {
            mPreviousOrientation = savedInstanceState.getInt(BUNDLE_PREVIOUS_ORIENTATION);
        }
        else
            mPreviousOrientation = mCurrentOrientation;

        // Example: a phone in landscape lacks config_has_600dp, so this is true; a tablet in
        // landscape gives false; any device in portrait gives true.
        isPortraitOrientation = mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT
                || !getResources().getBoolean(R.bool.config_has_600dp);
        // show toolbar when opened from the main board, except on a tablet in landscape or right after rotation
        mIsShowToolbarOnDictionaries = getActivity() instanceof MainBoardActivity
                && !isLandscapeOnTablet()
                && (mPreviousOrientation == mCurrentOrientation);

        // mToolbarUseMode comes from ToolbarFragment. Inside BizActivity, except on a landscape
        // tablet, it is set to 1; otherwise it is set to 2 when the dictionary toolbar applies; in
        // any other case the inherited value stays.
        if (getActivity() instanceof BizActivity && !isLandscapeOnTablet())
            mToolbarUseMode = 1;
        else if (mIsShowToolbarOnDictionaries)
            mToolbarUseMode = 2;

        mShowNavigationBack = true;
        mUseNavigationDrawer = false;
        mShowCommonMenuToolbar = false;
        if (savedInstanceState != null) {
            mTaskTemplateId = savedInstanceState.getString(BUNDLE_TASK_TEMPLATE);
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET);
            mViewMode = savedInstanceState.getBoolean(BUNDLE_VIEW_MODE);
            mEditEnabled = savedInstanceState.getBoolean(BUNDLE_EDIT_ENABLED);
            mEndDateEditEnabled = savedInstanceState.getBoolean(BUNDLE_END_DATE_EDIT_ENABLED);
            isEventExecuting = savedInstanceState.getBoolean(BUNDLE_IS_EVENT_EXECUTING);
            mIsContentReceiverRegistered = savedInstanceState.getBoolean(BUNDLE_IS_CONTENT_RECEIVER_REGISTERED);
            mIsTaskCurrentlyEditingInEvent = savedInstanceState.getBoolean(BUNDLE_IS_TASK_EDITING_IN_EVENT);
            mIsSalesWorksMode = savedInstanceState.getBoolean(BUNDLE_IS_SALESWORKS_MODE);
        } else {
            mIsSalesWorksMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
            isEventExecuting = DbUnfinishedData.hasUnfinishedSession();
            if (mTaskTemplateId != null) {
                mIsTaskCurrentlyEditingInEvent = DbTask.checkTaskEditingInEvent(mTaskTemplateId);
            }
        }
        Log.d(TAG, "mOutletId "+mOutletId);
        Logger.log(Event.TaskDictionaryDetails, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.TaskDictionaryDetails, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The layout is inflated on first creation, or whenever the host is one of the four listed
        // task activities. For any other host restoring from saved state, this method adds no
        // layout.
        if (savedInstanceState == null ||
            getActivity() instanceof TaskDetailsActivity ||
            getActivity() instanceof OutletTaskActivity ||
            getActivity() instanceof TasksJournalActivity ||
            getActivity() instanceof OutletTaskDetailsActivity) {
            View view = inflater.inflate(R.layout.frg_all_task_detail, container, false);
            mScrollContainer.addView(view);
        }

        // The cast relies on mIsShowToolbarOnDictionaries being true only for a MainBoardActivity
        // host. Turning the drawer indicator off pairs with mShowNavigationBack set in onCreate.
        if (mIsShowToolbarOnDictionaries)
            ((MainBoardActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // On a first creation initData has not run yet, because it is called from onResume, so the
        // model is still null here and the generic label is used.
        mFragmentToolbar.setTitle(mIsSalesWorksMode && mTaskTemplateModel != null ? mTaskTemplateModel.name :
                                                                                    getString(R.string.label_outlet_task_view));

        // Hidden on landscape tablets, matching the toolbar choices made in onCreate, and shown
        // everywhere else.
        mFragmentToolbar.setVisibility(isLandscapeOnTablet() ? View.GONE : View.VISIBLE);
    }

    /**
     * Edit and delete are added each time and setMenuVisibility then hides whichever one the can
     * checks reject. The photo item is added only in SalesWorks mode with editing on and a
     * template selected.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        if (mIsSalesWorksMode && mEditEnabled && mTaskTemplateId != null)
            ShowMenuItems.photoWithImage(menu, R.string.label_task_complete_photo, 1);
        MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE, ITEM_MENU_EDIT, Menu.NONE, R.string.svm_edit_label).setIcon(R.drawable._ic_ab_edit),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE, ITEM_MENU_DELETE, Menu.NONE, R.string.svm_delete_label).setIcon(R.drawable._ic_ab_delete),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        setMenuVisibility();
    }

    /**
     * initData runs on each resume, so returning from the editor or content screens redraws
     * everything from the database. An execution dialog restored by the fragment manager gets this
     * fragment as its listener again.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        mTaskExecutionDialog = (TaskExecutionDialog) getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TASK_EXECUTION);
        if (mTaskExecutionDialog != null)
            mTaskExecutionDialog.setListener(this);
        // The receiver is skipped for templates shown without an outlet and when no template is
        // selected.
        if (mOutletId != -1 && !TextUtils.isEmpty(mTaskTemplateId)) {
            getContext().registerReceiver(mBroadcastReceiver, mBroadcastReceiver.getIntentFilter());
            mIsContentReceiverRegistered = true;
        }
    }

    /**
     * Menu ids for the edit and delete items added in onCreateToolbarMenu and looked up again by
     * setMenuVisibility.
     */
    private static final int ITEM_MENU_EDIT = 13235;
    private static final int ITEM_MENU_DELETE = 13234;

    /**
     * The photo item is consumed here and returns true. Delete and edit open their dialog or
     * screen and then fall through to the base handler.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.visit_action_bar_photo_image:
                addPhotosContent();
                return true;

            case ITEM_MENU_DELETE:
                showDeleteTaskMessage();
                break;
            case ITEM_MENU_EDIT:
                showEditScreen();
                break;
            default:
                break;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Prepares the content working set for the completion and starts the camera with an empty
     * content type keyed by the completion's task id. When the completion's executed value is
     * still 0, markExecuted is called with 0 before the camera starts.
     */
    private void addPhotosContent() {
        // The second argument is true only on journal screens outside an event edit.
        // openContentDetails and the content branch of onActivityResult test the same condition,
        // so the three stay consistent.
        DbContentFiles.initSpecialContent(new TaskCompletionModelDataBridge(mTaskCompletionModel),
            !mIsTaskCurrentlyEditingInEvent && isJournal);
        if (mTaskCompletionModel.executed == 0)
            DbTaskDetail.markExecuted(mTaskCompletionModel, 0, isJournal);

        int contentId = ContentTypes.Empty.getValue();
        mFileSaveHelper = new ContentFragment.ContentFileSaveHelper(
            contentId,
            mTaskCompletionModel.taskId,
            DbContent.WITHOUT_OL_ID);
        new FragmentOpenCameraHelper(this, mFileSaveHelper, 0, contentId)
            .startCameraWithPermission();
    }

    /**
     * In SalesWorks mode, when a TasksDictionaryFragment is registered under the main board's
     * detail tag, back is handed to that fragment; otherwise the toolbar's default back handling
     * applies.
     */
    @Override
    protected void onNavigationBackClick() {
        Fragment f = getParentFragmentManager().findFragmentByTag(EMainBoard.TASKS.getDetailName());
        if (mIsSalesWorks &&
            f instanceof TasksDictionaryFragment) {
            ((TasksDictionaryFragment) f).onBackPressed();
        } else
            super.onNavigationBackClick();
    }

    /**
     * Public wrapper around the protected onNavigationBackClick for callers outside the class.
     */
    public void onTaskDetailsNavigationBack() {
        onNavigationBackClick();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_TASK_TEMPLATE, mTaskTemplateId);
        outState.putLong(BUNDLE_OUTLET, mOutletId);
        outState.putBoolean(BUNDLE_VIEW_MODE, mViewMode);
        outState.putBoolean(BUNDLE_EDIT_ENABLED, mEditEnabled);
        outState.putBoolean(BUNDLE_END_DATE_EDIT_ENABLED, mEndDateEditEnabled);
        outState.putBoolean(BUNDLE_IS_CONTENT_RECEIVER_REGISTERED, mIsContentReceiverRegistered);
        outState.putBoolean(BUNDLE_IS_EVENT_EXECUTING, isEventExecuting);
        outState.putBoolean(BUNDLE_IS_TASK_EDITING_IN_EVENT, mIsTaskCurrentlyEditingInEvent);
        outState.putBoolean(BUNDLE_IS_SALESWORKS_MODE, mIsSalesWorksMode);
        // The current orientation is saved as the previous one, so the next onCreate sees a
        // difference only if the configuration actually changed between save and recreation.
        mPreviousOrientation = mCurrentOrientation;
        outState.putInt(BUNDLE_PREVIOUS_ORIENTATION, mPreviousOrientation);
        // The spinner's opened state goes into the arguments bundle, which the framework keeps
        // with the fragment, and onCreate reads it from there.
        if (mIncompleteReasonSpinner != null)
            getArguments().putBoolean(BUNDLE_IS_SPINNER_OPEN, mIncompleteReasonSpinner.hasBeenOpened());
        super.onSaveInstanceState(outState);
    }

    /**
     * The receiver is unregistered only if onResume registered it. The delete and confirmation
     * dialogs are dismissed and forgotten on pause, while an execution dialog is left for onResume
     * to reattach.
     */
    @Override
    public void onPause() {
        if (mIsContentReceiverRegistered) {
            getContext().unregisterReceiver(mBroadcastReceiver);
            mIsContentReceiverRegistered = false;
        }
        if (mTaskDeleteDialog != null) {
            mTaskDeleteDialog.dismiss();
            mTaskDeleteDialog = null;
        }

        if (mTaskConfirmationDialog != null) {
            mTaskConfirmationDialog.dismiss();
            mTaskConfirmationDialog = null;
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Return from ContentActivity: the working set is reset under the same journal
            // condition used when it was prepared, DbTaskDetail.clearEmptyTaskCompletion runs, and
            // the task status is recomputed before the list is refreshed.
            case ACTIVITY_CODE_CONTENT:
                if (!mIsTaskCurrentlyEditingInEvent && isJournal)
                    DbContentFiles.saveWorkingSet(null);
                DbTaskDetail.clearEmptyTaskCompletion(isJournal);
                DbTaskStatusChange.updateTaskStatus(mTaskTemplateId, mOutletId);
                refreshTasksList(false);
                break;
            case ACTIVITY_CODE_EDIT_TASK:
                refreshTasksList(false);
                break;
            // The two pick codes differ in what reaches the comment screen: the first passes the
            // returned extras, the second passes mFileSaveHelper with no extras. Any result other
            // than RESULT_OK is ignored.
            case ContentFragment.REQ_CODE_PICK_IMAGE_SEQ_FILE:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    ContentUtils.startPhotoTypeCommentActivityForTask(getContext(), data.getExtras(), R.string.label_task_complete_photo);
                }
                break;
            case ContentFragment.REQ_CODE_PICK_IMAGE_FILE:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    ContentUtils.startPhotoTypeCommentActivityForTask(getContext(), null, R.string.label_task_complete_photo,
                        mFileSaveHelper);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Handles a choice from the action popup. Executed and not executed go through
     * markExecutedState and open the execution dialog on tab 0. Confirmed and not confirmed set
     * confirmed to 1 or 2, force executed to 2 and syncStatus to 1, then write through
     * markConfirmed and open the confirmation dialog.
     */
    @Override
    public void onItemSelected(int item) {
        mActionPopup.dismiss();

        int msgId = 0;
        String taskAction = "";
        switch (item) {
            case TaskActionPopup.ACTION_EXECUTED:
                msgId = R.string.label_outlet_task_executed;
                taskAction = getActivity().getString(msgId);
                markExecutedState(true);
                showExecutingDialog(0);
                break;

            case TaskActionPopup.ACTION_NOT_EXECUTED:
                msgId = R.string.label_outlet_task_not_executed;
                taskAction = getActivity().getString(msgId);
                markExecutedState(false);
                showExecutingDialog(0);
                break;

            case TaskActionPopup.ACTION_CONFIRMED:
                msgId = R.string.label_outlet_task_confirmed;
                taskAction = getActivity().getString(msgId);
                mTaskCompletionModel.confirmed = 1;
                mTaskCompletionModel.executed = 2;
                mTaskCompletionModel.syncStatus = 1;
                DbTaskDetail.markConfirmed(mTaskCompletionModel, 1, isJournal);
                showConfirmingDialog();
                break;

            case TaskActionPopup.ACTION_NOT_CONFIRMED:
                msgId = R.string.label_outlet_task_not_confirmed;
                taskAction = getActivity().getString(msgId);
                mTaskCompletionModel.confirmed = 2;
                mTaskCompletionModel.executed = 2;
                mTaskCompletionModel.syncStatus = 1;
                DbTaskDetail.markConfirmed(mTaskCompletionModel, 2, isJournal);
                showConfirmingDialog();
                break;
        }

        // The completion is re-read after the write, so the values set in memory above are
        // replaced by what the database stored. The spinner is then enabled only for a stored
        // state that is not executed, and cleared, by saving reason 0, when it is executed.
        mTaskCompletionModel = DbTaskDetail.getTaskCompletionModel(mTaskTemplateId, mOutletId);
        DbTaskStatusChange.updateTaskStatus(mTaskTemplateId, mOutletId);
        boolean executionStatus = mTaskCompletionModel.executed == 2;
        updateIncompleteReasonSpinner(!executionStatus, executionStatus);
        Toast.makeText(SalesWorksApplication.getContext(), taskAction, Toast.LENGTH_SHORT).show();
        // Outside SalesWorks mode the action icon is redrawn to match the new state; in SalesWorks
        // mode the switch takes its place.
        if (!mIsSalesWorksMode) initActionView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rg_task_outlet_info_button: {
                Intent intent = new Intent(getToolbarActivity(), OutletInfoActivity.class);
                intent.putExtra("EXTRA_OUTLET_ID", mOutletId);
                getToolbarActivity().startActivity(intent);
                break;
            }
            // The three show-more links share one toggle, which maps each link id to its own
            // details container.
            case R.id.frg_task_creator_show_more:
            case R.id.frg_task_executor_show_more:
            case R.id.frg_task_confirmator_show_more:
                toggleMoreInfo(view.getId());
                break;

            // The popup is created on the first click and refreshed with the current models on
            // later clicks, so it reflects state changed since it was built.
            case R.id.frg_task_action_view: {
                if (mActionPopup == null) {
                    mActionPopup = new TaskActionPopup(this, mTaskTemplateModel, mTaskCompletionModel);
                    mActionPopup.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),
                            R.drawable.c__dialog_full));
                } else {
                    mActionPopup.refresh(mTaskTemplateModel, mTaskCompletionModel);
                }

                mActionPopup.showAsDropDown(view);
                break;
            }
            case R.id.frg_task_delete_button:
                showDeleteTaskMessage();
                break;
            case R.id.frg_task_edit_button:
                showEditScreen();
                break;
            // The indicator opens the confirmation dialog only for a completion that is executed,
            // has a non-zero confirmation state and a confirmation comment. Every other case,
            // including a null completion, opens the execution dialog on tab 0.
            case R.id.frg_task_comment_indicator:
                if (mTaskCompletionModel == null
                        || mTaskCompletionModel.executed != 2
                        || mTaskCompletionModel.confirmed == 0
                        || TextUtils.isEmpty(mTaskCompletionModel.confirmationComment))
                    showExecutingDialog(0);
                else
                    showConfirmingDialog();
                break;
            case R.id.frg_task_executor_comment_edit:
                showExecutingDialog(0);
                break;
            case R.id.frg_task_confirmator_comment_edit:
                showConfirmingDialog();
                break;
            // The actual-amount pencil opens the execution dialog on tab 1 instead of tab 0.
            case R.id.frg_task_actual_amount_edit:
                showExecutingDialog(1);
                break;
            case R.id.frg_content_button:
                openContentDetails();
                break;
            default:
                break;
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_task_view;
    }

    /**
     * Switches the shown task without recreating the fragment. The view is refreshed only when
     * visible; otherwise the next onResume reloads through initData. mViewMode is left as it was,
     * including any value forceViewMode set for an earlier template.
     */
    public void reInit(String taskTemplateId, long outletId, boolean editingEnabled) {
        mTaskTemplateId = taskTemplateId;
        mOutletId = outletId;
        mEditEnabled = editingEnabled;
        mEndDateEditEnabled = mEditEnabled;
        if (isVisible()) {
            initData();
        }
    }

    public void setDetailsChangedListener(TaskDetailsChangedListener listener) {
        mDetailsChangedListener = listener;
    }

    /**
     * With no template id only the empty view is shown. Otherwise both models are loaded,
     * forceViewMode narrows the flags, and the layout is filled in order: requisites, then the
     * general or outlet sections depending on mOutletId, then the content buttons.
     * setMenuVisibility runs in both cases.
     */
    private void initData() {
        View view = getView();
        try {
            if (view != null) {
                View emptyView = view.findViewById(R.id.frg_task_detail_empty_view);

                if (TextUtils.isEmpty(mTaskTemplateId)) {
                    if (emptyView != null)
                        emptyView.setVisibility(View.VISIBLE);
                } else {
                    if (emptyView != null) emptyView.setVisibility(View.GONE);

                    mTaskTemplateModel = DbTaskDetail.getTaskTemplateModel(mTaskTemplateId, mOutletId);
                    mTaskCompletionModel = DbTaskDetail.getTaskCompletionModel(mTaskTemplateId, mOutletId);
                    // Must follow the template load, because it reads isExpired, and must precede
                    // the init calls, because they read the flags it narrows.
                    forceViewMode();

                    initTaskRequisites();

                    if (mOutletId == -1)
                        initTaskGeneralInfo();
                    else
                        initTaskInOutlet();

                    initContentButtons();
                }
            }
            setMenuVisibility();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Edit shows whenever canEdit holds. Delete additionally needs canRemove, a landscape tablet,
     * and either the journal or no executing event. Example: a phone with canEdit and canRemove
     * both true shows the edit button and hides the delete button, while setMenuVisibility still
     * shows the toolbar delete item.
     */
    void initEditDeleteButtons() {
        View view = getView();
        View editButton = view.findViewById(R.id.frg_task_edit_button);
        View deleteButton = view.findViewById(R.id.frg_task_delete_button);

        if (canEdit()) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(this);
            if (canRemove()) {
                   if (isLandscapeOnTablet() && (isJournal || !isEventExecuting)) {
                       deleteButton.setVisibility(View.VISIBLE);
                       deleteButton.setOnClickListener(this);
                   } else
                        deleteButton.setVisibility(View.GONE);
                } else
                    deleteButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * SalesWorks mode shows the obligation as text and other modes as an icon, so the id passed
     * must be a string resource in the first case and a drawable in the second.
     */
    private void initExecutionObligation(View view, boolean isSalesWorks, int iconOrDescId) {
        if (isSalesWorks) {
            TextView descriptionView = view.findViewById(R.id.frg_task_execution_obligation_text);
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(iconOrDescId);
        } else {
            ImageView iconView = view.findViewById(R.id.frg_task_execution_obligation);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconOrDescId);
        }
    }

    private void initTaskRequisites() {
        View view = getView();
        if (view != null) {
            // Each known obligation value picks a rule string for SalesWorks mode or an icon
            // otherwise. Any other value leaves both obligation views as they are.
            switch (mTaskTemplateModel.mExecutionObligation) {
                case ExecutionObligationModel.EXECUTION_OBLIGATION_NOT_RECOMMENDED:
                    initExecutionObligation(view, mIsSalesWorksMode,
                            mIsSalesWorksMode ? R.string.label_outlet_tasks_obligation_not_neccesarily_rule
                                    : R.drawable._icon_type_not_important);
                    break;
                case ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED:
                    initExecutionObligation(view, mIsSalesWorksMode,
                            mIsSalesWorksMode ? R.string.label_outlet_tasks_obligation_neccesarily_rule
                                    : R.drawable._icon_type_important);
                    break;
                case ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED:
                    initExecutionObligation(view, mIsSalesWorksMode,
                            mIsSalesWorksMode ? R.string.label_outlet_tasks_obligation_recomended_rule
                                    : R.drawable._icon_type_recommended);
                    break;
            }

            TextView taskName = view.findViewById(R.id.frg_task_detail_name);
            taskName.setText(mTaskTemplateModel.name);

            ExpandableTextView taskDescription = view.findViewById(R.id.frg_task_expandable_description);
            taskDescription.setText(Html.fromHtml(mTaskTemplateModel.description));

            View typeNameContainer = view.findViewById(R.id.frg_task_detail_type_container);
            typeNameContainer.setVisibility(TextUtils.isEmpty(mTaskTemplateModel.taskType)
                    ? View.GONE
                    : View.VISIBLE);
            TextView typeName = view.findViewById(R.id.frg_task_detail_task_type);
            typeName.setText(mTaskTemplateModel.taskType);

            TextView statusName = view.findViewById(R.id.frg_task_detail_task_status);
            statusName.setText(mTaskTemplateModel.statusName);

            View plannedAmountContainer = view.findViewById(R.id.frg_task_detail_planned_amount_container);
            // The planned-amount row is hidden when the field is null, but its text is still set
            // from getPlannedAmount.
            plannedAmountContainer.setVisibility(mTaskTemplateModel.plannedAmount == null
                    ? View.GONE
                    : View.VISIBLE);
            TextView plannedAmount = view.findViewById(R.id.frg_task_detail_planned_amount);
            plannedAmount.setText(String.valueOf(mTaskTemplateModel.getPlannedAmount()));

            TextView creatorName = view.findViewById(R.id.frg_task_creator_name);
            creatorName.setText(mTaskTemplateModel.creatorName);

            TextView creationDate = view.findViewById(R.id.frg_task_creation_date);
            // 0.0 is treated as no date and shown as an empty string. Other values are Julian days
            // converted by JulianDay and formatted with date, abbreviated month and year.
            creationDate.setText(mTaskTemplateModel.creationDate != 0.0
                    ? DateUtils.formatDateTime(getActivity(),
                    JulianDay.julianDayToDate(mTaskTemplateModel.creationDate).getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR)
                    : "");

            TextView creatorOrg = view.findViewById(R.id.frg_task_creation_org_level);
            creatorOrg.setText(TextUtils.isEmpty(mTaskTemplateModel.creatorOrgStrLevel)
                    ? "-"
                    : mTaskTemplateModel.creatorOrgStrLevel);

            TextView creationModule = view.findViewById(R.id.frg_task_creation_module);
            creationModule.setText(mTaskTemplateModel.creationModule);

            View creatorShowMore = view.findViewById(R.id.frg_task_creator_show_more);
            creatorShowMore.setOnClickListener(this);
            View creatorMoreContainer = view.findViewById(R.id.frg_task_detail_creator_more_container);
            // Creator details start collapsed on each fill, so any expansion made through
            // toggleMoreInfo is reset by every initData.
            creatorMoreContainer.setVisibility(View.GONE);

            // Day tasks show only a start date, in their own container. Other tasks show start and
            // end dates in the regular date container.
            if (mTaskTemplateModel.isDayTask) {
                view.findViewById(R.id.frg_task_day_task_container).setVisibility(View.VISIBLE);
                view.findViewById(R.id.frg_task_date_container).setVisibility(View.GONE);
                TextView startDate = view.findViewById(R.id.frg_task_day_task_start);
                startDate.setText(mTaskTemplateModel.startDate != 0.0
                        ? DateUtils.formatDateTime(getActivity(),
                        JulianDay.julianDayToDate(mTaskTemplateModel.startDate).getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR)
                        : "");
            } else {
                view.findViewById(R.id.frg_task_day_task_container).setVisibility(View.GONE);
                view.findViewById(R.id.frg_task_date_container).setVisibility(View.VISIBLE);
                TextView startDate = view.findViewById(R.id.frg_task_start_date);
                startDate.setText(mTaskTemplateModel.startDate != 0.0
                        ? DateUtils.formatDateTime(getActivity(),
                        JulianDay.julianDayToDate(mTaskTemplateModel.startDate).getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR)
                        : "");

                TextView endDate = view.findViewById(R.id.frg_task_end_date);
                endDate.setText(mTaskTemplateModel.endDate != 0.0
                        ? DateUtils.formatDateTime(getActivity(),
                        JulianDay.julianDayToDate(mTaskTemplateModel.endDate).getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR)
                        : "");
            }
        }

        // syncStatus 0 or 2 counts as synced, executed 2 counts as executed, and a reason id of 0
        // counts as no reason. These three values drive both the reason spinner and the SalesWorks
        // switch.
        boolean isSynced = mTaskCompletionModel.syncStatus == 0
                || mTaskCompletionModel.syncStatus == 2;
        boolean executed = mTaskCompletionModel.executed == 2;
        boolean emptyIncompleteReason = mTaskCompletionModel.incompleteReasonID == 0;

        initIncompleteReasonSpinner(view, isSynced, executed, emptyIncompleteReason);

        // In SalesWorks mode the action popup is replaced by a switch. It is enabled only when
        // editing is on, the template allows execution, and the record is not a synced one that is
        // executed or already has a reason. Example: synced, not executed, reason 0 gives
        // notActiveBySync false, so the switch is usable if editing is on.
        if (mIsSalesWorksMode) {
            view.findViewById(R.id.frg_task_action_layout).setVisibility(View.GONE);
            view.findViewById(R.id.cont_execution_state).setVisibility(View.VISIBLE);
            TextView switchTitle = view.findViewById(R.id.task_execution_state_text);
            switchTitle.setText(executed ? R.string.label_tasks_journal_statistics_executed
                    : R.string.label_tasks_journal_statistics_not_executed);
            SwitchCompat executedSwitch = view.findViewById(R.id.task_execution_state);
            // The listener is cleared before setChecked, so restoring the stored state does not
            // run the toggle logic and write to the database.
            executedSwitch.setOnCheckedChangeListener(null);
            executedSwitch.setChecked(executed);
            boolean notActiveByEditCondition = !mEditEnabled || !mTaskTemplateModel.isExecutionAbility;
            boolean notActiveBySync = isSynced && (!emptyIncompleteReason || executed);
            executedSwitch.setEnabled(!(notActiveByEditCondition || notActiveBySync));
            executedSwitch.setOnCheckedChangeListener(null);
            if (mEditEnabled && mTaskTemplateModel.isExecutionAbility) {
                view.findViewById(R.id.outlet_comment_container).setVisibility(View.VISIBLE);
                TextInputEditText commentField = view.findViewById(R.id.frg_task_outlet_comment);
                initExecutionCommentField(commentField);

                // Toggling clears the comment field, writes the new state, and re-reads the
                // completion and the status. onTaskExecuted then saves the now-empty comment with
                // an empty amount, which sets actualAmount to null and redraws the outlet section
                // before the list and content buttons refresh.
                executedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    switchTitle.setText(isChecked ? R.string.label_tasks_journal_statistics_executed
                            : R.string.label_tasks_journal_statistics_not_executed);
                    commentField.setText("");
                    markExecutedState(isChecked);
                    mTaskCompletionModel = DbTaskDetail.getTaskCompletionModel(mTaskTemplateId, mOutletId);
                    DbTaskStatusChange.updateTaskStatus(mTaskTemplateId, mOutletId);
                    onTaskExecuted(commentField.getText().toString(), "");
                    refreshTasksList(false);
                    initContentButtons();
                    // Switching on disables the reason spinner and saves reason 0. Switching off
                    // enables the spinner and keeps whatever reason is stored.
                    updateIncompleteReasonSpinner(!isChecked, isChecked);
                    Toast.makeText(SalesWorksApplication.getContext(),
                            isChecked ? R.string.label_outlet_task_executed : R.string.label_outlet_task_not_executed,
                            Toast.LENGTH_SHORT).show();
                });
            }
        }
    }

    /**
     * The comment is saved on the IME Done action and whenever the field loses focus. Both paths
     * pass the stored actual amount, so it is kept.
     */
    private void initExecutionCommentField(TextView commentField) {
        commentField.setText(mTaskCompletionModel.executionComment);
        commentField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onTaskExecuted(v.getText().toString(), getActualAmountText());
                // Done hides the keyboard and clears focus. Clearing focus can also fire the focus
                // listener below, which saves the same text again.
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                return true;
            }
            return false;
        });
        commentField.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                onTaskExecuted(((TextView) v).getText().toString(), getActualAmountText());
            }
        });
    }

    /**
     * A null amount becomes an empty string, which onTaskExecuted turns back into null. Any other
     * amount uses Double's string form, for example 5.0 for five.
     */
    private String getActualAmountText() {
        return mTaskCompletionModel.actualAmount == null ? "" : String.valueOf(mTaskCompletionModel.actualAmount);
    }

    /**
     * The reason list is fetched from DbTaskDetail on each call. With no reasons the reason
     * container is hidden and mIncompleteReasonSpinner keeps its previous value.
     */
    private void initIncompleteReasonSpinner(View view, boolean isSynced, boolean executed, boolean emptyIncompleteReason) {
        DbCollectionSpinnerAdapter spinnerAdapter =
                new DbCollectionSpinnerAdapter(getActivity(), DbTaskDetail.getReasonList(), true);

        if (!spinnerAdapter.isEmpty()) {
            // Editable when the record is unsynced, or when it is synced but still has no reason
            // and is not executed. Example: synced, reason 0 and executed gives false; an unsynced
            // record gives true.
            boolean incompleteReasonEditable = !isSynced || (emptyIncompleteReason && !executed);
            mIncompleteReasonSpinner = view.findViewById(R.id.task_incomplete_reason_spinner);
            mIncompleteReasonSpinner.setAdapter(spinnerAdapter);
            // The selection is reset before the listener is attached.
            // updateIncompleteReasonSpinner then enables or disables the spinner, which needs
            // editable, not executed, editing on and either SalesWorks mode or canExecute, and
            // selects the stored reason.
            mIncompleteReasonSpinner.setSelection(0, false);
            mIncompleteReasonSpinner.setOnItemSelectedListener(incompleteReasonEditable && mEditEnabled ? this : null);
            updateIncompleteReasonSpinner(incompleteReasonEditable
                    && !executed
                    && mEditEnabled
                    && (mIsSalesWorksMode || canExecute()), false);

            if (mIsIncompleteReasonSpinnerOpen) {
                mIncompleteReasonSpinner.performClick();
            }
        } else
            view.findViewById(R.id.cont_incomplete_reason).setVisibility(View.GONE);
    }

    /**
     * Does nothing when the spinner was never set up. With clear set, reason 0 is saved first,
     * which also refreshes the list. The adapter then finds the position of the stored reason id,
     * so after clearing it selects the item whose id is 0.
     */
    private void updateIncompleteReasonSpinner(boolean enabled, boolean clear) {
        if (mIncompleteReasonSpinner != null) {
            mIncompleteReasonSpinner.setEnabled(enabled);
            if (clear)
                saveIncompleteReason(0);
            mIncompleteReasonSpinner.setSelection(((DbCollectionSpinnerAdapter) mIncompleteReasonSpinner.getAdapter())
                    .getItemPositionByID(String.valueOf(mTaskCompletionModel.incompleteReasonID)));
        }
    }

    /**
     * Writes only the reason through DbTaskDetail and refreshes the list. The spinner's listener
     * and the clearing path both use it.
     */
    private void saveIncompleteReason(int reasonId) {
        mTaskCompletionModel.incompleteReasonID = reasonId;
        DbTaskDetail.saveNotExecutedReason(mTaskCompletionModel, isJournal);
        refreshTasksList(false);
    }

    private void saveTaskNotExecutedAndIncompleteReason(int reasonId) {
        mTaskCompletionModel.incompleteReasonID = reasonId;
        mTaskCompletionModel.executed = 2;
        DbTaskDetail.saveNotExecutedTaskAndReason(mTaskCompletionModel, isJournal);
        refreshTasksList(false);
    }

    /**
     * Layout for a template without an outlet. Executor types are listed, confirmator types only
     * outside SalesWorks mode, the outlet-specific sections are hidden, and the bound outlets are
     * listed under the same three-rows-plus-link rule. Edit and delete buttons are set up only
     * outside SalesWorks mode.
     */
    private void initTaskGeneralInfo() {
        View view = getView();
        if (view != null) {
            createExecutorsTypeContainer();

            if (!mIsSalesWorksMode)
                createConfirmatorsTypeContainer();
            else {
                view.findViewById(R.id.frg_task_detail_confirmators_type_header).setVisibility(View.GONE);
                view.findViewById(R.id.frg_task_detail_confirmators_type_container).setVisibility(View.GONE);
            }

            view.findViewById(R.id.frg_task_detail_requisite_info_container).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_detail_executor_container).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_detail_confirmator_container).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_action_view).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_comment_indicator_container).setVisibility(View.GONE);

            view.findViewById(R.id.frg_task_detail_subject_button).setVisibility(View.VISIBLE);
            List<BindingOutletModel> outlets = DbTaskDetail.getOutletList(mTaskTemplateId, LIMIT_FOR_QUERY);
            createOutletsContainer(outlets);

            view.findViewById(R.id.frg_task_detail_actual_amount_container).setVisibility(View.GONE);
            if (!mIsSalesWorksMode)
                initEditDeleteButtons();
        }
    }

    /**
     * Also called after each execution save and from onDismissDialog, so it runs repeatedly on one
     * view. The container helpers remove their old rows before adding new ones.
     */
    private void initTaskInOutlet() {
        View view = getView();
        if (view != null) {
            initOutletInfo();

            // SalesWorks mode with no unfinished visit shows executors only. SalesWorks mode with
            // a visit, or a running event in any other mode, hides both type lists. All other
            // cases show both.
            if (mIsSalesWorksMode || isEventExecuting) {
                if (mIsSalesWorksMode && !DbUnfinishedData.hasUnfinishedVisit()) {
                    createExecutorsTypeContainer();
                    view.findViewById(R.id.frg_task_detail_confirmators_type_header).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_task_detail_confirmators_type_container).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.frg_task_detail_executors_type_header).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_task_detail_executors_type_container).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_task_detail_confirmators_type_header).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_task_detail_confirmators_type_container).setVisibility(View.GONE);
                }
            } else {
                createExecutorsTypeContainer();
                createConfirmatorsTypeContainer();
            }

            view.findViewById(R.id.frg_task_detail_subject_button).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_detail_subject_container).setVisibility(View.GONE);

            view.findViewById(R.id.frg_task_detail_actual_amount_container)
                    .setVisibility(mTaskTemplateModel.plannedAmount == null
                    ? View.GONE
                    : View.VISIBLE);
            ((TextView) view.findViewById(R.id.frg_task_detail_actual_amount_text)).setText(mTaskCompletionModel.getActualAmount());

            // The actual amount is editable only for an executed, unconfirmed completion that is
            // not at executedSynced 2 and whose template allows execution.
            boolean isEnableEditActualValue = mTaskCompletionModel.executed == 2 &&
                    mTaskCompletionModel.confirmed == 0 && mTaskCompletionModel.executedSynced != 2
                    && mTaskTemplateModel.isExecutionAbility;

            if (isEnableEditActualValue) {
                ImageView actualAmountEdit = view.findViewById(R.id.frg_task_actual_amount_edit);
                actualAmountEdit.setVisibility(View.VISIBLE);
                actualAmountEdit.setOnClickListener(this);
            }
            else
                view.findViewById(R.id.frg_task_actual_amount_edit).setVisibility(View.GONE);
            if (!mIsSalesWorksMode) {
                initCommentIndicator();
                initEditDeleteButtons();
                initActionView();
            }

            // The executor block appears once the completion is executed, and the confirmator
            // block once it has a confirmation state. Their detail parts start collapsed on each
            // call.
            if (mTaskCompletionModel.executed == 2) {
                view.findViewById(R.id.frg_task_detail_executor_container).setVisibility(View.VISIBLE);
                initExecutedHistory();
            } else
                view.findViewById(R.id.frg_task_detail_executor_container).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_detail_executor_more_container).setVisibility(View.GONE);
            if (mTaskCompletionModel.confirmed != 0) {
                view.findViewById(R.id.frg_task_detail_confirmator_container).setVisibility(View.VISIBLE);
                initConfirmedHistory();
            } else
                view.findViewById(R.id.frg_task_detail_confirmator_container).setVisibility(View.GONE);
            view.findViewById(R.id.frg_task_detail_confirmator_more_container).setVisibility(View.GONE);
        }
    }

    private boolean isLandscapeOnTablet() {
        return isTablet() && isLandscape();
    }

    /**
     * findItem returns null before onCreateToolbarMenu has added the items, hence the checks.
     * initData and onTaskExecuted call this method to re-evaluate the items after state changes.
     */
    private void setMenuVisibility() {
        MenuItem deleteItem = mFragmentToolbar.getMenu().findItem(ITEM_MENU_DELETE);
        if (deleteItem != null)
            deleteItem.setVisible(canRemove());
        MenuItem editItem = mFragmentToolbar.getMenu().findItem(ITEM_MENU_EDIT);
        if (editItem != null)
            editItem.setVisible(canEdit());
    }

    /**
     * The icon depends on whether an execution comment exists. The comment pencil shows only while
     * the completion is unconfirmed, the template allows execution and the record is not at
     * executedSynced 2.
     */
    private void initExecutedHistory() {
        View view = getView();
        if (view != null) {
            TextView executorName = view.findViewById(R.id.frg_task_executor_name);
            executorName.setText(mTaskCompletionModel.executor);

            TextView executedDate = view.findViewById(R.id.frg_task_executor_date);
            executedDate.setText(mTaskCompletionModel.executionDate != 0.0
                    ? DateUtils.formatDateTime(getActivity(),
                    JulianDay.julianDayToDate(mTaskCompletionModel.executionDate).getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR)
                    : "");

            TextView executorOrg = view.findViewById(R.id.frg_task_executor_org_level);
            executorOrg.setText(mTaskCompletionModel.executorOrgStrLevel);

            TextView executorComment = view.findViewById(R.id.frg_task_executor_comment);
            executorComment.setText(mTaskCompletionModel.executionComment);

            TextView showMore = view.findViewById(R.id.frg_task_executor_show_more);
            showMore.setOnClickListener(this);
            showMore.setText(R.string.label_outlet_task_show_more);

            ImageView executorIcon = view.findViewById(R.id.frg_task_executor_icon);
            executorIcon.setImageResource(TextUtils.isEmpty(mTaskCompletionModel.executionComment)
                    ? R.drawable._ic_task_done
                    : R.drawable._ic_task_done_with_com);

            if (mTaskCompletionModel.confirmed == 0
                    && mTaskTemplateModel.isExecutionAbility
                    && mTaskCompletionModel.executedSynced != 2) {
                View commentEdit = view.findViewById(R.id.frg_task_executor_comment_edit);
                commentEdit.setVisibility(View.VISIBLE);
                commentEdit.setOnClickListener(this);
            } else {
                view.findViewById(R.id.frg_task_executor_comment_edit).setVisibility(View.GONE);
            }
        }
    }

    /**
     * confirmed value 1 picks the confirm icons and any other value the not-confirm icons, each in
     * a variant with or without comment. Editing the comment needs a non-zero syncStatus and a
     * template that allows confirmation.
     */
    private void initConfirmedHistory() {
        View view = getView();
        if (view != null) {
            TextView confirmerName = view.findViewById(R.id.frg_task_confirmator_name);
            confirmerName.setText(mTaskCompletionModel.confirmator);

            TextView confirmationDate = view.findViewById(R.id.frg_task_confirmator_date);
            confirmationDate.setText(mTaskCompletionModel.confirmationDate != 0.0
                    ? DateUtils.formatDateTime(getActivity(),
                    JulianDay.julianDayToDate(mTaskCompletionModel.confirmationDate).getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR)
                    : "");

            TextView confirmerOrg = view.findViewById(R.id.frg_task_confirmator_org_level);
            confirmerOrg.setText(mTaskCompletionModel.confirmatorOrgStrLevel);

            TextView confirmationComment = view.findViewById(R.id.frg_task_confirmator_comment);
            confirmationComment.setText(mTaskCompletionModel.confirmationComment);

            TextView showMore = view.findViewById(R.id.frg_task_confirmator_show_more);
            showMore.setOnClickListener(this);
            showMore.setText(R.string.label_outlet_task_show_more);

            if (TextUtils.isEmpty(mTaskCompletionModel.confirmationComment)) {
                ImageView confirmerIcon = view.findViewById(R.id.frg_task_confirmator_icon);
                confirmerIcon.setImageResource(mTaskCompletionModel.confirmed == 1
                        ? R.drawable._ic_task_confirm
                        : R.drawable._ic_task_not_confirm);
            } else {
                ImageView confirmerIcon = view.findViewById(R.id.frg_task_confirmator_icon);
                confirmerIcon.setImageResource(mTaskCompletionModel.confirmed == 1
                        ? R.drawable._ic_task_confirm_with_com
                        : R.drawable._ic_task_not_confirm_with_com);
            }

            if (mTaskCompletionModel.syncStatus != 0
                    && mTaskTemplateModel.isConfirmationAbility) {
                View commentEdit = view.findViewById(R.id.frg_task_confirmator_comment_edit);
                commentEdit.setVisibility(View.VISIBLE);
                commentEdit.setOnClickListener(this);
            } else
                view.findViewById(R.id.frg_task_confirmator_comment_edit).setVisibility(View.GONE);
        }
    }

    private void initContentButtons() {
        View view = getView();
        if (view != null) {
            View contentButton = view.findViewById(R.id.frg_content_button);
            View contentProgress = view.findViewById(R.id.frg_task_content_progress);
            ImageView contentIndicator = view.findViewById(R.id.frg_task_content_indicator);
            // With template content ready, the indicator shows the viewed or download state.
            // Otherwise, if the completion's content is ready and loaded, it shows the download
            // icon. Otherwise a progress view stays until the content receiver calls this method
            // again.
            if (mTaskTemplateModel.hasContent) {
                if (DbTaskDetail.isTaskContentsReady(mTaskTemplateId, ContentTypes.OutletTaskContent.getValue())) {
                    contentIndicator.setVisibility(View.VISIBLE);
                    contentIndicator.setImageResource(DbTaskDetail.isTaskContentsViewed(mTaskTemplateId, mOutletId)
                            ? R.drawable._ic_attachment_view
                            : R.drawable._ic_attachment_download);
                    contentProgress.setVisibility(View.GONE);
                } else {
                    if (mTaskCompletionModel != null
                        && DbTaskDetail.isTaskContentsReady(mTaskCompletionModel.taskId, ContentTypes.OutletTaskCompletionContent.getValue())
                        && DbTaskDetail.isTaskContentsLoaded(mTaskCompletionModel.taskId, ContentTypes.OutletTaskCompletionContent.getValue())) {
                        contentIndicator.setVisibility(View.VISIBLE);
                        contentIndicator.setImageResource(R.drawable._ic_attachment_download);
                        contentProgress.setVisibility(View.GONE);
                    } else {
                        contentIndicator.setVisibility(View.GONE);
                        contentProgress.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                contentIndicator.setVisibility(View.GONE);
                contentProgress.setVisibility(View.GONE);
            }

            // The button also appears without template content when an outlet completion can still
            // take attachments: execution allowed, unconfirmed, not at executedSynced 2, and
            // either not executed or syncStatus not 0. Example: executed 2 with syncStatus 0 hides
            // it unless the template has content.
            boolean isShowContentButton = mTaskTemplateModel.hasContent
                    || (mTaskCompletionModel != null
                    && mOutletId != -1
                    && mTaskTemplateModel.isExecutionAbility
                    && mTaskCompletionModel.confirmed == 0
                    && mTaskCompletionModel.executedSynced != 2
                    && (mTaskCompletionModel.executed != 2
                    || mTaskCompletionModel.syncStatus != 0));
            contentButton.setVisibility(isShowContentButton ? View.VISIBLE : View.GONE);
            contentButton.setOnClickListener(this);
        }
    }

    /**
     * Builds one entity for the template's content and, for an active template in an outlet, a
     * second one for the completion's content. The second entity's first constructor argument is 1
     * when canExecute holds and 0 when it does not.
     */
    private void openContentDetails() {
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        boolean readOnly = !canExecute();
        EntityArg[] entityArgs;
        if (mOutletId != -1 && mTaskTemplateModel.status == ETaskStatus.Active.getValue())
            entityArgs = new EntityArg[2];
        else
            entityArgs = new EntityArg[1];
        entityArgs[0] = new EntityArg(mTaskTemplateModel.mIsLocal ? 1 : 0,
                mTaskTemplateId, new Integer[]{ContentTypes.OutletTaskContent.getValue()});

        // The template entity is made read-only when its first argument is 1, which happens for
        // local templates (mIsLocal).
        if (entityArgs[0].getEntityTarget() == 1)
            entityArgs[0].setReadOnly(true);

        // pass the outlet of the completion when opened from the journal or in view mode
        if (!mIsTaskCurrentlyEditingInEvent && (isJournal || mViewMode)) {
            intent.putExtra("ContentActivity.EXTRAS_KEY_OUTLET_ID", mTaskCompletionModel.Ol_id);
        }
        DbContentFiles.initSpecialContent(new TaskCompletionModelDataBridge(mTaskCompletionModel),
            !mIsTaskCurrentlyEditingInEvent && isJournal);

        if (mOutletId != -1 && mTaskTemplateModel.status == ETaskStatus.Active.getValue()) {
            entityArgs[1] = new EntityArg(readOnly ? 0 : 1,
                    mTaskCompletionModel.taskId, new Integer[]{ContentTypes.OutletTaskCompletionContent.getValue()});
            entityArgs[1].setOutlet(mOutletId);
        }
        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", entityArgs);
        intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
        intent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME_RES", R.string.label_task_photo);
        // As in addPhotosContent, markExecuted is called with 0 before launching when the
        // completion is still at 0. onActivityResult runs clearEmptyTaskCompletion for this
        // request code.
        if (mTaskCompletionModel.executed == 0) {
            DbTaskDetail.markExecuted(mTaskCompletionModel, 0, isJournal);
        }
        // Inside TasksJournalActivity the activity starts the screen itself, so the result reaches
        // the activity's onActivityResult rather than coming straight to this fragment.
        if (getActivity() instanceof TasksJournalActivity)
            getActivity().startActivityForResult(intent, ACTIVITY_CODE_CONTENT);
        else
            startActivityForResult(intent, ACTIVITY_CODE_CONTENT);
    }

    /**
     * The outlet name and address keep their previous text when DbTaskDetail has no info for the
     * id.
     */
    private void initOutletInfo() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.frg_task_detail_requisite_info_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rg_task_outlet_info_button).setOnClickListener(this);
            OutletInfoModel info = DbTaskDetail.getOutletInfo(mOutletId);
            if (info != null) {
                ((TextView) view.findViewById(R.id.frg_task_outlet_name)).setText(info.mOutletName);
                ((TextView) view.findViewById(R.id.frg_task_outlet_address)).setText(info.mOutletAddress);
            }
        }
    }

    /**
     * The icon is picked in this order: confirmed 1, then confirmed 2, then executed 2, else not
     * done. When neither canExecute nor canConfirm holds, the view is disabled and the icon is
     * tinted with _color_black_250. mutate stops that tint from reaching other users of the same
     * drawable.
     */
    private void initActionView() {
        View view = getView();
        if (view != null) {
            ImageView actionView = view.findViewById(R.id.frg_task_action_view);
            actionView.setVisibility(View.VISIBLE);
            boolean actionEnabled = canExecute() || canConfirm();
            actionView.setEnabled(actionEnabled);
            actionView.setOnClickListener(actionEnabled
                    ? this
                    : null);

            int iconResId = mTaskCompletionModel.confirmed == 1
                            ? R.drawable._ic_task_confirm_normal
                            : mTaskCompletionModel.confirmed == 2
                                ? R.drawable._ic_task_not_confirm_normal
                                : mTaskCompletionModel.executed == 2
                                    ? R.drawable._ic_task_done_normal
                                    : R.drawable._ic_task_not_done;

            Drawable icon = ContextCompat.getDrawable(getActivity(), iconResId);
            if (!actionEnabled)
                icon.mutate().setColorFilter(new PorterDuffColorFilter
                        (ContextCompat.getColor(getActivity(), R.color._color_black_250), PorterDuff.Mode.SRC_IN));
            actionView.setImageDrawable(icon);

        }
    }

    /**
     * Executed writes 2. Not executed writes 1 and, when a confirmation state exists, first resets
     * it to 0 through markUndefConfirmed, so withdrawing execution also withdraws any
     * confirmation.
     */
    private void markExecutedState(boolean executed) {
        if (executed) {
            mTaskCompletionModel.executed = 2;
            DbTaskDetail.markExecuted(mTaskCompletionModel, 2, isJournal);
        } else {
            mTaskCompletionModel.executed = 1;
            if (mTaskCompletionModel.confirmed != 0) {
                mTaskCompletionModel.confirmed = 0;
                DbTaskDetail.markUndefConfirmed(mTaskCompletionModel, isJournal);
            }
            DbTaskDetail.markExecuted(mTaskCompletionModel, 1, isJournal);
        }
    }

    /**
     * The click listener is attached even when the container ends up hidden.
     */
    private void initCommentIndicator() {
        View view = getView();
        if (view != null) {
            View commentIndicator = view.findViewById(R.id.frg_task_comment_indicator);
            commentIndicator.setOnClickListener(this);

            View commentContainer = view.findViewById(R.id.frg_task_comment_indicator_container);
            commentContainer.setVisibility(mTaskCompletionModel != null
                    // executed task, not confirmed with comment
                    && ((!TextUtils.isEmpty(mTaskCompletionModel.executionComment)
                    && mTaskCompletionModel.confirmed == 0)
                    // confirmed with comment
                    || (!TextUtils.isEmpty(mTaskCompletionModel.confirmationComment)
                    && mTaskCompletionModel.confirmed != 0))
                    ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * An empty list shows the all-users-execute label instead of rows. Otherwise up to
     * LIMIT_MAX_SHOW rows are shown, plus a show-all link that opens BoundObjectsActivity with
     * BINDING_EXECUTORS for this template.
     */
    private void createExecutorsTypeContainer() {
        View view = getView();
        if (view != null) {
            List<BindingUserTypeModel> list = DbTaskDetail.getExecutorsTypesList(mTaskTemplateId, LIMIT_FOR_QUERY);
            View typeHeader = view.findViewById(R.id.frg_task_detail_executors_type_header);
            typeHeader.setVisibility(View.VISIBLE);
            View exceutorTypeContainer = view.findViewById(R.id.frg_task_detail_executors_type_container);
            exceutorTypeContainer.setVisibility(View.VISIBLE);

            LinearLayout container = view.findViewById(R.id.frg_task_detail_executors_type_container);
            // Cleared first because initTaskInOutlet can rebuild this container many times on the
            // same view.
            container.removeAllViews();

            if (list.size() == 0) {
                TextView textView = new TextView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen._base_section_height));

                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                        0,
                        getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                        0);
                textView.setText(R.string.label_outlet_task_all_users_execute);

                container.addView(textView, params);
            } else {
                boolean hasMoreButton = list.size() > LIMIT_MAX_SHOW;
                int displayedCount = hasMoreButton
                        ? LIMIT_MAX_SHOW
                        : list.size();
                for (int i = 0; i < displayedCount; i++) {
                    BindingUserTypeModel currUser = list.get(i);
                    // Rows are inflated with a null parent, so layout attributes on the row's root
                    // are not applied and the container's defaults are used.
                    LinearLayout row = (LinearLayout) LayoutInflater.from(getActivity())
                            .inflate(R.layout.frg_task_detail_simple_row, null);
                    ((TextView) row.findViewById(R.id.frg_task_detail_simple_row_title))
                            .setText(currUser.userTypeName);
                    container.addView(row);
                }

                if (hasMoreButton) {
                    TextView textView = new TextView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen._base_section_height));

                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundResource(R.drawable.c__row_selector);
                    textView.setTextAppearance(getActivity(), R.style._LinkText);
                    textView.setClickable(true);
                    textView.setText(R.string.label_outlet_task_show_all);
                    textView.setOnClickListener(v -> {
                        Intent intent = new Intent(getActivity(), BoundObjectsActivity.class);
                        intent.putExtra("BindingObjectActivity.EXTRAS_TASK_TEMPLATE_ID_KEY", mTaskTemplateId);
                        intent.putExtra("BindingObjectActivity.EXTRAS_BINDING_OBJECT_KEY", BoundObjectsActivity.BINDING_EXECUTORS);
                        startActivity(intent);
                    });
                    container.addView(textView, params);
                }
            }
        }
    }

    /**
     * Follows the same rules as the executor list, with the all-users-confirm label and
     * BINDING_CONFIRMATORS for the show-all link.
     */
    private void createConfirmatorsTypeContainer() {
        View view = getView();
        if (view != null) {
            List<BindingUserTypeModel> list = DbTaskDetail.getConfirmatorsTypesList(mTaskTemplateId, LIMIT_FOR_QUERY);
            View confirmatorsTypeHeader = view.findViewById(R.id.frg_task_detail_confirmators_type_header);
            confirmatorsTypeHeader.setVisibility(View.VISIBLE);

            LinearLayout container = view.findViewById(R.id.frg_task_detail_confirmators_type_container);
            view.findViewById(R.id.frg_task_detail_confirmators_type_container).setVisibility(View.VISIBLE);
            container.removeAllViews();

            if (list.size() == 0) {
                TextView textView = new TextView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen._base_section_height));

                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                        0,
                        getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                        0);
                textView.setText(R.string.label_outlet_task_all_users_confirm);

                container.addView(textView, params);
            } else {
                boolean showDisclosureIndicator = list.size() > LIMIT_MAX_SHOW;
                int displayedCount = showDisclosureIndicator
                        ? LIMIT_MAX_SHOW
                        : list.size();
                for (int i = 0; i < displayedCount; i++) {
                    BindingUserTypeModel currUser = list.get(i);
                    LinearLayout row = (LinearLayout) LayoutInflater.from(getActivity())
                            .inflate(R.layout.frg_task_detail_simple_row, null);
                    ((TextView) row.findViewById(R.id.frg_task_detail_simple_row_title))
                            .setText(currUser.userTypeName);
                    container.addView(row);
                }

                if (showDisclosureIndicator) {
                    TextView textView = new TextView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen._base_section_height));

                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundResource(R.drawable.c__row_selector);
                    textView.setTextAppearance(getActivity(), R.style._LinkText);
                    textView.setClickable(true);
                    textView.setText(R.string.label_outlet_task_show_all);
                    textView.setOnClickListener(v -> {
                        Intent intent = new Intent(getActivity(), BoundObjectsActivity.class);
                        intent.putExtra("BindingObjectActivity.EXTRAS_TASK_TEMPLATE_ID_KEY", mTaskTemplateId);
                        intent.putExtra("BindingObjectActivity.EXTRAS_BINDING_OBJECT_KEY", BoundObjectsActivity.BINDING_CONFIRMATORS);
                        startActivity(intent);
                    });
                    container.addView(textView, params);
                }
            }
        }
    }

    /**
     * Unlike the type lists, there is no empty-list label: an empty outlet list leaves the
     * container visible with no rows.
     */
    private void createOutletsContainer(List<BindingOutletModel> list) {
        View view = getView();
        if (view != null) {
            LinearLayout container = view.findViewById(R.id.frg_task_detail_subject_container);
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();

            boolean showAllButton = list.size() > LIMIT_MAX_SHOW;
            int displayedCount = showAllButton
                    ? LIMIT_MAX_SHOW
                    : list.size();
            for (int i = 0; i < displayedCount; i++) {
                BindingOutletModel currUser = list.get(i);
                LinearLayout row = (LinearLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.frg_task_detail_simple_row, null);
                ((TextView) row.findViewById(R.id.frg_task_detail_simple_row_title))
                        .setText(currUser.name);

                container.addView(row);
            }

            if (showAllButton) {
                TextView textView = new TextView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen._base_section_height));

                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.c__row_selector);
                textView.setTextAppearance(getActivity(), R.style._LinkText);
                textView.setClickable(true);
                textView.setText(R.string.label_outlet_task_show_all);
                textView.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), BoundObjectsActivity.class);
                    intent.putExtra("BindingObjectActivity.EXTRAS_TASK_TEMPLATE_ID_KEY", mTaskTemplateId);
                    intent.putExtra("BindingObjectActivity.EXTRAS_BINDING_OBJECT_KEY", BoundObjectsActivity.BINDING_OUTLETS);
                    startActivity(intent);
                });
                container.addView(textView, params);
            }
        }
    }

    /**
     * Any id other than the creator and executor links maps to the confirmator container. The link
     * text switches between show more and hide more together with the container's visibility.
     */
    private void toggleMoreInfo(int toggleViewId) {
        View view = getView();
        int containerId = toggleViewId == R.id.frg_task_creator_show_more
                ? R.id.frg_task_detail_creator_more_container
                : toggleViewId == R.id.frg_task_executor_show_more
                ? R.id.frg_task_detail_executor_more_container
                : R.id.frg_task_detail_confirmator_more_container;

        if (view != null) {
            View container = view.findViewById(containerId);
            if (container.getVisibility() == View.VISIBLE) {
                container.setVisibility(View.GONE);
                ((TextView) view.findViewById(toggleViewId)).setText(R.string.label_outlet_task_show_more);
            } else {
                container.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(toggleViewId)).setText(R.string.label_outlet_task_hide_more);
            }
        }
    }

    /**
     * A dialog found by tag keeps the comment and read-only flag it was created with. Only a new
     * one gets the current comment, and it is read-only in view mode without editing or when
     * canConfirm fails.
     */
    private void showConfirmingDialog() {
        mTaskConfirmationDialog = (TaskConfirmationDialog) getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TASK_CONFIRMATION);
        if (mTaskConfirmationDialog == null)
            mTaskConfirmationDialog = TaskConfirmationDialog.getInstance(mTaskCompletionModel.confirmationComment,
                    (mViewMode && !mEditEnabled) || !canConfirm());
        mTaskConfirmationDialog.setListener(this);
        if (!mTaskConfirmationDialog.isAdded())
            mTaskConfirmationDialog.show(getFragmentManager(), DIALOG_FRAGMENT_TASK_CONFIRMATION);
    }

    /**
     * In view mode without editing, a new dialog opens on tab 2 whatever startTabId was asked for.
     * A dialog found by tag keeps its original model and tab.
     */
    private void showExecutingDialog(int startTabId) {
        mTaskExecutionDialog = (TaskExecutionDialog) getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TASK_EXECUTION);
        if (mTaskExecutionDialog == null)
            mTaskExecutionDialog = TaskExecutionDialog.getInstance(mTaskCompletionModel, mTaskTemplateModel.getPlannedAmount(),
                    canExecute(), mViewMode && !mEditEnabled ? 2 : startTabId);
        mTaskExecutionDialog.setListener(this);
        if (!mTaskExecutionDialog.isAdded())
            mTaskExecutionDialog.show(getFragmentManager(), DIALOG_FRAGMENT_TASK_EXECUTION);
    }

    /**
     * The ids are fixed when the dialog is created. Confirming calls saveTaskDelete, which deletes
     * using the fragment's current ids.
     */
    private void showDeleteTaskMessage() {
        mTaskDeleteDialog = (TaskDeleteDialog) getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TASK_DELETE);
        if (mTaskDeleteDialog == null)
            mTaskDeleteDialog = TaskDeleteDialog.getInstance(mTaskTemplateId, mOutletId);
        mTaskDeleteDialog.setListener(this);
        if (!mTaskDeleteDialog.isAdded())
            mTaskDeleteDialog.show(getFragmentManager(), DIALOG_FRAGMENT_TASK_DELETE);
    }

    /**
     * The listener is notified only in the two-pane case or in the journal. Example: a phone in
     * portrait outside the journal gives no call.
     */
    private void refreshTasksList(boolean isDeleted) {
        if (mDetailsChangedListener != null && (!isPortraitOrientation || isJournal))
            mDetailsChangedListener.onDetailsChanged(isDeleted);
    }

    /**
     * Saves to the main table only for a template without outlet. The result code just refreshes
     * the list, and onResume reloads the details afterwards.
     */
    private void showEditScreen() {
        Intent intent = new Intent(getActivity(), OutletTaskActivity.class);
        intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", mTaskTemplateId);
        intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", OutletTaskActivity.MODE_EDIT);
        intent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", mOutletId == -1);
        startActivityForResult(intent, ACTIVITY_CODE_EDIT_TASK);
    }

    /**
     * Expired templates switch view mode on and editing off, while the end date stays editable in
     * the journal. Example: expired, journal, editing on gives mEditEnabled false,
     * mEndDateEditEnabled true and mViewMode true. The flags are only narrowed, so repeated calls
     * give the same result.
     */
    private void forceViewMode() {
        mEditEnabled &= !mTaskTemplateModel.isExpired;
        mEndDateEditEnabled &= isJournal || !mTaskTemplateModel.isExpired;
        mViewMode |= mTaskTemplateModel.isExpired;
    }

    /**
     * Three groups must all hold. Edit rights: end date editable, or an editable template outside
     * view mode. State: a journal non-day task, or not executed and either draft or unsynced.
     * Mode: supervisor without outlet, supervisor in a running event where DbSession limits the
     * task to the current outlet, or SalesWorks with an outlet.
     */
    private boolean canEdit() {
        if (mTaskCompletionModel != null && mTaskTemplateModel != null
                // end date editable, OR not view mode and task is editable
                && (mEndDateEditEnabled || (!mViewMode && mTaskTemplateModel.isEditable))
                // journal and not a day task, OR not executed and draft or not synced
                && ((isJournal && !mTaskTemplateModel.isDayTask)
                || (mTaskCompletionModel.executed != 2
                && (mTaskTemplateModel.status == ETaskStatus.Draft.getValue() || !mTaskTemplateModel.isSynced)))
                // edit tasks for supervisor if task chosen for this event
                && ((mOutletId == -1 && MobileModuleMode.Supervisor.equals(Preferences.getObj().getMMMode()))
                || (MobileModuleMode.Supervisor.equals(Preferences.getObj().getMMMode()) && isEventExecuting && DbSession.isTaskOnlyForCurrentOutlet(mTaskCompletionModel.taskTemplateId))
                // OR mode SalesWorks AND outletId != -1
                || (mOutletId != -1 && MobileModuleMode.SalesWorks.equals(Preferences.getObj().getMMMode())))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stricter than canEdit on state: executed tasks and synced non-draft templates cannot be
     * removed even in the journal. It tests mEditEnabled instead of the end-date flag, and the
     * mode rules match canEdit.
     */
    private boolean canRemove() {
        if (mTaskCompletionModel != null && mTaskTemplateModel != null
                && (mEditEnabled || (!mViewMode && mTaskTemplateModel.isEditable))
                && mTaskCompletionModel.executed != 2
                && (mTaskTemplateModel.status == ETaskStatus.Draft.getValue() || !mTaskTemplateModel.isSynced)
                // remove tasks for supervisor if task chosen for this event
                && ((MobileModuleMode.Supervisor.equals(Preferences.getObj().getMMMode())
                && (mOutletId == -1
                    || (isEventExecuting && DbSession.isTaskOnlyForCurrentOutlet(mTaskCompletionModel.taskTemplateId))))
                // OR mode SalesWorks AND outletId != -1
                || (mOutletId != -1 && MobileModuleMode.SalesWorks.equals(Preferences.getObj().getMMMode())))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs supervisor mode, confirmation ability and an active template, plus access: not view
     * mode, editing on, or an unexpired template on a journal screen with an outlet. Allowed
     * states are executed but unconfirmed, an executed value of 0, or any unsynced record.
     */
    private boolean canConfirm() {
        return (!mViewMode || mEditEnabled || (!mTaskTemplateModel.isExpired && isJournal && mOutletId != -1))
                && MobileModuleMode.Supervisor.equals(Preferences.getObj().getMMMode())
                && mTaskTemplateModel.isConfirmationAbility && mTaskTemplateModel.status == ETaskStatus.Active.getValue()
                && ((mTaskCompletionModel.executed == 2 && mTaskCompletionModel.confirmed == 0)
                || mTaskCompletionModel.executed == 0
                || mTaskCompletionModel.syncStatus != 0);
    }

    /**
     * Uses the same access test as canConfirm, then needs execution ability, an active template
     * and no confirmation state. In SalesWorks mode the record must also not be at executedSynced
     * 2.
     */
    private boolean canExecute() {
        boolean modeSalesWorks = MobileModuleMode.SalesWorks.equals(Preferences.getObj().getMMMode());

        return (!mViewMode || mEditEnabled || (!mTaskTemplateModel.isExpired && isJournal && mOutletId != -1))
                && mTaskTemplateModel.isExecutionAbility && mTaskTemplateModel.status == ETaskStatus.Active.getValue()
                && mTaskCompletionModel.confirmed == 0
                && (!modeSalesWorks // for Sales Works
                || mTaskCompletionModel.executedSynced != 2);
    }

    @Override
    public void saveTaskConfirmation(String comment) {
        onTaskConfirmed(comment);
    }

    /**
     * The dismiss callbacks ignore their arguments and redraw through onDismissDialog.
     */
    @Override
    public void onDismissTaskConfirmation(String comment) {
        onDismissDialog();
    }

    @Override
    public void saveTaskDelete() {
        onDeleteTask(mTaskTemplateId, mOutletId);
    }

    @Override
    public void cancelTaskConfirmation() {
    }

    @Override
    public void cancelTaskDelete() {

    }

    @Override
    public void onDismissTaskDelete() {

    }

    /**
     * A non-empty actualAmount must parse as a double, or Double.valueOf throws
     * NumberFormatException. After saving, the outlet section is redrawn, and initExecutedHistory
     * fills the executor views even when that container stays hidden.
     */
    public void onTaskExecuted(String comment, String actualAmount){
        mTaskCompletionModel.executionComment = comment;
        mTaskCompletionModel.actualAmount = TextUtils.isEmpty(actualAmount) ? null : Double.valueOf(actualAmount);

        DbTaskDetail.saveExecComment(mTaskCompletionModel, isJournal);
        initTaskInOutlet();

        initExecutedHistory();
        if (!mIsSalesWorksMode) initCommentIndicator();
        setMenuVisibility();
    }

    /**
     * Saves only the comment. The confirmation state itself was written earlier by onItemSelected
     * before the dialog opened.
     */
    public void onTaskConfirmed(String comment){
        mTaskCompletionModel.confirmationComment = comment;
        DbTaskDetail.saveConfirmComment(mTaskCompletionModel, isJournal);

        initConfirmedHistory();
        if (!mIsSalesWorksMode) initCommentIndicator();
    }

    /**
     * Passes whether an outlet was set to the delete call, then clears the ids so a later initData
     * shows the empty view. Journal hosts, which must implement the selection listener, get a null
     * selection and the screen closes in single-pane. Other single-pane screens and
     * OutletTaskDetailsActivity return RESULT_OK and close. Two-pane screens redraw empty in
     * place.
     */
    public void onDeleteTask(String taskTemplateId, long outletId){
        DbOutletTaskTemplate.delete(taskTemplateId, outletId != -1);
        mTaskTemplateId = null;
        mTaskTemplateModel = null;
        if (isJournal) {
            ((TasksJournalFragment.OnTaskSelectionListener) getActivity()).onTaskSelection(null, -1, mEditEnabled);
            refreshTasksList(true);
            if (isPortraitOrientation)
                getToolbarActivity().onBackPressed();
        } else if (isPortraitOrientation || (getActivity() instanceof OutletTaskDetailsActivity)) {
            getToolbarActivity().setResult(android.app.Activity.RESULT_OK);
            getToolbarActivity().onBackPressed();
        } else {
            initData();
            refreshTasksList(true);
        }
    }

    /**
     * Redraws only while the fragment is visible, so a dismissal that comes while it is hidden
     * changes nothing on screen.
     */
    public void onDismissDialog(){
        if (isVisible()) {
            refreshTasksList(false);
            initTaskInOutlet();
            setMenuVisibility();
        }
    }

    /**
     * Saves the selected item's id parsed from SpinnerItemModel.mId, or 0 for a null item.
     * Integer.valueOf throws if mId is not numeric.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SpinnerItemModel currentItem = (SpinnerItemModel) parent.getAdapter().getItem(position);
        saveIncompleteReason(currentItem != null
                ? Integer.valueOf(currentItem.mId)
                : 0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void saveTaskExecution(String comment, String actualAmount) {
        onTaskExecuted(comment, actualAmount);
    }

    @Override
    public void onDismissTaskExecution(String comment, String actualAmount) {
        onDismissDialog();
    }

    @Override
    public void cancelTaskExecution() {
    }

    /**
     * The base receiver passes the fragment into onReceive. This subclass only redraws the content
     * buttons while a template is selected, which is how the progress view from initContentButtons
     * is replaced once content arrives.
     */
    private static class ContentBroadCastReceiver extends FileContentBroadCastReceiver<TaskDetailsFragment> {

        private ContentBroadCastReceiver(TaskDetailsFragment contextClass) {
            super(contextClass);
        }

        @Override
        protected void onReceive(Context context, Intent intent, TaskDetailsFragment taskDetailsFragment) {
            if (taskDetailsFragment != null && !TextUtils.isEmpty(taskDetailsFragment.mTaskTemplateId)) {
                taskDetailsFragment.initContentButtons();
            }
        }
    }

    /**
     * Set through setDetailsChangedListener and called by refreshTasksList. isDeleted is true only
     * on the calls made from onDeleteTask.
     */
    public interface TaskDetailsChangedListener {
        void onDetailsChanged(boolean isDeleted);
    }
}
