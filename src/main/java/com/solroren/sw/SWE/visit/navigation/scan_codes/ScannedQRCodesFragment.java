/*
 * Captures QR codes with the camera through the journeyapps CaptureActivity and lists the codes
 * stored for an activity name, order number and document id. newInstance packs those keys and a
 * scan-immediately flag into the arguments. onCreate restores them from saved state or from the
 * arguments, and on first creation it may launch the camera at once. Each capture comes back to
 * onActivityResult, which closes the barcode timing, stores the code if it is new for the same
 * keys, reloads the list command and refreshes the adapter. Capture starts only with camera
 * permission; when it is not yet granted, onRequestPermissionsResult starts the same capture once
 * the user grants it.
 */
package com.solroren.sw.SWE.visit.navigation.scan_codes;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.ScanCodesController;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class ScannedQRCodesFragment extends ToolbarFragment {
    public static final String BUNDLE_KEY_ACTIVITY_NAME = "ScannedQRCodesFragment.BUNDLE_KEY_ACTIVITY_NAME";
    public static final String BUNDLE_KEY_ORDER_NO = "ScannedQRCodesFragment.BUNDLE_KEY_ORDER_NO";
    public static final String BUNDLE_KEY_DOCUMENT_ID = "ScannedQRCodesFragment.BUNDLE_KEY_DOCUMENT_ID";
    public static final String BUNDLE_KEY_SCAN_IMMEDIATELY = "ScannedQRCodesFragment.BUNDLE_KEY_SCAN_IMMEDIATELY";
    /**
     * Request code for the CaptureActivity launch, matched in onActivityResult.
     */
    public final static int SCAN_REQUEST = 0;
    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    private final static int CODE_PERMISSION_CAMERA = 1001;

    private String mActivityName;
    private long mOrderNo;
    private String mDocumentId;
    /**
     * Stays true until a scan succeeds. While it is true, a cancelled scan finishes the host
     * activity.
     */
    private boolean mScanImmediately;

    private ScannedCodesAdapter mAdapter;

    /**
     * The same command serves both the first load and the reload after each insert.
     */
    private DbScannedCodes.DbScannedCodesListCmd dbScannedCodesListCmd;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_ScanCode.getName();
    }

    public ScannedQRCodesFragment() {
        // Required empty public constructor
    }

    /**
     * @param activityName    - to save activity name in bundle
     * @param orderNo         - to save order number in bundle
     * @param documentId      - to save document id in bundle
     * @param scanImmediately - to start scanning as soon as the fragment is created
     */
    public static ScannedQRCodesFragment newInstance(String activityName, long orderNo, String documentId, boolean scanImmediately) {

        Bundle args = new Bundle();
        ScannedQRCodesFragment fragment = new ScannedQRCodesFragment();

        args.putString(BUNDLE_KEY_ACTIVITY_NAME, activityName);
        args.putLong(BUNDLE_KEY_ORDER_NO, orderNo);
        args.putString(BUNDLE_KEY_DOCUMENT_ID, documentId);
        args.putBoolean(BUNDLE_KEY_SCAN_IMMEDIATELY, scanImmediately);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments. The immediate scan runs only on first
        // creation, so a recreated fragment does not reopen the camera.
        if (savedInstanceState != null) {
            mActivityName = savedInstanceState.getString(BUNDLE_KEY_ACTIVITY_NAME);
            mOrderNo = savedInstanceState.getLong(BUNDLE_KEY_ORDER_NO);
            mDocumentId = savedInstanceState.getString(BUNDLE_KEY_DOCUMENT_ID);
            mScanImmediately = savedInstanceState.getBoolean(BUNDLE_KEY_SCAN_IMMEDIATELY);
        } else {
            mActivityName = getArguments().getString(BUNDLE_KEY_ACTIVITY_NAME);
            mOrderNo = getArguments().getLong(BUNDLE_KEY_ORDER_NO);
            mDocumentId = getArguments().getString(BUNDLE_KEY_DOCUMENT_ID);
            mScanImmediately = getArguments().getBoolean(BUNDLE_KEY_SCAN_IMMEDIATELY);

            // This launches capture from onCreate, before the view has been built.
            if (mScanImmediately) scanQrCode();
        }

        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        Logger.log(Event.QrScannedCodes, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.QrScannedCodes, Activity.Open);
    }


    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_local_pos_scanned_codes);

        View contentView = inflater.inflate(R.layout.act_scanned_codes_new, null);
        ListView listView = (ListView) contentView.findViewById(R.id.act_scanned_codes_list_new);

        // Built only when still null, so a view recreated on a surviving fragment reuses the same
        // list command and adapter, along with the rows they already hold.
        dbScannedCodesListCmd = dbScannedCodesListCmd == null ? DbScannedCodes.createScannedCodesList(mActivityName, null, 0, true, false, mOrderNo, mDocumentId)
                : dbScannedCodesListCmd;
        mAdapter = mAdapter == null ? new ScannedCodesAdapter(getActivity(), dbScannedCodesListCmd.getItems()) : mAdapter;
        listView.setAdapter(mAdapter);

        Button button = (Button) contentView.findViewById(R.id.act_scanned_codes_add_scan_code_new);
        button.setOnClickListener(v -> scanQrCode());

        // The view is inflated without a parent and then attached to the container supplied by
        // ToolbarFragment.
        container.addView(contentView);
    }

    private void scanQrCode() {
        Permissions permission = Permissions.getPermissionToCamera();
        permission.setToSnackBarView(R.id.act_scanned_codes_list_new);
        // If checkPermission returns false, nothing starts here. Capture then starts only if
        // onRequestPermissionsResult receives a granted result for CODE_PERMISSION_CAMERA.
        if (Permissions.checkPermission(this, permission, CODE_PERMISSION_CAMERA)) {
            Logger.log(Event.QrScannedCodes, Activity.Click);
            // Opens the barcode-scanning timing sub-activity, which onActivityResult closes.
            if (mIsTimingEnabled) {
                TimingsController.createBarcodeScanningActivity(
                        String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                        TimingsActivities.BARCODE_SCANNING.getActivityCode());
            }
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class),
                    SCAN_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_PERMISSION_CAMERA) {
            // Repeats the steps of scanQrCode instead of calling it, so the permission is not
            // checked a second time.
            if (Permissions.validatePermission(grantResults)) {
                Logger.log(Event.QrScannedCodes, Activity.Click);
                if (mIsTimingEnabled) {
                    TimingsController.createBarcodeScanningActivity(
                            String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                            TimingsActivities.BARCODE_SCANNING.getActivityCode());
                }
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class),
                        SCAN_REQUEST);
            }
        }
        // super runs for every request code, not only the camera one.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(BUNDLE_KEY_ACTIVITY_NAME, mActivityName);
        outState.putLong(BUNDLE_KEY_ORDER_NO, mOrderNo);
        outState.putString(BUNDLE_KEY_DOCUMENT_ID, mDocumentId);
        outState.putBoolean(BUNDLE_KEY_SCAN_IMMEDIATELY, mScanImmediately);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCAN_REQUEST) {
            // Timing is closed for any result, including a cancel, pairing it with the start in
            // scanQrCode.
            if (mIsTimingEnabled) {
                TimingsController.setEndDateTimeForSubActivity(
                        String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                        TimingsActivities.BARCODE_SCANNING.getActivityCode());
            }
            if (resultCode == android.app.Activity.RESULT_OK) {
                // CaptureActivity returns the decoded text under the "SCAN_RESULT" extra. data is
                // read without a null check when the result is OK.
                String result = data.getStringExtra("SCAN_RESULT");
                // Uniqueness is scoped to the same activity name, order number and document id. A
                // duplicate only shows a toast.
                if (DbScannedCodes.isQRUnique(result, mActivityName, mOrderNo, mDocumentId)) {
                    DbScannedCodes.addScanCode(result, mActivityName, 0, mOrderNo, mDocumentId);
                    DbLocalPos.setItemExistenceCode(result);
                    dbScannedCodesListCmd.update(mActivityName, null, 0, true, false, mOrderNo, mDocumentId);
                    mAdapter.setItems(dbScannedCodesListCmd.getItems());
                } else {
                    Toast.makeText(getContext(), R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
                }

                // Example: opened with scanImmediately true, a cancelled first scan finishes the
                // host. After one successful scan, a later cancel leaves the screen open.
                mScanImmediately = false;
            } else if (mScanImmediately) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the current resources configuration rather than newConfig. It warns only when no
        // keyboard is reported and the scan source is 3.
        if (getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS &&
                ScanCodesController.getSourceForScaning() == 3) {
            Toast.makeText(getActivity(), R.string.biz_activities_external_scanner_is_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_local_pos_scanned_codes;
    }

    public boolean isScannedCodes() {
        // Counts the adapter rows, so codes stored before this fragment opened also make this
        // true.
        return mAdapter.getCount() > 0;
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }
}
