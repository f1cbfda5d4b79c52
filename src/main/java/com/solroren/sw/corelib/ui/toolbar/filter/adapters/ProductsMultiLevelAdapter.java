/*
 * Supplies a three-level product filter spinner: categories, then the groups of a category, then
 * the types of a group, each level read from the database on demand. The adapter owns an MLList
 * whose reader provider takes a parent item, picks a SQL query by the parent's level plus one,
 * runs it through MainDbProvider and wraps each row as an MLItem. Each row becomes a
 * ProdFilterEntry holding three ids, a display name and a member count. Levels above the type fill
 * the ids they do not own with Long.MAX_VALUE. List changes are routed to onChanged, and spinner
 * values are the entry names.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.general.adapters.MultiLevelSpinnerAdapterAbs;
import com.solroren.sw.corelib.ui.widgets.adapters.ISpinnerWidgetAdapter;
import com.solroren.sw.corelib.utils.mlcollection.IMLDataReader;
import com.solroren.sw.corelib.utils.mlcollection.IMLReaderProvider;
import com.solroren.sw.corelib.utils.mlcollection.MLItem;
import com.solroren.sw.corelib.utils.mlcollection.MLList;
import com.solroren.sw.corelib.utils.mlcollection.MLListDataReader;

import java.util.ArrayList;
import java.util.List;

public class ProductsMultiLevelAdapter extends MultiLevelSpinnerAdapterAbs implements ISpinnerWidgetAdapter {
    private static final int LEVEL_CATEGORIES = 0;
    private static final int LEVEL_GROUPS = 1;
    private static final int LEVEL_TYPES = 2;

    /**
     * Same flag the reader provider receives, where it decides whether rows marked IsConcurrent
     * are filtered out of every query.
     */
    protected final boolean mWithConcurrent;

    public ProductsMultiLevelAdapter(Context context, boolean withConcurrent) {
        super(context);
        mWithConcurrent = withConcurrent;
        mList = new MLList(new ProdFilterEntry.ProdFilterEntryReaderProvider(withConcurrent));
        // Routes the list's data-change notifications to this adapter's onChanged.
        mList.setDataChangeListener(this::onChanged);
    }

    @Override
    public String getItemValue(int position) {
        // Position indexes the MLList directly; the cast relies on the list being filled only
        // through ProdFilterEntry.create.
        return ((ProdFilterEntry) mList.get(position).getContent()).getName();
    }

    @Override
    public String getItemLabel(int position) {
        // Returns null for every position; only getItemValue carries the entry name.
        return null;
    }

    public static class ProdFilterEntry {
        /**
         * Cursor column indexes; they must match the SELECT order shared by all three queries:
         * category, group, type, member count, name.
         */
        private static final int F_CATEGORY = 0;
        private static final int F_GROUP = 1;
        private static final int F_TYPE = 2;
        private static final int F_MEM_CNT = 3;
        private static final int F_NAME = 4;

        private long mCategory;
        private long mGroup;
        private long mType;
        private String mName;
        private int mMembersCount;

        public ProdFilterEntry(long category, long group, long type, int membersCount, String name) {
            mCategory = category;
            mGroup = group;
            mType = type;
            mMembersCount = membersCount;
            mName = name;
        }

        /**
         * Reads one row by those fixed indexes and wraps the entry in an MLItem with its member
         * count, so a category row counting 3 groups yields an item carrying 3.
         */
        public static MLItem create(Cursor c) {
            ProdFilterEntry entry = new ProdFilterEntry(
                    c.getLong(F_CATEGORY),
                    c.getLong(F_GROUP),
                    c.getLong(F_TYPE),
                    c.getInt(F_MEM_CNT),
                    c.getString(F_NAME)
            );
            return new MLItem(entry, entry.getMembersCount());
        }

        public final long getCategory() {
            return mCategory;
        }

        public final long getGroup() {
            return mGroup;
        }

        public final long getType() {
            return mType;
        }

        public final String getName() {
            return mName;
        }

        public final int getMembersCount() {
            return mMembersCount;
        }

        /**
         * Compares only the three ids and ignores name and count, so a category entry (5, MAX,
         * MAX) differs from its group entry (5, 12, MAX).
         */
        public boolean isEqual(ProdFilterEntry other) {
            if (other.mCategory != mCategory) {
                return false;
            }
            if (other.mGroup != mGroup) {
                return false;
            }
            return other.mType == mType;
        }

        public static class ProdFilterEntryReaderProvider implements IMLReaderProvider {
            /**
             * Placeholder id, as decimal text, written into the id columns a level does not own.
             */
            private static final String sString_MAX_VALUE = Long.toString(Long.MAX_VALUE);

            private boolean mWithConcurrent = false;

            public ProdFilterEntryReaderProvider(boolean withConcurrent) {
                mWithConcurrent = withConcurrent;
            }

            @Override
            public IMLDataReader get(MLItem parentEntry) {
                // Level of the items to load: a parent at level 0 (a category) gives level 1, so
                // its groups are read; a parent at level 1 gives level 2, its types.
                final int level = (parentEntry == null) ? LEVEL_CATEGORIES : (parentEntry.getLevel() + 1);
                String cmd = null;
                if (parentEntry != null) {
                    switch (level) {
                        case LEVEL_CATEGORIES:
                            cmd = getSqlCmdCategories(mWithConcurrent);
                            break;
                        case LEVEL_GROUPS:
                            cmd = getSqlCmdGroups(((ProdFilterEntry) parentEntry.getContent()).getCategory(), mWithConcurrent);
                            break;
                        case LEVEL_TYPES:
                            cmd = getSqlCmdTypes(((ProdFilterEntry) parentEntry.getContent()).getGroup(), mWithConcurrent);
                            break;
                    }
                }
                // When no command was chosen, as for any level past types, no query runs and the
                // reader gets an empty list, which ends the tree there.
                List<MLItem> data = (cmd != null) ? MainDbProvider.queryForList(ProdFilterEntry::create, cmd) : new ArrayList<>();
                return new MLListDataReader(data, parentEntry);
            }

            static String getSqlCmdCategories(boolean allow_concurrent_types) {
                final String max = sString_MAX_VALUE;
                // When concurrent types are allowed the clause is empty; otherwise a WHERE on the
                // category is placed right after the join.
                final String concurrentCondition = allow_concurrent_types ? "" : "WHERE(c.IsConcurrent=0)";
                // The Status=2 tests sit in the LEFT JOIN condition, so a category whose groups
                // all fail them still appears, with MembersCount 0. The name column is the full
                // name when a preference value equals 1, else the short name.
                final String sqlCmdCategories =
                        "SELECT(c.ProdCategory_Id)ProdCategory_Id," +
                                "([groupId])ProdGroup_Id," +
                                "([typeId])ProductType_Id," +
                                "COUNT(DISTINCT g.ProdGroup_Id)MembersCount," +
                                "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN c.ProdCategoryName ELSE c.ProdCategoryShortName END) ProdCategoryShortName " +
                                "FROM tblProductCategory c " +
                                "LEFT OUTER JOIN tblProductGroups g ON (c.ProdCategory_Id=g.ProdCategory_Id AND g.Status=c.Status AND c.Status=2)[concurrentClause] " +
                                "GROUP BY c.ProdCategory_Id " +
                                "ORDER BY c.SortOrder ASC, ProdCategoryShortName ASC, c.ProdCategory_Id ASC";

                // Placeholders are filled by plain text replacement; the inserted values are
                // formatted longs, so only digits and a sign reach the SQL.
                return sqlCmdCategories
                        .replace("[groupId]", max)
                        .replace("[typeId]", max)
                        .replace("[concurrentClause]", concurrentCondition);
            }

            static String getSqlCmdGroups(long category_id, boolean allow_concurrent_types) {
                final String categoryId = Long.toString(category_id);
                final String max = sString_MAX_VALUE;
                // Here the concurrent test extends the existing WHERE with AND and applies to the
                // group, not the category.
                final String concurrentCondition = allow_concurrent_types ? "" : "AND(g.IsConcurrent=0)";
                // Counts distinct joined types per group, so a group with no active types stays in
                // the list with MembersCount 0.
                final String sqlCmdGroups =
                        "SELECT(g.ProdCategory_Id)ProdCategory_Id," +
                                "(g.ProdGroup_Id)ProdGroup_Id," +
                                "([typeId])ProductType_Id," +
                                "COUNT(DISTINCT t.ProductType_Id)MembersCount," +
                                "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN g.ProdGroupName ELSE g.ProdGroupShortName END) ProdGroupShortName " +
                                "FROM tblProductGroups g " +
                                "LEFT OUTER JOIN tblProductTypes t ON(g.ProdGroup_Id=t.ProdGroup_Id AND g.Status=t.Status AND g.Status=2)" +
                                "WHERE g.ProdCategory_Id=[categoryId] [concurrentClause] " +
                                "GROUP BY g.ProdCategory_Id,g.ProdGroup_Id " +
                                "ORDER BY g.SortOrder ASC, ProdGroupShortName ASC, g.ProdGroup_Id ASC";

                // The category id comes from the parent item, so only groups of that category are
                // returned.
                return sqlCmdGroups
                        .replace("[typeId]", max)
                        .replace("[categoryId]", categoryId)
                        .replace("[concurrentClause]", concurrentCondition);
            }

            static String getSqlCmdTypes(long group_id, boolean allow_concurrent_types) {
                final String groupId = Long.toString(group_id);
                final String concurrentCondition = allow_concurrent_types ? "" : "AND(g.IsConcurrent=0)";
                // Leaf level: MembersCount is fixed at 0 and an inner join is used, so only types
                // with status 2, matching their group's status, appear.
                final String sqlCmdTypes =
                        "SELECT(g.ProdCategory_Id) ProdCategory_Id," +
                                "(t.ProdGroup_Id) ProdGroup_Id," +
                                "(t.ProductType_Id) ProductType_Id," +
                                "(0)MembersCount," +
                                "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN t.ProdTypeName ELSE t.ProductTypeShortName END) ProductTypeShortName " +
                                "FROM tblProductTypes t,tblProductGroups g WHERE g.ProdGroup_Id=[groupId] AND g.ProdGroup_Id=t.ProdGroup_Id AND t.Status=2 AND t.Status=g.Status [concurrentClause] " +
                                "ORDER BY t.SortOrder ASC, ProductTypeShortName ASC, t.ProductType_Id ASC";

                // No MAX_VALUE placeholder is needed here, since type rows fill all three id
                // columns from real ids.
                return sqlCmdTypes
                        .replace("[groupId]", groupId)
                        .replace("[concurrentClause]", concurrentCondition);
            }
        }
    }
}
