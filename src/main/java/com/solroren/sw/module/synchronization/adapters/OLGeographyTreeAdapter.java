/*
 * Supplies a tree filter over outlet geography subjects (rows of outletFilterSubjects with
 * subjType 15) read from the main database. The nested DataProvider fills fixed SQL templates,
 * runs them through MainDbProvider and maps each row into a GeographyValueModel. TreeAdapter calls
 * it for the zero node, children, items and ancestor chains. Checked state lives in the isChecked
 * column: the constructor reads it to preselect items, and hasDataForUpdate compares it with the
 * state at start. Nodes with id "fakeId" stand for a synthetic top node and are drawn without a
 * level name.
 */
package com.solroren.sw.module.synchronization.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.TreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.module.synchronization.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class OLGeographyTreeAdapter extends TreeAdapter<OLGeographyTreeAdapter.GeographyValueModel> {

    /**
     * Recorded once in the constructor; true when no geography row was checked in the database at
     * that moment.
     */
    private final boolean mNothingCheckedOnStart;

    public OLGeographyTreeAdapter(Context context) {
        super(context, new DataProvider());
        // Preselects the rows whose isChecked column is set. The same query runs again on the next
        // line, so the flag reflects the same database state as the preselection.
        setSelectedItems(getSelectedItems());
        mNothingCheckedOnStart = getSelectedItems().isEmpty();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ViewHolder viewHolder = (ViewHolder) holder;
        GeographyValueModel currentItem = getItem(position);
        // Synthetic nodes have no level name, so the label is hidden. Real rows show their lookup
        // value, which can be null when tblGlobalLookup has no matching entry, because the join is
        // a left join.
        if (!currentItem.getId().equals("fakeId")) {
            viewHolder.mLevelName.setText(currentItem.mLevelName);
            viewHolder.mLevelName.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mLevelName.setVisibility(View.GONE);
        }

        viewHolder.mDividerView.setVisibility(View.VISIBLE);
    }

    static class DataProvider implements IDataProvider<GeographyValueModel> {

        /**
         * Shared projection: id, parent, name, level, the level's display name from the global
         * lookup, and a correlated count of direct geography children. That count drives
         * canExpand. The templates below append their own WHERE clause to it.
         */
        private static final String SQL_CMD_GEOGRAPHY_BASE =
                "SELECT " +
                        "m.subjId Id, " +
                        "m.ParentID, " +
                        "m.subjName Name, " +
                        "m.subjLevel Level, " +
                        "gl.LValue LevelName, " +
                        "(SELECT count(*) FROM outletFilterSubjects WHERE ParentId=m.subjId AND subjType=15) ChildCount " +
                        "FROM outletFilterSubjects m " +
                        "LEFT JOIN tblGlobalLookup gl ON gl.LKey = m.subjLevel AND gl.TableName = 'tblGeography' AND gl.FieldName = 'Level' ";

        /**
         * Top-level geography (Level 1), sorted by name with the localized collation.
         */
        private static final String SQL_CMD_GEOGRAPHY_ROOTS = SQL_CMD_GEOGRAPHY_BASE +
                "WHERE m.subjType=15 AND Level = 1 " +
                "ORDER BY Name COLLATE LOCALIZED";

        /**
         * The [parentId] placeholder is replaced as text before the query runs.
         */
        private static final String SQL_CMD_GEOGRAPHY_CHILDS_SQL = SQL_CMD_GEOGRAPHY_BASE +
                "WHERE m.subjType=15 AND m.ParentID = '[parentId]' " +
                "ORDER BY Name COLLATE LOCALIZED";

        /**
         * Recursive CTE. The seed row is the child itself, built from the placeholders with an
         * empty name and level name. Each step joins the previous row's ParentID to its parent
         * subject and stops when no parent matches. The final ORDER BY Level is ascending, so with
         * roots at Level 1 the topmost ancestor comes first.
         */
        private static final String SQL_CMD_GEOGRAPHY_PARENT_SQL =
                "WITH items " +
                        "(subjId, ParentID, Name, Level, LevelName, ChildCount) AS " +
                        "( " +
                        "SELECT '[subjId]', '[parentId]', '', '[level]', '', [ChildCount] " +
                        "UNION ALL " +
                        "SELECT m.subjID, m.parentId Id, m.subjName Name, m.subjLevel Level, gl.LValue LevelName, " +
                        "(SELECT count(*) FROM outletFilterSubjects WHERE ParentId = m.subjId AND subjType = 15 ) ChildCount " +
                        "FROM items i " +
                        "INNER JOIN outletFilterSubjects m ON m.subjId = i.ParentID " +
                        "LEFT JOIN tblGlobalLookup gl ON gl.LKey = m.realLevel AND gl.TableName = 'tblGeography' AND gl.FieldName = 'Level' " +
                        "WHERE m.subjType = 15 " +
                        "ORDER BY Name ) " +
                        "SELECT subjId Id, ParentID, Name, Level, LevelName, ChildCount FROM items ORDER BY Level";

        /**
         * Picks rows where isChecked is truthy in SQLite terms, that is, nonzero.
         */
        private static final String SQL_CMD_GEOGRAPHY_GET_SELECTED = SQL_CMD_GEOGRAPHY_BASE +
                "WHERE m.subjType=15 AND m.isChecked";

        @Override
        public List<GeographyValueModel> getParents(GeographyValueModel child) {
            // A node with no parent id is at the top, so no query runs. Its parent chain is a
            // single synthetic node with id "fakeId" and every other field left at its default.
            if (child.getParentId() == null) {
                List<GeographyValueModel> listForFake = new ArrayList<>();
                GeographyValueModel fakeTLWValueModel = new GeographyValueModel();
                fakeTLWValueModel.mId = "fakeId";
                listForFake.add(fakeTLWValueModel);
                return listForFake;
            }

            // Ids are put into SQL literals, so single quotes are doubled
            String sqlParentsCmd = SQL_CMD_GEOGRAPHY_PARENT_SQL
                    .replace("[parentId]", child.getParentId().replace("'", "''"))
                    .replace("[subjId]", child.getId().replace("'", "''"))
                    .replace("[ChildCount]", String.valueOf(child.getChildCount()))
                    .replace("[level]", String.valueOf(child.getLevel()));

            // The result holds the child's own seeded row as well as its ancestors.
            return makeArray(sqlParentsCmd);
        }

        @Override
        public List<GeographyValueModel> getChildren(GeographyValueModel parentNode) {
            String sqlCmd;

            // Level 0 marks the synthetic zero node built by getZeroNode, whose children are the
            // Level 1 roots. Any real node is expanded by its id as parent.
            if (parentNode.mLevel != 0) {
                sqlCmd = SQL_CMD_GEOGRAPHY_CHILDS_SQL.replace("[parentId]", parentNode.getId().replace("'", "''"));
            } else {
                sqlCmd = SQL_CMD_GEOGRAPHY_ROOTS;
            }

            return makeArray(sqlCmd);
        }

        @Override
        public GeographyValueModel getZeroNode(int nodeLevel) {
            // With exactly one root, that root becomes the zero node. Otherwise a synthetic "All"
            // node at level 0 is made whose child count is the number of roots. For example, 3
            // roots give mChildCount 3, so it can expand; 0 roots give a node that never expands.
            List<GeographyValueModel> listOfRoots = makeArray(SQL_CMD_GEOGRAPHY_ROOTS);
            GeographyValueModel zeroNode;

            if (listOfRoots.size() != 1) {
                zeroNode = new GeographyValueModel();
                zeroNode.mId = "fakeId";
                zeroNode.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
                zeroNode.mLevel = 0;
                zeroNode.mChildCount = listOfRoots.size();
            } else {
                zeroNode = listOfRoots.get(0);
            }

            return zeroNode;
        }

        @Override
        public List<GeographyValueModel> getItems(GeographyValueModel forParent) {
            // Runs the same children query that getChildren uses for real nodes, but without the
            // level 0 branch.
            return makeArray(getSqlCmdChilds(forParent.mId));
        }

        /**
         * Maps each row through the Cursor constructor. Try-with-resources closes the cursor even
         * if mapping throws. No rows give an empty list, never null.
         */
        private List<GeographyValueModel> makeArray(String sqlCmd) {
            List<GeographyValueModel> result = new ArrayList<>();
            try (Cursor cursor = MainDbProvider.query(sqlCmd)) {
                while (cursor.moveToNext()) {
                    result.add(new GeographyValueModel(cursor));
                }
            }
            return result;
        }

        private String getSqlCmdChilds(String parentId) {
            return SQL_CMD_GEOGRAPHY_CHILDS_SQL.replace("[parentId]", parentId.replace("'", "''"));
        }
    }

    /**
     * One tree node. The Column-annotated fields mirror the query projection, while mIsExpanded
     * and mSelectedState are tree UI state that is never read from the database.
     */
    public static class GeographyValueModel implements ITLWValueModel {

        public static final Parcelable.Creator<GeographyValueModel> CREATOR = new Parcelable.Creator<GeographyValueModel>() {
            @Override
            public GeographyValueModel createFromParcel(Parcel in) {
                return new GeographyValueModel(in);
            }

            @Override
            public GeographyValueModel[] newArray(int size) {
                return new GeographyValueModel[size];
            }
        };

        public boolean mIsExpanded = false;
        public int mSelectedState;

        @Column(name = "Id") public String mId;
        @Column(name = "Name") public String mName;
        @Column(name = "ParentId") public String mParentId;
        @Column(name = "Level") public int mLevel;
        @Column(name = "ChildCount") public int mChildCount;
        @Column(name = "LevelName") public String mLevelName;


        public GeographyValueModel() {
        }

        /**
         * Looks up columns by name, so any query passed to makeArray must alias its columns the
         * way the base projection does. ParentID is matched whatever its case: the base projection
         * names it as the filter table does (parentId), the parents query as ParentID.
         */
        public GeographyValueModel(Cursor cursor) {
            mId = cursor.getString(cursor.getColumnIndex("Id"));
            mName = cursor.getString(cursor.getColumnIndex("Name"));
            mParentId = cursor.getString(MainDbProvider.getColumnIndex(cursor.getColumnNames(), "ParentID"));
            mLevel = cursor.getInt(cursor.getColumnIndex("Level"));
            mChildCount = cursor.getInt(cursor.getColumnIndex("ChildCount"));
            mLevelName = cursor.getString(cursor.getColumnIndex("LevelName"));
        }

        /**
         * Reads the strings in the order name, id, parent id, then the ints child count and level.
         * Expanded state, selected state and the level name are not restored.
         */
        private GeographyValueModel(Parcel in) {
            String[] stringArray = new String[3];
            in.readStringArray(stringArray);

            mName = stringArray[0];
            mId = stringArray[1];
            mParentId = stringArray[2];

            int[] intArray = new int[2];
            in.readIntArray(intArray);

            mChildCount = intArray[0];
            mLevel = intArray[1];
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public int getChildCount() {
            return mChildCount;
        }

        @Override
        public boolean hasParent() {
            // A null parent id means a top node; getParents relies on the same test.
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
        public void setExpanded(boolean expanded) {
            mIsExpanded = expanded;
        }

        @Override
        public boolean canExpand() {
            // A leaf (child count 0) never expands, and an expanded node must collapse before it
            // can expand again.
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        @Override
        public ITLWValueModel clone() {
            // UI state is copied as well, so the copy keeps its expansion and selection. Strings
            // are shared, which is harmless because they are immutable.
            GeographyValueModel copy = new GeographyValueModel();
            copy.mId = mId;
            copy.mName = mName;
            copy.mParentId = mParentId;
            copy.mChildCount = mChildCount;
            copy.mLevel = mLevel;
            copy.mIsExpanded = mIsExpanded;
            copy.mSelectedState = mSelectedState;
            copy.mLevelName = mLevelName;
            return copy;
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
            // This model keeps no earlier state.
            return null;
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj instanceof GeographyValueModel &&
                    Objects.equals(mName, ((GeographyValueModel) obj).mName) &&
                    Objects.equals(mParentId, ((GeographyValueModel) obj).mParentId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(new String[]{mName, mId, mParentId});
            dest.writeIntArray(new int[]{mChildCount, mLevel});
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            // The keys written here are read back by parseModel; the name is stored under
            // GeographyName.
            JSONObject json = new JSONObject();
            json.put("ID", mId);
            json.put("GeographyName", mName);
            json.put("ParentId", mParentId);
            json.put("ChildCount", mChildCount);
            json.put("Level", mLevel);
            return json;
        }

        @Override
        public FilterValueModel parseModel(JSONObject json) {
            GeographyValueModel model = new GeographyValueModel();
            if (json != null) {
                model.mId = json.optString("ID");
                model.mName = json.optString("GeographyName");
                model.mParentId = json.isNull("ParentId") ? null : json.optString("ParentId");
                model.mChildCount = json.optInt("ChildCount");
                model.mLevel = json.optInt("Level");
            }
            return model;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }
    }

    /**
     * True if anything was checked at construction or is checked now. Clearing every check after
     * starting with some still counts as a change, while nothing checked both before and now does
     * not.
     */
    public boolean hasDataForUpdate() {
        return !mNothingCheckedOnStart ||
                !getSelectedItems().isEmpty();
    }

    /**
     * Runs the isChecked query on every call, so the list reflects the database rows, not the
     * adapter's in-memory selection.
     */
    List<GeographyValueModel> getSelectedItems() {
        List<GeographyValueModel> result = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(DataProvider.SQL_CMD_GEOGRAPHY_GET_SELECTED)) {
            while (cursor.moveToNext()) {
                result.add(new OLGeographyTreeAdapter.GeographyValueModel(cursor));
            }
        }
        return result;
    }
}
