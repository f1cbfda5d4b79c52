/*
 * Builds an expandable list from the main database in which each photo group row lists its photo
 * types, and the user marks which types apply to one content file. The constructor loads the
 * groups, then each group's types, then the checked set, either from the database or from a saved
 * Bundle. The view binders read that one shared checked list, and onClick changes it. A user
 * preference, read once, picks checkbox rows with a three-state group box or radio rows with a
 * single selection. Every clickable view carries tags that onClick uses to tell child, group-box
 * and expand clicks apart, and saveState and getCheckedItemsIds hand the result out.
 */
package com.solroren.sw.module.content.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.module.content.PhotoTypeAndCommentActivity;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.dialog.NewPhotoTypeAndCommentDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoTypeExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener
{
    /**
     * Bundle key under which saveState writes the checked list and restoreState reads it back.
     */
    private static final String CHECKED_ITEMS = "CHECKED_ITEMS";
    private Context mContext;
    private List<PhotoGroupNode> mListDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<PhotoGroupNode, List<PhotoTypeNode>> mListDataItems;
    /**
     * Read once at construction, so the child layout inflated for new rows and the holder cast for
     * recycled rows in getChildView always agree.
     */
    private boolean mIsMultipleTyping;
    private LayoutInflater mLayoutInflater;
    /**
     * Types currently checked, across all groups. Membership uses equals, so a node from a fresh
     * query matches an equal node restored from a Bundle.
     */
    private List<PhotoTypeNode> mCheckedItems;
    private PhotoTypeAndCommentActivity.GroupExpandClickListener mOnGroupExpandClickListener;
    private String mContentFileId;
    private boolean mIsReviewMode;
    private NewPhotoTypeAndCommentDialogFragment.CheckChangeListener mOnCheckChangeListener;

    public PhotoTypeExpandableAdapter(Context context, String contentFileId, boolean isReviewMode, Bundle instanceState, NewPhotoTypeAndCommentDialogFragment.CheckChangeListener onCheckChangeListener) {
        mContext = context;
        // Groups must be loaded before the next line runs, because getInitialDataItems loops over
        // getGroupCount, which reads mListDataHeader.
        mListDataHeader = getInitialDataGroups();
        mListDataItems = getInitialDataItems();
        mIsMultipleTyping = isMultipleTyping();
        mLayoutInflater = LayoutInflater.from(context);
        mContentFileId = contentFileId;
        mIsReviewMode = isReviewMode;
        mOnCheckChangeListener = onCheckChangeListener;
        // A null Bundle means first creation, so the selection comes from the database; otherwise
        // the list saved by saveState replaces it without a query.
        if (instanceState == null) {
            initCheckedItems();
        } else {
            restoreState(instanceState);
        }
    }

    /**
     * Check if type selection is multiple
     *
     * @return isMultipleTyping
     */
    private boolean isMultipleTyping() {
        return UserPrefs.getObj().PHOTO_TYPE_MULTIPLE_TYPING_MODE.get();
    }

    /**
     * Initialize group data list
     *
     * @return {@link List<PhotoGroupNode>}
     */
    private List<PhotoGroupNode> getInitialDataGroups() {
        return MainDbProvider.queryForList(PhotoGroupNode::new, DBVisitPhotosClassification.getGroupsCursorSql());
    }

    /**
     * Initialize children data list
     *
     * @return {@link HashMap<PhotoGroupNode, List<PhotoTypeNode>>}
     */
    private HashMap<PhotoGroupNode, List<PhotoTypeNode>> getInitialDataItems() {
        // data in format of header title, child title
        HashMap<PhotoGroupNode, List<PhotoTypeNode>> result = new HashMap<>();

        // Runs one types query per group, keyed by that group's id, and stores the result under
        // the group node.
        for (int i = 0; i < getGroupCount(); i++) {
            List<PhotoTypeNode> assetAttributesCursor = MainDbProvider.queryForList(PhotoTypeNode::new,
                    DBVisitPhotosClassification.getTypesCursorSql(mListDataHeader.get(i).groupId));
            result.put(mListDataHeader.get(i), assetAttributesCursor);
        }
        return result;
    }

    @Override
    public int getGroupCount()
    {
        return mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // The group node from mListDataHeader is the map key, so every group loaded in the
        // constructor has an entry.
        return mListDataItems.get(getGroup(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return mListDataItems.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Returns the database ids; hasStableIds reports false, so the list does not rely on them
        // across data changes.
        return mListDataHeader.get(groupPosition).groupId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return mListDataItems.get(getGroup(groupPosition)).get(childPosition).typeId;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupViewHolder viewHolder;

        // View holder pattern: a new row gets its holder stored as the tag, and a recycled row
        // reuses it, so the findViewById calls run only once per row.
        if (convertView == null)
        {
            convertView = mLayoutInflater.inflate(R.layout.item_photos_types_expandable_list_group, null);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        bindGroupView(groupPosition, isExpanded, viewHolder, parent);
        return convertView;
    }

    /**
     * Bind view elements in group views.
     */
    private void bindGroupView(int groupPosition, boolean isExpanded, GroupViewHolder viewHolder, ViewGroup parent) {
        final PhotoGroupNode headerTitle = (PhotoGroupNode) getGroup(groupPosition);
        viewHolder.mLblListHeader.setText(headerTitle.title);
        // The header label carries the parent list as its plain tag, and the group position as a
        // keyed tag. onClick uses these to expand or collapse the group when the label is tapped.
        viewHolder.mLblListHeader.setOnClickListener(this);
        viewHolder.mLblListHeader.setTag(parent);
        viewHolder.mLblListHeader.setTag(R.id.attribute_settings_group_position, groupPosition);
        if (mIsMultipleTyping)
        {
            boolean isEnabled = !mIsReviewMode;// for disabling check image view if it's review mode

            // This test comes before isGroupChecked, because with zero children that count test
            // reads 0 == 0 and would show an empty group as fully checked.
            if (getChildrenCount(groupPosition) == 0) {
                isEnabled = false; //  can't change checked state for group if it hasn't child
                viewHolder.mCheckImageView.setImageDrawable(mContext.getResources().getDrawable(com.solroren.sw.corelib.R.drawable._ic_checkbox_unchecked));
            } else {
                // Three states: with 3 types, 3 checked shows the checked icon, 1 checked shows
                // the partial icon, and 0 checked shows the unchecked icon.
                if (isGroupChecked(groupPosition)) // if group is checked
                    viewHolder.mCheckImageView.setImageDrawable(mContext.getResources().getDrawable(com.solroren.sw.corelib.R.drawable._ic_checkbox_checked));
                else if (howManyCheckedItemsInGroup(groupPosition) > 0) // group contains checked items
                    viewHolder.mCheckImageView.setImageDrawable(mContext.getResources().getDrawable(com.solroren.sw.corelib.R.drawable._ic_checkbox_particular_checked));
                else
                    viewHolder.mCheckImageView.setImageDrawable(mContext.getResources().getDrawable(com.solroren.sw.corelib.R.drawable._ic_checkbox_unchecked));
            }

            viewHolder.mCheckImageView.setVisibility(View.VISIBLE);
            // The plain tag is the GroupViewHolder, which onClick routes to groupCheckImageClick;
            // the keyed tag tells it which group to flip.
            viewHolder.mCheckImageView.setTag(viewHolder);
            viewHolder.mCheckImageView.setTag(R.id.attribute_settings_group_position, groupPosition);
            // Disabled in review mode and for empty groups, so the whole-group toggle can't fire
            // there.
            viewHolder.mCheckImageView.setEnabled(isEnabled);
            viewHolder.mCheckImageView.setOnClickListener(this);
        }
        else
        {
            // In radio mode only one type can be selected, so a whole-group box has no meaning and
            // is hidden.
            viewHolder.mCheckImageView.setVisibility(View.GONE);
        }

        if (isExpanded)
            viewHolder.mExpandImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable._chevron_up));
        else
            viewHolder.mExpandImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable._chevron_down));
        // Same tagging as the header label, so tapping the chevron also toggles expansion through
        // onClick.
        viewHolder.mExpandImage.setOnClickListener(this);
        viewHolder.mExpandImage.setTag(parent);
        viewHolder.mExpandImage.setTag(R.id.attribute_settings_group_position, groupPosition);

    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        ChildViewHolder viewHolder;

        if (convertView == null)
        {
            if (mIsMultipleTyping)
            {
                convertView = mLayoutInflater.inflate(R.layout.item_photos_types_expandable_list_child_chb, null);
                viewHolder = new ChildViewHolderChb(convertView);
                convertView.setTag(viewHolder);

            }
            else
            {
                convertView = mLayoutInflater.inflate(R.layout.item_photos_types_expandable_list_child_radbut, null);
                viewHolder = new ChildViewHolderRadBut(convertView);
                convertView.setTag(viewHolder);
            }
        }
        else
        {
            // The cast matches the view that was inflated, because mIsMultipleTyping never changes
            // after construction.
            if (mIsMultipleTyping)
                viewHolder = (ChildViewHolderChb) convertView.getTag();
            else
                viewHolder = (ChildViewHolderRadBut) convertView.getTag();
        }
        // Binding runs for both new and recycled rows, so the stored positions and the checked
        // state are always refreshed.
        bindChildView(groupPosition, childPosition, viewHolder);
        return convertView;
    }

    /**
     * Bind view elements in child views.
     */
    private void bindChildView(int groupPosition, int childPosition, ChildViewHolder viewHolder) {
        baseBindChildView(viewHolder, groupPosition, childPosition);
        // The title is bound first, then the button, so a recycled row never keeps a stale label
        // or check mark.
        concreateBindChildView(viewHolder, groupPosition, childPosition);
    }

    /**
     * Bind the child title.
     */
    private void baseBindChildView(ChildViewHolder viewHolder, int groupPosition, int childPosition) {
        final PhotoTypeNode childText = (PhotoTypeNode) getChild(groupPosition, childPosition);
        viewHolder.mLblListItem.setText(childText.title);
    }

    /**
     * Bind the check box or radio button of the child, depending on the holder type.
     */
    private void concreateBindChildView(ChildViewHolder viewHolder, int groupPosition, int childPosition) {
        // A row is checked when an equal node is in the shared selection; a null selection shows
        // every row unchecked.
        boolean isCheck = mCheckedItems != null && mCheckedItems.contains(getChild(groupPosition, childPosition));
        if (viewHolder instanceof ChildViewHolderRadBut) {
            ChildViewHolderRadBut childViewHolderRadBut = (ChildViewHolderRadBut) viewHolder;
            initChildCheckView(childViewHolderRadBut, childViewHolderRadBut.mItemRadioButton, groupPosition,
                    childPosition, isCheck);
        } else if (viewHolder instanceof ChildViewHolderChb) {
            ChildViewHolderChb childViewHolderChb = (ChildViewHolderChb) viewHolder;
            initChildCheckView(childViewHolderChb, childViewHolderChb.mItemCheckBox, groupPosition,
                    childPosition, isCheck);
        } else
            throw new RuntimeException();
    }

    private void initChildCheckView(ChildViewHolder viewHolder, CompoundButton viewButton, int groupPosition,
                                    int childPosition, boolean isCheck) {
        // The button is only set when the recycled view shows a state different from the
        // selection.
        if (viewButton.isChecked() != isCheck) {
            viewButton.setChecked(isCheck);
        }
        // on tap on each item
        viewButton.setOnClickListener(this);
        // The plain tag is the holder, so onClick can tell checkbox mode from radio mode. The
        // keyed tags carry the positions and are rewritten on every bind, because recycled views
        // move to other positions.
        viewButton.setTag(viewHolder);
        viewButton.setTag(R.id.attribute_settings_child_position, childPosition);
        viewButton.setTag(R.id.attribute_settings_group_position, groupPosition);
        // In review mode both the button and its label are disabled, so the selection can't
        // change.
        viewButton.setEnabled(!mIsReviewMode);

        // Tapping the label is wired exactly like tapping the button, so either one toggles the
        // same type.
        viewHolder.mLblListItem.setOnClickListener(this);
        viewHolder.mLblListItem.setTag(viewHolder);
        viewHolder.mLblListItem.setTag(R.id.attribute_settings_child_position, childPosition);
        viewHolder.mLblListItem.setTag(R.id.attribute_settings_group_position, groupPosition);
        viewHolder.mLblListItem.setEnabled(!mIsReviewMode);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    private boolean isGroupChecked(int groupPosition) {
        // Counts checked children against all children. For example, 2 of 2 gives true and 1 of 2
        // gives false.
        return howManyCheckedItemsInGroup(groupPosition) == getChildrenCount(groupPosition);
    }

    private int howManyCheckedItemsInGroup(int groupPosition) {
        int howMany = 0;
        // The cost is list size times group size, because contains scans the checked list for each
        // child.
        for (PhotoTypeNode item : getAllChildrenFromGroup(groupPosition)) {
            if (mCheckedItems != null && mCheckedItems.contains(item)) {
                howMany += 1;
            }
        }
        return howMany;
    }

    private void restoreState(Bundle instanceState) {
        // Reads back the list written by saveState under the same key.
        mCheckedItems = (ArrayList<PhotoTypeNode>) instanceState.getSerializable(CHECKED_ITEMS);
    }

    private void initCheckedItems() {
        mCheckedItems = getCheckedItems(true);
    }

    /**
     * return checkedItems
     *
     * @param isInit whether to load the initially checked items from the database
     * @return {@link List<PhotoTypeNode>}
     */
    @SuppressWarnings("ConstantConditions")
    private List<PhotoTypeNode> getCheckedItems(boolean isInit) {
        // With false this returns the live selection list itself, not a copy.
        return isInit ? getInitCheckedItems() : mCheckedItems;
    }

    private List<PhotoTypeNode> getInitCheckedItems() {
        if (mContentFileId == null) {
            // With no content file nothing is checked yet. A mutable ArrayList is returned so
            // later clicks can add to it.
            return new ArrayList<>();
        }
        // Loads the types already stored for this content file as the initial selection.
        return MainDbProvider.queryForList(PhotoTypeNode::new, DBVisitPhotosClassification.getCheckedTypesCursorSql(mContentFileId));
    }

    private List<PhotoTypeNode> getAllChildrenFromGroup(int groupPosition) {
        return mListDataItems.get(getGroup(groupPosition));
    }


    private void childCheckBoxClick(int groupPosition, int childPosition) {
        PhotoTypeNode child = ((PhotoTypeNode) getChild(groupPosition, childPosition));

        // Toggles one type. Checking adds the node; unchecking removes the equal node.
        if (mCheckedItems.contains(child)) {
            mCheckedItems.remove(child);
        } else {
            mCheckedItems.add(child);
        }
    }

    private void childRadioButtonClick(int groupPosition, int childPosition) {
        if (mCheckedItems != null) {
            // Clears the whole selection, not just this group, so in radio mode at most one type
            // across all groups stays selected.
            if (mCheckedItems.size() > 0) mCheckedItems.clear();
            mCheckedItems.add((PhotoTypeNode) getChild(groupPosition, childPosition));
        }
    }

    private void groupCheckImageClick(View view) {
        int groupPosition = (int) view.getTag(R.id.attribute_settings_group_position);
        // If any child is checked, the group is cleared; if none is, all are checked. For example,
        // 1 of 3 checked becomes 0, and 0 of 3 becomes 3.
        changeCheckedStateForGroup(groupPosition, (howManyCheckedItemsInGroup(groupPosition) > 0) ? // if 1+ item is checked - uncheck the whole group
                CheckedState.UNCHECKED : CheckedState.CHECKED);
        // Redraws rows, so child boxes and the group's three-state icon reflect the new selection.
        notifyDataSetChanged();
    }

    private void changeCheckedStateForGroup(int groupPosition, CheckedState state) {
        if (mCheckedItems != null) {

            for (PhotoTypeNode item : getAllChildrenFromGroup(groupPosition)) {
                if (state == CheckedState.UNCHECKED) {
                    // Each contains guard keeps the list free of duplicates and removes only what
                    // is present.
                    if (mCheckedItems.contains(item)) mCheckedItems.remove(item);
                } else {
                    if (!mCheckedItems.contains(item)) mCheckedItems.add(item);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The plain tag set during binding decides the kind of click: a child holder, a group
        // holder, or the list itself for header and chevron taps.
        Object holder = v.getTag();
        if (holder instanceof ChildViewHolder) {
            int groupPosition = (int) v.getTag(R.id.attribute_settings_group_position);
            int childPosition = (int) v.getTag(R.id.attribute_settings_child_position);

            if (holder instanceof ChildViewHolderChb) {
                childCheckBoxClick(groupPosition, childPosition);

            } else if (holder instanceof ChildViewHolderRadBut) {
                childRadioButtonClick(groupPosition, childPosition);
            }
            if (mOnCheckChangeListener != null) {
                // The listener is told after the selection has changed, so it sees the new state.
                mOnCheckChangeListener.onCheckChange();
            }
            // Redraws so the parent group's three-state icon follows the child change.
            notifyDataSetChanged();
        } else if (holder instanceof GroupViewHolder) {
            groupCheckImageClick(v);
            if (mOnCheckChangeListener != null) {
                mOnCheckChangeListener.onCheckChange();
            }
            Log.d("groupClick", "groupClick");
        } else if (holder instanceof ExpandableListView) {
            // The tag holds the ViewGroup passed to getGroupView, so expansion is toggled only
            // when that parent is an ExpandableListView.
            int groupPosition = (int) v.getTag(R.id.attribute_settings_group_position);
            ExpandableListView expandableListView = (ExpandableListView) holder;
            if (expandableListView.isGroupExpanded(groupPosition)) {
                expandableListView.collapseGroup(groupPosition);
                if (mOnGroupExpandClickListener != null) {
                    // The listener gets the child count, negated on collapse. For example, a group
                    // with 4 types reports -4 when it collapses and 4 when it expands.
                    mOnGroupExpandClickListener.onGroupClick(-getChildrenCount(groupPosition));
                }

            } else {
                expandableListView.expandGroup(groupPosition);
                if (mOnGroupExpandClickListener != null) {
                    mOnGroupExpandClickListener.onGroupClick(getChildrenCount(groupPosition));
                }
            }
        }

        // This runs after every click kind, including clicks that matched none of the branches.
        extraHideSoftKeyboard();
    }

    private void extraHideSoftKeyboard() {
        PhotoTypeAndCommentActivity activity = null;
        try {
            // When the context is not that activity, the cast failure is printed and the keyboard
            // call is skipped.
            activity = (PhotoTypeAndCommentActivity) mContext;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (activity != null) {
            activity.extraHideSoftKeyboard();
        }
    }

    public int[] getCheckedItemsIds() {
        // The ids follow the selection list's order, which is the order in which items were loaded
        // or checked, not the order of the list on screen.
        int[] result = new int[mCheckedItems.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = mCheckedItems.get(i).typeId;
        }
        return result;
    }

    public void setGroupClickListener(PhotoTypeAndCommentActivity.GroupExpandClickListener onGroupExpandClickListener) {
        mOnGroupExpandClickListener = onGroupExpandClickListener;
    }

    public void saveState(Bundle outState) {
        // Copies the selection into a new ArrayList, a Serializable list that can go into the
        // Bundle; each PhotoTypeNode is Serializable too.
        outState.putSerializable(CHECKED_ITEMS, new ArrayList<>(mCheckedItems));
    }

    /**
     * Holds the header label, the group check image and the chevron, so group rows are bound
     * without repeated lookups.
     */
    class GroupViewHolder {
        TextView mLblListHeader;
        ImageView mCheckImageView;
        ImageView mExpandImage;

        GroupViewHolder(View view) {
            mLblListHeader = (TextView) view.findViewById(R.id.label_photos_types_text_header);
            mCheckImageView = (ImageView) view.findViewById(R.id.item_photos_types_group_check_image);
            mExpandImage = (ImageView) view.findViewById(R.id.item_photos_types_image_for_expand);
        }
    }

    /**
     * Base for both child layouts; only the shared title label lives here, and the subclass type
     * tells checkbox rows from radio rows.
     */
    abstract class ChildViewHolder {
        TextView mLblListItem;

        ChildViewHolder(View view) {
            mLblListItem = (TextView) view.findViewById(R.id.label_photos_types_text);
        }
    }

    class ChildViewHolderChb extends ChildViewHolder {
        CheckBox mItemCheckBox;

        ChildViewHolderChb(View view) {
            super(view);
            mItemCheckBox = (CheckBox) view.findViewById(R.id.item_photos_types_check_box);
        }
    }

    class ChildViewHolderRadBut extends ChildViewHolder {

        RadioButton mItemRadioButton;

        ChildViewHolderRadBut(View view) {
            super(view);
            mItemRadioButton = (RadioButton) view.findViewById(R.id.item_photos_types_radio_button);
        }

    }

    /**
     * Target state for changeCheckedStateForGroup: CHECKED adds every child of the group,
     * UNCHECKED removes them.
     */
    enum CheckedState {
        CHECKED,
        UNCHECKED
    }

    /**
     * One row of the groups query. Equality and hashing use both id and title, which makes it
     * usable as a key of mListDataItems.
     */
    public static class PhotoGroupNode {

        @Column(id = true, name = "PhotoGroupId")
        private int groupId;
        @Column(name = "PhotoGroupName")
        private String title;

        public PhotoGroupNode() {
        }

        public PhotoGroupNode(Cursor cursor) {
            // Reads columns by name, so the groups query must return the PhotoGroupId and
            // PhotoGroupName columns.
            groupId = cursor.getInt(cursor.getColumnIndex("PhotoGroupId"));
            title = cursor.getString(cursor.getColumnIndex("PhotoGroupName"));
        }

        @Override
        public int hashCode() {
            int hash = 17;
            // Combines the same two fields that equals compares, so equal nodes hash alike, as
            // HashMap requires.
            hash = 31 * hash + title.hashCode();
            hash = 31 * hash + groupId;
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PhotoGroupNode))
                return false;
            if (obj == this)
                return true;
            final PhotoGroupNode node = (PhotoGroupNode) obj;
            return node.title.equals(title) && node.groupId == groupId;
        }
    }

    /**
     * One photo type row. It is Serializable so the selection list can be saved in a Bundle and
     * restored.
     */
    public static class PhotoTypeNode implements Serializable
    {

        @Column(id = true, name = "PhotoTypeId")
        private int typeId;
        @Column(name = "PhotoTypeName")
        private String title;

        public PhotoTypeNode(Cursor cursor) {
            // Reads columns by name, so every types query, including the checked-types query, must
            // return the PhotoTypeId and PhotoTypeName columns.
            typeId = cursor.getInt(cursor.getColumnIndex("PhotoTypeId"));
            title = cursor.getString(cursor.getColumnIndex("PhotoTypeName"));
        }

        @Override
        public int hashCode() {
            int hash = 17;
            // Uses the same fields as equals, which keeps hashing consistent with the contains and
            // remove checks on the selection.
            hash = 31 * hash + title.hashCode();
            hash = 31 * hash + typeId;
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PhotoTypeNode))
                return false;
            if (obj == this)
                return true;
            final PhotoTypeNode node = (PhotoTypeNode) obj;
            // Two nodes are equal when both title and typeId match, so a node from a new query or
            // a deserialized node matches the one on screen.
            return node.title.equals(title) && node.typeId == typeId;
        }
    }
}
