/*
 * Tree filter over the product classification: an "All" node, the product categories, their groups
 * and, when types are shown, the product types of each group. For the product lists (modes 1-3:
 * pre-order, distribution, price list) the tree keeps only the branches that hold products of the
 * list's own query. The filter value is a ProductInfoModel: the picked nodes plus the category,
 * group and type ids the lists put into their SQL.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.treeAdapter.ProductFiltersTreeListValueEntity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.BaseTLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a tree filter whose nodes come from SQL run through FiltersDao. DataProvider fills each
 * level on demand by patching placeholder tokens in fixed queries. TreeAdapter caches the children
 * and tracks the checked nodes, and createValueModel turns the selection into a ProductInfoModel.
 * Nodes are compared by a level-prefixed id, so a node rebuilt from JSON or a parcel matches the
 * loaded one. When a list query is given, one shared condition narrows types to those of the
 * list's products, and groups and categories to those that still hold such a type, so no empty
 * branch is shown.
 */
public class ProductFiltersTreeAdapter extends TreeAdapter<ProductFiltersTreeAdapter.ProductFiltersTreeListValueModel> {

    /**
     * Levels match the Level column each query selects (1, 2, 3); LEVEL_ALL is the default level
     * of the zero node built in code.
     */
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_CATEGORY = 1;
    public static final int LEVEL_GROUP = 2;
    public static final int LEVEL_TYPE = 3;

    /**
     * Mode 0 with no query shows the whole classification.
     */
    public ProductFiltersTreeAdapter(Context context, boolean withTypes) {
        this(context, withTypes, 0, null);
    }

    /**
     * @param mode    1 pre-order, 2 distribution, 3 price list: listSql is that list's query and
     *                limits the tree to its products; other modes show the whole classification
     * @param listSql the list's query (modes 1-3)
     */
    public ProductFiltersTreeAdapter(Context context, boolean withTypes, int mode, String listSql) {
        // Any mode outside 1-3 drops listSql, so DataProvider builds empty conditions and nothing
        // is narrowed; for example mode 4 with a query still shows every category.
        super(context, new DataProvider(withTypes, (mode >= 1 && mode <= 3) ? listSql : null));
    }

    @Override
    public TreeListValueModel createValueModel() {
        // Setting the items on ProductInfoModel also fills its category, group and type id lists,
        // so the returned value is ready for SQL without further calls.
        ProductInfoModel valueModel = new ProductInfoModel();
        valueModel.setSelectedItems(new ArrayList<ITLWValueModel>(getSelectedList()));
        return valueModel;
    }

    /**
     * One node of the classification. Its id is prefixed by the level, since category, group and
     * type ids come from different tables.
     */
    public static class ProductFiltersTreeListValueModel extends BaseTLWValueModel {
        /**
         * JSON keys for the saved value; the member count is not among them, so a node parsed from
         * JSON reports zero children.
         */
        private static final String JSON_CATEGORY = "CategoryId";
        private static final String JSON_GROUP = "GroupId";
        private static final String JSON_TYPE = "TypeId";
        private static final String JSON_LEVEL = "Level";
        private static final String JSON_NAME = "Name";

        /**
         * Each node carries the ids of its whole path: a group keeps its category id, a type keeps
         * both, and levels below the node's own are 0.
         */
        public long mCategoryId;
        public long mGroupId;
        public long mTypeId;
        public int mLevel;
        public String mName;
        /**
         * Number of children the queries counted; returned by getChildCount, which TreeAdapter
         * checks to decide whether the zero node opens at start.
         */
        public int mMembersCount;
        /**
         * Parent id in the same level-prefixed form, derived from level and ids rather than stored
         * in the parcel or JSON.
         */
        private String mParentId;

        public static final Parcelable.Creator<ProductFiltersTreeListValueModel> CREATOR = new Parcelable.Creator<ProductFiltersTreeListValueModel>() {
            @Override
            public ProductFiltersTreeListValueModel createFromParcel(Parcel in) {
                ProductFiltersTreeListValueModel model = new ProductFiltersTreeListValueModel();
                // Reads the fields in exactly the order writeToParcel writes them.
                model.mCategoryId = in.readLong();
                model.mGroupId = in.readLong();
                model.mTypeId = in.readLong();
                model.mLevel = in.readInt();
                model.mName = in.readString();
                model.mMembersCount = in.readInt();
                // The parent id is not in the parcel, so it is rebuilt from level and ids.
                model.mParentId = model.computeParentId();
                return model;
            }

            @Override
            public ProductFiltersTreeListValueModel[] newArray(int size) {
                return new ProductFiltersTreeListValueModel[size];
            }
        };

