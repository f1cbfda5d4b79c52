/*
 * Drives a two-level TreeView in which each group is an EventCategory from the supplied list and
 * its children are that category's EventType items. The types are fetched from EventDao the first
 * time getChildrenCount asks for a category and are then cached by category id. The selection is
 * held as two string ids set from outside, and a child's radio is checked only when its row
 * matches both. A click on a child reports its category and type ids to the
 * OnItemCheckChangeListener and then redraws, so the checked row moves only if the listener
 * updates those ids.
 */
package com.solroren.sw.supervisor.calendar.event.category_and_type_widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.sw.SWE.R;

import java.util.HashMap;
import java.util.List;

public class TreeViewAdapter extends BaseTreeViewAdapter implements View.OnClickListener {
	private List<EventCategory> mCategoryCollection;
	/**
	 * Type lists keyed by category id. This map is filled only in getChildrenCount and never
	 * cleared here, so getChild and getSelectedTypePosition depend on that category's list having
	 * been loaded first.
	 */
	private HashMap<String, List<EventType>> mTypeCollection;

	private LayoutInflater mInflater;

	/**
	 * The selection is kept as ids rather than positions, and a null category id means nothing is
	 * selected.
	 */
	private String mSelectedCategoryId;
	private String mSelectedTypeId;

	private boolean mHasChevron;

	private OnItemCheckChangeListener mOnItemCheckChangeListener;

	public TreeViewAdapter(Context context, TreeView treeView, List<EventCategory> currentItem, boolean hasChevron) {
		super(treeView);

		mInflater = LayoutInflater.from(context);
		mCategoryCollection = currentItem;

		mTypeCollection = new HashMap<String, List<EventType>>(10);

		mHasChevron = hasChevron;
	}

	@Override
	public int getGroupCount() {
		return mCategoryCollection.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// INVALID_POSITION yields 0 children without touching the list or the DAO.
		if (groupPosition != AdapterView.INVALID_POSITION) {
			String categoryId = mCategoryCollection.get(groupPosition).mCategoryId;
			List<EventType> eventTypeList = mTypeCollection.get(categoryId);
			// A missing entry triggers one DAO query for that category, and later calls reuse the
			// cached list.
			if (eventTypeList == null) {
				eventTypeList = EventDao.get().getEventTypesByCategory(categoryId);
				mTypeCollection.put(categoryId, eventTypeList);
			}
			return eventTypeList.size();
		}
		return 0;
	}

	@Override
	public EventCategory getGroup(int groupPosition) {
		return mCategoryCollection.get(groupPosition);
	}

