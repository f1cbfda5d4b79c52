/*
 * Shows a multi-level list with checkboxes, where MLController keeps the visible items, the
 * expansion state and the checked set. A row click toggles that row through the controller and
 * redraws the list. A checkbox change updates the controller's checked set, and that redraw does
 * not happen then. Rows at the same level are grouped visually: a level-name header goes over the
 * first row of a run and a divider under the last.
 */
package com.solroren.sw.SWE.multilevel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MLAdapter extends ArrayAdapter<MLItemModel> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private final MLController mController;

	public MLAdapter(Context context, MLDataProvider dataProvider) {
		super(context, R.layout.frg_task_subjects_list_item);
		mController = new MLController(dataProvider);
	}

	@Override
	public int getCount() {
		return mController.getItemsCount();
	}

	@Override
	public MLItemModel getItem(int position) {
		return mController.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView(parent);
		}
		bindView(convertView, position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The row's ViewHolder holds the position from the latest bind, so recycled views toggle
		// the item they now show.
		mController.toggle(((ViewHolder) v.getTag()).mPosition);
		notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The checkbox tag holds the adapter position, set during bindView.
		MLItemModel item = getItem((int) buttonView.getTag());
		mController.updateCheck(item, isChecked);
	}

	private View newView(ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View itemView = LayoutInflater.from(getContext()).inflate(R.layout.frg_ml_list_item, parent, false);
		holder.mLevelName = itemView.findViewById(R.id.frg_ml_list_item_level_name);
		holder.mCheck = itemView.findViewById(R.id.frg_ml_list_item_check);
		holder.mName = itemView.findViewById(R.id.frg_ml_list_item_name);
		holder.mExpandIcon = itemView.findViewById(R.id.frg_ml_list_item_expand);
		holder.mBottomDivider = itemView.findViewById(R.id.frg_ml_list_item_bottom_divider);
		itemView.setTag(holder);
		return itemView;
	}

	private void bindView(View itemView, int position) {
		MLItemModel itemModel = getItem(position);
		ViewHolder holder = (ViewHolder) itemView.getTag();

		itemView.setOnClickListener(this);
		holder.mPosition = position;
		holder.mLevelName.setText(itemModel.mLevelName);
		holder.mLevelName.setVisibility(showLevelName(itemModel, position) ? View.VISIBLE : View.GONE);
		// Indentation grows by 40 for each level below the first. Level 1 gets 5 and level 3 gets
		// 85.
		holder.mLevelName.setPadding((itemModel.mLevel - 1) * 40 + 5, 10, 0, 0);
		// The listener is removed before setChecked so that restoring the state of a recycled row
		// does not call updateCheck.
		holder.mCheck.setOnCheckedChangeListener(null);
		holder.mCheck.setChecked(mController.isItemChecked(itemModel));
		holder.mCheck.setOnCheckedChangeListener(this);
		holder.mCheck.setTag(position);
		holder.mCheck.setEnabled(mController.isItemCheckEnabled(itemModel.mId));
		holder.mName.setText(itemModel.mName);
		holder.mName.setTextColor(itemModel.mIsDelegated ? EntityListAdapter.mColorEmphasis : EntityListAdapter.mColorBlack);
		int expandIcon = itemModel.canCollapse() ? R.drawable.svm_ic_collapse_small : R.drawable.svm_ic_expand_small;
		holder.mExpandIcon.setImageResource(expandIcon);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mExpandIcon.getLayoutParams();
		params.setMargins((itemModel.mLevel - 1) * 40 + 5, 0, 0, 0);
		holder.mExpandIcon.setLayoutParams(params);
		// INVISIBLE rather than GONE keeps the icon's space, so leaf names line up with names that
		// can expand.
		holder.mExpandIcon.setVisibility(itemModel.canExpand() || itemModel.canCollapse() ? View.VISIBLE : View.INVISIBLE);
		holder.mBottomDivider.setVisibility(showBottomDivider(itemModel, position) ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean showLevelName(MLItemModel itemModel, int position) {
		boolean firstItem = position == 0;
		// The header shows for position 0, and otherwise only when the level name differs from the
		// previous row's.
		return !firstItem ? !itemModel.mLevelName.equals(getItem(position - 1).mLevelName) : firstItem;
	}

	public boolean showBottomDivider(MLItemModel itemModel, int position) {
		boolean isLastElement = getCount() - 1 == position;
		// The divider shows for the last row, and otherwise only when the next row has a different
		// level name.
		return !isLastElement ? !itemModel.mLevelName.equals(getItem(position + 1).mLevelName) : isLastElement;
	}

	public ArrayList<String> getCheckedItemsIds() {
		return mController.getCheckedItemsIds();
	}

	/**
	 * Positions are looked up one at a time, after each earlier toggle, so the path has to run
	 * from the outer level inward. Ids with no current position are skipped. The whole list is
	 * redrawn once at the end.
	 */
	public void forceTreeExpand(List<String> path) {
		for (String itemId : path) {
			Integer itemPosition = mController.getItemPosition(itemId);
			if (itemPosition != null) mController.toggle(itemPosition);
		}
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		private TextView mLevelName;
		private CheckBox mCheck;
		private TextView mName;
		private ImageView mExpandIcon;
		private View mBottomDivider;
		private int mPosition;
	}
}