        public ProductFiltersTreeListValueModel() {
        }

        public ProductFiltersTreeListValueModel(ProductFiltersTreeListValueEntity entity) {
            mCategoryId = entity.categoryId;
            mGroupId = entity.groupId;
            mTypeId = entity.typeId;
            mLevel = entity.level;
            mName = entity.levelName;
            mMembersCount = entity.membersCount;
            mParentId = computeParentId();
        }

        /**
         * Derives the parent id from the node's own path ids: a group in category 7 gets "1:7", a
         * type in group 12 gets "2:12", a category gets the zero node's "0:0", and the zero node
         * gets null so it has no parent.
         */
        private String computeParentId() {
            switch (mLevel) {
                case LEVEL_CATEGORY:
                    return idOf(LEVEL_ALL, 0);
                case LEVEL_GROUP:
                    return idOf(LEVEL_CATEGORY, mCategoryId);
                case LEVEL_TYPE:
                    return idOf(LEVEL_GROUP, mGroupId);
                default:
                    return null;
            }
        }

        /**
         * Joins level and id: level 2 and id 12 give "2:12", so a group and a category that share
         * number 12 still differ.
         */
        private static String idOf(int level, long id) {
            return level + ":" + id;
        }

        @Override
        public String getId() {
            // Any level outside 1-3, the zero node included, maps to "0:0".
            switch (mLevel) {
                case LEVEL_CATEGORY:
                    return idOf(mLevel, mCategoryId);
                case LEVEL_GROUP:
                    return idOf(mLevel, mGroupId);
                case LEVEL_TYPE:
                    return idOf(mLevel, mTypeId);
                default:
                    return idOf(LEVEL_ALL, 0);
            }
        }

        @Override
        public int getChildCount() {
            return mMembersCount;
        }

        @Override
        public boolean hasParent() {
            return mParentId != null;
        }

        @Override
        public String getParentId() {
            return mParentId;
        }

        @Override
        public void setParentId(String parentId) {
            mParentId = parentId;
        }

        @Override
        public int getLevel() {
            return mLevel;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public ITLWValueModel clone() {
            // Copies the expansion and selection state as well as the data fields, and keeps the
            // current parent id instead of recomputing it.
            ProductFiltersTreeListValueModel model = new ProductFiltersTreeListValueModel();
            model.mCategoryId = mCategoryId;
            model.mGroupId = mGroupId;
            model.mTypeId = mTypeId;
            model.mLevel = mLevel;
            model.mName = mName;
            model.mMembersCount = mMembersCount;
            model.mIsExpanded = mIsExpanded;
            model.mSelectedState = mSelectedState;
            model.mParentId = mParentId;
            return model;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality and hash go by the level-prefixed id only, so a node restored from JSON
            // equals the loaded node of the same level and id even when name or count differ;
            // TreeAdapter relies on this to match saved selections.
            return obj instanceof ProductFiltersTreeListValueModel
                    && TextUtils.equals(getId(), ((ProductFiltersTreeListValueModel) obj).getId());
        }

        @Override
        public int hashCode() {
            return getId().hashCode();
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(JSON_CATEGORY, mCategoryId);
            json.put(JSON_GROUP, mGroupId);
            json.put(JSON_TYPE, mTypeId);
            json.put(JSON_LEVEL, mLevel);
            json.put(JSON_NAME, mName);
            return json;
        }

        @Override
        public ProductFiltersTreeListValueModel parseModel(JSONObject json) {
            // Builds a new node rather than filling this one; a null object gives level 0 with no
            // parent id, which getId maps to the zero node's "0:0".
            ProductFiltersTreeListValueModel model = new ProductFiltersTreeListValueModel();
            if (json != null) {
                model.mCategoryId = json.optLong(JSON_CATEGORY);
                model.mGroupId = json.optLong(JSON_GROUP);
                model.mTypeId = json.optLong(JSON_TYPE);
                model.mLevel = json.optInt(JSON_LEVEL);
                // A missing name stays null rather than becoming an empty string.
                model.mName = json.optString(JSON_NAME, null);
                model.mParentId = model.computeParentId();
            }
            return model;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only the data fields; the expansion and selection state are not carried.
            dest.writeLong(mCategoryId);
            dest.writeLong(mGroupId);
            dest.writeLong(mTypeId);
            dest.writeInt(mLevel);
            dest.writeString(mName);
            dest.writeInt(mMembersCount);
        }
    }

