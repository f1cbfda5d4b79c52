/*
 * Feeds a three-level filter tree of outlet groups, types and subtypes. The adapter hands its
 * DataProvider to MLAdapter. getZeroNode returns the "all" root, with id "-1" and level 0.
 * getItems picks a query by the level of the node being expanded, fills the [GROUP] and [TYPE]
 * placeholders from that node, and maps each row into a value model. Each row carries its
 * ancestors' ids as mGroup and mType, so a type row can build its subtype query without looking up
 * its group. Models round-trip through a Parcel and through JSON.
 */
package com.solroren.sw.general.outlets_task.tasks_list.adapter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tree content comes only from the nested DataProvider.
 */
public class OutletGroupMultyLevelAdapter extends MLAdapter<OutletGroupMultyLevelAdapter.OutletGroupValueModel> {

    public OutletGroupMultyLevelAdapter(Context context) {
        super(context, new DataProvider());
    }

    /**
     * A node of the tree. mLevel selects the query used to expand it, and mParrent decides whether
     * it reports a parent.
     */
    public static class OutletGroupValueModel implements IMLWValueModel {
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

        private String mName;
        private String mId;
        /**
         * Direct child count taken from the queries: types per group, subtypes per type, 0 for
         * subtypes.
         */
        private Integer mChildren;
        private int mLevel;
        /**
         * The parent id as text: '-1' for groups, the group id for types and the type id for
         * subtypes. It stays null on the root.
         */
        private String mParrent;

        /**
         * The ancestor ids carried on each row: the group id on types and subtypes, and the type
         * id on subtypes.
         */
        public int mGroup;
        public int mType;

        @Override
        public String getId() {
            return this.mId;
        }

        @Override
        public int getChildCount() {
            return mChildren;
        }

        @Override
        public boolean hasParent() {
            // Only a node whose parent id was never set, such as the root from getZeroNode,
            // reports no parent. Groups get '-1' from the query and so count as having one.
            return mParrent != null;
        }

        @Override
        public String getName() {
            return mName;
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
            return mName;
        }

        public int getLevel() {
            return mLevel;
        }

        public OutletGroupValueModel() {}

        public OutletGroupValueModel(OutletGroupValueEntity2 entity) {
            this.mId = entity.mId;
            this.mName = entity.mName;
            this.mChildren = entity.mChildren;
            this.mLevel = entity.mLevel;
            this.mParrent = entity.mParrent;
            this.mGroup = entity.mGroup;
            this.mType = entity.mType;
        }

        /**
         * Reads name, id, child count, level, parent, group and type in the order writeToParcel writes them;
         * the two methods must stay in step.
         */
        public OutletGroupValueModel(Parcel parcel) {
            this.mName = parcel.readString();
            this.mId = parcel.readString();
            this.mChildren = parcel.readInt();
            this.mLevel = parcel.readInt();
            this.mParrent = parcel.readString();
            this.mGroup = parcel.readInt();
            this.mType = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mName);
            dest.writeString(this.mId);
            dest.writeInt(this.mChildren);
            dest.writeInt(this.mLevel);
            dest.writeString(this.mParrent);
            dest.writeInt(this.mGroup);
            dest.writeInt(this.mType);
        }

        /**
         * The JSON stores the same fields as the parcel, with the group and type ids under
         * "group" and "type", which parseModel reads back.
         */
        @Override
        public JSONObject getJsonValue() throws JSONException {

            JSONObject json = new JSONObject();
            json.put("Id", this.mId);
            json.put("Name", this.mName);
            json.put("children", this.mChildren);
            json.put("level", this.mLevel);
            json.put("parrent", this.mParrent);
            json.put("group", this.mGroup);
            json.put("type", this.mType);
            return json;
        }

