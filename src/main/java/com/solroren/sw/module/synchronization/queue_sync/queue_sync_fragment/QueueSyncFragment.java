/*
 * Drives the synchronisation screen as the passive view of an MVP pair: clicks, checkbox changes
 * and spinner selections are forwarded to the presenter, and the presenter pushes state back
 * through the view methods. The presenter is built with a fragment-scoped ViewModel as its model,
 * and `onCreate` asks it to `initData` from the arguments only on a fresh start. `onCreateView`
 * must inflate and bind views before it subscribes to dialog callbacks and before `initViewData`,
 * because the setters dereference the bound fields. Dialog results come back through ViewModels
 * observed in `initObsCallBack`, and an APK download's progress is shown on a 0–100 bar.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.settings.lastSync.LastSyncItem;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.MvpFragment;
import com.solroren.sw.corelib.utils.PowerSavingConfigurationFragment;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.outlet_set_limitation.OLSubjectTypesActivity;
import com.solroren.sw.module.synchronization.queue_sync.CertificateDialogFragment;
import com.solroren.sw.module.synchronization.queue_sync.ErrorActionDialogFragment;
import com.solroren.sw.module.synchronization.queue_sync.PinCodeFragmentDialog;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncPagerFragment;
import com.solroren.sw.module.synchronization.queue_sync.WarningDialog;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.module.synchronization.queue_sync.queue_sync_db_list.ServerDbListDialog;
import com.solroren.sw.module.synchronization.settings.SyncSettingsFragment;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.transport.enums.Protocols;
import com.solroren.swe.sync.utils.Url;

import java.util.List;

/**
 * View of Queue Sync Fragment
 */
