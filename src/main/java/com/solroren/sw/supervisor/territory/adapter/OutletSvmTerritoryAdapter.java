/*
 * Feeds a list of territory outlets into rows and turns each row's buttons into actions. The
 * constructor reads preferences once and checks whether any events exist. bindView then draws each
 * row from the outlet model plus the shared ListState, whose expanded ids, selected ids and
 * action-mode flag decide what the row shows. Tapping the chevron flips the outlet's id in the
 * expanded set and rebinds the list. Tapping the overflow button builds a popup menu whose items
 * hand requests to the listener or start event, task, report and add-to-event flows. Every data
 * change also asks the owning TerritoryFragment to refresh its menu.
 */
package com.solroren.sw.supervisor.territory.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.territory.adapter.OutletsTerritoryAdapter;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.territory.AddOutletsToEventDialog;
import com.solroren.sw.supervisor.territory.TerritoryFragment;
import com.solroren.sw.supervisor.visit.EditVisitActivity;

import java.util.HashMap;
import java.util.List;

public class OutletSvmTerritoryAdapter extends EntityListAdapter<OutletTerritoryModel> implements View.OnClickListener {
    /**
     * Menu item ids, used both when showMenu adds the items and when its click listener dispatches
     * them, so each value must stay distinct.
     */
    private static final int MENU_ITEM_EDIT_OUTLET = 0;
    private static final int MENU_ITEM_DELETE_OUTLET = 1;
    private static final int MENU_ITEM_CREATE_EVENT = 2;
    private static final int MENU_ITEM_CREATE_TASK = 3;
    private static final int MENU_ITEM_REPORTS = 4;
    private static final int MENU_ITEM_ADD_TO_EVENT = 5;

    /**
     * Shared with the caller: bindView reads its expanded ids, selected ids and action-mode flag,
     * and onClick changes the expanded set, so both sides see the same state.
     */
    private ListState mListState;
    /**
     * Position of the highlighted row, or -1 for none; bindView compares it to the bound position
     * to show the selected-row indicator.
     */
    private int mSelectedOutletPosition;
    /**
     * Read once from preferences; it decides whether the edit and delete menu items exist and
     * whether type labels include the business unit.
     */
    private boolean mIsMarsMode;
    private TerritoryFragment mFragment;
    private Consumer<OutletsTerritoryAdapter.RequestInfoModel> mRequestCreationListener;
    /**
     * Set from DbTerritory.hasEvents() in the constructor and not refreshed afterwards, so the
     * add-to-event item reflects the state when the adapter was built.
     */
    private boolean mIsPossibleAddToEvent = true;

    public OutletSvmTerritoryAdapter(Context context, List<OutletTerritoryModel> outlets, ListState listState,
                                     TerritoryFragment fragment, Consumer<OutletsTerritoryAdapter.RequestInfoModel> requestCreationListener) {
        super(context, outlets);
        mListState = listState;
        mSelectedOutletPosition = -1;
        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();
        mFragment = fragment;
        mRequestCreationListener = requestCreationListener;
        mIsPossibleAddToEvent = DbTerritory.hasEvents();
    }

