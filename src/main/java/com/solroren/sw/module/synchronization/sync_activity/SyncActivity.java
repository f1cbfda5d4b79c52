package com.solroren.sw.module.synchronization.sync_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.MvpActivity;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.queue_sync.CertificateDialogFragment;
import com.solroren.sw.module.synchronization.queue_sync.PinCodeFragmentDialog;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncPagerFragment;
import com.solroren.swe.sync.exceptions.CertificateException;

/**
 * Sync screen
 * <p/>
 * Shows the queue sync pager, or, when FRAGMENT_TO_SHOW_KEY is
 * FRAGMENT_TO_SHOW_FROM_SYNC_ERROR, handles the error of a failed sync task
 * (pin code request, certificate confirmation or error reset).
 * <p/>
 * START_FROM_DB_MANAGER_KEY tells whether the screen is opened from the database manager.
 */

public class SyncActivity extends MvpActivity<SyncActivityContract.Presenter> implements SyncActivityContract.View {
    /**
     * Value of {@link #FRAGMENT_TO_SHOW_KEY} to handle a sync error
     *
     * @see #FRAGMENT_TO_SHOW_KEY
     */
    public static final int FRAGMENT_TO_SHOW_FROM_SYNC_ERROR = 1;

    /**
     * Key of the fragment to show
     */
    static final String FRAGMENT_TO_SHOW_KEY = "FRAGMENT_TO_SHOW_KEY";

    /**
     * If the screen is started from the DB manager
     */
    static final String START_FROM_DB_MANAGER_KEY = "start_from_database_manager";

    /**
     * If it's necessary to open tasks page
     */
    static final String SHOW_TASKS_PAGE_KEY = "show_tasks_page";

    /**
     * Log tag
     */
    public static final String TAG = "sync_activity.SyncActivity";

    /**
     * Tag under which the queue sync pager is added, so a recreated activity can find and reuse
     * it.
     */
    private static final String QUEUE_SYNC_FRAGMENT_TAG = "queue_sync.QueueSyncPagerFragment";
    private static final String PIN_CODE_DIALOG_TAG = "PinCodeFragmentDialog";
    private static final String CERTIFICATE_DIALOG_TAG = "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT";

    private SyncActivityContract.Presenter mPresenter;

    /**
     * create intent for Sync activity
     *
     * @param context current context
     */
    public static Intent getSyncActivityIntent(Context context) {
        // Defaults: no extras, not from the DB manager, no tasks page, and fragment key 0, which
        // shows the queue sync pager.
        return getSyncActivityIntent(context, null, false, false, 0);
    }

    /**
     * create intent for Sync activity
     *
     * @param context            current context
     * @param startFromDbManager is started from DB manager
     */
    public static Intent getSyncActivityIntent(Context context, boolean startFromDbManager) {
        return getSyncActivityIntent(context, null, startFromDbManager, false, 0);
    }

    /**
     * create intent for Sync activity
     *
     * @param context            current context
     * @param startFromDbManager is started from DB manager
     * @param isShowTasksPage    should tasks page be shown
     */
    public static Intent getSyncActivityIntent(Context context, boolean startFromDbManager, boolean isShowTasksPage) {
        return getSyncActivityIntent(context, null, startFromDbManager, isShowTasksPage, 0);
    }

    /**
     * create intent for Sync activity
     *
     * @param context             current context
     * @param extras              extras
     * @param startFromDbManager  is started from DB manager
     * @param fragmentToShow      key of the fragment to show
     */
    public static Intent getSyncActivityIntent(Context context, Intent extras, boolean startFromDbManager, int fragmentToShow) {
        return getSyncActivityIntent(context, extras, startFromDbManager, false, fragmentToShow);
    }

    /**
     * create intent for Sync activity depend on input params
     *
     * @param context             current context
     * @param extras              extras
     * @param startFromDbManager  is started from DB manager
     * @param showTasksPage       should tasks page be shown
     * @param fragmentToShow      key of the fragment to show
     */
    public static Intent getSyncActivityIntent(Context context, Intent extras, boolean startFromDbManager, boolean showTasksPage, int fragmentToShow) {
        // The flags and extras of the given intent are copied first, so the three keys put below
        // override any same-named extras.
        Intent intent = new Intent(context, SyncActivity.class);
        if (extras != null) {
            intent.addFlags(extras.getFlags());
            intent.putExtras(extras);
        }
        intent.putExtra(START_FROM_DB_MANAGER_KEY, startFromDbManager);
        intent.putExtra(SHOW_TASKS_PAGE_KEY, showTasksPage);
        intent.putExtra(FRAGMENT_TO_SHOW_KEY, fragmentToShow);
        return intent;
    }

