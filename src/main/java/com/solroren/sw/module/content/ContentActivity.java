/*
 * Shows content for one or more entities as tabs in a view pager, building the tab list from
 * intent extras in onCreate and handing it to ContentPagerAdapter. Tabs come either from a
 * parcelable entity-set array or, when that is absent, from one content-database and one
 * main-database entity id. Content-database entries with no stored content are dropped unless
 * empty tabs are requested. While resumed, a broadcast receiver refreshes the pager when a content
 * download finishes. For photo reports with external image recognition on, leaving may first ask
 * through a dialog whether to send; otherwise the screen returns RESULT_OK with its launching
 * intent.
 */
package com.solroren.sw.module.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.dialog.OkCancelDialog;
import com.solroren.sw.corelib.ui.dialog.OkCancelDialogBuilder;
import com.solroren.sw.module.content.adapter.ContentPagerAdapter;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.photo_report.PhotoReportInfo;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;

public class ContentActivity extends AppCompatActivity {
    public static final String EXTRAS_KEY_TITLE_NAME          = "ContentActivity.EXTRAS_KEY_TITLE_NAME";
    public static final String EXTRAS_KEY_TITLE_NAME_RES      = "ContentActivity.EXTRAS_KEY_TITLE_NAME_RES";
    public static final String EXTRAS_KEY_OUTLET_ID           = "ContentActivity.EXTRAS_KEY_OUTLET_ID";
    public static final String EXTRAS_KEY_CDB_ENTITY_ID       = "ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID";
    public static final String EXTRAS_KEY_CDB_ENTITY_TYPE_ID  = "ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID";
    public static final String EXTRAS_KEY_MDB_ENTITY_ID       = "ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID";
    public static final String EXTRAS_KEY_MDB_ENTITY_TYPE_ID  = "ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID";
    public static final String EXTRAS_KEY_IS_REVIEW           = "ContentActivity.EXTRAS_KEY_IS_REVIEW";
    public static final String EXTRAS_KEY_READ_ONLY_ID        = "ContentActivity.EXTRAS_KEY_READ_ONLY_ID";
    public static final String EXTRAS_KEY_SHOW_EMPTY_TABS     = "ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS";
    public static final String EXTRAS_KEY_PHOTO_REPORT_TITLE  = "ContentActivity.EXTRAS_KEY_PHOTO_REPORT_TITLE";
    public static final String EXTRAS_PHOTO_FILE_TEMPLATE     = "ContentActivity.EXTRAS_PHOTO_FILE_TEMPLATE";
    public static final String EXTRAS_PHOTO_REPORT_INFO       = "ContentActivity.EXTRAS_PHOTO_REPORT_INFO";
    public static final String EXTRAS_KEY_ENTITY_SET          = "ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET";
    public static final String CONTENT_DOWNLOAD_FINISHED      = "com.solroren.sw.SWE.intent.action.CONTENT_DOWNLOAD_FINISHED";
    /**
     * Fragment tag used both to show the leaving dialog and to find it again after the activity is
     * recreated.
     */
    private static final String TAG_IR_MESSAGE_DIALOG = "TAG_IR_MESSAGE_DIALOG";
    private String mPhotoSufix = "";
    private ContentPagerAdapter mPagerAdapter;
    private boolean mUseExternalImageRecognition;
    private ContentDialogsViewModel mContentDialogsViewModel;
    private long mOutlet;

