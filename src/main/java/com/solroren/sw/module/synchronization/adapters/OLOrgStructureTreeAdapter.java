/*
 * Builds a checkable tree of organizational-structure subjects (rows of outletFilterSubjects with
 * subjType 17) for a toolbar filter, loading each level lazily from SQL. The adapter hands a
 * DataProvider to TreeAdapter, which asks it for a zero node, children and parent chains; every
 * query goes through makeArray, which turns cursor rows into OrgStructureValueModel objects.
 * Before running, each query's placeholders are filled by plain text replacement, with single
 * quotes doubled because every placeholder sits inside a SQL string literal. The set of
 * already-checked subjects is read once in the constructor and compared again later to decide
 * whether there is anything to update.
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
import com.solroren.sw.corelib.db.binders.Preferences;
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

public class OLOrgStructureTreeAdapter extends TreeAdapter<OLOrgStructureTreeAdapter.OrgStructureValueModel> {

    /**
     * Shared select for all node queries. The parent id is nulled for level 1 so roots report no
     * parent. Because NULL concatenated with text stays NULL, the name suffix falls back from the
     * staff member's full name, to st.Name, to the '[staffName]' literal when no main staff link
     * exists. ChildCount counts only subjType 17 children, so it matches what the child query will
     * return.
     */
    private static final String SQL_CMD_ORG_STRUCTURE_BASE =
                    "SELECT m.subjId Id,"
                    + " CASE WHEN m.subjLevel>1 THEN m.ParentID ELSE null END ParentID,"
                    + " m.subjName || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('||st.Name||')', '[staffName]') Name,"
                    + " m.subjLevel Level,"
                    + " gl.LValue LevelName,"
                    + " (SELECT count(*) FROM outletFilterSubjects WHERE ParentId=m.subjId AND subjType=17) ChildCount"
                    + " FROM outletFilterSubjects m"
                    + " LEFT JOIN tblGlobalLookup gl ON gl.LKey = m.realLevel AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level'"
                    + " LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = m.subjId AND osl.IsMain"
                    + " LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id ";

    /**
     * GROUP BY subjId keeps one row per subject even if the staff joins match more than once;
     * [parentId] must be filled with an already quote-doubled id.
     */
    private static final String SQL_CMD_ORG_STRUCTURE_CHILDS = SQL_CMD_ORG_STRUCTURE_BASE +
            "WHERE m.subjType=17 AND m.ParentID = '[parentId]' GROUP BY m.subjId ORDER BY Name COLLATE LOCALIZED";

    /**
     * Level here is the alias for m.subjLevel, so this selects the top tier.
     */
    private static final String SQL_CMD_ORG_STRUCTURE_ROOTS =
            SQL_CMD_ORG_STRUCTURE_BASE +
            "WHERE m.subjType=17 AND Level = 1 GROUP BY m.subjId ORDER BY Name COLLATE LOCALIZED";

    /**
     * Recursive query that climbs from a child to the top: the seed row is the child itself, built
     * from the substituted values, and each step joins the subject whose id equals the previous
     * row's ParentID. Ordering by Level returns the chain top-down, ending with the seed, whose
     * Name and LevelName are empty.
     */
    private static final String SQL_CMD_ORG_STRUCTURE_PARENT =
            "WITH items ( ID, ParentID, Name, Level, LevelName, ChildCount )" +
            " AS ( SELECT '[subjId]', '[parentId]', '', '[level]', '', '[ChildCount]'" +
            " UNION ALL SELECT m.subjID, CASE WHEN m.subjLevel>1 THEN m.ParentID ELSE null END Id, m.subjName || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')', ' ('||st.Name||')', '[staffName]') Name, m.subjLevel Level, gl.LValue LevelName,"
            +
            " ( SELECT count(*) FROM outletFilterSubjects WHERE ParentId = m.subjId AND subjType = 17 )"
            + " ChildCount FROM items i INNER JOIN outletFilterSubjects m"
            +
            " ON m.subjId = i.ParentID LEFT JOIN tblGlobalLookup gl ON gl.LKey = m.realLevel AND gl.TableName = 'tblOrganizationalStructure'"
            + " AND gl.FieldName = 'Level' LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = m.subjID AND osl.IsMain"
            + " LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id WHERE m.subjType = 17 ORDER BY Name )"
            + " SELECT Id, ParentID, Name, Level, LevelName, ChildCount FROM items ORDER BY Level";

    /**
     * Selects the subjects whose isChecked flag is set in the table, with the same columns as the
     * tree queries.
     */
    private static final String SQL_GET_SELECTED_ORG_STRUCTURE = SQL_CMD_ORG_STRUCTURE_BASE +
            "WHERE m.subjType=17 AND m.isChecked GROUP BY m.subjId";

    /**
     * True when nothing was checked at construction time; read only by hasDataForUpdate.
     */
    private final boolean mNothingCheckedOnStart;

    public OLOrgStructureTreeAdapter(Context context) {
        super(context, new DataProvider(), false);
        // The checked rows are loaded twice, once to seed the adapter's selection and once to
        // record whether it started empty.
        setSelectedItems(getSelectedItems());
        mNothingCheckedOnStart = getSelectedItems().isEmpty();
    }

    /**
     * The cursor is closed by try-with-resources even if a row fails to map; an empty result gives
     * an empty list, never null.
     */
    private static List<OrgStructureValueModel> makeArray(String sqlCommand) {
        List<OrgStructureValueModel> res = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(sqlCommand)) {
            while (cursor.moveToNext()) {
                res.add(new OrgStructureValueModel(cursor));
            }
        }
        return res;
    }

    public static class OrgStructureValueModel implements ITLWValueModel {

        @Column(name = "Name")
        public String mName;
        @Column(name = "Id")
        public String mId;
        @Column(name = "ParentId")
        public String mParentId;
        @Column(name = "ChildCount")
        public int mChildCount;
        @Column(name = "Level")
        public int mLevel;
        @Column(name = "LevelName")
        public String mLevelName;
        public boolean mIsExpanded = false;
        /**
         * Set only by setSelectedState and clone; neither the cursor nor the JSON constructor
         * fills it.
         */
        public int mSelectedState;

        public OrgStructureValueModel() {
        }

        /**
         * Expects the column set produced by the queries above; mIsExpanded and mSelectedState
         * keep their defaults. Id is matched whatever its case: the node queries alias it Id, the
         * parents query returns its items table's ID.
         */
        public OrgStructureValueModel(Cursor cursor) {
            mId = cursor.getString(MainDbProvider.getColumnIndex(cursor.getColumnNames(), "Id"));
            mName = cursor.getString(cursor.getColumnIndex("Name"));
            mParentId = cursor.getString(cursor.getColumnIndex("ParentID"));
            mLevel = cursor.getInt(cursor.getColumnIndex("Level"));
            mChildCount = cursor.getInt(cursor.getColumnIndex("ChildCount"));
            mLevelName = cursor.getString(cursor.getColumnIndex("LevelName"));
        }

        /**
         * Reads two arrays in the order writeToParcel writes them: name, id, parent id, then child
         * count, level.
         */
        private OrgStructureValueModel(Parcel in) {
            String[] str = new String[3];
            in.readStringArray(str);
            mName = str[0];
            mId = str[1];
            mParentId = str[2];
            int[] intArr = new int[2];
            in.readIntArray(intArr);
            mChildCount = intArr[0];
            mLevel = intArr[1];
        }

        public static final Parcelable.Creator<OrgStructureValueModel> CREATOR = new Parcelable.Creator<OrgStructureValueModel>() {
            @Override
            public OrgStructureValueModel createFromParcel(Parcel in) {
                return new OrgStructureValueModel(in);
            }

            @Override
            public OrgStructureValueModel[] newArray(int size) {
                return new OrgStructureValueModel[size];
            }
        };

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
            // Roots have a null parent id because the base query returns NULL ParentID for level
            // 1.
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
        public void setExpanded(boolean isExpanded) {
            mIsExpanded = isExpanded;
        }

        @Override
        public boolean canExpand() {
            // A node with ChildCount 0, for example an "all" node over zero roots, is never
            // offered for expansion.
            return getChildCount() > 0 && !mIsExpanded;
        }

        @Override
        public boolean canCollapse() {
            return mIsExpanded;
        }

        /**
         * Unlike the Parcel round trip, the copy keeps expansion, selection state and level name.
         */
        @Override
        public ITLWValueModel clone() {
            OrgStructureValueModel cloned = new OrgStructureValueModel();
            cloned.mId = mId;
            cloned.mName = mName;
            cloned.mParentId = mParentId;
            cloned.mChildCount = mChildCount;
            cloned.mLevel = mLevel;
            cloned.mIsExpanded = mIsExpanded;
            cloned.mSelectedState = mSelectedState;
            cloned.mLevelName = mLevelName;
            return cloned;
        }

        @Override
        public int getSelectedState() {
            return mSelectedState;
        }

        @Override
        public void setSelectedState(int state) {
            this.mSelectedState = state;
        }

        @Override
        public boolean equals(Object o) {
            // Identity is name plus parent id; the id is ignored, so two differently identified
            // nodes with equal names under the same parent compare equal.
            if (o instanceof OrgStructureValueModel) {
                OrgStructureValueModel vm = ((OrgStructureValueModel) o);
                return (Objects.equals(mName, vm.mName) &&
                        Objects.equals(mParentId, vm.mParentId));
            }
            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order and count must match the Parcel constructor
            dest.writeStringArray(new String[]{mName, mId, mParentId});
            // mLevelName, mIsExpanded and mSelectedState are not written, so an unparcelled model
            // has them at their defaults.
            dest.writeIntArray(new int[]{mChildCount, mLevel});
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ID", mId);
            jsonObject.put("Name", mName);
            jsonObject.put("ParentId", mParentId);
            jsonObject.put("ChildCount", mChildCount);
            jsonObject.put("Level", mLevel);
            return jsonObject;
        }

        @Override
        public FilterValueModel parseModel(JSONObject jsonObject) {
            // A null object yields an empty model; missing keys give "" for strings and 0 for ints
            // through the opt getters, except a missing parent id, which stays null.
            OrgStructureValueModel model = new OrgStructureValueModel();
            if (jsonObject != null) {
                model.mId = jsonObject.optString("ID");
                model.mName = jsonObject.optString("Name");
                model.mParentId = jsonObject.isNull("ParentId") ? null : jsonObject.optString("ParentId");
                model.mChildCount = jsonObject.optInt("ChildCount");
                model.mLevel = jsonObject.optInt("Level");
            }
            return model;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        @Override
        public Object getPreviousState() {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TreeAdapter.ViewHolder vh = ((TreeAdapter.ViewHolder) holder);
        OrgStructureValueModel vm = getItem(position);
        // The synthetic "fakeId" node has no level name, so its label is hidden; GONE rather than
        // INVISIBLE so it takes no space.
        if (!Objects.equals(vm.getId(), "fakeId")) {
            vh.mLevelName.setText(vm.mLevelName);
            vh.mLevelName.setVisibility(View.VISIBLE);
        } else {
            vh.mLevelName.setVisibility(View.GONE);
        }
        vh.mDividerView.setVisibility(View.VISIBLE);
    }

    List<OrgStructureValueModel> getSelectedItems() {
        // In B_MARS_MODE, subjects without a main staff link get the vacancy label in parentheses,
        // e.g. "Region ( label)"; otherwise the placeholder becomes empty and only the subject
        // name remains.
        String cmdSelectedItems =
                SQL_GET_SELECTED_ORG_STRUCTURE.replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ?
                        " (" + CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "");
        return makeArray(cmdSelectedItems);
    }

    public boolean hasDataForUpdate() {
        // Reports an update when there was a selection at start (it may have been cleared) or when
        // there is one now; false only when both are empty.
        return !mNothingCheckedOnStart || !getSelectedItems().isEmpty();
    }

    /**
     * Класс - провайдер данных для построения дерева по таблице outletFilterSubjects
     */
    static class DataProvider implements IDataProvider<OrgStructureValueModel> {

        /**
         * The count argument is not used; the node shape depends only on how many level-1 roots
         * exist.
         */
        @Override
        public OrgStructureValueModel getZeroNode(int count) {
            List<OrgStructureValueModel> arr = makeArray(
                    SQL_CMD_ORG_STRUCTURE_ROOTS.replace(
                        "[staffName]",
                        Preferences.getObj().B_MARS_MODE.get() ?
                                " (" + CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" :
                                ""
                    )
            );
            // With exactly one root that root becomes the top node; with zero or several, a
            // synthetic level-0 node stands above them, e.g. three roots give a "fakeId" node with
            // ChildCount 3.
            if (arr.size() != 1) {
                OrgStructureValueModel model = new OrgStructureValueModel();
                model.mId = "fakeId";
                model.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
                model.mLevel = 0;
                model.mChildCount = arr.size();
                return model;
            } else
                return arr.get(0);
        }

        @Override
        public List<OrgStructureValueModel> getItems(OrgStructureValueModel parent) {
            return makeArray(getSqlCmdChilds(parent.mId));
        }

        @Override
        public List<OrgStructureValueModel> getParents(OrgStructureValueModel child) {
            // A root has no parent row, so its parent chain is a single synthetic node that
            // carries only the "fakeId" id.
            String parentId = child.getParentId();
            if (parentId == null) {
                List<OrgStructureValueModel> arr = new ArrayList<>();
                OrgStructureValueModel fakeVM = new OrgStructureValueModel();
                fakeVM.mId = "fakeId";
                arr.add(fakeVM);
                return arr;
            }
            // Child count and level are inserted unquoted, while ids go through quoteLiteral
            // because they land inside quoted literals in the seed row.
            return makeArray(SQL_CMD_ORG_STRUCTURE_PARENT.replace("[parentId]", quoteLiteral(child.getParentId()))
                    .replace("[subjId]", quoteLiteral(child.getId()))
                    .replace("[ChildCount]", String.valueOf(child.getChildCount()))
                    .replace("[level]", String.valueOf(child.getLevel()))
                    .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ?
                            " (" + CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : ""));
        }

        @Override
        public List<OrgStructureValueModel> getChildren(OrgStructureValueModel parent) {
            // Level 0 is only the synthetic node, whose children are the roots; any real node,
            // including a level-1 root, is expanded through the child query.
            String cmd = parent.mLevel == 0 ? SQL_CMD_ORG_STRUCTURE_ROOTS :
                    SQL_CMD_ORG_STRUCTURE_CHILDS.replace("[parentId]", quoteLiteral(parent.getId()));
            cmd = cmd.replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ?
                    " (" + CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "");
            return makeArray(cmd);
        }

        private String getSqlCmdChilds(String parentId) {
            String cmd = SQL_CMD_ORG_STRUCTURE_CHILDS.replace("[parentId]", quoteLiteral(parentId))
                    .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ?
                            " (" + CoreApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''") + ")" : "");
            return cmd;
        }

        private static String quoteLiteral(String value) {
            // Doubles single quotes so a value can sit inside a SQL string literal, e.g. O'Hara
            // becomes O''Hara; callers must not pass null.
            return value.replace("'", "''");
        }
    }
}
