/*
 * Loads highlight colors for UPLs (lists of items) from the main database into memory, then
 * answers color lookups per item. init first reads every row of the priority highlight settings
 * into mUplAttributeMap, keyed by UPL id and priority. It then runs SQL_GET_UPL and groups the
 * resulting rows into per-item lists in mItems. The lookup methods read only these two maps: they
 * filter an item's list by list type, object type and an optional set of UPL ids, then resolve
 * colors through the (UPL id, priority) key. Until init completes, lookups find no items and
 * return null, an empty list or a colorless item.
 */
package com.solroren.sw.corelib.upl;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.upl.enums.EUplType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class UPLHilightProvider {

    /**
     * The CTE keeps UPLs whose begin and end dates span today's local date and that have highlight
     * settings, giving one row per UPL and priority. The first branch lists items as stored. The
     * second, for object type 1, adds products reached from a listed mix product through component
     * codes in tblLocalProductDetails. The third and fourth, for list types other than 1, expand
     * object type 3 by HLcode and object type 4 by product group into product ids. Every expanded
     * row is reported as object type 1. The column order must match the *_IDX constants, and ORDER
     * BY Item_id keeps each item's rows together, which init's grouping relies on.
     */
    private static final String SQL_GET_UPL = "WITH upl AS (" +
            "SELECT h.UPL_Id" +
            ", p.Type" +
            ", p.ObjectType" +
            ", h.Priority_id Priority" +
            " FROM tblUPLProperties p" +
            ", tblUPLPriorityHilightSettings h" +
            " WHERE date('now', 'localtime') BETWEEN" +
            " date(p.Begin_time, 'localtime') AND date(p.End_time, 'localtime')" +
            " AND p.UPL_Id=h.UPL_Id " +
            ")" +
            " SELECT  u.UPL_Id UPL_Id" +
            ", i.Item_id Item_id" +
            ", u.Priority Priority, u.ObjectType ObjectType, u.Type Type, i.SortOrder SortOrder" +
            " FROM upl u" +
            ", tblUPLPropertiesByItem i" +
            " WHERE u.Upl_Id=i.Upl_Id" +
            " AND u.Priority=i.Priority" +
            " UNION ALL" +
            " SELECT u.Upl_Id, cast(mixlp.product_id AS text), i.Priority, 1, u.Type, i.SortOrder" +
            " FROM upl u" +
            ", tblUPLPropertiesByItem i" +
            ", tblLocalProducts lp" +
            ", tblLocalProductDetails lpd" +
            ", tblLocalProducts mixlp" +
            " WHERE" +
            " u.objectType=1" +
            " AND" +
            " u.upl_id=i.upl_id" +
            " AND" +
            " u.Priority=i.Priority" +
            " AND" +
            " i.item_id=lp.Product_Id" +
            " AND" +
            " lp.LocalProductCode=lpd.ComponentCode" +
            " AND" +
            " lp.Cust_Id=lpd.Cust_Id" +
            " AND" +
            " mixlp.Cust_id=lpd.Cust_Id" +
            " AND" +
            " lpd.LocalProductCode=mixlp.LocalProductCode" +
            " AND" +
            " lp.LocalIsMix <> 0" +
            " UNION ALL" +
            " SELECT u.Upl_Id, cast(p.product_id AS text), i.Priority, 1, u.Type, i.SortOrder" +
            " FROM upl u" +
            ", tblUPLPropertiesByItem i" +
            ", tblProducts p" +
            " WHERE" +
            " u.type!=1" +
            " AND" +
            " u.objectType=3" +
            " AND" +
            " u.upl_id=i.upl_id" +
            " AND" +
            " u.Priority=i.Priority" +
            " AND" +
            " i.item_id=p.HLcode" +
            " UNION ALL" +
            " SELECT u.Upl_Id, cast(p.product_id AS text), i.Priority, 1, u.Type, i.SortOrder" +
            " FROM upl u" +
            ", tblUPLPropertiesByItem i" +
            ", tblProducts p" +
            " WHERE" +
            " u.type!=1" +
            " AND" +
            " u.objectType=4" +
            " AND" +
            " u.upl_id=i.upl_id" +
            " AND" +
            " u.Priority=i.Priority" +
            " AND" +
            " i.item_id=p.ProdGroup_Id" +
            " ORDER BY Item_id, Priority, UPL_id, Type, ObjectType ";

    /**
     * Key for mUplAttributeMap. Equality and hash use the "uplId,priority" string, so two keys
     * match exactly when both numbers match; for example, (12, 3) becomes "12,3".
     */
    private static class UPLHLKey
    {
        public int uplId;
        public int priority;

        public UPLHLKey(int uplId, int priority)
        {
            this.uplId = uplId;
            this.priority = priority;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (this == obj) {
                return true;
            }

            if (getClass() != obj.getClass()) {
                return false;
            }

            return this.toString().equals(obj.toString());
        }

        @Override
        public int hashCode() {
            return this.toString().hashCode();
        }

        @Override
        public String toString()
        {
            return uplId + "," + priority;
        }
    }

    /**
     * One row of SQL_GET_UPL for an item: the UPL, its priority, its object type, its list type
     * after remapping, and its sort order. equals and hashCode ignore uplSortOrder. The natural
     * order is priority ascending, then uplId ascending, which is the same order the query
     * produces within one item.
     */
    public static class UPLCommon implements Comparable<UPLCommon>
    {
        public int uplId;
        public int priority;
        public int itemType;
        public int uplType;
        public int uplSortOrder;

        public UPLCommon(int uplId, int priority, int itemType, int uplType, int uplSortOrder)
        {
            this.uplId = uplId;
            this.priority = priority;
            this.itemType = itemType;
            this.uplType = uplType;
            this.uplSortOrder = uplSortOrder;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }

            return this.toString().equals(obj.toString());
        }

        @Override
        public int hashCode() {
            return this.toString().hashCode();
        }

        @Override
        public String toString()
        {
            return uplId + "," + priority + "," + itemType + "," + uplType;
        }

        @Override
        public int compareTo(UPLCommon uplCommon)
        {

            // The sign of the difference gives the order: priority 1 against 2 yields -1, so
            // priority 1 sorts first. Equal priorities fall through to uplId.
            int res = priority - uplCommon.priority;
            if (res == 0)
                res = uplId - uplCommon.uplId;
            return res;
        }
    }

    /**
     * Colors for one (UPL, priority) pair; zero in a color field means no color is set. sortOrder
     * is not set by the constructor; the lookups fill it in.
     */
    public static class UPLHilightItem
    {
        public int sortOrder;
        public int backColor;
        public int foreColor;

        /**
         * The parameters arrive as (fore, back), and init passes them in that order.
         */
        public UPLHilightItem(Integer foreColor, Integer backColor)
        {
            this.backColor = backColor;
            this.foreColor = foreColor;
        }

        /**
         * Merges another highlight into this one. Only non-zero colors replace the current ones,
         * but sortOrder is always copied. Example: this item has fore 5 and back 9; the other has
         * fore 0 and back 7; the result has fore 5 and back 7.
         */
        public void Override(UPLHilightItem theOtherHighlight)
        {
            if(theOtherHighlight.foreColor != 0)
                foreColor = theOtherHighlight.foreColor;
            if(theOtherHighlight.backColor != 0)
                backColor = theOtherHighlight.backColor;
            sortOrder = theOtherHighlight.sortOrder;
        }

        @Override
        public String toString()
        {
            return "foreColor: " + foreColor + "; backColor: " + backColor;
        }
    }

    /**
     * Filled by init. A later settings row with the same UPL id and priority replaces an earlier
     * one. Lookups return these instances directly and write sortOrder into them.
     */
    public HashMap<UPLHLKey, UPLHilightItem> mUplAttributeMap = new HashMap<>();
    /**
     * Maps an item id string to that item's UPL rows in query order. The int-based lookups convert
     * their ids with Integer.toString to match these keys.
     */
    private HashMap<String, LinkedList<UPLCommon>> mItems = new HashMap<>();

    /**
     * Positions in SQL_GET_UPL's select list; these must change together with that list.
     */
    private static final int UPL_ID_IDX = 0;
    private static final int ITEM_ID_IDX = 1;
    private static final int PRIORITY_IDX = 2;
    private static final int OBJECT_TYPE_IDX = 3;
    private static final int TYPE_IDX = 4;
    private static final int SORT_ORDER_IDX = 5;
    /**
     * Set only after both queries have run. An empty settings table leaves it false, so a later
     * init call loads again.
     */
    private volatile boolean mInitialized = false;

    public  UPLHilightProvider(Context context)
    {
    }

    /**
     * Loads both maps once; after a successful load, repeated calls return immediately. If the
     * settings table has no rows, mItems is left untouched and the provider is not marked as
     * loaded.
     */
    public void init()
    {
        if(mInitialized)
            return;
        mUplAttributeMap.clear();
        boolean isEmpty;
        // Columns are looked up by name here, whereas the second query is read by position.
        try (Cursor cursor = MainDbProvider.query("SELECT * FROM tblUPLPriorityHilightSettings ORDER BY upl_id ASC")) {
            while (cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("UPL_Id");
                int uplId = cursor.getInt(idx);
                idx = cursor.getColumnIndex("Priority_Id");
                int priority = cursor.getInt(idx);
                idx = cursor.getColumnIndex("ForeColor");
                int foreColor = cursor.getInt(idx);
                idx = cursor.getColumnIndex("BackColor");
                int backColor = cursor.getInt(idx);
                UPLHilightItem uplHilightItem = new UPLHilightItem(foreColor, backColor);
                UPLHLKey key = new UPLHLKey(uplId, priority);
                mUplAttributeMap.put(key, uplHilightItem);
            }
            // The row count is taken while the cursor is still open, inside the try block.
            isEmpty = cursor.getCount() == 0;
        }
        if(isEmpty)
            return;
        try (Cursor cursor = MainDbProvider.query(SQL_GET_UPL)) {
            // mItems is cleared only once the query has returned a cursor, so if the query call
            // throws, the old content stays.
            mItems.clear();
            LinkedList<UPLCommon> currentList = new LinkedList<UPLCommon>();
            // No list is stored before the first row, because currentItemId still holds its
            // starting value.
            String currentItemId = "";
            String itemId = "";
            if(cursor.moveToFirst())
            {
                do
                {
                    int uplId = cursor.getInt(UPL_ID_IDX);
                    itemId = cursor.getString(ITEM_ID_IDX);
                    int priority = cursor.getInt(PRIORITY_IDX);
                    int itemType = cursor.getInt(OBJECT_TYPE_IDX);
                    int uplType = cursor.getInt(TYPE_IDX);
                    int uplSortOrder = cursor.getInt(SORT_ORDER_IDX);
                    // contract, target and list types 7 and 11 are highlighted as must lists
                    if (uplType == EUplType.eUplContractList.getValue() ||
                            uplType == EUplType.eUplTargetList.getValue() ||
                            uplType == 7 ||
                            uplType == 11)
                        uplType = EUplType.eUplMustList.getValue();
                    // An item's rows arrive consecutively, so a changed id means the previous
                    // item's list is complete.
                    if (itemId.equals(currentItemId))
                    {
                        currentList.add(new UPLCommon(uplId, priority, itemType, uplType, uplSortOrder));
                    }
                    else
                    {
                        if (!currentItemId.equals(""))
                        {
                            // Stores the finished list and starts a fresh one, so the lists are
                            // never shared between items.
                            mItems.put(currentItemId, currentList);
                            currentList = new LinkedList<>();
                        }
                        currentList.add(new UPLCommon(uplId, priority, itemType, uplType, uplSortOrder));
                    }
                    currentItemId = itemId;
                }
                while(cursor.moveToNext());
            }
            // The loop stores a list only when the id changes, so the last item's list is stored
            // here. For rows A, A, B: the list for A is stored when the first B row is seen, and
            // the list for B is stored here.
            mItems.put(itemId, currentList);
        }
        mInitialized = true;
    }

    // Get UPL object here
    public UPLHilightItem getByItemId(String itemId, int uplId)
    {
        // Returns the colors for the first row in the item's list that has this uplId. Because the
        // rows are ordered by priority, this is the UPL's smallest priority number. List type and
        // object type are not checked. Returns null when the item, the UPL or the settings entry
        // is missing.
        LinkedList<UPLCommon> currentList = mItems.get(itemId);
        if (currentList != null)
        {
            for (UPLCommon item : currentList)
            {
                if (item.uplId == uplId)
                {
                    UPLHLKey key = new UPLHLKey(uplId, item.priority);
                    UPLHilightItem hl = mUplAttributeMap.get(key);
                    return  hl;
                }

            }
        }
        return null;
    }

    /**
     * Must-list colors for a product, with all UPLs allowed.
     */
    public UPLHilightItem getUPLProds(int itemId)
    {
        return getHilightsMixed(EUplType.eUplMustList, EUplObjectType.eUplObjectTypeProducts,  itemId, null);
    }

    public UPLCommon getUPLProdsItem(int itemId)
    {
        // Same selection as getUPLProds, but returns the winning row rather than its colors.
        return getHilightsMixedItem(EUplType.eUplMustList, EUplObjectType.eUplObjectTypeProducts,  Integer.toString(itemId), null);
    }

    /**
     * Only UPLs whose ids are in uplSet can win; a null set allows all of them.
     */
    public UPLHilightItem getUPLProds(int itemId, HashSet<Integer> uplSet)
    {
        return getHilightsMixed(EUplType.eUplMustList, EUplObjectType.eUplObjectTypeProducts,  itemId, uplSet);
    }

    /**
     * Must-list colors for an item of the object type the caller passes in.
     */
    public UPLHilightItem getUPLSP(int itemId, EUplObjectType objectType)
    {
        return getHilightsMixed(EUplType.eUplMustList, objectType, itemId, null);
    }

    /**
     * Must-list colors for a point of sale, with all UPLs allowed.
     */
    public UPLHilightItem getUPLPOS(int itemId)
    {
        return getHilightsMixed(EUplType.eUplMustList, EUplObjectType.eUplObjectTypePos, itemId, null);
    }

    public UPLHilightItem getUPLPOS(int itemId, HashSet<Integer> uplSet)
    {
        return getHilightsMixed(EUplType.eUplMustList, EUplObjectType.eUplObjectTypePos, itemId, uplSet);
    }

    public UPLHilightItem getUPL(EUplObjectType objectType, String itemId, HashSet<Integer> uplSet)
    {
        return getHilightsMixed(EUplType.eUplMustList, objectType, itemId, uplSet);
    }

    public List<UPLHilightItem> getUPLList(EUplObjectType objectType, String itemId, HashSet<Integer> uplSet)
    {
       // Returns every matching highlight in priority order, not just the winning one.
       return getHighlightsList(EUplType.eUplMustList, objectType, itemId, uplSet);
    }

    // UPL Highlight Mixed
    public UPLHilightItem getHilightsMixed(EUplType uplType, EUplObjectType itemType, int itemId, HashSet<Integer> uplSet)
    {
        // Converts the id to a string because mItems is keyed by strings.
        return getHilightsMixed(uplType, itemType, Integer.toString(itemId), uplSet);
    }

    public List<UPLHilightItem> getUPLSPList(int itemId, EUplObjectType objectType)
    {
        // Lists must-list highlights for an item of the given object type, with all UPLs allowed.
        return getHighlightsList(EUplType.eUplMustList, objectType, Integer.toString(itemId), null);
    }

    public List<UPLHilightItem> getUPLHighlightList(int itemId, HashSet<Integer> uplSet)
    {
        // Lists product must-list highlights, limited to uplSet when it is not null.
        return getHighlightsList(EUplType.eUplMustList, EUplObjectType.eUplObjectTypeProducts, Integer.toString(itemId), uplSet);
    }

    public List<UPLHilightItem> getHighlightsList(EUplType uplType, EUplObjectType itemType, String itemId, HashSet<Integer> uplSet)
    {
        // Collects the colors of every matching row. A null itemType accepts any object type, and
        // a null uplSet accepts any UPL. Rows without a settings entry are skipped. The returned
        // objects are the map's own instances, so the sortOrder written here is visible to every
        // holder. A pair that appears in two rows is added twice, as one object carrying the later
        // row's sortOrder.
        List<UPLHilightItem> result = new ArrayList<>();
        LinkedList<UPLCommon> currentList = mItems.get(itemId);
        if (currentList != null) {
            // Sorts the list stored in mItems in place. Since the query already orders each item's
            // rows by priority and UPL id, this stable sort keeps that order.
            Collections.sort(currentList);  // sort by priority & uplId
            for (UPLCommon item : currentList) {
                if (item.uplType == uplType.getValue()
                        && (itemType == null ||  item.itemType == itemType.getValue())
                        && (uplSet == null || uplSet.contains(item.uplId))) {
                    UPLHLKey key = new UPLHLKey(item.uplId, item.priority);
                    UPLHilightItem uplHilightItem = mUplAttributeMap.get(key);
                    if(uplHilightItem!=null) {
                        uplHilightItem.sortOrder = item.uplSortOrder;
                        result.add(uplHilightItem);
                    }
                }
            }
        }
        return result;
    }

    public UPLHilightItem getHilightsMixed(EUplType uplType, EUplObjectType itemType, String itemId, HashSet<Integer> uplSet)
    {
        // Picks one highlight for the item. Among matching rows with at least one non-zero color,
        // a smaller priority number wins, then a smaller uplId. The result is a new object merged
        // through Override, so if a winner has a color of zero, the earlier winner's value for
        // that color remains. When nothing matches, an all-zero item is returned instead of null.
        // Unlike getHighlightsList, itemType is dereferenced once a row of the requested list type
        // is found, so it must not be null.
        LinkedList<UPLCommon> currentList = mItems.get(itemId);
        UPLCommon highestPriorityItem = null;
        UPLHilightItem resultItem = new UPLHilightItem(0, 0);
        if (currentList != null)
        {
            for (UPLCommon item : currentList)
            {
                if (item.uplType == uplType.getValue() &&
                        item.itemType == itemType.getValue()
                    && (uplSet == null || uplSet.contains(item.uplId)))
                {
                    UPLHLKey key = new UPLHLKey(item.uplId, item.priority);
                    UPLHilightItem ui = mUplAttributeMap.get(key);
                    // Settings whose two colors are both zero are skipped, so they can never win.
                    if (ui != null && (ui.backColor != 0 || ui.foreColor != 0))
                    {
                        if (highestPriorityItem != null)
                        {
                            // Example: the best row so far has priority 2 and uplId 8. A row with
                            // priority 1 replaces it, and a row with priority 2 and uplId 5
                            // replaces it through the tie check below, but a row with priority 3
                            // does not.
                            if((item.priority < highestPriorityItem.priority) ||
                                    (item.priority > highestPriorityItem.priority && resultItem.backColor == 0 && resultItem.foreColor == 0))
                            {
                                // The shared settings object gets this row's sortOrder first,
                                // because Override copies sortOrder from it.
                                ui.sortOrder = item.uplSortOrder;
                                resultItem.Override(ui);
                                highestPriorityItem = item;
                            }
                            else if (item.priority == highestPriorityItem.priority)
                            {
                                if(item.uplId < highestPriorityItem.uplId || (resultItem.backColor == 0 && resultItem.foreColor == 0))
                                {
                                    ui.sortOrder = item.uplSortOrder;
                                    resultItem.Override(ui);
                                    highestPriorityItem = item;
                                }
                            }
                        }
                        else
                        {
                            // The first colored match always becomes the starting winner.
                            ui.sortOrder = item.uplSortOrder;
                            resultItem.Override(ui);
                            highestPriorityItem = item;
                        }
                    }
                }
            }
        }
        return resultItem;
    }

    public UPLCommon getHilightsMixedItem(EUplType uplType, EUplObjectType itemType, String itemId, HashSet<Integer> uplSet)
    {
        // Uses the same selection as getHilightsMixed but returns the winning row itself, or null
        // when nothing matches. Here resultItem only feeds the comparisons, and no sortOrder is
        // written to the shared settings.
        LinkedList<UPLCommon> currentList = mItems.get(itemId);
        UPLCommon highestPriorityItem = null;
        UPLHilightItem resultItem = new UPLHilightItem(0, 0);
        if (currentList != null)
        {
            for (UPLCommon item : currentList)
            {
                if (item.uplType == uplType.getValue() &&
                        item.itemType == itemType.getValue()
                        && (uplSet == null || uplSet.contains(item.uplId)))
                {
                    UPLHLKey key = new UPLHLKey(item.uplId, item.priority);
                    UPLHilightItem ui = mUplAttributeMap.get(key);
                    if (ui != null && (ui.backColor != 0 || ui.foreColor != 0))
                    {
                        if (highestPriorityItem != null)
                        {
                            if((item.priority < highestPriorityItem.priority) ||
                                    (item.priority > highestPriorityItem.priority && resultItem.backColor == 0 && resultItem.foreColor == 0))
                            {
                                resultItem.Override(ui);
                                highestPriorityItem = item;
                            }
                            else if (item.priority == highestPriorityItem.priority)
                            {
                                if(item.uplId < highestPriorityItem.uplId || (resultItem.backColor == 0 && resultItem.foreColor == 0))
                                {
                                    resultItem.Override(ui);
                                    highestPriorityItem = item;
                                }
                            }
                        }
                        else
                        {
                            resultItem.Override(ui);
                            highestPriorityItem = item;
                        }
                    }
                }
            }
        }
        return highestPriorityItem;
    }
}