    /**
     * Registered in onResume and unregistered in onPause, so it refreshes the adapter only while
     * the screen is in the foreground; mPagerAdapter is already set in onCreate by then.
     */
    private final BroadcastReceiver mContentResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CONTENT_DOWNLOAD_FINISHED.equals(intent.getAction())) {
                mPagerAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_view);

        mContentDialogsViewModel = new ViewModelProvider(this).get(ContentDialogsViewModel.class);

        ContentTypes.Undefined.getValue();
        // Stays -1 when an entity set is given, because it is only read from the content-database
        // type id.
        int contentType = -1;
        boolean isPhotoReport = false;
        int titleNameRes = 0;
        String titleName = null;
        ArrayList<EntityArg> list = new ArrayList<>(1);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mPhotoSufix = extras.getString(EXTRAS_PHOTO_FILE_TEMPLATE, "");
            boolean showEmptyTabs = extras.getBoolean(EXTRAS_KEY_SHOW_EMPTY_TABS, false);
            final Parcelable[] entrySetArray = extras.getParcelableArray(EXTRAS_KEY_ENTITY_SET);
            mOutlet = extras.getLong(EXTRAS_KEY_OUTLET_ID, DbContent.WITHOUT_OL_ID);
            if (entrySetArray != null) {
                for (Parcelable parcelable : entrySetArray) {
                    EntityArg entry = (EntityArg) parcelable;
                    // Set entries are kept when hasContent finds something or when empty tabs were
                    // requested; with an entity set, the single-id extras below are not read.
                    if (hasContent(entry) || showEmptyTabs) {
                        list.add(entry);
                    }
                }
            } else {
                final String cdbEntityId = extras.getString(EXTRAS_KEY_CDB_ENTITY_ID);
                final int cdbEntityTypeId = extras.getInt(EXTRAS_KEY_CDB_ENTITY_TYPE_ID);
                contentType = cdbEntityTypeId;
                if (!TextUtils.isEmpty(cdbEntityId)) {
                    // Target 0 marks a content-database entry, the only kind hasContent can
                    // reject.
                    EntityArg entry = new EntityArg(0, cdbEntityId, new Integer[]{cdbEntityTypeId});
                    entry.setOutlet(mOutlet);
                    if (hasContent(entry) || showEmptyTabs) {
                        list.add(entry);
                    }
                }

                final String mdbEntityId = extras.getString(EXTRAS_KEY_MDB_ENTITY_ID);
                final int mdbEntityTypeId = extras.getInt(EXTRAS_KEY_MDB_ENTITY_TYPE_ID);
                if (!TextUtils.isEmpty(mdbEntityId)) {
                    final boolean isReview = extras.getBoolean(EXTRAS_KEY_IS_REVIEW, false);
                    // Review mode forces read-only even when the read-only extra is false.
                    final boolean isReadOnly = (extras.getBoolean(EXTRAS_KEY_READ_ONLY_ID, false) || isReview);
                    // Target 1 entries are added without the hasContent check, which would never
                    // reject them anyway.
                    EntityArg entry = new EntityArg(1, mdbEntityId, mdbEntityTypeId, isReadOnly, isReview);
                    entry.setOutlet(mOutlet);

                    // Only a main-database entry of the photo-report type makes this a photo
                    // report, which later suppresses the title and can hide the tabs.
                    isPhotoReport = mdbEntityTypeId ==
                            ContentTypes.QuestionnairePhotoReport.getValue();
                    if (isPhotoReport) {
                        PhotoReportInfo photoReportInfo =
                                extras.getParcelable(EXTRAS_PHOTO_REPORT_INFO);
                        entry.setPhotoReportInfo(photoReportInfo);
                    }
                    list.add(entry);
                }
            }

            titleNameRes = extras.getInt(EXTRAS_KEY_TITLE_NAME_RES);
            titleName = extras.getString(EXTRAS_KEY_TITLE_NAME);
        }

        // External recognition, and with it the leaving dialog, needs both a photo report and the
        // user preference.
        mUseExternalImageRecognition = isPhotoReport
                && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get();

        // An explicit title string wins; otherwise the resource id if non-zero, otherwise the
        // default content label.
        if (titleName == null) {
            if (titleNameRes != 0) {
                titleName = getString(titleNameRes);
            } else {
                titleName = getString(R.string.label_content);
            }
        }

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (!isPhotoReport) {
                ab.setTitle(titleName);
            }
        }

        TabLayout tabLayout = findViewById(R.id.content_tab_layout);
        ViewPager viewPager = findViewById(R.id.content_pager);

        // Only in SalesWorks mode does the adapter also receive the title resource id.
        mPagerAdapter = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                ? new ContentPagerAdapter(getSupportFragmentManager(), list, mOutlet, titleNameRes, mPhotoSufix)
                : new ContentPagerAdapter(getSupportFragmentManager(), list, mOutlet, mPhotoSufix);
        viewPager.setAdapter(mPagerAdapter);

        // Evaluates as (not a presentation and not a photo report) or not SalesWorks mode, so
        // outside SalesWorks the tabs always show, while inside it a presentation or photo report
        // hides them.
        if (contentType != ContentTypes.Presentation.getValue()
                && !isPhotoReport
                || Preferences.getObj().getMMMode() != MobileModuleMode.SalesWorks) {
            tabLayout.setupWithViewPager(viewPager);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // After recreation the fragment manager restores the dialog without its lambdas, so the
        // send and exit listeners are attached again here.
        OkCancelDialog irFragment = (OkCancelDialog) getSupportFragmentManager().findFragmentByTag(TAG_IR_MESSAGE_DIALOG);
        if (irFragment != null) {
            irFragment.setOnOkListener(view -> showSendDialog());
            irFragment.setOnCancelListener(view -> setResult());
        }

        Logger.log(Event.Content, Activity.Create);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so each resume registers the receiver once
        // and each pause removes it.
        registerReceiver(mContentResultReceiver, new IntentFilter(CONTENT_DOWNLOAD_FINISHED));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mContentResultReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.Content, Activity.Open);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean hasContent(EntityArg entry) {
        if (entry.mEntityTypes != null) {
            // Only target 0 entries with a zero count count as empty; when a type array is present
            // it is used for the count instead of the single type.
            return !(entry.getEntityTarget() == 0 && (DbContent.getCdbCount(entry.mEntityId, entry.mEntityTypes) == 0));
        } else {
            return !(entry.getEntityTarget() == 0 && (DbContent.getCdbCount(entry.mEntityId, entry.mEntityType) == 0));
        }
    }

    @Override
    public void onBackPressed() {
        // When no dialog is needed, the result is set and finish() called before the default back
        // handling runs.
        if (mUseExternalImageRecognition && needShowDialog()) {
            showDialog();
        } else {
            setResult();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button follows the same rule as back, and super is called afterwards
            // whichever branch ran.
            if (mUseExternalImageRecognition && needShowDialog()) {
                showDialog();
            } else {
                setResult();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the photo report helper whether a dialog is needed on leaving;
     * never in review mode or without photo report info.
     */
    private boolean needShowDialog() {
        // A new helper is built and refreshed through updateHasSmToSend on each call, so the
        // answer reflects the state at the moment of leaving.
        boolean showDialog = false;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final boolean isReview = extras.getBoolean(EXTRAS_KEY_IS_REVIEW, false);
            if (!isReview) {
                PhotoReportInfo photoReportInfo = extras.getParcelable(EXTRAS_PHOTO_REPORT_INFO);
                if (photoReportInfo != null) {
                    PhotoReportHelper helper = new PhotoReportHelper(photoReportInfo, isReview);
                    helper.updateHasSmToSend();
                    showDialog = helper.showDialogOnBackPress();
                }
            }
        }
        return showDialog;
    }

    private void showDialog() {
        // Ok sends through the shared view model, cancel leaves with the result, and auto-dismiss
        // closes the dialog on either button.
        OkCancelDialogBuilder builder = OkCancelDialogBuilder.builder(R.string.ir_content_form_back_message,
                R.string.ir_content_form_back_message_send,
                R.string.ir_content_form_back_message_exit);
        builder
                .setAutoDismiss(true)
                .setOkButtonListener(view -> showSendDialog())
                .setCancelButtonListener(view -> setResult())
                .build()
                .show(getSupportFragmentManager(), TAG_IR_MESSAGE_DIALOG);
    }

    private void setResult() {
        Logger.log(Event.Content, Activity.Back);
        // Hands back the launching intent with RESULT_OK, then finishes the activity.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void showSendDialog() {
        // Delegates to ContentDialogsViewModel, obtained through ViewModelProvider so it outlives
        // configuration changes.
        mContentDialogsViewModel.showSendDialog();
    }
}
