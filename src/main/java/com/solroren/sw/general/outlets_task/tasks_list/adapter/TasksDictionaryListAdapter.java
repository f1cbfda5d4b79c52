/*
 * Backs an expandable list of tasks in one of two modes, fixed at construction: groups are task
 * templates whose children are outlets, or groups are outlets whose children are tasks. The group
 * list is supplied from outside, while each group's children are loaded lazily from DbAllTasks and
 * cached in a map keyed by a string group key. The search, sort and filter setters only store
 * values; they take effect when notifyDataSetChanged empties the cache and the list asks for child
 * counts again. A selected group/child pair drives row highlighting, and taps on a group's expand
 * indicator are passed to the listener as a group position.
 */
package com.solroren.sw.general.outlets_task.tasks_list.adapter;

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

import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryChildModel;
import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.TasksDictionaryGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.outlets_task.tasks_list.TasksDictionaryListFragment;
import com.solroren.sw.general.outlets_task.tasks_list.TasksFilter;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbAllTasks;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TasksDictionaryListAdapter extends BaseExpandableListAdapter {
    /**
     * Used as the child half of the selection to mean the group row itself is selected; when the
     * group is also -1, no row is highlighted.
     */
    public static final int UNSELECTED_POSITION = -1;
    /**
     * Children whose mTaskTemplateId is null are drawn as section headers, and all other children
     * are drawn as task rows; reporting two types lets the list recycle each kind only into its
     * own kind.
     */
    private static final int CHILD_VIEW_TYPE_HEADER = 0;
    private static final int CHILD_VIEW_TYPE_ITEM = 1;
    private static final int CHILD_VIEW_TYPES_COUNT = 2;

    private Context mContext;
    private List<TasksDictionaryGroupModel> mGroupCollection;
    /**
     * Keyed by the result of getGroupIdByPos: the template id in task mode, or the outlet id as
     * decimal text in outlet mode. Entries are added in getChildrenCount and all are dropped in
     * notifyDataSetChanged.
     */
    private HashMap<String, List<TasksDictionaryChildModel>> mItemCollection;
    private GroupIndicatorClickListener mGroupIndicatorClickListener;
    /**
     * Passed only to the outlet-mode child query, so in task mode the search text has no effect on
     * children.
     */
    private String mSearch;
    private String mSortOrder;
    private TasksFilter mTasksFilter;
    // 1 - groups are tasks, 2 - groups are outlets
    private int mListMode;
    /**
     * Together with mSelectedChild this holds the highlighted row; both start unselected.
     */
    private int mSelectedGroup = UNSELECTED_POSITION;
    private int mSelectedChild = UNSELECTED_POSITION;

    /**
     * mListMode is assigned only here, which is why view holders can fix mode-dependent visibility
     * once, when they are inflated.
     */
    public TasksDictionaryListAdapter(Context context,
                                      GroupIndicatorClickListener groupIndicatorClickListener,
                                      List<TasksDictionaryGroupModel> groupCollection,
                                      int listMode) {
        mContext = context;
        mGroupCollection = groupCollection;
        mItemCollection = new HashMap<>(10);
        mGroupIndicatorClickListener = groupIndicatorClickListener;
        mListMode = listMode;
    }

    /**
     * Only swaps the reference; rows and the cached children change after notifyDataSetChanged
     * runs.
     */
    public void setItems(List<TasksDictionaryGroupModel> group) {
        mGroupCollection = group;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Task mode uses the hash of the template id string and outlet mode uses the numeric
        // outlet id, so the id depends on the group's data, not its position, as hasStableIds
        // promises.
        return mListMode == TasksDictionaryListFragment.GROUP_TASKS
                ? getGroup(groupPosition).mTaskTemplateId.hashCode()
                : getGroup(groupPosition).mOlId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child's id is simply its index within its group.
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Cache lookup and loading both go through this key, so the key must be derived the same
        // way here, in getChild and in getChildView.
        final String groupId = getGroupIdByPos(groupPosition);
        List<TasksDictionaryChildModel> childrenList = mItemCollection.get(groupId);

        // Loads only on a cache miss. The returned list is cached even when empty, so a group with
        // no children is not queried again until the cache is cleared.
        if (childrenList == null) {
            childrenList = mListMode == TasksDictionaryListFragment.GROUP_TASKS
                    ? DbAllTasks.createChildTasksModeCO(groupId, mSortOrder, mTasksFilter)
                    : DbAllTasks.createChildOutletsModeCO(groupId, mSearch, mSortOrder, mTasksFilter);
            mItemCollection.put(groupId, childrenList);
        }
        return childrenList.size();
    }

    @Override
    public TasksDictionaryGroupModel getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public TasksDictionaryChildModel getChild(int groupPosition, int childPosition) {
        // Called for its side effect: it guarantees this group's children are in the cache before
        // the lookup below reads it.
        getChildrenCount(groupPosition);
        final String groupId = mListMode == TasksDictionaryListFragment.GROUP_TASKS
                ? getGroup(groupPosition).mTaskTemplateId
                : Long.toString(getGroup(groupPosition).mOlId);
        // The same key that getGroupIdByPos builds, written out inline.
        return mItemCollection.get(groupId).get(childPosition);
    }

    @Override
    public int getChildTypeCount() {
        return CHILD_VIEW_TYPES_COUNT;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Reads the cache directly, so it assumes getChildrenCount has already run for this group;
        // a null template id marks a header child.
        return mItemCollection.get(getGroupIdByPos(groupPosition)).get(childPosition).mTaskTemplateId == null
                ? CHILD_VIEW_TYPE_HEADER
                : CHILD_VIEW_TYPE_ITEM;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return mListMode == TasksDictionaryListFragment.GROUP_TASKS
                ? getTaskGroupView(groupPosition, isExpanded, convertView)
                : getOutletGroupView(groupPosition, isExpanded, convertView);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The type is decided before any view work so that the matching layout and holder are
        // chosen below.
        final int childType = getChildType(groupPosition, childPosition);
        final String groupId = mListMode == TasksDictionaryListFragment.GROUP_TASKS
                ? getGroup(groupPosition).mTaskTemplateId
                : Long.toString(getGroup(groupPosition).mOlId);
        // Like getChildType, this reads the cache directly and relies on the group's children
        // having been loaded by the count call.
        final TasksDictionaryChildModel childModel = mItemCollection.get(groupId).get(childPosition);

        switch (childType) {
            case CHILD_VIEW_TYPE_ITEM:
                // A recycled view can carry a header holder, so the tag type is checked and a task
                // layout is inflated when it does not match.
                if (convertView == null || !(convertView.getTag() instanceof ChildViewHolder))
                {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tasks_dictionary_child_view, null);
                    ChildViewHolder childViewHolder = new ChildViewHolder(convertView);
                    // The date is hidden in task mode because there the children are outlets; this
                    // is set only once, since the mode never changes.
                    childViewHolder.date.setVisibility(
                            mListMode == TasksDictionaryListFragment.GROUP_TASKS ? View.GONE : View.VISIBLE);
                    convertView.setTag(childViewHolder);
                }
                ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
                holder.name.setText(childModel.mName);
                // New tasks are shown in bold, and recycled rows are reset to the normal typeface.
                holder.name.setTypeface(childModel.isNew ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                holder.ownerOrAddress.setText(childModel.mOwnerOrAddress);
                // Only outlet-mode children are tasks, so only they get a source icon and a
                // start–end date range.
                if (mListMode == TasksDictionaryListFragment.GROUP_OUTLETS) {
                    holder.ownerOrAddress.setCompoundDrawablesWithIntrinsicBounds(
                            getTaskSourceIcon(childModel.mSource), 0, 0, 0);
                    holder.date.setText(String.format(Locale.UK, "%s - %s", childModel.mStartDate, childModel.mEndDate));
                }
                // INVISIBLE rather than GONE keeps the row layout the same whether or not there is
                // content.
                holder.content.setVisibility(childModel.mHasContent ? View.VISIBLE : View.INVISIBLE);

                // isExecuted equal to 2 selects the done icons and any other value selects the
                // not-done ones; a non-empty execution comment picks the variant with a comment
                // mark. For example, isExecuted 2 with an empty comment gives _ic_list_task_done.
                holder.status.setImageResource(childModel.isExecuted == 2
                        ? TextUtils.isEmpty(childModel.mExecutionComment)
                        ? R.drawable._ic_list_task_done
                        : R.drawable._ic_list_task_done_with_com
                        : TextUtils.isEmpty(childModel.mExecutionComment)
                        ? R.drawable._ic_list_task_not_done
                        : R.drawable._ic_list_task_not_done_with_com);

                // Confirmation replaces the execution icon only for executed tasks with a nonzero
                // isConfirmed: 1 picks the confirmed icons and any other nonzero value picks the
                // not-confirmed ones. For example, isConfirmed 1 with the comment "ok" gives
                // _ic_list_task_confirm_with_com.
                if (childModel.isExecuted == 2
                        && childModel.isConfirmed != 0)
                {
                    holder.status.setImageResource(childModel.isConfirmed == 1
                            ? TextUtils.isEmpty(childModel.mConfirmationComment)
                            ? R.drawable._ic_list_task_confirm
                            : R.drawable._ic_list_task_confirm_with_com
                            : TextUtils.isEmpty(childModel.mConfirmationComment)
                            ? R.drawable._ic_list_task_not_confirm
                            : R.drawable._ic_list_task_not_confirm_with_com);
                }
                // mutate gives this view its own drawable state, so the tint does not spread to
                // other views that loaded the same resource.
                holder.status.getDrawable().mutate().setColorFilter(
                        new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color._color_black_250),
                                PorterDuff.Mode.SRC_IN));

                // In task mode every child is an outlet, so it gets the fixed outlet icon; in
                // outlet mode the icon reflects the task's obligation and ownership.
                holder.icon.setImageResource(mListMode == TasksDictionaryListFragment.GROUP_TASKS
                        ? R.drawable._ic_outlet
                        : getIconForTask(childModel.mExecutionObligation, childModel.isOwner));

                // Only the exact group/child pair is highlighted, which resets any highlight left
                // on a recycled view.
                holder.selected.setBackgroundResource(
                        mSelectedGroup == groupPosition && mSelectedChild == childPosition
                                ? R.color._color_brand
                                : android.R.color.transparent);
                // The last-sold badge shows only on outlet children (task mode) when the
                // preference is on. A count of 0 or less makes it INVISIBLE so the space is kept;
                // otherwise it is removed with GONE.
                if (mListMode == TasksDictionaryListFragment.GROUP_TASKS) {
                    if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                        holder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(childModel.mLastSold, R.dimen._last_sold_image_size));
                        holder.lastSoldIndicator.setVisibility(childModel.mLastSold <= 0 ? View.INVISIBLE : View.VISIBLE);
                    } else
                        holder.lastSoldIndicator.setVisibility(View.GONE);
                } else
                    holder.lastSoldIndicator.setVisibility(View.GONE);
                break;
            case CHILD_VIEW_TYPE_HEADER:
                // The same recycle check as for items, but the other way round: a recycled
                // task-row view is replaced by a freshly inflated header.
                if (convertView == null || !(convertView.getTag() instanceof HeaderViewHolder)) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tasks_list_child_header, null);
                    convertView.setTag(new HeaderViewHolder(convertView));
                }
                ((HeaderViewHolder) convertView.getTag()).header.setText(childModel.mName);
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Header rows, which have a null template id, cannot be selected. getChild also makes sure
        // the group's children are cached.
        return getChild(groupPosition, childPosition).mTaskTemplateId != null;
    }

    /**
     * Redraws through the overridden notifyDataSetChanged, so changing the selection also drops
     * every cached child list and queries them again.
     */
    public void setSelectedPosition(int group, int child) {
        mSelectedGroup = group;
        mSelectedChild = child;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing before the base call means the redraw it triggers reloads children with the
        // current search, sort and filter.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Stored only; it is applied on the next load after the cache is cleared, or when an uncached
     * group is first counted.
     */
    public void setSearch(String search) {
        mSearch = search;
    }

    /**
     * Stored only, like setSearch; it is used the next time a group's children are loaded.
     */
    public void setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
    }

    /**
     * Stored only; the filter reaches DbAllTasks when a group's children are next loaded.
     */
    public void setFilters(TasksFilter tasksFilter) {
        mTasksFilter = tasksFilter;
    }

    /**
     * Outlet ids are converted to text so that both modes share one String-keyed cache.
     */
    private String getGroupIdByPos(int groupPosition) {
        return mListMode == TasksDictionaryListFragment.GROUP_TASKS
                ? getGroup(groupPosition).mTaskTemplateId
                : Long.toString(getGroup(groupPosition).mOlId);
    }

    private View getTaskGroupView(int groupPosition, boolean isExpanded, View convertView) {
        // Both modes use one group layout and holder type, so a recycled view needs no tag check.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tasks_dictionary_group_view, null);
            convertView.setTag(new GroupViewHolder(convertView));
        }
        final TasksDictionaryGroupModel tasksDictionaryGroupModel = mGroupCollection.get(groupPosition);
        GroupViewHolder groupViewHolder = (GroupViewHolder) convertView.getTag();

        // Shared fields are filled first, and the task-specific fields are set after.
        fillGroupInfo(groupViewHolder, tasksDictionaryGroupModel, groupPosition, isExpanded);

        groupViewHolder.name.setText(tasksDictionaryGroupModel.mName);
        groupViewHolder.icon.setImageResource(getIconForTask(tasksDictionaryGroupModel.mExecutionObligation, tasksDictionaryGroupModel.isOwner));
        groupViewHolder.content.setVisibility(tasksDictionaryGroupModel.mHasContent ? View.VISIBLE : View.INVISIBLE);
        groupViewHolder.name.setTypeface(tasksDictionaryGroupModel.isNew ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // The source icon is set as the address line's left drawable; an unknown source gives 0,
        // meaning no drawable.
        groupViewHolder.address.setCompoundDrawablesWithIntrinsicBounds(
                getTaskSourceIcon(tasksDictionaryGroupModel.mSource), 0, 0, 0);

        groupViewHolder.date.setText(
                String.format(Locale.UK, "%s - %s", tasksDictionaryGroupModel.mStartDate, tasksDictionaryGroupModel.mEndDate));
        groupViewHolder.type.setText(tasksDictionaryGroupModel.mTaskType);
        // The type label is removed from the layout when empty, so no blank line is left.
        groupViewHolder.type.setVisibility(TextUtils.isEmpty(tasksDictionaryGroupModel.mTaskType) ? View.GONE : View.VISIBLE);

        // Task groups never show the last-sold badge; this also resets recycled views.
        groupViewHolder.lastSoldIndicator.setVisibility(View.GONE);

        return convertView;
    }

    private View getOutletGroupView(int groupPosition, boolean isExpanded, View convertView) {
        // Content, type and date are hidden once at inflation only. This works because the mode
        // never changes, so a recycled group view never needs those fields shown again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tasks_dictionary_group_view, null);
            GroupViewHolder groupViewHolder = new GroupViewHolder(convertView);
            groupViewHolder.content.setVisibility(View.GONE);
            groupViewHolder.type.setVisibility(View.GONE);
            groupViewHolder.date.setVisibility(View.GONE);
            convertView.setTag(groupViewHolder);
        }

        final TasksDictionaryGroupModel tasksDictionaryGroupModel = mGroupCollection.get(groupPosition);
        GroupViewHolder groupViewHolder = (GroupViewHolder) convertView.getTag();

        fillGroupInfo(groupViewHolder, tasksDictionaryGroupModel, groupPosition, isExpanded);

        groupViewHolder.icon.setImageResource(R.drawable._ic_outlet);
        groupViewHolder.name.setText(tasksDictionaryGroupModel.mName);

        // The badge follows the preference: when it is on, a count above 0 shows the badge and
        // otherwise it is made INVISIBLE to keep its space; when it is off, the badge is removed
        // with GONE.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            groupViewHolder.lastSoldIndicator.setImageDrawable(
                    LastSoldDrawable.drawLastSoldIndicator4(tasksDictionaryGroupModel.mLastSold, R.dimen._last_sold_image_size));
            groupViewHolder.lastSoldIndicator.setVisibility(tasksDictionaryGroupModel.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else
            groupViewHolder.lastSoldIndicator.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Fills the fields common to both group modes: address, the coloured statistics line, the
     * expand chevron and the selection highlight.
     */
    private void fillGroupInfo(GroupViewHolder groupViewHolder, TasksDictionaryGroupModel groupModel, final int position, boolean isExpanded) {
        groupViewHolder.address.setText(groupModel.mOwnerOrAddress);

        String executeCount = String.valueOf(groupModel.mExecutedCount);
        String notExecutedCount = String.valueOf(groupModel.mNotExecutedCount);

        // Builds text such as "All - 10 Done - 4 Left - 6", where the total is mChildCount and the
        // other two numbers are the executed and not-executed counts.
        final String resultText = String.format(Locale.UK, "%s - %d %s - %s %s - %s",
                mContext.getString(R.string.label_tasks_journal_statistics_all), groupModel.mChildCount,
                mContext.getString(R.string.label_tasks_journal_statistics_executed),
                executeCount,
                mContext.getString(R.string.label_tasks_journal_statistics_not_executed),
                notExecutedCount);

        final SpannableString styledResultText = new SpannableString(resultText);

        // The executed count follows the second hyphen, and +2 skips the hyphen and a space. In
        // "All - 10 Done - 4 Left - 6" the second hyphen is at 14, so the span covers 16 to 17,
        // the "4". The offsets assume the label strings contain no hyphen.
        final int startExecuteCountPosition = resultText.indexOf("-", resultText.indexOf("-") + 1) + 2;
        final int endExecuteCountPosition = startExecuteCountPosition + executeCount.length();
        ForegroundColorSpan foregroundColor = new ForegroundColorSpan(
                ContextCompat.getColor(mContext, R.color._color_green));
        styledResultText.setSpan(foregroundColor, startExecuteCountPosition, endExecuteCountPosition, 0);

        // The not-executed count follows the last hyphen. In the example, that hyphen is at 23, so
        // the span covers 25 to 26, the "6".
        final int startNotExecuteCountPosition = resultText.lastIndexOf("-") + 2;
        final int endNotExecuteCountPosition = startNotExecuteCountPosition + notExecutedCount.length();
        foregroundColor = new ForegroundColorSpan(
                ContextCompat.getColor(mContext, R.color._color_brand));
        styledResultText.setSpan(foregroundColor, startNotExecuteCountPosition, endNotExecuteCountPosition, 0);

        groupViewHolder.executionStatistics.setText(styledResultText);
        // The chevron points up when the group is expanded and down when it is collapsed.
        groupViewHolder.groupIndicator.setImageResource(isExpanded ? R.drawable._chevron_dist_up
                : R.drawable._chevron_dist_down);
        // The position is stored on the indicator so that the shared click listener can tell which
        // group was tapped.
        groupViewHolder.groupIndicator.setTag(position);
        groupViewHolder.groupIndicator.setOnClickListener(mExpandGroupClick);
        // A group is highlighted only when it is selected as a group, with its child part
        // unselected; selecting a child highlights that child instead.
        groupViewHolder.selectionIndicator.setBackgroundResource(
                mSelectedGroup == position && mSelectedChild == UNSELECTED_POSITION
                        ? R.color._color_brand
                        : android.R.color.transparent);
    }

    /**
     * Maps each known obligation to an icon, with a "mine" variant when isOwner is true; any other
     * value returns 0, which leaves the image empty.
     */
    private int getIconForTask(int executionObligation, boolean isOwner) {
        switch (executionObligation) {
            case ExecutionObligationModel.EXECUTION_OBLIGATION_NOT_RECOMMENDED:
                return isOwner ? R.drawable.icon_type_not_important_mine : R.drawable.icon_type_not_important;
            case ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED:
                return isOwner ? R.drawable.icon_type_important_mine : R.drawable.icon_type_important;
            case ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED:
                return isOwner ? R.drawable.icon_type_recommended_mine : R.drawable.icon_type_recommended;
        }
        return 0;
    }

    /**
     * Source codes 1 to 4 each have their own header icon; any other code returns 0, which sets no
     * drawable.
     */
    private int getTaskSourceIcon(int source) {
        switch (source) {
            case 1:
                return R.drawable._ic_main_database_header;
            case 2:
                return R.drawable._ic_desktop_database_header;
            case 3:
                return R.drawable._ic_head_module_header;
            case 4:
                return R.drawable._ic_mobile_module_header;
        }
        return 0;
    }

    /**
     * One listener serves every group indicator and reads the group position from the view's tag;
     * taps are ignored when no listener was supplied.
     */
    private View.OnClickListener mExpandGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mGroupIndicatorClickListener != null)
                mGroupIndicatorClickListener.onIndicatorClick((Integer) v.getTag());
        }
    };

    /**
     * Holds the view lookups for a group row so they happen once per inflation; both group modes
     * use it, since they share a layout.
     */
    private class GroupViewHolder {
        final View content;
        final TextView name;
        final TextView address;
        final TextView date;
        final TextView type;
        final TextView executionStatistics;
        final ImageView icon;
        final ImageView groupIndicator;
        final View selectionIndicator;
        final ImageView lastSoldIndicator;

        public GroupViewHolder(View convertView) {
            content = convertView.findViewById(R.id.item_tasks_dictionary_group_content);
            name = convertView.findViewById(R.id.item_tasks_dictionary_group_name);
            address = convertView.findViewById(R.id.item_tasks_dictionary_group_address);
            date = convertView.findViewById(R.id.item_tasks_dictionary_group_date);
            type = convertView.findViewById(R.id.item_tasks_dictionary_group_type);
            executionStatistics = convertView.findViewById(R.id.item_tasks_dictionary_group_execution_statistics);
            icon = convertView.findViewById(R.id.item_tasks_dictionary_group_icon);
            groupIndicator = convertView.findViewById(R.id.item_tasks_dictionary_group_indicator);
            selectionIndicator = convertView.findViewById(R.id.item_tasks_dictionary_group_selector);
            lastSoldIndicator = convertView.findViewById(R.id.item_tasks_dictionary_group_last_sold_indicator);
        }
    }

    /**
     * Holds the lookups for a task-row child, so recycled rows skip the findViewById calls.
     */
    private class ChildViewHolder {
        final TextView name;
        final TextView ownerOrAddress;
        final TextView date;
        final ImageView icon;
        final View content;
        final ImageView status;
        final View selected;
        final ImageView lastSoldIndicator;

        public ChildViewHolder(View convertView) {
            name = convertView.findViewById(R.id.item_tasks_dictionary_child_name);
            ownerOrAddress = convertView.findViewById(R.id.item_tasks_dictionary_child_address);
            date = convertView.findViewById(R.id.item_tasks_dictionary_child_date);
            icon = convertView.findViewById(R.id.item_tasks_dictionary_child_icon);
            content = convertView.findViewById(R.id.item_tasks_dictionary_child_content);
            status = convertView.findViewById(R.id.item_tasks_dictionary_child_status);
            selected = convertView.findViewById(R.id.item_tasks_dictionary_child_selector);
            lastSoldIndicator = convertView.findViewById(R.id.item_tasks_dictionary_child_last_sold_indicator);
        }
    }

    /**
     * Hides the status-changed label when the holder is created, so it stays hidden in every
     * header this adapter draws.
     */
    private class HeaderViewHolder {
        final TextView header;

        HeaderViewHolder(View view) {
            header = view.findViewById(R.id.item_tasks_list_header_title_tv);
            View changedStatus = view.findViewById(R.id.item_tasks_list_header_status_changed_tv);
            changedStatus.setVisibility(View.GONE);
        }
    }
}