    /**
     * Every rebind, including those caused by expanding a row or changing the highlighted
     * position, also makes the fragment refresh its options menu.
     */
    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
        mFragment.updateMenu();
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View item_view = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_territory_dictionary, null);
        ViewHolder holder = new ViewHolder(item_view);
        item_view.setTag(holder);
        return item_view;
    }

    @Override
    protected void bindView(View view, int position) {
        // The holder was attached as the tag in newView, so the findViewById lookups run once per
        // inflated row rather than on every bind.
        ViewHolder holder = (ViewHolder) view.getTag();
        OutletTerritoryModel outlet = super.getItem(position);

        // Rows are recycled, so each visibility here is set in both directions rather than only
        // when shown.
        holder.mSelectedRowIndicator.setVisibility((position == mSelectedOutletPosition) ? View.VISIBLE : View.GONE);

        holder.mOutletName.setText(outlet.mName);
        holder.mOutletAddress.setText(outlet.mAddress);
        int nameAddressShow = Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get();
        // A preference value of 2 hides the parent company line; any other value shows it with the
        // outlet's parent company name.
        if (nameAddressShow == 2) {
            holder.mParentComp.setVisibility(View.GONE);
        } else {
            holder.mParentComp.setVisibility(View.VISIBLE);
            holder.mParentComp.setText(outlet.mParentCompanyName);
        }
        holder.mOutletNetwork.setText(outlet.mNetworkName);
        holder.mNetworkFormat.setText(outlet.mExternalNetworkFormat);
        holder.mCollapseButton.setOnClickListener(this);
        // The outlet id stored as this tag is read back as a long in onClick to toggle the
        // expanded set.
        holder.mCollapseButton.setTag(outlet.mId);

        final boolean isExpanded = mListState.mExpandedIdsSet.contains(outlet.mId);
        holder.mAdditionalInfoContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.mCollapseButton.setImageResource(isExpanded ? R.drawable._chevron_up : R.drawable._chevron_down);
        boolean outletTypesExists = !TextUtils.isEmpty(outlet.mTypeByBU);
        holder.mTypeContainer.setVisibility(outletTypesExists ? View.VISIBLE : View.GONE);
        // Type rows are inflated only for expanded rows whose type text is non-empty, so collapsed
        // rows skip that work.
        if (outletTypesExists && isExpanded)
            bindTypes(holder.mTypeContainer, outlet);

        boolean isSelected = mListState.mSelectedIdsSet.contains(outlet.mId);
        // The selection icon takes priority: a selected outlet shows it whether or not it is a
        // main outlet.
        holder.mIndicator.setImageResource(isSelected ? R.drawable._ic_list_select :
                outlet.mIsMain ? R.drawable._ic_outlet_from_our_territory : R.drawable._ic_outlet_from_other_territory);
        view.setBackgroundResource(isSelected ? R.color._color_black_75 : R.drawable.c__row_selector);

        holder.mMenuIndicator.setOnClickListener(this);
        // The default tag holds the outlet id used by edit, delete, task and report actions; the
        // keyed tag holds the position that create-event and add-to-event use to fetch the model.
        holder.mMenuIndicator.setTag(outlet.mId);
        holder.mMenuIndicator.setTag(R.id.selected_position, position);
        holder.mMenuIndicator.setVisibility(mListState.mIsActionMode ? View.GONE : View.VISIBLE);

        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.mLastSoldIndicator.setImageDrawable(
                    LastSoldDrawable.drawLastSoldIndicator4(outlet.mLastSold, R.dimen._last_sold_image_size));
            // When the preference is on, INVISIBLE keeps the indicator's space for outlets with
            // nothing sold; when it is off, GONE drops the space.
            holder.mLastSoldIndicator.setVisibility(outlet.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else
            holder.mLastSoldIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_outlet_territory_dictionary_expand: {
                long outletId = (long) v.getTag();
                // Toggle: an expanded id is removed and a collapsed one added. The chevron is
                // updated at once, and notifyDataSetChanged rebinds the rows so the additional
                // info container follows.
                if (mListState.mExpandedIdsSet.contains(outletId)) {
                    mListState.mExpandedIdsSet.remove(outletId);
                    ((ImageView) v).setImageResource(R.drawable._chevron_down);
                } else {
                    mListState.mExpandedIdsSet.add(outletId);
                    ((ImageView) v).setImageResource(R.drawable._chevron_up);
                }
                notifyDataSetChanged();
                break;
            }
            case R.id.item_outlet_territory_dictionary_menu_more: {
                showMenu(v);
                break;
            }
        }
    }

    /**
     * Returns the backing list itself rather than a copy; anyone who changes it should call
     * notifyDataSetChanged so the rows are redrawn.
     */
    public List<OutletTerritoryModel> getCollection() {
        return mCollection;
    }

    /**
     * Rebinds all rows, so the previously highlighted row loses its indicator and the new one
     * gains it; passing -1 clears the highlight.
     */
    public void setSelectedItemPosition(int position) {
        mSelectedOutletPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedItemPosition() {
        return mSelectedOutletPosition;
    }

    private void bindTypes(LinearLayout mTypeContainer, OutletTerritoryModel outlet) {
        // Removes type rows left from an earlier bind of this recycled view before adding one row
        // per type.
        mTypeContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (OutletTerritoryModel.TypeModel typeModel : outlet.getTypeList()) {
            View typeView = inflater.inflate(R.layout.item_outlet_type_row, null);
            TextView typeName = (TextView) typeView.findViewById(R.id.item_outlet_type_label);
            String label;
            // In mars mode each label is formatted with the type's business unit; otherwise every
            // row gets the same subtype label.
            if (mIsMarsMode)
                label = String.format(mContext.getString(R.string.label_territory_type_by), typeModel.mBU);
            else
                label = mContext.getString(R.string.label_territory_subtype);
            typeName.setText(label);

            TextView typeValue = (TextView) typeView.findViewById(R.id.item_outlet_type_value);
            typeValue.setText(typeModel.mType);
            mTypeContainer.addView(typeView);
        }
    }

    private void showMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(mContext, v);
        Menu menu = popupMenu.getMenu();
        // Edit and delete exist only in mars mode; both pass a request model to the listener
        // instead of starting an activity here.
        if (mIsMarsMode) {
            menu.add(Menu.NONE, MENU_ITEM_EDIT_OUTLET, Menu.NONE, R.string.label_outlet_request_menu_edit_outlet);
            menu.add(Menu.NONE, MENU_ITEM_DELETE_OUTLET, Menu.NONE, R.string.label_outlet_request_menu_delete_outlet);
        }
        // Supervisor mode 1 switches the event items to route wording and, on click, opens
        // EditVisitActivity instead of EditEventActivity.
        boolean isSubPlaValue = Preferences.getObj().I_SUPERVISOR_MODE.get() == 1;

        int addToEventButtonValue = isSubPlaValue ?
                R.string.label_svm_territory_menu_option_add_to_route : R.string.label_svm_territory_menu_option_add_to_event;
        int createEventButtonValue = isSubPlaValue ?
                R.string.label_svm_territory_menu_option_create_route : R.string.label_svm_territory_menu_create_event;
        menu.add(Menu.NONE, MENU_ITEM_CREATE_EVENT, Menu.NONE, createEventButtonValue);
        menu.add(Menu.NONE, MENU_ITEM_ADD_TO_EVENT, Menu.NONE, addToEventButtonValue);
        // The item is always added and then shown or hidden, so findItem does not return null
        // here.
        if (mIsPossibleAddToEvent) menu.findItem(MENU_ITEM_ADD_TO_EVENT).setVisible(true);
        else menu.findItem(MENU_ITEM_ADD_TO_EVENT).setVisible(false);
        menu.add(Menu.NONE, MENU_ITEM_CREATE_TASK, Menu.NONE, R.string.label_svm_territory_menu_create_task);
        // The reports item appears only when the database has a report for the outlet info
        // activity.
        if (DbReport.hasReportForActivity(EReportActivity.act_Outlet_Info.getActValue()))
            menu.add(Menu.NONE, MENU_ITEM_REPORTS, Menu.NONE, R.string.label_reports);

        popupMenu.setOnMenuItemClickListener(item -> {
            // Built on every click but used only by the default branch.
            Intent intent = new Intent(mContext, RequestCreationActivity.class);
            switch (item.getItemId()) {
                case MENU_ITEM_EDIT_OUTLET: {
                    mRequestCreationListener.accept(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletEdit.getId(), (long) v.getTag()));
                    break;
                }
                case MENU_ITEM_DELETE_OUTLET: {
                    mRequestCreationListener.accept(new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletDelete.getId(), (long) v.getTag()));
                    break;
                }
                case MENU_ITEM_CREATE_EVENT: {
                    // Round the start time up to the next half hour
                    final Time timeToNow = new Time();
                    timeToNow.setToNow();
                    // Worked example: 10:47 becomes 11:00 and 10:12 becomes 10:30, while 10:00 and
                    // 10:30 stay unchanged because neither branch matches them.
                    if (timeToNow.minute > 30) {
                        timeToNow.hour++;
                        timeToNow.minute = 0;
                    } else if (timeToNow.minute > 0 && timeToNow.minute < 30) {
                        timeToNow.minute = 30;
                    }
                    // The position tag set in bindView selects the model, and only this one outlet
                    // goes into the map passed to the editor.
                    OutletTerritoryModel outlet = getItem((int) v.getTag(R.id.selected_position));
                    HashMap<Long, String> outlets = new HashMap<>();
                    outlets.put(outlet.mId, outlet.mName);
                    if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                        // The same rounded instant is passed for both time arguments.
                        mContext.startActivity(
                                EditVisitActivity.createNewEventIntent(mContext, timeToNow.toMillis(true),
                                        timeToNow.toMillis(true), outlets, 1, false));
                    } else {
                        mContext.startActivity(
                                EditEventActivity.createNewEventIntent(mContext, timeToNow.toMillis(true),
                                        outlets));
                    }
                    break;
                }
                case MENU_ITEM_CREATE_TASK: {
                    Intent outletTask = new Intent(mContext, OutletTaskActivity.class);
                    outletTask.putExtra("TAG_OUTLET_TASK_OUTLET_ID", (long) v.getTag());
                    outletTask.putExtra("BUNDLE_KEY_FROM_TERRITORY", true);
                    outletTask.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
                    outletTask.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 0);
                    // A new template id is created on each click and passed to the task activity
                    // together with the outlet id and fixed flags.
                    outletTask.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", DbOutletTaskTemplate.createOutletTaskTemplate());
                    mContext.startActivity(outletTask);
                    break;
                }
                case MENU_ITEM_REPORTS: {
                    Intent reportIntent = new Intent(mContext, ReportActivity.class);
                    reportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Outlet_Info.getValue());
                    reportIntent.putExtra("BUNDLE_OUTLET_ID", (long) v.getTag());
                    mContext.startActivity(reportIntent);
                    break;
                }
                case MENU_ITEM_ADD_TO_EVENT: {
                    OutletTerritoryModel outlet = getItem((int) v.getTag(R.id.selected_position));
                    // The dialog receives the outlet id as a string and is shown through the
                    // fragment's manager under a fixed tag.
                    AddOutletsToEventDialog.newInstance(Long.toString(outlet.mId), 1)
                            .show(mFragment.getFragmentManager(), "add_to_event_dialog");
                    break;
                }
                default:
                    // Any item id not matched above opens request creation for the outlet held in
                    // the view's id tag.
                    intent.putExtra("BUNDLE_KEY_OUTLET_ID", (long) v.getTag());
                    mContext.startActivity(intent);
            }
            // Returning true marks every click as handled.
            return true;
        });

        popupMenu.show();
    }

    public boolean isPossibleAddToEvent(){
        return mIsPossibleAddToEvent;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1, so row ids cannot tell outlets apart; outlet identity is carried
        // by view tags instead.
        return -1;
    }

    /**
     * Caches the row's child views, which the constructor finds once in the inflated item layout.
     */
    private static class ViewHolder {
        ImageView mIndicator;
        TextView mOutletName;
        TextView mOutletAddress;
        TextView mParentComp;
        TextView mOutletNetwork;
        TextView mNetworkFormat;
        LinearLayout mTypeContainer;
        View mAdditionalInfoContainer;
        ImageView mCollapseButton;
        ImageView mMenuIndicator;
        View mSelectedRowIndicator;
        ImageView mLastSoldIndicator;

        public ViewHolder(View item_view) {
            mIndicator = (ImageView) item_view.findViewById(R.id.item_outlet_territory_dictionary_indicator);
            mOutletName = (TextView) item_view.findViewById(R.id.item_outlet_territory_dictionary_name);
            mOutletAddress = (TextView) item_view.findViewById(R.id.item_outlet_territory_dictionary_address);
            mParentComp = (TextView) item_view.findViewById(R.id.item_outlet_territory_dictionary_parent_company);
            mOutletNetwork = (TextView) item_view.findViewById(R.id.item_outlet_territory_dictionary_network);
            mNetworkFormat = (TextView) item_view.findViewById(R.id.item_outlet_territory_dictionary_network_format);
            mTypeContainer = (LinearLayout) item_view.findViewById(R.id.item_outlet_territory_dictionary_type_container);
            mAdditionalInfoContainer = item_view.findViewById(R.id.item_outlet_territory_dictionary_additional_info_container);
            mCollapseButton = (ImageView) item_view.findViewById(R.id.item_outlet_territory_dictionary_expand);
            mMenuIndicator = (ImageView) item_view.findViewById(R.id.item_outlet_territory_dictionary_menu_more);
            mSelectedRowIndicator = item_view.findViewById(R.id.item_outlet_territory_dictionary_selected_row_indicator);
            mLastSoldIndicator = (ImageView) item_view.findViewById(R.id.item_outlet_territory_dictionary_last_sold_indicator);
        }
    }
}
