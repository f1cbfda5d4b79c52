/*
 * Shows content groups in an expandable list where each group has at most one child row, a
 * GridView of that group's files. getItemModel builds each group's file adapter lazily from
 * DbContent, choosing between the Mdb and Cdb queries, and caches it in mItemCollection by content
 * id. getChild, getChildId and getChildView read that cache directly, so getItemModel must have
 * run for the group since the last notifyDataSetChanged, which empties the cache. Clicks on group
 * buttons, grid items and long-presses pass to the callback interfaces, with the group position
 * read from view tags.
 */
package com.solroren.sw.module.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.dbProviders.mainDb.content.ContentModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.photo_puzzle_content.content.ContentAdapter;
import com.solroren.sw.module.content.widget.CheatSheet;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click, long-click and button listener for every row it creates, so each handler
 * tells its source apart by the view id or the tag.
 */
public class ContentListExpandableAdapter extends BaseExpandableListAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, ContentAdapter {

    private OnGridChildItemClickListener mOnItemClickListener;
    private Context mContext;
    private final boolean mAddability;
    private final boolean mReadOnly;
    private List<ContentModel> mGroups;
    /**
     * Per-group file adapters keyed by ContentModel.mContentId; groups sharing an id share one
     * adapter.
     */
    private HashMap<String, ContentFileListAdapter> mItemCollection;
    /**
     * Group of the last grid item click, taken from the GridView's tag in onItemClick.
     */
    private int mGroupPosition;
    private final EntityArg mStartConfig;
    private boolean mIsSalesWorksMode;
    private boolean mIsMarsMode;
    private boolean mContentTypesEnabled;
    private boolean mIsMultiselect;
    /**
     * Passed to the Cdb query only when the search mode is not 1.
     */
    private long mOutlet = DbContent.WITHOUT_OL_ID;
    /**
     * Bit mask read in getGroupView: bit 1 shows the add-video button and divider, bit 2 the
     * add-image button; 3 shows both, outside redesign mode.
     */
    private int mAddContentType;

    private OnContentEdit mOnEditContentListener;
    private OnContentFileEdit mOnContentFileEditListener;

    private final int MENU_ITEM_EDIT_CONTENT = 1;
    private final int MENU_ITEM_DELETE_CONTENT = 2;


    /**
     * Preferences are read once here, so later mode changes take effect only in a new adapter.
     */
    public ContentListExpandableAdapter(Context context, List<ContentModel> groups,
                                        boolean addability, boolean multiselect, EntityArg startConfig,
                                        OnGridChildItemClickListener listener, boolean pIsContentTypesEnabled,
                                        OnContentEdit callbackPocket, OnContentFileEdit callbackContentFilePocket,
                                        long outlet, int addType) {
        mGroups = groups;
        mContext = context;
        // Adding is allowed only if the caller allows it and either the PHOTO_FOR_OUTLET pref is
        // on or the entity type is not OutletImages.
        mAddability = addability && (UserPrefs.getObj().PHOTO_FOR_OUTLET.get() || startConfig.mEntityType != ContentTypes.OutletImages.getValue());
        mIsMultiselect = multiselect;
        mReadOnly = startConfig.mReadOnlyContent;
        mItemCollection = new HashMap<>();
        mOnItemClickListener = listener;
        mStartConfig = startConfig;
        mIsSalesWorksMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();
        mContentTypesEnabled = pIsContentTypesEnabled;
        mOnEditContentListener = callbackPocket;
        mOnContentFileEditListener = callbackContentFilePocket;
        mOutlet = outlet;
        mAddContentType = addType;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Checks if there are any items in the ListView
        ContentFileListAdapter model = getItemModel(groupPosition);
        // One child row holds the whole grid, so the count is 1 or 0; 0 when there is no adapter
        // or it is empty, so the group expands to nothing.
        return model != null && model.getCount() > 0 ? 1 : 0;
    }

    private int countChildrenItems(int groupPosition) {
        // Unlike getChildrenCount this assumes a valid group position, since a null adapter is not
        // checked.
        return getItemModel(groupPosition).getCount();
    }

