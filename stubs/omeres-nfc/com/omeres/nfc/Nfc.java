/*
 * Stand-in for the NFC tag reader library com.omeres.nfc (not served by Maven Central). It reads
 * tags through the platform's android.nfc foreground dispatch: while started, a tag that touches
 * the device reaches the activity's onNewIntent, and newIntent hands the tag's id bytes to the
 * listener.
 */
package com.omeres.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

public class Nfc {

    /**
     * Receives what a tag gave: the id of the tag as a byte array.
     */
    public interface OnMessageReceiveListener {
        void onMessageReceive(Object msg);
    }

    private final Activity mActivity;
    private NfcAdapter mAdapter;
    private OnMessageReceiveListener mListener;

    public Nfc(Activity activity) {
        mActivity = activity;
    }

    /**
     * Whether the device has an NFC reader.
     */
    public static boolean isSupported(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    /**
     * Finds the device's reader; false when it has none.
     */
    public boolean init() {
        mAdapter = NfcAdapter.getDefaultAdapter(mActivity);
        return mAdapter != null;
    }

    /**
     * Whether the reader is switched on in the settings.
     */
    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public void setOnMessageReceiveListener(OnMessageReceiveListener listener) {
        mListener = listener;
    }

    /**
     * Sends the tags to the activity (through the pending intent) while it is in the foreground.
     */
    public void start(Activity activity, PendingIntent pendingIntent) {
        if (mAdapter != null && mAdapter.isEnabled()) {
            mAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
        }
    }

    public void stop(Activity activity) {
        if (mAdapter != null && mAdapter.isEnabled()) {
            mAdapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Takes an intent the activity received; a tag intent gives its id to the listener.
     */
    public void newIntent(Intent intent) {
        if (intent == null || mListener == null) {
            return;
        }
        byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        if (id == null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                id = tag.getId();
            }
        }
        if (id != null) {
            mListener.onMessageReceive(id);
        }
    }
}