    /**
     * Value of the product tree filter: the picked nodes and, split by level, their ids as text (null for a
     * level with none picked).
     */
    public static class ProductInfoModel extends TreeListValueModel {
        /**
         * Ids as strings in selection order, one list per level; each is null, not empty, when no
         * node of that level is picked, and all three are rebuilt after every change of the
         * selected items.
         */
        public ArrayList<String> categories;
        public ArrayList<String> groups;
        public ArrayList<String> types;

        public static final Parcelable.Creator<ProductInfoModel> CREATOR = new Parcelable.Creator<ProductInfoModel>() {
            @Override
            public ProductInfoModel createFromParcel(Parcel in) {
                return new ProductInfoModel(in);
            }

            @Override
            public ProductInfoModel[] newArray(int size) {
                return new ProductInfoModel[size];
            }
        };

        public ProductInfoModel() {
        }

        private ProductInfoModel(Parcel in) {
            // The base class reads the selected items from the parcel; the id lists are not
            // stored, so they are rebuilt from those items.
            super(in);
            fillIds();
        }

        @Override
        public void setSelectedItems(List<ITLWValueModel> selectedItems) {
            super.setSelectedItems(selectedItems);
            fillIds();
        }

        @Override
        public FilterValueModel parseModel(JSONObject jsonObject) {
            // Once the base class restores the selected items, the id lists are rebuilt; this same
            // object is returned.
            super.parseModel(jsonObject);
            fillIds();
            return this;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        public void reset() {
            // The id lists are rebuilt after clearData so they match the cleared selection.
            clearData();
            fillIds();
        }

        /**
         * Starts from null lists and adds each picked node's own-level id: picking category 3 and
         * group 12 gives categories ["3"], groups ["12"] and types null. A zero-level node or a
         * node of another class adds nothing, and a picked parent is not expanded into its
         * children, so the lists hold only the top-most picked ids.
         */
        private void fillIds() {
            categories = null;
            groups = null;
            types = null;
            for (ITLWValueModel item : getSelectedItems()) {
                if (!(item instanceof ProductFiltersTreeListValueModel)) {
                    continue;
                }
                ProductFiltersTreeListValueModel node = (ProductFiltersTreeListValueModel) item;
                switch (node.mLevel) {
                    case LEVEL_CATEGORY:
                        categories = add(categories, node.mCategoryId);
                        break;
                    case LEVEL_GROUP:
                        groups = add(groups, node.mGroupId);
                        break;
                    case LEVEL_TYPE:
                        types = add(types, node.mTypeId);
                        break;
                }
            }
        }

        private static ArrayList<String> add(ArrayList<String> list, long id) {
            // Creates the list on first use, which keeps a level with no picks at null.
            ArrayList<String> result = list != null ? list : new ArrayList<>();
            result.add(String.valueOf(id));
            return result;
        }
    }

    /**
     * Supplies nodes one level at a time by filling the placeholders in the queries below; each
     * child request runs a fresh query and caching is left to TreeAdapter, while the zero node is
     * built once.
     */
    static class DataProvider implements IDataProvider<ProductFiltersTreeListValueModel> {
        /**
         * Types of the products the list query returns; the list query is wrapped as a subquery,
         * so it must yield a Product_Id column.
         */
        private static final String SQL_LIST_TYPES =
                "SELECT DISTINCT p.ProductType_Id FROM tblProducts p WHERE p.Product_Id IN (SELECT Product_Id FROM ([listSql]))";
        /**
         * Categories with at least one group passing the group condition; MembersCount counts
         * those same groups, so it equals the rows getChildren returns for that category.
         */
        private static final String SQL_CATEGORIES =
                "SELECT c.ProdCategory_Id, 0 ProdGroup_Id, 0 ProductType_Id, c.ProdCategoryName LevelName, " +
                        "(SELECT count(*) FROM tblProductGroups g WHERE g.ProdCategory_Id = c.ProdCategory_Id [groupCondition]) MembersCount, " +
                        "1 Level " +
                        "FROM tblProductCategory c " +
                        "WHERE EXISTS(SELECT 1 FROM tblProductGroups g WHERE g.ProdCategory_Id = c.ProdCategory_Id [groupCondition]) " +
                        "ORDER BY c.SortOrder, c.ProdCategoryName COLLATE LOCALIZED";
        /**
         * Groups of one category; [typesCount] becomes 0 when types are hidden, so every group
         * then reports no children.
         */
        private static final String SQL_GROUPS =
                "SELECT g.ProdCategory_Id, g.ProdGroup_Id, 0 ProductType_Id, g.ProdGroupName LevelName, " +
                        "[typesCount] MembersCount, 2 Level " +
                        "FROM tblProductGroups g " +
                        "WHERE g.ProdCategory_Id = [categoryId] [groupCondition] " +
                        "ORDER BY g.SortOrder, g.ProdGroupName COLLATE LOCALIZED";
        private static final String SQL_TYPES_COUNT =
                "(SELECT count(*) FROM tblProductTypes t WHERE t.ProdGroup_Id = g.ProdGroup_Id [typeCondition])";
        /**
         * Types of one group; the join brings in the category id so a type node carries its full
         * path.
         */
        private static final String SQL_TYPES =
                "SELECT g.ProdCategory_Id, t.ProdGroup_Id, t.ProductType_Id, t.ProdTypeName LevelName, 0 MembersCount, 3 Level " +
                        "FROM tblProductTypes t INNER JOIN tblProductGroups g ON g.ProdGroup_Id = t.ProdGroup_Id " +
                        "WHERE t.ProdGroup_Id = [groupId] [typeCondition] " +
                        "ORDER BY t.SortOrder, t.ProdTypeName COLLATE LOCALIZED";