    public ArrayList<ContentFileModel> getAllChildOfGroup(int groupPosition) {
        ArrayList<ContentFileModel> list = new ArrayList<>();

        // An extra item reported by the file adapter sits at index 0 and is skipped; with 5 items
        // and an extra one, indexes 1 to 4 give a list of 4 files.
        final int start = isExtraItem(groupPosition) ? 1 : 0;
        for (int i = start; i < countChildrenItems(groupPosition); i++) {
            list.add(getChild(groupPosition, i));
        }

        return list;
    }

    private boolean isExtraItem(int groupPosition) {
        return getItemModel(groupPosition).isExtraItem();
    }

    public ContentFileListAdapter getItemModel(int groupPosition) {
        // Positions at or past the end give null instead of throwing, which getChildrenCount
        // relies on.
        ContentModel groupItem = mGroups.size() > groupPosition ? mGroups.get(groupPosition) : null;

        if(groupItem == null) {
            return null;
        }

        ContentFileListAdapter listAdapter = mItemCollection.get(groupItem.mContentId);
        if (listAdapter == null) {

            // Sync status 0 marks the group as offline, which also makes allowAddMdb false.
            boolean dbOffline =  getGroup(groupPosition).mSyncStatus == 0;
            boolean isReadOnly = !allowAddMdb(groupPosition);

            List<ContentFileModel> modelList;
            // Groups from tmp whose adapter can add or is read-only load through the Mdb query;
            // all others use getCdbCursor.
            if (allowReadMdb(groupPosition)) {
                modelList = DbContent.createContentFileListMdbContent(groupItem.mContentId, groupItem.mEntityId,
                        groupItem.mEntityTypeId, mStartConfig.mIsReview, isRedesign(),
                        dbOffline, !isReadOnly, false, false);
            } else {
                modelList = getCdbCursor(groupItem);
            }

            listAdapter = new ContentFileListAdapter(mContext, modelList, mAddability, mIsMultiselect, isReadOnly,
                    isRedesign(), groupPosition, mContentTypesEnabled);
            listAdapter.setParentAdapter(this);
            if (isRedesign()) {
                listAdapter.setOnAddNewContentListener(mOnContentFileEditListener);
            }
            // Cached until notifyDataSetChanged, so DB changes show only after a refresh.
            mItemCollection.put(groupItem.mContentId, listAdapter);
        }
        return listAdapter;
    }

    private boolean isRedesign() {
        return mIsSalesWorksMode && !mIsMarsMode;
    }

