/*
 * The adapter gets its nodes from a DataProvider that runs one SQL query per level. Each query is
 * limited to the POS types of the local POS at the outlet whose card is being edited (Edit=1), so
 * categories and groups with none of those types never appear. The cached zero node is the "all"
 * root: getItems on it yields categories, on a category its groups, on a group its types, and on a
 * type nothing. Nodes are identified by a string of level and ids and are stored as JSON and
 * Parcel.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.BaseMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Drill-down filter of the local POS list over the POS classification: categories, their groups,
 * the groups' types, of the local POS of the visited outlet. The chosen node's ids go to the list
 * query (DbLocalPos); -1 means a level not chosen.
 */
public class LocalPosMultiLevelAdapter extends MLAdapter<LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel> {

    public LocalPosMultiLevelAdapter(Context context) {
        super(context, new DataProvider(context));
    }

    private static class DataProvider implements IDataProvider<LocalPosFiltersMLValueModel> {
        /**
         * Subquery listing the types of the local POS at the outlet whose card is open for edit;
         * every level's query filters on it.
         */
        private static final String OUTLET_TYPES =
                "SELECT POSType_ID FROM tblLocalPOS WHERE Ol_id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)";
        /**
         * Categories that have at least one group holding one of the outlet's types. MembersCount
         * counts those groups and is what getChildCount reports; the group and type ids are -1 at
         * this level.
         */
        private static final String SQL_CATEGORIES =
                "SELECT c.POSCategory_ID CategoryId, -1 GroupId, -1 TypeId, c.POSCategory_name Name, " +
                "(SELECT count(*) FROM tblPOSGroups g WHERE g.POSCategory_ID=c.POSCategory_ID AND EXISTS " +
                "(SELECT 1 FROM tblPOSTypes t WHERE t.POSGroup_Id=g.POSGroup_Id AND t.POSType_Id IN (" + OUTLET_TYPES + "))) MembersCount, " +
                "1 Level FROM tblPOSCategories c WHERE EXISTS (SELECT 1 FROM tblPOSGroups g, tblPOSTypes t " +
                "WHERE g.POSCategory_ID=c.POSCategory_ID AND t.POSGroup_Id=g.POSGroup_Id AND t.POSType_Id IN (" + OUTLET_TYPES + ")) " +
                "ORDER BY c.POSCategory_name";
        /**
         * The [categoryId] placeholder is replaced as text in getItems, with no bound parameter.
         */
        private static final String SQL_GROUPS =
                "SELECT g.POSCategory_ID CategoryId, g.POSGroup_Id GroupId, -1 TypeId, g.POSGroup_Name Name, " +
                "(SELECT count(*) FROM tblPOSTypes t WHERE t.POSGroup_Id=g.POSGroup_Id AND t.POSType_Id IN (" + OUTLET_TYPES + ")) MembersCount, " +
                "2 Level FROM tblPOSGroups g WHERE g.POSCategory_ID=[categoryId] AND EXISTS (SELECT 1 FROM tblPOSTypes t " +
                "WHERE t.POSGroup_Id=g.POSGroup_Id AND t.POSType_Id IN (" + OUTLET_TYPES + ")) ORDER BY g.POSGroup_Name";
        /**
         * Types are the last level, so MembersCount is a constant 0 and a type node reports no
         * children.
         */
        private static final String SQL_TYPES =
                "SELECT g.POSCategory_ID CategoryId, t.POSGroup_Id GroupId, t.POSType_Id TypeId, t.POSType_Name Name, " +
                "0 MembersCount, 3 Level FROM tblPOSTypes t INNER JOIN tblPOSGroups g ON g.POSGroup_Id=t.POSGroup_Id " +
                "WHERE t.POSGroup_Id=[groupId] AND t.POSType_Id IN (" + OUTLET_TYPES + ") ORDER BY t.POSType_Name";

        private final String mAllName;
        /**
         * Created on first request and cached, so getZeroNode always returns the same root
         * instance.
         */
        private LocalPosFiltersMLValueModel mZeroNode;

        DataProvider(Context context) {
            mAllName = context.getString(R.string.label_pos_filter_all_types);
        }

        /**
         * Each entity row is mapped to a model through the package constructor, which copies its
         * level and ids.
         */
        private static List<LocalPosFiltersMLValueModel> load(String sql) {
            return FiltersDao.get().getEquipmentFilterValueModels(sql).asList(LocalPosFiltersMLValueModel::new);
        }

