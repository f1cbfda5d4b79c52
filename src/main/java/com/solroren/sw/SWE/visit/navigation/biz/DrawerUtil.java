/*
 * Builds the visit navigation drawer and runs what happens when a row or save button is tapped.
 * setDrawer puts a ListView into the container, with a header holding the save buttons, rows from
 * VisitNavigationAdapter and, while a visit runs, a footer showing its duration. All of this is
 * tied to a DrawerViewModel scoped to the host activity, which holds the checked row, the pending
 * save type and the timer. A row tap waits for the drawer to close, then goes through
 * onActivitySelected, which applies the cabin block and a host-specific gate, and then through
 * startSelectedActivity. Saving runs a chain of warning dialogs that ends in saveVisit, and these
 * dialogs share their state through static fields.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.image_recognition.trax.DbTraxHelper;
import com.solroren.sw.SWE.telegram.TelegramHelper;
import com.solroren.sw.SWE.visit.CabinHelper;
import com.solroren.sw.SWE.visit.OnNavigationDrawerListener;
import com.solroren.sw.SWE.visit.StartContentListener;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.utils.SimpleVisitAsDraft;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

import java.util.Iterator;
import java.util.List;

public class DrawerUtil {

    /**
     * Drawer position of the visit row. startSelectedActivity treats position 0 as "return to the
     * visit", and saveVisit selects this position to finish a save.
     */
    public final static int VISIT_ACTIVITY_INDEX = 0;
    /**
     * When the pending save type equals this, startSelectedActivity sets the checked position to
     * -1 instead of the tapped position.
     */
    public static final int SAVE_VISIT_AS_DRAFT = 2;

    /**
     * Overwritten by every setDrawer call, so it reflects the most recent drawer built.
     */
    private static boolean sIsQuickOrder = false;
    private final static int SAVE_VISIT = 1;
    /**
     * Checked position that setDrawer forces in quick-order mode.
     */
    private final static int CODE_FROM_QUICK_ORDER = 1;
    /**
     * Assigned only when setDrawer runs with a TargetActivity host, and otherwise left as before.
     * DraftQRWarningDialog walks it to turn an activity ID into a drawer position.
     */
    private static List<BizNavigator.ActivityModel> mActivityList;

    public static void setDrawer(FrameLayout drawerContainer, ToolbarActivity activity,
                                 final DrawerLayout drawerLayout, boolean isQuickOrder) {

        // Using the activity as owner gives the same DrawerViewModel to every call for that
        // activity, including stopVisitDurationCounter.
        DrawerViewModel drawerVM = new ViewModelProvider(activity, new ViewModelFactory()).get(DrawerViewModel.class);

        sIsQuickOrder = isQuickOrder;
        if (activity instanceof TargetActivity) {
            mActivityList = ((TargetActivity) activity).getActivityList();
        }

        ListView drawerList = new ListView(activity);
        drawerList.setDividerHeight(0);

        final VisitNavigationAdapter mDrawerAdapter = new VisitNavigationAdapter(activity, sIsQuickOrder);
        // The header is added as not selectable, so taps on it reach only its own buttons. The
        // click handler then uses the id it receives as the adapter position.
        drawerList.addHeaderView(addDrawerHeader(activity, mDrawerAdapter, drawerVM), null, false);
        drawerList.setAdapter(mDrawerAdapter);

        final View mDrawerVistFooterView = ((LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_board_drawer_visit_row, null, false);

        final TextView timeCount = (TextView) mDrawerVistFooterView.findViewById(R.id.title);

        // This assumes the running flag already holds a value, because unboxing a null here would
        // throw.
        boolean isVisitRunning = drawerVM.getIsRunning().getValue();
        if(isVisitRunning){
            // timeCount is looked up even when the footer is not added, so the duration observer
            // may update a view that is never shown.
            drawerList.addFooterView(mDrawerVistFooterView, null, false);
        }

        // Quick-order mode starts with position 1 checked. The default of 0 further down applies
        // only when the value is still null, so it does not override this.
        if (sIsQuickOrder) {
            drawerVM.getCurrentCheckedPosition().setValue(CODE_FROM_QUICK_ORDER);
        }
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            boolean isContentActivity = mDrawerAdapter.isContentActivity(id);
            boolean isTelegramActivity = mDrawerAdapter.isTelegramActivity(id);
            // Id 0 is the visit row, so isVisitActivity is false only for that row.
            boolean isVisitActivity = id != 0;
            // Only the visit row, content rows, Telegram rows and activity rows whose visit state
            // is 3 react, and taps on any other row do nothing. Short-circuit evaluation means the
            // ActivityModel cast is reached only for rows that are not the visit, content or
            // Telegram rows.
            if (!isVisitActivity || isContentActivity || isTelegramActivity
                    || ((BizNavigator.ActivityModel) mDrawerAdapter.getItem((int) id)).getVisitState() == 3) {
                // The work is deferred until the drawer finishes closing. The listener removes
                // itself first, so each tap acts at most once.
                drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        drawerLayout.removeDrawerListener(this);
                        // Non-activity rows drop any pending save type. Activity rows instead
                        // re-enable their recommended rules, with needAddRecommended set to true.
                        if (!isVisitActivity || isContentActivity || isTelegramActivity) {
                            drawerVM.setSaveVisitType(null);
                        } else {
                            addRecommendedRulesForCheck((BizNavigator.ActivityModel) mDrawerAdapter.getItem((int) id), true);
                        }
                        // Tapping the row that is already checked only closes the drawer. For
                        // example, with position 2 checked, tapping row 2 starts nothing.
                        if (id != drawerVM.getCurrentCheckedPosition().getValue()) {
                            onActivitySelected(activity, mDrawerAdapter, id, drawerVM);
                        }
                    }
                });
                ((OnNavigationDrawerListener) activity).onCloseNavigationPanel();
            }
        });
        drawerContainer.addView(drawerList);

        // The adapter's checked row and row data follow the ViewModel while the activity's
        // lifecycle is active.
        drawerVM.getCurrentCheckedPosition().observe(activity, mDrawerAdapter::setSelectedPosition);
        drawerVM.getActivityAvailableList().observe(activity, mDrawerAdapter::setData);
        drawerVM.getVisitDuration().observe(activity, visitDurationSec -> {
            if (timeCount != null){
                timeCount.setText(getVisitDurationText(visitDurationSec, activity));
            }
        });

        // Sets the default checked row only for a fresh ViewModel, after the observers are
        // attached so that the adapter receives it.
        if (drawerVM.getCurrentCheckedPosition().getValue() == null){
            drawerVM.getCurrentCheckedPosition().setValue(0);
        }
    }

    /**
     * Produces the counter label, a space, then FormatterUtility's formatting of the seconds.
     */
    private static String getVisitDurationText( Long visitDurationSec, Context mContext){
        return mContext.getResources().getString(R.string.navigation_menu_visit_counter).concat(" ").
                concat(FormatterUtility.formatSeconds(visitDurationSec).toString());
    }

    public static void stopVisitDurationCounter(ToolbarActivity activity) {
        // Same owner and factory as setDrawer, so this reaches the timer of the drawer built for
        // this activity.
        DrawerViewModel drawerVM = new ViewModelProvider(activity, new ViewModelFactory()).get(DrawerViewModel.class);
        drawerVM.stopVisitDurationCounter();
    }

    /**
     * Removes recommended check rules of the activity from the ignored list
     *
     * @param model ActivityModel
     */
    public static void addRecommendedRulesForCheck(BizNavigator.ActivityModel model, boolean needAddRecommended) {
        List<DbActivityCheckRule.CheckRuleModel> ruleList = model.getRuleList();
        if (ruleList != null && !ruleList.isEmpty()) {
            for (DbActivityCheckRule.CheckRuleModel rule : ruleList) {
                // Only rules with isObligatory equal to 2 are touched, and only when they are
                // currently ignored or the caller asks for recommended rules to be added. For
                // example, with ignored list [A, B], rule A (obligatory 2, ignored) is removed,
                // leaving [B], while a rule C with obligatory 1 stays as it is.
                if (rule.isObligatory == 2) {
                    if (rule.isIgnored || needAddRecommended) {
                        rule.isIgnored = false;

                        // The stored list is reread for each qualifying rule and written back
                        // afterwards, even when no entry matched. The iterator drops every copy of
                        // a matching ID.
                        List<String> ignoredRules = Preferences.getObj().L_IGNORED_RULES.get();
                        Iterator<String> iterator = ignoredRules.iterator();
                        while (iterator.hasNext()) {
                            String val = iterator.next();
                            if (val.equals(rule.ruleId)) {
                                iterator.remove();
                                // For the ordering activity, a removal also clears the model's own
                                // ignored rules.
                                if (model.getActivityId().equals(ETransportActivity.act_Ordering.getName())) {
                                    model.clearIgnoredRules();
                                }
                            }
                        }
                        Preferences.getObj().L_IGNORED_RULES.set(ignoredRules);
                    }
                }
            }
        }
    }

    private static OnCheckRulesListener initOnCheckRulesListener(ToolbarActivity fragmentContext,
                                                          final VisitNavigationAdapter mDrawerAdapter,
                                                          final int position, DrawerViewModel drawerVM) {
        // A false result drops the pending save type, so a stopped save does not apply to a later
        // navigation. A true result starts the row that was stored.
        return isOk -> {
            if (!isOk) {
                drawerVM.setSaveVisitType(null);
                return;
            }
            startSelectedActivity(fragmentContext, mDrawerAdapter, position, drawerVM);
        };
    }

    private static void onActivitySelected(final ToolbarActivity activity, final VisitNavigationAdapter mDrawerAdapter,
                                           long id, DrawerViewModel drawerVM) {
        final int position = (int) id;
        Object ob = mDrawerAdapter.getItem(position);
        // Rows that are not an ActivityModel produce a null ID for the cabin check.
        String activityId = ob instanceof BizNavigator.ActivityModel ? ((BizNavigator.ActivityModel) ob).getActivityId() : null;

        CabinHelper cabinHelper = CabinHelper.get();
        // Number of freezers not yet done, shown in the message. For example, 5 total with 3 done
        // shows 2.
        int cabinCount = cabinHelper.getAllFreezersCount() - cabinHelper.getDoneFreezersCount();
        if (cabinHelper.needBlockCabinActivities() && cabinHelper.isCabinActivity(activityId)) {
            Toast.makeText(activity, activity.getResources().getString(R.string.msg_cabin_inventarization, cabinCount), Toast.LENGTH_LONG).show();
            return;
        }

        // Dispatch depends on the host. BizActivity may defer the start, NewVisitPhotoActivity
        // finishes itself after starting the row, TargetActivity starts it directly, and any other
        // host does nothing.
        if (activity instanceof BizActivity) {
            fromBizActivityClick((BizActivity) activity, mDrawerAdapter, id, drawerVM);
        } else if (activity instanceof NewVisitPhotoActivity) {
            startSelectedActivity(activity, mDrawerAdapter, position, drawerVM);
            activity.finish();
        } else if (activity instanceof TargetActivity) {
            startSelectedActivity(activity, mDrawerAdapter, position, drawerVM);
        }
    }

    private static void fromBizActivityClick(BizActivity activity, VisitNavigationAdapter mDrawerAdapter,
                                             long id, DrawerViewModel drawerVM) {
        // If the BizActivity does not allow the start now, it is given a listener that starts this
        // row only when it is invoked with true.
        if (activity.onNavDrawerAllowStartSelectedActivity()) {
            startSelectedActivity(activity, mDrawerAdapter, (int) id, drawerVM);
        } else {
            activity.setCheckRulesListener(
                                    initOnCheckRulesListener(activity, mDrawerAdapter, (int) id, drawerVM));
        }
    }

    private static void startSelectedActivity(ToolbarActivity activity,
                                              VisitNavigationAdapter mDrawerAdapter,
                                              int position, DrawerViewModel drawerVM) {
        mDrawerAdapter.setSelectedPosition(position);
        // With save type 2, the checked position becomes -1, so no row appears checked. With null
        // or 1, it becomes the tapped position.
        boolean toSave = (drawerVM.getSaveVisitType() != null && drawerVM.getSaveVisitType() == SAVE_VISIT_AS_DRAFT);
        drawerVM.getCurrentCheckedPosition().setValue(toSave ? -1 : position);
        if (position == 0) {
            // Visit activity selected
            if (activity instanceof BizActivity) {
                ((BizActivity) activity).onBackPressedSuper();

            } else if (activity instanceof NewVisitPhotoActivity) {
                activity.finish();
            }
        } else if (mDrawerAdapter.isContentActivity(position)) {
            startVisitContent(activity);
        } else if (mDrawerAdapter.isTelegramActivity(position)) {
            new TelegramHelper().launchTelegram(activity);
        } else {
            if (activity instanceof TargetActivity) {
                ((TargetActivity) activity).setLastSelectedPosition(((BizNavigator.ActivityModel) mDrawerAdapter.getItem(position)));
            }

            BizModel bizModel = BizModel.getActive();
            BizNavigator.ActivityModel activityModel = (BizNavigator.ActivityModel) mDrawerAdapter.getItem(position);

            // Builds an intent for BizActivity from the row's fragment type and activity ID. The
            // extras below carry the outlet, the visit mode, the row's check rules with no rule
            // selected, and the row flag.
            Intent intentDefault = BizActivity.getStartIntent(activity, activityModel.getModel().frgType, activityModel.getActivityId());

            intentDefault.putExtra("KEY_OUTLET_ID", bizModel.getVisit().getOutletId());
            intentDefault.putExtra("KEY_VISIT_MODE", 3);
            intentDefault.putExtra("ActivityCheckRule.CHECK_RULE_LIST", ActivityCheckRule.getRuleListBundle(activityModel.getRuleList()));
            intentDefault.putExtra("ActivityCheckRule.SELECTED_RULE", -1);
            intentDefault.putExtra("KEY_ACTIVITY_FLAG", activityModel.getModel().flag);
            String activityID = activityModel.getActivityId();
            intentDefault.putExtra("KEY_ACTIVITY_ID", activityID);

            // A missing KEY_BASE_ORDER_NO reads as 0 from getLong, and a value of 0 is not
            // forwarded to the ordering screen.
            if (activityID.equals("act_Ordering")) {
                Bundle bundle = activity.getIntent().getExtras();
                long baseOrderNo = bundle != null ? bundle.getLong("KEY_BASE_ORDER_NO") : 0;
                if (baseOrderNo != 0) {
                    intentDefault.putExtra("KEY_BASE_ORDER_NO", baseOrderNo);
                }
            } else if (activityID.equals("act_Debts")) {
                // The debts screen is told that it was started from the visit and receives the
                // outlet and customer IDs.
                intentDefault.putExtra("BUNDLE_STARTED_AS_VISIT_ACTIVITY", true);
                intentDefault.putExtra("BUNDLE_STARTED_FROM_VISIT", true);
                intentDefault.putExtra("outlet_id_key", bizModel.getVisit().getOutletId());
                intentDefault.putExtra("cust_id_key", bizModel.getVisit().getCustId());
            }
            // CLEAR_TOP means that if the target activity is already in the task, the activities
            // above it are finished instead of another copy being stacked.
            intentDefault.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Logger.log(Event.VisitFormActivities, Activity.Set, "name=" + activityID + "; olCard_Id=" + bizModel.getVisit().getOlCardId());
            // Started for result with request code 55, so the host's onActivityResult can
            // recognise the return.
            activity.startActivityForResult(intentDefault, 55);

            // mark the activity as started in this visit
            TargetActivity.saveVisitedAct(activityModel, 3, bizModel.getVisit().getOlCardId());
            // Redraws the rows so they reflect the visited state just saved.
            mDrawerAdapter.notifyDataSetChanged();
        }
    }

    private static View addDrawerHeader(final ToolbarActivity activity, final VisitNavigationAdapter mDrawerAdapter, DrawerViewModel drawerVM) {
        View headerView = ((LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_navigation_header, null);
        headerView.findViewById(R.id.navigation_save_visit).setOnClickListener(v -> {
            // The checks run in order: draft questionnaires, then the completion confirmations,
            // then the save. Each check returns true when it has shown a dialog, and that dialog
            // then continues the flow.
            if (!draftQuestionnaireWarning(activity, mDrawerAdapter, drawerVM)) {
                if (!finalSaveWarning(activity, mDrawerAdapter, drawerVM)) {
                    saveVisit(activity, mDrawerAdapter, false, drawerVM);
                }
            }
        });

        TextView saveVisitAsDraft = headerView.findViewById(R.id.navigation_save_visit_as_draft);

        // The draft-save button is shown and wired only when saving as a draft is enabled.
        if (new SimpleVisitAsDraft().saveAsDraftEnabled()){
            saveVisitAsDraft.setVisibility(View.VISIBLE);
            saveVisitAsDraft.setOnClickListener(v -> checkSaveVisitAsDraft(activity, mDrawerAdapter, true, drawerVM));
        } else {
            saveVisitAsDraft.setVisibility(View.GONE);
        }

        return headerView;
    }

    private static void checkSaveVisitAsDraft(final ToolbarActivity activity, final VisitNavigationAdapter mDrawerAdapter,
                                              boolean isSaveAsDraft, DrawerViewModel drawerVM) {
        ((OnNavigationDrawerListener) activity).onCloseNavigationPanel();
        BizModel bizModel = BizModel.getActive();
        long cardId = bizModel.getVisit().getOlCardId();

        // The unsaved Trax session check is skipped when editing a visit, while photo-report
        // sessions block a draft save in either case. A blocked save shows only a message and
        // saves nothing.
        if (!bizModel.isEditVisit() && DbTraxHelper.hasUnsavedTraxSession(cardId)) {
            MessageDialog dialog = MessageDialog.newInstance(R.string.label_daily_report_trax_session_exists_draft);
            dialog.show(activity.getSupportFragmentManager(), "trax_dialog");
        } else if (DbPhotoReportContentHelper.hasPhotoReportSessions(cardId)) {
            MessageDialog dialog = MessageDialog.newInstance(R.string.label_photo_report_session_exists_draft);
            dialog.show(activity.getSupportFragmentManager(), "photo_report_dialog");
        } else {
            saveVisit(activity, mDrawerAdapter, isSaveAsDraft, drawerVM);
        }
    }

    private static void saveVisit(final ToolbarActivity activity, final VisitNavigationAdapter mDrawerAdapter,
                                  boolean isSaveAsDraft, DrawerViewModel drawerVM) {
        // TargetActivity saves the visit itself. Other hosts store the save type and select the
        // visit row, which sends them back through onActivitySelected, with its cabin and rule
        // gates, to startSelectedActivity.
        if (activity instanceof TargetActivity) {
            ((TargetActivity) activity).performSaveVisit(isSaveAsDraft, isSaveAsDraft);
        } else {
            drawerVM.setSaveVisitType(isSaveAsDraft ? SAVE_VISIT_AS_DRAFT : SAVE_VISIT);
            onActivitySelected(activity, mDrawerAdapter, VISIT_ACTIVITY_INDEX, drawerVM);
        }
    }

    private static void startVisitContent(final ToolbarActivity activity) {
        // Hosts that do not implement StartContentListener get only a "No access" toast. A
        // BizActivity host finishes after handing over the card ID.
        if (activity instanceof StartContentListener) {
            ((StartContentListener) activity).onStartContent(BizModel.getActive().getVisit().getOlCardId());
            if (activity instanceof BizActivity) {
                activity.finish();
            }
        } else {
            Toast.makeText(activity, "No access", Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean draftQuestionnaireWarning(final ToolbarActivity activity, final VisitNavigationAdapter mDrawerAdapter, DrawerViewModel drawerVM) {
        long cardId = BizModel.getActive().getVisit().getOlCardId();
        String activityWithDraftQR = DbQResponses.hasDraftQuestionnaire(cardId);
        // before saving the visit check whether draft responses have a photo report session
        boolean hasRelatedPhotoReportSessions = DbPhotoReportContentHelper.hasDraftResponsesWithPhotoReportSession(cardId);

        // Any value other than "not_found" is taken as the activity that holds draft questionnaire
        // responses, and the warning is shown.
        if (!activityWithDraftQR.equals("not_found")) {
            ((OnNavigationDrawerListener) activity).onCloseNavigationPanel();
            DraftQRWarningDialog.getInstance(mDrawerAdapter, drawerVM, activityWithDraftQR, hasRelatedPhotoReportSessions)
                    .show(activity.getSupportFragmentManager() , null);
        }
        return !activityWithDraftQR.equals("not_found");
    }

    private static boolean finalSaveWarning(final ToolbarActivity activity, final VisitNavigationAdapter mDrawerAdapter, DrawerViewModel drawerVM) {
        // When confirmation of visit completion is on, only that dialog shows now, and its yes
        // button runs the deny-edit check next. When it is off, the deny-edit check runs at once.
        if (UserPrefs.getObj().CONFIRMATION_OF_VISIT_COMPLETING.get()) {
            FinalSaveWarningDialog.getInstance(mDrawerAdapter, drawerVM)
                    .show(activity.getSupportFragmentManager() , null);
        } else {
            return finalSaveWarning2(activity, mDrawerAdapter, drawerVM);
        }
        return true;
    }

    private static boolean finalSaveWarning2(final ToolbarActivity activity, final VisitNavigationAdapter mDrawerAdapter, DrawerViewModel drawerVM) {
        // Returns false only when no dialog was shown, which tells the caller to save directly.
        if (UserPrefs.getObj().DENY_ACCESS_TO_EDIT_SAVED_VISITS.get()) {
            FinalSaveWarningDialog2.getInstance(mDrawerAdapter, drawerVM)
                    .show(activity.getSupportFragmentManager() , null);
            return true;
        }
        return false;
    }

    /**
     * Last warning before a save for users who may not edit saved visits. Finalize saves without
     * further checks. The adapter and ViewModel sit in static fields set by the private
     * constructor, so every instance shares the values from the most recent getInstance call.
     */
    public static class FinalSaveWarningDialog2 extends DialogFragment {

        public static FinalSaveWarningDialog2 getInstance(VisitNavigationAdapter mDrawerAdapter, DrawerViewModel drawerVM) {
            return new FinalSaveWarningDialog2(mDrawerAdapter, drawerVM);
        }

        private FinalSaveWarningDialog2(final VisitNavigationAdapter adapter, DrawerViewModel drawerVM) {
            mAdapter = adapter;
            mViewModel = drawerVM;
        }

        private static VisitNavigationAdapter mAdapter;
        private static DrawerViewModel mViewModel;

        public FinalSaveWarningDialog2() { }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.target_activity_finalize_visit_title)
                    .setMessage(R.string.target_activity_finalize_visit_msg)
                    .setNegativeButton(R.string.target_activity_finalize_visit_dont_finalize, (dialog, which) -> {
                        dismiss();
                    })
                    .setPositiveButton(R.string.target_activity_finalize_visit_finalize, (dialog, which) -> {
                        final ToolbarActivity requiredActivity = (ToolbarActivity) requireActivity();
                        saveVisit(requiredActivity, mAdapter, false, mViewModel);
                    }).create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            // The AlertDialog runs a button's listener before dismissing, so the listeners still
            // see these fields before they are cleared here.
            mAdapter = null;
            mViewModel = null;
            super.onDismiss(dialog);
        }
    }

    /**
     * Completion confirmation. Yes runs the deny-edit check, which may show
     * FinalSaveWarningDialog2 instead of saving straight away.
     */
    public static class FinalSaveWarningDialog extends DialogFragment {

        public static FinalSaveWarningDialog getInstance(VisitNavigationAdapter mDrawerAdapter, DrawerViewModel drawerVM) {
            return new FinalSaveWarningDialog(mDrawerAdapter, drawerVM);
        }

        public FinalSaveWarningDialog() { }

        private FinalSaveWarningDialog(final VisitNavigationAdapter adapter, DrawerViewModel drawerVM) {
            mAdapter = adapter;
            mViewModel = drawerVM;
        }

        private static VisitNavigationAdapter mAdapter;
        private static DrawerViewModel mViewModel;

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.target_activity_finalize_visit_title2)
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                        dismiss();
                    })
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        final ToolbarActivity requiredActivity = (ToolbarActivity) requireActivity();
                        if (!finalSaveWarning2(requiredActivity, mAdapter, mViewModel)) {
                            saveVisit(requiredActivity, mAdapter, false, mViewModel);
                        }
                    }).create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            mAdapter = null;
            mViewModel = null;
            super.onDismiss(dialog);
        }
    }

    /**
     * Warns that an activity still has draft questionnaire responses. It offers to jump to that
     * activity and, when none of the drafts has a photo-report session, to save anyway.
     */
    public static class DraftQRWarningDialog extends DialogFragment {

        private static DraftQRWarningDialog getInstance(VisitNavigationAdapter mDrawerAdapter,DrawerViewModel drawerVM,
                                                        String activityWithDrafts, boolean hasRelatedSession) {
            return new DraftQRWarningDialog(mDrawerAdapter, drawerVM, activityWithDrafts, hasRelatedSession);
        }

        private DraftQRWarningDialog(final VisitNavigationAdapter adapter, DrawerViewModel drawerVM,
                                    String activityWithQR,
                                    boolean hasPhotoReports) {
            mAdapter = adapter;
            mActivityWithDrafts = activityWithQR;
            mHasDraftResponsesWithPhotoReportSession = hasPhotoReports;
            mViewModel = drawerVM;
        }

        private static String mActivityWithDrafts;
        private static boolean mHasDraftResponsesWithPhotoReportSession;
        private static VisitNavigationAdapter mAdapter;
        private static DrawerViewModel mViewModel;

        public DraftQRWarningDialog(){}

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_warning_title)
                    .setMessage(R.string.activity_dialog_questionnaire_draft)
                    .setNegativeButton(R.string.activity_dialog_goto, (dialog, which) -> {
                        // Position 0 is the visit row, so counting starts at 1 and grows only for
                        // activities marked available that come before the match. For example,
                        // with A (available), B (unavailable) and C (available), a draft in C
                        // gives position 2.
                        int child = 1;
                        for (BizNavigator.ActivityModel bizActivity : mActivityList) {
                            if(bizActivity.getActivityId().equals(mActivityWithDrafts)) {
                                onActivitySelected((ToolbarActivity) requireActivity(), mAdapter, child, mViewModel);
                                break;
                            }
                            if (bizActivity.isActivityAvailable() ){
                                child = child+1;
                            }
                        }
                    });

            // When a draft response has a photo-report session, no save button is offered, only
            // the jump.
            if (!mHasDraftResponsesWithPhotoReportSession) {
                builder.setPositiveButton(R.string.target_activity_menu_save_visit, (dialog, which) -> {
                    final ToolbarActivity requiredActivity = (ToolbarActivity) requireActivity();
                    // Runs the completion warnings. A true result means a dialog now owns the
                    // flow, so nothing else is done here.
                    if (!finalSaveWarning(requiredActivity, mAdapter, mViewModel)) {
                        // A TargetActivity selects the visit row first; other hosts select it
                        // within the save.
                        if (requiredActivity instanceof TargetActivity) {
                            onActivitySelected(requiredActivity, mAdapter, VISIT_ACTIVITY_INDEX, mViewModel);
                        }
                        saveVisit(requiredActivity, mAdapter, false, mViewModel);
                    }
                });
            }
            return builder.create();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            mAdapter = null;
            mViewModel = null;
            super.onDismiss(dialog);
        }
    }

    /**
     * Callback for a deferred row start. initOnCheckRulesListener's version starts the row on true
     * and clears the pending save type on false.
     */
    public interface OnCheckRulesListener {
        void onCheckRulesFinished(boolean isOk);
    }
}
