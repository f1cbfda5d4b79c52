/*
 * Builds a three-level filter tree of outlet alternative classifications: a synthetic "All" root
 * at level 0, groups at level 1 and types at level 2. The adapter hands a DataProvider to its
 * superclass. The provider turns a parent's level into a SQL string by replacing placeholders, and
 * makeArray maps each cursor row into a value model. The outlet-id scope and the "other outlets"
 * flag are fixed at construction and spliced into every level query. Models carry UI state
 * (expansion, selection, parent id) beside their row columns and can round-trip through a Parcel
 * and through JSON.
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
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tree levels are told apart only by the numeric level field, so every query must set it to 0, 1
 * or 2 as shown in DataProvider.
 */
public class OutletAltClassificationMLMSFilterAdapter extends TreeAdapter<OutletAltClassificationMLMSFilterAdapter.OutletAltClassificationValueModel> {


    /**
     * addOthOut adds a synthetic group row with Id -2 and raises the root's child count by one.
     * olIdsScope is pasted as-is into IN (...) clauses, so it must already be a comma-separated
     * list of ids; a null or empty value turns scoping off.
     */
    public OutletAltClassificationMLMSFilterAdapter(Context context, boolean addOthOut, String olIdsScope) {
        super(context, new DataProvider(addOthOut, olIdsScope));
    }

    /**
     * Get OutletAltClassificationValueModel list from given query
     */
    private static List<OutletAltClassificationValueModel> makeArray(String query) {
        List<OutletAltClassificationValueModel> outletAltClassValueModels = new ArrayList<>();


        // Try-with-resources closes the cursor even if building a model throws; a query with no
        // rows yields an empty list.
        try (Cursor cursor = MainDbProvider.query(query)) {

            while (cursor.moveToNext()) {

                outletAltClassValueModels.add(new OutletAltClassificationValueModel(cursor));
            }
        }

        return outletAltClassValueModels;
    }

    @Override
    public boolean isChild(OutletAltClassificationValueModel child, OutletAltClassificationValueModel parent) {
        // Only levels are compared, not the parrent column, so every group (level 1) counts as a
        // child of the root (level 0), and every type (level 2) counts as a child of any group,
        // whatever its group id.
        return child.getLevel() == parent.getLevel() + 1;
    }


    public static class OutletAltClassificationValueModel implements ITLWValueModel {

        @Column(name = "Id")
        public int id;

        @Column(name = "Name")
        public String name;

        @Column(name = "children")
        public int childrenCount;

        @Column(name = "level")
        public int level;

        @Column(name = "parrent")
        public int parrent;


        /**
         * A random id per instance, copied only by clone, so equals holds between a model and its
         * clones but not between two models read from the same row.
         */
        private String mUniqueId = UUID.randomUUID().toString();
        public boolean mIsExpanded = false;
        /**
         * Only read by getId for level-0 models; getParents sets it on the placeholder root.
         */
        public String mFakeId;
        public String mParentId;
        public int mSelectedState;

        public OutletAltClassificationValueModel() { }

        /**
         * The cursor must already be positioned on a row holding all five aliased columns produced
         * by DataProvider's queries.
         */
        public OutletAltClassificationValueModel(Cursor cursor) {
            id = cursor.getInt(cursor.getColumnIndex("Id"));
            name = cursor.getString(cursor.getColumnIndex("Name"));
            childrenCount = cursor.getInt(cursor.getColumnIndex("children"));
            level = cursor.getInt(cursor.getColumnIndex("level"));
            parrent = cursor.getInt(cursor.getColumnIndex("parrent"));
        }

        /**
         * Reads fields in the same order writeToParcel writes them; parrent, UI state and
         * mUniqueId are not parcelled, so the result gets a fresh unique id and never equals the
         * instance that was written.
         */
        public OutletAltClassificationValueModel(Parcel in) {
            this.name = in.readString();
            this.id = in.readInt();
            this.childrenCount = in.readInt();
            this.level = in.readInt();
        }

