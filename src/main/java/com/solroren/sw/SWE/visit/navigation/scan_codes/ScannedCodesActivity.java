/*
 * Shows the codes already stored for an activity name, order number and document id, and records
 * new ones that arrive as key presses followed by Enter. onCreateActivity reads those three keys
 * from the launching intent, loads the stored list through DbScannedCodes and binds it to a
 * ScannedCodesAdapter. dispatchKeyEvent collects letters and digits in mBarcode; on Enter it
 * stores the code if it is new for the same keys, reloads the list command and gives its items to
 * the adapter. On back, the result is RESULT_OK only when the list holds at least one code.
 */
package com.solroren.sw.SWE.visit.navigation.scan_codes;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.ScanCodesController;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class ScannedCodesActivity extends ToolbarActivity {

    private ListView mListView;
    private ScannedCodesAdapter mAdapter;
    /**
     * Holds the characters typed since the last Enter. It is reset to empty after each Enter that
     * finds it non-empty.
     */
    private String mBarcode = "";
    public static final String ACTIVITY_NAME = "activityName";
    public static final String ORDER_NO = "orderNo";
    public static final String DOCUMENT_ID = "documentId";
    private String mActivityName;
    private long mOrderNo;
    private String mDocumentId;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.act_scanned_codes_new, null);
        FrameLayout parentPanel = (FrameLayout) findViewById(R.id.activity_frame_layout);
        parentPanel.addView(contentView);

        setupActivityToolbar();

        // The launching intent must carry extras. A missing ORDER_NO reads as -1 and a missing
        // DOCUMENT_ID as null.
        mActivityName = getIntent().getExtras().getString(ACTIVITY_NAME);
        mOrderNo = getIntent().getExtras().getLong(ORDER_NO, -1);
        mDocumentId = getIntent().getExtras().getString(DOCUMENT_ID, null);

        // The add button layout is hidden, so new codes can only come from key events on this
        // screen.
        findViewById(R.id.act_scanned_codes_new_button_layout).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.act_scanned_codes_list_new);
        // The list command and the adapter are built only when they are still null; otherwise the
        // existing ones are reused.
        dbScannedCodesListCmd =
                dbScannedCodesListCmd == null ? DbScannedCodes.createScannedCodesList(mActivityName, null, 0, true, false, mOrderNo, mDocumentId)
                        : dbScannedCodesListCmd;
        mAdapter = mAdapter == null ? new ScannedCodesAdapter(this, dbScannedCodesListCmd.getItems())
                : mAdapter;
        mListView.setAdapter(mAdapter);
    }

    /**
     * Loads the rows shown in the list. update() is called later with the same arguments used to
     * create it, so that getItems() includes a newly added code.
     */
    private DbScannedCodes.DbScannedCodesListCmd dbScannedCodesListCmd;

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void startTrack() {
        //do nothing
    }

    @Override
    protected boolean onBackPress() {
        // The result is set before finish(). It counts every listed code, including ones stored
        // before this screen opened.
        setResult(isScannedCodes() ? RESULT_OK : RESULT_CANCELED);
        Logger.log(Event.QrScannedCodes, Activity.Back);
        finish();
        return super.onBackPress();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events build the buffer. Key-ups go through the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // An Enter with an empty buffer does nothing, so no empty code is stored.
                if (!mBarcode.isEmpty()) {
                    // Ends the barcode-scanning timing sub-activity, keyed by the active visit's
                    // getOlCardId value.
                    if (mIsTimingEnabled) {
                        TimingsController.setEndDateTimeForSubActivity(
                                String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                                TimingsActivities.BARCODE_SCANNING.getActivityCode());
                    }
                    // Uniqueness is checked within the same activity name, order number and
                    // document id. A duplicate only shows a toast.
                    if (DbScannedCodes.isQRUnique(mBarcode, mActivityName, mOrderNo, mDocumentId)) {
                        DbScannedCodes.addScanCode(mBarcode, mActivityName, 0, mOrderNo, mDocumentId);
                        DbLocalPos.setItemExistenceCode(mBarcode);
                        dbScannedCodesListCmd.update(mActivityName, null, 0, true, false, mOrderNo, mDocumentId);
                        mAdapter.setItems(dbScannedCodesListCmd.getItems());
                    } else {
                        Toast.makeText(this, R.string.biz_activities_scanned_codes_exists, Toast.LENGTH_LONG).show();
                    }
                    // The buffer is cleared whether or not the code was stored, so the next scan
                    // starts empty.
                    mBarcode = "";
                }
            } else {
                // For example, keys A, B, -, 1, 2 then Enter give "AB12": '-' is dropped because
                // only letters and digits are appended, and keys with no Unicode character (value
                // 0) are dropped too.
                Character pressedKey = (char) event.getUnicodeChar();
                if (Character.isDigit(pressedKey) || Character.isLetter(pressedKey)) {
                    mBarcode += pressedKey;
                }
            }

            // Returns false without calling super, so key-downs other than Back never reach the
            // views.
            return false;
        } else {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // On Enter key-up, focus moves to the list.
                mListView.requestFocus();
            }
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the current resources configuration rather than newConfig. The warning appears
        // only when no keyboard is reported and the scan source is 3.
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS &&
                ScanCodesController.getSourceForScaning() == 3) {
            Toast.makeText(this, R.string.biz_activities_external_scanner_is_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isScannedCodes() {
        // Counts the adapter rows, so codes stored earlier make this true as well.
        return mAdapter.getCount() > 0;
    }

    private void setupActivityToolbar() {
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        // The toolbar's up arrow routes to onBackPressed().
        mActivityToolbar.setNavigationOnClickListener(view -> onBackPressed());
        getSupportActionBar().setTitle(R.string.label_local_pos_scanned_codes);
    }
}
