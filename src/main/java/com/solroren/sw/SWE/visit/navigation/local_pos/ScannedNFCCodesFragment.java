/*
 * Arguments given to newInstance are read once in onCreate, and onCreateView builds the list
 * command and adapter from them and binds the items to a ListView. The NFC state lives in
 * mNfcEnabled and the item data lives in mListCmd, so both outlast the view. The host may call the
 * state setters and refresh before the view exists. Each of those methods checks for a missing
 * view or adapter, so an early call only keeps the flag, or does nothing.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedCodesAdapter;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * Lists the NFC tags read for one activity name, order number and document id. The host
 * (ScannedNFCCodesActivity) reads the tags, stores them and calls refresh; it also tells whether
 * NFC is waiting for a tag or turned off.
 */
public class ScannedNFCCodesFragment extends ToolbarFragment {
    private static final String BUNDLE_KEY_ACTIVITY_NAME = "ScannedNFCCodesFragment.BUNDLE_KEY_ACTIVITY_NAME";
    private static final String BUNDLE_KEY_ORDER_NO = "ScannedNFCCodesFragment.BUNDLE_KEY_ORDER_NO";
    private static final String BUNDLE_KEY_DOCUMENT_ID = "ScannedNFCCodesFragment.BUNDLE_KEY_DOCUMENT_ID";
    /**
     * Type of the codes read from NFC tags (ScanCodeType).
     */
    private static final int NFC_CODE_TYPE = 1;

    private String mActivityName;
    private long mOrderNo;
    private String mDocumentId;
    /**
     * Starts true, so a view built before the host reports anything shows the waiting message and
     * spinner.
     */
    private boolean mNfcEnabled = true;

    /**
     * Created once per fragment instance and reused when the view is rebuilt. A rebuilt list shows
     * the items last loaded until refresh runs again.
     */
    private DbScannedCodes.DbScannedCodesListCmd mListCmd;
    private ScannedCodesAdapter mAdapter;
    private ProgressBar mProgressBar;
    private TextView mStateView;

    public static ScannedNFCCodesFragment newInstance(String activityName, long orderNo, String documentId) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_ACTIVITY_NAME, activityName);
        args.putLong(BUNDLE_KEY_ORDER_NO, orderNo);
        args.putString(BUNDLE_KEY_DOCUMENT_ID, documentId);
        ScannedNFCCodesFragment fragment = new ScannedNFCCodesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_ScanCode.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityName = getArguments().getString(BUNDLE_KEY_ACTIVITY_NAME);
        // A missing order number reads as -1 and is passed on to the query as it is.
        mOrderNo = getArguments().getLong(BUNDLE_KEY_ORDER_NO, -1);
        mDocumentId = getArguments().getString(BUNDLE_KEY_DOCUMENT_ID);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_scanned_nfc_tags_title);

        View contentView = inflater.inflate(R.layout.frg_scanned_nfc_codes, container, false);
        mProgressBar = contentView.findViewById(R.id.frg_scanned_nfc_codes_progress);
        mStateView = contentView.findViewById(R.id.frg_scanned_nfc_codes_state);
        ListView listView = contentView.findViewById(R.id.frg_scanned_nfc_codes_list);

        // The check keeps the command loaded when onCreateView runs a second time, such as after
        // returning from the back stack.
        if (mListCmd == null) {
            mListCmd = DbScannedCodes.createScannedCodesList(mActivityName, null, NFC_CODE_TYPE, true, false, mOrderNo, mDocumentId);
        }
        mAdapter = new ScannedCodesAdapter(getActivity(), mListCmd.getItems());
        listView.setAdapter(mAdapter);
        // Shows whatever state the host set earlier, even if it was set while there was no view.
        showNfcState();

        // The layout is inflated without attaching, so it is added to the base class container
        // here.
        container.addView(contentView);
    }

    public void setProgressBarInProgress() {
        mNfcEnabled = true;
        showNfcState();
    }

    public void setProgressBarNfcDisabled() {
        mNfcEnabled = false;
        showNfcState();
    }

    /**
     * Reloads the list after a tag was stored.
     */
    public void refresh() {
        // Before the first onCreateView the adapter is null and nothing is reloaded. The list is
        // loaded when the view is created anyway.
        if (mAdapter != null) {
            // Runs the same filter as at creation: NFC code type, this activity name, order number
            // and document id.
            mListCmd.update(mActivityName, null, NFC_CODE_TYPE, true, false, mOrderNo, mDocumentId);
            mAdapter.setItems(mListCmd.getItems());
        }
    }

    private void showNfcState() {
        // The progress bar serves as the sign that the view exists. The text view is found
        // together with it in onCreateView.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(mNfcEnabled ? View.VISIBLE : View.GONE);
            mStateView.setText(mNfcEnabled ? R.string.label_scanned_nfc_msg_waiting : R.string.label_scanned_nfc_msg_disabled);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_scanned_nfc_tags_title;
    }
}
