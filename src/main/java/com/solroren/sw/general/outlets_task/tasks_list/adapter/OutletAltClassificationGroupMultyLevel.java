/*
 * Feeds a two-level filter tree of alternative outlet classification groups and their types. The
 * adapter hands its own DataProvider to MLAdapter. getZeroNode supplies the root "all" entry at
 * level 0. getItems then maps a node's level to one of two SQL queries and turns the returned rows
 * into value models. Each model can be written to a Parcel or to JSON and read back from either.
 */
package com.solroren.sw.general.outlets_task.tasks_list.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All data for this adapter comes from the nested DataProvider, so the tree it shows is limited to
 * the group and type queries defined there.
 */
public class OutletAltClassificationGroupMultyLevel extends MLAdapter<OutletAltClassificationGroupMultyLevel.OutletGroupValueModel> {

    public OutletAltClassificationGroupMultyLevel(Context context) {
        super(context, new DataProvider());
    }

    /**
     * A single node of the tree: the root, a group or a type, told apart only by mLevel.
     */
    public static class OutletGroupValueModel implements IMLWValueModel {
        private String mName;
        private String mId;
        private int mChildren = 0;
        /**
         * 0 marks the root node, 1 a group row and 2 a type row; the values 1 and 2 are fixed by
         * the SQL in DataProvider.
         */
        private int mLevel = 0;
        public int mParrent = 0;



        @Override
        public String getId() {
            return this.mId;
        }

        @Override
        public int getChildCount() {
            return this.mChildren;
        }

        @Override
        public boolean hasParent() {
            // Only the root node (level 0) reports no parent; every group and type row does.
            return this.mLevel > 0;
        }

        @Override
        public String getName() {
            return this.mName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getSQL() {
            return null;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public String getFilterTextValue() {
            return this.getName();
        }

        public int getLevel() {
            return this.mLevel;
        }

        public OutletGroupValueModel() {
        }

        public OutletGroupValueModel(OutletGroupValueEntity entity) {
            this.mName = entity.mName;
            this.mId = entity.mId;
            this.mChildren = entity.mChildren;
            this.mLevel = entity.mLevel;
            this.mParrent = entity.mParrent;
        }

        /**
         * Reads name, id, child count and level in the exact order writeToParcel writes them;
         * changing one side without the other would shift every later field.
         */
        public OutletGroupValueModel(Parcel parcel) {
            this.mName = parcel.readString();
            this.mId = parcel.readString();
            this.mChildren = parcel.readInt();
            this.mLevel = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mName);
            dest.writeString(this.mId);
            dest.writeInt(this.mChildren);
            dest.writeInt(this.mLevel);
        }

        /**
         * The keys written here are the ones parseModel reads, so renaming one key breaks the
         * round trip.
         */
        @Override
        public JSONObject getJsonValue() throws JSONException {

            JSONObject json = new JSONObject();
            json.put("Id", this.mId);
            json.put("Name", this.mName);
            json.put("children", this.mChildren);
            json.put("level", this.mLevel);
            json.put("parrent", this.mParrent);
            return json;
        }

        @Override
        public FilterValueModel parseModel(JSONObject json) {
            OutletGroupValueModel instance;
            instance = new OutletGroupValueModel();
            if (json != null) {
                instance.mId = json.optString("Id");
                instance.mName = json.optString("Name");
                instance.mChildren = json.optInt("children");
                instance.mLevel = json.optInt("level");
                instance.mParrent = json.optInt("parrent");
            }
            return instance;
        }

        public static final Parcelable.Creator<OutletGroupValueModel> CREATOR = new Parcelable.Creator<OutletGroupValueModel>() {
            @Override
            public OutletGroupValueModel createFromParcel(Parcel source) {
                return new OutletGroupValueModel(source);
            }

            @Override
            public OutletGroupValueModel[] newArray(int size) {
                return new OutletGroupValueModel[size];
            }
        };

    }

    static class DataProvider implements IDataProvider<OutletGroupValueModel> {

        /**
         * Each group row counts its types as the child count and gets the fixed level 1, so
         * expanding it goes through the level-1 branch of getItems.
         */
        private static final String SQL_FETCH_ALT_CLASS_GROUP = "SELECT " +
                "g.OAGroup_Id Id, " +
                "g.OAGroup_Name Name," +
                "(SELECT COUNT(*) FROM tblOutletAltTypes WHERE OAGroup_Id = g.OAGroup_Id) children, " +
                "1 level," +
                "NULL AS parrent " +
                "FROM tblOutletAltGroups g ORDER BY g.OAGroup_Name COLLATE LOCALIZED ASC";
        /**
         * The literal [GROUP] is replaced with the parent group's id before the query runs; the
         * fixed 0 children and level 2 make every type a leaf.
         */
        private static final String SQL_FETCH_ALT_CLASS_TYPE = "SELECT " +
                "t.OAType_Id Id, " +
                "t.OAType_Name Name, " +
                "0 children," +
                "2 level," +
                "t.OAGroup_Id AS parrent " +
                "FROM tblOutletAltTypes t WHERE t.OAGroup_Id = [GROUP] ORDER BY t.OAType_Name COLLATE LOCALIZED ASC";

        /**
         * Runs the query through FiltersDao and converts each row into a model with the entity
         * constructor.
         */
        private static List<OutletGroupValueModel> loadList(String sql) {
            return FiltersDao.get().getOutletGroupValueModels(sql).
                    asList(OutletGroupValueModel::new);
        }

        // Level 0 (zero node) loads the groups, level 1 loads the types of a group
        @Override
        public List<OutletGroupValueModel> getItems(OutletGroupValueModel parent) {
            String sql;
            switch (parent.mLevel) {
                case 0:
                    sql = SQL_FETCH_ALT_CLASS_GROUP;
                    return loadList(sql);
                case 1:
                    sql = SQL_FETCH_ALT_CLASS_TYPE;
                    // The id is pasted straight into the text. For a group with id "12", the WHERE
                    // clause becomes t.OAGroup_Id = 12.
                    sql = sql.replace("[GROUP]", parent.getId());
                    return loadList(sql);
                default:
                    break;
            }
            // Levels other than 0 and 1, such as a type at level 2, have no children and get an
            // empty list.
            return new ArrayList<>();
        }

        @Override
        public OutletGroupValueModel getZeroNode() {
            // The root has no id, only a localized "all" label and level 0. Level 0 is what makes
            // getItems load the groups.
            OutletGroupValueModel instance = new OutletGroupValueModel();
            instance.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
            instance.mLevel = 0;
            return instance;
        }

        @Override
        public List<OutletGroupValueModel> getParents(OutletGroupValueModel parent) {
            // This provider returns null here and builds no parent chain.
            return null;
        }
    }
}