        @Override
        public String getId() {
            // The placeholder root from getParents returns "fakeId"; every other model returns its
            // numeric id, so a group with id 5 gives "5" and the zero node from getZeroNode gives
            // "0".
            if (!TextUtils.isEmpty(mFakeId) && level == 0)
                return mFakeId;
            else
                return String.valueOf(id);
        }

        @Override
        public int getChildCount() {
            return childrenCount;
        }

        @Override
        public boolean hasParent() {
            return level > 0;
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
            return level;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setExpanded(boolean expanded) {
            mIsExpanded = expanded;
        }

        @Override
        public boolean canExpand() {
            // Types are given 0 children by their query, as is the "other outlets" row, so these
            // never expand; a group expands only while it is collapsed.
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof OutletAltClassificationValueModel))
                return false;
            OutletAltClassificationValueModel item = (OutletAltClassificationValueModel) obj;
            // Requires both the same unique id and the same numeric id, so equality effectively
            // means "this instance or a clone of it".
            return ((mUniqueId.equals(item.mUniqueId)) && ((id == item.id)));
        }

        @Override
        public int hashCode() {
            return 31 * mUniqueId.hashCode() + id;
        }

        @Override
        public ITLWValueModel clone() {
            // Copies everything but mFakeId, so a clone of the placeholder root returns "0" from
            // getId rather than "fakeId".
            OutletAltClassificationValueModel clone = new OutletAltClassificationValueModel();
            clone.mUniqueId = mUniqueId;
            clone.id = id;
            clone.name = name;
            clone.childrenCount = childrenCount;
            clone.level = level;
            clone.parrent = parrent;
            clone.mParentId = mParentId;
            clone.mIsExpanded = mIsExpanded;
            clone.mSelectedState = mSelectedState;

            return clone;
        }

        @Override
        public int getSelectedState() {
            return mSelectedState;
        }

        @Override
        public void setSelectedState(int selectedState) {
            mSelectedState = selectedState;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in the Parcel constructor; changing
            // one without the other shifts every field.
            dest.writeString(name);
            dest.writeInt(id);
            dest.writeInt(childrenCount);
            dest.writeInt(level);
        }

        public static final Parcelable.Creator<OutletAltClassificationValueModel> CREATOR = new Parcelable.Creator<OutletAltClassificationValueModel>() {
            @Override
            public OutletAltClassificationValueModel createFromParcel(Parcel in) {
                return new OutletAltClassificationValueModel(in);
            }

            @Override
            public OutletAltClassificationValueModel[] newArray(int size) {
                return new OutletAltClassificationValueModel[size];
            }
        };


        @Override
        public JSONObject getJsonValue() throws JSONException {
            // Keys match the SQL column aliases and the keys parseModel reads, so a model
            // round-trips without its UI state or unique id.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", id);
            jsonObject.put("Name", name);
            jsonObject.put("children", childrenCount);
            jsonObject.put("level", level);
            jsonObject.put("parrent", parrent);

            return jsonObject;
        }