	@Override
	public EventType getChild(int groupPosition, int childPosition) {
		String categoryId = mCategoryCollection.get(groupPosition).mCategoryId;
		return mTypeCollection.get(categoryId).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// True only for the selected row: the group must be the selected category's index and the
		// child the selected type's index. With no selected category the first test compares -1 to
		// a real position and fails, so the type lookup is skipped.
		return getSelectedCategoryPosition(mSelectedCategoryId) == groupPosition
				&& getSelectedTypePosition(mSelectedCategoryId, mSelectedTypeId) == childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.svm_category_and_type_list_item_view, null);
		}

		ChildHolder itemHolder = getChildHolder(v);

		itemHolder.name.setText(String.valueOf(getChild(groupPosition, childPosition)));

		itemHolder.state.setChecked(isChildSelectable(groupPosition, childPosition));

		// These keyed tags carry the positions to onClick. They are stored apart from the plain
		// tag that holds the ChildHolder.
		v.setTag(R.id.edit_event_category_id, groupPosition);
		v.setTag(R.id.edit_event_type_id, childPosition);

		v.setOnClickListener(this);
		return v;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Set to -1 when nothing is selected or the selected id is not in the list.
		int selectedParentPosition = mSelectedCategoryId == null ? -1 : getSelectedCategoryPosition(mSelectedCategoryId);
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(R.layout.svm_category_and_type_list_head_view, null);
		}

		GroupHolder groupHolder = getGroupHolder(v);

		TreeView mTreeView = (TreeView) parent;
		// Whenever a collapsed group is drawn and a category is selected, the selected category's
		// group is expanded, which may not be this group. This keeps the selected category open.
		if (selectedParentPosition != -1 && !isExpanded) {
			mTreeView.expandGroup(selectedParentPosition);
		}

		groupHolder.name.setText(mCategoryCollection.get(groupPosition).mName);
		if (mHasChevron) {
			groupHolder.indicator.setImageResource(isExpanded ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);
		} else {
			// Without a chevron the indicator is removed from layout and the name is shown in
			// gray.
			groupHolder.indicator.setVisibility(View.GONE);
			groupHolder.name.setTextColor(v.getContext().getResources().getColor(R.color.gray));
		}

		return v;
	}

	@Override
	public void updateHeader(View groupView, int groupPosition, int childPosition, int alpha) {
		TextView headName = groupView.findViewById(R.id.group_name);
		headName.setText(mCategoryCollection.get(groupPosition).mName);
		groupView.setAlpha(alpha / 255f);
	}

	@Override
	public void onClick(View view) {
		// Positions come from the tags written when the row was last bound in getChildView.
		int groupPosition = (int) view.getTag(R.id.edit_event_category_id);
		int childPosition = (int) view.getTag(R.id.edit_event_type_id);

		EventCategory parent = mCategoryCollection.get(groupPosition);
		EventType child = getChild(groupPosition, childPosition);

		if (mOnItemCheckChangeListener != null) {
			mOnItemCheckChangeListener.onItemChange(parent.mCategoryId, child.mTypeId);
		}

		// Redraws so the radios show whatever selection the listener set, because this adapter
		// never changes the selected ids itself.
		notifyDataSetChanged();
	}

	private GroupHolder getGroupHolder(View view) {
		GroupHolder holder = (GroupHolder) view.getTag();
		if (holder == null) {
			holder = new GroupHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	private ChildHolder getChildHolder(View view) {
		ChildHolder holder = (ChildHolder) view.getTag();
		if (holder == null) {
			holder = new ChildHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	public void setItemCheckChange(OnItemCheckChangeListener onItemCheckChangeListener) {
		mOnItemCheckChangeListener = onItemCheckChangeListener;
	}

	/**
	 * Returns the index of the first category whose id equals id, or -1. A null id never matches,
	 * since equals is called on the stored id.
	 */
	public int getSelectedCategoryPosition(String id) {
		for (int i = 0; i < mCategoryCollection.size(); i++) {
			if (mCategoryCollection.get(i).mCategoryId.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Runs the same scan over the cached types of categoryId and returns -1 when no type matches.
	 */
	public int getSelectedTypePosition(String categoryId, String id) {
		List<EventType> eventTypeList = mTypeCollection.get(categoryId);
		for (int i = 0; i < eventTypeList.size(); i++) {
			if (eventTypeList.get(i).mTypeId.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	public void setSelectedCategoryId(String mSelectedCategoryId) {
		this.mSelectedCategoryId = mSelectedCategoryId;
	}

	public void setSelectedTypeId(String mSelectedTypeId) {
		this.mSelectedTypeId = mSelectedTypeId;
	}

	private class GroupHolder {
		TextView name;
		ImageView indicator;

		public GroupHolder(View view) {
			name = view.findViewById(R.id.group_name);
			indicator = view.findViewById(R.id.group_indicator);
		}
	}

	private class ChildHolder {
		TextView name;
		RadioButton state;

		public ChildHolder(View view) {
			name = view.findViewById(R.id.svm_category_and_type_list_item_name);
			state = view.findViewById(R.id.svm_category_and_type_list_item_state);
		}
	}

	public interface OnItemCheckChangeListener {
		void onItemChange(String categoryId, String typeId);
	}

}
