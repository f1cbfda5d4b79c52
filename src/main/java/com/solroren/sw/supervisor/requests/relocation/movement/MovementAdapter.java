/*
 * Turns a list of movement requests into rows for a list, each with a collapsible detail section
 * and a coloured status flag. newView inflates a row once and caches its child views in a
 * MovementViewHolder stored as the row's tag; bindView must run after it, because it reads that
 * tag and fills the row from mCollection at the given position. The row's look is chosen by checks
 * against RelocationStatusMatrix. toggleItem and selectAll change the selection state held by the
 * base class (mSelectedItems, mSelectedItemsStatuses), and click events from the row views go back
 * to this adapter.
 */
package com.solroren.sw.supervisor.requests.relocation.movement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationAdapter;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnExpandAllListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnMultiSelectListener;

import java.util.List;

/**
 * Relocation form of the base adapter; every status check here passes RELOCATE, either directly or
 * through getType.
 */
public class MovementAdapter extends BaseRelocationAdapter<MovementModel> {
	
	/**
	 * Holds child views found once in newView, so binding a reused row needs no further view
	 * lookups.
	 */
	public class MovementViewHolder {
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
		TextView olLegalNameFrom;
		TextView olLegalNameTo;
		LinearLayout hasDocsHolder;
		TextView hasDocs;
		ImageView flag;
		ImageView chevron;
	}

	public MovementAdapter(Context context, List<MovementModel> items, Bundle savedInstanceState,
						   OnMultiSelectListener onMultiSelectListener, OnExpandAllListener onExpandAllListener) {
		super(context, items, savedInstanceState, onMultiSelectListener, onExpandAllListener);
	}

