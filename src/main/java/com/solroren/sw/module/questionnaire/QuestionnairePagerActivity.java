/*
 * Hosts the questionnaire pager fragment and forwards back presses and activity results to it. It
 * listens on a shared view model messenger for page refresh requests. When the NFC preference is
 * on and the device supports NFC, it reads tags while resumed and types each tag's number into the
 * focused text field. NFC setup happens once in onCreateActivity; reading is started in onResume
 * and stopped in onPause.
 */
package com.solroren.sw.module.questionnaire;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.omeres.nfc.Nfc;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireFilterHolder;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;

import java.math.BigInteger;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class QuestionnairePagerActivity extends ToolbarActivity implements Nfc.OnMessageReceiveListener {

    private QuestionnairePagerFragment mQuestionnairePagerFrag;

    private Nfc mNfc;
    private PendingIntent mPendingIntent;

    @Override
    protected void onCreateActivity(Bundle bundle) {
        FragmentManager fragmentMgr = getSupportFragmentManager();
        // After recreation the fragment manager already holds the fragment, so it is reused rather
        // than added a second time.
        mQuestionnairePagerFrag = (QuestionnairePagerFragment) fragmentMgr.findFragmentById(R.id.activity_frame_layout);
        if (mQuestionnairePagerFrag == null) {
            mQuestionnairePagerFrag = new QuestionnairePagerFragment();
            fragmentMgr
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, mQuestionnairePagerFrag)
                    .commit();
        }
        QuestionnaireActivityViewModel model = ViewModelProviders.of(QuestionnairePagerActivity.this).get(QuestionnaireActivityViewModel.class);
        // The messenger works as a one-shot signal: a value of 1 refreshes the current page, and
        // any non-zero value is reset to 0. The reset fires the observer again, but the zero check
        // makes that call do nothing.
        model.getMessenger().observe(this, integer -> {
            if (integer.intValue() != 0) {
                if (integer.intValue() == 1) {
                    mQuestionnairePagerFrag.updatePage();
                }
                model.getMessenger().setValue(0);
            }
        });
        initNFC();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference is checked again on every resume, so turning it off stops NFC reading
        // even though mNfc already exists.
        if (mNfc != null && getNfcStatus()) {
            mNfc.start(this, mPendingIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfc != null) {
            mNfc.stop(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This assumes the fragment was set in onCreateActivity; it is never null after that
        // method runs.
        mQuestionnairePagerFrag.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onBackPress() {
        return mQuestionnairePagerFrag.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle bundle) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mNfc != null) {
            // Because the pending intent uses FLAG_ACTIVITY_SINGLE_TOP, a tag scanned while this
            // activity is on top arrives here instead of starting a new instance.
            mNfc.newIntent(intent);
        }
    }

    private void initNFC() {
        // The mNfc null check keeps the reader from being built more than once.
        if (mNfc == null && getNfcStatus()) {
            mNfc = new Nfc(this);
            mNfc.init();
            mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            mNfc.setOnMessageReceiveListener(this);
        }
    }

    private boolean getNfcStatus() {
        return Preferences.getObj().B_INIT_NFC_READER_BUTTON.get() && Nfc.isSupported(this);
    }

    @Override
    public void onMessageReceive(Object msg) {
        View view = getWindow().getCurrentFocus();
        if (msg instanceof byte[]) {
            byte[] data = (byte[]) msg;
            // calculate length of integer from bytes in string representation
            int maxLength = String.format("%.0f", Math.pow(2, data.length * 8)).length();
            // The signum of 1 reads the bytes as an unsigned big-endian number. For example, bytes
            // {0x00, 0x01} give "1", which is padded to "00001".
            String number = StringUtils.leftPad(new BigInteger(1, data).toString(), maxLength, "0");
            // The number is written only into a focused EditText; if anything else has focus, or
            // nothing does, the message is dropped.
            if (view instanceof EditText) {
                ((EditText) view).setText(number);
            }
        }
    }

    public interface FilterProvider {

        ArrayList<Integer> getUPLOlIdFilter();

        QuestionnaireHeaderFilterHolder getHeaderFilterHolder(String headerTypeID);

        QuestionnaireFilterHolder getFilterHolder(int headerTypeID);
    }
}
