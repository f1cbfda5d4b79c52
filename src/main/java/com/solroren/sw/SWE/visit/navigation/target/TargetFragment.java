/*
 * Shows the activities of the current visit as a list, with a distance marker between the device
 * position and the outlet, and hands clicks on an activity or on one of its check rules to the
 * host TargetActivity. The fragment reads the visit mode and outlet id from the host's intent in
 * onAttach, builds the inner Adapter in onActivityCreated and hands the adapter's
 * available-activity list to a DrawerViewModel scoped to the host. The Adapter keeps three lists
 * (all, available, incomplete) and a per-activity widget state map, and mViewMode picks which list
 * is shown. Ignored rule ids are kept in the L_IGNORED_RULES preference and in
 * savedIgnoredRulesIds, and are carried across state saves.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.CabinHelper;
import com.solroren.sw.SWE.visit.avtivity_state.ActivityStateUtils;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerUtil;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerViewModel;
import com.solroren.sw.SWE.visit.navigation.biz.ViewModelFactory;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.DbActivityCheckRule.CheckRuleModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TargetFragment extends ToolbarFragment {
    /**
     * The default view mode equals VIEW_MODE_AVAILABLE, so a fresh fragment shows only available
     * activities; the three VIEW_MODE values are the cases that Adapter.getItem and getItemCount
     * switch on.
     */
    public static final int VIEW_MODE_DEFAULT = 1;
    public static final int VIEW_MODE_ALL = 0;
    public static final int VIEW_MODE_AVAILABLE = 1;
    public static final int VIEW_MODE_INCOMPLETE = 2;
    private static final String KEY_VIEW_MODE = "KEY_VIEW_MODE";
    private static final String IGNORED_RULES = "IGNORED_RULES";
    /**
     * Distances below this many meters are printed in whole meters, larger ones in kilometers with
     * one decimal; see getOutletDistance.
     */
    private static final int TEN_KILOMETERS = 10000;
    private static final int METERS_PER_ONE_KILOMETER = 1000;

    private int mVisitMode;
    private long mOutletId;
    /**
     * Held weakly; every use calls get() and expects the host TargetActivity set in onAttach to
     * still be there.
     */
    private WeakReference<TargetActivity> mTargetActivity;
    private int mViewMode = VIEW_MODE_DEFAULT;

    private Adapter mAdapter;
    private TextView mGpsMarker;
    private ImageView mGpsMarkerNoCoordinates;

    private DrawerViewModel viewModel;

    /**
     * Ids of rules ignored on this screen; onRuleIgnoreClick appends to it, and
     * onSaveInstanceState merges it into the saved bundle so onCreateView gets it back after
     * recreation.
     */
    private ArrayList<String> savedIgnoredRulesIds;

    private CabinHelper mCabinHelper = CabinHelper.get();

    // Unregisters itself after the first report and shows the dialog on a mock location
    private final GeofenceHelper.MockLocationCallback mStartVisitMockLocationUpdate = (helper, isMockLocation) -> {
        CoordinatesService.apply(s -> s.unregisterMockLocationCallback(this.mStartVisitMockLocationUpdate));
        if (isMockLocation) {
            MockLocationDialog.showMockLocationDialog(this);
        }
    };

    public TargetFragment() {
        // Turns off the shared toolbar menu of the ToolbarFragment base; the toolbar view itself
        // is hidden in onCreateView.
        mShowCommonMenuToolbar = false;
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Visit.getName();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a TargetActivity, and both extras are read from
        // getExtras() directly, so the intent must carry them.
        mTargetActivity = new WeakReference<>((TargetActivity) activity);
        mVisitMode = mTargetActivity.get().getIntent().getExtras().getInt("KEY_VISIT_MODE");
        mOutletId = mTargetActivity.get().getIntent().getExtras().getLong("KEY_OUTLET_ID");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frame, Bundle savedInstanceState) {
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        // On recreation the view mode and the ignored-rule ids saved by onSaveInstanceState are
        // restored; the mock-location check runs only on a first creation, so it is not repeated
        // after a restore.
        if (savedInstanceState != null) {
            mViewMode = savedInstanceState.getInt(KEY_VIEW_MODE);
            savedIgnoredRulesIds = savedInstanceState.getStringArrayList(IGNORED_RULES);

            // The restored ignored-rule ids are merged into the stored preference list, so an id
            // that is already stored is not added again.
            List<String> ignoredRules = Preferences.getObj().L_IGNORED_RULES.get();
            for (String ruleId : savedIgnoredRulesIds) {
                if (!ignoredRules.contains(ruleId)) {
                    ignoredRules.add(ruleId);
                }
            }

            // Writing the merged list back keeps the preference in step with the restored ids, so
            // includeIgnoredRuleList in the adapter marks them on bind.
            Preferences.getObj().L_IGNORED_RULES.set(ignoredRules);
        } else {
            // On a fresh start the ids ignored so far are taken from the preference.
            savedIgnoredRulesIds = (ArrayList<String>) Preferences.getObj().L_IGNORED_RULES.get();

            boolean isVisitMockLocation = MockLocationDialog.hasVisitFakeCoordinates(BizModel.getActive().getVisit().getOlCardId()) == 1;

            // With enforcement not equal to 1, no quick order and the visit already flagged for
            // fake coordinates, the dialog is shown at once; otherwise, only when enforcement is
            // exactly 0, a one-shot callback is registered so a later mock report shows it. For
            // example enforcement 0 on a quick-order visit takes the second branch, while
            // enforcement 1 takes neither.
            if (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 1
                    && !QuickOrderHelper.currentVisitIsQuickOrder()
                    && isVisitMockLocation) {
                MockLocationDialog.showMockLocationDialog(this);
            } else if (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 0) {
                CoordinatesService.apply(s ->
                        s.registerMockLocationCallback(mStartVisitMockLocationUpdate));
            }
        }

        // The layout is inflated without a parent and then added to the frame supplied by the base
        // class.
        View view = inflater.inflate(R.layout.frg_target, null);
        frame.addView(view);

        mGpsMarker = view.findViewById(R.id.frg_target_gps_marker);
        mGpsMarkerNoCoordinates = view.findViewById(R.id.frg_target_gps_marker_no_coordinates);

        RecyclerView recyclerView = view.findViewById(R.id.frg_target_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells RecyclerView that item changes do not alter its own size.
        recyclerView.setHasFixedSize(true);

        // The cabin helper is prepared here for the outlet from the intent and again in onResume;
        // onActivityClick reads its freezer counts.
        mCabinHelper.init(getContext(), mOutletId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Optional-activity handling is on only for new or restored visits, and ordered visiting
        // follows the USE_ORDERED_VISIT preference; the saved bundle lets the adapter restore its
        // card id and last selection.
        mAdapter = new Adapter(
                mTargetActivity.get().getActivityList(),
                mVisitMode == BizVisit.VISIT_MODE_NEW || mVisitMode == BizVisit.VISIT_MODE_RESTORE,
                UserPrefs.getObj().USE_ORDERED_VISIT.get() == 1,
                savedInstanceState);

        ((RecyclerView) getView().findViewById(R.id.frg_target_list)).setAdapter(mAdapter);
        super.onActivityCreated(savedInstanceState);

        final ViewModelFactory factory = new ViewModelFactory();
        // The view model is scoped to the host activity, so other fragments of that activity get
        // the same instance.
        viewModel = new ViewModelProvider(getToolbarActivity(), factory).get(DrawerViewModel.class);
        viewModel.setActivityAvailableList(mAdapter.getActivityAvailableList());
    }

    /**
     * Kept as a field so the same Runnable instance goes to observe in onResume and to unobserve
     * in onPause.
     */
    private final Runnable mCoordinatesUpdate = this::onChanged;

    private void onChanged() {
        // refresh the marker after a short delay
        Handler h = new Handler();
        // The marker is redrawn 500 ms after an outlet-coordinate notification with the
        // no-coordinates icon allowed; the Handler uses the looper of the calling thread.
        h.postDelayed(() -> setGpsMarker(true), 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_VIEW_MODE, mViewMode);

        // The ids ignored in this session are merged into the preference list without duplicates
        // and a copy is saved; for example preference [a] and session [a, b] save [a, b]. The
        // preference itself is not set here.
        ArrayList<String> ignoredRules = (ArrayList<String>) Preferences.getObj().L_IGNORED_RULES.get();
        for (String ruleId : savedIgnoredRulesIds) {
            if (!ignoredRules.contains(ruleId)) {
                ignoredRules.add(ruleId);
            }
        }

        outState.putStringArrayList(IGNORED_RULES, new ArrayList<>(ignoredRules));
        // The adapter adds its own card id and last selection to the same bundle.
        mAdapter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The marker is drawn only when the model has a visit; the no-coordinates icon is allowed
        // only when checkPreviousGPS finds usable stored coordinates.
        BizVisit visit = mTargetActivity.get().getBizModel().getVisit();
        if (visit != null)
            setGpsMarker(checkPreviousGPS());

        // Paired with the unobserve in onPause, so coordinate updates redraw the marker only while
        // the fragment is resumed.
        Notifier.OUTLET_COORD.observe(mCoordinatesUpdate);

        // A pending save type of 2 sets the checked drawer position to -1; any other type, or
        // none, sets it to 0.
        viewModel.getCurrentCheckedPosition().setValue(
                viewModel.getSaveVisitType() != null && viewModel.getSaveVisitType() == 2
                        ? -1
                        : 0);

        // Closes the timing of the last tracked activity for this visit card when timing is on.
        if (mIsTimingEnabled && visit != null)
            TimingsController.setEndDateTimeForActivity(String.valueOf(visit.getOlCardId()), TimingsController.getLastActivityId());

        mCabinHelper.init(getContext(), mOutletId);
    }

    @Override
    public void onPause() {
        super.onPause();
        Notifier.OUTLET_COORD.unobserve(mCoordinatesUpdate);
    }

    @Override
    public void onDestroy() {
        // Removes the mock-location callback in case it was registered in onCreateView and never
        // fired.
        CoordinatesService.apply(s -> s.unregisterMockLocationCallback(mStartVisitMockLocationUpdate));
        super.onDestroy();
    }

    /**
     * In incomplete mode the incomplete list is rebuilt from the rule statuses; a command also
     * clears the ignored rules of incomplete activities and rebuilds again. The list is redrawn in
     * every case.
     */
    public void onCheckRuleFinish(boolean isCommand) {
        if (mViewMode == VIEW_MODE_INCOMPLETE) {
            mAdapter.updateState();
        }

        if (isCommand) {
            mAdapter.clearIgnoredRules();
            mAdapter.updateState();
        }
        update();
    }

    public void saveVisitOnCommand() {
        // The pending type is cleared before saving, so a repeated call without a new type does
        // nothing; type 2 passes true for both flags of performSaveVisit, any other type passes
        // false.
        Integer saveVisitType = viewModel.getSaveVisitType();
        if (saveVisitType != null) {
            viewModel.setSaveVisitType(null);
            final boolean isMockCoordinate = saveVisitType == 2;
            ((TargetActivity) getActivity()).performSaveVisit(isMockCoordinate, isMockCoordinate);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The text joins the two distances from DataProxy: with (850, 12500) it reads 850 plus the
     * meters symbol, then " / " and 12.5 plus the kilometers symbol; with only the second it
     * starts with "/ "; with neither it stays "----".
     */
    public void setGpsMarker(boolean allowDrawNoCoordinatesIcon) {
        TargetActivity targetActivity = mTargetActivity.get();

        //get distance between cur position and designed coordinates
        long visitId = targetActivity.getBizModel().getVisit().getOlCardId();
        long outletId = targetActivity.getBizModel().getVisit().getOutletId();
        Pair<Integer, Integer> distance = DataProxy.getVisitDistances(visitId, outletId);
        String marker = "----";
        if (distance != null && (distance.first != null || distance.second != null)) {
            marker = "";
            if (distance.first != null)
                marker += getOutletDistance(targetActivity, distance.first);
            if (distance.second != null) {
                marker += String.format("%s/ %s", distance.first != null ? " " : "", getOutletDistance(targetActivity, distance.second));
            }
        }

        //Show the distance text or the no-coordinates icon
        if (!DataProxy.isCoordinatesAvailable(outletId) && allowDrawNoCoordinatesIcon) {
            // The icon replaces the text only when the outlet has no coordinates and the caller
            // allows it; otherwise the text is shown, even when it is "----".
            mGpsMarker.setVisibility(View.GONE);
            mGpsMarkerNoCoordinates.setVisibility(View.VISIBLE);
        } else {
            mGpsMarker.setText(marker);
            mGpsMarker.setVisibility(View.VISIBLE);
            mGpsMarkerNoCoordinates.setVisibility(View.GONE);
        }
    }

    private String getOutletDistance(TargetActivity targetActivity, long data) {
        // Locale.US keeps a dot as the decimal separator; 9999 gives 9999 meters and 12500 gives
        // 12.5 kilometers.
        return data < TEN_KILOMETERS ? String.format(Locale.US, "%d%s", data, targetActivity.getString(R.string.symbol_meters)) : String.format(Locale.US, "%.1f%s", ((float) data) / METERS_PER_ONE_KILOMETER, targetActivity.getString(R.string.symbol_kilometers));
    }

    private boolean checkPreviousGPS() {
        // True only when the visit card has a stored record with both latitude and longitude set
        // and the pair is not exactly (85.0, -15.0).
        OutletCoordinates OLCoordinates = OutletCardGPSDBUnit.getRecordByOlCardId(mTargetActivity.get().getBizModel().getVisit().getOlCardId(), true);
        return OLCoordinates != null && OLCoordinates.mLatitude != null && OLCoordinates.mLongitude != null
                && !(OLCoordinates.mLatitude == 85.0 && OLCoordinates.mLongitude == -15.0);
    }

    /**
     * The ignored rules are cleared on the incomplete list built for the previous mode, before
     * updateState rebuilds that list.
     */
    public void onViewModeChange(int viewMode) {
        mViewMode = viewMode;
        mAdapter.clearIgnoredRules();
        mAdapter.updateState();
        update();
    }

    public void update() {
        // Redraws the whole list from the list of the current view mode.
        mAdapter.notifyDataSetChanged();
    }

    public void unlockActivity() {
        // Unlocks the next waiting activity only if the last selected item is the last enabled
        // one; see Adapter.unlockNextActivity.
        mAdapter.unlockNextActivity();
    }

    public void setLastSelectedPosition(BizNavigator.ActivityModel model) {
        mAdapter.setLastSelectedPosition(model);
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    public static class RuleDescriptionDialog extends DialogFragment {
        /**
         * The description travels in the arguments bundle so the dialog can rebuild its message
         * after recreation.
         */
        public static RuleDescriptionDialog newInstance(String description) {

            Bundle args = new Bundle();
            args.putString("description", description);

            RuleDescriptionDialog fragment = new RuleDescriptionDialog();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String description = getArguments().getString("description");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(description);

            return builder.create();
        }
    }

    /**
     * The host activity must implement this; the adapter casts getActivity() to it on activity and
     * rule clicks.
     */
    public interface OnActivitySelectedListener {
        void onActivitySelected(BizNavigator.ActivityModel activity);

        void onActivitySelected(BizNavigator.ActivityModel activity, String recommendedRuleId);

        void onActivitySelected(BizNavigator.ActivityModel activity, int position, String ruleIndex);
    }

    public interface OnTargetUpdateListener {
        void onTargetUpdate();
    }

    /**
     * Keeps the activities and their enabled, alert and expanded flags in mItemState, keyed by
     * activity id. Positions from getItem, indexOf and the view tags are positions in the list
     * chosen by the fragment's mViewMode.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> implements TargetItemWidget.OnTargetItemClickListener {

        private final static String KEY_ADAPTER_OL_CARD_ID = "KEY_ADAPTER_OL_CARD_ID";
        private final static String KEY_ADAPTER_LAST_SELECTED = "KEY_ADAPTER_LAST_SELECTED";

        private List<BizNavigator.ActivityModel> mActivityAllList = new ArrayList<>();
        private List<BizNavigator.ActivityModel> mActivityAvailableList = new ArrayList<>();
        private List<BizNavigator.ActivityModel> mActivityIncompleteList = new ArrayList<>();
        private long mOlCardId;
        private boolean mUseOption;
        private boolean mUseOrderedVisit;
        private boolean mIsQuickOrder;
        private HashMap<String, TargetItemWidget.State> mItemState;
        /**
         * -5 matches no index that indexOf can return (-1 or more), so nothing counts as selected
         * until a click or a restored bundle sets it.
         */
        private int mLastSelected = -5;

        public Adapter(List<BizNavigator.ActivityModel> activityList, boolean useOptional, boolean useOrderedVisit,
                       Bundle state) {

            mUseOption = useOptional;
            mUseOrderedVisit = useOrderedVisit;
            mIsQuickOrder = QuickOrderHelper.currentVisitIsQuickOrder();

            // mOlCardId must be set before setActivityList, which uses it for the ordering check;
            // checkAvailableActivitiesList then needs the filled lists to create the mItemState
            // entries.
            if (state != null) {
                mOlCardId = state.getLong(KEY_ADAPTER_OL_CARD_ID);
                mLastSelected = state.getInt(KEY_ADAPTER_LAST_SELECTED);
            } else {
                mOlCardId = mTargetActivity.get().getBizModel().getVisit().getOlCardId();
            }
            mItemState = new HashMap<>(activityList.size());
            setActivityList(activityList);
            checkAvailableActivitiesList();
        }

        private boolean isActivityVisited(String visitedActivityString, String currentModelActivityId) {
            // Splits the comma-separated preference and looks for an exact match; "a,b" with "b"
            // is true, with "bb" false.
            String[] list = visitedActivityString.split(",");
            if (list.length == 1) {
                return list[0].equals(currentModelActivityId);
            } else {
                for (String activityId : list) {
                    if (activityId.equals(currentModelActivityId)) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * With both options on, a waiting activity in state 2 moves to state 3 if its id appears
         * in the visited-activity preference; otherwise every activity is set to 3. A fresh State
         * is stored for each activity, enabled only when it is available and in state 3.
         */
        private void checkAvailableActivitiesList() {
            String visitedActivityString = Preferences.getObj().S_VISITED_ACTIVITY.get();
            boolean nextActivityUnbloked = false;

            for (int i = 0, size = mActivityAllList.size(); i < size; i++) {
                BizNavigator.ActivityModel model = mActivityAllList.get(i);

                if (mUseOption && mUseOrderedVisit){
                    if (model.getVisitState() == 2){
                        if(isActivityVisited(visitedActivityString, model.getActivityId()))
                            model.setVisitState(3);
                        else
                            model.setVisitState(2);

                        //check if it need to unbloked activity or not
                        if (model.getVisitState() == 2 && mLastSelected == mActivityAvailableList.indexOf(model) - 1) {
                            // The flag is set by a still-waiting activity directly after the last
                            // selected one in the available list, e.g. mLastSelected 1 and the
                            // model at available index 2; a model missing from that list gives -1
                            // - 1 = -2.
                            nextActivityUnbloked = true;
                        }
                    }
                } else {
                    model.setVisitState(3);
                }

                boolean isEnabled = model.isActivityAvailable() && model.getVisitState() == 3;
                mItemState.put(model.getActivityId(), new TargetItemWidget.State(isEnabled));
            }
            // updateActivityState enables the first waiting item of the current view, not
            // necessarily the one that set the flag.
            if (nextActivityUnbloked) {
                updateActivityState();
            }
        }

        /**
         * An activity whose id contains "Ordering" is marked unavailable when no order is
         * available for the card id. Among available activities only the first gets state 3 and
         * the rest get 2, so in ordered mode they unlock one at a time; unavailable ones stay out
         * of the available list.
         */
        private void setActivityList(List<BizNavigator.ActivityModel> activityList) {
            mActivityAllList.clear();
            mActivityAvailableList.clear();
            mActivityIncompleteList.clear();

            mActivityAllList.addAll(activityList);

            TargetActivity activity = mTargetActivity.get();
            boolean blockNextActivity = true;
            for (BizNavigator.ActivityModel activityModel : mActivityAllList) {
                if (activityModel.getActivityId().contains("Ordering") && activity != null) {
                    String outletId = String.valueOf(mOlCardId);
                    if (!DbTarget.isOrderAvailable(outletId)) {
                        activityModel.setActivityAvailability(false);
                    }
                }

                if (activityModel.isActivityAvailable()) {
                    if (blockNextActivity) {
                        activityModel.setVisitState(3);
                        blockNextActivity = false;
                    } else {
                        activityModel.setVisitState(2);
                    }
                    mActivityAvailableList.add(activityModel);
                }
            }
        }

        /**
         * Rebuilds the incomplete list from the available list: a rule with checkStatus 1 makes
         * its activity incomplete and expands its rule container, and an obligatory one also
         * raises the alert. Each available activity needs an mItemState entry and a non-null rule
         * list here.
         */
        private void updateState() {
            mActivityIncompleteList.clear();
            for (BizNavigator.ActivityModel activityModel : mActivityAvailableList) {
                boolean hasIncompleteRule = false;
                boolean hasAlert = false;
                List<CheckRuleModel> ruleList = activityModel.getRuleList();
                for (CheckRuleModel model : ruleList) {
                    if (model.checkStatus == 1) {
                        if (model.isObligatory == 1) hasAlert = true;
                        hasIncompleteRule = true;
                    }
                }
                if (hasIncompleteRule) {
                    mActivityIncompleteList.add(activityModel);
                }
                mItemState.get(activityModel.getActivityId()).setIsRuleContainerExpand(hasIncompleteRule);
                mItemState.get(activityModel.getActivityId()).setAlert(hasAlert);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(new TargetItemWidget(parent.getContext()));
        }

        /**
         * Unknown modes throw here, while getItemCount returns 0 for them, so such a mode shows an
         * empty list without reaching this.
         */
        private BizNavigator.ActivityModel getItem(int position) {
            BizNavigator.ActivityModel model;
            switch (mViewMode) {
                case VIEW_MODE_ALL:
                    model = mActivityAllList.get(position);
                    break;
                case VIEW_MODE_AVAILABLE:
                    model = mActivityAvailableList.get(position);
                    break;
                case VIEW_MODE_INCOMPLETE:
                    model = mActivityIncompleteList.get(position);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown viewMode");
            }
            return model;
        }

        /**
         * Scans the current view in order and returns the first activity still in state 2, or
         * null.
         */
        private BizNavigator.ActivityModel getNextWaitActivity() {
            BizNavigator.ActivityModel activityModel;
            for (int i = 0; i < getItemCount(); i++) {
                activityModel = getItem(i);
                if (activityModel.getVisitState() == 2) {
                    return activityModel;
                }
            }
            return null;
        }

        public int indexOf(BizNavigator.ActivityModel activityModel) {
            for (int i = 0; i < getItemCount(); i++) {
                if (activityModel.equals(getItem(i)))
                    return i;
            }
            return -1;
        }

        /**
         * Position of the last state-3 activity in the current view, or -1 if none;
         * isLastSelectedPosition compares it with mLastSelected.
         */
        private int getLastAvailableActivityIndex() {
            int index = -1;
            BizNavigator.ActivityModel activityModel;
            for (int i = 0; i < getItemCount(); i++) {
                activityModel = getItem(i);
                if (activityModel.getVisitState() == 3) {
                    index = i;
                }
            }
            return index;
        }

        private void clearIgnoredRules() {
            if (mActivityIncompleteList != null && !mActivityIncompleteList.isEmpty()) {
                for (BizNavigator.ActivityModel model : mActivityIncompleteList) {
                    model.clearIgnoredRules();
                }
            }
        }

        private void includeIgnoredRuleList(List<CheckRuleModel> ruleModelList){
            // Marks each rule whose id is in the ignored-rule preference; flags are only set here,
            // never cleared.
            if (!Preferences.getObj().L_IGNORED_RULES.get().isEmpty()){
                for (CheckRuleModel ruleModel : ruleModelList){
                    for (String ruleId : Preferences.getObj().L_IGNORED_RULES.get()){
                        if (ruleModel.ruleId.equals(ruleId))
                            ruleModel.isIgnored = true;
                    }
                }
            }
        }

        private List<BizNavigator.ActivityModel> getActivityAvailableList() {
            return mActivityAvailableList;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            BizNavigator.ActivityModel activityModel = getItem(position);
            BizNavigator.Model model = activityModel.getModel();
            TargetItemWidget targetItemWidget = (TargetItemWidget) holder.itemView;
            if (model.title == null) {
                targetItemWidget.setTitle(model.titleRes);
            } else {
                targetItemWidget.setTitle(model.title);
            }

            // The state icon applies only with the B_MARS_MODE preference on, for available
            // activities outside a quick order: an edited visit that is not a draft shows the
            // green icon, any other gets the ActivityStateUtils icon for the outlet and activity.
            // Otherwise the model's own icon is used.
            int icon = Preferences.getObj().B_MARS_MODE.get() && activityModel.isActivityAvailable() && !mIsQuickOrder
                    ? mVisitMode == BizVisit.VISIT_MODE_EDIT && !DbBizVisit.isDraftVisit(mOlCardId)
                        ? R.drawable.icon_activity_green
                        : ActivityStateUtils.getActivityIcon(mOutletId, activityModel.getActivityId())
                    : model.iconRes;
            targetItemWidget.setIcon(icon);
            targetItemWidget.clearRule();

            List<CheckRuleModel> ruleList = activityModel.getRuleList();
            // Ignored flags are applied before the rules are added so the widget draws them as
            // ignored.
            includeIgnoredRuleList(ruleList);
            if (ruleList != null) {
                // Counts the rules with checkStatus 0 and passes the count to the widget.
                int numChecksRequired = 0;
                for (int i = 0; i < ruleList.size(); i++) {
                    CheckRuleModel ruleModel = ruleList.get(i);
                    targetItemWidget.addRule(i, ruleModel, true);
                    if (ruleModel.checkStatus == 0) {
                        numChecksRequired++;
                    }
                }
                targetItemWidget.updateViewState(numChecksRequired);
            }

            // The adapter position is stored as the tag; every click handler reads it back through
            // getItem, so it refers to the list of the current view mode.
            targetItemWidget.setTag(position);
            targetItemWidget.setTargetItemListener(this);

            TargetItemWidget.State state = mItemState.get(activityModel.getActivityId());

            // In ordered mode an item that reached state 3 after its State was built is enabled on
            // bind.
            if ((activityModel.getVisitState() == 3) && !state.isEnabled() && mUseOrderedVisit)
                state.setIsEnabled(true);

            targetItemWidget.updateViewState(state);
            targetItemWidget.setCommentAvailable(DbTarget.isCommantAvailable(activityModel.getActivityId()));
            // Unavailable items are hidden only in mode 1, the available view; other modes show
            // them.
            targetItemWidget.setVisibility(activityModel.isActivityAvailable() || mViewMode != 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            switch (mViewMode) {
                case VIEW_MODE_ALL:
                    count = mActivityAllList.size();
                    break;
                case VIEW_MODE_AVAILABLE:
                    count = mActivityAvailableList.size();
                    break;
                case VIEW_MODE_INCOMPLETE:
                    count = mActivityIncompleteList.size();
                    break;
            }
            return count;
        }

        @Override
        public void onActivityClick(View v) {
            BizNavigator.ActivityModel activity = getItem((int) v.getTag());
            String activityId = activity.getActivityId();

            // Remaining freezers for the toast, e.g. 5 in total and 3 done gives 2.
            int freezersLeft = mCabinHelper.getAllFreezersCount()-mCabinHelper.getDoneFreezersCount();
            if(mCabinHelper.needBlockCabinActivities() && mCabinHelper.isCabinActivity(activityId))
                Toast.makeText(getContext(), getContext().getResources()
                                .getString(R.string.msg_cabin_inventarization, freezersLeft),
                    Toast.LENGTH_LONG).show();
            else{
                DrawerUtil.addRecommendedRulesForCheck(activity, false);
                // The drawer position is the 1-based position of the activity in the available
                // list, not its adapter position.
                viewModel.getCurrentCheckedPosition().setValue(getItemPositionByPositionInList(activityId, mActivityAvailableList));
                mItemState.get(activity.getActivityId()).setAlert(false);
                ((OnActivitySelectedListener) getActivity()).onActivitySelected(activity);

                if (mUseOption) {
                    setLastSelectedPosition(activity);
                }
            }
        }

        private void setLastSelectedPosition(BizNavigator.ActivityModel activity) {
            // Stores the position in the current view, which isLastSelectedPosition and
            // checkAvailableActivitiesList compare against.
            mLastSelected = indexOf(activity);
        }

        private boolean isLastSelectedPosition() {
            int lastAvailableIndexPosition = getLastAvailableActivityIndex();
            return lastAvailableIndexPosition != -1 && mLastSelected == lastAvailableIndexPosition;
        }

        private void updateActivityState() {
            // Enables the first waiting item and redraws; does nothing when no item waits.
            BizNavigator.ActivityModel nextActivityModel = getNextWaitActivity();
            if (nextActivityModel != null) {
                nextActivityModel.setVisitState(3);
                mItemState.get(nextActivityModel.getActivityId()).setIsEnabled(true);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onCommentClick(View v) {
            CommentDialog.newInstance(getItem((int) v.getTag()).getActivityId())
                    .show(getFragmentManager(), "activity_comment");
        }

        @Override
        public void onRuleClick(View v, int position) {
            // Passes the rule position with a null rule index to the host and clears the item's
            // alert; like an activity click it records the last selection when options are on, but
            // without the cabin check or recommended rules.
            BizNavigator.ActivityModel activity = getItem((int) v.getTag());
            mItemState.get(activity.getActivityId()).setAlert(false);
            ((OnActivitySelectedListener) getActivity()).onActivitySelected(activity, position, null);
            if (mUseOption) {
                setLastSelectedPosition(activity);
            }
        }

        @Override
        public void onRuleDescriptionClick(View v, int position) {
            // The widget position indexes the activity's rule list directly, in the order addRule
            // used in onBindViewHolder.
            CheckRuleModel ruleModel = getItem((int) v.getTag()).getRuleList().get(position);
            RuleDescriptionDialog.newInstance(ruleModel.description)
                    .show(getFragmentManager(), "description_dialog");
        }

        @Override
        public void onRuleContainerClick(View v) {
            BizNavigator.ActivityModel activity = getItem((int) v.getTag());
            TargetItemWidget.State state = mItemState.get(activity.getActivityId());
            // Only the flag is toggled; the redraw applies it through updateViewState.
            state.setIsRuleContainerExpand(!state.isRuleContainerExpand());
            notifyDataSetChanged();
        }

        @Override
        public void onRuleIgnoreClick(View v, int position) {
            BizNavigator.ActivityModel activityModel = getItem((int) v.getTag());
            CheckRuleModel ruleModel = activityModel.getRuleList().get(position);
            // The label is greyed and the ignore icon hidden at once; then the rule is flagged,
            // its id added to savedIgnoredRulesIds so a state save keeps it, and recorded on the
            // model before the full redraw.
            LinearLayoutCompat rulesLayout = v.findViewById(R.id.frg_target_item_rule_container);

            View rule = rulesLayout.findViewById(R.id.frg_target_item_rule);
            TextView label = rule.findViewById(R.id.frg_target_item_rule_label);
            label.setTextColor(getContext().getResources().getColor(R.color.gray));

            View ruleIcon = rule.findViewById(R.id.frg_target_item_rule_ignore_icon);
            ruleIcon.setVisibility(View.GONE);
            ruleModel.isIgnored = true;
            savedIgnoredRulesIds.add(ruleModel.ruleId);
            activityModel.setIgnoredRule(ruleModel.ruleId);
            notifyDataSetChanged();
        }

        public void saveState(Bundle outState) {
            // Called from the fragment's onSaveInstanceState; the constructor reads both keys back
            // when given a bundle.
            outState.putLong(KEY_ADAPTER_OL_CARD_ID, mOlCardId);
            outState.putInt(KEY_ADAPTER_LAST_SELECTED, mLastSelected);
        }

        private void unlockNextActivity() {
            // Only new or restored visits unlock the next activity, and only when the last
            // selection is the last enabled item.
            if (mUseOption && isLastSelectedPosition()) {
                updateActivityState();
            }
        }

        /**
         * Returns the 1-based position of the last match, or 0 when the id is absent; for [a, b,
         * c] and b it returns 2.
         */
        private int getItemPositionByPositionInList(String activityId, List<BizNavigator.ActivityModel> list){
            int counter = 0;
            int position = 0;
            for (BizNavigator.ActivityModel model : list){
                counter++;
                if (model.getActivityId().equals(activityId)) {
                    position = counter;
                }
            }
            return position;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