	@Override
	protected View newView(ViewGroup parent, int position) {
		final View realView = LayoutInflater.from(mContext).inflate(R.layout.item_request_relocation_confirmation_row, null);
		final MovementViewHolder holder = new MovementViewHolder();
		holder.selectionIndicator = realView.findViewById(R.id.item_request_relocation_confirmation_row_selection_indicator);
		holder.row = (LinearLayout) realView.findViewById(R.id.item_request_relocation_confirmation_row_id);
		holder.repairIco = (ImageView) realView.findViewById(R.id.item_request_relocation_confirmation_row_repair_ico);
		// The adapter is the click listener for the icon, chevron and row; bindView puts a tag on
		// each view so a shared handler can tell which item was clicked.
		holder.repairIco.setOnClickListener(this);
		holder.serialNo = (TextView) realView.findViewById(R.id.item_request_relocation_confirmation_row_number);
		holder.posType = (TextView) realView.findViewById(R.id.item_request_relocation_confirmation_row_pos_type);
		holder.relocationStatus = (TextView) realView.findViewById(R.id.item_request_relocation_confirmation_row_status);
		holder.relocationDate = (TextView) realView.findViewById(R.id.item_request_relocation_confirmation_row_date);
		holder.orgStructure = (TextView) realView.findViewById(R.id.item_request_relocation_confirmation_row_org_structure);
		holder.additionInfoHolder = (LinearLayout) realView.findViewById(R.id.item_request_relocation_confirmation_row_addition_info_holder);
		holder.expectedDate = (TextView) realView.findViewById(R.id.item_request_relocation_confirmation_row_expected_date);
		holder.warehouse = (TextView) realView.findViewById(R.id.item_request_relocation_confirmation_row_warehouse);
		holder.exportStatus = (TextView) realView.findViewById(R.id.item_request_relocation_confirmation_row_export_status);
		holder.olLegalNameFrom = (TextView) realView.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_from);
		holder.olLegalNameTo = (TextView) realView.findViewById(R.id.item_request_relocation_confirmation_row_outlet_name_to);
		holder.hasDocsHolder = (LinearLayout) realView.findViewById(R.id.item_request_relocation_confirmation_row_has_docs_holder);
		holder.hasDocs = (TextView) realView.findViewById(R.id.item_request_relocation_confirmation_row_has_docs);
		holder.flag = (ImageView) realView.findViewById(R.id.item_request_relocation_confirmation_row_flag);
		holder.chevron = (ImageView) realView.findViewById(R.id.item_request_relocation_confirmation_row_chevron);
		holder.chevron.setOnClickListener(this);
		holder.row.setOnLongClickListener(this);
		// bindView casts this tag back to MovementViewHolder, so any view given to bindView must
		// have come from newView.
		realView.setTag(holder);
		return realView;
	}

	@Override
	protected void bindView(View view, int position) {
		super.bindView(view, position);
		final MovementModel item = mCollection.get(position);
		MovementViewHolder holder = (MovementViewHolder) view.getTag();

		// When no request is selected (the id is empty), the first row shows the indicator by
		// default; otherwise only the row whose id equals mSelectedRequestId shows it.
		if (mSelectedRequestId.equals("") && position == 0) {
			holder.selectionIndicator.setVisibility(View.VISIBLE);
		} else {
			holder.selectionIndicator.setVisibility(mSelectedRequestId.equals(item.id) ? View.VISIBLE : View.GONE);
		}

		// Rows are reused, so both branches must set the icon; in multi-select mode a selected row
		// shows the completed-flag icon and every other row the moving icon.
		if (mIsMultiSelectEnabled && mSelectedItems.contains(item.id)) {
			holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_completed));
		} else {
			holder.repairIco.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_moving));
		}
		// The icon, row and flag are tagged with the whole model, while the chevron gets only the
		// id, so handlers must cast each tag to match.
		holder.repairIco.setTag(item);
		holder.serialNo.setText(item.serialNo);
		holder.posType.setText(item.posTypeName);
		holder.relocationStatus.setText(item.statusName);
		// Dates are stored as Julian day numbers and turned into a Date before formatting;
		// expectedDate below follows the same path.
		holder.relocationDate.setText(mDateFormat.format(JulianDay.julianDayToDate(item.creationDate)));
		holder.orgStructure.setText(item.orgStructureName == null ? "-" : item.orgStructureName);
		// Whether a row is expanded comes from mExpandedRows, keyed by item id, so it survives
		// rebinding.
		holder.additionInfoHolder.setVisibility(mExpandedRows.contains(item.id) ? View.VISIBLE : View.GONE);
		holder.expectedDate.setText(mDateFormat.format(JulianDay.julianDayToDate(item.expectedDate)));
		holder.warehouse.setText(item.warehouseName == null ? "-" : item.warehouseName);
		holder.exportStatus.setText(item.isExported ? R.string.label_data_exported : R.string.label_data_not_exported);
		holder.olLegalNameFrom.setText(item.olNameFrom != null ? item.olNameFrom : "-");

		// A missing destination hides the field rather than showing "-", unlike the other optional
		// names.
		if (item.olNameTo != null) {
			holder.olLegalNameTo.setVisibility(View.VISIBLE);
			holder.olLegalNameTo.setText(item.olNameTo);
		} else {
			holder.olLegalNameTo.setVisibility(View.GONE);
		}

		// The first branch that matches wins. For example, with olNameTo set, statuses available
		// and statusId 3 equal to synchronizedStatusId 3, the row goes to changeOld; with statusId
		// 4 against a synchronized 3 it goes to createNew. A row with no destination whose
		// synchronized status is not NEW is always greyed out.
		if (RelocationStatusMatrix.getInstance().checkIfUserCanWorkWithRepairsRequest()) {
			if (item.olNameTo == null
					&& item.synchronizedStatusId == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW
					&& RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(), item.synchronizedStatusId, item.hasFlags, item.docsCount > 0)) {
				//to create
				statusNew(holder, item);
			} else if (item.olNameTo == null
					&& item.synchronizedStatusId != RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW) {
				//blocked to create and change
				disableAll(holder, item);
			} else if (item.statusId == item.synchronizedStatusId
					&& RelocationStatusMatrix.getInstance().hasAvailableStatuses(DetailsActivity.RequestType.RELOCATE, item.synchronizedStatusId, item.hasFlags, item.docsCount > 0)) {
				//To change
				changeOld(holder, item);
			} else if (item.statusId != item.synchronizedStatusId
					&& RelocationStatusMatrix.getInstance().hasAvailableStatuses(DetailsActivity.RequestType.RELOCATE, item.synchronizedStatusId, item.hasFlags, item.docsCount > 0 ? true : false)) {
				//to create
				createNew(holder, item);
			} else {
				//blocked to create and change
				disableAll(holder, item);
			}
		} else {
			// If the user may not work with these requests, every row is shown in the disabled
			// style.
			disableAll(holder, item);
		}

		holder.chevron.setImageResource(mExpandedRows.contains(item.id) ? R.drawable._chevron_up
				: R.drawable._chevron_down);
		holder.chevron.setTag(item.id);
		holder.row.setTag(item);
		holder.flag.setTag(item);

		// While multi-select is on, the flag's listener is cleared so a tap on it does nothing;
		// row clicks stay active in both modes.
		holder.flag.setOnClickListener(mIsMultiSelectEnabled ? null : MovementAdapter.this);
		holder.row.setOnClickListener(MovementAdapter.this);
	}

	@Override
	protected void toggleItem(View item) {
		// The first toggle switches multi-select on and tells the listener, then falls through so
		// the toggled item becomes the first selected one.
		if (!mIsMultiSelectEnabled) {
			this.setMultiSelectEnabled(true);
			mOnMultiSelectListener.onStartMultiSelect();
		}

		MovementModel tag = (MovementModel) item.getTag();

		if (mIsMultiSelectEnabled) {
			// Deselecting removes the item from both collections; the status map only has an entry
			// if one was recorded when the item was selected.
			if (mSelectedItems.contains(tag.id)) {
				mSelectedItems.remove(tag.id);
				if (mSelectedItemsStatuses.containsKey(tag.id)) {
					mSelectedItemsStatuses.remove(tag.id);
				}
			} else {
				mSelectedItems.add(tag.id);
				// A status is recorded only for items that have a destination and further statuses
				// available, so mSelectedItemsStatuses can hold fewer entries than mSelectedItems.
				if (tag.olNameTo != null && RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(), tag.synchronizedStatusId, tag.hasFlags, tag.docsCount > 0 ? true : false)) {
					mSelectedItemsStatuses.put(tag.id, tag.statusId);
				}
			}
			if (mOnItemSelectedListener != null) {
				mOnItemSelectedListener.onItemSelected();
			}
			// Rebinds all rows so selection icons and indicators reflect the change.
			notifyDataSetChanged();
		}
	}

	@Override
	public void selectAll(boolean shouldSelectAll) {
		if (shouldSelectAll) {
			// Selecting all applies the same status-recording rule as toggleItem to every item;
			// deselecting clears both collections at once.
			for (int i = 0, size = mCollection.size(); i < size; i++) {
				mSelectedItems.add(String.valueOf(mCollection.get(i).id));

				if (mCollection.get(i).olNameTo != null && RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(), mCollection.get(i).synchronizedStatusId, mCollection.get(i).hasFlags, mCollection.get(i).docsCount > 0)) {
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
	 * One colour tints both the status text and the flag icon, and the visibility given here can
	 * later be overridden by hasDocsAndEquipment.
	 */
	private void changeFlagAndRelocationStatus(MovementViewHolder holder, int statusColorId, int flagId,
											   int visibility) {
		holder.relocationStatus.setTextColor(statusColorId);
		holder.flag.setImageResource(flagId);
		holder.flag.setColorFilter(statusColorId);
		holder.hasDocsHolder.setVisibility(visibility);
	}

	/**
	 * Grey style with the documents hint hidden; the flag stays enabled only for exported items.
	 */
	private void disableAll(MovementViewHolder holder, MovementModel item) {
		changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color.gray), R.drawable._ic_ab_status,
				View.GONE);
		holder.flag.setEnabled(item.isExported);
	}

	/**
	 * Blue text with the status-unavailable icon, used for rows that have no destination and are
	 * still in the NEW state.
	 */
	private void statusNew(MovementViewHolder holder, MovementModel item) {
		changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color._color_blue),
				R.drawable._ic_status_unavailable, View.VISIBLE);
		holder.flag.setEnabled(true);
		hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, item);
	}

	/**
	 * Blue while the item is unchanged, audit red once wasChanged is set.
	 */
	private void changeOld(MovementViewHolder holder, MovementModel item) {
		changeFlagAndRelocationStatus(holder, !item.wasChanged ? mContext.getResources().getColor(R.color._color_blue)
						: mContext.getResources().getColor(R.color._color_audit_red_marker), R.drawable._ic_ab_status,
				View.VISIBLE);
		holder.flag.setEnabled(true);
		hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, item);
	}

	/**
	 * Green style, used when the local status differs from the synchronized one.
	 */
	private void createNew(MovementViewHolder holder, MovementModel item) {
		changeFlagAndRelocationStatus(holder, mContext.getResources().getColor(R.color._color_green),
				R.drawable._ic_ab_status, View.VISIBLE);
		holder.flag.setEnabled(true);
		hasDocsAndEquipment(holder.hasDocsHolder, holder.hasDocs, item);
	}

	/**
	 * Shows the hint holder only when there is a message, replacing the VISIBLE set by
	 * changeFlagAndRelocationStatus just before.
	 */
	private void hasDocsAndEquipment(LinearLayout hasDocsHolder, TextView hasDocsTextView, MovementModel item) {
		String msg = isVisibleHasDocs(item);
		if (msg != "") {
			hasDocsHolder.setVisibility(View.VISIBLE);
			hasDocsTextView.setText(msg);
		} else {
			hasDocsHolder.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a hint for M2 users only; other users always get an empty string. For example, an M2
	 * item with hasFlags true, docsCount 0, no destination, NEW synchronized status and statuses
	 * available gets the no-documents label, then ", ", then the no-outlets label.
	 */
	private String isVisibleHasDocs(MovementModel item) {
		String msg = "";
		//if user M2
		if (RelocationStatusMatrix.getInstance().checkIfUserIs(RelocationStatusMatrix.UserType.M2)) {
			if (item.hasFlags && item.docsCount <= 0) {
				msg = msg + mContext.getResources().getString(R.string.label_relocation_request_message_no_documents);
			}
			if (item.olNameTo == null && item.synchronizedStatusId == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW
					&& RelocationStatusMatrix.getInstance().hasAvailableStatuses(getType(), item.synchronizedStatusId, item.hasFlags, item.docsCount > 0)) {
				if (msg != "") {
					msg = msg + ", ";
				}
				msg = msg + mContext.getResources().getString(R.string.label_relocation_request_message_no_outlets);
			}
		}
		return msg;
	}

	/**
	 * Request type that the base class and the status-matrix checks use for this adapter.
	 */
	@Override
	protected DetailsActivity.RequestType getType() {
		return DetailsActivity.RequestType.RELOCATE;
	}
}