        /**
         * Always returns a new instance. With a null json it has only level 0 set. Missing string
         * keys become "" via optString, so a stored node without "parrent" will still report
         * hasParent as true.
         */
        @Override
        public FilterValueModel parseModel(JSONObject json) {
            OutletGroupValueModel instance;

            instance = new OutletGroupValueModel();

            if (json != null) {
                instance.mId = json.optString("Id");
                instance.mName = json.optString("Name");
                instance.mChildren = json.optInt("children");
                instance.mLevel = json.optInt("level");
                instance.mParrent = json.optString("parrent");
                instance.mGroup = json.optInt("group");
                instance.mType = json.optInt("type");
            }
            return instance;
        }
    }

    static class DataProvider implements IDataProvider<OutletGroupValueModel> {
        /**
         * Group rows get level 1, the text parent '-1' and their type count as children;
         * OutletGroup and OutletType stay NULL.
         */
        private static final String SQL_FETCH_OUTLET_GROUPS =
                "SELECT " +
                        "g.OLGroup_Id AS Id, " +
                        "g.OLGroup_Name AS Name, " +
                        "(SELECT COUNT(*) FROM tblOutletTypes WHERE OLGroup_Id = g.OLGroup_Id) AS Children, " +
                        "1 AS Level, " +
                        "\'-1\' AS Parent, " +
                        "NULL AS OutletGroup, " +
                        "NULL AS OutletType " +
                        "FROM tblOutletGroups g " +
                        "ORDER BY g.OLGroup_Name COLLATE LOCALIZED ASC";

        /**
         * String.replace substitutes every occurrence, so one call fills [GROUP] both in the
         * OutletGroup column and in the WHERE clause. For group id 5, each type row then reports
         * OutletGroup 5.
         */
        private static final String SQL_FETCH_OUTLET_TYPES =
                "SELECT " +
                        "t.OLType_Id AS Id, " +
                        "t.OLType_Name AS Name, " +
                        "(SELECT COUNT(*) FROM tblOutletSubTypes WHERE OLType_Id = t.OLType_Id) AS Children, " +
                        "2 AS Level, " +
                        "t.OLGroup_Id AS Parent, " +
                        "[GROUP] AS OutletGroup, " +
                        "NULL AS OutletType " +
                        "FROM tblOutletTypes t " +
                        "WHERE t.OLGroup_Id = [GROUP] " +
                        "ORDER BY t.OLType_Name COLLATE LOCALIZED ASC";

        /**
         * Subtypes are leaves (0 children, level 3). The group id comes from the expanded type's
         * mGroup and the type id from its own id.
         */
        private static final String SQL_FETCH_OUTLET_SUB_TYPE =
                "SELECT " +
                        "st.OLSubType_Id AS Id, " +
                        "st.OLSubTypeName AS Name, " +
                        "0 AS Children, " +
                        "3 AS Level, " +
                        "st.OLType_Id AS Parent, " +
                        "[GROUP] AS OutletGroup, " +
                        "[TYPE] AS OutletType " +
                        "FROM tblOutletSubTypes st " +
                        "WHERE st.OLType_Id = [TYPE] " +
                        "ORDER BY st.OLSubTypeName COLLATE LOCALIZED ASC";

        @Override
        public OutletGroupValueModel getZeroNode() {
            OutletGroupValueModel instance = new OutletGroupValueModel();
            instance.mLevel = 0;
            instance.mName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
            // The root's id "-1" matches the '-1' parent text given to every group row.
            instance.mId = "-1";
            return instance;
        }

        @Override
        public List<OutletGroupValueModel> getItems(OutletGroupValueModel parent) {
            String sql;
            // Trace: expanding the root (level 0) lists groups at level 1, and expanding a group
            // lists its types at level 2. Expanding a type lists its subtypes at level 3, while a
            // subtype falls through to the default branch.
            switch (parent.mLevel) {
                case 0:
                    sql = SQL_FETCH_OUTLET_GROUPS;
                    break;
                case 1:
                    sql = SQL_FETCH_OUTLET_TYPES;
                    sql = sql.replace("[GROUP]", parent.getId());
                    break;
                case 2:
                    sql = SQL_FETCH_OUTLET_SUB_TYPE;
                    sql = sql.replace("[TYPE]", parent.getId());
                    // The type row carries its group id in mGroup, so the group needs no second
                    // lookup.
                    sql = sql.replace("[GROUP]", String.valueOf(parent.mGroup));
                    break;
                default:
                    sql = null;
                    break;
            }

            // The default branch sets sql to null, and isEmpty treats that as empty, so subtypes
            // and any other level get an empty list without a database call.
            if (TextUtils.isEmpty(sql)) {
                return new ArrayList<>();
            } else {
                return FiltersDao.get().getOutletGroupValueModel2s(sql)
                        .asList(OutletGroupValueModel::new);
            }
        }

        @Override
        public List<OutletGroupValueModel> getParents(OutletGroupValueModel parent) {
            return null;
        }
    }
}
