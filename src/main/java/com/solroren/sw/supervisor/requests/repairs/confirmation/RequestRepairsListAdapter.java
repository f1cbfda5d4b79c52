/*
 * Binds a list of repair requests to expandable rows and tracks three kinds of per-row state by
 * repair id: which rows show their extra details, which are picked in multi-select mode, and which
 * request was last opened. Row taps open a detail screen, chevron taps expand or collapse, and
 * icon taps or long presses toggle multi-select through the owning fragment. Flag taps open a
 * status dialog whose save result is written to the database and then passed on to the outer
 * callback. The state sets go out through getAdapterState and come back in through the
 * constructor's bundle, so the two must keep the same keys.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.requests.repairs.RepairRequestModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Acts as its own click, long-click and status-save listener, so one instance handles every row it
 * inflates and every dialog it opens.
 */
public class RequestRepairsListAdapter extends EntityListAdapter<RepairRequestModel> implements
        View.OnClickListener, View.OnLongClickListener, StatusDialog.IOnSaveCallBack {

    /**
     * Bundle keys shared by getAdapterState and the constructor; renaming one side silently loses
     * the saved state.
     */
    private final static String BUNDLE_EXPANDED_ROWS = "BUNDLE_EXPANDED_ROWS";
    private final static String BUNDLE_SELECTED_ROWS = "BUNDLE_SELECTED_ROWS";
    private final static String BUNDLE_SELECTED_ID = "BUNDLE_SELECTED_ID";
    /**
     * Fragment tag under which the status dialog is shown, so it can be found again after the host
     * is recreated.
     */
    private final static String DIALOG_TAG = "DIALOG_TAG";

    private StatusDialog.IOnSaveCallBack mCallBack;
    /**
     * Formats the request date as day.month.year with a fixed locale, so digits do not change with
     * the device language.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    /**
     * Repair ids whose additional-info block is visible; keyed by id rather than position, so
     * expansion survives reordering and view recycling.
     */
    private Set<Long> mExpandedRows;
    private RequestRepairsListFragment mFragment;
    private StatusMatrix mStatusMatrix = StatusMatrix.getInstance();
    private boolean mIsMultiSelectEnabled;
    /**
     * Id of the request last opened from a row; Long.MIN_VALUE means none has been opened yet.
     */
    private long mSelectedRequesId;
    /**
     * Repair ids picked while multi-select is on; only shown as picked while mIsMultiSelectEnabled
     * is true.
     */
    private Set<Long> mSelectedItems;
    private RequestRepairsListAdapter.OnItemSelectedListener mOnItemSelectedListener;

    public RequestRepairsListAdapter(Context context, List<RepairRequestModel> repairRequests,
                                     RequestRepairsListFragment fragment, StatusDialog.IOnSaveCallBack callBack, Bundle state) {
        super(context, repairRequests);

        mCallBack = callBack;
        mFragment = fragment;
        // A non-null bundle is expected to come from getAdapterState, which writes all three keys.
        if (state != null) {
            final long[] expandedRows = state.getLongArray(BUNDLE_EXPANDED_ROWS);
            mExpandedRows = new HashSet<>(Arrays.asList(ArrayUtils.toObject(expandedRows)));

            final long[] selectedRows = state.getLongArray(BUNDLE_SELECTED_ROWS);
            mSelectedItems = new HashSet<>(Arrays.asList(ArrayUtils.toObject(selectedRows)));
            mSelectedRequesId = state.getLong(BUNDLE_SELECTED_ID);
        } else {
            mExpandedRows = new HashSet<>();
            mSelectedItems = new HashSet<>();
            // Sentinel that makes bindView highlight the first row until the user opens a request.
            mSelectedRequesId = Long.MIN_VALUE;
        }

        // A dialog still in the fragment manager after recreation would keep a callback to the old
        // adapter, so the new adapter registers itself again.
        StatusDialog dialog = (StatusDialog) ((ToolbarActivity) mContext).getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null) {
            dialog.setSaveCallBack(this);
        }
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // Inflated without a parent, so the row's root layout params come from the list when the
        // row is attached.
        final View v = LayoutInflater.from(mContext).inflate(R.layout.item_request_repair_confirmation_row, null);
        ViewHolder holder = new ViewHolder();
        holder.selectionIndicator = v.findViewById(R.id.item_request_repair_confirmation_row_selection_indicator);
        holder.row = (LinearLayout) v.findViewById(R.id.item_request_repair_confirmation_row_id);
        holder.repairIco = (ImageView) v.findViewById(R.id.item_request_repair_confirmation_row_repair_ico);
        // Listeners that do not depend on row data are set once here; the flag and row click
        // listeners are set in bindView because they change with multi-select mode.
        holder.repairIco.setOnClickListener(this);
        holder.serialNo = (TextView) v.findViewById(R.id.item_request_repair_confirmation_row_number);
        holder.posType = (TextView) v.findViewById(R.id.item_request_repair_confirmation_row_pos_type);
        holder.repairStatus = (TextView) v.findViewById(R.id.item_request_repair_confirmation_row_status);
        holder.repairDate = (TextView) v.findViewById(R.id.item_request_repair_confirmation_row_date);
        holder.orgStructure = (TextView) v.findViewById(R.id.item_request_repair_confirmation_row_org_structure);
        holder.additionInfoHolder = (LinearLayout) v.findViewById(R.id.item_request_repair_confirmation_row_addition_info_holder);
        holder.serviceCenter = (TextView) v.findViewById(R.id.item_request_repair_confirmation_row_service_center_name);
        holder.breakage = (TextView) v.findViewById(R.id.item_request_repair_confirmation_row_breakage);
        holder.warehouse = (TextView) v.findViewById(R.id.item_request_repair_confirmation_row_warehouse);
        holder.olLegalName = (TextView) v.findViewById(R.id.item_request_repair_confirmation_row_outlet_legal_name);
        holder.flag = (ImageView) v.findViewById(R.id.item_request_repair_confirmation_row_flag);
        holder.chevron = (ImageView) v.findViewById(R.id.item_request_repair_confirmation_row_chevron);
        holder.chevron.setOnClickListener(this);
        holder.row.setOnLongClickListener(this);
        v.setTag(holder);
        final View root = v.findViewById(R.id.item_request_repair_confirmation_row_active_area);
        // Posted so the root has been laid out and has real bounds before the flag and chevron
        // touch areas are widened to it.
        root.post(() -> {
            TouchDelegateComposite touchDelegate = new TouchDelegateComposite(root);
            touchDelegate.setTouchDelegate(holder.flag, root);
            touchDelegate.setTouchDelegate(holder.chevron, root);
            root.setTouchDelegate(touchDelegate);
        });
        return v;
    }

    @Override
    protected void bindView(View view, int cursorPos) {
        RepairRequestModel repair = mCollection.get(cursorPos);
        ViewHolder holder = (ViewHolder) view.getTag();

        // With no request opened yet, position 0 gets the indicator; once an id is set, only the
        // row with that repair id shows it.
        if (mSelectedRequesId == Long.MIN_VALUE && (cursorPos == 0)) {
            holder.selectionIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectionIndicator.setVisibility(mSelectedRequesId == repair.repairId ? View.VISIBLE : View.GONE);
        }

        if (mIsMultiSelectEnabled && mSelectedItems.contains(repair.repairId)) {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_completed));
        } else {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable._ic_btn_request_repair_gray));
        }
        // Tags carry the repair id so onClick and toggleItem can find the request without a
        // position lookup; the flag is tagged with the whole model because the dialog needs its
        // synchronized status too.
        holder.repairIco.setTag(repair.repairId);
        holder.serialNo.setText(String.valueOf(repair.serialNo));
        holder.posType.setText(repair.posTypeName);
        holder.repairStatus.setText(repair.statusName);
        // repairDate is stored as a Julian day number and converted to a Date before formatting.
        holder.repairDate.setText(mDateFormat.format(JulianDay.julianDayToDate(repair.repairDate)));

        // additional info
        holder.orgStructure.setText((repair.orgStructureName == null) ? "-" : repair.orgStructureName);
        holder.additionInfoHolder.setVisibility((mExpandedRows.contains(repair.repairId)) ? View.VISIBLE : View.GONE);
        holder.serviceCenter.setText((repair.serviceCenterName == null) ? "-" : repair.serviceCenterName);
        holder.breakage.setText((repair.breakages == null) ? "-" : repair.breakages);
        holder.warehouse.setText((repair.warehouseName == null) ? "-" : repair.warehouseName);
        holder.olLegalName.setText((repair.olLegalName != null) ? repair.olLegalName : "-");

        // statuses
        if (repair.statusId == repair.synchronizedStatusId && mStatusMatrix.hasAvailableStatuses(repair.synchronizedStatusId, repair.repairId)) {
            holder.repairStatus.setTextColor(!repair.wasChanged
                    ? mContext.getResources().getColor(R.color._color_blue)
                    : mContext.getResources().getColor(R.color._color_audit_red_marker));
            holder.flag.setColorFilter(!repair.wasChanged
                    ? mContext.getResources().getColor(R.color._color_blue)
                    : mContext.getResources().getColor(R.color._color_audit_red_marker));
            holder.flag.setEnabled(true);
        } else if (repair.statusId != repair.synchronizedStatusId && mStatusMatrix
                .hasAvailableStatuses(repair.synchronizedStatusId, repair.repairId)) {
            holder.repairStatus.setTextColor(mContext.getResources().getColor(R.color._color_green));
            holder.flag.setColorFilter(mContext.getResources().getColor(R.color._color_green));
            holder.flag.setEnabled(true);
        } else {
            holder.repairStatus.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.flag.setColorFilter(mContext.getResources().getColor(R.color.gray));
            holder.flag.setEnabled(false);
        }

        holder.chevron.setImageResource((mExpandedRows.contains(repair.repairId)) ? R.drawable._chevron_up : R.drawable._chevron_down);
        holder.chevron.setTag(repair.repairId);
        holder.row.setTag(repair.repairId);
        holder.flag.setTag(repair);
        // In multi-select mode the flag gets no listener, so tapping it cannot open the status
        // dialog while items are being picked.
        holder.flag.setOnClickListener(mIsMultiSelectEnabled ? null : this);
        holder.row.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_request_repair_confirmation_row_id:
                Logger.log(Event.RequestRepairsList, Activity.Click);
                // Opens the detail screen for the tapped id; the result comes back through the
                // fragment because it started the activity with its request code.
                Intent intent = new Intent(mFragment.getActivity(), DetailRequestActivity.class);
                intent.putExtra("BUNDLE_POS_REPAIR_ID", (long) view.getTag());
                mFragment.startActivityForResult(intent, RequestRepairsListFragment.REQUEST_CODE);
                // Marks the opened request so its selection indicator moves to this row on the
                // next redraw.
                mSelectedRequesId = (long) view.getTag();
                notifyDataSetChanged();
                break;
            case R.id.item_request_repair_confirmation_row_flag:
                RepairRequestModel requestModel = (RepairRequestModel) view.getTag();
                // The dialog gets the synchronized status, not the local one, so choices follow
                // the last synced state.
                StatusDialog dialog = StatusDialog.newInstance(requestModel.repairId, requestModel.synchronizedStatusId);
                // Not cancelable, so the dialog can only be closed through its own buttons.
                dialog.setCancelable(false);
                dialog.show(((ToolbarActivity) mContext).getSupportFragmentManager(), DIALOG_TAG);
                // Set after show so the save result is routed back into this adapter's save
                // method.
                dialog.setSaveCallBack(this);
                break;
            case R.id.item_request_repair_confirmation_row_chevron:
                // Toggles expansion for this id only; notifyDataSetChanged then redraws the info
                // block and chevron direction for every visible row.
                long repairId = (long) view.getTag();
                if (mExpandedRows.contains(repairId)) {
                    mExpandedRows.remove(repairId);
                } else {
                    mExpandedRows.add(repairId);
                }
                notifyDataSetChanged();
                break;
            case R.id.item_request_repair_confirmation_row_repair_ico:
                toggleItem(view);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the row body consumes the long press; returning false lets other views keep default
        // handling.
        if (v.getId() != R.id.item_request_repair_confirmation_row_id) {
            return false;
        }
        toggleItem(v);
        return true;
    }

    public Bundle getAdapterState() {
        Bundle result = new Bundle();

        // Sets are copied into primitive arrays because Bundle stores long arrays, not collections
        // of Long.
        final Long[] expandedArray = mExpandedRows.toArray(new Long[mExpandedRows.size()]);
        result.putLongArray(BUNDLE_EXPANDED_ROWS, ArrayUtils.toPrimitive(expandedArray));

        final Long[] selectedArray = mSelectedItems.toArray(new Long[mSelectedItems.size()]);
        result.putLongArray(BUNDLE_SELECTED_ROWS, ArrayUtils.toPrimitive(selectedArray));
        result.putLong(BUNDLE_SELECTED_ID, mSelectedRequesId);
        return result;
    }

    /**
     * True adds every loaded id, false clears all; ids of items outside mCollection stay in the
     * set when expanding.
     */
    public void setAllExpended(boolean isExpand) {
        if (isExpand) {
            for (int i = 0, size = mCollection.size(); i < size; i++) {
                mExpandedRows.add(mCollection.get(i).repairId);
            }
        } else {
            mExpandedRows.clear();
        }
        notifyDataSetChanged();
    }

    public void setMultiSelectEnabled(boolean multiSelectEnabled) {
        mIsMultiSelectEnabled = multiSelectEnabled;
        // Turning the mode off drops all picks and redraws; turning it on only sets the flag and
        // leaves redrawing to the caller.
        if (!multiSelectEnabled) {
            mSelectedItems.clear();
            notifyDataSetChanged();
        }
    }

    private void toggleItem(View v) {
        // The first toggle asks the fragment to start multi-select mode before the item is
        // toggled.
        if (!mIsMultiSelectEnabled) {
            mFragment.startMultiSelect();
        }
        long repairId = (long) v.getTag();
        // The flag is read again after startMultiSelect, so the item is toggled only if that call
        // turned the mode on for this adapter.
        if (mIsMultiSelectEnabled) {
            if (mSelectedItems.contains(repairId)) {
                mSelectedItems.remove(repairId);
            } else {
                mSelectedItems.add(repairId);
            }
            // The listener is told after every toggle so it can, for example, refresh a
            // selected-count display.
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * True adds every loaded repair id to the picks, false clears them; the redraw happens either
     * way.
     */
    public void selectAll(boolean b) {
        if (b) {
            for (int i = 0; i < mCollection.size(); i++) {
                mSelectedItems.add(mCollection.get(i).repairId);
            }
        } else {
            mSelectedItems.clear();
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemsCount() {
        return mSelectedItems.size();
    }

    /**
     * Returns the live set, not a copy, so changes made by the caller affect what the adapter
     * shows and saves.
     */
    public Set<Long> getSelectedItems() {
        return mSelectedItems;
    }

    public void setOnItemSelectedListener(RequestRepairsListAdapter.OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void save(HashMap<Long, Integer> statusChanges, int newStatusId, int oldStatusId) {
        Long[] keyChanges = new Long[statusChanges.size()];
        statusChanges.keySet().toArray(keyChanges);
        DbRepairsList.saveStatusChanges(keyChanges, newStatusId);

        // The outer callback is optional and runs only after the database write.
        if (mCallBack != null) {
            mCallBack.save(statusChanges, newStatusId, oldStatusId);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, so row ids cannot tell items apart; rows are
        // identified by the repair ids in their tags.
        return -1;
    }

    public interface OnItemSelectedListener {
        void onItemSelected();
    }

    /**
     * Caches the row's child views in the row tag so bindView does no findViewById lookups.
     */
    private class ViewHolder {
        LinearLayout row, additionInfoHolder;
        TextView serialNo, posType, breakage, repairDate, orgStructure, serviceCenter,
                repairStatus, warehouse, olLegalName;
        ImageView repairIco, flag, chevron;
        View selectionIndicator;
    }
}