        @Override
        public List<LocalPosFiltersMLValueModel> getItems(LocalPosFiltersMLValueModel parent) {
            // Example: a category node with categoryId 5 loads SQL_GROUPS with
            // "g.POSCategory_ID=5". A type node (level 3) and any other level fall to default and
            // get a new empty list.
            switch (parent.level) {
                case LocalPosFiltersMLValueModel.LEVEL_ALL:
                    return load(SQL_CATEGORIES);
                case LocalPosFiltersMLValueModel.LEVEL_CATEGORY:
                    return load(SQL_GROUPS.replace("[categoryId]", String.valueOf(parent.categoryId)));
                case LocalPosFiltersMLValueModel.LEVEL_GROUP:
                    return load(SQL_TYPES.replace("[groupId]", String.valueOf(parent.groupId)));
                default:
                    return new ArrayList<>();
            }
        }

        @Override
        public LocalPosFiltersMLValueModel getZeroNode() {
            if (mZeroNode == null) {
                mZeroNode = new LocalPosFiltersMLValueModel();
                mZeroNode.name = mAllName;
            }
            return mZeroNode;
        }

        @Override
        public List<LocalPosFiltersMLValueModel> getParents(LocalPosFiltersMLValueModel child) {
            return null;
        }
    }

    /**
     * A node of the POS classification: category, group and type ids (-1 above its level).
     */
    public static class LocalPosFiltersMLValueModel extends BaseMLWValueModel {
        /**
         * Levels of the nodes that have children; types come back from SQL_TYPES as level 3, which
         * has no constant and falls to the default branch of getItems.
         */
        static final int LEVEL_ALL = 0;
        static final int LEVEL_CATEGORY = 1;
        static final int LEVEL_GROUP = 2;

        private static final String JSON_CATEGORY = "Category";
        private static final String JSON_GROUP = "Group";
        private static final String JSON_TYPE = "Type";
        private static final String JSON_NAME = "Name";
        private static final String JSON_LEVEL = "Level";

        /**
         * -1 marks an id above the node's level, as in the -1 columns of the queries; the zero
         * node keeps -1 for all three.
         */
        public long categoryId = -1;
        public long groupId = -1;
        public long typeId = -1;
        public String name;
        public int membersCount;
        public int level = LEVEL_ALL;

        public LocalPosFiltersMLValueModel() {
        }

        LocalPosFiltersMLValueModel(EquipmentFilterValueEntity entity) {
            categoryId = entity.mCategory;
            groupId = entity.mGroup;
            typeId = entity.mType;
            name = entity.mName;
            membersCount = entity.mMembersCount;
            level = entity.mLevel;
        }

        @Override
        public String getId() {
            // Example: group 12 of category 4 gives "2:4:12:-1", and the zero node gives
            // "0:-1:-1:-1".
            return level + ":" + categoryId + ":" + groupId + ":" + typeId;
        }

        @Override
        public int getChildCount() {
            return membersCount;
        }

        @Override
        public boolean hasParent() {
            // Only groups and types (levels 2 and 3) report a parent; categories and the root do
            // not.
            return level > LEVEL_CATEGORY;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            // membersCount is not written to the JSON, so a model rebuilt by parseModel has 0
            // children.
            JSONObject json = new JSONObject();
            json.put(JSON_CATEGORY, categoryId);
            json.put(JSON_GROUP, groupId);
            json.put(JSON_TYPE, typeId);
            json.put(JSON_NAME, name);
            json.put(JSON_LEVEL, level);
            return json;
        }

        @Override
        public LocalPosFiltersMLValueModel parseModel(JSONObject jsonObject) {
            LocalPosFiltersMLValueModel model = new LocalPosFiltersMLValueModel();
            // Missing keys fall back to -1 for the ids, null for the name and 0 (LEVEL_ALL) for
            // the level.
            model.categoryId = jsonObject.optLong(JSON_CATEGORY, -1);
            model.groupId = jsonObject.optLong(JSON_GROUP, -1);
            model.typeId = jsonObject.optLong(JSON_TYPE, -1);
            model.name = jsonObject.optString(JSON_NAME, null);
            model.level = jsonObject.optInt(JSON_LEVEL);
            return model;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the reads in CREATOR.createFromParcel.
            dest.writeLong(categoryId);
            dest.writeLong(groupId);
            dest.writeLong(typeId);
            dest.writeString(name);
            dest.writeInt(membersCount);
            dest.writeInt(level);
        }

        public static final Parcelable.Creator<LocalPosFiltersMLValueModel> CREATOR = new Parcelable.Creator<LocalPosFiltersMLValueModel>() {
            @Override
            public LocalPosFiltersMLValueModel createFromParcel(Parcel in) {
                // Reads the fields in the same order writeToParcel wrote them, membersCount
                // included.
                LocalPosFiltersMLValueModel model = new LocalPosFiltersMLValueModel();
                model.categoryId = in.readLong();
                model.groupId = in.readLong();
                model.typeId = in.readLong();
                model.name = in.readString();
                model.membersCount = in.readInt();
                model.level = in.readInt();
                return model;
            }

            @Override
            public LocalPosFiltersMLValueModel[] newArray(int size) {
                return new LocalPosFiltersMLValueModel[size];
            }
        };
    }
}
