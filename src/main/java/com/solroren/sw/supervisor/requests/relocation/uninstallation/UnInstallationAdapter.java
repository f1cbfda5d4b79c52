/*
 * Binds each dismantling (uninstallation) request row in the relocation list to a single row
 * layout, and handles multi-select for those rows. newView inflates the row and caches its views
 * in an UnInstallationViewHolder kept as the view's tag. bindView then reads that holder and fills
 * it from the row at the given position. The base adapter holds the shared state these methods
 * read and change: the selected request id, the selected ids, their statuses, the expanded rows
 * and the multi-select flag. toggleItem and selectAll change the selection and then call
 * notifyDataSetChanged, so every visible row is bound again with the new marks.
 */
package com.solroren.sw.supervisor.requests.relocation.uninstallation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationAdapter;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnExpandAllListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnMultiSelectListener;

import java.util.List;

/**
 * UnInstallationAdapter
 * Adapter for Dismantling Pos List
 */
public class UnInstallationAdapter extends BaseRelocationAdapter<UnInstallationModel> {

    public UnInstallationAdapter(Context context, List<UnInstallationModel> list, Bundle bundle, OnMultiSelectListener onMultiSelectListener, OnExpandAllListener onExpandAllListener) {
        super(context, list, bundle, onMultiSelectListener, onExpandAllListener);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // The layout is inflated without a parent, so no layout params come from the list. The
        // adapter itself handles clicks on the icon and chevron and long clicks on the row; the
        // row and flag click listeners are set later in bindView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_request_relocation_confirmation_row, null);
        UnInstallationViewHolder holder = new UnInstallationViewHolder();
        holder.selectionIndicator = view.findViewById(R.id.item_request_relocation_confirmation_row_selection_indicator);
        holder.row = (LinearLayout) view.findViewById(R.id.item_request_relocation_confirmation_row_id);
        holder.repairIco = (ImageView) view.findViewById(R.id.item_request_relocation_confirmation_row_repair_ico);
        holder.repairIco.setOnClickListener(this);
        holder.serialNo = (TextView) view.findViewById(R.id.item_request_relocation_confirmation_row_number);
        holder.posType = (TextView) view.findViewById(R.id.item_request_relocation_confirmation_row_pos_type);
        holder.relocationStatus = (TextView) view.findViewById(R.id.item_request_relocation_confirmation_row_status);
        holder.relocationDate = (TextView) view.findViewById(R.id.item_request_relocation_confirmation_row_date);
        holder.orgStructure = (TextView) view.findViewById(R.id.item_request_relocation_confirmation_row_org_structure);
        holder.additionInfoHolder = (LinearLayout) view.findViewById(R.id.item_request_relocation_confirmation_row_addition_info_holder);
        holder.expectedDate = (TextView) view.findViewById(R.id.item_request_relocation_confirmation_row_expected_date);
        holder.warehouse = (TextView) view.findViewById(R.id.item_request_relocation_confirmation_row_warehouse);
        holder.exportStatus = (TextView) view.findViewById(R.id.item_request_relocation_confirmation_row_export_status);
        holder.olLegalName = (TextView) view.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_from);
        // This layout is shared with other relocation rows, and a dismantling row has no
        // destination outlet or documents block, so both are hidden once here and never shown
        // again in this class.
        view.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_to).setVisibility(View.GONE);
        view.findViewById(R.id.item_request_relocation_confirmation_row_has_docs_holder).setVisibility(View.GONE);
        holder.flag = (ImageView) view.findViewById(R.id.item_request_relocation_confirmation_row_flag);
        holder.chevron = (ImageView) view.findViewById(R.id.item_request_relocation_confirmation_row_chevron);
        holder.chevron.setOnClickListener(this);
        holder.row.setOnLongClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        // The base class binds first, and the lines below then set the dismantling-specific views.
        super.bindView(view, position);
        UnInstallationModel row = mCollection.get(position);
        UnInstallationViewHolder holder = (UnInstallationViewHolder) view.getTag();

        // mSelectedRequestId must not be null, because equals is called on it. An empty id means
        // nothing was chosen yet, so the first row (position 0) shows the indicator. Any other row
        // shows it only when its id matches.
        if (mSelectedRequestId.equals("") && position == 0) {
            // set selected item to 1st one
            holder.selectionIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectionIndicator.setVisibility(mSelectedRequestId.equals(row.id) ? View.VISIBLE : View.GONE);
        }

        // The completed-flag icon marks a row as selected only while multi-select is on. Outside
        // that mode every row shows the dismantling icon, even if its id is still in
        // mSelectedItems.
        if (mIsMultiSelectEnabled && mSelectedItems.contains(row.id)) {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_completed));
        } else {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_dismantling));
        }

        holder.repairIco.setTag(row);
        holder.serialNo.setText(row.serialNo);
        holder.posType.setText(row.posTypeName);
        holder.relocationStatus.setText(row.statusName);
        // creationDate is a Julian day number; it is converted to a Date and then formatted with
        // the adapter's shared date format.
        holder.relocationDate.setText(mDateFormat.format(JulianDay.julianDayToDate(row.creationDate)));
        // A null name shows as "-" so the cell is never left blank; the same applies to the
        // warehouse and outlet names below.
        holder.orgStructure.setText(row.orgStructureName == null ? "-" : row.orgStructureName);
        holder.additionInfoHolder.setVisibility(mExpandedRows.contains(row.id) ? View.VISIBLE : View.GONE);
        holder.expectedDate.setText(mDateFormat.format(JulianDay.julianDayToDate(row.expectedDate)));
        holder.warehouse.setText(row.warehouseName == null ? "-" : row.warehouseName);
        holder.exportStatus.setText(row.isExported ? R.string.label_data_exported : R.string.label_data_not_exported);
        holder.olLegalName.setText(row.olName != null ? row.olName : "-");
        // Both inner branches make the same hasAvailableStatuses check for DEINSTALL on the
        // synchronized status. So the colour depends on whether the local status equals the
        // synchronized one: equal gives blue or red through changeOld, different gives green
        // through createNew. If the user lacks repairs rights, or no status is available, the row
        // is grey through disableAll.
        if (RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest()) {
            if (row.statusId == row.synchronizedStatusId && RelocationStatusMatrix.getInstance().hasAvailableStatuses(DetailsActivity.RequestType.DEINSTALL, row.synchronizedStatusId, true, true)) {
                changeOld(row, holder);
            } else if (row.statusId != row.synchronizedStatusId && RelocationStatusMatrix.getInstance().hasAvailableStatuses(DetailsActivity.RequestType.DEINSTALL, row.synchronizedStatusId, true, true)) {
                createNew(holder);
            } else {
                disableAll(row, holder);
            }
        } else {
            disableAll(row, holder);
        }

        // The chevron direction follows the same mExpandedRows check as the extra-info block
        // above, so the arrow points up exactly when that block is visible.
        holder.chevron.setImageResource(mExpandedRows.contains(row.id) ? R.drawable._chevron_up : R.drawable._chevron_down);
        // The tags are set on every bind so that click handlers get this position's row, not one
        // from an earlier bind of the same view. The chevron carries only the id, while the row
        // and flag carry the whole model.
        holder.chevron.setTag(row.id);
        holder.row.setTag(row);
        holder.flag.setTag(row);
        // While multi-select is on, the flag gets no click listener, so tapping it does not start
        // the single-row action.
        holder.flag.setOnClickListener(mIsMultiSelectEnabled ? null : this);
        holder.row.setOnClickListener(this);
    }

    /**
     * One colour is used for both the status text and the flag tint, so the two always match for a
     * row.
     */
    private void changeFlagAndRelocationStatus(UnInstallationViewHolder holder, int color) {
        holder.relocationStatus.setTextColor(color);
        holder.flag.setImageResource(R.drawable._ic_ab_status);
        holder.flag.setColorFilter(color);
    }

    /**
     * The flag is disabled only for rows not yet exported. Exported rows keep it enabled, so a tap
     * tells that their status cannot change.
     */
    private void disableAll(UnInstallationModel row, UnInstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color.gray));
        holder.flag.setEnabled(row.isExported);
    }

    private void createNew(UnInstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color._color_green));
        holder.flag.setEnabled(true);
    }

    /**
     * Like createNew, this enables the flag.
     */
    private void changeOld(UnInstallationModel row, UnInstallationViewHolder holder) {
        // A synchronized row is blue when it was not changed locally and red when wasChanged is
        // set.
        changeFlagAndRelocationStatus(holder, !row.wasChanged ? mContext.getResources().getColor(R.color._color_blue) : mContext.getResources().getColor(R.color._color_audit_red_marker));
        holder.flag.setEnabled(true);
    }

    @Override
    protected void toggleItem(View view) {

        // The first toggle switches the adapter into multi-select and tells the listener, so a
        // long click on any row starts the mode and selects that row at once.
        if (!mIsMultiSelectEnabled) {
            setMultiSelectEnabled(true);
            mOnMultiSelectListener.onStartMultiSelect();
        }
        UnInstallationModel row = (UnInstallationModel) view.getTag();
        // The selection changes only if multi-select is enabled after the call above.
        if (mIsMultiSelectEnabled) {
            // A second toggle on the same row removes its id and any status stored for it, so the
            // two collections stay in step.
            if (mSelectedItems.contains(row.id)) {
                mSelectedItems.remove(row.id);
                if (mSelectedItemsStatuses.containsKey(row.id)) {
                    mSelectedItemsStatuses.remove(row.id);
                }
            } else {
                mSelectedItems.add(row.id);
                // A status is recorded only for rows whose synchronized status has available next
                // statuses. This means a selected row may have no entry in mSelectedItemsStatuses.
                if (RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(), row.synchronizedStatusId, true, true)) {
                    mSelectedItemsStatuses.put(row.id, row.synchronizedStatusId);
                }
            }
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected();
            }
            // Rebinding every row refreshes the selection icons, because bindView reads
            // mSelectedItems.
            notifyDataSetChanged();
        }
    }

    @Override
    public void selectAll(boolean checked) {
        // checked=true adds every row and stores statuses only for rows with available statuses,
        // like toggleItem. checked=false empties both collections. For a list of 3 rows where only
        // the second has available statuses, the result is 3 selected ids and 1 stored status.
        if (checked) {
            int size = mCollection.size();
            for (int i = 0; i < size; i++) {
                mSelectedItems.add(String.valueOf(mCollection.get(i).id));
                if (RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(), mCollection.get(i).synchronizedStatusId, true, true)) {
                    mSelectedItemsStatuses.put(mCollection.get(i).id, mCollection.get(i).synchronizedStatusId);
                }
            }
        } else {
            mSelectedItems.clear();
            mSelectedItemsStatuses.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    protected DetailsActivity.RequestType getType() {
        // This request type is what toggleItem and selectAll pass to the status matrix.
        return DetailsActivity.RequestType.DEINSTALL;
    }

    /**
     * Holds the views found once in newView, so bindView can fill a row without searching the
     * layout again.
     */
    public class UnInstallationViewHolder {
        View selectionIndicator;
        TextView serialNo;
        TextView posType;
        TextView relocationStatus;
        ImageView repairIco;
        TextView relocationDate;
        TextView orgStructure;
        LinearLayout additionInfoHolder;
        TextView expectedDate;
        TextView warehouse;
        TextView exportStatus;
        TextView olLegalName;
        ImageView flag;
        ImageView chevron;
        LinearLayout row;
    }
}
