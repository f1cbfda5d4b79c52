/*
 * Lists the questionnaires available in the current visit and opens a chosen one in
 * QuestionnairePagerActivity. onCreateView builds the list view and title, then onActivityCreated
 * fills in the outlet, visit and promo state, runs the list query and binds the adapter. It may
 * also open one questionnaire at once, either from an intent extra or because it is the only
 * match. Results from the pager come back through onActivityResult, which either leaves the screen
 * or re-runs the query through updateList; sort changes also go through updateList. The flags kept
 * in onSaveInstanceState stop an automatic open from repeating when the fragment is recreated.
 */
package com.solroren.sw.SWE.visit.navigation.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.image_recognition.image_recognition.DbImageRecognitionHelper;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapterNew;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class QuestionnaireFragment extends BizFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Request codes let onActivityResult tell a normal open, which refreshes the list, from the
     * two automatic single-questionnaire opens, which close the screen.
     */
    public static final int REQUEST_CODE = 1;
    public static final int REQUEST_CODE_PROMO = 2;
    public static final int REQUEST_CODE_SURVEY_AS_ACTIVITY = 3;
    private static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    /**
     * Key for mWasRestored, which becomes true once the questionnaire named in the intent has been
     * opened, so recreation does not open it a second time.
     */
    private static final String BUNDLE_WAS_RESTORED = "BUNDLE_WAS_RESTORED";
    private static final String BUNDLE_ONE_PROMO_QUESTIONNAIRE = "BUNDLE_ONE_PROMO_QUESTIONNAIRE";
    private static final String BUNDLE_SINGLE_SURVEY_AS_ACTIVITY = "BUNDLE_SINGLE_SURVEY_AS_ACTIVITY";
    private ListView mListView;
    private QuestionnaireListAdapterNew mAdapter;
    private long mOL_Id;
    private long mOLCard_Id;
    private int mCust_Id;
    private boolean mWasRestored;
    private String mPromoId;
    /**
     * Set only when the single-item auto-open in onActivityCreated fired for a promo;
     * onActivityResult leaves the screen on RESULT_OK only while this is true.
     */
    private boolean mOnePromoQuestionnaire;
    /**
     * Same role as mOnePromoQuestionnaire, but for the single-item auto-open under a
     * non-questionnaire activity id.
     */
    private boolean mSingleSurveyAsActivity;
    /**
     * Query command kept so updateList can re-run it with new sorting; it is null until
     * onActivityCreated, which is why updateList checks it.
     */
    private DbQuestionnaireList.DbVisitQuestionnaireListCmd dbVisitQuestionnaireListCmd;

    /**
     * Integer id from the activity template, passed to the pager and to the report screen.
     */
    private int mActivityIntId;

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container,
                                Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_questionnaire, null);
        mListView = (ListView) v.findViewById(R.id.frg_questionnaire_list);

        // Pair of template integer id (first) and display name (second) for this fragment's
        // activity id.
        Pair<Integer, String> intIdNameP = DbActivityTemplates.getActivityInfo(getActivityId());
        mActivityIntId = intIdNameP.first;

        // The plain questionnaire activity uses the customizable menu label as its title; any
        // other activity uses the template name from the pair above.
        String questionnaire = getActivityId().equals("act_Questionnaire")
                ? FieldsNameCustomizer.getCustomFieldNameById(R.string.label_outlet_menu_questioning,
                SalesWorksApplication.getContext(),
                FieldsNameMapping.getResourceIdsMap()) : intIdNameP.second;
        mFragmentToolbar.setTitle(questionnaire);
        container.addView(v);

        DbContentFiles.restoreTemporaryQuestionnaireContent();
    }

    @Override
    protected String getCurrentActivityId() {
        return getActivityId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the outlet, promo and auto-open flags come from the saved bundle; on a
        // fresh start the outlet comes from the visit and the promo id from the launching intent.
        if (savedInstanceState != null) {
            mOL_Id = savedInstanceState.getLong(BUNDLE_KEY_OUTLET_ID);
            mWasRestored = savedInstanceState.getBoolean(BUNDLE_WAS_RESTORED);
            mPromoId = savedInstanceState.getString("TAG_PROMO_ID");
            mOnePromoQuestionnaire = savedInstanceState.getBoolean(BUNDLE_ONE_PROMO_QUESTIONNAIRE);
            mSingleSurveyAsActivity = savedInstanceState.getBoolean(BUNDLE_SINGLE_SURVEY_AS_ACTIVITY);
        } else {
            mOL_Id = getBizModel().getVisit().getOutletId();
            mPromoId = requireActivity().getIntent().getStringExtra("TAG_PROMO_ID");
        }
        // Card and customer ids are not saved, so they are read from the visit model on every
        // creation.
        mOLCard_Id = getBizModel().getVisit().getOlCardId();
        mCust_Id = getBizModel().getVisit().getCustId();

        // pass the visit info to the product cache, in case of MARS SW mode
        if (null == savedInstanceState && Preferences.getObj().B_MARS_MODE.get().booleanValue()) {

            // Done only on a fresh start (savedInstanceState null) in MARS mode, so recreating the
            // fragment does not reinitialise the product cache.
            ProductCache.setVisitInfo(Long.toString(mOL_Id),
                    Long.toString(mOLCard_Id), Integer.toString(mCust_Id));

            ProductCache.init(-1L, false);
        }

        // For any activity id other than act_Questionnaire, the list is filtered by that id; null
        // means no activity filter.
        final boolean isOtherActivity = !getActivityId().equals("act_Questionnaire");

        dbVisitQuestionnaireListCmd = DbQuestionnaireList.getVisitQuestionnaireList(mOL_Id, mOLCard_Id, mCust_Id,
                mPromoId, isOtherActivity ? getActivityId() : null);
        // The adapter takes the command's current items; updateList later swaps in the refreshed
        // items.
        mAdapter = new QuestionnaireListAdapterNew(getActivity(), dbVisitQuestionnaireListCmd.getItems());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        Intent initiatedIntent = requireActivity().getIntent();
        String openQuestionnaireId = initiatedIntent
                .getStringExtra("BUNDLE_KEY_QUESTIONNAIRE_ID");
        // An id passed in the intent opens that questionnaire directly with REQUEST_CODE, so its
        // result refreshes the list; mWasRestored keeps this to once per screen.
        if (!mWasRestored && !TextUtils.isEmpty(openQuestionnaireId)) {
            openQuestionnaire(openQuestionnaireId,
                    DbImageRecognitionHelper.getQuestionnaireName(openQuestionnaireId),
                    DbImageRecognitionHelper.getQuestionnaireDetails(openQuestionnaireId));
            mWasRestored = true;
        }
        // Only on a fresh start, and only when exactly one questionnaire matches, is it opened at
        // once. A promo id wins over the activity filter. For example, promo "P" with one item
        // sets mOnePromoQuestionnaire and uses REQUEST_CODE_PROMO, so RESULT_OK closes this
        // screen.
        if((isOtherActivity || mPromoId != null) && savedInstanceState == null){
            if(dbVisitQuestionnaireListCmd.getItems().size() == 1) {
                QuestionnaireListModel q = dbVisitQuestionnaireListCmd.getItem();
                if (mPromoId != null) {
                    mOnePromoQuestionnaire = true;
                    openQuestionnaire(q.questionnaireId, q.name, q.details, REQUEST_CODE_PROMO);
                } else {
                    mSingleSurveyAsActivity = true;
                    openQuestionnaire(q.questionnaireId, q.name, q.details, REQUEST_CODE_SURVEY_AS_ACTIVITY);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When launched from a context menu, the toolbar shows a back arrow instead of the
        // navigation drawer.
        final Bundle extras = requireActivity().getIntent().getExtras();
        final boolean startedFromContextMenu = extras != null
                && extras.getBoolean("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU");
        if (startedFromContextMenu) {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
        }
        Logger.log(Event.Questionnaire, com.solroren.sw.corelib.logging.Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Questionnaire, com.solroren.sw.corelib.logging.Activity.Open);
    }

    @Override
    public boolean onBackPress() {
        // The back event is logged only when isCheckRuleFinish allows it; the base class still
        // decides whether back is handled.
        if (isCheckRuleFinish()) {
            Logger.log(Event.Questionnaire, com.solroren.sw.corelib.logging.Activity.Back);
        }

        return super.onBackPress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.Questionnaire, com.solroren.sw.corelib.logging.Activity.Click);
        // Each field is read from the adapter's item at the clicked position.
        openQuestionnaire(mAdapter.getItem(position).questionnaireId,
                mAdapter.getItem(position).name,
                mAdapter.getItem(position).details);
    }

    private void openQuestionnaire(@NonNull String questionnaireId,
                                   @NonNull String questionnaireName,
                                   @Nullable String questionnaireDetails) {
        // A normal open uses REQUEST_CODE, so RESULT_OK re-runs the list query.
        openQuestionnaire(questionnaireId, questionnaireName, questionnaireDetails, REQUEST_CODE);
    }

    private void openQuestionnaire(@NonNull String questionnaireId,
                                   @NonNull String questionnaireName,
                                   @Nullable String questionnaireDetails, int requestCode) {
        Intent questionnaire = new Intent(getActivity(), QuestionnairePagerActivity.class);

        // The pager receives the visit card id under the visit id key.
        questionnaire.putExtra("BUNDLE_KEY_VISIT_ID", mOLCard_Id);
        questionnaire.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireId);
        questionnaire.putExtra("BUNDLE_KEY_QUESTIONNAIRE_NAME", questionnaireName);
        questionnaire.putExtra("BUNDLE_KEY_QUESTIONNAIRE_DETAILS", questionnaireDetails);
        // Distribution is offered only when this fragment is not the plain questionnaire activity
        // and BizNavigator reports act_Distribution as available for the outlet.
        boolean isTriggeredFromQuestionnaire = getActivityId().equals("act_Questionnaire");
        questionnaire.putExtra("BUNDLE_KEY_DISTRIBUTION_AVAILABLE",
                !isTriggeredFromQuestionnaire
                        && BizNavigator.isActivityAvailable(mOL_Id, "act_Distribution"));
        // Uses the base class's getOutletId() rather than mOL_Id.
        questionnaire.putExtra(BUNDLE_KEY_OUTLET_ID, getOutletId());
        questionnaire.putExtra("BUNDLE_KEY_ROUTE_ID", getBizModel().getVisit().getRouteId());
        questionnaire.putExtra("BUNDLE_KEY_CUSTOMER_ID", getBizModel().getVisit().getCustId());
        questionnaire.putExtra("BUNDLE_KEY_ACTIVITY_ID", getActivityId());
        questionnaire.putExtra("BUNDLE_KEY_ACTIVITY_INT_ID", mActivityIntId);

        startActivityForResult(questionnaire, requestCode);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // Search and filter are dropped, and a reports item is added only when DbReport has a
        // report for the quoted activity id.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_filter);

        if (DbReport.hasReportForActivity(getStrActivityId())) {
            menu.add(0, R.id.visit_action_bar_report, 0, R.string.label_reports)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        super.onCreateToolbarMenu(menu, menuInflater);

        // Runs after super.onCreateToolbarMenu so that the save items it may add are removed in
        // SalesWorks mode with MARS mode on.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks &&
                Preferences.getObj().B_MARS_MODE.get().booleanValue()) {
            menu.removeItem(R.id.ab_activity_save);
            menu.removeItem(R.id.ab_activity_save_as_draft);
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens the report screen with the activity integer id, the quoted activity id and data
        // built from the visit's outlet and route.
        if (item.getItemId() == R.id.visit_action_bar_report) {
            Intent report = new Intent(getActivity(), ReportActivity.class);
            report.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", mActivityIntId);
            HashMapParcelable values = TargetActivity
                    .initDataForReportActivity(getBizModel().getVisit().getOutletId(),
                            getBizModel().getVisit().getRouteId());
            report.putExtra("BUNDLE_ACTIVITY_ID", getStrActivityId());
            report.putExtra("ReportActivity.REPORT_VALUES", values);
            requireActivity().startActivity(report);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The auto-open cases are checked first. A promo or survey result whose flag is false
        // fails the REQUEST_CODE test and falls through to super, as does any result that is not
        // RESULT_OK.
        if(REQUEST_CODE_PROMO == requestCode && resultCode == android.app.Activity.RESULT_OK && mOnePromoQuestionnaire) {
            onBackPress();
        } else if(REQUEST_CODE_SURVEY_AS_ACTIVITY == requestCode && resultCode == android.app.Activity.RESULT_OK && mSingleSurveyAsActivity) {
            onBackPress();
        } else if (requestCode == REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            // Re-runs the query with a null sort string after a normally opened questionnaire
            // succeeds.
            updateList(null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the outlet id is saved; card and customer ids are re-read from the visit in
        // onActivityCreated.
        outState.putLong(BUNDLE_KEY_OUTLET_ID, mOL_Id);
        outState.putBoolean(BUNDLE_WAS_RESTORED, mWasRestored);
        outState.putString("TAG_PROMO_ID", mPromoId);
        outState.putBoolean(BUNDLE_ONE_PROMO_QUESTIONNAIRE, mOnePromoQuestionnaire);
        outState.putBoolean(BUNDLE_SINGLE_SURVEY_AS_ACTIVITY, mSingleSurveyAsActivity);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        // Sorting re-runs the same query with the chosen sort string.
        updateList(sortModel.mSortStr);
    }

    @Override
    public @Nullable
    Integer getFragmentNameId() {
        return R.string.label_outlet_menu_questioning;
    }

    private void updateList(String sortStr) {
        // Skipped before onActivityCreated has created the command; otherwise it re-queries with
        // the same outlet, promo and activity filter as the first load.
        if (dbVisitQuestionnaireListCmd != null) {
            dbVisitQuestionnaireListCmd.update(mOL_Id, mOLCard_Id, mCust_Id, sortStr, mPromoId,
                    getActivityId().equals("act_Questionnaire") ?
                            null : getActivityId());
            mAdapter.setItems(dbVisitQuestionnaireListCmd.getItems());
        }
    }

    private String getStrActivityId() {
        // Wraps the id in single quotes, so act_Questionnaire becomes 'act_Questionnaire', the
        // form passed to DbReport and the report screen.
        return "'" + getActivityId() + "'";
    }
}
