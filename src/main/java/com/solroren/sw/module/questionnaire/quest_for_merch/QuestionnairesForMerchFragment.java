/*
 * Lists the questionnaires that belong to a session and event, and opens
 * QuestionnairePagerActivity for the one the user taps. onCreate reads the outlet, event, audit
 * mode, review flag, session and activity value from the host intent. It builds the database
 * command and picks the adapter by mobile module mode. onResume refreshes the list each time the
 * screen comes back. A tap takes one of three routes: the event-type pager, a dialog asking
 * whether to reuse the previous response, or a direct start without reuse.
 */
package com.solroren.sw.module.questionnaire.quest_for_merch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.questionnaire.QuestionnaireExtender;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapter;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapterNew;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class QuestionnairesForMerchFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {
    public static final String QUESTIONNAIRES_ACTIVITY_VALUE = "QuestionnairesActivity.QUESTIONNAIRES_ACTIVITY_VALUE";
    /**
     * When the activity value from the intent equals this, the merch title is used even outside
     * SalesWorks mode.
     */
    public static final int BAUTECHNIK_ACTIVITY_VALUE = 50;

    /**
     * Request code for pager launches; the event-type path passes the literal 1, which has the
     * same value.
     */
    public static final int REQUEST_CODE = 1;

    private EntityListAdapter<QuestionnaireListModel> mAdapter;
    private DbQuestionnaireList.DbMerchQuestionnaireCmd dbMerchQuestionnaireCmd;
    private long mOutletId;
    private String mSessionId;
    private String mEventId;
    private int mAuditMode;
    private boolean mIsReviewMode;
    /**
     * Defaults to 0 when the intent carries no activity value, which selects the leader title
     * outside SalesWorks mode.
     */
    private int mActId = 0;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_QuestionnaireMerch.getName();
    }

    @Override
    public Integer getFragmentNameId() {
        // The merch label is used in SalesWorks mode or for the activity value 50; every other
        // case gets the leader label.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ||
                mActId == BAUTECHNIK_ACTIVITY_VALUE) {
            return R.string.label_main_menu_questionnaires_for_merch;
        } else {
            return R.string.label_main_menu_questionnaires_for_leader;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        Intent intent = getActivity().getIntent();
        // Missing extras give outlet 0, audit mode 0 and review off; the event and session ids may
        // be null.
        mOutletId = intent.getLongExtra("EXTRA_OUTLET_ID", 0);
        mEventId = intent.getStringExtra("EXTRA_EVENT_ID");
        mAuditMode = intent.getIntExtra("EXTRA_KEY_MODE", 0);
        mIsReviewMode = intent.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        mSessionId = intent.getStringExtra("EXTRAS_SESSION_ID");
        mActId = intent.getIntExtra(QUESTIONNAIRES_ACTIVITY_VALUE, 0);

        // The command is created only once per fragment instance, and it keeps the session and
        // event ids it was built with.
        if (dbMerchQuestionnaireCmd == null)
            dbMerchQuestionnaireCmd = DbQuestionnaireList.getMerchQuestionnaireList(mSessionId, mEventId);

        //getting correct adapter
        if (Preferences.getObj().getMMMode() != MobileModuleMode.Supervisor) {
            // The non-Supervisor adapter may implement QuestionnaireExtender, and onItemClick
            // relies on that to offer reuse of a previous response.
            mAdapter = new QuestionnaireListAdapterNew(getActivity(), dbMerchQuestionnaireCmd.getItems());
        } else {
            mAdapter = new QuestionnaireListAdapter(getActivity(), dbMerchQuestionnaireCmd.getItems());
        }
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        Logger.log(Event.QuestionnairesForMerch, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.QuestionnairesForMerch, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout viewGroup, Bundle savedInstanceState) {
        // The same title rule as getFragmentNameId, applied to the fragment's own toolbar.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ||
                mActId == BAUTECHNIK_ACTIVITY_VALUE)
            mFragmentToolbar.setTitle(R.string.label_main_menu_questionnaires_for_merch);
        else
            mFragmentToolbar.setTitle(R.string.label_main_menu_questionnaires_for_leader);
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.setAdapter(mAdapter);
        viewGroup.addView(listView);
        // The fragment is the click listener, so every tap goes through onItemClick.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so returning from the pager shows the current
        // state.
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final QuestionnaireListModel questionnaire = mAdapter.getItem(position);

        // Event-type questionnaires are checked first; the reuse dialog is only reached for
        // others, and only when the adapter reports both an actual response and a cycle for that
        // row.
        if (questionnaire.typeEvent) {
            startQuestionnairePagerTypeEvent(questionnaire);
        } else if (mAdapter instanceof QuestionnaireExtender
                && ((QuestionnaireExtender) mAdapter).hasActualResponse(position)
                && ((QuestionnaireExtender) mAdapter).useCycle(position)) {

            // The dialog cannot be cancelled, so the user must pick: OK opens the pager reusing
            // the previous response, Cancel opens it without reuse.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_questionnaires_for_merch_load_data)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        startQuestionnairePager(questionnaire.questionnaireId, true);
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        startQuestionnairePager(questionnaire.questionnaireId, false);
                        dialog.dismiss();
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            startQuestionnairePager(questionnaire.questionnaireId, false);
        }
    }

    // Opens an event-type questionnaire, passing the last synced visit in audit mode 2
    private void startQuestionnairePagerTypeEvent(QuestionnaireListModel questionnaire) {
        // Stays -1 unless the outlet id is positive and the audit mode is 2; only then is the last
        // synced visit looked up.
        long lastVisitId = -1;

        if (mOutletId > 0 && mAuditMode == 2) {
            lastVisitId = DbQuestionnaireList.getLastSyncedVisitId(mOutletId, questionnaire.questionnaireId, mEventId);
        }

        Logger.log(Event.QuestionnairesForMerch, Activity.Click);
        Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaire.questionnaireId);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_NAME", questionnaire.name);
        // In review mode the pager gets the flag that disables the questionnaire.
        intent.putExtra("BUNDLE_KEY_DISABLE_QUESTIONNAIRE", mIsReviewMode);
        intent.putExtra("BUNDLE_KEY_SESSION_ID", mSessionId);
        intent.putExtra("BUNDLE_KEY_LAST_VISIT_ID", lastVisitId);
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", mOutletId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void startQuestionnairePager(String questionnaireId, boolean usePrevResponse) {
        Logger.log(Event.QuestionnairesForMerch, Activity.Click);
        Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireId);
        // Always marks the launch as a merch questionnaire; only the reuse flag differs between
        // the call sites.
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", true);
        intent.putExtra("USE_PREV_RESPONSE_KEY", usePrevResponse);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void updateList() {
        // The command is re-run with no argument and its fresh items then replace the adapter's
        // contents.
        dbMerchQuestionnaireCmd.update(null);
        mAdapter.setItems(dbMerchQuestionnaireCmd.getItems());
    }

    @Override
    protected boolean getAllowDeepTrack() {
        // Allows deep tracking for this screen.
        return true;
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }
}
