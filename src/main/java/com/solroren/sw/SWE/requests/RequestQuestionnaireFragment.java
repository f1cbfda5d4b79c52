/*
 * Shows the questionnaires attached to one outlet request as a tappable list, and reloads that
 * list when a questionnaire screen finishes successfully. onCreate reads the request id from the
 * arguments, loads items through the request questionnaire command and wraps them in an adapter
 * chosen by the mobile module mode. onCreateView then attaches that adapter to a list. A tap opens
 * QuestionnairePagerActivity for result with REQUEST_CODE, and onActivityResult re-runs the same
 * command and pushes its fresh items into the same adapter. The command and adapter are therefore
 * shared state that must exist before the view is built.
 */
package com.solroren.sw.SWE.requests;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapter;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapterNew;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

/**
 * Fragment with list with questionnaires for current outlet request
 */

public class RequestQuestionnaireFragment extends ToolbarFragment implements AdapterView.OnItemClickListener
{
    /**
     * Request code for the questionnaire screen; onActivityResult ignores any other code.
     */
    public final static int REQUEST_CODE = 1;

    private static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    private static final String BUNDLE_KEY_REQUEST_ID = "BUNDLE_KEY_REQUEST_ID";

    /**
     * Built once in onCreate and reused by the list view, the click handler and the result
     * refresh; its current items are what the click position indexes.
     */
    private EntityListAdapter<QuestionnaireListModel> mAdapter;
    private DbQuestionnaireList.DbOutletRequestQuestionnaireListCmd dbOutletRequestQuestionnaireListCmd;
    private String mRequestId;
    private long mOutletId;

    public static final RequestQuestionnaireFragment newInstance(long outletId, String requestId)
    {
        RequestQuestionnaireFragment fragment = new RequestQuestionnaireFragment();
        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_OUTLET_ID, outletId);
        args.putString(BUNDLE_KEY_REQUEST_ID, requestId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        mRequestId = getArguments().getString(BUNDLE_KEY_REQUEST_ID);
        // Creates the command only while the field is still unset, so an existing command and its
        // loaded items are kept instead of being queried again.
        if (dbOutletRequestQuestionnaireListCmd == null)
            dbOutletRequestQuestionnaireListCmd = DbQuestionnaireList.getOutletRequestQuestionnaireList(mRequestId);

        // Supervisor mode gets QuestionnaireListAdapter and every other mode gets
        // QuestionnaireListAdapterNew; both are fed the same command items.
        mAdapter = Preferences.getObj().getMMMode() != MobileModuleMode.Supervisor ?
                new QuestionnaireListAdapterNew(getActivity(), dbOutletRequestQuestionnaireListCmd.getItems()) :
                new QuestionnaireListAdapter(getActivity(), dbOutletRequestQuestionnaireListCmd.getItems());
        // A missing outlet id falls back to 0; the value is only forwarded to the questionnaire
        // screen.
        mOutletId = getArguments().getLong(BUNDLE_KEY_OUTLET_ID, 0);
        Logger.log(Event.RequestQuestioraireList, Activity.Create);
    }


    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.RequestQuestioraireList, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(R.string.label_outlet_request_menu_questionnaire);
        // The list is created in code and added to the container supplied by the toolbar base
        // class, so no layout file is involved.
        ListViewEmpty listView = new ListViewEmpty(getActivity());
        listView.setAdapter(mAdapter);
        container.addView(listView);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Logger.log(Event.RequestQuestioraireList, Activity.Click);
        // position indexes the adapter's current items, which after a refresh are the reloaded
        // ones.
        String questionnaireId = mAdapter.getItem(position).questionnaireId;
        startQuestionnairePager(questionnaireId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from this fragment's own questionnaire screen reloads; a
        // cancelled result leaves the list as it was.
        if(requestCode == REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK)
        {
            // Re-queries with the same request id, then hands the new items to the existing
            // adapter instead of building a new one.
            dbOutletRequestQuestionnaireListCmd.update(null, mRequestId);
            mAdapter.setItems(dbOutletRequestQuestionnaireListCmd.getItems());
        }
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_outlet_request_menu_questionnaire;
    }

    private void startQuestionnairePager(String questionnaireId)
    {
        Intent detailsIntent = new Intent(getActivity(), QuestionnairePagerActivity.class);
        // Extras use literal key names, so renaming one here stops a reader that uses the old name
        // from finding it.
        detailsIntent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireId);
        detailsIntent.putExtra("BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE", true);
        detailsIntent.putExtra("BUNDLE_KEY_OUTLET_ID", mOutletId);
        detailsIntent.putExtra("BUNDLE_KEY_OUTLET_REQUEST_ID", mRequestId);
        startActivityForResult(detailsIntent, REQUEST_CODE);
    }
}
