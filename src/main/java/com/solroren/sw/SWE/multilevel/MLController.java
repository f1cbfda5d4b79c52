/*
 * Builds and edits the visible rows of a multilevel check list from an MLDataProvider. The
 * constructor loads the checked ids and clones of the first level. After that, toggle either
 * inserts clones of a row's direct children right after it or removes the deeper rows that follow
 * it, so the rows stay in depth-first order. Each level is fetched from the provider once and
 * cached. Check changes update the local id set and are passed on to the provider.
 */
package com.solroren.sw.SWE.multilevel;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * State of a multilevel check list: the visible rows (the first level, plus the children of each
 * expanded row right after it) and the checked ids. Levels are read from the provider once each.
 */
public class MLController {

    private static final int FIRST_LEVEL = 1;

    private final MLDataProvider mDataProvider;
    /**
     * Per-level cache filled lazily by getLevel. When the provider returns null, an empty list is
     * stored, so each level is still requested only once.
     */
    private final Map<Integer, List<MLItemModel>> mLevels = new HashMap<>();
    /**
     * Rows in display order: an expanded row is followed directly by its visible descendants, each
     * with a greater mLevel.
     */
    private final List<MLItemModel> mVisibleItems = new ArrayList<>();
    /**
     * A LinkedHashSet ignores duplicate ids and keeps them in the order they were checked, which
     * is the order getCheckedItemsIds returns.
     */
    private final LinkedHashSet<String> mCheckedIds = new LinkedHashSet<>();

    public MLController(MLDataProvider dataProvider) {
        mDataProvider = dataProvider;
        List<String> checked = dataProvider.getCheckedItemsIds();
        if (checked != null)
            mCheckedIds.addAll(checked);
        for (MLItemModel item : getLevel(FIRST_LEVEL))
            mVisibleItems.add((MLItemModel) item.clone());
    }

    public int getItemsCount() {
        return mVisibleItems.size();
    }

    public MLItemModel getItem(int position) {
        return mVisibleItems.get(position);
    }

    /**
     * Position of the visible row with the id, or null.
     */
    public Integer getItemPosition(String id) {
        for (int i = 0; i < mVisibleItems.size(); i++) {
            // Rows with a null id never match, so looking up a null id returns null.
            if (mVisibleItems.get(i).mId != null && mVisibleItems.get(i).mId.equals(id))
                return i;
        }
        return null;
    }

    /**
     * Expands a collapsed row with children, or collapses an expanded one (hiding all its
     * descendants).
     */
    public void toggle(int position) {
        MLItemModel item = mVisibleItems.get(position);
        if (item.canCollapse()) {
            item.mIsExpanded = false;
            int next = position + 1;
            // Removes rows after the item until it reaches one at the same or a shallower level.
            // For example, collapsing a level-1 row removes its level-2 and level-3 rows and stops
            // at the next level-1 row.
            while (next < mVisibleItems.size() && mVisibleItems.get(next).mLevel > item.mLevel)
                mVisibleItems.remove(next);
        } else if (item.canExpand()) {
            item.mIsExpanded = true;
            List<MLItemModel> children = new ArrayList<>();
            // Scans the whole next level for items whose mParentId matches, keeping the provider's
            // order. Only direct children are inserted; deeper ones appear when those children are
            // expanded.
            for (MLItemModel child : getLevel(item.mLevel + 1)) {
                if (item.mId != null && item.mId.equals(child.mParentId))
                    children.add((MLItemModel) child.clone());
            }
            // Inserted as one block after the item. If no child matches, the item is still marked
            // expanded.
            mVisibleItems.addAll(position + 1, children);
        }
    }

    public boolean isItemChecked(MLItemModel item) {
        return mCheckedIds.contains(item.mId);
    }

    public boolean isItemCheckEnabled(String id) {
        return mDataProvider.isCheckEnabled(id);
    }

    public void updateCheck(MLItemModel item, boolean checked) {
        if (checked)
            mCheckedIds.add(item.mId);
        else
            mCheckedIds.remove(item.mId);
        // The provider is notified on every call, even when the set was already in that state.
        mDataProvider.onCheckedChanged(item.mId, checked);
    }

    public ArrayList<String> getCheckedItemsIds() {
        // Returns a new list, so callers cannot change the checked set through it.
        return new ArrayList<>(mCheckedIds);
    }

    private List<MLItemModel> getLevel(int level) {
        List<MLItemModel> items = mLevels.get(level);
        if (items == null) {
            items = mDataProvider.getItemsListByLevel(level);
            if (items == null)
                items = new ArrayList<>();
            // Caches the result, so a later expand of the same level does not query the provider
            // again.
            mLevels.put(level, items);
        }
        return items;
    }
}