        private final boolean mWithTypes;
        /**
         * Both conditions are empty strings without a list query, so the placeholders vanish and
         * the queries cover all rows.
         */
        private final String mTypeCondition;
        private final String mGroupCondition;
        private ProductFiltersTreeListValueModel mZeroNode;

        DataProvider(boolean withTypes, String listSql) {
            mWithTypes = withTypes;
            if (TextUtils.isEmpty(listSql)) {
                mTypeCondition = "";
                mGroupCondition = "";
            } else {
                String types = SQL_LIST_TYPES.replace("[listSql]", listSql);
                // Keeps types that occur among the list's products; the group condition wraps it
                // so a group passes only with such a type, and categories use the group condition
                // in turn, so the narrowing climbs from types to the top.
                mTypeCondition = "AND t.ProductType_Id IN (" + types + ")";
                mGroupCondition = "AND EXISTS(SELECT 1 FROM tblProductTypes t WHERE t.ProdGroup_Id = g.ProdGroup_Id " + mTypeCondition + ")";
            }
        }

        private static List<ProductFiltersTreeListValueModel> load(String sql) {
            // Runs the query through FiltersDao and wraps each row entity in a node.
            return FiltersDao.get().getProductFiltersTreeListValueEntitys(sql).asList(ProductFiltersTreeListValueModel::new);
        }

        private List<ProductFiltersTreeListValueModel> getCategories() {
            return load(SQL_CATEGORIES.replace("[groupCondition]", mGroupCondition));
        }

        @Override
        public ProductFiltersTreeListValueModel getZeroNode(int position) {
            // Built once and reused, so TreeAdapter's identity maps always see the same zero node;
            // its count runs the category query once.
            if (mZeroNode == null) {
                mZeroNode = new ProductFiltersTreeListValueModel();
                mZeroNode.mLevel = LEVEL_ALL;
                mZeroNode.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
                mZeroNode.mMembersCount = getCategories().size();
            }
            return mZeroNode;
        }

        @Override
        public List<ProductFiltersTreeListValueModel> getChildren(ProductFiltersTreeListValueModel parent) {
            switch (parent.mLevel) {
                case LEVEL_ALL:
                    return getCategories();
                case LEVEL_CATEGORY:
                    // [typesCount] must be replaced before [typeCondition], because the count
                    // subquery brings its own [typeCondition] placeholder; for category 3 the
                    // WHERE becomes g.ProdCategory_Id = 3 followed by the group condition.
                    return load(SQL_GROUPS
                            .replace("[typesCount]", mWithTypes ? SQL_TYPES_COUNT : "0")
                            .replace("[categoryId]", String.valueOf(parent.mCategoryId))
                            .replace("[groupCondition]", mGroupCondition)
                            .replace("[typeCondition]", mTypeCondition));
                case LEVEL_GROUP:
                    // Without types a group has no children, and an empty list is returned without
                    // running a query.
                    return mWithTypes
                            ? load(SQL_TYPES.replace("[groupId]", String.valueOf(parent.mGroupId)).replace("[typeCondition]", mTypeCondition))
                            : new ArrayList<>();
                default:
                    // Type nodes and any other level are leaves.
                    return new ArrayList<>();
            }
        }

        @Override
        public List<ProductFiltersTreeListValueModel> getItems(ProductFiltersTreeListValueModel parent) {
            // Items and children are the same lists here.
            return getChildren(parent);
        }

        @Override
        public List<ProductFiltersTreeListValueModel> getParents(ProductFiltersTreeListValueModel child) {
            return null;
        }
    }
}
