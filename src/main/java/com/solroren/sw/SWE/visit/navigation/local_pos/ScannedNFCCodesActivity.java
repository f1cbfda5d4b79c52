/*
 * Hosts a list fragment of scanned codes and feeds it NFC reads. onCreateActivity reads the intent
 * extras, reuses or attaches the fragment, builds a single-top PendingIntent and sets up Nfc with
 * this activity as its listener. onResume and onPause start and stop NFC with that PendingIntent,
 * and onNewIntent hands new intents to Nfc. Each byte-array message becomes a zero-padded decimal
 * string; a new value is stored, may be written to POS equipment data, and refreshes the fragment,
 * while a repeat only shows a toast.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.omeres.nfc.Nfc;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.pos.db.DbPosEquipment;

import java.math.BigInteger;

import org.apache.commons.lang3.StringUtils;

public class ScannedNFCCodesActivity extends ToolbarActivity implements Nfc.OnMessageReceiveListener {

	public static final String ACTIVITY_NAME = "activityName";
	
	private PendingIntent mPendingIntent;
	private Nfc mNfc;
	private ScannedNFCCodesFragment mNfcListFragment;
	
	private String mActivityName;
	private long mOlCardId;
	private String mSessionId;
	private long mOutletId;
	private long mOrderNo;
	private String mDocumentId;
	
	public static final String OL_ID = "OL_Id";
	public static final String OLCARD_ID = "OLCard_Id";
	public static final String SESSION_ID = "Session_Id";
	
	@Override
	protected int getDrawerState(Bundle savedInstanceState) {
		return 1;
	}
	
	public Integer getActivityNameId() {
        return null;
	}

	@Override
	public void onCreateActivity(Bundle savedInstanceState) {
		getSupportActionBar().hide();
		hideInetAvailabilityView();

        mActivityName = getIntent().getExtras().getString(ACTIVITY_NAME);
        mOlCardId = getIntent().getExtras().getLong(OLCARD_ID);
        mSessionId = getIntent().getExtras().getString(SESSION_ID);
        mOutletId = getIntent().getExtras().getLong(OL_ID);
        // Without these extras, the order number is -1 and the document id is null, and both are
        // passed on unchanged to the fragment and the scan-code table.
        mOrderNo = getIntent().getExtras().getLong("orderNo", -1);
        mDocumentId = getIntent().getExtras().getString("documentId", null);
	    
	    FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the fragment, so it is reused rather
        // than a second one being added.
        mNfcListFragment = (ScannedNFCCodesFragment) fm.findFragmentById(R.id.activity_frame_layout);
        if(null == mNfcListFragment) {
        	mNfcListFragment = ScannedNFCCodesFragment.newInstance(mActivityName, mOrderNo, mDocumentId);
        	fm.beginTransaction().replace( R.id.activity_frame_layout, mNfcListFragment ).commit();
        }

        // The PendingIntent targets this same class with SINGLE_TOP, so a delivery while it is on
        // top arrives through onNewIntent instead of a new instance.
        mPendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		
		mNfc = new Nfc(this);

		// Check that device supports NFC and it is enabled
		if (!mNfc.init()) {
			new AlertDialog.Builder(this).setMessage(R.string.label_scanned_nfc_msg_not_exists)
	           .setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) (dialog, which) -> {
				dialog.dismiss();
		        finish();
	        }).setOnDismissListener((DialogInterface.OnDismissListener) dialog -> finish()).create().show();
		}
		
		// Shown only on first creation, so it does not reappear after recreation; the activity
		// stays open.
		if (!mNfc.isEnabled() && savedInstanceState == null) {
			new AlertDialog.Builder(this).setMessage(R.string.label_scanned_nfc_msg_disabled)
	           .setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()).setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {}).create().show();
		}
		
		mNfc.setOnMessageReceiveListener(this);
	}
	
	@Override
	protected boolean onBackPress() {
		Logger.log(Event.NFCScannedCodes, Activity.Back);
		return super.onBackPress();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mNfc.stop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting here and stopping in onPause keeps NFC tied to the foreground period.
		mNfc.start(this, mPendingIntent);
		
		if (mNfc.isEnabled()) {
			mNfcListFragment.setProgressBarInProgress();
		} else {
			mNfcListFragment.setProgressBarNfcDisabled();
		}
	}

	@Override
	public void onMessageReceive(Object msg) {
		if (msg == null || !(msg instanceof byte[])) {
			return;
		}
		
		byte[] result = (byte[])msg;
		String resultAsString = null;
		
		if (result != null) {
		    // The pad width is the decimal length of 2^(bits). For 4 bytes, 2^32 = 4294967296 has
		    // 10 digits, so bytes 00 00 00 01 become "0000000001".
		    int formatSize = String.format("%.0f", Math.pow(2, result.length * 8)).length();
		    // The signum of 1 reads the bytes as an unsigned number, so a high first bit never
		    // gives a minus sign.
		    resultAsString = StringUtils.leftPad(new BigInteger(1, result).toString(), formatSize, "0");
		}

		// Uniqueness is checked within the same activity name, order number and document id that
		// the new code is then saved under.
		if (DbScannedCodes.isQRUnique(resultAsString, mActivityName, mOrderNo, mDocumentId)) {
			DbScannedCodes.addScanCode(resultAsString, mActivityName, 1, mOrderNo, mDocumentId);
			// POS data is written only when this preference is 0; a session id selects the session
			// item call over the card item call.
			if(UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 0) {
				if (mSessionId != null)	{
					DbPosEquipment.setSessionItemData(mOutletId, mSessionId, -1L, resultAsString, "1", null);
				} else {
					DbPosEquipment.setItemData(mOutletId, mOlCardId, -1, resultAsString, "1" , "0", "0", "1", null);
				}
			}
			
            mNfcListFragment.refresh();
		}
		else {
			Toast.makeText(ScannedNFCCodesActivity.this, R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		mNfc.newIntent(intent);
	}
}
