/*
 * Shows the questionnaires for one outlet, audit mode, event and optional review session as a
 * list. The host activity's Intent supplies all of these. The list gets its rows from a
 * DbQuestionnaireList query through a QuestionnaireDbLoaderAdapter. Tapping a row opens
 * QuestionnairePagerActivity for a result. An OK result outside review mode re-queries just that
 * row. The toolbar can offer a report screen, a comment screen and a standard-view action; the
 * standard-view action and saved state are handed to a module data bridge. The bridge is set up in
 * onActivityCreated, so menu clicks and state saving expect that to have run first.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.questionnaire.QuestionnaireDbLoaderAdapter;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.List;

public class QuestionnaireList extends EventExecuteFragment implements AdapterView.OnItemClickListener {

    private final static int LOADER_ID_LISTVIEW = 0;
    /**
     * Sentinel for "no row opened yet"; it is also the default read back from saved state in
     * onCreateView.
     */
    private final static int NOT_SELECTED = -1;

    /**
     * Sent with startActivityForResult in onItemClick and matched in onActivityResult, so only
     * results from the questionnaire pager trigger a refresh.
     */
    public final static int REQUEST_CODE = 1;

    private static final String BUNDLE_SELECTED_POSITION = "BUNDLE_SELECTED_POSITION";
    /**
     * This key is written into the host activity's Intent, not into the saved-state Bundle, so it
     * stays set for as long as that activity keeps its Intent, across view recreation.
     */
    private static final String BUNDLE_WAS_CREATED = "BUNDLE_WAS_CREATED";

    private long mOutletId;
    private int mAuditMode;
    /**
     * Position of the last opened row; it is saved in onSaveInstanceState so the row can still be
     * refreshed after the fragment is recreated.
     */
    private int mSelectedPosition = NOT_SELECTED;
    private String mEventId;

    private boolean mIsReviewMode;
    /**
     * Only filled in review mode; otherwise it stays null and is passed as null to the list query,
     * the comment screen and the pager.
     */
    private String mSessionId;

    private static final String TAG = "QuestionnaireList";

    private ListViewEmpty mListView;
    private QuestionnaireDbLoaderAdapter mAdapter;
    private DbQuestionnaireList.DbQuestionnaireListSmd dbQuestionnaireListSmd;
    private DataBridge mBlueBookHlp;


    public QuestionnaireList() {
        // Turns off the base class's common toolbar menu before any lifecycle callback runs.
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads from the host activity's Intent; missing extras give outlet 0, mode 0 and a null
        // event id.
        Intent intent = getActivity().getIntent();
        mOutletId = intent.getLongExtra("EXTRA_OUTLET_ID", 0);
        mAuditMode = intent.getIntExtra("EXTRA_KEY_MODE", 0);
        mEventId = intent.getStringExtra("EXTRA_EVENT_ID");
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        // Review mode and the session id are read again on every view creation, after onCreate has
        // already read the other extras.
        mIsReviewMode = intent.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        if (mIsReviewMode)
            mSessionId = intent.getStringExtra("EXTRAS_SESSION_ID");
        if (savedInstanceState != null) {
            // -1 here equals NOT_SELECTED, so a Bundle without the key behaves like a fresh start.
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION, -1);
        }
        mListView = new ListViewEmpty(getActivity());
        mListView.setOnItemClickListener(this);
        container.addView(mListView);
        // One query object per view creation, built from session, mode, outlet and event; both
        // adapter callbacks below read from it.
        dbQuestionnaireListSmd = DbQuestionnaireList.getQuestionnaireList(mSessionId, mAuditMode, mOutletId, mEventId);
        mAdapter = new QuestionnaireDbLoaderAdapter(this, mListView) {
            @Override
            protected List<QuestionnaireListModel> queryForItems() {
                return dbQuestionnaireListSmd.getItems();
            }

            @Override
            protected QuestionnaireListModel queryForItem(int pos) {
                // A single row is reloaded by looking up the model currently at pos, then
                // re-querying by its questionnaireId. For example, refreshing position 3 fetches
                // the questionnaire whose id was shown at row 3.
                DbQuestionnaireList.DbQuestionnaireListSmd query = dbQuestionnaireListSmd;
                QuestionnaireListModel model = getItem(pos);
                return query.getItem(model.questionnaireId);
            }
        };
        mListView.setAdapter(mAdapter);

        // The first view creation for this Intent does a full refresh with no selected position;
        // later recreations only redraw what the adapter already holds.
        if (!getActivity().getIntent().getBooleanExtra(BUNDLE_WAS_CREATED, false)) {
            mAdapter.refresh(-1, true, true);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        mFragmentToolbar.setTitle(R.string.svm_event_execution_title_questionnaire);
        // Setting the flag after the first load makes later view creations in this activity take
        // the notifyDataSetChanged path.
        getActivity().getIntent().putExtra(BUNDLE_WAS_CREATED, true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs an open every time the fragment becomes visible, for example on each page swipe
            // back to it, not just once.
            Logger.log(Event.QuestionnaireList, Activity.Open);
        }
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The report action is only offered when a report exists for the questionnaire activity
        // value, and it is added before the base class items.
        if (DbReport.hasReportForActivity(EReportActivity.svm_Questionnaire.getActValue())) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.questionnaire_menu_action_bar_report, 0, R.string.svm_navigation_html_reports);
            menuItem.setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        super.onCreateToolbarMenu(menu, inflater);

        // The comment item is added after the base items and is never shown as an action icon, so
        // it appears only in the overflow.
        MenuItem menuItem = menu.add(Menu.NONE, R.id.ab_activity_comment, 0, R.string.label_comment_comment);
        menuItem.setIcon(R.drawable._ic_com_header);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The bridge receives the activity and its saved state here; onMenuItemClick and
        // onSaveInstanceState use mBlueBookHlp and rely on this having run.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.ab_activity_comment) {
            CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
            return true;
        } else if (itemId == R.id.ab_activity_standard_view) {
            // Hands the current session id from DbSession, not mSessionId, to the bridge under
            // "startFromVisit".
            mBlueBookHlp.put("startFromVisit", DbSession.getCurrentSessionId());
            return true;
        } else if (itemId == R.id.questionnaire_menu_action_bar_report) {
            // Opens the report screen for the questionnaire activity, scoped to this outlet.
            Intent intent = new Intent(getActivity(), ReportActivity.class);
            intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Questionnaire.getValue());
            intent.putExtra("BUNDLE_OUTLET_ID", mOutletId);
            intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_Questionnaire.getActValue());
            getActivity().startActivity(intent);
            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.QuestionnaireList, Activity.Click);

        QuestionnaireListModel questionnaireListModel = (QuestionnaireListModel) parent.getAdapter().getItem(position);
        // -1 means no previous visit. Only audit mode 2 looks up the last synced visit for this
        // outlet, questionnaire and event.
        long lastQuestionnaireVisitId = -1;

        // audit mode
        if (mAuditMode == 2) {
            lastQuestionnaireVisitId = DbQuestionnaireList.getLastSyncedVisitId(mOutletId,
                    questionnaireListModel.questionnaireId, mEventId);
        }
        // Remembered so onActivityResult knows which row to re-query.
        mSelectedPosition = position;

        Intent i = new Intent(getActivity(), QuestionnairePagerActivity.class);
        i.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireListModel.questionnaireId);
        i.putExtra("BUNDLE_KEY_QUESTIONNAIRE_NAME", questionnaireListModel.name);
        i.putExtra("BUNDLE_KEY_QUESTIONNAIRE_DETAILS", questionnaireListModel.details);
        // In review mode the pager is told to disable editing.
        i.putExtra("BUNDLE_KEY_DISABLE_QUESTIONNAIRE", mIsReviewMode);
        i.putExtra("BUNDLE_KEY_SESSION_ID", mSessionId);
        i.putExtra("BUNDLE_KEY_LAST_VISIT_ID", lastQuestionnaireVisitId);
        i.putExtra("BUNDLE_KEY_OUTLET_ID", mOutletId);
        startActivityForResult(i, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (REQUEST_CODE == requestCode) {
            if (resultCode == android.app.Activity.RESULT_OK && !mIsReviewMode) {
                // The refresh is skipped if the list has no adapter yet; otherwise only
                // mSelectedPosition is reloaded, with both flags false.
                if (mListView.getAdapter() != null) {
                    mAdapter.refresh(mSelectedPosition, false, false);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);

        // The bridge only receives the saved state while the fragment is visible.
        if (isVisible()) {
            mBlueBookHlp.put("onSaveInstanceState", outState);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_event_execution_title_questionnaire;
    }

    @Override
    protected String getActivityId() {
        return "svm_Questionnaire";
    }
}
