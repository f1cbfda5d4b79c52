/*
 * Keeps the flattened tree rows shown in the list and the selected id. The constructor loads level
 * 0 from the provider and copies clones of it into a working list. It then force-expands each row
 * that reports canExpand, placing children right after their parent. After that, toggle inserts or
 * removes child rows in the working list, and updateCheck replaces the selection and notifies the
 * provider.
 */
package com.solroren.sw.supervisor.calendar.subordinates;

import com.solroren.dbProviders.mainDb.supervisor.calendar.ModelItemML;

import java.util.ArrayList;
import java.util.List;

public class MLRadioController {
    /**
     * Source of items and receiver of check changes
     */
    private final MLRadioDataProvider mDataProvider;

    /**
     * Ids for all selected entries
     */
    private final List<String> mCheckedItemId;
    /**
     * Current levels state, level -> set of entries from this level
     * Index same as level
     */
    private final ArrayList<List<ModelItemML>> mAllItemsByLevel;

    /**
     * Entries for showing to user
     */
    private final ArrayList<ModelItemML> mWorkList;

    /**
     * Name of the last item chosen through updateCheck. It stays null while the selection is only
     * the one the provider supplied.
     */
    private String mCheckedItemName;

    public MLRadioController(MLRadioDataProvider dataProvider) {
        mDataProvider = dataProvider;
        // The provider's list is kept and later cleared and refilled by updateCheck. It may start
        // with several ids or none, but holds exactly one after the first change.
        mCheckedItemId = mDataProvider.getCheckedItemsIds();

        mAllItemsByLevel = new ArrayList<>();
        // Index 0 holds the level 0 list. Expand and forceExpand always read the last entry, so a
        // further level is fetched only if that entry is null.
        mAllItemsByLevel.add(mDataProvider.getItemsListByLevel(0));

        mWorkList = new ArrayList<>();
        for (int i = 0; i < mAllItemsByLevel.get(0).size(); i++) {
            mWorkList.add((ModelItemML) mAllItemsByLevel.get(0).get(i).clone());
        }
        // mWorkList.size() is re-read each pass, so rows inserted by forceToggle are themselves
        // visited and expanded, unfolding deeper levels in this one loop.
        for (int i = 0; i < mWorkList.size(); i++) {
            forceToggle(i);
        }
    }

    /**
     * Toggle expand to collapse state
     */
    public void toggle(int position) {
        // Rows reporting neither canExpand nor canCollapse are left unchanged.
        ModelItemML item = getItem(position);
        if (item.canExpand()) {
            expand(item);
        } else if (item.canCollapse()) {
            collapse(item);
        }
    }

    /**
     * Get current items count according by its expand/collapse state
     */
    public int getItemsCount() {
        return mWorkList.size();
    }

    public ModelItemML getItem(int position) {
        return mWorkList.get(position);
    }