    @Override
    protected SyncActivityContract.Presenter createPresenter() {
        SyncActivityPresenter presenter = new SyncActivityPresenter();
        // The model comes from the ViewModel store, so the same instance and its data survive
        // configuration changes.
        SyncActivityModel syncActivityModel = ViewModelProviders.of(this).get(SyncActivityModel.class);
        presenter.setModel(syncActivityModel);
        presenter.setView(this);
        return presenter;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState, SyncActivityContract.Presenter presenter) {
        mPresenter = presenter;
        // Intent data is read only on first creation. A recreated activity keeps the retained
        // model, and services are not stopped a second time.
        if (savedInstanceState == null) {
            mPresenter.initData(getIntent().getExtras());
        }
        mPresenter.showView();
        // Dialog answer observers are bound to this activity's lifecycle and are registered again
        // on every creation.
        initObsCallBack();

        //log
        Logger.log(Event.SyncFormSync, Activity.Create);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The model's error data is replaced by the new intent's data, and the matching error
        // dialog is shown on the already open screen.
        mPresenter.updateData(intent.getExtras());
    }

    @Override
    protected void onStart() {
        //log
        Logger.log(Event.SyncFormSync, Activity.Open);
        super.onStart();
    }

    @Override
    protected boolean onBackPress() {
        //log
        Logger.log(Event.SyncFormSync, Activity.Back);
        // The presenter restarts services only when the base class really lets the screen exit.
        boolean needExit = super.onBackPress();
        if (needExit) {
            mPresenter.onActivityExit();
        }
        return needExit;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Nullable
    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    public void startServices(int mode) {
        CoreApplication.getApplication().startServices(mode);
    }

    @Override
    public void startCancelNotificationService() {
        CoreApplication.getApplication().startCancelNotificationService();
    }

    @Override
    public void stopServices(int mode) {
        CoreApplication.getApplication().stopServices(mode);
    }

    @Override
    public void showQueueSyncFragment(boolean startFromDbManager, boolean isShowTasksPage) {
        // An existing pager, for example after recreation, is kept, so a second copy is never
        // added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(QUEUE_SYNC_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = QueueSyncPagerFragment.getInstance(startFromDbManager, isShowTasksPage);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment, QUEUE_SYNC_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void checkErrorsAndNotify() {
        Task.checkErrorsAndNotify(this);
    }

    @Override
    public void showPinCodeRequestDialog(String dbName, long taskRowId) {
        // This tag must equal the ViewModel key used in initObsCallBack, or the dialog's answer
        // reaches no observer.
        String tag = TAG + PIN_CODE_DIALOG_TAG;
        PinCodeFragmentDialog pinCodeFragmentDialog = PinCodeFragmentDialog.getInstance(false, tag);
        pinCodeFragmentDialog.show(getSupportFragmentManager(), PIN_CODE_DIALOG_TAG);
    }

    @Override
    public void showCertificateDialog(String dbName, CertificateException certError, long taskRowId) {
        // This tag must equal the certificate ViewModel key in initObsCallBack.
        String tag = TAG + CERTIFICATE_DIALOG_TAG;
        CertificateDialogFragment dialog = CertificateDialogFragment.getInstance(certError.serverAddr, certError, tag);
        dialog.show(getSupportFragmentManager(), CERTIFICATE_DIALOG_TAG);
    }

    @Override
    public void showErrorToast(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void initObsCallBack() {
        // The presenter handles the answer first. Only then is the fragment found under the
        // callback's tag dismissed, and only if it is a PinCodeFragmentDialog.
        ViewModelProviders.of(this).get(TAG + PIN_CODE_DIALOG_TAG, PinCodeFragmentDialog.ActionCallback.class)
                .observe(this, actionCallback -> {
                    mPresenter.pinRequestDialogAnswer(actionCallback.isPositive, actionCallback.pin);
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(actionCallback.tag);
                    if(fragment instanceof PinCodeFragmentDialog) {
                        ((PinCodeFragmentDialog) fragment).dismiss();
                    }
                });
        // Unlike the pin dialog, the certificate dialog is not dismissed here.
        ViewModelProviders.of(this).get(TAG + CERTIFICATE_DIALOG_TAG, CertificateDialogFragment.ActionCallback.class)
                .observe(this, actionCallback -> mPresenter.certificateDialogAnswer(actionCallback.isPositive));
    }


}
