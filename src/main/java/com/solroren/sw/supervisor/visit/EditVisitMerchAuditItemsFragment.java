/*
 * Lets the user pick a group and one of its children (a visit date) from an expandable list, shows
 * the outlets found for that group id and date, and hands the whole outlet list back to the
 * calling activity. Groups come from DbVisitOutlets.getMerchListForOutlets. Outlets come from a
 * DbOutletsCmd that is re-queried in onChildChecked and onResume using the shared mMerchId and
 * mDate. Both panels are sized by hand from item counts times fixed dp row heights, and those
 * counts go into the saved state so the panels keep their size after recreation. The done action
 * packs every listed outlet, plus the date and id, into the result intent and finishes the
 * activity.
 */
package com.solroren.sw.supervisor.visit;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditChildModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.visit.adapter.EditMerchAuditExpandableListAdapter;
import com.solroren.sw.supervisor.visit.adapter.EditMerchAuditOutletsAdapter;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for create visit outlet
 */
public class EditVisitMerchAuditItemsFragment extends ToolbarFragment implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, View.OnClickListener,
        EditMerchAuditExpandableListAdapter.OnChildCheckedListener {
    /**
     * Result-intent keys that the done action fills: an id-to-name map, the list of
     * AuditOutletModel, the date and the group id.
     */
    public static final String EXTRAS_SELECTED_OUTLETS = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_OUTLETS";
    public static final String EXTRAS_SELECTED_AUDIT_TA_OUTLETS_LIST = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_AUDIT_TA_OUTLETS_LIST";
    public static final String EXTRAS_SELECTED_DATE = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_DATE";
    public static final String EXTRAS_SELECTED_MERCH = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_MERCH";
    /**
     * Despite the HIDE names, these two keys store the expanded flags, where true means the panel
     * is visible.
     */
    private static final String BUNDLE_HIDE_TP_LAYOUT = "EditVisitMerchAudititemsFragment.BUNDLE_HIDE_TP_LAYOUT";
    private static final String BUNDLE_HIDE_TT_LAYOUT = "EditVisitMerchAudititemsFragment.BUNDLE_HIDE_TT_LAYOUT";

    private static final String BUNDLE_SELECTED_CHILD_POSITION = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_CHILD_POSITION";
    private static final String BUNDLE_SELECTED_GROUP_POSITION = "EditVisitMerchAudititemsFragment.EXTRAS_SELECTED_GROUP_POSITION";

    private static final String BUNDLE_AUDIT_DATE = "EditVisitMerchAudititemsFragment.BUNDLE_AUDIT_DATE";
    private static final String BUNDLE_MERCH_ID = "EditVisitMerchAudititemsFragment.BUNDLE_MERCH_ID";

    /**
     * Returned by getFormUIID.
     */
    private static final String FORM_UUID = "{8938D091-DD37-4955-8927-D806B65355D0}";

    private static final String BUNDLE_PARENT_ITEM_NUMBER = "EditVisitMerchAuditItemsFragment.BUNDLE_PARENT_ITEM_NUMBER";
    private static final String BUNDLE_CHILD_ITEM_NUMBER = "EditVisitMerchAuditItemsFragment.BUNDLE_CHILD_ITEM_NUMBER";
    private static final String BUNDLE_OUTLET_ITEM_NUMBER = "EditVisitMerchAuditItemsFragment.BUNDLE_OUTLET_ITEM_NUMBER ";

    /**
     * Row heights in dp used to size the panels through dpToPx, so panel height equals row count
     * times row height.
     */
    private static final int PARENT_ITEM_HEIGHT = 60;
    private static final int CHILD_ITEM_HEIGHT = 50;
    private static final int OUTLET_ITEM_HEIGHT = 110;

    private EditMerchAuditOutletsAdapter mOutletListAdapter;
    private EditMerchAuditExpandableListAdapter mExpandableListAdapter;

    private LinearLayout mAgentsLayout;
    private LinearLayout mOutletLayout;

    private ImageView mAgentsExpandIcon;
    private ImageView mOutletExpandIcon;

    /**
     * Both panels start visible on a fresh fragment; on recreation the values come from the saved
     * bundle.
     */
    private boolean mIsAgentsExpanded = true;
    private boolean mIsOutletsExpanded = true;

    private DbVisitOutlets.DbOutletsCmd dbOutletsCmd;

    /**
     * Last child click, reapplied to the adapter in onResume and after every group click so the
     * highlight survives data refreshes.
     */
    private int mSelectedChildPosition;
    private int mSelectedGroupPosition;

    /**
     * Row counts used for panel heights. Zero means not yet computed: parentItemNumber is set on
     * the first group click and outletItemNumber on the first child check.
     */
    private int parentItemNumber = 0;
    private int childItemNumber = 0;
    private int outletItemNumber = 0;

    /**
     * Filled by onChildChecked. Until then they stay 0 and null, and those values reach both the
     * outlet query in onResume and the result intent.
     */
    private double mDate;
    private String mMerchId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        // On recreation, restores the fields written in onSaveInstanceState; on a fresh start the
        // field initializers stand.
        if (savedInstanceState != null) {
            parentItemNumber = savedInstanceState.getInt(BUNDLE_PARENT_ITEM_NUMBER);
            childItemNumber = savedInstanceState.getInt(BUNDLE_CHILD_ITEM_NUMBER);
            outletItemNumber = savedInstanceState.getInt(BUNDLE_OUTLET_ITEM_NUMBER);

            mSelectedChildPosition = savedInstanceState.getInt(BUNDLE_SELECTED_CHILD_POSITION);
            mSelectedGroupPosition = savedInstanceState.getInt(BUNDLE_SELECTED_GROUP_POSITION);
            mIsAgentsExpanded = savedInstanceState.getBoolean(BUNDLE_HIDE_TP_LAYOUT);
            mIsOutletsExpanded = savedInstanceState.getBoolean(BUNDLE_HIDE_TT_LAYOUT);
            mDate = savedInstanceState.getDouble(BUNDLE_AUDIT_DATE);
            mMerchId = savedInstanceState.getString(BUNDLE_MERCH_ID);
        }
        Logger.log(Event.OutletsForVisit, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.OutletsForVisit, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(getActivity().getResources().getString(R.string.svm_visit_title_outlet_for_visit));

        // Inflated without a parent and attached to the container as the last step of this method.
        View v = inflater.inflate(R.layout.frg_edit_visit_merch_audit_items, null);

        mAgentsLayout = (LinearLayout) v.findViewById(R.id.frg_edit_visit_outlet_layout_list_view_agents);
        mOutletLayout = (LinearLayout) v.findViewById(R.id.frg_edit_visit_outlet_layout_list_view_empty);

        v.findViewById(R.id.frg_edit_visit_outlet_header_tp_layout).setOnClickListener(this);
        v.findViewById(R.id.frg_edit_visit_outlet_header_tt_layout).setOnClickListener(this);

        mAgentsExpandIcon = (ImageView) v.findViewById(R.id.frg_edit_visit_outlet_expandable_tp_icon);
        mOutletExpandIcon = (ImageView) v.findViewById(R.id.frg_edit_visit_outlet_expandable_tt_icon);

        // TP
        List<EditMerchAuditGroupModel> mTerritoryPlans = DbVisitOutlets.getMerchListForOutlets();

        // Passing this registers onChildChecked as the adapter's checked callback.
        mExpandableListAdapter = new EditMerchAuditExpandableListAdapter(getActivity(), mTerritoryPlans, this);
        ExpandableListView mExpandableList = (ExpandableListView) v.findViewById(R.id.frg_edit_visit_outlet_agents_list_view);
        mExpandableList.setGroupIndicator(null);
        mExpandableList.setAdapter(mExpandableListAdapter);


        // Runs after setAdapter so the adapter can read back what it wrote into the same bundle in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mExpandableListAdapter.onRestoreInstanceState(savedInstanceState);
        }

        // Before any group click, only collapsed group rows are counted, e.g. 4 groups give
        // dpToPx(240). After a click, the saved counts are used, e.g. 4 groups and 3 visible
        // children give dpToPx(4*60 + 3*50) = dpToPx(390).
        if (parentItemNumber == 0) {
            mAgentsLayout.setLayoutParams(new LinearLayout.LayoutParams(mAgentsLayout.getLayoutParams().width, dpToPx(mExpandableListAdapter.getGroupCount() * PARENT_ITEM_HEIGHT)));
        } else {
            mAgentsLayout.setLayoutParams(new LinearLayout.LayoutParams(mAgentsLayout.getLayoutParams().width, dpToPx(parentItemNumber * PARENT_ITEM_HEIGHT +
                    childItemNumber * CHILD_ITEM_HEIGHT)));
        }

        // TT
        dbOutletsCmd = DbVisitOutlets.getOutlets(null);
        // The initial items are replaced in onResume once the query is updated with the current id
        // and date.
        mOutletListAdapter = new EditMerchAuditOutletsAdapter(getActivity(), dbOutletsCmd.getItems());
        ListViewEmpty mOutletListView = (ListViewEmpty) v.findViewById(R.id.frg_edit_visit_outlet_list_view_empty);
        mOutletListView.setAdapter(mOutletListAdapter);

        // A non-zero count exists only after a child was checked in an earlier instance. Otherwise
        // the panel keeps its layout height and the empty view gets icon 0.
        if (outletItemNumber != 0) {
            mOutletLayout.setLayoutParams(new LinearLayout.LayoutParams(mOutletLayout.getLayoutParams().width, dpToPx(outletItemNumber * 110)));
        } else {
            mOutletListView.setIcon(0);
        }

        mExpandableList.setOnChildClickListener(this);
        mExpandableList.setOnGroupClickListener(this);

        // Icons and visibility follow the restored flags, so a recreated screen shows the same
        // open or closed panels.
        mAgentsExpandIcon.setImageResource(mIsAgentsExpanded ? R.drawable.svm_ic_collapse_small : R.drawable.svm_ic_expand_small);
        mOutletExpandIcon.setImageResource(mIsOutletsExpanded ? R.drawable.svm_ic_collapse_small : R.drawable.svm_ic_expand_small);

        mAgentsLayout.setVisibility(mIsAgentsExpanded ? View.VISIBLE : View.GONE);
        mOutletLayout.setVisibility(mIsOutletsExpanded ? View.VISIBLE : View.GONE);

        container.addView(v);
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // A single done action, always shown in the toolbar.
        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.event_item_edit_menu_action_bar_done, 0, R.string.svm_done_label)
                        .setIcon(R.drawable._ic_ab_done),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.event_item_edit_menu_action_bar_done: {
                Logger.log(Event.OutletsForVisit, Activity.Save);
                Intent intent = new Intent();
                HashMap<String, String> mSelectedOutlets = new HashMap<>();
                List<DbMapOutlets.AuditOutletModel> mSelectedTTOutlets = new ArrayList<DbMapOutlets.AuditOutletModel>();

                // Every outlet currently in the adapter is returned, not a chosen subset. The map
                // is keyed by mOL_Id, so a repeated id keeps only the last name, while the list
                // keeps every entry.
                for (int i = 0; i < mOutletListAdapter.getCount(); i++) {
                    MerchAuditOutletsModel outlet = mOutletListAdapter.getItem(i);
                    mSelectedOutlets.put(String.valueOf(outlet.mOL_Id), outlet.mName);
                    mSelectedTTOutlets.add(new DbMapOutlets.AuditOutletModel(outlet.mOL_Id, outlet.mName, outlet.mIsInRoute, outlet.mWasVisited,
                            false, mMerchId,
                            mDate));
                }
                intent.putExtra(EXTRAS_SELECTED_OUTLETS, mSelectedOutlets);
                // The cast selects the Serializable overload of putExtra, since List itself is not
                // Serializable.
                intent.putExtra(EXTRAS_SELECTED_AUDIT_TA_OUTLETS_LIST, (Serializable) mSelectedTTOutlets);

                intent.putExtra(EXTRAS_SELECTED_DATE, mDate);
                intent.putExtra(EXTRAS_SELECTED_MERCH, mMerchId);

                // The result must be set before finish so the caller receives it.
                getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                getActivity().finish();
                return true;
            }
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes its own state into the same bundle that onCreateView later passes
        // back to it.
        mExpandableListAdapter.onSaveInstanceState(outState);

        outState.putDouble(BUNDLE_AUDIT_DATE, mDate);
        outState.putString(BUNDLE_MERCH_ID, mMerchId);
        outState.putBoolean(BUNDLE_HIDE_TP_LAYOUT, mIsAgentsExpanded);
        outState.putBoolean(BUNDLE_HIDE_TT_LAYOUT, mIsOutletsExpanded);
        outState.putInt(BUNDLE_CHILD_ITEM_NUMBER, childItemNumber);
        outState.putInt(BUNDLE_PARENT_ITEM_NUMBER, parentItemNumber);
        outState.putInt(BUNDLE_OUTLET_ITEM_NUMBER, outletItemNumber);

        outState.putInt(BUNDLE_SELECTED_CHILD_POSITION, mSelectedChildPosition);
        outState.putInt(BUNDLE_SELECTED_GROUP_POSITION, mSelectedGroupPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Converts dp using the system display density plus 0.03, truncated toward zero. With density
     * 2.0, 240 dp becomes (int)(240 * 2.03) = 487 px.
     */
    static public int dpToPx(int dp) {
        final float SCALE = Resources.getSystem().getDisplayMetrics().density + 0.03f;
        return (int) (dp * SCALE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored selection, then re-queries outlets for the current id and date and
        // swaps them into the list. The outlet panel height is not recomputed here.
        mExpandableListAdapter.setSelected(mSelectedChildPosition, mSelectedGroupPosition);
        dbOutletsCmd.update(mMerchId, mDate, null);
        mExpandableListAdapter.notifyDataSetChanged();
        mOutletListAdapter.setItems(dbOutletsCmd.getItems());
    }

    @Override
    public boolean onChildClick(ExpandableListView mExpandableList, View v, int groupPosition, int childPosition, long id) {
        // Remembered so the highlight can be restored after refreshes and recreation. Returning
        // false leaves the click unconsumed.
        mSelectedChildPosition = childPosition;
        mSelectedGroupPosition = groupPosition;

        mExpandableListAdapter.setSelected(childPosition, groupPosition);
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView mExpandableList, View v, int groupPosition, long id) {
        // Resets the child count, then recounts it after the adapter toggles the group, and
        // resizes the panel so every visible row fits.
        childItemNumber = 0;

        EditMerchAuditGroupModel expanded = mExpandableListAdapter.getGroup(groupPosition);
        mExpandableListAdapter.setExpanded(expanded.mOrgStructureId, groupPosition);
        // Toggling expansion may rebuild the adapter's rows, so the stored selection is applied
        // again.
        mExpandableListAdapter.setSelected(mSelectedChildPosition, mSelectedGroupPosition);

        // For example, 5 groups with 2 shown children give 5*60 + 2*50 = 400 dp. Returning false
        // lets the list run its own group click handling too.
        parentItemNumber = mExpandableListAdapter.getGroupCount();
        childItemNumber = mExpandableListAdapter.getTotalChildren();

        mAgentsLayout.setLayoutParams(new LinearLayout.LayoutParams(mAgentsLayout.getLayoutParams().width, dpToPx(parentItemNumber * PARENT_ITEM_HEIGHT +
                childItemNumber * CHILD_ITEM_HEIGHT)));
        mExpandableListAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onClick(View v) {
        // The two section headers toggle the agents and outlets panels.
        int id = v.getId();
        switch (id) {
            case R.id.frg_edit_visit_outlet_header_tp_layout:
                expandAgents();
                break;
            case R.id.frg_edit_visit_outlet_header_tt_layout:
                expandOutlets();
                break;
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_visit_title_outlet_for_visit;
    }

    @Override
    public void onChildChecked(int childPosition, int groupPosition) {
        // Takes the visit date from the checked child and the org-structure id from its group, and
        // keeps both for the result and for onResume.
        EditMerchAuditChildModel merch = mExpandableListAdapter.getChild(groupPosition, childPosition);
        EditMerchAuditGroupModel group = mExpandableListAdapter.getGroup(groupPosition);

        mDate = merch.mVisitDate;
        mMerchId = group.mOrgStructureId;

        dbOutletsCmd.update(group.mOrgStructureId, merch.mVisitDate, null);
        mOutletListAdapter.setItems(dbOutletsCmd.getItems());
        // The panel is sized to the new outlet count, e.g. 3 outlets give dpToPx(330). The count
        // is saved so a recreated fragment can reuse it.
        outletItemNumber = mOutletListAdapter.getCount();
        mOutletLayout.setLayoutParams(new LinearLayout.LayoutParams(mOutletLayout.getLayoutParams().width, dpToPx(outletItemNumber * OUTLET_ITEM_HEIGHT)));

        mExpandableListAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the agents panel. The icon shows "expand" while the panel is hidden and "collapse"
     * while it is shown.
     */
    private void expandAgents() {
        int res = R.drawable.svm_ic_expand_small;

        if (mIsAgentsExpanded) {
            mAgentsLayout.setVisibility(View.GONE);
            mIsAgentsExpanded = false;
        } else {
            mAgentsLayout.setVisibility(View.VISIBLE);
            mIsAgentsExpanded = true;
            res = R.drawable.svm_ic_collapse_small;
        }
        mAgentsExpandIcon.setImageResource(res);
    }

    /**
     * Same toggle as expandAgents, applied to the outlets panel and its flag.
     */
    private void expandOutlets() {
        int res = R.drawable.svm_ic_expand_small;
        if (mIsOutletsExpanded) {
            mOutletLayout.setVisibility(View.GONE);
            mIsOutletsExpanded = false;
        } else {
            mOutletLayout.setVisibility(View.VISIBLE);
            mIsOutletsExpanded = true;
            res = R.drawable.svm_ic_collapse_small;
        }
        mOutletExpandIcon.setImageResource(res);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }
}