public class QueueSyncFragment extends MvpFragment<QueueSyncFragmentContract.Presenter> implements View.OnClickListener,
        QueueSyncFragmentContract.View, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Preference key set to true when an APK download starts in `onClick` and set back to false
     * when `allowInstallNewApk(true, ...)` reveals the install button.
     */
    public static final String DOWNLOADING_APK_FILE = "downloadingApkFile";

    /**
     * Decides the format `getTypedAddr` produces and is changed only in `onItemSelected`;
     * `setAddr` declares a local of the same name, so it never writes this field directly.
     */
    private Protocols currentProtocol = Protocols.HTTPS;

    private ImageButton mExpandButton;
    private View mConnectionSettingsLayout;
    private CheckBox mCbDownloadHistory;
    private CheckBox mCbDownloadSalouts;
    private CheckBox mCbDownloadImages;
    private CheckBox mCbUploadImages;
    private Button mBtnExport;
    private Button mBtnImport;
    private Button mBtnLimitOutlets;
    private Button mBtnLoadApk;
    private Button mBtnInstallNewApk;
    private EditText mEtPort;
    private View mPortArea;
    private EditText mEtHost;
    private Spinner mSpinnerConnectionTypes;
    private Spinner mSpinnerDbProfiles;
    private SyncProtocolsAdapter mSyncProtocolAdapter;
    private TextView mWarningMessage;
    private Switch mSwFullSync;
    private TextView mLbFullSync;
    private View mSwitcherFullSyncArea;
    private View mFullSyncDivider;

    private DbProfilerAdapter mDbProfileAdapter;
    private QueueSyncFragmentContract.Presenter mPresenter;
    private QueueSyncPagerFragment.QueueSyncPageCallBack mViewModelCallBack;

    private LinearLayout llDownloadProgress;
    private ProgressBar pbDownload;

    /**
     * Connection-settings states passed to the presenter. `onClick` sends 0 when the panel is
     * about to collapse and 1 when it is about to expand; -1 completes the range.
     */
    static final int SYNC_SETTING_STATE_NOT_INIT = -1;
    static final int SYNC_SETTING_STATE_NOT_COLLAPSED = 0;
    static final int SYNC_SETTING_STATE_NOT_EXPANDED = 1;

    /**
     * Argument key written by `getArgs`; the whole argument bundle goes to the presenter's
     * `initData` on first creation.
     */
    final static String START_FROM_DB_MANAGER_KEY = "start_from_database_manager";
    private final static String TAG_WARNING_DIALOG = "TAG_WARNING_DIALOG";

    public static final String TAG = "queue_sync.QueueSyncFragment";

    /**
     * Factory that attaches the "started from DB manager" flag as arguments, so the flag survives
     * fragment recreation along with the arguments.
     */
    public static QueueSyncFragment getInstance(boolean startFromDBManager) {
        QueueSyncFragment fragment = new QueueSyncFragment();
        Bundle args = getArgs(startFromDBManager);
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle getArgs(boolean startedFromDBManager) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(START_FROM_DB_MANAGER_KEY, startedFromDBManager);
        return bundle;
    }

    /**
     * Wires the presenter in both directions: it holds this fragment as its view and a
     * `QueueSyncModel` obtained from a ViewModel provider scoped to this fragment.
     */
    @Override
    protected QueueSyncFragmentContract.Presenter createPresenter() {
        QueueSyncPresenter queueSyncPresenter = new QueueSyncPresenter();
        queueSyncPresenter.setView(this);
        queueSyncPresenter.setModel(ViewModelProviders.of(this).get(QueueSyncModel.class));
        return queueSyncPresenter;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_sync_title;
    }

    /**
     * The presenter is kept in a field because every listener and view callback below calls it;
     * both toolbar flags are cleared before any view is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState, QueueSyncFragmentContract.Presenter mPresenter) {
        super.onCreate(savedInstanceState, mPresenter);
        this.mPresenter = mPresenter;
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;

        // Initialising from arguments only when there is no saved state stops a recreated fragment
        // from overwriting the model, which outlives the recreation as a ViewModel.
        if (savedInstanceState == null) {
            this.mPresenter.initData(getArguments());
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Fetched first because `setDbName` writes into this activity-scoped callback, and
        // `initViewData` further down may already call it.
        mViewModelCallBack = ViewModelProviders.of(requireActivity()).get(QueueSyncPagerFragment.QueueSyncPageCallBack.class);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        // Inflated without a parent and added to the container at the end, after listeners,
        // observers and initial data are in place.
        View rootView = inflater.inflate(R.layout.frg_queue_sync, null);
        initViews(rootView);
        initObsCallBack();
        mPresenter.initViewData();
        container.addView(rootView);
    }

    /**
     * Dispatches by view id; each branch forwards to one presenter call, except the chevron and
     * APK-download branches, which also update views here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.frg_queue_sync_connection_settings_chevron) {
            int state;
            // The target state is the opposite of what is on screen. For example, if the panel is
            // visible, state becomes 0 and `showConnectionSettings(false, true)` runs the collapse
            // animation.
            if (mConnectionSettingsLayout.getVisibility() == View.VISIBLE)
                state = SYNC_SETTING_STATE_NOT_COLLAPSED;
            else
                state = SYNC_SETTING_STATE_NOT_EXPANDED;
            mPresenter.setConnectionSettingsViewState(state);
            showConnectionSettings(state != SYNC_SETTING_STATE_NOT_COLLAPSED, true);
        } else if (id == R.id.frg_queue_sync_btn_sync) {
            mPresenter.doSync(true);
        } else if (id == R.id.frg_queue_sync_import_btn) {
            mPresenter.doImport();
        } else if (id == R.id.frg_queue_sync_btn_limit_outlets) {
            mPresenter.setLimitOutlets();
        } else if (id == R.id.frg_queue_sync_settings) {
            mPresenter.setSettings();
        } else if (id == R.id.frg_queue_sync_warning_text) {
            mPresenter.showFullWarningMessage();
        } else if (id == R.id.frg_queue_sync_load_update_btn) {
            // The flag is set before the download starts, and the bar is reset to 0 of 100. Values
            // passed later to `updateProgress` are therefore read as percentages.
            SharedPrefsHlpr.putBoolean(DOWNLOADING_APK_FILE, true);
            mPresenter.downloadNewApk();
            llDownloadProgress.setVisibility(View.VISIBLE);
            pbDownload.setMax(100);
            pbDownload.setProgress(0);
        } else if (id == R.id.frg_queue_sync_update_btn) {
            mPresenter.installNewApk();
        }
    }

    /**
     * The only activity started for a result here is the outlet-limit screen opened by
     * `showLimitOutletsActivity(true)` with request code 0. Any result marked OK resumes
     * synchronisation through the two-argument `doSync`, whatever its request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            mPresenter.doSync(false, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Hands the typed, unsaved address to the presenter before state is saved, so it can be
        // restored through the model after recreation.
        mPresenter.setTemporaryAddr(getTypedAddr());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Both spinners share this listener, so the spinner's id picks the branch. A protocol
        // choice updates the field only; a database profile choice goes to the presenter.
        int i = parent.getId();
        if (i == R.id.frg_queue_sync_connection_types) {
            currentProtocol = mSyncProtocolAdapter.getItem(pos);
        } else if (i == R.id.frg_queue_sync_db_profiles) {
            mPresenter.setSyncPoint(mDbProfileAdapter.getItem(pos));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void allowEditDbProfiler(boolean allow) {
        mSpinnerDbProfiles.setEnabled(allow);
    }

    @Override
    public void setFlagDownloadHistory(boolean download) {
        mCbDownloadHistory.setChecked(download);
    }

    /**
     * Разрешает включать/выключать опции загрузки истории, продаж и фотографий.
     * При запрете все опции, включая выгрузку фотографий, сбрасываются.
     *
     * @param allow если да то разрешаются, иначе запрещаются
     */
    @Override
    public void allowSetSyncFlags(boolean allow) {
        // The history checkbox's enabled state stands for all three download boxes, so a repeated
        // call with the same value neither re-initialises nor clears the flags. Boxes are disabled
        // before they are unchecked, so `onCheckedChanged` ignores those three changes. The upload
        // box is not disabled here and may still report its change.
        if (mCbDownloadHistory.isEnabled() != allow) {
            mCbDownloadHistory.setEnabled(allow);
            mCbDownloadSalouts.setEnabled(allow);
            mCbDownloadImages.setEnabled(allow);
            if (allow) {
                mPresenter.initSyncFlags();
            } else {
                mCbDownloadHistory.setChecked(false);
                mCbDownloadSalouts.setChecked(false);
                mCbDownloadImages.setChecked(false);
                mCbUploadImages.setChecked(false);
            }
        }
    }

    @Override
    public void setFlagDownloadSalouts(boolean download) {
        mCbDownloadSalouts.setChecked(download);
    }

    @Override
    public void setFlagDownloadImage(boolean download) {
        mCbDownloadImages.setChecked(download);
    }

    @Override
    public void setFlagUploadImage(boolean download) {
        mCbUploadImages.setChecked(download);
    }

    @Override
    public String getTypedAddr() {
        String addr = mEtHost.getText().toString();
        switch (currentProtocol) {
            case HTTPS:
                return addr;
            case TCP:
                return "tcp://" + addr + ":" + mEtPort.getText().toString();
            default:
                throw new RuntimeException("Invalid protocol");
        }
    }

    /**
     * Fills the address fields from a parsed URL. A null URL is treated as HTTPS with an empty
     * host and a hidden port area. TCP splits host and port into two fields and shows the port
     * area. The protocol spinner is then moved to the matching entry, or to position 0 if there is
     * none.
     */
    @Override
    public void setAddr(Url url) {
        Protocols currentProtocol;
        if (url == null)
            currentProtocol = Protocols.HTTPS;
        else
            currentProtocol = url.getProtocol();

        switch (currentProtocol) {
            case HTTPS:
                mEtHost.setText(url == null ? "" : url.toString());
                mPortArea.setVisibility(View.GONE);
                break;
            case TCP:
                mEtHost.setText(url.getHost());
                mEtPort.setText(url.getPort());
                mPortArea.setVisibility(View.VISIBLE);
                break;
            default:
                throw new RuntimeException("Invalid protocol");
        }
        mSpinnerConnectionTypes.setSelection(mSyncProtocolAdapter.getProtocolPosition(currentProtocol));
    }

    /**
     * The enable flag is applied only when the box is shown; a hidden box keeps whatever enabled
     * state it had.
     */
    @Override
    public void allowChangeFlagUploadImage(boolean visible, boolean enable) {
        mCbUploadImages.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) mCbUploadImages.setEnabled(enable);
    }

    @Override
    public void showCertificateDialog(Url url, CertificateException certEx) {
        // The key passed to the dialog must equal the key used in `initObsCallBack` to fetch the
        // certificate callback ViewModel, or the answer would not reach this fragment.
        CertificateDialogFragment certDialog = CertificateDialogFragment.getInstance(url, certEx,
                TAG + "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT");
        certDialog.show(getFragmentManager(), "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT");
    }

    @Override
    public void showDbListDialog(Url url) {
        ServerDbListDialog serverDbListDialog = ServerDbListDialog.getInstance(url);
        serverDbListDialog.show(getFragmentManager(), "queue_sync_db_list.ServerDbListDialog");
    }

    @Override
    public void showPinCodeDialog(boolean fromSync) {
        // The key `TAG + "PinCodeFragmentDialog"` pairs this dialog with the PIN callback observed
        // in `initObsCallBack`. The `fromSync` flag is passed through to the dialog.
        PinCodeFragmentDialog pinCodeFragment = PinCodeFragmentDialog.getInstance(fromSync, TAG + "PinCodeFragmentDialog");
        pinCodeFragment.show(getFragmentManager(), "PinCodeFragmentDialog");
    }

    @Override
    public void showExportDialog(String URL, boolean hasUnsentReports, boolean isFullSync, int timeout) {
        QueueSyncExportDialog queueSyncExportDialog = QueueSyncExportDialog.getInstance(URL, hasUnsentReports, isFullSync, timeout);
        queueSyncExportDialog.show(getFragmentManager(), "QueueSyncExportDialog");
    }

    @Override
    public void allowSync(boolean allow) {
        mBtnExport.setEnabled(allow);
    }

    @Override
    public void showImportDialog(String importDir) {
        QueueSyncImportDialog.getInstance(importDir).show(getFragmentManager(), "importing.QueueSyncImportDialog");
    }

    @Override
    public void allowImport(boolean allow) {
        mBtnImport.setEnabled(allow);
    }

    @Override
    public void allowShowImport(boolean show) {
        mBtnImport.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLimitOutletsActivity(boolean fromSync) {
        // When opened from a sync, the outlet screen is started for a result with an extra marking
        // it, so `onActivityResult` can continue the sync. Otherwise it is started without waiting
        // for a result.
        if (fromSync) {
            Intent intent = new Intent(getActivity(), OLSubjectTypesActivity.class);
            intent.putExtra("EXTRA_KEY_STARTED_FROM_SYNC", true);
            startActivityForResult(intent, 0);
        } else
            startActivity(new Intent(getActivity(), OLSubjectTypesActivity.class));
    }

    @Override
    public void allowLimitOutlets(boolean isVisible) {
        mBtnLimitOutlets.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSettingsPage() {
        SettingsBoardActivity.showSettingsPage(getActivity(), SyncSettingsFragment.class);
    }

    @Override
    public void allowLoadNewApk(boolean isVisible, String apkVersionName) {
        // The button label includes the offered version name through a formatted string resource.
        if (isVisible) {
            mBtnLoadApk.setVisibility(View.VISIBLE);
            mBtnLoadApk.setText(getString(R.string.label_sync_btn_load_update, apkVersionName));
        } else {
            mBtnLoadApk.setVisibility(View.GONE);
        }
    }

    @Override
    public void allowInstallNewApk(boolean isVisible, String apkVersionName) {
        // Showing the install button means the download finished, so the progress container is
        // hidden and the downloading flag is cleared here instead of in `hideProgressBar`.
        if (isVisible) {
            llDownloadProgress.setVisibility(View.GONE);
            SharedPrefsHlpr.putBoolean(DOWNLOADING_APK_FILE, false);
            mBtnInstallNewApk.setVisibility(View.VISIBLE);
            mBtnInstallNewApk.setText(getString(R.string.label_sync_btn_update, apkVersionName));
        } else {
            mBtnInstallNewApk.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateProgress(int progress) {
        pbDownload.setProgress(progress);
    }

    @Override
    public void hideProgressBar() {
        llDownloadProgress.setVisibility(View.GONE);
    }

    /**
     * The chevron shows up when the panel is open and down when it is closed. Without animation,
     * only visibility changes; with it, the panel's height is animated by `expandView` or
     * `collapseView`.
     */
    @Override
    public void showConnectionSettings(boolean show, boolean hasAnimation) {
        int chevron = show ? R.drawable._chevron_up : R.drawable._chevron_down;
        mExpandButton.setBackgroundResource(chevron);
        if (hasAnimation) {
            if (show)
                expandView(mConnectionSettingsLayout);
            else
                collapseView(mConnectionSettingsLayout);
        } else
            mConnectionSettingsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUrlError(int resId) {
        setUrlError(getString(resId));
    }

    /**
     * Forces the connection panel open, records the expanded state in the presenter and puts a
     * temporary error on the host field, so the error is never hidden inside a collapsed panel.
     */
    @Override
    public void setUrlError(String string) {
        mPresenter.setConnectionSettingsViewState(SYNC_SETTING_STATE_NOT_EXPANDED);
        showConnectionSettings(true, true);
        setError(mEtHost, string);
    }

    @Override
    public void setDbName(String dbName) {
        // Publishes the name through the shared activity-scoped callback, not to a view of this
        // fragment, so other observers of that callback can react to it.
        mViewModelCallBack.getDbNameObs().setValue(dbName);
    }

    @Override
    public void showWarningMessage(String warningMessage) {
        // A null or empty message hides the warning line instead of leaving an empty row; tapping
        // a shown warning asks the presenter for the full text.
        if (TextUtils.isEmpty(warningMessage))
            mWarningMessage.setVisibility(View.GONE);
        else {
            mWarningMessage.setVisibility(View.VISIBLE);
            mWarningMessage.setText(warningMessage);
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMessage(int msgId) {
        showMessage(getString(msgId));
    }

    @Override
    public void showWarningDialog(String title) {
        // A plain one-off alert with a fixed title. The `title` argument is used as the message
        // body, and no buttons or callbacks are attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.label_sync_service_error));
        builder.setMessage(title);
        builder.setIcon(R.drawable.ic_warning_anim);
        builder.show();
    }

    @Override
    public void showErrorDialog(String title, String errorPackageURL) {
        ErrorActionDialogFragment.getInstace(title, errorPackageURL).
                show(getFragmentManager(), "queue_sync.ErrorActionDialogFragment");
    }

    @Override
    public void setOnOffPartSync(boolean set) {
        mSwFullSync.setChecked(set);
    }

    @Override
    public void enabledOnOffPartSync(boolean set) {
        mSwFullSync.setEnabled(set);
        mLbFullSync.setEnabled(set);
    }

    @Override
    public void allowOnOffPartSync(boolean hasPartialTables) {
        mSwitcherFullSyncArea.setVisibility(hasPartialTables ? View.VISIBLE : View.GONE);
        mFullSyncDivider.setVisibility(hasPartialTables ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSyncPointsList(List<LastSyncItem> items) {
        // A new adapter replaces the old one on each call. `setSyncPoint` reads this field, so it
        // needs this method to have run first.
        mDbProfileAdapter = new DbProfilerAdapter(getContext(), items);
        mSpinnerDbProfiles.setAdapter(mDbProfileAdapter);
    }

    @Override
    public void setSyncPoint(LastSyncItem syncItem) {
        // Selects by the item's `DbName` rather than by identity, so an equal item from a
        // different list instance still matches.
        setSyncPoint(syncItem.DbName);
    }

    @Override
    public void showProgressBar() {
        llDownloadProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSyncPoint(String dbName) {
        // An unknown or null name falls back to position 0, so the first profile becomes selected
        // rather than no selection.
        mSpinnerDbProfiles.setSelection(mDbProfileAdapter.getPositionByName(dbName));
    }

    @Override
    public void showActivityListIgnoringBatteryOptimizations() {
        new PowerSavingConfigurationFragment()
                .show(getFragmentManager(), "com.solroren.sw.corelib.utils.PowerSavingConfigurationFragment.TAG_FRAGMENT");
    }

    @Override
    public void showWarningPackagesNotSentDialog(int count) {
        // Shown through the child fragment manager. Its dismissal comes back through the
        // fragment-scoped WarningDialog callback, matched on `TAG_WARNING_DIALOG`.
        WarningDialog.getInstance(
                        TAG_WARNING_DIALOG,
                        getString(R.string.msg_queue_sync_warning_packages_not_sent, count))
                .show(getChildFragmentManager(), "WarningDialog");
    }

    /**
     * Freezes orientation so the screen is not rotated and recreated while the presenter runs a
     * long operation; `unLockScreen` hands orientation back to the user's setting.
     */
    @Override
    public void lockScreen() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public void unLockScreen() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes on disabled controls are ignored, which lets `allowSetSyncFlags` uncheck
        // disabled boxes without writing back to the presenter. Programmatic `setChecked` on an
        // enabled box is still forwarded here.
        if (buttonView.isEnabled()) {
            int id = buttonView.getId();
            if (id == R.id.frg_queue_sync_download_history_on_device) {
                mPresenter.setFlagDownloadHistory(isChecked);
            } else if (id == R.id.frg_queue_sync_download_salouts_on_device) {
                mPresenter.setFlagDownloadSalouts(isChecked);
            } else if (id == R.id.frg_queue_syn_download_images) {
                mPresenter.setFlagDownloadImage(isChecked);
            } else if (id == R.id.frg_queue_syn_upload_images) {
                mPresenter.setFlagUploadImage(isChecked);
            } else if (id == R.id.frg_sync_full_sync_switch) {
                mPresenter.turnOnFullSync(isChecked);
            }
        }
    }


    /**
     * Looks up every view by id and attaches this fragment as the click, check and selection
     * listener. Fields not bound here would stay null for the setters.
     */
    private void initViews(View rootView) {
        mConnectionSettingsLayout = rootView.findViewById(R.id.frg_queue_sync_connection_settings_layout);
        mExpandButton = rootView.findViewById(R.id.frg_queue_sync_connection_settings_chevron);
        mExpandButton.setOnClickListener(this::onClick);
        mCbDownloadHistory = rootView.findViewById(R.id.frg_queue_sync_download_history_on_device);
        mCbDownloadHistory.setOnCheckedChangeListener(this::onCheckedChanged);
        mCbDownloadSalouts = rootView.findViewById(R.id.frg_queue_sync_download_salouts_on_device);
        mCbDownloadSalouts.setOnCheckedChangeListener(this::onCheckedChanged);
        mCbDownloadImages = rootView.findViewById(R.id.frg_queue_syn_download_images);
        mCbDownloadImages.setOnCheckedChangeListener(this::onCheckedChanged);
        mCbUploadImages = rootView.findViewById(R.id.frg_queue_syn_upload_images);
        mCbUploadImages.setOnCheckedChangeListener(this::onCheckedChanged);
        mBtnExport = rootView.findViewById(R.id.frg_queue_sync_btn_sync);
        mBtnExport.setOnClickListener(this::onClick);
        mBtnImport = rootView.findViewById(R.id.frg_queue_sync_import_btn);
        mBtnImport.setOnClickListener(this::onClick);
        mBtnLimitOutlets = rootView.findViewById(R.id.frg_queue_sync_btn_limit_outlets);
        mBtnLimitOutlets.setOnClickListener(this::onClick);
        rootView.findViewById(R.id.frg_queue_sync_settings).setOnClickListener(this::onClick);
        mBtnLoadApk = rootView.findViewById(R.id.frg_queue_sync_load_update_btn);
        mBtnLoadApk.setOnClickListener(this::onClick);
        mBtnInstallNewApk = rootView.findViewById(R.id.frg_queue_sync_update_btn);
        mBtnInstallNewApk.setOnClickListener(this::onClick);


        mEtPort = rootView.findViewById(R.id.frg_queue_sync_port);
        mPortArea = rootView.findViewById(R.id.frg_queue_sync_port_area);
        mEtHost = rootView.findViewById(R.id.frg_queue_sync_host);
        mSpinnerConnectionTypes = rootView.findViewById(R.id.frg_queue_sync_connection_types);
        mSyncProtocolAdapter = new SyncProtocolsAdapter(getContext(),
                android.R.layout.simple_list_item_1,
                Protocols.values());
        mSpinnerConnectionTypes.setAdapter(mSyncProtocolAdapter);
        mSpinnerConnectionTypes.setOnItemSelectedListener(this);
        // The protocol spinner is read-only for the user, so the protocol changes only when
        // `setAddr` moves its selection.
        mSpinnerConnectionTypes.setEnabled(false);
        mWarningMessage = rootView.findViewById(R.id.frg_queue_sync_warning_text);
        mWarningMessage.setOnClickListener(this::onClick);
        mSwFullSync = rootView.findViewById(R.id.frg_sync_full_sync_switch);
        mSwFullSync.setOnCheckedChangeListener(this::onCheckedChanged);
        mLbFullSync = rootView.findViewById(R.id.frg_sync_full_sync_label);
        mSwitcherFullSyncArea = rootView.findViewById(R.id.frg_sync_full_sync_layout);
        mFullSyncDivider = rootView.findViewById(R.id.frg_sync_full_divider);
        llDownloadProgress = rootView.findViewById(R.id.llDownloadProgress);
        // The download progress area starts hidden; it appears only after a download click or
        // `showProgressBar`.
        llDownloadProgress.setVisibility(View.GONE);
        pbDownload = rootView.findViewById(R.id.pbDownload);
        mSpinnerDbProfiles = rootView.findViewById(R.id.frg_queue_sync_db_profiles);
        mSpinnerDbProfiles.setOnItemSelectedListener(this);
    }

    /**
     * Subscribes to the ViewModels through which the dialogs report back. Keyed ViewModels must
     * use the same key as when the dialog was created. All but the warning callback are scoped to
     * the activity, and every observer is bound to this fragment's lifecycle.
     */
    private void initObsCallBack() {
        ViewModelProviders.of(getActivity()).
                get(PowerSavingConfigurationFragment.ActionCallback.class).onSyncCallback(this, aBoolean -> {
                    mPresenter.doSync(false);
        });
        ViewModelProviders.of(getActivity()).
                get(TAG + "PinCodeFragmentDialog", PinCodeFragmentDialog.ActionCallback.class).observe(this, struct -> {
            // The PIN goes to the presenter only on a positive answer. The dialog is then looked
            // up by the tag carried in the answer and dismissed in either case.
            if (struct.isPositive) {
                mPresenter.setPinCode(struct.pin, struct.addTask);
            }
            // закрываем диалог
            Fragment f = getFragmentManager().findFragmentByTag(struct.tag);
            if (f != null && f instanceof PinCodeFragmentDialog) {
                ((PinCodeFragmentDialog) f).dismiss();
            }
        });

        ViewModelProviders.of(getActivity()).
                get(TAG + "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT",
                        CertificateDialogFragment.ActionCallback.class).observe(this, struct -> {
            // On a positive answer, the server URL and the certificate from the reported exception
            // go to the presenter. As with the PIN dialog, the dialog is dismissed whatever the
            // answer.
            if (struct.isPositive) {
                mPresenter.setCertificate(struct.serverURL, struct.ex.certificate);
            }
            // закрываем диалог
            Fragment f = getFragmentManager().findFragmentByTag(struct.tag);
            if (f != null && f instanceof CertificateDialogFragment) {
                ((CertificateDialogFragment) f).dismiss();
            }
        });
        ServerDbListDialog.DbListCallback dbListCallback =
                ViewModelProviders.of(getActivity()).get(ServerDbListDialog.DbListCallback.class);
        // A certificate problem raised while listing server databases goes back to the presenter,
        // which can respond with `showCertificateDialog`.
        dbListCallback.observeOnCertificateError(this, certEx -> {
            mPresenter.needNewCertificate(certEx);
        });
        dbListCallback.observeOnSelectDb(this, dbName -> {
            mPresenter.setDb(dbName);
        });
        QueueSyncExportDialog.QueueExportDialogCallBackViewModel queueExportDialogCallBack =
                ViewModelProviders.of(getActivity()).get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class);
        // The export dialog reports three outcomes (blocked, done, or an error with its last-sync
        // data), and each goes to its own presenter method.
        queueExportDialogCallBack.onBlockedAction(this, aVoid -> {
            mPresenter.exportBlocked();
        });
        queueExportDialogCallBack.onDoneAction(this, aVoid -> {
            mPresenter.exportDone();
        });
        queueExportDialogCallBack.onErrorAction(this, lastSyncStruct -> {
            mPresenter.exportError(lastSyncStruct);
        });
        // Fetched with the same key used as the dialog's fragment tag in `showErrorDialog`; only a
        // positive answer is observed.
        ViewModelProviders.of(getActivity()).
                get("queue_sync.ErrorActionDialogFragment", ErrorActionDialogFragment.ErrorActionDialogCallBackViewModel.class)
                .onPositiveAnswerAction(this, queueMapServiceError -> {
            mPresenter.positiveChoseErrorDialog(queueMapServiceError);
        });
        // Unlike the other callbacks, this one is scoped to the fragment itself. Only the
        // `TAG_WARNING_DIALOG` tag is acted on; any other tag is ignored.
        ViewModelProviders.of(QueueSyncFragment.this).
                get(WarningDialog.ActionCallback.class).observe(QueueSyncFragment.this, (tag) -> {
            switch (tag) {
                case TAG_WARNING_DIALOG:
                    mPresenter.onWarningPackagesNotSentDialogDismiss();
                    break;
            }
        });
        ViewModelProviders.of(getActivity()).
                get(QueueImportDialogCallBackViewModel.class).onImportDoneAction(this, _null -> {
            mPresenter.onImportEnd();
        });
    }


    /**
     * Measures the view at the parent's exact width with unconstrained height to find its natural
     * height. It then starts the view at 1 pixel high, makes it visible, and grows it frame by
     * frame.
     */
    private void expandView(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows linearly with interpolated time (300 px target at t = 0.5 gives 150
                // px). On the final frame it becomes `WRAP_CONTENT`, so later content changes can
                // still resize the panel.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? FrameLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Duration is one millisecond per dp of height; a 300 px target at density 2.0 runs for
        // 150 ms.
        a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height to zero, using the same one-millisecond-per-dp timing
     * as `expandView`.
     */
    private void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden and its height is left at its last value;
                // the next `expandView` resets the height before showing it again.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Shows the error on the field and clears it 3000 ms later through a `Handler` on the calling
     * thread's looper. A second call within that window leaves two pending clears, and the first
     * one removes the newer message early.
     */
    private void setError(final EditText editText, String errorMsg) {
        editText.setError(errorMsg);
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            editText.setError(null);
        }, 3000);
    }

    /**
     * Lists every `Protocols` value in declaration order, so positions match the array given in
     * `initViews`.
     */
    private static class SyncProtocolsAdapter extends ArrayAdapter<Protocols> {
        public SyncProtocolsAdapter(Context context, int resource, Protocols[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            // A fresh dropdown row is inflated only when there is no recycled view, with
            // single-line mode turned off so long entries wrap.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setSingleLine(false);
            }

            TextView textView = view.findViewById(android.R.id.text1);
            textView.setText(getItem(position).name());

            // Each row's height is forced to wrap its content so that wrapped, multi-line entries
            // are not clipped.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);

            return super.getDropDownView(position, view, parent);
        }

        /**
         * Compares enum values by identity and returns 0 when the protocol is absent, so the
         * spinner then shows the first protocol.
         */
        public int getProtocolPosition(Protocols protocol) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i) == protocol) {
                    return i;
                }
            }
            return 0;
        }
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    /**
     * Spinner adapter over the known sync points. Rows show each item's `toString`, and lookups go
     * by its `DbName`.
     */
    private class DbProfilerAdapter extends ArrayAdapter<LastSyncItem> {

        protected DbProfilerAdapter(Context context, List<LastSyncItem> items) {
            super(context, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                TextView textView = convertView.findViewById(android.R.id.text1);
                textView.setSingleLine(false);
            }

            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(getValue(position));

            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(layoutParams);

            return super.getDropDownView(position, convertView, parent);
        }

        private String getValue(int position) {
            return getItem(position).toString();
        }

        /**
         * Returns the first item whose `DbName` equals the given name. Items with a null `DbName`
         * are skipped, and a null or unmatched name returns 0.
         */
        private int getPositionByName(String dbName) {
            for (int i = 0; i < getCount(); i++) {
                LastSyncItem syncItem = getItem(i);
                if (syncItem.DbName != null && syncItem.DbName.equals(dbName)) {
                    return i;
                }
            }
            return 0;
        }
    }
}
