/*
 * Tree filter over the main outlet classification: outlet groups (level 1, plus an "other outlets"
 * row with id -2 for outlets without a subtype), their outlet types (level 2) and subtypes
 * (level 3). With an outlet id scope only the nodes holding those outlets are listed; unless empty
 * nodes are shown, groups and types without subtypes are left out.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.BaseTLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds TreeAdapter from the outlet classification tables. The data provider builds SQL from fixed
 * templates, substituting the parent's id, the optional outlet scope and the empty-node
 * conditions, and makeArray turns each result row into an OutletClassificationValueModel. A node
 * is identified by its level and id together, and its parent id names the level above, so the zero
 * node "0:0" is the parent of every group. The scope and the empty-node choice are fixed when the
 * provider is built, and the zero node with its child count is computed once per provider.
 */
public class OutletClassificationMLMSFilterAdapter extends TreeAdapter<OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel> {

    public OutletClassificationMLMSFilterAdapter(Context context, boolean showEmptyNodes, String olIdsScope) {
        super(context, new DataProvider(showEmptyNodes, olIdsScope));
    }

    /**
     * Runs one query and maps every row; the try-with-resources closes the cursor even if a row
     * fails to map.
     */
    private static List<OutletClassificationValueModel> makeArray(String query) {
        List<OutletClassificationValueModel> list = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(query)) {
            while (cursor.moveToNext()) {
                list.add(new OutletClassificationValueModel(cursor));
            }
        }
        return list;
    }

    /**
     * One node of the tree at any level. The same type serves as the root (level 0), a group, a
     * type or a subtype.
     */
    public static class OutletClassificationValueModel extends BaseTLWValueModel {
        private static final String JSON_ID = "Id";
        private static final String JSON_NAME = "Name";
        private static final String JSON_LEVEL = "Level";
        private static final String JSON_PARENT = "Parent";

        public int mId;
        public String mName;
        public int mChildCount;
        public int mLevel;
        public int mParent;

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other shifts every later field.
         */
        public static final Parcelable.Creator<OutletClassificationValueModel> CREATOR = new Parcelable.Creator<OutletClassificationValueModel>() {
            @Override
            public OutletClassificationValueModel createFromParcel(Parcel in) {
                OutletClassificationValueModel model = new OutletClassificationValueModel();
                model.mId = in.readInt();
                model.mName = in.readString();
                model.mChildCount = in.readInt();
                model.mLevel = in.readInt();
                model.mParent = in.readInt();
                return model;
            }

            @Override
            public OutletClassificationValueModel[] newArray(int size) {
                return new OutletClassificationValueModel[size];
            }
        };

        public OutletClassificationValueModel() {
        }

        /**
         * Needs the columns Id, Name, children, level and parent, which is why every provider
         * query aliases its columns to these names.
         */
        public OutletClassificationValueModel(Cursor cursor) {
            mId = cursor.getInt(cursor.getColumnIndex("Id"));
            mName = cursor.getString(cursor.getColumnIndex("Name"));
            mChildCount = cursor.getInt(cursor.getColumnIndex("children"));
            mLevel = cursor.getInt(cursor.getColumnIndex("level"));
            mParent = cursor.getInt(cursor.getColumnIndex("parent"));
        }

        /**
         * Level is part of the id because groups, types and subtypes come from different tables
         * and their numeric ids can repeat; a type with id 7 becomes "2:7".
         */
        @Override
        public String getId() {
            return mLevel + ":" + mId;
        }

        @Override
        public int getChildCount() {
            return mChildCount;
        }

        @Override
        public boolean hasParent() {
            // Only the zero node, at level 0, has no parent.
            return mLevel > 0;
        }

        @Override
        public String getParentId() {
            // Built from the level above and mParent. For example, a type at level 2 with mParent
            // 4 gives "1:4", the id of group 4. A group's mParent is 0, giving "0:0", which
            // matches the zero node's id.
            return mLevel > 0 ? (mLevel - 1) + ":" + mParent : null;
        }

        @Override
        public void setParentId(String parentId) {
            // Keeps only the number after the first colon and leaves the level unchanged; input
            // without a colon is ignored, and a non-numeric tail makes parseInt throw.
            if (parentId != null && parentId.contains(":")) {
                mParent = Integer.parseInt(parentId.substring(parentId.indexOf(':') + 1));
            }
        }

        @Override
        public int getLevel() {
            return mLevel;
        }

        @Override
        public String getName() {
            return mName;
        }

        /**
         * Copies the tree state held by the base class (expanded, selected) along with the node's
         * own fields.
         */
        @Override
        public ITLWValueModel clone() {
            OutletClassificationValueModel model = new OutletClassificationValueModel();
            model.mId = mId;
            model.mName = mName;
            model.mChildCount = mChildCount;
            model.mLevel = mLevel;
            model.mParent = mParent;
            model.mIsExpanded = mIsExpanded;
            model.mSelectedState = mSelectedState;
            return model;
        }

        /**
         * Two models are the same node when level and id match, even if name or child count
         * differ; hashCode uses the same two fields to stay consistent.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof OutletClassificationValueModel
                    && ((OutletClassificationValueModel) obj).mId == mId
                    && ((OutletClassificationValueModel) obj).mLevel == mLevel;
        }

        /**
         * For example, level 2 with id 7 hashes to 2 * 31 + 7 = 69.
         */
        @Override
        public int hashCode() {
            return mLevel * 31 + mId;
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(JSON_ID, mId);
            json.put(JSON_NAME, mName);
            json.put(JSON_LEVEL, mLevel);
            json.put(JSON_PARENT, mParent);
            return json;
        }

        /**
         * The child count is not in the JSON, so a parsed model has 0 children. Missing numeric
         * keys read as 0, and a missing name reads as null.
         */
        @Override
        public FilterValueModel parseModel(JSONObject json) {
            OutletClassificationValueModel model = new OutletClassificationValueModel();
            model.mId = json.optInt(JSON_ID);
            model.mName = json.optString(JSON_NAME, null);
            model.mLevel = json.optInt(JSON_LEVEL);
            model.mParent = json.optInt(JSON_PARENT);
            return model;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mId);
            dest.writeString(mName);
            dest.writeInt(mChildCount);
            dest.writeInt(mLevel);
            dest.writeInt(mParent);
        }
    }

    /**
     * Turns a parent node into SQL for its children. The templates hold placeholders in square
     * brackets that are replaced by plain text substitution before each query.
     */
    static class DataProvider implements IDataProvider<OutletClassificationValueModel> {
        /**
         * Subtypes holding the scoped outlets: by the outlet's own subtype, or in MARS mode by the
         * subtype links.
         */
        private static final String[] SQL_SCOPED_SUBTYPES = {
                "SELECT o.OLSubType_Id FROM tblOutlets o WHERE o.OL_Id IN ([ol_ids])",
                "SELECT sl.OLSubType_Id FROM tblOutletSubTypeLinks sl WHERE sl.OL_Id IN ([ol_ids])"};
        /**
         * [subtypeScope] is either empty or a condition on the alias st, so every template it is
         * spliced into must have st in scope.
         */
        private static final String SQL_SUBTYPES =
                "SELECT st.OLSubType_Id Id, st.OLSubTypeName Name, 0 children, 3 level, st.OLType_Id parent " +
                        "FROM tblOutletSubTypes st WHERE st.OLType_Id = [parent] [subtypeScope] " +
                        "ORDER BY st.OLSubTypeName COLLATE LOCALIZED";
        /**
         * children counts only subtypes inside the scope. When empty nodes are hidden, [nonEmpty]
         * drops types with no such subtype.
         */
        private static final String SQL_TYPES =
                "SELECT t.OLType_Id Id, t.OLType_Name Name, " +
                        "(SELECT count(*) FROM tblOutletSubTypes st WHERE st.OLType_Id = t.OLType_Id [subtypeScope]) children, " +
                        "2 level, t.OLGroup_Id parent " +
                        "FROM tblOutletTypes t WHERE t.OLGroup_Id = [parent] [nonEmpty] " +
                        "ORDER BY t.OLType_Name COLLATE LOCALIZED";
        /**
         * The "other outlets" row is always added with 0 children. Its positionorder of 2 keeps it
         * after all real groups, which are sorted by name.
         */
        private static final String SQL_GROUPS =
                "SELECT g.OLGroup_Id Id, g.OLGroup_Name Name, " +
                        "(SELECT count(*) FROM tblOutletTypes t WHERE t.OLGroup_Id = g.OLGroup_Id [typeNonEmpty]) children, " +
                        "1 level, 0 parent, 1 positionorder " +
                        "FROM tblOutletGroups g [groupNonEmpty] " +
                        "UNION ALL SELECT -2 Id, '[other]' Name, 0 children, 1 level, 0 parent, 2 positionorder " +
                        "ORDER BY positionorder, Name COLLATE LOCALIZED";
        /**
         * Refers to the alias t of the query it is placed in; both the group subqueries and
         * SQL_TYPES use t for tblOutletTypes.
         */
        private static final String SQL_TYPE_HAS_SUBTYPES =
                "EXISTS(SELECT 1 FROM tblOutletSubTypes st WHERE st.OLType_Id = t.OLType_Id [subtypeScope])";

        private final boolean mShowEmptyNodes;
        /**
         * Either an empty string or "AND st.OLSubType_Id IN (...)", ready to be appended to a
         * condition on st.
         */
        private final String mSubtypeScope;
        private OutletClassificationValueModel mZeroNode;

        DataProvider(boolean showEmptyNodes, String olIdsScope) {
            mShowEmptyNodes = showEmptyNodes;
            if (TextUtils.isEmpty(olIdsScope)) {
                mSubtypeScope = "";
            } else {
                // The preference picks which subtype source lists the scoped outlets. The ids are
                // spliced in as given, so olIdsScope must already be a comma-separated id list.
                int owner = Preferences.getObj().B_MARS_MODE.get() ? 1 : 0;
                mSubtypeScope = "AND st.OLSubType_Id IN (" + SQL_SCOPED_SUBTYPES[owner].replace("[ol_ids]", olIdsScope) + ")";
            }
        }

        /**
         * A scope always hides empty nodes, so showEmptyNodes matters only when no scope is set.
         */
        private boolean hideEmpty() {
            return !mShowEmptyNodes || !mSubtypeScope.isEmpty();
        }

        private String typeHasSubtypes() {
            return SQL_TYPE_HAS_SUBTYPES.replace("[subtypeScope]", mSubtypeScope);
        }

        private List<OutletClassificationValueModel> getGroups() {
            // When hiding, each group counts only types that have a subtype and lists only groups
            // with at least one such type.
            String typeNonEmpty = hideEmpty() ? "AND " + typeHasSubtypes() : "";
            String groupNonEmpty = hideEmpty()
                    ? "WHERE EXISTS(SELECT 1 FROM tblOutletTypes t WHERE t.OLGroup_Id = g.OLGroup_Id AND " + typeHasSubtypes() + ")"
                    : "";
            // Doubling single quotes keeps the label valid inside the SQL string literal; for
            // example, Outlets' other becomes Outlets'' other.
            String other = CoreApplication.getContext().getString(R.string.label_svm_filter_other_outlets).replace("'", "''");
            return makeArray(SQL_GROUPS.replace("[typeNonEmpty]", typeNonEmpty)
                    .replace("[groupNonEmpty]", groupNonEmpty)
                    .replace("[other]", other));
        }

        @Override
        public OutletClassificationValueModel getZeroNode(int position) {
            // The child count is taken from the group query on the first call and never refreshed;
            // it includes the "other outlets" row. The position argument is not used.
            if (mZeroNode == null) {
                mZeroNode = new OutletClassificationValueModel();
                mZeroNode.mLevel = 0;
                mZeroNode.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
                mZeroNode.mChildCount = getGroups().size();
            }
            return mZeroNode;
        }

        @Override
        public List<OutletClassificationValueModel> getChildren(OutletClassificationValueModel parent) {
            // Level 0 lists groups, level 1 the group's types, and level 2 the type's subtypes.
            // Subtypes and any other level get an empty list.
            switch (parent.mLevel) {
                case 0:
                    return getGroups();
                case 1:
                    return makeArray(SQL_TYPES.replace("[parent]", String.valueOf(parent.mId))
                            .replace("[nonEmpty]", hideEmpty() ? "AND " + typeHasSubtypes() : "")
                            .replace("[subtypeScope]", mSubtypeScope));
                case 2:
                    return makeArray(SQL_SUBTYPES.replace("[parent]", String.valueOf(parent.mId))
                            .replace("[subtypeScope]", mSubtypeScope));
                default:
                    return new ArrayList<>();
            }
        }

        @Override
        public List<OutletClassificationValueModel> getItems(OutletClassificationValueModel parent) {
            // Items and children are the same list here.
            return getChildren(parent);
        }

        @Override
        public List<OutletClassificationValueModel> getParents(OutletClassificationValueModel child) {
            // No parent lookup is offered; callers get null.
            return null;
        }
    }
}
