/*
 * Backs an expandable list whose groups come from a supplied list and whose children are loaded
 * from DbTasksJournal the first time a group is asked for, then cached in a map under a string
 * key. In task mode a group is keyed by its task template id; otherwise it is keyed by its outlet
 * id as text, and each mode has its own group row layout and child query. Children with no task
 * template id render as header rows and cannot be selected. Search, sort and filter values are
 * read only when a group's children are loaded. So callers set them and then call
 * notifyDataSetChanged, which empties the cache so every group reloads. A selected group/child
 * pair is held here and drawn as a highlight.
 */
package com.solroren.sw.general.outlets_task.journal.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.mainDb.outlets_task.journal.GroupModel;
import com.solroren.dbProviders.mainDb.outlets_task.journal.ItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.edit.ETaskStatus;
import com.solroren.sw.general.outlets_task.journal.TasksFilter;
import com.solroren.sw.general.outlets_task.journal.db.DbTasksJournal;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TasksJournalListAdapter extends BaseExpandableListAdapter {

    /**
     * Two child view types let the list recycle header rows and item rows separately, and
     * getChildTypeCount reports this count.
     */
    private static final int CHILD_VIEW_TYPE_HEADER = 0;
    private static final int CHILD_VIEW_TYPE_ITEM = 1;
    private static final int CHILD_VIEW_TYPES_COUNT = 2;

    /**
     * The code tests for task mode and treats any other value as outlet mode, except
     * fillGroupInfo, which shows the group last-sold icon only for exactly the outlet value.
     */
    private static final int J_LIST_MODE_TASK = 1;
    private static final int J_LIST_MODE_OUTLET = 2;

    /**
     * A group index with the child left at this value means the group row itself is selected.
     */
    public static final int UNSELECTED_POSITION = -1;

    private Context mContext;
    private List<GroupModel> mGroupCollection;
    /**
     * Children per group key, filled lazily by getChildrenCount and emptied by
     * notifyDataSetChanged.
     */
    private HashMap<String, List<ItemModel>> mItemCollection;
    private GroupIndicatorClickListener mGroupIndicatorClickListener;
    /**
     * Both stay null until set and are handed unchanged to DbTasksJournal on every child load.
     */
    private String mSearch, mSortOrder;
    private int mListMode;

    private TasksFilter mTasksFilter;
    private OutletFilters mOutletFilters;

    /**
     * Starts with nothing selected; setSelectedPosition changes it.
     */
    private int mSelectedGroup = UNSELECTED_POSITION;
    private int mSelectedChild = UNSELECTED_POSITION;

    /**
     * The group list reference is stored as given. The listener may be null, because the indicator
     * click checks for it, and the mode is fixed for the adapter's life.
     */
    public TasksJournalListAdapter(Context context, GroupIndicatorClickListener listener,
                                   List<GroupModel> items, int listMode) {
        mContext = context;
        mGroupCollection = items;
        mItemCollection = new HashMap<>(10);
        mGroupIndicatorClickListener = listener;
        mListMode = listMode;
    }

    /**
     * Replaces the groups only; the child cache and the list view refresh only after
     * notifyDataSetChanged.
     */
    public void setItems(List<GroupModel> items) {
        mGroupCollection = items;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String groupId = getGroupIdByPos(groupPosition);
        List<ItemModel> list = mItemCollection.get(groupId);
        if (list == null) {
            if (mListMode == J_LIST_MODE_TASK) {
                list = DbTasksJournal.createChildTasksModeCO(groupId, mSearch, mSortOrder, mTasksFilter, mOutletFilters);
            } else {
                list = DbTasksJournal.createChildOutletsModeCO(groupId, mSearch, mSortOrder, mTasksFilter, mOutletFilters);
            }
            mItemCollection.put(groupId, list);
        }
        return list.size();
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    @Override
    public GroupModel getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public ItemModel getChild(int groupPosition, int childPosition) {
        // force load
        getChildrenCount(groupPosition);
        // get child
        GroupModel group = getGroup(groupPosition);
        // get key by listMode
        String groupId = mListMode == J_LIST_MODE_TASK ? group.mTaskTemplateId : Long.toString(group.mOLId);
        return mItemCollection.get(groupId).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        GroupModel group = getGroup(groupPosition);
        // Task mode turns the template id string into a number through its hashCode; outlet mode
        // uses the outlet id directly.
        return mListMode == J_LIST_MODE_TASK ? group.mTaskTemplateId.hashCode() : group.mOLId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is just its index within its group.
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Reads the cache without loading, so the group's children must already be loaded by
        // getChildrenCount or getChild.
        String groupId = getGroupIdByPos(groupPosition);
        // A missing task template id marks the child as a section header.
        return mItemCollection.get(groupId).
                get(childPosition).mTaskTemplateId == null ? CHILD_VIEW_TYPE_HEADER : CHILD_VIEW_TYPE_ITEM;

    }

    @Override
    public int getChildTypeCount() {
        return CHILD_VIEW_TYPES_COUNT;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (mListMode == J_LIST_MODE_TASK) {
            return getTaskGroupView(groupPosition, isExpanded, convertView);
        } else {
            return getOutletGroupView(groupPosition, isExpanded, convertView);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The type is fixed first so that a recycled view of the wrong kind is replaced rather
        // than filled.
        final int childType = getChildType(groupPosition, childPosition);
        // get child
        int listMode = mListMode;
        GroupModel group = getGroup(groupPosition);
        // get key by listMode
        String groupId = listMode == J_LIST_MODE_TASK ? group.mTaskTemplateId : Long.toString(group.mOLId);
        final ItemModel child = mItemCollection.get(groupId).get(childPosition);
        switch (childType) {
            case CHILD_VIEW_TYPE_HEADER:
                // A recycled view is reused only if its tag holds the matching holder; otherwise a
                // fresh header row is inflated.
                if (convertView == null || !(convertView.getTag() instanceof HeaderViewHolder)) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tasks_list_child_header, null);
                    HeaderViewHolder holder = new HeaderViewHolder(convertView);
                    convertView.setTag(holder);
                }
                HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
                holder.header.setText(child.mName);
                // A positive status-changed count makes the title bold and shows the count badge;
                // at zero the badge is removed from the layout.
                final Typeface typeFace = child.mStatusChanged > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
                holder.header.setTypeface(typeFace);
                holder.statusChanged.setText(String.valueOf(child.mStatusChanged));
                holder.statusChanged.setVisibility(child.mStatusChanged > 0 ? View.VISIBLE : View.GONE);
                break;
            case CHILD_VIEW_TYPE_ITEM:
                if (convertView == null || !(convertView.getTag() instanceof ChildViewHolder)) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_task_child_row, null);
                    ChildViewHolder childViewHolder = new ChildViewHolder(convertView);
                    // The address is shown only in task mode. It is set once at inflation, which
                    // is enough because the mode never changes.
                    childViewHolder.olAddress.setVisibility(listMode == J_LIST_MODE_TASK ? View.VISIBLE : View.GONE);
                    convertView.setTag(childViewHolder);
                }

                ChildViewHolder childrenViewHolder = (ChildViewHolder) convertView.getTag();
                childrenViewHolder.name.setText(child.mName);

                final Typeface typeFaceg = child.mStatusChanged > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
                childrenViewHolder.name.setTypeface(typeFaceg);

                childrenViewHolder.olAddress.setText(child.mOLAddress);
                // INVISIBLE rather than GONE keeps the row layout the same whether or not there is
                // execution content.
                childrenViewHolder.content.setVisibility(child.hasExecutionContent ? View.VISIBLE : View.INVISIBLE);
                // isExecuted == 2: task executed
                childrenViewHolder.statusMark.setImageResource(
                        child.isExecuted == 2
                                ? TextUtils.isEmpty(child.mExecutionComment) ? R.drawable._ic_list_task_done : R.drawable._ic_list_task_done_with_com
                                : TextUtils.isEmpty(child.mExecutionComment) ? R.drawable._ic_list_task_not_done : R.drawable._ic_list_task_not_done_with_com);

                // isConfirmed: 0 - no confirmation yet, 1 - confirmed, other - not confirmed
                if (child.isExecuted == 2 && child.isConfirmed != 0) {
                    // For an executed task with a confirmation result, this icon replaces the
                    // execution icon chosen above. A variant with a comment is used when the
                    // confirmation comment is not empty.
                    childrenViewHolder.statusMark.setImageResource(
                            child.isConfirmed == 1
                                    ? TextUtils.isEmpty(child.mConfirmationComment) ? R.drawable._ic_list_task_confirm : R.drawable._ic_list_task_confirm_with_com
                                    : TextUtils.isEmpty(child.mConfirmationComment) ? R.drawable._ic_list_task_not_confirm : R.drawable._ic_list_task_not_confirm_with_com);

                }

                // The mark keeps its own colours only for a task that is not expired, is active,
                // and is either assigned to this user to execute or is executed and awaiting this
                // user's confirmation. Otherwise it is tinted grey. For example, a confirmator
                // looking at an executed task that is already confirmed (1) gets the grey mark.
                // mutate() keeps the tint from reaching other views drawn from the same resource.
                if (!child.isExpired
                        && child.mStatus == ETaskStatus.Active.getValue()
                        && (child.isExecutor
                        || (child.isConfirmator
                        && child.isExecuted == 2
                        && child.isConfirmed == 0))) {
                    childrenViewHolder.statusMark.getDrawable().mutate().clearColorFilter();
                } else {
                    childrenViewHolder.statusMark.getDrawable().mutate().setColorFilter(
                            new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color._color_black_250), PorterDuff.Mode.SRC_IN));
                }
                // In task mode the children are outlets, so they get the outlet icon. In outlet
                // mode they get the obligation icon, which is 0 for an unknown obligation.
                childrenViewHolder.icon.setImageResource(listMode == J_LIST_MODE_TASK ? R.drawable._ic_outlet :
                        getIconForTask(child.mExecutionObligation, child.isOwner));
                // Set on every bind so that a recycled row does not keep an old highlight.
                childrenViewHolder.selected.setBackgroundResource(mSelectedGroup == groupPosition && mSelectedChild == childPosition ?
                        R.color._color_brand : android.R.color.transparent);
                // Child rows show the last-sold indicator only in task mode and only when the
                // preference is on. INVISIBLE keeps its space when nothing was sold; GONE removes
                // it when the feature is off.
                if (listMode == J_LIST_MODE_TASK) {
                    if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                        childrenViewHolder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(child.mLastSold, R.dimen._last_sold_image_size));
                        childrenViewHolder.lastSoldIndicator.setVisibility(child.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        childrenViewHolder.lastSoldIndicator.setVisibility(View.GONE);
                    }
                } else {
                    childrenViewHolder.lastSoldIndicator.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Header rows, which have no template id, cannot be selected; this call also loads the
        // group's children if needed.
        return getChild(groupPosition, childPosition).mTaskTemplateId != null;
    }

    /**
     * Pass UNSELECTED_POSITION as the child to highlight the group row. The refresh also clears
     * the child cache, so children are queried again on the next draw.
     */
    public void setSelectedPosition(int groupPosition, int childPosition) {
        mSelectedGroup = groupPosition;
        mSelectedChild = childPosition;
        this.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is emptied before the base class asks the list to rebind, so children reload
        // with the current search, sort and filters.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Like setSortOrder and setFilters, this stores a value only; it takes effect after
     * notifyDataSetChanged.
     */
    public void setSearch(String search) {
        mSearch = search;
    }

    public void setSortOrder(String sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public void setFilters(TasksFilter tasksFilter, OutletFilters outletFilters) {
        mTasksFilter = tasksFilter;
        mOutletFilters = outletFilters;
    }

    /**
     * The same key derivation is written out in getChild and getChildView, and all of them must
     * match the keys stored in the cache.
     */
    private String getGroupIdByPos(int groupPosition) {
        GroupModel group = getGroup(groupPosition);
        return mListMode == J_LIST_MODE_TASK ? group.mTaskTemplateId : Long.toString(group.mOLId);
    }

    /**
     * Groups have a single view type, so any recycled view can be reused. The address is hidden
     * once, when the row is inflated.
     */
    private View getTaskGroupView(int groupPosition, boolean isExpanded, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_task_group_row, null);
            GroupViewHolder groupViewHolder = new GroupViewHolder(convertView);
            groupViewHolder.address.setVisibility(View.GONE);
            convertView.setTag(groupViewHolder);
        }
        GroupModel groupModel = mGroupCollection.get(groupPosition);

        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        fillGroupInfo(holder, groupModel, groupPosition, isExpanded);
        holder.icon.setImageResource(getIconForTask(groupModel.mExecutionObligation, groupModel.isOwner));
        holder.content.setVisibility(groupModel.hasContent ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /**
     * Outlet groups hide the content marker and show the outlet address and the outlet icon
     * instead.
     */
    private View getOutletGroupView(int groupPosition, boolean isExpanded, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_task_group_row, null);
            GroupViewHolder groupViewHolder = new GroupViewHolder(convertView);
            groupViewHolder.content.setVisibility(View.GONE);
            convertView.setTag(groupViewHolder);
        }
        GroupModel groupModel = mGroupCollection.get(groupPosition);

        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        fillGroupInfo(holder, groupModel, groupPosition, isExpanded);
        holder.icon.setImageResource(R.drawable._ic_outlet);
        holder.address.setText(groupModel.mOLAddress);
        return convertView;
    }

    /**
     * Fills the fields shared by both group layouts: the name, coloured statistics, the expand
     * chevron, the selection highlight, the status badge and the last-sold icon.
     */
    private void fillGroupInfo(GroupViewHolder holder, GroupModel groupModel, int groupPosition, boolean isExpanded) {
        holder.name.setText(groupModel.mName);
        final Typeface typeFace = groupModel.mStatusChanged > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        holder.name.setTypeface(typeFace);

        String executed = String.valueOf(groupModel.mExecutedCount);
        String notExecuted = String.valueOf(groupModel.mNotExecutedCount);

        // Locale.UK fixes how the %d count is formatted. The format puts a hyphen after each of
        // the three labels, for example "All - 12 Executed - 7 Not executed - 5".
        String statistics = String.format(Locale.UK, "%s - %d %s - %s %s - %s",
                mContext.getString(R.string.label_tasks_journal_statistics_all),
                groupModel.mChildCount,
                mContext.getString(R.string.label_tasks_journal_statistics_executed),
                executed,
                mContext.getString(R.string.label_tasks_journal_statistics_not_executed),
                notExecuted);

        SpannableString spanString = new SpannableString(statistics);

        // executed count follows the second "- "
        int start = statistics.indexOf("-", statistics.indexOf("-") + 1) + 2;
        // In that example the text after the second hyphen and its space starts at "7", and the
        // span covers only the digits of the executed count. This works only while the labels
        // themselves contain no hyphen.
        int end = start + executed.length();
        // Flag 0 is passed as the span flags; the text is not edited afterwards.
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.
                getColor(mContext, R.color._color_green)), start, end, 0);

        // not executed count follows the last "- "
        start = statistics.lastIndexOf("-") + 2;
        // The last hyphen is the one after the not-executed label, so this span covers only "5" in
        // the example.
        end = start + notExecuted.length();
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.
                getColor(mContext, R.color._color_brand)), start, end, 0);

        holder.executionStatistics.setText(spanString);
        // The chevron follows the expanded state. The tag gives the click listener the group's
        // position, which is rebound every time because views are recycled.
        holder.groupIndicator.setImageResource(isExpanded ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);
        holder.groupIndicator.setTag(groupPosition);
        holder.groupIndicator.setOnClickListener(mExpandGroupClick);
        // The group is highlighted only when no child in it is selected.
        holder.selectionIndicator.setBackgroundResource(mSelectedGroup == groupPosition && mSelectedChild == UNSELECTED_POSITION ?
                R.color._color_brand : android.R.color.transparent);
        holder.statusChanged.setText(String.valueOf(groupModel.mStatusChanged));
        holder.statusChanged.setVisibility(groupModel.mStatusChanged > 0 ? View.VISIBLE : View.GONE);
        // Group rows show last-sold only in outlet mode and child rows only in task mode, so the
        // indicator always sits on an outlet row.
        if (mListMode == J_LIST_MODE_OUTLET) {
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                holder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(groupModel.mLastSold, R.dimen._last_sold_image_size));
                holder.lastSoldIndicator.setVisibility(groupModel.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.lastSoldIndicator.setVisibility(View.GONE);
            }
        } else {
            holder.lastSoldIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the obligation to its icon, using the owner variant when isOwner is set. An unknown
     * obligation yields 0.
     */
    private int getIconForTask(int taskType, boolean isOwner) {
        switch (taskType) {
            case ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED:
                return isOwner ? R.drawable.icon_type_recommended_mine : R.drawable.icon_type_recommended;
            case ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED:
                return isOwner ? R.drawable.icon_type_important_mine : R.drawable.icon_type_important;
            case ExecutionObligationModel.EXECUTION_OBLIGATION_NOT_RECOMMENDED:
                return isOwner ? R.drawable.icon_type_not_important_mine : R.drawable.icon_type_not_important;
            default:
                return 0;
        }
    }

    /**
     * One listener instance serves every group row. It reads the Integer position set in
     * fillGroupInfo and does nothing when no listener was given.
     */
    private View.OnClickListener mExpandGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mGroupIndicatorClickListener != null)
                mGroupIndicatorClickListener.onIndicatorClick((Integer) v.getTag());
        }
    };

    /**
     * Holders keep the findViewById results in the row's tag. The instanceof checks in
     * getChildView use the holder class to tell header rows from item rows.
     */
    private class HeaderViewHolder {
        final TextView header;
        final TextView statusChanged;

        public HeaderViewHolder(View headerView) {
            header = headerView.findViewById(R.id.item_tasks_list_header_title_tv);
            statusChanged = headerView.findViewById(R.id.item_tasks_list_header_status_changed_tv);
        }
    }

    /**
     * Holds the views of an item row; olAddress visibility is set only at inflation.
     */
    private class ChildViewHolder {
        final TextView name;
        final TextView olAddress;
        final ImageView icon;
        final View content;
        final ImageView statusMark;
        final View selected;
        final ImageView lastSoldIndicator;

        public ChildViewHolder(View childView) {
            name = childView.findViewById(R.id.item_outlet_task_child_name);
            olAddress = childView.findViewById(R.id.item_outlet_task_child_oladdress);
            icon = childView.findViewById(R.id.item_outlet_task_icon);
            content = childView.findViewById(R.id.item_outlet_task_child_content);
            statusMark = childView.findViewById(R.id.item_outlet_task_child_status_mark);
            selected = childView.findViewById(R.id.item_outlet_task_child_selector);
            lastSoldIndicator = childView.findViewById(R.id.item_outlet_task_last_sold_indicator);
        }
    }

    /**
     * Shared by both group modes; each mode hides either address or content when it inflates the
     * row.
     */
    private class GroupViewHolder {
        final View content;
        final TextView name;
        final TextView address;
        final TextView executionStatistics;
        final TextView statusChanged;
        final ImageView icon;
        final ImageView groupIndicator;
        final View selectionIndicator;
        final ImageView lastSoldIndicator;

        public GroupViewHolder(View groupView) {
            content = groupView.findViewById(R.id.item_outlet_task_group_content);
            name = groupView.findViewById(R.id.item_outlet_task_group_name);
            address = groupView.findViewById(R.id.item_outlet_task_group_oladdress);
            executionStatistics = groupView.findViewById(R.id.item_outlet_task_execution_statistics);
            statusChanged = groupView.findViewById(R.id.item_outlet_task_group_status_changed);
            icon = groupView.findViewById(R.id.item_outlet_task_group_icon);
            groupIndicator = groupView.findViewById(R.id.item_outlet_task_group_indicator);
            selectionIndicator = groupView.findViewById(R.id.item_outlet_task_group_selector);
            lastSoldIndicator = groupView.findViewById(R.id.item_outlet_task_group_last_sold_indicator);
        }
    }
}