    public ContentModel getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    public ContentFileModel getChild(int groupPosition, int childPosition) {
        // Reads the cache without a null check; see getItemModel.
        return mItemCollection.get(mGroups.get(groupPosition).mContentId).getItem(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        ContentModel contentModel = mGroups.size() > groupPosition ? mGroups.get(groupPosition) : null;
        // Out-of-range positions hash the empty string instead of throwing.
        String result = contentModel != null ? contentModel.mContentId : "";
        return result.hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the cached adapter's identity hash, so it changes whenever the cache is
        // rebuilt; hasStableIds returns false to match.
        return mItemCollection.get(mGroups.get(groupPosition).mContentId).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;

        // Button visibility and listeners are set only at inflation because they depend on
        // adapter-wide settings, not on the group; per-group state is applied below on every bind.
        if (convertView == null) {
            holder = new ViewHolderGroup();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.content_list_item, parent, false);
            holder.mContentName = (TextView) convertView.findViewById(R.id.itemName);
            holder.mPanel = convertView.findViewById(R.id.content_list_item_add_panel);
            holder.mAddVideo = (ImageButton) convertView.findViewById(R.id.content_list_item_add_video);
            holder.mAddImage = (ImageButton) convertView.findViewById(R.id.content_list_item_add_image);
            holder.mEditContent = (ImageView) convertView.findViewById(R.id.editContentName);
            holder.mDivider = convertView.findViewById(R.id.content_list_item_divider);

            if (((mAddContentType & 1) != 0) && ( !isRedesign()) ) {
                holder.mAddVideo.setVisibility(View.VISIBLE);
                holder.mAddVideo.setOnClickListener(this);
                holder.mAddVideo.setEnabled(!mStartConfig.mIsReview);
                CheatSheet.setup(holder.mAddVideo);
            } else {
                // INVISIBLE keeps the button's space in the layout, while the divider below uses
                // GONE and frees it.
                holder.mAddVideo.setVisibility(View.INVISIBLE);
            }
            if (((mAddContentType & 2) != 0) && ( !isRedesign()) ) {
                holder.mAddImage.setVisibility(View.VISIBLE);
                holder.mAddImage.setOnClickListener(this);
                holder.mAddImage.setEnabled(!mStartConfig.mIsReview);
                CheatSheet.setup(holder.mAddImage);
            } else {
                holder.mAddImage.setVisibility(View.INVISIBLE);
            }

            holder.mEditContent.setOnClickListener(this);
            holder.mEditContent.setEnabled(!mStartConfig.mIsReview);

            if (((mAddContentType & 1) != 0) && (!isRedesign())) {
                holder.mDivider.setVisibility(View.VISIBLE);
            } else {
                holder.mDivider.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        // Runs on every bind because recycled views may come from another group; the tags carry
        // the position that onClick and showMenu read back.
        holder.mPanel.setVisibility(allowAddMdb(groupPosition) ? View.VISIBLE : View.GONE);
        holder.mContentName.setText(mGroups.get(groupPosition).mContentName);
        holder.mAddVideo.setTag(groupPosition);
        holder.mAddImage.setTag(groupPosition);
        holder.mEditContent.setTag(groupPosition);

        // Non-focusable buttons leave focus to the list row itself.
        holder.mAddVideo.setFocusable(false);
        holder.mAddImage.setFocusable(false);
        holder.mEditContent.setFocusable(false);

        return convertView;
    }

    private boolean allowReadMdb(int groupPosition) {
        return getGroup(groupPosition).mFromTmp && (mAddability || mReadOnly);
    }

    public boolean allowAddMdb(int groupPosition) {
        // Adding needs an addable, non-read-only adapter plus a synced group (status not 0) that
        // comes from tmp.
        return mAddability && !mReadOnly && getGroup(groupPosition).mSyncStatus != 0 && getGroup(groupPosition).mFromTmp;
    }

    private List<ContentFileModel> getCdbCursor(ContentModel contentItem) {

        // Search mode 1 queries by entity with the config's entity types and check entity; any
        // other mode queries by content id, entity type and outlet.
        if (mStartConfig.getSearchMode() == 1) {
            return DbContent.createContentFileListCdbByEntityContent(contentItem.mEntityId,
                    mStartConfig.getEntityTypes(), mStartConfig.getEntityForCheck(), contentItem.mContentId, false);
        } else {
            return DbContent.createContentFileListCdbByEntityContent(contentItem.mContentId, contentItem.mEntityId,
                    ContentTypes.fromInt(contentItem.mEntityTypeId), mOutlet, false);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolderChildGroup holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child_contentfile, null);
            holder = new ViewHolderChildGroup(convertView);
            convertView.setTag(holder);
            holder.mGridView.setTag(groupPosition);
        } else {
            holder = (ViewHolderChildGroup) convertView.getTag();
        }
        // Long-press, which deletes a file, is wired only for groups where adding is allowed.
        holder.mGridView.setOnItemLongClickListener(allowAddMdb(groupPosition) ? this : null);
        ContentFileListAdapter adapter = mItemCollection.get(mGroups.get(groupPosition).mContentId);
        // The cached adapter is reindexed because the same group's adapter may be bound to a
        // recycled row.
        adapter.setIndex(groupPosition);
        holder.mGridView.setAdapter(adapter);
        // Reset on every bind so onItemClick reads the current group, not the one the recycled
        // view was created for.
        holder.mGridView.setTag(groupPosition);
        holder.mGridView.setOnItemClickListener(this);
        // The click listener passed to the constructor must also implement OnCheckboxClicked, or
        // this cast throws.
        adapter.setOnCheckBoxClicked((ContentFileListAdapter.OnCheckboxClicked)mOnItemClickListener);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setMultiselect(boolean multiselectMode){
        // The refresh also empties the adapter cache, so the file adapters are rebuilt with the
        // new multiselect flag.
        mIsMultiselect = multiselectMode;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<ContentModel> items){
        // The caller's list is kept, not copied, and the cache is emptied so file lists reload for
        // the new groups.
        mGroups = items;
        notifyDataSetChanged();
    }

    public EntityArg getStartConfig() {
        return mStartConfig;
    }

    public void notifyEditCommentFile(int groupPosition, int childPosition){
        if (mOnEditContentListener != null) {
            mOnEditContentListener.onEditCommentFile(groupPosition, childPosition);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        mGroupPosition = (int) parent.getTag();
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClickListener(mGroupPosition, position);
        }
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();
        if (R.id.content_list_item_add_video == vId) {
            if (mOnContentFileEditListener != null) {
                // Type 1 is passed for the video button and 0 for the image button.
                mOnContentFileEditListener.onAddNewContentFile((int) v.getTag(), 1);
            }
        } else if (R.id.content_list_item_add_image == vId) {
            if (mOnContentFileEditListener != null) {
                mOnContentFileEditListener.onAddNewContentFile((int) v.getTag(), 0);
            }
        } else if (R.id.editContentName == vId) {
            showMenu(v);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The file id is taken from the checkbox tag of the pressed grid cell; returning true
        // consumes the press so no normal click follows.
        if (mOnContentFileEditListener != null && !mStartConfig.mReadOnlyContent) {
            View fileCheck = view.findViewById(R.id.content_file_item_checkbox);
            String contentFileId = fileCheck.getTag().toString();
            mOnContentFileEditListener.onDeleteContentFile(contentFileId);
            return true;
        } else {
            return false;
        }
    }

    private void showMenu(final View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
        Menu menu = popup.getMenu();
        menu.add(0, MENU_ITEM_EDIT_CONTENT, 1, R.string.lable_edit_content);
        menu.add(0, MENU_ITEM_DELETE_CONTENT, 2, R.string.lable_delete_content);

        // Edit and delete stay visible but are disabled for groups with sync status 0.
        menu.findItem(MENU_ITEM_EDIT_CONTENT).setEnabled(getGroup((Integer) v.getTag()).mSyncStatus != 0);
        menu.findItem(MENU_ITEM_DELETE_CONTENT).setEnabled(getGroup((Integer) v.getTag()).mSyncStatus != 0);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case MENU_ITEM_EDIT_CONTENT:
                        if (mOnEditContentListener != null) {
                            mOnEditContentListener.onEditContent((int) v.getTag());
                        }
                        break;
                    case MENU_ITEM_DELETE_CONTENT:
                        if (mOnEditContentListener != null) {
                            mOnEditContentListener.onDeleteContent((int) v.getTag());
                        }
                        break;
                }
                // Every menu item counts as handled, even ids not in the switch.
                return true;
            }
        });

