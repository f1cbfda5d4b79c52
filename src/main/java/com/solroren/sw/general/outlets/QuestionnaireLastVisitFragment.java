/*
 * Lists the questionnaires filled in at an outlet's last synced visit, and opens the chosen one in
 * QuestionnairePagerActivity with editing disabled. On first creation the outlet id comes from the
 * arguments, and the visit and customer ids are looked up from it in DbQuestionnaireList. On
 * recreation all three come back from the saved state instead, so the lookups are not repeated.
 * The adapter's rows are read once, in onCreate, using the visit id.
 */
package com.solroren.sw.general.outlets;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapter;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

import java.util.List;

public class QuestionnaireLastVisitFragment extends BaseOutletInfoFragment implements AdapterView.OnItemClickListener {

    public static final String BUNDLE_KEY_CUSTOMER_ID = "BUNDLE_KEY_CUSTOMER_ID";
    public static final String BUNDLE_OL_CARD_ID = "BUNDLE_OL_CARD_ID";

    private long mOLCard_Id;
    private long mOutletId;
    private int mCustId;
    private QuestionnaireListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mToolbarUseMode = 2;

        // A null saved state means this is the first creation, so the last synced visit is found
        // from the outlet id and the customer id from that visit.
        if (savedInstanceState == null) {
            final Bundle extras = getArguments();
            mOutletId = extras.getLong("BUNDLE_OUTLET_ID");
            mOLCard_Id = DbQuestionnaireList.getLastSyncedVisitId(mOutletId);
            mCustId = DbQuestionnaireList.getCustId(mOLCard_Id);
        } else {
            // These keys must match the ones written in onSaveInstanceState, or the restored ids
            // would default to zero.
            mOutletId = savedInstanceState.getLong("BUNDLE_OUTLET_ID");
            mOLCard_Id = savedInstanceState.getLong(BUNDLE_OL_CARD_ID);
            mCustId = savedInstanceState.getInt(BUNDLE_KEY_CUSTOMER_ID);
        }

        List<QuestionnaireListModel> list = DbQuestionnaireList.getLastVisitQuestionnaireList(mOLCard_Id);
        mAdapter = new QuestionnaireListAdapter(getActivity(), list);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_request_menu_questionnaire;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The list view is created in code and becomes the whole content of the container.
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        container.addView(listView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.OrderFormOLInfoQuestionnaire, Activity.Open);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("BUNDLE_OUTLET_ID", mOutletId);
        outState.putLong(BUNDLE_OL_CARD_ID, mOLCard_Id);
        outState.putInt(BUNDLE_KEY_CUSTOMER_ID, mCustId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.QuestionnaireList, Activity.Click);
        Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);

        // The chosen questionnaire opens with editing disabled and is tied to the last visit,
        // outlet and customer held by this fragment.
        QuestionnaireListModel model = (QuestionnaireListModel) parent.getAdapter().getItem(position);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", model.questionnaireId);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_NAME", model.name);
        intent.putExtra("BUNDLE_KEY_DISABLE_QUESTIONNAIRE", true);
        intent.putExtra("BUNDLE_KEY_LAST_VISIT_ID", mOLCard_Id);
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", mOutletId);
        intent.putExtra("BUNDLE_KEY_CUSTOMER_ID", mCustId);

        startActivity(intent);
    }
}