        @Override
        public FilterValueModel parseModel(JSONObject json) {
            // A null json yields a default model at level 0. optInt and optString fall back to 0
            // and an empty string for missing keys, so a partial object never throws.
            OutletAltClassificationValueModel filterModel = new OutletAltClassificationValueModel();

            if (json != null) {
                filterModel.id = json.optInt("Id");
                filterModel.name = json.optString("Name");
                filterModel.childrenCount = json.optInt("children");
                filterModel.level = json.optInt("level");
                filterModel.parrent = json.optInt("parrent");
            }
            return filterModel;
        }

    }


    static class DataProvider implements IDataProvider<OutletAltClassificationValueModel> {
        /**
         * children counts the types in each group. positionorder 1 sorts real groups ahead of the
         * appended "other outlets" row (positionorder 2), then by name.
         */
        private static final String SQL_FETCH_ALT_CLASS_GROUP =
                "SELECT g.OAGroup_Id Id, g.OAGroup_Name Name,(SELECT COUNT(*) FROM tblOutletAltTypes WHERE OAGroup_Id = g.OAGroup_Id) children, 1 level,NULL AS parrent,1 positionorder FROM tblOutletAltGroups g [ol_ids_scope] [OTHER_OUTLETS] ORDER BY positionorder ASC, g.OAGroup_Name COLLATE LOCALIZED ASC";

        /**
         * [ol_ids_scope] goes after an existing WHERE, which is why its fragment starts with AND.
         */
        private static final String SQL_FETCH_ALT_CLASS_TYPE =
                "SELECT t.OAType_Id Id, t.OAType_Name Name, 0 children,2 level,t.OAGroup_Id AS parrent FROM tblOutletAltTypes t WHERE t.OAGroup_Id = [GROUP] [ol_ids_scope] ORDER BY t.OAType_Name COLLATE LOCALIZED ASC";

        /**
         * Counts groups with a positive id whose Status is not 9. The appended row (1,2) passes
         * that filter, so 4 matching groups plus "other outlets" gives the root 5 children.
         */
        private static final String SQL_GET_ZERO_NODE =
                "SELECT 0 Id, '[name]' Name, count(*) children, 0 level, NULL AS parrent " +
                        "FROM (SELECT OAGroup_Id,Status FROM tblOutletAltGroups g [ol_ids_scope] [ALL_OUTLETS]) t WHERE t.Status <> 9 AND t.OAGroup_Id > 0 ";

        /**
         * Returns the type row and the group that owns it; ordering by level puts the group (1)
         * before the type (2).
         */
        private static final String SQL_GET_PARENTS_TYPES =
                "SELECT t.OAType_Id Id, t.OAType_Name Name, 0 children,\t2 level,t.OAGroup_Id AS parrent FROM tblOutletAltTypes t WHERE Id = [typeId] " +
                        "UNION ALL " +
                        "SELECT g.OAGroup_Id Id, g.OAGroup_Name Name,(SELECT COUNT(*) FROM tblOutletAltTypes WHERE OAGroup_Id = g.OAGroup_Id)children, 1 level, NULL AS parrent FROM tblOutletAltGroups g WHERE g.OAGroup_Id IN(SELECT t.OAGroup_Id Id FROM\ttblOutletAltTypes t\tWHERE t.OAType_Id = [typeId]) " +
                        "ORDER BY level, Name COLLATE LOCALIZED ASC";

        /**
         * Starts with AND because it is appended after the type query's WHERE clause.
         */
        private static final String SQL_ALT_TYPES_BY_OUTLETS = "AND t.OAType_Id IN(" +
                "SELECT oat.OAType_Id " +
                "FROM tblOutletAltClassificationLinks oacl " +
                "INNER JOIN tblOutletAltTypes oat ON oat.OAType_Id = oacl.OAType_Id " +
                "WHERE oacl.Ol_Id IN ([ol_ids]))";

        /**
         * Starts with WHERE because the group query has no WHERE of its own.
         */
        private static final String SQL_ALT_GROUPS_BY_OUTLETS = "WHERE g.OAGroup_Id IN(" +
                "SELECT oag.OAGroup_Id " +
                "FROM tblOutletAltClassificationLinks oacl " +
                "INNER JOIN tblOutletAltTypes oat ON oat.OAType_Id = oacl.OAType_Id " +
                "INNER JOIN tblOutletAltGroups oag ON oag.OAGroup_Id = oat.OAGroup_Id " +
                "WHERE oacl.Ol_Id IN ([ol_ids]))";

        private boolean mAddOthOut;
        private String mOlIdsScope;


        public DataProvider(boolean addOthOut, String olIdsScope) {
            mAddOthOut = addOthOut;
            mOlIdsScope = olIdsScope;
        }

        /**
         * Get items of the level below the given item
         *
         * @param parent ... parent for search
         * @return ... list of current items, or null when the level has no query
         */
        @Override
        public List<OutletAltClassificationValueModel> getItems(OutletAltClassificationValueModel parent) {
            String levelQuery = getLevelQuery(parent);
            // Unlike getChildren, this returns null rather than an empty list when the parent's
            // level has no child query.
            return TextUtils.isEmpty(levelQuery) ? null : makeArray(levelQuery);
        }

        /**
         * Get parents items
         *
         * @param cur ... current item (child item)
         * @return ... list of parents items
         */
        @Override
        public List<OutletAltClassificationValueModel> getParents(OutletAltClassificationValueModel cur) {
            List<OutletAltClassificationValueModel> parents = new ArrayList<>();

            // Level 0 gets a placeholder parent, level 2 reads its group and itself from the
            // database, level 1 is its own parent, and any other level gets an empty list.
            switch (cur.level) {
                case 0: {//no parent for select a global node "All"
                    OutletAltClassificationValueModel parent = new OutletAltClassificationValueModel();
                    // The placeholder keeps the default level 0, so getId returns this fake id for
                    // it.
                    parent.mFakeId = "fakeId";
                    parents.add(parent);
                    break;
                }
                case 2:
                    String queryParent = SQL_GET_PARENTS_TYPES.replace("[typeId]", String.valueOf(cur.id));
                    return makeArray(queryParent);
                case 1:
                    parents.add(cur);
                    break;
            }

            return parents;
        }

        /**
         * Get level query
         *
         * @param parent ... current item
         * @return ... query, or an empty string for levels without children
         */
        private String getLevelQuery(OutletAltClassificationValueModel parent) {

            switch (parent.level) {
                case 0: {//select all top level items (group)
                    // [OTHER_OUTLETS] is replaced first and [ol_ids_scope] second. The scope
                    // fragment sits before the UNION, so it filters only real groups and the -2
                    // row is always kept. The localized label goes inside a single-quoted SQL
                    // literal.
                    String groupQuery = SQL_FETCH_ALT_CLASS_GROUP
                            .replace("[OTHER_OUTLETS]", mAddOthOut ? "UNION ALL SELECT -2 Id,'" + CoreApplication.getContext().getResources().getString(R.string.label_svm_filter_other_outlets) + "' Name,0 children,1 level,NULL AS parrent,2 positionorder " : "")
                            .replace("[ol_ids_scope]", TextUtils.isEmpty(mOlIdsScope) ? "" : SQL_ALT_GROUPS_BY_OUTLETS.replace("[ol_ids]", mOlIdsScope));

                    return groupQuery;
                }
                case 1: {//select type by group id
                    // parent.id is the group id. Passing the "other outlets" row (Id -2) selects
                    // types whose group id is -2.
                    String query = SQL_FETCH_ALT_CLASS_TYPE.replace("[GROUP]", String.valueOf(parent.id))
                            .replace("[ol_ids_scope]", TextUtils.isEmpty(mOlIdsScope) ? "" : SQL_ALT_TYPES_BY_OUTLETS.replace("[ol_ids]", mOlIdsScope));

                    return query;
                }
                default: {
                    // Types (level 2) and deeper levels have no child query, so callers receive
                    // null or an empty list.
                    return "";
                }
            }
        }

        /**
         * Get list of children for parent
         *
         * @param parent ... parent for search
         * @return ... list of children
         */
        @Override
        public List<OutletAltClassificationValueModel> getChildren(OutletAltClassificationValueModel parent) {
            String levelQuery = getLevelQuery(parent);
            // An empty list, never null, for levels that have no child query.
            return TextUtils.isEmpty(levelQuery) ? new ArrayList<OutletAltClassificationValueModel>() : makeArray(levelQuery);
        }

        @Override
        public OutletAltClassificationValueModel getZeroNode(int selectedNodes) {
            String query = SQL_GET_ZERO_NODE.replace("[name]", CoreApplication.getContext().getString(R.string.c_svm_label_all))
                    .replace("[ol_ids_scope]", TextUtils.isEmpty(mOlIdsScope) ? "" : SQL_ALT_GROUPS_BY_OUTLETS.replace("[ol_ids]", mOlIdsScope))
                    .replace("[ALL_OUTLETS]", mAddOthOut ? "UNION ALL SELECT 1,2 " : "");//extra row so the count includes the "other outlets" node
            // An aggregate without GROUP BY yields exactly one row, so the loop returns on its
            // first pass; null comes back only if the query yields no row.
            try (Cursor cursor = MainDbProvider.query(query)) {

                while (cursor.moveToNext()) {

                    return new OutletAltClassificationValueModel(cursor);
                }
            }
            return null;
        }
    }

}
