/*
 * Shows installation relocation requests as list rows and keeps track of which rows are selected.
 * newView inflates a row, gathers its child views into an InstallationViewHolder and stores it as
 * the view's tag. bindView reads that holder back, fills it from the model at the position and
 * picks a status style with RelocationStatusMatrix, the user's permission, posId and the two
 * status ids. Each clickable child is tagged with its model or id so the shared click handlers on
 * this adapter can find the item. toggleItem and selectAll update the selected ids, plus a status
 * id for each item that has equipment and available statuses, then redraw the list.
 */
package com.solroren.sw.supervisor.requests.relocation.installation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationAdapter;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnExpandAllListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnMultiSelectListener;

import java.util.List;

/**
 * Base class state used here (mCollection, mSelectedItems, mSelectedItemsStatuses, mExpandedRows,
 * mIsMultiSelectEnabled, mSelectedRequestId) is read and changed both while binding and while
 * selecting.
 */
public class InstallationAdapter extends BaseRelocationAdapter<InstallationModel> {

    public InstallationAdapter(Context context, List<InstallationModel> collection, Bundle preferences,
                               OnMultiSelectListener listener, OnExpandAllListener expandAllListener) {
        super(context, collection, preferences, listener, expandAllListener);
    }

    @Override
    protected View newView(ViewGroup parent, int pos) {
        // Runs once per created row; bindView later reads the holder back through getTag, so the
        // holder must be set on the view before it is returned.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_request_relocation_confirmation_row, null);
        InstallationViewHolder holder = new InstallationViewHolder();

        holder.selectionIndicator = view.findViewById(R.id.item_request_relocation_confirmation_row_selection_indicator);
        holder.row = (LinearLayout) view.findViewById(R.id.item_request_relocation_confirmation_row_id);
        holder.repairIco = (ImageView) view.findViewById(R.id.item_request_relocation_confirmation_row_repair_ico);
        // Clicks on the icon go to this adapter; bindView tags the icon with the row's
        // InstallationModel so the handler knows which item was hit.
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
        holder.olName = (TextView) view.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_from);
        (view.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_to)).setVisibility(View.GONE);
        holder.hasDocsHolder = (LinearLayout) view.findViewById(R.id.item_request_relocation_confirmation_row_has_docs_holder);
        holder.hasDocs = (TextView) view.findViewById(R.id.item_request_relocation_confirmation_row_has_docs);
        holder.flag = (ImageView) view.findViewById(R.id.item_request_relocation_confirmation_row_flag);
        holder.chevron = (ImageView) view.findViewById(R.id.item_request_relocation_confirmation_row_chevron);
        // The chevron's tag is the item id, set in bindView, which ties each click to an entry in
        // mExpandedRows.
        holder.chevron.setOnClickListener(this);
        holder.row.setOnLongClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int pos) {

        InstallationModel item = mCollection.get(pos);
        InstallationViewHolder holder = (InstallationViewHolder) view.getTag();

        // With no request selected (empty id), the first row shows the indicator; otherwise only
        // the row whose id equals mSelectedRequestId shows it.
        if (mSelectedRequestId.equals("") && pos == 0) {
            holder.selectionIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectionIndicator.setVisibility(mSelectedRequestId.equals(item.id) ? View.VISIBLE : View.GONE);
        }

        // In multi-select mode a selected row swaps its installation icon for the completed-flag
        // icon, so the icon doubles as a check mark.
        if (mIsMultiSelectEnabled && mSelectedItems.contains(item.id)) {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_completed));
        } else {
            holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_installation));
        }

        holder.repairIco.setTag(item);
        holder.serialNo.setText(item.serialNo);
        holder.posType.setText(item.posTypeName);
        holder.relocationStatus.setText(item.statusName);
        // creationDate and expectedDate are stored as Julian day numbers and become Dates before
        // formatting.
        holder.relocationDate.setText(mDateFormat.format(JulianDay.julianDayToDate(item.creationDate)));
        // Null names are shown as "-" so that a recycled row never keeps text from another item.
        holder.orgStructure.setText(item.orgStructureName == null ? "-" : item.orgStructureName);
        holder.additionInfoHolder.setVisibility(mExpandedRows.contains(item.id) ? View.VISIBLE : View.GONE);
        holder.expectedDate.setText(mDateFormat.format(JulianDay.julianDayToDate(item.expectedDate)));
        holder.warehouse.setText(item.warehouseName == null ? "-" : item.warehouseName);
        holder.exportStatus.setText(!item.isExported ? R.string.label_data_not_exported : R.string.label_data_exported);
        holder.olName.setText(item.olName != null ? item.olName : "-");

        // Branch order matters. For example, posId null with synchronizedStatusId equal to
        // INSTALLATION_STATUS_NEW and statuses available gives statusNew. posId null with any
        // other status gives disableAll. Otherwise, if statuses are available, equal statusId and
        // synchronizedStatusId give changeOld and different ones give createNew. A new item with
        // no equipment but no available statuses falls through every check to disableAll.
        if (RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest()) {
            // logic for new status
            if (item.posId == null
                    && item.synchronizedStatusId == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW
                    && RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(), item.synchronizedStatusId,
                    item.hasFlags, item.docsCount > 0)) {
                statusNew(item, holder);
            }
            // disable all for items with no POS equipment that are not in new status
            else if (item.posId == null
                    && item.synchronizedStatusId != RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW) {
                disableAll(item, holder);
            }
            //logic for Old status
            else if (item.statusId == item.synchronizedStatusId
                    && RelocationStatusMatrix.getInstance().hasAvailableStatuses(
                    DetailsActivity.RequestType.INSTALL, item.synchronizedStatusId, item.hasFlags, item.docsCount > 0)) {
                changeOld(item, holder);
            }
            // logic for new status from changed Old status
            else if (item.statusId != item.synchronizedStatusId
                    && RelocationStatusMatrix.getInstance().hasAvailableStatuses(
                    DetailsActivity.RequestType.INSTALL, item.synchronizedStatusId, item.hasFlags, item.docsCount > 0 ? true : false)) {
                createNew(item, holder);
            } else {
                disableAll(item, holder);
            }
        } else {
            disableAll(item, holder);
        }

        // The arrow direction follows the same mExpandedRows test that shows or hides the extra
        // info block.
        holder.chevron.setImageResource(mExpandedRows.contains(item.id) ? R.drawable._chevron_up : R.drawable._chevron_down);
        holder.chevron.setTag(item.id);

        holder.row.setTag(item);
        holder.flag.setTag(item);
        // In multi-select mode the flag gets no click listener, so tapping it does nothing while
        // rows are being picked.
        holder.flag.setOnClickListener(mIsMultiSelectEnabled ? null : this);
        holder.row.setOnClickListener(this);
    }

    /**
     * Every status branch goes through this helper, so text colour, flag icon, flag tint and the
     * docs block are always set together on each bind.
     */
    private void changeFlagAndRelocationStatus(InstallationViewHolder holder, int color, int rId, int hasDocsVisibility) {
        holder.relocationStatus.setTextColor(color);
        holder.flag.setImageResource(rId);
        holder.flag.setColorFilter(color);
        holder.hasDocsHolder.setVisibility(hasDocsVisibility);
    }

    /**
     * Gray style with the docs block hidden; the flag stays enabled only for exported items.
     */
    private void disableAll(InstallationModel item, InstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color.gray),
                R.drawable._ic_ab_status, View.GONE);
        // item is not exported - disable its flag
        if (!item.isExported) {
            holder.flag.setEnabled(false);
        } else {
            holder.flag.setEnabled(true);
        }
    }

    /**
     * Blue text and an unavailable-status icon mark a new request that still lacks POS equipment.
     */
    private void statusNew(InstallationModel item, InstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color._color_blue),
                R.drawable._ic_status_unavailable, View.VISIBLE);
        holder.flag.setEnabled(true);

        hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, item);
    }

    /**
     * Status unchanged since sync: blue when wasChanged is false, red audit colour when it is
     * true.
     */
    private void changeOld(InstallationModel item, InstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, (!item.wasChanged ? mContext.getResources().getColor(R.color._color_blue)
                        : mContext.getResources().getColor(R.color._color_audit_red_marker)),
                R.drawable._ic_ab_status, View.VISIBLE);
        holder.flag.setEnabled(true);

        hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, item);
    }

    /**
     * Local status differs from the synchronized one, shown in green.
     */
    private void createNew(InstallationModel item, InstallationViewHolder holder) {
        changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color._color_green),
                R.drawable._ic_ab_status, View.VISIBLE);
        holder.flag.setEnabled(true);

        hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, item);
    }

    @Override
    protected void toggleItem(View view) {
        // The first toggle turns multi-select on and notifies the listener, so the same call both
        // starts selection mode and selects the item.
        if (!mIsMultiSelectEnabled) {
            setMultiSelectEnabled(true);
            mOnMultiSelectListener.onStartMultiSelect();
        }

        // The view's tag must be an InstallationModel; bindView sets one on the row, the repair
        // icon and the flag.
        InstallationModel item = (InstallationModel) view.getTag();
        if (mIsMultiSelectEnabled) {
            // A second toggle on the same item removes its id and any recorded status.
            if (mSelectedItems.contains(item.id)) {
                mSelectedItems.remove(item.id);
                if (mSelectedItemsStatuses.containsKey(item.id)) {
                    mSelectedItemsStatuses.remove(item.id);

                }
            } else {
                mSelectedItems.add(item.id);
                // The status is recorded only when the item has equipment and the matrix has
                // statuses for it, so an item can be selected with no entry in
                // mSelectedItemsStatuses.
                if (item.posId != null
                        && RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(), item.synchronizedStatusId,
                        item.hasFlags, item.docsCount > 0 ? true : false)) {
                    mSelectedItemsStatuses.put(item.id, item.statusId);
                }

            }

            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected();
            }

            // Redraws every row so icons and indicators reflect the new selection.
            notifyDataSetChanged();
        }
    }

    @Override
    public void selectAll(boolean isSelectedAll) {
        if (isSelectedAll) {
            int itemsCount = mCollection.size();
            for (int i = 0; i < itemsCount; i++) {
                mSelectedItems.add(String.valueOf(mCollection.get(i).id));
                if (mCollection.get(i).posId != null
                        && RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(), mCollection.get(i).synchronizedStatusId,
                        mCollection.get(i).hasFlags, mCollection.get(i).docsCount > 0)) {
                    mSelectedItemsStatuses.put(mCollection.get(i).id, mCollection.get(i).statusId);

                }
            }
        } else {
            mSelectedItems.clear();
            mSelectedItemsStatuses.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * The docs block is shown with the built message, or hidden when no part applies.
     */
    private void hasDocsAndEquipment(LinearLayout hasDocsHolder, TextView hasDocsLabelTV, InstallationModel item) {
        String sDocsAndEquipMessage = isVisibleHasDocs(item);

        if (sDocsAndEquipMessage != "") {
            hasDocsHolder.setVisibility(View.VISIBLE);
            hasDocsLabelTV.setText(sDocsAndEquipMessage);
        } else {
            hasDocsHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Method for visibility set of 'Has documents' block according to model and status
     */
    private String isVisibleHasDocs(InstallationModel item) {
        // Only M2 users get text. "No documents" is added when the item has flags but docsCount is
        // zero or less. "No POS equipment" is added under the same condition that picks statusNew.
        // Both parts are joined by ", "; other users get an empty message.
        String sDocsNPOS = "";

        if (RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M2)) {
            if (item.hasFlags && item.docsCount <= 0) {
                sDocsNPOS += mContext.getResources().getString(R.string.label_relocation_request_message_no_documents);
            }

            if (item.posId == null
                    && item.synchronizedStatusId == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW
                    && RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(),
                    item.synchronizedStatusId, item.hasFlags, item.docsCount > 0)) {

                sDocsNPOS += sDocsNPOS != "" ? ", " : "";
                sDocsNPOS += mContext.getResources().getString(R.string.label_relocation_request_message_no_pos_equipment);
            }
        }

        return sDocsNPOS;
    }

    @Override
    protected DetailsActivity.RequestType getType() {
        return DetailsActivity.RequestType.INSTALL;
    }

    /**
     * Package-private fields filled in newView and read in bindView, so the two methods must agree
     * on which views exist.
     */
    public class InstallationViewHolder {
        View selectionIndicator;
        LinearLayout row;
        ImageView repairIco;
        TextView serialNo;
        TextView posType;
        TextView relocationStatus;
        TextView relocationDate;
        TextView orgStructure;
        LinearLayout additionInfoHolder;
        TextView expectedDate;
        TextView warehouse;
        TextView exportStatus;
        TextView olName;
        LinearLayout hasDocsHolder;
        TextView hasDocs;
        ImageView flag;
        ImageView chevron;
    }
}