        popup.show(); //showing popup menu
    }

    private static class ViewHolderChildGroup {
        GridView mGridView;

        ViewHolderChildGroup(View v) {
            mGridView = (GridView) v.findViewById(R.id.item_child_contentfile_gridview);
        }
    }

    private static class ViewHolderGroup {
        TextView mContentName;
        View mPanel;
        ImageButton mAddVideo;
        ImageButton mAddImage;
        ImageView mEditContent;
        View mDivider;
    }

    @Override
    public void notifyDataSetChanged() {
        // Emptied before the refresh so the rebuild through getItemModel queries the DB again.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }


    /**
     * Interface for get callback
     */
    public interface OnGridChildItemClickListener {
        void onItemClickListener(int groupPosition, int childPosition);
    }

    /**
     * Interface for get callback
     */
    public interface OnContentEdit {
        void onDeactivateContent(int position);
        void onEditContent(int position);
        void onDeleteContent(int position);
        /**
         * Raised through notifyEditCommentFile, which the file adapters can call via their parent
         * reference.
         */
        void onEditCommentFile(int position, int checkData);
    }

    /**
     * Interface for get callback
     */
    public interface OnContentFileEdit {
        /**
         * Type is 1 for video and 0 for image, as sent by onClick.
         */
        void onAddNewContentFile(int position, int type);
        /**
         * Receives the checkbox tag text of the long-pressed file.
         */
        void onDeleteContentFile(String contentFileId);
    }
}