    /**
     * Get current position of item by its ID
     * @param itemId String id
     * @return position, or null if not found
     */
    public Integer getItemPosition(String itemId) {
        // Linear scan by mId; the first match wins.
        for (int i=0;i<mWorkList.size();i++) {
            if (mWorkList.get(i).mId.equals(itemId)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Check is item selected by user
     */
    public boolean isItemChecked(ModelItemML item) {
        return mCheckedItemId.contains(item.mId);
    }

    public void updateCheck(ModelItemML item, boolean checked) {
          // Re-checking the current id does nothing. Any other id replaces the whole list, giving
          // single-choice behaviour, and the provider is notified only on such a real change.
          if (!mCheckedItemId.contains(item.mId)) {
              mCheckedItemId.clear();
              mCheckedItemId.add(item.mId);
              mCheckedItemName = item.mName;

              mDataProvider.onCheckedChanged(item.mId, checked);
          }
    }

    /**
     * Get id for checked items
     */
    public String getCheckedItemId() {
        // Throws IndexOutOfBoundsException when no id is held, for example when the provider
        // supplied an empty list and nothing was chosen yet.
        return mCheckedItemId.get(0);
    }

    /* PRIVATE */

    /**
     * Expand item and create new level if needed
     */
    private void expand(ModelItemML item) {
        List<ModelItemML> itemsListByLevel;
        // With the constructor's level 0 entry present, this takes that list, so children are
        // searched in the provider's level 0 data.
        if (mAllItemsByLevel.size() > 0) {
            itemsListByLevel = mAllItemsByLevel.get(mAllItemsByLevel.size() - 1);
        } else {
            itemsListByLevel = null;
        }
        if (itemsListByLevel == null) {
            // no working level for expand yet, need to create it and store
            itemsListByLevel = mDataProvider.getItemsListByLevel(item.mLevel+1);
            // Inserted at index item.mLevel to keep the index-equals-level layout.
            mAllItemsByLevel.add(item.mLevel, itemsListByLevel);
        }

        // Children go right after the parent; indexOf finds the parent through ModelItemML
        // equality.
        int startIndex = mWorkList.indexOf(item) + 1;
        ArrayList<ModelItemML> child = getChildItems(item.mId, item.mChildCount, itemsListByLevel);
        mWorkList.addAll(startIndex, child);

        item.mIsExpanded = true;
    }

    /**
     * Collapse item and all its children if needed
     */
    private void collapse(ModelItemML item) {
        // Children are searched in the visible list, so only rows currently shown are removed.
        List<ModelItemML> itemsListByLevel = mWorkList;
        ArrayList<ModelItemML> child = getChildItems(item.mId, item.mChildCount, itemsListByLevel);
        // A child that can collapse is folded first so its own visible descendants leave too.
        // remove(Object) matches by equals, because getChildItems returns clones rather than the
        // listed rows.
        for (ModelItemML i : child) {
            if (i.canCollapse()) {
                collapse(i);
            }
            mWorkList.remove(i);
        }
        item.mIsExpanded = false;
    }

    /**
     * Auto expand enabled items
     */
    private void forceToggle(int position) {
        ModelItemML item = getItem(position);
        if (item.canExpand()) {
            forceExpand(item);
        }
    }

    private void forceExpand(ModelItemML item) {
        List<ModelItemML> itemsListByLevel;
        if (mAllItemsByLevel.size() > 0) {
            itemsListByLevel = mAllItemsByLevel.get(mAllItemsByLevel.size() - 1);
        } else {
            itemsListByLevel = null;
        }
        if (itemsListByLevel == null) {
            // no working level for expand yet, need to create it and store
            itemsListByLevel = mDataProvider.getItemsListByLevel(item.mLevel+1);
            mAllItemsByLevel.add(item.mLevel, itemsListByLevel);
        }

        int startIndex = mWorkList.indexOf(item) + 1;
        ArrayList<ModelItemML> child = getChildItems(item.mId, item.mChildCount, itemsListByLevel);

        // Unlike expand, rows already listed under this parent are removed before the fresh
        // children go in, so the constructor pass does not list them twice. For example, [A,
        // B(parent A), C] with A expandable becomes [A, B', C], B' being the clone from the level
        // list.
        ArrayList<ModelItemML> arr = new ArrayList<>();
        for (ModelItemML m : mWorkList) {
            if (item.mId.equals(m.mParentId)) {
                arr.add(m);
            }
        }
        if (arr.size() > 0) {
            mWorkList.removeAll(arr);
        }

        if (child.size() > 0) {
            mWorkList.addAll(startIndex, child);
        }
        item.mIsExpanded = true;
    }

    public String getCheckedItemName() {
        return mCheckedItemName;
    }

    /**
     * Clones rows of allItems whose mParentId equals parentId, in list order, stopping once
     * childCount are collected. With childCount 2 and parents A, B, A, A it takes rows 0 and 2.
     * The size check runs after each row, so with childCount 0 the scan stops after the first row
     * unless that row matches.
     */
    private ArrayList<ModelItemML> getChildItems(String parentId,
                                          int childCount,
                                          List<ModelItemML> allItems) {
        ArrayList<ModelItemML> coll = new ArrayList<>();
        for (int i = 0, count = allItems.size(); i < count; i++) {
            ModelItemML item = allItems.get(i);
            if (parentId.equals(item.mParentId)) {
                coll.add((ModelItemML)item.clone());
            }
            if (coll.size() == childCount) {
                // all children found
                break;
            }
        }
        return coll;
    }
}
